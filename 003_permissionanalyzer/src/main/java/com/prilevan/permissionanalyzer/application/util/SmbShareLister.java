/*
 * Builds the list of share names for a network path, either by running an external command and
 * parsing its column output or by listing the path over SMB with NTLM credentials, then drops
 * names by launch options and folder settings. Credentials come from the folder's fields or from a
 * dialog shown on the SWT display thread, and are cached in a static field for later calls. A
 * failure on the command route retries with credentials, and a failure with credentials asks the
 * user whether to clear the cache and try again.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.AppInfo;
import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.NetworkShareDialog2;
import com.prilevan.permissionanalyzer.application.ScanFolder;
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

public final class SmbShareLister {

	private static Logger log = LoggerFactory.getLogger(SmbShareLister.class.getName());
	
	/**
	 * Set by PasswordDialogTask inside syncExec and read right after it returns; any nonzero value
	 * makes listShares return an empty list.
	 */
	static int dialogResult;
	
	/**
	 * Kept across calls once built and reset only when the user answers 3 after a failure.
	 */
	private static NtlmPasswordAuthentication credentials = null;
	
	/**
	 * Decoded once at class load; the entries are used by index below.
	 */
	private static final String[] encodedStrings = 
	{
			decodeString(prepareChars("")),			// 0
			decodeString(prepareChars("")),			// 1
			decodeString(prepareChars("")),						// 2
			decodeString(prepareChars("")),								// 3
			decodeString(prepareChars("")),										// 4
			decodeString(prepareChars("")),						// 5
			decodeString(prepareChars("")),				// 6
			decodeString(prepareChars("")),										// 7
			decodeString(prepareChars("")),										// 8
			decodeString(prepareChars("")),										// 9
			decodeString(prepareChars("")),												// 10
			decodeString(prepareChars("")),	// 11
			decodeString(prepareChars("")),															// 12
			decodeString(prepareChars("")),			// 13
			decodeString(prepareChars("")),			// 14
			decodeString(prepareChars("")),									// 15
			decodeString(prepareChars("")),			// 16
			decodeString(prepareChars(""))	// 17
	};

	public static List<String> listShares(String path, ScanFolder folder, boolean getCredentials)
	{
		String domain = AppInfo.getDomain();
		String user = AppInfo.getUserName();
		String password = null;
		
		List<String> res = new ArrayList<String>();
		
		try {
			// The command route runs only without a credential request and when the folder gives
			// no user name.
			if (!getCredentials && 
					((folder == null) || (folder.getName() == null) || (folder.getName().isEmpty())))
			{
				Process p = Runtime.getRuntime().exec(encodedStrings[10] + path + encodedStrings[12]);

				BufferedReader reader  = new BufferedReader (new InputStreamReader (p.getInputStream()));

				BufferedReader reader2 = new BufferedReader (new InputStreamReader(p.getErrorStream()));

				String s;
				// width of the name column, taken from the header line
				int nameWidth = 0;

				// The first output line is always discarded before the header search.
				reader.readLine();
				while ((s = reader.readLine()) != null)
				{
					// Until the width is known, only lines starting with entry 3 get through, and
					// the first of them is the header; after that, a line not starting with entry
					// 3 is dropped when it is empty or contains entry 7.
					if (!s.startsWith(encodedStrings[3]) &&
							((nameWidth == 0) || s.isEmpty() || s.contains(encodedStrings[7])))
						continue;

					if (nameWidth == 0)
					{
						// the name column ends where the next column starts after position 10
						nameWidth = 10;
						// If the header has spaces at columns 10 to 13 and a letter at 14,
						// nameWidth becomes 14; a header that is blank to its end throws, and the
						// catch then retries with credentials.
						while (s.charAt(nameWidth) == ' ')
							nameWidth++;
						continue;
					}

					// A line shorter than the column would make substring throw, so entry 0 is
					// added in its place.
					if (s.length() < nameWidth)
					{
						res.add(encodedStrings[0]);
						continue;
					}
					res.add(s.substring(0, nameWidth).trim());
				}

				String t = "";
				// Stderr is read only after stdout reaches its end; any error text becomes an
				// exception and so a retry with credentials.
				while ((s = reader2.readLine()) != null)
				{
					t = t + s + " ";
				}

				if (t.length() > 0)
					throw new Exception (new StringBuilder(encodedStrings[17]).append(path).append(encodedStrings[2]).append(t.toString()).toString());

				if (res.size() > 0)
					res.remove(res.size() - 1);
			}
			else
			{				
				if (credentials == null)
				{
					if (getCredentials)
					{
						NetworkShareDialog2 dialog = new NetworkShareDialog2(null, domain, user);
						
						Display.getDefault().syncExec(new PasswordDialogTask(dialog));
						
						if (dialogResult != 0)
							return res;
						
						// The dialog getters map to user, password and domain here, and the folder
						// fields use the same mapping below, so both sources agree.
						user = dialog.getSharePath();
						
						password = dialog.getDescription();
						
						domain = dialog.getShareName();
						
						if (folder != null)
						{
							folder.setName(user);
							folder.setDescription(password);
							folder.setPattern(domain);
							
							AnalyzerSettings.getInstance().refreshUi(false);
						}
					}
					else
					{
						if (folder != null)
						{
							user = folder.getName();
							password = folder.getDescription();
							domain = folder.getPattern();
						}
					}
					
					// With no folder and no dialog, the AppInfo domain and user are used with a
					// null password.
					credentials = new NtlmPasswordAuthentication(domain, user, password);
				}
				
				SmbFile smb = new SmbFile(encodedStrings[14] + path, credentials);
				res = new ArrayList<String>(Arrays.asList(smb.list()));
			}
		}
		catch (Exception e) {
			log.error(encodedStrings[8] + path + encodedStrings[4], e);
			
			// Only the first failure recurses automatically; the retry runs with getCredentials
			// true, so it cannot loop this way.
			if (!getCredentials)
				return listShares(path, folder, true);
			
			int cont = MessageDialogs.askYesNoCancel(
					encodedStrings[5], 
					encodedStrings[6] + path + encodedStrings[15] + 
					GUILogHandler.rootCauseMessage(e) + encodedStrings[11],
					encodedStrings[9], encodedStrings[1]);
			
			// Any other answer falls through, and entries parsed before the failure are still
			// filtered and returned.
			if (cont == 3)
			{
				credentials = null;
				return listShares(path, folder, true);
			}
		}
		
		if (folder != null ) {
			List<String> includeList =  Arrays.asList(folder.getLabel().toUpperCase().replace(encodedStrings[13], "").split(""));
			
			Iterator<String> i = res.iterator();
			while (i.hasNext())
			{
				String s = i.next();
				
				boolean isHidden = (s.endsWith("")) && (s.length() == 2);
				
				// b0 drops two-character hidden names when both the short-name keep option and the
				// folder's follow-links flag are off; b2 drops marked names unless
				// keepMarkedShares or skip-errors is set, and spares hidden ones unless b1 holds;
				// b3 drops names found, upper-cased, in either include list.
				boolean b1 = (!LaunchOptions.keepShortMarkedShares()) && (!folder.isFollowLinks());
				boolean b0 = ((b1) && (isHidden));
				boolean b2 = (!LaunchOptions.keepMarkedShares()) && (!folder.isSkipErrors()) && (s.endsWith("")) &&
						(!isHidden || (b1));
				boolean b3 = (LaunchOptions.getIncludeList().contains(s.toUpperCase())) ||
						(includeList.contains(s.toUpperCase()));
				
				if (b0 || b2 || b3)
				{
					log.warn(new StringBuilder(encodedStrings[16]).append(path).append("").append(s).toString());
					// The iterator's remove avoids a concurrent modification of res.
					i.remove();
				}
			}
		}
		
		return res;
	}
	
	private static char[] prepareChars (String name)
	{
		// A one-character input is XORed with 0x6B; any other length is returned unchanged.
		char[] chars = name.toCharArray();
		
		if (chars.length == 1) {
			chars[0] ^= 0x6B;
		}
		return chars;
	}
	
	private static String decodeString (char[] chars)
	{		
		for (int i = 0, n = chars.length; i < n; i++)
		{
			// The key repeats every five positions, and intern makes equal results share one
			// instance.
			chars[i] ^= (i % 5 == 3 ? 't' : (i % 5 == 2 ? '=' : (i % 5 == 1 ? '~' : (i % 5 == 0 ? 'r' : 'k'))));
		}
		return new String(chars).intern();
	}
}
