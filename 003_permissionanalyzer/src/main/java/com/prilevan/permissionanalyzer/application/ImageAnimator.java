/*
 * Cycles an ImageComposite through a set of frames on a background thread. start2 launches a
 * thread running run. That loop posts an ImageFrameUpdater to the UI thread every 500 ms and
 * advances frameIndex, wrapping at frames.length. The updater reads frames and frameIndex straight
 * from this object. stop sets a flag that the loop checks before each frame, so the animation ends
 * after the current sleep.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageAnimator implements Runnable {
	private static Logger logger = LoggerFactory.getLogger(
	                                   ImageAnimator.class.getName());
	ImageComposite imageView;
	Image[] frames;
	private boolean stopped;
	int frameIndex;
	private static final String errorMessage = decodeString(toXorChars(""));


	public ImageAnimator(ImageComposite composite, Image[] theFrames) {
		imageView = composite;
		setFrames(theFrames);
	}


	public void stop() {
		stopped = true;
	}


	public void start2() {
		stopped = false;
		// Each call starts another thread, and run restarts from frame 0.
		new Thread(this).start();
	}


	@Override
	public void run() {

		try {
			frameIndex = 0;
			while (true) {
				if ((imageView == null) || stopped) break;

				Display.getDefault().asyncExec(new ImageFrameUpdater(this));
				Thread.sleep(500);
				// With three frames the index runs 0, 1, 2, 0 and so on.
				frameIndex = ++frameIndex % frames.length;
		   }
		}
		catch (InterruptedException e) {
			// An interrupt during the sleep is logged and ends the animation.
			logger.error(errorMessage, e);
		}

	}


	/**
	 * Sets the frames to those supplied.
	 *
	 * @param frames The images to play, never null
	 */
	public void setFrames(Image[] frames) {
		// Requires at least one frame: the first is shown at once and the index restarts at 0.
		this.frames = frames;
		imageView.setImage(frames[0]);
		frameIndex = 0;
	}



	/**
	 * Applies an extra XOR only to a one-character input.
	 */
	private static char[] toXorChars(String clearString)
	{
		char[] chars = clearString.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ '~');
		return chars;
	}
	/**
	 * XORs each character in place with a five-character key, cycling with k % 5, then interns the
	 * result.
	 */
	private static String decodeString(char[] encodedChars)
	{
		int k = 0;
		for (int i = encodedChars.length; k < i; k++)
			encodedChars[k] = (char)(encodedChars[k] ^ "%(\0308~".charAt(k % 5));
		return new String(encodedChars).intern();
	}}
