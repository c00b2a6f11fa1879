package com.prilevan.permissionanalyzer;

import java.util.Date;

import com.license4j.License;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

/**
 * Limits of the trial edition that the dialogs enforce while LicenseManager reports the TRIAL edition.
 */
public final class LicenseLimits {

	/** Most entries a limit spinner accepts in the trial edition (0, "no limit", is not allowed either). */
	static final int TRIAL_LIMIT = 5;

	private LicenseLimits() {
	}

	public static int getTrialLimit() {
		return TRIAL_LIMIT;
	}

	public static int getMaxQuantity() {
		return TRIAL_LIMIT;
	}

	/** Days the licence has left; 0 when no licence is loaded. */
	public static int getTrialDays() {
		License license = LicenseManager.loadLicense();
		return license == null ? 0 : license.getLicenseText().getLicenseExpireDaysRemaining(new Date());
	}
}
