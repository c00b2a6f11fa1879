/*
 * Holds filter configuration as plain state: three FilterSets, three matching Filter lists and
 * three on/off switches. setFilterLists is the only logic; it replaces all three lists at once by
 * sorting a flat filter list on each filter's type.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.ArrayList;
import java.util.List;

public class FilterSettings {

	private FilterSet systemFilters;
	private FilterSet appFilters;
	private FilterSet userFilters;
	/**
	 * These lists stay null until setFilterLists or their setters run.
	 */
	private List<Filter> systemFilterList;
	private List<Filter> appFilterList;
	private List<Filter> userFilterList;

	/**
	 * No method in this class reads these flags, so their effect is decided by the callers.
	 */
	private boolean filtersEnabled;
	private boolean overrideEnabled;
	private boolean strictMode;

	public FilterSet getSystemFilters() {
		return systemFilters;
	}
	public void setSystemFilters(FilterSet systemFilters) {
		this.systemFilters = systemFilters;
	}
	public FilterSet getAppFilters() {
		return appFilters;
	}
	public void setAppFilters(FilterSet appFilters) {
		this.appFilters = appFilters;
	}
	public FilterSet getUserFilters() {
		return userFilters;
	}
	public void setUserFilters(FilterSet userFilters) {
		this.userFilters = userFilters;
	}
	public List<Filter> getSystemFilterList() {
		return systemFilterList;
	}
	public void setSystemFilterList(List<Filter> systemFilterList) {
		this.systemFilterList = systemFilterList;
	}
	public List<Filter> getAppFilterList() {
		return appFilterList;
	}
	public void setAppFilterList(List<Filter> appFilterList) {
		this.appFilterList = appFilterList;
	}
	public List<Filter> getUserFilterList() {
		return userFilterList;
	}
	public void setUserFilterList(List<Filter> userFilterList) {
		this.userFilterList = userFilterList;
	}
	public boolean isFiltersEnabled() {
		return filtersEnabled;
	}
	public void setFiltersEnabled(boolean filtersEnabled) {
		this.filtersEnabled = filtersEnabled;
	}
	public boolean isOverrideEnabled() {
		return overrideEnabled;
	}
	public void setOverrideEnabled(boolean overrideEnabled) {
		this.overrideEnabled = overrideEnabled;
	}
	public boolean isStrictMode() {
		return strictMode;
	}
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}


	/**
	 * Sets the three filter lists from the given filters by kind: member filters (system), permission filters (app)
	 * and folder filters (user), each list with the config filter of its kind.
	 */
	public void setFilterLists(List<Filter> filters) {
		// Fresh lists are made on each call, so lists handed out earlier by the getters are left
		// unchanged and filters from a previous call do not carry over.
		systemFilterList = new ArrayList<>();
		appFilterList = new ArrayList<>();
		userFilterList = new ArrayList<>();
		for (Filter filter : filters) {
			// Folder is checked before permission, so a type reporting both goes to the user list,
			// and a type that is neither falls to the system list. For example, one folder, one
			// permission and one other filter give one filter in each list.
			if (filter.getFilterType().isFolder()) {
				userFilterList.add(filter);
			} else if (filter.getFilterType().isPermission()) {
				appFilterList.add(filter);
			} else {
				systemFilterList.add(filter);
			}
		}
	}
}
