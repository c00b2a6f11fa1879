package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

/**
 * Used to store the input to search for in the tree.
 */
public class SearchInput {
	private String name = ""; //$NON-NLS-1$
	private String filter;
	private int depth;
	private FilterStore source;

	/**
	 * Create the class
	 * 
	 * @param name
	 *            the name to search for
	 * @param appContext
	 *            the model
	 */
	public SearchInput(String name, FilterStore appContext) {
		this.name = name;
		this.source = appContext;
	}

	/**
	 * Get the name
	 * 
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set the name
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public FilterStore getSource() {
		return source;
	}

	public void setSource(FilterStore source) {
		this.source = source;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

}
