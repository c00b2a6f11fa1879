/*
 * Selection listener that opens a MemberInfoDialog with no parent shell, passing it the static
 * TracePart.dialogInput each time the widget is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TracePart$1 extends SelectionAdapter {
	final TracePart this$0;

	TracePart$1(final TracePart this$0) {
		super();
		this.this$0=this$0;
	}
	
	public void widgetSelected(final SelectionEvent e) {
			new MemberInfoDialog(null,TracePart.dialogInput).open();
		}
	}
