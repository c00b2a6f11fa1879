/*
 * Runs the task for a single panel, whose index the enclosing AuditPart$6 took from its button. It
 * declares the total work as owner.getPanelType(index), then hands owner, index and monitor to
 * AuditPart.runPanelTask. Unlike AuditPart$4$1, it never checks for cancellation itself.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPart$6$1 implements IRunnableWithProgress {
	final AuditPart$6 outer;
	private static final String taskName = decodeText(toKeyedChars(""));
	AuditPart$6$1(AuditPart$6 o) {
		super();
		this.outer = o;
	}
	
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// beginTask has to come before runPanelTask so that work reported on the monitor counts
		// against this total.
		monitor.beginTask(taskName, outer.owner.getPanelType(outer.index));
		AuditPart.runPanelTask(outer.owner, outer.index, monitor);
	}
	
	/**
	 * Only a one-character input is XORed with the mask; every other length is returned as it is.
	 */
	private static char[] toKeyedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x1b;
		return chars;
	}
	
	// XOR-decodes the characters in place with a five-character key
	private static String decodeText(char[] value) {
		for (int i = 0, length = value.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					value[i] ^= '\r';
					break;
				case 1:
					value[i] ^= '\\';
					break;
				case 2:
					value[i] ^= 'M';
					break;
				case 3:
					value[i] ^= 'J';
					break;
				default:
					value[i] ^= '\033';
					break;
			}
		}
		return new String(value).intern();
	}
}
