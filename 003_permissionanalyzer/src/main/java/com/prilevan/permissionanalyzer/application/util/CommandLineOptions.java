/*
 * Reads the platform's command-line arguments once, when the class loads, and keeps the parsed
 * options as static state behind static getters. A static block walks the arguments, sets boolean
 * flags, stores the input path and fills four lists. Each list option also switches a mode, and
 * the mode decides which list receives the plain values that follow it. The option names and the
 * describe labels are rebuilt at runtime by the toChars and decode pair.
 */
package com.prilevan.permissionanalyzer.application.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandLineOptions {
	
	private static Logger log = LoggerFactory.getLogger(CommandLineOptions.class.toString());

	private static String inputPath;

	/**
	 * These flags start false and are set to true only when their option appears; no option turns
	 * them off again.
	 */
	private static boolean dryRun, verbose, quiet, exportXml, exportCsv, skipErrors, ignoreCase, showHelp, 
		debug, summaryOnly;

	private static List<String> files = new ArrayList <String>(), includes = new ArrayList <String>(), 
		excludes = new ArrayList <String>(), 
		ignores = new ArrayList <String>();

	/**
	 * These mode flags decide which list receives arguments that match no option.
	 */
	private static boolean filesMode, includesMode, excludesMode, ignoresMode;

	/**
	 * Static initializers run in textual order, so this array is built before the static block
	 * below. The describe method uses its entries out of index order.
	 */
	private static final String labels[] = new String[] { 
		decode(toChars("")),
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")),
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")),
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")),
		decode(toChars(""))
	};

	static {
		// This runs once, on first use of the class, so every later call sees the same parsed
		// state.
		final String[] args = Platform.getCommandLineArgs();
		for (int i = 0; i < args.length; i++) {
			// Each argument is compared case-insensitively, and the first branch that matches
			// wins.
			if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				// An option that takes a value reads the next argument and moves i past it, so
				// that value is never checked as an option.
				inputPath = args[++i];
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				dryRun = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				verbose = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				quiet = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars(""))) 
					|| args[i].equalsIgnoreCase(decode(toChars("")))) {
				// This mode is set without clearing the other modes.
				filesMode = true;
				files.add(args[++i]);
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				exportXml = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				exportCsv = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				skipErrors = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				ignoreCase = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				showHelp = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				debug = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				summaryOnly = true;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				// Values for this list and the next two are stored in upper case.
				includes.add(args[++i].toUpperCase());
				includesMode = true;
				filesMode = false;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				excludes.add(args[++i].toUpperCase());
				excludesMode = true;
				filesMode = includesMode = false;
			} else if (args[i].equalsIgnoreCase(decode(toChars("")))) {
				ignores.add(args[++i].toUpperCase());
				ignoresMode = true;
				// Each of these three list options clears the modes of the options above it in
				// this chain.
				filesMode = includesMode = excludesMode = false;
			} else {
				// plain values belong to the last list option that was seen
				if (filesMode) {
					files.add(args[i]);
				} else if (includesMode) {
					includes.add(args[i].toUpperCase());
				} else if (excludesMode) {
					excludes.add(args[i].toUpperCase());
				} else if (ignoresMode) {
					ignores.add(args[i].toUpperCase());
				}
			}
		}
	}

	/**
	 * Returns true when at least one file was named or either export flag is set.
	 */
	public static boolean hasInputs() {
		if (
			files.size() > 0 || 
			exportXml || 
			exportCsv) {
			return true;
		}

		return false;
	}

	public static String getInputPath() {
		return inputPath;
	}

	public static boolean hasAnyMode() {
		if (dryRun || verbose || quiet) {
			return true;
		}

		return false;
	}

	/**
	 * This returns the shared list itself, so any change a caller makes affects later lookups.
	 */
	public static List<String> getFiles() {
		return files;
	}

	public static boolean isExportXml() {
		return exportXml;
	}

	public static boolean isExportCsv() {
		return exportCsv;
	}

	public static String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append(labels[9]);
		// Only the choice of label depends on the path; the path value itself is not appended.
		sb.append(inputPath != null ? labels[3] : labels[0]);
		sb.append(labels[1]);
		sb.append(dryRun);
		sb.append(labels[10]);
		sb.append(verbose);
		sb.append(labels[13]);
		sb.append(quiet);
		sb.append(labels[12]);
		sb.append(exportXml);
		sb.append(labels[8]);
		sb.append(exportCsv);
		sb.append(labels[7]);
		sb.append(showHelp);
		sb.append(labels[14]);
		sb.append(debug);
		sb.append(labels[11]);
		// Lists are appended using List.toString, in the form [a, b].
		sb.append(files);
		sb.append(labels[4]);
		sb.append(skipErrors);
		sb.append(labels[2]);
		sb.append(includes);
		sb.append(labels[5]);
		sb.append(excludes);
		sb.append(labels[6]);
		sb.append(ignores);
		sb.append("");
		return sb.toString();
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static boolean isQuiet() {
		return quiet;
	}

	public static boolean isSkipErrors() {
		return skipErrors;
	}

	public static List<String> getIncludes() {
		return includes;
	}

	public static boolean isShowHelp() {
		return showHelp;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static List<String> getExcludes() {
		return excludes;
	}

	public static List<String> getIgnores() {
		return ignores;
	}

	/**
	 * The stored values are upper case, but this comparison ignores case anyway. An empty list
	 * returns false.
	 */
	public static boolean isExcluded(String group) {
		for (String s : excludes) {
			if (s.equalsIgnoreCase(group)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same case-insensitive linear scan as isExcluded, over the ignores list.
	 */
	public static boolean isIgnored(String group) {
		for (String s : ignores) {
			if (s.equalsIgnoreCase(group)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isSummaryOnly() {
		return summaryOnly;
	}

	public static boolean isIgnoreCase() {
		return ignoreCase;
	}

	// first step of decoding an obfuscated string literal
	private static char[] toChars(String text) {
		// A one-character input gets an extra XOR before decode applies its own step.
		char[] c = text.toCharArray();
		if (c.length == 1) {
			c[0] = (char) (c[0] ^ 'q');
		}

		return c;
	}

	// XORs each character with a repeating five-character key
	private static String decode(char[] chars) {
		final int length = chars.length;
		// The input array is changed in place; toCharArray supplies a fresh array, so no literal
		// is affected.
		final char[] result = chars;
		// Index k picks the key character through k % 5, so the key repeats every five characters.
		for (int k = 0, j = length; j > k; k++) {
			switch (k % 5) {
			case 0:
				result[k] = (char) (result[k] ^ 'x');
				break;
			case 1:
				result[k] = (char) (result[k] ^ '}');
				break;
			case 2:
				result[k] = (char) (result[k] ^ 'f');
				break;
			case 3:
				result[k] = (char) (result[k] ^ '(');
				break;
			default:
				result[k] = (char) (result[k] ^ 'q');
				break;
			}
		}
		// The result is interned, so equal decoded strings share one instance.
		return new String(result).intern();
	}

}
