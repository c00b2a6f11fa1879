/*
 * Forwards one report entry's outcome to the LDAP part's row status on the display thread. When
 * findLdapPart returns null, the update is dropped without error.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ReportEntry;

class ScanResultsPart$1$5 implements Runnable {

	final ScanResultsPart$1 outer;
	private final ReportEntry ouInfo;
	private final boolean success;

	ScanResultsPart$1$5(ScanResultsPart$1 outer, ReportEntry ouInfo, boolean success) {
		this.outer=outer;
		this.ouInfo=ouInfo;
		this.success=success;
	}

	@Override
	public void run() {
		 ScanLdapPart part=this.outer.owner.findLdapPart();
		 if (part!=null) {
			 part.updateRowStatus(ouInfo, success);
		 }
	}
}
