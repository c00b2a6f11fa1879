/*
 * Links one ScanSettings to a key, a ScanSource and a ScanTarget, with an index for its position
 * and a modified flag. It holds the values with no checks, and its toString lists them.
 */
package com.prilevan.permissionanalyzer.application;

public class ScanRule {

	public ScanSettings getSettings() {
		return settings;
	}

	public void setSettings(ScanSettings settings) {
		this.settings = settings;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ScanSource getSource() {
		return source;
	}

	public void setSource(ScanSource source) {
		this.source = source;
	}

	public ScanTarget getTarget() {
		return target;
	}

	public void setTarget(ScanTarget target) {
		this.target = target;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		// Values are written in the order index, settings, key, source, target, each after its own
		// labels entry; settings is printed through ScanSettings.toString, which can update
		// DBObject.counter.
		String string = new StringBuilder().append(labels[1]).append(index)
				.append(labels[4]).append(settings)
				.append(labels[3]).append(key)
				.append(labels[2]).append(source)
				.append(labels[0]).append(target)
				.append("").toString();
		return string;
	}

	public boolean getModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	private ScanSettings settings;
	private String key;
	private ScanSource source;
	private ScanTarget target;
	private int index;
	/**
	 * Starts false and changes only through setModified; this class never sets it on its own.
	 */
	private boolean modified;
	/**
	 * The cycling key for decodeString; five values are shared by all five label entries.
	 */
	private static final int[] decodeArray = {80, 34, 125, 116, 93};
	private static final String[] labels = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")) };
	/**
	 * Only a single-character string is masked with 0x5d before decoding; others are copied
	 * unchanged.
	 */
	private static char[] toXorChars(String s) { char[] chars = s.toCharArray(); if (chars.length == 1) { chars[0] ^= 0x5d; } return chars; }
	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decodeString(char[] encoded) { for (int i = 0, length = encoded.length; i < length; i++) { encoded[i] = (char) (encoded[i] ^ decodeArray[i % 5]); } return (new String(encoded)).intern(); }
}
