package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a slide show in a separate thread, sequentially painting every
 * image in the <code>images</code> array onto the <code>view</code>.
 */
public class ImageSlideshow implements Runnable
{
    AnimatedImageWidget view;
        
    Image[] images;
    int frameIndex;
    private boolean stopped;

    /**
     * Constructs a slideshow showing the given images on the view.
     */
    public ImageSlideshow(AnimatedImageWidget aiw, Image[] imgs)
    {
        this.view = aiw;
        setImages(imgs);
    }
    
    /**
     * Stops the slideshow from running.
     */
    public void stop()
    {
        stopped = true;
    }
    
    /**
     * Starts the slideshow in a new thread.
     */
    public void start2() 
    {
        stopped = false;
        new Thread(this).start();
    }
    
    private static final Logger logger;
    
    private static final String errorMessage = decodeString(toKeyChars(""));

    @Override
    public void run()
    {
        try
        {
            frameIndex = 0;
            // when the flag is set, the first frame is shown before the state is checked
            boolean firstTime = FileTreeViewer.initialState != 0;

            while (firstTime || (view != null && !stopped))
            {
                firstTime = false;
                Display.getDefault().asyncExec(new FrameUpdater(this));

                Thread.sleep(500);

                frameIndex = ++frameIndex % images.length;
            }
        }
        catch (InterruptedException ie)
        {
            logger.error(errorMessage, ie);
        }
    }
    
    public void setImages(Image[] imgs)
    {
        images = imgs;
        view.setImage(imgs[0]);
        frameIndex = 0;
    }
    
    static {
    	logger = LoggerFactory.getLogger(ImageSlideshow.class.getName());
    }
    
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x43;
        }
        
        return chars;
    }

    private static String decodeString(char s[])
    {
        char result[] = s;
        int lenResult = result.length;
        for (int x=0; x < lenResult; x++)
        {
            result[x] = (char)(result[x] ^ (x % 5 == 0 ? 123 : x % 5 == 1 ? 76 : x % 5 == 2 ? 127 : x % 5 == 3 ? 60 : 67));
        }
        
        return (new String(result)).intern();
    }
}
