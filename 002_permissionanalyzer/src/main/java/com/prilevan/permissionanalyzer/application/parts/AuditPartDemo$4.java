/*
 * Starts a full audit when the control is selected. It first resets the owning part's state, then
 * hands an AuditPartDemo$4$1 to the part's progressDialog. If the operation fails or is
 * interrupted, the exception is logged and the user sees an error dialog. The three message
 * strings are built once at class load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.UserDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$4 extends SelectionAdapter {

	final AuditPartDemo				auditPart;

	private static final String[]	messages	= {/* 0 */decode(prepare("")),
			/* 1 */decode(prepare("")),
			/* 2 */decode(prepare("")),
	};

	AuditPartDemo$4(final AuditPartDemo auditPart) { this.auditPart = auditPart; }

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// State is reset before the run starts, so results from an earlier audit do not mix with
		// the new one.
		this.auditPart.resetState();
		try
		{
			// The first flag asks for the operation to run forked, off the UI thread; the second
			// makes it cancelable. Exceptions thrown by the runnable come back wrapped in
			// InvocationTargetException.
			this.auditPart.progressDialog.run(true, true, new AuditPartDemo$4$1(this));
		} catch (InvocationTargetException | InterruptedException e1)
		{
			AuditPartDemo.logger.error(messages[1], e1);
			// The dialog text is messages[0] followed by the exception's own message. messages[1]
			// goes only to the log, and messages[2] is the dialog title argument.
			UserDialogs.showMessage(1, messages[2], messages[0] + e1.getMessage());
		}
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x1a;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with the key for its index modulo 5 (119, 10, 16, 113, 26 in turn).
		// The result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 119;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 26;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
