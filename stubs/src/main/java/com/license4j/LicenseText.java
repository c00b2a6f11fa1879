// Stand-in for License4J's com.license4j.LicenseText (the licence library is served by no registry).
// Holds the fields of a licence; the refusing stand-in never fills them from a key, so they stay empty:
// no signed feature, no validity period, no days remaining.
package com.license4j;

import java.util.Date;

public class LicenseText {

    private long activationID;
    private int licenseQuantity;
    private boolean activationRequired;
    private boolean activationCompleted;

    public void setActivationID(long activationID) {
        this.activationID = activationID;
    }

    public long getActivationID() {
        return activationID;
    }

    public void setLicenseQuantity(int licenseQuantity) {
        this.licenseQuantity = licenseQuantity;
    }

    public int getLicenseQuantity() {
        return licenseQuantity;
    }

    public void setActivationRequired(boolean activationRequired) {
        this.activationRequired = activationRequired;
    }

    public boolean isActivationRequired() {
        return activationRequired;
    }

    public boolean isActivationCompleted() {
        return activationCompleted;
    }

    public long getLicenseGenerationDateTime() {
        return 0L;
    }

    public int getLicenseValidityPeriod() {
        return 0;
    }

    public Date getLicenseExpireDate() {
        return null;
    }

    public int getLicenseExpireDaysRemaining(Date date) {
        return 0;
    }

    public String getCustomSignedFeature(String name) {
        return "";
    }

    public String getUserEMail() {
        return "";
    }

    public String getUserCompany() {
        return "";
    }

    public String getUserRegisteredTo() {
        return "";
    }

    public String getUserFullName() {
        return "";
    }
}
