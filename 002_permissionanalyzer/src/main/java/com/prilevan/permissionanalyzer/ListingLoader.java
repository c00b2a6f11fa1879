/*
 * Replays a text listing, read directly or from the first entry of a zip archive, as visitPath and
 * postVisitDirectory calls on a PathWalker. Header lines start a new path, continuation lines
 * extend it, and other lines are collected into pendingPaths, which callers read through
 * getPendingPaths. toBeRemoved holds open directories, newest first; each is finished once a later
 * path no longer lies under it, or when the listing ends. Any error is logged and shown in a
 * dialog, and the streams are closed in finally.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.UserDialogs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jface.dialogs.MessageDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListingLoader {

	private static Logger logger = LoggerFactory.getLogger(ListingLoader.class.getName());

	public ListingLoader(PathWalker walker) {
		this.walker = walker;
	}

	private PathWalker walker;

	/**
	 * Null until the first header line; each header replaces it with a new list, so it holds only
	 * the lines read since the latest header.
	 */
	private List<String>pendingPaths = null;

	public void loadListing (String file) {
		// Makes sure the parent of the first listed path is visited only once.
		boolean parentVisited = false;
		List<String>toBeRemoved = new ArrayList<>();
		String currentPath = null;
		FileInputStream fis = null;
		BufferedReader reader = null;
		String line = null;
		ZipInputStream zis = null;

		// Last walker result; null means no visit has happened yet.
		FileVisitResult vr = null;
		// message used when closing fails, depends on how the reading ended
		String closeError = strings[10];

		try {
			fis = new FileInputStream(file);

			// The suffix check is done on the lowercased name. For an archive, only the first
			// entry is read, and an empty archive throws into the catch below.
			if (file.toLowerCase().endsWith(strings[15])) {
				zis = new ZipInputStream(fis);

				ZipEntry zipEntry = zis.getNextEntry();
				if (zipEntry == null) {
					line = strings[7];
					throw new Exception(line);
				}
				reader = new BufferedReader(new InputStreamReader(zis, strings[6]));
			} else {
				reader = new BufferedReader(new InputStreamReader(fis, strings[3]));
			}

			boolean isChild = false;

			readLoop: while ((line = reader.readLine()) != null) {

				// Lines of 10 characters or fewer are skipped; an 11-character line is processed.
				if (line.length() <=10) { continue; }

				if (line.startsWith(strings[1])) {
					isChild = true;
					String childPath = line.substring(9);
					// The previous path is flushed to the walker before the new header replaces
					// it.
					if (currentPath != null) {
						boolean startsUserProfile = currentPath.endsWith(strings[11]);
						currentPath = currentPath.substring(0, currentPath.lastIndexOf(""));
						vr = walker.visitPath(Paths.get(currentPath), startsUserProfile, false);
						// TERMINATE ends reading; after the loop, the final visit and the closing
						// of open directories are then skipped.
						if (vr.equals(FileVisitResult.TERMINATE)) { break; }

						// finish the directories the new path does not lie in
						Iterator<String> iter = toBeRemoved.iterator();

						while (iter.hasNext()) {
							String openDir = iter.next();
							// Each open directory that the new path does not start with is
							// post-visited and dropped from the list.
							if (!(childPath.startsWith(openDir + "") || childPath.startsWith(openDir + ""))) {
								vr = walker.postVisitDirectory(Paths.get(openDir), null);
								iter.remove();
								if (vr.equals(FileVisitResult.TERMINATE)) { break readLoop; }
							} 
						}

						if (startsUserProfile) {
							// Inserted at the front, so at the end the newest directories are
							// finished first.
							toBeRemoved.add(0, currentPath);
						}
					}
					currentPath = childPath;
					pendingPaths = new ArrayList<String>();
				} else if (line.startsWith(strings[2])) {
					// Relies on an earlier header line having set currentPath and pendingPaths.
					if (!parentVisited) {
						walker.visitPath(Paths.get(currentPath.substring(0, currentPath.lastIndexOf(""))).getParent(),true, false);
						parentVisited = true;
					}
					isChild = false;
					pendingPaths.add(line);
				} else if (isChild) {
					currentPath = currentPath + line.substring(9);
				} else if (pendingPaths != null) {
					pendingPaths.add(line);
				} else {
					logger.error(strings[14] + line);
				}
			}

				// Flushes the last path unless the walker has already terminated.
				if (currentPath != null && (vr == null || !vr.equals(FileVisitResult.TERMINATE))) {
					boolean startsUserProfile = currentPath.endsWith(strings[8]);
					currentPath = currentPath.substring(0, currentPath.lastIndexOf(""));
					vr = walker.visitPath(Paths.get(currentPath), startsUserProfile, false);
				}

				// Finishes the still-open directories in list order, stopping at the first
				// TERMINATE.
				if (vr == null || vr.equals(FileVisitResult.CONTINUE)) {
					Iterator<String> iter = toBeRemoved.iterator();
					while (iter.hasNext()) {
						String openDir = iter.next();
						vr = walker.postVisitDirectory(Paths.get(openDir), null);
						if (vr.equals(FileVisitResult.TERMINATE)) { break; }
					}
				}
				toBeRemoved.clear();
				// Which message is logged when closing fails depends on whether reading completed
				// or failed.
				closeError = strings[5];
		} catch (Exception ex) {
			logger.error(strings[13] + line, ex);
			// The error is reported to the user, and the method then returns normally.
			UserDialogs.showMessage(MessageDialog.ERROR, strings[9], strings[12] + ex.getMessage());
			closeError = strings[4];
		} finally {
			try {
				// The reader is closed first, and closing it also closes the streams it wraps.
				if (reader != null) {
					reader.close();
				}
				if (zis != null) {
					zis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				logger.error(closeError, e);
			}
		}
	}

	/**
	 * Splits the banner text around the separator position, drops the separator, uppercases the
	 * part before it and prints the result.
	 */
	public static void printBanner(String[] args) {
		String banner = strings[0];
		String rest = banner.substring(banner.indexOf("") + 1);
		String first = banner.substring(0, banner.indexOf(""));
		System.out.println(
				first.toUpperCase()
						+ ""
						+ rest);
	}

	/**
	 * Returns the field itself, which is null until a header line has been read.
	 */
	public List<String> getPendingPaths() {
		return pendingPaths;
	}

	/**
	 * Only a one-character array gets a pre-XOR with 0x6e; other arrays are returned unchanged.
	 */
	private static char[] toCharBuffer (String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	/**
	 * XORs the array in place with a key chosen by position mod 5 (index 8 uses key 0x46) and
	 * interns the result.
	 */
	private static String decodeString (final char[] chars) {
		char[] c = chars;
		int length = c.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
				case 0:
					c[i] ^= 0x0e;
					break;
				case 1:
					c[i] ^= 0x4d;
					break;
				case 2:
					c[i] ^= 0x01;
					break;
				case 3:
					c[i] ^= 0x46;
					break;
				default:
					c[i] ^= 0x6e;
			}
		}
		return new String(c).intern();
	}

	/**
	 * Filled at class load, after the methods it calls are available, and used by index throughout
	 * loadListing and printBanner.
	 */
	private static final String[] strings =
		{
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
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer(""))
		}
		;
}
