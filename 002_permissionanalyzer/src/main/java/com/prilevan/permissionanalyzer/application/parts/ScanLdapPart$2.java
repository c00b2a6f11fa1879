/*
 * Labels each entry in the connection combo with the profile's name; every element must be a
 * ScanProfile, or the cast fails.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanProfile;

import org.eclipse.jface.viewers.LabelProvider;

class ScanLdapPart$2 extends LabelProvider {

    final ScanLdapPart       outer$0;

    ScanLdapPart$2(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public String getText(final Object element) {
        return ((ScanProfile)element).getName();
    }
}
