/*
 * Holds the state of one analysis as mutable fields: settings, a label, a source, a target, a
 * level and an enabled flag. Callers fill it through the setters and read it back through the
 * getters. toString builds a single line that puts a label before each field except enabled.
 */
package com.prilevan.permissionanalyzer.application;

/**
 * Analysis state
 */
public class AnalysisState {

	/**
	 * Built once when the class loads, through _chars and then _decode. toString reads indexes 4,
	 * 2, 3, 1 and 0, so the array must keep five entries.
	 */
	private static final String[] labels = {_decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars(""))};

	private ScanSettings report;
	private String label;
	private ScanSource details;
	private ScanTarget source;
	private int level;
	private boolean enabled;

	public ScanSettings getReport() {
		return this.report;
	}

	public void setReport(ScanSettings report) {
		this.report = report;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ScanSource getDetails() {
		return this.details;
	}

	public void setDetails(ScanSource details) {
		this.details = details;
	}

	public ScanTarget getSource() {
		return this.source;
	}

	public void setSource(ScanTarget source) {
		this.source = source;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public String toString() {
		// Fields are appended in the order level, report, label, details, source. A null field
		// appends as "null" through StringBuilder, so toString never throws on unset fields.
		StringBuilder builder = new StringBuilder();
		builder.append(labels[4]).append(this.level);
		builder.append(labels[2]).append(this.report);
		builder.append(labels[3]).append(this.label);
		builder.append(labels[1]).append(this.details);
		builder.append(labels[0]).append(this.source);
		builder.append("");
		return builder.toString();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Copies the string into a new char array. Only a one-character input has its character XORed
	 * with 25 before _decode sees it.
	 */
	private static char[] _chars(String s) {
		 char[] chars = s.toCharArray();
		 if (chars.length == 1) {
		 chars[0] ^= 25;
		 }
		 return chars;
		 }
		 /**
		  * XORs each char in place with a key chosen by position modulo 5: positions 0 to 4 use
		  * 37, 55, 37, 50 and 25, and position 5 starts over at 37. The result is interned.
		  */
		 private static String _decode(char[] chars) {
		 for (int i = 0, n = chars.length; i < n; i++) {
		 chars[i] ^= switch (i%5) {
		 case 0 -> 37;
		 case 1 -> 55;
		 case 2 -> 37;
		 case 3 -> 50;
		 default -> 25;
		 };
		 }
		 return new String(chars).intern();
		 }
}
