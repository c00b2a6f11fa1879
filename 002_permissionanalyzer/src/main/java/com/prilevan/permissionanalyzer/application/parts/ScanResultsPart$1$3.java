/*
 * Shows a status text on the owner's progress label in the normal color; setStatusMessage runs it
 * on the display thread.
 */
package com.prilevan.permissionanalyzer.application.parts;

class ScanResultsPart$1$3 implements Runnable {

	final ScanResultsPart$1 outer;
	private final String message;

	ScanResultsPart$1$3(ScanResultsPart$1 outer, String message) {
		this.outer=outer;
		this.message=message;
	}

	@Override
	public void run() {
		outer.owner.progressLabel.setText(message);
		this.outer.owner.progressLabel.setForeground(ScanResultsPart.normalColor);
	}
}
