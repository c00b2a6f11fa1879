/*
 * Saves the in-memory settings of a shared ConfigStore, reached through UiSyncTask.getConfigStore,
 * and for a local H2 database rewrites the database files so their encryption matches those
 * settings. run picks a key for a new ValueCodec, clears props, refills it with scalar settings
 * and indexed list entries, flushes it, and can notify listeners. It then compares targetPath and
 * fallbackPath, directly and through ConfigStore.matchesPath, to choose which ChangeFileEncryption
 * run to make. Each run happens while the connection is closed and is followed by a flush and a
 * reopen. On success fallbackPath and primaryFlag take the applied values; on an exception the
 * catch copies them back into targetPath and encrypted.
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.h2.tools.ChangeFileEncryption;

/**
 * Job that runs under an Eclipse progress monitor; each instance does one save-and-apply pass for
 * the owner it was built with.
 */
class DatabaseEncryptionTask implements IRunnableWithProgress {
	/**
	 * Owner whose ConfigStore every step reads and writes through UiSyncTask.getConfigStore; all
	 * state the task changes lives there, not in this class.
	 */
	final UiSyncTask outer;
	/**
	 * When true, listeners are told after the first flush, before any database file is touched.
	 */
	private final boolean notifyListeners;

	DatabaseEncryptionTask(UiSyncTask owner, boolean notifyListeners) {
		this.outer = owner;
		this.notifyListeners = notifyListeners;
	}

	/**
	 * Runs the whole save in one try block, so a failure at any step, including a bad enum, a null
	 * owner or a failed tool run, ends in the same rollback in the catch.
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// targetPath is the key for the new codec unless matchesPath says it matches the
			// store, in which case defaultPath is used.
			String encPass = UiSyncTask.getConfigStore(outer).targetPath;
			if (ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), encPass))
				encPass = UiSyncTask.getConfigStore(outer).defaultPath;

			// The cipher is replaced before the props are refilled; the decode in the
			// re-encryption branch below goes through this new instance.
			UiSyncTask.getConfigStore(outer).cipher = new ValueCodec(encPass); 
			// Clearing first means keys from entries removed since the last save do not linger;
			// for example, a policy list that shrinks from five entries to three leaves no keys
			// with suffix 3 or 4.
			UiSyncTask.getConfigStore(outer).props.clear(); 
			// Each scalar setting goes under one key from the string table; ints and booleans are
			// written through toString, so readers must parse them back.
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[106], UiSyncTask.getConfigStore(outer).dbHost);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[15], Integer.toString(UiSyncTask.getConfigStore(outer).dbPort));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[26], UiSyncTask.getConfigStore(outer).dbName);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[11], UiSyncTask.getConfigStore(outer).dbUser);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[133], Boolean.toString(UiSyncTask.getConfigStore(outer).useSsl));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[105], UiSyncTask.getConfigStore(outer).dbDriver);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[53], Integer.toString(UiSyncTask.getConfigStore(outer).poolMin));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[14], Integer.toString(UiSyncTask.getConfigStore(outer).poolMax));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[45], UiSyncTask.getConfigStore(outer).url);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[110], UiSyncTask.getConfigStore(outer).userName);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[46], Boolean.toString(UiSyncTask.getConfigStore(outer).autoCommit));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[54], UiSyncTask.getConfigStore(outer).schema);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[34], UiSyncTask.getConfigStore(outer).timeout);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[17], UiSyncTask.getConfigStore(outer).charset);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[5], UiSyncTask.getConfigStore(outer).locale);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[20], UiSyncTask.getConfigStore(outer).logLevel);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[71], Boolean.toString(UiSyncTask.getConfigStore(outer).verbose));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[82], Boolean.toString(UiSyncTask.getConfigStore(outer).encrypted));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[95], UiSyncTask.getConfigStore(outer).logConfig);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[49], UiSyncTask.getConfigStore(outer).backupDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[80], UiSyncTask.getConfigStore(outer).backupName);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[130], UiSyncTask.getConfigStore(outer).exportDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[107], UiSyncTask.getConfigStore(outer).importDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[63], UiSyncTask.getConfigStore(outer).archiveDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[117], UiSyncTask.getConfigStore(outer).tempDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[137], UiSyncTask.getConfigStore(outer).cacheDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[78], UiSyncTask.getConfigStore(outer).lockDir);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[94], Boolean.toString(UiSyncTask.getConfigStore(outer).flagA));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[32], Boolean.toString(UiSyncTask.getConfigStore(outer).flagB));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[0], Boolean.toString(UiSyncTask.getConfigStore(outer).flagC));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[96], Boolean.toString(UiSyncTask.getConfigStore(outer).flagD));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[10], Boolean.toString(UiSyncTask.getConfigStore(outer).flagE));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[25], Integer.toString(UiSyncTask.getConfigStore(outer).retries));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[58], UiSyncTask.getConfigStore(outer).primaryPath);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[40], UiSyncTask.getConfigStore(outer).secondaryPath);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[120], UiSyncTask.getConfigStore(outer).tertiaryPath);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[30], UiSyncTask.getConfigStore(outer).quaternaryPath);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[36], Integer.toString(UiSyncTask.getConfigStore(outer).rank1));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[125], Integer.toString(UiSyncTask.getConfigStore(outer).rank2));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[48], Integer.toString(UiSyncTask.getConfigStore(outer).rank3));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[136], Integer.toString(UiSyncTask.getConfigStore(outer).rank4));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[12], Boolean.toString(UiSyncTask.getConfigStore(outer).enabledA));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[59], Boolean.toString(UiSyncTask.getConfigStore(outer).enabledB));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[61], Boolean.toString(UiSyncTask.getConfigStore(outer).flagF));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[101], UiSyncTask.getConfigStore(outer).textA);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[139], UiSyncTask.getConfigStore(outer).textB);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[122], Integer.toString(UiSyncTask.getConfigStore(outer).countA));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[18], Integer.toString(UiSyncTask.getConfigStore(outer).countB));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[135], Integer.toString(UiSyncTask.getConfigStore(outer).countC));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[52], Integer.toString(UiSyncTask.getConfigStore(outer).countD));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[41], UiSyncTask.getConfigStore(outer).textC);
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[84], Integer.toString(UiSyncTask.getConfigStore(outer).countE));
			UiSyncTask.getConfigStore(outer).setValue(lookupStrings[42], Boolean.toString(UiSyncTask.getConfigStore(outer).flagG));
			// One key per list element, made of a table prefix plus the index; a three-element
			// list writes the prefix with suffixes 0, 1 and 2.
			for (int i = 0; i < UiSyncTask.getConfigStore(outer).flagList.size(); i++) {
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[28] + i, Boolean.toString(UiSyncTask.getConfigStore(outer).flagList.get(i)));
			}
			for (int i = 0; i < UiSyncTask.getConfigStore(outer).flagList2.size(); i++) {
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[70] + i, Boolean.toString(UiSyncTask.getConfigStore(outer).flagList2.get(i)));
			}
			// Every policy entry writes a group of keys that share the suffix i2, so the third
			// entry in iteration order writes all of its keys with suffix 2.
			int i2 = 0;
			for (PermissionEntry e : UiSyncTask.getConfigStore(outer).policyEntries) {
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[62] + i2, Integer.toString(e.getId()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[83] + i2, e.getName());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[85] + i2, e.getDescription());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[90] + i2, Integer.toString(e.getPriority()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[113] + i2, e.getValue());
				// The source key is written only for entries that are not generated; since props
				// was cleared, a generated entry has no source key at all.
				if (!e.isGenerated()) {
					UiSyncTask.getConfigStore(outer).setValue(lookupStrings[31] + i2, e.getSource());
				}
				// Kind and level are stored as enum ordinals, so reordering those enum constants
				// changes what saved values mean when read back.
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[81] + i2, Integer.toString(e.getKind().ordinal()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[98] + i2, Integer.toString(e.getLevel().ordinal()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[2] + i2, Boolean.toString(e.isEnabled()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[74] + i2, Boolean.toString(e.isVisible()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[44] + i2, Boolean.toString(e.isEditable()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[91] + i2, e.getCategory());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[65] + i2, e.getGroup());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[8] + i2, Boolean.toString(e.isDefault()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[86] + i2, e.getComment());
				i2++;
			}
			// Rule entries follow the same scheme as policy entries, with their own prefixes and
			// their own counter starting at zero.
			int i3 = 0;
			for (RuleEntry r : UiSyncTask.getConfigStore(outer).ruleEntries) {
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[118] + i3, Integer.toString(r.getId()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[72] + i3, r.getName());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[75] + i3, Integer.toString(r.getPriority()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[92] + i3, Boolean.toString(r.isEnabled()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[128] + i3, Boolean.toString(r.isVisible()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[108] + i3, Boolean.toString(r.isEditable()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[97] + i3, Boolean.toString(r.isNegated()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[88] + i3, Boolean.toString(r.isLogged()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[93] + i3, Boolean.toString(r.isInherited()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[134] + i3, r.getPattern());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[79] + i3, Boolean.toString(r.isDefault()));
				// Stored as an ordinal, like the policy kind, so it depends on the declaration
				// order of the enum.
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[33] + i3, Integer.toString(r.getKind().ordinal()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[60] + i3, r.getDescription());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[35] + i3, r.getCategory());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[89] + i3, r.getComment());
				i3++;
			}
			int i4 = 0;
			// Group entries use a third counter; here the counter is advanced with a
			// pre-increment, which has the same effect.
			for (GroupEntry g : UiSyncTask.getConfigStore(outer).groupEntries) {
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[138] + i4, Integer.toString(g.getId()));
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[39] + i4, g.getName());
				// The owner is saved by id only; a group whose owner is null throws here and sends
				// the whole run into the catch.
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[9] + i4, Integer.toString(g.getOwner().getId()));
				// Scope and access are saved by name() rather than by ordinal, so they survive
				// reordering of their enums but not renaming.
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[67] + i4, g.getScope().name());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[100] + i4, g.getAccess().name());
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[124] + i4, Boolean.toString(g.isActive()));
				++i4;
			}
			// This flush comes before any database file work, so the settings are stored even when
			// a later encryption step fails.
			UiSyncTask.getConfigStore(outer).props.flush(); // save the values
			// Listeners are told before the database files change, so they can run while the old
			// encryption is still on disk.
			if (notifyListeners) {
				for (ConfigListener l : UiSyncTask.getConfigStore(outer).listeners) {
					l.configurationChanged(); // update the configuration
				}
			}
			// When targetPath does not match the store, its encoded form is put straight into
			// props rather than through setValue; it reaches storage at the next flush.
			if (!ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).targetPath))
				UiSyncTask.getConfigStore(outer).props
						.put(lookupStrings[131], ValueCodec.encode(UiSyncTask.getConfigStore(outer).targetPath));
			// Only a local database has files to rewrite; for any other, control goes straight to
			// the final flush and commit.
			if (DBUtil.isLocalDatabase()) {
				// The file path is built from primaryPath by dropping its first eight characters
				// and then replacing a table string with the parent of the workspace location plus
				// the file separator.
				String currentDB = UiSyncTask.getConfigStore(outer).primaryPath;
				currentDB = currentDB.substring(8, currentDB.indexOf("")); 
				currentDB = currentDB.replace(lookupStrings[19], Platform.getLocation()
						.toFile().getParent() + File.separator);
				// When the first search finds nothing, a second search is tried; dbName is formed
				// only when idx is above zero, otherwise an Exception naming currentDB is thrown
				// and the catch rolls back.
				int idx = currentDB.lastIndexOf("");
				if (idx == -1)
					idx = currentDB.lastIndexOf("");
				if (idx > 0) {
					String dbName = currentDB.substring(0, idx);
					// This branch runs in two cases: fallbackPath does not match but targetPath
					// does, or encryption was on at the last save (primaryFlag) and is now off.
					if ((!ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).fallbackPath)
							&& ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).targetPath))
							|| (UiSyncTask.getConfigStore(outer).primaryFlag && !UiSyncTask.getConfigStore(outer).encrypted)) {
						if (ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).targetPath)) {
							// A table statement is executed on the open connection only when
							// targetPath matches, before any tool run.
							DBObject.execute(lookupStrings[99]);
						}
						// the files are still encrypted with the previous password: decrypt them
						if (UiSyncTask.getConfigStore(outer).primaryFlag) {
							// The total is UNKNOWN because the tool reports no progress; the
							// monitor only shows that work is under way.
							monitor.beginTask(lookupStrings[104], IProgressMonitor.UNKNOWN);
							// The tool is given the database directory, fixed options from the
							// table and the encoded fallbackPath, which is the key the files were
							// last written with.
							String[] args = {lookupStrings[126], dbName, lookupStrings[132], lookupStrings[76],
									lookupStrings[112], lookupStrings[114], lookupStrings[68],
									ValueCodec.encode(UiSyncTask.getConfigStore(outer).fallbackPath)};
							// The connection is closed so the tool can work on the files, and
							// reopened once the new state has been flushed.
							DBUtil.closeConnection();
							// Start time for the elapsed milliseconds written to the log after the
							// tool returns.
							long start = System.currentTimeMillis();
							new ChangeFileEncryption().runTool(args);
							ConfigStore.log.info(lookupStrings[55] + (System.currentTimeMillis() - start) + lookupStrings[47]);
							// The new state is recorded and flushed before reopening, so the
							// stored flag and the files agree even if the reopen fails.
							UiSyncTask.getConfigStore(outer).setValue(lookupStrings[77], lookupStrings[129]);
							UiSyncTask.getConfigStore(outer).encrypted = false;
							UiSyncTask.getConfigStore(outer).props.flush();
							DBUtil.openConnection();
						}
					}
					// Runs when fallbackPath and targetPath differ as strings and targetPath does
					// not match the store.
					if (!UiSyncTask.getConfigStore(outer).fallbackPath.equals(UiSyncTask.getConfigStore(outer).targetPath)
							&& !ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).targetPath)) { // La contraseña ha cambiado, re-cifrar
						// The old password comes from a table string decoded with the cipher built
						// at the start of this run, and is joined into a statement executed on the
						// open connection.
						String oldPassword = UiSyncTask.getConfigStore(outer).cipher.decode(lookupStrings[103]);
						DBObject.execute(lookupStrings[21] + oldPassword + "");
						// The files are rewritten only when encryption is wanted; otherwise only
						// the statement above is run.
						if (UiSyncTask.getConfigStore(outer).encrypted) {
							monitor.beginTask(lookupStrings[69], IProgressMonitor.UNKNOWN);
							// Unlike the first branch, this argument list can grow, which is why
							// it is a mutable list rather than a fixed array.
							List<String> args = new ArrayList<String>(Arrays.asList(lookupStrings[43], dbName, lookupStrings[1],
									lookupStrings[6], lookupStrings[16], lookupStrings[111], lookupStrings[7],
									ValueCodec.encode(UiSyncTask.getConfigStore(outer).targetPath)));
							// A further option and the encoded fallbackPath are added only when
							// fallbackPath does not match the store.
							if (!ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).fallbackPath)) {
								args.add(lookupStrings[64]);
								args.add(ValueCodec.encode(UiSyncTask.getConfigStore(outer).fallbackPath));
							}
							DBUtil.closeConnection();
							long start = System.currentTimeMillis();
							new ChangeFileEncryption().runTool(args.toArray(new String[0]));
							ConfigStore.log.info(lookupStrings[51] + (System.currentTimeMillis() - start) + lookupStrings[87]);
							// Mirrors the first branch: record the state, set encrypted, flush,
							// then reopen.
							UiSyncTask.getConfigStore(outer).setValue(lookupStrings[24], lookupStrings[50]);
							UiSyncTask.getConfigStore(outer).encrypted = true;
							UiSyncTask.getConfigStore(outer).props.flush();
							DBUtil.openConnection();
						}
					}
					// encryption was switched on with an unchanged password
					if (!UiSyncTask.getConfigStore(outer).primaryFlag && UiSyncTask.getConfigStore(outer).encrypted
							&& UiSyncTask.getConfigStore(outer).fallbackPath.equals(UiSyncTask.getConfigStore(outer).targetPath)
							&& !ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).targetPath)) {
						// Reached when encryption was off at the last save, is on now,
						// fallbackPath equals targetPath and targetPath does not match; it uses
						// the encoded targetPath with the same close, run, flush and reopen steps.
						monitor.beginTask(lookupStrings[115], IProgressMonitor.UNKNOWN);
						List<String> args = new ArrayList<String>(Arrays.asList(lookupStrings[27], dbName, lookupStrings[3], lookupStrings[37],
								lookupStrings[121], lookupStrings[22], lookupStrings[56], ValueCodec.encode(UiSyncTask.getConfigStore(outer).targetPath)));
						DBUtil.closeConnection();
						long start = System.currentTimeMillis();
						new ChangeFileEncryption().runTool(args.toArray(new String[0]));
						ConfigStore.log.info(lookupStrings[4] + (System.currentTimeMillis() - start) + lookupStrings[109]);
						UiSyncTask.getConfigStore(outer).setValue(lookupStrings[23], lookupStrings[127]);
						UiSyncTask.getConfigStore(outer).encrypted = true;
						UiSyncTask.getConfigStore(outer).props.flush();
						DBUtil.openConnection();
					}
				} else throw new Exception(lookupStrings[29] + currentDB);
			}
			// Flushes the state keys set in the branches and the targetPath key put into props
			// earlier; this also runs when the database is not local.
			UiSyncTask.getConfigStore(outer).props.flush();
			// Commit point: the next run compares against these values, and the catch depends on
			// them still holding the previous values whenever a step above fails.
			UiSyncTask.getConfigStore(outer).fallbackPath = UiSyncTask.getConfigStore(outer).targetPath;
			UiSyncTask.getConfigStore(outer).primaryFlag = UiSyncTask.getConfigStore(outer).encrypted;
			// Cache.refresh runs only after the commit, so it sees the new settings.
			Cache.refresh();
			// An empty logConfig skips logger setup; otherwise each part that passes the check is
			// read as a logger id and a level name.
			if (UiSyncTask.getConfigStore(outer).logConfig.length() > 0) {
				for (String s2 : UiSyncTask.getConfigStore(outer).logConfig.split("")) {
					if (s2.contains("")) {
						// The id is the first part of the split and the level the second; a part
						// with nothing after the split throws, and so does a level name that
						// Level.parse rejects.
						String logLoggerID = s2.split("")[0];
						String logLoggerLevel = s2.split("")[1];
						ConfigStore.log.info(lookupStrings[73] + logLoggerID + lookupStrings[13]
								+ logLoggerLevel);
						// Level.parse gets the name in upper case, so lower-case level names are
						// accepted.
						Logger.getLogger(logLoggerID).setLevel(Level.parse(logLoggerLevel.toUpperCase()));
					}
				}
			}
		} catch (Exception e) {
			// By this point fallbackPath and primaryFlag hold either the values from before the
			// run or, after the commit, the new ones; copying them back undoes any in-memory
			// change that was not committed.
			UiSyncTask.getConfigStore(outer).encrypted = UiSyncTask.getConfigStore(outer).primaryFlag;
			UiSyncTask.getConfigStore(outer).targetPath = UiSyncTask.getConfigStore(outer).fallbackPath;
			try {
				// The restored flag is persisted, then the stored targetPath key is removed or
				// rewritten to match fallbackPath, depending on whether fallbackPath matches the
				// store.
				UiSyncTask.getConfigStore(outer).setValue(lookupStrings[66], Boolean.toString(UiSyncTask.getConfigStore(outer).primaryFlag));
				if (ConfigStore.matchesPath(UiSyncTask.getConfigStore(outer), UiSyncTask.getConfigStore(outer).fallbackPath))
					UiSyncTask.getConfigStore(outer).props.remove(lookupStrings[102]); 
				else
					UiSyncTask.getConfigStore(outer).props.put(lookupStrings[116], ValueCodec.encode(UiSyncTask.getConfigStore(outer).fallbackPath)); 
				UiSyncTask.getConfigStore(outer).props.flush();
				// the connection is closed while the encryption tool runs: open it again
				DBUtil.openConnection();
			} catch (Exception e1) {
				// A failure during rollback is logged with the first exception's message and the
				// second exception as cause; the user message below is still shown.
				ConfigStore.log.error(lookupStrings[57] + e.getMessage(), e1);
			}
			// The user sees a message built from table strings and the exception message, and the
			// full stack trace goes to the log.
			Logger2.showMessage(1, lookupStrings[38], lookupStrings[119] + e.getMessage());
			ConfigStore.log.error(lookupStrings[123] + e.getMessage(), e);
		}
	}


	// string table, decoded once when the class is initialised
	private static final String lookupStrings[] = {
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),fromXorChars(toXorChars(""))
	};
	/**
	 * Returns the characters of s; only when s has exactly one character is that character XORed
	 * with 83, so longer or empty strings pass through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] ret = s.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 83;
		}
		return ret;
	}
	/**
	 * XORs each character in place with a key chosen by index modulo 5, cycling through 35, 111,
	 * 48, 8 and 83; index 7 uses 48 because 7 % 5 is 2, and since XOR undoes itself, applying the
	 * same keys twice restores the input.
	 */
	private static String fromXorChars(char[] s) {
		for (int i = 0, len = s.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				s[i] ^= 35;
				break;
			case 1:
				s[i] ^= 111;
				break;
			case 2:
				s[i] ^= 48;
				break;
			case 3:
				s[i] ^= 8;
				break;
			default:
				s[i] ^= 83;
			}
		}
		// Interning makes equal table entries share one String instance.
		return new String(s).intern();
	}
}
