// Stand-in for License4J's com.license4j.LicenseValidator (the licence library is served by no registry).
// Stands in for a licence server that ALWAYS refuses: no key validates, no activation or deactivation
// completes, nothing is reported; the program therefore runs as its trial edition.
package com.license4j;

import java.util.Date;
import java.util.Map;

public class LicenseValidator {

    /** Answer of checkOnlineAvailability when the server can't be reached. */
    public static final int SERVER_UNREACHABLE = -1;

    private LicenseValidator() {
    }

    public static License validate(String licenseText, String publicKey, String productId, String productEdition,
            String productVersion, Date releaseDate, Date releaseEndDate) {
        return new License(ValidationStatus.LICENSE_INVALID);
    }

    public static License autoActivate(License license) {
        return new License(ValidationStatus.LICENSE_INVALID, ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR);
    }

    public static License autoDeactivate(License license) {
        return new License(ValidationStatus.LICENSE_INVALID, ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR);
    }

    public static int checkOnlineAvailability(String server, License license, int timeoutMillis) {
        return SERVER_UNREACHABLE;
    }

    public static void updateLicenseUseInfo(String server, License license, int timeoutMillis) {
    }

    public static void updateLicenseUseTrackingInfo(String server, License license, Map<String, String> info,
            int timeoutMillis) {
    }
}
