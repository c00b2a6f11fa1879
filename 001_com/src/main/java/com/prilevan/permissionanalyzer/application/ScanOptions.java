/*
 * Carries the settings for one scan: the starting FileInfo, a recursive switch, a pattern, a
 * verbose switch and the FilterStore to use. Values are set through the public constructor or the
 * setters, and nothing here checks them.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.FileInfo;

public class ScanOptions {

	private FileInfo fileInfo;
	/**
	 * The defaults, recursive true and an empty pattern, last only through the private
	 * constructor; the public constructor overwrites every field.
	 */
	private boolean recursive = true;
	private String pattern = "";
	private FilterStore context;
	private boolean verbose;

	/**
	 * Because it is private, outside code must supply all five values.
	 */
	private ScanOptions() {};

	public ScanOptions(FileInfo fileInfo, boolean recursive, String pattern, boolean verbose, FilterStore context) {
		this.fileInfo = fileInfo;
		this.recursive = recursive;
		this.pattern = pattern;
		this.verbose = verbose;
		this.context = context;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	public boolean isRecursive() {
		return recursive;
	}
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public FilterStore getContext() {
		return context;
	}
	public void setContext(FilterStore context) {
		this.context = context;
	}
	public boolean isVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

}
