/*
 * Builds an Eclipse E4 part that edits permission filters: a combo of saved permission filter
 * sets, save and delete buttons, include/exclude and union/intersect radios, a browse check box,
 * and nineteen allow/deny rows. The rows sit in the static permissionRows list in a fixed order,
 * and a row's list position is the number stored in a filter's value. Choosing a set loads its
 * filters into the shared FilterStore through replaceFilters and then redraws every row in
 * applyFilters. saveFilterSet writes the FilterStore filters back to a chosen or new set, and
 * MDirtyable tracks unsaved edits between these steps.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.FilterSetSelectionDialog;
import com.prilevan.permissionanalyzer.application.ImageComposite;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageRegistryHolder;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterPermissionPart {
	private static final Logger log = LoggerFactory.getLogger(FilterPermissionPart.class.getName());
	public static final String NONE_FILTER = unmaskString(toMaskedChars(""));
	Combo filterCombo;
	Button deleteButton;
	/**
	 * Combo index of the last filter set the user confirmed; replaceFilters selects it again when
	 * the user refuses to discard unsaved edits.
	 */
	int selectedIndex;
	/**
	 * Static, so every instance shares it; positions 0 to 12 hold the special rows and 13 to 18
	 * the simple rows, which lets code index straight into it.
	 */
	protected static java.util.List<PermissionFilterRow> permissionRows = new ArrayList<PermissionFilterRow>();
	/**
	 * Position of the full-permission row in permissionRows, where the simple rows begin; 13
	 * equals the number of special rows added before it.
	 */
	public static final int FULL_INDEX = 13;
	/**
	 * Static, so the buttons of the most recently created part replace any earlier ones.
	 */
	protected static Button intersectButton;
	protected static Button unionButton;
	Button browseButton;
	private Button includePermissionsButton;
	private Button excludePermissionsButton;
	/**
	 * Kept as fields only until createControls adds them to permissionRows; all later code reaches
	 * rows through that list.
	 */
	private PermissionFilterRow fullRow;
	private PermissionFilterRow modifyRow;
	private PermissionFilterRow writeRow;
	private PermissionFilterRow readExecuteRow;
	private PermissionFilterRow listFolderRow;
	private PermissionFilterRow readRow;
	private PermissionFilterRow specialRow0;
	private PermissionFilterRow specialRow1;
	private PermissionFilterRow specialRow2;
	private PermissionFilterRow specialRow3;
	private PermissionFilterRow specialRow4;
	private PermissionFilterRow specialRow5;
	private PermissionFilterRow specialRow6;
	private PermissionFilterRow specialRow7;
	private PermissionFilterRow specialRow8;
	private PermissionFilterRow specialRow9;
	private PermissionFilterRow specialRow10;
	private PermissionFilterRow specialRow11;
	private PermissionFilterRow specialRow12;
	
	@PostConstruct
	public void createControls(final Composite parent) {
		// The list is static, so without this a second part would append another nineteen rows and
		// every index from FULL_INDEX on would point at stale widgets.
		permissionRows.clear();
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// Scrollbars appear once the part is smaller than 390 by 900 pixels, since the content
		// expands to fill anything larger.
		scrolledComposite.setMinSize(390, 900);
	    scrolledComposite.setExpandHorizontal(true);
	    scrolledComposite.setExpandVertical(true);
	    scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		final Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);
		scrolledComposite.setContent(composite);

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.PERM_FILTER_HEADER_40X32));
		label.setText(texts[11]);
		stylingEngine.setClassname(label, texts[0]);
		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		label.setLayoutData(gd);

		
		CLabel filterSetLabel = new CLabel(composite, SWT.NONE);
		filterSetLabel.setText(texts[21]);
		filterSetLabel.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.SELECTION_16X16));
		gd = new GridData();
		filterSetLabel.setLayoutData(gd);
		
		Composite filterComposite = new Composite(composite, SWT.NONE);
		filterComposite.setLayout(new GridLayout(3, false));
		filterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		
		
		// Read-only, so the only items are the first entry added below followed by one entry per
		// filter set, in filterSets order; item index is therefore filterSets index plus one.
		filterCombo = new Combo(filterComposite, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		filterCombo.setLayoutData(gd);
		filterCombo.add(texts[20]);
		filterCombo.select(0);
		filterCombo.addSelectionListener(new SelectionAdapter() {
			// The listener holds its own copy of this text, built with its own helper methods
			// below rather than the outer class's.
			private final String noneFilter = unmaskString(toMaskedChars(""));

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Any other item is looked up by name; for this item only the delete button and
				// selectedIndex are reset, and the rows keep their state.
				if (!filterCombo.getItem(filterCombo.getSelectionIndex()).equals(noneFilter)) {
					selectFilterSet(getSelectedFilterSet());
				} else {
					deleteButton.setEnabled(false);
					selectedIndex = 0;
				}
			}

			// Turns the text into a char array, and when it is exactly one char long XORs that
			// char with the listener's own fixed value.
			private char[] toMaskedChars(String clearString) {
				char[] chars = clearString.toCharArray();
				if(chars.length == 1) {
					chars[0] = (char) (chars[0] ^ 0x68);
				}
				return chars;
			}

			// XORs each char in turn with the five keys, starting over after the fifth, and
			// returns the interned string; the array passed in is changed in place.
			private String unmaskString(char[] chars) {
				int[] keys = { 0x4A, 0x2D, 0x30, 0x14, 0x68 };
				for(int i = 0, len = chars.length; i < len; i++) {
					chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
				}
				return new String(chars).intern();
			}
		});

		try {
			// Only sets of the PERMISSION type are loaded; their order here fixes their order in
			// the combo.
			filterSets = FilterSet.findWhere(texts[15], FilterSet.FilterSetType.PERMISSION.ordinal());
			for (FilterSet filterSet : filterSets) {
				filterCombo.add(filterSet.getName());
			}
		} catch (DBException e) {
			// On a database error the combo keeps only its first entry and the part still builds.
			MessageDialogs.showMessage(SWT.ICON_ERROR, texts[1],
					texts[19] + e.getMessage());
		}
		
		Button saveButton = new Button(filterComposite, SWT.PUSH);
		saveButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.SAVE_16X16));
		saveButton.setToolTipText(texts[18]);
		saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				saveFilterSet();
			}
		});
		
		deleteButton = new Button(filterComposite, SWT.PUSH);
		deleteButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setToolTipText(texts[16]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			// This array hides the class's texts, so every texts[i] inside this listener refers to
			// these eight entries.
			private final String[] texts = new String[] {
				////[0]
				unmaskString(toMaskedChars("")),
				////[1]
				unmaskString(toMaskedChars("")),
				////[2]
				unmaskString(toMaskedChars("")),
				////[3]
				unmaskString(toMaskedChars("")),
				////[4]
				unmaskString(toMaskedChars("")),
				////[5]
				unmaskString(toMaskedChars("")),
				////[6]
				unmaskString(toMaskedChars("")),
				////[7]
				unmaskString(toMaskedChars(""))};

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Deletion goes ahead only after the user confirms the question that names the
				// selected set.
				if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), texts[0],
						texts[3] + getSelectedFilterSet().getName() + "")) {
					try {
						FilterSet filterSet = getSelectedFilterSet();
						StringBuilder sb = new StringBuilder();
						//Collect the reports that still use this filter set
						for(ReportFilterSet reportFilter : ReportFilterSet.findWhere(texts[4], filterSet.getId())) {
							// Each linked record is looked up by its getFilterId value, and its
							// name is added to the list of blockers.
							Report report = Report.findById(reportFilter.getFilterId());
							// texts[7] goes between names, so two blocking reports give "first" +
							// separator + "second" with no separator at the end.
							if(sb.length() > 0) {
								sb.append(texts[7]);
							}
							sb.append(report.getName());
						}
						// While any report still uses the set nothing is deleted, and the error
						// lists those reports.
						if(sb.length() > 0) {
							MessageDialog.openError(null, texts[1], texts[6] + sb.toString());
							return;
						}
						// The database row is removed first, so a DBException leaves both the list
						// and the combo unchanged.
						FilterSet.deleteById(filterSet.getId());
						filterSets.remove(filterSet);
						// Removes the combo item while it is still selected; reset then selects
						// index 0 and disables this button again.
						filterCombo.remove(filterCombo.getSelectionIndex());
						reset();
					} catch (DBException e) {
						MessageDialog.openError(null, texts[5], texts[2] + e.getMessage());
					}
				}
			}

			private char[] toMaskedChars(String clearString) {
				char[] chars = clearString.toCharArray();
				if(chars.length == 1) {
					chars[0] = (char) (chars[0] ^ 0x5e);
				}
				return chars;
			}

			private String unmaskString(char[] chars) {
				int[] keys = { 0x6b, 0x19, 0x46, 0x61, 0x5e };
				for(int i = 0, len = chars.length; i < len; i++) {
					chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
				}
				return new String(chars).intern();
			}
		});
		
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		// The section starts expanded, and its twistie lets the user fold away the mode controls.
		final Section filtersSection = new Section(composite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		filtersSection.setText(texts[14]);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent = 10;
		filtersSection.setLayoutData(gd);
		final Composite sectionClient = toolkit.createComposite(filtersSection, SWT.WRAP);
		GridLayout parentLayout = new GridLayout(1, false);
		parentLayout.horizontalSpacing = 20;
		sectionClient.setLayout(parentLayout);
		sectionClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Composite includeComposite = new Composite(sectionClient, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Negative indents pull the radio group up and left toward the section title.
		gd.verticalIndent = -10;
		gd.horizontalIndent = -5;
		includeComposite.setLayoutData(gd);
		GridLayout parentLayout2 = new GridLayout(1, false);
		includeComposite.setLayout(parentLayout2);

		includePermissionsButton = new Button(includeComposite, SWT.RADIO);
		includePermissionsButton.setText(texts[7]);
		
		includePermissionsButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.INCLUDE_PERMISSIONS_16X16));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		includePermissionsButton.setLayoutData(gd);
		includePermissionsButton.setSelection(true);
		includePermissionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Include and exclude only change the visible flag in the shared FilterStore;
				// applyFilters reads it back to set these radios.
				FilterStore.getInstance().getFlags(true).setVisible(true);
			}
		});
		excludePermissionsButton = new Button(includeComposite, SWT.RADIO);
		excludePermissionsButton.setText(texts[22]);
		excludePermissionsButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.EXCLUDE_PERMISSIONS_16X16));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 25;
		excludePermissionsButton.setLayoutData(gd);
		excludePermissionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FilterStore.getInstance().getFlags(true).setVisible(false);
			}
		});
		// Sets the flag directly because setSelection(true) above does not fire the selection
		// listener.
		FilterStore.getInstance().getFlags(true).setVisible(true);

		
		final Composite modeComposite = new Composite(sectionClient, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = -5;
		modeComposite.setLayoutData(gd);
		GridLayout parentLayout3 = new GridLayout(1, false);
		modeComposite.setLayout(parentLayout3);
		
		unionButton = new Button(modeComposite, SWT.RADIO);
		unionButton.setText(texts[23]);
		unionButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.SELECT_PERMISSIONS_UNION_16X16));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		unionButton.setLayoutData(gd);
		unionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Union passes false; intersect below passes true, so the flag is true only in
				// intersect mode.
				updateFilterMode(false);
			}
		});

		intersectButton = new Button(modeComposite, SWT.RADIO);
		intersectButton.setText(texts[5]);
		intersectButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.SELECT_PERMISSIONS_INTERSECT_16X16));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		intersectButton.setLayoutData(gd);
		intersectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFilterMode(true);
			}
		});
		
		
		browseButton = new Button(sectionClient, SWT.CHECK);
		browseButton.setImage(ImageRegistryHolder.getInstance().getImage(ImageKey.BROWSE_16X16));
		browseButton.setText(texts[8]);
		browseButton.setToolTipText(texts[9]);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
					// The check box state is copied into the enabled flag on every click, checked
					// or not.
					FilterStore.getInstance().getFlags(true).setEnabled(browseButton.getSelection());
			}
		});
		filtersSection.setClient(sectionClient);
		
		Composite permissionsArea = new Composite(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.verticalIndent = -10;
		permissionsArea.setLayoutData(gd);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		layout.marginBottom = 10;
		permissionsArea.setLayout(layout);
	
		Composite headerRow = new Composite(permissionsArea, SWT.NONE);
		headerRow.setLayout(new GridLayout(3, false));
		gd = new GridData();
		gd.heightHint = 30;
		headerRow.setLayoutData(gd);
		CLabel permissionsLabel = new CLabel(headerRow, SWT.NONE);
		permissionsLabel.setText(texts[3]);
		gd = new GridData();
		gd.widthHint = 240;
		permissionsLabel.setLayoutData(gd);
		stylingEngine.setClassname(permissionsLabel, texts[4]);


		// Clicking this header toggles allow on the full row and copies the new state to the
		// simple rows after it, positions 14 to 18.
		final ImageComposite allowImage = new ImageComposite(headerRow, ImageRegistryHolder.getInstance().getImage(ImageKey.ALLOW_20X20), 
				texts[13]);
		allowImage.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		allowImage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The full row is flipped first, and the loop then reads its new state, so the
				// other rows copy the full row rather than toggling one by one.
				permissionRows.get(FULL_INDEX).setAllowSelected(!permissionRows.get(FULL_INDEX).isAllowSelected(), true, true);
				for(int i = FULL_INDEX + 1; i < permissionRows.size(); i++) {
					permissionRows.get(i).setAllowSelected(permissionRows.get(FULL_INDEX).isAllowSelected(), true, true);
				}
			}
		});
		final ImageComposite denyImage = new ImageComposite(headerRow, ImageRegistryHolder.getInstance().getImage(ImageKey.DENY_20X20), 
				texts[12]);
		// Assumes ImageComposite already gave itself a GridData; any other layout data type would
		// fail this cast.
		gd = (GridData) denyImage.getLayoutData();
		gd.horizontalIndent = 25;
		denyImage.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		denyImage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				permissionRows.get(FULL_INDEX).setDenySelected(!permissionRows.get(FULL_INDEX).isDenySelected(), true, true);
				for(int i = FULL_INDEX + 1; i < permissionRows.size(); i++) {
					permissionRows.get(i).setDenySelected(permissionRows.get(FULL_INDEX).isDenySelected(), true, true);
				}
			}
		});
		
		// The fifth argument is the row's position in permissionRows; the simple rows count up
		// from FULL_INDEX, matching the order they are added below.
		fullRow = new PermissionFilterRow(permissionsArea, PermissionDisplay.describePermission(SimplePermission.FULL),
				PermissionDisplay.permissionIcon(SimplePermission.FULL), true, FULL_INDEX, SimplePermission.FULL, this);
		modifyRow = new PermissionFilterRow(permissionsArea, PermissionDisplay.describePermission(SimplePermission.MODIFY),
				PermissionDisplay.permissionIcon(SimplePermission.MODIFY), true, FULL_INDEX + 1, SimplePermission.MODIFY, this);
		writeRow = new PermissionFilterRow(permissionsArea, PermissionDisplay.describePermission(SimplePermission.WRITE),
				PermissionDisplay.permissionIcon(SimplePermission.WRITE), true, FULL_INDEX + 2, SimplePermission.WRITE, this);
		readExecuteRow = new PermissionFilterRow(permissionsArea, PermissionDisplay.describePermission(SimplePermission.READ_EXECUTE),
				PermissionDisplay.permissionIcon(SimplePermission.READ_EXECUTE), true, FULL_INDEX + 3, SimplePermission.READ_EXECUTE, this);
		listFolderRow = new PermissionFilterRow(permissionsArea, PermissionDisplay.describePermission(SimplePermission.LIST_FOLDER_CONTENT),
				PermissionDisplay.permissionIcon(SimplePermission.LIST_FOLDER_CONTENT), true, FULL_INDEX + 4, SimplePermission.LIST_FOLDER_CONTENT, this);
		readRow = new PermissionFilterRow(permissionsArea, PermissionDisplay.describePermission(SimplePermission.READ),
				PermissionDisplay.permissionIcon(SimplePermission.READ), true, FULL_INDEX + 5, SimplePermission.READ, this);
		
		
		// Second header row, for the thirteen special rows that fill positions 0 to 12.
		Composite headerRow2 = new Composite(permissionsArea, SWT.NONE);
		headerRow2.setLayout(new GridLayout(3, false));
		gd = new GridData();
		gd.heightHint = 30;
		gd.verticalIndent = 10;
		headerRow2.setLayoutData(gd);
		CLabel permissionsLabel2 = new CLabel(headerRow2, SWT.NONE);
		permissionsLabel2.setText(texts[2]);
		gd = new GridData();
		gd.widthHint = 240;
		permissionsLabel2.setLayoutData(gd);
		stylingEngine.setClassname(permissionsLabel2, texts[17]);

		final ImageComposite allowImage2 = new ImageComposite(headerRow2, ImageRegistryHolder.getInstance().getImage(ImageKey.ALLOW_20X20), 
				texts[10]);
		allowImage2.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		allowImage2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Same toggle as the simple header, with row 0 as the leader and rows 1 to 12
				// copying it; the loop stops before FULL_INDEX so the simple rows stay as they
				// are.
				permissionRows.get(0).setAllowSelected(!permissionRows.get(0).isAllowSelected(), true, true);
				for(int i = 1; i < FULL_INDEX; i++) {
					permissionRows.get(i).setAllowSelected(permissionRows.get(0).isAllowSelected(), true, true);
				}
			}
		});
		final ImageComposite denyImage2 = new ImageComposite(headerRow2, ImageRegistryHolder.getInstance().getImage(ImageKey.DENY_20X20), 
				texts[6]);
		gd = (GridData) denyImage2.getLayoutData();
		gd.horizontalIndent = 25;
		denyImage2.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		denyImage2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				permissionRows.get(0).setDenySelected(!permissionRows.get(0).isDenySelected(), true, true);
				for(int i = 1; i < FULL_INDEX; i++) {
					permissionRows.get(i).setDenySelected(permissionRows.get(0).isDenySelected(), true, true);
				}
			}
		});
	
		// Special rows pass null instead of a SimplePermission, and their index doubles as the
		// number given to describeSpecial and specialIcon.
		specialRow0 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(0, false, null),
				PermissionDisplay.specialIcon(0, false, true), true, 0, null, this);
		specialRow1 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(1, false, null),
				PermissionDisplay.specialIcon(1, false, true), true, 1, null, this);
		specialRow2 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(2, false, null),
				PermissionDisplay.specialIcon(2, false, true), true, 2, null, this);
		specialRow3 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(3, false, null),
				PermissionDisplay.specialIcon(3, false, true), true, 3, null, this);
		specialRow4 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(4, false, null),
				PermissionDisplay.specialIcon(4, false, true), true, 4, null, this);
		specialRow5 =new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(5, false, null),
				PermissionDisplay.specialIcon(5, false, true), true, 5, null, this);
		specialRow6 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(6, false, null),
				PermissionDisplay.specialIcon(6, false, true), true, 6, null, this);
		specialRow7 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(7, false, null),
				PermissionDisplay.specialIcon(7, false, true), true, 7, null, this);
		specialRow8 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(8, false, null),
				PermissionDisplay.specialIcon(8, false, true), true, 8, null, this);
		specialRow9 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(9, false, null),
				PermissionDisplay.specialIcon(9, false, true), true, 9, null, this);
		specialRow10 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(10, false, null),
				PermissionDisplay.specialIcon(10, false, true), true, 10, null, this);
		specialRow11 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(11, false, null),
				PermissionDisplay.specialIcon(11, false, true), true, 11, null, this);
		specialRow12 = new PermissionFilterRow(permissionsArea, PermissionDisplay.describeSpecial(12, false, null),
				PermissionDisplay.specialIcon(12, false, true), true, 12, null, this);
		// The special rows must be added before fullRow so that list positions match the indexes
		// given to the constructors and stored in filter values.
		permissionRows.add(specialRow0);
		permissionRows.add(specialRow1);
		permissionRows.add(specialRow2);
		permissionRows.add(specialRow3);
		permissionRows.add(specialRow4);
		permissionRows.add(specialRow5);
		permissionRows.add(specialRow6);
		permissionRows.add(specialRow7);
		permissionRows.add(specialRow8);
		permissionRows.add(specialRow9);
		permissionRows.add(specialRow10);
		permissionRows.add(specialRow11);
		permissionRows.add(specialRow12);
		permissionRows.add(fullRow);
		permissionRows.add(modifyRow);
		permissionRows.add(writeRow);
		permissionRows.add(readExecuteRow);
		permissionRows.add(listFolderRow);
		permissionRows.add(readRow);

		// Union is the default mode; updateFilterMode is called directly because setSelection does
		// not fire its listener.
		unionButton.setSelection(true);
		updateFilterMode(false);
		// Cleared last because updateFilterMode marks the part dirty, and a new part should start
		// clean.
		dirtyable.setDirty(false);
	}
	
	/**
	 * Finds the set whose name equals the selected combo text and loads it before returning it;
	 * returns null when no name matches, as for the combo's first entry.
	 */
	public FilterSet getSelectedFilterSet() {
		String selectedFilterSet = filterCombo.getItem(filterCombo.getSelectionIndex());
		for(FilterSet filterSet : filterSets) {
			if(filterSet.getName().equals(selectedFilterSet)) {
				try {
					filterSet.load();
				} catch (DBException e) {
					// A failed load is logged and shown, but the set is still returned with
					// whatever it held before.
					log.error(texts[28] + filterSet.getName(), e);
					MessageDialogs.showMessage(SWT.ICON_ERROR, texts[26],
							texts[29] + filterSet.getName() + texts[27] + e.getMessage());
				}			
				return filterSet;
			}
		}
		return null;
	}

	/**
	 * Redraws the whole panel from the shared FilterStore: rows are cleared, radios and check box
	 * are set from the flags, and then each stored filter selects its row.
	 */
	private void applyFilters() {
		//Clear all rows before applying the stored filters
		for(PermissionFilterRow row : permissionRows) {
			// The false arguments stop these resets from spreading to other rows, unlike the
			// header clicks, which pass true.
			row.setAllowSelected(false, false, false);
			row.setDenySelected(false, false, false);
		}
		FilterFlags flags = FilterStore.getInstance().getFlags(true);
		// A true selected flag means intersect mode, so union shows the opposite.
		unionButton.setSelection(!flags.getSelected());
		intersectButton.setSelection(flags.getSelected());
		includePermissionsButton.setSelection(flags.getVisible());
		excludePermissionsButton.setSelection(!flags.getVisible());
		browseButton.setSelection(flags.getEnabled());
		for(Filter filter : FilterStore.getInstance().getFilters()){
			if(filter.getType().equals(Filter.FilterType.PERMISSION_ALLOW)){
				// The filter value must parse to a row position from 0 to 18; any other value
				// throws here and stops the loop partway.
				PermissionFilterRow row = permissionRows.get(Integer.parseInt(filter.getValue()));
				row.setAllowSelected(true, false, false);
			}
			if(filter.getType().equals(Filter.FilterType.PERMISSION_DENY)){
				PermissionFilterRow row = permissionRows.get(Integer.parseInt(filter.getValue()));
				row.setDenySelected(true, false, false);
			}
		}
		// Returns the combo to its first entry; selectFilterSet then selects the matching set
		// again after this returns.
		filterCombo.select(0);
		// Applying stored filters is not an edit, so the part ends clean even though the row
		// setters ran.
		dirtyable.setDirty(false);
	}
	
	/**
	 * The argument is true for intersect and false for union, and any mode change counts as an
	 * unsaved edit.
	 */
	private void updateFilterMode(boolean enabled) {
		dirtyable.setDirty(true);
		FilterStore.getInstance().getFlags(true).setSelected(enabled);
		// Only row 0 is re-synced, for allow and then deny, with its current selection; what
		// syncSelection does with the new mode is up to the row.
		permissionRows.get(0).syncSelection(true, permissionRows.get(0).isAllowSelected());
		permissionRows.get(0).syncSelection(false, permissionRows.get(0).isDenySelected());
	}

	/**
	 * Puts the whole panel back to its default state: no set selected, union, include, browse off,
	 * and every row allowed and denied.
	 */
	public void reset() {
		//Put all rows in default state
		filterCombo.select(0);
		deleteButton.setEnabled(false);
		selectedIndex = 0;
		unionButton.setSelection(true);
		intersectButton.setSelection(false);
		includePermissionsButton.setSelection(true);
		excludePermissionsButton.setSelection(false);
		browseButton.setSelection(false);
		// Called directly because the setSelection calls above do not fire the radio listeners; it
		// also writes the selected flag back to false.
		updateFilterMode(false);
		// Written directly for the same reason; the exclude radio's listener never runs here.
		FilterStore.getInstance().getFlags(true).setVisible(true);
		for(int i = 0; i < permissionRows.size(); i++) {
			// Passing true lets each row propagate its change, and every row ends selected for
			// both allow and deny.
			permissionRows.get(i).setAllowSelected(true, true, true);
			permissionRows.get(i).setDenySelected(true, true, true);
		}
		// Cleared after updateFilterMode and the row updates, which may mark the part dirty.
		dirtyable.setDirty(false);
	}
	
	/**
	 * Filter sets in the same order as combo items 1 onward; delete and save keep the two in step.
	 */
	List<FilterSet> filterSets = new ArrayList<FilterSet>();
	@Inject
	private IStylingEngine stylingEngine;
	@Inject
	MDirtyable dirtyable;

	/**
	 * Returns false for a null set, a load error, or when the user keeps unsaved edits; only on
	 * success does it enable delete and select the set's combo item.
	 */
	public boolean selectFilterSet(FilterSet filterSet) {
		boolean replaced = false;
		if (filterSet != null) {
			try {
				filterSet.load();
				replaced = replaceFilters(filterSet.getFilters());
			} catch (DBException e) {
				MessageDialogs.showMessage(SWT.ICON_ERROR, texts[25],
					texts[24] + e.getMessage());
			}
		}
		if(replaced) {
			deleteButton.setEnabled(true);
			for(int i = 0; i < filterCombo.getItemCount(); i++) {
				// Matches ignoring case, so the first item whose name differs only in case is the
				// one selected and stored in selectedIndex.
				if(filterCombo.getItem(i).equalsIgnoreCase(filterSet.getName())) {
					filterCombo.select(i);
					selectedIndex = i;
					return replaced;
				}
			}
		}
		return replaced;
	}
	
	public boolean replaceFilters(List<Filter> filters) {
		// With no unsaved edits the filters are replaced without asking.
		if(dirtyable.isDirty() && 
				!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), texts[35], 
						texts[36])) {
			// Declining puts the combo back on the last confirmed item, so the combo does not show
			// a set whose filters were never loaded.
			filterCombo.select(selectedIndex);
			return false;
		}
		// The FilterStore list is refilled in place, so anything else that holds it sees the new
		// filters.
		FilterStore.getInstance().getFilters().clear();
		FilterStore.getInstance().getFilters().addAll(filters);
		applyFilters();
		return true;
	}

	@Persist
	final void saveFilterSet() {
		try {
			// Stays -1 when the combo text equals texts[31]; otherwise it is the selected set's
			// index, which the dialog receives.
			int index = -1;
			if (!filterCombo.getText().equals(texts[31])) {
				FilterSet filterSet = getSelectedFilterSet();
				index = filterSets.indexOf(filterSet);
			}
			FilterSetSelectionDialog dialog = new FilterSetSelectionDialog(Display.getCurrent().getActiveShell(), 
					filterSets, index, texts[32]);
			// OK overwrites the chosen existing set, a result of 3 creates a new one, and any
			// other result cancels with nothing saved.
			int answer = dialog.open();
			FilterSet filterSet;
			if (answer == Window.OK) {
				filterSet = dialog.getSelectedFilterSet();
				// The chosen set's stored filters are deleted first, and its in-memory list is
				// emptied, so the save replaces them rather than adding to them.
				Filter.deleteWhere(texts[33], filterSet.getId());
				filterSet.setFilters(new ArrayList<Filter>());
			} else if(answer != 3)
				return;
			else {
				//Create new filter set
				filterSet = dialog.getSelectedFilterSet();
				// A new set is typed as PERMISSION so that the findWhere query in createControls
				// loads it next time.
				filterSet.setType(FilterSet.FilterSetType.PERMISSION);
				filterSet.setFilters(new ArrayList<Filter>());
				// Saved before the loop, which reads filterSet.getId() for each filter.
				filterSet.save();
				filterSets.add(filterSet);
				// Added to both filterSets and the combo, so the offset of one between them still
				// holds.
				filterCombo.add(filterSet.getName());
			}
			for (Filter filter : FilterStore.getInstance().getFilters()) {
				// Each FilterStore filter has its id cleared and is pointed at this set before it
				// is saved, and the same object is then added to the set's list.
				filter.setId((Integer)null);
				filter.setFilterSetId(filterSet.getId());
				filter.save();
				filterSet.getFilters().add(filter);
			}
			int selected = filterSets.indexOf(filterSet);
			// Plus one skips the combo's first entry; for example a set at filterSets index 2 is
			// combo item 3.
			filterCombo.select(selected + 1);
			deleteButton.setEnabled(true);
			// The panel matches the saved set now, so later set changes do not ask first.
			dirtyable.setDirty(false);
		} catch (DBException e) {
			MessageDialog.openError(null, texts[34],
					texts[30] + e.getMessage());
		}
	}

	/**
	 * Turns the text into a char array and, when it is exactly one char long, XORs that char with
	 * the class's fixed value.
	 */
	private static char[] toMaskedChars(String clearString) {
		char[] chars = clearString.toCharArray();
		if(chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x2b);
		}
		return chars;
	}
	
	/**
	 * XORs each char with the five keys in turn, starting over after the fifth, and returns the
	 * interned string; it changes the array passed in.
	 */
	private static String unmaskString(char[] chars) {
		int[] keys = { 0x68, 0x58, 0x60, 0x18, 0x2b };
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
		}
		return new String(chars).intern();
	}

	/**
	 * The class's UI texts, read by index across the part; the delete listener uses its own
	 * eight-entry array instead.
	 */
	private static final String[] texts = new String[] {
		////[0]
    	unmaskString(toMaskedChars("")),
    	////[1]
    	unmaskString(toMaskedChars("")),
    	////[2]
    	unmaskString(toMaskedChars("")),
    	////[3]
    	unmaskString(toMaskedChars("")),
    	////[4]
    	unmaskString(toMaskedChars("")),
    	////[5]
    	unmaskString(toMaskedChars("")),
    	////[6]
    	unmaskString(toMaskedChars("")),
    	////[7]
    	unmaskString(toMaskedChars("")),
    	////[8]
    	unmaskString(toMaskedChars("")),
    	////[9]
    	unmaskString(toMaskedChars("")),
    	////[10]
    	unmaskString(toMaskedChars("")),
    	////[11]
    	unmaskString(toMaskedChars("")),
    	////[12]
    	unmaskString(toMaskedChars("")),
    	////[13]
    	unmaskString(toMaskedChars("")),
    	////[14]
    	unmaskString(toMaskedChars("")),
    	////[15]
    	unmaskString(toMaskedChars("")),
    	////[16]
    	unmaskString(toMaskedChars("")),
    	////[17]
    	unmaskString(toMaskedChars("")),
    	////[18]
    	unmaskString(toMaskedChars("")),
    	////[19]
    	unmaskString(toMaskedChars("")),
    	////[20]
    	unmaskString(toMaskedChars("")),
    	////[21]
    	unmaskString(toMaskedChars("")),
    	////[22]
    	unmaskString(toMaskedChars("")),
    	////[23]
    	unmaskString(toMaskedChars("")),
    	////[24]
    	unmaskString(toMaskedChars("")),
    	////[25]
    	unmaskString(toMaskedChars("")),
    	////[26]
    	unmaskString(toMaskedChars("")),
    	////[27]
    	unmaskString(toMaskedChars("")),
    	////[28]
    	unmaskString(toMaskedChars("")),
    	////[29]
    	unmaskString(toMaskedChars("")),
    	////[30]
    	unmaskString(toMaskedChars("")),
    	////[31]
    	unmaskString(toMaskedChars("")),
    	////[32]
    	unmaskString(toMaskedChars("")),
    	////[33]
    	unmaskString(toMaskedChars("")),
    	////[34]
    	unmaskString(toMaskedChars("")),
    	////[35]
    	unmaskString(toMaskedChars("")),
    	////[36]
    	unmaskString(toMaskedChars(""))
    };
}
