/*
 * Supplies each table row's check state: a row is checked exactly when its entry reports dirty,
 * and no row is ever shown grayed.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ReportEntry;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ScanLdapPart$10 implements ICheckStateProvider {

    final ScanLdapPart       outer$0;

    ScanLdapPart$10(final ScanLdapPart part) {
        outer$0=part;
    }

    public boolean isChecked(final Object element) {
        return ((ReportEntry)element).isDirty();
    }

    public boolean isGrayed(final Object element) {
        return false;
    }
}
