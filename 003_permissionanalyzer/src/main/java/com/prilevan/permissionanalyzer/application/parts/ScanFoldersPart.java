package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.AclFlags;
import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ScanFolder;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Scan Folders View Part contains editable GUI components for specification
 * of scan target details
 */
public class ScanFoldersPart {

	@SuppressWarnings("unused")
	public static final String partTitle = decodeString(stringToChars(""));
	static Logger log = LoggerFactory.getLogger(com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart.class.getName());
	private static final String[] messages = new String[] {
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")) };

	CheckboxTableViewer folderViewer;
	List<ScanFolder> folders;
	ScanFolder selectedFolder;
	Button editButton;
	AnalyzerSettings settings = AnalyzerSettings.getInstance();

	public ScanFoldersPart() {
		folders = AnalyzerSettings.getInstance().getFilterRules();
	}

	final void saveFolders() {
		AnalyzerSettings settings = AnalyzerSettings.getInstance();
		settings.setFilterRules(folders);
	    settings.refreshUi(false);
		folderViewer.refresh();
	}

	@PostConstruct
	public void createControls(Composite parent) {

		// Set up the grid system
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, false));

		// background color
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));

		// Add a composite to hold the buttons
		Composite composite_2 = new Composite(parent, SWT.NONE);
		composite_2.setLayout(new GridLayout(5, false));

		// Set up the add folder button
		Button browseButton = new Button(composite_2, SWT.PUSH);
		browseButton.setText(messages[12]);
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		browseButton.addSelectionListener(new ScanFoldersPart$1(this, parent));

		// Set up the add network share button
		Button browseServerButton = new Button(composite_2, SWT.PUSH);
		browseServerButton.setText(messages[20]);
		browseServerButton.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		browseServerButton.addSelectionListener(new ScanFoldersPart$2(this, parent));

		// Set up the add server button
		Button addServerButton = new Button(composite_2, SWT.PUSH);
		addServerButton.setText(messages[7]);
		addServerButton.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_16X16));
		addServerButton.addSelectionListener(new ScanFoldersPart$3(this, parent));

		Button addPowerShellButton = new Button(composite_2, SWT.PUSH);
		addPowerShellButton.setText(messages[15]);
		addPowerShellButton.setImage(ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_16X16));
		addPowerShellButton.addSelectionListener(new ScanFoldersPart$4(this, parent));

		// Add a Button for adding EMC / Isilon based configuration
		Button addEMCButton = new Button(composite_2, SWT.PUSH);
		addEMCButton.setText(messages[9]);
		addEMCButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		addEMCButton.addSelectionListener(new ScanFoldersPart$5(this, parent));
		folderViewer = CheckboxTableViewer.newCheckList(parent,
				SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		Table tableFolder = folderViewer.getTable();
		tableFolder.setLinesVisible(true);
		tableFolder.setHeaderVisible(true);
		tableFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewerColumn column = new TableViewerColumn(folderViewer, SWT.NONE);
		column.getColumn().setWidth(350);
		column.getColumn().setText(messages[14]);

		column = new TableViewerColumn(folderViewer, SWT.NONE);
		column.getColumn().setWidth(75);
		column.getColumn().setText(messages[19]);

		column = new TableViewerColumn(folderViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(messages[10]);

		column = new TableViewerColumn(folderViewer, SWT.NONE);
		column.getColumn().setWidth(150);
		column.getColumn().setText(messages[16]);

		column = new TableViewerColumn(folderViewer, SWT.NONE);
		column.getColumn().setWidth(150);
		column.getColumn().setText(messages[11]);

		// Set the label provider
		folderViewer.setContentProvider(ArrayContentProvider.getInstance());
		folderViewer.setLabelProvider(new ScanFoldersPart$6(this));

		// Indicate if this scan object will be included in the analysis scan
		folderViewer.setCheckStateProvider(new ScanFoldersPart$7(this));

		// folders is the model object for the viewer
		folderViewer.setInput(folders);

		// Add an event listener to change the model data when the
		// checked state changes
		folderViewer.addCheckStateListener(new ScanFoldersPart$8(this));

		// Add a listener that will open an editor when an item is double clicked.
		folderViewer.addDoubleClickListener(new ScanFoldersPart$9(this));

		// Add a second composite to hold another row of buttons
		Composite composite_1 = new Composite(parent, SWT.NONE);
		composite_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite_1.setLayout(new GridLayout(4, false));

		// Set up the truncate directory data check box
		Button truncateDirectoryDataButton = new Button(composite_1, SWT.CHECK);
		truncateDirectoryDataButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		truncateDirectoryDataButton.setText(messages[8]);
		truncateDirectoryDataButton.setImage(ImageCache.getInstance().getImage(ImageKey.TRASH_16X16));
		truncateDirectoryDataButton.addSelectionListener(new ScanFoldersPart$10(this, truncateDirectoryDataButton));
		// check the stored value
		truncateDirectoryDataButton.setSelection(settings.isUpdateEnabled());

		// Test access to the selected scan target
		Button testScanFolderButton = new Button(composite_1, SWT.PUSH);
		testScanFolderButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		testScanFolderButton.setText(messages[18]);
		testScanFolderButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testScanFolderButton.addSelectionListener(new ScanFoldersPart$11(this));

		editButton = new Button(composite_1, SWT.NONE);
		editButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		editButton.setText(messages[17]);
		editButton.setImage(ImageCache.getInstance().getImage(ImageKey.EDIT_16X16));
		editButton.addSelectionListener(new ScanFoldersPart$12(this, parent));

		Button removeButton = new Button(composite_1, SWT.NONE);
		removeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		removeButton.setText(messages[13]);
		removeButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));

		removeButton.addSelectionListener(new ScanFoldersPart$13(this));

	}

	/**
	 * Reset the background color of all rows.
	 */
	public void clearHighlights() {

		for (TableItem row : folderViewer.getTable().getItems()) {
			row.setBackground(ColorManager.getInstance().getColor(ColorKey.WHITE));
		}
	}

	/**
	 * After a scan is executed for a given folder, highlight the row to indicate
	 * the associated scan state
	 * 
	 * @param folder   The associated scan folder object e.g., directory or server.
	 * @param finished Indicator if scan finished without errors.
	 */
	public void highlightRow(ScanFolder folder, boolean finished) {

		// Find index (row) for associated folder
		int rowNumber = folders.indexOf(folder);
		if (rowNumber != -1) {

			// Update color of the row to indicate finished scan with no errors
			if (finished) {
				// Scan Finished
				folderViewer.getTable().getItem(rowNumber).setBackground(ColorManager.getInstance().getColor(ColorKey.SCANNED));

			} else
				// Scan finished With Errors/ Canceled
				folderViewer.getTable().getItem(rowNumber).setBackground(ColorManager.getInstance().getColor(ColorKey.ERROR));
		}
	}

	/**
	 * Validate that the number of distinct servers among the checked rows is not greater than the limit for the
	 * product edition associated with the current license. If the limit is exceeded, the user gets an error
	 * message. Invoke this method from a check state listener to validate user selection immediately.
	 * 
	 * @param viewer TableViewer instance to validate.
	 * @return true if the table is permitted to have the items checked.
	 */
	public static boolean validateCheckedCount(TableViewer viewer) {

		// Find the limit associated with this license edition
		int maxValue = Integer.parseInt(AclFlags.limits.get(LicenseManager.getEdition().toString() + messages[2]));

		// Add the count of unique checked items
		List<String> uniques = new ArrayList<>();
		for (TableItem row : viewer.getTable().getItems()) {
			if (row.getChecked()) {
	
				String s = row.getText(0);
				if (s.startsWith(messages[5])) {
					int index = s.substring(2).indexOf("");
					s = index != -1 ? s.substring(2, index + 2) : s.substring(2);
				} else {
					s = messages[0];
				}
				s = s.toUpperCase();

				if (!uniques.contains(s)) {
					uniques.add(s);
				}
			}
		}

		// Abort selection state if count too high
		if (uniques.size() > maxValue) {
			
			MessageDialogs.showMessage(
				1, messages[4],
				MessageFormat.format(messages[6], new Object[] { Integer.valueOf(uniques.size()), maxValue == 1 ? messages[3] : maxValue + messages[1] }));
			return false;
		} else {
			return true;
		}
	}

	@Focus
	public void setFocus() {

	}

	private static char[] stringToChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '"';
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= '!';
				break;
			case 1:
				chars[i] ^= '\016';
				break;
			case 2:
				chars[i] ^= '(';
				break;
			case 3:
				chars[i] ^= '/';
				break;
			case 4:
				chars[i] ^= '"';
			}
		}
		return new String(chars).intern();
	}

}
