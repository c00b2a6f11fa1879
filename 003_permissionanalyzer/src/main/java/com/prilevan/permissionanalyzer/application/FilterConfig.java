/*
 * Mutable holder that groups the file, user and group filter settings with the report options for
 * changed old values, changed new values and added items. Fields are read and written only through
 * plain getters and setters, with no checks or copying.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.List;

/**
 * File, user and group each carry both a FilterSet and a list of Filter; nothing in this class
 * keeps the two in step.
 */
public class FilterConfig {

    private FilterSet fileFilterSet;
    private FilterSet userFilterSet;
    private FilterSet groupFilterSet;
    /**
     * The list setters store the caller's reference, so later changes to that list are visible
     * through the matching getter.
     */
    private List<Filter> fileFilters;
    private List<Filter> userFilters;
    private List<Filter> groupFilters;
    /**
     * These flags are false until set, so a new instance includes no old values, no new values and
     * no added items.
     */
    private boolean includeChangedOldValue;
    private boolean includeChangedNewValue;
    private boolean includeAddedItems;

    /**
     * Leaves every filter field null and every flag false.
     */
    public FilterConfig() {
        super();
    }

    public FilterSet getFileFilterSet() {
        return fileFilterSet;
    }

    public void setFileFilterSet(FilterSet fileFilterSet) {
        this.fileFilterSet = fileFilterSet;
    }

    public FilterSet getUserFilterSet() {
        return userFilterSet;
    }

    public void setUserFilterSet(FilterSet userFilterSet) {
        this.userFilterSet = userFilterSet;
    }

    public FilterSet getGroupFilterSet() {
        return groupFilterSet;
    }

    public void setGroupFilterSet(FilterSet groupFilterSet) {
        this.groupFilterSet = groupFilterSet;
    }

    public List<Filter> getFileFilters() {
        return fileFilters;
    }

    public void setFileFilters(List<Filter> fileFilters) {
        this.fileFilters = fileFilters;
    }

    public List<Filter> getUserFilters() {
        return userFilters;
    }

    public void setUserFilters(List<Filter> userFilters) {
        this.userFilters = userFilters;
    }

    public List<Filter> getGroupFilters() {
        return groupFilters;
    }

    public void setGroupFilters(List<Filter> groupFilters) {
        this.groupFilters = groupFilters;
    }

    public boolean isIncludeChangedOldValue() {
        return includeChangedOldValue;
    }

    public void setIncludeChangedOldValue(boolean includeChangedOldValue) {
        this.includeChangedOldValue = includeChangedOldValue;
    }

    public boolean isIncludeChangedNewValue() {
        return includeChangedNewValue;
    }

    public void setIncludeChangedNewValue(boolean includeChangedNewValue) {
        this.includeChangedNewValue = includeChangedNewValue;
    }

    public boolean isIncludeAddedItems() {
        return includeAddedItems;
    }

    public void setIncludeAddedItems(boolean includeAddedItems) {
        this.includeAddedItems = includeAddedItems;
    }
}
