package com.prilevan.permissionanalyzer.application;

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
        if (!(e.keyCode == 13 || e.keyCode == 0x1000004 || e.keyCode == 0x1000003 || e.keyCode == 0x1000007 || e.keyCode == 0x1000008)) {
            DelayedTextFactory.lastKeyTime = System.currentTimeMillis();
            Display.getDefault().timerExec(this.delay + 100, new DelayedKeyReleaseTask(this, this.delay, this.keyListener, e));
        }
    }
}
