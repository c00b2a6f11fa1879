/*
 * Reads a text listing, optionally from the first entry of a zip, in which header lines name paths
 * and the lines after each header are entries for that path, and reports the paths to a
 * PathWalker. Each path is sent to visitPath when the next header arrives or input ends, and is
 * then pushed onto a pending list if it was flagged as a continuation. postVisitDirectory closes
 * each pending directory once a later path no longer lies under it. Any TERMINATE result from the
 * walker stops the run. entries holds the current path's lines and is readable through getEntries.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jface.dialogs.MessageDialog;

public class FileListScanner {

    /**
     * Entry lines of the current path; null until the first header and replaced by a new list at
     * every header.
     */
    private List<String> entries=null;
    private PathWalker walker;
    /**
     * Lookup table of decoded constants, built once at class load and read by index throughout the
     * class.
     */
    private static final String[] strings = { /* 00 */ decode(toChars("")), /* 01 */ decode(toChars("")),
            /* 02 */ decode(toChars("")), /* 03 */ decode(toChars("")), /* 04 */ decode(toChars("")),
            /* 05 */ decode(toChars("")), /* 06 */ decode(toChars("")), /* 07 */ decode(toChars("")),
            /* 08 */ decode(toChars("")), /* 09 */ decode(toChars("")), /* 10 */ decode(toChars("")),
            /* 11 */ decode(toChars("")), /* 12 */ decode(toChars("")), /* 13 */ decode(toChars("")),
            /* 14 */ decode(toChars("")), /* 15 */ decode(toChars("")) };

    private static Logger logger = LoggerFactory.getLogger(FileListScanner.class.getName());

    public FileListScanner(PathWalker walker) {
        this.walker = walker;
    }

    public void processFile(String path) {
        List<String> paths = new ArrayList<String>();
        String acl = null;
        boolean aclcreated = false;
        FileInputStream fileIS = null;
        ZipInputStream zipIS = null;
        BufferedReader bFReader = null;
        String line = null;
        boolean pathmode = false;
        FileVisitResult result = null;
        try {
            fileIS = new FileInputStream(path);
            // The path is lowercased, so the suffix test ignores case.
            if (path.toLowerCase().endsWith(strings[3])) {
                zipIS = new ZipInputStream(fileIS);
                // A zip with no entries fails here and ends in the catch block below, which
                // reports the failure.
                if (zipIS.getNextEntry() == null) {
                    line = strings[6];
                    throw new Exception(line);
                }
                bFReader = new BufferedReader(new InputStreamReader(zipIS, strings[14]));
            } else {
                bFReader = new BufferedReader(new InputStreamReader(fileIS, strings[5]));
            }

            // The label lets a TERMINATE from postVisitDirectory in the inner loop leave this
            // outer loop.
            readLoop: while ((line = bFReader.readLine()) != null) {
                int len = line.length();
                // Lines of 10 characters or fewer are skipped, so substring(9) below always leaves
                // at least two characters; an 11-character line yields 2.
                if (len <= 10)
                    continue;
                if (line.startsWith(strings[4])) {
                    pathmode = true;
                    // The header prefix takes up the first 9 characters.
                    String npath = line.substring(9);
                    if (acl != null) {
                        boolean continuation = acl.endsWith(strings[13]);
                        acl = acl.substring(0, acl.lastIndexOf("")); // NOI18N
                        // The previous path is visited before entries is replaced, so getEntries
                        // during this call still returns that path's lines.
                        result = walker.visitPath(Paths.get(acl), continuation, false);
                        if (result.equals(FileVisitResult.TERMINATE))
                            break;
                        Iterator<String> it = paths.iterator();
                        while (it.hasNext()) {
                            String pendingDirName = it.next();
                            // A pending directory stays open while the new path still begins with
                            // its name plus either suffix; all others are closed and removed.
                            if (npath.startsWith(pendingDirName + "") || npath.startsWith(pendingDirName + "")) { // NOI18N
                                continue;
                            } else {
                                result = walker.postVisitDirectory(Paths.get(pendingDirName), null);
                                it.remove();
                                if (result.equals(FileVisitResult.TERMINATE))
                                    break readLoop;
                            }
                        }
                        if (continuation) {
                            // Inserting at index 0 puts the newest directory first, so deeper
                            // directories are closed before their ancestors.
                            paths.add(0, acl);
                        }
                    }
                    acl = npath;
                    entries = new ArrayList<String>();
                } else if (line.startsWith(strings[10])) {
                    // Only the first such line in a run visits the parent of the current path,
                    // once, as a continuation.
                    if (!aclcreated) {
                        Path newpath = Paths.get(acl.substring(0, acl.lastIndexOf("")));
                        newpath = newpath.getParent();
                        walker.visitPath(newpath, true, false);
                        aclcreated = true;
                    }
                    pathmode = false;
                    entries.add(line);
                } else if (pathmode) {
                    // A line with no known prefix right after a header is appended to the path, so
                    // a long path may span several lines.
                    acl = acl + line.substring(9);
                } else {
                    if (entries != null) {
                        entries.add(line);
                    } else {
                        // Entry lines found before any header have no list to go into and are only
                        // logged.
                        logger.error(strings[1] + line);
                    }
                }
            }
            // ufff, llamaremos a los parent como ultima carga.
            if (acl != null && (result == null || !result.equals(FileVisitResult.TERMINATE))) {
                // The last path has no following header, so it is visited here unless the walker
                // already asked to stop.
                boolean continuation = acl.endsWith(strings[11]);
                String npath = acl.substring(0, acl.lastIndexOf("")); // NOI18N
                result = walker.visitPath(Paths.get(npath), continuation, false);
            }
            // Pending directories are closed only when the last result was CONTINUE or no walker
            // call took place; any other result skips this.
            if (result == null || result.equals(FileVisitResult.CONTINUE)) {
                Iterator<String> it = paths.iterator();
                while (it.hasNext()) {
                    String pendingDirName = it.next();
                    result = walker.postVisitDirectory(Paths.get(pendingDirName), null);
                    if (result.equals(FileVisitResult.TERMINATE))
                        break;
                }
            }
            paths.clear();
        } catch (Exception ex) {
            logger.error(strings[7] + line, ex);
            MessageDialogs.showMessage(MessageDialog.ERROR, strings[12], strings[9] + ex.getMessage());
        } finally {
            try {
                if (bFReader != null) {
                    bFReader.close();
                }
                if (zipIS != null) {
                    zipIS.close();
                }
                if (fileIS != null) {
                    fileIS.close();
                }
            } catch (IOException e) {
                logger.error(strings[8], e);
            }
        }
    }

    /**
     * Splits strings[15] at the first marker, uppercases the part before it and prints the
     * rejoined text.
     */
    public static void main(String[] args) {
        String prueba = strings[15];
        int start = prueba.indexOf("") + 1;
        String end = prueba.substring(start);
        String begin = prueba.substring(0, prueba.indexOf(""));
        begin = begin.toUpperCase();
        String line = begin + "" + (end);
        System.out.println(line);
    }

    /**
     * Returns the live list rather than a copy; null before the first header.
     */
    public List<String> getEntries() {
        return entries;
    }

    /**
     * A one-character input is XORed with 0x25 before decode, so its net key is 105 ^ 37 = 76.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes the encoded string constants with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; index 7 gives 7 % 5 = 2 and so key 107.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one pooled instance.
        return new String(chars).intern();
    }
}
