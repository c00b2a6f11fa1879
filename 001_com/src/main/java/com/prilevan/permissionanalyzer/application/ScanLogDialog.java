/*
 * Shows scan log entries in a filterable virtual table. createDialogArea builds a search field, a
 * module combo filled by a database query, a filter button, five filter checkboxes and a
 * three-column table, then loads the entries through refreshLogItems(true). refreshLogItems reads
 * all of those controls and builds a condition string from fragments of the messages table
 * together with a list of bound arguments. It then calls ScanLogItem.findWhere, or findAll when no
 * condition was added, and hands the result list to the table. Each listener is constructed with
 * this dialog; logTable and refreshLogItems are package-private, so the listener classes in this
 * package can reach them.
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

public class ScanLogDialog extends AbstractInfoDialog {
	/**
	 * Records query failures, both while filling the module combo and while loading entries.
	 */
	private static Logger log = LoggerFactory.getLogger(ScanLogDialog.class.getName());
	
	/**
	 * Backs the table. refreshLogItems replaces this reference with a new list, so the table's
	 * input must be set again after every load.
	 */
	private List<ScanLogItem> scanLogItems = new ArrayList<ScanLogItem>();
	private Text searchText;
	TableViewer logTable;
	private ComboViewer moduleCombo;
	private Button infoButton;
	private Button warningButton;
	private Button errorButton;
	private Button excludeButton;
	private Button excludeOtherButton;
	
    /**
     * Formats both the date and the time in MEDIUM style for the default locale.
     */
    DateFormat dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.MEDIUM,
            Locale.getDefault());
    
	public ScanLogDialog(Shell parentShell) {
		super(parentShell);
		// The dialog is application modal and can be resized, maximized and closed from its title
		// bar.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.CLOSE);
	}	
	
    @Override
    protected boolean isResizable() {
        return true;
    }	
    
    @Override
    protected void configureShell(Shell newShell) {
    	super.configureShell(newShell);
    	newShell.setImage(ImageCache.getInstance().getImage(ImageKey.LOG_FILE_16X16));
    	newShell.setSize(1200, 900);
    }
    
	@Override
	protected Control createDialogArea(Composite parent) {
		// The wait cursor covers building the dialog, including both database loads, and is
		// restored at the end of this method.
		ApplicationUtil.setWaitCursor();
		Composite outerParent = parent;
		// parent now refers to the header's body composite; outerParent keeps the original so the
		// background mode and shell title can be set on it.
		parent = (Composite) super.createHeader(parent, messages[23], ImageCache.getInstance().getImage(ImageKey.LOG_FILE_48X48));
		
		outerParent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		outerParent.getShell().setText(messages[13]);
		
		// Three columns: the label spans row 1; the search text (which fills), the combo and the
		// filter button share row 2; the checkbox composite spans two cells of row 3; the table
		// spans a full row below.
		GridLayout gridLayout = new GridLayout(3, false);
		
		gridLayout.marginTop = 7;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		
		parent.setLayout(gridLayout);
		
		CLabel searchLabel = new CLabel(parent, SWT.NONE);
		searchLabel.setText(messages[24]);
		
		GridData labelLayoutData = new GridData();
		labelLayoutData.verticalAlignment = SWT.BOTTOM;
		labelLayoutData.horizontalAlignment = SWT.LEFT;
		labelLayoutData.horizontalSpan = 3;
		
		searchLabel.setLayoutData(labelLayoutData);
		
		// The text comes from DelayedTextFactory with a key listener bound to this dialog; the
		// Return key is handled separately by the traverse listener added below.
		searchText = DelayedTextFactory.createText(parent, SWT.BORDER, new ViewerKeyAdapter(this));
		searchText.setMessage(messages[21]);
		GridData searchData  = new GridData(GridData.FILL_HORIZONTAL);
		searchText.setLayoutData(searchData);
		
		searchText.addTraverseListener(new ReturnTraverseListener(this));
		
		moduleCombo = new ComboViewer(parent, SWT.BORDER | SWT.READ_ONLY);
		moduleCombo.setContentProvider(ArrayContentProvider.getInstance());
		moduleCombo.setLabelProvider(new LabelProvider());
		GridData comboData  = new GridData ();
		moduleCombo.getCombo().setLayoutData(comboData);
		
		List<String> tempModuleList = new ArrayList<String>();
		
		// Entry 0 is a fixed label rather than a module name. refreshLogItems adds a module
		// condition only for an index above 0, so entry 0 means no module filter.
		tempModuleList.add(messages[22]);
		ResultSet rs = null;
		try {
			// Each row contributes its first column as one combo entry. On any exception the error
			// is logged and the combo keeps only the fixed entry. The finally block closes the
			// result set whether or not the query failed.
			rs = DBObject.executeQuery(messages[25], new Object[0]);
			while (rs.next()) {
				tempModuleList.add(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(messages[15], e);
		} finally {
			DBObject.closeResultSet(rs);
		}
		moduleCombo.setInput(tempModuleList);
		// The first entry is selected before the listener is registered, so this initial selection
		// does not notify it.
		moduleCombo.setSelection(new StructuredSelection(moduleCombo.getElementAt(0)),true);
		moduleCombo.addSelectionChangedListener(new SelectionChangeListener(this));
		
		Button filterButton = new Button(parent, SWT.PUSH);
		filterButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		filterButton.setToolTipText(messages[26]);
		filterButton.setLayoutData(new GridData());
		filterButton.addSelectionListener(new DialogToggleListenerA(this));
		
		Composite checkBoxComposite = new Composite(parent, SWT.NONE);
		checkBoxComposite.setLayout(new GridLayout(5, false));
		GridData buttonLayoutData = new GridData (GridData.FILL_HORIZONTAL);
		buttonLayoutData.horizontalSpan = 2;
		checkBoxComposite.setLayoutData(buttonLayoutData);
	
		
		infoButton = new Button(checkBoxComposite, SWT.CHECK);
		infoButton.setText(messages[27]);
		// All three severity boxes start checked, so no severity is excluded at first; the two
		// exclusion boxes start unchecked.
		infoButton.setSelection(true);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_INFO_16X16));
		infoButton.addSelectionListener(new DialogToggleListenerB(this));
		
		
		warningButton = new Button(checkBoxComposite, SWT.CHECK);
		warningButton.setText(messages[18]);
		warningButton.setSelection(true);
		warningButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16));
		warningButton.addSelectionListener(new DialogToggleListenerC(this));
		
		
		errorButton = new Button(checkBoxComposite, SWT.CHECK);
		errorButton.setText(messages[28]);
		errorButton.setSelection(true);
		errorButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
		errorButton.addSelectionListener(new DialogToggleListenerD(this));
		
		excludeButton = new Button(checkBoxComposite, SWT.CHECK);
		excludeButton.setText(messages[16]);
		excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FILTER_20X20));
		excludeButton.addSelectionListener(new DialogToggleListenerE(this));
		
		excludeOtherButton = new Button(checkBoxComposite, SWT.CHECK);
		excludeOtherButton.setText(messages[17]);
		excludeOtherButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FILTER_20X20));
		excludeOtherButton.addSelectionListener(new DialogToggleListenerF(this));
		
		
		// With SWT.VIRTUAL, rows are created only when they become visible, which is why
		// setItemCount is kept equal to the list size; hash lookup speeds up the mapping from
		// elements to rows.
		logTable = new TableViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		logTable.setUseHashlookup(true);
		logTable.getTable().setHeaderVisible(true);
		logTable.getTable().setLinesVisible(true);
		 
		GridData logTableLayoutData = new GridData (GridData.FILL_BOTH);	
		
		logTableLayoutData.horizontalSpan = 3;
		
		logTable.getTable().setLayoutData(logTableLayoutData);
		
		TableViewerColumn column1 = new TableViewerColumn (logTable, SWT.NONE);
		// The column widths 200, 150 and 750 add up to 1100, which fits the 1200-pixel shell.
		column1.getColumn().setWidth (200);
		column1.getColumn().setText (messages[14]);

		TableViewerColumn column2 = new TableViewerColumn (logTable, SWT.NONE);
		column2.getColumn().setWidth(150);
		column2.getColumn().setText(messages[19]);
		
		TableViewerColumn column3 = new TableViewerColumn (logTable, SWT.NONE);
		column3.getColumn().setWidth(750);
		column3.getColumn().setText(messages[20]);
		
		
		logTable.setContentProvider(ArrayContentProvider.getInstance());
		logTable.setLabelProvider(new SeverityLabelProvider(this)); 		
  
		logTable.addDoubleClickListener(new ScanLogDoubleClickListener(this));
		
		// The table starts with the empty list; refreshLogItems fills it right after.
		logTable.setItemCount(scanLogItems.size()); 
		logTable.setInput(scanLogItems); 
		
		refreshLogItems(true);
		
		ApplicationUtil.setArrowCursor();
		
		return parent; 
	}


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    	
    	((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
    	((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

    	CLabel closeLabel = new CLabel(parent, SWT.NONE);
    	closeLabel.setText(messages[29]);
    	closeLabel.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
    	
    	((GridLayout)parent.getLayout()).numColumns++;
    	Composite spacer = new Composite(parent, SWT.NONE);
    	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    	gridData.heightHint = 10;
    	spacer.setLayoutData(gridData);	  
    	((GridLayout)parent.getLayout()).numColumns++;
        createButton(parent, IDialogConstants.CANCEL_ID,
        		messages[30], false);	            
    }
    

	/**
	 * openDialog is true only for the first load from createDialogArea. It skips the early returns
	 * below and allows the "nothing found" message; any other value suppresses that message.
	 */
	void refreshLogItems(boolean openDialog) {
		// '*' is typed by the user as a wildcard, the query uses '%'
		String filterText = searchText.getText().toLowerCase().replace('*', '%');

		// On later calls, a filter of two characters or fewer ends the method without a query; for
		// example "ab" has length 2 and returns.
		if (!openDialog && filterText.length() <= 2) {				
				return; 	
		 }
		
		if (!openDialog && filterText.startsWith("")) {			
			return; 	
		}
		
		scanLogItems.clear(); 
		
		if (!filterText.endsWith("")) {
			filterText = filterText + "";
		}
		
		try {
			ApplicationUtil.setWaitCursor();
			
			int itemIndex;
			
			StringBuilder builder = new StringBuilder();
			List<Object> arguments = new ArrayList<Object>();
			// Index 0 is the fixed first entry and adds no condition. A higher index adds a module
			// condition with the combo's text as a bound argument.
			itemIndex = moduleCombo.getCombo().getSelectionIndex();
			if (itemIndex > 0) {
				builder.append(messages[7]);
				arguments.add(moduleCombo.getCombo().getText());
			}
			
			// An unchecked severity box appends a fragment followed by that severity's enum
			// ordinal, written into the text rather than bound. For example, unchecking warnings
			// appends messages[9] followed by WARNING.ordinal().
			if (! infoButton.getSelection()) {
				builder.append(messages[1]);
				builder.append(ScanLogItem.Severity.INFO.ordinal());
			}
			if (! warningButton.getSelection()) {
				builder.append(messages[9]);
				builder.append(ScanLogItem.Severity.WARNING.ordinal());
			}
			if (! errorButton.getSelection()) {
				builder.append(messages[0]);
				builder.append(ScanLogItem.Severity.ERROR.ordinal());
			}
			if (excludeButton.getSelection()) {
				builder.append(messages[4]);
			}
			if (excludeOtherButton.getSelection()) {
				builder.append(messages[3]);
			}
			// filterText is bound twice, so the fragment in messages[5] must take exactly two
			// arguments, in the order they are added here.
			if (filterText.length() > 1) {
				builder.append(messages[5]);
				arguments.add(filterText);
				arguments.add(filterText);
			}
			// Every fragment appended above must begin with a connector of the same four-character
			// length, because only the first one is cut off.
			if(builder.length() > 0) {
				// the first four characters are the connector in front of the first condition
				scanLogItems = ScanLogItem.findWhere(builder.toString().substring(4), arguments.toArray(), messages[8]);
			}				
			else {
				scanLogItems = ScanLogItem.findAll();
			}
													
			// The information dialog appears only on the first load; later searches with no
			// matches just show an empty table.
			if (scanLogItems.isEmpty() && openDialog) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), messages[12], messages[6]);
			}
		}
		 catch (DBException e) {
			 log.error(messages[2] + e.getMessage(), e);
			 MessageDialog.openError(null, messages[10],
			  messages[11] + e.getMessage());
		 }
		 // The input is set again because scanLogItems may now be a new list; the item count must
		 // match it for the virtual table, and refresh redraws the visible rows.
		 logTable.setInput(scanLogItems);		 
		 logTable.setItemCount(scanLogItems.size());
		 logTable.refresh();
		 ApplicationUtil.setArrowCursor();
	 }
	
	/**
	 * Labels and query fragments are looked up by position, so reordering this table changes both
	 * the on-screen text and the conditions built in refreshLogItems.
	 */
	private static final String[] messages = {
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
	};
	
	   /**
	    * Copies the characters of the string; a one-character input gets an extra XOR with 75
	    * before xorDecode.
	    */
	   private static char[] toCharBuffer(String s) {
	    	char[] toRet = s.toCharArray();
	    	if (toRet.length==1) {
	    		toRet[0]^=75; 
	    	} 
	    	return toRet;
	    }

	    /**
	     * XORs the array in place with a key chosen by index mod 5 from the cycle 80, 6, 22, 54,
	     * 75; for example, index 6 gives 6 % 5 = 1 and key 6. This cycle differs from
	     * PagedDialog's, so the two tables cannot be swapped.
	     */
	    private static String xorDecode(char[] encryptedString) {
	    	for (int ix = 0, length = encryptedString.length; ix < length; ix++) {
	    		char i;
	    		switch (ix % 5) {
				case 0:
					i=80;
					break;
				case 1:
					i=6;
					break;
				case 2:
					i=22;
					break;
				case 3:
					i=54;
					break;					
				default:
					i=75;
					break;					
				}
				encryptedString[ix] ^= i;
			}				
	    	return new String(encryptedString).intern();
	    }
}
