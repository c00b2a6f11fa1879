/*
 * Handler for the Apply button. It copies onto the part's selectedEntry the container text, the
 * permission settings entry at the connection combo's index, the subject combo's selection and the
 * scope combo's selection. It then saves the list and resets the form, which also clears
 * selectedEntry and disables Apply.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanTarget;
import com.prilevan.permissionanalyzer.application.ScanSource;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$8 extends SelectionAdapter {

    final ScanLdapPart       outer$0;

    ScanLdapPart$8(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public void widgetSelected(final SelectionEvent event) {
        //APPLY FORM'S DATA TO ENTRY
        outer$0.selectedEntry.setKey(outer$0.ouText.getText());
        outer$0.selectedEntry.setSettings(PermissionSettings.getInstance().getEntries().get(
                outer$0.connectionCombo.getCombo().getSelectionIndex()));
        outer$0.selectedEntry.setTarget((ScanTarget)((IStructuredSelection)outer$0.subjectCombo
                .getSelection()).getFirstElement());
        outer$0.selectedEntry.setSource((ScanSource)((IStructuredSelection)outer$0.scopeCombo
                .getSelection()).getFirstElement());
        outer$0.saveEntries();
        outer$0.resetForm();
    }
}
