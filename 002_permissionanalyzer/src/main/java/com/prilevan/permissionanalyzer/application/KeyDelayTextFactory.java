/*
 * Builds SWT Text fields whose listener is wrapped in a DelayedKeyListener, so it reacts only
 * after typing pauses.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public final class KeyDelayTextFactory {
    public static Text createTextField(Composite parent, int style, KeyListener keyListener) {
        // The default delay is 400 ms.
        return createDelayedTextField(parent, style, keyListener, 400);
    }
	
    public static Text createDelayedTextField(Composite parent, int style, KeyListener keyListener, int delay) {
        Text t = new Text(parent,style);
        t.addKeyListener(new DelayedKeyListener(delay,keyListener));
        return t;
    }
    
    /**
     * Shared by every field: DelayedKeyRelease compares against it and resets it to 0 after
     * releasing.
     */
    static long lastKeyTime = 0;
}
