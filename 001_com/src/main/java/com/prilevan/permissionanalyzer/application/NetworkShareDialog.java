/*
 * Builds a resizable JFace dialog with a multi-line text field, a run button, a six-column
 * checkbox table of PermissionEntry items and a block of check buttons with a numeric spinner. The
 * table and the listeners all share the dialog's items list, and each listener is given the dialog
 * itself so it can reach these fields. Pressing OK in the trial edition first counts the valid
 * entries and can keep the dialog open. Every visible string comes from the labels array, which is
 * XOR-decoded once when the class loads. A separate static method lists an SMB location through
 * jcifs with NTLM credentials.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

public class NetworkShareDialog extends AbstractInfoDialog{

	static Logger logger = LoggerFactory.getLogger(NetworkShareDialog.class.getName());
	Text pathText;
	CheckboxTableViewer shareTable;
	Button noneButton, writeButton, deleteButton, readButton, executeButton;
	Spinner limitSpinner;
	/**
	 * Count supplied by the caller. It is added to this dialog's valid entries when the trial
	 * limit is checked.
	 */
	private int initialCount;

	/**
	 * The same list instance is the table's input and the result returned by getItems. Changes
	 * made through either reference appear in the table once the viewer refreshes.
	 */
	List<PermissionEntry> items = new ArrayList<PermissionEntry>();

	/**
	 * Built in the static initializer, so every entry is decoded once at class load. The code
	 * looks entries up by fixed index, from 0 to 28, so inserting or reordering entries shifts
	 * every lookup after that point. Appending at the end is the only change that leaves existing
	 * indices intact.
	 */
	private static final String[] labels = {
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
		xorDecode(toCharBuffer(""))
	};

	public NetworkShareDialog(Shell parentShell, int initialNetworkShare) {
		super(parentShell);
		this.initialCount = initialNetworkShare;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(labels[22]);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		// Runs after super.configureShell so this fixed starting size takes effect. Because
		// isResizable returns true, the user can still resize the window afterwards.
		newShell.setSize(1000, 850);
	}

	@Override
	protected Control createDialogArea(Composite parent){
		Composite container = (Composite) super.createHeader(parent, labels[9], ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_48X48));
		// INHERIT_DEFAULT makes child controls take their parent's background unless they set
		// their own.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 7;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		container.setLayout(gridLayout);

		Label label = new Label(container, SWT.NONE);
		label.setText(labels[20]);

		pathText = new Text(container, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		pathText.setText(labels[4]);
		GridData gd_pathText = new GridData(GridData.FILL_HORIZONTAL);
		// Makes the field six text lines tall, for example 6 × 15 = 90 pixels when the line height
		// is 15.
		gd_pathText.heightHint = pathText.getLineHeight() * 6;
		pathText.setLayoutData(gd_pathText);

		Button btnRunWithProgress = new Button(container, SWT.PUSH);
		btnRunWithProgress.setText(labels[21]);
		btnRunWithProgress.addSelectionListener(new RunWithProgressListener(this));

		Label lblResults = new Label(container, SWT.NONE);
		lblResults.setText(labels[10]);

		// newCheckList creates a table with a checkbox in every row. The check state comes from
		// CheckStateProvider and is not stored by the viewer.
		shareTable = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = shareTable.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

		shareTable.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn shareNameCol = new TableViewerColumn(shareTable, SWT.NONE);
		shareNameCol.getColumn().setWidth(300);
		shareNameCol.getColumn().setText(labels[6]);

		TableViewerColumn typeCol = new TableViewerColumn(shareTable, SWT.NONE);
		typeCol.getColumn().setWidth(75);
		typeCol.getColumn().setText(labels[13]);

		TableViewerColumn descriptionCol = new TableViewerColumn(shareTable, SWT.NONE);
		descriptionCol.getColumn().setWidth(100);
		descriptionCol.getColumn().setText(labels[18]);

		TableViewerColumn aclColumn = new TableViewerColumn(shareTable, SWT.NONE);
		aclColumn.getColumn().setWidth(150);
		aclColumn.getColumn().setText(labels[14]);

		TableViewerColumn shareCountColumn = new TableViewerColumn(shareTable, SWT.NONE);
		shareCountColumn.getColumn().setWidth(150);
		shareCountColumn.getColumn().setText(labels[12]);

		TableViewerColumn permColumn = new TableViewerColumn(shareTable, SWT.NONE);
		permColumn.getColumn().setWidth(150);
		permColumn.getColumn().setText(labels[2]);

		// The label and check-state providers are set before setInput so the first render already
		// uses them. The check listener is attached afterwards.
		shareTable.setLabelProvider(new PermissionLabelProvider(this));
		shareTable.setCheckStateProvider(new CheckStateProvider(this));
		shareTable.setInput(items);
		shareTable.addCheckStateListener(new CheckStateListener(this));

		Composite selectionComposite = new Composite(container, SWT.NONE);
		GridLayout selGridLayout = new GridLayout(2, false);
		selGridLayout.marginTop = 15;
		selGridLayout.verticalSpacing = 8;
		selectionComposite.setLayout(selGridLayout);

		Label selectInformationLabel = new Label(selectionComposite, SWT.NONE);
		selectInformationLabel.setText(labels[11]);
		// Attaches a keyed data value to the label widget. It stays invisible and is only read by
		// code that queries that key.
		selectInformationLabel.setData(labels[16], labels[17]);
		selectInformationLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));

		noneButton = new Button(selectionComposite, SWT.CHECK);
		noneButton.setText(labels[7]);
		noneButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		// The first check button starts unchecked and the other four start checked. Each one gets
		// its own listener class that holds the dialog.
		noneButton.setSelection(false);
		noneButton.addSelectionListener(new BulkToggleListener(this));

		readButton = new Button(selectionComposite, SWT.CHECK);
		readButton.setText(labels[3]);
		readButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		readButton.setSelection(true);
		readButton.addSelectionListener(new BulkSetListener(this));

		writeButton = new Button(selectionComposite, SWT.CHECK);
		writeButton.setText(labels[8]);
		writeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		writeButton.setSelection(true);
		writeButton.addSelectionListener(new BulkEditListener(this));

		executeButton = new Button(selectionComposite, SWT.CHECK);
		executeButton.setText(labels[15]);
		executeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		executeButton.setSelection(true);
		executeButton.addSelectionListener(new BulkCheckListener(this));

		deleteButton = new Button(selectionComposite, SWT.CHECK);
		deleteButton.setText(labels[5]);
		deleteButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 2, 1));
		deleteButton.setSelection(true);
		deleteButton.addSelectionListener(new BulkDisplayListener(this));

		Label lblTheNumberOf = new Label(selectionComposite, SWT.NONE);
		lblTheNumberOf.setText(labels[19]);

		limitSpinner = new Spinner (selectionComposite, SWT.BORDER);
		limitSpinner.setLayoutData(new GridData ());
		limitSpinner.setMinimum (0);
		// The minimum is 0, and the text limit of two characters caps any typed value at 99.
		limitSpinner.setTextLimit(2);
		// A modify listener fires on every change to the spinner's text, including arrow clicks,
		// not only when editing ends.
		limitSpinner.addModifyListener(new SelectionLimitListener(this));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent){
		createButton(parent, IDialogConstants.OK_ID, labels[1], false);
		createButton(parent, IDialogConstants.CANCEL_ID, labels[0], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// the trial edition allows at most two network shares in total
		if (buttonId == IDialogConstants.OK_ID && LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			int evaluationCount = 0;
			for (PermissionEntry item : items) {
				if (item.getValid()) {
					evaluationCount++;
				}
			}
			// Example: initialCount 1 plus two valid entries gives 3, which is more than 2. The
			// error message is shown.
			if (evaluationCount + initialCount > 2) {
				MessageDialogs.showMessage(MessageDialog.ERROR, labels[23], labels[24]);
				// Returning before super.buttonPressed keeps the dialog open, so the user can
				// uncheck entries and press OK again.
				return;
			}
		}
		super.buttonPressed(buttonId);
	}

	public List<PermissionEntry> getItems() {
		return items;
	}

	public static void listShares(String[] args) {
		try {
			// jcifs takes domain, user name and password in that order, so index 28 is the domain,
			// 27 the user and 25 the password.
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(labels[28], labels[27], labels[25]);
			SmbFile file = new SmbFile(labels[26], auth);
			// SmbFile.list returns the names of the entries at the given SMB location.
			String[] list = file.list();
			System.out.println(Arrays.asList(list));
		}
		catch (Exception e) {
			// Failures are only printed. Nothing is rethrown or returned to the caller.
			e.printStackTrace();
		}
	}

	// single-character strings get an extra XOR before the keyed decode
	private static char[] toCharBuffer(String value) {
		// toCharArray returns a new array, so the in-place XOR below never touches the string
		// literal.
		char[] valueArray = value.toCharArray();
		if (valueArray.length == 1) {
			// Index 0 is later XORed with 52 as well, so a one-character value ends up XORed with
			// 122 ^ 52 = 78 in total.
			valueArray[0] = (char) (122 ^ valueArray[0]);
		}
		return valueArray;
	}

	// XOR-decodes the characters in place with a repeating five-value key
	private static String xorDecode(char[] array) {
		for (int i = 0, length = array.length; i < length; i++) {
			// The key depends only on the character's position. Applying the same XOR again
			// restores the input.
			array[i] = (char) (array[i] ^ getKey(i));
		}
		// intern returns the pooled instance, so equal labels share a single String object.
		return new String(array).intern();
	}

	private static int getKey(int location) {
		// The key repeats every five positions. For example, position 7 gives 7 % 5 = 2, so its
		// key is 81.
		switch(location % 5) {
		case 0 : return 52; case 1 : return 81;
		case 2 : return 81; case 3 : return 43;
		default : return 122;}
	}

}
