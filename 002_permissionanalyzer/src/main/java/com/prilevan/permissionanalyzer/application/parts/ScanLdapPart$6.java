/*
 * Labels each member-type choice by casting the element to ScanTarget and delegating to the part's
 * subject label lookup.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanTarget;

import org.eclipse.jface.viewers.LabelProvider;

class ScanLdapPart$6 extends LabelProvider {

    final ScanLdapPart       outer$0;

    ScanLdapPart$6(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public String getText(final Object element) {
        return outer$0.subjectLabel((ScanTarget)element);
    }
}
