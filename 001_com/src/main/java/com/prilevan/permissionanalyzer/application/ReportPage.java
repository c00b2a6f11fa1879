/*
 * Runs a six-panel wizard for defining a report: permission scope, group filter, scope, permission
 * filter, report options and summary, in that order. Titles and icons are looked up by page index.
 * canFinish builds the report from the options panel, prepares it, then stamps every member,
 * permission and folder filter with the report id and applies it. Any exception in that sequence
 * is logged, shown in an error dialog and reported as false. CounterHolder.counter is read by
 * getPageImage and canFinish and changes how they branch.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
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

/**
 * Dialog for input of new report parameters.
 */
public class ReportPage extends PagedDialog {
	/**
	 * Receives the failure message and stack trace from canFinish.
	 */
	private static Logger log = LoggerFactory.getLogger(ReportPage.class.getName());
	private static final String[] messages = {
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer(""))
	};

	/**
	 * Creates the dialog
	 * @param parentShell
	 */
	public ReportPage(Shell parentShell) {
		// Entry 9 of the table is the dialog title; the final true is passed on to PagedDialog.
		super(parentShell, ImageCache.getInstance().getImage(ImageKey.POLICY_16X16), messages[9], true);
	}

	@Override
	protected int getDefaultWidth() {
		// Width and height are both fixed at 700.
		return 700;
	}

	@Override
	protected int getDefaultHeight() {
		return 700;
	}

	/**
	 * Create report pages
	 * @param page
	 * @return
	 */
	@Override
	public List<ModelComposite> createPages(Composite page) {
		List<ModelComposite> list = new ArrayList<ModelComposite>();
		// Order matters: canFinish fetches index 4 and casts it to ReportOptionsPanel, so
		// inserting or moving a panel shifts that lookup.
		list.add(new PermissionScopePanel(page, SWT.NONE));
		list.add(new GroupFilterPanel(page, SWT.NONE));
		list.add(new ScopePanel(page, SWT.NONE));
		list.add(new PermissionFilterPanel(page, SWT.NONE));
		list.add(new ReportOptionsPanel(page, SWT.NONE));
		list.add(new ReportSummaryPanel(page, SWT.NONE));
		return list;
	}

	/**
	 * Obtain page title
	 * @param pageIndex
	 * @return
	 */
	@Override
	public String getPageTitle(int pageIndex) {
		// Index order matches createPages; any index outside 0 to 5 yields null.
		switch(pageIndex) {
			case 0:
				return messages[4];
			case 1:
				return messages[3];
			case 2:
				return messages[7];
			case 3:
				return messages[5];
			case 4:
				return messages[8];
			case 5:
				return messages[6];
		}

		return null;
	}

	/**
	 * Obtain page icon image
	 * @param pageIndex
	 * @return
	 */
	@Override
	public Image getPageImage(int pageIndex) {
		int counter = CounterHolder.counter;
		ImageKey key = null;
		// With counter zero, each case sets its key and breaks, so index 2 gives ACL_48X48 and
		// index 5 gives POLICY_48X48. With counter nonzero, every case falls through to case 5,
		// which returns null.
		switch(pageIndex) {
			case 0:
				key = ImageKey.POLICY_48X48;
				if (counter == 0) {
					break;
				}
			case 1:
				key = ImageKey.USER_FILTER_48X48;
				if (counter == 0) {
					break;
				}
			case 2:
				key = ImageKey.ACL_48X48;
				if (counter == 0) {
					break;
				}
			case 3:
				key = ImageKey.FOLDER_48X48;
				if (counter == 0) {
					break;
				}
			case 4:
				key = ImageKey.REPORT_48X48;
				if (counter == 0) {
					break;
				}
			case 5:
				key = ImageKey.POLICY_48X48;
				if (counter != 0) {
					return null;
				}
				break;
			default:
				return null;
		}
		return ImageCache.getInstance().getImage(key);
	}

	/**
	 * Try to finish
	 * @return <code>false</code> in case of failure
	 */
	@Override
	public boolean canFinish() {
		int counter = CounterHolder.counter;

		// Everything from the page cast to the last filter sits in one try, so a cast, preparation
		// or filter failure all end in the same error path. Filters applied before a failure are
		// not undone here.
		try {
			// Prepare the report first
			Report report = ((ReportOptionsPanel)getPages().get(4)).createReport();
			report.prepare();

			// Assign all filters to the report and apply them
			List<Filter> filters = new ArrayList<Filter>();
			// Member filters come first, then permission filters, then folder filters, and they
			// are applied in that order.
			filters.addAll(report.getMemberFilters());
			filters.addAll(report.getPermissionFilters());
			filters.addAll(report.getFolderFilters());
			Iterator<Filter> itr = filters.iterator();
		    boolean b = false;
			if(counter != 0) {
				b = true;
			}
			for (;b || itr.hasNext();b = false) {
				Filter f = itr.next();
				// Each filter is tied to the report id before apply is called on it.
				f.setReportId(report.getId());
				f.apply();
			}
		}
		catch (Exception ex) {
			log.error(messages[1], ex);
			// The error text is entry 2 followed by the exception's message.
			MessageDialog.openError(getShell(), messages[0], messages[2] + ex.getMessage());
			// False tells the caller the finish did not succeed.
			return false;
		}
		return true;
	}

	// ###################### Generated Code #######################################

	private static char[] toCharBuffer(String input) {
		// A one-character input is XORed with 0x6d before decoding.
		char[] out = input.toCharArray();
		if (out.length == 1) {
			char base = 0x6d;
			out[0] = (char)((int)out[0] ^ base);
		}
		return out;
	}

	private static String xorDecode(char[] input) {
		for (int i = 0, len = input.length; i < len; i++) {
			input[i] = (char)(input[i] ^ getXorBase(i));
		}

		return new String(input).intern();
	}

	private static char getXorBase(int index) {
		// Index 8 gives 8 % 5 = 3, so the key is 0x2d.
		int code = index % 5;
		switch(code) {
			case 0:
				return (char)0x7d;
			case 1:
				return (char)0x6f;
			case 2:
				return (char)0x3d;
			case 3:
				return (char)0x2d;
			default:
				return (char)0x6d;
		}
	}
}
