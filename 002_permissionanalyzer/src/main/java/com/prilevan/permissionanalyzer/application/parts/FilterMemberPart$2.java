/*
 * Saves the part when its control is selected by delegating all the work to the part's save
 * method.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$2 extends SelectionAdapter {
    final FilterMemberPart part;

    FilterMemberPart$2(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {part.save();
    }
}
