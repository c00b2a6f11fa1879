/*
 * Prepares the results part for a scan run: refreshes the log table, clears folder and LDAP row
 * highlighting, disables fill-database, enables cancel and animates the user images.
 */
package com.prilevan.permissionanalyzer.application.parts;

class ScanResultsPart$8$1 implements Runnable
{
	final ScanResultsPart$8 owner;
	
	ScanResultsPart$8$1(ScanResultsPart$8 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.this$0.logViewer.refresh();
		owner.this$0.findScanFoldersPart().clearRowBackgrounds();
		owner.this$0.findScanLdapPart().resetRowColors();
		
		owner.this$0.fillDatabaseButton.setEnabled(false);
		owner.this$0.cancelButton.setEnabled(true);
		owner.this$0.imageAnimator.setFrames(owner.this$0.userImages);
		owner.this$0.imageAnimator.start();
	}
}
