/*
 * Handles a toolbar export command by taking the selected entry of the file part, optionally
 * running a filter-update command, then opening a report dialog and passing its report to
 * ExportWriter. The selection comes from the part's tree when that tree is visible, otherwise from
 * its table, and it is read before any dialog opens. The labels array supplies the part id, the
 * confirm dialog's title and message, and the command id. Each label is rebuilt at class load by
 * decodeChars and decode.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ExportWriter;
import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class ExportHandler {

	private static final String[] labels = {
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("" //$NON-NLS-1$
					)),
			decode(decodeChars(""//$NON-NLS-1$
					)),
			decode(decodeChars("") //$NON-NLS-1$
			), };

	@Execute
	public void execute(Shell shell, EPartService partService, ECommandService cmdService, EHandlerService handlerService) {
		int cpf = ModifyACEHandler.flag;
		// The part is looked up by the id in labels[3], and the cast requires its object to be a
		// FilePart.
		FilePart part = (FilePart) partService.findPart(labels[3]).getObject();
		StructuredSelection currentSelection;
		if (part.getTreeViewer().getTree().isVisible()) {
			currentSelection = (StructuredSelection) part.getTreeViewer().getSelection();
			if (cpf != 0) {
				currentSelection = (StructuredSelection) part.getTreeViewer().getSelection();
			}
		} else {
			currentSelection = (StructuredSelection) part.getTableViewer().getSelection();
		}

		// With a filter enabled, the user is asked to confirm, and on OK the command whose id is
		// labels[1] runs through the handler service. Choosing cancel skips that command but still
		// opens the report dialog.
		if (FilterStore.getInstance().isEnabled()) {
			boolean ok = MessageDialog.openConfirm(shell, labels[0], labels[2]);

			if (ok) {
				ParameterizedCommand updateFilterCmd = cmdService.createCommand(labels[1], null);
				handlerService.executeHandler(updateFilterCmd);
			}
		}
		// Only the first selected element is used as the FileInfo, even when several rows are
		// selected.
		ReportDialog dialog = new ReportDialog(shell, (FileInfo) currentSelection.getFirstElement());
		if (dialog.open() == Window.OK) {
			// With isUseFileName, the report is tied to the selected file and isUseCustomName
			// becomes the third argument. Otherwise no file is passed and the third argument is
			// fixed to true.
			if (dialog.isUseFileName()) {
				ExportWriter.runReport(dialog.getReport(), (FileInfo) currentSelection.getFirstElement(), dialog.isUseCustomName(), true);
				return;
			}
			ExportWriter.runReport(dialog.getReport(), null, true, true);
		}
	}

	/**
	 * A one-character string gets its char XORed with the same key decode uses for index 4, before
	 * decode runs. Longer strings pass through unchanged.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char) 0x29;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with one of five keys picked by its index mod 5, so index 7
	 * takes the case 2 key. The rebuilt string is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x75;
				break;
			case 1:
				chars[i] ^= 0x0A;
				break;
			case 2:
				chars[i] ^= 0x58;
				break;
			case 3:
				chars[i] ^= 0x07;
				break;
			default:
				chars[i] ^= 0x29;
			}
		}
		return new String(chars).intern();
	}

}
