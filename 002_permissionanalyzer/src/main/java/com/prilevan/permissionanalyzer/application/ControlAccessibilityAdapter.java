/*
 * Answers accessibility queries for a DialogBase control. It reports the control's location on
 * screen and its size, a fixed role code, no state bits and no children. The value text is taken
 * from the dialog.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class ControlAccessibilityAdapter extends AccessibleControlAdapter {
    final DialogBase dialog;

    ControlAccessibilityAdapter(DialogBase dialog1) {
        dialog = dialog1;
    }

    public void getChildAtPoint(AccessibleControlEvent e) {
        // The event point is converted from display to control coordinates before the bounds test.
        Point pt = dialog.toControl(e.x, e.y);
        if (dialog.getBounds().contains(pt)) {
            // A childID of -1 is SWT's code for the control itself, so a hit reports the control
            // as the accessible object.
            e.childID = -1;
        }
    }

    public void getLocation(AccessibleControlEvent e) {
        Rectangle location = dialog.getBounds();
        // Only the origin is converted to display coordinates; width and height come straight from
        // the bounds.
        Point pt = dialog.toDisplay(location.x, location.y);
        e.x = pt.x;
        e.y = pt.y;
        e.width = location.width;
        e.height = location.height;
    }

    public void getRole(AccessibleControlEvent e) {
        e.detail = 46;
    }

    public void getState(AccessibleControlEvent e) {
        e.detail = 0;
    }

    public void getChildCount(AccessibleControlEvent e) {
        e.detail = 0;
    }

    public void getValue(AccessibleControlEvent e) {
        e.result = dialog.getValueText();
    }
}
