/*
 * Viewer input for AclTreeContentProvider: the file whose ACL is shown, plus the expanded flag
 * that picks between the file's own ACL and an ordered query.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FileInfo;

public class TreeInput {

	private FileInfo fileInfo;
	private boolean expanded;

	public FileInfo getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
