/*
 * Sets up a six-page dialog on top of PagedDialog. It fixes the window size, builds the pages in a
 * set order, and maps each page index to a title from the messages table and to an icon from the
 * image cache. Titles, icons and the report lookup in canFinish all use the same index as the list
 * from createPages, so reordering pages means changing all of them together. canFinish builds a
 * report from the settings page, prepares it and initializes its filters. Any exception is logged,
 * shown in an error box, and false is returned.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paged dialog that collects the settings and filters of a report.
 */
public class ReportFilterWizard extends PagedDialog {

	/**
	 * Used only by canFinish to log a failed check.
	 */
	private static Logger log = LoggerFactory.getLogger(ReportFilterWizard.class.getName());

	/**
	 * Decoded once at class load. Index 0 is the log text, 1 and 2 are the error box title and
	 * message prefix, 3 goes to the superclass constructor, and 4 to 9 are the page titles.
	 */
	private static final String[] messages = {
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars("")),
	decodeString(toKeyChars(""))

	};

	public ReportFilterWizard(Shell shell) {
		super(shell, ImageCache.getInstance().getImage(ImageKey.POLICY_16X16), messages[3], true);
	}

	@Override
	protected int getDialogWidth() {
		return 700;
	}

	@Override
	protected int getDialogHeight() {
		return 700;
	}

	@Override
	public List<BaseFilterPanel> createPages(Composite parent) {
		List<BaseFilterPanel> pages = new ArrayList<BaseFilterPanel>();
		// This order defines the page indices. Index 4 must stay a ReportSettingsPanel, or the
		// cast in canFinish throws ClassCastException, which is caught and reported as an error.
		pages.add(new PermissionScopePage(parent, 0));
		pages.add(new ParticularMembersPanel(parent, 0));
		pages.add(new PermissionSettingsPanel(parent, 0));
		pages.add(new FilterPanel(parent, 0));
		pages.add(new ReportSettingsPanel(parent, 0));
		pages.add(new ReportDetailPanel(parent, 0));
		return pages;
	}

	@Override
	public String getPageTitle(int pageNumber) {
		switch (pageNumber) {
		case 0:
			return messages[5];
		case 1:
			return messages[8];
		case 2:
			return messages[4];
		case 3:
			return messages[9];
		case 4:
			return messages[7];
		case 5:
			return messages[6];
		}
		// Any index outside 0 to 5 gets no title.
		return null;
	}

	@Override
	public Image getPageImage(int pageNumber) {
		ImageKey key;
		switch (pageNumber) {
		case 0:
			key = ImageKey.POLICY_48X48;
			break;
		case 1:
			key = ImageKey.USER_FILTER_48X48;
			break;
		case 2:
			key = ImageKey.ACL_48X48;
			break;
		case 3:
			key = ImageKey.FOLDER_48X48;
			break;
		case 4:
			key = ImageKey.REPORT_48X48;
			break;
		case 5:
			// The last page reuses the first page's icon.
			key = ImageKey.POLICY_48X48;
			break;
		default:
			return null;
		}
		return ImageCache.getInstance().getImage(key);
	}

	@Override
	public boolean canFinish() {
		try {
			// A new report is built from the panel's current values on every call, so nothing from
			// an earlier check is reused.
			Report report = ((ReportSettingsPanel) getPages().get(4)).buildReport();
			report.prepare();

			// Member, permission and folder filters are gathered into one list so that each gets
			// the report's scope before initialize is called on it.
			List<Filter> filters = new ArrayList<Filter>();
			filters.addAll(report.getMemberFilters());
			filters.addAll(report.getPermissionFilters());
			filters.addAll(report.getFolderFilters());
			for (Filter filter : filters) {
				filter.setScope(report.getScope());
				filter.initialize();
			}
			return true;
		} catch (Exception e) {
			log.error(messages[0], e);
			MessageDialog.openError(getShell(), messages[1], messages[2] + e.getMessage());
		}
		return false;
	}


	/**
	 * Converts an encoded string to its characters for decoding.
	 */
	private static char[] toKeyChars(String s) {
		char[] data = s.toCharArray();
		// strings shorter than two characters get an extra XOR on the first character
		if (data.length == 1) {
			// 53 equals key5, so a single character is XORed twice before decoding.
			data[0] = (char)(data[0] ^ 53);
		}
		return data;
	}

	private static String decodeString(char[] input) {
		// XOR key, cycled over the characters
		final char key1 = 114, key2 = 74, key3 = 108, key4 = 112, key5 = 53;

		
		// decodes in place
		for (int i = 0, len = input.length; i < len; i++) {
			// The key is chosen by i % 5; for example, i = 7 gives 2 and uses key3. Running the
			// loop twice restores the input, because XOR undoes itself.
			switch (i % 5) {
				case 0: input[i] ^= key1; break;
				case 1: input[i] ^= key2; break;
				case 2: input[i] ^= key3; break;
				case 3: input[i] ^= key4; break;
				default: input[i] ^= key5; break;
			}
		}
		// Returns the pooled canonical instance of the decoded text.
		return new String(input).intern();
	}

}
