/*
 * Saves the current filter state as a report or a policy, with the kind chosen by whether the
 * optional ispolicy parameter is present. It first reads the selected filter set of the member,
 * permission and folder filter parts, offers to run a command when FilterStore is dirty, then
 * decides whether the existing report should be offered for overwrite. A ReportDialog built from
 * these values collects the report. When it is confirmed, the report is stored in FilterStore, the
 * file part's first column header is relabelled, and a follow-up command runs. The handler is
 * enabled only when members are loaded and the edition is not SCAN_AGENT.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SaveReportHandler {
	private static final String[] labels = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
	};
	
	@Execute
	public void execute(Shell shell,
			EPartService partService, ECommandService commandService,
			EHandlerService handlerService,
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.savereport.param.ispolicy") String isPolicyParam) {

		FilePart filePart = (FilePart) partService.findPart(labels[19]).getObject();

		FilterSet memberPath = null, permPath = null, folderPath = null;
		
		// Each filter selection is read only if that part's object is present; otherwise the
		// matching FilterSet stays null and goes to the report dialog as null.
		FilterMemberPart filterMemberPart = (FilterMemberPart) partService.findPart(labels[9]).getObject();
		FilterPermissionPart filterPermissionPart= (FilterPermissionPart) partService.findPart(labels[10]).getObject();
		FilterFolderPart filterFolderPart= (FilterFolderPart) partService.findPart(labels[14]).getObject();
		
		if(filterMemberPart != null){
			memberPath = filterMemberPart.getSelectedFilterSet();
		}
		if(filterPermissionPart != null){
			permPath = filterPermissionPart.getSelectedFilterSet();		
		}
		if(filterFolderPart != null){
			folderPath = filterFolderPart.getSelectedFilterSet();
		}
	
		// When FilterStore has unsaved changes the user is asked first; confirming runs the
		// command labels[5] before the report flow goes on, and declining goes on without it.
		if (FilterStore.getInstance().isDirty()) {
			if(MessageDialog.openConfirm(shell, labels[8], labels[1])) {
				ParameterizedCommand command = commandService.createCommand(labels[5], null);
				handlerService.executeHandler(command);
			}
		}
		
		Report oldReport = FilterStore.getInstance().getReport();
		boolean oldReportIsPolicy = oldReport != null && oldReport.isPolicy();
		// Only the presence of the parameter matters, not its value; the old report counts as a
		// policy only if one exists and its isPolicy is true.
		boolean newReportIsPolicy = (isPolicyParam != null);

		String documentType = oldReportIsPolicy? labels[17]: labels[22];
		String action = newReportIsPolicy ? labels[0] : labels[7];

		// The XOR is false when the old and new kinds match, so the overwrite question appears
		// only then; for an old policy and a new policy, true^true is false and the question is
		// shown, while for an old plain report and a new policy, false^true is true and oldReport
		// is cleared.
		if(oldReport != null && !(oldReportIsPolicy ^ newReportIsPolicy)){
			int overwriteAnswer = MessageDialogs.askYesNo(new StringBuilder(labels[3]).append(documentType).append("").toString(), new StringBuilder(labels[15]).append(documentType).append(labels[11]).append(oldReport.getName()).append(labels[12]).toString());

			// An answer of 3 clears oldReport so the dialog starts a new report, an answer of 1
			// stops the save entirely, and any other answer keeps oldReport to be edited in the
			// dialog.
			if(overwriteAnswer == 3){
				oldReport = null;
			}else if(overwriteAnswer == 1){
				return;
			}
		}else{
			oldReport = null;
		}
		// A null oldReport lets the dialog start a new report; otherwise it gets the existing one
		// along with the three filter sets.
		ReportDialog dialog = new ReportDialog(shell, newReportIsPolicy, oldReport, memberPath, permPath, folderPath);

		if(dialog.open() == Window.OK){
			String filterName = new StringBuilder(labels[18]).append(action).append(labels[6]).append(dialog.getReport().getName()).append("").toString();
			
			FilterStore.getInstance().setReport(dialog.getReport());

			// The header is set on whichever viewer's control is visible, the tree if it shows and
			// the table otherwise, and combines the store's display name with filterName.
			if(filePart.getTreeViewer().getTree().isVisible()){
				filePart.getTreeViewer().getTree().getColumn(0).setText(new StringBuilder(labels[21]).append(FilterStore.getInstance().getDisplayName()).append(labels[16]).append(filterName).toString());
			}else{
				filePart.getTableViewer().getTable().getColumn(0).setText(new StringBuilder(labels[4]).append(FilterStore.getInstance().getDisplayName()).append(labels[13]).append(filterName).toString());
			}
			
			Map parameterValues = new HashMap();
			
			// Only policy saves add a parameter; for plain reports the follow-up command gets an
			// empty map.
			if(newReportIsPolicy){
				parameterValues.put(labels[20], labels[23]);
			}
			
			ParameterizedCommand command = commandService.createCommand(labels[2], parameterValues);
			handlerService.executeHandler(command);
		}
	}

	@CanExecute
	public boolean canExecute() {
		// Both conditions must hold: members loaded and an edition other than SCAN_AGENT.
		if (Member.isLoaded() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
			return true;
		}
		return false;
	}
	
	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length==1){
			chars[0] = (char) (chars[0] ^ 0xD);
		}
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		char[] k = chars;
		for (int ix = 0, len = k.length; ix < len; ix++) {
			// Each character is XORed in place with one of five keys chosen by its position modulo
			// 5.
			k[ix] = (char) (k[ix] ^ (ix % 5 == 1 ? 40 : (ix % 5 == 0 ? 83 : (ix % 5 == 3 ? 47 : (ix % 5 == 2 ? 20 : 0xD)))));
		}
		return new String(k).intern();// using intern() to reuse any strings already known
	}

}
