/*
 * Runs all six audit steps in order under one progress task. Its total is the sum of the part's
 * workUnits for steps 0 to 5, so the monitor's scale covers every step. After each step it checks
 * for cancellation and returns normally if cancelled, so a cancel takes effect only between steps.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPartDemo$4$1 implements IRunnableWithProgress {

	final AuditPartDemo$4		listener;
	private static final String	taskName	= decode(prepare(""));

	AuditPartDemo$4$1(final AuditPartDemo$4 listener) { this.listener = listener; }

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		final AuditPartDemo auditPart = this.listener.auditPart;
		// The six workUnits calls must use the same indexes as the loop below, or the task total
		// and the steps actually run would differ.
		final int workTotal = auditPart.workUnits(0) + auditPart.workUnits(1) + auditPart.workUnits(2) + auditPart
				 .workUnits(3) + auditPart.workUnits(4) + auditPart.workUnits(5);
		monitor.beginTask(AuditPartDemo$4$1.taskName, workTotal);
		for (int i = 0; i < 6; i++)
		{
			AuditPartDemo.runAuditStep(auditPart, i, monitor);
			// Returning instead of throwing InterruptedException means a cancel ends the operation
			// without reaching the caller's catch block.
			if (monitor.isCanceled())
			{
				return;
			}
		}
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x20;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with the key for its index modulo 5 (47, 23, 29, 52, 32 in turn). The
		// result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 47;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
