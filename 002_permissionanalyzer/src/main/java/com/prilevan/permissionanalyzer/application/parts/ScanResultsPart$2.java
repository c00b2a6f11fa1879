/*
 * Handles the export button. It opens a save dialog on the parent's shell, limited to a single
 * filter extension, and passes the chosen path to ScanResultsPart.exportLog, which writes the log
 * items to that file.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

class ScanResultsPart$2 extends SelectionAdapter {
	private final Composite parent;
	final ScanResultsPart owner;
	/**
	 * Built once at class load by the decode pair below.
	 */
	private static final String filterExtension=xorDecode(decodeChars(""));
	ScanResultsPart$2(ScanResultsPart owner, Composite parent) {
		super();
		this.owner=owner;
		this.parent=parent;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(parent.getShell(), SWT.SAVE);
		// With overwrite checking on, the dialog asks before an existing file is chosen, since
		// exportLog truncates the target.
		dlg.setOverwrite(true);
		dlg.setFilterExtensions(new String[]{filterExtension});
		String fn = dlg.open();
		// open() returns null when the dialog is cancelled, and then nothing is written.
		if (fn != null) {
			owner.exportLog(fn);
		}
	}
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)110;}return chars;}
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)92;break;
				case 1 : data[i]^=(char)39;break;
				case 2 : data[i]^=(char)117;break;
				case 3 : data[i]^=(char)39;break;
				default: data[i]^=(char)110;break;
			};
		}
		return new String(data).intern(); 
	}
}
