/*
 * Lists the entries of a network path, then removes those that global or per-share settings
 * exclude. On a first attempt with no user stored on the share entry, listFiles runs an external
 * command and parses its column-aligned output. Otherwise it lists the path through jCIFS with
 * cached NTLM credentials, prompting for them on the UI thread when retrying. A failed first
 * attempt always retries once through the credentials branch. A failed retry asks the user, who
 * may clear the cached credentials and retry again. The credentials and the dialog result are
 * static and shared by all calls.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.AppInfo;
import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ShareEntry;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.ShareEditDialog;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SmbBrowser {

    private static Logger LOG = LoggerFactory.getLogger(SmbBrowser.class.getName());
	/**
	 * Built once and then reused by later calls, even for other paths or share entries; cleared
	 * only when the user asks to retry after a failed retry.
	 */
	private static NtlmPasswordAuthentication credentials = null;
	/**
	 * Written by PasswordDialogTask on the UI thread and read by listFiles after syncExec returns.
	 */
	static int dialogResult;
	/**
	 * Texts decoded once at class load and referenced by index throughout listFiles.
	 */
	private static final String[] texts = new String[] {
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")),
		unpackString(unpackChars("")) };

	/**
	 * Returns the entry names under path, or an empty list when the credential dialog is not
	 * confirmed; isRetry forces the credentials branch.
	 */
	public static List<String> listFiles(String path, ShareEntry shareEntry, boolean isRetry) {
		String domain = AppInfo.getUserDomain();
		String user = AppInfo.getUserName();
		String password = null;
		List<String> smbEntries = new ArrayList<>();
		
		try {
			// A non-empty stored user or isRetry selects jCIFS; otherwise the external command is
			// used.
			if (!(isRetry || ((shareEntry != null) && (shareEntry.getUser() != null) && !shareEntry.getUser().isEmpty()))) {
					// without stored credentials the entries are read from the output of an external command
					Process p = Runtime.getRuntime().exec(commandLine(texts[6], path, texts[15]));
					
					BufferedReader stdInput = new BufferedReader(new 
					     InputStreamReader(p.getInputStream()));

					BufferedReader stdError = new BufferedReader(new 
					     InputStreamReader(p.getErrorStream()));
					
					// 0 until the header line has been seen, then the width of the name column
					int nameWidth = 0;
					String line;
					// The first output line is discarded unread.
					stdInput.readLine();
					while ((line = stdInput.readLine()) != null) {
						// A line is processed if it starts with texts[0], or, once nameWidth is
						// set, if it is non-empty and lacks texts[10]; all other lines are
						// skipped.
						if (!(line.startsWith(texts[0]) || (nameWidth > 0) && (!line.isEmpty() && !line.contains(texts[10]))))
							continue;
						if (nameWidth == 0) {
							// the name column ends where the next column starts
							nameWidth = 10;
							// Scanning starts at index 10 and moves past spaces: if characters 10
							// to 12 are spaces and 13 is not, nameWidth becomes 13. The header
							// line itself is not added as an entry.
							while (line.charAt(nameWidth) == ' ') {
								nameWidth++;
							}
							continue;
						}
						// Lines shorter than the name column are recorded as texts[9] rather than
						// dropped.
						if (line.length() >= nameWidth) {
							smbEntries.add(line.substring(0, nameWidth).trim());
						} else {
							smbEntries.add(texts[9]);
						}
					} 

					String s;
					StringBuilder allOutput = new StringBuilder("");
					
					// Standard error is read after standard output; any text on it becomes an
					// exception, which sends control to the catch block and so to a retry.
					while ((s = stdError.readLine()) != null) {
						allOutput.append(s).append(" ");
					}
					if (allOutput.length() > 0)
						throw new Exception(new StringBuilder(texts[12]).append(path).append(texts[4]).append(allOutput.toString()).toString());
		           	if(smbEntries.size()>0) smbEntries.remove(smbEntries.size()-1);	// drop the last collected entry
				} else {
			
					if (credentials == null) {
						if (isRetry) {
							ShareEditDialog passwordDlg = new ShareEditDialog(null, domain, user);
							// syncExec blocks until the dialog closes on the SWT UI thread, so
							// dialogResult is set before it is read below.
							Display.getDefault().syncExec(new PasswordDialogTask(passwordDlg));
		
							// 0: the dialog was confirmed
							if (dialogResult != 0)
								return smbEntries;
							
							user = passwordDlg.getUser();
							password = passwordDlg.getPassword();
							domain = passwordDlg.getDomain();
							
							// The entered credentials are stored on the share entry and saved, so
							// later first attempts go straight to the jCIFS branch.
							if (shareEntry != null) {
								shareEntry.setUser(user);
								shareEntry.setPassword(password);
								shareEntry.setDomain(domain);
								
								AppSettings.getInstance().save(false);					
							}
						} else if (shareEntry != null) {
							user = shareEntry.getUser();
							password = shareEntry.getPassword();
							domain = shareEntry.getDomain();
						}
		
						credentials = new NtlmPasswordAuthentication(domain, user, password);
					}
					SmbFile shareFolder = new SmbFile(texts[13] + path, credentials);

					// Copied into an ArrayList because the filtering iterator below removes
					// entries, which a fixed-size Arrays.asList list would reject.
					smbEntries = new ArrayList<>(Arrays.asList(shareFolder.list()));
				}
				
		} catch (Exception e) {
			LOG.error(new StringBuilder(texts[2]).append(path).append(texts[17]).toString(), e);
			
			// Choice 3 clears the cached credentials so the recursive call prompts again; any
			// other choice falls through to filtering with the entries gathered so far.
			if (isRetry) {
				int nResult = UserDialogs.askChoice(texts[16],
						new StringBuilder(texts[5]).append(path).append(texts[14]).append(GUILogHandler.rootCauseMessage(e)).append(texts[3]).toString(),
						texts[1], texts[11]);
				
				if (nResult == 3) {
					credentials = null;				
					return listFiles(path, shareEntry, true);
				}
			} else {
				return listFiles(path, shareEntry, true);
			}
		}

		// Remove the entries that the global and share settings exclude from the listing
		if (shareEntry != null) {
			// Excluded letters are upper-cased, stripped of texts[7] and split into single
			// characters for comparison with entry names.
			List<String> labelLetters = Arrays.asList(shareEntry.getExcludedLetters().toUpperCase().replace(texts[7], "").split(""));
			for (Iterator<String> it = smbEntries.iterator(); it.hasNext();) {
				String entity = (String) it.next();
				boolean isShare = false;
				
				if (entity.endsWith("")) {
					isShare = (entity.length() == 2);
				}

				// Admin entries are kept when either the global filter or the share entry enables
				// showing them; hidden entries follow the same rule with their own flags.
				boolean isHidden = (ShareListFilter.isShowAdmin() || shareEntry.isShowAdmin());
				boolean isAdmin = (!isHidden && isShare);
				boolean isSystem = !(ShareListFilter.isShowHidden() || shareEntry.isShowHidden()) && entity.endsWith("") && !(isShare && isHidden);
				// The entry name is upper-cased before both lookups.
				boolean isListed = ShareListFilter.getExcludedShares().contains(entity.toUpperCase()) || labelLetters.contains(entity.toUpperCase());

				if (isAdmin || isSystem || isListed) {
					LOG.warn(new StringBuilder(texts[8]).append(path).append("").append(entity).toString());
					it.remove();
				}
			}
		}
		return smbEntries;
	}

    /**
     * Splits prefix and suffix on whitespace and inserts argument as one token, joined to an
     * adjacent prefix or suffix token when no whitespace separates them, so a path with spaces
     * stays one exec argument. For example, prefix "cmd /x:", argument "a b" and suffix " /y" give
     * [cmd, /x:a b, /y].
     */
    private static String[] commandLine(String prefix, String argument, String suffix) {
        String delimiters = " \t\n\r\f";
        List<String> parts = new ArrayList<>();
        StringTokenizer head = new StringTokenizer(prefix, delimiters);
        while (head.hasMoreTokens()) {
            parts.add(head.nextToken());
        }
        List<String> rest = new ArrayList<>();
        StringTokenizer tail = new StringTokenizer(suffix, delimiters);
        while (tail.hasMoreTokens()) {
            rest.add(tail.nextToken());
        }
        String joined = argument;
        // An empty or all-whitespace prefix leaves parts empty, so charAt is never reached with an
        // empty prefix.
        if (!parts.isEmpty() && delimiters.indexOf(prefix.charAt(prefix.length() - 1)) < 0) {
            joined = parts.remove(parts.size() - 1) + joined;
        }
        if (!rest.isEmpty() && delimiters.indexOf(suffix.charAt(0)) < 0) {
            joined = joined + rest.remove(0);
        }
        // An empty argument with nothing glued to it adds no token.
        if (!joined.isEmpty()) {
            parts.add(joined);
        }
        parts.addAll(rest);
        return parts.toArray(new String[0]);
    }

    /**
     * Only single-character input is altered, by XOR with 0x0F; longer input is returned unchanged
     * as a char array.
     */
    private static char[] unpackChars(String encoded) {
    char[] c = encoded.toCharArray();
                    if (c.length == 1) {
                    	c[0] ^= 0x0F;
                    }
                    return c;

    }    

    /**
     * XORs each character in place with a key picked by its position modulo 5, then interns the
     * result so equal texts share one String instance.
     */
    private static String unpackString(char[] c) {

  	  for(int i = 0, l = c.length; i < l; i++) {
  		  int x = 0x00;
  		  switch(i % 5) {
  		  	case 0: {
                    x = 0x5A;
                    break;
				}
  		  	case 1: {
                    x = 0x2A;
                    break;
  		  	}
  		  	case 2: {
                    x = 0x22;
                    break;
  		  	}
  		  	case 3: {
                    x = 0x64;
                    break;
  		  	}
  		  	default: {
                    x = 0x0F;
				}
  		  }
  		  c[i] ^= x;		  	
  	  }

  	  return (new String(c)).intern();
  }
}
