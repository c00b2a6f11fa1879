/*
 * Runs on the display thread when a scan starts. It refreshes the log table, clears row colors in
 * the folder and LDAP parts, disables fill database, enables cancel and starts the animation with
 * the user-analysis frames.
 */
package com.prilevan.permissionanalyzer.application.parts;

class ScanResultsPart$8$1 implements Runnable {
	final ScanResultsPart$8 outer;

	ScanResultsPart$8$1(ScanResultsPart$8 offset) {
		super();
		this.outer=offset;
	}

	@Override
	public void run() {
		outer.owner.logViewer.refresh();
		ScanFoldersPart folderPart=outer.owner.findFoldersPart();
		folderPart.resetRowColors();
		ScanLdapPart ldapPart=outer.owner.findLdapPart();
		ldapPart.clearRowColors();

		outer.owner.fillDatabaseButton.setEnabled(false);
		outer.owner.cancelButton.setEnabled(true);
		outer.owner.animation.setImages(outer.owner.analyzeUserImages);
		outer.owner.animation.start();
	}
}
