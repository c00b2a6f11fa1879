package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image animation helper class. Cycles a set of one or more {@link Image} objects on a canvas.
 *
 */
public class ImageAnimator implements Runnable {

    ImageCanvas canvas;
    Image[] frames;
    int frameIndex = 0;
    private boolean stopped;
    private static Logger log = LoggerFactory.getLogger(ImageAnimator.class.getName());
    private static final String logMessage = decodeString(prepareChars("")); //$NON-NLS-1$

    /**
     * Default constructor.
     *
     * @param imageCanvas Canvas to show animation on.
     * @param animationFrames Set of frames to animate.
     */
    public ImageAnimator(ImageCanvas imageCanvas, Image[] animationFrames) {
        this.canvas = imageCanvas;
        setFrames(animationFrames);
    }

    /**
     * Stop animation thread.
     */
    public void stop() {
        stopped  = true;
    }

    /**
     * Start animation thread.
     */
    public void start() {
        stopped  = false;
        new Thread(this).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
    	int eventCount=ProgressTreeViewer.eventCount;
        try {
            frameIndex = 0;
            boolean first = eventCount!=0;
            while (first || (canvas != null && !stopped)) {
                Display.getDefault().asyncExec(new ImageFrameUpdater(this));
                Thread.sleep(500);
                frameIndex = ++frameIndex % frames.length;
                first = false;
            }
        } catch (InterruptedException e) {
            log.error(logMessage, e);
        }
    }

    /**
     * Set animation frames.
     * @param animationFrames Array of one or more image.
     */
    public void setFrames(Image[] animationFrames) {
        frames = animationFrames;
        canvas.setImage(animationFrames[0]);
        frameIndex = 0;
    }

    /**
     * Internal metod for string decoding.
     *
     * @param a Input array.
     * @return Plain char array.
     */
    private static char[] prepareChars(String a) {
        final char[] s = a.toCharArray();

        if (s.length==1) {
            s[0] ^= 1;
        }
        return s;
    }

    /**
     * Makes string from char array.
     *
     * @param a Input array.
     * @return Decoded string.
     */
    private static String decodeString(final char[] a) {
        int b = 0;
        for (int l = a.length; b<l; ++b) {
            int p = b % 5;
            switch (p) {
                case 0:
                    a[b] ^= 16;
                    break;
                case 1:
                    a[b] ^= 54;
                    break;
                case 2:
                    a[b] ^= 103;
                    break;
                case 3:
                    a[b] ^= 99;
                    break;
                default:
                    a[b] ^= 1;
                    break;
            }

        }
        return new String(a).intern();
    }
}
