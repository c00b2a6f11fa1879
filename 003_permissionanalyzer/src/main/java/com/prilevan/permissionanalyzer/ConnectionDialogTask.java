package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ProfileDialog;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.AnalyzerSettings;

/**
 * Runnable that opens the profile dialog and applies its result to the connection settings.
 * 
 */
class ConnectionDialogTask implements Runnable {
	final AppInfo nextScreenIcon;
	private final ProfileDialog profileDialog;
	private final ScanSettings analyzerSettings;

	ConnectionDialogTask(AppInfo a, ProfileDialog p, ScanSettings c) {
		nextScreenIcon = a;
		profileDialog = p;
		analyzerSettings = c;
	}

	@Override
	public void run() {
		final int dialogResponse = profileDialog.open();
		if (dialogResponse == 0) {
			nextScreenIcon.description = profileDialog.getDescription();
			analyzerSettings.setHint(profileDialog.getName());
			analyzerSettings.setSummary(nextScreenIcon.description);
			analyzerSettings.setVisible(!profileDialog.getSelected());	
				
			final AnalyzerSettings settings = AnalyzerSettings.getInstance();
			settings.refreshUi(false);
		}
		
	}

}
