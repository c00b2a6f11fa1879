/*
 * On selection, clears the folder stored in the owning part and puts fixed placeholder text in the
 * directory field. This resets what the dialog handler in AuditPart$1 sets.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class AuditPart$2 extends SelectionAdapter {
	private final Text directoryText;
	/**
	 * Built once at class load by the helpers below.
	 */
	private static final String placeholderText = xorDecode(toCharBuffer(""));
	final AuditPart this$0;
	AuditPart$2(AuditPart p0, Text p1)
	{
		this.this$0 = p0;
		this.directoryText = p1;
		super();
	}
	public void widgetSelected(SelectionEvent e) {
		// Clears the same field that the dialog handler fills, keeping the stored folder and the
		// shown text in step.
		this$0.fileInfo = null;
		directoryText.setText(placeholderText);
	}

	private static char[] toCharBuffer(java.lang.String sourceStringValue) {
		char[] cryptChars = sourceStringValue.toCharArray();
		if (cryptChars.length == 1) {
			cryptChars[0] ^= 0x4a;
		}
		return cryptChars;
	}

	/**
	 * Builds the placeholder by XOR with a key picked by index mod 5, then interns it.
	 */
	private static java.lang.String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] ^= switch (index % 5) {
			case 0 -> 0x69;
			case 1 -> 0x66;
			case 2 -> 0x07;
			case 3 -> 0x46;
			default -> 0x4a;
			};
		}
		return new String(chars).intern();
	}
}
