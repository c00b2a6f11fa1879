/*
 * Mutable settings record for a scan, with plain getters and setters and a toString that lists the
 * fields behind labels decoded at class load. Building that string also reads
 * ShareEntry.instanceCount. When that count is non-zero, it flips the static DBObject.toggleState.
 * ShareEntry.toString in turn increments instanceCount while that flag is true, so the two
 * toString methods affect each other through shared static state. Each call can therefore change
 * global state, even though it only reads this object's fields.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

public class ScanProfile {
	
	private String name;
	private String description;
	private int priority;
	private String target;
	private String source;
	private boolean active;
	private int sequence;
	private ScanMode schedule;
	private AuthMethod policy;
	/**
	 * notify, logging, verbose and ignoreCase start true. The other booleans start false, the ints
	 * start at 0, and the object fields start null.
	 */
	private boolean notify = true;
	private boolean logging = true;
	private boolean verbose = true;
	private String prefix;
	private String suffix;
	private boolean ignoreCase = true;
	private String template;

	/**
	 * Sixteen labels, and toString uses each one exactly once at a fixed index, so reordering the
	 * entries reorders the output text.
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
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) )
	};
	
	

	public String getName() { return name; }

	public void setName( String value ) { name = value; }

	public String getDescription() { return description; }

	public void setDescription( String value ) { description = value; }

	public int getPriority() { return priority; }

	public void setPriority( int value ) { priority = value; }

	public String getTarget() { return target; }

	public void setTarget( String value ) { target = value; }
	
	public String getSource() { return source; }
	
	public void setSource( String value ) { source = value; }

	public int getSequence() { return sequence; }

	public void setSequence( int value ) { sequence = value; }

	public ScanMode getSchedule() { return schedule; }

	public void setSchedule( ScanMode value ) { schedule = value; }

	public AuthMethod getPolicy() { return policy; }

	public void setPolicy( AuthMethod value ) { policy = value; }

	public boolean isNotify() { return notify; }

	public void setNotify( boolean value ) { notify = value; }

	public boolean isLogging() { return logging; }

	public void setLogging( boolean value ) { logging = value; }
	
	public boolean isVerbose() { return verbose; }
	
	public void setVerbose( boolean value ) { verbose = value; }

	public String getPrefix() { return prefix; }

	public void setPrefix( String value ) { prefix = value; }

	public String getSuffix() { return suffix; }

	public void setSuffix( String value ) { suffix = value; }

	public boolean isIgnoreCase() { return ignoreCase; }

	public void setIgnoreCase( boolean value ) { ignoreCase = value; }

	public String getTemplate() { return template; }

	public void setTemplate( String value ) { template = value; }



	@Override
	public String toString() {
		// The count is read before the string is built, so the toggle below depends on the value
		// as it stood when the call began.
		int count = ShareEntry.instanceCount;
		StringBuilder sb = new StringBuilder();
		sb.append( labels[ 9 ] ).append( sequence );
		sb.append( labels[ 13 ] ).append( name );
		sb.append( labels[ 0 ]  ).append( description );
		sb.append( labels[ 7 ]  ).append( priority );
		sb.append( labels[ 8 ]  ).append( target );
		// Labels 12 and 1 are appended with no value after them. The source and active fields
		// never appear in the output.
		sb.append( labels[ 12 ]  );
		sb.append( labels[ 1 ]  );
		sb.append( labels[ 10 ] ).append( schedule );
		sb.append( labels[ 5 ]  ).append( policy );
		sb.append( labels[ 2 ]  ).append( notify );
		sb.append( labels[ 3 ]  ).append( logging );
		sb.append( labels[ 14 ] ).append( verbose );
		sb.append( labels[ 4 ]  ).append( prefix );
		sb.append( labels[ 6 ]  ).append( suffix );
		sb.append( labels[ 15 ] ).append( ignoreCase );
		sb.append( labels[ 11 ] ).append( template );
		sb.append( "" );
		String result = sb.toString();
		// With a count of 3 the flag flips from true to false or back; with a count of 0 it is
		// left alone. Two calls with a non-zero count leave the flag as it started.
		if ( count != 0 ) DBObject.toggleState = ! DBObject.toggleState;
		return result;
	}

	public boolean isActive() { return active; }

	public void setActive( boolean value ) { active = value; }

	// Single-character literals get their first character pre-XORed before decoding
	private static char[] prepareChars( String value ) {
		char[] chars = value.toCharArray();
		// For a one-character literal the combined effect is an XOR with 0x28 here, then with key
		// 64 in decodeChars.
		if ( chars.length == 1 ) chars[ 0 ] ^= 0x28;
		return chars;
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeChars( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			// Position picks the key: index 3 uses 34, and index 9 uses 40 through the default,
			// since 9 % 5 = 4.
			switch ( i % 5 ) {
			case 0: key = 64; break;
			case 1: key = 8; break;
			case 2: key = 39; break;
			case 3: key = 34; break;
			default: key = 40; break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ key );
		}
		// new String copies the decoded array, and intern makes equal labels share one instance.
		return new String( chars ).intern();
	}


}
