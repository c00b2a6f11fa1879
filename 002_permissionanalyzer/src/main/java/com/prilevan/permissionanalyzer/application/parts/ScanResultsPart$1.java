/*
 * Listens for scan callbacks and turns them into UI work for ScanResultsPart. Each callback that
 * touches widgets wraps a nested Runnable and passes it to Display.syncExec, so the scan thread
 * waits until the UI has applied the change. The step number and four counters are plain fields
 * shared between these methods and the runnables. stopScan zeroes them, and refreshView advances
 * step before its runnable reads it.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.application.ShareEntry;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.ScanLogItem.Severity;

import org.eclipse.swt.widgets.Display;

class ScanResultsPart$1 implements ScanEventListener {
	/**
	 * Incremented by refreshView and read by ScanResultsPart$1$6 to pick the status text; only
	 * stopScan resets it to 0.
	 */
	int step;
	/**
	 * Set to true by startScan and ScanResultsPart$1$2, and to false by clearLog and stopScan;
	 * isRunning returns it.
	 */
	boolean cancelled;
	/**
	 * Read by the step-6 summary. setProgress overwrites totalFolders and totalUsers, while
	 * setTotalCount and setCompletedCount add to foundUsers and foundFolders.
	 */
	int totalFolders;
	int totalUsers;
	int foundUsers;
	int foundFolders;
	final ScanResultsPart owner;
	/**
	 * messages[0] is searched for in lower-cased ERROR messages; messages[1] prefixes the console
	 * line printed when saving an item fails.
	 */
	private static final String[] messages=new String[]{
		xorDecode(decodeChars("")),
		xorDecode(decodeChars(""))
	};
	ScanResultsPart$1(ScanResultsPart owner) {
		this.owner=owner;
		this.step=0;
	}

	@Override
	public void startScan() {
		cancelled=true;
	}

	@Override
	public void addLogItem(final ScanLogItem item) {
		// The item is appended before it is saved, so it stays in the table even when save throws.
		// The DBException is only printed.
		owner.items.add(item);
		try {
			item.save();
		} catch (DBException e) {
			System.out.println(messages[1]+e.getMessage());
			e.printStackTrace();
		}
		// syncExec blocks this thread until the refresh runnable finishes, so the row is shown
		// before the deep-scan check below and before the next item arrives.
		Display.getDefault().syncExec(new ScanResultsPart$1$1(this, item));
		// The message is lower-cased before the search, so only a lower-case messages[0] can
		// match. A matching ERROR item opens the deep-scan dialog after its row is shown.
		if (item.getSeverity().equals(Severity.ERROR)&& item.getMessage().toLowerCase().contains(messages[0])) {
			Display.getDefault().syncExec(new ScanResultsPart$1$2(this));
		}
	}
	@Override
	public void refreshView() {
		// Incremented before syncExec so the runnable sees the new value; for example, the sixth
		// call shows the final text and the summary.
		step++;
		Display.getDefault().syncExec(new ScanResultsPart$1$6(this));
	}

	@Override
	public void clearLog() {
		cancelled=false;
	}
	@Override
	public void stopScan() {
		cancelled=false;
		step=0;
		totalFolders=0;
		totalUsers=0;
		foundUsers=0;
		foundFolders=0;
	}

	@Override
	public void setTotalCount(int count) {
		// Adds rather than assigns. Calls with 3 and then 5 leave foundUsers at 8 until stopScan
		// clears it.
		foundUsers+=count;
	}

	@Override
	public void setCompletedCount(int count) {
		foundFolders+=count;
	}

	@Override
	public void setProgress(int folders, int users) {
		totalFolders=folders;
		totalUsers=users;

	}

	/**
	 * The getters map to fields in this order: getTotalCount returns totalFolders,
	 * getCompletedCount returns totalUsers, getErrorCount returns foundUsers and getWarningCount
	 * returns foundFolders.
	 */
	@Override
	public int getTotalCount() {
		return totalFolders;
	}

	@Override
	public int getCompletedCount() {
		return totalUsers;
	}

	@Override
	public int getErrorCount() {
		return foundUsers;
	}

	@Override
	public int getWarningCount() {
		return foundFolders;
	}

	@Override
	public boolean isRunning() {
		return cancelled;
	}

	@Override
	public void setStatusMessage(final String msg) {
		Display.getDefault().syncExec(new ScanResultsPart$1$3(this, msg));
	}

	@Override
	public void updateEntry(final ShareEntry directory, final boolean success) {
		Display.getDefault().syncExec(new ScanResultsPart$1$4(this, directory, success));
	}
	@Override
	public void updateSetting(final ReportEntry ouInfo, final boolean success) {
		Display.getDefault().syncExec(new ScanResultsPart$1$5(this, ouInfo, success));
	}
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)117;}return chars;}
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)25;break;
				case 1 : data[i]^=(char)25;break;
				case 2 : data[i]^=(char)3;break;
				case 3 : data[i]^=(char)3;break;
				default: data[i]^=(char)117;break;
			};
		}
		return new String(data).intern(); 
	}
}
