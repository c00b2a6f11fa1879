package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

class RefreshFile1 implements Runnable {
    private final FilePart filePart;
    private final FileInfo file;

    RefreshFile1(FilePart filePart, FileInfo file) {
        this.filePart = filePart;
        this.file = file;
    }

    @Override
    public void run() {
        if (filePart.getTreeViewer().getTree().isVisible()) {
            filePart.getTreeViewer().refresh(file);
            if (CheckForUpdatesHandler.suppressErrors == 0) {
                return;
            }
        }
        filePart.getTableViewer().refresh(file);
    }
}
