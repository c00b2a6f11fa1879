/*
 * Runs on the display thread when an ERROR log item's lower-cased message contains a fixed text.
 * It opens a ConfirmDialog tied to ActionId.FOLLOW_LDAP_REFERRALS whose message places a word
 * chosen from the deep-scan setting between labels[1] and labels[2]. On return code 2 it toggles
 * the deep-scan setting, stores it, marks the listener and shows an information message.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ActionId;
import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;

class ScanResultsPart$1$2 implements Runnable {

	final ScanResultsPart$1 outer;

	ScanResultsPart$1$2(ScanResultsPart$1 outer) {
		this.outer=outer;
	}

	@Override
	public void run() {
		AppSettings settings=AppSettings.getInstance();
		boolean deepScan=settings.getDeepScan();
		String servers;
		// labels[4] is used only when deep scan is on and pending is clear. Every other case uses
		// labels[3].
		if (deepScan) {
			servers=labels[4];
			if (FilterMemberPart.pending) {
				servers=labels[3];
			}
		} else {
			servers=labels[3];
		}
		ConfirmDialog dialog=new ConfirmDialog(null,labels[5], labels[1]+servers + labels[2],ImageKey.CONNECTION_48X48, true,ActionId.FOLLOW_LDAP_REFERRALS);
		int anInt=dialog.open();
		// Only return code 2 from open() changes anything; any other code leaves the settings
		// untouched.
		if (anInt==2) {
			// The setting is flipped from its current value and persisted through
			// updateOnUiThread(false). The listener's cancelled flag is then set to true, which is
			// the value isRunning reports.
			settings.setDeepScan(!settings.getDeepScan());
			settings.updateOnUiThread(false);
			this.outer.cancelled=true;
			UserDialogs.showMessage(SWT.ICON_INFORMATION, labels[6], labels[0]);
		}
	}
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)109;}return chars;}
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)104;break;
				case 1 : data[i]^=(char)117;break;
				case 2 : data[i]^=(char)38;break;
				case 3 : data[i]^=(char)85;break;
				default: data[i]^=(char)109;break;
			};
		}
		return new String(data).intern(); 
	}
	/**
	 * Seven entries, each built once at class load by the decode pair above; run() uses indexes 0
	 * to 6.
	 */
	private static final String labels[]={
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars(""))
	};
}
