/*
 * Callback interface that a scan reports through: entry and setting updates with a confirmation
 * flag, start and stop control, log items, status text, and progress counters that can be set and
 * read back.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

public interface ScanEventListener {
	
	void updateEntry( ShareEntry myEntry, boolean myIsConfirmed );
	void updateSetting( ReportEntry myReport, boolean myIsConfirmed );
	boolean isRunning();
	void startScan();
	void stopScan();
	void clearLog();
	void addLogItem( ScanLogItem myItem );
	void setStatusMessage( String myMessage );	
	void setProgress( int myCount, int myOutOf );	
	void setTotalCount( int myCount );
	void setCompletedCount( int myCount );
	void refreshView();	
	int getTotalCount();
	int getCompletedCount();
	int getErrorCount();
	int getWarningCount();

}
