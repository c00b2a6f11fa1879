package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class DelayedKeyRelease implements Runnable {
	
	@Override
	public void run() {
		if( (System.currentTimeMillis() - KeyDelayTextFactory.lastKeyTime) > delay) {
			keyListener.keyReleased(e);
			KeyDelayTextFactory.lastKeyTime = 0;
		}	
	}
	
	private final KeyListener keyListener;
	private final KeyEvent e;
	private final int delay;
	final DelayedKeyListener owner;

	/**
	 * Constructs a new instance of this release timer.
	 *
	 * @param event - An event object.
	 * @param keyListener - an associated key 
	 * listener.
	 * @param delayTime - The time that must pass since 
	 * the last key press before releasing.
	 */
	DelayedKeyRelease(final DelayedKeyListener owner, final int delayTime, final KeyListener keyListener, final KeyEvent event) {
		this.owner = owner;
		this.delay = delayTime;
		this.keyListener = keyListener;
		this.e = event;
	}
}
