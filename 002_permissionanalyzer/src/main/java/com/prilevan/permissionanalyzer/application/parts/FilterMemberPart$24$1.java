/*
 * A menu action that opens a ConfigEditor for the selected filter, passing the filter's value
 * parsed as an integer id.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;

class FilterMemberPart$24$1 extends Action {
	final FilterMemberPart$24 this$1;
	private final Filter filter;

    FilterMemberPart$24$1(FilterMemberPart$24 this$1, Filter filter) {
        super();
        this.this$1 = this$1;
		this.filter = filter;
    }

    public void run() {
        // parseInt throws NumberFormatException if the value is not a decimal integer, and nothing
        // in run catches it.
        new ConfigEditor(null, Integer.valueOf(Integer.parseInt(filter.getValue()))).open();
    }
}
