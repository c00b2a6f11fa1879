/*
 * Refreshes one FileInfo in the FilePart views on the UI thread, for the single-file handler path.
 * The tree is refreshed when it is visible, and the table is refreshed when the tree is hidden or
 * when CheckForUpdatesHandler.state is true.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

class RefreshFile implements Runnable {
    private final FilePart filePart;
    private final FileInfo file;

    RefreshFile(FilePart filePart, FileInfo file) {
        this.filePart = filePart;
        this.file = file;
    }

    @Override
    public void run() {
        if (filePart.getTree().getTree().isVisible()) {
            filePart.getTree().refresh(file);
            if (!CheckForUpdatesHandler.state) {
                return;
            }
        }
        filePart.getTable().refresh(file);
    }
}
