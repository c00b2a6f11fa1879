/*
 * Switches the progress animation to the folder-analysis frames without stopping or restarting it.
 */
package com.prilevan.permissionanalyzer.application.parts;

class ScanResultsPart$8$4 implements Runnable {
	final ScanResultsPart$8 outer;
	ScanResultsPart$8$4(ScanResultsPart$8 offset) {
		super();
		this.outer=offset;
	}

	@Override
	public void run() {
		outer.owner.animation.setImages(outer.owner.analyzeFolderImages);
	}
}
