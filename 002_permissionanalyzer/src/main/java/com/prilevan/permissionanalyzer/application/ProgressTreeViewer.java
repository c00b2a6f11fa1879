/*
 * A TreeViewer that reports progress while expanding. Each internal expand step adds one unit of
 * work to an attached monitor and pumps pending UI events, so the monitor can redraw and a cancel
 * request can be seen. After the monitor reports cancelled, steps skip the real expansion but
 * still report work. Without a monitor it behaves like a plain TreeViewer.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class ProgressTreeViewer extends TreeViewer {
    private IProgressMonitor progressMonitor;
    public static int counter = 0;

    public ProgressTreeViewer(Composite composite) {
        super(composite);
    }

    public ProgressTreeViewer(Tree tree) {
        super(tree);
    }

    public ProgressTreeViewer(Composite composite, int i) {
        super(composite, i);
    }

    protected void internalExpandToLevel(Widget node, int level) {
        // Cancellation is checked before descending, so nodes reached after a cancel stay
        // collapsed.
        if (progressMonitor == null || !progressMonitor.isCanceled()) {
            super.internalExpandToLevel(node, level);
        }
        if (progressMonitor != null) {
            progressMonitor.worked(1);
            // Display.getCurrent() returns null off the UI thread, so expansion with a monitor
            // must run on the UI thread.
            Display display = Display.getCurrent();
            display.readAndDispatch();
        }
    }

    public IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public void setProgressMonitor(IProgressMonitor progressMonitor1) {
        // Set the monitor before calling expand methods; pass null to stop reporting.
        progressMonitor = progressMonitor1;
    }
}
