/*
 * Builds an Eclipse e4 part that shows the scan sources from the application settings in a
 * checkbox table and lets the user add, edit, test, delete and enable them. The folders list is
 * read from AppSettings when the part is constructed and is shared by every listener. Each change
 * mutates that list, and saveAndRefresh then hands it back through setRules, calls
 * updateOnUiThread and redraws the viewer. Ticking a row first goes through validateCheckedCount,
 * which counts the distinct domains among ticked rows against the edition's limit. markRow and
 * resetRowColors let other code colour rows by list index, which relies on table rows following
 * list order.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ColorizedLabelProvider;
import com.prilevan.permissionanalyzer.application.EntryEditDialog;
import com.prilevan.permissionanalyzer.application.FolderType;
import com.prilevan.permissionanalyzer.application.ImportSourceDialog;
import com.prilevan.permissionanalyzer.application.NetworkShareDialog;
import com.prilevan.permissionanalyzer.application.ShareEntry;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.SmbBrowser;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanFoldersPart 
{
	/**
	 * Built once at class load through the same two helper methods as the labels, so it is ready
	 * before any instance exists.
	 */
	public final static String TEXT = xorDecodeToString(stringToCharsFixed(""));
	/**
	 * Sets the size of labels; the static block fills indices 0 to 20, so this must stay at least
	 * 21.
	 */
	private static final int		FL	= 21;
	/**
	 * Holds the button captions, column headers and the texts used by validateCheckedCount; every
	 * index from 0 to 20 is referenced by number somewhere in the class, so reordering slots
	 * changes which text appears where.
	 */
	private static String[] labels = new String[ FL ];
	static {
		// Each slot goes through the default key set of xorDecodeToString; static initializers run
		// in textual order, so this block runs after TEXT and before log is assigned.
		labels[ 0] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 1] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 2] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 3] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 4] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 5] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 6] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 7] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 8] = xorDecodeToString(stringToCharsFixed(""));
		labels[ 9] = xorDecodeToString(stringToCharsFixed(""));
		labels[10] = xorDecodeToString(stringToCharsFixed(""));
		labels[11] = xorDecodeToString(stringToCharsFixed(""));
		labels[12] = xorDecodeToString(stringToCharsFixed(""));
		labels[13] = xorDecodeToString(stringToCharsFixed(""));
		labels[14] = xorDecodeToString(stringToCharsFixed(""));
		labels[15] = xorDecodeToString(stringToCharsFixed(""));
		labels[16] = xorDecodeToString(stringToCharsFixed(""));
		labels[17] = xorDecodeToString(stringToCharsFixed(""));
		labels[18] = xorDecodeToString(stringToCharsFixed(""));
		labels[19] = xorDecodeToString(stringToCharsFixed(""));
		labels[20] = xorDecodeToString(stringToCharsFixed(""));
	}
	/**
	 * Used only by the test button, to record the failing path together with the exception.
	 */
	static Logger log = LoggerFactory.getLogger( ScanFoldersPart.class.getName() );
	/**
	 * Captured at construction and used by the check-state and truncate listeners, while
	 * saveAndRefresh looks the singleton up again.
	 */
	AppSettings settings = AppSettings.getInstance();
	/**
	 * Created in createControls, so saveAndRefresh, resetRowColors and markRow may only run after
	 * that method.
	 */
	CheckboxTableViewer folderViewer;
	/**
	 * Kept so that a double-click in the table can fire the edit button's selection listeners.
	 */
	Button editButton;
	/**
	 * The same list object is the viewer input, so adding or removing entries shows up after a
	 * refresh without calling setInput again.
	 */
	List<ShareEntry> folders;
	/**
	 * Set by the test and edit listeners to the entry at the table's selection index.
	 */
	ShareEntry selectedFolder;
	/**
	 * folders is never null-checked later, so getRules must return a list here.
	 */
	public ScanFoldersPart() {
		folders = AppSettings.getInstance().getRules();
	}
	
	/**
	 * Writes the shared list back, calls updateOnUiThread(false), then refreshes so the table
	 * reflects the list; every add, edit and delete path ends here.
	 */
	final void saveAndRefresh() {
		AppSettings settings = AppSettings.getInstance();
	    settings.setRules(folders);
	    settings.updateOnUiThread(false);
	    folderViewer.refresh();
	}
		
	/**
	 * Called by e4 after construction; builds a row of five add buttons, the five-column table,
	 * then a bottom row with the truncate checkbox and the test, edit and delete buttons.
	 */
	@PostConstruct
	public void createControls(final Composite composite) {
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(1, false));
		// INHERIT_DEFAULT makes child widgets draw the part background set on the next line.
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		composite.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));
		Composite      buttonPanel = new Composite(composite, SWT.NONE);
	      // Five columns so the five add buttons sit in a single row.
	      buttonPanel.setLayout(new GridLayout(5, false));    
	      final Button addButton = new Button(buttonPanel, SWT.PUSH);
	      addButton.setText(labels[19]);
	      addButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
	      addButton.addSelectionListener(new SelectionAdapter() {
	        // Title and message of the edition-limit dialog; openError takes the title first, so
	        // messages[1] is the title here.
	        private final String[] messages = new String[] {
  	    		xorDecodeToString(stringToCharsFixed("", 0x19), 49, 115, 103, 75, 25),
  	    		xorDecodeToString(stringToCharsFixed("", 0x19), 49, 115, 103, 75, 25)
	    	};
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	        	// In the trial edition the add is refused once the list holds more than one entry:
	        	// with one entry present it proceeds and the list reaches two, with two it shows
	        	// the error and returns.
	        	if (LicenseManager.getEdition().equals(LicenseType.TRIAL)  &&  folders.size()>1) {
	        		MessageDialog.openError(null, messages[1], messages[0]);
	        		return;
	        	}
	        	     	        
	        	// The mode is set before the dialog opens, so the dialog edits an entry already
	        	// marked as a directory; the current list is passed along with it.
	        	final ShareEntry e2 = new ShareEntry();
	        	e2.setMode(FolderType.DIRECTORY);
	        	EntryEditDialog directoryDialog = new EntryEditDialog(composite.getShell(), e2, folders);
	        	if (directoryDialog.open() == Window.OK) {
	        		// Starting at -1 gives slot 0 for an empty list; otherwise the new entry gets
	        		// one more than the highest slot, e.g. slots 0, 3 and 1 give 4, whatever gaps
	        		// or duplicates exist.
	        		int order = -1;
	        		for (ShareEntry share : folders) {
	        			order = Math.max(order, share.getSlotIndex());
	        		}
	        		e2.setSlotIndex(order+1);
	        		// The entry joins the list only after OK, so a cancelled dialog leaves folders
	        		// unchanged.
	        		folders.add (e2);
        		
	                saveAndRefresh();
	        		folderViewer.refresh();
	        	}
	        };
	      });	      
	      
	      final Button addSMBButton = new Button(buttonPanel, SWT.PUSH);
	      addSMBButton.setText(labels[9]);
	      addSMBButton.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
	      addSMBButton.addSelectionListener(new SelectionAdapter() {
		        @Override
		        public void widgetSelected(SelectionEvent e) {
		        	// The dialog receives the current entry count along with the shell.
		        	NetworkShareDialog dialog = new NetworkShareDialog(composite.getShell(), folders.size());
		            if (dialog.open() == Window.OK) {
		                List<ShareEntry> selectedShares = dialog.getShares();
		                for( ShareEntry choosed : selectedShares) {
		                	// Shares the dialog returns unticked are skipped and never added.
		                	if (!choosed.isVisible())
		                		continue;
		                	
		                	// The maximum is recomputed for each share after the previous one was
		                	// added, so a batch gets consecutive slots: with a highest slot of 2,
		                	// three shares get 3, 4 and 5.
		                	int order = -1;
	                		for(ShareEntry share : folders) {
	                			order = Math.max(order, share.getSlotIndex());
	                		}
	                		choosed.setSlotIndex( order+1 );
	                		folders.add (choosed);
		                }
		                
		                // Saved once, after the whole batch has been added.
		                saveAndRefresh();
		            }	        	
		        };
		      });	 
	      
	      final Button addServerButton = new Button(buttonPanel, SWT.PUSH);
	      addServerButton.setText(labels[18]);
	      addServerButton.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_16X16));
	      addServerButton.addSelectionListener(new SelectionAdapter() {
	        private final String[] messages = new String[] {
    	    		xorDecodeToString(stringToCharsFixed("", 0x6f), 117, 119, 50, 112, 111),
    	    		xorDecodeToString(stringToCharsFixed("", 0x6f), 117, 119, 50, 112, 111)
  	    	};
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	        	// Same edition gate as the directory button: more than one existing entry in the
	        	// trial edition stops the add.
	        	if ( LicenseManager.getEdition().equals(LicenseType.TRIAL) && folders.size() > 1 ) {
	        		MessageDialog.openError(null, messages[0], messages[1]);
	        	} else {
	        	
	        	final ShareEntry e2 = new ShareEntry();
	        	// Marked as a server before the dialog so the edit dialog treats it as one.
	        	e2.setMode(FolderType.SERVER);
	        	EntryEditDialog directoryDialog = new EntryEditDialog(composite.getShell(), e2, folders);
	        	if (directoryDialog.open() == Window.OK) {
	        		int order = -1;
	        		for (ShareEntry share : folders) {
	        			order = Math.max(order, share.getSlotIndex());
	        		}
	        		e2.setSlotIndex(order+1);
	        		folders.add (e2);
	        		
	                saveAndRefresh();
	        	}}
	        };
	      });	      
	      
	      final Button addPowerShellButton = new Button(buttonPanel, SWT.PUSH);
	      addPowerShellButton.setText(labels[10]);
	      addPowerShellButton.setImage(ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_16X16));
	      addPowerShellButton.addSelectionListener(new SelectionAdapter() {
		        @Override
		        public void widgetSelected(SelectionEvent e) {
		        	// The dialog opens with POWER_SHELL as its starting type, but the entry's mode
		        	// comes from getSourceType, so the dialog decides the final type.
		        	ImportSourceDialog dialog = new ImportSourceDialog(composite.getShell(), FolderType.POWER_SHELL);
		        	
		            if (dialog.open() == Window.OK) {
		            	final ShareEntry e2 = new ShareEntry();
		            	e2.setMode(dialog.getSourceType());
		            	// The folder path holds whatever the dialog returns as its contents; the
		            	// test button later checks that value as a local path.
		            	e2.setFolderPath  (dialog.getContents());
		            	e2.setExecutable(false);
		            	// In the trial edition the count is set to the license limit, otherwise to
		            	// 0; the count column shows this value.
		            	int limit = (LicenseManager.getEdition().equals(LicenseType.TRIAL))  ?  LicenseLimits.getLimit() : 0;
		            	e2.setCount(limit);
		            	
		            	int order = -1;
                		for (ShareEntry share : folders) {
                			order = Math.max(order, share.getSlotIndex());
                		}
                		
                		e2.setSlotIndex(order+1);
                		folders.add(e2);
		                saveAndRefresh();
		            };
	        	};      
		      });	      
	      
	      
	      final Button addImportButton = new Button(buttonPanel, SWT.PUSH);
	      addImportButton.setText(labels[8]);
	      addImportButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
	      addImportButton.addSelectionListener(new SelectionAdapter() {
		        @Override
		        public void widgetSelected(SelectionEvent e) {
		        	// Same flow as the PowerShell button, starting the dialog with EMC_ISILON as
		        	// its type.
		        	ImportSourceDialog dialog = new ImportSourceDialog(composite.getShell(), FolderType.EMC_ISILON);
		        	
		            if (dialog.open() == Window.OK) {
		            	final ShareEntry e2 = new ShareEntry();
		            	e2.setMode(dialog.getSourceType());
		            	e2.setFolderPath  (dialog.getContents());
		            	
		            	int limit = (LicenseManager.getEdition().equals(LicenseType.TRIAL))  ?  LicenseLimits.getLimit() : 0;
		            	e2.setCount(limit);
		            	e2.setExecutable(false);
		            	
		            	int order = -1;
                		for (ShareEntry share : folders) {
                			order = Math.max(order, share.getSlotIndex());
                		}
                		e2.setSlotIndex(order+1);
                		folders.add (e2);
		                saveAndRefresh();
		            };
	        	};      
		      });	  
	      
	    // MULTI selection lets delete remove several rows at once, while test and edit act only on
	    // the single index getSelectionIndex returns.
	    folderViewer = CheckboxTableViewer.newCheckList(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION );
	    final Table foldersTable = folderViewer.getTable();
	    foldersTable.setLinesVisible (true);
	    foldersTable.setHeaderVisible(true);
	    foldersTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));    
	    
	    // Column 0 shows the path and column 1 the count; columns 2 to 4 show the enabled,
	    // writable and executable flags through getColumnText.
	    final TableViewerColumn mainColumn = new TableViewerColumn(folderViewer, SWT.NONE);
	    mainColumn.getColumn().setWidth(350);
	    mainColumn.getColumn().setText(labels[17]  );
	    
	    final TableViewerColumn count = new TableViewerColumn(folderViewer, SWT.NONE);
	    count.getColumn().setWidth(75);
	    count.getColumn().setText(  labels[13] );
	    
	    final TableViewerColumn date = new TableViewerColumn(folderViewer, SWT.NONE);
	    date.getColumn().setWidth(100);
	    date.getColumn().setText(labels[11]);

	    final TableViewerColumn scannedData = new TableViewerColumn(folderViewer, SWT.NONE);
	    scannedData.getColumn().setWidth(150);
	    scannedData.getColumn().setText(labels[16]);

	    final TableViewerColumn created = new TableViewerColumn(folderViewer, SWT.NONE);  
	    created.getColumn().setWidth(150);
	    created.getColumn().setText(labels[14]);

	    // ArrayContentProvider takes the List directly, and with no sorter set the rows follow
	    // list order, which the check listener and markRow rely on when they map a list index to a
	    // table item.
	    folderViewer.setContentProvider(ArrayContentProvider.getInstance());
	    folderViewer.setLabelProvider(new ColorizedLabelProvider() {
	    	// Six texts, taken in pairs per flag column: enabled picks 5 or 3, writable picks 2 or
	    	// 0, executable picks 1 or 4.
	    	private final String[] columnTexts = new String[] {
	    		xorDecodeToString(stringToCharsFixed("", 0x4c), 45, 67, 5, 60, 76),
	    		xorDecodeToString(stringToCharsFixed("", 0x4c), 45, 67, 5, 60, 76),
	    		xorDecodeToString(stringToCharsFixed("", 0x4c), 45, 67, 5, 60, 76),
	    		xorDecodeToString(stringToCharsFixed("", 0x4c), 45, 67, 5, 60, 76),
	    		xorDecodeToString(stringToCharsFixed("", 0x4c), 45, 67, 5, 60, 76),
	    		xorDecodeToString(stringToCharsFixed("", 0x4c), 45, 67, 5, 60, 76)
	    	};   
	    	@Override
	    	public String getColumnText(Object element, int columnIndex) {
	    		ShareEntry shareEntry = (ShareEntry) element;
	    		// Columns 0 and 1 come straight from the entry, columns 2 to 4 choose a text by
	    		// flag, and any further index returns an empty string.
	    		switch (columnIndex) {
	    			case 0:
	    				return shareEntry.getFolderPath();
	    			case 1:
	    				return String.valueOf(shareEntry.getCount());
	    			case 2:
	    				String val = (shareEntry.isEnabled())  ? columnTexts[5]  : columnTexts[3];
	    				return val;
	    			case 3:
	    				String val2 = (shareEntry.isWritable())  ? columnTexts[2]  : columnTexts[0];
	    				return val2;
	    			case 4:
	    				String val3 = (shareEntry.isExecutable())  ? columnTexts[1]  : columnTexts[4];
	    				return val3;
	    			default:
	    				return "";
	    		}
	    	}	    	

	    	@Override
	    	public Image getColumnImage(Object element, int columnIndex) {
	    		// Only the first column gets an icon, chosen by mode and then by the visible flag;
	    		// a mode outside the four tested gets no image.
	    		if (columnIndex == 0) {
	    	        ShareEntry shareEntry = (ShareEntry) element;
	    	        if (shareEntry.getMode().equals(FolderType.DIRECTORY)) {
	    	        	if (shareEntry.isVisible()) {
	    	        		return ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16);
	    	        	} else {
	    	        		return ImageCache.getInstance().getImage(ImageKey.FOLDER_DISABLED_16X16);
	    	        	}
	    	        } else if (shareEntry.getMode().equals(FolderType.SERVER)) {
	    	        	if (shareEntry.isVisible()) {
	    	        		return ImageCache.getInstance().getImage(ImageKey.SERVER_16X16);
	    	        	} else {
	    	        		return ImageCache.getInstance().getImage(ImageKey.SERVER_DISABLED_16X16);
	    	        	}
	    	        } else if (shareEntry.getMode().equals(FolderType.POWER_SHELL)) {
	    	        	if (shareEntry.isVisible()) {
	    	        		return ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_16X16);
	    	        	} else {
	    	        		return ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_DISABLED_16X16);
	    	        	}
	    	        } else if (shareEntry.getMode().equals(FolderType.EMC_ISILON)) {
	    	        	if (shareEntry.isVisible()) {
	    	        		return ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16);
	    	        	} else {
	    	        		return ImageCache.getInstance().getImage(ImageKey.FILE_TXT_NONE_16X16);
	    	        	}
	    	        }	    	        
	    	    }
	    	    return null;
	    	}
	    	
	    	@Override
	    	public Color getForeground(Object element) {
	    		ShareEntry item  = (ShareEntry) element;
	    		if    (item.isVisible())   
	    			return null;
	    		else return ColorManager.getInstance().getColor(ColorKey.GREY);
	    	}
	    
	    });

	    
	    // The checkbox is derived from isVisible, so every refresh redraws the ticks from the
	    // model; rows are never shown greyed.
	    folderViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object o) {
				ShareEntry entry = (ShareEntry) o;
				return entry.isVisible();
			}

			@Override
			public boolean isGrayed(Object o) {
				return false;
			}
		});
	    
	    // The input is set after the providers so the first rendering already uses them.
	    folderViewer.setInput(folders);
	    
	    folderViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// not more then the allowed count of checked entries
				if ( validateCheckedCount(folderViewer)  ) {
					ShareEntry entry = (ShareEntry) event.getElement();
					entry.setVisible(event.getChecked());
					settings.setRules(folders);
			    	settings.updateOnUiThread(false);
				    folderViewer.refresh();					
				} else {
					// On refusal the model is never touched; the element's list index is used as
					// the table row index to untick the same item again.
					int indx = folders.indexOf( event.getElement() );
					TableItem item = folderViewer.getTable().getItems()[indx];
					item.setChecked(false);
					return;
				}		
			}});
	    
	    folderViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The edit listener ignores the event it receives and reads the current table
				// selection, so an empty Event is enough.
				editButton.notifyListeners(SWT.Selection, new Event());				
			}
		});
      
	    Composite comp = new Composite(composite, SWT.NONE);
	    comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // Four columns for the checkbox and the three buttons of the bottom row.
	    comp.setLayout(new GridLayout(4, false));
	    final Button btnTruncateLongPaths = new Button(comp, SWT.CHECK);
	    btnTruncateLongPaths.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
	    btnTruncateLongPaths.setText(labels[12]);
	    btnTruncateLongPaths.setImage(ImageCache.getInstance().getImage(ImageKey.TRASH_16X16));
	    
	    // init compressButton
	    btnTruncateLongPaths.addSelectionListener(new SelectionAdapter(){
	        private final String[] messages = new String[] {
	    		xorDecodeToString(stringToCharsFixed("", 0x59), 2, 82, 5, 90, 89),
	    		xorDecodeToString(stringToCharsFixed("", 0x59), 2, 82, 5, 90, 89)
	    	};
	        @Override
	        public void widgetSelected(SelectionEvent e)  {
	        	// trial version truncated paths not allowed 
	        	if ( LicenseManager.getEdition().equals(LicenseType.TRIAL)  &&  !btnTruncateLongPaths.getSelection() ) { 
	        		btnTruncateLongPaths.setSelection(true);
	        		UserDialogs.showMessage(SWT.ICON_QUESTION, messages[1], messages[0] ); 
	        		return;
	        	};
	        			
	        	// Otherwise the setting simply follows the checkbox and is passed on through
	        	// updateOnUiThread.
	        	settings.setCompressed(btnTruncateLongPaths.getSelection());
	        	settings.updateOnUiThread(false);
	        	
	        }
	      });
	    // The initial state is read from the settings; SWT does not send a selection event for
	    // setSelection, so this does not trigger the listener above.
	    btnTruncateLongPaths.setSelection(settings.getCompressed());

	    Button testBtn = new Button(comp, SWT.PUSH);
	    testBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    testBtn.setText(labels[7]);
	    testBtn.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
	    testBtn.addSelectionListener(new SelectionAdapter(){
	    	// Sixteen texts, each index from 0 to 15 used once as a dialog title, message, format
	    	// pattern or log prefix below.
	    	private final String[] messages = new String[] {
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120),
	    		xorDecodeToString(stringToCharsFixed("", 0x78), 114, 50, 74, 121, 120)
	    	};
	        @Override
	        public void widgetSelected(SelectionEvent e)  {
	        	// Needs a selected row; otherwise only the warning at the end is shown.
	        	if (folderViewer.getTable().getSelectionIndex() > -1) {
        	        // The wait cursor stays on while the test runs and is switched back after the
        	        // switch.
        	        ApplicationUtil.setWaitCursor();
        	        
	            	selectedFolder = folders.get(folderViewer.getTable().getSelectionIndex());

            		// The path is built for every mode; the directory case lists it and the
            		// PowerShell and EMC_ISILON cases check whether it exists.
            		Path directory = Paths.get(selectedFolder.getFolderPath());
	                switch (selectedFolder.getMode())  {
	                  // Counts only the immediate children, without recursing; anything that is
	                  // not a directory counts as a file, so a folder with 3 subfolders and 5
	                  // files yields files 5, dirs 3, formatted into messages[11] as arguments 0
	                  // and 1.
	                  case DIRECTORY: {
  	                	try {
		                  // count the entries of the directory
		                  try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
		                      int dirs  = 0;
		                      int files = 0;
		                	  for (Path path : stream) {
		          	              if(Files.isDirectory(path)) 
		          	                dirs = dirs + 1;
		          	              else
		          	            	files = files + 1;
		          		      };
		          		  MessageDialog.openInformation(null, messages[1], MessageFormat.format( messages[11] , new Object[] {Integer.valueOf(files), Integer.valueOf(dirs) } ) );
		                  };
						} catch (IOException ex) {
							log.error(messages[12] + selectedFolder.getFolderPath(), ex);
		            		MessageDialog.openError(null, messages[7], messages[5] + ex.getMessage());
						}
	                  	break;
	                  }
	                  case SERVER: {
	                	  // Lists the share through SmbBrowser, passing the entry itself; the
	                	  // result is shown as the list's toString, and any exception is logged
	                	  // and shown.
	                	  try {
      			    	    String path = selectedFolder.getFolderPath();
      			    	    List<?> list = SmbBrowser.listFiles(path, selectedFolder, false);
      			    	    MessageDialog.openInformation(null, messages[13], messages[9] + list.toString() );
	            		  } catch (Exception ex) {
	            		    log.error(messages[15] + selectedFolder.getFolderPath(), ex);
	            			MessageDialog.openError(null, messages[14], messages[8] + ex.getMessage());
	            		  }
	                	 break;
	                  }
	                  case POWER_SHELL:
	                  case EMC_ISILON: {
	                	  // For these two modes the test only checks whether the stored path
	                	  // exists on the local filesystem.
	                	  if (Files.exists(directory)) {
	                		  MessageDialog.openInformation(null, messages[4], messages[2]);
	                	  } else {
	                		  MessageDialog.openError(null, messages[0], messages[6]);
	                	  }
	                	 break;
	                  }
	                  // Any other mode runs no test, and the cursor is still reset below.
	                  default: {
	                	 break;
	                  }
	                }
	                ApplicationUtil.setArrowCursor();          
	            } else {
	            	MessageDialog.openWarning(null, messages[3], messages[10]);
	            }
	        }
	      });
	    
	    Button editBtn   = new Button(comp, SWT.NONE);
		editBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1)); 
		editBtn.setText(labels[20]);
		editBtn.setImage(ImageCache.getInstance().getImage(ImageKey.EDIT_16X16));
	    editBtn.addSelectionListener(new SelectionAdapter(){
	        private final String[] messages = new String[] {
	    		xorDecodeToString(stringToCharsFixed("", 0x67), 5, 52, 38, 123, 103),
	    		xorDecodeToString(stringToCharsFixed("", 0x67), 5, 52, 38, 123, 103),
	    	};
	        @Override
	        public void widgetSelected(SelectionEvent e)  {
	        	// The dialog edits the selected entry in place, so OK only needs to save; with no
	        	// selection the warning below is shown.
	        	if (folderViewer.getTable().getSelectionIndex() > -1) {
	            	selectedFolder = folders.get(folderViewer.getTable().getSelectionIndex());
	        
		        	EntryEditDialog directoryDialog = new EntryEditDialog(composite.getShell(), selectedFolder, folders);
		        	if (directoryDialog.open() == Window.OK) {
		              saveAndRefresh();
		            }
		            return;
	            }
	        	MessageDialog.openWarning(null, messages[1], messages[0]);
	        }
	      });
	    // Stored for the double-click listener, which reads the field only when it fires.
	    editButton = editBtn;
	    
	    Button delBtn   = new Button(comp, SWT.NONE);
	    delBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1)); 
	    delBtn.setText(labels[15]);
	    delBtn.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
    	delBtn.addSelectionListener(new SelectionAdapter(){
	        @Override
	        public void widgetSelected (SelectionEvent event) {
	        	// Removes every selected element by equality from the shared list, without
	        	// confirmation; an empty selection just saves the unchanged list.
	        	for (Iterator<?> iterator = ( (StructuredSelection) folderViewer.getSelection()).iterator(); iterator.hasNext();) {
	        		ShareEntry item = (ShareEntry) iterator.next();
	        		folders.remove( item );
				}
	        	saveAndRefresh();
	        };
        });
	    
	  }
	  
	/**
	 * Sets every row back to white, undoing the colours markRow applies.
	 */
	public void resetRowColors() {
		for (TableItem item : folderViewer.getTable().getItems()) {
			item.setBackground( ColorManager.getInstance().getColor(ColorKey.WHITE) );
	    }
	}
	
	/**
	 * The entry is found by equality in folders and its index used as the table row; an entry not
	 * in the list (index -1) changes nothing, otherwise the row turns the scanned or the error
	 * colour.
	 */
	public void markRow(ShareEntry family, boolean isErrorFree) {
		int indx = folders.indexOf(family);
		if (indx != -1) { 
			if (isErrorFree)
				folderViewer.getTable().getItem(indx).setBackground( ColorManager.getInstance().getColor(ColorKey.SCANNED) );    	
			else
				folderViewer.getTable().getItem(indx).setBackground( ColorManager.getInstance().getColor(ColorKey.ERROR) );
		}
	}
	
	/* 	Checks that the number of distinct domains among the checked
		entries does not exceed the limit of the license type.
		*/
   public static boolean validateCheckedCount(TableViewer viewer) {
	   // The limit is looked up by the edition name with labels[3] appended and parsed as an
	   // integer; if the map holds no value for that key, parseInt fails.
	   int count = Integer.parseInt( LicenseLimits.limits.get( LicenseManager.getEdition().toString() + labels[3]) ); 
	   // Holds each distinct domain once; contains makes this linear per row, which suits a short
	   // table.
	   List<String> domainList = new ArrayList<String>();
		
	   // Reads ticks and texts from the table items rather than the model, so it sees a tick the
	   // listener has not yet written to the entry.
	   for (TableItem item : viewer.getTable().getItems() ) {
		   if (item.getChecked()) {
			   // Column 0 holds the folder path through getColumnText.
			   String mainColumn = item.getText(0); 
			   String domain;
			   
			   // extract domain text
			   if (mainColumn.startsWith(labels[0])) {
				   // For paths with the labels[0] prefix the domain is the text after the first
				   // two characters, cut at the position indexOf returns, or the whole remainder
				   // when it returns -1; all other paths count as the single domain labels[4].
				   int index = mainColumn.substring(2).indexOf("");
				   if (index != -1)
					   domain = mainColumn.substring(2, 2 + index );
				   else
					   domain = mainColumn.substring(2);
				   
			   } else 
				   domain = labels[4];
			   
			   // Upper-casing makes domains that differ only in case, such as srv and SRV, count
			   // once.
			   domain = domain.toUpperCase();  
			   
			   // fill list
			   if (!domainList.contains(domain))
				  domainList.add( domain );
		   }
	   }
	   
	   // More distinct domains than allowed refuses the tick: with a limit of 3, a fourth distinct
	   // domain shows the error, whose second argument is labels[5] for a limit of 1 or the limit
	   // followed by labels[1].
	   if ( domainList.size() > count ) {
		   UserDialogs.showMessage(
				   SWT.ICON_ERROR, labels[6], 
				   MessageFormat.format(labels[2], domainList.size(),
						   count == 1 ?  labels[5] : (count +  labels[1])));
		   	   return false;
	   }
	   // Also true when nothing is ticked.
	   return true;
   }
	
	/**
	 * e4 calls this when the part gains focus; it does nothing.
	 */
	@Focus
	public void setFocus() {
	}
	// decode the obfuscated string constants; the longer forms take the key set of a listener
	private static char[] stringToCharsFixed(String s) { return stringToCharsFixed(s, 7); }
	/**
	 * toCharArray gives a new array; only a single-character array is XORed with flip, and longer
	 * ones come back unchanged.
	 */
	private static char[] stringToCharsFixed(String s, int flip) { char[] a = s.toCharArray(); if (a.length==1) a[0] ^= flip; return a; }
	/**
	 * The default key set used for TEXT and the labels.
	 */
	private static String xorDecodeToString(char[] a) { return xorDecodeToString(a, 90, 1, 19, 38, 7); }
	/**
	 * XORs each character in place with k0 to k4 in turn by position modulo 5, e.g. position 7
	 * uses k2; XOR undoes itself, so the same keys reverse it.
	 */
	private static String xorDecodeToString(char[] a, int k0, int k1, int k2, int k3, int k4) {
		for (int z=0; z<a.length; z++) {
			int key;
			switch (z % 5) {
				case 0: key = k0; break;
				case 1: key = k1; break;
				case 2: key = k2; break;
				case 3: key = k3; break;
				default: key = k4; break;
			}
			a[z] = (char) (a[z] ^ key);
		}
		// Interning makes equal results share a single String instance.
		return new String(a).intern();
	}
}
