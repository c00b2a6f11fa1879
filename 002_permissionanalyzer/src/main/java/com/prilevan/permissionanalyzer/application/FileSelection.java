/*
 * Mutable holder for the file being viewed and a deep flag, which the ACL tree content provider
 * reads to choose how entries and members are loaded.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FileInfo;

public class FileSelection {
  private FileInfo fileInfo;
  private boolean deep;

  public FileInfo getFileInfo() {
    return fileInfo;
  }

  public void setFileInfo(FileInfo fileInfo) {
    this.fileInfo = fileInfo;
  }

  public boolean isDeep() {
    return deep;
  }

  public void setDeep(boolean deep) {
    this.deep = deep;
  }
}
