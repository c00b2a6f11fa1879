/*
 * Builds and runs an Eclipse e4 view for editing folder filters. createControls lays out several
 * controls: a combo of saved folder filter sets with save and delete buttons, four flag
 * checkboxes, buttons to search, add wildcards and delete rows, and a one-column table bound to
 * ApplicationContext's shared filter list. The listeners reach back into the part's
 * package-visible fields. selectFilterSet and setFilters load a saved set into the shared list,
 * refreshControls copies the shared flags back into the checkboxes, and save writes the shared
 * filters into a chosen or new set. The MDirtyable flag tracks unsaved edits and decides whether
 * replacing the filters needs confirmation.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FilterSetSelectionDialog;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterFolderPart {
	/**
	 * Built once at class initialization by passing the constant through toXorChars and then
	 * xorToString, as every string table in the part is.
	 */
	public static final String	PART_TITLE	= xorToString(toXorChars(""));

	/**
	 * Texts are picked by index throughout the class, up to index 35, so inserting or reordering
	 * entries shifts every label, dialog and query text that uses them.
	 */
	private static final String[]	messages	= { xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")),
			xorToString(toXorChars("")) };

	private static final Logger		LOGGER		= LoggerFactory.getLogger(FilterFolderPart.class
															.getName());

	/**
	 * Saved folder sets in combo order: combo index 0 is the placeholder, so set i sits at combo
	 * index i + 1. Delete keeps this by removing from both, save by appending to both, and save
	 * relies on it when reselecting.
	 */
	List<FilterSet>					filterSets	= new ArrayList<>();

	@Inject
	private IStylingEngine			stylingEngine;

	/**
	 * Injected by e4; true means the shared filters or flags changed since the last load, reset or
	 * save.
	 */
	@Inject
	MDirtyable						dirtyable;

	TableViewer						filterViewer;
	Combo							folderCombo;
	Button							folderCheckBox;
	Button							fileReadCheckBox;
	Button							inheritanceCheckBox;
	Button							invertCheckBox;
	Button							deleteButton;
	/**
	 * Combo index of the last loaded set, restored when the user declines to drop unsaved changes.
	 */
	int								selectedIndex;

	@PostConstruct
	public void createControls(Composite composite) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		// Below 350 by 500 pixels the content scrolls instead of shrinking.
		scrolledComposite.setMinSize(350, 500);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite informationComposite = new Composite(scrolledComposite, SWT.NONE);
		informationComposite.setLayout(new GridLayout(1, false));
		informationComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		scrolledComposite.setContent(informationComposite);

		CLabel headerLabel = new CLabel(informationComposite, SWT.NONE);
		headerLabel.setImage(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_FILTER_HEADER_40X32));
		headerLabel.setText(messages[18]);
		stylingEngine.setClassname(headerLabel, messages[11]);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		headerLabel.setLayoutData(gd);

		CLabel selectionLabel = new CLabel(informationComposite, SWT.NONE);
		selectionLabel.setText(messages[7]);
		selectionLabel.setImage(ImageCache.getInstance().getDescriptor(ImageKey.SELECTION_16X16));

		Composite controlComposite = new Composite(informationComposite, SWT.NONE);
		controlComposite.setLayout(new GridLayout(3, false));
		controlComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		folderCombo = new Combo(controlComposite, SWT.READ_ONLY);
		GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
		folderCombo.setLayoutData(comboData);
		// Entry 0 is the placeholder that stands for no saved set, and the combo listener treats
		// it specially.
		folderCombo.add(messages[19]);
		folderCombo.select(0);
		folderCombo.addSelectionListener(new FilterFolderPart$1(this));

		try {
			// Only sets of the FOLDER type are loaded, by passing its ordinal to the query in
			// entry 21. On a database error the combo keeps just the placeholder and an error
			// dialog is shown.
			filterSets = FilterSet.findWhere(messages[21], FilterSet.FilterSetType.FOLDER.ordinal());
			for (FilterSet filterSet : filterSets) {
				folderCombo.add(filterSet.getName());
			}
		} catch (DBException e1) {
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[12], messages[20]
					+ e1.getMessage());
		}

		Button saveButton = new Button(controlComposite, SWT.PUSH);
		saveButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.SAVE_16X16));
		saveButton.setToolTipText(messages[17]);
		saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new FilterFolderPart$2(this));

		deleteButton = new Button(controlComposite, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
		deleteButton.setToolTipText(messages[23]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// Delete stays disabled until a saved set is loaded or saved.
		deleteButton.setEnabled(false);

		deleteButton.addSelectionListener(new FilterFolderPart$3(this));

		FormToolkit toolkit = new FormToolkit(composite.getDisplay());
		Section checkboxSection = new Section(informationComposite, Section.TITLE_BAR | Section.TWISTIE
				| Section.EXPANDED);
		checkboxSection.setText(messages[13]);
		GridData checkboxData = new GridData(GridData.FILL_HORIZONTAL);
		checkboxData.verticalIndent = 10;
		checkboxSection.setLayoutData(checkboxData);

		Composite checkboxComposite = toolkit.createComposite(checkboxSection, SWT.WRAP);
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 20;
		checkboxComposite.setLayout(layout);
		checkboxComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		CLabel checkboxLabel = new CLabel(checkboxComposite, SWT.NONE);
		checkboxLabel.setText(messages[27]);

		folderCheckBox = new Button(checkboxComposite, SWT.CHECK);
		folderCheckBox.setImage(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_20X20));
		folderCheckBox.setToolTipText(messages[9]);

		folderCheckBox.addSelectionListener(new FilterFolderPart$4(this));
		// Setting the selection in code does not fire SWT selection listeners, so the shared flag
		// is set to match by hand on the next line.
		folderCheckBox.setSelection(true);
		ApplicationContext.getInstance().getFilterFlags(true).setTertiaryFlagA(true);

		fileReadCheckBox = new Button(checkboxComposite, SWT.CHECK);
		fileReadCheckBox.setImage(ImageCache.getInstance().getDescriptor(ImageKey.FILE_TXT_READ_20X20));
		fileReadCheckBox.setToolTipText(messages[24]);

		fileReadCheckBox.addSelectionListener(new FilterFolderPart$5(this));
		fileReadCheckBox.setSelection(true);
		ApplicationContext.getInstance().getFilterFlags(true).setTertiaryFlagB(true);

		// This box and the invert box start unchecked, and flags C and D are not written here;
		// they change only when a box is toggled, resetFilters runs or a set is loaded.
		inheritanceCheckBox = new Button(checkboxComposite, SWT.CHECK);
		inheritanceCheckBox.setImage(ImageCache.getInstance().getDescriptor(ImageKey.BLOCK_ACL_INHERITANCE_24X24));
		inheritanceCheckBox.setText(messages[14]);
		inheritanceCheckBox.setToolTipText(messages[10]);
		GridData checkboxGridData = new GridData(GridData.FILL_HORIZONTAL);
		checkboxGridData.horizontalSpan = 3;
		checkboxGridData.verticalIndent = 5;
		inheritanceCheckBox.setLayoutData(checkboxGridData);

		inheritanceCheckBox.addSelectionListener(new FilterFolderPart$6(this));

		invertCheckBox = new Button(checkboxComposite, SWT.CHECK);
		invertCheckBox.setImage(ImageCache.getInstance().getDescriptor(ImageKey.INVERT_FOLDERS_24X24));
		invertCheckBox.setText(messages[16]);
		invertCheckBox.setToolTipText(messages[25]);
		GridData invertGridData = new GridData(GridData.FILL_HORIZONTAL);
		invertGridData.horizontalSpan = 3;
		invertGridData.verticalIndent = 5;
		invertCheckBox.setLayoutData(invertGridData);

		invertCheckBox.addSelectionListener(new FilterFolderPart$7(this));

		checkboxSection.setClient(checkboxComposite);

		Composite buttonComposite = new Composite(informationComposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(4, false));
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		CLabel filterLabel = new CLabel(buttonComposite, SWT.NONE);
		filterLabel.setText(messages[28]);
		stylingEngine.setClassname(filterLabel, messages[22]);
		GridData filterData = new GridData(SWT.LEFT, SWT.BOTTOM, true, false);
		filterLabel.setLayoutData(filterData);

		Button searchButton = new Button(buttonComposite, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.SEARCH_16X16));
		searchButton.setToolTipText(messages[8]);
		searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		searchButton.addSelectionListener(new FilterFolderPart$8(this));

		Button addWildcardButton = new Button(buttonComposite, SWT.PUSH);
		addWildcardButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.ADD_WILDCARD_16X16));
		addWildcardButton.setToolTipText(messages[6]);
		addWildcardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addWildcardButton.addSelectionListener(new FilterFolderPart$9(this));

		Button deleteRecordsButton = new Button(buttonComposite, SWT.PUSH);
		deleteRecordsButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
		deleteRecordsButton.setToolTipText(messages[15]);
		deleteRecordsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteRecordsButton.addSelectionListener(new FilterFolderPart$10(this));

		filterViewer = new TableViewer(informationComposite, SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		GridData filterData2 = new GridData(GridData.FILL_BOTH);
		filterViewer.getTable().setLayoutData(filterData2);
		final TableViewerColumn column = new TableViewerColumn(filterViewer, SWT.NONE);

		/** Keep the single column as wide as the table */
		filterViewer.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				column.getColumn().setWidth(filterViewer.getTable().getClientArea().width);
			}
		});

		filterViewer.setContentProvider(new FilterFolderPart$12(this));

		filterViewer.setLabelProvider(new FilterFolderPart$13(this));
		// The table's input is the shared list object itself, so edits made to that list appear
		// after a refresh.
		filterViewer.setInput(ApplicationContext.getInstance().getFilters());

		/**
		 * Add context menu items for the filter viewer.
		 */
		MenuManager menuManager = new MenuManager(messages[26]);
		// Items are cleared before each showing so the menu listener can rebuild them for the
		// current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new FilterFolderPart$14(this));

		final Menu filterMenu = menuManager.createContextMenu(filterViewer.getTable());
		filterViewer.getTable().setMenu(filterMenu);
	}

	/**
	 * Loads and returns the filter set chosen in the combo, or null if none matches.
	 */
	public FilterSet getSelectedFilterSet() {
		// Matches by exact name, so the first set with the combo's text wins and the placeholder
		// yields null. A load failure is logged and shown, but the unloaded set is still returned.
		String selectedFilterSetName = folderCombo.getItem(folderCombo.getSelectionIndex());
		for (FilterSet filterSet : filterSets) {
			if (filterSet.getName()
					.equals(selectedFilterSetName)) {
				try {
					filterSet.load();
				} catch (DBException e1) {
					LOGGER.error(messages[5] + filterSet.getName(), e1);
					UserDialogs.showMessage(SWT.ICON_ERROR, messages[2], messages[3] + filterSet.getName()
							+ messages[4] + e1.getMessage());
				}
				return filterSet;
			}
		}
		return null;
	}

	/**
	 * Reset all filters and control values
	 */
	public void resetFilters() {
		// Clears in place the list the table is bound to, then restores the default flags: A and B
		// on, C and D off.
		ApplicationContext.getInstance().getFilters().clear();

		FilterFlags flags = ApplicationContext.getInstance().getFilterFlags(true);
		flags.setTertiaryFlagA(true);
		flags.setTertiaryFlagB(true);
		flags.setTertiaryFlagC(false);
		flags.setTertiaryFlagD(false);

		refreshControls();
		// Runs after refreshControls has selected the placeholder, because no set is loaded any
		// more.
		deleteButton.setEnabled(false);
	}

	/**
	 * Loads the given set and copies its filters into the shared list. It returns false for null,
	 * on a database error, or when the user keeps unsaved changes. On success it enables delete
	 * and selects the combo entry whose text equals the set's name ignoring case, and records that
	 * index.
	 */
	public boolean selectFilterSet(FilterSet filterSet) {
		boolean load = false;
		if (filterSet != null) {
			try {
				filterSet.load();
				load = setFilters(filterSet.getFilters());
			} catch (DBException e1) {
				UserDialogs.showMessage(SWT.ICON_ERROR, messages[35], messages[34]
						+ e1.getMessage());
			}
		}
		if (load) {
			deleteButton.setEnabled(true);
			// refreshControls inside setFilters has just selected index 0, so this loop moves the
			// selection back to the loaded set.
			for (int index = 0; index < folderCombo.getItemCount(); index++) {
				if (folderCombo.getItem(index)
						.equalsIgnoreCase(filterSet.getName())) {
					folderCombo.select(index);
					selectedIndex = index;
					break;
				}
			}
		}
		return load;
	}

	/**
	 * Replaces the current filters, asking first if there are unsaved changes.
	 */
	public boolean setFilters(List<Filter> filters) {
		// Declining the question restores the previous combo selection and leaves the shared list
		// untouched.
		if (dirtyable.isDirty()) {
			if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), messages[0], messages[1])) {
				folderCombo.select(selectedIndex);
				return false;
			}
		}

		// The list is cleared and refilled in place rather than replaced, because the table's
		// input is this same list object.
		ApplicationContext.getInstance().getFilters().clear();
		ApplicationContext.getInstance().getFilters().addAll(filters);

		refreshControls();

		return true;
	}

	/**
	 * Syncs the table and the four checkboxes with the shared list and flags, then selects the
	 * placeholder and clears dirty. Callers that loaded a set must reselect it afterwards, as
	 * selectFilterSet does.
	 */
	private void refreshControls() {
		filterViewer.refresh();

		FilterFlags filterFlags = ApplicationContext.getInstance().getFilterFlags(true);
		folderCheckBox.setSelection(filterFlags.isTertiaryFlagA());
		fileReadCheckBox.setSelection(filterFlags.isTertiaryFlagB());
		inheritanceCheckBox.setSelection(filterFlags.isTertiaryFlagC());
		invertCheckBox.setSelection(filterFlags.isTertiaryFlagD());

		folderCombo.select(0);
		dirtyable.setDirty(false);
	}

	/**
	 * Saves the filter set.
	 */
	@Persist
	final void save() {
		// Called by e4 on save. It asks through FilterSetSelectionDialog which set to write into,
		// preselecting the loaded one. Return code 0 overwrites an existing set by first deleting
		// its stored filters. Code 3 creates and saves a new FOLDER set and appends it to the list
		// and combo. Any other code cancels. Each shared filter is then saved under the set's id.
		try {
			// -1 tells the dialog nothing is preselected; it stays so when the combo text equals
			// entry 30.
			int currentFilterSetIndex = -1;
			String selectedFilterText = folderCombo.getText();
			if (!selectedFilterText.equals(messages[30])) {
				FilterSet selectedFilterSet = getSelectedFilterSet();
				currentFilterSetIndex = filterSets.indexOf(selectedFilterSet);
			}

			FilterSetSelectionDialog sd = new FilterSetSelectionDialog(Display.getCurrent().getActiveShell(), filterSets, currentFilterSetIndex, messages[29]);

			int returnCode = sd.open();
			FilterSet selectedFilterSet = null;
			if (returnCode == 0) {
				selectedFilterSet = sd.getResult();
				// Stored filters carrying the chosen set's id are deleted first, so rewriting the
				// set does not keep its old rows beside the new ones.
				Filter.deleteWhere(messages[32], selectedFilterSet.getId());
				selectedFilterSet.setFilters(new ArrayList<Filter>());

			} else if (returnCode == 3) {
				/** Insert Brand New FilterSet */
				selectedFilterSet = sd.getResult();
				selectedFilterSet.setType(FilterSet.FilterSetType.FOLDER);
				selectedFilterSet.setFilters(new ArrayList<Filter>());
				selectedFilterSet.save();
				filterSets.add(selectedFilterSet);
				folderCombo.add(selectedFilterSet.getName());
			} else {
				return;
			}
			List<Filter> filters = ApplicationContext.getInstance().getFilters();
			for (Filter filter : filters) {
				// Each shared filter has its id cleared and is reassigned to the target set before
				// saving, and the same objects are then added to the set's own list.
				filter.setId(null);
				filter.setFilterSetId(selectedFilterSet.getId());
				filter.save();
				selectedFilterSet.getFilters().add(filter);
			}
			int viewIndex = filterSets.indexOf(selectedFilterSet);
			// The filterSets index plus one gives the combo index because the placeholder holds
			// index 0; for example, the set at index 2 is selected as combo entry 3.
			folderCombo.select(viewIndex + 1);
			deleteButton.setEnabled(true);
			dirtyable.setDirty(false);
		} catch (DBException e1) {
			// A database failure at any step leaves the dirty flag unchanged, and anything already
			// written stays written.
			MessageDialog.openError(null, messages[33], messages[31]
					+ e1.getMessage());
		}
	}

	@Focus
	public void setFocus() {
		filterViewer.getTable().setFocus();
	}

	/** Reverses the XOR encoding of a string constant (first step). */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// A one-character input gets an extra XOR before the positional pass in xorToString.
		if (chars.length == 1) {
			chars[0] ^= 0x18;
		}
		return chars;
	}

	/** Reverses the XOR encoding of a string constant (second step). */
	private static String xorToString(char[] ca) {
		// Each char is XORed with a key chosen by its index mod 5 and the result is interned; the
		// static tables above run through this at class initialization.
		for (int i = 0, j = ca.length; i < j; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 24;
					break;
			}
			ca[i] ^= key;
		}
		return new String(ca).intern();
	}
}
