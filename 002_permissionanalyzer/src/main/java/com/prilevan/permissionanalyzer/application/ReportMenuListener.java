/*
 * Builds the report table's context menu for the first selected Report each time the menu is about
 * to show. A noun chosen by dialog.showPolicies is spliced into several labels. The report is
 * loaded from the database before any action is made. The select entry is added only when
 * showIncludeExclude is off. Every action receives this listener, so it reaches the
 * ReportTableDialog through dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportMenuListener implements IMenuListener {
	/**
	 * @see IMenuListener#menuAboutToShow(IMenuManager)
	 */
	public void menuAboutToShow(final IMenuManager manager) {
		final IStructuredSelection selection = (IStructuredSelection) dialog.reportViewer
				.getSelection();
		// An empty selection leaves the menu with no entries.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		final Report report = (Report) selection.getFirstElement();
		String name;
		// The noun is strings[3] for policies and strings[5] otherwise, and it is reused in the
		// edit, select, show, refresh, history and delete labels.
		if (dialog.showPolicies) {
			name = ReportMenuListener.strings[3];
		} else {
			name = ReportMenuListener.strings[5];
		}
		// A load failure is logged and shown in an error box, but the menu is still built from the
		// report as it stands.
		try {
			report.load();
		} catch (final DBException e) {
			ReportTableDialog.log.error(ReportMenuListener.strings[8], e);
			MessageDialog.openError(
					null,
					ReportMenuListener.strings[4],
					ReportMenuListener.strings[14] + e.getMessage());
		}
		final Action edit = new EditReportAction(this, report);
		// Labels are built as prefix + noun + suffix, for example strings[15] + name + strings[1].
		edit.setText(ReportMenuListener.strings[15]
				+ name
				+ ReportMenuListener.strings[1]);
		edit.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.EDIT_16X16));
		manager.add(edit);
		// The select action is left out while the dialog shows include/exclude.
		if (!dialog.showIncludeExclude) {
			final Action select = new SelectReportAction(this, report);
			select.setText(ReportMenuListener.strings[16] + name
					+ ReportMenuListener.strings[0]);
			select.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.TREE_16X16));
			manager.add(select);
		}
		final Action show = new ShowReportDetailsAction(this, report);
		show.setText(ReportMenuListener.strings[10]
				+ name
				+ ReportMenuListener.strings[12]);
		show.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.SEARCH_16X16));
		manager.add(show);
		final Action open = new OpenReportLinkAction(this, report, name);
		open.setText(ReportMenuListener.strings[2]);
		// The icon follows the same rule as the history menu: policy unless
		// ImageMessageDialog.interactive is set, report otherwise.
		if (dialog.showPolicies) {
			open.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.POLICY_16X16));
			if (ImageMessageDialog.interactive) {
				open.setImageDescriptor(ImageCache.getInstance().getDescriptor(
						ImageKey.REPORT_16X16));
			}
		} else {
			open.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.REPORT_16X16));
		}
		manager.add(open);
		final Action refresh = new ReportRefreshAction(this, report);
		// The refresh label has no suffix, only a prefix followed by the noun.
		refresh.setText(ReportMenuListener.strings[6] + name);
		refresh.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.EXPORT_16X16));
		manager.add(refresh);
		final Action folder = new OpenReportFolderAction(this, report, name);
		folder.setText(ReportMenuListener.strings[11]);
		folder.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.FOLDER_EXPLORER_16X16));
		manager.add(folder);
		final Action report2 = new GenerateReportAction(this, report);
		report2.setText(ReportMenuListener.strings[9]);
		report2.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.COMPARE_REPORT_16X16));
		manager.add(report2);
		final Action history = new ShowReportDialogAction(this, report);
		// The first character is upper-cased, so a noun "abc" becomes "Abc" before strings[13] is
		// appended; substring(0, 1) needs name to have at least one character.
		history.setText(name
				.substring(0, 1)
				.toUpperCase()
				+ name.substring(1)
				+ ReportMenuListener.strings[13]);
		history.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.REPORT_HISTORY_16X16));
		manager.add(history);
		final Action delete = new DeleteReportAction(this, report);
		delete.setText(ReportMenuListener.strings[7]
				+ name);
		delete.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.DELETE_16X16));
		manager.add(delete);
	}

	private static char[] xorChars(final String input) {
		final char[] chars = input.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is changed.
			chars[0] ^= 0x29;
		}
		return chars;
	}

	private static String decodeStrings(final char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key repeats every five characters, so index 10 uses the first value again.
			chars[i] ^= new int[] { 0x14, 0x18, 0x27, 0x17, 0x29 }[i % 5];
		}
		return new String(chars).intern();
	}

	/**
	 * The texts are used by index, so changing their order changes which label or message each
	 * action shows.
	 */
	private static final String[] strings = new String[] {
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars("")),
			ReportMenuListener.decodeStrings(ReportMenuListener.xorChars(""))
	};

	/**
	 * The dialog supplies reportViewer, showPolicies and showIncludeExclude, which the menu reads
	 * on each show.
	 */
	final ReportTableDialog dialog;

	/**
	 * Create the listener.
	 */
	ReportMenuListener(ReportTableDialog dialog) {
		this.dialog = dialog;
	}
}
