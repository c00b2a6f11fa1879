/*
 * Mirrors the character flag strings of three Filter objects as booleans and writes them back
 * after each change. The constructor reads each string once, position by position; every setter
 * stores its value and then calls saveFlags, which rebuilds all three strings at full length and
 * sets them on the filters. The filters are shared with whoever passed them in, so changes show up
 * there at once.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterFlags {

	private static Logger log = LoggerFactory.getLogger(FilterFlags.class.getName());

	/**
	 * Primary string positions: 0 is A, 1 is C, 2 is B, and 3 to 5 are D to F.
	 */
	private boolean primaryFlagA;
	private boolean primaryFlagB;
	private boolean primaryFlagC;
	private boolean primaryFlagD;
	private boolean primaryFlagE;
	private boolean primaryFlagF;

	/**
	 * Secondary flags A to C map to positions 0 to 2, tertiary A to D to positions 0 to 3.
	 */
	private boolean secondaryFlagA;
	private boolean secondaryFlagB;
	private boolean secondaryFlagC;
	private boolean tertiaryFlagA;
	private boolean tertiaryFlagB;
	private boolean tertiaryFlagC;
	private boolean tertiaryFlagD;

	private Filter primaryFilter;
	private Filter secondaryFilter;
	private Filter tertiaryFilter;
	/**
	 * Messages logged when a filter is missing: index 1 for primary, 0 for secondary, 2 for
	 * tertiary.
	 */
	private static final String[] warningMessages = {decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))};

	// Each filter stores its flags as a string of '1'/'0' characters, one per position.
	public FilterFlags(Filter primaryFilter, Filter secondaryFilter, Filter tertiaryFilter) {
		super();
		this.primaryFilter = primaryFilter;
		this.secondaryFilter = secondaryFilter;
		this.tertiaryFilter = tertiaryFilter;
		if (primaryFilter != null) {
			// The first three characters must exist, or charAt throws
			// StringIndexOutOfBoundsException.
			primaryFlagA = (primaryFilter.getFlags().charAt(0) == '1');
			primaryFlagC = (primaryFilter.getFlags().charAt(1) == '1');
			primaryFlagB = (primaryFilter.getFlags().charAt(2) == '1');
			// Positions 3 to 5 count as set when the string is too short, so "101" gives A and B
			// true, C false, and D, E, F true.
			primaryFlagD = (primaryFilter.getFlags()
					.length() < 4 || primaryFilter.getFlags().charAt(3) == '1');
			primaryFlagE = (primaryFilter.getFlags().length() < 5 || primaryFilter.getFlags().charAt(4) == '1');
			primaryFlagF = (primaryFilter.getFlags().length() < 6 || primaryFilter.getFlags().charAt(5) == '1');
		} else {
			// A missing filter only logs a warning and leaves its flags false.
			log.warn(warningMessages[1]);
		}
		if (secondaryFilter != null) {
			secondaryFlagA = (secondaryFilter.getFlags().charAt(0) == '1');
			secondaryFlagB = (secondaryFilter.getFlags().charAt(1) == '1');
			secondaryFlagC = (secondaryFilter.getFlags().charAt(2) == '1');
		} else {
			log.warn(warningMessages[0]);
		}
		if (tertiaryFilter != null) {
			tertiaryFlagA = (tertiaryFilter.getFlags().charAt(0) == '1');
			tertiaryFlagB = (tertiaryFilter.getFlags().charAt(1) == '1');
			// Unlike the primary, missing tertiary positions count as unset: "10" gives A true and
			// B, C, D false.
			tertiaryFlagC = (tertiaryFilter.getFlags().length() > 2 && tertiaryFilter.getFlags().charAt(2) == '1');
			tertiaryFlagD = (tertiaryFilter.getFlags().length() > 3 && tertiaryFilter.getFlags().charAt(3) == '1');
		} else {
			log.warn(warningMessages[2]);
		}
	}

	// Writes the current flags back into the three filters.
	private void saveFlags() {
		// Every call writes all three filters, so all three must be non-null before any setter is
		// used.
		StringBuilder builder = new StringBuilder();
		builder.append((primaryFlagA ? '1' : '0'));
		builder.append((primaryFlagC ? '1' : '0'));
		builder.append((primaryFlagB ? '1' : '0'));
		builder.append((primaryFlagD ? '1' : '0'));
		builder.append((primaryFlagE ? '1' : '0'));
		builder.append((primaryFlagF ? '1' : '0'));
		// Always six characters: primary "101" read with defaults is saved as "101111", which
		// makes the defaults explicit.
		primaryFilter.setFlags(builder.toString());
		builder = new StringBuilder();
		builder.append((secondaryFlagA ? '1' : '0'));
		builder.append((secondaryFlagB ? '1' : '0'));
		builder.append((secondaryFlagC ? '1' : '0'));
		secondaryFilter.setFlags(builder.toString());
		builder = new StringBuilder();
		builder.append((tertiaryFlagA ? '1' : '0'));
		builder.append((tertiaryFlagB ? '1' : '0'));
		builder.append((tertiaryFlagC ? '1' : '0'));
		builder.append((tertiaryFlagD ? '1' : '0'));
		// Tertiary is saved as four characters, e.g. "10" becomes "1000".
		tertiaryFilter.setFlags(builder.toString());
	}

	public boolean isPrimaryFlagA() {
		return primaryFlagA;
	}

	public void setPrimaryFlagA(boolean primaryFlagA) {
		this.primaryFlagA = primaryFlagA;
		// Each setter saves right away, so changing several flags rewrites the filter strings once
		// per call.
		saveFlags();
	}

	public boolean isPrimaryFlagB() {
		return primaryFlagB;
	}

	public void setPrimaryFlagB(boolean primaryFlagB) {
		this.primaryFlagB = primaryFlagB;
		saveFlags();
	}

	public boolean isPrimaryFlagC() {
		return primaryFlagC;
	}

	public void setPrimaryFlagC(boolean primaryFlagC) {
		this.primaryFlagC = primaryFlagC;
		saveFlags();
	}

	public boolean isSecondaryFlagA() {
		return secondaryFlagA;
	}

	public void setSecondaryFlagA(boolean secondaryFlagA) {
		this.secondaryFlagA = secondaryFlagA;
		saveFlags();
	}

	public boolean isSecondaryFlagB() {
		return secondaryFlagB;
	}

	public void setSecondaryFlagB(boolean secondaryFlagB) {
		this.secondaryFlagB = secondaryFlagB;
		saveFlags();
	}

	public boolean isSecondaryFlagC() {
		return secondaryFlagC;
	}

	public void setSecondaryFlagC(boolean secondaryFlagC) {
		this.secondaryFlagC = secondaryFlagC;
		saveFlags();
	}

	public boolean isTertiaryFlagA() {
		return tertiaryFlagA;
	}

	public void setTertiaryFlagA(boolean tertiaryFlagA) {
		this.tertiaryFlagA = tertiaryFlagA;
		saveFlags();
	}

	public boolean isTertiaryFlagB() {
		return tertiaryFlagB;
	}

	public void setTertiaryFlagB(boolean tertiaryFlagB) {
		this.tertiaryFlagB = tertiaryFlagB;
		saveFlags();
	}

	public boolean isPrimaryFlagD() {
		return primaryFlagD;
	}

	public void setPrimaryFlagD(boolean primaryFlagD) {
		this.primaryFlagD = primaryFlagD;
		saveFlags();
	}

	/**
	 * Returns the same Filter the setters write into.
	 */
	public Filter getPrimaryFilter() {
		return primaryFilter;
	}

	public Filter getSecondaryFilter() {
		return secondaryFilter;
	}

	public boolean isTertiaryFlagC() {
		return tertiaryFlagC;
	}

	public void setTertiaryFlagC(boolean tertiaryFlagC) {
		this.tertiaryFlagC = tertiaryFlagC;
		saveFlags();
	}

	public Filter getTertiaryFilter() {
		return tertiaryFilter;
	}

	public boolean isPrimaryFlagE() {
		return primaryFlagE;
	}

	public void setPrimaryFlagE(boolean primaryFlagE) {
		this.primaryFlagE = primaryFlagE;
		saveFlags();
	}

	public boolean isPrimaryFlagF() {
		return primaryFlagF;
	}

	public void setPrimaryFlagF(boolean primaryFlagF) {
		this.primaryFlagF = primaryFlagF;
		saveFlags();
	}

	public boolean isTertiaryFlagD() {
		return tertiaryFlagD;
	}

	public void setTertiaryFlagD(boolean tertiaryFlagD) {
		this.tertiaryFlagD = tertiaryFlagD;
		saveFlags();
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		// A single character gets an extra XOR with 6 before decodeString applies its
		// five-position key; longer input passes through unchanged.
		if (chars.length == 1) chars[0] ^= 6;
		return chars;
	}

	// XORs each character with a key that repeats every five positions.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= i % 5 == 0 ? 0x4c : i % 5 == 1 ? 0x75 : i % 5 == 2 ? 0x20 : i % 5 == 3 ? 0x4e : 0x06;
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

}
