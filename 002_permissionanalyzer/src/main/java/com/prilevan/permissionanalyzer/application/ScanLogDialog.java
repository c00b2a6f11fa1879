/*
 * Shows stored scan log entries in a resizable modal dialog and lets the user narrow them by free
 * text, application name, severity and two exclusion checkboxes. Every control change ends in
 * refreshLogItems, which turns the current control state into a where clause and a parameter list.
 * It then queries ScanLogItem and swaps the resulting list into the virtual table.
 * createDialogArea must create every control before its closing refreshLogItems call, because that
 * method reads all of them. All visible text comes from a static array decoded once at class load,
 * and double-clicking a row opens the full entry.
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
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanLogDialog extends ImageMessageDialog {
	private static Logger logger = LoggerFactory.getLogger(ScanLogDialog.class.getName());

	/**
	 * Backs the table; each refresh replaces it with the list returned by the query, so the viewer
	 * must be handed the new reference every time.
	 */
	private List<ScanLogItem> logItems = new ArrayList<>();
	
	private Text filterText;
	TableViewer logViewer;
	private ComboViewer filterCombo;
	private Button infoButton;
	private Button warningButton;
	private Button errorButton;
	private Button excludeButton;
	private Button excludedOnlyButton;
	
	/**
	 * Medium-length date and time in the default locale, used for the timestamp column.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	
	/**
	 * Built once at class initialisation by running each literal through toKeyChars and
	 * decodeString. Entries are used by position throughout the class, so reordering or removing
	 * one shifts the text of every later use.
	 */
	private static final String[] messages = new String[] {
		decodeString(toKeyChars("")),//0
		decodeString(toKeyChars("")),//1
		decodeString(toKeyChars("")),//2
		decodeString(toKeyChars("")),//3
		decodeString(toKeyChars("")),//4
		decodeString(toKeyChars("")),//5
		decodeString(toKeyChars("")),//6
		decodeString(toKeyChars("")),//7
		decodeString(toKeyChars("")),//8
		decodeString(toKeyChars("")),//9
		decodeString(toKeyChars("")),//10
		decodeString(toKeyChars("")),//11
		decodeString(toKeyChars("")),//12
		decodeString(toKeyChars("")),//13
		decodeString(toKeyChars("")),//14
		decodeString(toKeyChars("")),// 15
		decodeString(toKeyChars("")),//16
		decodeString(toKeyChars("")),//17
		decodeString(toKeyChars("")),// 18
		decodeString(toKeyChars("")),//19
		decodeString(toKeyChars("")),//20
		decodeString(toKeyChars("")),//21
		decodeString(toKeyChars("")),// 22
		decodeString(toKeyChars("")),//23
		decodeString(toKeyChars("")),//24
		decodeString(toKeyChars("")),// 25
		decodeString(toKeyChars("")),// 26
		decodeString(toKeyChars("")),//27
		decodeString(toKeyChars("")),//28
		decodeString(toKeyChars("")),//29
		decodeString(toKeyChars("")),//30
	};
	
	public ScanLogDialog(Shell parentShell) {
		super(parentShell);
		// APPLICATION_MODAL blocks the rest of the application while the log is open; RESIZE and
		// MAX pair with isResizable returning true.
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.BORDER | SWT.APPLICATION_MODAL);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.LOG_FILE_16X16));
		// Fixed initial size; the three table columns total 200 + 150 + 750 = 1100 pixels, which
		// fits inside the 1200 pixel width.
		shell.setSize(1200, 900);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		ApplicationUtil.setWaitCursor();
		
		// Three-column grid: the label spans the first row, text field, combo and button fill the
		// second, then the severity row and the table follow.
		Composite topComp = (Composite)super.createHeader(parent, messages[15], 
				ImageCache.getInstance().getImage(ImageKey.LOG_FILE_48X48));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.getShell().setText(messages[24]);
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 7;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		topComp.setLayout(layout);
		
		CLabel ll = new CLabel(topComp, SWT.NONE);
		ll.setText(messages[27]);
		GridData data = new GridData();
		data.verticalAlignment = SWT.BOTTOM;
		data.horizontalAlignment = SWT.LEFT;
		data.horizontalSpan = 3;
		ll.setLayoutData(data);
		
		filterText = KeyDelayTextFactory.createTextField(topComp, SWT.BORDER, new FilterListener());
		filterText.setMessage(messages[21]);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		filterText.setLayoutData(gridData);
		filterText.addTraverseListener(new TabTraverseListener());
		
		filterCombo = new ComboViewer(topComp, SWT.BORDER | SWT.READ_ONLY);
		filterCombo.setContentProvider(ArrayContentProvider.getInstance());
		filterCombo.setLabelProvider(new LabelProvider());
		GridData data1 = new GridData();
		filterCombo.getCombo().setLayoutData(data1);
		
		// The entry added before the query rows sits at index 0, which refreshLogItems treats as
		// no application filter.
		List<String> appNames = new ArrayList<>();
		appNames.add(messages[23]);
		ResultSet rs = null;
		
		// A failed query is only logged, so the combo still opens with its first entry and the
		// dialog stays usable.
		try {
			rs = DBObject.query(messages[16], new Object[0]);
			while (rs.next()) {
				appNames.add(rs.getString(1));
			}
		} catch (Exception e) {
			logger.error(messages[19], e);
		} finally {
			DBObject.close(rs);
		}
		
		filterCombo.setInput(appNames);
		// Selecting before the listener is registered keeps this initial choice from triggering a
		// refresh; the explicit refreshLogItems(true) at the end loads the data instead.
		filterCombo.setSelection(new StructuredSelection(filterCombo.getElementAt(0)), true);
		filterCombo.addSelectionChangedListener(new SelectionChangeListener());
		
		final Button helpBtn = new Button(topComp, SWT.PUSH);
		helpBtn.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		helpBtn.setToolTipText(messages[17]);
		helpBtn.setLayoutData(new GridData());
		helpBtn.addSelectionListener(new ToggleEnableListener());
		
		Composite severityComp = new Composite(topComp, SWT.NONE);
		severityComp.setLayout(new GridLayout(5, false));
		GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
		data2.horizontalSpan = 2;
		severityComp.setLayoutData(data2);
		
		infoButton = new Button(severityComp, SWT.CHECK);
		infoButton.setText(messages[25]);
		infoButton.setSelection(true);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_INFO_16X16));
		infoButton.addSelectionListener(new ToggleEnableAltListener());
		
		warningButton = new Button(severityComp, SWT.CHECK);
		warningButton.setText(messages[28]);
		warningButton.setSelection(true);
		warningButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16));
		warningButton.addSelectionListener(new ToggleEnableBetaListener());
		
		errorButton = new Button(severityComp, SWT.CHECK);
		errorButton.setText(messages[22]);
		errorButton.setSelection(true);
		errorButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
		errorButton.addSelectionListener(new ToggleEnableGammaListener());
		
		excludeButton = new Button(severityComp, SWT.CHECK);
		excludeButton.setText(messages[20]);
		excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FILTER_20X20));
		excludeButton.addSelectionListener(new ToggleEnableDeltaListener());
		
		excludedOnlyButton = new Button(severityComp, SWT.CHECK);
		excludedOnlyButton.setText(messages[18]);
		excludedOnlyButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FILTER_20X20));
		excludedOnlyButton.addSelectionListener(new ToggleEnableEpsilonListener());
		
		// VIRTUAL with hash lookup lets the table create rows only as they scroll into view, which
		// is why the item count is set whenever the input changes.
		logViewer = new TableViewer(topComp, SWT.BORDER|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.VIRTUAL);
		logViewer.setUseHashlookup(true);
		logViewer.getTable().setHeaderVisible(true);
		logViewer.getTable().setLinesVisible(true);
		GridData data3 = new GridData(GridData.FILL_BOTH);
		data3.horizontalSpan = 3;
		logViewer.getTable().setLayoutData(data3);
		
		TableViewerColumn sourceColumn = new TableViewerColumn(logViewer, SWT.NONE);
		sourceColumn.getColumn().setWidth(200);
		sourceColumn.getColumn().setText(messages[29]);
		
		TableViewerColumn timestampColumn = new TableViewerColumn(logViewer, SWT.NONE);
		timestampColumn.getColumn().setWidth(150);
		timestampColumn.getColumn().setText(messages[26]);
		
		TableViewerColumn messageColumn = new TableViewerColumn(logViewer, SWT.NONE);
		messageColumn.getColumn().setWidth(750);
		messageColumn.getColumn().setText(messages[30]);
		
		logViewer.setContentProvider(ArrayContentProvider.getInstance());
		logViewer.setLabelProvider(new LogDialogLabelProvider());
		logViewer.addDoubleClickListener(new LogDoubleClickListener());
		logViewer.setItemCount(logItems.size());
		logViewer.setInput(logItems);
		
		// Forced load, so the table fills at once and an empty result is reported to the user.
		refreshLogItems(true);
		ApplicationUtil.setArrowCursor();

        return topComp;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData)parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		// Goes to the left of the cancel button. Each control added here needs a manual numColumns
		// increment, or the grid would wrap onto a new row.
		CLabel logLabel = new CLabel(parent, SWT.NONE);
		logLabel.setText(messages[14]);
		logLabel.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		
		((GridLayout)parent.getLayout()).numColumns++;
		// empty control for spacing
		Composite spacer = new Composite(parent, SWT.NONE);
		// The spacer takes all spare width, pushing the cancel button to the right edge; this only
		// works because columns were made unequal above.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 10;
		spacer.setLayoutData(data);
		((GridLayout)parent.getLayout()).numColumns++;

		createButton(parent, IDialogConstants.CANCEL_ID, messages[13], false);
	}

	/**
	 * summaryOnly true forces a reload and reports an empty result; false comes from typing and is
	 * subject to the gate below.
	 */
	private void refreshLogItems(boolean summaryOnly) {
		// Lowercased, with '*' turned into '%' so a user-typed star acts as the SQL LIKE wildcard.
		String filterValue = filterText.getText().toLowerCase().replace('*', '%');

		// without a forced refresh, only filter once enough text was entered
		if (!summaryOnly && (filterValue.length() <= 2 || filterValue.startsWith(""))) {
			return;
		}

		try {
			// Clearing first means that when the query throws DBException, the table is given this
			// emptied list and shows no rows.
			logItems.clear();

			if (!filterValue.endsWith("")) {
				filterValue += "";
			}

			ApplicationUtil.setWaitCursor();

			StringBuilder whereClause = new StringBuilder();
			List<Object> params = new ArrayList<>();

			// Index 0 is the leading combo entry, so only a real application name adds a condition
			// and a bound parameter.
			if (filterCombo.getCombo().getSelectionIndex() > 0) {
				whereClause.append(messages[5]);
				params.add(filterCombo.getCombo().getText());
			}

			// Only unticked boxes add conditions, so in the initial all-ticked state no severity
			// restriction applies. The ordinal number is written into the clause text rather than
			// bound as a parameter.
			if (!infoButton.getSelection()) {
				whereClause.append(messages[0]);
				whereClause.append(ScanLogItem.Severity.INFO.ordinal());
			}

			if (!warningButton.getSelection()) {
				whereClause.append(messages[11]);
				whereClause.append(ScanLogItem.Severity.WARNING.ordinal());
			}

			if (!errorButton.getSelection()) {
				whereClause.append(messages[3]);
				whereClause.append(ScanLogItem.Severity.ERROR.ordinal());
			}

			// Both exclusion checkboxes append fixed fragments and bind no parameters, so the
			// parameter list stays aligned.
			if (excludeButton.getSelection()) {
				whereClause.append(messages[8]);
			}

			if (excludedOnlyButton.getSelection()) {
				whereClause.append(messages[12]);
			}

			// The same filter value is bound twice, right after the optional application name,
			// matching the order in which fragments were appended.
			if (filterValue.length() > 1) {
				whereClause.append(messages[4]);
				params.add(filterValue);
				params.add(filterValue);
			}

			if (whereClause.length() > 0) {
				// Drops the first four characters of the assembled clause before handing it to the
				// query.
				String where = whereClause.toString().substring(4);
				logItems = ScanLogItem.query(where, params.toArray(), messages[9]);
			} else {
				logItems = ScanLogItem.loadAll();
			}

			// Only forced refreshes report an empty result, so typing in the filter field never
			// pops up a dialog on each change.
			if (logItems.isEmpty() && summaryOnly) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), messages[1], messages[7]);
			}
		} catch (DBException e) {
			logger.error(messages[10] + e.getMessage(), e);
			MessageDialog.openError(null, messages[2], messages[6] + e.getMessage());
		}

		// setItemCount must follow every input change for the virtual table to show the right
		// number of rows.
		logViewer.setInput(logItems);
		logViewer.setItemCount(logItems.size());
		logViewer.refresh();
		ApplicationUtil.setArrowCursor();
	}
	
	private class TabTraverseListener implements TraverseListener {

		@Override
		public void keyTraversed(TraverseEvent e) {
			// Setting doit on Tab-next lets Tab move focus out of the text field to the next
			// control.
			if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
				e.doit = true;
			}
		}
		
	}
	
	private class FilterListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			// Called by the delayed text field; passes false so short or partial input can be
			// skipped.
			refreshLogItems(false);
		}
	}
	
	private class LogDoubleClickListener implements IDoubleClickListener {

		@Override
		public void doubleClick(DoubleClickEvent event) {
			// Only the first selected element is shown; its source becomes the dialog title and
			// its message the body.
			ScanLogItem item = (ScanLogItem)((IStructuredSelection)event.getSelection()).getFirstElement();
			
			if (item != null) {
				MessageDialog.openInformation(getShell(), item.getSource(), item.getMessage());
			}
		}
	}
	
	private class SelectionChangeListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// The combo change and every checkbox and button listener below force a full reload
			// with summaryOnly true.
			refreshLogItems(true);
		}
	}
	
	private class ToggleEnableListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			refreshLogItems(true);
		}
	}
	
	private class ToggleEnableAltListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			refreshLogItems(true);
		}
	}
	
	private class ToggleEnableBetaListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			refreshLogItems(true);
		}
	}
	
	private class ToggleEnableGammaListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			refreshLogItems(true);
		}
	}
	
	private class ToggleEnableDeltaListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			refreshLogItems(true);
		}
	}
	
	private class ToggleEnableEpsilonListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			refreshLogItems(true);
		}
	}
	
	/**
	 * Only a one-character input is altered, XORed with 0x54; longer inputs pass through
	 * unchanged, and the array is then XORed again in decodeString.
	 */
	private static char[] toKeyChars(String str) {
		char[] chars = str.toCharArray();
		
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x54);
		}
		
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		for (int i = 0,  len = chars.length; i < len; i++) {
			int keyChar = 0;
			
			// The XOR key cycles with the index modulo 5 through 'u', 'n', 'z', '_' and 'T'; for
			// example index 7 gives 7 % 5 = 2 and uses 'z'.
			switch (i % 5) {
				case 0: keyChar = 'u'; break;
				case 1:	keyChar = 'n'; break;
				case 2:	keyChar = 'z'; break;
				case 3:	keyChar = '_'; break;
				case 4:	keyChar = 'T'; break;
			}
			
			chars[i] = (char)(chars[i] ^ keyChar);
		}
		
		// Interning returns the pooled String instance for equal text.
		return new String(chars).intern();
	}
	
	private class LogDialogLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				ScanLogItem item = (ScanLogItem)element;
				ImageKey key = null;
				// Severity codes 0, 1 and 2 pick the info, warning and error icons; any other code
				// leaves key null and the column shows no image.
				switch (item.getSeverity()) {
					case 0: key = ImageKey.STATUS_INFO_16X16;
						break;
					case 1: key = ImageKey.STATUS_WARNING_16X16;
						break;
					case 2:	key = ImageKey.STATUS_ERROR_16X16;
						break;
				}
				
				if (key != null) {
					return ImageCache.getInstance().getImage(key);
				}
			}
			
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			ScanLogItem item = (ScanLogItem)element;
			
			switch (columnIndex) {
				case 0:
					return item.getSource();
				case 1:
					// Shares the dialog's single DateFormat instance for every row.
					return dateFormat.format(item.getTimestamp());
				case 2:
					return item.getMessage();
			}
			
			// Columns beyond the three defined ones get no text.
			return null;
		}
	}
}
