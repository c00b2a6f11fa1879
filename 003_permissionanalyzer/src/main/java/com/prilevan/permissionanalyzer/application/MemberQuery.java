/*
 * Carries the parameters of one member lookup: the free-text filter, the FilterStore that builds
 * the database query, an extra query filter and a result limit. MemberTreeContentProvider takes an
 * instance as its viewer input.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

public class MemberQuery {
    /**
     * The constructor overwrites this default, so passing null leaves the text null;
     * MemberTreeContentProvider calls length() on it, so callers should pass a non-null string.
     */
    private String filterText = "";
    private FilterStore contextHolder;
    private String queryFilter;
    /**
     * Zero until set, and passed unchanged to the query builder as the result limit.
     */
    private int maxResults;

    public MemberQuery(String filterText, FilterStore contextHolder) {
        this.filterText = filterText;
        this.contextHolder = contextHolder;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public FilterStore getContextHolder() {
        return contextHolder;
    }

    public void setContextHolder(FilterStore contextHolder) {
        this.contextHolder = contextHolder;
    }

    public String getQueryFilter() {
        return queryFilter;
    }

    public void setQueryFilter(String queryFilter) {
        this.queryFilter = queryFilter;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }
}
