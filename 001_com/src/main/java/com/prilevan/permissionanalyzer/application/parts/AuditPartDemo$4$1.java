/*
 * Runs all six audit sections in order inside a progress dialog. It first adds up getSectionCount
 * for sections 0 to 5, so the monitor's total work covers all six sections. It then calls
 * runSection for each index with the same monitor, checking for cancellation between sections.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPartDemo$4$1 implements IRunnableWithProgress {
	final AuditPartDemo$4 this$1;
	private static final String taskName;

	AuditPartDemo$4$1(final AuditPartDemo$4 listener) {
		this$1 = listener;
	}

	public void run(final IProgressMonitor progressMonitor)
			throws InvocationTargetException, InterruptedException {
		// Read once before the loop, so a later change to FilterMemberPart.controlFlag has no
		// effect on this run.
		int controlFlag = FilterMemberPart.controlFlag;
		int totalCount = 0;
		totalCount += this$1.this$0.getSectionCount(0);
		totalCount += this$1.this$0.getSectionCount(1);
		totalCount += this$1.this$0.getSectionCount(2);
		totalCount += this$1.this$0.getSectionCount(3);
		totalCount += this$1.this$0.getSectionCount(4);
		totalCount += this$1.this$0.getSectionCount(5);
		progressMonitor.beginTask(AuditPartDemo$4$1.taskName, totalCount);
		for (int i = 0; i < 6; ++i) {
			this$1.this$0.runSection(i, progressMonitor);
			// Cancellation is checked only after a section returns, and only while the copied flag
			// is 0; with a nonzero flag all six sections run even after Cancel.
			if (progressMonitor.isCanceled() && controlFlag == 0) {
				return;
			}
		}
	}
	
	static {
		final char[] charArray = "".toCharArray();

		if (charArray.length == 1) {
			charArray[0] ^= 'D';
		}

		for (int i = 0; i < charArray.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 68;
				break;
			}

			charArray[i] = (char) (charArray[i] ^ key);
		}

		taskName = new String(charArray).intern();
	}
}
