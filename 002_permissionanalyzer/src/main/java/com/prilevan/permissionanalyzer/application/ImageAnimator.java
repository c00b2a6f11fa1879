package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageAnimator implements Runnable {

	/**
	 * Stops the image's run() method.
	 */
	public void stop() {
		stopped = true;
	}
	
	/**
	 * Starts the animation on a new thread.
	 */
	public void start2() {
		stopped = false;
		new Thread(this).start();
	}
	
	public void run() {
		try {
			frameIndex = 0;
			while (imageWidget != null && !stopped) {
				Display.getDefault().asyncExec(new ImageFrameUpdater(this));
				Thread.sleep(500); // wait 
				frameIndex = (frameIndex + 1) % images.length;
			}
		} catch (InterruptedException e) {
			logger.error(errorMessage, e);
		}
	}
	
	/**
	 * Sets the images used as animation frames and shows the first one.
	 *
	 * @param _images - Images to set.
	 */
	public void setImages(Image[] _images) {
		images = _images;
		imageWidget.setImage(_images[0]);
		frameIndex = 0;
		
	}

	int frameIndex;
	
	ImageComposite imageWidget;
	
	Image images[];
	
	/**
	 * Set to end the animation loop.
	 */
	private boolean stopped;
	
	private static final String errorMessage;

	static {
		errorMessage     = decode(toXorChars(""));
	}
	
	/**
	 * Constructs a new instance of this image animator.
	 *
	 * @param imageWidget - Associated image composite widget.
	 * @param images - Image frames that are cycled.
	 */
	public ImageAnimator(ImageComposite imageWidget, Image[] images) {
		
		super();
		this.imageWidget = imageWidget;
		setImages(images);
	}
	
	private static Logger logger;
	static {
		logger = LoggerFactory.getLogger(ImageAnimator.class.getName());
	}
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x21;
		}
		return chars;
	}
	
	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 31;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 33;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
