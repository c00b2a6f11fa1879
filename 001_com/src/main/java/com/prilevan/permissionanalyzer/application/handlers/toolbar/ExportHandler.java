/*
 * Exports a report for the item selected in the file part. The handler reads the selection from
 * whichever view of the part is showing, may run a second command when a filter is active, and
 * then opens a report dialog seeded with the first selected item. The dialog's result is handed to
 * ReportWriter. The string constants it uses are built once, when the class loads, by the static
 * block.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.ReportWriter;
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
	@Execute
	public void exportSelection(final Shell shell, final EPartService partService, final ECommandService commandService, final EHandlerService handlerService) {
		boolean testMode = ModifyACEHandler.testMode;
		final FilePart part = (FilePart) partService.findPart(strings[ 0 ]).getObject();

		StructuredSelection selection;
		// Only the visible view is read: the tree when it is showing, otherwise the table, so the
		// exported item matches what the user sees.
		if (part.getTree().getTree().isVisible()) {
			selection = (StructuredSelection)part.getTree().getSelection();
			if (testMode)
				selection = (StructuredSelection)part.getTree().getSelection();
		} else {
			selection = (StructuredSelection)part.getTable().getSelection();
		}

		if (FilterStore.getInstance().isEnabled()) {
			// The command runs only when the filter store is enabled and the user confirms, and it
			// is executed before the report dialog opens. Declining the prompt does not stop the
			// export.
			if (MessageDialog.openConfirm(shell, strings[ 1 ], strings[ 3 ])) {
				final ParameterizedCommand command = commandService.createCommand(strings[ 2 ], null);

				handlerService.executeHandler(command);
			}
		}

		// getFirstElement returns null for an empty selection, so the dialog can receive null;
		// when several items are selected, only the first is used.
		final ReportDialog dialog = new ReportDialog(shell, (FileInfo) selection.getFirstElement());

		if (dialog.open() == Window.OK) {
			if (dialog.isFileSelected()) {
				ReportWriter.showReportDialog(dialog.getReport(), (FileInfo) selection.getFirstElement(), dialog.isOtherSelected(), true);

				// The return keeps the report call below from running as well.
				return;
			}
			ReportWriter.showReportDialog(dialog.getReport(), null, true, true);
		}
	}

	private final static String[] strings = new String[ 4 ];

	static {
		strings[ 0 ] = xorDecode(toXorChars(""));
		strings[ 1 ] = xorDecode(toXorChars(""));
		strings[ 2 ] = xorDecode(toXorChars(""));
		strings[ 3 ] = xorDecode(toXorChars(""));
	}
	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		// A one-character input gets an extra XOR before the positional pass, so 'A' (65) becomes
		// 65^81=16 here, then 16^121=105 at index 0.
		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 81;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char[] xorChars) {

		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 121;
				break;
			case 1:
				xorChars[ i ] ^= 115;
				break;
			case 2:
				xorChars[ i ] ^= 39;
				break;
			case 3:
				xorChars[ i ] ^= 126;
				break;
			default:
				xorChars[ i ] ^= 81;
			}
		}
		return new String(xorChars).intern();
	}
}
