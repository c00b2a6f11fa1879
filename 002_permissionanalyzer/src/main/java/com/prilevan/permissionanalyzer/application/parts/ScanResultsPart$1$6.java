/*
 * Queued by refreshView right after it increments the listener's step counter. It sets the status
 * label text for that step. At step 6 it also logs a summary of the four counters, shows it as a
 * notification and brings the active shell to the front.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ForegroundUtil;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Display;
import org.mihalis.opal.notify.Notifier;

class ScanResultsPart$1$6 implements Runnable {

	final ScanResultsPart$1 outer;

	ScanResultsPart$1$6(ScanResultsPart$1 outer) {
		this.outer=outer;
	}

	@Override
	public void run() {
		final boolean pending=FilterMemberPart.pending;
		// Without pending, each case sets one text and breaks; for example, step 3 shows texts[4].
		// With pending the cases fall through, so step 3 sets texts[4], texts[5], texts[0] and
		// ends on texts[8]. Step 0 or any step above 6 matches no case and leaves the label
		// unchanged.
		switch (outer.step) {
			case 1: {this.outer.owner.statusLabel.setText(texts[3]);
			       if (!pending) break;}
			case 2: {this.outer.owner.statusLabel.setText(texts[1]);
			       if (!pending) break;}
			case 3: {this.outer.owner.statusLabel.setText(texts[4]);
			       if (!pending) break;}
			case 4: {this.outer.owner.statusLabel.setText(texts[5]);
			       if (!pending) break;}
			case 5: {this.outer.owner.statusLabel.setText(texts[0]);
		           if (!pending) break;}
			case 6: {this.outer.owner.statusLabel.setText(texts[8]);}
		};
		if (this.outer.step==6) {
			// Both formats receive the counters in the order totalFolders, totalUsers, foundUsers,
			// foundFolders, so placeholders {0} to {3} in texts[6] and texts[2] follow that order.
			ScanResultsPart.logger.info(MessageFormat.format(texts[6], this.outer.totalFolders,this.outer.totalUsers,this.outer.foundUsers,this.outer.foundFolders));
			Notifier.notify(texts[7], MessageFormat.format(texts[2], this.outer.totalFolders,this.outer.totalUsers,this.outer.foundUsers,this.outer.foundFolders));
			// Display.getCurrent() returns the display of the calling thread, which is the UI
			// thread here because the runnable arrives through syncExec.
			ForegroundUtil.bringToFront(Display.getCurrent().getActiveShell());
		}
	}
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)6;}return chars;}
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)84;break;
				case 1 : data[i]^=(char)125;break;
				case 2 : data[i]^=(char)125;break;
				case 3 : data[i]^=(char)66;break;
				default: data[i]^=(char)6;break;
			};
		}
		return new String(data).intern(); 
	}
	private static final String[] texts={
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars("")),
		xorDecode(decodeChars(""))
	};
}
