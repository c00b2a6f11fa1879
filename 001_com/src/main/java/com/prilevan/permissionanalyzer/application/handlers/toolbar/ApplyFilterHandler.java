package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the file query of the current folder, member and permission filters and shows its result in the file tree or
 * table of the file part. The query runs in a progress dialog ({@code ApplyFilterHandler$1}), the views are filled on the
 * UI thread afterwards ({@code ApplyFilterHandler$1$1}).
 */
public class ApplyFilterHandler {

	static final Logger LOG = LoggerFactory.getLogger(ApplyFilterHandler.class);

	static final String FILE_PART_ID = "com.prilevan.permissionanalyzer.application.part.filepart";

	/** The query runs only while this is set. */
	boolean enabled = true;
	/** Whether any filter was active in the last query. */
	boolean filtered;
	/** Number of files the last query found. */
	Integer itemCount = 0;
	/** Top level entries of the tree. */
	List<FileInfo> fileInfos;
	/** Id path of the file that was selected before the query; it is selected again afterwards. */
	String filterText;

	@Execute
	public void applyFilter(EPartService partService, ESelectionService selectionService) {
		MPart fileTreePart = partService.findPart(FILE_PART_ID);
		if (fileTreePart == null || fileTreePart.getObject() == null) {
			LOG.warn("The file part is not open, no filter applied");
			return;
		}
		FilePart filePart = (FilePart) fileTreePart.getObject();
		boolean useTreeViewer = filePart.getTree().getTree().getVisible();
		filterText = null;
		if (useTreeViewer) {
			IStructuredSelection selection = (IStructuredSelection) filePart.getTree().getSelection();
			if (selection != null && selection.getFirstElement() instanceof FileInfo) {
				filterText = ((FileInfo) selection.getFirstElement()).getSlug();
			}
		}
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			dialog.run(true, false, new ApplyFilterHandler$1(this, FilterStore.getInstance(), useTreeViewer,
					filePart.getTree(), filePart.getTable(), partService, fileTreePart, filePart, selectionService));
		} catch (InvocationTargetException | InterruptedException e) {
			LOG.error("Applying the filters failed", e);
			MessageDialogs.showMessage(MessageDialog.ERROR, "Apply filter", "Applying the filters failed: " + e.getMessage());
		}
	}

	/** @return the member filter the trace part follows: the only include filter on a member, else null */
	static Filter memberFilter(List<Filter> filters) {
		Filter found = null;
		if (filters != null) {
			for (Filter filter : filters) {
				if (filter.getType() == Filter.FilterType.MEMBER_ID && filter.isInclude()) {
					if (found != null) {
						return null;
					}
					found = filter;
				}
			}
		}
		return found;
	}
}
