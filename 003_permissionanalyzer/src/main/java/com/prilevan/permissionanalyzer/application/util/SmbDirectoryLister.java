/*
 * Lists the entry names of a directory on a network share and filters some of them out. When there
 * is no fallback request and the share has no stored owner, listFiles runs an external command and
 * parses its column output. Otherwise, or after any failure, it reads the directory over SMB with
 * NTLM credentials taken from the share entry or from a dialog on the SWT thread. Those
 * credentials are cached in the static auth field across calls until a retry clears it. Text
 * fragments come from stringTable, built at class load by decodeString over toXorChars.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.AppInfo;
import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ShareEntry;
import com.prilevan.permissionanalyzer.application.NetworkShareDialog2;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SmbDirectoryLister {

    private static Logger logger = LoggerFactory.getLogger(SmbDirectoryLister.class.getName());

    /**
     * Shared by all calls: once set, later calls skip both the stored credentials and the dialog
     * until the retry branch resets it to null.
     */
    private static NtlmPasswordAuthentication auth = null;

    /**
     * Read right after the credentials dialog; any nonzero value makes listFiles return an empty
     * list.
     */
    static int toggle;

    // @formatter:off
    private static final String[] stringTable = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))
                    , decodeString(toXorChars(""))};
    // @formatter:on

    public static List<String> listFiles(final String relPath, final ShareEntry share, boolean opfFallback) {
        // Despite its name, username starts as the default domain and ends up as the first
        // (domain) argument of NtlmPasswordAuthentication.
        String username = AppInfo.getDefaultDomain();
        String user = AppInfo.getDefaultUser();
        String password = null;

        List<String> pathStrings = new ArrayList<>();

        try {
            if (!opfFallback && (share == null || share.getOwner() == null || share.getOwner().isEmpty())) {
                // no stored credentials: read the listing from an external command
                Process process = Runtime.getRuntime().exec(stringTable[0] + relPath + stringTable[1]);
                BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedReader errors = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                int nameWidth = 0;
                // The first output line is discarded before parsing starts.
                output.readLine();

                String line;
                while ((line = output.readLine()) != null) {
                    // Before the header is found, only lines starting with stringTable[11] pass.
                    // After it, non-empty lines without stringTable[6] also pass.
                    if (!line.startsWith(stringTable[11])
                            && !(nameWidth > 0 && !line.isEmpty() && !line.contains(stringTable[6]))) {
                        continue;
                    }
                    if (nameWidth == 0) {
                        // header line: the first column ends where the next one starts
                        nameWidth = 10;
                        while (line.charAt(nameWidth) == ' ') {
                            nameWidth++;
                        }
                        continue;
                    }
                    // Rows shorter than the column still add one entry, stringTable[15], so each
                    // kept row yields exactly one element.
                    if (line.length() >= nameWidth) {
                        pathStrings.add(line.substring(0, nameWidth).trim());
                    } else {
                        pathStrings.add(stringTable[15]);
                    }
                }

                StringBuilder errorText = new StringBuilder("");
                String errorLine;
                while ((errorLine = errors.readLine()) != null) {
                    errorText.append(errorLine).append(" ");
                }
                // Any stderr text fails the whole command attempt, and the names already collected
                // are replaced by the SMB retry's result.
                if (errorText.length() > 0) {
                    throw new Exception(stringTable[3] + relPath + stringTable[17] + errorText.toString());
                }
                // drop the last collected entry
                if (pathStrings.size() > 0) {
                    pathStrings.remove(pathStrings.size() - 1);
                }
            } else {
                if (auth == null) {
                    if (opfFallback) {
                        // ask for the credentials on the SWT UI thread
                        final NetworkShareDialog2 credentialsDialog = new NetworkShareDialog2(null, username, user);

                        // syncExec blocks until the dialog runnable has finished, so the getters
                        // below see the values entered by the user.
                        Display.getDefault().syncExec(new CredentialsDialogRunnable(credentialsDialog));

                        if (toggle != 0) {
                            return pathStrings;
                        }
                        // The dialog values are written into the share's owner, group and comment
                        // fields, the same fields read in the branch below. A later non-fallback
                        // call for this share therefore has an owner and goes straight to SMB.
                        user = credentialsDialog.getShare();
                        password = credentialsDialog.getNotes();
                        username = credentialsDialog.getHost();

                        if (share != null) {
                            share.setOwner(user);
                            share.setGroup(password);
                            share.setComment(username);
                            AppSettings.getInstance().save(false);
                        }
                    } else if (share != null) {
                        user = share.getOwner();
                        password = share.getGroup();
                        username = share.getComment();
                    }

                    auth = new NtlmPasswordAuthentication(username, user, password);
                }

                SmbFile directory = new SmbFile(stringTable[10] + relPath, auth);
                // list() returns bare entry names; copying them into an ArrayList keeps the list
                // removable for the filter loop.
                pathStrings = new ArrayList<>(Arrays.asList(directory.list()));
            }
        } catch (Exception exc) {
            logger.error(stringTable[2] + relPath + stringTable[12], exc);

            // The first failure is retried once in fallback mode, and that call's result is
            // returned unchanged.
            if (!opfFallback) {
                return listFiles(relPath, share, true);
            }

            // In fallback mode the user is asked. A return code of 3 clears the cached credentials
            // and retries, which prompts again. Any other code keeps whatever pathStrings held
            // when the exception struck.
            int returnCode = MessageDialogs.askYesNoCancel(stringTable[7]
                    , stringTable[5] + relPath + stringTable[8] + GUILogHandler.rootCauseMessage(exc) + stringTable[16]
                    , stringTable[9], stringTable[4]);

            if (returnCode == 3) {
                auth = null;
                return listFiles(relPath, share, true);
            }
        }

        if (share != null) {
            // upper-cased mode of the share, split into single characters
            List<String> cleanedModes = Arrays.asList(share.getMode().toUpperCase().replace(stringTable[14], "").split(""));

            for (Iterator<String> it = pathStrings.iterator(); it.hasNext(); ) {
                String folderName = it.next();
                boolean reparsePt = folderName.endsWith("");
                // Entries with the suffix and exactly two characters form a separate case: only
                // the skip-errors option or a locked share keeps them.
                boolean cxBoundaryOrReparsePt = reparsePt && folderName.length() == 2;
                boolean cxBoundary = CommandLineOptions.isSkipErrors() || share.isLocked();
                boolean hideBoundary = !cxBoundary && cxBoundaryOrReparsePt;
                // Other suffixed entries are hidden unless the ignore-case option is set or the
                // share is modified. Two-character entries kept by the rule above are spared.
                boolean hideReparsePt = !(CommandLineOptions.isIgnoreCase() || share.isModified())
                        && folderName.endsWith("") && !(cxBoundaryOrReparsePt && cxBoundary);
                // Names are upper-cased before lookup, so only upper-case strings in getIncludes()
                // can match.
                boolean excluded = CommandLineOptions.getIncludes().contains(folderName.toUpperCase())
                        || cleanedModes.contains(folderName.toUpperCase());

                if (hideBoundary || hideReparsePt || excluded) {
                    logger.warn(stringTable[13] + relPath + "" + folderName);
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    it.remove();
                }
            }
        }

        return pathStrings;
    }

    /**
     * Only a one-character string is changed, with bit 0x20 flipped; longer or empty strings come
     * back as an unchanged char array.
     */
    private static char[] toXorChars(String string)
    {
        final char[] string_char = string.toCharArray();
        if (string_char.length == 1)
        {
            string_char[0] ^= 0x20;
        }
        return string_char;
    }

    private static String decodeString(final char[] text)
    {
        final char[] decodedText = text;
        // Each character is XORed in place with a key picked by index modulo 5; index 7, for
        // example, uses the case 2 key. The caller's array is overwritten.
        for (int start = 0; start < decodedText.length; start++)
        {
            final int key;
            switch (start % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 32;
                    break;
            }
            decodedText[start] = (char) (decodedText[start] ^ key);
        }
        // intern returns the canonical pooled instance for equal text.
        return new String(decodedText).intern();
    }
}
