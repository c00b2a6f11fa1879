package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

/**
 * {@code FileSelection} class holding the result of a file selection
 */
public class FileSelection {
	// Variable for selected file
	private FileInfo file;
	// Variable for selected files
	private List<FileInfo> files;
	// Variable for selected member
	private Member member;
	// Variable for checked state
	private boolean selected;
	/**
	 * Returns file selected by user
	 * @return selected file
	 */
	public FileInfo getFile() {
		return file;
	}
	/**
	 * Changes value of selected file
	 * @param file - file selected by user
	 */
	public void setFile(FileInfo file) {
		this.file = file;
	}
	/**
	 * Returns files selected by user
	 * @return selected files
	 */
	public List<FileInfo> getFiles() {
		return files;
	}
	/**
	 * Changes list of selected files by user
	 * @param files - files selected by user
	 */
	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}
	/**
	 * Returns member selected by user
	 * @return selected member
	 */
	public Member getMember() {
		return member;
	}
	/**
	 * Changes value of selected member
	 * @param member - member selected by user
	 */
	public void setMember(Member member) {
		this.member = member;
	}
	/**
	 * Returns checked state
	 * @return true if checked, false otherwise
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * Changes value of checked state
	 * @param selected - true if yes, false otherwise
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
