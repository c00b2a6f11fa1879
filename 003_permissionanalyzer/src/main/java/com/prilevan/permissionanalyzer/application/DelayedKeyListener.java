/*
 * Debounces key releases. Each editing key stamps the shared DelayedTextFactory.lastKeyTime and
 * schedules a DelayedKeyReleaseTask that receives this listener, the delay, the wrapped listener
 * and the original event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Display;

class DelayedKeyListener extends KeyAdapter {
    private final int delay;
    private final KeyListener keyListener;

    DelayedKeyListener(int delay, KeyListener keyListener) {
        this.delay = delay;
        this.keyListener = keyListener;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Enter and caret navigation keys do not trigger the delayed listener
        if (!(e.keyCode == SWT.CR || e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.HOME || e.keyCode == SWT.END)) {
            DelayedTextFactory.lastKeyTime = System.currentTimeMillis();
            // timerExec runs the task later on the UI thread; with a delay of 300 the task fires
            // 400 ms after the release.
            Display.getDefault().timerExec(this.delay + 100, new DelayedKeyReleaseTask(this, this.delay, this.keyListener, e));
        }
    }
}
