package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.FileInfo;

/**
 * Used to store the information about a file to be displayed in the tree
 */
public class FileNodeInfo {
	private FileInfo info;
	private boolean enabled = true;
	private String label = "";
	private FilterStore source;
	private boolean hidden;

	@SuppressWarnings("unused")
	private FileNodeInfo() {
	}

	/**
	 * Create the object
	 * 
	 * @param info
	 *            the file information
	 * @param enabled
	 *            true if enabled
	 * 
	 * @param label
	 *            the label
	 * 
	 * @param hidden
	 *            true to treat the file as hidden
	 * 
	 * @param appContext
	 *            the model
	 */
	public FileNodeInfo(FileInfo info, boolean enabled, String label, boolean hidden, FilterStore appContext) {
		this.info = info;
		this.enabled = enabled;
		this.label = label;
		this.hidden = hidden;
		this.source = appContext;
	}

	/**
	 * Get the file information
	 * 
	 * @return the file information
	 */
	public FileInfo getInfo() {
		return this.info;
	}

	/**
	 * Set the file information
	 * 
	 * @param info
	 *            the information to set
	 */
	public void setInfo(FileInfo info) {
		this.info = info;
	}

	/**
	 * Get the enabled flag
	 * 
	 * @return true if enabled
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Set enabled flag
	 * 
	 * @param enabled
	 *            enabled flag to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Get the label
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Set the label
	 * 
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public FilterStore getSource() {
		return source;
	}

	public void setSource(FilterStore source) {
		this.source = source;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
