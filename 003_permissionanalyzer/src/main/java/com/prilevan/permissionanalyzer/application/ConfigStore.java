/*
 * Holds the application's settings as fields of one shared object and reloads them from an Eclipse
 * instance-scope preference node. In that node both each key name and each value pass through a
 * StringCipher built from encryptionKey. getInstance creates the object, which opens the node.
 * load then builds the cipher, and it must run before readSetting, writeSetting or
 * getEncryptedValue can reach stored data, because cipher stays null until then. load fills scalar
 * settings, two flag lists sized by enums and three indexed lists, linking each rule to a policy
 * entry by sequence number; key names and many defaults come from a static string table built at
 * class initialization.
 */
package com.prilevan.permissionanalyzer.application;

import com.unboundid.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.prilevan.permissionanalyzer.AppInfo;

/**
 * The constructor is private, so getInstance is the only way to get an object. The accessors below
 * read or assign only the in-memory fields and never touch the preference node.
 */
public class ConfigStore {

    /**
     * Opens the preference node named by strings[5] in instance scope. It also stores the Base64
     * text of a zero-length byte array, which load uses as the cipher key when encryptionKey is
     * blank. The cipher is not created here, so until the first load any readSetting call meets a
     * null cipher and returns its default.
     */
    private ConfigStore() {
        prefs = InstanceScope.INSTANCE.getNode(strings[ 5 ]);
        emptyBase64 = Base64.encode(new byte[ 0 ]);

    }

    /**
     * Reads strings[0] straight from the node with a null default, without the cipher. It
     * therefore returns the raw stored text, or null when the key is absent, and needs neither
     * load nor encryptionKey.
     */
    public String getRootValue() {
        return prefs.get(strings[ 0 ], null);
    }

    /**
     * Rebuilds every setting in a fixed order: the cipher first, then scalars, flag lists, policy
     * entries, shares, rules (which look up the policy entries already read), logger levels and
     * finally a default policy entry. The whole body sits in one try, so the first exception stops
     * all further reading. Fields assigned before that point keep their new values, and later
     * fields keep whatever they held before.
     */
    public void load() {

        try {
            // Records which key the cipher below is built from. A later setEncryptionKey changes
            // encryptionKey but not the cipher until load runs again.
            activeKey = encryptionKey;

            String key = encryptionKey;
            // A null or zero-length key is replaced by emptyBase64, so StringCipher receives
            // emptyBase64 in place of a null key.
            if (isBlank(key)) {
                key = emptyBase64;
            }

            // Every readSetting call below goes through this cipher, so it has to be assigned
            // before the first read.
            cipher = new StringCipher(key);

            // Chargement des préférences

            profileName = readSetting(strings[ 67 ], "");
            // Integer.parseInt throws NumberFormatException for text that is not a decimal int,
            // empty text included. When that happens, the remaining reads are skipped and control
            // goes to the outer catch.
            profileId = Integer.parseInt(readSetting(strings[ 86 ], ""));
            host = readSetting(strings[ 72 ], "");
            domain = readSetting(strings[ 42 ], "");
            // Boolean.parseBoolean gives true only for "true" in any letter case and false for
            // anything else, null included. A malformed stored flag therefore never throws here;
            // it becomes false.
            autoConnect = Boolean.parseBoolean(readSetting(strings[ 43 ], strings[ 100 ]));
            userName = readSetting(strings[ 56 ], "");
            port = Integer.parseInt(readSetting(strings[ 70 ], ""));
            timeoutSeconds = Integer.parseInt(readSetting(strings[ 144 ], ""));
            baseDn = readSetting(strings[ 73 ], "");
            bindDn = readSetting(strings[ 60 ], "");
            password = readSetting(strings[ 20 ], "");
            useSsl = Boolean.parseBoolean(readSetting(strings[ 57 ], strings[ 139 ]));
            searchRoot = readSetting(strings[ 153 ], strings[ 62 ]);
            searchFilter = readSetting(strings[ 19 ], strings[ 104 ]);
            groupAttr = readSetting(strings[ 95 ], strings[ 58 ]);
            userAttr = readSetting(strings[ 83 ], strings[ 39 ]);
            cacheEnabled = Boolean.parseBoolean(readSetting(strings[ 129 ], strings[99] ));
            trackChanges = Boolean.parseBoolean(readSetting(strings[ 98 ], strings[ 101 ]));
            logLevels = readSetting(strings[ 82 ], "");
            // Keeps the value as loaded apart from trackChanges, which setTrackChanges can change
            // later. Nothing in this class updates the copy after load.
            trackChangesCopy = trackChanges;

            searchBase = readSetting(strings[ 44 ], strings[ 37 ]);
            bindUser = readSetting(strings[ 33 ], strings[ 151 ]);
            serverUrl = readSetting(strings[ 91 ], strings[ 77 ]);
            proxyHost = readSetting(strings[ 106 ], strings[ 124 ]);
            proxyPort = readSetting(strings[ 66 ], strings[ 97 ]);
            proxyUser = readSetting(strings[ 108 ], strings[ 149 ]);
            proxyPassword = readSetting(strings[ 54 ], strings[130]);
            ldapUrl = readSetting(strings[ 26 ],strings[96]);
            
            useProxy = Boolean.parseBoolean(readSetting(strings[ 16 ], strings[ 78 ]));

            shareOnline = Boolean.parseBoolean(readSetting(strings[ 47 ], strings[107]));
            scanOnStart = Boolean.parseBoolean(readSetting(strings[ 25 ], strings[12]));
            sharePrefix = readSetting(strings[ 64 ], "");
            shareSuffix = readSetting(strings[ 146 ], "");

            // Unlike profileId, port and the other ints read with a "" default, these three fall
            // back to defaults from the string table whenever readSetting returns its default.
            threadCount = Integer.parseInt(readSetting(strings[ 10 ], strings[49]));
            batchSize = Integer.parseInt(readSetting(strings[ 111 ], strings[84]));
            queueSize = Integer.parseInt(readSetting(strings[ 14 ], strings[102]));

            // PARAMETRES DE CACHE

            cacheSize = Integer.parseInt(readSetting(strings[ 65 ], strings[55]));
            cacheDir = readSetting(strings[ 142 ], "");
            cacheTtl = Integer.parseInt(readSetting(strings[ 87 ], ""));
            cacheWarm = Boolean.parseBoolean(readSetting(strings[ 27 ],strings[6]));

            // AUTRES PARAMETRES

            verbose = Boolean.parseBoolean(readSetting(strings[ 24 ], strings[145]));
            strictMode = Boolean.parseBoolean(readSetting(strings[ 31 ], strings[36]));
            ldapEnabled = Boolean.parseBoolean(readSetting(strings[ 18 ], strings[11]));
            ldapSecure = Boolean.parseBoolean(readSetting(strings[ 8 ], strings[21]));
            retryCount = Integer.parseInt(readSetting(strings[ 117 ], ""));
            pathPrefix = readSetting(strings[ 141 ], strings[38]);
            pathTemp = readSetting(strings[ 63 ], strings[121]);
            pathSuffix = readSetting(strings[ 76 ], "");
            pathRoot = readSetting(strings[ 59 ], "");
            sizeA = Integer.parseInt(readSetting(strings[ 46 ], strings[114]));
            sizeB = Integer.parseInt(readSetting(strings[ 115 ], strings[79]));
            sizeC = Integer.parseInt(readSetting(strings[ 131 ], strings[127]));
            sizeD = Integer.parseInt(readSetting(strings[ 147 ], strings[137]));
            licensed = Boolean.parseBoolean(readSetting(strings[ 132 ],strings[88]));

            // One flag per AppContext constant, read from strings[17] followed by the index. With
            // three constants, for example, the keys are strings[17]+"0", +"1" and +"2", and list
            // position i lines up with index i of AppContext.values().
            flagsA = new ArrayList<Boolean>();
            for (int i = 0; i < AppContext.values().length; i++) {
                flagsA.add(
                        Boolean.parseBoolean(
                                readSetting(
                                        strings[ 17 ] + i, strings[81])));
            }

            // Same scheme as the list above, keyed by strings[112] plus the index, with one flag
            // per ItemType constant.
            flagsB = new ArrayList<Boolean>();
            for (int i = 0; i < ItemType.values().length; i++) {
                flagsB.add(Boolean.parseBoolean(readSetting(strings[ 112 ] + i,strings[68])));
            }

            // Chargement des politiques

            policyEntries = new ArrayList<>();
            // Reads indexes 0 through 999 and stops at the first index whose strings[133] key
            // reads blank, so stored entries must be contiguous. With data at 0, 1 and 3, only 0
            // and 1 load. The strings[133] value serves only as this presence check; no field of
            // the entry is set from it.
            for (int i = 0; i < 1000; i++) {
                if (isBlank(readSetting(strings[ 133 ] + i, ""))) {
                    break;
                }

                PolicyEntry entry = new PolicyEntry();

                // The sequence is the number that rules below use to refer to this entry.
                entry.setSequence(
                        Integer.parseInt(readSetting(strings[ 122 ] + i, "")));
                entry.setTitle(readSetting(strings[ 113 ] + i, ""));
                entry.setDescription(readSetting(strings[ 118 ] + i, ""));
                entry.setLevel(
                        Integer.parseInt(readSetting(strings[ 15 ] + i, "")));
                entry.setSource(readSetting(strings[ 109 ] + i, ""));
                entry.setTarget(readSetting(strings[ 119 ] + i, ""));
                // The stored number is used as an index into Encoding.values(). Reordering or
                // removing that enum's constants changes what old data maps to. An index outside
                // the array throws ArrayIndexOutOfBoundsException, which ends load.
                entry.setKind(
                        Encoding.values()[Integer.parseInt(readSetting(strings[ 110 ] + i, ""))]);
                // Same ordinal lookup as the kind above, into the scope enum's values().
                entry.setScope(
                        Obfuscation.values()[Integer.parseInt(readSetting( strings[ 41 ] + i, ""))]);
                entry.setVisible(
                        Boolean.parseBoolean(readSetting( strings[ 150 ] + i, strings[ 90 ])));
                entry.setEditable(
                        Boolean.parseBoolean(readSetting( strings[ 92 ] + i, strings[ 7 ])));
                entry.setSelectable(
                        Boolean.parseBoolean(readSetting(strings[ 45 ] + i, strings[ 136 ])));
                entry.setLabel(readSetting( strings[ 152 ] + i, ""));
                entry.setTooltip(readSetting( strings[ 126 ] + i, ""));
                entry.setEnabled(
                        Boolean.parseBoolean(readSetting(strings[ 116 ] + i, strings[ 123 ])));
                entry.setNote(readSetting( strings[ 51 ] + i, ""));

                // AJOUT À LA FIN
                policyEntries.add(entry);
            }

            // Chargement des partages

            shares = new ArrayList<>();
            // Shares use the same contiguous 0 to 999 scan, but here the presence value is kept
            // and becomes the share path.
            for (int i = 0; i < 1000; i++) {
                String share = readSetting( strings[ 143 ] + i, "");
                if (isBlank(share)) {
                    break;
                }

                ShareEntry p = new ShareEntry();
                p.setIndex(
                        Integer.parseInt(readSetting( strings[ 148 ] + i, "")));
                p.setPath(share);
                p.setCount(
                        Integer.parseInt(readSetting( strings[ 52 ] + i, "")));
                p.setReadable(
                        Boolean.parseBoolean(readSetting( strings[ 74 ] + i, strings[ 61 ])));
                p.setExecutable(
                        Boolean.parseBoolean(readSetting( strings[ 40 ] + i, strings[ 120 ])));
                // Ordinal lookup into Policy.values(), with the same range rule as the entry kind.
                p.setPolicy(
                        Policy.values()[Integer.parseInt(readSetting( strings[ 89 ] + i, ""))]);
                p.setWritable(
                        Boolean.parseBoolean(readSetting( strings[ 85 ] + i, strings[ 140 ])));
                p.setHidden(
                        Boolean.parseBoolean(readSetting( strings[ 103 ] + i, strings[ 135 ])));
                p.setModified(
                        Boolean.parseBoolean(readSetting(strings[ 50 ] + i, strings[ 125 ])));
                p.setLocked(
                        Boolean.parseBoolean(readSetting(strings[ 69 ] + i,strings[34])));
                p.setMode(readSetting(strings[ 9 ] + i, strings[75]));
                p.setOwner(readSetting(strings[ 93 ] + i, ""));
                p.setGroup(readSetting(strings[ 22 ] + i, ""));
                p.setComment(readSetting(strings[ 30 ] + i, ""));
                p.setEnabled(
                        Boolean.parseBoolean(readSetting( strings[ 53 ] + i, strings[80])));
                shares.add(p);
            }

            // Chargement des règles
            rules = new ArrayList<>();
            // Rules use the same scan, and the presence value becomes the rule name. They are read
            // after policyEntries because each rule refers to a policy entry by sequence.
            for (int i = 0; i < 1000; i++) {
                String rule = readSetting( strings[ 128 ] + i, "");
                if (isBlank(rule)) {
                    break;
                }

                // Désérialisation
                RuleEntry r = new RuleEntry();
                r.setCount(
                        Integer.parseInt(readSetting( strings[ 23 ] + i, "")));
                r.setName(rule);

                // RÉFÉRENCE À L'ÉLÉMENT
                int policyNumber = Integer.parseInt(readSetting( strings[ 35 ] + i, ""));
                // Links the rule to the first loaded entry whose sequence equals the stored
                // number; with no match, setConfig is not called for this rule. The default entry
                // added further down does not exist yet, so when no entries were stored, a rule
                // pointing at sequence 0 finds nothing.
                for (PolicyEntry config : policyEntries) {
                    if (config.getSequence() == policyNumber) {
                        r.setConfig(config);
                        break;
                    }
                }

                // Category and Priority are found by constant name through valueOf. That throws
                // IllegalArgumentException for an unknown name and NullPointerException for null,
                // and either one ends load at the outer catch.
                r.setCategory(Category.valueOf(readSetting( strings[ 94 ] + i, "")));
                r.setSeverity(Priority.valueOf(readSetting( strings[ 134 ] + i, "")));
                r.setActive(Boolean.parseBoolean(readSetting( strings[ 71 ] + i, strings[28])));
                rules.add(r);
            }

            // Reached only when every read above succeeded, since an earlier exception jumps
            // straight to the outer catch.
            ReportCache.clear();
            // Chargement des paramètres de debogagge
            if (logLevels.length() > 0) {
                // Each piece of logLevels yields a logger name at index 0 and a level name at
                // index 1. Level.parse accepts a standard level name or an integer and throws
                // IllegalArgumentException otherwise, which reaches the outer catch.
                String[] levels = logLevels.split("");
                for (String string : levels) {
                    if (string.contains("")) {
                        String loggerName = string.split("")[0];
                        String levelName = string.split("")[1];
                        logger.info(
                                strings[105] + loggerName +strings[138]
                                        + levelName);
                        // The change is logged through this class's logger first and then applied
                        // to the java.util.logging logger with that name.
                        java.util.logging.Logger.getLogger(loggerName).setLevel(Level.parse(
                                levelName));
                    }
                }
            }

            // Ajout d'une entrée par défaut
            if (policyEntries.isEmpty()) {
                // Runs only when no policy entry was stored, so a successful pass leaves at least
                // this one entry. It gets sequence 0, level 389, an empty target and the PLAIN and
                // SIMPLE constants; title, description and source come from AppInfo. A failure
                // here is only logged, so load still finishes, possibly with an empty list.
                try {
                PolicyEntry entry = new PolicyEntry();
                entry.setSequence(0);
                entry.setTitle(AppInfo.getDefaultTitle());
                entry.setDescription(AppInfo.getDefaultTitle());
                entry.setLevel(389);
                entry.setSource(AppInfo.getSourcePrefix()+""+AppInfo.getSourceSuffix());
                entry.setTarget("");
                entry.setKind(Encoding.PLAIN);
                entry.setScope(Obfuscation.SIMPLE);
                policyEntries.add(entry);
                }catch (Exception e) {
                logger.error(strings[13] + e.getMessage(), e);
                }
            }

        } catch (Exception e) {
            // Any exception from the reads above lands here: the user sees an error dialog with
            // the exception message, and the full exception is logged. load itself returns
            // normally, so its caller cannot tell from the call that reading failed.
            MessageDialogs.showMessage(SWT.ICON_ERROR, strings[29], strings[48] + e.getMessage());

            logger.error(strings[32]+ e.getMessage(), e);
        }
    }

    /**
     * Encrypts the fixed text strings[1] with the cipher from the last load when encryptionKey is
     * non-blank. The blank check uses the current key while the cipher reflects activeKey, so the
     * two can differ after setEncryptionKey. Returns strings[2] when encryption throws, including
     * with a null cipher before any load, and strings[4] when the key is blank.
     */
    public String getEncryptedValue() {
        try {
            if (!isBlank(encryptionKey)) {
                return cipher.encrypt(strings[1]);
            }
        } catch (Exception e) {
            logger.error(strings[3] + e.getMessage(), e);            
            return strings[2];
        }
        return strings[4];
    }

    // Lire un paramètre depuis l'instance

    private String readSetting(String attribute, String value) {
        // Finds the stored key by encrypting the plain attribute name, then decrypts the value
        // held under it. A NullPointerException anywhere in this chain, such as from a cipher not
        // yet built by load, returns the default without logging. Any other exception is logged
        // with the attribute name and also returns the default, so callers never get an exception
        // from here.
        try {
            return cipher.decrypt(prefs.get(cipher.encrypt(attribute), null));

        } catch (NullPointerException e) {
            
            return value ;
            
        } catch (Exception e) {
            logger.error(strings[155] + attribute + strings[154] + e.getMessage(), e);
            return value ;
        }
    }

    /**
     * Creates the object on the first call and returns that same object afterwards. Creation does
     * not call load, so a fresh object has null policy, share, rule and flag lists and zero or
     * null settings until load runs.
     */
    public static ConfigStore getInstance() {
        try {
            if (instance == null) {
                instance = new ConfigStore();
            }
        } catch (NullPointerException e) {
            throw e;
        }
        return instance;
    }

    public void syncUi(boolean b) {
        // Runs a ProgressDialogLauncher, given this store and the flag, on the SWT display thread
        // through syncExec. syncExec blocks the caller until the runnable finishes; when called
        // from the display thread itself, it runs the runnable at once.
        Display.getDefault().syncExec(new ProgressDialogLauncher(this, b));
    }

    // Ajout d'un auditeur d'événements de notification

    public void addListener(ScanListener listener) {
        // The list is an ArrayList, so adding the same listener twice keeps it twice.
        // removeListener drops only the first occurrence, matched with equals.
        listeners.add(listener);
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    private boolean isBlank(String s) {
        try {
            // Only null and zero-length text count as blank. Text made of spaces is not blank, so
            // a stored value of spaces counts as present in the scans in load.
            if (s == null || s.length() == 0) {
                return true;
            }
        } catch (NullPointerException e) {
            throw e;
        }
        return false;
    }

    final void writeSetting(String attribute, String value) throws Exception {
        // Stores name and value in the encrypted form that readSetting expects, both passed
        // through the cipher. A value written here reads back only while the cipher is built from
        // the same key. Before the first load the cipher is null and this throws
        // NullPointerException to the caller. put changes the node in memory; this method does not
        // flush it.
        prefs.put(cipher.encrypt(attribute), cipher.encrypt(value));

    }

    public List<PolicyEntry> getPolicyEntries() {
        // Returns the live list, not a copy, so a caller that adds or removes entries changes what
        // this store holds. The next load replaces the list with a new one.
        return policyEntries;
    }

    public void setPolicyEntries(List<PolicyEntry> policyEntries) {
        // Keeps the caller's list itself; the next load replaces it with a freshly read one.
        this.policyEntries = policyEntries;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean useCache) {
        this.cacheEnabled = useCache;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        // Changes only the key field. The cipher is rebuilt from it on the next load, so
        // readSetting and writeSetting keep using the old key until then.
        this.encryptionKey = encryptionKey;
    }

    public boolean isTrackChanges() {
        // Returns the current value, which setTrackChanges may have changed; the value as loaded
        // stays in trackChangesCopy.
        return trackChanges;
    }

    public void setTrackChanges(boolean trackChanges) {
        this.trackChanges = trackChanges;
    }

    public List<ShareEntry> getShares() {
        // Live list, as with getPolicyEntries; the next load replaces it.
        return shares;
    }

    public void setShares(List<ShareEntry> shares) {
        this.shares = shares;
    }

    public List<RuleEntry> getRules() {
        // Live list of rules, each linked by reference to an entry of policyEntries from the same
        // load.
        return rules;
    }

    public void setRules(List<RuleEntry> rules) {
        this.rules = rules;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogLevels() {
        return logLevels;
    }

    public void setLogLevels(String logLevels) {
        this.logLevels = logLevels;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getBindUser() {
        return bindUser;
    }

    public void setBindUser(String bindUser) {
        this.bindUser = bindUser;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public String getPathSuffix() {
        return pathSuffix;
    }

    public void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    public String getPathRoot() {
        return pathRoot;
    }

    public void setPathRoot(String pathRoot) {
        this.pathRoot = pathRoot;
    }

    public String getPathTemp() {
        return pathTemp;
    }

    public void setPathTemp(String pathTemp) {
        this.pathTemp = pathTemp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getBindDn() {
        return bindDn;
    }

    public void setBindDn(String bindDn) {
        this.bindDn = bindDn;
    }

    public String getSearchRoot() {
        return searchRoot;
    }

    public void setSearchRoot(String searchRoot) {
        this.searchRoot = searchRoot;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isShareOnline() {
        return shareOnline;
    }

    public void setShareOnline(boolean shareOnline) {
        this.shareOnline = shareOnline;
    }

    public String getGroupAttr() {
        return groupAttr;
    }

    public void setGroupAttr(String groupAttr) {
        this.groupAttr = groupAttr;
    }

    public String getUserAttr() {
        return userAttr;
    }

    public void setUserAttr(String userAttr) {
        this.userAttr = userAttr;
    }

    public String getLdapUrl() {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapServerUrl) {
        this.ldapUrl = ldapServerUrl;
    }

    public boolean isLdapEnabled() {
        return ldapEnabled;
    }

    public void setLdapEnabled(boolean ldapEnabled) {
        this.ldapEnabled = ldapEnabled;
    }

    public boolean isLdapSecure() {
        return ldapSecure;
    }

    public void setLdapSecure(boolean ldapSecureEnabled) {
        this.ldapSecure = ldapSecureEnabled;
    }

    public List<Boolean> getFlagsA() {
        // There is no setter for either flag list. Each load replaces the list, and callers can
        // change elements through the returned reference.
        return flagsA;
    }

    public List<Boolean> getFlagsB() {
        return flagsB;
    }

    public int getSizeA() {
        return sizeA;
    }

    public void setSizeA(int sizeA) {
        this.sizeA = sizeA;
    }

    public int getSizeB() {
        return sizeB;
    }

    public void setSizeB(int sizeB) {
        this.sizeB = sizeB;
    }

    public int getSizeC() {
        return sizeC;
    }

    public void setSizeC(int sizeC) {
        this.sizeC = sizeC;
    }

    public int getSizeD() {
        return sizeD;
    }

    public void setSizeD(int sizeD) {
        this.sizeD = sizeD;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isScanOnStart() {
        return scanOnStart;
    }

    public void setScanOnStart(boolean scanOnStart) {
        this.scanOnStart = scanOnStart;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean b) {
        licensed = b;
    }

    public String getSharePrefix() {
        return sharePrefix;
    }

    public void setSharePrefix(String sharePrefix) {
        this.sharePrefix = sharePrefix;
    }

    public String getShareSuffix() {
        return shareSuffix;
    }

    public void setShareSuffix(String shareSuffix) {
        this.shareSuffix = shareSuffix;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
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

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public int getCacheTtl() {
        return cacheTtl;
    }

    public void setCacheTtl(int cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public boolean isCacheWarm() {
        return cacheWarm;
    }

    public void setCacheWarm(boolean cacheWarm) {
        this.cacheWarm = cacheWarm;
    }


    // NOEUD DES PREFERENCES D'INSTANCE.
    IEclipsePreferences prefs;

    /**
     * Filled by load from contiguous indexed keys. When none are stored, it holds one default
     * entry with sequence 0.
     */
    List<PolicyEntry> policyEntries;

    String profileName;
    int profileId;
    String host;
    String domain;
    boolean autoConnect;
    String userName;
    int port;
    int timeoutSeconds;
    String baseDn;
    String bindDn;
    String password;
    boolean useSsl;
    String searchRoot;
    String searchFilter;
    String groupAttr;
    String userAttr;
    boolean cacheEnabled;
    boolean trackChanges;
    boolean trackChangesCopy;
    String logLevels;

    String searchBase;
    String bindUser;
    String serverUrl;
    String proxyHost;
    String proxyPort;
    String proxyUser;
    String proxyPassword;
    String ldapUrl;
    boolean useProxy;

    // Autres paramètres

    boolean verbose;
    String pathPrefix;
    String pathSuffix;
    String pathRoot;
    String pathTemp;
    boolean strictMode;
    int retryCount;
    boolean shareOnline;
    boolean ldapEnabled;
    boolean ldapSecure;
    List<ShareEntry> shares;
    List<RuleEntry> rules;

    boolean scanOnStart;

    // Paramètres des partages

    String sharePrefix;
    String shareSuffix;

    // LISTE DES ÉCOUTEURS D'ÉVÉNEMENTS DE NOTIFICATION.
    List<ScanListener> listeners = new ArrayList<>();

    /**
     * Starts as zero-length text, so until setEncryptionKey is called, load builds the cipher from
     * emptyBase64.
     */
    String encryptionKey = "";
    /**
     * The key load last built the cipher from; it is assigned only in load.
     */
    String activeKey = "";

    // Paramètres avanCés

    int threadCount;
    int batchSize;
    int queueSize;

    // Paramètres des caches

    int cacheSize;
    String cacheDir;
    int cacheTtl;
    boolean cacheWarm;

    int sizeA;
    int sizeB;
    int sizeC;
    int sizeD;

    boolean licensed;

    // Objet permettant de chiffrer et de déchiffrer des données.
    StringCipher cipher;

    // Instance du gestionnaire

    private static ConfigStore instance;

    private static final String rootKey;

    private static final String emptyKey;

    // Base64 empty

    String emptyBase64;

    List<Boolean> flagsA;
    List<Boolean> flagsB;

    private static final String cryptoKey;

    /**
     * Public and assigned once in the static initializer, so other classes can read it without an
     * instance.
     */
    public static final String versionKey;

    public static int instanceObfuscationMode;

    // ------------------------------------------------------
    // TABLE DES CHAINES DE CARACTERES
    // ------------------------------------------------------

    private static final String[] strings;

    static {

        // Runs once at class initialization, before any instance exists, so the table is complete
        // when the constructor reads strings[5]. Static initializers run in textual order, so
        // logger below is assigned after this block; decodeString does not use it.
        cryptoKey = decodeString(stringToChars(""));
        rootKey = decodeString(stringToChars(""));
        emptyKey = decodeString(stringToChars(""));
        versionKey = decodeString(stringToChars(""));

        // Every key name, default and message in this class is looked up by fixed position in this
        // array. Inserting or removing an element shifts every later index and changes what each
        // lookup returns, so new values belong at the end.
        strings = new String[] { 
                decodeString(stringToChars("")),                // 0
                decodeString(stringToChars("")),                // 1
                decodeString(stringToChars("")),                // 2
                decodeString(stringToChars("")),                // 3
                decodeString(stringToChars("")),                // 4
                decodeString(stringToChars("")),                // 5
                decodeString(stringToChars("")),                // 6
                decodeString(stringToChars("")),                // 7
                decodeString(stringToChars("")),                // 8
                decodeString(stringToChars("")),                // 9
                decodeString(stringToChars("")),                // 10
                decodeString(stringToChars("")),                // 11
                decodeString(stringToChars("")),                // 12
                decodeString(stringToChars("")),                // 13
                decodeString(stringToChars("")),                // 14
                decodeString(stringToChars("")),                // 15
                decodeString(stringToChars("")),                // 16
                decodeString(stringToChars("")),                // 17
                decodeString(stringToChars("")),                // 18
                decodeString(stringToChars("")),                // 19
                decodeString(stringToChars("")),                // 20
                decodeString(stringToChars("")),                // 21
                decodeString(stringToChars("")),                // 22
                decodeString(stringToChars("")),                // 23
                decodeString(stringToChars("")),                // 24
                decodeString(stringToChars("")),                // 25
                decodeString(stringToChars("")),                // 26
                decodeString(stringToChars("")),                // 27
                decodeString(stringToChars("")),                // 28
                decodeString(stringToChars("")),                // 29
                decodeString(stringToChars("")),                // 30
                decodeString(stringToChars("")),                // 31
                decodeString(stringToChars("")),                // 32
                decodeString(stringToChars("")),                // 33
                decodeString(stringToChars("")),                // 34
                decodeString(stringToChars("")),                // 35
                decodeString(stringToChars("")),                // 36
                decodeString(stringToChars("")),                // 37
                decodeString(stringToChars("")),                // 38
                decodeString(stringToChars("")),                // 39
                decodeString(stringToChars("")),                // 40
                decodeString(stringToChars("")),                // 41
                decodeString(stringToChars("")),                // 42
                decodeString(stringToChars("")),                // 43
                decodeString(stringToChars("")),                // 44
                decodeString(stringToChars("")),                // 45
                decodeString(stringToChars("")),                // 46
                decodeString(stringToChars("")),                // 47
                decodeString(stringToChars("")),                // 48
                decodeString(stringToChars("")),                // 49
                decodeString(stringToChars("")),                // 50
                decodeString(stringToChars("")),                // 51
                decodeString(stringToChars("")),                // 52
                decodeString(stringToChars("")),                // 53
                decodeString(stringToChars("")),                // 54
                decodeString(stringToChars("")),                // 55
                decodeString(stringToChars("")),                // 56
                decodeString(stringToChars("")),                // 57
                decodeString(stringToChars("")),                // 58
                decodeString(stringToChars("")),                // 59
                decodeString(stringToChars("")),                // 60
                decodeString(stringToChars("")),                // 61
                decodeString(stringToChars("")),                // 62
                decodeString(stringToChars("")),                // 63
                decodeString(stringToChars("")),                // 64
                decodeString(stringToChars("")),                // 65
                decodeString(stringToChars("")),                // 66
                decodeString(stringToChars("")),                // 67
                decodeString(stringToChars("")),                // 68
                decodeString(stringToChars("")),                // 69
                decodeString(stringToChars("")),                // 70
                decodeString(stringToChars("")),                // 71
                decodeString(stringToChars("")),                // 72
                decodeString(stringToChars("")),                // 73
                decodeString(stringToChars("")),                // 74
                decodeString(stringToChars("")),                // 75
                decodeString(stringToChars("")),                // 76
                decodeString(stringToChars("")),                // 77
                decodeString(stringToChars("")),                // 78
                decodeString(stringToChars("")),                // 79
                decodeString(stringToChars("")),                // 80
                decodeString(stringToChars("")),                // 81
                decodeString(stringToChars("")),                // 82
                decodeString(stringToChars("")),                // 83
                decodeString(stringToChars("")),                // 84
                decodeString(stringToChars("")),                // 85
                decodeString(stringToChars("")),                // 86
                decodeString(stringToChars("")),                // 87
                decodeString(stringToChars("")),                // 88
                decodeString(stringToChars("")),                // 89
                decodeString(stringToChars("")),                // 90
                decodeString(stringToChars("")),                // 91
                decodeString(stringToChars("")),                // 92
                decodeString(stringToChars("")),                // 93
                decodeString(stringToChars("")),                // 94
                decodeString(stringToChars("")),                // 95
                decodeString(stringToChars("")),                // 96
                decodeString(stringToChars("")),                // 97
                decodeString(stringToChars("")),                // 98
                decodeString(stringToChars("")),                // 99
                decodeString(stringToChars("")),                // 100
                decodeString(stringToChars("")),                // 101
                decodeString(stringToChars("")),                // 102
                decodeString(stringToChars("")),                // 103
                decodeString(stringToChars("")),                // 104
                decodeString(stringToChars("")),                // 105
                decodeString(stringToChars("")),                // 106
                decodeString(stringToChars("")),                // 107
                decodeString(stringToChars("")),                // 108
                decodeString(stringToChars("")),                // 109
                decodeString(stringToChars("")),                // 110
                decodeString(stringToChars("")),                // 111
                decodeString(stringToChars("")),                // 112
                decodeString(stringToChars("")),                // 113
                decodeString(stringToChars("")),                // 114
                decodeString(stringToChars("")),                // 115
                decodeString(stringToChars("")),                // 116
                decodeString(stringToChars("")),                // 117
                decodeString(stringToChars("")),                // 118
                decodeString(stringToChars("")),                // 119
                decodeString(stringToChars("")),                // 120
                decodeString(stringToChars("")),                // 121
                decodeString(stringToChars("")),                // 122
                decodeString(stringToChars("")),                // 123
                decodeString(stringToChars("")),                // 124
                decodeString(stringToChars("")),                // 125
                decodeString(stringToChars("")),                // 126
                decodeString(stringToChars("")),                // 127
                decodeString(stringToChars("")),                // 128
                decodeString(stringToChars("")),                // 129
                decodeString(stringToChars("")),                // 130
                decodeString(stringToChars("")),                // 131
                decodeString(stringToChars("")),                // 132
                decodeString(stringToChars("")),                // 133
                decodeString(stringToChars("")),                // 134
                decodeString(stringToChars("")),                // 135
                decodeString(stringToChars("")),                // 136
                decodeString(stringToChars("")),                // 137
                decodeString(stringToChars("")),                // 138
                decodeString(stringToChars("")),                // 139
                decodeString(stringToChars("")),                // 140
                decodeString(stringToChars("")),                // 141
                decodeString(stringToChars("")),                // 142
                decodeString(stringToChars("")),                // 143
                decodeString(stringToChars("")),                // 144
                decodeString(stringToChars("")),                // 145
                decodeString(stringToChars("")),                // 146
                decodeString(stringToChars("")),                // 147
                decodeString(stringToChars("")),                // 148
                decodeString(stringToChars("")),                // 149
                decodeString(stringToChars("")),                // 150
                decodeString(stringToChars("")),                // 151
                decodeString(stringToChars("")),                // 152
                decodeString(stringToChars("")),                // 153
                decodeString(stringToChars("")),                // 154
                decodeString(stringToChars("")),                // 155
            };
    }

    // JOURNALISATION
    static Logger logger = LoggerFactory.getLogger(ConfigStore.class.getName());

    // ------------------------------------------------------
    // MéTHODES UTILITAIRES DE DéCHIFFREMENT
    // ------------------------------------------------------

    private static char[] stringToChars(String input) {
        // Copies the text into a new char array. Only when the text is exactly one character long
        // is that character XORed with 0x3a before decodeString applies its own mask, so for
        // one-char input the net mask at index 0 is 102 ^ 58 = 92. Empty input gives an empty
        // array.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[ 0 ] ^= 0x3a;
        }
        return chars;
    }

    // XOR de chaque caractère avec une clé cyclique de cinq valeurs
    private static String decodeString(char[] data) {
        // XORs each char in place with a key chosen by its index modulo 5, cycling through 102,
        // 91, 113, 15 and 58. For example, index 7 gives 7 % 5 = 2, so that char is XORed with
        // 113. Since XOR is its own inverse, running the same pass twice restores the input.
        int i = 0;
        while (i < data.length) {
            char keyByte;
            int mod = i % 5;
            if (mod == 0) {
                keyByte = 102;
            } else if (mod == 1) {
                keyByte = 91;
            } else if (mod == 2) {
                keyByte = 113;
            } else if (mod == 3) {
            	keyByte = 15;
            } else {
            	keyByte = 58;
            }
            // The cast keeps the result within a char. Every key is below 128, so only the low
            // seven bits of each char can change.
            data[i] = (char) (data[i] ^ keyByte);
            i++;
        }

        // intern returns the pooled String for these contents, so equal values share one object.
        // new String copies the array, so the array changed in place is not kept.
        return new String(data).intern();
    }
}
