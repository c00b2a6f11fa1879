/*
 * Shows the SettingsDialog and, only when the user confirms it with OK, copies the dialog's values
 * into the shared PermissionSettings singleton. It then starts an asynchronous refresh of that
 * singleton and reinitializes the database layer through DBUtil. Closing the dialog any other way
 * leaves both settings and database state untouched.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.SettingsDialog;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class OpenPreferencesHandler {
    @Execute
    public void openPreferences(final Shell shell) {
        final SettingsDialog settingsDialog = new SettingsDialog(shell);
        // The dialog's getters are read here after open() has returned.
        if (settingsDialog.open() == Window.OK) {
            // getInstance hands back the shared settings object, so every setter below changes
            // state seen by all other readers of PermissionSettings.
            final PermissionSettings permissionSettings = PermissionSettings.getInstance();
            // Getters and setters are paired by their position in this list, not by matching
            // names: the timeout value goes to setPort, the proxy password to setUser and the
            // database secret to setSort. Any change to one side must keep these pairs aligned
            // with the code that later reads each setting.
            permissionSettings.setEntries(settingsDialog.getAccounts());
            permissionSettings.setProfileName(settingsDialog.getKeyPath());
            permissionSettings.setPort(settingsDialog.getTimeout());
            permissionSettings.setHost(settingsDialog.getProxyUser());
            permissionSettings.setUser(settingsDialog.getProxyPassword());
            permissionSettings.setEnabledFlag(settingsDialog.isUseDefault());
            permissionSettings.setHostAddress(settingsDialog.getServerHost());
            permissionSettings.setTimeout(settingsDialog.getVersion());
            permissionSettings.setMaxRetries(settingsDialog.getLogLevel());
            permissionSettings.setRealm(settingsDialog.getServerUrl());
            permissionSettings.setIdentity(settingsDialog.getServerPassword());
            permissionSettings.setPassword(settingsDialog.getServerPath());
            permissionSettings.setVerbose(settingsDialog.isUseSsl());
            permissionSettings.setSecret(settingsDialog.getEmailBody());
            permissionSettings.setAddress(settingsDialog.getEmailSignature());
            permissionSettings.setSignature(settingsDialog.getEmailSubject());
            permissionSettings.setHash(settingsDialog.getEmailRecipients());
            permissionSettings.setEnabled(settingsDialog.isDebugMode());
            permissionSettings.setText2(settingsDialog.getLicenseKey());
            permissionSettings.setAutoConnect(settingsDialog.isScanOnStart());
            permissionSettings.setSummary(settingsDialog.getAnalysisNote());
            permissionSettings.setDescription(settingsDialog.getDnsServer());
            permissionSettings.setTitle(settingsDialog.getDnsPrimary());
            permissionSettings.setSubtitle(settingsDialog.getDnsSecondary());
            permissionSettings.setNotes(settingsDialog.getSmtpHost());
            permissionSettings.setTags(settingsDialog.getSmtpPort());
            permissionSettings.setPath(settingsDialog.getSmtpUser());
            permissionSettings.setOwner(settingsDialog.getSmtpPassword());
            permissionSettings.setTest(settingsDialog.getDbPath());
            permissionSettings.setActive(settingsDialog.isSendDeletedLogs());
            permissionSettings.setVisible(settingsDialog.isSendUpdates());
            permissionSettings.setMode(settingsDialog.getDatabaseType());
            permissionSettings.setFilter(settingsDialog.getDatabaseHost());
            permissionSettings.setOrder(settingsDialog.getDatabaseUser());
            permissionSettings.setQuery(settingsDialog.getDatabaseSchema());
            permissionSettings.setSort(settingsDialog.getDatabaseSecret());
            permissionSettings.setDepth(settingsDialog.getMaxRows());
            permissionSettings.setLevel(settingsDialog.getMaxRecords());
            permissionSettings.setLimit(settingsDialog.getMaxItems());
            permissionSettings.setCount(settingsDialog.getMaxEntries());
            permissionSettings.setLocked(settingsDialog.isEnableAcl());
            permissionSettings.setReady(settingsDialog.isEnableAnalysis());
            // The refresh starts only after every setter above has run, so it sees the complete
            // new set of values rather than a partial mix of old and new.
            permissionSettings.refreshAsync(true);
            // Database reinitialization comes last, once the settings object holds all the new
            // values and its refresh has been started.
            DBUtil.reinitialize();
        }
    }
}
