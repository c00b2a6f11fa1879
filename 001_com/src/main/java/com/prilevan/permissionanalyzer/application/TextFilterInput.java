/*
 * Pairs the text typed to filter a member list with the FilterStore used for queries;
 * MemberTreeContentProvider receives it as its viewer input.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

public class TextFilterInput {

	private String filterText = "";
	private FilterStore context;

	public TextFilterInput(String filterText, FilterStore context) {
		super();
		this.filterText = filterText;
		this.context = context;
	}

	public String getFilterText() {
		return filterText;
	}
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}
	public FilterStore getContext() {
		return context;
	}
	public void setContext(FilterStore context) {
		this.context = context;
	}

}
