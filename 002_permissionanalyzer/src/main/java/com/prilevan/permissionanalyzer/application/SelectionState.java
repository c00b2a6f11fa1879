/*
 * Holds one selected FileInfo, a list of FileInfo objects, one Member and an active flag, each
 * read and replaced through a plain getter and setter with no checks.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

/**
 * This class holds a selected file, a file list, a member and an active flag.
 *
 */
public class SelectionState {

    /**
     * Null until its setter is called, as are the list and member fields.
     */
    private FileInfo fileInfo;
    private List<FileInfo> fileInfos;
    private Member member;
    /**
     * False until setActive is called.
     */
    private boolean active;

    public FileInfo getFileInfo() {
	return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
	this.fileInfo = fileInfo;
    }

    public List<FileInfo> getFileInfos() {
	return fileInfos;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getFileInfos.
     */
    public void setFileInfos(List<FileInfo> collection) {
	this.fileInfos = collection;
    }

    public Member getMember() {
	return member;
    }

    public void setMember(Member member) {
	this.member = member;
    }

    public boolean isActive() {
	return active;
    }

    public void setActive(boolean active) {
	this.active = active;
    }
}
