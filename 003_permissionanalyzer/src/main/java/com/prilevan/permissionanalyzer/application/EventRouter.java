/*
 * Dispatches events from the parts of a ReportTypeList to the matching handler. It compares the
 * event's source widget with the popup, the text, the list, the arrow, the list control itself and
 * its shell, in that order.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRouter implements Listener {
    final ReportTypeList reportTypeList;

    EventRouter(ReportTypeList reporttypelist) {
        reportTypeList = reporttypelist;
    }

    public void handleEvent(Event event) {
        if (reportTypeList.popup == event.widget) {
            reportTypeList.popupEvent(event);
        } else if (reportTypeList.text == event.widget) {
            reportTypeList.textEvent(event);
        } else if (reportTypeList.list == event.widget) {
            reportTypeList.listEvent(event);
        } else if (reportTypeList.arrow == event.widget) {
            reportTypeList.arrowEvent(event);
        } else if (reportTypeList == event.widget) {
            reportTypeList.controlEvent(event);
        } else if (reportTypeList.getShell() == event.widget) {
            // 16 is the value of SWT.FocusOut; events from any other widget are ignored.
            reportTypeList.handleFocus(16);

        }
    }
}
