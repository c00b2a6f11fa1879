/*
 * Expands tree nodes level by level while reporting to an optional progress monitor. Each internal
 * expansion step counts one unit of work and dispatches one pending UI event so the window keeps
 * responding. Once the monitor is cancelled, further expansion is skipped. The monitor has to be
 * set before expansion starts, and setting null turns reporting off.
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
    public static boolean expandFlag;

    public ProgressTreeViewer(Composite parent) {
        super(parent);
    }

    public ProgressTreeViewer(Tree tree) {
        super(tree);
    }

    public ProgressTreeViewer(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void internalExpandToLevel(Widget node, int level) {
        // A cancelled monitor stops only the recursion below this node; calls already on the stack
        // still return and still report work.
        if (progressMonitor != null && progressMonitor.isCanceled()) {
        } else {
          super.internalExpandToLevel(node, level);
        }
        if (progressMonitor != null) {
            progressMonitor.worked(1);
            // Display.getCurrent is non-null only on the UI thread, so monitored expansion must
            // run there; readAndDispatch handles at most one event per step.
            final var display = Display.getCurrent();
            display.readAndDispatch();
        }
    }

    public IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public void setProgressMonitor(IProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }
}
