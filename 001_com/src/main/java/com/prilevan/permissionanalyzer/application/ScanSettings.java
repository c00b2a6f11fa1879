/*
 * Holds the options of one scan: label, description, limit, folder, pattern, order, mode, scope
 * and several flags. active, visible, tracked and checked start true, and the strict flag starts
 * false. Its toString writes the fields after constant label prefixes and, as a side effect, can
 * raise the static DBObject.counter. That counter in turn lets PermissionEntry.toString flip the
 * shared PermissionEntry.toggled flag, so the two toString methods change each other's state.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

public class ScanSettings {

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Stored as given; no range check is made here, so zero or negative values reach callers
	 * unchanged.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ScanMode getMode() {
		return mode;
	}

	public void setMode(ScanMode mode) {
		this.mode = mode;
	}

	public AuthMethod getScope() {
		return scope;
	}

	public void setScope(AuthMethod scope) {
		this.scope = scope;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getTracked() {
		return tracked;
	}

	public void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		// The flag is read once, before building. Trace: with toggled true and DBObject.counter at
		// 0, this call makes the counter 1, and the next PermissionEntry.toString flips toggled to
		// false, so later calls here stop incrementing.
		boolean debug = PermissionEntry.toggled;
		// After labels[2] the builder appends labels[15], a second constant, instead of a field
		// value. The pattern and strict values are not part of the output.
		String string = new StringBuilder()
				.append(labels[14]).append(order)
				.append(labels[1]).append(label)
				.append(labels[12]).append(description)
				.append(labels[10]).append(limit)
				.append(labels[6]).append(folder)
				.append(labels[2]).append(labels[15])
				.append(labels[13]).append(mode)
				.append(labels[9]).append(scope)
				.append(labels[8]).append(active)
				.append(labels[4]).append(visible)
				.append(labels[11]).append(tracked)
				.append(labels[0]).append(owner)
				.append(labels[7]).append(alias)
				.append(labels[3]).append(checked)
				.append(labels[5]).append(comment)
				.append("")
				.toString();
		// The increment happens only when the flag was true at entry, so printing settings many
		// times while toggled is true raises the counter once per call.
		if (debug)
			DBObject.counter++;
		return string;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	private String label;
	private String description;
	private int limit;
	private String folder;
	private String pattern;
	private boolean strict;
	private int order;
	private ScanMode mode;
	private AuthMethod scope;
	/**
	 * active, visible, tracked and checked default to true, so a freshly built ScanSettings is on
	 * unless a caller turns these off.
	 */
	private boolean active = true;
	private boolean visible = true;
	private boolean tracked = true;
	private String owner;
	private String alias;
	private boolean checked = true;
	private String comment;
	/**
	 * The cycling key for decodeString; characters at index 5 and above reuse it from the start.
	 */
	private static final int[] decodeArray = {9, 21, 45, 115, 93};
	/**
	 * Sixteen entries, all resolved once at class load. toString uses every index from 0 to 15.
	 */
	private static final String[] labels = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
	/**
	 * Masks a one-character input with 0x5d; any other length passes through as a new, unmodified
	 * array.
	 */
	private static char[] toXorChars(String s) { char[] chars = s.toCharArray(); if (chars.length == 1) { chars[0] ^= 0x5d; } return chars; }
	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decodeString(char[] encoded) { for (int i = 0, length = encoded.length; i < length; i++) { encoded[i] = (char) (encoded[i] ^ decodeArray[i % 5]); } return (new String(encoded)).intern(); }
}
