/*
 * Viewer input for AclTreeContentProvider: the file whose ACL is shown, plus a flag that chooses
 * recursive loading over the query-based and cached path.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FileInfo;

public class TreeInput {

    private FileInfo fileInfo;
    // Whether ACL items and members are loaded recursively
    private boolean recursive;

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
}
