/*
 * Presents a ReportTypeList to accessibility clients as a single combo box with no children. It
 * reports the list's screen location and size, no state flags, and the list's value text as its
 * value.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class ControlGeometryAccessibleAdapter extends AccessibleControlAdapter {
    final ReportTypeList list;

    ControlGeometryAccessibleAdapter(ReportTypeList list) { this.list = list; }

    @Override
    public void getChildAtPoint(AccessibleControlEvent e){
        // The event carries display coordinates, so they are converted to the control's coordinate
        // space before the bounds test; a point that misses leaves childID as the framework set
        // it.
        final Point p = list.toControl(e.x, e.y);
        if(list.getBounds().contains(p)) {
            e.childID = ACC.CHILDID_SELF;
        }
    }

    @Override
    public void getLocation(AccessibleControlEvent e){
        final Rectangle rect = list.getBounds();
        Point pt = list.toDisplay(rect.x, rect.y);
        e.x = pt.x;
        e.y = pt.y;
        e.width = rect.width;
        e.height = rect.height;
    }

    @Override
    public void getChildCount(AccessibleControlEvent e){
        // Zero children exposes the combo as one leaf element, which matches getChildAtPoint,
        // since that method can only answer CHILDID_SELF.
        e.detail = 0;
    }

    @Override
    public void getRole(AccessibleControlEvent e) {
        e.detail = ACC.ROLE_COMBOBOX;
    }

    @Override
    public void getState(AccessibleControlEvent e){
        // A detail of 0 sets no state bits, so no flag such as focused or selected is reported.
        e.detail = 0;
    }

    @Override
    public void getValue(AccessibleControlEvent e){
        e.result = (list.getValueText());
    }
}
