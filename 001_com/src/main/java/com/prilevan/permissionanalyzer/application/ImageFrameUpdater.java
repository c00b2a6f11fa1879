package com.prilevan.permissionanalyzer.application;

/**
 * Image animator frame updater.
 *
 */
class ImageFrameUpdater implements Runnable {
    
    final ImageAnimator animator;
    
    /**
     * Default constructor.
     *
     * @param animator Instance of image animator.
     */
    ImageFrameUpdater(ImageAnimator animator) {
        this.animator = animator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        if(!animator.canvas.isDisposed() && animator.canvas != null) {
            animator.canvas.setImage(animator.frames[animator.frameIndex]);
        }
    }
}
