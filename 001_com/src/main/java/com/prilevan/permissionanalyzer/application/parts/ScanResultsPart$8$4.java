/*
 * Switches the results part's progress animation to the four folder image frames, leaving its
 * running state unchanged.
 */
package com.prilevan.permissionanalyzer.application.parts;

class ScanResultsPart$8$4 implements Runnable
{
	final ScanResultsPart$8 owner;
	
	ScanResultsPart$8$4(ScanResultsPart$8 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.this$0.imageAnimator.setFrames(owner.this$0.folderImages);
	}
}
