/*
 * Forwards a key release to a wrapped listener only once typing has paused for longer than the
 * given delay, judged against the shared DelayedTextFactory.lastKeyTime.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class DelayedKeyReleaseTask implements Runnable {
	final DelayedKeyListener owner;
	private final int delay;
	private final KeyEvent event;
	private final KeyListener keyListener;

	DelayedKeyReleaseTask(DelayedKeyListener delayedListener, int delayMillis,
	                      KeyListener targetListener, KeyEvent keyevent) {
		owner = delayedListener;
		delay = delayMillis;
		keyListener = targetListener;
		event = keyevent;
	}

	@Override
	public void run() {

		// With a delay of 400 and lastKeyTime 1000, a run at 1300 sees 300 and does nothing, while
		// a run at 1500 sees 500 and fires. A lastKeyTime of 0 always fires.
		if ((System.currentTimeMillis() - DelayedTextFactory.lastKeyTime) > delay) {
			keyListener.keyReleased(event);
			DelayedTextFactory.lastKeyTime = 0;
		}
	}
}
