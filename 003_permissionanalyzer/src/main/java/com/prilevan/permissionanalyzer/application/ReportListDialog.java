/*
 * Lists stored reports or policies in a resizable table, and can optionally return the report the
 * user picks to be included or excluded. The two constructor flags steer every later step:
 * policyMode picks icons, texts, query arguments and column widths, and selectable picks which
 * buttons the bar offers. createDialogArea loads the rows with Report.query and wires the table to
 * label, double-click and context-menu helpers, each of which gets this dialog. buttonPressed then
 * records the first selected row and ends the dialog with a custom return code, which the caller
 * reads together with getSelectedReport.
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

@SuppressWarnings("cast")
public class ReportListDialog extends HeaderDialogBase {

	static Logger logger = LoggerFactory.getLogger(ReportListDialog.class.getName());

	/**
	 * policyMode switches the dialog between the policy and report variants; selectable decides
	 * whether the button bar shows include/exclude or export.
	 */
	boolean policyMode;
	boolean selectable;
	/**
	 * INCLUDE and EXCLUDE serve both as button ids and as the value passed to setReturnCode, so
	 * the code calling open() can tell which action was chosen.
	 */
	public static final int OPEN_RETURN_CODE = 3;
	public static final int INCLUDE_RETURN_CODE = 4;
	public static final int EXCLUDE_RETURN_CODE = 5;
	TableViewer reportViewer;
	/**
	 * Starts as an empty Report rather than null, so getSelectedReport returns an object even if
	 * no row was ever chosen.
	 */
	Report selectedReport = new Report();
	/**
	 * Starts empty. If the query fails the list stays this way, and the table shows no rows.
	 */
	List<Report> reports = new ArrayList<Report>();
	/**
	 * Medium date and medium time style in the default locale. Like the viewer and the report list
	 * it is package-visible, so the helper classes built with this dialog can reach it.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	private static final String[] labels;
	static {
		// Built once when the class loads, with each entry passed through toXorChars and then
		// decryptString. The code picks texts by fixed index, so changing the order of this array
		// changes which text appears where.
		labels = new String[] {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};
	}

	public ReportListDialog(Shell parentShell, boolean genPolicyMode, boolean selectableMode) {
		super(parentShell);
		policyMode = genPolicyMode;
		selectable = selectableMode;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (policyMode) {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
		} else {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
		}
		newShell.setSize(1200, 800);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The wait cursor stays on until the last step of this method, covering the database query
		// and the table build.
		ApplicationUtil.setWaitCursor();
		parent.setData(labels[20], labels[18]);

		Label description;
		Composite container;
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		String description1 = "";
		Image image1 = null;
		if (policyMode) {
			description1 = labels[31];
			image1 = ImageCache.getInstance().getImage(ImageKey.POLICY_48X48);
		} else {
			description1 = labels[10];
			image1 = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
		}
		// The header composite becomes the parent of every later widget, and the same description
		// is reused as the shell title.
		container = (Composite) super.createHeader(parent, description1, image1);
		parent.getShell().setText(description1);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 7;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);
		if (policyMode) {
			@SuppressWarnings("unused")
			ExplainPanel explainPanel = new ExplainPanel(container, labels[13], DialogSection.POLICIES);
		} else {
			@SuppressWarnings("unused")
			ExplainPanel explainPanel = new ExplainPanel(container, labels[27], DialogSection.REPORTS);
		}

		try {
			if (policyMode) {
				// Both modes call Report.query with a null middle argument and mode-specific first
				// and third arguments. The result replaces the empty list from the field
				// initializer.
				reports = Report.query(labels[29], null, labels[32]);
			} else {
				reports = Report.query(labels[8], null, labels[25]);
			}
		} catch (DBException e1) {
			// A DBException is shown in an error dialog and the build goes on, so the dialog still
			// opens, just with an empty table.
			MessageDialog.openError(null, labels[24], labels[28] + e1.getMessage());
		}


		description = new Label(container, SWT.NONE);
		if (policyMode) {
			description.setText(labels[14]);
		} else {
			description.setText(labels[9]);
		}
		description.setData(labels[21], labels[12]);
		GridData descriptionData = new GridData();
		descriptionData.horizontalIndent = 5;
		descriptionData.verticalIndent = 5;

		description.setLayoutData(descriptionData);

		// FULL_SELECTION makes a click anywhere on a row select it. The table's grid data grabs
		// spare space both ways, so it grows when the resizable shell is enlarged.
		reportViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = reportViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		table.setLayoutData(tableData);
		// Columns are added in this order, which fixes their indexes in the table; the widths of
		// the name and date columns depend on the mode.
		TableViewerColumn nameColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		if (policyMode) {
			nameColumn.getColumn().setWidth(285);
		} else {
			nameColumn.getColumn().setWidth(400);
		}
		nameColumn.getColumn().setText(labels[22]);
		TableViewerColumn descrColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		descrColumn.getColumn().setWidth(150);
		descrColumn.getColumn().setText(labels[26]);
		TableViewerColumn targetOsColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		targetOsColumn.getColumn().setWidth(80);
		targetOsColumn.getColumn().setText(labels[23]);
		TableViewerColumn importedColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		importedColumn.getColumn().setWidth(70);
		importedColumn.getColumn().setText(labels[16]);
		TableViewerColumn reportGenerationDateColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		if (policyMode) {
			reportGenerationDateColumn.getColumn().setWidth(180);
		} else {
			reportGenerationDateColumn.getColumn().setWidth(250);
		}
		reportGenerationDateColumn.getColumn().setText(labels[33]);

		TableViewerColumn applicationInfoColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		applicationInfoColumn.getColumn().setWidth(150);
		applicationInfoColumn.getColumn().setText(labels[30]);
		TableViewerColumn authorColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		authorColumn.getColumn().setWidth(120);
		authorColumn.getColumn().setText(labels[15]);

		TableViewerColumn filterColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		filterColumn.getColumn().setWidth(120);
		filterColumn.getColumn().setText(labels[11]);
		TableViewerColumn versionColumn = new TableViewerColumn(reportViewer, SWT.NONE);
		versionColumn.getColumn().setWidth(120);
		versionColumn.getColumn().setText(labels[17]);

		if (policyMode == false) {
			// Hide the policy mode specific columns from the user
			// and prevent resizing them
			descrColumn.getColumn().setWidth(0);
			importedColumn.getColumn().setWidth(0);
			descrColumn.getColumn().setResizable(false);
			importedColumn.getColumn().setResizable(false);
		}

		// ArrayContentProvider turns each element of the reports list into one row. Calling
		// setInput after the providers are set lets the rows render straight away.
		reportViewer.setContentProvider(ArrayContentProvider.getInstance());
		reportViewer.setLabelProvider(new ReportLabelProvider(this));
		reportViewer.setInput(reports);
		reportViewer.addDoubleClickListener(new ReportDoubleClickListener(this));

		// Context menu for table
		MenuManager menu = new MenuManager(labels[19]);
		// With remove-all-when-shown, the menu is emptied before each showing and refilled by
		// ReportContextMenuListener, so its entries can follow the current selection.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new ReportContextMenuListener(this));
		Menu ctxMenu = menu.createContextMenu(reportViewer.getTable());
		reportViewer.getTable().setMenu(ctxMenu);

		ApplicationUtil.setArrowCursor();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridLayout layout = new GridLayout(6, false);
		layout.marginTop = 10;
		layout.marginBottom = 5;

		// When selectable, the bar holds two action buttons before the filler instead of one, so
		// it gets one more column.
		int colCount = selectable ? 5 : 4;
		parent.setLayout(new GridLayout(colCount, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(gd);
		// The mode-dependent suffix for the export button text; only the non-selectable branch
		// uses it.
		String label = policyMode ? labels[0] : labels[5];
		if (selectable) {
			// Include and exclude buttons
			Button addButton = createButton(parent, INCLUDE_RETURN_CODE, labels[1], false);
			addButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_REPORT_16X16));
			((GridData) addButton.getLayoutData()).widthHint = 120;
			((GridData) addButton.getLayoutData()).horizontalIndent = 10;
			addButton.pack(true);
			Button removeButton = createButton(parent, EXCLUDE_RETURN_CODE, labels[2], false);
			removeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_REPORT_16X16));
			((GridData) removeButton.getLayoutData()).widthHint = 120;
			((GridData) removeButton.getLayoutData()).horizontalIndent = 10;
			removeButton.pack(true);
		} else {
			// The export button
			Button refreshButton = createButton(parent, 99, labels[4] + label, false);
			refreshButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXPORT_16X16));
			((GridData) refreshButton.getLayoutData()).widthHint = 120;
			((GridData) refreshButton.getLayoutData()).horizontalIndent = 10;
			refreshButton.pack(true);
			refreshButton.addSelectionListener(new ReportRefreshListener(this));
		}
		// Stretchy
		Composite stretchyComp = new Composite(parent, SWT.NONE);
		stretchyComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The close button
		createButton(parent, IDialogConstants.CLOSE_ID, labels[3], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// super runs first for every id. CLOSE_ID still needs the explicit close below, because
		// the JFace base handling reacts only to OK and CANCEL.
		super.buttonPressed(buttonId);

		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		}
		if (buttonId == EXCLUDE_RETURN_CODE || buttonId == INCLUDE_RETURN_CODE) {
			// Does user want to include or exclude a report?
			IStructuredSelection selection = (IStructuredSelection) reportViewer.getSelection();
			// Only the first selected element is used. With nothing selected a message is shown,
			// and the dialog stays open with its return code unchanged.
			if (selection != null && !selection.isEmpty()) {
				selectedReport = (Report) selection.getFirstElement();
				// Set return code to tell what the user wants to do
				setReturnCode(buttonId);
				close();
			} else {
				MessageDialogs.showMessage(4, labels[7], labels[6]);
			}
		}
	}

	//Getters/Setters
	public Report getSelectedReport() {
		return selectedReport;
	}

	public void setSelectedReport(Report selectedReport) {
		this.selectedReport = selectedReport;
	}

	private static char[] toXorChars(String s) {
		char[] toBeDecoded = s.toCharArray();
		// Only one-character strings get this extra XOR with 73; other lengths come back as an
		// unchanged char array.
		if (toBeDecoded.length == 1) {
			toBeDecoded[0] = (char) (toBeDecoded[0] ^ 73);
		}
		return toBeDecoded;
	}

	private static String decryptString(char[] toBeDecoded) {
		for (int i = 0, len = toBeDecoded.length; i < len; i++) {
			// xor each char with the key for its position
			char c = toBeDecoded[i];
			// The position modulo 5 picks the key 110, 39, 17, 97 or 73. For example, index 6
			// gives 6 % 5 == 1 and an XOR with 39. The array is rewritten in place and then
			// interned as a String.
			switch (i % 5) {
			case 0:
				toBeDecoded[i] = (char) (c ^ 110);
				break;
			case 1:
				toBeDecoded[i] = (char) (c ^ 39);
				break;
			case 2:
				toBeDecoded[i] = (char) (c ^ 17);
				break;
			case 3:
				toBeDecoded[i] = (char) (c ^ 97);
				break;
			default:
				toBeDecoded[i] = (char) (c ^ 73);
			}
		}
		return (new String(toBeDecoded)).intern();
	}

}
