/*
 * Runs on the UI thread for ImageAnimator and shows its current frame unless the widget is
 * disposed.
 */
package com.prilevan.permissionanalyzer.application;

class ImageFrameUpdater implements Runnable {
	public void run() {
		if (false == owner.imageWidget.isDisposed() && owner.imageWidget != null) {
			// frameIndex is read when this runs, not when it was queued.
			owner.imageWidget.setImage(owner.images[owner.frameIndex]);
		}
	}

	ImageFrameUpdater(final ImageAnimator owner) {
		this.owner = owner;
	}
	final ImageAnimator owner;
}
