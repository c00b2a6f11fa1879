/*
 * Runs the single audit step chosen by the listener's buttonIndex. It begins a progress task sized
 * by that step's own workUnits and then calls runAuditStep once. Unlike the full run, it does no
 * cancellation check of its own.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPartDemo$6$1 implements IRunnableWithProgress {

	final AuditPartDemo$6		listener;
	private static final String	taskName	= decode(prepare(""));

	AuditPartDemo$6$1(final AuditPartDemo$6 listener) { this.listener = listener; }

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// The index is read through the listener on each run, and the listener fixes it at
		// construction.
		monitor.beginTask(AuditPartDemo$6$1.taskName, this.listener.auditPart.workUnits(this.listener.buttonIndex));
		AuditPartDemo.runAuditStep(this.listener.auditPart, this.listener.buttonIndex, monitor);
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
		// Each char is XORed with the key for its index modulo 5 (35, 106, 42, 100, 32 in turn).
		// The result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 35;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 100;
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
