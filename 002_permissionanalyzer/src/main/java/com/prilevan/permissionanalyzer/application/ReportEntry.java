/*
 * Mutable holder for a report's profile, title, view, target, level and dirty flag. Its toString
 * joins those fields behind labels decoded once when the class initializes. The private helpers
 * prepareChars and decodeChars run only from the labels initializer.
 */
package com.prilevan.permissionanalyzer.application;

public class ReportEntry {
	
	private ScanProfile config;
	private String title;
	private ReportView details;
	private ScanTarget extras;
	private int level;
	private boolean dirty;

	/**
	 * toString indexes these entries out of order, so each entry must keep its position.
	 */
	private static final String[] labels = {
		
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
	};


	
	public ScanProfile getConfig() {
		return config;
	}
	
	public void setConfig(ScanProfile value) {
		config = value;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String value) {
		title = value;
	}
	
	public ReportView getDetails() {
		return details;
	}
	
	public void setDetails(ReportView value) {
		details = value;
	}

	public ScanTarget getExtras() {
		return extras;
	}

	public void setExtras(ScanTarget value) {
		extras = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int value) {
		level = value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Labels are appended in the order 4, 1, 3, 2, 0, and the dirty flag is not included. A
		// null field appends the text null through StringBuilder.
		sb.append( labels[ 4 ] ).append( level );
		sb.append( labels[ 1 ] ).append( config );
		sb.append( labels[ 3 ] ).append( title );
		sb.append( labels[ 2 ] ).append( details );
		sb.append( labels[ 0 ] ).append( extras );
		sb.append( "" );
		return sb.toString();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty( boolean value ) {
		dirty = value;
	}

	// Single-character literals get their first character pre-XORed before decoding
	private static char[] prepareChars( String value ) {
		char[] chars = value.toCharArray();
		// For a one-character literal the two steps combine: the character is XORed with 0x30 here
		// and then with key 6 in decodeChars.
		if ( chars.length == 1 ) chars[ 0 ] ^= 0x30;
		return chars;
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeChars( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			// The key cycles with position: index 7 gives 7 % 5 = 2 and key 49, and index 5 wraps
			// back to key 6.
			switch ( i % 5 ) {
			case 0: key = 6; break;
			case 1: key = 114; break;
			case 2: key = 49; break;
			case 3: key = 84; break;
			default: key = 48; break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ key );
		}
		// new String copies the array, and intern makes equal labels share one pooled instance.
		return new String( chars ).intern();
	}

}
