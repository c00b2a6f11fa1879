/*
 * Holds three groups of boolean flags decoded from the '0'/'1' strings of three Filter objects,
 * and writes every group back whenever one flag changes. The constructor keeps the filters and
 * parses each non-null one by character position. Each setter updates its field and then calls
 * saveFlags, which re-encodes all three groups and stores each in its filter. A filter passed as
 * null leaves its group's flags false and is reported through the logger.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterFlags {
	private static Logger logger = LoggerFactory.getLogger(FilterFlags.class
			.getName());
	
	/**
	 * First group, stored in the primary filter. The string order is readable, executable,
	 * writable, searchable, listable, deletable, which differs from the order the fields are
	 * declared in.
	 */
	private boolean readable;
	private boolean writable;
	private boolean executable;
	private boolean searchable;
	private boolean listable;
	private boolean deletable;

	/**
	 * Second group, stored as three characters in the secondary filter.
	 */
	private boolean visible;
	private boolean selected;
	private boolean expanded;

	/**
	 * Third group, stored as up to four characters in the tertiary filter.
	 */
	private boolean enabled;
	private boolean negated;
	private boolean includeChildren;
	private boolean recursive;

	private Filter primaryFilter;
	private Filter secondaryFilter;
	private Filter tertiaryFilter;
	
	/**
	 * Messages logged for the primary, secondary and tertiary filter respectively, built once at
	 * class load.
	 */
	private static final String[] messages={
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
		};

	// Primary filter flag positions: readable, executable, writable,
	// searchable, listable, deletable
	public FilterFlags(final Filter fltPrimary, Filter fltSecondary,
			Filter fltTertiary) {
		// ImageKey.toggled is read once here. When it is set, each group's message is logged even
		// though that group's filter is present.
		final boolean toggled = ImageKey.toggled;
		this.primaryFilter = fltPrimary;
		this.secondaryFilter = fltSecondary;
		this.tertiaryFilter = fltTertiary;

		if (fltPrimary != null) {
			// The first three characters are read without a length check, so a primary value
			// shorter than three characters throws StringIndexOutOfBoundsException.
			this.readable = (fltPrimary.getValue().charAt(0) == '1');
			this.executable = (fltPrimary.getValue().charAt(1) == '1');
			this.writable = (fltPrimary.getValue().charAt(2) == '1');
			// Flags missing from a short primary value default to true. For example, "101" gives
			// readable true, executable false and writable true, with searchable, listable and
			// deletable all true.
			this.searchable = (fltPrimary.getValue().length() >= 4 ? (fltPrimary
					.getValue().charAt(3) == '1') : true);
			this.listable = (fltPrimary.getValue().length() >= 5 ? (fltPrimary.getValue()
					.charAt(4) == '1') : true);
			this.deletable = (fltPrimary.getValue().length() >= 6 ? (fltPrimary
					.getValue().charAt(5) == '1') : true);
			if (toggled) {
				FilterFlags.logger.warn(messages[0]);
			}
		} else {
			FilterFlags.logger.warn(messages[0]);
			
		}

		if (fltSecondary != null) {
			// The secondary value likewise needs at least three characters, and any characters
			// beyond the third are ignored.
			this.visible = (fltSecondary.getValue().charAt(0) == '1');
			this.selected = (fltSecondary.getValue().charAt(1) == '1');
			this.expanded = (fltSecondary.getValue().charAt(2) == '1');
			if (toggled) {
				FilterFlags.logger.warn(messages[1]);
			}
		} else {
			FilterFlags.logger.warn(messages[1]);
			
		}

		if (fltTertiary != null) {
			this.enabled = (fltTertiary.getValue().charAt(0) == '1');
			this.negated = (fltTertiary.getValue().charAt(1) == '1');
			// Unlike the primary group, missing third-group flags default to false. For example,
			// "10" gives enabled true, negated false, and includeChildren and recursive false.
			this.includeChildren = (fltTertiary.getValue().length() > 2 ? (fltTertiary
					.getValue().charAt(2) == '1') : false);
			this.recursive = (fltTertiary.getValue().length() > 3 ? (fltTertiary
					.getValue().charAt(3) == '1') : false);
			if (toggled) {
				FilterFlags.logger.warn(messages[2]);
			}
		} else {
			FilterFlags.logger.warn(messages[2]);
			
		}
	}

	/**
	 * Rebuilds all three strings from the fields, so each setter rewrites every filter, not only
	 * the one its flag belongs to. All three filters must be non-null, or the first null one
	 * throws NullPointerException.
	 */
	private void saveFlags() {
		StringBuilder sb2 = new StringBuilder();

		sb2.append(readable ? '1' : '0');
		sb2.append(executable ? '1' : '0');
		sb2.append(writable ? '1' : '0');
		sb2.append(searchable ? '1' : '0');
		sb2.append(listable ? '1' : '0');
		sb2.append(deletable ? '1' : '0');

		// Always six characters, so a short primary value such as "101" becomes "101111" on the
		// first save.
		primaryFilter.setValue(sb2.toString());

		StringBuilder sb4 = new StringBuilder();

		sb4.append(visible ? '1' : '0');
		sb4.append(selected ? '1' : '0');
		sb4.append(expanded ? '1' : '0');

		// Written back as exactly three characters, so any extra characters the secondary value
		// held are dropped.
		secondaryFilter.setValue(sb4.toString());

		StringBuilder sb5 = new StringBuilder();

		sb5.append(enabled ? '1' : '0');
		sb5.append(negated ? '1' : '0');
		sb5.append(includeChildren ? '1' : '0');
		sb5.append(recursive ? '1' : '0');

		// Always four characters: a tertiary value of "10" is saved as "1000".
		tertiaryFilter.setValue(sb5.toString());
	}

	public boolean getReadable() {
		return readable;
	}

	/**
	 * Every setter follows this pattern of assigning and then persisting at once. Nothing is
	 * batched, so setting several flags rewrites all three filters once per call.
	 */
	public void setReadable(boolean readable) {
		this.readable = readable;
		saveFlags();
	}

	public boolean getWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
		saveFlags();
	}

	public boolean getExecutable() {
		return executable;
	}

	public void setExecutable(boolean executable) {
		this.executable = executable;
		saveFlags();
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		saveFlags();
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		saveFlags();
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		saveFlags();
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		saveFlags();
	}

	public boolean getNegated() {
		return negated;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
		saveFlags();
	}

	public boolean getSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
		saveFlags();
	}

	public boolean getIncludeChildren() {
		return includeChildren;
	}

	public void setIncludeChildren(boolean includeChildren) {
		this.includeChildren = includeChildren;
		saveFlags();
	}

	public Filter getPrimaryFilter() {
		return this.primaryFilter;
	}

	public Filter getSecondaryFilter() {
		return secondaryFilter;
	}

	public Filter getTertiaryFilter() {
		return tertiaryFilter;
	}

	public boolean getRecursive() {
		return this.recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
		saveFlags();
	}

	public boolean getListable() {
		return listable;
	}

	public void setListable(boolean listable) {
		this.listable = listable;
		saveFlags();
	}

	public boolean getDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
		saveFlags();
	}
	
	/**
	 * A one-character input is XORed with 3 here, and then with 73 at index 0 in xorDecode.
	 */
	private static char[] toXorChars(String s){
		char[] ch = s.toCharArray();

		if(ch.length == 1){  // short strings get an extra XOR on the first char
			ch[0] ^= 3;
		}

		return ch;
	}

	// XORs each char with a key that cycles every five positions
	private static String xorDecode(char[] ch){
		// The keys by index modulo 5 are 73, 68, 118, 109 and 3. The array is changed in place and
		// the interned result is returned.
		for(int i= 0, len = ch.length; i<len; i++){
			char c = ch[i];
			switch (i%5) {
				case 0:
					c ^= 73;
					break;
				case 1:
					c ^= 68;
					break;
				case 2:
					c ^= 118;
					break;
				case 3:
					c ^= 109;
					break;
				case 4:
					c ^=  3;
					break;
			}
			ch[i] = c;
		}
		return new String(ch).intern();
	}
}
