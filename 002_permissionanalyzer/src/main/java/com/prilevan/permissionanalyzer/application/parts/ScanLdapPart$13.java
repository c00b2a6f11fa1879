/*
 * Deletes the selected table row: it removes the row from the shared entry list by selection
 * index, saves the list to settings and resets the form. It then disables the delete and test
 * buttons, because after removal no row is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ScanLdapPart$13 extends SelectionAdapter {

    final ScanLdapPart       outer$0;
    private final Button     deleteButton;
    private final Button     testLdapOUButton;

    ScanLdapPart$13(final ScanLdapPart part, final Button deleteButton,
            final Button testLdapOUButton) {
        super();
        outer$0=part;
        this.deleteButton=deleteButton;
        this.testLdapOUButton=testLdapOUButton;
    }

    public void widgetSelected(final SelectionEvent event) {
        outer$0.entries.remove(outer$0.entryTable.getTable().getSelectionIndex());
        outer$0.saveEntries();
        outer$0.resetForm();
        deleteButton.setEnabled(false);
        testLdapOUButton.setEnabled(false);
    }
}
