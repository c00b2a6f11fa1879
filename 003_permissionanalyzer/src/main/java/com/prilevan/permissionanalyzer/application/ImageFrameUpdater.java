/*
 * Runs on the UI thread to show the animator's current frame, and does nothing once the image view
 * is disposed.
 */
package com.prilevan.permissionanalyzer.application;

class ImageFrameUpdater implements Runnable {
	final ImageAnimator am;

	ImageFrameUpdater(ImageAnimator animator) {
		am = animator;
	}

	public void run() {

		if(am.imageView.isDisposed() || (am.imageView==null)) return;

		am.imageView.setImage(am.frames[am.frameIndex]);

	}
}
