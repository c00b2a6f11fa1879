/*
 * Defers key-release handling. Each release of a key other than Enter, the left or right arrow,
 * Home or End stores the time in the shared DelayedTextFactory.lastKeyTime and schedules a
 * DelayedKeyRelease on the UI timer, passing it the wrapped listener and the original event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Display;

class DelayedKeyAdapter extends KeyAdapter {

  private final int delay;

  private final KeyListener keyListener;

  DelayedKeyAdapter(final int theTimeCount, final KeyListener theListener) {
    super();
    this.delay = theTimeCount;
    this.keyListener = theListener;
  }

  @Override
  public void keyReleased(final KeyEvent keyEvent) {
    // Enter and caret-moving keys are ignored, so they neither update the timestamp nor schedule
    // work.
    if ((keyEvent.keyCode != SWT.CR) && (keyEvent.keyCode != SWT.ARROW_RIGHT)
            && (keyEvent.keyCode != SWT.ARROW_LEFT) && (keyEvent.keyCode != SWT.HOME)
            && (keyEvent.keyCode != SWT.END)) {
      DelayedTextFactory.lastKeyTime = System.currentTimeMillis();
      final Display display = Display.getDefault();
      // Fires 100 ms after the configured delay, for example at 400 ms when the delay is 300.
      // Earlier timers are not cancelled, so each qualifying release queues its own task.
      display.timerExec(this.delay + 100, new DelayedKeyRelease(this, this.delay,
              this.keyListener, keyEvent));
    }
  }

}
