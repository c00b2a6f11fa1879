package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text factory creates text controls with key listeners that tracks delays
 * between key pressing and react only when user stops typing.
 *
 */
public final class DelayedTextFactory {

    /**
     * Create text field with delayed key typing listener.
     *
     * @param parent Parent control.
     * @param style Text style.
     * @param listener Key listener, typically wanting to filter out too many events.
     * @return Created control.
     */
    public static Text createText(Composite parent, int style, KeyListener listener) {
        return createDelayedText(parent, style, listener, 400);
    }

    /** Time of the last key event. */
    static long lastKeyTime = 0L;

    /**
     * Create text field with delayed key typing listener with custom delay.
     *
     * @param parent Parent control.
     * @param style Text style.
     * @param listener Key listener, typically wanting to filter out too many events.
     * @param delayNotification Delay time before notifying key listener.
     * @return Created control.
     */
    public static Text createDelayedText(Composite parent, int style, KeyListener listener,
    		final int delayNotification) {
        final Text text = new Text(parent, style);
        text.addKeyListener(new DelayedKeyAdapter(delayNotification, listener));
        return text;
    }
}
