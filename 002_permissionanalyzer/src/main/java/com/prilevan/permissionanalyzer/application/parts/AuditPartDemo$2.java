/*
 * Clears the folder selection when the control is selected. It sets the owning part's selectedFile
 * to null and replaces the directory text with a fixed string. That string is built once at class
 * load through prepare and decode, so the text shown after a reset is always the same value.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class AuditPartDemo$2 extends SelectionAdapter {

	final AuditPartDemo				auditPart;
	private final Text				directoryText;
	private static final String		resetText	= decode(prepare(""));

	AuditPartDemo$2(final AuditPartDemo auditPart, final Text directoryText)
	{
		this.auditPart = auditPart;
		this.directoryText = directoryText;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// After a reset, selectedFile is null in the part until a dialog closes with OK again.
		this.auditPart.selectedFile = null;
		this.directoryText.setText(AuditPartDemo$2.resetText);
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x3f;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with the key for its index modulo 5 (16, 115, 10, 30, 63 in turn).
		// The result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 16;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 63;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
