/*
 * Declares the operations a scan results display must offer: receiving log items, per-entry and
 * per-rule updates with a done flag, status and progress text, start/stop/clear control, and
 * counters for found, error, warning and total items.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

public interface ScanResultsView {

	public void addLogItem(ScanLogItem item);

	public void setStatus(String status);

	public void updateEntry(PermissionEntry entry, boolean done);

	public void updateRule(ScanRule rule, boolean done);

	public boolean isRunning();

	public void start();

	public void stop();

	public void clear();

	public void setProgress(int found, int total);

	public void setTotal(int total);

	public void setDone(int done);

	public void refresh();

	public int getFoundCount();

	public int getErrorCount();

	public int getWarningCount();

	public int getTotalCount();
}
