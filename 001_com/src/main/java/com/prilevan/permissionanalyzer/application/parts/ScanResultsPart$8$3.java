/*
 * Re-enables the results part's cancel button and changes no other widget or animation state.
 */
package com.prilevan.permissionanalyzer.application.parts;

class ScanResultsPart$8$3 implements Runnable
{
	final ScanResultsPart$8 owner;
	
	ScanResultsPart$8$3(ScanResultsPart$8 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.this$0.cancelButton.setEnabled(true);
	}
}
