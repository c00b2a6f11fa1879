package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.action.MenuManager;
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

/**
 * The dialog is used to list policies and reports in a table view.
 * The mode of operation is determined by policyMode value.
 * 
 * If true list policies, if false list reports.
 * 
 * The dialog may be used in selection mode.
 * When selection mode is on, provides "Include" and "Exclude" buttons
 * instead of the "Export" button, next to the "Close" button.
 */
public class PolicyReportDialog extends BaseInfoDialog {

	/**
	 * Class logger.
	 */
	static Logger logger = LoggerFactory.getLogger(PolicyReportDialog.class.getName());

	/**
	 * True if in policy mode, otherwise in report mode.
	 */
	boolean policyMode;

	/**
	 * True if in selection mode.
	 */
	boolean selectionMode;

	/**
	 * Selected action constants.
	 */
	public final static int ACTION_OPEN = 3;
	public final static int ACTION_INCLUDE = 4;
	public final static int ACTION_EXCLUDE = 5;

	/**
	 * Records table viewer.
	 */
	TableViewer listViewer;

	/**
	 * Data.
	 */
	Report selectedReport = new Report();
	List<Report> reports;
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

	/**
	 * Message catalog.
	 */
	private static final String[] messages = { decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars(""))
	};

	/**
	 * Creates a dialog instance.
	 *
	 * @param parentShell
	 * @param policyMode
	 * @param selectionMode
	 */
	public PolicyReportDialog(Shell parentShell, boolean policyMode, boolean selectionMode) {
		super(parentShell);
		this.policyMode = policyMode;
		this.selectionMode = selectionMode;
	}

	/**
	 * Allow resizing this dialog.
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Configure the shell.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (policyMode) {
			shell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
			if (BaseInfoDialog.compactMode) {
				shell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
			}
		} else {
			shell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
		}
		shell.setSize(1200, 800);
	}

	/**
	 * Creates the dialog's contents.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		ApplicationUtil.setWaitCursor();
		// attach data to the parent
		parent.setData(messages[4], messages[14]);
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		String title = "";
		Image image = null;
		if (policyMode) {
			title = messages[1];
			image = ImageCache.getInstance().getImage(ImageKey.POLICY_48X48);
		} else {
			title = messages[18];
			image = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
		}

		// paint the information area of the dialog
		Composite container = (Composite) super.createInfoArea(parent, title, image);
		// set window title
		parent.getShell().setText(title);

		// configure the container layout
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 7;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		container.setLayout(gridLayout);

		if (policyMode) {
			new ItemListPanel(container, messages[0], ItemType.POLICIES);
		} else {
			new ItemListPanel(container, messages[5], ItemType.REPORTS);
		}

		// fetch database records
		try {
			if (policyMode) {
				// policy mode
				reports = Report.fetchList(messages[2], null, messages[16]);
			} else {
				// report mode
				reports = Report.fetchList(messages[10], null, messages[3]);
			}
		} catch (DBException e) {
			MessageDialog.openError(null, messages[21], messages[6] + e.getMessage());
		}

		// add table name
		Label tableNameLabel = new Label(container, SWT.NONE);
		// set the name of the table
		if (policyMode) {
			tableNameLabel.setText(messages[17]);
		} else {
			tableNameLabel.setText(messages[12]);
		}
		tableNameLabel.setData(messages[20], messages[23]);
		GridData gridDataS = new GridData();
		gridDataS.horizontalIndent = 5;
		gridDataS.verticalIndent = 5;
		tableNameLabel.setLayoutData(gridDataS);

		// TABLE CONTROL
		// The basic form is used to create a multicolumn Table Viewer

		// Create the TableViewer
		listViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER);

		// Create a Table
		Table table = listViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Create a column for the first cell entry
		TableViewerColumn firstColumn = new TableViewerColumn(listViewer, SWT.NONE);
		if (policyMode) {
			firstColumn.getColumn().setWidth(285);
		} else {
			firstColumn.getColumn().setWidth(400);
		}
		firstColumn.getColumn().setText(messages[13]);

		// Create a column
		TableViewerColumn secondColumn = new TableViewerColumn(listViewer, SWT.NONE);
		secondColumn.getColumn().setWidth(150);
		secondColumn.getColumn().setText(messages[11]);

		// Create a column
		TableViewerColumn thirdColumn = new TableViewerColumn(listViewer, SWT.NONE);
		thirdColumn.getColumn().setWidth(80);
		thirdColumn.getColumn().setText(messages[7]);

		// Create a column
		TableViewerColumn fourthColumn = new TableViewerColumn(listViewer, SWT.NONE);
		fourthColumn.getColumn().setWidth(70);
		fourthColumn.getColumn().setText(messages[24]);

		// Create a column
		TableViewerColumn fifthColumn = new TableViewerColumn(listViewer, SWT.NONE);
		if (policyMode) {
			fifthColumn.getColumn().setWidth(180);
		} else {
			fifthColumn.getColumn().setWidth(250);
		}
		fifthColumn.getColumn().setText(messages[22]);

		// Create a column
		TableViewerColumn sixthColumn = new TableViewerColumn(listViewer, SWT.NONE);
		sixthColumn.getColumn().setWidth(150);
		sixthColumn.getColumn().setText(messages[25]);

		// Create a column
		TableViewerColumn seventhColumn = new TableViewerColumn(listViewer, SWT.NONE);
		seventhColumn.getColumn().setWidth(120);
		seventhColumn.getColumn().setText(messages[9]);

		// Create a column
		TableViewerColumn eighthColumn = new TableViewerColumn(listViewer, SWT.NONE);
		eighthColumn.getColumn().setWidth(120);
		eighthColumn.getColumn().setText(messages[19]);

		// Create a column
		TableViewerColumn ninthColumn = new TableViewerColumn(listViewer, SWT.NONE);
		ninthColumn.getColumn().setWidth(120);
		ninthColumn.getColumn().setText(messages[8]);

		if (!policyMode) {
			// report mode
			// hide the second and fourth columns
			secondColumn.getColumn().setWidth(0);
			secondColumn.getColumn().setResizable(false);
			fourthColumn.getColumn().setWidth(0);
			fourthColumn.getColumn().setResizable(false);
		}

		// Set the table viewer's Content Provider
		listViewer.setContentProvider(ArrayContentProvider.getInstance());

		// Set the table viewer's Label Provider
		listViewer.setLabelProvider(new ReportLabelProvider(this));

		// Finally set the initial input of the TableViewer
		// to the list of records from the database
		listViewer.setInput(reports);

		// Add a listener for double click
		listViewer.addDoubleClickListener(new DoubleClickOpenListener(this));
		// The menu manager
		MenuManager menuMgr = new MenuManager(messages[15]);
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new ReportMenuListener(this));
		Menu menu = menuMgr.createContextMenu(listViewer.getTable());
		listViewer.getTable().setMenu(menu);

		ApplicationUtil.setArrowCursor();
		return container;
	}

	/**
	 * Override to pass a custom button bar to the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		GridLayout buttonLayout = new GridLayout(6, false);
		buttonLayout.marginTop = 10;
		buttonLayout.marginBottom = 5;

		// number of columns in the button bar
		int numButtons = 0;
		if (selectionMode) {
			numButtons = 5;
		} else {
			numButtons = 4;
		}
		parent.setLayout(new GridLayout(numButtons, false));
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// export button label
		String exportDesc = "";
		if (policyMode) {
			exportDesc = messages[27];
		} else {
			exportDesc = messages[28];
		}

		Button exportPolicyButton = null;

		if (selectionMode) {
			Button includeButton = createButton(parent, 4, messages[29], false);
			// place icon on the button
			includeButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_REPORT_16X16));
			((GridData) includeButton.getLayoutData()).widthHint = 120;
			((GridData) includeButton.getLayoutData()).horizontalIndent = 10;
			includeButton.pack(true);

			Button excludeButton = createButton(parent, 5, messages[31], false);
			// place icon on the button
			excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_REPORT_16X16));
			((GridData) excludeButton.getLayoutData()).widthHint = 120;
			((GridData) excludeButton.getLayoutData()).horizontalIndent = 10;
			excludeButton.pack(true);
		}

		// export button
		if (!selectionMode || BaseInfoDialog.compactMode) {
			exportPolicyButton = createButton(parent, 99, messages[30] + exportDesc, false);
			// place icon on the button
			exportPolicyButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXPORT_16X16));
			((GridData) exportPolicyButton.getLayoutData()).widthHint = 120;
			((GridData) exportPolicyButton.getLayoutData()).horizontalIndent = 10;
			exportPolicyButton.pack(true);
			exportPolicyButton.addSelectionListener(new ExportSelectionListener(this));
		}

		// fill space with an empty composite
		Composite emptySpaceComposite = new Composite(parent, SWT.NONE);
		emptySpaceComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Close button
		createButton(parent, 12, messages[26], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		if (buttonId == 12) {
			close();
			return;
		}

		if (buttonId == ACTION_INCLUDE || buttonId == ACTION_EXCLUDE) {
			// obtain selected policy
			IStructuredSelection selection = (IStructuredSelection) listViewer.getSelection();
			if (selection != null && !selection.isEmpty()) {
				selectedReport = (Report) selection.getFirstElement();
				setReturnCode(buttonId);
				close();
			} else {
				MessageDialogs.showMessage(MessageDialog.WARNING, messages[32], messages[33]);
			}
		}
	}

	/**
	 * Get the report/policy selected by the user.
	 *
	 * @return the selectedReport
	 */
	public Report getSelectedReport() {
		return selectedReport;
	}

	/**
	 * Set the report/policy passed in as a parameter.
	 *
	 * @param selectedReport the selectedReport to set
	 */
	public void setSelectedReport(Report selectedReport) {
		this.selectedReport = selectedReport;
	}

	/**
	 * Prepares an encoded string literal for decoding.
	 */
	private static char[] toKeyChars(String s) {
		char[] result = s.toCharArray();
		if (result.length == 1) {
			result[0] ^= 0x36;
		}
		return result;
	}

	/**
	 * Decodes an encoded string literal with a repeating XOR key.
	 */
	private static String decodeString(char[] result) {
		for (int i = 0, len = result.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				result[i] ^= 0x2B;
				break;
			case 1:
				result[i] ^= 0x75;
				break;
			case 2:
				result[i] ^= 0x45;
				break;
			case 3:
				result[i] ^= 0x7C;
				break;
			default:
				result[i] ^= 0x36;
				break;
			}
		}
		return new String(result).intern();
	}
}
