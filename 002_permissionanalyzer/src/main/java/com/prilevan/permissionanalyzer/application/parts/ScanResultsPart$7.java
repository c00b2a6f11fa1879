/*
 * Handles a double click on the log table. It opens a MessageTextDialog with the first selected
 * item's message, followed by a separator text and the details when details are present.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageTextDialog;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;

class ScanResultsPart$7 implements IDoubleClickListener {
	final ScanResultsPart owner;
	/**
	 * dialogTexts[0] is the separator placed between message and details; [1] and [2] are passed
	 * to the dialog constructor.
	 */
	private static final String[] dialogTexts={
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars(""))
	}; 
	ScanResultsPart$7(ScanResultsPart owner) {
		this.owner=owner;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// getSelectionIndex() is -1 when no row is selected, for example after a double click on
		// empty space, and then no dialog opens.
		if (owner.logViewer.getTable().getSelectionIndex()!=-1) {
			ScanLogItem item=(ScanLogItem)((StructuredSelection)owner.logViewer.getSelection()).getFirstElement();
			String content=item.getMessage();
			// Null or empty details are left out, so the separator appears only when there is
			// detail text.
			if (item.getDetails()!=null && item.getDetails().length()>0) {
				content+=dialogTexts[0]+item.getDetails();
			}
			// The dialog gets no parent shell; dialogTexts[2] and dialogTexts[1] go in as its
			// second and third arguments.
			MessageTextDialog dialog=new MessageTextDialog(null, dialogTexts[2], dialogTexts[1], content);
			dialog.open();
		}
	}
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)28;}return chars;}
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)46;break;
				case 1 : data[i]^=(char)49;break;
				case 2 : data[i]^=(char)42;break;
				case 3 : data[i]^=(char)51;break;
				default: data[i]^=(char)28;break;
			};
		}
		return new String(data).intern(); 
	}
}
