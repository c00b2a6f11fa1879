/*
 * Shows each Domain in the export dialog's viewer by its name; elements of any other type fail the
 * cast.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Domain;

import org.eclipse.jface.viewers.LabelProvider;

class DomainLabelProvider extends LabelProvider {
    final ExportDialog dialog;

    DomainLabelProvider(ExportDialog dialog1) {
        dialog = dialog1;
    }

    public String getText(Object element) {
        return ((Domain)element).getName();
    }
}
