/*
 * Runs the report's file query, resolves each returned id to a FileInfo and collects the found
 * ones in the dialog's fileInfos list. Then, on the UI thread, it sets the header count and the
 * tree's item count and input. The dialog must already hold its filterStore, treeViewer and
 * headerLabel.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Loads the folders and files that match the filters of a report into its {@link PermissionReportDialog}.
 */
class FileLoadTask implements IRunnableWithProgress {

	final PermissionReportDialog dialog;

	FileLoadTask(PermissionReportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Loading the folders of the report", IProgressMonitor.UNKNOWN);
		try {
			// A fresh list is set first, so a null statement leaves zero files and a total count
			// of 0.
			dialog.fileInfos = new ArrayList<>();
			PreparedStatement statement = dialog.filterStore.buildQuery(QueryType.FILE, true, false, 0, null, null);
			if (statement != null) {
				TIntArrayList ids = FilterStore.readIds(statement, true);
				dialog.filterStore.setTreeIds(ids);
				for (int i = 0; i < ids.size(); i++) {
					FileInfo file = FileInfo.findById(ids.get(i));
					// Ids with no FileInfo are skipped, so the total count can be smaller than the
					// id list.
					if (file != null) {
						dialog.fileInfos.add(file);
					}
				}
			}
			dialog.filterStore.setTotalCount(dialog.fileInfos.size());
		} catch (Exception e) {
			// Any failure is thrown as an InvocationTargetException, so the UI update below never
			// runs.
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			monitor.done();
		}
		// The widgets can only be touched on the display thread; the early return covers a dialog
		// closed while loading.
		Display.getDefault().asyncExec(() -> {
			if (dialog.treeViewer.getTree().isDisposed()) {
				return;
			}
			dialog.headerLabel.setText(dialog.fileInfos.size() + " folders and files");
			dialog.treeViewer.getTree().setItemCount(dialog.fileInfos.size());
			dialog.treeViewer.setInput(dialog.fileInfos);
		});
	}
}
