/*
 * Reports a license's validity from its own LicenseText rather than from a stored status: it is
 * valid until the generation time plus the validity period counted in days. Activation is reported
 * as completed only while the text says activation finished and the license has not expired.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.ValidationStatus;

public class ExpiringLicense extends License {

	LicenseText licenseText = new LicenseText();

	// one day in milliseconds
	private final long validityPeriodMillis = 86400000L;

	public ExpiringLicense() {
		// The status handed to super is not what callers see, because getValidationStatus is
		// overridden below.
		super(ValidationStatus.LICENSE_INVALID);
		licenseText.setActivationID(8376154283762L);
		licenseText.setLicenseQuantity(1);
		licenseText.setActivationRequired(true);
	}

	@Override
	public ValidationStatus getValidationStatus() {
		// With a period of 30, the expiry is 30 × 86400000 = 2592000000 ms after generation; a
		// period of 0 expires at once, since the comparison is strict.
		long expDate = licenseText.getLicenseGenerationDateTime()
				+ (licenseText.getLicenseValidityPeriod() * validityPeriodMillis);
		return (expDate > System.currentTimeMillis()) ? 
				ValidationStatus.LICENSE_VALID
				: ValidationStatus.LICENSE_EXPIRED;
	}

	@Override
	public LicenseText getLicenseText() {
		return licenseText;
	}

	@Override
	public ActivationStatus getActivationStatus() {
		// Any other case, including a license that was never activated, reports
		// DEACTIVATION_COMPLETED.
		return (licenseText.isActivationCompleted()
						&& getValidationStatus().equals(ValidationStatus.LICENSE_VALID))
				? ActivationStatus.ACTIVATION_COMPLETED
				: ActivationStatus.DEACTIVATION_COMPLETED;
	}

	@Override
	public boolean isActivationCompleted() {
		return licenseText.isActivationCompleted();
	}

	@Override
	public boolean isActivationRequired() {
		return licenseText.isActivationRequired();
	}

}
