/*
 * Holds one permission row: a path, size, owner ID, access level and several flags, read by
 * PermissionLabelProvider to fill the table. Its toString builds a labelled dump of the fields and
 * also takes part in a static flag exchange with ScanSettings.toString through the static toggled
 * flag and DBObject.counter.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;

public class PermissionEntry {

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		// An empty suffix matches any string, so every call appends File.separator; on Windows
		// "C:\x" is stored as "C:\x\", and a second set with that value adds another separator. A
		// null path throws NullPointerException.
		if (path.endsWith("")) {
			path = (path + File.separator);
		}
		this.path = path;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public String toString() {
		// toggled is read before the string is built and flipped afterward only when
		// DBObject.counter is nonzero. Once ScanSettings.toString has raised the counter, each
		// call here inverts the shared flag.
		boolean debug = toggled;
		// Each field value follows one columnTexts entry, used as a label prefix, and the prefixes
		// are taken out of index order. The access level is not part of the string.
		String string = new StringBuilder()
				.append(columnTexts[2]).append(ownerId)
				.append(columnTexts[4]).append(path)
				.append(columnTexts[3]).append(size)
				.append(columnTexts[6]).append(enabled)
				.append(columnTexts[5]).append(hidden)
				.append(columnTexts[7]).append(shared)
				.append(columnTexts[0]).append(recursive)
				.append(columnTexts[1]).append(valid)
				.append("")
				.toString();
		if (DBObject.counter != 0)
			toggled = !debug;
		return string;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean getShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean getRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public AccessLevel getLevel() {
		return level;
	}

	public void setLevel(AccessLevel level) {
		this.level = level;
	}

	private String path;
	private int size;
	private int ownerId;
	private boolean enabled;
	private boolean hidden;
	private boolean shared;
	private boolean recursive;
	private AccessLevel level;
	private boolean valid;
	/**
	 * A public static shared by all entries and also read by ScanSettings.toString, so one entry's
	 * toString changes the behaviour of every other caller.
	 */
	public static boolean toggled;
	private static final int[] decodeArray = {114, 78, 33, 68, 38};
	/**
	 * Computed once at class load; each entry passes through toXorChars and then decodeString.
	 */
	private static final String[] columnTexts = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
	/**
	 * Only a one-character input is masked with 0x26 first; longer strings pass through unchanged.
	 * toCharArray gives a new array, so decodeString can overwrite it in place.
	 */
	private static char[] toXorChars(String s) { char[] chars = s.toCharArray(); if (chars.length == 1) { chars[0] ^= 0x26; } return chars; }
	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decodeString(char[] encoded) { for (int i = 0, length = encoded.length; i < length; i++) { encoded[i] = (char) (encoded[i] ^ decodeArray[i % 5]); } return (new String(encoded)).intern(); }
}
