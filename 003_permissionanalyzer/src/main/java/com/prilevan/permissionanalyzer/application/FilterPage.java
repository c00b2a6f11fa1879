/*
 * Wizard dialog of six panels for building and checking a report's filters. createPages fixes the
 * panel order, and getPageTitle and getPageImage map each page index to a text and an icon.
 * isFinishAllowed builds the report from the panel at index 4, prepares it, and validates its
 * user, ACL and folder filters against the report's context. Any exception on that path is logged,
 * shown in an error dialog and refuses finish. Titles and messages come from a static table built
 * when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class FilterPage extends WizardDialog {
	private static Logger log = LoggerFactory.getLogger(FilterPage.class.getName());
	/**
	 * Each entry is run through toXorChars and then decryptString once, at class load; the indexes
	 * are used below, e.g. texts[9] is the dialog title and texts[6] to texts[8] serve the error
	 * path.
	 */
	private static final String[] texts = {
		decryptString(toXorChars("")), // 0
		decryptString(toXorChars("")), // 1
		decryptString(toXorChars("")), // 2
		decryptString(toXorChars("")), // 3
		decryptString(toXorChars("")), // 4
		decryptString(toXorChars("")), // 5
		decryptString(toXorChars("")), // 6
		decryptString(toXorChars("")), // 7
		decryptString(toXorChars("")), // 8
		decryptString(toXorChars(""))	// 9
	};

	public FilterPage(Shell parentShell) {
		super(parentShell, ImageCache.getInstance().getImage(ImageKey.POLICY_16X16), texts[9], true);
	}

	@Override
	protected int getDialogWidth() {
		// Fixed width, paired with the fixed height below, read by WizardDialog when it sizes the
		// window.
		return 700;
	}

	@Override
	protected int getDialogHeight() {
		return 700;
	}

	@Override
	public List<BasePanel> createPages(Composite composite) {
		// The order of this list is the page index used by getPageTitle, getPageImage and
		// isFinishAllowed; index 4 must stay the ReportPage, or the cast in isFinishAllowed fails.
		List<BasePanel> panels = new ArrayList<BasePanel>();
		panels.add(new FilterPanel(composite, SWT.NULL));
		panels.add(new MemberPanel(composite, SWT.NULL));
		panels.add(new PermissionModePanel(composite, SWT.NULL));
		panels.add(new FilterPanel2(composite, SWT.NULL));
		panels.add(new ReportPage(composite, SWT.NULL));
		panels.add(new ReportDetailsPanel(composite, SWT.NULL));
		return panels;
	}

	@Override
	public String getPageTitle(int pageIndex) {
		// Title indexes do not follow page order, e.g. page 0 uses texts[5] and page 4 uses
		// texts[0]; any index outside 0 to 5 gets a null title.
		switch (pageIndex) {
		case 0:
			return texts[5];
		case 1:
			return texts[2];
		case 2:
			return texts[1];
		case 3:
			return texts[3];
		case 4:
			return texts[0];
		case 5:
			return texts[4];
		}

		return null;
	}

	@Override
	public Image getPageImage(int pageIndex) {
		int cc = FilterMode.state;
		ImageKey key = null;
		switch (pageIndex) {
		case 0:
			key = ImageKey.POLICY_48X48;
			if (cc != 0)
				return null;
			break;
		case 1:
			key = ImageKey.USER_FILTER_48X48;
			if (cc != 0)
				return null;
			break;
		case 2:
			key = ImageKey.ACL_48X48;
			if (cc != 0)
				return null;
			break;
		case 3:
			key = ImageKey.FOLDER_48X48;
			if (cc != 0)
				return null;
			break;
		case 4:
			key = ImageKey.REPORT_48X48;
			if (cc != 0)
				return null;
			break;
		case 5:
			// Pages 0 and 5 share the policy icon.
			key = ImageKey.POLICY_48X48;
			if (cc != 0)
				return null;
			break;
		default:
			// Unknown page indexes get no image.
			return null;
		}

		return ImageCache.getInstance().getImage(key);
	}

	@Override
	public boolean isFinishAllowed() {
		int cc = FilterMode.state;
		try {
			// Index 4 is the ReportPage, the fifth panel added in createPages, so the report is
			// built from that panel when finish is requested.
			BasePanel lastPanel = getPages().get(4);
			Report report = ((ReportPage)lastPanel).createReport();
			// prepare() runs before the user, ACL and folder filters are gathered into one list.
			report.prepare();
			List<Filter> filters = new ArrayList<Filter>();
			filters.addAll(report.getUserFilters());
			filters.addAll(report.getAclFilters());
			filters.addAll(report.getFolderFilters());
			Iterator<Filter> iter = filters.iterator();
			// in the alternate mode the first element is taken without checking hasNext()
			for (boolean skipCheck = cc != 0; skipCheck || iter.hasNext(); skipCheck = false) {
				Filter filter = iter.next();
				// Each filter gets the report's context before validate(); an exception from any
				// filter stops the loop and goes to the catch below.
				filter.setContext(report.getContext());
				filter.validate();
			}

			return true;
		} catch (Exception ex) {
			// Exceptions from building, preparing or validating all land here: they are logged,
			// then shown as texts[8] followed by the exception message, and the method returns
			// false so finish is refused.
			log.error(texts[6], ex);
			MessageDialog.openError(getShell(), texts[7],
					new StringBuilder(texts[8]).append(ex.getMessage()).toString());
		}

		return false;
	}
	
	/**
	 * Changes a one-character string with a fixed XOR key; strings of any other length come back
	 * unchanged as a new char array.
	 */
	private static char[] toXorChars(String s) {
		char[] result = s.toCharArray();
		if (result.length == 1)
			result[0] ^= 'e';
		return result;
	}

	/**
	 * XORs each character in place with a mask chosen by its position modulo 5, so positions 0, 5
	 * and 10 share one mask; interning lets equal texts share one String instance.
	 */
	private static String decryptString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 19;
				break;
			case 1:
				mask = 127;
				break;
			case 2:
				mask = 9;
				break;
			case 3:
				mask = 11;
				break;
			default:
				mask = 'e';
				break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
