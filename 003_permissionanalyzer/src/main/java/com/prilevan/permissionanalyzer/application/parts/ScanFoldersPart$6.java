/*
 * Supplies the text, icon and foreground color for each row of the folders table, casting every
 * element to ScanFolder. getColumnText maps the five columns to the path, the count and three
 * two-way labels. getColumnImage picks the icon for column 0 from the target's rule and enabled
 * state. getForeground greys out disabled targets.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ColorLabelProvider;
import com.prilevan.permissionanalyzer.application.ScanFolder;
import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ScanFoldersPart$6 extends ColorLabelProvider {

	final ScanFoldersPart owner;
	/**
	 * The labels are used in true/false pairs: 3 and 4 for recursive, 5 and 1 for files, and 2 and
	 * 0 for folders.
	 */
	private static final String[] labels = new String[] { decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")) }
;

	ScanFoldersPart$6(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	/**
	 * Column indexes match the five TableViewerColumns created by the part, in that order. Any
	 * other index gets empty text.
	 */
	public String getColumnText(Object activityTarget_i, int columnIndex) {

		ScanFolder folder = (ScanFolder) activityTarget_i;

		switch (columnIndex) {
		case 0:
			return folder.getFolderPath();
		case 1:
			// The count is shown as plain decimal text, e.g. 42 becomes "42".
			return String.valueOf(folder.getCount());
		case 2:
			return folder.isRecursive() ? labels[3] : labels[4];
		case 3:
			return folder.isScanFiles() ? labels[5] : labels[1];
		case 4:
			return folder.isScanFolders() ? labels[2] : labels[0];
		default:
			return "";
		}
	}

	public Image getColumnImage(Object activityTarget_i, int columnIndex) {

		// Only the first column carries an icon; every other column returns null.
		if (columnIndex == 0) {

			ScanFolder folder = (ScanFolder) activityTarget_i;

			// Each of the four rules has an enabled and a disabled icon, and EMC_ISILON uses the
			// text-file pair. A rule matching none of them gets no icon.
			if (folder.getRule().equals(AccessLevel.DIRECTORY)) {
				return folder.isEnabled()
						? ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16)
						: ImageCache.getInstance().getImage(ImageKey.FOLDER_DISABLED_16X16);

			}
			if (folder.getRule().equals(AccessLevel.SERVER)) {
				return folder.isEnabled()
						? ImageCache.getInstance().getImage(ImageKey.SERVER_16X16)
						: ImageCache.getInstance().getImage(ImageKey.SERVER_DISABLED_16X16);
			}
			if (folder.getRule().equals(AccessLevel.POWER_SHELL)) {
				return folder.isEnabled()
						? ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_16X16)
						: ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_DISABLED_16X16);
			}
			if (folder.getRule().equals(AccessLevel.EMC_ISILON)) {
				return folder.isEnabled()
						? ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16)
						: ImageCache.getInstance().getImage(ImageKey.FILE_TXT_NONE_16X16);
			}
			return null;
		}
		return null;
	}

	public Color getForeground(Object element) {

		ScanFolder folder = (ScanFolder) element;

		// A null foreground keeps the table's default color, so only disabled rows change, to
		// grey.
		return folder.isEnabled() ? null : ColorManager.getInstance().getColor(ColorKey.GREY);
	}

	
    /**
     * Same message-text helpers as in the other listeners, with this class's own keys.
     */
    private static char[] stringToChars(String s) { char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 25; return cs; }
    private static String decodeString(char[] cs) { for (int i = 0, len = cs.length; i < len; i++) {
    switch (i % 5) {
    case 0:  cs[i] ^= 106; break;
    case 1:  cs[i] ^= 29; break;
    case 2:  cs[i] ^= 13; break;
    case 3:  cs[i] ^= 58; break;
    case 4:  cs[i] ^= 25;
    } } return new String(cs).intern(); }
}
