/*
 * Makes accessibility clients treat the attached ReportTypeList as a plain label by answering the
 * role query with ACC.ROLE_LABEL, while other control queries keep the adapter defaults.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;

class RoleAccessibleAdapter extends AccessibleControlAdapter {
    final ReportTypeList list;
    RoleAccessibleAdapter(ReportTypeList list) {this.list = list;}

    @Override
    public void getRole(AccessibleControlEvent e) {
        e.detail = ACC.ROLE_LABEL;
    }
}
