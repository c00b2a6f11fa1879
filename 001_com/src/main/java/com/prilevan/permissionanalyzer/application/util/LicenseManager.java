/*
 * Loads, checks and caches the application's license, then answers questions about it: whether it
 * is valid, which edition it grants, and which message fits its activation or validation status.
 * Every literal it needs (file name, product data, resource names, reference checksums, feature
 * values, date pattern, tracking keys and user messages) is held in XOR-encoded form and decoded
 * once during class initialisation into the indexed table `strings`. `loadLicense` is the single
 * entry point that reads the license file, compares Adler-32 checksums of two library resources
 * against stored values, and validates the text. All other queries go through its cached result
 * until `resetLicense` clears the loaded flag.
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

/**
 * Holds only static state, so each caller in the process shares one cached license and one decoded
 * string table.
 */
public class LicenseManager {
    private static Logger logger = LoggerFactory.getLogger(LicenseManager.class.getName());

    /**
     * Decoded in the static block; the validation call reads product values from `strings[0]` and
     * `strings[1]` instead of these fields.
     */
    private static final String productId, productEdition;
    /**
     * `publicKey`, `signature`, `startDate` and `endDate` are fixed to null below and passed
     * unchanged to `LicenseValidator.validate`.
     */
    private static final String publicKey;
    private static final String signature;
    private static final Date startDate, endDate;

    /**
     * Every lookup elsewhere is by fixed index, so reordering the entries in the static block
     * silently changes which text each method uses.
     */
    private static final String[] strings;

    private static final String licenseFileName;

    static {
        licenseFileName = xorDecrypt(toCharArrayXor(""));
        productId = xorDecrypt(toCharArrayXor(""));
        productEdition = xorDecrypt(toCharArrayXor(""));

        // The size of 47 matches the 47 assignments below; starting `i` at -1 makes the first
        // `++i` write index 0 and the last write index 46.
        String[] obfuscatedStrings = new String[47];
        int i=-1;
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//0
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//1
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//2
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//3
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//4
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//5
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//6
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//7
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//8
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//9
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//10
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//11
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//12
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//13
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//14
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//15
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//16
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//17
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//18
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//19
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//20
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//21
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//22
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//23
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//24
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//25
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//26
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//27
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//28
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//29
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//30
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//31
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//32
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//33
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//34
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//35
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//36
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//37
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//38
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//39
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//40
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//41
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//42
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//43
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//44
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//45
        obfuscatedStrings[++i]= xorDecrypt(toCharArrayXor(""));//46

        // Assigned only after all entries are filled, so no method can see a half-built table.
        strings = obfuscatedStrings;

        publicKey = null;
        signature = null;
        startDate = null;
        endDate = null;

    }

    /**
     * Built during class initialisation after the static block, so loading this class already
     * calls `ApplicationUtil.ensureCacheDirectory()`.
     */
    public static final String licenseFilePath = ApplicationUtil.ensureCacheDirectory() + xorDecrypt(toCharArrayXor(""));

    /**
     * `licenseLoaded` can be true while `license` is null, for example when no file exists, and
     * that null result is then cached as well.
     */
    private static License license = null;
    private static boolean licenseLoaded = false;

    /**
     * A failed integrity check returns null without setting `licenseLoaded`, so the next call
     * repeats the whole check instead of using a cached result.
     */
    public static License loadLicense() {
        if (!licenseLoaded) {

            String licenseFileContent = null;
            try {
                // A read failure is ignored and leaves the content null, which
                // `validateLicenseText` turns into a null license.
                licenseFileContent = FileUtils.readFile(licenseFilePath);
            } catch (IOException e) {
            }

            //integrity check
            try {
                // A missing resource yields a null stream; the resulting runtime exception from
                // reading or closing it is caught below and also returns null.
                InputStream stream = LicenseText.class.getResourceAsStream(strings[36]);
                long checksumLicenseText= computeChecksum(stream);
                stream.close();

                stream= LicenseValidator.class.getResourceAsStream(strings[35]);
                long checksumLicenseValidator=computeChecksum(stream);
                stream.close();

                // The checksum is compared as its decimal text, so the stored reference values
                // must be plain base-10 numbers.
                if (!String.valueOf(checksumLicenseText).equals(strings[38])) {
                    return null;
                }

                if(!String.valueOf(checksumLicenseValidator).equals(strings[37])) {
                    return null;
                }

            } catch (Exception e) {
                return null;
            }

            license = validateLicenseText(licenseFileContent);
            licenseLoaded = true;
        }

        return license;
    }

    /**
     * Reads the whole stream in 128-byte chunks through an Adler-32 wrapper and returns the final
     * value. Closing the wrapper also closes the given stream, so the caller's later `close()` is
     * a second close. An empty stream gives 1, the Adler-32 starting value, and an I/O error gives
     * 0.
     */
    public static long computeChecksum(InputStream inputStream) {
        CheckedInputStream chkis = null;
        long chksum = 0;
        try {
            chkis = new CheckedInputStream(inputStream, new Adler32());
            byte[] buf = new byte[128];
            while (chkis.read(buf) >= 0) { }
            chksum = chkis.getChecksum().getValue();

        } catch (IOException e) {
            return 0;
        } finally{
            if (chkis != null) {
                try {
                    chkis.close();
                } catch (IOException e){
                }
            }
        }
        return chksum;
    }


    /**
     * Null or empty text returns null without calling the validator. Note the argument order:
     * `strings[1]` comes before `strings[0]`.
     */
    public static License validateLicenseText(String licenseText) {
        if(licenseText != null && licenseText.length() > 0)
            return LicenseValidator.validate(licenseText,strings[1], strings[0], publicKey, signature, startDate, endDate);
        else
            return null;
    }


    /**
     * Clears only the flag; the old `license` value is replaced on the next successful
     * `loadLicense`.
     */
    public static void resetLicense(boolean resetDefaultMember) {
        licenseLoaded = false;
        if(resetDefaultMember)
            Member.resetDefaultMember();
    }

    /**
     * Valid means status `LICENSE_VALID` and either activation completed or activation not
     * required; a valid but unactivated license that needs activation counts as invalid.
     */
    public static boolean isLicenseValid() {
        License license = loadLicense();
        if(license == null)
            return false;

        if (license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID) && (license.isActivationCompleted() || (!license.isActivationRequired())))
            return true;
        else
            return false;
    }

    /**
     * `Files.delete` throws when the file is absent, unlike `File.delete`, so callers must handle
     * that case.
     */
    public static void deleteLicenseFile() throws IOException {
        Files.delete(new File(licenseFilePath).toPath());
    }

    /**
     * Each call starts another `LicenseCheckThread`; nothing here prevents several from running at
     * once.
     */
    public static void startUsageReporter() {
        LicenseCheckThread licCheckThread = new LicenseCheckThread();
        licCheckThread.start();
    }

    /**
     * Does nothing unless the license is valid. It sends the current time, formatted with the
     * pattern in `strings[12]`, and the four integers as decimal strings under keys from the
     * table. The value 5000 is passed through to the library call.
     */
    public static void trackUsage(String lt, int activeBoostNumberCurrent, int dateCurrent, int dateTo, int dateFrom) {
        if(LicenseManager.isLicenseValid()) {
            HashMap<String, String> trackingInfo = new HashMap<>();
            SimpleDateFormat formatter = new SimpleDateFormat(strings[12]);
            String dateHeader = formatter.format(new Date());
            trackingInfo.put(strings[14], dateHeader);

            trackingInfo.put(strings[15], lt);
            trackingInfo.put(strings[11], String.valueOf(activeBoostNumberCurrent));
            trackingInfo.put(strings[10], String.valueOf(dateCurrent));
            trackingInfo.put(strings[8], String.valueOf(dateTo));
            trackingInfo.put(strings[13], String.valueOf(dateFrom));

            // Calls `loadLicense()` again, which returns the cached license checked just above.
            LicenseValidator.updateLicenseUseTrackingInfo(strings[9], LicenseManager.loadLicense(), trackingInfo, 5000);
        }
    }

    /**
     * Matches the license's signed feature value against five stored values in order, and the
     * first equal one decides the edition. An invalid license, or a value that matches none of
     * them, falls back to `TRIAL`.
     */
    public static LicenseType getEdition(){
        if(LicenseManager.isLicenseValid()){
            String feature = LicenseManager.loadLicense().getLicenseText().getCustomSignedFeature(strings[6]);
            if (feature.equals(strings[2]))
                return LicenseType.BASIC;
            if (feature.equals(strings[3]))
                return LicenseType.SCAN_AGENT;
            if (feature.equals(strings[4]))
                return LicenseType.CONSULTANT;
            if (feature.equals(strings[5]))
                return LicenseType.ENTERPRISE;
            if (feature.equals(strings[7]))
                return LicenseType.STANDARD;
        }

        return LicenseType.TRIAL;

    }

    /**
     * Maps each edition to its display text; the empty string is returned only for a constant not
     * listed in the switch.
     */
    public static String getEditionName(){
        LicenseType editionEnum = getEdition();
        switch (editionEnum){
            case BASIC:
                return strings[17];
            case CONSULTANT:
                return strings[20];
            case TRIAL:
                return strings[16];
            case STANDARD:
                return strings[21];
            case ENTERPRISE:
                return strings[18];
            case SCAN_AGENT:
                return strings[19];
        }

        return "";
    }

    /**
     * Null license or null status gives `strings[32]`; any status not listed gives `strings[33]`.
     */
    public static String getActivationStatusMessage(License license) {
        if(license == null || license.getActivationStatus() == null)
            return strings[32];

        switch (license.getActivationStatus()) {
            case ACTIVATION_SERVER_CONNECTION_ERROR:
                return strings[28];
            case MULTIPLE_ACTIVATION_LIMIT_REACHED:
                return strings[34];
            case ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER:
                return strings[29];
            case LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER:
                return strings[30];
            case ACTIVATION_COMPLETED:
                return strings[31];
            case ACTIVATION_REQUIRED:
                return strings[27];
            case ACTIVATION_NOT_REQUIRED:
                return strings[23];
            case ACTIVATION_HARDWAREID_ERROR:
                return strings[24];
            case ACTIVATION_NOT_FOUND_ON_SERVER:
                return strings[25];
            case MULTIPLE_DEACTIVATION_LIMIT_REACHED:
                return strings[22];
            case DEACTIVATION_COMPLETED:
                return strings[26];
            default:
                return strings[33];
        }
    }

    /**
     * A null license gives `strings[43]`; statuses not listed give `strings[39]`.
     */
    public static String getValidationStatusMessage(License license) {
        if (license != null)
        {
            switch (license.getValidationStatus()) {
                case LICENSE_VALID:
                    return strings[45];
                case MISMATCH_HARDWARE_ID:
                    return strings[42];
                case LICENSE_EXPIRED:
                    return strings[41];
                case LICENSE_MAINTENANCE_EXPIRED:
                    return strings[40];
                case INCORRECT_SYSTEM_TIME:
                    return strings[44];
                case LICENSE_INVALID:
                    return strings[46];
                default:
                    return strings[39];
            }
        }
        else
        {
            return strings[43];
        }
    }


    /**
     * Changes only single-character strings, XORing that one character with 56; longer or empty
     * strings pass through unchanged. Because `xorDecrypt` then XORs index 0 with 30, a single
     * character ends up XORed with 56 ^ 30 = 38 overall.
     */
    private static char[] toCharArrayXor(String str) {

        char[] charArr = str.toCharArray();
        if(charArr.length == 1)
            charArr[0] = (char) (charArr[0] ^ 56);

        return charArr;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5, cycling 30, 72, 28, 13,
     * 56. For example, index 7 uses key 28. XOR undoes itself, so applying the same cycle to the
     * output restores the input.
     */
    private static String xorDecrypt(char[] charArr) {

        for (int idx = 0, len = charArr.length; idx < len; idx++) {
            char ch = charArr[idx];
            switch (idx % 5) {
                case 0:
                    ch ^= 30;
                    break;
                case 1:
                    ch ^= 72;
                    break;
                case 2:
                    ch ^= 28;
                    break;
                case 3:
                    ch ^= 13;
                    break;
                default:
                    ch ^= 56;
                    break;
            }
            charArr[idx] = ch;
        }

        // Interning makes equal decoded texts share one `String` instance.
        return (new String(charArr)).intern();
    }
}
