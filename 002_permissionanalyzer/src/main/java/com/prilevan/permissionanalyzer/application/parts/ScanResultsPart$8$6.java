/*
 * Runs when a scan ends. It re-enables fill database, disables cancel, replaces the animation
 * frames with the single done image and stops the animation, undoing what ScanResultsPart$8$1 set
 * up at the start.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.swt.graphics.Image;

class ScanResultsPart$8$6 implements Runnable {
	final ScanResultsPart$8 outer;
	ScanResultsPart$8$6(ScanResultsPart$8 offset) {
		super();
		this.outer=offset;
	}

	@Override
	public void run() {
		outer.owner.fillDatabaseButton.setEnabled(true);
		outer.owner.cancelButton.setEnabled(false);
		outer.owner.animation.setImages(new Image[]{ImageCache.getInstance().getImage(ImageKey.ANALYZE_DONE_48X48)});
		outer.owner.animation.stop();
	}
}
