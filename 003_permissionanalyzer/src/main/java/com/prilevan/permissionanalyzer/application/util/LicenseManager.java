/*
 * Loads, checks and caches a license4j license read from a file under the application cache
 * directory, then answers questions about it: whether it is valid, which edition it grants, and
 * what message fits its activation and validation status. All the strings it uses, including file
 * names, validation keys, feature names and messages, are built at class load by passing stored
 * text through toXorChars and then decodeString, and are looked up by index in stringTable.
 * loadLicense is the single entry point: the other queries call it, and the static flag and cached
 * license it sets are shared until reset clears the flag.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;
import com.license4j.util.FileUtils;
import com.prilevan.permissionanalyzer.data.Member;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManager {

	/**
	 * Static, so one logger is shared by every caller of these static methods.
	 */
	private static Logger logger = LoggerFactory.getLogger(LicenseManager.class.getName());

	/**
	 * Each of these values goes through toXorChars first and then decodeString, in that order, so
	 * a one-character value is XORed twice.
	 */
	private static final String sealedKeyA = decodeString(
			toXorChars(""));
	private static final String sealedKeyB = decodeString(toXorChars(""));
	private static final String sealedKeyC = decodeString(toXorChars(""));
	/**
	 * These null product and date limits are passed unchanged to LicenseValidator.validate in
	 * parseLicense.
	 */
	private static final String productCode = null;
	private static final String productEdition = null;
	private static final Date earliestDate = null;
	private static final Date latestDate = null;
	/**
	 * Built once when the class loads, by appending a decoded file name to whatever
	 * ensureCacheDirectory returns; loadLicense reads this path and deleteLicenseFile removes it.
	 */
	public static final String licenseFilePath = ApplicationUtil.ensureCacheDirectory()
			+ decodeString(toXorChars(""));;
	/**
	 * Holds the result of the last completed load, and may be null; it is only meaningful while
	 * licenseLoaded is true.
	 */
	private static License cachedLicense = null;

	/**
	 * Once true, loadLicense returns cachedLicense without reading the file again, until reset
	 * sets it back to false.
	 */
	private static boolean licenseLoaded = false;

	/**
	 * Indexed by position everywhere in this class, so inserting or reordering entries changes
	 * which string each caller gets.
	 */
	private static final String[] stringTable = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};


	/**
	 * Returns null whenever the checksum check fails, and in that case licenseLoaded stays false,
	 * so the next call runs the whole check again.
	 */
	public static License loadLicense() {
		String licenseText = null;
		if (licenseLoaded == false) {

			// A read failure is swallowed and leaves licenseText null; parseLicense then returns
			// null and that null is cached as the loaded result.
			try {
				licenseText = FileUtils.readFile(licenseFilePath);
			} catch (IOException e) {
			}

			// Verify that the license library classes have not been altered
			try {
				InputStream input = LicenseText.class.getResourceAsStream(stringTable[3]);
				long csumA = adler32Checksum(input);
				input.close();

				input = LicenseValidator.class.getResourceAsStream(stringTable[0]);
				long csumB = adler32Checksum(input);
				input.close();

				// Checksums are compared as decimal text, so each table entry must hold the exact
				// digits of the expected Adler-32 value.
				if (!String.valueOf(csumA).equals(stringTable[2])) {
					return null;
				}
				if (!String.valueOf(csumB).equals(stringTable[1])) {
					return null;
				}

			} catch (Exception e) {
				return null;
			}

			// The flag is set only after a successful check, so a failed check never caches
			// anything.
			cachedLicense = parseLicense(licenseText);
			licenseLoaded = true;
		}
		return cachedLicense;
	}

	/**
	 * Reads the stream to its end in 128-byte chunks so that every byte passes through the
	 * Adler-32 checksum, then returns the checksum of the whole stream.
	 */
	public static long adler32Checksum(InputStream is) {
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(is, new Adler32());
			byte[] buf = new byte[128];
			while (cis.read(buf) >= 0) {
			}
			return cis.getChecksum().getValue();
		} catch (IOException ie) {
		} finally {
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException ignored) {
				}
			}
		}
		return 0;
	}

	/**
	 * Null or empty text returns null without calling the validator, and only non-empty text
	 * reaches LicenseValidator.validate.
	 */
	public static License parseLicense(String licenseText) {
		if (licenseText != null && licenseText.length() > 0) {
			return LicenseValidator.validate(licenseText, stringTable[18], stringTable[19], productCode, productEdition, earliestDate, latestDate);
		}
		return null;
	}

	/**
	 * Clears only the flag, so the next loadLicense rereads the file and runs the checks again;
	 * cachedLicense keeps its old value until then.
	 */
	public static void reset(boolean notifyMember) {
		licenseLoaded = false;
		if (notifyMember) {
			Member.onLicenseReset();
		}
	}


	/**
	 * A license counts as valid only when its status is LICENSE_VALID and its activation is either
	 * completed or not required at all.
	 */
	public static boolean isLicenseValid() {
		License license = loadLicense();
		if (license == null) {
			return false;
		}

		if (license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID) && (license.isActivationCompleted() || license.isActivationRequired() == false)) {
			return true;
		} else {
			return false;
		}
	}


	public static void deleteLicenseFile() throws IOException {
		// Files.delete throws an IOException, such as NoSuchFileException, if the file is absent.
		Files.delete(new File(licenseFilePath).toPath());
	}

	/**
	 * Creates and starts a new LicenseCheckThread on every call.
	 */
	public static void startLicenseWatcher() {
		LicenseCheckThread watcher = new LicenseCheckThread();
		watcher.start();
	}

	/**
	 * Does nothing unless the license is valid, and the timestamp is the current time formatted
	 * with a pattern taken from the table.
	 */
	public static void trackUsage(String fileName, int totalProjectCount, int totalAppCount, int totalPermissionCount, int riskyPermissionCount) {
		if (isLicenseValid()) {
			HashMap<String, String> trackInfoMap = new HashMap<String, String>();
			trackInfoMap.put(stringTable[21], new SimpleDateFormat(stringTable[22]).format(new Date()));
			trackInfoMap.put(stringTable[26], fileName);
			trackInfoMap.put(stringTable[27], String.valueOf(totalProjectCount));
			trackInfoMap.put(stringTable[23], String.valueOf(totalAppCount));
			trackInfoMap.put(stringTable[24], String.valueOf(totalPermissionCount));
			trackInfoMap.put(stringTable[25], String.valueOf(riskyPermissionCount));

			LicenseValidator.updateLicenseUseTrackingInfo(stringTable[20], loadLicense(), trackInfoMap, 5000);
		}
	}

	public static LicenseType getEdition() {
		if (isLicenseValid()) {
			License license = loadLicense();

			// The edition comes from a custom signed feature in the license text, and a value that
			// matches none of the listed ones falls back to TRIAL.
			String value = license.getLicenseText().getCustomSignedFeature(stringTable[14]);
			if (value.equals(stringTable[13])) {
				return LicenseType.ADVANCED;
			} else if (value.equals(stringTable[11])) {
				return LicenseType.SCAN_AGENT;
			} else if (value.equals(stringTable[12])) {
				return LicenseType.STANDARD;
			} else if (value.equals(stringTable[16])) {
				return LicenseType.BASIC;
			} else if (value.equals(stringTable[17])) {
				return LicenseType.ENTERPRISE;
			} else if (value.equals(stringTable[15])) {
				return LicenseType.CONSULTANT;
			} else {
				return LicenseType.TRIAL;
			}
		}
		return LicenseType.TRIAL;
	}

	/**
	 * Maps each edition to its display name; the default branch returns an empty string for any
	 * enum constant not listed.
	 */
	public static String getEditionName() {
		LicenseType licenseType = getEdition();
		switch (licenseType) {
			case ADVANCED:
				return stringTable[6];
			case BASIC:
				return stringTable[9];
			case CONSULTANT:
				return stringTable[7];
			case ENTERPRISE:
				return stringTable[8];
			case STANDARD:
				return stringTable[10];
			case SCAN_AGENT:
				return stringTable[5];
			case TRIAL:
				return stringTable[4];
			default:
				return "";
		}
	}

	/**
	 * A null license and a license with no activation status both give the same message, and
	 * statuses not listed use the default entry.
	 */
	public static String getActivationStatusMessage(License license) {
		if (license == null || license.getActivationStatus() == null) {
			return stringTable[34];
		}
		switch (license.getActivationStatus()) {
			case ACTIVATION_NOT_FOUND_ON_SERVER:
				return stringTable[38];
			case DEACTIVATION_COMPLETED:
				return stringTable[28];
			case MULTIPLE_ACTIVATION_LIMIT_REACHED:
				return stringTable[37];
			case ACTIVATION_COMPLETED:
				return stringTable[29];
			case ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER:
				return stringTable[30];
			case ACTIVATION_HARDWAREID_ERROR:
				return stringTable[31];
			case MULTIPLE_DEACTIVATION_LIMIT_REACHED:
				return stringTable[40];
			case ACTIVATION_NOT_REQUIRED:
				return stringTable[32];
			case ACTIVATION_SERVER_CONNECTION_ERROR:
				return stringTable[36];
			case ACTIVATION_REQUIRED:
				return stringTable[39];
			case LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER:
				return stringTable[33];
			default:
				return stringTable[35];
		}
	}


	/**
	 * Statuses not listed share the default message, and a null license gets a separate message of
	 * its own.
	 */
	public static String getValidationStatusMessage(License license) {
		if (license != null) {
			switch (license.getValidationStatus()) {
				case LICENSE_VALID:
					return stringTable[43];
				case LICENSE_INVALID:
					return stringTable[42];
				case LICENSE_EXPIRED:
					return stringTable[47];
				case LICENSE_MAINTENANCE_EXPIRED:
					return stringTable[44];
				case MISMATCH_HARDWARE_ID:
					return stringTable[41];
				case INCORRECT_SYSTEM_TIME:
					return stringTable[46];
				default:
					return stringTable[45];
			}
		} else {
			return stringTable[48];

		}
	}

	/**
	 * Changes the string only when it is exactly one character long, XORing that character with
	 * 67; longer strings are returned unchanged. For a one-character value c, decodeString then
	 * XORs index 0 with 50, so the net effect is c ^ 113, because 67 ^ 50 = 113.
	 */
	private static char[] toXorChars(String str) {
		char[] charStringArr = str.toCharArray();
		if (charStringArr.length == 1) {
			charStringArr[0] = (char) (((int) charStringArr[0]) ^ 67);
		}
		return charStringArr;
	}

	// Reverses the repeating five-value XOR applied to the stored strings
	private static String decodeString(char[] charStringArr) {
		// The key repeats every five characters, so index 5 uses 50 again, index 6 uses 127, and
		// so on; the array is changed in place.
		for (int index = 0; charStringArr.length > index; index++) {
			switch ((index%5)) {
				case 0:
					charStringArr[index] = (char) (charStringArr[index] ^ 50);
					break;
				case 1:
					charStringArr[index] = (char) (charStringArr[index] ^ 127);
					break;
				case 2:
					charStringArr[index] = (char) (charStringArr[index] ^ 16);
					break;
				case 3:
					charStringArr[index] = (char) (charStringArr[index] ^ 84);
					break;
				default:
					charStringArr[index] = (char) (charStringArr[index] ^ 67);
					break;
			}
		}

		// Interning returns the canonical pooled String, so equal decoded values share one
		// instance.
		return new String(charStringArr).intern();
	}

}
