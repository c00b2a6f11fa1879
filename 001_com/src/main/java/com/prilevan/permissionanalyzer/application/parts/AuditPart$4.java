/*
 * Refreshes the audit part's titles when its widget is selected, then runs an AuditPart$4$1 job,
 * built with this listener, through the part's progress dialog. If the job throws or is
 * interrupted, the exception is logged and then shown in an error dialog. The log and dialog texts
 * are built once, when the class loads, by passing each literal through prepareKey and then
 * decodeStrings.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$4 extends SelectionAdapter {

	final AuditPart part;

	/**
	 * Index 2 is the log text. Index 0 is the second argument to showMessage. Index 1 is prefixed
	 * to the exception message to form the third argument.
	 */
	private static final String[] encodedStrings = {decodeStrings(prepareKey("")),  // 0
			decodeStrings(prepareKey("")),  // 1
			decodeStrings(prepareKey(""))}; // 2

	AuditPart$4(AuditPart part) {
		this.part = part;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Titles are refreshed before the job starts, so this runs even if the job later fails.
		part.refreshTitles();
		try {
			part.progressDialog.run(true, true, new AuditPart$4$1(this));
		} catch (InvocationTargetException | InterruptedException e) {
			// If e.getMessage() is null, string concatenation inserts the text "null" in the
			// dialog.
			AuditPart.log.error(encodedStrings[2], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, encodedStrings[0], encodedStrings[1] + e.getMessage());
		}
	}
	
	// XORs the first char of a single-char input before decoding
	private static char[] prepareKey(String in){
       // toCharArray returns a new array, so the in-place XOR in decodeStrings never alters the
       // literal.
       char[] out = in.toCharArray();
       if (out.length == 1) out[0] = (char) (out[0] ^ 0x56);
       return out;
   }

   // XORs every char with a key chosen by its position modulo 5
   private static String decodeStrings(char[] encoded){
       // The array is changed in place. For example, index 7 gives 7 % 5 = 2, so that char is
       // XORed with 0x4c, and indexes 0, 5 and 10 use 0x52.
       for (int i = 0; i < encoded.length; i++)
           switch (i % 5) {
               case 0: encoded[i] = (char) (encoded[i] ^ 0x52); break;
               case 1: encoded[i] = (char) (encoded[i] ^ 0x43); break;
               case 2: encoded[i] = (char) (encoded[i] ^ 0x4c); break;
               case 3: encoded[i] = (char) (encoded[i] ^ 0xe); break;
               default: encoded[i] = (char) (encoded[i] ^ 0x56);
           }
       return new String(encoded).intern();
   }
}
