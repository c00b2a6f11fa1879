/*
 * Labels each scope choice in the scope combo by casting the element to ScanSource and delegating
 * to the part's scope label lookup.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanSource;

import org.eclipse.jface.viewers.LabelProvider;

class ScanLdapPart$5 extends LabelProvider {

    final ScanLdapPart       outer$0;

    ScanLdapPart$5(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public String getText(final Object element) {
        return outer$0.scopeLabel((ScanSource)element);
    }
}
