/*
 * Job that AuditPart$6 runs in the part's progress dialog. It starts a task on the given monitor
 * and then hands that monitor, with the listener's button id, to the part's runSection. Both calls
 * read the part and the id through the listener, so a job always works on the id captured when
 * that listener was built.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPart$6$1 implements IRunnableWithProgress {
	final AuditPart$6 listener;
	/**
	 * Built once, when the class loads. Every run uses it as its task name.
	 */
	private static final String taskName = decodeStrings(prepareKey(""));

	AuditPart$6$1(AuditPart$6 listener) {
		this.listener = listener;
	}

	@Override public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// beginTask is called once, before runSection can report work. Its total work is whatever
		// getChartKind returns for the same button id.
		monitor.beginTask(taskName, listener.part.getChartKind(listener.buttonId));
		listener.part.runSection(listener.buttonId, monitor);
	}
	
	// XORs the first char of a single-char input before decoding
	private static char[] prepareKey(String in){
       char[] out = in.toCharArray();
       // A one-char input is XORed here with 0xb, then again with 0x59 at index 0 in
       // decodeStrings.
       if (out.length == 1) out[0] = (char) (out[0] ^ 0xb);
       return out;
   }

   // XORs every char with a key chosen by its position modulo 5
   private static String decodeStrings(char[] encoded){
       // For example, index 8 gives 8 % 5 = 3, so it uses 0x7a. Indexes that are multiples of 5
       // use 0x59.
       for (int i = 0; i < encoded.length; i++)
           switch (i % 5) {
               case 0: encoded[i] = (char) (encoded[i] ^ 0x59); break;
               case 1: encoded[i] = (char) (encoded[i] ^ 0x72); break;
               case 2: encoded[i] = (char) (encoded[i] ^ 0x25); break;
               case 3: encoded[i] = (char) (encoded[i] ^ 0x7a); break;
               default: encoded[i] = (char) (encoded[i] ^ 0xb);
           }
       return new String(encoded).intern();
   }
}
