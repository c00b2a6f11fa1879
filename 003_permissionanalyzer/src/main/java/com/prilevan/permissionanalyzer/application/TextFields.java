package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public final class TextFields
{
    static long lastEventTime = 0;
    
    public static Text createText(Composite parent, final int style, KeyListener keyListener)
    {
        return createTextWithDelay(parent, style, keyListener, 400);
    }
    
    public static Text createTextWithDelay(Composite parent, final int style, KeyListener keyListener, final int delayTime)
    {
        // create the text widget
        Text tmp = new Text(parent, style);
        
        // add a listener that passes the key events on with a delay
        tmp.addKeyListener(new DelayedKeyListener(delayTime, keyListener));
                
        return tmp;
    }
}
