/*
 * Selection listener tied to one button. The button's data, read once as an Integer when the
 * listener is built, picks which section of the audit part a selection runs. On selection it runs
 * an AuditPart$6$1 job in the part's progress dialog. If that job throws or is interrupted, the
 * exception is logged and shown in an error dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AuditPart$6 extends SelectionAdapter {

	/**
	 * Index 1 is the log text and index 0 is the second showMessage argument. Index 2 is the
	 * prefix placed before the exception message, which is a different order from AuditPart$4.
	 */
	private static final String[] encodedStrings = {decodeStrings(prepareKey("")),  // 0
			decodeStrings(prepareKey("")),  // 1
			decodeStrings(prepareKey(""))}; // 2

	final int buttonId;
	final AuditPart part;

	AuditPart$6(AuditPart part, Button button) {
		this.part = part;
		// The button's data must already be a non-null Integer. Otherwise the cast throws
		// ClassCastException, or unboxing throws NullPointerException. Later changes to the data
		// are not seen.
		buttonId = (Integer) button.getData();
	}
	
	@Override public void widgetSelected(SelectionEvent event) {
		try {
			// Unlike AuditPart$4, titles are not refreshed before the job runs.
			part.progressDialog.run(true, true, new AuditPart$6$1(this));
		} catch (InvocationTargetException | InterruptedException e) {
			AuditPart.log.error(encodedStrings[1], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, encodedStrings[0], encodedStrings[2] + e.getMessage());
		}
	}
	
	// XORs the first char of a single-char input before decoding
	private static char[] prepareKey(String in){
       char[] out = in.toCharArray();
       // A one-char input gets XOR 0x63 here, then XOR 0x2 at index 0 below.
       if (out.length == 1) out[0] = (char) (out[0] ^ 0x63);
       return out;
   }

   // XORs every char with a key chosen by its position modulo 5
   private static String decodeStrings(char[] encoded){
       // For example, index 6 gives 6 % 5 = 1, so it is XORed with 0x28.
       for (int i = 0; i < encoded.length; i++)
           switch (i % 5) {
               case 0: encoded[i] = (char) (encoded[i] ^ 0x2); break;
               case 1: encoded[i] = (char) (encoded[i] ^ 0x28); break;
               case 2: encoded[i] = (char) (encoded[i] ^ 0x2a); break;
               case 3: encoded[i] = (char) (encoded[i] ^ 0x6); break;
               default: encoded[i] = (char) (encoded[i] ^ 0x63);
           }
       return new String(encoded).intern();
   }
}
