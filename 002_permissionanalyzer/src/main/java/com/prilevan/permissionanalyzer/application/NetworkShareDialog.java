/*
 * Builds a resizable dialog where the user starts share discovery, checks shares in a table, sets
 * access-type options and a numeric limit, then confirms. The shares list is the one model: the
 * table reads it as input through an array content provider, while the label provider, check-state
 * provider, check-state listener and option-button listeners are each handed this dialog. Callers
 * read the same list back through getShares. The license edition drives two trial-only branches: a
 * banner with a default limit of 5, and a cap in buttonPressed on how many visible entries may be
 * confirmed together with the caller's existing count.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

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

import com.prilevan.permissionanalyzer.ProductInfo;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

/**
 * Widgets are built in createDialogArea and kept in fields without access modifiers, so other
 * same-package code holding this dialog can reach them.
 */
@SuppressWarnings("restriction")
public class NetworkShareDialog extends ImageMessageDialog {
	
	static Logger logger = LoggerFactory.getLogger(NetworkShareDialog.class.getName());
	
	/**
	 * The table's input and the list returned by getShares are this same instance, so changes to
	 * it are seen by both.
	 */
	List<ShareEntry> shares = new ArrayList<ShareEntry>();
	Text infoText;
	CheckboxTableViewer shareTable;
	Button writeOptionButton;
	Button readOptionButton;
	Button executeOptionButton;
	Button listOptionButton;
	Button deleteOptionButton;
	Spinner limitSpinner;
	/**
	 * Count supplied by the caller; only the trial check in buttonPressed uses it.
	 */
	private int existingCount;

	public NetworkShareDialog(Shell parent, int existingCount) {
		super(parent);
		this.existingCount = existingCount;
	}

	protected boolean isResizable() {
		return true;
	}

	// overriding this methods allows you to set the
	// title of the custom dialog
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(strings2[2]);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		// This is only the starting size, because isResizable returns true and the user can resize
		// afterwards.
		newShell.setSize(1200, 900);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		// Add header
		Composite composite = (Composite) super.createHeader(parent, strings2[18],
			ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_48X48));
		
		// With INHERIT_DEFAULT, children take the parent's background unless they set their own,
		// as the trial banner below does.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 7;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);
		
		// The trial banner is created only for the trial edition, so in other editions the first
		// row is the discovery label.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			Composite trialComposite = new Composite(composite, SWT.NONE);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 40;
			trialComposite.setLayoutData(gridData);
			trialComposite.setLayout(new GridLayout(1, false));
			trialComposite.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			
			Label trialLabel = new Label(trialComposite, SWT.NONE);
			trialLabel.setText(strings2[20] + ProductInfo.getDescription() + strings2[14]);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalIndent = 20;
			data.verticalAlignment = SWT.CENTER;
			data.grabExcessVerticalSpace = true;
			trialLabel.setLayoutData(data);
			trialLabel.setData(strings2[15], strings2[32]);
		} 
		
		Label shareLabel2 = new Label(composite, SWT.NONE);
		shareLabel2.setText(strings2[21]);
		
		infoText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		infoText.setText(strings2[30]);
		GridData infoTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The height is fixed at six text lines, so longer info text scrolls vertically instead of
		// stretching the layout.
		infoTextLayoutData.heightHint = 6*infoText.getLineHeight();
		infoText.setLayoutData(infoTextLayoutData);
		
		Button discoveryButton = new Button(composite, SWT.PUSH);
		discoveryButton.setText(strings2[19]);
		// The listener gets the dialog itself rather than single widgets.
		BackgroundTaskListener discoveryListener = new BackgroundTaskListener(this);
		discoveryButton.addSelectionListener(discoveryListener);
		
		Label shareLabel = new Label(composite, SWT.NONE);
		shareLabel.setText(strings2[24]);
		GridData layoutData1 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData1.verticalIndent = 15;
		shareLabel.setLayoutData(layoutData1);
		
		shareTable = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION 
		  	| SWT.BORDER);
		Table table = shareTable.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table grabs extra space in both directions, so it takes whatever height the other
		// rows leave.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		ArrayContentProvider contentProvider = ArrayContentProvider.getInstance();
		shareTable.setContentProvider(contentProvider);
		
		TableViewerColumn col1 = new TableViewerColumn(shareTable, SWT.NONE);
		col1.getColumn().setWidth(300);
		col1.getColumn().setText(strings2[28]);
		
		TableViewerColumn col2 = new TableViewerColumn(shareTable, SWT.NONE);
		col2.getColumn().setWidth(75);
		col2.getColumn().setText(strings2[25]);
		
		TableViewerColumn col3 = new TableViewerColumn(shareTable, SWT.NONE);
		col3.getColumn().setWidth(120);
		col3.getColumn().setText(strings2[22]);
		
		TableViewerColumn col4 = new TableViewerColumn(shareTable, SWT.NONE);
		col4.getColumn().setWidth(170);
		col4.getColumn().setText(strings2[23]);
		
		TableViewerColumn col5 = new TableViewerColumn(shareTable, SWT.NONE);
		col5.getColumn().setWidth(170);
		col5.getColumn().setText(strings2[10]);
		
		TableViewerColumn col6 = new TableViewerColumn(shareTable, SWT.NONE);
		col6.getColumn().setWidth(230);
		col6.getColumn().setText(strings2[26]);
		
		// The label and check-state providers must be set before setInput, because setInput
		// renders the rows and needs them at that point.
		shareTable.setLabelProvider(new ShareLabelProvider(this));
		shareTable.setCheckStateProvider(new ShareCheckStateProvider(this));
		// The list is passed directly as input, so the viewer shows what is in the list when it
		// refreshes.
		shareTable.setInput(shares);
		
		shareTable.addCheckStateListener(new ShareCheckStateListener(this));

		Composite optionComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 15;
		gridLayout.verticalSpacing = 8;
		optionComposite.setLayout(gridLayout);
		
		Label readOnlyLabel = new Label(optionComposite, SWT.NONE);
		readOnlyLabel.setText(strings2[27]);
		readOnlyLabel.setData(strings2[11], strings2[31]);
		readOnlyLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
				true, 2, 1));
		
		readOptionButton = new Button(optionComposite, SWT.CHECK);
		readOptionButton.setText(strings2[16]);
		readOptionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
				true, 2, 1));
		// Read starts unchecked; list, write, delete and execute start checked. Each button has
		// its own listener bound to this dialog.
		readOptionButton.setSelection(false);
		readOptionButton.addSelectionListener(new ForwardFirstSelection(this));
		
		listOptionButton = new Button(optionComposite, SWT.CHECK);
		listOptionButton.setText(strings2[9]);
		listOptionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
				true, 2, 1));
		listOptionButton.setSelection(true);
		listOptionButton.addSelectionListener(new ForwardESelection(this));

		writeOptionButton = new Button(optionComposite, SWT.CHECK);
		writeOptionButton.setText(strings2[13]);
		writeOptionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
				true, 2, 1));
		writeOptionButton.setSelection(true);
		writeOptionButton.addSelectionListener(new ForwardCSelection(this));
		
		deleteOptionButton = new Button(optionComposite, SWT.CHECK);
		deleteOptionButton.setText(strings2[29]);
		deleteOptionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
				true, 2, 1));
		deleteOptionButton.setSelection(true);
		deleteOptionButton.addSelectionListener(new ForwardDSelection(this));
		
		executeOptionButton = new Button(optionComposite, SWT.CHECK);
		executeOptionButton.setText(strings2[12]);
		executeOptionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
				true, 2, 1));
		executeOptionButton.setSelection(true);
		executeOptionButton.addSelectionListener(new ForwardExecuteSelection(this));
		
		new Label(optionComposite, SWT.NONE).setText(strings2[17]);

		limitSpinner = new Spinner(optionComposite, SWT.BORDER);
		limitSpinner.setLayoutData(new GridData());
		limitSpinner.setMinimum(0);
		// The text limit allows at most two typed digits, and the minimum keeps the value at zero
		// or above.
		limitSpinner.setTextLimit(2);
		// Trial starts the limit at 5; other editions start it at 0.
		limitSpinner.setSelection(LicenseManager.getEdition().equals(LicenseType.TRIAL) ? 5 : 0);

		limitSpinner.addModifyListener(new ShareFilterModifyListener(this));
		// Return the control ...
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button id 0 is the one that buttonPressed checks for the trial cap; id 1 passes straight
		// through.
		createButton(parent, 0, strings2[1], false);
		createButton(parent, 1, strings2[0], false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {

		// For the trial edition, the id 0 button counts visible entries plus existingCount and
		// refuses when the total exceeds 2. Example: existingCount 1 with two visible entries
		// gives 3 > 2, so the message is shown and the method returns before calling
		// super.buttonPressed.
		if (buttonId == 0 && LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			int selected = 0;
			for (ShareEntry entry : shares) {
				if (entry.isVisible()) {
					selected++;
				}
			}
			if ((selected + existingCount) > 2) {
				UserDialogs.showMessage(1, strings2[3], strings2[4]);
				return;
			}
		}

		// Reached by every other button and edition, and by a trial that is within the cap.
		super.buttonPressed(buttonId);
	}

	public List<ShareEntry> getShares() {
		return shares;
	}

	// lists the shares of an SMB host, for testing
	public static void listSmbShares(String[] args) {
		try {
	      // Three table entries become the NTLM domain, user and password, and a fourth is the SMB
	      // location. The share names are printed, and any exception only prints a stack trace and
	      // is not rethrown.
	      NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(strings2[6], strings2[5], strings2[7]);
	      SmbFile smbFile = new SmbFile(strings2[8], auth);
	      String[] shares = smbFile.list();
	      System.out.println(Arrays.asList(shares));
	    }  catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * Each entry is computed once during class initialization by passing its literal through
	 * toKeyChars and then decodeString. All widget texts, message texts and data keys index into
	 * this array, so entries must keep their positions.
	 */
	private final static String[] strings2 = new String[] {
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			// 10
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
			// 20
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
			// 30
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),	
			decodeString(toKeyChars("")),
	};
	
	private static char[] toKeyChars(String str) {
		char[] characters = str.toCharArray();
		if (characters.length == 1) {
			characters[0] = (char)(characters[0] ^ 'I');
		}
		
		return characters;
	}
	
	private static String decodeString(char[] characters) {
		for (int i = 0, charactersLength = characters.length; i < charactersLength; i++) {
			final char character = characters[i];
			char keyChar = 'I';
			switch (i % 5) {
				case 0 -> keyChar = '\u001A';
				case 1 -> keyChar = 'Y';
				case 2 -> keyChar = '\u0073';
				case 3 -> keyChar = '\u006C';
			}
			characters[i] = (char) (character ^ keyChar);
		}
		// Interning makes equal results share one String instance.
		return new String(characters).intern();
	}
}
