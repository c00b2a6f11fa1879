/*
 * Saves the application settings held by the outer runnable's settings object into a preferences
 * node and, when the database is file based, changes how its files are encrypted to match a new
 * password or strict flag. The run method replaces the cipher, clears the node, and writes scalar
 * values and then indexed entries for the flag lists, profiles, shares and reports. It then
 * flushes, stores the password hash and runs up to three H2 ChangeFileEncryption steps, each
 * bracketed by closing and reopening the database. On success the saved password and strictCopy
 * fields take the new values; on any exception they are rolled back, the stored state is rewritten
 * and an error dialog is shown.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.h2.tools.ChangeFileEncryption;

class ObfuscatedStringCopy implements IRunnableWithProgress {

    /**
     * Table of setting keys and messages, filled once at class load by passing each literal
     * through toXorChars and then decodeChars; code refers to entries only by index, so inserting
     * or removing an element shifts every later index used in run.
     */
    private static final String[] encodedStrings = {
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))
        };
    /**
     * Owner of the shared settings object; every value read, written, committed or rolled back in
     * run lives on outer.settings.
     */
    final ProgressDialogRunnable outer;

    /**
     * When true, run stops every registered listener after the settings are flushed; when false,
     * listeners are left alone.
     */
    private final boolean notifyListeners;

    /**
     * Package-private: only code in this package can create the task, typically to hand it to a
     * progress dialog.
     */
    ObfuscatedStringCopy(final ProgressDialogRunnable outer,
                         final boolean notifyListeners_) {
        this.outer = outer;
        this.notifyListeners = notifyListeners_;
    }

    public void run(final IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {

        // when set, every loop runs its body once before its first check
        final int switchFlag = AppSettings.switchFlag;
        try {
            // A blank master password falls back to emptyKey, so the new CipherHelper is built
            // from a key in every case.
            String key = this.outer.settings.masterPassword;
            if (this.outer.settings.isBlank(key)) {
                key = this.outer.settings.emptyKey;
            }

            // The cipher is replaced before any value is written, and the re-encryption step later
            // uses it to encrypt a value sent to the database.
            this.outer.settings.cipher = new CipherHelper(key);
            // Clearing first drops entries left from an earlier save, e.g. profile keys with index
            // 3 and 4 when the profile list shrinks from five entries to three.
            this.outer.settings.prefsNode.clear();
            // Scalar settings are stored as strings: integers through Integer.toString, flags
            // through Boolean.toString, text values as they are.
            this.outer.settings.putValue(encodedStrings[111], this.outer.settings.dataDir);
            this.outer.settings.putValue(encodedStrings[19], Integer.toString(this.outer.settings.retryCount));
            this.outer.settings.putValue(encodedStrings[29], this.outer.settings.outputDir);
            this.outer.settings.putValue(encodedStrings[15], this.outer.settings.templateDir);
            this.outer.settings.putValue(encodedStrings[133], Boolean.toString(this.outer.settings.verbose));
            this.outer.settings.putValue(encodedStrings[110], this.outer.settings.hostName);
            this.outer.settings.putValue(encodedStrings[59], Integer.toString(this.outer.settings.port));
            this.outer.settings.putValue(encodedStrings[18], Integer.toString(this.outer.settings.timeoutMs));
            this.outer.settings.putValue(encodedStrings[51], this.outer.settings.proxyHost);
            this.outer.settings.putValue(encodedStrings[114], this.outer.settings.proxyUser);
            this.outer.settings.putValue(encodedStrings[52], Boolean.toString(this.outer.settings.sslEnabled));
            this.outer.settings.putValue(encodedStrings[60], this.outer.settings.proxyPassword);
            this.outer.settings.putValue(encodedStrings[40], this.outer.settings.baseUrl);
            this.outer.settings.putValue(encodedStrings[22], this.outer.settings.apiKey);
            this.outer.settings.putValue(encodedStrings[9], this.outer.settings.userName);
            this.outer.settings.putValue(encodedStrings[25], this.outer.settings.licenseKey);
            this.outer.settings.putValue(encodedStrings[77], Boolean.toString(this.outer.settings.enabled));
            this.outer.settings.putValue(encodedStrings[88], Boolean.toString(this.outer.settings.strict));
            this.outer.settings.putValue(encodedStrings[101], this.outer.settings.filterSpec);
            this.outer.settings.putValue(encodedStrings[55], this.outer.settings.exportPath);
            this.outer.settings.putValue(encodedStrings[86], this.outer.settings.scanTarget);
            this.outer.settings.putValue(encodedStrings[130], this.outer.settings.scanProfile);
            this.outer.settings.putValue(encodedStrings[112], this.outer.settings.scanRoot);
            this.outer.settings.putValue(encodedStrings[68], this.outer.settings.scanFilter);
            this.outer.settings.putValue(encodedStrings[120], this.outer.settings.scanOutput);
            this.outer.settings.putValue(encodedStrings[137], this.outer.settings.scanFormat);
            this.outer.settings.putValue(encodedStrings[84], this.outer.settings.scanLabel);
            this.outer.settings.putValue(encodedStrings[100], Boolean.toString(this.outer.settings.fastMode));
            this.outer.settings.putValue(encodedStrings[37], Boolean.toString(this.outer.settings.deepScan));
            this.outer.settings.putValue(encodedStrings[0], Boolean.toString(this.outer.settings.dryRun));
            this.outer.settings.putValue(encodedStrings[102], Boolean.toString(this.outer.settings.useProxy));
            this.outer.settings.putValue(encodedStrings[14], Boolean.toString(this.outer.settings.compressed));
            this.outer.settings.putValue(encodedStrings[28], Integer.toString(this.outer.settings.maxThreads));
            this.outer.settings.putValue(encodedStrings[63], this.outer.settings.reportTitle);
            this.outer.settings.putValue(encodedStrings[46], this.outer.settings.reportFooter);
            this.outer.settings.putValue(encodedStrings[123], this.outer.settings.reportHeader);
            this.outer.settings.putValue(encodedStrings[34], this.outer.settings.reportStyle);
            this.outer.settings.putValue(encodedStrings[42], Integer.toString(this.outer.settings.warnCount));
            this.outer.settings.putValue(encodedStrings[126], Integer.toString(this.outer.settings.errorCount));
            this.outer.settings.putValue(encodedStrings[54], Integer.toString(this.outer.settings.infoCount));
            this.outer.settings.putValue(encodedStrings[136], Integer.toString(this.outer.settings.debugCount));
            this.outer.settings.putValue(encodedStrings[16], Boolean.toString(this.outer.settings.showDialog));
            this.outer.settings.putValue(encodedStrings[64], Boolean.toString(this.outer.settings.showTray));
            this.outer.settings.putValue(encodedStrings[66], Boolean.toString(this.outer.settings.encrypted));
            this.outer.settings.putValue(encodedStrings[107], this.outer.settings.localeTag);
            this.outer.settings.putValue(encodedStrings[139], this.outer.settings.themeName);
            this.outer.settings.putValue(encodedStrings[124], Integer.toString(this.outer.settings.width));
            this.outer.settings.putValue(encodedStrings[23], Integer.toString(this.outer.settings.height));
            this.outer.settings.putValue(encodedStrings[135], Integer.toString(this.outer.settings.posX));
            this.outer.settings.putValue(encodedStrings[58], Integer.toString(this.outer.settings.posY));
            this.outer.settings.putValue(encodedStrings[47], this.outer.settings.windowTitle);
            this.outer.settings.putValue(encodedStrings[90], Integer.toString(this.outer.settings.maxRecords));
            this.outer.settings.putValue(encodedStrings[48], Boolean.toString(this.outer.settings.autoSave));

            // Each flag is stored under a table key with its list position appended, so index 0
            // and index 1 give two distinct keys.
            for (int i = 0; (switchFlag != 0 && i == 0) || i < this.outer.settings.boolFlags.size(); ++i) {
                this.outer.settings.putValue(encodedStrings[32] + i, Boolean.toString(this.outer.settings.boolFlags.get(i).booleanValue()));
            }

            for (int i2 = 0; (switchFlag != 0 && i2 == 0) || i2 < this.outer.settings.secondaryFlags.size(); ++i2) {
                this.outer.settings.putValue(encodedStrings[76] + i2, Boolean.toString(this.outer.settings.secondaryFlags.get(i2).booleanValue()));
            }

            int i = 0;
            Iterator<ScanProfile> iterator = this.outer.settings.profiles.iterator();

            ScanProfile _profile;
            // Profiles use a counter separate from the iterator, so the suffix on every profile
            // key equals the profile's position in the list: 0, 1, 2 for three profiles.
            while ((switchFlag != 0 && i == 0) || iterator.hasNext()) {
                _profile = iterator.next();
                this.outer.settings.putValue(encodedStrings[67] + i, Integer.toString(_profile.getSequence()));
                this.outer.settings.putValue(encodedStrings[89] + i, _profile.getName());
                this.outer.settings.putValue(encodedStrings[91] + i, _profile.getDescription());
                this.outer.settings.putValue(encodedStrings[96] + i, Integer.toString(_profile.getPriority()));
                this.outer.settings.putValue(encodedStrings[117] + i, _profile.getTarget());
                // The source value is written only for inactive profiles; an active profile has no
                // key for it.
                if (!_profile.isActive()) {
                    this.outer.settings.putValue(encodedStrings[36] + i, _profile.getSource());
                }

                // Enum values are stored by ordinal, so reordering the constants of these enum
                // types changes what stored numbers mean when read back.
                this.outer.settings.putValue(encodedStrings[87] + i, Integer.toString(_profile.getSchedule().ordinal()));
                this.outer.settings.putValue(encodedStrings[104] + i, Integer.toString(_profile.getPolicy().ordinal()));
                this.outer.settings.putValue(encodedStrings[3] + i, Boolean.toString(_profile.isNotify()));
                this.outer.settings.putValue(encodedStrings[80] + i, Boolean.toString(_profile.isLogging()));
                this.outer.settings.putValue(encodedStrings[50] + i, Boolean.toString(_profile.isVerbose()));
                this.outer.settings.putValue(encodedStrings[97] + i, _profile.getPrefix());
                this.outer.settings.putValue(encodedStrings[71] + i, _profile.getSuffix());
                this.outer.settings.putValue(encodedStrings[12] + i, Boolean.toString(_profile.isIgnoreCase()));
                this.outer.settings.putValue(encodedStrings[92] + i, _profile.getTemplate());
                ++i;
            }

            // The counter is reset so share keys start at suffix 0 like profile keys.
            i = 0;

            ShareEntry _share;
            for (Iterator<ShareEntry> shareIterator = this.outer.settings.rules.iterator(); (switchFlag != 0 && i == 0) || shareIterator.hasNext(); ++i) {
                _share = shareIterator.next();
                // Each share entry is written as fifteen keys with the same suffix; its mode enum
                // is stored by ordinal.
                this.outer.settings.putValue(encodedStrings[121] + i, Integer.toString(_share.getSlotIndex()));
                this.outer.settings.putValue(encodedStrings[78] + i, _share.getFolderPath());
                this.outer.settings.putValue(encodedStrings[81] + i, Integer.toString(_share.getCount()));
                this.outer.settings.putValue(encodedStrings[98] + i, Boolean.toString(_share.isEnabled()));
                this.outer.settings.putValue(encodedStrings[128] + i, Boolean.toString(_share.isReadable()));
                this.outer.settings.putValue(encodedStrings[113] + i, Boolean.toString(_share.isWritable()));
                this.outer.settings.putValue(encodedStrings[103] + i, Boolean.toString(_share.isExecutable()));
                this.outer.settings.putValue(encodedStrings[94] + i, Boolean.toString(_share.isSystem()));
                this.outer.settings.putValue(encodedStrings[99] + i, Boolean.toString(_share.isHidden()));
                this.outer.settings.putValue(encodedStrings[134] + i, _share.getLabel());
                this.outer.settings.putValue(encodedStrings[85] + i, Boolean.toString(_share.isVisible()));
                this.outer.settings.putValue(encodedStrings[38] + i, Integer.toString(_share.getMode().ordinal()));
                this.outer.settings.putValue(encodedStrings[65] + i, _share.getOwner());
                this.outer.settings.putValue(encodedStrings[41] + i, _share.getGroup());
                this.outer.settings.putValue(encodedStrings[95] + i, _share.getComment());
            }

            // Report keys also start at suffix 0.
            i = 0;

            ReportEntry _report;
            for (Iterator<ReportEntry> reportIterator = this.outer.settings.policies.iterator(); (switchFlag != 0 && i == 0) || reportIterator.hasNext(); ++i) {
                _report = reportIterator.next();
                // A report refers to its config by that object's sequence number, and its two enum
                // values are stored by name, so renaming those constants breaks stored data.
                this.outer.settings.putValue(encodedStrings[138] + i, Integer.toString(_report.getLevel()));
                this.outer.settings.putValue(encodedStrings[45] + i, _report.getTitle());
                this.outer.settings.putValue(encodedStrings[13] + i, Integer.toString(_report.getConfig().getSequence()));
                this.outer.settings.putValue(encodedStrings[73] + i, _report.getDetails().name());
                this.outer.settings.putValue(encodedStrings[106] + i, _report.getExtras().name());
                this.outer.settings.putValue(encodedStrings[125] + i, Boolean.toString(_report.isDirty()));
            }

            // The first flush commits all plain settings before listeners are stopped and before
            // any database step that could fail.
            this.outer.settings.prefsNode.flush();
            if (this.notifyListeners) {
                // Each listener's stop method is called once, in iteration order.
                Iterator<Stoppable> dialogIterator = this.outer.settings.listeners.iterator();

                boolean skipCheck = switchFlag != 0;
                Stoppable _dialog;
                while (skipCheck || dialogIterator.hasNext()) {
                    skipCheck = false;
                    _dialog = dialogIterator.next();
                    _dialog.stop();
                }
            }

            try {
                // The password hash is written only when the master password is non-blank; a blank
                // password leaves no hash entry here.
                if (!this.outer.settings.isBlank(this.outer.settings.masterPassword)) {
                    this.outer.settings.prefsNode.put(encodedStrings[131], CipherHelper.hashPassword(this.outer.settings.masterPassword));
                }

            } catch (Exception storeError) {
                throw storeError;
            }

            encryptionSection:
            {
                // Encryption steps apply only when the database lives in files; otherwise run goes
                // straight to committing the state fields.
                if (DBUtil.isFileBased()) {
                    // The database directory is taken from reportTitle starting at character 8,
                    // with one table entry replaced by the parent folder of the Eclipse workspace
                    // location plus a separator.
                    final String target = this.outer.settings.reportTitle.substring(8, this.outer.settings.reportTitle.indexOf("")).replace(encodedStrings[24], Platform.getLocation().toFile().getParent() + File.separator);
                    int pos = target.lastIndexOf("");
                    if (pos == -1) {
                        pos = target.lastIndexOf("");
                    }

                    // With no separator past the first character there is no directory to hand to
                    // the tool, so the step aborts through the outer handler, which rolls the
                    // state back.
                    if (pos <= 0 || switchFlag != 0) {
                        try {
                            throw new Exception(encodedStrings[33] + target);
                        } catch (Exception pathError) {
                            throw pathError;
                        }
                    }

                    // Everything before the last separator is the directory passed to
                    // ChangeFileEncryption.
                    final String dirName = target.substring(0, pos);

                    decryptBlock:
                    {
                        try {
                            // The decrypt step runs in two cases: a stored password exists and the
                            // new master password is blank, or strict was on before (strictCopy)
                            // and is now off. Example: strictCopy true, strict false, both
                            // passwords non-blank: the first clause is true, the second false, so
                            // it continues.
                            if ((this.outer.settings.isBlank(this.outer.settings.savedPassword) || !this.outer.settings.isBlank(this.outer.settings.masterPassword))
                                    && (!this.outer.settings.strictCopy || this.outer.settings.strict)) {
                                break decryptBlock;
                            }

                            // A blank new master password sends one fixed SQL statement before any
                            // file change.
                            if (this.outer.settings.isBlank(this.outer.settings.masterPassword)) {
                                DBObject.executeSql(encodedStrings[105]);
                            }
                        } catch (Exception checkError) {
                            throw checkError;
                        }

                        // File decryption happens only if the files were strict before, using the
                        // hash of the old saved password.
                        if (this.outer.settings.strictCopy) {
                            monitor.beginTask(encodedStrings[109], IProgressMonitor.UNKNOWN);
                            final String[] cmdArgs = new String[]{encodedStrings[127], dirName, encodedStrings[132], encodedStrings[82], encodedStrings[116], encodedStrings[118], encodedStrings[74], CipherHelper.hashPassword(this.outer.settings.savedPassword)};
                            // The database is closed before the tool runs because the tool
                            // rewrites its files; it is reopened after the marker is flushed.
                            DBUtil.closeDatabase();

                            final long startTime = System.currentTimeMillis();

                            (new ChangeFileEncryption()).runTool(cmdArgs);

                            // Logs the elapsed tool time in milliseconds, computed from startTime.
                            AppSettings.log.info((new StringBuilder(encodedStrings[61])).append(System.currentTimeMillis() - startTime).append(encodedStrings[53]).toString());
                            this.outer.settings.putValue(encodedStrings[83], encodedStrings[129]);
                            // After decryption the files are no longer strict, so the in-memory
                            // flag follows them before the flush.
                            this.outer.settings.strict = false;
                            this.outer.settings.prefsNode.flush();
                            DBUtil.openDatabase();
                        }
                    }

                    reencryptBlock:
                    {
                        try {
                            // Re-encryption is skipped when the password is unchanged or the new
                            // one is blank; it runs only for a non-blank master password that
                            // differs from the saved one.
                            if (this.outer.settings.savedPassword.equals(this.outer.settings.masterPassword) || this.outer.settings.isBlank(this.outer.settings.masterPassword)) {
                                break reencryptBlock;
                            }
                        } catch (Exception compareError) {
                            throw compareError;
                        }

                        // A table value is encrypted with the cipher built from the new key and
                        // appended to a SQL statement, so the database stores a value tied to the
                        // new password.
                        final String keyValue = this.outer.settings.cipher.encrypt(encodedStrings[108]);
                        DBObject.executeSql((new StringBuilder(encodedStrings[26])).append(keyValue).append("").toString());

                        // The files are re-encrypted only when strict is set; when the decrypt
                        // step ran just before, it has already turned strict off.
                        if (this.outer.settings.strict) {
                            monitor.beginTask(encodedStrings[75], IProgressMonitor.UNKNOWN);
                            final String[] cmdArgs = new String[]{encodedStrings[20], dirName, encodedStrings[4], encodedStrings[6], encodedStrings[44], encodedStrings[8], encodedStrings[10], CipherHelper.hashPassword(this.outer.settings.masterPassword)};
                            final List<String> argsList = new ArrayList<>(Arrays.asList(cmdArgs));

                            try {
                                // When an old password exists, its hash is appended as two more
                                // arguments after the new password's hash.
                                if (!this.outer.settings.isBlank(this.outer.settings.savedPassword)) {
                                    argsList.add(encodedStrings[5]);
                                    argsList.add(CipherHelper.hashPassword(this.outer.settings.savedPassword));
                                }
                            } catch (Exception argsError) {
                                throw argsError;
                            }

                            DBUtil.closeDatabase();

                            final long startTime = System.currentTimeMillis();

                            (new ChangeFileEncryption()).runTool(argsList.toArray(new String[0]));

                            AppSettings.log.info((new StringBuilder(encodedStrings[57])).append(System.currentTimeMillis() - startTime).append(encodedStrings[49]).toString());
                            this.outer.settings.putValue(encodedStrings[1], encodedStrings[56]);
                            // Strict is set to true to record that the files are now encrypted
                            // with the new password.
                            this.outer.settings.strict = true;
                            this.outer.settings.prefsNode.flush();
                            DBUtil.openDatabase();
                        }
                    }

                    try {
                        // This last step runs only when strict has just been switched on
                        // (strictCopy false, strict true) with an unchanged non-blank password, so
                        // the files are encrypted for the first time with the existing password's
                        // hash.
                        if (this.outer.settings.strictCopy || !this.outer.settings.strict
                                || !this.outer.settings.savedPassword.equals(this.outer.settings.masterPassword)
                                || this.outer.settings.isBlank(this.outer.settings.masterPassword)) {
                            break encryptionSection;
                        }
                    } catch (Exception stateError) {
                        throw stateError;
                    }

                    monitor.beginTask(encodedStrings[11], IProgressMonitor.UNKNOWN);
                    final String[] cmdArgs = new String[]{encodedStrings[21], dirName, encodedStrings[115], encodedStrings[31], encodedStrings[69], encodedStrings[70], encodedStrings[93], CipherHelper.hashPassword(this.outer.settings.masterPassword)};
                    // Same order as the other steps: close, run the tool, log the time, write a
                    // marker, flush, reopen.
                    DBUtil.closeDatabase();

                    final long startTime = System.currentTimeMillis();

                    (new ChangeFileEncryption()).runTool(cmdArgs);

                    AppSettings.log.info((new StringBuilder(encodedStrings[7])).append(System.currentTimeMillis() - startTime).append(encodedStrings[27]).toString());
                    this.outer.settings.putValue(encodedStrings[119], encodedStrings[30]);
                    this.outer.settings.strict = true;
                    this.outer.settings.prefsNode.flush();
                    DBUtil.openDatabase();
                }
            }

            // The final flush covers markers and flags written after the earlier flushes.
            this.outer.settings.prefsNode.flush();
            // Only after every step has succeeded do the saved password and strictCopy take the
            // new values; the exception handler relies on them still holding the previous values.
            this.outer.settings.savedPassword = this.outer.settings.masterPassword;
            this.outer.settings.strictCopy = this.outer.settings.strict;
            // Called after the password and strict state are committed.
            StateCleaner.reset();
            // A non-empty filterSpec is split into entries, and each entry containing the
            // separator gives a logger name and a level name.
            if (this.outer.settings.filterSpec.length() > 0) {
                String[] parsToSet = this.outer.settings.filterSpec.split("");
                int parsToSetLen = parsToSet.length;
                int parsToSetIdx = 0;

                while ((switchFlag != 0 && parsToSetIdx == 0) || parsToSetIdx < parsToSetLen) {
                    String singlePar = parsToSet[parsToSetIdx];
                    if (singlePar.contains("")) {
                        String loggerName = singlePar.split("")[0];
                        String levelName = singlePar.split("")[1];
                        AppSettings.log.info((new StringBuilder(encodedStrings[79])).append(loggerName).append(encodedStrings[17]).append(levelName).toString());
                        // The level name is upper-cased before Level.parse, so "fine" becomes
                        // FINE; an unknown name makes Level.parse throw IllegalArgumentException,
                        // which reaches the outer handler.
                        Logger.getLogger(loggerName).setLevel(Level.parse(levelName.toUpperCase()));
                    }
                    ++parsToSetIdx;
                }
            }
        } catch (Exception _exception) {
            // Rollback: strict and the master password return to the values held before this run,
            // because the success path had not yet copied them over.
            this.outer.settings.strict = this.outer.settings.strictCopy;
            this.outer.settings.masterPassword = this.outer.settings.savedPassword;

            try {
                // The strict flag saved before this run is rewritten so stored preferences match
                // the rolled-back state.
                this.outer.settings.putValue(encodedStrings[72], Boolean.toString(this.outer.settings.strictCopy));
                storePassword:
                {
                    // A blank saved password removes its stored hash entry; otherwise the hash of
                    // the restored password is stored again.
                    if (this.outer.settings.isBlank(this.outer.settings.savedPassword)) {
                        this.outer.settings.prefsNode.remove(encodedStrings[35]);
                        if (switchFlag == 0) {
                            break storePassword;
                        }
                    }
                    this.outer.settings.prefsNode.put(encodedStrings[2], CipherHelper.hashPassword(this.outer.settings.savedPassword));
                }

                this.outer.settings.prefsNode.flush();
                // the database is closed while the file encryption tool runs: open it again
                DBUtil.openDatabase();
            } catch (Exception saveError) {
                // A failure while restoring is logged together with the message of the original
                // exception, and the user is still shown the original error.
                AppSettings.log.error((new StringBuilder(encodedStrings[62])).append(_exception.getMessage()).toString(), saveError);
            }

            // The error dialog shows the original exception's message, and the full exception is
            // then logged.
            UserDialogs.showMessage(MessageDialog.ERROR, encodedStrings[43], (new StringBuilder(encodedStrings[122])).append(_exception.getMessage()).toString());
            AppSettings.log.error((new StringBuilder(encodedStrings[39])).append(_exception.getMessage()).toString(), _exception);
        }
    }

    /**
     * Applies an extra mask only to single-character literals: the one char is XORed with 80
     * (0x50) before decodeChars, so its net mask is 0x50 ^ 0x02 = 0x52; longer or empty strings
     * pass through unchanged.
     */
    private static char[] toXorChars(final String text) {
        // single-character strings get an extra mask
        final char key = (char) 80;
        final char[] raw = text.toCharArray();
        if (raw.length == 1) {
            raw[0] ^= key;
        }
        return raw;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 (0x02, 0x35, 0x6F, 0x63,
     * 0x50); position 7 uses 7 % 5 = 2, so 0x6F. The result is interned so equal table entries
     * share one String instance.
     */
    private static String decodeChars(final char[] raw) {
        final int len = raw.length;
        for (int i = 0; i < len; i++) {
            final char k;
            switch (i % 5) {
                case 0 -> k = 0x02;
                case 1 -> k = 0x35;
                case 2 -> k = 0x6F;
                case 3 -> k = 0x63;
                default -> k = 0x50;
            }
            raw[i] ^= k;
        }
        return new String(raw).intern();
    }
}
