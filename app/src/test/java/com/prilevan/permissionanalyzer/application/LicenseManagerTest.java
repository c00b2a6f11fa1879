package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.license4j.License;
import com.license4j.ValidationStatus;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The licence rules: the licence server refuses every key, so the program is the trial edition. */
class LicenseManagerTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        Display.getDefault();
        OsgiTestRuntime.start(Files.createTempDirectory("licence-test"));
    }

    @Test
    void aKeyIsRefusedAndTheEditionStaysTrial() {
        License license = LicenseManager.validateLicenseText("a licence key text from a user");
        assertNotNull(license);
        assertNotEquals(ValidationStatus.LICENSE_VALID, license.getValidationStatus());
        assertFalse(LicenseManager.isLicenseValid());
        assertEquals(LicenseType.TRIAL, LicenseManager.getEdition());
    }

    @Test
    void noKeyMeansNoLicence() {
        assertNull(LicenseManager.validateLicenseText(""));
        assertNull(LicenseManager.validateLicenseText(null));
        LicenseManager.resetLicense(false);
        assertEquals(LicenseType.TRIAL, LicenseManager.getEdition());
    }
}
