/*
 * Parses the platform's command line arguments once, in a static initializer that runs when the
 * class is first used, into static flags and lists that the rest of the program reads through
 * static getters. Option keywords are matched case-insensitively, options that take a value
 * consume the following argument, and user and group names are upper-cased as they are stored.
 * After a list option, bare arguments keep being appended to the list opened most recently, until
 * another list option takes over. getOptionsSummary renders every setting into one string.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds all command line options.
 * 
 * Each option, if present, sets a static field.
 *
 */
public class CommandLineOptions {
	/**
	 * Logging for class
	 */
	private static Logger logger = LoggerFactory.getLogger(CommandLineOptions.class.toString());

	// Startup paramters, will set flags or data in further use
	private static String inputPath;
	private static boolean listMode;
	private static boolean reportMode;
	private static boolean dryRun;
	private static boolean includeSubdirs;
	private static boolean recursive;
	private static boolean verbose;
	private static boolean debug;
	private static boolean skipErrors;
	private static boolean force;
	private static boolean quiet;

	private static List<String> inputFiles = new ArrayList<String>();
	private static List<String> deniedUsers = new ArrayList<String>();
	private static List<String> allowedUsers = new ArrayList<String>();
	private static List<String> allowedGroups = new ArrayList<String>();

	// Helper flags
	private static boolean inputFilesGiven;
	private static boolean deniedUsersGiven;
	private static boolean allowedUsersGiven;
	private static boolean allowedGroupsGiven;


    /**
     * Separator text for getOptionsSummary, built once at class load by decodeString; the summary
     * picks entries by index, not in array order.
     */
    private static final String[] labels = new String[]{
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer(""))
  };

	// Parses the platform command line arguments
	static {
        // Each keyword below is built again by decodeString on every comparison, and the first
        // matching branch wins, so keyword order matters only if two keywords are equal.
        String[] args = Platform.getCommandLineArgs();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				// A value option must be followed by its value: args[++i] reads the next argument
				// and also moves i past it, so the value is never tested as a keyword.
				inputPath = args[++i];
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				listMode = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				reportMode = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				dryRun = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer(""))) //$NON-NLS-1$
					|| args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) { //$NON-NLS-1$
				// Either of two keywords opens the input file list; its first value is added here,
				// and the flag lets later bare arguments join the same list.
				inputFiles.add(args[++i]);
				inputFilesGiven = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				includeSubdirs = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				recursive = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				verbose = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				debug = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				skipErrors = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				force = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				quiet = true;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				deniedUsers.add(args[++i].toUpperCase());
				deniedUsersGiven = true;
				// Each list option clears the flags of the lists tested before it in the
				// bare-argument chain below, so the list opened last is always the one that
				// receives bare values. For example, "files a groups g x" puts x into
				// allowedGroups.
				inputFilesGiven = false;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				allowedUsers.add(args[++i].toUpperCase());
				allowedUsersGiven = true;
				inputFilesGiven = deniedUsersGiven = false;
			} else if (args[i].equalsIgnoreCase(decodeString(toCharBuffer("")))) {
				allowedGroups.add(args[++i].toUpperCase());
				allowedGroupsGiven = true;
				inputFilesGiven = deniedUsersGiven = allowedUsersGiven = false;
			} else if (inputFilesGiven) {
				// Appending further input files
				inputFiles.add(args[i]);
			} else if (deniedUsersGiven) {
				// Appending further denied users
				deniedUsers.add(args[i].toUpperCase());
			} else if (allowedUsersGiven) {
				// Appending further allowed users
				allowedUsers.add(args[i].toUpperCase());
			} else if (allowedGroupsGiven) {
				// Appending further allowed groups
				allowedGroups.add(args[i].toUpperCase());
			}
		}
	}

	/**
	 * True, if input files list has data or includeSubdirs and/or recursive has
	 * been set.
	 * 
	 * False, if none of them was given. Input file list is empty and includeSubdirs
	 * and recursive modes are not setted.
	 * 
	 * @return boolean
	 */
	public static boolean hasInputFiles() {
		// Either scan flag alone makes this true, even when no input file was named.
		return (inputFiles.size() > 0 
				|| includeSubdirs
				|| recursive);
	}

    /**
     * Will be TRUE if any of the scan modes (list, report or dry run) has been
     * present.
     * 
     * @return boolean
     */
    public static boolean hasScanMode() {
        return (listMode
                || reportMode
                || dryRun);
    }

	public static String getInputPath() {
		return inputPath;
	}

	public static List<String> getInputFiles() {
		// Returns the static list itself, not a copy, so a caller's changes are seen by every
		// later reader.
		return inputFiles;
	}

	public static boolean isIncludeSubdirs() {
		return includeSubdirs;
	}

	public static boolean isRecursive() {
		return recursive;
	}

	public static String getOptionsSummary() {
		int counter = StateCounter.value;
		// inputPath itself is not printed; only the choice between labels[8] and labels[3] shows
		// whether it was set. The lists are rendered by their own toString.
		String summary = (new StringBuilder())
                .append(labels[4]).append(inputPath != null ? labels[8] : labels[3])
                .append(labels[12]).append(listMode)
            .append(labels[7]).append(reportMode)
            .append(labels[13]).append(dryRun)
                .append(labels[9]).append(includeSubdirs)
            .append(labels[1]).append(recursive)
            .append(labels[5]).append(skipErrors)
            .append(labels[0]).append(force)
                .append(labels[2]).append(inputFiles)
            .append(labels[10]).append(verbose)
            .append(labels[14]).append(deniedUsers)
            .append(labels[11]).append(allowedUsers)
                .append(labels[6]).append(allowedGroups)
            .append("").toString();
		if (DBObject.stateFlag) {
			counter++;
			StateCounter.value = counter;
		}
		return summary;
	}

	public static boolean isReportMode() {
		return reportMode;
	}

	public static boolean isDryRun() {
		return dryRun;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static List<String> getDeniedUsers() {
		return deniedUsers;
	}


	public static boolean isSkipErrors() {
		return skipErrors;
	}

	public static boolean isForce() {
		return force;
	}

	public static List<String> getAllowedUsers() {
		return allowedUsers;
	}

	public static List<String> getAllowedGroups() {
		return allowedGroups;
	}

	/**
	 * @param accountName
	 * @return
	 */
	public static boolean isAllowedUser(String accountName) {
		// Looking for user in allowed user list
		for (String l_allowed_user : allowedUsers) {
			// Stored names are upper-case, and the comparison ignores case, so "alice" matches an
			// entry "ALICE". A null accountName or an empty list gives false.
			if (l_allowed_user.equalsIgnoreCase(accountName)) {
				// username found in allowed user list
				return true;
			}
		}
		return false;
	}

	/**
	 * @param accountName
	 * @return
	 */
	public static boolean isAllowedGroup(String accountName) {
		// Looking for user in allowed groups list
		for (String l_allowed_group : allowedGroups) {
			// The same case-insensitive scan as isAllowedUser, but run over the allowed groups
			// list.
			if (l_allowed_group.equalsIgnoreCase(accountName)) {
				// username found in allowed group list
				return true;
			}
		}
		return false;
	}

	public static boolean isQuiet() {
		return quiet;
	}

	public static boolean isDebug() {
		return debug;
	}


    /**
     * Only a one-character string has its character XORed with 99; any other length comes back
     * unchanged. toCharArray gives a fresh array, so decodeString may overwrite it.
     */
    private static char[] toCharBuffer(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 99;
        }
        return cs;
    }

    /**
     * XORs each character in place with a mask chosen by position mod 5 (33, 100, 21, 99, 99); for
     * example, index 7 gives 7 % 5 = 2 and so mask 21. Interning makes equal results share one
     * instance.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char character = chars[index];
            short dynamic_mask;
            switch (index % 5) {
                case 0:
                    dynamic_mask = 33;
                    break;
                case 1:
                    dynamic_mask = 100;
                    break;
                case 2:
                    dynamic_mask = 21;
                    break;
                case 3:
                    dynamic_mask = 99;
                    break;
                default:
                    dynamic_mask = 99;
                    break;
            }
            chars[index] = (char) (character ^ dynamic_mask);
        }

        String mnemonic = new String(chars);
        return mnemonic.intern();
    }

}
