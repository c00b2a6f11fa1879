/*
 * Builds an Eclipse e4 UI part for editing the list of PermissionEntry rules held by the
 * PermissionSettings singleton. The part has a form (path, depth spinner, four check boxes) above
 * a checkbox table and a bottom row of actions. The constructor takes the rules list from
 * settings. Every add, apply, delete, share import or check toggle changes that same list and then
 * pushes it back with setRules and refreshAsync(false). Selecting a row loads it into the form and
 * enables Apply, Test and Delete, while resetForm returns the form to defaults. Display texts come
 * from static arrays decoded at class load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.AppProperties;
import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.ColoredLabelProvider;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ImportDialog;
import com.prilevan.permissionanalyzer.application.NetworkShareDialog;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import java.io.File;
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
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.win32.ShareFiles;

public class ScanFoldersPart {

	/**
	 * Computed once during static initialisation by the class-level toXorBuffer and xorDecode
	 * pair.
	 */
	public static final String LOOKUP_KEY = xorDecode(toXorBuffer(""));

	/**
	 * Hands the whole folders list to the settings singleton and starts an asynchronous refresh.
	 * Callers invoke it after each change to folders, so settings are updated from the same list
	 * the table shows.
	 */
	final void saveFolders() {

		PermissionSettings settings = PermissionSettings.getInstance();
		settings.setRules(folders);
		settings.refreshAsync(false);
	}

	Text pathText;

	Spinner depthSpinner;

	Button includeSubfoldersButton;

	Button followLinksButton;

	Button checkPermissionsButton;

	Button inheritedPermissionsButton;

	CheckboxTableViewer folderTableViewer;

	Button applyButton;

	/**
	 * Table input and the list given to settings. Rows appear in list order with no sorter, so
	 * table row i corresponds to folders.get(i), which the selection, Test and check listeners
	 * rely on.
	 */
	List<PermissionEntry> folders;

	/**
	 * Entry whose values are loaded in the form. The row selection listener and the Test button
	 * set it, resetForm clears it, and Apply writes the form back into it.
	 */
	PermissionEntry selectedFolder;

	/**
	 * Level carried from the path-source buttons into applyFormTo. The browse button sets it to
	 * DIRECTORY, the import dialog sets its script type, and row selection sets the row's level.
	 * applyFormTo may rewrite it, and resetForm leaves it unchanged, so it carries over to the
	 * next add.
	 */
	AccessLevel sourceType = AccessLevel.DIRECTORY;

	/**
	 * Captured at construction. The check listener and the bottom check box use it, while
	 * saveFolders looks the singleton up again.
	 */
	PermissionSettings settings = PermissionSettings.getInstance();

	/**
	 * Keeps the reference returned by getRules, so this part and the settings work on whatever
	 * list that call returned.
	 */
	public ScanFoldersPart() {
		folders = PermissionSettings.getInstance().getRules();
	}

	/**
	 * Builds the form group, the checkbox table and the bottom bar, and wires listeners that share
	 * the part's fields. It ends with resetForm, so the form starts at defaults with Apply
	 * disabled.
	 */
	@PostConstruct
	public void createControls(final Composite composite) {
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(1, false));

		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		composite.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));

		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: each label on the left is followed by exactly one control or composite on
		// the right, which keeps the label and control pairs on the same row.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 15;
		group.setLayout(layout);

		Label pathLabel = new Label(group, SWT.NONE);

		pathLabel.setText(messages[23]);

		Composite composite_1 = new Composite(group, SWT.NONE);
		// Four columns hold the path text plus the browse, import and share buttons. The negative
		// indent shifts the row 5 pixels left.
		composite_1.setLayout(new GridLayout(4, false));
		GridData composite_1GridData = new GridData(GridData.FILL_HORIZONTAL);
		composite_1GridData.horizontalIndent = -5;
		composite_1.setLayoutData(composite_1GridData);

		pathText = new Text(composite_1, SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button button = new Button(composite_1, SWT.PUSH);
		button.setLayoutData(new GridData());
		button.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		button.setToolTipText(messages[17]);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
				String path = dialog.open();
				if (path != null) {
					pathText.setText(path);
					sourceType = AccessLevel.DIRECTORY;
				}
			}
		});

		Button button_1 = new Button(composite_1, SWT.PUSH);
		button_1.setLayoutData(new GridData());
		button_1.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		button_1.setToolTipText(messages[19]);
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				ImportDialog dialog = new ImportDialog(composite.getShell());
				if (dialog.open() == Window.OK) {
					pathText.setText(dialog.getPath());
					sourceType = dialog.getScriptType();
				}

			}
		});

		Button shareButton = new Button(composite_1, SWT.PUSH);
		shareButton.setLayoutData(new GridData());
		shareButton.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		shareButton.setToolTipText(messages[26]);
		shareButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				NetworkShareDialog shareDialog = new NetworkShareDialog(composite.getShell(), folders.size());
				if (shareDialog.open() == Window.OK) {
					for (PermissionEntry selectedEntry : shareDialog.getItems()) {
						if (selectedEntry.getValid()) {
							// The new owner id is one more than the current maximum, recomputed
							// for each entry because every add raises it. For example, ids 0 and 3
							// give 4, then 5 for the next valid entry. With an empty list maxId
							// stays -1, so the first id is 0.
							int maxId = -1;
							for (PermissionEntry entry : folders) {
								maxId = Math.max(maxId, entry.getOwnerId());
							}
							selectedEntry.setOwnerId(maxId + 1);
							folders.add(selectedEntry);
						}
					}

					folderTableViewer.refresh();
					saveFolders();
				}
			}
		});

		Label levelLabel = new Label(group, SWT.NONE);
		levelLabel.setText(messages[12]);

		Composite composite_2 = new Composite(group, SWT.NONE);
		composite_2.setLayoutData(new GridData());
		GridLayout composite_2Layout = new GridLayout(2, false);
		composite_2Layout.horizontalSpacing = 10;
		composite_2Layout.marginLeft = -5;
		composite_2Layout.marginTop = -5;
		composite_2Layout.marginBottom = -5;
		composite_2.setLayout(composite_2Layout);

		// Minimum 0 and a two-character text limit bound the typed depth. The value is stored
		// through setSize in applyFormTo and read back with getSize.
		depthSpinner = new Spinner(composite_2, SWT.BORDER);
		depthSpinner.setLayoutData(new GridData());
		depthSpinner.setMinimum(0);
		depthSpinner.setTextLimit(2);

		Label label = new Label(composite_2, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText(messages[16]);

		Label includeSubfoldersLabel = new Label(group, SWT.NONE);
		includeSubfoldersLabel.setText(messages[21]);

		// The four check boxes map to entry fields in applyFormTo and in the selection listener:
		// this one to enabled, followLinks to hidden, checkPermissions to shared and
		// inheritedPermissions to recursive.
		includeSubfoldersButton = new Button(group, SWT.CHECK);
		includeSubfoldersButton.setLayoutData(new GridData());

		Label followSymbolicLabel = new Label(group, SWT.NONE);
		followSymbolicLabel.setText(messages[9]);

		followLinksButton = new Button(group, SWT.CHECK);
		followLinksButton.setLayoutData(new GridData());

		Label checkPermissionsLabel = new Label(group, SWT.NONE);
		checkPermissionsLabel.setText(messages[10]);

		checkPermissionsButton = new Button(group, SWT.CHECK);
		checkPermissionsButton.setLayoutData(new GridData());

		Label label_3 = new Label(group, SWT.NONE);
		label_3.setText(messages[15]);

		Composite composite_3 = new Composite(group, SWT.NONE);
		composite_3.setLayoutData(new GridData());
		GridLayout composite_3Layout = new GridLayout(2, false);
		composite_3Layout.horizontalSpacing = 10;
		composite_3Layout.marginLeft = -5;
		composite_3Layout.marginTop = -5;
		composite_3Layout.marginBottom = -5;
		composite_3.setLayout(composite_3Layout);

		inheritedPermissionsButton = new Button(composite_3, SWT.CHECK);
		inheritedPermissionsButton.setLayoutData(new GridData());

		Label label_4 = new Label(composite_3, SWT.NONE);
		label_4.setLayoutData(new GridData());

		// Spans both group columns. The add button grabs the spare width and aligns to the end, so
		// add and Apply sit together at the right.
		Composite composite_4 = new Composite(group, SWT.NONE);
		composite_4.setLayout(new GridLayout(2, false));
		GridData composite_4GridData = new GridData(GridData.FILL_HORIZONTAL);
		composite_4GridData.horizontalSpan = 2;
		composite_4.setLayoutData(composite_4GridData);

		Button button_2 = new Button(composite_4, SWT.NONE);
		button_2.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));
		button_2.setText(messages[24]);
		button_2.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
		button_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The test is size > 1, so in the trial edition adding is allowed with 0 or 1
				// existing entries and blocked from 2 onwards.
				if (LicenseManager.getEdition().equals(LicenseType.TRIAL) && folders.size() > 1) {
					MessageDialog.openError(null, texts[0], texts[3]);
				} else {
					PermissionEntry permissionEntry = new PermissionEntry();
					// applyFormTo runs before the empty-path test, so it can update sourceType
					// even when the add is then refused.
					applyFormTo(permissionEntry);
					permissionEntry.setValid(true);

					if (pathText.getText().length() == 0) {
						MessageDialog.openError(null, texts[1], texts[5]);
						return;
					}

					// Paths are compared ignoring case, so "C:\Data" and "c:\data" count as the
					// same folder.
					for (PermissionEntry folder : folders) {
						if (folder.getPath().equalsIgnoreCase(permissionEntry.getPath())) {
							MessageDialog.openError(null, texts[2],
									new StringBuilder(texts[6]).append(permissionEntry.getPath())
											.append(texts[4]).toString());
							return;
						}
					}

					int maxId = -1;
					for (PermissionEntry entry : folders) {
						maxId = Math.max(maxId, entry.getOwnerId());
					}
					// Same numbering rule as the share import: the maximum existing owner id plus
					// one, or 0 for an empty list.
					permissionEntry.setOwnerId(maxId + 1);
					folders.add(permissionEntry);

					saveFolders();
					// resetForm also refreshes the viewer, which makes the newly added row
					// visible.
					resetForm();
				}
			}

			// Each anonymous listener has its own texts array and decode pair with its own
			// constants. Calls pick entries by fixed index positions.
			private static final String[] texts = {
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")), };

			// Copies the string into a char array. A one-character input is first XORed with this
			// class's constant, and longer inputs pass through unchanged before xorDecode applies
			// its mask.
			private static char[] toXorBuffer(final String securedString) {
				char[] buffer = securedString.toCharArray();
				if (buffer.length == 1) {
					buffer[0] = (char) (buffer[0] ^ 83);
				}
				return buffer;
			}

			// XORs each char in place with a five-entry mask that repeats by index, so index 5
			// uses mask[0] again. It then interns the result, so equal texts share one String
			// instance.
			private static String xorDecode(final char[] encoded) {
				char[] mask = { 77, 2, 66, 100, 83 };
				for (int index = 0, length = encoded.length; index<length; index++) {
					encoded[index] ^= mask[index % mask.length];
				}
				return new String(encoded).intern();
			}
		});

		applyButton = new Button(composite_4, SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		applyButton.setText(messages[13]);
		applyButton.setEnabled(false);
		applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				for (PermissionEntry folder : folders) {
					// The identity test lets the selected entry keep or re-case its own path,
					// while any other entry holding the same path ignoring case blocks the change.
					if (folder.getPath().equalsIgnoreCase(pathText.getText()) && folder != selectedFolder) {
						MessageDialog.openError(null, texts[1], new StringBuilder(texts[0]).append(pathText.getText())
								.append(texts[2]).toString());
						return;
					}
				}

				// Overwrites the selected entry in place, so the same object in folders changes,
				// and then saves and resets.
				applyFormTo(selectedFolder);
				saveFolders();
				resetForm();
			}

			// Texts for the duplicate-path error, used by position as in the add listener.
			private static final String[] texts = {
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")), };

			private static char[] toXorBuffer(final String securedString) {
				char[] buffer = securedString.toCharArray();
				if (buffer.length == 1) {
					buffer[0] = (char) (buffer[0] ^ 27);
				}
				return buffer;
			}

			private static String xorDecode(final char[] encoded) {
				char[] mask = { 122, 45, 123, 46, 27 };
				for (int index = 0, length = encoded.length; index<length; index++) {
					encoded[index] ^= mask[index % mask.length];
				}
				return new String(encoded).intern();
			}
		});

		// MULTI lets Delete act on several selected rows, while form loading and Test read only
		// getSelectionIndex.
		folderTableViewer = CheckboxTableViewer.newCheckList(composite,
				SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		Table table = folderTableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewerColumn pathColumn = new TableViewerColumn(folderTableViewer, SWT.NONE);
		pathColumn.getColumn().setWidth(350);
		pathColumn.getColumn().setText(messages[14]);

		TableViewerColumn sizeColumn = new TableViewerColumn(folderTableViewer, SWT.NONE);
		sizeColumn.getColumn().setWidth(75);
		sizeColumn.getColumn().setText(messages[20]);

		TableViewerColumn enabledColumn = new TableViewerColumn(folderTableViewer, SWT.NONE);
		enabledColumn.getColumn().setWidth(100);
		enabledColumn.getColumn().setText(messages[25]);

		TableViewerColumn hiddenColumn = new TableViewerColumn(folderTableViewer, SWT.NONE);
		hiddenColumn.getColumn().setWidth(150);
		hiddenColumn.getColumn().setText(messages[18]);

		TableViewerColumn sharedColumn = new TableViewerColumn(folderTableViewer, SWT.NONE);
		sharedColumn.getColumn().setWidth(150);
		sharedColumn.getColumn().setText(messages[22]);

		// JFace requires a content provider before setInput. ArrayContentProvider turns the List
		// into rows in list order.
		folderTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		folderTableViewer.setLabelProvider(new ColoredLabelProvider() {
			@Override
			public String getColumnText(final Object element, final int column) {
				String out = ""; //$NON-NLS-1$

				PermissionEntry folder = (PermissionEntry) element;
				switch (column) {
				case 0:
					out = folder.getPath();
					break;
				case 1:
					out = String.valueOf(folder.getSize());
					break;
				case 2:
					out = folder.getEnabled() ? columnTexts[0] : columnTexts[5];
					break;
				case 3:
					out = folder.getShared() ? columnTexts[4] : columnTexts[3];
					break;
				case 4:
					out = folder.getRecursive() ? columnTexts[2] : columnTexts[1];
					break;
				default:
					out = ""; //$NON-NLS-1$
				}
				return out;
			}

			@Override
			public Image getColumnImage(final Object element, final int column) {
				Image img = null;
				if (column == 0) {
					PermissionEntry folder = (PermissionEntry) element;
					if (folder.getLevel().equals(AccessLevel.DIRECTORY)) {
						if (folder.getValid()) {
							img = ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16);
						} else {
							img = ImageCache.getInstance().getImage(ImageKey.FOLDER_DISABLED_16X16);
						}
					} else if (folder.getLevel().equals(AccessLevel.SERVER)) {
						if (folder.getValid()) {
							img = ImageCache.getInstance().getImage(ImageKey.SERVER_16X16);
						} else {
							img = ImageCache.getInstance().getImage(ImageKey.SERVER_DISABLED_16X16);
						}
					} else if (folder.getLevel().equals(AccessLevel.POWER_SHELL)) {
						if (folder.getValid()) {
							img = ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_16X16);
						} else {
							img = ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_DISABLED_16X16);
						}
					} else if (folder.getLevel().equals(AccessLevel.EMC_ISILON)) {
						if (folder.getValid()) {
							img = ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16);
						} else {
							img = ImageCache.getInstance().getImage(ImageKey.FILE_TXT_NONE_16X16);
						}
					}
				}
				return img;
			}

			@Override
			public Color getForeground(final Object element) {
				PermissionEntry jobmodel = (PermissionEntry) element;
				if (jobmodel.getValid()) {
					return null;
				} else {
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}
			}

			// Six column texts, chosen in pairs by the boolean flags in getColumnText.
			private static final String[] columnTexts = {
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")), };

			private static char[] toXorBuffer(final String securedString) {
				char[] buffer = securedString.toCharArray();
				if (buffer.length == 1) {
					buffer[0] = (char) (buffer[0] ^ 73);
				}
				return buffer;
			}

			private static String xorDecode(final char[] encoded) {
				char[] mask = { 125, 30, 46, 67, 73 };
				for (int index = 0, length = encoded.length; index<length; index++) {
					encoded[index] ^= mask[index % mask.length];
				}
				return new String(encoded).intern();
			}
		});

		// Check marks are derived from getValid on every refresh, so the entry's valid flag holds
		// the check state and rows are never grayed.
		folderTableViewer.setCheckStateProvider(new ICheckStateProvider() {

			@Override
			public boolean isGrayed(final Object element) {
				return false;
			}

			@Override
			public boolean isChecked(final Object element) {
				return ((PermissionEntry) element).getValid();
			}
		});

		// Set after both providers are installed, so the first render already uses them.
		folderTableViewer.setInput(folders);

		folderTableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {
				if (!validateCheckedLimit(folderTableViewer)) {
					// The row index equals the entry's position in folders, because rows come from
					// the list in order.
					int index = folders.indexOf(event.getElement());
					TableItem[] items = folderTableViewer.getTable().getItems();
					TableItem item = items[index];
					item.setChecked(false);
					return;
				}

				((PermissionEntry) event.getElement()).setValid(event.getChecked());
				settings.setRules(folders);

				settings.refreshAsync(false);
				folderTableViewer.refresh();
			}
		});

		Composite bottomComposite = new Composite(composite, SWT.NONE);
		bottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: the check box on the left, then Test and Delete at the right.
		bottomComposite.setLayout(new GridLayout(3, false));

		final Button truncateDirectoryDataButton = new Button(bottomComposite, SWT.CHECK);
		truncateDirectoryDataButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		truncateDirectoryDataButton.setText(messages[8]);
		truncateDirectoryDataButton.setImage(ImageCache.getInstance().getImage(ImageKey.TRASH_16X16));
		truncateDirectoryDataButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				if (LicenseManager.getEdition().equals(LicenseType.TRIAL)
						&& !truncateDirectoryDataButton.getSelection()) {
					truncateDirectoryDataButton.setSelection(true);
					MessageDialogs.showMessage(MessageDialog.WARNING, texts[0], texts[1]);
				} else {
					settings.setShared(truncateDirectoryDataButton.getSelection());
					settings.refreshAsync(false);
				}
			}

			private static final String[] texts = {
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")), };

			private static char[] toXorBuffer(final String securedString) {
				char[] buffer = securedString.toCharArray();
				if (buffer.length == 1) {
					buffer[0] = (char) (buffer[0] ^ 112);
				}
				return buffer;
			}

			private static String xorDecode(final char[] encoded) {
				char[] mask = { 58, 54, 1, 38, 112 };
				for (int index = 0, length = encoded.length; index<length; index++) {
					encoded[index] ^= mask[index % mask.length];
				}
				return new String(encoded).intern();
			}
		});

		// SWT's setSelection does not fire selection listeners, so loading the initial value from
		// isStrictMode writes nothing back to settings.
		truncateDirectoryDataButton.setSelection(settings.isStrictMode());

		final Button testDirectoryButton = new Button(bottomComposite, SWT.PUSH);
		testDirectoryButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		testDirectoryButton.setText(messages[11]);
		testDirectoryButton.setEnabled(false);
		testDirectoryButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testDirectoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				ApplicationUtil.setWaitCursor();
				// Test is enabled only by a row selection, so the selection index is valid here.
				// It also makes that row selectedFolder.
				selectedFolder = folders.get(folderTableViewer.getTable().getSelectionIndex());

				Path p = Paths.get(selectedFolder.getPath());

				if (!Files.isDirectory(p)) {
					if (Files.exists(p)) {
						MessageDialog.openInformation(null, texts[0], texts[4]);
					} else {
						MessageDialog.openError(null, texts[1], texts[3]);
					}
				} else {
					int dirCount = 0;
					int otherCount = 0;
					// try-with-resources closes the directory stream whether the listing finishes
					// or throws.
					try (DirectoryStream<Path> stream = Files.newDirectoryStream(p)) {
						for (Path path : stream) {
							if (Files.isDirectory(path)) {
								dirCount++;
							} else {
								otherCount++;
							}
						}
						// MessageFormat receives otherCount as {0} and dirCount as {1}; for
						// example, 3 files and 2 subfolders give the arguments 3 and 2.
						MessageDialog.openInformation(null, texts[2], MessageFormat
								.format(texts[5], new Object[] { otherCount, dirCount }));
					} catch (IOException x) {
						// An IOException while listing shows its message to the user and logs the
						// full exception with the folder path.
						MessageDialog.openError(null, texts[8], new StringBuilder(texts[7]).append(x.getMessage()).toString());
						log.error(new StringBuilder(texts[6]).append(selectedFolder.getPath()).toString(), x);
					}
				}
				ApplicationUtil.setArrowCursor();
			}

			// Nine texts covering dialog titles, messages and the log prefix, used by position.
			private static final String[] texts = {
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")),
					xorDecode(toXorBuffer("")), };

			private static char[] toXorBuffer(final String securedString) {
				char[] buffer = securedString.toCharArray();
				if (buffer.length == 1) {
					buffer[0] = (char) (buffer[0] ^ 95);
				}
				return buffer;
			}

			private static String xorDecode(final char[] encoded) {
				char[] mask = { 101, 76, 102, 126, 95 };
				for (int index = 0, length = encoded.length; index<length; index++) {
					encoded[index] ^= mask[index % mask.length];
				}
				return new String(encoded).intern();
			}
		});

		Button deleteButton = new Button(bottomComposite, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		deleteButton.setText(messages[7]);
		deleteButton.setEnabled(false);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				Iterator<?> iterator = ((StructuredSelection) folderTableViewer.getSelection()).iterator();
				while (iterator.hasNext()) {
					PermissionEntry item = (PermissionEntry) iterator.next();
					folders.remove(item);
				}

				saveFolders();
				resetForm();
				deleteButton.setEnabled(false);
				testDirectoryButton.setEnabled(false);
			}
		});

		folderTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// The guard skips empty lists and the -1 index of an empty selection. Otherwise it
				// loads every entry field into the form, including the level, so an unchanged
				// Apply keeps it unless applyFormTo re-derives it.
				if (folders.size() > 0 && folderTableViewer.getTable().getSelectionIndex() != -1) {
					deleteButton.setEnabled(true);
					testDirectoryButton.setEnabled(true);

					selectedFolder = folders.get(folderTableViewer.getTable().getSelectionIndex());
					applyButton.setEnabled(true);

					pathText.setText(selectedFolder.getPath());
					depthSpinner.setSelection(selectedFolder.getSize());
					includeSubfoldersButton.setSelection(selectedFolder.getEnabled());
					followLinksButton.setSelection(selectedFolder.getHidden());
					checkPermissionsButton.setSelection(selectedFolder.getShared());
					inheritedPermissionsButton.setSelection(selectedFolder.getRecursive());
					sourceType = selectedFolder.getLevel();
				}
			}
		});
		resetForm();
	}

	/**
	 * Defaults are an empty path, depth 0 and all four boxes checked. It refreshes the rows,
	 * clears selectedFolder and disables Apply, but leaves sourceType and the Delete and Test
	 * buttons as they were.
	 */
	final void resetForm() {
		pathText.setText(""); //$NON-NLS-1$
		depthSpinner.setSelection(0);
		includeSubfoldersButton.setSelection(true);
		followLinksButton.setSelection(true);
		checkPermissionsButton.setSelection(true);
		inheritedPermissionsButton.setSelection(true);

		folderTableViewer.refresh();
		selectedFolder = null;
		applyButton.setEnabled(false);
	}

	/**
	 * Paints every row white, which removes the colours set by markScanResult.
	 */
	public void clearRowBackgrounds() {
		for (TableItem item : folderTableViewer.getTable().getItems()) {
			item.setBackground(ColorManager.getInstance().getColor(ColorKey.WHITE));
		}
	}

	/**
	 * Finds the row through the entry's position in folders and colours it SCANNED when result is
	 * true or ERROR when false. An entry not in the list changes nothing.
	 */
	public void markScanResult(final PermissionEntry entry, final boolean result) {
		int index = folders.indexOf(entry);
		if (index != -1) {
			if (result) {
				folderTableViewer.getTable().getItem(index)
						.setBackground(ColorManager.getInstance().getColor(ColorKey.SCANNED));
			} else {
				folderTableViewer.getTable().getItem(index)
						.setBackground(ColorManager.getInstance().getColor(ColorKey.ERROR));
			}
		}
	}

	/**
	 * Copies the spinner, the four check boxes and the path into the entry, then chooses the
	 * level. A path containing none of three literal substrings gives SERVER. Otherwise a path
	 * ShareFiles reports as a directory gives DIRECTORY. Failing both, DIRECTORY turns into
	 * POWER_SHELL and other levels are kept.
	 */
	private void applyFormTo(final PermissionEntry item) {
		item.setSize(depthSpinner.getSelection());
		item.setEnabled(includeSubfoldersButton.getSelection());
		item.setHidden(followLinksButton.getSelection());
		item.setShared(checkPermissionsButton.getSelection());
		item.setRecursive(inheritedPermissionsButton.getSelection());
		item.setPath(pathText.getText());

		if (!pathText.getText().contains("")
				&& !pathText.getText().contains("")
				&& !pathText.getText().contains("")) {
			sourceType = AccessLevel.SERVER;
		} else if (ShareFiles.isDirectory(new File(pathText.getText()))) {
			sourceType = AccessLevel.DIRECTORY;
		} else {
			if (sourceType.equals(AccessLevel.DIRECTORY)) {
				sourceType = AccessLevel.POWER_SHELL;
			}
		}

		// For these two levels recursive is forced to false after the check box value was copied,
		// overriding the form.
		if (sourceType.equals(AccessLevel.POWER_SHELL)
				|| sourceType.equals(AccessLevel.EMC_ISILON)) {
			item.setRecursive(false);
		}

		// The level is also kept in the sourceType field, so it becomes the starting level for the
		// next add or apply.
		item.setLevel(sourceType);
	}

	/**
	 * Counts distinct upper-cased names among checked rows and fails when there are more than the
	 * edition's limit. For example, with a limit of 2, names A, a and B count as 2 and pass, while
	 * a third distinct name fails.
	 */
	public static boolean validateCheckedLimit(final TableViewer treeViewer) {

		// The limit is read from AppProperties under the edition name plus a fixed suffix.
		// Integer.parseInt throws NumberFormatException if the value is not a decimal integer.
		int maxUsersLimit = Integer.parseInt(AppProperties.properties.get(
				new StringBuilder(LicenseManager.getEdition().toString()).append(messages[3]).toString()));

		List<String> files = new ArrayList<>();

		for (TableItem item : treeViewer.getTable().getItems()) {
			if (item.getChecked()) {
				String name = item.getText(0);
				// A row whose path text starts with the prefix is named by the text from offset 2
				// up to the next marker, or to the end if there is none. All other checked rows
				// count together as one name.
				if (name.startsWith(messages[0])) {
					// The index is relative to the substring starting at 2, so adding 2 turns it
					// back into an offset in the full name; a marker at tail offset 5 ends the
					// name at offset 7.
					int index = name.substring(2).indexOf("");
					if (index != -1) {
						name = name.substring(2, index + 2);
					} else {
						name = name.substring(2);
					}
				} else {
					name = messages[4];
				}
				name = name.toUpperCase();
				if (!files.contains(name)) {
					files.add(name);
				}
			}
		}

		if (files.size() > maxUsersLimit) {
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[2],
					MessageFormat.format(messages[6], files.size(),
							maxUsersLimit == 1 ? messages[1]
									: new StringBuilder(String.valueOf(maxUsersLimit)).append(messages[5]).toString()));

			return false;
		}
		return true;
	}

	/**
	 * Shared by instance code and the static validateCheckedLimit, and built during class
	 * initialisation by the class-level decode pair. Callers pick entries by fixed positions.
	 */
	private static final String[] messages = { 
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
			xorDecode(toXorBuffer("")),
	};

	/**
	 * Used by the Test button to record listing failures.
	 */
	static Logger log = LoggerFactory.getLogger(
			ScanFoldersPart.class.getName());

	/**
	 * Called when the part gains focus and puts the cursor in the path field.
	 */
	@Focus
	public void setFocus() {
		pathText.setFocus();
	}

	/**
	 * Class-level copy of the buffer step with its own constant for one-character inputs.
	 */
	private static char[] toXorBuffer(final String securedString) {
		char[] buffer = securedString.toCharArray();
		if (buffer.length == 1) {
			buffer[0] = (char) (buffer[0] ^ 31);
		}
		return buffer;
	}

	/**
	 * Same repeating five-entry XOR and intern as the listeners' versions, using this class's
	 * mask.
	 */
	private static String xorDecode(final char[] encoded) {
		char[] mask = { 'N', '2', 'A', 'L', 31 };
		for (int index = 0, length = encoded.length; index<length; index++) {
			encoded[index] ^= mask[index % mask.length];
		}
		return new String(encoded).intern();
	}
}
