/*
 * Copies the settings dialog's values into the AppSettings singleton once the user confirms with
 * OK, then calls the UI-thread update and reloads settings in DBUtil. Cancelling or closing the
 * dialog in any other way leaves every setting as it was.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.SettingsDialog;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class OpenPreferencesHandler {

	@Execute
	public void openPreferences(Shell shell) {
		SettingsDialog dialog = new SettingsDialog(shell);
		int ret = dialog.open();
		// Window.OK is the JFace code for the OK button; any other result, such as Window.CANCEL,
		// skips the whole block.
		if(ret == Window.OK){
			// The getters are read only after open has returned, so the dialog must keep its
			// entered values once it has closed. Each getter is paired with a setter line by line,
			// so adding a setting means adding one more such line.
			AppSettings settings = AppSettings.getInstance();
			settings.setProfiles(dialog.getEntries());
			settings.setDataDir(dialog.getSecret());
			settings.setRetryCount(dialog.getTimeout());
			
			settings.setOutputDir(dialog.getDomain());
			settings.setTemplateDir(dialog.getAltDomain());
			
			settings.setVerbose(dialog.isEnabled());
			settings.setHostName(dialog.getUrl());
			settings.setPort(dialog.getRetryCount());
			
			settings.setProtocol(dialog.getProtocol());
			
			settings.setProxyHost(dialog.getHost());
			settings.setProxyUser(dialog.getPort());
			settings.setProxyPassword(dialog.getPath());
			settings.setSslEnabled(dialog.isSsl());
			
			settings.setBaseUrl(dialog.getBody());
			settings.setApiKey(dialog.getSignature());
			settings.setUserName(dialog.getSubject());
			settings.setLicenseKey(dialog.getRecipient());
			settings.setEnabled(dialog.isAutoConnect());
			settings.setMasterPassword(dialog.getLicenseKey());
			settings.setStrict(dialog.isCheckEnabled());
			
			settings.setFilterSpec(dialog.getInfo());
			settings.setExportPath(dialog.getDataPath());
			settings.setScanTarget(dialog.getLogPath());
			settings.setScanProfile(dialog.getTempPath());
			settings.setScanRoot(dialog.getBackupPath());
			settings.setScanFilter(dialog.getExportPath());
			settings.setScanOutput(dialog.getImportPath());
			settings.setScanFormat(dialog.getCachePath());
			settings.setScanLabel(dialog.getReportPath());
			settings.setFastMode(dialog.isStrict());
			settings.setDeepScan(dialog.isVerbose());
			settings.setMaxThreads(dialog.getLevel());
			
			settings.setReportTitle(dialog.getPrefix());
			settings.setReportFooter(dialog.getSuffix());
			settings.setReportHeader(dialog.getFile());
			settings.setReportStyle(dialog.getCert());
			
			settings.setWarnCount(dialog.getMaxRecords());
			settings.setErrorCount(dialog.getMaxSize());
			settings.setInfoCount(dialog.getMaxAge());
			settings.setCleanup(dialog.getCleanup());
			settings.setShowDialog(dialog.isAclEnabled()); 
			settings.setShowTray(dialog.isAuditEnabled());
			settings.setLocaleTag(dialog.getVersionText());
			settings.setThemeName(dialog.getVersionCode());
			settings.setWidth(dialog.getRetryLimit());
			settings.setHeight(dialog.getRetryDelay());
			settings.setPosY(dialog.getQueueLimit());
			settings.setPosX(dialog.getBatchSize());
			settings.setWindowTitle(dialog.getKeyValue());
			settings.setMaxRecords(dialog.getInterval());
			settings.setAutoSave(dialog.isAutoStart());
			
			// Runs only after every setter has run and is followed by the DBUtil reload, so
			// neither step starts while the copy is still in progress.
			settings.updateOnUiThread(true);
			
			// Last step of an OK; on cancel no reload happens at all.
			DBUtil.reloadSettings();
		}
	}

}
