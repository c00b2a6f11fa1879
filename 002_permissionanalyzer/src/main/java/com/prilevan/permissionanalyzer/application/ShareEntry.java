/*
 * Mutable record of one share row: folder path, count, slot index, access flags, owner, group,
 * comment and visibility. Its toString lists most fields behind labels decoded at class load.
 * While DBObject.toggleState is true, toString also increments the public static instanceCount,
 * which ScanProfile.toString reads to decide whether to flip that flag. ShareLabelProvider reads
 * the path, count, flags and visibility to render the share table.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;

public class ShareEntry {

	/**
	 * Starts at -1, outside any array index, until setSlotIndex assigns a value.
	 */
	private int slotIndex = -1;
	private String folderPath = "";
	private int count = 0;
	private boolean enabled = true;
	private boolean readable = true;
	private boolean writable = true;
	private boolean executable = true;
	private boolean hidden = false;
	private boolean system = false;
	/**
	 * This field initializer reads the static labels array, which is filled when the class
	 * initializes and so is ready before any instance is built.
	 */
	private String label = labels[ 12 ];
	private String owner;
	private String group;
	private String comment;
	private AccessLevel mode;
	private boolean visible = true;
	/**
	 * Public and shared by all instances. Each toString call made while DBObject.toggleState is
	 * true adds one, and ScanProfile.toString tests this value for zero.
	 */
	public static int instanceCount = 0;

	/**
	 * Thirteen labels: toString uses twelve of them, and index 12 seeds the default value of the
	 * label field.
	 */
	private static final String[] labels = {
		
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) )
	};


	public String getFolderPath() { return folderPath; }

	/**
	 * File.separator is appended whenever the endsWith check passes, and a null value throws
	 * NullPointerException at that call. The adjusted path is what getFolderPath returns and what
	 * ShareLabelProvider shows in column 0.
	 */
	public void setFolderPath( String value ) {
		if ( value.endsWith( "" ) )
			value = value + File.separator;
		folderPath = value;
	}

	public int getCount() { return count; }

	public void setCount( int value ) { count = value; }

	public int getSlotIndex() { return slotIndex; }

	public void setSlotIndex( int value ) { slotIndex = value; }

	@Override
	public String toString() {
		// Counting happens before the string is built, and only while the shared flag is true. The
		// group, system and mode fields are not included in the output.
		if ( DBObject.toggleState ) ++instanceCount;
		return new StringBuilder()
			.append( labels[ 7 ] ).append( slotIndex )
			.append( labels[ 3 ] ).append( folderPath )
			.append( labels[ 2 ] ).append( count )
			.append( labels[ 9 ] ).append( enabled )
			.append( labels[ 8 ] ).append( readable )
			.append( labels[ 0 ] ).append( writable )
			.append( labels[ 1 ] ).append( executable )
			.append( labels[ 6 ] ).append( hidden )
			.append( labels[ 4 ] ).append( label )
			.append( labels[ 10 ] ).append( owner )
			.append( labels[ 5 ] ).append( comment )
			.append( labels[ 11 ] ).append( visible )
			.append( "" )
			.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isExecutable() {
		return executable;
	}

	public void setExecutable(boolean executable) {
		this.executable = executable;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public AccessLevel getMode() {
		return mode;
	}

	public void setMode(AccessLevel type) {
		mode = type;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	// Single-character literals get their first character pre-XORed before decoding
	private static char[] prepareChars( String value ) {
		char[] chars = value.toCharArray();
		// For a one-character literal the combined effect is an XOR with 0x50 here, then with key
		// 84 in decodeChars.
		if ( chars.length == 1 ) chars[ 0 ] ^= 0x50;
		return chars;
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeChars( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			// Position picks the key: index 6 gives 6 % 5 = 1 and uses 101, and index 4 uses 80
			// through the default.
			switch ( i % 5 ) {
			case 0: key = 84; break;
			case 1: key = 101; break;
			case 2: key = 73; break;
			case 3: key = 34; break;
			default: key = 80; break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}


}
