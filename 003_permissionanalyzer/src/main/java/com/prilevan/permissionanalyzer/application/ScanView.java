/*
 * The contract for a scan display. The scanning side pushes log entries, status text, items, state
 * and progress into it, and starts, stops, clears and finishes it. It reads back the total, done,
 * error and warning counts.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

/**
 * Scan view interface
 */
public interface ScanView {

	void appendLog(ScanLogItem item);

	void setStatus(String string);

	void showItem(ScanFolder item, boolean executed);

	void showState(AnalysisState state, boolean firstTime);

	boolean isRunning();

	void start();

	void stop();

	void clear();

	void setProgress(int num, int total);

	void setMaximum(int max);

	void setCount(int count);

	void finish();

	int getTotal();

	int getDone();

	int getErrors();

	int getWarnings();
}
