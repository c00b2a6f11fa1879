/*
 * A resizable modal dialog that loads scan log entries from the database into a virtual table and
 * lets the user narrow them with a text filter, a criteria drop-down filled by a query, three
 * severity check boxes and two exclusion check boxes. createDialogArea builds the widgets, loads
 * the criteria choices and then calls refreshLogTable(true). refreshLogTable reads the current
 * widget states and builds a where clause with a matching list of bind values. It fetches items
 * through ScanLogItem.find or findAll, then hands the resulting list to the table. Labels and
 * query fragments come from the static messages table, which is built when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDialog extends HeaderDialogBase {
	private static Logger logger = LoggerFactory.getLogger(LogDialog.class.getName());
	/**
	 * Starts empty, so the first setItemCount and setInput in createDialogArea work before any
	 * query. Each refresh may replace it with a new list from ScanLogItem.
	 */
	private List<ScanLogItem> scanLogItems = new ArrayList<>();
	/**
	 * These widgets are assigned only in createDialogArea, and refreshLogTable reads them all, so
	 * a refresh must not run before the dialog area exists.
	 */
	private Text filterText;
	TableViewer logTable;
	/**
	 * Element 0 is the all-values placeholder, so refreshLogTable adds a criteria condition only
	 * for a selection index above 0.
	 */
	private ComboViewer criteriaCombo;
	/**
	 * The severity boxes start checked; unchecking one adds a condition on that severity's
	 * ordinal.
	 */
	private Button infoButton;
	private Button warningButton;
	private Button errorButton;
	private Button excludeFilterButton;
	private Button excludeOtherButton;
	
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	
	/**
	 * The constructor
	 * @param parentShell the parentShell
	 */
	public LogDialog(Shell parentShell) {
		super(parentShell);
		// The shell is modal for the whole application, and it can be resized and maximized.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance()
				.getImage(ImageKey.LOG_FILE_16X16));
		// The three table columns (200 + 150 + 750 = 1100 pixels) fit inside this initial width.
		shell.setSize(1200, 900);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		ApplicationUtil.setWaitCursor();
		
		Composite dialogAreaPanel = (Composite)super.createHeader(parent, messages[5], ImageCache.getInstance().getImage(ImageKey.LOG_FILE_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.getShell().setText(messages[8]);

		// Row one holds the spanning label. Row two holds the filter field, the criteria combo and
		// the filter button, one column each. The check-box group spans two columns, and the table
		// spans all three.
		GridLayout dialogLayout = new GridLayout(3, false);
		dialogLayout.marginTop = 7;
		dialogLayout.marginLeft = 7;
		dialogLayout.marginRight = 7;
		dialogAreaPanel.setLayout(dialogLayout);
		
		// Create filter section
		CLabel label = new CLabel(dialogAreaPanel, SWT.NONE);
		label.setText(messages[9]);
		GridData labelLayout = new GridData();
		labelLayout.verticalAlignment = SWT.BOTTOM;
		labelLayout.horizontalAlignment = SWT.LEFT;
		labelLayout.horizontalSpan = 3;
		label.setLayoutData(labelLayout);

		filterText = DelayedTextFactory.createTextField(dialogAreaPanel, SWT.BORDER, new ListFocusKeyListener(this));
		filterText.setMessage(messages[2]);
		GridData searchLayout = new GridData(GridData.FILL_HORIZONTAL);
		filterText.setLayoutData(searchLayout);
		
		filterText.addTraverseListener(new TraverseKeyListener(this));

		criteriaCombo = new ComboViewer(dialogAreaPanel, SWT.READ_ONLY | SWT.BORDER);
		criteriaCombo.setContentProvider(ArrayContentProvider.getInstance());
		criteriaCombo.setLabelProvider(new LabelProvider());
		
		GridData criteriaComboLayout = new GridData();
		criteriaCombo.getCombo().setLayoutData(criteriaComboLayout);
		
		List<String> criteriaValues = new ArrayList<>();
		
		// Add a placeholder for all values position 0
		criteriaValues.add(messages[12]);
		// Declared outside the try so the finally block can pass it to closeResultSet whether or
		// not executeQuery succeeded.
		ResultSet rs = null;
		// A failed query is only logged; the combo still receives the list holding at least the
		// placeholder.
		try {
			rs = DBObject.executeQuery(messages[11], new Object[0]);
			while (rs.next()) {
				criteriaValues.add(rs.getString(1));
			}
		} catch(Exception e) {
			logger.error(messages[15], e);
		} finally {
			DBObject.closeResultSet(rs);
		}
		
		criteriaCombo.setInput(criteriaValues);
		// The placeholder is selected before the selection listener is attached, so this initial
		// selection does not notify it.
		criteriaCombo.setSelection(new StructuredSelection(criteriaCombo.getElementAt(0)), true);
		criteriaCombo.addSelectionChangedListener(new SelectionChangeListener(this));

		Button filterBtn = new Button(dialogAreaPanel, SWT.PUSH);
		filterBtn.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		filterBtn.setToolTipText(messages[10]);
		GridData filterLayout = new GridData();
		filterBtn.setLayoutData(filterLayout);
		filterBtn.addSelectionListener(new ToggleOnSelectListener(this));
		
		Composite infoGroup = new Composite(dialogAreaPanel, SWT.NONE);
		infoGroup.setLayout(new GridLayout(5, false));
		GridData groupLayout = new GridData(GridData.FILL_HORIZONTAL);
		groupLayout.horizontalSpan = 2;
		infoGroup.setLayoutData(groupLayout);

		infoButton = new Button(infoGroup, SWT.CHECK);
		infoButton.setText(messages[3]);
		infoButton.setSelection(true);
		infoButton.setImage(ImageCache.getInstance()
				.getImage(ImageKey.STATUS_INFO_16X16));
		infoButton.addSelectionListener(new EnableOnSelectListener(this));

		warningButton = new Button(infoGroup, SWT.CHECK);
		warningButton.setText(messages[16]);
		warningButton.setSelection(true);
		warningButton.setImage(ImageCache.getInstance()
				.getImage(ImageKey.STATUS_WARNING_16X16));
		warningButton.addSelectionListener(new ActivateOnSelectListener(this));

		errorButton = new Button(infoGroup, SWT.CHECK);
		errorButton.setText(messages[6]);
		errorButton.setSelection(true);
		errorButton.setImage(ImageCache.getInstance()
				.getImage(ImageKey.STATUS_ERROR_16X16));
		errorButton.addSelectionListener(new ApplyOnSelectListener(this));

		excludeFilterButton = new Button(infoGroup, SWT.CHECK);
		excludeFilterButton.setText(messages[14]);
		excludeFilterButton.setImage(ImageCache.getInstance()
				.getImage(ImageKey.EXCLUDE_FILTER_20X20));
		excludeFilterButton.addSelectionListener(new ReloadOnSelectListener(this));

		excludeOtherButton = new Button(infoGroup, SWT.CHECK);
		excludeOtherButton.setText(messages[7]);
		excludeOtherButton.setImage(ImageCache.getInstance()
				.getImage(ImageKey.EXCLUDE_FILTER_20X20));
		excludeOtherButton.addSelectionListener(new RefreshOnSelectListener(this));

		// With SWT.VIRTUAL, rows are created on demand from the item count, and hash lookup speeds
		// the element-to-item mapping used by refresh.
		logTable = new TableViewer(dialogAreaPanel, SWT.V_SCROLL | SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
		logTable.setUseHashlookup(true);
		logTable.getTable().setHeaderVisible(true);
		logTable.getTable().setLinesVisible(true);
		GridData logTableLayout = new GridData(GridData.FILL_BOTH);
		logTableLayout.horizontalSpan = 3;
		logTable.getTable().setLayoutData(logTableLayout);
		
		TableViewerColumn column = new TableViewerColumn(logTable, SWT.NONE);
		column.getColumn().setWidth(200);
		column.getColumn().setText(messages[4]);
		column = new TableViewerColumn(logTable, SWT.NONE);
		column.getColumn().setWidth(150);
		column.getColumn().setText(messages[13]);
		column = new TableViewerColumn(logTable, SWT.NONE);
		column.getColumn().setWidth(750);
		column.getColumn().setText(messages[17]);

		logTable.setContentProvider(ArrayContentProvider.getInstance());
		logTable.setLabelProvider(new ScanLogLabelProvider(this));
		logTable.addDoubleClickListener(new ScanLogDoubleClickListener(this));
		logTable.setItemCount(scanLogItems.size());
		logTable.setInput(scanLogItems);
		// Passing true forces a query whatever the filter text holds, and it shows an information
		// dialog when nothing is found.
		refreshLogTable(true);
		ApplicationUtil.setArrowCursor();

		return dialogAreaPanel;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

		CLabel lblTip = new CLabel(parent, SWT.NONE);
		lblTip.setText(messages[0]);
		lblTip.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		((GridLayout) parent.getLayout()).numColumns++;

		// A spacer that grabs the spare width, pushing the Cancel button to the right edge.
		Composite composite1 = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 10;
		composite1.setLayoutData(gridData);
		((GridLayout) parent.getLayout()).numColumns++;
		createButton(parent, IDialogConstants.CANCEL_ID, messages[1], false);
	}

	private void refreshLogTable(boolean verboseFeedback) {
		// For example, "Scan*Err" becomes "scan%err", so a user's '*' arrives as '%' in the bound
		// value.
		String filter = filterText.getText().toLowerCase().replace('*','%');

		// a verbose refresh always queries; otherwise the filter text decides
		if( verboseFeedback || ((filter.length() > 2) && (!filter.startsWith(""))) ) {
			// Clearing mutates the list that is the table's current input. If the query below
			// fails, this emptied list is what the table shows.
			scanLogItems.clear();
			if(!filter.endsWith("")) {
				filter += "";
			}
			try {
				ApplicationUtil.setWaitCursor();
				StringBuilder where = new StringBuilder();
				List<Object> values = new ArrayList<Object>();
				
				// A selection index of -1 (no selection) is skipped just like the placeholder at
				// 0.
				if(criteriaCombo.getCombo().getSelectionIndex() > 0 ) {
					where.append(messages[21]);
					values.add(criteriaCombo.getCombo().getText());
				}
				
				// The ordinal is appended as a literal number rather than as a bind value, so
				// reordering ScanLogItem.Severity changes which rows are matched.
				if(!infoButton.getSelection()) {
					where.append(messages[26]);
					where.append(ScanLogItem.Severity.INFO.ordinal());
				}

				if(!warningButton.getSelection()) {
					where.append(messages[19]);
					where.append(ScanLogItem.Severity.WARNING.ordinal());
				}

				if(!errorButton.getSelection()) {
					where.append(messages[24]);
					where.append(ScanLogItem.Severity.ERROR.ordinal());
				}

				// The exclusion fragments carry no bind values, so values stays aligned with the
				// fragments that do.
				if(excludeFilterButton.getSelection()) {
					where.append(messages[30]);
				}

				if(excludeOtherButton.getSelection()) {
					where.append(messages[20]);
				}

				// Bind values follow the order in which fragments were appended. With criteria
				// index 2 and filter "abc%", values becomes [comboText, "abc%", "abc%"].
				if(filter.length() > 1) {
					where.append(messages[27]);
					values.add(filter);
					values.add(filter);
				}

				// The first four characters of the combined clause are removed before it reaches
				// find. An empty builder falls through to findAll instead.
				if( where.length() > 0) {
					scanLogItems = ScanLogItem.find(
							where.toString().substring(4),
							values.toArray(),
							messages[25]);
				} else {
					scanLogItems = ScanLogItem.findAll();
				}
				
				// Only a verbose refresh reports an empty result, so refreshes driven by widget
				// changes stay silent.
				if( (scanLogItems.isEmpty()) && (verboseFeedback) ){
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), messages[23], messages[29]);
				}
			} catch(DBException dbe) {
				logger.error(new StringBuilder(messages[22])
						.append(dbe.getMessage()).toString(), dbe);
				MessageDialog.openError(null,
						messages[28],
						new StringBuilder(messages[18]).append(dbe.getMessage()).toString());
			}
		} else {
			return;
		}
		// The input must be set again because find and findAll may return a new list object rather
		// than refill the old one.
		logTable.setInput(scanLogItems);
		logTable.setItemCount(scanLogItems.size());
		logTable.refresh();
		// This restores the wait cursor set at the start of the try. The early return above skips
		// both cursor changes.
		ApplicationUtil.setArrowCursor();
	}
	
	/**
	 * Built once at class load; every index used in this class refers to a position here, so
	 * inserting or removing an entry shifts them all.
	 */
	private static final String[] messages = {
		/*   0 */ decryptString(toXorChars("")),
		/*   1 */ decryptString(toXorChars("")),
		/*   2 */ decryptString(toXorChars("")),
		/*   3 */ decryptString(toXorChars("")),
		/*   4 */ decryptString(toXorChars("")),
		/*   5 */ decryptString(toXorChars("")),
		/*   6 */ decryptString(toXorChars("")),
		/*   7 */ decryptString(toXorChars("")),
		/*   8 */ decryptString(toXorChars("")),
		/*   9 */ decryptString(toXorChars("")),
		/*  10 */ decryptString(toXorChars("")),
		/*  11 */ decryptString(toXorChars("")),
		/*  12 */ decryptString(toXorChars("")),
		/*  13 */ decryptString(toXorChars("")),
		/*  14 */ decryptString(toXorChars("")),
		/*  15 */ decryptString(toXorChars("")),
		/*  16 */ decryptString(toXorChars("")),
		/*  17 */ decryptString(toXorChars("")),
		/*  18 */ decryptString(toXorChars("")),
		/*  19 */ decryptString(toXorChars("")),
		/*  20 */ decryptString(toXorChars("")),
		/*  21 */ decryptString(toXorChars("")),
		/*  22 */ decryptString(toXorChars("")),
		/*  23 */ decryptString(toXorChars("")),
		/*  24 */ decryptString(toXorChars("")),
		/*  25 */ decryptString(toXorChars("")),
		/*  26 */ decryptString(toXorChars("")),
		/*  27 */ decryptString(toXorChars("")),
		/*  28 */ decryptString(toXorChars("")),
		/*  29 */ decryptString(toXorChars("")),
		/*  30 */ decryptString(toXorChars("")),
	};
	
	/**
	 * Only a one-character input is changed, XORed with 115; any other length is returned as its
	 * plain char array.
	 */
	private static char[] toXorChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) {
			char key = 115;
			chars[0] = (char) (chars[0] ^ key);
		}
		return chars;
	}

	private static String decryptString(char chars[]) {
		int key1 = 107;
		int key2 = 49;
		int key3 = 28;
		int key4 = 20;
		// Each char is XORed in place with a key chosen by its position modulo 5. Positions 0 to 4
		// use 107, 49, 28, 20 and 115, so position 7 uses 28.
		for (int i = 0, imax = chars.length; i < imax; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = key1;
				break;
			case 1:
				key = key2;
				break;
			case 2:
				key = key3;
				break;
			case 3:
				key = key4;
				break;
			default:
				key = 115;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		String s = new String(chars);
		// intern returns the pooled canonical instance, so equal results from different entries
		// share one String object.
		return s.intern();
	}	
}
