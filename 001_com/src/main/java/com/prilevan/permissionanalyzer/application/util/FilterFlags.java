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

	private Filter primaryFilter;

	private Filter secondaryFilter;

	private Filter tertiaryFilter;

	public FilterFlags(Filter primaryFilter, Filter secondaryFilter, Filter tertiaryFilter) {
		int flag = ControlState.counter;
		this.primaryFilter = primaryFilter;
		this.secondaryFilter = secondaryFilter;
		this.tertiaryFilter = tertiaryFilter;
		// primary filter
		this.includeAll = primaryFilter.getState().charAt(0) == '1' ? true : false;
		this.matchExact = primaryFilter.getState().charAt(1) == '1' ? true : false;
		this.includeNone = primaryFilter.getState().charAt(2) == '1' ? true : false;
		this.includeHidden = primaryFilter.getState().length() < 4 || primaryFilter.getState().charAt(3) == '1' ? true : false;

		this.includeSystem = primaryFilter.getState().length() < 5 || primaryFilter.getState().charAt(4) == '1' ? true : false;

		// secondary filter
		this.secondaryAll = secondaryFilter.getState().charAt(0) == '1' ? true : false;
		this.secondaryNone = secondaryFilter.getState().charAt(1) == '1' ? true : false;
		this.secondaryExact = secondaryFilter.getState().charAt(2) == '1' ? true : false;
		// tertiary filter
		this.tertiaryAll = tertiaryFilter.getState().charAt(0) == '1' ? true : false;
		this.tertiaryNone = tertiaryFilter.getState().charAt(1) == '1' ? true : false;

		this.tertiaryExact = tertiaryFilter.getState().length() > 2 && tertiaryFilter.getState().charAt(2) == '1' ? true : false;
		if (DBObject.counter != 0) {
			flag++;
			ControlState.counter = flag;
		}

	}

	/**
	 * Save the data when any of the flags changes
	 */
	private void saveFlags() {
		// primary filter
		StringBuilder state = new StringBuilder();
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
