/*
 * Exports a report for the current selection of a FilePart. The selection is taken from the tree
 * when it is visible and from the table otherwise. If ApplicationContext requires confirmation and
 * the user agrees, the command named by encodedNames[1] is run first. A ReportDialog built around
 * the first selected FileInfo then decides whether ReportExporter writes that file's report or the
 * full report.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.ReportExporter;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class ExportHandler {
	@Execute
	public void exportSelection(Shell shell, EPartService partService, ECommandService cmdService,
			EHandlerService handlerService) {
		int flag = ModifyACEHandler.flowCounter;
		FilePart part = (FilePart) partService.findPart(encodedNames[3]).getObject();
		StructuredSelection selection;
		// The tree and the table are alternative views, and the visible one holds the selection
		// the user sees.
		if (part.getTreeViewer().getTree().isVisible()) {
			selection = (StructuredSelection) part.getTreeViewer().getSelection();
			if(flag != 0)
				selection = (StructuredSelection) part.getTreeViewer().getSelection();
		} else {
			selection = (StructuredSelection) part.getTableViewer().getSelection();
		}

		// Cancelling the confirmation skips only the command; the report dialog still opens.
		if (ApplicationContext.getInstance().isConfirmationRequired()
				&& MessageDialog.openConfirm(shell, encodedNames[0], encodedNames[2])) {
			handlerService.executeHandler(cmdService.createCommand(encodedNames[1], null));
		}

		// With an empty selection getFirstElement gives null, and that null is passed to the
		// dialog and the exporter.
		ReportDialog dialog = new ReportDialog(shell, (FileInfo) selection.getFirstElement());

		// Return code 0 is OK, so any other way of closing the dialog exports nothing.
		if (dialog.open() == 0) {
			// A selected-only export passes the FileInfo and the dialog's all-files choice.
			// Otherwise a null file and true are passed.
			if (dialog.isSelectedOnly()) {
				ReportExporter.exportReport(dialog.getReport(), (FileInfo) selection.getFirstElement(),
						dialog.isAllFiles(), true);
				return;
			}

			ReportExporter.exportReport(dialog.getReport(), null, true, true);
		}
	}

	/**
	 * Index 0 is the confirmation title, 2 its message, 1 the command ID and 3 the part ID.
	 */
	private static final String[] encodedNames = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};

	private static char[] toXorChars(String s) {
		char[] dst = s.toCharArray();
		if (dst.length == 1) {
			dst[0] ^= 105;
		}
		return dst;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ (
				i%5 == 0 ? 21 : i%5 == 1 ? 113 : i%5 == 2 ? 54 :
				i%5 == 3 ? 65 : 105));
		}
		
		return new String(chars).intern();
	}
}
