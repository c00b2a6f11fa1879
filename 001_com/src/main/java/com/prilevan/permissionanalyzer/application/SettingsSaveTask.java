/*
 * Saves a settings model into a preference store. On a local database it then changes the database
 * file's encryption with the H2 ChangeFileEncryption tool, to match how the password and the
 * autoConnect flag changed, and finally applies log levels. Every value is reached through
 * ProgressDialogTask.blankOf(outer), whose fields (text, previousText, autoConnect,
 * lastAutoConnect, preferences, codec) carry state from one save to the next. The steps run in
 * order: clear the store, write all settings, flush, notify listeners, then encryption branches
 * that each disconnect before and reconnect after the tool, then copy the current password and
 * flag into the previous fields. On any exception the previous password and flag are restored,
 * written back and reported in an error dialog. All keys and messages come by position from the
 * lookupStrings table.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.h2.tools.ChangeFileEncryption;

/**
 * Settings save task
 * 
 */
class SettingsSaveTask implements IRunnableWithProgress {

	/**
	 * reference to task class
	 */
	final ProgressDialogTask outer;

	/**
	 * notify listeners flag
	 */
	private final boolean notifyListeners;

	/**
	 * creates the task
	 * 
	 * @param outer
	 * @param notifyListeners
	 */
	SettingsSaveTask(final ProgressDialogTask outer, final boolean notifyListeners) {

		// outer is kept so that every step of run reads and writes the same shared settings object
		// through ProgressDialogTask.blankOf(outer), and not a copy taken at construction.
		this.outer = outer;
		// Decides whether the registered callbacks run after the first flush; the save itself
		// happens either way.
		this.notifyListeners = notifyListeners;
	}

	/**
	 * task to save the settings and update the database encryption
	 * 
	 * @param pm
	 *            progress monitor
	 * @throws InvocationTargetException
	 *             declared by the interface
	 * @throws InterruptedException
	 *             declared by the interface
	 */
	@Override
	public void run(final IProgressMonitor pm) throws InvocationTargetException, InterruptedException {

		// A single try covers the whole save, so a failure in writing, flushing, the encryption
		// tool or log level parsing all reach the same restore block below.
		try {

			// b64 starts as the current text and becomes the key material for the new AesCipher;
			// the text field itself is never replaced, so later blank checks on text still see
			// what was entered.
			String b64 = ProgressDialogTask.blankOf(outer).text;

			/**
			 * fall back to the default value if text is blank
			 */
			final boolean blank = ProgressDialogTask.blankOf(outer).isBlank(b64);
			// With a blank text the cipher is built from emptyBase64 instead, so codec is always
			// given a key even when no password is set.
			if (blank) {

				b64 = ProgressDialogTask.blankOf(outer).emptyBase64;
			}

			/**
			 * initialize new cypher object with password
			 */
			ProgressDialogTask.blankOf(outer).codec = new AesCipher(b64);

			// clear preferences
			ProgressDialogTask.blankOf(outer).preferences.clear();

			/**
			 * store in local preference store
			 */
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[80], ProgressDialogTask.blankOf(outer).profileName);

			// The store was cleared just before this, so after the save it holds only keys written
			// in this pass; for example, entries removed since the last save leave no stale
			// numbered keys behind. Numbers are stored as decimal strings and flags as "true" or
			// "false".
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[90], Integer.toString(ProgressDialogTask.blankOf(outer).port));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[57], ProgressDialogTask.blankOf(outer).host);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[89], ProgressDialogTask.blankOf(outer).user);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[65], Boolean.toString(ProgressDialogTask.blankOf(outer).enabled));

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[35], ProgressDialogTask.blankOf(outer).serverAddress);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[14], Integer.toString(ProgressDialogTask.blankOf(outer).timeout));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[64], Integer.toString(ProgressDialogTask.blankOf(outer).maxRetries));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[9], ProgressDialogTask.blankOf(outer).realm);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[48], ProgressDialogTask.blankOf(outer).identity);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[27], Boolean.toString(ProgressDialogTask.blankOf(outer).verbose));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[92], ProgressDialogTask.blankOf(outer).password);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[113], ProgressDialogTask.blankOf(outer).secret);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[102], ProgressDialogTask.blankOf(outer).address);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[45], ProgressDialogTask.blankOf(outer).signature);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[11], ProgressDialogTask.blankOf(outer).hash);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[70], Boolean.toString(ProgressDialogTask.blankOf(outer).sharedKey));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[28], Boolean.toString(ProgressDialogTask.blankOf(outer).autoConnect));

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[91], ProgressDialogTask.blankOf(outer).summary);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[66], ProgressDialogTask.blankOf(outer).description);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[69], ProgressDialogTask.blankOf(outer).title);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[112], ProgressDialogTask.blankOf(outer).subtitle);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[62], ProgressDialogTask.blankOf(outer).notes);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[68], ProgressDialogTask.blankOf(outer).tags);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[95], ProgressDialogTask.blankOf(outer).path);

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[87], ProgressDialogTask.blankOf(outer).owner);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[82], ProgressDialogTask.blankOf(outer).label);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[73], Boolean.toString(ProgressDialogTask.blankOf(outer).active));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[19], Boolean.toString(ProgressDialogTask.blankOf(outer).visible));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[17], Boolean.toString(ProgressDialogTask.blankOf(outer).autoSave));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[111], Boolean.toString(ProgressDialogTask.blankOf(outer).autoStart));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[26], Boolean.toString(ProgressDialogTask.blankOf(outer).strictMode));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[18], Integer.toString(ProgressDialogTask.blankOf(outer).mode));

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[84], ProgressDialogTask.blankOf(outer).filter);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[0], ProgressDialogTask.blankOf(outer).order);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[37], ProgressDialogTask.blankOf(outer).query);
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[5], ProgressDialogTask.blankOf(outer).sort);

			// store integers
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[41], Integer.toString(ProgressDialogTask.blankOf(outer).depth));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[109], Integer.toString(ProgressDialogTask.blankOf(outer).level));

			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[72], Integer.toString(ProgressDialogTask.blankOf(outer).limit));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[32], Integer.toString(ProgressDialogTask.blankOf(outer).count));

			// store boolean settings
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[56], Boolean.toString(ProgressDialogTask.blankOf(outer).locked));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[43], Boolean.toString(ProgressDialogTask.blankOf(outer).ready));
			ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[76], Boolean.toString(ProgressDialogTask.blankOf(outer).debug));

			// write boolean flags
			for (int counter = 0; counter < ProgressDialogTask.blankOf(outer).boolFlags.size(); counter++) {

				// Each flag gets the shared prefix plus its list position as key, so three flags
				// give suffixes 0, 1 and 2 and a reader can stop at the first missing index.
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[79] + counter, Boolean.toString(ProgressDialogTask.blankOf(outer).boolFlags.get(counter)));
			}

			// write check flags
			for (int counter = 0; counter < ProgressDialogTask.blankOf(outer).checkFlags.size(); counter++) {

				// Same numbering scheme as the boolean flags, with its own prefix, so the two
				// lists do not share keys even at equal positions.
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[15] + counter, Boolean.toString(ProgressDialogTask.blankOf(outer).checkFlags.get(counter)));
			}

			// write entries, numbered by position
			int entryIndex = 0;
			// entryIndex starts at 0 and rises by one per entry, so every entry writes the same
			// group of keys with one shared numeric suffix and the suffixes have no gaps.
			for (final ScanSettings entry : ProgressDialogTask.blankOf(outer).entries) {

				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[123] + entryIndex, Integer.toString(entry.getOrder()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[59] + entryIndex, entry.getLabel());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[50] + entryIndex, entry.getDescription());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[2] + entryIndex, Integer.toString(entry.getLimit()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[58] + entryIndex, entry.getFolder());

				// pattern is only stored for non-strict entries
				if (entry.isStrict() == false) {

					// Strict entries write no pattern key, and because the store was cleared, no
					// key from an earlier save is left for that index either.
					ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[98] + entryIndex, entry.getPattern());
				}

				// Mode and scope are stored by enum ordinal, so the third constant is saved as
				// "2"; reordering or inserting constants changes what saved values mean.
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[1] + entryIndex, Integer.toString(entry.getMode().ordinal()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[63] + entryIndex, Integer.toString(entry.getScope().ordinal()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[49] + entryIndex, Boolean.toString(entry.getActive()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[75] + entryIndex, Boolean.toString(entry.getVisible()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[88] + entryIndex, Boolean.toString(entry.getTracked()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[119] + entryIndex, entry.getOwner());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[121] + entryIndex, entry.getAlias());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[8] + entryIndex, Boolean.toString(entry.getChecked()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[3] + entryIndex, entry.getComment());
				entryIndex++;
			}

			// write permission entries
			int ruleIndex = 0;
			for (final PermissionEntry entry : ProgressDialogTask.blankOf(outer).rules) {

				// Permission rules follow the entry pattern with their own counter and prefixes;
				// the level is also stored by ordinal, with the same sensitivity to reordering
				// enum constants.
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[60] + ruleIndex, Integer.toString(entry.getOwnerId()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[51] + ruleIndex, entry.getPath());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[103] + ruleIndex, Integer.toString(entry.getSize()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[46] + ruleIndex, Boolean.toString(entry.getEnabled()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[78] + ruleIndex, Boolean.toString(entry.getHidden()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[54] + ruleIndex, Boolean.toString(entry.getShared()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[106] + ruleIndex, Boolean.toString(entry.getRecursive()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[99] + ruleIndex, Boolean.toString(entry.getValid()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[52] + ruleIndex, Integer.toString(entry.getLevel().ordinal()));
				ruleIndex++;
			}

			// write groups
			int groupIndex = 0;
			for (final ScanRule group : ProgressDialogTask.blankOf(outer).groups) {

				// Source and target are stored by enum name() rather than ordinal, so reordering
				// those constants is harmless but renaming one breaks reading older saves.
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[55] + groupIndex, Integer.toString(group.getIndex()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[30] + groupIndex, group.getKey());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[16] + groupIndex, Integer.toString(group.getSettings().getOrder()));
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[7] + groupIndex, group.getSource().name());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[100] + groupIndex, group.getTarget().name());
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[104] + groupIndex, Boolean.toString(group.getModified()));
				groupIndex++;
			}

			// write to file
			ProgressDialogTask.blankOf(outer).preferences.flush();

			// notify listeners
			if (notifyListeners == true) {

				// Listeners run after the first flush, so they see the written settings but not
				// the encryption changes made below; an exception thrown by a listener skips the
				// rest of the save and goes to the catch block.
				for (final Callback listener : ProgressDialogTask.blankOf(outer).listeners) {

					listener.perform();
				}
			}

			// store password hash if a password is set
			if (ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).text) == false) {

				// This put comes after the first flush, so the hash reaches storage through a
				// later flush. With a blank text no hash is written, and since the store was
				// cleared the key is then absent.
				ProgressDialogTask.blankOf(outer).preferences.put(lookupStrings[12], AesCipher.hashPassword(ProgressDialogTask.blankOf(outer).text));
			}

			/**
			 * encrypt / decrypt database based on selection
			 */
			if (DBUtil.isLocalDatabase() == true) {

				// database file path
				final String storage = ProgressDialogTask.blankOf(outer).filter.substring(8, ProgressDialogTask.blankOf(outer).filter.indexOf("")).replace(
						lookupStrings[44], Platform.getLocation().toFile().getParent() + File.separator);

				/**
				 * locate the end of the file path
				 */
				int pathSplit = storage.lastIndexOf("");

				if (pathSplit == -1) {

					pathSplit = storage.lastIndexOf("");
				}

				// Only a positive split position yields a directory prefix; otherwise the else
				// branch throws, which leads to the restore and the error dialog.
				if (pathSplit > 0) {

					// storagePath is the part of storage before the split position and is passed
					// to the encryption tool as the second argument in each branch.
					final String storagePath = storage.substring(0, pathSplit);

					/**
					 * decrypt the database if the password was removed or encryption was switched off
					 */
					if (ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).previousText) == false
							&& ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).text)
							|| ProgressDialogTask.blankOf(outer).lastAutoConnect && ProgressDialogTask.blankOf(outer).autoConnect == false) {

						// The outer condition parses as (had a password and now blank) or (flag
						// was on and is now off), because && binds tighter than ||. A blank
						// password runs the database statement, and the tool runs only if the flag
						// was on, so removing a password while the flag was already off only runs
						// the statement.
						if (ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).text)) {

							// The statement runs over the open connection before any tool step,
							// since the tool needs the connection released.
							DBObject.execute(lookupStrings[124]);
						}

						if (ProgressDialogTask.blankOf(outer).lastAutoConnect) {

							// UNKNOWN makes the progress monitor indeterminate, because the tool
							// reports no progress of its own.
							pm.beginTask(lookupStrings[118], IProgressMonitor.UNKNOWN);

							// run H2 encryption tool with the previous password
							final String[] args = new String[] { lookupStrings[94], storagePath, lookupStrings[116], lookupStrings[93], lookupStrings[13], lookupStrings[83], lookupStrings[86],
									AesCipher.hashPassword(ProgressDialogTask.blankOf(outer).previousText) };

							// release the database before changing the file
							DBUtil.disconnect();
							// Only the tool run is timed, and the logged figure is the millisecond
							// difference of currentTimeMillis. The file is still encrypted under
							// the old password, so the tool gets the hash of previousText.
							final long timeStart = System.currentTimeMillis();
							new ChangeFileEncryption().runTool(args);
							PermissionSettings.log.info(lookupStrings[114] + (System.currentTimeMillis() - timeStart) + lookupStrings[42]);

							// After the file is decrypted, the stored flag and autoConnect are
							// both set to off and flushed before reconnecting, so the saved state
							// matches the file. Later branches then read autoConnect as false.
							ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[36], lookupStrings[24]);
							ProgressDialogTask.blankOf(outer).autoConnect = false;
							// write current settings
							ProgressDialogTask.blankOf(outer).preferences.flush();

							// force database reconnect
							DBUtil.connect();
						}
					}

					/**
					 * the password has changed and is not blank
					 */
					if (ProgressDialogTask.blankOf(outer).previousText.equals(ProgressDialogTask.blankOf(outer).text) == false
							&& ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).text) == false) {

						// codec was rebuilt with the new key at the start of run, so this value is
						// made with the new password and then embedded in the statement.
						// previousText must be non-null for the equals call above; a null ends up
						// in the catch block.
						String oldPassword = ProgressDialogTask.blankOf(outer).codec.encrypt(lookupStrings[77]);

						DBObject.execute(lookupStrings[97] + oldPassword + "");
						// The statement runs on every password change, but the file is
						// re-encrypted only while the flag is on. For example, if the flag was on,
						// is now off and the password changed, the first branch decrypts and
						// clears autoConnect, so this branch runs only the statement.
						if (ProgressDialogTask.blankOf(outer).autoConnect) {

							pm.beginTask(lookupStrings[71], IProgressMonitor.UNKNOWN);
							// create new credential array
							final List<String> arguments = new ArrayList<String>(Arrays.asList(new String[] { lookupStrings[120], storagePath, lookupStrings[4], lookupStrings[21],
									lookupStrings[105], lookupStrings[101], lookupStrings[38], AesCipher.hashPassword(ProgressDialogTask.blankOf(outer).text) }));
							// add previous password
							if (!ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).previousText)) {

								// The old hash is added only when a previous password existed: a
								// first password gives eight arguments, while a change from an
								// existing password gives ten.
								arguments.add(lookupStrings[61]);
								arguments.add(AesCipher.hashPassword(ProgressDialogTask.blankOf(outer).previousText));
							}

							// release the database before changing the file
							DBUtil.disconnect();
							final long timeStart = System.currentTimeMillis();
							// toArray(new String[0]) turns the list into the String[] that runTool
							// takes, with the optional old-password pair at the end.
							new ChangeFileEncryption().runTool(arguments.toArray(new String[0]));
							PermissionSettings.log.info(lookupStrings[85] + (System.currentTimeMillis() - timeStart) + lookupStrings[22]);

							// The flag is stored as on and flushed at once, so storage agrees with
							// the newly encrypted file before reconnecting.
							ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[20], lookupStrings[96]);
							ProgressDialogTask.blankOf(outer).autoConnect = true;
							// write current settings
							ProgressDialogTask.blankOf(outer).preferences.flush();

							// force database reconnect
							DBUtil.connect();
						}
					}

					/**
					 * encrypt the database if encryption was switched on and the password is unchanged and not blank
					 */
					if (ProgressDialogTask.blankOf(outer).lastAutoConnect == false && ProgressDialogTask.blankOf(outer).autoConnect
							&& ProgressDialogTask.blankOf(outer).previousText.equals(ProgressDialogTask.blankOf(outer).text)
							&& ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).text) == false) {

						// Needs an unchanged, non-blank password and the flag switched from off to
						// on. A changed password with the flag on goes through the branch above
						// instead, so the tool never runs twice in one save; with previous and
						// current password p and the flag going from off to on, only this branch
						// runs.
						pm.beginTask(lookupStrings[117], IProgressMonitor.UNKNOWN);

						// run H2 encryption tool with the current password
						final String[] args = new String[] { lookupStrings[67], storagePath, lookupStrings[107], lookupStrings[108], lookupStrings[53], lookupStrings[74], lookupStrings[81],
								AesCipher.hashPassword(ProgressDialogTask.blankOf(outer).text) };

						// release the database before changing the file
						DBUtil.disconnect();
						final long timeStart = System.currentTimeMillis();
						new ChangeFileEncryption().runTool(args);
						PermissionSettings.log.info(lookupStrings[10] + (System.currentTimeMillis() - timeStart) + lookupStrings[40]);

						ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[29], lookupStrings[33]);
						ProgressDialogTask.blankOf(outer).autoConnect = true;
						// write current settings
						ProgressDialogTask.blankOf(outer).preferences.flush();

						// force database reconnect
						DBUtil.connect();
					}
				} else {

					// This exception goes to this method's own catch block, so a bad path also
					// restores the previous password and flag and shows the error dialog.
					throw new Exception(lookupStrings[122] + storage);
				}
			}

			// write to file
			ProgressDialogTask.blankOf(outer).preferences.flush();

			// write previous settings
			ProgressDialogTask.blankOf(outer).previousText = ProgressDialogTask.blankOf(outer).text;
			// The previous fields are updated only after every encryption step has succeeded, so
			// the next save compares against this one. If an exception comes earlier these lines
			// are skipped, and the catch block copies the previous values back instead.
			ProgressDialogTask.blankOf(outer).lastAutoConnect = ProgressDialogTask.blankOf(outer).autoConnect;

			// refresh after the settings change
			StateCleaner.reset();

			// validate and set log levels
			if (ProgressDialogTask.blankOf(outer).summary.length() > 0) {

				// parse out names and levels from parameter
				for (final String param : ProgressDialogTask.blankOf(outer).summary.split("")) {

					if (param.contains("")) {

						// parse class and level
						final String logName = param.split("")[0];
						final String logLevel = param.split("")[1];

						// Level.parse takes the upper-cased text as a level name or number;
						// anything else throws IllegalArgumentException, which goes to the catch
						// block even though the settings were already flushed. Because the
						// previous fields were already updated, that restore writes back the
						// values just saved.
						PermissionSettings.log.info(lookupStrings[47] + logName + lookupStrings[31] + logLevel);

						// set log level for class
						Logger.getLogger(logName).setLevel(Level.parse(logLevel.toUpperCase()));
					}
				}
			}
		} catch (final Exception ex) {

			// restore previous state
			ProgressDialogTask.blankOf(outer).autoConnect = ProgressDialogTask.blankOf(outer).lastAutoConnect;
			// Only the in-memory text and flag are reverted. previousText and lastAutoConnect
			// still hold the state from before this save, unless the failure happened after they
			// were updated.
			ProgressDialogTask.blankOf(outer).text = ProgressDialogTask.blankOf(outer).previousText;

			// write restored state
			try {

				// The restored flag and the password hash, or its removal when there was no
				// previous password, are written so that storage matches the restored fields.
				ProgressDialogTask.blankOf(outer).putSetting(lookupStrings[39], Boolean.toString(ProgressDialogTask.blankOf(outer).lastAutoConnect));

				if (ProgressDialogTask.blankOf(outer).isBlank(ProgressDialogTask.blankOf(outer).previousText)) {

					ProgressDialogTask.blankOf(outer).preferences.remove(lookupStrings[34]);
				} else {

					// The hash of the restored password is written so that storage matches the
					// state the file had before this save.
					ProgressDialogTask.blankOf(outer).preferences.put(lookupStrings[115], AesCipher.hashPassword(ProgressDialogTask.blankOf(outer).previousText));
				}

				// connect is called here whether or not a disconnect took place, since the failure
				// may have happened between a tool run's disconnect and its reconnect; a failure
				// here is logged with the original error's message and the dialog is still shown.
				ProgressDialogTask.blankOf(outer).preferences.flush();

				// the database is released while the encryption tool runs: reconnect it
				DBUtil.connect();
			} catch (final Exception exSave) {

				// log the failed restore
				PermissionSettings.log.error(lookupStrings[6] + ex.getMessage(), exSave);
			}

			// show message
			MessageDialogs.showMessage(MessageDialog.ERROR, lookupStrings[25], lookupStrings[110] + ex.getMessage());

			// print error message
			PermissionSettings.log.error(lookupStrings[23] + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns a new array from toCharArray. A one-character input has that character XORed with 30
	 * in place, and longer inputs pass through unchanged. After decodeString a one-character
	 * result is the input XORed with 30 ^ 58 = 36.
	 */
	private static final char[] prepareChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 30;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key picked by its position modulo 5 from 58, 41, 75, 31,
	 * 30; index 7 gives 7 % 5 = 2 and key 75. The input array is overwritten, which is safe here
	 * because prepareChars always hands over a new array, and the result is interned so equal
	 * strings share one instance.
	 */
	private static final String decodeString(char[] chars) {
		char[] obf = chars;
		int l = obf.length;
		for (int i = 0; i < l; i++) {
			int mod = i % 5;
			int base;
			switch (mod) {
			case 0:
				base = 58;
				break;
			case 1:
				base = 41;
				break;
			case 2:
				base = 75;
				break;
			case 3:
				base = 31;
				break;
			default:
				base = 30;
				break;
			}
			obf[i] = (char) (obf[i] ^ base);
		}
		return new String(obf).intern();
	}

	/**
	 * Built once at class initialisation, before run can be called, and read only by index.
	 * Inserting or removing an element shifts every later index and changes which key or message
	 * each call uses, including the numbered key prefixes in saved settings.
	 */
	private static final String[] lookupStrings = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };

}
