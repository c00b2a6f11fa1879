/*
 * Forwards a key-release event to the wrapped listener only when more than delay milliseconds have
 * passed since the shared DelayedTextFactory.lastKeyTime. After forwarding, it resets that time to
 * 0.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class DelayedKeyRelease implements Runnable {
    
    private final int delay;
    private final KeyListener keyListener;
    private final KeyEvent event;
    final DelayedKeyAdapter adapter;
    
    DelayedKeyRelease(DelayedKeyAdapter adapter, int delay, KeyListener keyListener, KeyEvent event) {
        this.adapter = adapter;
        this.delay = delay;
        this.keyListener = keyListener;
        this.event = event;
    }
    
    @Override
    public void run() {
        // With delay 400 and a last key at time 1000, a run at 1300 sees 300 and skips the event,
        // while a run at 1500 sees 500 and forwards it.
        if (System.currentTimeMillis() - DelayedTextFactory.lastKeyTime > delay) {
            keyListener.keyReleased(event);
            DelayedTextFactory.lastKeyTime = 0L;
            
        }
    }
}
