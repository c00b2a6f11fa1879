/*
 * Defers key-release handling to a timer. Each release other than Enter, Left, Right, Home or End
 * records the current time in a shared static. It then schedules a DelayedKeyRelease on the
 * default display, passing it the delay, the wrapped listener and the event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Display;

/**
 * Schedules delayed handling of key releases by the wrapped listener, ignoring Enter and navigation keys.
 */
class DelayedKeyListener extends KeyAdapter {
    private final int delay;

    private final KeyListener keyListener;

    DelayedKeyListener(int delay,
                       KeyListener keyListener) {
        super();
        this.delay = delay;
        this.keyListener = keyListener;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.keyCode == SWT.CR ||
                e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT ||
                e.keyCode == SWT.HOME || e.keyCode == SWT.END) {
            return;
        }
        KeyDelayTextFactory.lastKeyTime = System.currentTimeMillis();
        // The timer fires delay plus 100 ms after the release; with a delay of 300 that is 400 ms.
        Display.getDefault().timerExec(delay + 100, new DelayedKeyRelease(this, delay, keyListener, e));
    }
}
