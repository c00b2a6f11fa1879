/*
 * Holds the application's settings as one shared object, loaded from an Eclipse instance-scope
 * preference node in which both keys and values are stored encrypted by an AesCipher. loadSettings
 * builds the cipher from the current text, then reads scalar settings, two flag lists and three
 * indexed lists through getSetting. The ScanRule list is linked to ScanSettings entries by their
 * order number, so it has to be read after the entries. Every key name comes from a static string
 * table that is filled when the class loads. Callers then read and change the loaded values
 * through plain getters and setters.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapServiceImpl;
import com.unboundid.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton: the private constructor is reached only through getInstance, so all callers share one
 * preference node, one cipher and one set of loaded values.
 */
public class PermissionSettings {

	public static final String sharedText = decode(toChars(""));
	public static int guard;
	/**
	 * String table used for preference keys, defaults and messages; the static block fills all 133
	 * slots before any instance or static method can use it.
	 */
	private static final String[] strings = new String[133];

	static {
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[28] = decode(toChars(""));
		strings[29] = decode(toChars(""));
		strings[30] = decode(toChars(""));
		strings[31] = decode(toChars(""));
		strings[32] = decode(toChars(""));
		strings[33] = decode(toChars(""));
		strings[34] = decode(toChars(""));
		strings[35] = decode(toChars(""));
		strings[36] = decode(toChars(""));
		strings[37] = decode(toChars(""));
		strings[38] = decode(toChars(""));
		strings[39] = decode(toChars(""));
		strings[40] = decode(toChars(""));
		strings[41] = decode(toChars(""));
		strings[42] = decode(toChars(""));
		strings[43] = decode(toChars(""));
		strings[44] = decode(toChars(""));
		strings[45] = decode(toChars(""));
		strings[46] = decode(toChars(""));
		strings[47] = decode(toChars(""));
		strings[48] = decode(toChars(""));
		strings[49] = decode(toChars(""));
		strings[50] = decode(toChars(""));
		strings[51] = decode(toChars(""));
		strings[52] = decode(toChars(""));
		strings[53] = decode(toChars(""));
		strings[54] = decode(toChars(""));
		strings[55] = decode(toChars(""));
		strings[56] = decode(toChars(""));
		strings[57] = decode(toChars(""));
		strings[58] = decode(toChars(""));
		strings[59] = decode(toChars(""));
		strings[60] = decode(toChars(""));
		strings[61] = decode(toChars(""));
		strings[62] = decode(toChars(""));
		strings[63] = decode(toChars(""));
		strings[64] = decode(toChars(""));
		strings[65] = decode(toChars(""));
		strings[66] = decode(toChars(""));
		strings[67] = decode(toChars(""));
		strings[68] = decode(toChars(""));
		strings[69] = decode(toChars(""));
		strings[70] = decode(toChars(""));
		strings[71] = decode(toChars(""));
		strings[72] = decode(toChars(""));
		strings[73] = decode(toChars(""));
		strings[74] = decode(toChars(""));
		strings[75] = decode(toChars(""));
		strings[76] = decode(toChars(""));
		strings[77] = decode(toChars(""));
		strings[78] = decode(toChars(""));
		strings[79] = decode(toChars(""));
		strings[80] = decode(toChars(""));
		strings[81] = decode(toChars(""));
		strings[82] = decode(toChars(""));
		strings[83] = decode(toChars(""));
		strings[84] = decode(toChars(""));
		strings[85] = decode(toChars(""));
		strings[86] = decode(toChars(""));
		strings[87] = decode(toChars(""));
		strings[88] = decode(toChars(""));
		strings[89] = decode(toChars(""));
		strings[90] = decode(toChars(""));
		strings[91] = decode(toChars(""));
		strings[92] = decode(toChars(""));
		strings[93] = decode(toChars(""));
		strings[94] = decode(toChars(""));
		strings[95] = decode(toChars(""));
		strings[96] = decode(toChars(""));
		strings[97] = decode(toChars(""));
		strings[98] = decode(toChars(""));
		strings[99] = decode(toChars(""));
		strings[100] = decode(toChars(""));
		strings[101] = decode(toChars(""));
		strings[102] = decode(toChars(""));
		strings[103] = decode(toChars(""));
		strings[104] = decode(toChars(""));
		strings[105] = decode(toChars(""));
		strings[106] = decode(toChars(""));
		strings[107] = decode(toChars(""));
		strings[108] = decode(toChars(""));
		strings[109] = decode(toChars(""));
		strings[110] = decode(toChars(""));
		strings[111] = decode(toChars(""));
		strings[112] = decode(toChars(""));
		strings[113] = decode(toChars(""));
		strings[114] = decode(toChars(""));
		strings[115] = decode(toChars(""));
		strings[116] = decode(toChars(""));
		strings[117] = decode(toChars(""));
		strings[118] = decode(toChars(""));
		strings[119] = decode(toChars(""));
		strings[120] = decode(toChars(""));
		strings[121] = decode(toChars(""));
		strings[122] = decode(toChars(""));
		strings[123] = decode(toChars(""));
		strings[124] = decode(toChars(""));
		strings[125] = decode(toChars(""));
		strings[126] = decode(toChars(""));
		strings[127] = decode(toChars(""));
		strings[128] = decode(toChars(""));
		strings[129] = decode(toChars(""));
		strings[130] = decode(toChars(""));
		strings[131] = decode(toChars(""));
		strings[132] = decode(toChars(""));
	}

	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static PermissionSettings instance;
	IEclipsePreferences preferences;
	List<ScanSettings> entries = new ArrayList<>();
	/**
	 * Rebuilt on every loadSettings from text; getSetting, putSetting and getCheckValue all use
	 * it, so any of them called before the first load meets a null cipher.
	 */
	AesCipher codec;
	String text = "";
	/**
	 * Holds the text value that the latest loadSettings built its cipher from, so it can be
	 * compared with text changed afterwards.
	 */
	String previousText = "";
	String profileName;
	int port;
	String host;
	String user;
	/**
	 * Fallback cipher input for when text is blank; it is the Base64 form of a zero-length byte
	 * array.
	 */
	String emptyBase64;

	boolean enabled;
	// what loadSettings reads for flags that are not stored yet: their defaults
	List<Boolean> boolFlags = new ArrayList<>(Collections.nCopies(HelpContext.values().length, Boolean.parseBoolean(strings[122])));
	List<Boolean> checkFlags = new ArrayList<>(Collections.nCopies(DataType.values().length, Boolean.parseBoolean(strings[70])));

	private static final String hiddenText = decode(toChars(""));
	private static final String spareText = decode(toChars(""));
	private static final String extraText = decode(toChars(""));

	String serverAddress;
	int timeout;
	int maxRetries;
	String realm;
	String identity;
	String password;
	boolean verbose;
	String secret;
	String address;
	String signature;
	String hash;
	boolean sharedKey;
	boolean autoConnect;
	/**
	 * Snapshot of autoConnect taken during loadSettings, so a later setAutoConnect can be compared
	 * with the value as loaded.
	 */
	boolean lastAutoConnect;
	String summary;
	String description;
	String title;
	String subtitle;
	String notes;
	String tags;
	String path;
	String owner;
	String label;
	boolean active;
	boolean visible;
	boolean autoSave;
	boolean autoStart;
	int mode;
	String filter;
	String order;
	String query;
	String sort;
	boolean strictMode;
	int depth;
	int level;
	int limit;
	int count;
	boolean debug;
	boolean locked;
	boolean ready;

	/**
	 * Reads the preference node directly with a plain table key and does not go through the
	 * cipher, so the value comes back exactly as it is stored and is null when absent.
	 */
	public String getStoredToken() {
		return preferences.get(strings[132], null);
	}
	static Logger log = LoggerFactory.getLogger(PermissionSettings.class.getName());

	/**
	 * Only opens the preference node and prepares the fallback key input; no setting is read until
	 * loadSettings is called.
	 */
	private PermissionSettings() {
		preferences = InstanceScope.INSTANCE.getNode(strings[0]);
		emptyBase64 = Base64.encode(new byte[] {});
	}

    /**
     * Reads every setting in a fixed order under one try block. The first exception from parsing,
     * enum lookup or array indexing stops the rest of the load: fields not reached yet keep their
     * previous values, an error dialog is shown and the error is logged.
     */
    public void loadSettings() {
		try {
			// Remembers the text this load is based on before the cipher is replaced.
			this.previousText = this.text;
			String base64 = this.text;
			if (this.isBlank(base64)) {
				base64 = this.emptyBase64;
			}
			// A new cipher on every call means that changing text and then reloading reads the
			// node under the new key; values written under another key are not found.
			this.codec = new AesCipher(base64);
			this.profileName = this.getSetting(strings[126], "");
			// The integer settings read with an empty default need a stored value.
			// Integer.parseInt("") throws NumberFormatException, and that aborts the load at this
			// point.
			this.port = Integer.parseInt(this.getSetting(strings[22], ""));
			this.host = this.getSetting(strings[64], "");
			this.user = this.getSetting(strings[36], "");

			// Boolean.parseBoolean maps anything other than a case-insensitive "true" to false, so
			// a corrupt stored value reads as false rather than failing.
			this.enabled = Boolean.parseBoolean(this.getSetting(strings[90], strings[127]));
			this.serverAddress = this.getSetting(strings[5], "");
			this.timeout = Integer.parseInt(this.getSetting(strings[62], ""));
			this.maxRetries = Integer.parseInt(this.getSetting(strings[82], ""));
			this.realm = this.getSetting(strings[38], "");
			this.identity = this.getSetting(strings[123], "");
			this.password = this.getSetting(strings[128], "");
			this.verbose = Boolean.parseBoolean(this.getSetting(strings[91], strings[109]));
			this.secret = this.getSetting(strings[42], strings[40]);
			this.address = this.getSetting(strings[30], strings[112]);
			this.signature = this.getSetting(strings[97], strings[18]);
			this.hash = this.getSetting(strings[113], strings[32]);
			this.sharedKey = Boolean.parseBoolean(this.getSetting(strings[69], strings[95]));
			this.autoConnect = Boolean.parseBoolean(this.getSetting(strings[17], strings[33]));
			this.summary = this.getSetting(strings[37], "");
			// Taken right after autoConnect is read, so both fields agree just after a load.
			this.lastAutoConnect = this.autoConnect;
			this.description = this.getSetting(strings[44], strings[94]);
			this.title = this.getSetting(strings[51], strings[67]);
			this.subtitle = this.getSetting(strings[25], strings[56]);
			this.notes = this.getSetting(strings[59], strings[60]);
			this.tags = this.getSetting(strings[114], strings[106]);
			this.path = this.getSetting(strings[31], strings[46]);
			this.owner = this.getSetting(strings[115], strings[8]);
			this.label = this.getSetting(strings[12], strings[50]);
			this.active = Boolean.parseBoolean(this.getSetting(strings[16], strings[72]));
			this.locked = Boolean.parseBoolean(this.getSetting(strings[71], strings[77]));
			this.ready = Boolean.parseBoolean(this.getSetting(strings[49], strings[23]));
			this.visible = Boolean.parseBoolean(this.getSetting(strings[88], strings[124]));
			this.autoSave = Boolean.parseBoolean(this.getSetting(strings[28], strings[34]));
			this.autoStart = Boolean.parseBoolean(this.getSetting(strings[117], strings[104]));
			this.strictMode = Boolean.parseBoolean(this.getSetting(strings[86], strings[15]));
			this.mode = Integer.parseInt(this.getSetting(strings[111], ""));
			this.filter = this.getSetting(strings[84], strings[74]);
			this.order = this.getSetting(strings[57], strings[43]);
			this.query = this.getSetting(strings[108], "");
			this.sort = this.getSetting(strings[24], "");
			this.depth = Integer.parseInt(this.getSetting(strings[27], strings[100]));
			this.level = Integer.parseInt(this.getSetting(strings[83], strings[63]));
			this.limit = Integer.parseInt(this.getSetting(strings[21], strings[73]));
			this.count = Integer.parseInt(this.getSetting(strings[10], strings[107]));
			this.debug = Boolean.parseBoolean(this.getSetting(strings[96], strings[98]));
			// The flag lists are replaced rather than cleared, so a list obtained earlier from
			// getBoolFlags or getCheckFlags no longer reflects the settings after a reload. Keys
			// are the table prefix followed by the index, e.g. prefix plus "3" for the fourth
			// flag.
			this.boolFlags = new ArrayList<>();
			for (int i = 0; i < HelpContext.values().length; i++) {
				this.boolFlags.add(Boolean.parseBoolean(this.getSetting(strings[81] + i, strings[122])));
			}
			this.checkFlags = new ArrayList<>();
			for (int j = 0; j < DataType.values().length; j++) {
				this.checkFlags.add(Boolean.parseBoolean(this.getSetting(strings[66] + j, strings[70])));
			}
			// indexed entries are read until the first blank key, at most 1000 of each kind
			this.entries = new ArrayList<>();
			int i = 0;
			while (i < 0x3E8 && !this.isBlank(this.getSetting(strings[53] + i, ""))) { 
				ScanSettings scanSettings = new ScanSettings();
				scanSettings.setOrder(Integer.parseInt(this.getSetting(strings[35] + i, "")));
				scanSettings.setLabel(this.getSetting(strings[19] + i, ""));
				scanSettings.setDescription(this.getSetting(strings[41] + i, ""));
				scanSettings.setLimit(Integer.parseInt(this.getSetting(strings[54] + i, "")));
				scanSettings.setFolder(this.getSetting(strings[48] + i, ""));
				scanSettings.setPattern(this.getSetting(strings[47] + i, ""));
				// Mode and scope are stored as enum ordinals; a stored number outside the enum's
				// range throws ArrayIndexOutOfBoundsException and ends the load.
				scanSettings
						.setMode(ScanMode.values()[Integer.parseInt(this.getSetting(strings[120] + i, ""))]);
				scanSettings
						.setScope(AuthMethod.values()[Integer.parseInt(this.getSetting(strings[79] + i, ""))]);
				scanSettings
						.setActive(Boolean.parseBoolean(this.getSetting(strings[6]  + i, strings[129])));
				scanSettings
						.setVisible(Boolean.parseBoolean(this.getSetting(strings[119] + i, strings[45])));
				scanSettings
						.setTracked(Boolean.parseBoolean(this.getSetting(strings[61] + i, strings[20])));
				scanSettings.setOwner(this.getSetting(strings[121] + i, ""));
				scanSettings.setAlias(this.getSetting(strings[103] + i, ""));
				scanSettings.setChecked(
						Boolean.parseBoolean(this.getSetting(strings[110] + i, strings[55])));
				scanSettings.setComment(this.getSetting(strings[76]  + i, ""));
				this.entries.add(scanSettings);
				++i;
			}

			// Same stop-at-first-gap rule as the entries: if index 4 is missing, rules 5 and later
			// are never read even when they are stored.
			this.rules = new ArrayList<>();
			int k = 0;
			while (k < 0x3E8) {
				String ip = this.getSetting(strings[89] + k, "");
				if (!this.isBlank(ip)) {
					PermissionEntry rawLeaseEntry = new PermissionEntry();
					rawLeaseEntry
							.setOwnerId(Integer.parseInt(this.getSetting(strings[29] + k, "")));
					rawLeaseEntry.setPath(ip);
					rawLeaseEntry
							.setSize(Integer.parseInt(this.getSetting(strings[39] + k, "")));
					rawLeaseEntry.setEnabled(
							Boolean.parseBoolean(this.getSetting(strings[93]  + k, strings[52])));
					rawLeaseEntry.setHidden(
							Boolean.parseBoolean(this.getSetting(strings[78]  + k, strings[80])));
					rawLeaseEntry
							.setLevel(AccessLevel.values()[Integer.parseInt(this.getSetting(strings[14]  + k, ""))]);
					rawLeaseEntry
							.setShared(Boolean.parseBoolean(this.getSetting(strings[75]  + k, strings[7])));
					rawLeaseEntry.setRecursive(
							Boolean.parseBoolean(this.getSetting(strings[87]  + k, strings[125])));
					rawLeaseEntry
							.setValid(Boolean.parseBoolean(this.getSetting(strings[9]  + k, strings[92])));
					this.rules.add(rawLeaseEntry);
					// The counter moves only on success; the blank case leaves through the else
					// branch.
					++k;
				} else
					break;
			}
			// Must follow the entries loop, because each ScanRule looks up its ScanSettings in the
			// freshly loaded entries list.
			this.groups = new ArrayList<>();
			
			int l = 0;
			while (l < 0x3E8) {
				String jobUuid = this.getSetting(strings[13]  + l, "");
				if (!this.isBlank(jobUuid)) {
					ScanRule computerLeaseEntry = new ScanRule();
					computerLeaseEntry.setIndex(
							Integer.parseInt(this.getSetting(strings[85]  + l, "")));
					computerLeaseEntry.setKey(jobUuid);
					// Linear search by order number; when no entry matches, setSettings is never
					// called for this rule, and when several match, the first one in list order
					// wins.
					int scanSettingsId = Integer
							.parseInt(this.getSetting(strings[26]  + l, ""));
					for (ScanSettings scanSettings : this.entries) {
						if (scanSettings.getOrder() == scanSettingsId) {
							computerLeaseEntry.setSettings(scanSettings);
							break;
						}
					}
					// Source and target are stored by enum name, not ordinal; an unknown or empty
					// name makes valueOf throw IllegalArgumentException, which ends the load.
					computerLeaseEntry.setSource(
							ScanSource
									.valueOf(this.getSetting(strings[11]  + l, "")));
					computerLeaseEntry.setTarget(
							ScanTarget
									.valueOf(this.getSetting(strings[101]  + l, "")));
					computerLeaseEntry.setModified(Boolean
							.parseBoolean(this.getSetting(strings[102]  + l, strings[99])));
					this.groups.add(computerLeaseEntry);
					++l;
				} else
					break;
			}
			// Called only after all three indexed lists were read without an exception.
			StateCleaner.reset();
			// Each piece of summary that passes the check is split into a logger name and a level.
			// The level is parsed with Level.parse and applied to the java.util.logging logger of
			// that name; an unknown level name throws IllegalArgumentException into the outer
			// catch.
			if (this.summary.length() > 0) {
				for (String logger : this.summary.split("")) {
					if (logger.contains("")) {
						String loggerName = logger.split("")[0];
						String levelStr = logger.split("")[1];
						log.info(strings[118] + loggerName + strings[105] + levelStr);
						java.util.logging.Logger.getLogger(loggerName).setLevel(Level.parse(levelStr));
					}
				}
			}
			// Guarantees at least one ScanSettings entry after a successful load. It is also
			// reached when no entry keys are stored at all, e.g. on a first run.
			if (this.entries.isEmpty()) {
				try {
					ScanSettings scanSettings = new ScanSettings();
					scanSettings.setOrder(0);
					scanSettings
							.setLabel(LdapServiceImpl.getDefaultName());
					scanSettings
							.setDescription(LdapServiceImpl.getDefaultName());
					scanSettings.setLimit(389);
					scanSettings
							.setFolder(LdapServiceImpl.getDefaultFolderStart() + "" + LdapServiceImpl.getDefaultFolderEnd());
					scanSettings.setPattern("");
					scanSettings.setMode(ScanMode.PLAIN);
					scanSettings.setScope(AuthMethod.SIMPLE);
					this.entries.add(scanSettings);
				} catch (Exception exception) {
					log.error(strings[58] + exception.getMessage(), exception);
				}
			}
		} catch (Exception exception) {
			// The dialog is shown before logging; the exception is not rethrown, so the caller
			// cannot tell from the call itself that the load stopped early.
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[116],
					strings[65]
							+ exception.getMessage());
			log.error(strings[68] + exception.getMessage(), exception);
		}
	}

	/**
	 * Three outcomes: blank text returns one fixed table string, a non-blank text returns a table
	 * string encrypted with the current cipher, and any failure (including a cipher not built yet)
	 * is logged and returns a third table string. The cipher is the one from the last
	 * loadSettings, not one built from the current text.
	 */
	public String getCheckValue() {
		try {
			if (!this.isBlank(this.text)) {
				return this.codec.encrypt(strings[1]);
			}
		} catch (Exception exception) {
			log.error(strings[3] + exception.getMessage(), exception);
			return strings[4];
		}
		return strings[2];
	}

	/**
	 * Creates the instance on the first call; the null check and assignment are not synchronized.
	 * The catch only rethrows, so any exception reaches the caller unchanged.
	 */
	public static PermissionSettings getInstance() {
		try {
			if (instance == null) {
				instance = new PermissionSettings();
			}
		} catch (NullPointerException nullPointerException) {
			throw nullPointerException;
		}
		return instance;
	}

	/**
	 * Treats null and zero-length as blank; whitespace-only strings count as not blank.
	 */
	boolean isBlank(String string) {
		try {
			return string == null || string.length() == 0;
		} catch (NullPointerException nullPointerException) {
			throw nullPointerException;
		}
	}

	/**
	 * Both key and value are encrypted, matching getSetting, which encrypts the key before lookup.
	 * A value written here is found only while the same cipher is in use, and it is not flushed to
	 * disk by this method.
	 */
	final void putSetting(String key, String value) throws Exception {
		this.preferences.put(this.codec.encrypt(key),
				this.codec.encrypt(value));
	}

	/**
	 * Encrypts the key, looks up the stored value and decrypts it. A NullPointerException anywhere
	 * in that chain quietly returns the default; any other exception is logged with the plain key
	 * and also returns the default, so callers never see an exception from here.
	 */
	private String getSetting(String key, String defaultValue) {
		try {
			return this.codec.decrypt(this.preferences
					.get(this.codec.encrypt(key), null));
		} catch (NullPointerException nullPointerException) {
			return defaultValue;
		} catch (Exception exception) {
			log.error(strings[131] + key + strings[130] + exception.getMessage(), exception);
			return defaultValue;
		}
	}


	List<Callback> listeners = new ArrayList<>();
    List<PermissionEntry> rules = new ArrayList<>();
    List<ScanRule> groups = new ArrayList<>();


	/**
	 * Runs a ProgressDialogTask on the SWT display thread; syncExec blocks the calling thread
	 * until the task finishes.
	 */
	public void refreshAsync(final boolean host) {
		Display.getDefault().syncExec(new ProgressDialogTask(this, host));
	}

	/**
	 * Listeners are kept in insertion order; adding the same callback twice registers it twice,
	 * and removeListener drops only one occurrence.
	 */
	public void addListener(Callback callback) {
		listeners.add(callback);
	}

	public void removeListener(Callback entry) {
		listeners.remove(entry);
	}

	/**
	 * Returns the live list, so callers' additions and removals change the settings directly until
	 * the next loadSettings replaces it.
	 */
	public List<ScanSettings> getEntries() {
		return entries;
	}

	/**
	 * Stores the caller's list by reference; later changes to that list show up here.
	 */
	public void setEntries(List<ScanSettings> entries) {
		this.entries = entries;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Reads sharedKey, the field loadSettings fills from its own table key; the enabled field is
	 * exposed through isEnabledFlag instead.
	 */
	public boolean isEnabled() {
		return sharedKey;
	}

	public void setEnabled(boolean enabled2) {
		this.sharedKey = enabled2;
	}

	public String getText2() {
		return text;
	}

	public void setText2(String text2) {
		this.text = text2;
	}

	/**
	 * Reports autoConnect; verbose is read through isVerboseEnabled.
	 */
	public boolean isVerbose() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect2) {
		this.autoConnect = autoConnect2;
	}

	/**
	 * Like getEntries, returns the live list that loadSettings replaces on each successful pass
	 * through the rules loop.
	 */
	public List<PermissionEntry> getRules() {
		return rules;
	}

	public void setRules(List<PermissionEntry> rules) {
		this.rules = rules;
	}

	public List<ScanRule> getGroups() {
		return groups;
	}

	public void setGroups(List<ScanRule> groups) {
		this.groups = groups;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Backed by the autoSave field together with setHidden.
	 */
	public boolean isHidden() {
		return autoSave;
	}

	public void setHidden(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getHostAddress() {
		return serverAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.serverAddress = hostAddress;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isVerboseEnabled() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Reads and writes the label field that loadSettings fills.
	 */
	public String gettest() {
		return label;
	}

	public void setTest(String test) {
		this.label = test;
	}

	/**
	 * Backed by autoStart; strictMode has its own reader, isStrictMode, and is written by
	 * setShared.
	 */
	public boolean isStrict() {
		return autoStart;
	}

	public void setStrict(boolean strict) {
		this.autoStart = strict;
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	public void setShared(boolean shared) {
		this.strictMode = shared;
	}

	/**
	 * Index i matches the i-th HelpContext constant, because loadSettings adds one entry per
	 * constant in order.
	 */
	public List<Boolean> getBoolFlags() {
		return boolFlags;
	}

	/**
	 * Index j matches the j-th DataType constant, built the same way as the bool flags.
	 */
	public List<Boolean> getCheckFlags() {
		return checkFlags;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isEnabledFlag() {
		return enabled;
	}

	public void setEnabledFlag(boolean enabledFlag) {
		this.enabled = enabledFlag;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	// single-character strings carry an extra 0x50 mask
	private static char[] toChars(String sequence) {
		// Works on a fresh char array, so decode may overwrite it in place without touching the
		// source string.
		char[] array = sequence.toCharArray();
		int trigger = array.length;
		// Only arrays of length exactly 1 get this extra step; empty and longer arrays pass
		// through unchanged.
		if (trigger == 1) {
			array[0] = (char) (array[0] ^ 80);
		}
		return array;
	}

	// removes the repeating five-value XOR mask from the string table
	private static String decode(char[] array) {
		int trigger = array.length;
		for (int i = 0; trigger > i; ++i) {
			char array_2 = array[i];
			char low = 80;
			char stone = '(';
			char flag = ',';
			char dirty = 'r';
			// The mask value depends on the position modulo 5: indexes 0, 5, 10 use the first
			// value, 1, 6, 11 the second, and so on, with positions 4, 9, 14 taking the default
			// branch.
			switch (i % 5) {
			case 0:
				array[i] = (char) (array_2 ^ stone);
				break;
			case 1:
				array[i] = (char) (array_2 ^ flag);
				break;
			case 2:
				array[i] = (char) (array_2 ^ dirty);
				break;
			case 3:
				array[i] = (char) (array_2 ^ 22);
				break;
			default:
				array[i] = (char) (array_2 ^ low);
			}
		}
		// Interning means equal decoded strings share one instance.
		return new String(array).intern();
	}

}
