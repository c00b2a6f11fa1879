/*
 * Holds the application's settings as one shared instance and reads them from an Eclipse
 * instance-scope preference node whose entry names and values both pass through a CipherHelper.
 * load picks the cipher key from the master password or a Base64 fallback, then fills the scalar
 * fields, two flag lists sized by enums, and three numbered lists of profiles, rules and policies,
 * linking each policy to a profile by sequence number. Every lookup goes through getOrDefault,
 * which needs the cipher that load builds, and putValue writes with that same cipher. All key
 * names, fallbacks and messages come from a string table built once in a static initializer and
 * addressed by index.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapServiceImpl;
import com.unboundid.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application settings, stored encrypted in the Eclipse instance preferences.
 */
public class AppSettings {

    /**
     * Created lazily by getInstance and shared by every caller; nothing in this class clears or
     * replaces it once set.
     */
    private static AppSettings instance;

    private static final String defaultSecret = decodeString(toXorChars(""));

    private static final String encodedDefault = decodeString(toXorChars(""));

    /** Node preference reference. */
    IEclipsePreferences prefsNode;

    /** Logger. */
    static Logger log = LoggerFactory.getLogger(AppSettings.class.getName());

    /** List of scan profiles. */
    List<ScanProfile> profiles;

    /** Selected data directory. */
    String dataDir;

    /** Retry count. */
    int retryCount;

    /** Output directory. */
    String outputDir;

    /** Template directory. */
    String templateDir;

    /** Verbose output. */
    boolean verbose;

    /** Host name. */
    String hostName;

    /** Port number. */
    int port;

    /** Timeout in milliseconds. */
    int timeoutMs;

    /** Proxy host. */
    String proxyHost;

    /** Proxy user. */
    String proxyUser;

    /** Proxy password. */
    String proxyPassword;

    /** SSL enabled. */
    boolean sslEnabled;

    /** Base URL. */
    String baseUrl;

    /** API key. */
    String apiKey;

    /** User name. */
    String userName;
    
    /** License key. */
    String licenseKey;

    /** Enabled state. */
    boolean enabled;

    /** Strict mode. */
    boolean strict;

    /** Strict mode copy. */
    boolean strictCopy;

    /** Filter spec. */
    String filterSpec;

    /** Export path. */
    String exportPath;

    /** Scan target. */
    String scanTarget;

    /** Scan profile. */
    String scanProfile;

    /** Scan root directory. */
    String scanRoot;

    /** Scan filter. */
    String scanFilter;

    /** Scan output directory. */
    String scanOutput;

    /** Scan output format. */
    String scanFormat;
    
    /** Scan label. */
    String scanLabel;

    /** Fast mode. */
    boolean fastMode;

    /** Deep scan. */
    boolean deepScan;

    /** Maximum worker threads. */
    int maxThreads;

    /** Report title. */
    String reportTitle;

    /** Report footer. */
    String reportFooter;

    /** Report header. */
    String reportHeader;

    /** Report style. */
    String reportStyle;

    /** Warning threshold. */
    int warnCount;

    /** Error threshold. */
    int errorCount;

    /** Info threshold. */
    int infoCount;

    /** Debug threshold. */
    int debugCount;

    /** Dialog visibility. */
    boolean showDialog;

    /** Tray visibility. */
    boolean showTray;

    /** Locale tag. */
    String localeTag;

    /** Theme name. */
    String themeName;

    /** Window width. */
    int width;

    /** Window height. */
    int height;

    /** Window position X. */
    int posX;

    /** Window position Y. */
    int posY;

    /** Window title. */
    String windowTitle;

    /** Maximum records. */
    int maxRecords;

    /** Auto save. */
    boolean autoSave;

    /** Share rules. */
    List<ShareEntry> rules;

    /** Report policies. */
    List<ReportEntry> policies;

    /** Listener for stoppable UI tasks. */
    List<Stoppable> listeners = new ArrayList<>();

    /** Master password. */
    String masterPassword = "";

    /** Saved password. */
    String savedPassword = "";

    /** Dry run. */
    boolean dryRun;

    /** Proxy enabled. */
    boolean useProxy;

    /** Boolean switches. */
    List<Boolean> boolFlags;

    /** Secondary switches. */
    List<Boolean> secondaryFlags;

    /** Compressed output. */
    boolean compressed;

    /** Encrypted output. */
    boolean encrypted;

    /** Fallback cipher key used when no master password is set. */
    String emptyKey;

    /** Cipher helper. */
    CipherHelper cipher;

    private static final String keyPrefix = decodeString(toXorChars(""));

    /**
     * Public constant computed once at class initialization through the same decodeString and
     * toXorChars pair that builds the string table.
     */
    public static final String rootKey = decodeString(toXorChars(""));

    /**
     * Default constructor.
     */
    private AppSettings() {
        // Every read and write in this class goes through this node, so the node name at table
        // index 0 decides where all settings live; changing that entry would leave settings stored
        // under the old node unread.
        prefsNode = InstanceScope.INSTANCE.getNode(stringTable[0]);
        // Fallback cipher key that load uses when no master password is set: the Base64 form of a
        // zero-length byte array, computed once per instance.
        emptyKey = Base64.encode(new byte[]{});
    }

    /**
     * Reads a raw value from the preference node.
     *
     * @return node value
     */
    public String getNodeValue() {
        // Looks up the plain table name, not its encrypted form, and returns the stored text
        // without decrypting it, or null when the node has no such entry.
        return prefsNode.get(stringTable[153], null);
    }

    /**
     * Load settings.
     */
    public void load() {
        try {
            // Records the password this load uses, so savedPassword keeps matching the key the
            // current cipher was built from even if setMasterPassword changes masterPassword
            // afterwards.
            savedPassword = masterPassword;
            String key = masterPassword;

            // isBlank treats only null and zero length as blank, so a password made of spaces is
            // used as the cipher key itself rather than falling back to emptyKey.
            if (isBlank(key)) {
                key = emptyKey;
            }
            // The cipher must exist before any getOrDefault call below, because every lookup
            // encrypts its key name with it; a later change of masterPassword has no effect on
            // lookups until load runs again.
            cipher = new CipherHelper(key);

            dataDir = getOrDefault(stringTable[67], "");
            // Integer.parseInt runs outside getOrDefault's try block, so a stored value that is
            // not a decimal integer throws NumberFormatException straight to the outer catch: the
            // error dialog is shown and every field after this one keeps its previous value. The
            // same holds for each parseInt call below.
            retryCount = Integer.parseInt(getOrDefault(stringTable[84], ""));
            outputDir = getOrDefault(stringTable[71], "");
            templateDir = getOrDefault(stringTable[39], "");
            // Boolean.parseBoolean never throws; it yields true only for the text true in any
            // letter case, so any other stored value, for example yes or 1, reads as false.
            verbose = Boolean.parseBoolean(getOrDefault(stringTable[40], stringTable[99]));
            hostName = getOrDefault(stringTable[56], "");
            // Port and timeout are taken as parsed, with no range check, so a stored zero or
            // negative number is accepted unchanged.
            port = Integer.parseInt(getOrDefault(stringTable[69], ""));
            timeoutMs = Integer.parseInt(getOrDefault(stringTable[143], ""));
            proxyHost = getOrDefault(stringTable[72], "");
            proxyUser = getOrDefault(stringTable[60], "");
            proxyPassword = getOrDefault(stringTable[18], "");
            sslEnabled = Boolean.parseBoolean(getOrDefault(stringTable[57], stringTable[137]));
            // From here on most string settings have their own table entry as fallback, returned
            // whenever the encrypted entry is missing or fails to read.
            baseUrl = getOrDefault(stringTable[152], stringTable[62]);
            apiKey = getOrDefault(stringTable[17], stringTable[103]);
            userName = getOrDefault(stringTable[94], stringTable[58]);
            licenseKey = getOrDefault(stringTable[81], stringTable[36]);
            enabled = Boolean.parseBoolean(getOrDefault(stringTable[125], stringTable[127]));
            strict = Boolean.parseBoolean(getOrDefault(stringTable[98], stringTable[139]));
            filterSpec = getOrDefault(stringTable[80], "");
            // Snapshot of strict as just loaded; setStrict changes only strict, so the two can
            // differ after a setter call until the next load resets both.
            strictCopy = strict;
            exportPath = getOrDefault(stringTable[41], stringTable[34]);
            scanTarget = getOrDefault(stringTable[31], stringTable[150]);
            scanProfile = getOrDefault(stringTable[90], stringTable[77]);
            scanRoot = getOrDefault(stringTable[105], stringTable[121]);
            scanFilter = getOrDefault(stringTable[66], stringTable[97]);
            scanOutput = getOrDefault(stringTable[106], stringTable[148]);
            scanFormat = getOrDefault(stringTable[54], stringTable[128]);
            scanLabel = getOrDefault(stringTable[25], stringTable[95]);
            fastMode = Boolean.parseBoolean(getOrDefault(stringTable[14], stringTable[136]));
            showDialog = Boolean.parseBoolean(getOrDefault(stringTable[46], stringTable[86]));
            showTray = Boolean.parseBoolean(getOrDefault(stringTable[23], stringTable[146]));
            localeTag = getOrDefault(stringTable[64], "");
            themeName = getOrDefault(stringTable[144], "");
            width = Integer.parseInt(getOrDefault(stringTable[9], stringTable[48]));
            height = Integer.parseInt(getOrDefault(stringTable[109], stringTable[126]));
            posX = Integer.parseInt(getOrDefault(stringTable[11], stringTable[100]));
            posY = Integer.parseInt(getOrDefault(stringTable[65], stringTable[87]));
            windowTitle = getOrDefault(stringTable[141], "");
            maxRecords = Integer.parseInt(getOrDefault(stringTable[85], ""));
            autoSave = Boolean.parseBoolean(getOrDefault(stringTable[26], stringTable[55]));
            deepScan = Boolean.parseBoolean(getOrDefault(stringTable[22], stringTable[19]));
            dryRun = Boolean.parseBoolean(getOrDefault(stringTable[29], stringTable[118]));
            useProxy = Boolean.parseBoolean(getOrDefault(stringTable[16], stringTable[101]));
            compressed = Boolean.parseBoolean(getOrDefault(stringTable[7], stringTable[96]));
            maxThreads = Integer.parseInt(getOrDefault(stringTable[114], ""));
            reportTitle = getOrDefault(stringTable[140], stringTable[133]);
            reportFooter = getOrDefault(stringTable[63], stringTable[119]);
            reportHeader = getOrDefault(stringTable[75], "");
            reportStyle = getOrDefault(stringTable[59], "");
            warnCount = Integer.parseInt(getOrDefault(stringTable[43], stringTable[111]));
            errorCount = Integer.parseInt(getOrDefault(stringTable[112], stringTable[78]));
            infoCount = Integer.parseInt(getOrDefault(stringTable[129], stringTable[82]));
            debugCount = Integer.parseInt(getOrDefault(stringTable[145], stringTable[134]));
            encrypted = Boolean.parseBoolean(getOrDefault(stringTable[130], stringTable[44]));

            // One flag per HelpContext constant, read under the table prefix followed by the
            // constant's position, for example position 2 is read under the prefix plus 2; once
            // this loop finishes the list size equals HelpContext.values().length.
            boolFlags = new ArrayList<>();
            for (int index = 0; index < HelpContext.values().length; index++) {
                boolFlags.add(Boolean.parseBoolean(getOrDefault(stringTable[15] + index, stringTable[24])));
            }

            secondaryFlags = new ArrayList<>();
            // Same scheme as boolFlags but sized by DataType and with its own prefix and fallback,
            // so adding a DataType constant adds one more entry read on the next load.
            for (int index = 0; index < DataType.values().length; index++) {
                secondaryFlags.add(Boolean.parseBoolean(getOrDefault(stringTable[110] + index, stringTable[30])));
            }

            profiles = new ArrayList<>();
            // Profiles are stored as numbered entries from 0 upward, and the loop stops at the
            // first index whose marker entry is blank or missing, so a gap truncates the list; for
            // example stored entries 0, 1 and 3 load only profiles 0 and 1. At most 1000 profiles
            // are read.
            for (int index = 0; index < 1000; index++) {
                // The marker is read under its own key at index 131, not the name key at 79, so a
                // profile counts as present by that marker alone even when its name is empty.
                if (isBlank(getOrDefault(stringTable[131] + index, ""))) break;
                ScanProfile profile = new ScanProfile();
                // The sequence must parse as an int; policies below find their profile by matching
                // this number, not by list position.
                profile.setSequence(Integer.parseInt(getOrDefault(stringTable[120] + index, "")));
                profile.setName(getOrDefault(stringTable[79] + index, ""));
                profile.setDescription(getOrDefault(stringTable[115] + index, ""));
                profile.setPriority(Integer.parseInt(getOrDefault(stringTable[13] + index, "")));
                profile.setTarget(getOrDefault(stringTable[107] + index, ""));
                profile.setSource(getOrDefault(stringTable[116] + index, ""));
                // The stored number is an ordinal position in ScanMode; a value outside 0 to
                // values().length - 1 throws ArrayIndexOutOfBoundsException, which ends load
                // through the outer catch. Reordering the ScanMode constants silently changes what
                // every stored number means.
                profile.setSchedule(ScanMode.values()[Integer.parseInt(getOrDefault(stringTable[108] + index, ""))]);
                // AuthMethod is stored by ordinal in the same way, with the same out-of-range
                // failure and dependence on constant order.
                profile.setPolicy(AuthMethod.values()[Integer.parseInt(getOrDefault(stringTable[38] + index, ""))]);
                profile.setNotify(Boolean.parseBoolean(getOrDefault(stringTable[149] + index, stringTable[5])));
                profile.setLogging(Boolean.parseBoolean(getOrDefault(stringTable[91] + index, stringTable[33])));
                profile.setVerbose(Boolean.parseBoolean(getOrDefault(stringTable[42] + index, stringTable[124])));
                profile.setPrefix(getOrDefault(stringTable[151] + index, ""));
                profile.setSuffix(getOrDefault(stringTable[122] + index, ""));
                profile.setIgnoreCase(Boolean.parseBoolean(getOrDefault(stringTable[113] + index, stringTable[6])));
                profile.setTemplate(getOrDefault(stringTable[50] + index, ""));
                profiles.add(profile);
            }

            rules = new ArrayList<>();
            // Rules use the folder path itself as the end marker, so a rule saved with a blank
            // path ends the list and no later rule is read.
            for (int index = 0; index < 1000; index++) {
                String folderPath = getOrDefault(stringTable[142] + index, "");
                if (isBlank(folderPath)) break;
                ShareEntry rule = new ShareEntry();
                rule.setSlotIndex(Integer.parseInt(getOrDefault(stringTable[147] + index, "")));
                rule.setFolderPath(folderPath);
                rule.setCount(Integer.parseInt(getOrDefault(stringTable[52] + index, "")));
                rule.setEnabled(Boolean.parseBoolean(getOrDefault(stringTable[73] + index, stringTable[12])));
                rule.setReadable(Boolean.parseBoolean(getOrDefault(stringTable[37] + index, stringTable[35])));
                // AccessLevel is stored by ordinal like the profile enums, with the same
                // out-of-range failure and dependence on constant order.
                rule.setMode(AccessLevel.values()[Integer.parseInt(getOrDefault(stringTable[88] + index, ""))]);
                rule.setWritable(Boolean.parseBoolean(getOrDefault(stringTable[83] + index, stringTable[45])));
                rule.setExecutable(Boolean.parseBoolean(getOrDefault(stringTable[102] + index, stringTable[61])));
                rule.setSystem(Boolean.parseBoolean(getOrDefault(stringTable[49] + index, stringTable[117])));
                rule.setHidden(Boolean.parseBoolean(getOrDefault(stringTable[68] + index, stringTable[138])));
                rule.setLabel(getOrDefault(stringTable[8] + index, stringTable[74]));
                rule.setOwner(getOrDefault(stringTable[92] + index, ""));
                rule.setGroup(getOrDefault(stringTable[20] + index, ""));
                rule.setComment(getOrDefault(stringTable[28] + index, ""));
                rule.setVisible(Boolean.parseBoolean(getOrDefault(stringTable[53] + index, stringTable[51])));
                rules.add(rule);
            }

            policies = new ArrayList<>();
            // Policies are read after profiles because each one links to a loaded profile by
            // sequence number; the title acts as the end marker, with the same 1000-entry limit.
            for (int index = 0; index < 1000; index++) {
                String title = getOrDefault(stringTable[123] + index, "");
                if (isBlank(title)) break;
                ReportEntry entry = new ReportEntry();
                entry.setLevel(Integer.parseInt(getOrDefault(stringTable[21] + index, "")));
                entry.setTitle(title);
                // The first profile whose sequence equals this reference is attached; with no
                // match setConfig is never called and the entry keeps whatever config a new
                // ReportEntry starts with. Duplicate sequences resolve to the earliest profile in
                // the list, and the default profile created further down does not exist yet, so no
                // policy can link to it during this load.
                int profileIdRef = Integer.parseInt(getOrDefault(stringTable[32] + index, ""));
                for (ScanProfile profile : profiles) {
                    if (profile.getSequence() == profileIdRef) {
                        entry.setConfig(profile);
                        break;
                    }
                }
                // Unlike the ordinal-based enums, these two are stored by constant name;
                // Enum.valueOf throws IllegalArgumentException for an unknown name, ending load
                // through the outer catch, so renaming a ReportView or ScanTarget constant breaks
                // entries stored under the old name.
                entry.setDetails(ReportView.valueOf(getOrDefault(stringTable[93] + index, "")));
                entry.setExtras(ScanTarget.valueOf(getOrDefault(stringTable[132] + index, "")));
                entry.setDirty(Boolean.parseBoolean(getOrDefault(stringTable[70] + index, stringTable[89])));
                policies.add(entry);
            }

            StateCleaner.reset();
            // Applies per-logger levels listed in the filter spec
            if (filterSpec.length() > 0) {
                // Each entry that passes the contains check is split twice: part 0 names a
                // java.util.logging logger and part 1 the level to set on it.
                for (String entry : filterSpec.split("")) {
                    if (entry.contains("")) {
                        String pkg = entry.split("")[0];
                        String level = entry.split("")[1];
                        log.info(stringTable[104] + pkg + stringTable[135] + level);
                        // Level.parse accepts a standard level name or an integer value and throws
                        // IllegalArgumentException otherwise, which ends load through the outer
                        // catch; the level goes to java.util.logging loggers, not to the SLF4J
                        // logger this class writes to.
                        java.util.logging.Logger.getLogger(pkg).setLevel(Level.parse(level));
                    }
                }
            }

            // Se non ci sono profili configurati, crea un profilo di default
            if (profiles.isEmpty()) {
                // Runs only when no stored profile was found, so even an empty preference node
                // yields one profile with sequence 0; if a LdapServiceImpl call fails, the error
                // is logged and profiles stays empty.
                try {
                    ScanProfile defaultProfile = new ScanProfile();
                    defaultProfile.setSequence(0);
                    defaultProfile.setName(LdapServiceImpl.getDefaultName());
                    defaultProfile.setDescription(LdapServiceImpl.getDefaultName());
                    defaultProfile.setPriority(389);
                    // Target is built from LdapServiceImpl's default folder start followed by its
                    // default folder end.
                    defaultProfile.setTarget(new StringBuilder(String.valueOf(LdapServiceImpl.getDefaultFolderStart())).append("").append(LdapServiceImpl.getDefaultFolderEnd()).toString());
                    defaultProfile.setSource("");
                    defaultProfile.setSchedule(ScanMode.PLAIN);
                    defaultProfile.setPolicy(AuthMethod.SIMPLE);
                    profiles.add(defaultProfile);
                } catch (Exception error) {
                    // A failure here is only logged, not shown to the user, and does not abort
                    // load because it is caught before reaching the outer catch.
                    log.error(stringTable[10] + error.getMessage(), error);
                }
            }
        } catch (Exception error) {
            // Any failure above lands here after the fields read so far were already assigned, so
            // settings can end up partly loaded; the user sees an error message through
            // UserDialogs and the full stack trace is logged.
            UserDialogs.showMessage(MessageDialog.ERROR, stringTable[27], stringTable[47] + error.getMessage());
            log.error(stringTable[76] + error.getMessage(), error);
        }
    }

    /**
     * Encrypts a fixed check value with the current cipher when a master password is set.
     *
     * @return encrypted check value, or a fixed value otherwise
     */
    public String encryptCheckValue() {
        try {
            // Tests masterPassword as it is now, not the password the cipher was built from; if
            // load has not run, cipher is null and the call throws NullPointerException, caught
            // below so the method returns the entry at index 2.
            if (!isBlank(masterPassword)) {
                return cipher.encrypt(stringTable[4]);
            }
        } catch (Exception error) {
            log.error(stringTable[3] + error.getMessage(), error);
            return stringTable[2];
        }
        // Reached only when masterPassword is blank; the cipher is not touched on this path.
        return stringTable[1];
    }

    /**
     * Get property, decrypted when present, fallback when missing.
     *
     * @param key property key
     * @param fallback fallback value
     * @return decoded property
     */
    private String getOrDefault(String key, String fallback) {
        try {
            // The entry name is cipher.encrypt(key), the same expression putValue writes under, so
            // both sides must share the cipher built in load. If load has not yet set cipher, this
            // call throws NullPointerException and every lookup returns its fallback.
            String hashedKey = cipher.encrypt(key);
            // A missing entry comes back as null here rather than throwing.
            String entries = prefsNode.get(hashedKey, null);
            return cipher.decrypt(entries);
        } catch (NullPointerException error) {
            return fallback;
        } catch (Exception error) {
            // Any other failure is logged together with the plain key name and also yields the
            // fallback, so load keeps going with defaults.
            log.error(stringTable[155] + key + stringTable[154] + error.getMessage(), error);
            return fallback;
        }
    }

    /**
     * Singleton entry point.
     *
     * @return AppSettings instance
     */
    public static AppSettings getInstance() {
        try {
            // The constructor runs on the first call only and fetches the preference node;
            // settings stay unread until load is called on the instance.
            if (instance == null) {
                instance = new AppSettings();
            }
        } catch (NullPointerException error) {
            throw error;
        }
        return instance;
    }

    /**
     * Runs the UI update synchronously on the display thread.
     *
     * @param state value passed to the UI runnable
     */
    public void updateOnUiThread(boolean state) {
        // syncExec blocks the calling thread until the runnable has finished on the display
        // thread, so this returns only after the UI update is done.
        Display.getDefault().syncExec(new ProgressDialogRunnable(this, state));
    }

    /**
     * Registers a listener for stoppable UI tasks.
     */
    public void addListener(Stoppable listener) {
        // No duplicate check: registering the same listener twice keeps two entries in the list.
        listeners.add(listener);
    }

    public void removeListener(Stoppable listener) {
        // List.remove drops only the first equal entry, so a listener added twice needs two calls
        // to disappear.
        listeners.remove(listener);
    }

    /**
     * Checks blank strings.
     *
     * @param item source string
     * @return true when blank
     */
    boolean isBlank(String item) {
        try {
            // Whitespace-only text is not blank here; for example a single space has length 1 and
            // returns false.
            return item == null || item.length() == 0;
        } catch (NullPointerException error) {
            throw error;
        }
    }

    /**
     * Persist property encrypted with keys.
     *
     * @param key property key
     * @param value raw value
     * @throws Exception on encryption failure
     */
    final void putValue(String key, String value) throws Exception {
        // Encrypts both name and value with the cipher built in load; before load the cipher is
        // null and this throws NullPointerException to the caller. The value is only put into the
        // node; nothing here calls flush.
        prefsNode.put(cipher.encrypt(key), cipher.encrypt(value));
    }

    /**
     * Property accessors.
     */

    public List<ScanProfile> getProfiles() {
        // Returns the live list, not a copy, so caller changes affect these settings until the
        // next load replaces it; null before the first load.
        return profiles;
    }

    public void setProfiles(List<ScanProfile> profiles) {
        // Setters change only memory: nothing in them writes back to the preference node, and the
        // next load overwrites whatever they set.
        this.profiles = profiles;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMasterPassword() {
        return masterPassword;
    }

    public void setMasterPassword(String masterPassword) {
        // Takes effect for lookups only at the next load, which rebuilds the cipher from this
        // value; until then getOrDefault and putValue keep the old cipher, while encryptCheckValue
        // already tests this new value for blankness.
        this.masterPassword = masterPassword;
    }

    public boolean getStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        // strictCopy is not updated here, so it keeps the value from the last load.
        this.strict = strict;
    }

    public List<ShareEntry> getRules() {
        // Live list, as with getProfiles; null before the first load.
        return rules;
    }

    public void setRules(List<ShareEntry> rules) {
        this.rules = rules;
    }

    public List<ReportEntry> getPolicies() {
        // Live list; each entry's config points at an object held in the profiles list, not at a
        // copy.
        return policies;
    }

    public void setPolicies(List<ReportEntry> policies) {
        this.policies = policies;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public String getTemplateDir() {
        return templateDir;
    }

    public void setTemplateDir(String templateDir) {
        this.templateDir = templateDir;
    }

    public String getFilterSpec() {
        // Changing the spec here does not reapply logger levels; that happens only inside load.
        return filterSpec;
    }

    public void setFilterSpec(String filterSpec) {
        this.filterSpec = filterSpec;
    }

    public String getExportPath() {
        return exportPath;
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    public String getScanTarget() {
        return scanTarget;
    }

    public void setScanTarget(String scanTarget) {
        this.scanTarget = scanTarget;
    }

    public String getScanProfile() {
        return scanProfile;
    }

    public void setScanProfile(String scanProfile) {
        this.scanProfile = scanProfile;
    }

    public String getScanRoot() {
        return scanRoot;
    }

    public void setScanRoot(String scanRoot) {
        this.scanRoot = scanRoot;
    }

    public String getScanFilter() {
        return scanFilter;
    }

    public void setScanFilter(String scanFilter) {
        this.scanFilter = scanFilter;
    }

    public String getScanOutput() {
        return scanOutput;
    }

    public void setScanOutput(String scanOutput) {
        this.scanOutput = scanOutput;
    }

    public String getScanFormat() {
        return scanFormat;
    }

    public void setScanFormat(String scanFormat) {
        this.scanFormat = scanFormat;
    }

    public boolean getFastMode() {
        return fastMode;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public boolean getDeepScan() {
        return deepScan;
    }

    public void setDeepScan(boolean deepScan) {
        this.deepScan = deepScan;
    }

    public boolean getDryRun() {
        return dryRun;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public String getReportHeader() {
        return reportHeader;
    }

    public void setReportHeader(String reportHeader) {
        this.reportHeader = reportHeader;
    }

    public String getReportStyle() {
        return reportStyle;
    }

    public void setReportStyle(String reportStyle) {
        this.reportStyle = reportStyle;
    }

    public String getReportFooter() {
        return reportFooter;
    }

    public void setReportFooter(String reportFooter) {
        this.reportFooter = reportFooter;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public boolean getSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getScanLabel() {
        return scanLabel;
    }

    public void setScanLabel(String scanLabel) {
        this.scanLabel = scanLabel;
    }

    public boolean getUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean getCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public List<Boolean> getBoolFlags() {
        // Null until load has run; each load builds a new list, so a reference obtained earlier
        // keeps the old flags.
        return boolFlags;
    }

    public List<Boolean> getSecondaryFlags() {
        // Same lifecycle as getBoolFlags: null before load and replaced by every load.
        return secondaryFlags;
    }

    public int getWarnCount() {
        return warnCount;
    }

    public void setWarnCount(int warnCount) {
        this.warnCount = warnCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getInfoCount() {
        return infoCount;
    }

    public void setInfoCount(int infoCount) {
        this.infoCount = infoCount;
    }

    public int getDebugCount() {
        return debugCount;
    }

    public void setDebugCount(int debugCount) {
        this.debugCount = debugCount;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean getShowTray() {
        return showTray;
    }

    public void setShowTray(boolean showTray) {
        this.showTray = showTray;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getLocaleTag() {
        return localeTag;
    }

    public void setLocaleTag(String localeTag) {
        this.localeTag = localeTag;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public static int switchFlag;
    /**
     * Filled once by the static initializer; every settings key, fallback and message is addressed
     * by position, so entries must not be reordered or removed without updating every index.
     */
    private static final String[] stringTable;

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer inputs pass through
        // unchanged to decodeString.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x41;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with a value chosen by its position modulo 5, so the same
            // character gives different results at different positions; the array passed in is
            // changed in place.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x01 : i % 5 == 1 ? 0x45 : i % 5 == 2 ? 0x34 : i % 5 == 3 ? 0x01 : 0x41));
        }
        // Interning makes equal results share one String instance across the table and the static
        // constants.
        return new String(chars).intern();
    }

    static
    {
        // Entries are appended in order, and the position of each becomes its index in
        // stringTable, which the rest of the class hard-codes.
        java.util.List<String> keys = new java.util.ArrayList<>();
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        // The array holds 157 entries, indices 0 to 156, and the highest index used elsewhere in
        // the class is 155.
        stringTable = keys.toArray(new String[0]);
    }


}
