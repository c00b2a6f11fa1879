/*
 * Supplies JFace viewer labels for Domain elements by showing each domain's name; an element that
 * is not a Domain causes a ClassCastException.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Domain;

import org.eclipse.jface.viewers.LabelProvider;

class DomainLabelProvider extends LabelProvider {
    final MemberListDialog dialog;

    DomainLabelProvider(MemberListDialog dialog) {this.dialog = dialog;}

    @Override
    public String getText(Object object) {
        var domain = (Domain) object;
        return domain.getName();
    }
}
