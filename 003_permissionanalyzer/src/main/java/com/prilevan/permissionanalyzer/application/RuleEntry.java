/*
 * Holds one rule as mutable properties linked to a PolicyEntry configuration, with a toString that
 * joins count, config, name, category and severity behind labels decoded from a static table at
 * class initialization.
 */
package com.prilevan.permissionanalyzer.application;

public class RuleEntry {
	
	private PolicyEntry config;
	
	private String name;
	
	private ScanSource category;
	
	private ScanTarget severity;
	
	private int count;
	
	private boolean active;
	
	public PolicyEntry getConfig() {
		return config;
	}


	public void setConfig(PolicyEntry config) {
		this.config = config;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public ScanSource getCategory() {
		return category;
	}


	public void setCategory(ScanSource category) {
		this.category = category;
	}


	public ScanTarget getSeverity() {
		return severity;
	}


	public void setSeverity(ScanTarget severity) {
		this.severity = severity;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}


	@Override
	public String toString() {
		// Appending config calls PolicyEntry.toString, so printing a RuleEntry can flip
		// DBObject.stateFlag too; a null config or other field appends as null.
		return new StringBuilder().append(strings[4]).append(count).append(strings[1]).append(config).append(strings[3]).append(name)
				.append(strings[2]).append(category).append(strings[0]).append(severity).append("").toString(); //$NON-NLS-1$
	}


	public boolean isActive() {
		return active;
	}


	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Five labels built once at class initialization, each used exactly once by toString.
	 */
	private static final String[] strings = {
		decodeString(toXorChars("")), decodeString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	private static char[] toXorChars(String value) {
		char[] chars=value.toCharArray();
		// A lone character is XORed with the same value as the cycle's fifth key here, then again
		// with the first key inside decodeString.
		if(chars.length==1)chars[0]^='\u003c';
		return chars;
	}

	// XOR-decodes the characters with a repeating cycle of five keys.
	private static String decodeString(char[] data) {
	    int len = data.length,i = 0;
	    while(len>i) {
	        char x = data[i];
	        switch (i % 5) {
	            case 0: x ^= '`'; break;
	            case 1: x ^= ']'; break;
	            case 2: x ^= 'G'; break;
	            case 3: x ^= '-'; break;
	            default: x ^= '<'; break;
	        }
	        data[i]=x; i++;
	    }
	    return new String(data).intern();
	}

}
