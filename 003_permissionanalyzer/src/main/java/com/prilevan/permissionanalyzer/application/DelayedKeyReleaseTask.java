package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class DelayedKeyReleaseTask implements Runnable {
	final DelayedKeyListener owner;
	private final int delay;
	private final KeyEvent event;
	private final KeyListener keyListener;

	DelayedKeyReleaseTask(DelayedKeyListener keylistener, int i,
	                      KeyListener keylistener1, KeyEvent keyevent) {
		owner = keylistener;
		delay = i;
		keyListener = keylistener1;
		event = keyevent;
	}

	@Override
	public void run() {

		if ((System.currentTimeMillis() - DelayedTextFactory.lastKeyTime) > delay) {
			keyListener.keyReleased(event);
			DelayedTextFactory.lastKeyTime = 0;
		}
	}
}
