/*
 * Shows every viewer element as a Domain by its getName(). The AclDetailsDialog passed in is kept
 * in a field that the label code never reads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Domain;

import org.eclipse.jface.viewers.LabelProvider;

class DomainLabelProvider extends LabelProvider {
    DomainLabelProvider(AclDetailsDialog aclDetailsDialog) {
        this.aclDetailsDialog = aclDetailsDialog;
    }

    final AclDetailsDialog aclDetailsDialog;

    @Override
    public String getText(final Object element) {
        return ((Domain) element).getName();
    }
}
