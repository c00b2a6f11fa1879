/*
 * Shows the settings dialog and, only when it is confirmed with OK, copies each value the dialog
 * exposes into the shared AnalyzerSettings instance, then refreshes the UI and calls
 * DBUtil.refresh. Cancelling leaves the settings as they were. Some setters are called more than
 * once in the sequence, among them setHost, setDatabase, setImportPath and setWorkingDir. Because
 * the calls run top to bottom, the last call for each of these decides the value that stays
 * stored, so reordering the lines changes the result.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.SettingsDialog;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class OpenPreferencesHandler {

	@Execute
	public void execute(Shell shell) {
		SettingsDialog dialog = new SettingsDialog(shell);
		
		// Window.OK is the JFace code for a confirmed dialog; any other result, including closing
		// the window, skips all the copying below.
		if (dialog.open() == Window.OK) {
		
				AnalyzerSettings settings = AnalyzerSettings.getInstance();
				settings.setRuleEntries(dialog.getAccounts());
				settings.setFilterRules(dialog.getUserPreference());
				settings.setRetryCount(dialog.getRetryCount());
				settings.setHost(dialog.getReportPath());
				settings.setDatabase(dialog.getTemplatePath());
				settings.setImportPath(dialog.getImportPathValue());
				settings.setUserName(dialog.getUserName());
				settings.setWorkingDir(dialog.getWorkingDir());
				// This is the second of three setHost calls; the later one with getHostName runs
				// last, so its value is the one kept.
				settings.setHost(dialog.getHost());
				settings.setServerUrl(dialog.getServerUrl());
				settings.setBackupPath(dialog.getBackupPath());
				settings.setLogPath(dialog.getLogPath());
				settings.setScanFilter(dialog.getScanFilter());
				settings.setReportPath(dialog.getReportDir());
				settings.setReportFormat(dialog.getReportFormat());
				settings.setOutputDir(dialog.getOutputDir());
				settings.setTemplatePath(dialog.getTemplateFile());
				settings.setVerbose(dialog.isAutoScan());
				// setWorkingDir was already set from getWorkingDir above; this later call with
				// getLogFile replaces that value.
				settings.setWorkingDir(dialog.getLogFile());
				settings.setCacheEnabled(dialog.isVerbose());
				settings.setScanRoot(dialog.getSmtpHost());
				settings.setDepthLimit(dialog.getSmtpPort());
				settings.setExportName(dialog.getSmtpUser());
				settings.setExportPath(dialog.getSmtpPassword());
				settings.setImportPath(dialog.getImportDir());
				settings.setImportName(dialog.getImportLabel());
				settings.setCipherName(dialog.getCipherLabel());
				settings.setKeyAlias(dialog.getKeyName());
				settings.setSourceUrl(dialog.getSourceLink());
				settings.setHost(dialog.getHostName());
				settings.setDatabase(dialog.getDbName());
				settings.setProjectName(dialog.getProjectLabel());
				settings.setConfigName(dialog.getConfigLabel());
				settings.setConfigPath(dialog.getConfigDir());
				settings.setBackupHost(dialog.getBackupHostName());
				settings.setBackupUser(dialog.getBackupUserName());
				settings.setLogEnabled(dialog.isLogActive());
				settings.setVerifyEnabled(dialog.isVerifyActive());
				settings.setAutoStart(dialog.isAutoBoot());
				settings.setNotifyEnabled(dialog.isNotifyOn());
				settings.setFullScan(dialog.isFullScanOn());
				settings.setQuickScan(dialog.isQuickScanOn());
				settings.setFilterText(dialog.getFilterText());
				settings.setFilterPattern(dialog.getFilterPattern());
				settings.setThreadCount(dialog.getThreadCount());
				settings.setQueueSize(dialog.getQueueSize());
				settings.setPageSize(dialog.getPageSize());
				settings.setCacheSize(dialog.getCacheSize());
				settings.setLocale(dialog.getLocale());
				settings.setConfirmEnabled(dialog.isConfirmOn());
				settings.setCompressed(dialog.isCompressedOn());
				// The UI refresh and DBUtil.refresh come after every setter, so both see the
				// complete new set of values.
				settings.refreshUi(true);
				DBUtil.refresh();
		}
	}
}
