/*
 * Returns the results part to its idle state after a scan. Fill-database is enabled again and
 * cancel is disabled. The animation is reduced to the single finished image before it is stopped.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class ScanResultsPart$8$6 implements Runnable
{
	final ScanResultsPart$8 owner;
	
	ScanResultsPart$8$6(ScanResultsPart$8 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.this$0.fillDatabaseButton.setEnabled(true);
		owner.this$0.cancelButton.setEnabled(false);
		owner.this$0.imageAnimator.setFrames(new Image[] { ImageCache.getInstance().getImage(ImageKey.ANALYZE_DONE_48X48) });
		owner.this$0.imageAnimator.stop();
	}
}
