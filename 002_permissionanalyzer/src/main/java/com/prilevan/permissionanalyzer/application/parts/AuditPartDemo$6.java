/*
 * Starts one audit step when its button is selected. The step index comes from the button's data,
 * and the step runs through the part's progressDialog using an AuditPartDemo$6$1. It does not
 * reset the part's state, so earlier results stay. Failures are logged and then shown to the user.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.UserDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AuditPartDemo$6 extends SelectionAdapter {

	/**
	 * This holds the step index passed to workUnits and runAuditStep.
	 */
	final int					buttonIndex;
	final AuditPartDemo			auditPart;

	private static final String[]	messages		= {/* 0 */decode(prepare("")),
			/* 1 */decode(prepare("")),
			/* 2 */decode(prepare("")),
	};

	AuditPartDemo$6(final AuditPartDemo auditPart, final Button button)
	{
		this.auditPart = auditPart;
		// The data is read once here. If the button's data is null, unboxing throws
		// NullPointerException; if it is not an Integer, the cast throws ClassCastException. Data
		// set after construction is never seen.
		this.buttonIndex = (Integer) button.getData();
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		try
		{
			// The operation runs forked and cancelable, and errors from the step arrive wrapped in
			// InvocationTargetException.
			this.auditPart.progressDialog.run(true, true, new AuditPartDemo$6$1(this));
		} catch (InvocationTargetException | InterruptedException e1)
		{
			AuditPartDemo.logger.error(AuditPartDemo$6.messages[2], e1);
			// Here messages[0] is the dialog title argument and the text is messages[1] followed
			// by the exception message. messages[2] goes only to the log.
			UserDialogs.showMessage(1, AuditPartDemo$6.messages[0], AuditPartDemo$6.messages[1] + e1.getMessage());
		}
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x70;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with the key for its index modulo 5 (25, 122, 81, 21, 112 in turn).
		// The result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 25;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 112;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
