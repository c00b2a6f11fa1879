/*
 * A TreeViewer whose recursive expansion reports progress. Each internalExpandToLevel call ticks
 * an optional IProgressMonitor by one and pumps one pending display event, so the UI stays live
 * during long expansions. Once the monitor is canceled, further expansion is skipped. With no
 * monitor set it behaves like a plain TreeViewer.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class ProgressTreeViewer extends TreeViewer {
    
    public ProgressTreeViewer(final Tree tree) {
        super(tree);
    }

    public ProgressTreeViewer(final Composite parent, final int style) {
        super(parent, style);
    }

    public ProgressTreeViewer(final Composite parent) {
        super(parent);
    }

    @Override
    protected void internalExpandToLevel(final Widget widget, final int level) {

        // Cancellation stops only the descent. The tick and event pump below still run for each
        // call that is skipped.
        if (progressMonitor == null || !progressMonitor.isCanceled()) {
            super.internalExpandToLevel(widget, level);
        }

        if (progressMonitor != null) {
            progressMonitor.worked(1);
            // Display.getCurrent() is non-null only on the UI thread, so expansion with a monitor
            // must run there.
            Display.getCurrent().readAndDispatch();
        }
    }

    public IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public void setProgressMonitor(final IProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    private IProgressMonitor progressMonitor;
    
    /**
     * Public static counter that this class neither reads nor writes.
     */
    public static int eventCount = 0;

}
