package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberType;

import org.eclipse.jface.viewers.LabelProvider;

class ScanLdapPart$6 extends LabelProvider {

    final ScanLdapPart       outer$0;

    ScanLdapPart$6(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public String getText(final Object element) {
        return ScanLdapPart.memberTypeLabelOf(outer$0,(MemberType)element);
    }
}
