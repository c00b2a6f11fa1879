/*
 * Keeps the form in step with the table selection. When a row is selected, it enables the delete,
 * test and apply buttons and stores the row's entry as the part's selectedEntry. It then copies
 * the entry's profile, container text, scope and member type into the matching form controls.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ReportEntry;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;

class ScanLdapPart$14 implements ISelectionChangedListener {

    private final Button     deleteButton;
    final ScanLdapPart       outer$0;
    private final Button     testLdapOUButton;

    ScanLdapPart$14(final ScanLdapPart part, final Button deleteButton,
            final Button testLdapOUButton) {
        outer$0=part;
        this.deleteButton=deleteButton;
        this.testLdapOUButton=testLdapOUButton;
    }

    public void selectionChanged(final SelectionChangedEvent event) {
        // Ignores events when the list is empty or no row is selected, so a cleared selection
        // leaves the buttons and the form as they were.
        if(!(outer$0.entries.size()>0&&outer$0.entryViewer.getTable().getSelectionIndex()!=-1))
            return;
        deleteButton.setEnabled(true);
        testLdapOUButton.setEnabled(true);
        // The table index doubles as the list index, because the table shows the list in order
        // through an array content provider.
        outer$0.selectedEntry=(ReportEntry)outer$0.entries.get(outer$0.entryViewer.getTable().getSelectionIndex());
        outer$0.applyButton.setEnabled(true);
        outer$0.connectionCombo.setSelection(new StructuredSelection(outer$0.selectedEntry.getConfig())
                ,true);
        outer$0.ouText.setText(outer$0.selectedEntry.getTitle());
        outer$0.scopeCombo.setSelection(new StructuredSelection(outer$0.selectedEntry.getDetails())
                ,true);
        outer$0.memberTypeCombo.setSelection(new StructuredSelection(outer$0.selectedEntry
                .getExtras()),true);
    }
}
