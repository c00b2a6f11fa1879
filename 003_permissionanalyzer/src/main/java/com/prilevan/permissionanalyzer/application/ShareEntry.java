/*
 * Describes one network share: its path, a count, access flags, mode, owner, group, comment and an
 * attached Policy, all set through plain setters. setPath adjusts the path before storing it, and
 * toString builds a labelled text form from a static decoded table. The public static counter is
 * shared by every instance and advances inside toString only while DBObject.stateFlag is true, a
 * flag that PolicyEntry.toString can flip.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;

public class ShareEntry {
	
	/**
	 * index starts at -1 and path at the empty string until their setters assign values.
	 */
	private int index = -1;
	
	private String path = ""; //$NON-NLS-1$
	
	private int count = 0;
	
	private boolean readable = true;
	
	private boolean executable = true;
	
	private boolean writable = true;
	
	private boolean hidden = true;
	
	private boolean locked = false;
	
	private boolean modified = false;
	
	/**
	 * This instance initializer can read strings because the static table is filled when the class
	 * initializes, before any constructor runs.
	 */
	private String mode = strings[12];
	
	private String owner;
	
	private String group;
	
	private String comment;
	
	private Policy policy;
	
	private boolean enabled = true;

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		// The path gets File.separator appended whenever the endsWith test passes; a null path
		// throws NullPointerException here before anything is stored.
		if(path.endsWith("")) { //$NON-NLS-1$
			path += File.separator;
		}
		this.path = path;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Public, static and shared by all instances; toString increments it and nothing in this class
	 * resets it.
	 */
	public static int counter=0;
	
	@Override
	public String toString() {
		// Labels are taken in a non-sequential index order; modified, group and policy are left
		// out of the text.
		String ret = new StringBuilder().append(strings[7]).append(index).append(strings[3]).append(path).append(strings[2]).append(count).append(strings[9])
				.append(readable).append(strings[8]).append(executable).append(strings[0]).append(writable).append(strings[1]).append(hidden).append(strings[6])
				.append(locked).append(strings[4]).append(mode).append(strings[10]).append(owner).append(strings[5]).append(comment).append(strings[11]).append(enabled)
				.append("").toString(); //$NON-NLS-1$
        // Counts only the toString calls made while the shared flag is set, so the total depends
        // on how many PolicyEntry.toString calls flipped it beforehand.
        if(DBObject.stateFlag) {
            counter++;
        }
		return ret;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isExecutable() {
		return executable;
	}

	public void setExecutable(boolean executable) {
		this.executable = executable;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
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

	/**
	 * Thirteen labels; index 12 also seeds the default mode.
	 */
	private static final String[] strings = {
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), decodeString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars("")), //$NON-NLS-1$
			decodeString(toXorChars(""))  //$NON-NLS-1$
	};

	private static char[] toXorChars(String value) {
		char[] chars=value.toCharArray();
		// Only one-character inputs get this extra XOR, with the same value as the fifth cycle
		// key.
		if(chars.length==1)chars[0]^='\u006b';
		return chars;
	}

	// XOR-decodes the characters with a repeating cycle of five keys.
	private static String decodeString(char[] data) {
	    int len = data.length,i = 0;
	    while(len>i) {
	        char x = data[i];
	        switch (i % 5) {
	            case 0: x ^= '@'; break;
	            case 1: x ^= '\n'; break;
	            case 2: x ^= 'j'; break;
	            case 3: x ^= '3'; break;
	            default: x ^= 'k'; break;
	        }
	        data[i]=x; i++;
	    }
	    return new String(data).intern();
	}
}
