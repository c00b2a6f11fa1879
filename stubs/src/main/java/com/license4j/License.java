// Stand-in for License4J's com.license4j.License (the licence library is served by no registry).
// A licence as the refusing stand-in hands it back: never valid, never activated, with no key text.
package com.license4j;

public class License {

    private final ValidationStatus validationStatus;
    private final ActivationStatus activationStatus;
    private final LicenseText licenseText = new LicenseText();

    public License(ValidationStatus validationStatus) {
        this(validationStatus, ActivationStatus.ACTIVATION_REQUIRED);
    }

    License(ValidationStatus validationStatus, ActivationStatus activationStatus) {
        this.validationStatus = validationStatus;
        this.activationStatus = activationStatus;
    }

    public ValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    public LicenseText getLicenseText() {
        return licenseText;
    }

    public boolean isActivationCompleted() {
        return false;
    }

    public boolean isActivationRequired() {
        return true;
    }

    public String getLicenseString() {
        return "";
    }

    /** Text a user would send for an activation by hand; without a key there is nothing to activate. */
    public String getManualActivationRequestString() {
        return "";
    }

    /** Text a user would send for a deactivation by hand; without a key there is nothing to deactivate. */
    public String getManualDeactivationRequestString() {
        return "";
    }
}
