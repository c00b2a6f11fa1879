/*
 * Holds the application's settings as one shared object and moves them between memory and the
 * Eclipse instance-scope preference node. load builds a PasswordCipher from workingDir and reads
 * every setting through readSetting, which encrypts the key, looks it up and decrypts the stored
 * value. writeSetting is the write-side mirror: it encrypts both key and value. Lists of rule
 * entries, folders and rule sets are kept under indexed keys and rebuilt on each load, the later
 * list referring to items of the first. Other code reads and changes the fields through getters
 * and setters, registers Action2 listeners, and asks for a UI refresh through the SWT display
 * thread.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapServiceImpl;
import com.unboundid.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Created lazily through getInstance, so callers share one object and see each other's changes to
 * its fields and lists.
 */
public class AnalyzerSettings {

    /**
     * Static constants are decoded while the class initializes, in textual order, so each decode
     * call has finished before the constructor or any method can read these fields.
     */
    private static final String nodeQualifier = decode(toXorChars(""));
    private static final String nodeName = decode(toXorChars(""));

    /**
     * Rebuilt by load from indexed keys; ruleSets entries point at elements of this list by their
     * order value, so load must fill this list before it reads ruleSets.
     */
    List<ScanSettings> ruleEntries;
    String projectName;
    int retryCount;
    String host;
    String database;
    boolean active;
    String userName;
    int timeout;
    int pollInterval;
    String serverUrl;
    String backupPath;
    String logPath;
    boolean autoStart;
    String reportPath;
    String reportFormat;
    String outputDir;
    String templatePath;
    boolean verbose;
    boolean cacheEnabled;
    /**
     * Copy of cacheEnabled taken during load; setCacheEnabled does not touch it, so it keeps the
     * value that was loaded.
     */
    boolean cacheReady;
    String scanRoot;
    String scanFilter;
    String exportName;
    String exportPath;
    String importPath;
    String importName;
    String cipherName;
    String keyAlias;
    String sourceUrl;
    boolean strictMode;
    boolean logEnabled;
    int maxEntries;
    String configName;
    String configPath;
    String backupHost;
    String backupUser;
    int levelMin;
    int levelMax;
    int depthLimit;
    int batchSize;
    boolean fullScan;
    boolean quickScan;
    String filterText;
    String filterPattern;
    int threadCount;
    int queueSize;
    int cacheSize;
    int pageSize;
    String locale;
    int revision;
    boolean compressed;
    /**
     * Rebuilt by load from indexed keys, one ScanFolder per index until the first blank folder
     * path.
     */
    List<ScanFolder> filterRules;
    /**
     * Rebuilt by load after ruleEntries; an element's report is one of the ScanSettings objects in
     * ruleEntries, not a copy.
     */
    List<AnalysisState> ruleSets;
    public static final String versionTag = decode(toXorChars(""));

    /**
     * Registered callbacks; duplicates are allowed, and removeListener drops one matching
     * occurrence per call.
     */
    List<Action2> listeners = new ArrayList<>();
    /**
     * Key base for the codec built in load; it is also read directly by getStatusText.
     */
    String workingDir = "";
    /**
     * Set to the working directory that load used, so other code can tell which base the current
     * codec was built from.
     */
    String previousDir = "";
    private static final String defaultKey = decode(toXorChars(""));
    /**
     * Base64 text of a zero-length byte array, used as the cipher key base when workingDir is
     * blank.
     */
    String emptyEncoded;
    boolean verifyEnabled;
    boolean notifyEnabled;

    /**
     * One flag per HelpContext constant, in constant order; built in load.
     */
    List<Boolean> booleanFlags;
    List<Boolean> secondaryFlags;

    /**
     * The shared object; null until the first getInstance call.
     */
    private static AnalyzerSettings instance;
    /**
     * Instance-scope preference node opened in the constructor; all reads and writes in this class
     * go to this node.
     */
    IEclipsePreferences preferences;
    /**
     * Built in load; readSetting, writeSetting and getStatusText all depend on it, so load has to
     * run before they can succeed.
     */
    PasswordCipher codec;
    public static int decodeFlag;
    boolean updateEnabled;
    boolean confirmEnabled;
    /**
     * Constant table filled by the static block below; keys, defaults and log texts are looked up
     * by index.
     */
    private static final String[] stringTable = new String[156];
    static {
        // Code refers to these entries by index only, so inserting or removing an entry would
        // shift the meaning of later indexes throughout load, the constructor and the logging
        // code.
        stringTable[0] = decode(toXorChars(""));
        stringTable[1] = decode(toXorChars(""));
        stringTable[2] = decode(toXorChars(""));
        stringTable[3] = decode(toXorChars(""));
        stringTable[4] = decode(toXorChars(""));
        stringTable[5] = decode(toXorChars(""));
        stringTable[6] = decode(toXorChars(""));
        stringTable[7] = decode(toXorChars(""));
        stringTable[8] = decode(toXorChars(""));
        stringTable[9] = decode(toXorChars(""));
        stringTable[10] = decode(toXorChars(""));
        stringTable[11] = decode(toXorChars(""));
        stringTable[12] = decode(toXorChars(""));
        stringTable[13] = decode(toXorChars(""));
        stringTable[14] = decode(toXorChars(""));
        stringTable[15] = decode(toXorChars(""));
        stringTable[16] = decode(toXorChars(""));
        stringTable[17] = decode(toXorChars(""));
        stringTable[18] = decode(toXorChars(""));
        stringTable[19] = decode(toXorChars(""));
        stringTable[20] = decode(toXorChars(""));
        stringTable[21] = decode(toXorChars(""));
        stringTable[22] = decode(toXorChars(""));
        stringTable[23] = decode(toXorChars(""));
        stringTable[24] = decode(toXorChars(""));
        stringTable[25] = decode(toXorChars(""));
        stringTable[26] = decode(toXorChars(""));
        stringTable[27] = decode(toXorChars(""));
        stringTable[28] = decode(toXorChars(""));
        stringTable[29] = decode(toXorChars(""));
        stringTable[30] = decode(toXorChars(""));
        stringTable[31] = decode(toXorChars(""));
        stringTable[32] = decode(toXorChars(""));
        stringTable[33] = decode(toXorChars(""));
        stringTable[34] = decode(toXorChars(""));
        stringTable[35] = decode(toXorChars(""));
        stringTable[36] = decode(toXorChars(""));
        stringTable[37] = decode(toXorChars(""));
        stringTable[38] = decode(toXorChars(""));
        stringTable[39] = decode(toXorChars(""));
        stringTable[40] = decode(toXorChars(""));
        stringTable[41] = decode(toXorChars(""));
        stringTable[42] = decode(toXorChars(""));
        stringTable[43] = decode(toXorChars(""));
        stringTable[44] = decode(toXorChars(""));
        stringTable[45] = decode(toXorChars(""));
        stringTable[46] = decode(toXorChars(""));
        stringTable[47] = decode(toXorChars(""));
        stringTable[48] = decode(toXorChars(""));
        stringTable[49] = decode(toXorChars(""));
        stringTable[50] = decode(toXorChars(""));
        stringTable[51] = decode(toXorChars(""));
        stringTable[52] = decode(toXorChars(""));
        stringTable[53] = decode(toXorChars(""));
        stringTable[54] = decode(toXorChars(""));
        stringTable[55] = decode(toXorChars(""));
        stringTable[56] = decode(toXorChars(""));
        stringTable[57] = decode(toXorChars(""));
        stringTable[58] = decode(toXorChars(""));
        stringTable[59] = decode(toXorChars(""));
        stringTable[60] = decode(toXorChars(""));
        stringTable[61] = decode(toXorChars(""));
        stringTable[62] = decode(toXorChars(""));
        stringTable[63] = decode(toXorChars(""));
        stringTable[64] = decode(toXorChars(""));
        stringTable[65] = decode(toXorChars(""));
        stringTable[66] = decode(toXorChars(""));
        stringTable[67] = decode(toXorChars(""));
        stringTable[68] = decode(toXorChars(""));
        stringTable[69] = decode(toXorChars(""));
        stringTable[70] = decode(toXorChars(""));
        stringTable[71] = decode(toXorChars(""));
        stringTable[72] = decode(toXorChars(""));
        stringTable[73] = decode(toXorChars(""));
        stringTable[74] = decode(toXorChars(""));
        stringTable[75] = decode(toXorChars(""));
        stringTable[76] = decode(toXorChars(""));
        stringTable[77] = decode(toXorChars(""));
        stringTable[78] = decode(toXorChars(""));
        stringTable[79] = decode(toXorChars(""));
        stringTable[80] = decode(toXorChars(""));
        stringTable[81] = decode(toXorChars(""));
        stringTable[82] = decode(toXorChars(""));
        stringTable[83] = decode(toXorChars(""));
        stringTable[84] = decode(toXorChars(""));
        stringTable[85] = decode(toXorChars(""));
        stringTable[86] = decode(toXorChars(""));
        stringTable[87] = decode(toXorChars(""));
        stringTable[88] = decode(toXorChars(""));
        stringTable[89] = decode(toXorChars(""));
        stringTable[90] = decode(toXorChars(""));
        stringTable[91] = decode(toXorChars(""));
        stringTable[92] = decode(toXorChars(""));
        stringTable[93] = decode(toXorChars(""));
        stringTable[94] = decode(toXorChars(""));
        stringTable[95] = decode(toXorChars(""));
        stringTable[96] = decode(toXorChars(""));
        stringTable[97] = decode(toXorChars(""));
        stringTable[98] = decode(toXorChars(""));
        stringTable[99] = decode(toXorChars(""));
        stringTable[100] = decode(toXorChars(""));
        stringTable[101] = decode(toXorChars(""));
        stringTable[102] = decode(toXorChars(""));
        stringTable[103] = decode(toXorChars(""));
        stringTable[104] = decode(toXorChars(""));
        stringTable[105] = decode(toXorChars(""));
        stringTable[106] = decode(toXorChars(""));
        stringTable[107] = decode(toXorChars(""));
        stringTable[108] = decode(toXorChars(""));
        stringTable[109] = decode(toXorChars(""));
        stringTable[110] = decode(toXorChars(""));
        stringTable[111] = decode(toXorChars(""));
        stringTable[112] = decode(toXorChars(""));
        stringTable[113] = decode(toXorChars(""));
        stringTable[114] = decode(toXorChars(""));
        stringTable[115] = decode(toXorChars(""));
        stringTable[116] = decode(toXorChars(""));
        stringTable[117] = decode(toXorChars(""));
        stringTable[118] = decode(toXorChars(""));
        stringTable[119] = decode(toXorChars(""));
        stringTable[120] = decode(toXorChars(""));
        stringTable[121] = decode(toXorChars(""));
        stringTable[122] = decode(toXorChars(""));
        stringTable[123] = decode(toXorChars(""));
        stringTable[124] = decode(toXorChars(""));
        stringTable[125] = decode(toXorChars(""));
        stringTable[126] = decode(toXorChars(""));
        stringTable[127] = decode(toXorChars(""));
        stringTable[128] = decode(toXorChars(""));
        stringTable[129] = decode(toXorChars(""));
        stringTable[130] = decode(toXorChars(""));
        stringTable[131] = decode(toXorChars(""));
        stringTable[132] = decode(toXorChars(""));
        stringTable[133] = decode(toXorChars(""));
        stringTable[134] = decode(toXorChars(""));
        stringTable[135] = decode(toXorChars(""));
        stringTable[136] = decode(toXorChars(""));
        stringTable[137] = decode(toXorChars(""));
        stringTable[138] = decode(toXorChars(""));
        stringTable[139] = decode(toXorChars(""));
        stringTable[140] = decode(toXorChars(""));
        stringTable[141] = decode(toXorChars(""));
        stringTable[142] = decode(toXorChars(""));
        stringTable[143] = decode(toXorChars(""));
        stringTable[144] = decode(toXorChars(""));
        stringTable[145] = decode(toXorChars(""));
        stringTable[146] = decode(toXorChars(""));
        stringTable[147] = decode(toXorChars(""));
        stringTable[148] = decode(toXorChars(""));
        stringTable[149] = decode(toXorChars(""));
        stringTable[150] = decode(toXorChars(""));
        stringTable[151] = decode(toXorChars(""));
        stringTable[152] = decode(toXorChars(""));
        stringTable[153] = decode(toXorChars(""));
        stringTable[154] = decode(toXorChars(""));
        stringTable[155] = decode(toXorChars(""));
    }

    /**
     * Declared after the table, so it is created after the static block finishes; error paths and
     * logger-level changes write through it.
     */
    static Logger log = LoggerFactory.getLogger(AnalyzerSettings.class.getName());

    /**
     * Private so that getInstance is the way to obtain the object.
     */
    private AnalyzerSettings() {
        // The node name comes from the table, which class initialization has already filled before
        // any instance is built.
        this.preferences = InstanceScope.INSTANCE.getNode(stringTable[153]);
        // Computed once here so load can fall back to it without re-encoding.
        this.emptyEncoded = Base64.encode(new byte[] {});
    }

    /**
     * Reads one entry raw: the key is not encrypted and the value is not decrypted, unlike
     * readSetting; returns null when the key is absent.
     */
    public String readStoredValue() {
        return this.preferences.get(stringTable[152], null);
    }

    /**
     * Rebuilds the whole in-memory state from preferences. On an exception at any step the outer
     * catch shows an error dialog and logs; fields read before the failure keep their new values
     * and later ones keep their earlier values.
     */
    public void load() {
        try {
            // Records which base the codec is about to be built from.
            previousDir = workingDir;
            String keyBase = workingDir;
            // A null or zero-length working directory falls back to emptyEncoded, so a codec is
            // still created.
            if (isBlank(keyBase))
                keyBase = emptyEncoded;
            // Must come before the first readSetting call, because readSetting encrypts keys and
            // decrypts values with this codec.
            codec = new PasswordCipher(keyBase);

            // Text settings default to the empty literal; numeric settings read with an empty
            // default make Integer.parseInt throw NumberFormatException when the key is missing,
            // which ends the load in the outer catch.
            this.projectName = this.readSetting(stringTable[60], "");
            this.retryCount = Integer.parseInt(this.readSetting(stringTable[114], ""));
            this.host = this.readSetting(stringTable[146], "");
            this.database = this.readSetting(stringTable[118], "");
            this.active = Boolean.parseBoolean(this.readSetting(stringTable[6], stringTable[122]));
            this.userName = this.readSetting(stringTable[14], "");
            this.timeout = Integer.parseInt(this.readSetting(stringTable[1], ""));
            this.pollInterval = Integer.parseInt(this.readSetting(stringTable[37], ""));
            this.serverUrl = this.readSetting(stringTable[134], "");
            this.backupPath = this.readSetting(stringTable[2], "");
            this.logPath = this.readSetting(stringTable[145], "");
            this.autoStart = Boolean.parseBoolean(this.readSetting(stringTable[78], stringTable[81]));
            this.reportPath = this.readSetting(stringTable[143], stringTable[49]);
            this.reportFormat = this.readSetting(stringTable[123], stringTable[53]);
            this.outputDir = this.readSetting(stringTable[127], stringTable[33]);
            this.templatePath = this.readSetting(stringTable[133], stringTable[68]);
            this.verbose = Boolean.parseBoolean(this.readSetting(stringTable[147], stringTable[74]));
            this.cacheEnabled = Boolean.parseBoolean(this.readSetting(stringTable[4], stringTable[89]));
            this.scanRoot = this.readSetting(stringTable[45], "");
            // Taken after cacheEnabled is parsed, so both start equal after a load.
            cacheReady = this.cacheEnabled;
            this.scanFilter = this.readSetting(stringTable[87], stringTable[73]);
            this.exportName = this.readSetting(stringTable[108], stringTable[98]);
            this.exportPath = this.readSetting(stringTable[136], stringTable[137]);
            this.importPath = this.readSetting(stringTable[43], stringTable[128]);
            this.importName = this.readSetting(stringTable[52], stringTable[76]);
            this.cipherName = this.readSetting(stringTable[61], stringTable[21]);
            this.keyAlias = this.readSetting(stringTable[62], stringTable[142]);
            this.sourceUrl = this.readSetting(stringTable[79], stringTable[28]);
            this.strictMode = Boolean.parseBoolean(this.readSetting(stringTable[112], stringTable[92]));
            this.fullScan = Boolean.parseBoolean(this.readSetting(stringTable[135], stringTable[24]));
            this.quickScan = Boolean.parseBoolean(this.readSetting(stringTable[94], stringTable[18]));
            this.filterText = this.readSetting(stringTable[64], "");
            this.filterPattern = this.readSetting(stringTable[13], "");
            // These numeric settings have table defaults, so a missing key parses the default
            // instead of failing.
            this.threadCount = Integer.parseInt(this.readSetting(stringTable[17], stringTable[15]));
            this.queueSize = Integer.parseInt(this.readSetting(stringTable[80], stringTable[71]));
            this.cacheSize = Integer.parseInt(this.readSetting(stringTable[120], stringTable[10]));
            this.pageSize = Integer.parseInt(this.readSetting(stringTable[46], stringTable[54]));
            this.locale = this.readSetting(stringTable[5], "");
            this.revision = Integer.parseInt(this.readSetting(stringTable[42], ""));
            this.compressed = Boolean.parseBoolean(this.readSetting(stringTable[0], stringTable[7]));
            this.logEnabled = Boolean.parseBoolean(this.readSetting(stringTable[36], stringTable[32]));
            this.verifyEnabled = Boolean.parseBoolean(this.readSetting(stringTable[95], stringTable[25]));
            this.notifyEnabled = Boolean.parseBoolean(this.readSetting(stringTable[82], stringTable[90]));
            this.updateEnabled = Boolean.parseBoolean(this.readSetting(stringTable[88], stringTable[22]));
            this.maxEntries = Integer.parseInt(this.readSetting(stringTable[66], ""));
            this.configName = this.readSetting(stringTable[39], stringTable[16]);
            this.configPath = this.readSetting(stringTable[40], stringTable[99]);
            this.backupHost = this.readSetting(stringTable[104], "");
            this.backupUser = this.readSetting(stringTable[9], "");
            this.levelMin = Integer.parseInt(this.readSetting(stringTable[50], stringTable[141]));
            this.levelMax = Integer.parseInt(this.readSetting(stringTable[67], stringTable[85]));
            this.depthLimit = Integer.parseInt(this.readSetting(stringTable[63], stringTable[131]));
            this.batchSize = Integer.parseInt(this.readSetting(stringTable[48], stringTable[55]));
            this.confirmEnabled = Boolean.parseBoolean(this.readSetting(stringTable[106], stringTable[83]));

            this.booleanFlags = new ArrayList<>();
            // Keys are the base text plus the index; with three HelpContext constants the keys end
            // in 0, 1 and 2. Adding or reordering constants changes which stored flag lines up
            // with which constant.
            for (int i = 0, n = HelpContext.values().length; i < n; i++) {
                this.booleanFlags
                        .add(Boolean.parseBoolean(this.readSetting(stringTable[31] + i, stringTable[124])));
            }
            this.secondaryFlags = new ArrayList<>();
            for (int i = 0, n = DataType.values().length; i < n; i++) {
                this.secondaryFlags
                        .add(Boolean.parseBoolean(this.readSetting(stringTable[35] + i, stringTable[56])));
            }

            // Indexed entries are read until the first missing one
            this.ruleEntries = new ArrayList<>();
            // At most 1000 entries are read; the loop ends early at the first index whose host key
            // is missing or blank, so a gap stops reading later indexes.
            for (int i = 0; i < 1000; i++) {
                // This local hides the host field; the value is used only to decide whether the
                // entry exists and is not stored in the ScanSettings.
                String host = this.readSetting(stringTable[44] + i, "");
                if (this.isBlank(host))
                    break;
                ScanSettings e = new ScanSettings();
                // The order value is what ruleSets use later to find this entry.
                e.setOrder(Integer.parseInt(this.readSetting(stringTable[29] + i, "")));
                e.setLabel(this.readSetting(stringTable[38] + i, ""));
                e.setDescription(this.readSetting(stringTable[130] + i, ""));
                e.setLimit(Integer.parseInt(this.readSetting(stringTable[34] + i, "")));
                e.setFolder(this.readSetting(stringTable[30] + i, ""));
                e.setPattern(this.readSetting(stringTable[101] + i, ""));
                // Mode and scope are stored as enum ordinals; reordering ScanMode or AuthMethod
                // constants changes the meaning of stored values, and an out-of-range number
                // throws ArrayIndexOutOfBoundsException into the outer catch.
                e.setMode(ScanMode.values()[Integer.parseInt(this.readSetting(stringTable[72] + i, ""))]);
                e.setScope(AuthMethod.values()[Integer.parseInt(this.readSetting(stringTable[26] + i, ""))]);
                e.setActive(Boolean.parseBoolean(this.readSetting(stringTable[93] + i, stringTable[51])));
                e.setVisible(Boolean.parseBoolean(this.readSetting(stringTable[102] + i, stringTable[109])));
                e.setTracked(Boolean.parseBoolean(this.readSetting(stringTable[119] + i, stringTable[75])));
                e.setOwner(this.readSetting(stringTable[125] + i, ""));
                e.setAlias(this.readSetting(stringTable[23] + i, ""));
                e.setChecked(Boolean.parseBoolean(this.readSetting(stringTable[65] + i, stringTable[129])));
                e.setComment(this.readSetting(stringTable[116] + i, ""));
                this.ruleEntries.add(e);
            }

            // Same pattern as ruleEntries: up to 1000 indexes, stopping at the first blank folder
            // path.
            this.filterRules = new ArrayList<>();
            for (int i = 0; i < 1000; i++) {
                // Unlike the host check above, this value is kept and becomes the folder path.
                String path = this.readSetting(stringTable[20] + i, "");
                if (this.isBlank(path))
                    break;
                ScanFolder f = new ScanFolder();
                f.setIndex(Integer.parseInt(this.readSetting(stringTable[58] + i, "")));
                f.setFolderPath(path);
                f.setCount(Integer.parseInt(this.readSetting(stringTable[91] + i, "")));
                f.setRecursive(Boolean.parseBoolean(this.readSetting(stringTable[47] + i, stringTable[107])));
                f.setIncludeHidden(Boolean.parseBoolean(this.readSetting(stringTable[105] + i, stringTable[70])));
                // Stored as an AccessLevel ordinal, with the same reordering rule as the
                // ScanSettings enums.
                f.setRule(AccessLevel.values()[Integer.parseInt(this.readSetting(stringTable[100] + i, ""))]);
                f.setScanFiles(Boolean.parseBoolean(this.readSetting(stringTable[59] + i, stringTable[41])));
                f.setScanFolders(Boolean.parseBoolean(this.readSetting(stringTable[139] + i, stringTable[121])));
                f.setSkipErrors(Boolean.parseBoolean(this.readSetting(stringTable[144] + i, stringTable[86])));
                f.setFollowLinks(Boolean.parseBoolean(this.readSetting(stringTable[11] + i, stringTable[138])));
                f.setLabel(this.readSetting(stringTable[77] + i, stringTable[19]));
                f.setName(this.readSetting(stringTable[27] + i, ""));
                f.setDescription(this.readSetting(stringTable[12] + i, ""));
                f.setPattern(this.readSetting(stringTable[3] + i, ""));
                f.setEnabled(Boolean.parseBoolean(this.readSetting(stringTable[113] + i, stringTable[96])));
                this.filterRules.add(f);
            }

            // Read after ruleEntries because each rule set links to one of those entries.
            this.ruleSets = new ArrayList<>();
            for (int i = 0; i < 1000; i++) {
                // The label is both the presence test and the stored label.
                String label = this.readSetting(stringTable[97] + i, "");
                if (this.isBlank(label))
                    break;
                AnalysisState r = new AnalysisState();
                r.setLevel(Integer.parseInt(this.readSetting(stringTable[117] + i, "")));
                r.setLabel(label);
                // For a stored priority of 2, the first ScanSettings whose order is 2 becomes the
                // report; when no entry matches, setReport is not called for this rule set.
                int priority = Integer.parseInt(this.readSetting(stringTable[57] + i, ""));
                // Link the first entry with the stored priority
                for (ScanSettings e : this.ruleEntries) {
                    if (e.getOrder() != priority)
                        continue;
                    r.setReport(e);
                    break;
                }
                // These two enums are stored by constant name, so renaming a constant breaks
                // loading while reordering does not; an unknown name throws
                // IllegalArgumentException into the outer catch.
                r.setDetails(ScanSource.valueOf(this.readSetting(stringTable[111] + i, "")));
                r.setSource(ScanTarget.valueOf(this.readSetting(stringTable[126] + i, "")));
                r.setEnabled(Boolean.parseBoolean(this.readSetting(stringTable[132] + i, stringTable[110])));
                this.ruleSets.add(r);
            }

            // Runs after the three lists are rebuilt and before logger levels are applied.
            StateCleaner.reset();

            // Each entry names a java.util.logging logger and the level to set on it
            if (scanRoot.length() > 0) {
                for (String entry : scanRoot.split("")) {
                    if (entry.contains("")) {
                        // Name and level come from the first two pieces of the entry; a missing
                        // second piece throws ArrayIndexOutOfBoundsException into the outer catch.
                        String name = entry.split("")[0];
                        String levelName = entry.split("")[1];
                        log.info(stringTable[140] + name + stringTable[69] + levelName);
                        // Level.parse throws IllegalArgumentException for an unknown level name,
                        // which also ends the load in the outer catch.
                        java.util.logging.Logger.getLogger(name).setLevel(Level.parse(levelName));
                    }
                }
            }
            // Ensures at least one entry exists after a load with no stored entries; the default
            // lives in memory only, since load writes nothing to preferences.
            if (ruleEntries.isEmpty()) {
                try {
                    ScanSettings defaultEntry = new ScanSettings();
                    defaultEntry.setOrder(0);
                    defaultEntry.setLabel(LdapServiceImpl.getDefaultName());
                    defaultEntry.setDescription(LdapServiceImpl.getDefaultName());
                    // Default order 0 means a stored rule set with priority 0 links to this entry.
                    defaultEntry.setLimit(389);
                    defaultEntry.setFolder(LdapServiceImpl.getDefaultFolderStart() + "" + LdapServiceImpl.getDefaultFolderEnd());
                    defaultEntry.setPattern("");
                    defaultEntry.setMode(ScanMode.PLAIN);
                    defaultEntry.setScope(AuthMethod.SIMPLE);
                    ruleEntries.add(defaultEntry);
                } catch (Exception ex) {
                    // A failure here is logged and the list stays empty; the rest of load has
                    // already finished.
                    log.error(stringTable[8] + ex.getMessage(), ex);
                }
            }

        } catch (Exception e) {
            // Reports the failure to the user as well as the log, so a load error is visible
            // without reading logs.
            MessageDialogs.showMessage(MessageDialog.ERROR, stringTable[103], stringTable[115] + e.getMessage());
            log.error(stringTable[84] + e.getMessage(), e);
        }
    }

    /**
     * Returns the encrypted form of a fixed table text when a working directory is set, a second
     * fixed text when it is blank, and a third after logging when encryption fails. If load has
     * not run yet, codec is null and the resulting exception takes the third path.
     */
    public String getStatusText() {
        String text;
        try {
            if (!isBlank(workingDir)) {
                // Encrypted with the codec from the last load, which may differ from the one
                // workingDir would now produce if workingDir changed since.
                String ok = codec.encrypt(stringTable[149]);
                return ok;
            }
            text = stringTable[150];
        } catch (Exception e) {
            log.error(stringTable[148] + e.getMessage(), e);
            text = stringTable[151];
        }
        return text;
    }

    /**
     * Counterpart of writeSetting: the key is encrypted the same way before lookup, so a stored
     * value is found only when encrypting the key yields the same text it did when written.
     */
    private String readSetting(String key, String defaultValue) {
        try {
            // A null lookup result is passed to decrypt; a NullPointerException from this line is
            // treated as a missing key and returns the default without logging.
            return codec.decrypt(this.preferences.get(codec.encrypt(key), null));
        } catch (NullPointerException e) {
            return defaultValue;
        } catch (Exception e) {
            // Other failures, such as a decryption error, are logged with the plain key and also
            // fall back to the default, so load continues with that setting.
            log.error(stringTable[154] + key + stringTable[155] + e.getMessage(), e);
            return defaultValue;
        }
    }

    /**
     * Creates the object on the first call and returns the same one after that; the constructor
     * does not call load, so callers must load before reading settings.
     */
    public static AnalyzerSettings getInstance() {
        try {
            if (instance == null)
                instance = new AnalyzerSettings();
        } catch (NullPointerException e) {
            throw e;
        }
        return instance;
    }

    /**
     * Display.syncExec runs the ProgressRunnable on the SWT UI thread and blocks the caller until
     * it finishes; called from the UI thread, it runs at once.
     */
    public void refreshUi(boolean notifyListeners) {
        Display.getDefault().syncExec(new ProgressRunnable(this, notifyListeners));
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addListener(Action2 listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes the first equal occurrence; removing a listener that was never added changes
     * nothing.
     */
    public void removeListener(Action2 listener) {
        this.listeners.remove(listener);
    }

    /**
     * True for null or zero length; a string of spaces counts as not blank.
     */
    private boolean isBlank(String value) {
        try {
            return value == null || value.length() == 0;
        } catch (NullPointerException e) {
            throw e;
        }
    }

    /**
     * Static bridge so other classes in the package can use the private check with a given
     * instance.
     */
    static boolean isBlankValue(AnalyzerSettings settings, String value) {
        return settings.isBlank(value);
    }

    /**
     * Encrypts both key and value with the current codec; exceptions from encryption propagate to
     * the caller, and a null codec fails before anything is stored.
     */
    final void writeSetting(String key, String value) throws Exception {
        this.preferences.put(codec.encrypt(key), codec.encrypt(value));
    }

    /**
     * Returns the live list, so changes made by callers are seen by ruleSets links and by later
     * readers.
     */
    public List<ScanSettings> getRuleEntries() {
        return this.ruleEntries;
    }

    /**
     * Like the other setters below, this changes memory only; values reach preferences only
     * through writeSetting.
     */
    public void setRuleEntries(List<ScanSettings> ruleEntries) {
        this.ruleEntries = ruleEntries;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    /**
     * The new value affects the codec only at the next load, while getStatusText reads it at once.
     */
    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * cacheReady keeps its loaded value, so the two can differ after this call.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public List<ScanFolder> getFilterRules() {
        return filterRules;
    }

    public void setFilterRules(List<ScanFolder> filterRules) {
        this.filterRules = filterRules;
    }

    public List<AnalysisState> getRuleSets() {
        return ruleSets;
    }

    public void setRuleSets(List<AnalysisState> ruleSets) {
        this.ruleSets = ruleSets;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getScanRoot() {
        return scanRoot;
    }

    /**
     * Logger levels derived from this value are applied only during load.
     */
    public void setScanRoot(String scanRoot) {
        this.scanRoot = scanRoot;
    }

    public String getScanFilter() {
        return scanFilter;
    }

    public void setScanFilter(String scanFilter) {
        this.scanFilter = scanFilter;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String s) {
        this.exportName = s;
    }

    public String getExportPath() {
        return exportPath;
    }

    public void setExportPath(String s) {
        this.exportPath = s;
    }

    public String getImportPath() {
        return importPath;
    }

    public void setImportPath(String s) {
        this.importPath = s;
    }

    public String getImportName() {
        return importName;
    }

    public void setImportName(String s) {
        this.importName = s;
    }

    public String getCipherName() {
        return cipherName;
    }

    public void setCipherName(String s) {
        this.cipherName = s;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String s) {
        this.keyAlias = s;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean s) {
        this.strictMode = s;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean s) {
        this.logEnabled = s;
    }

    public boolean isVerifyEnabled() {
        return verifyEnabled;
    }

    public void setVerifyEnabled(boolean s) {
        this.verifyEnabled = s;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String s) {
        this.configName = s;
    }

    public String getBackupHost() {
        return backupHost;
    }

    public void setBackupHost(String s) {
        this.backupHost = s;
    }

    public String getBackupUser() {
        return backupUser;
    }

    public void setBackupUser(String s) {
        this.backupUser = s;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String s) {
        this.configPath = s;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getReportFormat() {
        return reportFormat;
    }

    public void setReportFormat(String reportFormat) {
        this.reportFormat = reportFormat;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    /**
     * Live list built in load; null until load has run.
     */
    public List<Boolean> getBooleanFlags() {
        return this.booleanFlags;
    }

    /**
     * Live list built in load, one flag per DataType constant.
     */
    public List<Boolean> getSecondaryFlags() {
        return secondaryFlags;
    }

    public int getLevelMin() {
        return levelMin;
    }

    public void setLevelMin(int levelMin) {
        this.levelMin = levelMin;
    }

    public int getLevelMax() {
        return levelMax;
    }

    public void setLevelMax(int levelMax) {
        this.levelMax = levelMax;
    }

    public int getDepthLimit() {
        return depthLimit;
    }

    public void setDepthLimit(int depthLimit) {
        this.depthLimit = depthLimit;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFullScan() {
        return fullScan;
    }

    public void setFullScan(boolean s) {
        this.fullScan = s;
    }

    public boolean isQuickScan() {
        return quickScan;
    }

    public void setQuickScan(boolean s) {
        this.quickScan = s;
    }

    public boolean isConfirmEnabled() {
        return confirmEnabled;
    }

    public void setConfirmEnabled(boolean confirmEnabled) {
        this.confirmEnabled = confirmEnabled;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public String getFilterPattern() {
        return filterPattern;
    }

    public void setFilterPattern(String s) {
        this.filterPattern = s;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    // Single-character constants get an extra XOR before decoding
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decode can change it in place without touching the
        // string passed in.
        char[] chars = s.toCharArray();
        if ((chars.length == 1)) {
            // A one-character constant is XORed with 115 here and then with 94 at index 0 in
            // decode, a combined XOR of 45.
            chars[0] = (char) (chars[0] ^ 115);
        }
        return chars;
    }

    // Decodes a stored constant in place with a five-value repeating XOR key
    private static String decode(char[] source) {
        // Works on the caller's array directly; the array is overwritten and then copied into the
        // result string.
        char[] chars = source;
        for (int i = 0, n = chars.length; i < n; i++) {
            char key;
            // The key cycles with the index; for example index 7 gives 7 % 5 = 2 and key 62, and
            // index 10 returns to key 94.
            switch (i % 5) {
                case 0:
                    key = (char) 94;
                    break;
                case 1:
                    key = (char) 49;
                    break;
                case 2:
                    key = (char) 62;
                    break;
                case 3:
                    key = (char) 95;
                    break;
                default:
                    key = (char) 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
