/*
 * A resizable dialog where the user checks network shares in a table and sets scan options through
 * check buttons and a depth spinner. Every listener and provider gets the dialog itself, so they
 * work on its widget fields and on the shares list; those fields stay null until createDialogArea
 * has run. The shares list is both the table's input and what getShares returns, so the table and
 * the caller see the same entries. In the trial edition, OK is refused when the enabled shares
 * plus the reserved count exceed two.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.prilevan.permissionanalyzer.AclFlags;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

public class NetworkShareDialog extends HeaderDialogBase {
	static Logger logger = LoggerFactory.getLogger(NetworkShareDialog.class.getName());
	
	/**
	 * Multi-line, bordered, scrolling text that starts with preset content; its height is fixed at
	 * six text lines in createDialogArea.
	 */
	Text infoText;
	
	CheckboxTableViewer shareTable;
	Button includeHiddenButton;
	Button includeFoldersButton;
	Button includeSystemButton;
	Button includeFilesButton;
	Button recursiveButton;
	Spinner depthSpinner;
	
	/**
	 * Shares already in use elsewhere, passed in by the caller; buttonPressed adds it to the
	 * enabled count before checking the trial limit.
	 */
	private int reservedCount;
	
	/**
	 * The same list object is the table's input and getShares' return value. ArrayContentProvider
	 * reads it only when the viewer refreshes, so added entries appear after a refresh.
	 */
	List<ScanFolder> shares;

	public NetworkShareDialog(Shell parentShell, int reservedCount) {
		super(parentShell);
		shares = new ArrayList<>();
		this.reservedCount = reservedCount;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(strings[26]);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		// An explicit 1200 by 900 size; isResizable returning true lets the user change it
		// afterwards.
		shell.setSize(1200, 900);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// createHeader builds the title area with the large icon and returns the composite that
		// every control below is added to.
		Composite area = (Composite) super.createHeader(parent, strings[24], ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_48X48));
		
		// INHERIT_DEFAULT lets child controls take the parent's background, so labels do not draw
		// their own background over it.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.marginTop = 7;
		mainLayout.marginLeft = 7;
		mainLayout.marginRight = 7;
		area.setLayout(mainLayout);
		
		// The colored banner is built only for the trial edition, so in other editions the first
		// row is the plain label below.
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			Composite infoPanel = new Composite(area, 0);
			GridData gdInfoPanel = new GridData(GridData.FILL_HORIZONTAL);
			gdInfoPanel.heightHint = 40;
			infoPanel.setLayoutData(gdInfoPanel);
			infoPanel.setLayout(new GridLayout(1, false));
			infoPanel.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			
			Label infoLabel = new Label(infoPanel, 0);
			// The banner text joins two resource strings around AclFlags.getDescription().
			infoLabel.setText(new StringBuilder(strings[11]).append(AclFlags.getDescription()).append(strings[5]).toString());
			
			GridData gdInfoLabel = new GridData(GridData.FILL_HORIZONTAL);
			gdInfoLabel.horizontalIndent = 20;
			gdInfoLabel.verticalAlignment = SWT.CENTER;
			gdInfoLabel.grabExcessVerticalSpace = true;
			infoLabel.setLayoutData(gdInfoLabel);
			
			infoLabel.setData(strings[6], strings[25]);
		}
		
		Label infoLabel = new Label(area, 0);
		infoLabel.setText(strings[13]);
		
		infoText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);

		infoText.setText(strings[23]);
		
		GridData gdInfoText = new GridData(GridData.FILL_HORIZONTAL);
		// The height hint is six times the line height, e.g. a 15-pixel line gives a 90-pixel box;
		// without a hint the box would size to its content.
		gdInfoText.heightHint = (infoText.getLineHeight()) * 6;
		infoText.setLayoutData(gdInfoText);
		
		Button refreshButton = new Button(area, SWT.PUSH);
		refreshButton.setText(strings[10]);
		
		// The refresh action runs in RunWithProgressListener, which gets the dialog so it can work
		// on the shares list and the table.
		refreshButton.addSelectionListener(new RunWithProgressListener(this));
		
		Label shareLabel = new Label(area, 0);
		shareLabel.setText(strings[16]);
		
		GridData gdShareLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdShareLabel.verticalIndent = 15;
		shareLabel.setLayoutData(gdShareLabel);
		
		// newCheckList gives every row a checkbox; FULL_SELECTION highlights the whole row, not
		// just the first cell.
		shareTable = CheckboxTableViewer.newCheckList(area, SWT.FULL_SELECTION | SWT.BORDER);
		Table pathTable = shareTable.getTable();
		
		pathTable.setLinesVisible(true);
		pathTable.setHeaderVisible(true);
		// This is the only control here that grabs spare space in both directions, so it takes up
		// the room when the dialog is resized.
		pathTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		shareTable.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn columnPath = new TableViewerColumn(shareTable, 0);
		columnPath.getColumn().setWidth(300);
		columnPath.getColumn().setText(strings[21]);
		
		TableViewerColumn columnInfo = new TableViewerColumn(shareTable, 0);
		columnInfo.getColumn().setWidth(75);
		columnInfo.getColumn().setText(strings[18]);
		
		TableViewerColumn columnName = new TableViewerColumn(shareTable, 0);
		columnName.getColumn().setWidth(120);
		columnName.getColumn().setText(strings[14]);
		
		TableViewerColumn columnType = new TableViewerColumn(shareTable, 0);
		columnType.getColumn().setWidth(170);
		columnType.getColumn().setText(strings[15]);

		TableViewerColumn columnAce = new TableViewerColumn(shareTable, 0);
		columnAce.getColumn().setWidth(170);
		columnAce.getColumn().setText(strings[2]);
		
		TableViewerColumn columnRead = new TableViewerColumn(shareTable, 0);
		columnRead.getColumn().setWidth(230);
		columnRead.getColumn().setText(strings[19]);
		
		// The providers are set before setInput, so the first fill already has labels and check
		// states.
		shareTable.setLabelProvider(new ScanFolderLabelProvider(this));
		shareTable.setCheckStateProvider(new ShareCheckStateProvider(this));
		shareTable.setInput(shares);
		
		shareTable.addCheckStateListener(new ShareCheckStateListener(this));
		
		Composite optionsWrapper = new Composite(area, 0);
		// Two columns: each check button spans both, while the depth label and spinner sit side by
		// side on the last row.
		GridLayout gridOptionsLayout = new GridLayout(2, false);
		gridOptionsLayout.marginTop = 15;
		gridOptionsLayout.verticalSpacing = 8;
		optionsWrapper.setLayout(gridOptionsLayout);
		
		Label optionsLabel = new Label(optionsWrapper, 0);
		optionsLabel.setText(strings[20]);
		optionsLabel.setData(strings[17], strings[12]);
		optionsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		
		includeHiddenButton = new Button(optionsWrapper, SWT.CHECK);
		includeHiddenButton.setText(strings[7]);
		includeHiddenButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		includeHiddenButton.setSelection(false);
		includeHiddenButton.addSelectionListener(new DollarItemsListener(this));
		
		includeFilesButton = new Button(optionsWrapper, SWT.CHECK);
		includeFilesButton.setText(strings[9]);
		includeFilesButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		includeFilesButton.setSelection(true);
		includeFilesButton.addSelectionListener(new IncludeFilesSelectionListener(this));
		
		includeFoldersButton = new Button(optionsWrapper, SWT.CHECK);
		includeFoldersButton.setText(strings[4]);
		includeFoldersButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		includeFoldersButton.setSelection(true);
		includeFoldersButton.addSelectionListener(new IncludeFoldersSelectionListener(this));
		
		recursiveButton = new Button(optionsWrapper, SWT.CHECK);
		recursiveButton.setText(strings[22]);
		recursiveButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		recursiveButton.setSelection(true);
		recursiveButton.addSelectionListener(new RecursiveSelectionListener(this));
		
		includeSystemButton = new Button(optionsWrapper, SWT.CHECK);
		includeSystemButton.setText(strings[3]);
		includeSystemButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		includeSystemButton.setSelection(true);
		includeSystemButton.addSelectionListener(new IncludeSystemSelectionListener(this));
		
		Label depthLabel = new Label(optionsWrapper, 0);
		depthLabel.setText(strings[8]);

		depthSpinner = new Spinner(optionsWrapper, SWT.BORDER);
		depthSpinner.setLayoutData(new GridData());
		depthSpinner.setMinimum(0);
		depthSpinner.setTextLimit(2);
		// Trial editions start the depth at 5 and others at 0; the text limit of 2 allows at most
		// two digits to be typed.
		depthSpinner.setSelection(LicenseManager.getEdition().equals(LicenseType.TRIAL) ? 5 : 0);
		
		// A modify listener fires on every value change, whether typed or from the arrows, so
		// TrialLimitListener sees every new depth.
		depthSpinner.addModifyListener(new TrialLimitListener(this));
		
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, strings[28], false);
		createButton(parent, IDialogConstants.CANCEL_ID, strings[27], false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The limit applies only to OK; Cancel always goes straight to the base handler.
		if(buttonId == IDialogConstants.OK_ID) {
			if(LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
				int useCount = 0;
				
				// Only enabled entries count, e.g. five listed shares with two enabled give a
				// useCount of 2.
				for(ScanFolder f : shares) {
					if(f.isEnabled()) {
						useCount++;
					}
				}
				
				// trial edition allows only a limited number of enabled shares
				if(useCount + reservedCount > 2) {
					// With reservedCount 1 and two enabled shares, 1 + 2 = 3 > 2, so a message is
					// shown and the return keeps the dialog open.
					MessageDialogs.showMessage(1, strings[0], strings[1]);
					return;
				}
			}
		}
		
		// Reached for Cancel, for any OK outside the trial edition, and for a trial OK within the
		// limit; the base class then closes the dialog with that button's code.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Returns the live list, not a copy, so the caller sees each entry's enabled state as the
	 * dialog left it.
	 */
	public List<ScanFolder> getShares() {
		return shares;
	}

	/**
	 * Builds NTLM credentials and an SmbFile from entries of the strings table, lists the entries
	 * under that location and prints them to standard output. Any exception, from the network or
	 * from authentication, is caught and its stack trace printed, so nothing is thrown to the
	 * caller. The args parameter is not read.
	 */
	public static void listSmbShares(String[] args) {
		try {
			NtlmPasswordAuthentication authentication = new NtlmPasswordAuthentication(strings[30], strings[29], strings[31]);
			SmbFile smbFile = new SmbFile(strings[32], authentication);
			List<String> shares = Arrays.asList(smbFile.list()); // array of sharenames
			System.out.println(shares);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each entry is built once, when the class is initialized, and code elsewhere in the class
	 * reads it only by index, so changing the order changes which text each control shows.
	 */
	private static final String[]strings={decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

		/**
		 * Only a one-character input gets its single char XORed with 'o'; longer or empty inputs
		 * pass through unchanged. The result then goes to decryptString.
		 */
		private static char[] toXorChars(String s){
				char[] c=s.toCharArray();
				if (c.length==1) c[0]^='o';
				return c;
			}

		/**
		 * XORs each char in place with one of five values picked by its index mod 5, e.g. index 7
		 * gives 7 % 5 = 2 and uses 64. The passed array is changed in place and returned as a new
		 * String.
		 */
		private static String decryptString(char[] decodedString)
       {
        	int size = decodedString.length;
        	for (int i = 0; i < size; i++)
        		decodedString[i] ^= i % 5 == 0 ? 60 : i % 5 == 1 ? 6 : i % 5 == 2 ? 64 : i % 5 == 3 ? 3 : 111;

        	// intern() returns the pooled String instance, so equal results share one object.
        	return new String(decodedString).intern();
       }
	
}
