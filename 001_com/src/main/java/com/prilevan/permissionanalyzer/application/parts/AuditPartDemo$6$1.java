/*
 * Runs a single audit section inside a progress dialog, using the section index stored on the
 * listener that created it. It sizes the monitor's task with that section's getSectionCount, then
 * passes the same monitor to runSection. This class never checks for cancellation itself.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Reads buttonIndex and owner through the listener, so one listener always runs the same section.
 */
class AuditPartDemo$6$1 implements IRunnableWithProgress {
	final AuditPartDemo$6 this$1;
	private static final String taskName;

	AuditPartDemo$6$1(final AuditPartDemo$6 listener) {
		this$1 = listener;
	}

	public void run(final IProgressMonitor progressMonitor)
			throws InvocationTargetException, InterruptedException {
		progressMonitor.beginTask(taskName,
				this$1.owner.getSectionCount(this$1.buttonIndex));
		this$1.owner.runSection(this$1.buttonIndex, progressMonitor);
	}
	
	static {
		final char[] charArray = "".toCharArray();

		if (charArray.length == 1) {
			charArray[0] ^= 'L';
		}

		for (int i = 0; i < charArray.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 107;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 76;
				break;
			}

			charArray[i] = (char) (charArray[i] ^ key);
		}

		taskName = new String(charArray).intern();
	}
}
