/*
 * Parses the Eclipse platform's command-line arguments once, in a static initializer that runs
 * when the class is first used, and stores the results in static fields that the static getters
 * expose. Most options are flags that set a boolean. The input-path, input-file and filter options
 * consume the argument after them. The file and filter options also turn on a mode in which later
 * unmatched arguments keep being added to the same list. The strings compared against, and the
 * labels used by describe(), are produced by decodeOption during class initialization.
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
	private static boolean jsonOutput;
	private static boolean csvOutput;
	private static boolean xmlOutput;
	private static boolean showSummary;
	private static boolean showDetails;
	private static boolean strictMode;
	/**
	 * These lists are shared and mutable. getInputFiles and getFilterNames hand out these very
	 * instances, so a caller's changes are seen by every later reader.
	 */
	private static List<String> inputFiles = new ArrayList<>();
	private static List<String> filterNames = new ArrayList<>();
	/**
	 * These are mode switches for bare arguments. While inputFilesGiven is true, an unmatched
	 * argument goes to inputFiles; otherwise, while filtersGiven is true, it goes to filterNames.
	 * The file branch is tested first, so it wins when both are set.
	 */
	private static boolean inputFilesGiven;
	private static boolean filtersGiven;
	/**
	 * describe() reads this array out of order, so an entry's position here fixes where its text
	 * appears there; reordering the array changes the description.
	 */
	private static final String[] labels = {
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars("")),
	        decodeOption(toOptionChars(""))
	};
	
	static {
		String[] args = Platform.getCommandLineArgs();

		// Comparisons use equalsIgnoreCase, so options match regardless of case. An argument that
		// matches no option and arrives with neither mode active is dropped.
		for (int i = 0; i < args.length; i++) {

			if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				// The following argument is taken as the path and skipped by advancing i. If the
				// option is repeated, only the last value is kept.
				inputPath = args[++i];
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				jsonOutput = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				csvOutput = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				xmlOutput = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))
					|| args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				// Either of two spellings adds the next argument and enters file mode, so with
				// "<files option> a b c" all three land in inputFiles. Flag options met later do
				// not leave this mode.
				inputFiles.add(args[++i]);
				inputFilesGiven = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				showSummary = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				showDetails = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				strictMode = true;
			}

			else if (args[i].equalsIgnoreCase(decodeOption(toOptionChars("")))) {
				// Filter names are upper-cased with the default locale. File mode is switched off,
				// so in "<files option> a <filter option> x y" the bare y becomes a filter, not a
				// file.
				filterNames.add(args[++i].toUpperCase());
				filtersGiven = true;
				inputFilesGiven = false;
			}

			// Accumulate multiple input files
			else if (inputFilesGiven) {
				inputFiles.add(args[i]);
			}
			
			// Accumulate multiple filter names
			else if (filtersGiven) {
				filterNames.add(args[i].toUpperCase());
			}
		}

	}

	/**
	 * Input files, summary or details count as work; an input path or output format alone does not
	 * make this true.
	 */
	public static boolean hasWork() {
		if (inputFiles.size() > 0 || showSummary || showDetails) {
			return true;
		}
		return false;
	}

	public static String getInputPath() {
		return inputPath;
	}

	public static boolean hasOutputFormat() {
		if (jsonOutput || csvOutput || xmlOutput) {
			return true;
		}
		return false;
	}

	public static List<String> getInputFiles() {
		return inputFiles;
	}

	public static boolean isShowSummary() {
		return showSummary;
	}

	public static boolean isShowDetails() {
		return showDetails;
	}

	public static String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append(labels[3]);
		// One of two labels is appended depending on whether a path was given; the path text
		// itself is not included.
		sb.append(inputPath != null ? labels[1] : labels[5]);

		sb.append(labels[10]);
		sb.append(jsonOutput);

		sb.append(labels[8]);
		sb.append(csvOutput);

		sb.append(labels[4]);
		sb.append(xmlOutput);

		sb.append(labels[6]);
		sb.append(showSummary);

		sb.append(labels[2]);
		sb.append(showDetails);

		sb.append(labels[7]);
		sb.append(inputFiles);

		sb.append(labels[9]);
		sb.append(strictMode);

		sb.append(labels[0]);
		sb.append(filterNames);
		sb.append("");
		return sb.toString();
	}

	public static boolean isCsvOutput() {
		return csvOutput;
	}
	
	public static boolean isXmlOutput() {
		return xmlOutput;
	}

	public static boolean isStrictMode() {
		return strictMode;
	}

	public static List<String> getFilterNames() {
		return filterNames;
	}

	/**
	 * Only a one-character input gets this extra XOR with 0x53 before decodeOption. Longer strings
	 * pass through unchanged, and decodeOption then rewrites the returned array.
	 */
	private static char[] toOptionChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x53;
		}
		return chars;
	}

	// Strings are stored XOR-masked and unmasked with a repeating five-value key
	private static String decodeOption(char[] chars) {
		// Each character is XORed with the key chosen by its index modulo 5, so index 7 uses the
		// same key as index 2, which is 85. The array passed in is overwritten in place, and the
		// result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 83;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
