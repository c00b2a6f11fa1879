package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPart$4$1 implements IRunnableWithProgress {
	final AuditPart$4 outer;
	private static final String taskName = decodeText(toKeyedChars(""));
	AuditPart$4$1(AuditPart$4 o) {
		super();
		this.outer = o;
	}
	
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		boolean pending = FilterMemberPart.pending;
		int totalWorks = outer.owner.getPanelType(0) + outer.owner.getPanelType(1) + outer.owner.getPanelType(2) + outer.owner.getPanelType(3) + outer.owner.getPanelType(4) + outer.owner.getPanelType(5);
		monitor.beginTask(taskName, totalWorks);
		for (int i = 0; i < 6; i++) {
			AuditPart.runPanelTask(outer.owner, i, monitor);
			if (monitor.isCanceled() && !pending) {
				return;
			}
		}
	}
	
	private static char[] toKeyedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x6e;
		return chars;
	}
	
	// XOR-decodes the characters in place with a five-character key
	private static String decodeText(char[] value) {
		for (int i = 0, length = value.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					value[i] ^= '_';
					break;
				case 1:
					value[i] ^= '/';
					break;
				case 2:
					value[i] ^= 'u';
					break;
				case 3:
					value[i] ^= '\u0003';
					break;
				default:
					value[i] ^= 'n';
					break;
			}
		}
		return new String(value).intern();
	}
}
