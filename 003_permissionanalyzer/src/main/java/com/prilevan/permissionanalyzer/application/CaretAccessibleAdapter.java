/*
 * Answers the accessibility caret-offset query for a ReportTypeList by reporting the caret
 * position of the list's text field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleTextAdapter;
import org.eclipse.swt.accessibility.AccessibleTextEvent;

class CaretAccessibleAdapter extends AccessibleTextAdapter {
    final ReportTypeList list;

    CaretAccessibleAdapter(ReportTypeList list) { this.list = list; }

    @Override
    public void getCaretOffset(AccessibleTextEvent e){
        e.offset = list.text.getCaretPosition();
    }
}
