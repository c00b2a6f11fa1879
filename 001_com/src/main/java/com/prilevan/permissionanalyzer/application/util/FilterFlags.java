/*
 * Mirrors the check boxes of three filters as booleans. They are read from each filter's state
 * string on construction, and all three state strings are written back whenever any setter runs.
 * Each position of a state string holds one flag, with '1' meaning set, so the write order in
 * saveFlags must match the read order in the constructor. The primary string has five positions
 * and the other two have three.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Filter;

/**
 * Holds the check box states of the three filters and writes them back to the filters as strings of '1' and '0'.
 */
public class FilterFlags {

	private boolean includeAll;

	private boolean includeNone;

	private boolean matchExact;

	private boolean includeHidden;
	
	private boolean includeSystem;

	private boolean secondaryAll;

	private boolean secondaryNone;

	private boolean secondaryExact;

	private boolean tertiaryAll;

	private boolean tertiaryNone;

	private boolean tertiaryExact;

	/**
	 * The constructor accepts null filters, but every setter writes to all three, so all must be
	 * non-null before any setter is called.
	 */
	private Filter primaryFilter;

	private Filter secondaryFilter;

	private Filter tertiaryFilter;

	public FilterFlags(Filter primaryFilter, Filter secondaryFilter, Filter tertiaryFilter) {
		int flag = ControlState.counter;
		this.primaryFilter = primaryFilter;
		this.secondaryFilter = secondaryFilter;
		this.tertiaryFilter = tertiaryFilter;
		// primary filter
		this.includeAll = flag(primaryFilter, 0, false);
		// Primary positions are 0 all, 1 exact, 2 none, 3 hidden and 4 system; hidden and system
		// default to true when the state is too short. Example: state "10" gives all=true,
		// exact=false, none=false, hidden=true, system=true.
		this.matchExact = flag(primaryFilter, 1, false);
		this.includeNone = flag(primaryFilter, 2, false);
		this.includeHidden = flag(primaryFilter, 3, true);

		this.includeSystem = flag(primaryFilter, 4, true);

		// secondary filter
		this.secondaryAll = flag(secondaryFilter, 0, false);
		// Secondary and tertiary positions are ordered all, none, exact, unlike the primary's all,
		// exact, none.
		this.secondaryNone = flag(secondaryFilter, 1, false);
		this.secondaryExact = flag(secondaryFilter, 2, false);
		// tertiary filter
		this.tertiaryAll = flag(tertiaryFilter, 0, false);
		this.tertiaryNone = flag(tertiaryFilter, 1, false);

		this.tertiaryExact = flag(tertiaryFilter, 2, false);
		if (DBObject.counter != 0) {
			flag++;
			ControlState.counter = flag;
		}

	}

	/*
	 * One flag of the state of a config filter; a state without it (or no config filter) gives the default.
	 */
	private static boolean flag(Filter filter, int index, boolean missing) {
		// Any character other than '1' reads as false. Example: for state "1x", index 0 is true,
		// index 1 is false, and index 5 takes the default.
		String state = filter != null ? filter.getState() : null;
		return state == null || state.length() <= index ? missing : state.charAt(index) == '1';
	}

	/**
	 * Save the data when any of the flags changes
	 */
	private void saveFlags() {
		// primary filter
		StringBuilder state = new StringBuilder();
		// Continuing the example, any setter turns primary state "10" into "10011", which stores
		// the defaulted hidden and system bits.
		state.append(includeAll ? '1' : '0');
		state.append(matchExact ? '1' : '0');
		state.append(includeNone ? '1' : '0');
		state.append(includeHidden ? '1' : '0');
		state.append(includeSystem ? '1' : '0');
		primaryFilter.setState(state.toString());

		// secondary filter
		state = new StringBuilder();
		state.append(secondaryAll ? '1' : '0');
		state.append(secondaryNone ? '1' : '0');
		state.append(secondaryExact ? '1' : '0');
		secondaryFilter.setState(state.toString());

		// tertiary filter
		state = new StringBuilder();
		state.append(tertiaryAll ? '1' : '0');
		state.append(tertiaryNone ? '1' : '0');
		state.append(tertiaryExact ? '1' : '0');
		tertiaryFilter.setState(state.toString());

	}

	public boolean isIncludeAll() {
		return includeAll;
	}

	/**
	 * Each setter writes all three state strings, even when the value is unchanged.
	 */
	public void setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
		saveFlags();
	}

	public boolean isIncludeNone() {
		return includeNone;
	}

	public void setIncludeNone(boolean includeNone) {
		this.includeNone = includeNone;
		saveFlags();
	}

	/**
	 * @return <code>true</code> if the pattern is to be matched exactly
	 */
	public boolean isMatchExact() {
		return matchExact;
	}

	/**
	 * @param matchExact <code>true</code> if the pattern is to be matched exactly
	 */
	public void setMatchExact(boolean matchExact) {
		this.matchExact = matchExact;
		saveFlags();
	}

	public boolean isSecondaryAll() {
		return secondaryAll;
	}

	public void setSecondaryAll(boolean secondaryAll) {
		this.secondaryAll = secondaryAll;
		saveFlags();
	}

	public boolean isSecondaryNone() {
		return secondaryNone;
	}

	public void setSecondaryNone(boolean secondaryNone) {
		this.secondaryNone = secondaryNone;
		saveFlags();
	}

	public boolean isSecondaryExact() {
		return secondaryExact;
	}

	public void setSecondaryExact(boolean secondaryExact) {
		this.secondaryExact = secondaryExact;
		saveFlags();
	}

	public boolean isTertiaryAll() {
		return tertiaryAll;
	}

	public void setTertiaryAll(boolean filterExtraAll) {
		this.tertiaryAll = filterExtraAll;
		saveFlags();
	}

	public boolean isTertiaryNone() {
		return tertiaryNone;
	}

	public void setTertiaryNone(boolean tertiaryNone) {
		this.tertiaryNone = tertiaryNone;
		saveFlags();
	}

	public boolean isIncludeHidden() {
		return includeHidden;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
		saveFlags();
	}

	public Filter getPrimaryFilter() {
		return primaryFilter;
	}

	public Filter getSecondaryFilter() {
		return secondaryFilter;
	}

	public Filter getTertiaryFilter() {
		return tertiaryFilter;
	}

	public boolean isTertiaryExact() {
		return tertiaryExact;
	}

	public void setTertiaryExact(boolean tertiaryExact) {
		this.tertiaryExact = tertiaryExact;
		saveFlags();
	}

	public boolean isIncludeSystem() {
		return includeSystem;
	}

	public void setIncludeSystem(boolean includeSystem) {
		this.includeSystem = includeSystem;
		saveFlags();
	}

}
