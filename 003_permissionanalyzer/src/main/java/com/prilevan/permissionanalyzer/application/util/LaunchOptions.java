/*
 * Holds the program's command-line settings as static state, filled once when the class is first
 * initialized by scanning Platform.getCommandLineArgs(). Each recognized flag either sets a
 * boolean or consumes the next argument as a value. After a list flag, later bare arguments keep
 * being collected into a list. Callers read the parsed state through static getters, match class
 * names with isExcluded and isIgnored, and get a text description from summarize. Flag texts and
 * report labels come from decodeString(toXorChars(...)) during class initialization.
 */
package com.prilevan.permissionanalyzer.application.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchOptions {
  private static Logger logger = LoggerFactory.getLogger(LaunchOptions.class.toString());

  private static String reportPath;
  private static boolean batchMode;
  private static boolean silentMode;
  private static boolean dryRunMode;
  private static boolean onlineOnly;
  private static boolean offlineOnly;
  private static boolean skipChecks;
  private static boolean verboseMode;
  private static boolean strictMode;
  private static boolean debugMode;
  private static boolean showHelp;
  /**
   * Include, exclude and ignore entries are stored uppercased, while input file names keep their
   * case.
   */
  private static List<String> inputFiles = new ArrayList<String>();
  private static List<String> includeList = new ArrayList<String>();
  private static List<String> excludeList = new ArrayList<String>();
  private static List<String> ignoreList = new ArrayList<String>();
  /**
   * These flags stay true once set, and the parser uses them to choose which list receives a bare
   * argument.
   */
  private static boolean hasInputFiles;
  private static boolean hasIncludes;
  private static boolean hasExcludes;
  private static boolean hasIgnores;
  /**
   * Decoded once at class initialization; summarize reads indexes 0 to 14, so the array must keep
   * these 15 entries in this order.
   */
  private static final String[] labels = new String[] { 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")),
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")), 
		  decodeString(toXorChars("")) }; 

    
  static {
    // Static initializers run in textual order, so this block must stay below the list fields;
    // moved above them, the lists would still be null when args are added.
    String[] args = Platform.getCommandLineArgs();
    for (int x = 0; x < args.length; x++) {
      // Flags match case-insensitively, and a value-taking flag advances x with ++x so its value
      // is not tested as a flag.
      if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        reportPath = args[++x];
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        batchMode = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        silentMode = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        dryRunMode = true; 
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))) ||
    		  args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
      { inputFiles.add(args[++x]); hasInputFiles = true; }
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        onlineOnly = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        offlineOnly = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        skipChecks = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        verboseMode = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        strictMode = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        debugMode = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
        showHelp = true;
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
      { includeList.add(args[++x].toUpperCase()); hasIncludes = true; }
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
      { excludeList.add(args[++x].toUpperCase()); hasExcludes = true; }
      else if (args[x].equalsIgnoreCase(decodeString(toXorChars(""))))
      { ignoreList.add(args[++x].toUpperCase()); hasIgnores = true; }
      
      // further values belong to the list option seen first
      else if(hasInputFiles)
    	  inputFiles.add(args[x]);
      else if(hasIncludes)
          includeList.add(args[x].toUpperCase());
      else if(hasExcludes)
          excludeList.add(args[x].toUpperCase());
      else if(hasIgnores)
          ignoreList.add(args[x].toUpperCase());
      }
  }
  /**
   * True when at least one input file was given or either the online-only or the offline-only flag
   * is set.
   */
  public static boolean hasAnyInput() {
	  if(inputFiles.size() > 0 || onlineOnly || offlineOnly)
		  return true;
	  return false;
  }

  public static String getReportPath() {
    return reportPath;
  }

  /**
   * True when any of batch, silent or dry-run is set.
   */
  public static boolean isAnyModeSet() {
    if (batchMode || silentMode || dryRunMode)
      return true;
    else
      return false;
  }

  /**
   * Returns the field itself, so a caller's changes alter the shared parsed state.
   */
  public static List<String> getInputFiles() {
    return inputFiles;
  }

  public static boolean isOnlineOnly() {
    return onlineOnly;
  }

  public static boolean isOfflineOnly() {
    return offlineOnly;
  }
  
  /**
   * Appends fixed labels interleaved with current values; for reportPath it appends only one of
   * two labels, chosen by whether the path is set, never the path itself, and lists print through
   * List.toString, such as [A, B].
   */
  public static String summarize() {  
    StringBuilder sb = new StringBuilder();
  	  sb.append(labels[12]);
  	    sb.append((reportPath != null) ? labels[8] : labels[0]);
  	  sb.append(labels[9]);
  	    sb.append(batchMode);
  	  sb.append(labels[3]);
  	    sb.append(silentMode);
  	  sb.append(labels[6]);
  	    sb.append(dryRunMode);
  	  sb.append(labels[4]);
  	    sb.append(onlineOnly);
  	  sb.append(labels[5]);
  	    sb.append(offlineOnly);
  	  sb.append(labels[1]);
  	    sb.append(strictMode);
  	  sb.append(labels[14]);
  	    sb.append(debugMode);
  	  sb.append(labels[7]);
  	    sb.append(inputFiles);
  	  sb.append(labels[10]);
  	    sb.append(skipChecks);
  	  sb.append(labels[11]);
  	    sb.append(includeList);
  	  sb.append(labels[13]);
  	    sb.append(excludeList);
  	  sb.append(labels[2]);
  	    sb.append(ignoreList);
  	  sb.append("");
    return sb.toString();
  }

  public static boolean isSilentMode() {
    return silentMode;
  }

  public static boolean isDryRunMode() {
    return dryRunMode;
  }

  public static boolean isSkipChecks() {
    return skipChecks;
  }

  public static List<String> getIncludeList() {
    return includeList;
  }

  public static boolean isStrictMode() {
    return strictMode;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static List<String> getExcludeList() {
    return excludeList;
  }

  public static List<String> getIgnoreList() {
    return ignoreList;
  }

  /**
   * Linear case-insensitive scan, so the stored entry COM.FOO.BAR matches com.foo.Bar; an empty
   * list gives false.
   */
  public static boolean isExcluded(String classname) {
      for(String s : excludeList)
      { if(s.equalsIgnoreCase(classname)) return true; }
    return false;
  }

  /**
   * Same matching as isExcluded, against the ignore list.
   */
  public static boolean isIgnored(String classname) {
      for(String s : ignoreList)
      { if(s.equalsIgnoreCase(classname)) return true; }
    return false;
  }

  public static boolean isShowHelp() {
    return showHelp;
  }

  public static boolean isVerboseMode() {
    return verboseMode;
  }
  
  /**
   * Only a one-character input is altered, by XOR with 52; longer inputs pass through unchanged.
   */
  private static char[] toXorChars(String toConvert)
  { char[] chars = toConvert.toCharArray(); if(chars.length == 1) chars[0] = (char)(chars[0] ^ 52); return chars; }
  /**
   * Modifies the given array in place, XORing each char with a key picked by position mod 5, so
   * position 7 uses key 103; the result is interned, so equal results share one instance.
   */
  private static String decodeString(char[] encoded)
  { for(int x = 0, length = encoded.length; x < length; x++) {
      switch(x % 5) {
      case 0: encoded[x] = (char)(encoded[x] ^ 47); break;
      case 1: encoded[x] = (char)(encoded[x] ^ 34); break;
      case 2: encoded[x] = (char)(encoded[x] ^ 103); break;
      case 3: encoded[x] = (char)(encoded[x] ^ 105); break;
      default: encoded[x] = (char)(encoded[x] ^ 52); } }
      return (new String(encoded)).intern(); 
  }
}
