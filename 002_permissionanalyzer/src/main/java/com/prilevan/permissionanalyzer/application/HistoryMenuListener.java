/*
 * Fills the history viewer's context menu each time the menu is about to show. It builds four
 * fresh actions for the first selected ReportHistory of the FilterPanel: open file, open folder,
 * compare and delete. With nothing selected, no entries are added. Each action receives this
 * listener, so it reaches the panel through the panel field.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class HistoryMenuListener implements IMenuListener {
	/**
	 * @see IMenuListener#menuAboutToShow(IMenuManager)
	 */
	public void menuAboutToShow(final IMenuManager manager) {
		final IStructuredSelection selection = (IStructuredSelection) panel.historyViewer
				.getSelection();
		// Returning here leaves the menu empty, and it also protects the cast and getFirstElement
		// below, which need a non-empty selection.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		// Only the first element is used, even when several rows are selected.
		final ReportHistory reportHistory = (ReportHistory) selection
				.getFirstElement();
		final Action open = new OpenHistoryFileAction(this, reportHistory);
		open.setText(HistoryMenuListener.strings[1]);
		// The icon separates policy entries from report entries, and when
		// ImageMessageDialog.interactive is set, the report icon replaces the policy one.
		if (reportHistory.isPolicy()) {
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
		// Actions appear in the menu in the order they are added: open, folder, compare, delete.
		manager.add(open);
		final Action folder = new OpenHistoryFolderAction(this, reportHistory);
		folder.setText(HistoryMenuListener.strings[3]);
		folder.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.FOLDER_EXPLORER_16X16));
		manager.add(folder);
		// Unlike the open and folder actions, compare and delete are built without the selected
		// entry.
		final Action compare = new CompareHistoryAction(this);
		compare.setText(HistoryMenuListener.strings[0]);
		compare.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.COMPARE_REPORT_16X16));
		manager.add(compare);
		final Action delete = new DeleteHistoryAction(this);
		delete.setText(HistoryMenuListener.strings[2]);
		delete.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.DELETE_16X16));
		manager.add(delete);
	}

	private static char[] xorChars(final String input) {
		final char[] chars = input.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is changed.
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	private static String decodeStrings(final char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key repeats every five characters by position, so index 5 reuses the first
			// value.
			chars[i] ^= new int[] { 0xe, 0x39, 0x6a, 0x40, 0x4e }[i % 5];
		}
		return new String(chars).intern();
	}

	/**
	 * The texts are used by index: 1 for open, 3 for folder, 0 for compare and 2 for delete.
	 */
	private static final String[] strings = new String[] {
			HistoryMenuListener.decodeStrings(HistoryMenuListener.xorChars("")),
			HistoryMenuListener.decodeStrings(HistoryMenuListener.xorChars("")),
			HistoryMenuListener.decodeStrings(HistoryMenuListener.xorChars("")),
			HistoryMenuListener.decodeStrings(HistoryMenuListener.xorChars("")) };

	/**
	 * Creates the listener.
	 */
	HistoryMenuListener(FilterPanel panel) {
		this.panel = panel;
	}

	/**
	 * The panel supplies historyViewer, whose selection drives the menu contents.
	 */
	final FilterPanel panel;
}
