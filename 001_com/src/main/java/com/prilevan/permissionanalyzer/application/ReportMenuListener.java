/*
 * Builds the context menu of the report list each time it is about to open. It reads the first
 * selected element of the owning dialog's viewer and, when there is one, adds seven actions bound
 * to that report and to this listener, in three groups split by separators: edit, apply filters
 * and details; generate file, open file and open folder; delete. The dialog's policy mode switches
 * the wording between "policy" and "report" and picks the icon of the open-file entry.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Fills the context menu of the report (or policy) list of {@link ReportDialog2} with the actions on the selected
 * report.
 */
class ReportMenuListener implements IMenuListener {

	final ReportDialog2 dlg;

	ReportMenuListener(ReportDialog2 dlg) {
		this.dlg = dlg;
	}

	static ReportDialog2 getOwner(ReportMenuListener listener) {
		return listener.dlg;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) dlg.viewer.getSelection();
		// When nothing is selected this listener adds no entries.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		// With several reports selected, only the first one gets the actions; the cast requires
		// the viewer to hold Report elements.
		Report report = (Report) selection.getFirstElement();
		String entity = dlg.policyMode ? "policy" : "report";

		add(manager, new OpenReportAction(this, report), "Edit " + entity + "...", ImageKey.EDIT_16X16);
		add(manager, new SelectReportAction(this, report), "Apply the filters of this " + entity, ImageKey.TREE_16X16);
		add(manager, new ReportDetailsAction(this, report), "Show " + entity + " details...", ImageKey.SEARCH_16X16);
		manager.add(new Separator());
		add(manager, new RefreshReportAction(this, report), "Generate " + entity + " file",
				ImageKey.EXPORT_16X16);
		add(manager, new LaunchReportAction(this, report, entity), "Open " + entity + " file",
				dlg.policyMode ? ImageKey.POLICY_16X16 : ImageKey.REPORT_16X16);
		add(manager, new OpenReportFolderAction(this, report, entity), "Open " + entity + " folder",
				ImageKey.FOLDER_EXPLORER_16X16);
		manager.add(new Separator());
		add(manager, new DeleteReportAction(this, report), "Delete " + entity, ImageKey.DELETE_16X16);
	}

	/**
	 * Every entry gets its label, and its icon from the shared image cache, here in one place
	 * rather than in each action.
	 */
	private static void add(IMenuManager manager, Action action, String text, ImageKey image) {
		action.setText(text);
		action.setImageDescriptor(ImageCache.getInstance().getDescriptor(image));
		manager.add(action);
	}
}
