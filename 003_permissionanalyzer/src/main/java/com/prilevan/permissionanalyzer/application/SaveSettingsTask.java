/*
 * Saves the settings object reached through ProgressRunnable.settingsOf(runnable) into its
 * preferences store. For a local database, it then runs H2's ChangeFileEncryption tool to remove,
 * change or add file encryption. The choice depends on how the current key (workingDir) and flag
 * (cacheEnabled) differ from the last saved pair (previousDir, cacheReady). Every step reads and
 * writes that one shared, mutable settings object. After success the saved pair becomes the new
 * baseline; on any exception the catch block rolls workingDir and cacheEnabled back to it,
 * rewrites the related preference entries, reopens the database and shows an error dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.h2.tools.ChangeFileEncryption;

/**
 * Background task to save settings.
 */
class SaveSettingsTask implements IRunnableWithProgress {

	/** My progress runnable. */
	final ProgressRunnable runnable;

	/** Flag to notify listeners. */
	private final boolean notifyListeners;

	/**
	 * Constructor...
	 * @param runnable  progress runnable
	 * @param notifyListeners  true to notify listeners
	 */
	SaveSettingsTask(ProgressRunnable runnable, boolean notifyListeners) {
		this.runnable = runnable;
		// Decides whether run calls perform on every registered listener once the settings have
		// been flushed for the first time.
		this.notifyListeners = notifyListeners;
	}

	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Everything up to the logger setup sits in one try, so any failure, including a failed
		// database or encryption step, reaches the rollback in the catch block.
		try {
			// isBlankValue takes the settings object and the value to test; a blank workingDir
			// falls back to emptyEncoded, so PasswordCipher always gets a key.
			final String validKey =
					AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).workingDir)
					? ProgressRunnable.settingsOf(this.runnable).emptyEncoded : ProgressRunnable.settingsOf(this.runnable).workingDir;
			// The codec must be rebuilt before the key-change step below, because that step
			// encrypts the value it writes to the database with this codec, which is made from the
			// current key.
			ProgressRunnable.settingsOf(this.runnable).codec = new PasswordCipher(validKey);
			// Clearing drops every entry stored before, so only what this run writes again
			// afterwards can remain, for example no stale list items past the current list sizes.
			ProgressRunnable.settingsOf(this.runnable).preferences.clear();
			// Each scalar setting goes under its own entry of the static key table, which is
			// filled at class initialization before run can execute; ints and booleans are stored
			// as strings via Integer.toString and Boolean.toString.
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[120], ProgressRunnable.settingsOf(this.runnable).projectName);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[40], Integer.toString(ProgressRunnable.settingsOf(this.runnable).retryCount));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[19], ProgressRunnable.settingsOf(this.runnable).host);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[95], ProgressRunnable.settingsOf(this.runnable).database);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[130], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).active));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[125], ProgressRunnable.settingsOf(this.runnable).userName);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[123], Integer.toString(ProgressRunnable.settingsOf(this.runnable).timeout));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[8], Integer.toString(ProgressRunnable.settingsOf(this.runnable).pollInterval));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[78], ProgressRunnable.settingsOf(this.runnable).serverUrl);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[81], ProgressRunnable.settingsOf(this.runnable).backupPath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[113], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).autoStart));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[64], ProgressRunnable.settingsOf(this.runnable).logPath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[56], ProgressRunnable.settingsOf(this.runnable).reportPath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[34], ProgressRunnable.settingsOf(this.runnable).reportFormat);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[87], ProgressRunnable.settingsOf(this.runnable).outputDir);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[43], ProgressRunnable.settingsOf(this.runnable).templatePath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[58], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).verbose));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[84], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).cacheEnabled));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[104], ProgressRunnable.settingsOf(this.runnable).scanRoot);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[131], ProgressRunnable.settingsOf(this.runnable).scanFilter);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[90], ProgressRunnable.settingsOf(this.runnable).exportName);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[110], ProgressRunnable.settingsOf(this.runnable).exportPath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[7], ProgressRunnable.settingsOf(this.runnable).importPath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[93], ProgressRunnable.settingsOf(this.runnable).importName);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[35], ProgressRunnable.settingsOf(this.runnable).cipherName);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[27], ProgressRunnable.settingsOf(this.runnable).keyAlias);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[121], ProgressRunnable.settingsOf(this.runnable).sourceUrl);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[102], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).strictMode));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[28], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).logEnabled));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[112], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).verifyEnabled));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[66], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).notifyEnabled));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[65], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).updateEnabled));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[0], Integer.toString(ProgressRunnable.settingsOf(this.runnable).maxEntries));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[107], ProgressRunnable.settingsOf(this.runnable).configName);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[126], ProgressRunnable.settingsOf(this.runnable).configPath);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[75], ProgressRunnable.settingsOf(this.runnable).backupHost);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[63], ProgressRunnable.settingsOf(this.runnable).backupUser);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[25], Integer.toString(ProgressRunnable.settingsOf(this.runnable).levelMin));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[61], Integer.toString(ProgressRunnable.settingsOf(this.runnable).levelMax));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[137], Integer.toString(ProgressRunnable.settingsOf(this.runnable).depthLimit));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[111], Integer.toString(ProgressRunnable.settingsOf(this.runnable).batchSize));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[46], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).fullScan));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[13], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).quickScan));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[118], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).confirmEnabled));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[127], ProgressRunnable.settingsOf(this.runnable).filterText);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[72], ProgressRunnable.settingsOf(this.runnable).filterPattern);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[21], Integer.toString(ProgressRunnable.settingsOf(this.runnable).threadCount));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[71], Integer.toString(ProgressRunnable.settingsOf(this.runnable).queueSize));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[49], Integer.toString(ProgressRunnable.settingsOf(this.runnable).cacheSize));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[103], Integer.toString(ProgressRunnable.settingsOf(this.runnable).pageSize));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[18], ProgressRunnable.settingsOf(this.runnable).locale);
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[51], Integer.toString(ProgressRunnable.settingsOf(this.runnable).revision));
			ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[23], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).compressed));
			// Flag lists are stored one key per element, named prefix plus position: three
			// booleanFlags give prefix+"0", prefix+"1" and prefix+"2", because index++ inside the
			// call increments only after its value is used.
			int index = 0;
			for (Boolean item : ProgressRunnable.settingsOf(this.runnable).booleanFlags) {
				// A null element makes booleanValue throw a NullPointerException, which lands in
				// the rollback below.
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[9] + index++, Boolean.toString(item.booleanValue()));
			}
			index = 0;
			for (Boolean item : ProgressRunnable.settingsOf(this.runnable).secondaryFlags) {
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[30] + index++, Boolean.toString(item.booleanValue()));
			}
			index = 0;
			// Each rule entry writes a group of keys that share one index suffix; index is raised
			// only at the end of the body so all keys of an entry carry the same number.
			for (ScanSettings item : ProgressRunnable.settingsOf(this.runnable).ruleEntries) {
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[105] + index, Integer.toString(item.getOrder()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[47] + index, item.getLabel());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[52] + index, item.getDescription());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[33] + index, Integer.toString(item.getLimit()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[14] + index, item.getFolder());
				// For a strict entry no pattern key with this suffix is written, and since the
				// preferences were cleared above, none remains from earlier saves.
				if (item.isStrict() == false) {
					ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[115] + index, item.getPattern());
				}
				// Mode and scope are saved by ordinal, so reordering the constants of those enums
				// changes what saved numbers mean.
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[42] + index, Integer.toString(item.getMode().ordinal()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[76] + index, Integer.toString(item.getScope().ordinal()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[117] + index, Boolean.toString(item.getActive()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[114] + index, Boolean.toString(item.getVisible()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[122] + index, Boolean.toString(item.getTracked()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[77] + index, item.getOwner());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[82] + index, item.getAlias());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[97] + index, Boolean.toString(item.getChecked()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[53] + index, item.getComment());
				index++;
			}
			index = 0;
			// Filter rules follow the same per-index key scheme as the rule entries, with their
			// rule enum also stored by ordinal.
			for (ScanFolder item : ProgressRunnable.settingsOf(this.runnable).filterRules) {
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[32] + index, Integer.toString(item.getIndex()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[37] + index, item.getFolderPath());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[20] + index, Integer.toString(item.getCount()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[119] + index, Boolean.toString(item.isRecursive()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[62] + index, Boolean.toString(item.isIncludeHidden()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[94] + index, Boolean.toString(item.isScanFiles()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[1] + index, Boolean.toString(item.isScanFolders()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[41] + index, Boolean.toString(item.isSkipErrors()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[73] + index, Boolean.toString(item.isFollowLinks()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[6] + index, item.getLabel());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[106] + index, Boolean.toString(item.isEnabled()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[108] + index, Integer.toString(item.getRule().ordinal()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[48] + index, item.getName());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[136] + index, item.getDescription());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[10] + index, item.getPattern());
				index++;
			}
			index = 0;
			// For rule sets, details and source are saved by enum name rather than ordinal, so
			// reordering those constants keeps old values readable but renaming them does not; the
			// report is reduced to its order number.
			for (AnalysisState item : ProgressRunnable.settingsOf(this.runnable).ruleSets) {
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[116] + index, Integer.toString(item.getLevel()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[12] + index, item.getLabel());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[5] + index, Integer.toString(item.getReport().getOrder()));
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[67] + index, item.getDetails().name());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[16] + index, item.getSource().name());
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[138] + index, Boolean.toString(item.isEnabled()));
				index++;
			}
			// This flush persists all settings before listeners run and before any database work,
			// so a later failure does not undo them; the catch block rewrites only a few entries.
			ProgressRunnable.settingsOf(this.runnable).preferences.flush();
			// Listeners run after the flush, so they see the newly stored values.
			if (this.notifyListeners) {
				for (Action2 item : ProgressRunnable.settingsOf(this.runnable).listeners) {
					item.perform();
				}
			}
			// A non-blank key is stored only as a hash, put directly into preferences; with a
			// blank key nothing is put, and the clear above leaves no earlier hash behind.
			if (AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).workingDir) == false) {
				ProgressRunnable.settingsOf(this.runnable).preferences.put(lookupKeys[79], PasswordCipher.hashPassword(ProgressRunnable.settingsOf(this.runnable).workingDir));
			}
			// All encryption handling below applies only to a local database; otherwise the task
			// goes straight to the final flush.
			if (DBUtil.isLocalDatabase()) {
				// The database directory is derived from configName, starting at position 8 and
				// ending at a marker; a placeholder is then replaced by the parent of the Eclipse
				// workspace location plus a file separator.
				String databaseDir = ProgressRunnable.settingsOf(this.runnable).configName.substring(8, ProgressRunnable.settingsOf(this.runnable).configName.indexOf(""));
				databaseDir = databaseDir.replace(lookupKeys[54], Platform.getLocation().toFile().getParent() + File.separator);
				// If the first separator search finds nothing, a second search is tried before
				// giving up.
				int separator = databaseDir.lastIndexOf("");
				if (separator == -1) {
					separator = databaseDir.lastIndexOf("");
				}
				// Only a positive position is accepted: a path with no separator, or one found at
				// position 0, goes to the exception in the else branch and thus to the rollback.
				if (separator > 0) {
					// Only the directory part is kept; each encryption tool run below receives it
					// as an argument.
					databaseDir = databaseDir.substring(0, separator);
					// remove the database encryption when the key was cleared or encryption was switched off
					if ((AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).previousDir) == false
							&& AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).workingDir))
							|| (ProgressRunnable.settingsOf(this.runnable).cacheReady && ProgressRunnable.settingsOf(this.runnable).cacheEnabled == false)) {
						// When the key itself was cleared, a stored SQL statement runs on the
						// still-open connection before any file step.
						if (AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).workingDir)) {
							DBObject.executeSql(lookupKeys[101]);
						}
						// Files are decrypted only if they were encrypted at the last save; the
						// tool gets the hash of previousDir because the files are still encrypted
						// with the old key.
						if (ProgressRunnable.settingsOf(this.runnable).cacheReady) {
							// The task length is UNKNOWN because the tool reports no progress; the
							// monitor just shows the step is running.
							monitor.beginTask(lookupKeys[44], IProgressMonitor.UNKNOWN);
							final String[] arguments = new String[] {
								lookupKeys[124], databaseDir, lookupKeys[36], lookupKeys[29], lookupKeys[139], lookupKeys[74], lookupKeys[135], PasswordCipher.hashPassword(ProgressRunnable.settingsOf(this.runnable).previousDir),
							};
							// H2's ChangeFileEncryption rewrites database files that must not be
							// in use, so the connection is closed first and reopened once the new
							// state is saved.
							DBUtil.closeConnection();
							// The elapsed time is measured only for the log message.
							final long startTime = System.currentTimeMillis();
							new ChangeFileEncryption().runTool(arguments);
							final long elapsedTime = System.currentTimeMillis() - startTime;
							AnalyzerSettings.log.info(lookupKeys[55] + elapsedTime + lookupKeys[83]);
							// The stored state, cacheEnabled and the flushed preferences are
							// brought in line with the now-unencrypted files before the database
							// is reopened.
							ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[132], lookupKeys[86]);
							// With cacheEnabled now false, the key-change block below skips its
							// file step in this call: cacheReady true and cacheEnabled false lead
							// to decryption here and no re-encryption there.
							ProgressRunnable.settingsOf(this.runnable).cacheEnabled = false;
							ProgressRunnable.settingsOf(this.runnable).preferences.flush();
							DBUtil.open();
						}
					}
					// the key changed: store it and re-encrypt the database with it
					if (ProgressRunnable.settingsOf(this.runnable).previousDir.equals(ProgressRunnable.settingsOf(this.runnable).workingDir) == false
							&& AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).workingDir) == false) {
						// A value encrypted with the codec built from the new key is embedded in
						// an SQL statement; this runs whether or not file encryption is on.
						String key = ProgressRunnable.settingsOf(this.runnable).codec.encrypt(lookupKeys[91]);
						DBObject.executeSql(lookupKeys[133] + key + "");
						// The files are re-encrypted only while cacheEnabled holds, so a key
						// change with encryption switched off updates the database value but
						// leaves the files alone.
						if (ProgressRunnable.settingsOf(this.runnable).cacheEnabled) {
							monitor.beginTask(lookupKeys[31], IProgressMonitor.UNKNOWN);
							final List<String> arguments = new ArrayList<String>(Arrays.asList(new String[] {
									lookupKeys[17], databaseDir, lookupKeys[38], lookupKeys[69], lookupKeys[99], lookupKeys[70], lookupKeys[109], PasswordCipher.hashPassword(ProgressRunnable.settingsOf(this.runnable).workingDir),}));
							// With a non-blank previous key, its hash is appended as well, so the
							// tool gets both the old and the new password; with a blank previous
							// key only the new hash is passed.
							if (AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).previousDir) == false) {
								arguments.add(lookupKeys[2]);
								arguments.add(PasswordCipher.hashPassword(ProgressRunnable.settingsOf(this.runnable).previousDir));
							}
							// Same close, run, record, flush and reopen order as the decryption
							// step above, here marking the files as encrypted.
							DBUtil.closeConnection();
							final long startTime = System.currentTimeMillis();
							new ChangeFileEncryption().runTool(arguments.toArray(new String[0]));
							final long elapsedTime = System.currentTimeMillis() - startTime;
							AnalyzerSettings.log.info(lookupKeys[89] + elapsedTime + lookupKeys[45]);
							ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[22], lookupKeys[88]);
							ProgressRunnable.settingsOf(this.runnable).cacheEnabled = true;
							ProgressRunnable.settingsOf(this.runnable).preferences.flush();
							DBUtil.open();
						}
					}
					// encryption was switched on while the key stayed the same
					if (ProgressRunnable.settingsOf(this.runnable).cacheReady == false
							&& ProgressRunnable.settingsOf(this.runnable).cacheEnabled
							&& ProgressRunnable.settingsOf(this.runnable).previousDir.equals(ProgressRunnable.settingsOf(this.runnable).workingDir)
							&& AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).workingDir) == false) {
						// This block needs previousDir to equal workingDir, so it never runs after
						// the key-change block in the same call. Example: previousDir "k",
						// workingDir "k", cacheReady false, cacheEnabled true leads here, passing
						// only the hash of "k".
						monitor.beginTask(lookupKeys[4], IProgressMonitor.UNKNOWN);
						final String[] arguments = new String[] {
							lookupKeys[134], databaseDir, lookupKeys[57], lookupKeys[26],
							lookupKeys[98], lookupKeys[3], lookupKeys[100], PasswordCipher.hashPassword(ProgressRunnable.settingsOf(this.runnable).workingDir),
						};
						// The connection is closed before the tool runs and reopened after the new
						// state is flushed, as in the other two file steps.
						DBUtil.closeConnection();
						final long startTime = System.currentTimeMillis();
						new ChangeFileEncryption().runTool(arguments);
						final long elapsedTime = System.currentTimeMillis() - startTime;
						AnalyzerSettings.log.info(lookupKeys[128] + elapsedTime + lookupKeys[24]);
						ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[39], lookupKeys[50]);
						ProgressRunnable.settingsOf(this.runnable).cacheEnabled = true;
						ProgressRunnable.settingsOf(this.runnable).preferences.flush();
						DBUtil.open();
					}
				} else {
					// The message carries the derived directory; the exception is caught below
					// like any other failure.
					throw new Exception(lookupKeys[80] + databaseDir);
				}
			}
			// This flush also persists the key hash put after the first flush, which no later
			// flush covered when the database steps were skipped.
			ProgressRunnable.settingsOf(this.runnable).preferences.flush();
			// The saved key and encryption flag become the baseline that the next run compares
			// against and that the catch block restores.
			ProgressRunnable.settingsOf(this.runnable).previousDir = ProgressRunnable.settingsOf(this.runnable).workingDir;
			ProgressRunnable.settingsOf(this.runnable).cacheReady = ProgressRunnable.settingsOf(this.runnable).cacheEnabled;
			StateCleaner.reset();
			// Each scanRoot entry containing a marker is split into a logger name and a level
			// name, and that logger's level is set from the upper-cased name.
			if (ProgressRunnable.settingsOf(this.runnable).scanRoot.length() > 0) {
				final String[] filterList = ProgressRunnable.settingsOf(this.runnable).scanRoot.split("");
				for (String item : filterList) {
					if (item.contains("")) {
						// Only the first two parts of an entry are used; any further parts are
						// ignored.
						final String spaceChar = item.split("")[0];
						final String levelName = item.split("")[1];
						AnalyzerSettings.log.info(lookupKeys[92] + spaceChar + lookupKeys[15] + levelName);
						// Level.parse throws IllegalArgumentException for an unknown name; that
						// reaches the catch after the baseline was already updated, so the restore
						// there brings back the values just saved.
						Logger.getLogger(spaceChar).setLevel(Level.parse(levelName.toUpperCase()));
					}
				}
			}
		} catch (Exception error) {
			// After a failure before the baseline update, this restores the key and flag of the
			// last successful save, matching the state of the database files.
			ProgressRunnable.settingsOf(this.runnable).cacheEnabled = ProgressRunnable.settingsOf(this.runnable).cacheReady;
			ProgressRunnable.settingsOf(this.runnable).workingDir = ProgressRunnable.settingsOf(this.runnable).previousDir;
			try {
				// The stored encryption flag is rewritten from cacheReady so the preferences agree
				// with the restored in-memory state.
				ProgressRunnable.settingsOf(this.runnable).writeSetting(lookupKeys[129], Boolean.toString(ProgressRunnable.settingsOf(this.runnable).cacheReady));
				// A blank previous key removes the stored hash entry; otherwise the hash of the
				// previous key is stored again.
				if (AnalyzerSettings.isBlankValue(ProgressRunnable.settingsOf(this.runnable), ProgressRunnable.settingsOf(this.runnable).previousDir)) {
					ProgressRunnable.settingsOf(this.runnable).preferences.remove(lookupKeys[59]);
				} else {
					ProgressRunnable.settingsOf(this.runnable).preferences.put(lookupKeys[68], PasswordCipher.hashPassword(ProgressRunnable.settingsOf(this.runnable).previousDir));
				}
				// The rollback has its own try, so a failure while restoring is only logged and
				// the error dialog below is still shown.
				ProgressRunnable.settingsOf(this.runnable).preferences.flush();
				// the connection is closed while the encryption tool runs: open it again
				DBUtil.open();
			} catch (Exception exception) {
				// The log message uses the original error's text, while the rollback exception is
				// attached as the cause.
				AnalyzerSettings.log.error(lookupKeys[60] + error.getMessage(), exception);
			}
			// Failures are reported only through this dialog and the log; nothing is rethrown, so
			// the caller of run sees a normal return.
			MessageDialogs.showMessage(MessageDialog.ERROR, lookupKeys[96], lookupKeys[85] + error.getMessage());
			AnalyzerSettings.log.error(lookupKeys[11] + error.getMessage(), error);
		}
	}

	/** Obfuscated string constants, decoded when the class is initialized. */
	private static final String[] lookupKeys = new String[] {
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
	};

	/** Converts a string to a character array and performs unobfuscation. */
	private static char[] toCharArray(String value) {
		// Only single-character inputs are XORed with 4; longer strings pass through unchanged.
		// For code 97, 97 ^ 4 = 101.
		final char[] characters = value.toCharArray();
		if (characters.length == 1) {
			characters[0] ^= 4;
		}
		return characters;
	}

	/** Converts a character array to a string and performs unobfuscation. */
	private static String decode(char[] characters) {
		// Each character is XORed with a mask chosen by its position modulo 5, cycling through
		// 111, 115, 106, 75 and 4. Index 7 gives 7 % 5 = 2, so mask 106. A single character,
		// already XORed with 4, gets 111 at index 0, a combined 111 ^ 4 = 107.
		for (int index = 0, count = characters.length; index < count; index++) {
			char mask = 0;
			switch (index % 5) {
			case 0:
				mask = 111;
				break;
			case 1:
				mask = 115;
				break;
			case 2:
				mask = 106;
				break;
			case 3:
				mask = 75;
				break;
			default:
				mask = 4;
				break;
			}
			characters[index] ^= mask;
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String(characters).intern();
	}

}
