/*
 * Forwards one share entry's scan outcome to the folders part on the display thread. When
 * findFoldersPart returns null, the update is dropped without error.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ShareEntry;

class ScanResultsPart$1$4 implements Runnable {

	final ScanResultsPart$1 outer;
	private final ShareEntry directory;
	private final boolean success;

	ScanResultsPart$1$4(ScanResultsPart$1 outer, ShareEntry directory, boolean success) {
		this.outer=outer;
		this.directory=directory;
		this.success=success;
	}

	@Override
	public void run() {
		 ScanFoldersPart part=outer.owner.findFoldersPart();
		 if (part!=null) {
			 part.updateEntry(directory, success);
		 }
	}
}
