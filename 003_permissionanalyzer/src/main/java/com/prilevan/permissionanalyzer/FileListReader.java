/*
 * Reads a listing file, either plain text or the first entry of a zip archive, line by line, and
 * turns its header lines into directory paths that it hands to the PathWalker through visitPath.
 * The lines after each header are collected into fileList, which getEntries exposes. Some
 * directories are kept in a pending list and get postVisitDirectory once a later header is not
 * beneath them, or at the end of the file. A TERMINATE result from the walker stops the reading.
 * Errors are logged and shown in a dialog, and the streams are closed in the finally block.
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

/**
 * A service class to process text files
 * 
 */
public class FileListReader {

	private static Logger log = LoggerFactory.getLogger(FileListReader.class.getName());
	/**
	 * Walker that receives every visit and post-visit callback. It is set only by the constructor.
	 */
	private PathWalker fileVisitor = null;
	/**
	 * Null until the first header line is read, then replaced by a fresh list for each directory.
	 * After processFile it holds only the entries of the last directory read.
	 */
	private List<String> fileList = null;

	/**
	 * Built once when the class loads by passing each literal through toMaskedChars and then
	 * decodeString. The methods below pick entries by index for prefixes, suffixes, charset names
	 * and messages.
	 */
	private static final String[] strings = { decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
			decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
			decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
			decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
			decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
			decodeString(toMaskedChars("")), decodeString(toMaskedChars("")) };

	/**
	 * Constructor to create instance
	 * 
	 * @param fileVisitor
	 */
	public FileListReader(PathWalker fileVisitor) {
		this.fileVisitor = fileVisitor;
	}

	/**
	 * Read file line by line
	 * 
	 * @param fileName
	 */
	public void processFile(String fileName) {
		// Directories waiting for postVisitDirectory. New ones are inserted at index 0, so the
		// most recently visited comes first.
		List<String> addlDirLst = new ArrayList<String>();

		FileInputStream instream = null;
		ZipInputStream zipStream = null;
		BufferedReader fileDescriptor = null;
		String line = null;
		// Makes sure visitListFile runs only for the first strings[12] line in the whole file.
		boolean fileCompleteRead = false;
		FileVisitResult fileVisitResult = null;
		// Message logged when closing the streams fails, depends on how processing ended
		String closeErrorMessage = strings[5];

		try {
			instream = new FileInputStream(fileName);
			// The suffix test ignores case. Only the first zip entry is read, and a zip with no
			// entries throws, which the catch below handles.
			if (fileName.toLowerCase().endsWith(strings[9])) {
				zipStream = new ZipInputStream(instream);
				if (zipStream.getNextEntry() != null)
					fileDescriptor = new BufferedReader(new InputStreamReader(zipStream, strings[6]));
				else {
					// Stored in line so the catch block logs it with the error.
					line = strings[15];
					throw new Exception(line);
				}
			} else {
				fileDescriptor = new BufferedReader(new InputStreamReader(instream, strings[2]));
			}

			String dirName = null;
			boolean validDir = false;
			readLoop: while ((line = fileDescriptor.readLine()) != null) {

				// Lines of 10 characters or fewer are ignored, so every substring(9) below yields
				// at least two characters.
				if (line.length() > 10) {

					// A header starts a new directory. The previous directory is visited only now
					// because continuation lines may still have extended its name.
					if (line.startsWith(strings[13])) {
						validDir = true;
						String newDirName = line.substring(9);
						if (dirName != null) {
							boolean isFileList = dirName.endsWith(strings[14]);
							dirName = dirName.substring(0, dirName.lastIndexOf(""));
							fileVisitResult = fileVisitor.visitPath(Paths.get(dirName), isFileList, false);
							if (fileVisitResult.equals(FileVisitResult.TERMINATE)) {
								break;
							}
							// Finish pending directories that do not contain the new directory
							for (Iterator<String> iter = addlDirLst.iterator(); iter.hasNext();) {
								String pendingDirName = iter.next();
								if (!newDirName.startsWith(pendingDirName + "") && !newDirName.startsWith(pendingDirName + "")) {
									fileVisitResult = fileVisitor.postVisitDirectory(Paths.get(pendingDirName), null);
									iter.remove();
									if (fileVisitResult.equals(FileVisitResult.TERMINATE))
										break readLoop;
								}
							}
							// Added only after the pending check, so a directory is never
							// post-visited in the same step it was visited.
							if (isFileList) {
								addlDirLst.add(0, dirName);
							}
						}
						dirName = newDirName;
						fileList = new ArrayList<String>();
					} else if (line.startsWith(strings[12])) {
						if (!fileCompleteRead) {
							boolean isFileList = true;
							visitListFile(isFileList, dirName);
							fileCompleteRead = true;
						}
						// Ends name continuation, so later plain lines go into fileList instead of
						// extending dirName.
						validDir = false;
						fileList.add(line);
					} else if (validDir) {
						// A continuation line: the text after its first 9 characters is appended,
						// joining a name that spans several lines.
						dirName += line.substring(9);
					} else if (fileList != null) {
						fileList.add(line);
					} else {
						// Reached only for lines that come before any header.
						log.error(strings[10] + line);
					}
				}
			}

			// The last directory is never visited inside the loop, since visiting waits for the
			// next header. It is visited here unless the walker already terminated.
			if (dirName != null && (fileVisitResult == null || !fileVisitResult.equals(FileVisitResult.TERMINATE))) {
				boolean isFileList = dirName.endsWith(strings[3]);
				String trimmedDirName = dirName.substring(0, dirName.lastIndexOf(""));
				fileVisitResult = fileVisitor.visitPath(Paths.get(trimmedDirName), isFileList, false);
			}

			// Remaining pending directories are post-visited most recent first, stopping at the
			// first TERMINATE.
			if (fileVisitResult == null || fileVisitResult.equals(FileVisitResult.CONTINUE)) {
				for (Iterator<String> iter = addlDirLst.iterator(); iter.hasNext();) {
					String pendingDirName = iter.next();
					if (fileVisitor.postVisitDirectory(Paths.get(pendingDirName), null).equals(FileVisitResult.TERMINATE))
						break;
				}
			}
			addlDirLst.clear();
			// Set on success, so a failure while closing is logged with the message for a
			// completed run. The catch block sets strings[7] instead.
			closeErrorMessage = strings[8];
		} catch (final Exception e) {
			// After a normal end of input line is null. After the empty-zip case it holds the
			// thrown message.
			log.error(strings[11] + line, e);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[4], strings[1] + e.getMessage());
			closeErrorMessage = strings[7];
		} finally {
			try {
				if (fileDescriptor != null)
					fileDescriptor.close();
				if (zipStream != null)
					zipStream.close();
				if (instream != null)
					instream.close();
			} catch (final IOException ioEx) {
				log.error(closeErrorMessage, ioEx);
			}
		}
	}

	/**
	 * Visit the parent of the given directory entry
	 * 
	 * @param isFileList
	 * @param dirName
	 */
	private void visitListFile(boolean isFileList, String dirName) {
		String pathCopy = dirName.substring(0, dirName.lastIndexOf(""));
		Path filePath = Paths.get(pathCopy);
		filePath = filePath.getParent();
		fileVisitor.visitPath(filePath, isFileList, false);
	}

	/**
	 * Returns the field itself, so callers see and can change the list this reader holds.
	 */
	public List<String> getEntries() {
		return fileList;
	}

	/**
	 * Only a one-character input is changed, XORed with a backslash. Longer or empty input comes
	 * back unchanged.
	 */
	private static char[] toMaskedChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= '\\';
		}
		return cs;
	}

	/**
	 * Changes the array in place, XORing each character with one of five keys picked by position
	 * modulo 5. For example, position 7 gives 7 % 5 = 2 and uses 'S'. Interning makes equal
	 * results share one instance.
	 */
	private static String decodeString(char[] s) {
		for (int j = 0, len = s.length; j < len; j++) {
			switch (j % 5) {
			case 0:
				s[j] ^= 'm';
				break;
			case 1:
				s[j] ^= 31;
				break;
			case 2:
				s[j] ^= 'S';
				break;
			case 3:
				s[j] ^= '`';
				break;
			default:
				s[j] ^= '\\';
			}
		}
		String s2 = new String(s);
		return s2.intern();
	}

	/**
	 * Splits strings[0] at the index indexOf returns, upper-cases the leading part and prints it
	 * followed by the rest.
	 */
	public static void main(String[] args) {
		String s = strings[0];
		String s2 = s.substring(s.indexOf("") + 1);
		String s1 = s.substring(0, s.indexOf(""));
		System.out.println(s1.toUpperCase() + "" + s2);
	}
}
