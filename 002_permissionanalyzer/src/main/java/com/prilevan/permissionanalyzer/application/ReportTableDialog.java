/*
 * Shows reports or policies loaded from the database in a table and lets the user pick one row.
 * The showPolicies flag from the constructor sets the icons, header text, query arguments, column
 * widths and which columns are hidden. The showIncludeExclude flag adds include and exclude
 * buttons. buttonPressed stores the first selected row in selectedReport and closes with the
 * button id as return code, and callers read the row through getSelectedReport. Label,
 * double-click, menu and refresh helpers are all given this dialog so they can reach its viewer
 * and fields. Many branches also test interactive, which can apply the settings of both modes at
 * once.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportTableDialog extends ImageMessageDialog {

	static Logger log = LoggerFactory.getLogger(ReportTableDialog.class
			.getName());

	/**
	 * Set only in the constructor and read while the shell, dialog area and button bar are built,
	 * so changing them later has no effect on widgets already created.
	 */
	boolean showPolicies, showIncludeExclude;

	public static final int APPLY_CODE = 3;
	/**
	 * Used as button ids and then as the dialog's return code, so a caller can tell include from
	 * exclude.
	 */
	public static final int INCLUDE_CODE = 4;
	public static final int EXCLUDE_CODE = 5;

	TableViewer reportViewer;

	/**
	 * Starts as an empty Report, not null, so getSelectedReport returns an object even when the
	 * user never picked a row.
	 */
	Report selectedReport = new Report();

	/**
	 * Replaced by the query result in createDialogArea. If the query throws, it stays the empty
	 * list and the table shows no rows.
	 */
	List<Report> reports = new ArrayList<Report>();

	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.MEDIUM, Locale.getDefault());

	public ReportTableDialog(Shell parentShell, boolean showPolicies,
			boolean showIncludeExclude) {

		super(parentShell);

		this.showPolicies = showPolicies;
		this.showIncludeExclude = showIncludeExclude;

	}

	// allow the dialog to be resized
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Looked up only by index across this class, so inserting or reordering entries changes which
	 * text each widget, query and message uses.
	 */
	private static final String[] labels = {
			decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
			decode(toKeyChars("")), decode(toKeyChars(""))
	};

	@Override
	protected void configureShell(Shell shell) {

		super.configureShell(shell);

		if (this.showPolicies) {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.POLICY_16X16));
			// With interactive set, the report icon replaces the policy icon just assigned.
			if (interactive)
				shell.setImage(ImageCache.getInstance().getImage(
						ImageKey.REPORT_16X16));
		} else
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.REPORT_16X16));

		shell.setSize(1200, 800);
	}

	protected Control createDialogArea(Composite parent) {

		// Paired with setArrowCursor at the end of this method, which covers the database query.
		ApplicationUtil.setWaitCursor();

		parent.setData(labels[11], labels[22]);

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		String title = "", subTitle = "";
		Image image = null;

		if (showPolicies) {
			subTitle = labels[9];
			image = ImageCache.getInstance().getImage(ImageKey.POLICY_48X48);

		} else {
			subTitle = labels[27];
			image = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
		}

		// The assignment inside the call makes the header text and the shell title below the same
		// string.
		final Composite composite = (Composite) super.createHeader(parent,
				title = subTitle, image);

		parent.getShell().setText(title);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 7;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		composite.setLayout(gridLayout);

		// Both panels are added when showPolicies and interactive are both true.
		if (showPolicies)
			new InfoPanel(composite, labels[8], ItemType.POLICIES);
		if (!showPolicies || interactive)
			new InfoPanel(composite, labels[13], ItemType.REPORTS);

		// When both conditions hold, the second query replaces the policy result, so only its rows
		// are shown.
		try {
			if (showPolicies) {
				reports = Report.query(labels[10], null, labels[25]);
			}
			if (!showPolicies || interactive) {
				reports = Report.query(labels[18], null, labels[23]);
			}

		} catch (DBException e1) {
			// The error is reported, then the dialog is still built with whatever reports held,
			// normally the empty initial list.
			MessageDialog.openError(null, labels[29], labels[14]
					+ e1.getMessage());
		}

		final Label label = new Label(composite, SWT.NONE);

		if (showPolicies)
			label.setText(labels[26]);
		if (!showPolicies || interactive)
			label.setText(labels[20]);

		label.setData(labels[12], labels[31]);

		GridData data = new GridData();
		data.horizontalIndent = 5;
		data.verticalIndent = 5;

		label.setLayoutData(data);

		reportViewer = new TableViewer(composite, SWT.FULL_SELECTION
				| SWT.BORDER);
		Table table = reportViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Grabbing space in both directions lets the table take all room the resizable dialog
		// gains.
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));

		final TableViewerColumn nameColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);

		if (showPolicies)
			nameColumn.getColumn().setWidth(285);
		if (!showPolicies || interactive)
			nameColumn.getColumn().setWidth(400);

		nameColumn.getColumn().setText(labels[21]);

		final TableViewerColumn calYearColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);
		calYearColumn.getColumn().setWidth(150);
		calYearColumn.getColumn().setText(labels[19]);

		final TableViewerColumn windowsColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);
		windowsColumn.getColumn().setWidth(80);
		windowsColumn.getColumn().setText(labels[15]);

		final TableViewerColumn classColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);
		classColumn.getColumn().setWidth(70);
		classColumn.getColumn().setText(labels[32]);

		final TableViewerColumn sourceColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);

		if (showPolicies)
			sourceColumn.getColumn().setWidth(180);
		if (!showPolicies || interactive)
			sourceColumn.getColumn().setWidth(250);

		sourceColumn.getColumn().setText(labels[30]);

		final TableViewerColumn sourceHostColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);
		sourceHostColumn.getColumn().setWidth(150);
		sourceHostColumn.getColumn().setText(labels[33]);

		final TableViewerColumn ageColumn = new TableViewerColumn(reportViewer,
				SWT.NONE);
		ageColumn.getColumn().setWidth(120);
		ageColumn.getColumn().setText(labels[17]);

		final TableViewerColumn ageHostColumn = new TableViewerColumn(
				reportViewer, SWT.NONE);
		ageHostColumn.getColumn().setWidth(120);
		ageHostColumn.getColumn().setText(labels[28]);

		final TableViewerColumn genColumn = new TableViewerColumn(reportViewer,
				SWT.NONE);

		genColumn.getColumn().setWidth(120);
		genColumn.getColumn().setText(labels[16]);

		// columns only relevant for policies are hidden for reports
		if (!showPolicies) {
			// Width 0 plus setResizable(false) hides these columns, and the user cannot drag them
			// back open.
			calYearColumn.getColumn().setWidth(0);
			calYearColumn.getColumn().setResizable(false);
			classColumn.getColumn().setWidth(0);
			classColumn.getColumn().setResizable(false);
		}

		// ArrayContentProvider makes each element of the list one table row.
		reportViewer.setContentProvider(ArrayContentProvider.getInstance());
		reportViewer.setLabelProvider(new ReportLabelProvider(this));
		reportViewer.setInput(reports);
		reportViewer.addDoubleClickListener(new ReportDoubleClickListener(this));

		MenuManager mgr = new MenuManager(labels[24]);
		// The menu is emptied each time it opens, so ReportMenuListener must add its items again
		// for the current selection.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new ReportMenuListener(this));
		Menu menu = mgr.createContextMenu(reportViewer.getTable());
		reportViewer.getTable().setMenu(menu);

		ApplicationUtil.setArrowCursor();

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		GridLayout gridLayout = new GridLayout(6, false);
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 5;
		// The button bar's layout is replaced with 5 or 4 columns, depending on whether the
		// include and exclude buttons are added.
		parent.setLayout(new GridLayout(showIncludeExclude ? 5 : 4, false));
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The mode suffix is appended to labels[4] to form the refresh button's text.
		String title = showPolicies ? labels[1] : labels[2];

		Button ashedReportButton;

		if (showIncludeExclude) {
			Button incReportButton = createButton(parent, INCLUDE_CODE,
					labels[3], false);
			incReportButton.setImage(ImageCache.getInstance().getImage(
					ImageKey.INCLUDE_REPORT_16X16));
			((GridData) incReportButton.getLayoutData()).widthHint = 120;
			((GridData) incReportButton.getLayoutData()).horizontalIndent = 10;
			incReportButton.pack(true);

			Button excReportButton = createButton(parent, EXCLUDE_CODE,
					labels[5], false);
			excReportButton.setImage(ImageCache.getInstance().getImage(
					ImageKey.EXCLUDE_REPORT_16X16));
			((GridData) excReportButton.getLayoutData()).widthHint = 120;
			((GridData) excReportButton.getLayoutData()).horizontalIndent = 10;
			excReportButton.pack(true);
		}

		if (!showIncludeExclude || interactive) {
			// Id 99 matches no case in buttonPressed; the refresh work is done by
			// ReportRefreshListener attached below.
			ashedReportButton = createButton(parent, 99, labels[4] + title,
					false);

			ashedReportButton.setImage(ImageCache.getInstance().getImage(
					ImageKey.EXPORT_16X16));
			((GridData) ashedReportButton.getLayoutData()).widthHint = 120;
			((GridData) ashedReportButton.getLayoutData()).horizontalIndent = 10;
			ashedReportButton.pack(true);
			ashedReportButton.addSelectionListener(new ReportRefreshListener(this));
		}

		// This empty composite fills the spare width, pushing the Close button to the right edge.
		new Composite(parent, SWT.NONE).setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		createButton(parent, IDialogConstants.CLOSE_ID, labels[0], false);

	}

	@Override
	protected void buttonPressed(int buttonId) {

		// The superclass call comes first; the explicit close below is what ends the dialog for
		// CLOSE_ID.
		super.buttonPressed(buttonId);

		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			if (!interactive)
				return;
		}

		if (buttonId == INCLUDE_CODE || buttonId == EXCLUDE_CODE) {

			IStructuredSelection selection = (IStructuredSelection) reportViewer
					.getSelection();

			// Only the first selected element is taken, even if the viewer holds more.
			if (selection != null && !selection.isEmpty()) {
				selectedReport = (Report) selection.getFirstElement();
				// The return code is set before close so the caller's open() sees INCLUDE_CODE or
				// EXCLUDE_CODE.
				setReturnCode(buttonId);
				close();
				if (!interactive)
					return;

			}

			// Reached when nothing is selected, and also after closing when interactive is set.
			UserDialogs.showMessage(4, labels[6], labels[7]);

		}

	}

	/**
	 * Returns the row chosen by include or exclude, else the empty initial Report or whatever
	 * setSelectedReport stored.
	 */
	public Report getSelectedReport() {
		return selectedReport;
	}

	public void setSelectedReport(Report selectedReport) {
		this.selectedReport = selectedReport;
	}

	/**
	 * Only a one-character string is changed, XORed with 0x5d; other lengths pass through as plain
	 * character arrays.
	 */
	private static char[] toKeyChars(String str) {
		char[] key = str.toCharArray();
		if (key.length == 1) {
			key[0] = (char) (key[0] ^ 0x5d);
		}
		return key;
	}

	// Decodes an obfuscated string constant.
	private static String decode(char[] str) {
		// Each char is XORed in place with a key chosen by its position mod 5; for example index 3
		// gives key 47, and index 8 gives the same key.
		for (int i = 0; i < str.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 9;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 109;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 93;
				break;
			}
			str[i] = (char) (str[i] ^ key);
		}
		return (new String(str)).intern();
	}

}
