package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public final class DelayedTextFactory {

	public static Text createTextField(final Composite container, final int style,
	                                   final KeyListener keyListener) {

		final int NO_KEY_RELEASE = 400; // timeout in milliseconds before key release is registered
		return (createDelayedTextField(container, style, keyListener, NO_KEY_RELEASE));
	}


	public static Text createDelayedTextField(final Composite container, final int style,
	        final KeyListener keyListener, final int delayMs) {

		Text textField = new Text(container, style);
		textField.addKeyListener(new DelayedKeyListener(delayMs, keyListener));
		return textField;
	}
	// time of the last key event, reset once the delayed release has been delivered
	static long lastKeyTime = 0L;
}
