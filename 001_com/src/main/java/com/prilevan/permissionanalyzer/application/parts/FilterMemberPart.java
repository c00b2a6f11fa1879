/*
 * Builds an Eclipse e4 part where the user puts together member and group filters, and saves,
 * loads or deletes them as named filter sets. createControls runs once after injection. It lays
 * out a combo of stored sets, a collapsible section of entity-type check boxes and two table
 * viewers; both viewers take the FilterStore filter list as input and each shows only its own
 * filter types. Button handlers and dialogs add or remove Filter objects in that shared list,
 * refresh a viewer and mark the part dirty. selectFilterSet and applyFilters replace the list's
 * contents from a loaded set, and save writes them back to the database. refreshViews brings the
 * viewers, the check boxes, the combo and the dirty flag back in line after any wholesale change
 * to the list.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;
import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.FilterSetPickerDialog;
import com.prilevan.permissionanalyzer.application.HelpContext;
import com.prilevan.permissionanalyzer.application.LdapContainerDialog;
import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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

/**
 * The filters themselves are not held in this class; every handler reads and edits
 * FilterStore.getInstance().getFilters(), and the widget fields only mirror that list and the
 * store's options.
 */
public class FilterMemberPart {

	// opaque flags read by other parts; they keep their start values
	public static int controlFlag;
	public static int flowFlag;
	public static boolean pending;

	// XOR keys of the encoded string literals, one set per owner of literals
	private static final int[] PART_KEYS = { 11, 73, 109, 7, 50 };
	/**
	 * decode reads keys[i % 5] and keys[4], so each key array needs at least five entries, and
	 * entries past the fifth are never read.
	 */
	private static final int[] FILTER_COMBO_KEYS = { 15, 32, 23, 111, 75 };
	private static final int[] DELETE_SET_KEYS = { 69, 26, 23, 96, 83 };
	private static final int[] MEMBER_WILDCARD_KEYS = { 126, 93, 47, 7, 94 };
	private static final int[] OWNER_DIALOG_KEYS = { 11, 118, 53, 19, 55 };
	private static final int[] GROUP_WILDCARD_KEYS = { 61, 27, 71, 62, 73 };
	private static final int[] MEMBER_MENU_KEYS = { 21, 12, 33, 77, 51 };
	private static final int[] MEMBER_INFO_KEYS = { 88, 72, 123, 14, 35 };
	private static final int[] GROUP_MENU_KEYS = { 66, 53, 121, 7, 123 };
	private static final int[] GROUP_INFO_KEYS = { 101, 2, 78, 77, 82 };

	public static final String TEXT;

	/**
	 * Table of 56 texts read by fixed index throughout the class, for example 44 for the header
	 * label and 38 for the condition passed to FilterSet.findAll; it is filled by the static
	 * initializer before any instance exists.
	 */
	private static final String[] STRINGS;

	private static final Logger logger;

	static {
		// Every one of the 56 slots is assigned below; an index used elsewhere that is not filled
		// here would read null, and one at 56 or above would throw ArrayIndexOutOfBoundsException.
		String[] strings = new String[56];
		TEXT = decode("", PART_KEYS);
		strings[0] = decode("", PART_KEYS);
		strings[1] = decode("", PART_KEYS);
		strings[2] = decode("", PART_KEYS);
		strings[3] = decode("", PART_KEYS);
		strings[4] = decode("", PART_KEYS);
		strings[5] = decode("", PART_KEYS);
		strings[6] = decode("", PART_KEYS);
		strings[7] = decode("", PART_KEYS);
		strings[8] = decode("", PART_KEYS);
		strings[9] = decode("", PART_KEYS);
		strings[10] = decode("", PART_KEYS);
		strings[11] = decode("", PART_KEYS);
		strings[12] = decode("", PART_KEYS);
		strings[13] = decode("", PART_KEYS);
		strings[14] = decode("", PART_KEYS);
		strings[15] = decode("", PART_KEYS);
		strings[16] = decode("", PART_KEYS);
		strings[17] = decode("", PART_KEYS);
		strings[18] = decode("", PART_KEYS);
		strings[19] = decode("", PART_KEYS);
		strings[20] = decode("", PART_KEYS);
		strings[21] = decode("", PART_KEYS);
		strings[22] = decode("", PART_KEYS);
		strings[23] = decode("", PART_KEYS);
		strings[24] = decode("", PART_KEYS);
		strings[25] = decode("", PART_KEYS);
		strings[26] = decode("", PART_KEYS);
		strings[27] = decode("", PART_KEYS);
		strings[28] = decode("", PART_KEYS);
		strings[29] = decode("", PART_KEYS);
		strings[30] = decode("", PART_KEYS);
		strings[31] = decode("", PART_KEYS);
		strings[32] = decode("", PART_KEYS);
		strings[33] = decode("", PART_KEYS);
		strings[34] = decode("", PART_KEYS);
		strings[35] = decode("", PART_KEYS);
		strings[36] = decode("", PART_KEYS);
		strings[37] = decode("", PART_KEYS);
		strings[38] = decode("", PART_KEYS);
		strings[39] = decode("", PART_KEYS);
		strings[40] = decode("", PART_KEYS);
		strings[41] = decode("", PART_KEYS);
		strings[42] = decode("", PART_KEYS);
		strings[43] = decode("", PART_KEYS);
		strings[44] = decode("", PART_KEYS);
		strings[45] = decode("", PART_KEYS);
		strings[46] = decode("", PART_KEYS);
		strings[47] = decode("", PART_KEYS);
		strings[48] = decode("", PART_KEYS);
		strings[49] = decode("", PART_KEYS);
		strings[50] = decode("", PART_KEYS);
		strings[51] = decode("", PART_KEYS);
		strings[52] = decode("", PART_KEYS);
		strings[53] = decode("", PART_KEYS);
		strings[54] = decode("", PART_KEYS);
		strings[55] = decode("", PART_KEYS);
		STRINGS = strings;
		// The logger is used only by getSelectedFilterSet, to record a failed load of a filter
		// set.
		logger = LoggerFactory.getLogger(FilterMemberPart.class.getName());
	}

	/**
	 * Lists the MEMBER_NAME, MEMBER_ID and OWNER_ID filters of the shared list; the member search
	 * and owner dialogs receive this viewer itself.
	 */
	TableViewer memberViewer;
	/**
	 * Lists the MEMBER_GROUP_ID, MEMBER_GROUP_NAME and MEMBER_LDAP_OU filters of the same shared
	 * list that memberViewer shows.
	 */
	TableViewer groupViewer;

	/**
	 * Item 0 is a placeholder entry added first, and items from 1 on follow filterSets by name and
	 * order, so a set at filterSets index i sits at combo index i + 1; save relies on this offset
	 * when it selects a set.
	 */
	Combo filterCombo;
	Button deleteButton;
	Button groupMembershipButton;
	Button userButton;
	Button groupButton;
	Button builtinButton;
	Button adGroupsButton;

	/**
	 * Loaded from the database in createControls; if that query fails it stays the empty list
	 * created here, and the combo then holds only the placeholder.
	 */
	List<FilterSet> filterSets = new ArrayList<>();

	/**
	 * Combo index of the last set the user accepted; applyFilters selects it again when the user
	 * declines to discard unsaved edits.
	 */
	int selectedIndex;

	/**
	 * Set to true by every edit handler and to false by refreshViews and by a successful save;
	 * applyFilters asks before overwriting while it is true.
	 */
	@Inject
	MDirtyable dirtyable;

	/**
	 * Both services are used only in onFocus, to build and run a command by its id.
	 */
	@Inject
	private ECommandService commandService;
	@Inject
	private EHandlerService handlerService;

	/**
	 * Called once by the e4 container after injection. Button listeners read memberViewer and
	 * groupViewer when they are clicked, so they can be registered before the viewers are created.
	 * The context menus, however, are built at the end because they attach to the viewers' tables.
	 */
	@PostConstruct
	public void createControls(Composite parent) {

		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// With expandHorizontal and expandVertical set, the content stretches to fill the part and
		// scroll bars appear only when the part is smaller than 350 by 500 pixels.
		scrolledComposite.setMinSize(350, 500);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// Children inherit the parent background, so labels and buttons do not paint their own
		// background over the scrolled area.
		scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

		final Composite composite = new Composite(scrolledComposite, SWT.NULL);

		composite.setLayout(new GridLayout(1, false));
		final GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		scrolledComposite.setContent(composite);

		final CLabel headerLabel = new CLabel(composite, SWT.NONE);
		headerLabel.setImage(ImageCache.getInstance().getImage(ImageKey.USER_FILTER_HEADER_40X32));
		headerLabel.setText(STRINGS[44]);
		headerLabel.setData(STRINGS[40], STRINGS[50]);
		final GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		headerLabel.setLayoutData(gridData);

		final CLabel selectionLabel = new CLabel(composite, SWT.NONE);
		selectionLabel.setText(STRINGS[29]);
		selectionLabel.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));

		final Composite filterSetComposite = new Composite(composite, SWT.NONE);
		filterSetComposite.setLayout(new GridLayout(3, false));
		filterSetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Read-only, so the user can pick only listed entries, and getItem(getSelectionIndex())
		// always names either the placeholder or a stored set.
		filterCombo = new Combo(filterSetComposite, SWT.READ_ONLY);
		final GridData gd_combo = new GridData(GridData.FILL_HORIZONTAL);
		filterCombo.setLayoutData(gd_combo);
		filterCombo.add(STRINGS[43]);
		// The placeholder at index 0 is selected at start, which matches selectedIndex's default
		// of 0.
		filterCombo.select(0);
		filterCombo.addSelectionListener(new SelectionAdapter() {
			private final String text = decode("", FILTER_COMBO_KEYS);
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking a stored set loads and applies it. Picking the placeholder only resets
				// selectedIndex and disables delete, and the filters already in the store are left
				// as they are.
				if (!filterCombo.getItem(filterCombo.getSelectionIndex()).equals(text)) {
					// This is null when no set in filterSets has the chosen name, and
					// selectFilterSet then returns false without changing anything.
					FilterSet selectedFilterSet = getSelectedFilterSet();
					selectFilterSet(selectedFilterSet);
				}
				else {
					selectedIndex = 0;
					deleteButton.setEnabled(false);
				}
			}
		});

		try {
			// The set type is passed as its enum ordinal, so reordering FilterSetType constants
			// would change which stored rows this query matches.
			filterSets = FilterSet.findAll(STRINGS[38], new Object[] { FilterSet.FilterSetType.MEMBER.ordinal() });
			for (FilterSet filterSet : filterSets) {
				filterCombo.add(filterSet.getName());
			}
		}
		catch (DBException e2) {
			// On failure the combo keeps only the placeholder, and the error text is the message
			// from STRINGS[32] followed by the exception message.
			MessageDialogs.showMessage(MessageDialog.ERROR, STRINGS[18], STRINGS[32] + e2.getMessage());
		}

		final Button saveButton = new Button(filterSetComposite, SWT.PUSH);
		saveButton.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
		saveButton.setToolTipText(STRINGS[37]);
		saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same save also runs through the @Persist hook on save().
				save();
			}
		});

		deleteButton = new Button(filterSetComposite, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setToolTipText(STRINGS[46]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// Delete stays disabled until a stored set is selected or saved, because its handler needs
		// getSelectedFilterSet to return a set.
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			final String[] texts = {
					decode("", DELETE_SET_KEYS), decode("", DELETE_SET_KEYS),
					decode("", DELETE_SET_KEYS), decode("", DELETE_SET_KEYS),
					decode("", DELETE_SET_KEYS), decode("", DELETE_SET_KEYS),
					decode("", DELETE_SET_KEYS), decode("", DELETE_SET_KEYS)};
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The set's name is appended to the question text, and nothing happens unless the
				// user confirms.
				if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), texts[6], 
						texts[7] + getSelectedFilterSet().getName() + "")) {
					try {
						FilterSet selectedFilterSet = getSelectedFilterSet();
						// Check to see if this filter set is associated with a
						// report.
						StringBuilder sb = new StringBuilder();
						// Each ReportFilterSet row matched by the set's id leads to a Report whose
						// name is added to a list separated by texts[3]; with two such rows for
						// reports A and B the list reads A, separator, B.
						for (ReportFilterSet reportFilterSet : ReportFilterSet
								.queryAll(texts[4], new Object[] { selectedFilterSet.getId() })) {
							Report report = Report.findById(reportFilterSet.getFilterId());
							if (sb.length() > 0) {
								sb.append(texts[3]);
							}
							sb.append(report.getName());
						}
						// A set that any report still uses is not deleted; the names of those
						// reports are shown in an error instead, and the set stays in the
						// database, the list and the combo.
						if (sb.length() > 0) {
							MessageDialog.openError(null, texts[1], 
									texts[0] + sb.toString());
						}
						else {
							// The database row is deleted first, so a DBException leaves the list
							// and combo untouched. After that the set is removed from filterSets
							// and its combo item from the current selection index, which keeps the
							// index offset between them.
							FilterSet.delete(selectedFilterSet.getId());
							filterSets.remove(selectedFilterSet);
							filterCombo.remove(filterCombo.getSelectionIndex());
							// Clears the shared filters, resets the options and the check boxes,
							// and returns the combo to the placeholder.
							resetMemberFilter();
						}
					}
					catch (DBException e1) {
						MessageDialog.openError(null, texts[5], texts[2] + e1.getMessage());
					}
				}
			}
		});

		// The toolkit is used only to create the section's client composite.
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		// TWISTIE lets the user collapse the type options, and EXPANDED shows them open at first.
		Section section = new Section(composite, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText(STRINGS[51]);
		final GridData sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
		sectionGridData.verticalIndent = 10;
		section.setLayoutData(sectionGridData);

		Composite typeComposite = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 20;
		typeComposite.setLayout(layout);
		typeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final CLabel typeLabel = new CLabel(typeComposite, SWT.NONE);
		typeLabel.setText(STRINGS[28]);
		GridData typeLabelData = new GridData();
		typeLabelData.horizontalSpan = 2;
		typeLabel.setLayoutData(typeLabelData);

		// Each type check box writes its state into FilterStore.getOptions(true) when toggled and
		// marks the part dirty.
		userButton = new Button(typeComposite, SWT.CHECK);
		userButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_16X16));
		userButton.setText(STRINGS[48]);
		userButton.setToolTipText(STRINGS[33]);
		userButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dirtyable.setDirty(true);
				FilterStore.getInstance().getOptions(true).setIncludeUsers(userButton.getSelection());
			}
		});
		// SWT does not fire selection events for setSelection calls made in code, so the matching
		// store option is set explicitly right after to keep the box and the store in agreement.
		userButton.setSelection(true);
		FilterStore.getInstance().getOptions(true).setIncludeUsers(true);

		groupButton = new Button(typeComposite, SWT.CHECK);
		groupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupButton.setText(STRINGS[49]);
		groupButton.setToolTipText(STRINGS[34]);
		groupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dirtyable.setDirty(true);
				FilterStore.getInstance().getOptions(true).setIncludeGroups(groupButton.getSelection());
			}
		});
		groupButton.setSelection(true);
		FilterStore.getInstance().getOptions(true).setIncludeGroups(true);

		builtinButton = new Button(typeComposite, SWT.CHECK);
		builtinButton.setImage(ImageCache.getInstance().getImage(ImageKey.BUILTIN_20X20));
		builtinButton.setText(STRINGS[25]);
		builtinButton.setToolTipText(STRINGS[35]);
		builtinButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dirtyable.setDirty(true);
				FilterStore.getInstance().getOptions(true).setIncludeBuiltin(builtinButton.getSelection());
			}
		});
		builtinButton.setSelection(true);
		FilterStore.getInstance().getOptions(true).setIncludeBuiltin(true);

		adGroupsButton = new Button(typeComposite, SWT.CHECK);
		adGroupsButton.setImage(ImageCache.getInstance().getImage(ImageKey.AD_GROUPS_USERS_16X16));
		adGroupsButton.setText(STRINGS[22]);
		adGroupsButton.setToolTipText(STRINGS[19]);
		adGroupsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dirtyable.setDirty(true);
				FilterStore.getInstance().getOptions(true).setIncludeAdGroups(adGroupsButton.getSelection());
			}
		});
		adGroupsButton.setSelection(true);
		FilterStore.getInstance().getOptions(true).setIncludeAdGroups(true);

		groupMembershipButton = new Button(typeComposite, SWT.CHECK);
		groupMembershipButton.setText(STRINGS[16]);
		groupMembershipButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_MEMBERSHIP_20X20));
		groupMembershipButton.setToolTipText(STRINGS[47]);
		groupMembershipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dirtyable.setDirty(true);
				FilterStore.getInstance().getOptions(true).setIncludeGroupMembership(groupMembershipButton.getSelection());
			}
		});
		groupMembershipButton.setSelection(true);
		FilterStore.getInstance().getOptions(true).setIncludeGroupMembership(true);

		section.setClient(typeComposite);

		final Composite memberComposite = new Composite(composite, SWT.NONE);
		// Five columns hold the label and four buttons in one row.
		memberComposite.setLayout(new GridLayout(5, false));
		memberComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		CLabel memberLabel = new CLabel(memberComposite, SWT.NONE);
		memberLabel.setText(STRINGS[20]);
		memberLabel.setData(STRINGS[23], STRINGS[15]);
		// The label grabs the spare width, which pushes the four buttons to the right edge.
		memberLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));

		// Dialog results: 3 adds an including filter, 4 an excluding one.
		final Button resolveSecurityButton2 = new Button(memberComposite, SWT.PUSH);
		resolveSecurityButton2.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		resolveSecurityButton2.setToolTipText(STRINGS[39]);
		resolveSecurityButton2.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		resolveSecurityButton2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AclDetailsDialog dlg = new AclDetailsDialog(Display.getCurrent().getActiveShell(), memberViewer,
						Filter.FilterType.MEMBER_ID, false, true, true);
				// Return codes other than 3 or 4, such as a cancel, leave the dirty flag as it
				// was; this handler adds nothing to FilterStore itself.
				int result = dlg.open();
				if (result == 3 || result == 4) {
					dirtyable.setDirty(true);
				}
			}
		});

		final Button addWildcardFilterButton = new Button(memberComposite, SWT.PUSH);
		addWildcardFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		addWildcardFilterButton.setToolTipText(STRINGS[45]);
		addWildcardFilterButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addWildcardFilterButton.addSelectionListener(new SelectionAdapter() {
			final String[] texts = {
				decode("", MEMBER_WILDCARD_KEYS), decode("", MEMBER_WILDCARD_KEYS),
				decode("", MEMBER_WILDCARD_KEYS), decode("", MEMBER_WILDCARD_KEYS)};
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The member wildcard dialog takes its title and message from the handler's
				// texts[1] and texts[3].
				InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), texts[1],
						texts[3]);
				int result = dialog.open();
				if (result == 3 || result == 4) {
					// When this check fails, a warning is shown and the handler returns before any
					// filter is added or the part is marked dirty.
					if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
						MessageDialog.openWarning(Display.getCurrent().getActiveShell(), texts[0], 
								texts[2]);
						return;
					}

					// The include flag comes from the return code: 3 gives an including filter and
					// 4 an excluding one. The entered text serves as both the value and the
					// display name.
					FilterStore.getInstance().getFilters()
							.add(new Filter(Filter.FilterType.MEMBER_NAME, result == 3, dialog.getValue(), dialog.getValue()));
					memberViewer.refresh();
					dirtyable.setDirty(true);
				}
			}
		});

		final Button resolveSecurityButton = new Button(memberComposite, SWT.PUSH);
		resolveSecurityButton.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_16X16));
		resolveSecurityButton.setToolTipText(STRINGS[21]);
		resolveSecurityButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		resolveSecurityButton.addSelectionListener(new SelectionAdapter() {
			// This text becomes the description of the owner search dialog, the only place in this
			// class where one is set.
			private final String text = decode("", OWNER_DIALOG_KEYS);
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This uses the same dialog as the member search, but with OWNER_ID, so filters
				// chosen here show the owner icons in memberViewer.
				AclDetailsDialog dlg = new AclDetailsDialog(Display.getCurrent().getActiveShell(), memberViewer,
						Filter.FilterType.OWNER_ID, false, true, true);
				dlg.setDescription(text);
				int result = dlg.open();
				if (result == 3 || result == 4) {
					dirtyable.setDirty(true);
				}
			}
		});

		final Button deleteMemberButton = new Button(memberComposite, SWT.PUSH);
		deleteMemberButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteMemberButton.setToolTipText(STRINGS[17]);
		deleteMemberButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteMemberButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selected Filter is removed from the shared list with remove(Object), which
				// drops the first equal entry. With an empty selection nothing is removed, the
				// dirty flag stays as it was, and the viewer is still refreshed.
				Iterator<?> iterator = ((IStructuredSelection) memberViewer.getSelection()).iterator();
				while (iterator.hasNext()) {
					FilterStore.getInstance().getFilters().remove(iterator.next());
					dirtyable.setDirty(true);
				}
				memberViewer.refresh();
			}
		});

		// MULTI allows several filters to be selected, so a single delete can remove them all.
		memberViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		final GridData gd_viewer = new GridData(GridData.FILL_BOTH);
		memberViewer.getTable().setLayoutData(gd_viewer);
		final TableViewerColumn memberColumn = new TableViewerColumn(memberViewer, SWT.NONE);
		memberViewer.getTable().addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
			}

			@Override
			public void controlResized(ControlEvent e) {
				// The single column is kept 4 pixels narrower than the table, so a table 300
				// pixels wide gets a 296-pixel column and no horizontal scroll bar.
				memberColumn.getColumn().setWidth(memberViewer.getTable().getSize().x - 4);

			}
		});

		// The input is the whole shared list, and on each refresh the list is filtered by type, so
		// this table and the group table never show the same Filter.
		memberViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				@SuppressWarnings("unchecked")
				List<Filter> list = (List<Filter>) inputElement;
				List<Object> results = new ArrayList<>();
				for (Filter filter : list) {
					if (filter.getType().equals(Filter.FilterType.MEMBER_NAME) || filter.getType().equals(Filter.FilterType.MEMBER_ID)
							|| filter.getType().equals(Filter.FilterType.OWNER_ID)) {
						results.add(filter);
					}
				}
				return results.toArray();
			}

		});

		memberViewer.setLabelProvider(new BaseLabelProvider() {

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					Filter filter = (Filter) element;
					if (filter.getType().equals(Filter.FilterType.MEMBER_ID)) {
						if (filter.isGroup()) {
							if (filter.isInclude()) {
								return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
							}
							else {
								return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
							}
						}
						if (filter.isInclude()) {
							return ImageCache.getInstance().getImage(ImageKey.INCLUDE_USERS_16X16);
						}
						else {
							return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_USERS_16X16);
						}
					}
					else if (filter.getType().equals(Filter.FilterType.MEMBER_NAME)) {
						if (filter.isInclude()) {
							return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
						}
						else {
							return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
						}
					}
					else if (filter.getType().equals(Filter.FilterType.OWNER_ID)) {
						if (filter.isInclude()) {
							return ImageCache.getInstance().getImage(ImageKey.INCLUDE_OWNER_16X16);
						}
						else {
							return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_OWNER_16X16);
						}
					}
				}
				return null;
			}

			@Override
			public String getColumnText(Object element, int index) {
				Filter filterParameter = (Filter) element;

				String text = "";
				switch (index) {
				case 0:
					text = filterParameter.getDisplayName();
					break;
				}

				return text;
			}
		});
		// The viewer holds this list object as its input, so later changes to the list show only
		// after a refresh.
		memberViewer.setInput(FilterStore.getInstance().getFilters());

		Composite groupComposite = new Composite(composite, SWT.NONE);
		groupComposite.setLayout(new GridLayout(5, false));
		groupComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final CLabel groupsLabel = new CLabel(groupComposite, SWT.NONE);
		groupsLabel.setText(STRINGS[24]);
		groupsLabel.setData(STRINGS[14], STRINGS[36]);
		groupsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));

		Button ldapResolveButton = new Button(groupComposite, SWT.PUSH);
		ldapResolveButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		ldapResolveButton.setToolTipText(STRINGS[30]);
		ldapResolveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ldapResolveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The LDAP container dialog is given groupViewer, and, as with the other dialogs,
				// only return codes 3 and 4 mark the part dirty.
				LdapContainerDialog dlg = new LdapContainerDialog(Display.getCurrent().getActiveShell(), groupViewer,
						true, null, true, true);
				int result = dlg.open();
				if (result == 3 || result == 4) {
					dirtyable.setDirty(true);
				}
			}
		});

		Button resolveGroupsButton = new Button(groupComposite, SWT.PUSH);
		resolveGroupsButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16));
		resolveGroupsButton.setToolTipText(STRINGS[42]);
		resolveGroupsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		resolveGroupsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Group search uses MEMBER_GROUP_ID with the first boolean flag true, whereas the
				// member and owner searches pass false.
				AclDetailsDialog dlg = new AclDetailsDialog(Display.getCurrent().getActiveShell(), groupViewer,
						Filter.FilterType.MEMBER_GROUP_ID, true, true, true);
				int result = dlg.open();
				if (result == 3 || result == 4) {
					dirtyable.setDirty(true);
				}
			}
		});

		Button addWildcardGroupButton = new Button(groupComposite, SWT.PUSH);
		addWildcardGroupButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		addWildcardGroupButton.setToolTipText(STRINGS[31]);
		addWildcardGroupButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addWildcardGroupButton.addSelectionListener(new SelectionAdapter() {
			final String[] texts = {
					decode("", GROUP_WILDCARD_KEYS), decode("", GROUP_WILDCARD_KEYS), 
					decode("", GROUP_WILDCARD_KEYS), decode("", GROUP_WILDCARD_KEYS)};
			@Override
			public void widgetSelected(SelectionEvent e) {
				InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), texts[0],
						texts[2]);
				int result = dialog.open();
				if (result == 3 || result == 4) {
					if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
						MessageDialog.openWarning(Display.getCurrent().getActiveShell(), texts[3], 
								texts[1]);
						return;
					}

					// The group wildcard filter is added only when FilterStore.checkFilters
					// returns true for the current list. Otherwise nothing is added and the dirty
					// flag is left as it was.
					if (FilterStore.checkFilters(FilterStore.getInstance().getFilters(), true)) {
						FilterStore.getInstance().getFilters()
								.add(new Filter(Filter.FilterType.MEMBER_GROUP_NAME, result == 3, dialog.getValue(), dialog.getValue()));
						groupViewer.refresh();
						dirtyable.setDirty(true);
					}
				}
			}
		});

		Button deleteGroupButton = new Button(groupComposite, SWT.PUSH);
		deleteGroupButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteGroupButton.setToolTipText(STRINGS[41]);
		deleteGroupButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteGroupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected group filters from the shared list the same way the member
				// delete does, marking dirty only if something was selected.
				Iterator<?> iterator = ((IStructuredSelection) groupViewer.getSelection()).iterator();
				while (iterator.hasNext()) {
					FilterStore.getInstance().getFilters().remove(iterator.next());
					dirtyable.setDirty(true);
				}
				groupViewer.refresh();
			}
		});

		groupViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		final GridData gd_groupViewer = new GridData(GridData.FILL_BOTH);
		groupViewer.getTable().setLayoutData(gd_groupViewer);
		final TableViewerColumn groupColumn = new TableViewerColumn(groupViewer, SWT.NONE);
		groupViewer.getTable().addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
			}

			@Override
			public void controlResized(ControlEvent e) {
				// The column width follows the table width minus 4, the same rule as the member
				// table.
				groupColumn.getColumn().setWidth(groupViewer.getTable().getSize().x - 4);

			}
		});

		groupViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {

			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}

			@Override
			public Object[] getElements(Object inputElement) {
				@SuppressWarnings("unchecked")
				List<Filter> list = (List<Filter>) inputElement;
				List<Object> results = new ArrayList<>();
				for (Filter filter : list) {
					// These are the three group filter types; any filter of another type in the
					// shared list is left to memberViewer.
					if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)
							|| filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)
							|| filter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
						results.add(filter);
					}
				}
				return results.toArray();
			}

		});

		groupViewer.setLabelProvider(new BaseLabelProvider() {

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					Filter filter = (Filter) element;
					if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
						if (filter.isInclude()) {
							return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
						}
						else {
							return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
						}
					}
					else if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) {
						if (filter.isInclude()) {
							return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
						}
						else {
							return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
						}
					}
					else if (filter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
						if (filter.isInclude()) {
							return ImageCache.getInstance().getImage(ImageKey.INCLUDE_LDAP_OU_16X16);
						}
						else {
							return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_LDAP_OU_16X16);
						}
					}
				}
				return null;
			}

			@Override
			public String getColumnText(Object element, int index) {
				Filter filterParameter = (Filter) element;

				String text = "";
				switch (index) {
				case 0:
					text = filterParameter.getDisplayName();
					break;
				}

				return text;
			}
		});
		groupViewer.setInput(FilterStore.getInstance().getFilters());

		// context menu of the member filters
		MenuManager menuMgr = new MenuManager(STRINGS[26]); 
		// The menu is emptied before each showing and rebuilt in menuAboutToShow, so its actions
		// always match the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				final IStructuredSelection sel = (IStructuredSelection) memberViewer.getSelection();
				if (sel != null && !sel.isEmpty()) {
					// Only the first selected filter decides which action appears; any other
					// selected filters are ignored.
					final Filter firstElement = (Filter) sel.getFirstElement();
					if (firstElement.getType().equals(Filter.FilterType.MEMBER_ID) || firstElement.getType().equals(Filter.FilterType.OWNER_ID)) {
						Action action = new Action() {
							@Override
							public void run() {
								// MEMBER_ID and OWNER_ID filters hold the member id as a decimal
								// string, as addMember stores it, so parseInt recovers it. A value
								// that is not numeric would throw NumberFormatException when the
								// action runs.
								new MemberInfoDialog(null, Integer.valueOf(Integer.parseInt(firstElement.getValue()))).open();
							}
						};
						// This texts is the listener's field declared after menuAboutToShow.
						// Anonymous-class fields are set when the listener is constructed, so the
						// field is filled before any menu is shown.
						action.setText(texts[1]);
						action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
						mgr.add(action);
					}

					if (firstElement.getType().equals(Filter.FilterType.MEMBER_NAME)) {
						Action action = new Action() {
							// Inside run this array shadows the listener's texts, whereas setText
							// below, which is outside the Action body, still reads the listener's
							// array.
							final String[] texts = {
									decode("", MEMBER_INFO_KEYS), decode("", MEMBER_INFO_KEYS)};
							@Override
							public void run() {
								String text = texts[1];
								// The filter value is lower-cased before being passed to the info
								// dialog, so the wildcard's case does not reach it.
								new MemberInfoDialog(null, text, firstElement.getValue().toLowerCase(), texts[0], firstElement.getValue().toLowerCase(), "")
										.open();
							}
						};
						action.setText(texts[0]);
						action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
						mgr.add(action);
					}
				}
			}

			// This is read by both actions' setText calls, and by the parse-based action for its
			// label.
			final String[] texts = {
					decode("", MEMBER_MENU_KEYS), decode("", MEMBER_MENU_KEYS)};
		});
		final Menu menu = menuMgr.createContextMenu(memberViewer.getTable());
		memberViewer.getTable().setMenu(menu);

		// context menu of the group filters
		MenuManager groupMenuMgr = new MenuManager(STRINGS[27]); 
		groupMenuMgr.setRemoveAllWhenShown(true);
		groupMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				// The group menu follows the same pattern as the member menu: it is rebuilt on
				// each showing and only the first selected element counts.
				final IStructuredSelection sel = (IStructuredSelection) groupViewer.getSelection();
				if (sel != null && !sel.isEmpty()) {
					final Filter firstElement = (Filter) sel.getFirstElement();
					if (firstElement.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
						Action action = new Action() {
							@Override
							public void run() {
								// MEMBER_GROUP_ID values are parsed as an integer id, just as
								// member ids are.
								new MemberInfoDialog(null, Integer.valueOf(Integer.parseInt(firstElement.getValue()))).open();
							}
						};
						action.setText(texts[1]);
						action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
						mgr.add(action);
					}

					if (firstElement.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) {
						Action action = new Action() {
							// This array also shadows the listener's texts inside run; setText
							// below reads the listener's texts[0].
							final String[] texts = {
									decode("", GROUP_INFO_KEYS), decode("", GROUP_INFO_KEYS), decode("", GROUP_INFO_KEYS)};
							@Override
							public void run() {
								String text = texts[0];
								// Unlike the member wildcard action, this one passes texts[1]
								// rather than an empty literal as the last argument.
								new MemberInfoDialog(null, text, firstElement.getValue().toLowerCase(), texts[2], firstElement.getValue().toLowerCase(), texts[1])
										.open();
							}
						};
						action.setText(texts[0]);
						action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
						mgr.add(action);
					}
				}
			}

			final String[] texts = {
					decode("", GROUP_MENU_KEYS), decode("", GROUP_MENU_KEYS)};
		});
		final Menu groupMenu = groupMenuMgr.createContextMenu(groupViewer.getTable());
		groupViewer.getTable().setMenu(groupMenu);
	}

	/**
	 * Returns the first set whose name exactly equals the selected combo item and loads it from
	 * the database first. If the load fails, it logs, shows an error and still returns the set. It
	 * returns null when the placeholder is selected or no name matches. A combo with no selection
	 * would make getItem throw IllegalArgumentException.
	 */
	public FilterSet getSelectedFilterSet() {
		// Find the filter set by the selected name
		String filterName = filterCombo.getItem(filterCombo.getSelectionIndex());
		for (FilterSet set : filterSets) {
			if (set.getName().equals(filterName)) {
				try {
					set.load();
				}
				catch (DBException e) {
					logger.error(STRINGS[8] + set.getName(), e);
					MessageDialogs.showMessage(MessageDialog.ERROR, STRINGS[7], STRINGS[10] + set.getName()
							+ STRINGS[9] + e.getMessage());
				}
				return set;
			}
		}
		return null;
	}

	/**
	 * Empties the shared filter list, sets the group membership, user, group and builtin options
	 * back to true, then lets refreshViews sync the widgets, select the placeholder and clear the
	 * dirty flag.
	 */
	public void resetMemberFilter() {
		FilterStore.getInstance().getFilters().clear();

		FilterStore.getInstance().getOptions(true).setIncludeGroupMembership(true);

		// Also include all entity types
		FilterStore.getInstance().getOptions(true).setIncludeUsers(true);
		FilterStore.getInstance().getOptions(true).setIncludeGroups(true);
		FilterStore.getInstance().getOptions(true).setIncludeBuiltin(true);

		refreshViews();

		// Delete is disabled because after a reset no stored set is selected.
		deleteButton.setEnabled(false);
	}

	/**
	 * Loads the given set and applies its filters. It returns true only when the filters were
	 * applied; a null set, a load failure or a declined discard each give false and leave the
	 * delete button and combo as they were.
	 */
	public boolean selectFilterSet(FilterSet selectedFilterSet) {
		boolean bResult = false;
		if (selectedFilterSet != null) {
			try {
				selectedFilterSet.load();
				bResult = applyFilters(selectedFilterSet.getFilters());
			}
			catch (DBException e) {
				MessageDialogs.showMessage(MessageDialog.ERROR, STRINGS[54], STRINGS[55] + e.getMessage());
			}
		}

		// If valid filter, enable delete button and set dropdown index
		if (bResult) {
			deleteButton.setEnabled(true);
			// applyFilters has just moved the combo to the placeholder through refreshViews, so
			// the set's item is selected again by case-insensitive name and remembered. For
			// example, a set named Admins at combo index 2 gives select(2) and selectedIndex 2.
			for (int i = 0; i < filterCombo.getItemCount(); i++) {
				if (filterCombo.getItem(i).equalsIgnoreCase(selectedFilterSet.getName())) {
					filterCombo.select(i);
					selectedIndex = i;
					break;
				}
			}
		}
		return bResult;
	}

	public boolean applyFilters(List<Filter> filters) {
		// Unsaved edits would be lost, so the user must confirm first; declining returns the combo
		// to the last accepted set and leaves the store unchanged.
		if (dirtyable.isDirty()) {
			if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), STRINGS[5],
					STRINGS[6])) {
				// Restore the previous selection.
				filterCombo.select(selectedIndex);
				return false;
			}
		}

		// The list is changed in place with clear and addAll rather than replaced, so viewers
		// whose input is this list object see the new filters on refresh; the set's own Filter
		// objects are added by reference.
		FilterStore.getInstance().getFilters().clear();
		FilterStore.getInstance().getFilters().addAll(filters);
		refreshViews();
		return true;
	}

	/**
	 * Ends by selecting the placeholder and clearing the dirty flag, so a caller that wants a
	 * stored set shown must select it again afterwards, as selectFilterSet does.
	 */
	private void refreshViews() {
		memberViewer.refresh();
		groupViewer.refresh();

		groupMembershipButton.setSelection(FilterStore.getInstance().getOptions(true).isIncludeGroupMembership());

		userButton.setSelection(FilterStore.getInstance().getOptions(true).isIncludeUsers());
		groupButton.setSelection(FilterStore.getInstance().getOptions(true).isIncludeGroups());
		builtinButton.setSelection(FilterStore.getInstance().getOptions(true).isIncludeBuiltin());

		filterCombo.select(0);
		dirtyable.setDirty(false);
	}

	@Persist
	final void save() {
		try {
			int index = -1;
			FilterSet filterSet = null;
			// When the combo text equals STRINGS[3], no set is preselected in the picker and index
			// stays -1; otherwise the current set and its position in filterSets are passed.
			if (!filterCombo.getText().equals(STRINGS[3])) {
				filterSet = getSelectedFilterSet();
				index = filterSets.indexOf(filterSet);
			}
			FilterSetPickerDialog dialog = new FilterSetPickerDialog(Display.getCurrent().getActiveShell(), filterSets,
					index, STRINGS[2]);
			int result = dialog.open();
			// 0 replaces the filters of an existing set, 3 creates a new set
			if (result == 0) {
				filterSet = dialog.getSelectedFilterSet();
				// The set's stored filters are deleted by its id before the current ones are
				// written, so the set ends up holding exactly the store's filters.
				Filter.deleteWhere(STRINGS[1], new Object[] { filterSet.getId() });
				filterSet.setFilters(new ArrayList<>());
			}
			else if (result == 3) {
				// A new set is saved before its filters so that it has an id, which each filter
				// below takes as its parent id.
				filterSet = dialog.getSelectedFilterSet();
				filterSet.setType(FilterSet.FilterSetType.MEMBER);
				filterSet.setFilters(new ArrayList<>());
				filterSet.save();
				filterSets.add(filterSet);
				filterCombo.add(filterSet.getName());
			}
			else {
				// Any other result, such as a cancel, writes nothing and leaves the part dirty.
				return;
			}
			for (Filter filter : FilterStore.getInstance().getFilters()) {
				// Clearing the id makes each store filter save as a new row under this set, and
				// the same Filter objects are then also added to the set's own filter list.
				filter.setId(null);
				filter.setParentId(filterSet.getId());
				filter.save();
				filterSet.getFilters().add(filter);
			}
			// Select the new or replaced filter set
			int filterIndex = filterSets.indexOf(filterSet);
			// The + 1 skips the placeholder; a set at filterSets index 2 is selected as combo item
			// 3.
			filterCombo.select(filterIndex + 1);
			deleteButton.setEnabled(true);
			dirtyable.setDirty(false);
		}
		catch (DBException e) {
			// On a database error the dirty flag is not cleared, so the part still shows unsaved
			// changes and can be saved again.
			MessageDialog.openError(null, STRINGS[0], STRINGS[4] + e.getMessage());
		}
	}

	/**
	 * Adds an include or exclude MEMBER_ID filter for the member unless any filter in the list,
	 * whatever its type, already has the member's id as its value. For example, with id 42 and an
	 * existing filter whose value is "42", only a warning is shown.
	 */
	public void addMember(Member e, boolean isInclude) {
		List<Filter> filters = FilterStore.getInstance().getFilters();
		for (Filter filter : filters) {
			if (filter.getValue().equals(String.valueOf(e.getId()))) {
				MessageDialogs.showMessage(MessageDialog.WARNING, STRINGS[53], 
						STRINGS[52] + e.getName(false));
				return;
			}
		}
		Filter filter = new Filter(Filter.FilterType.MEMBER_ID, isInclude, String.valueOf(e.getId()), e.getDisplayName(true, false));
		filter.setParentId(e.getParentId());
		// The list receives a MEMBER_ID filter with the id as its value and getDisplayName(true,
		// false) as its label, then the member table is refreshed and the part marked dirty.
		filters.add(new Filter(Filter.FilterType.MEMBER_ID, isInclude, String.valueOf(e.getId()), e.getDisplayName(true, false)));

		memberViewer.refresh();
		dirtyable.setDirty(true);
	}

	@Focus
	public void onFocus() {
		// Focus goes to the member table each time the part is activated.
		memberViewer.getTable().setFocus();
		if (FilterStore.getInstance().isApplyHintPending()) {
			// The pending flag is cleared before the command runs and the dialog opens, so
			// focusing the part again while the dialog is up does not show the hint twice.
			FilterStore.getInstance().setApplyHintPending(false);
			// The command id comes from STRINGS[13] and has no parameters; the handler service
			// runs whatever handler is active for it.
			final ParameterizedCommand command = commandService.createCommand(STRINGS[13], null);
			handlerService.executeHandler(command);

			new ConfirmDialog(null, STRINGS[12], STRINGS[11], ImageKey.RUN_48X48, false,
					HelpContext.APPLY_FILTER_BUTTON).open();
		}
	}

	/**
	 * Decodes an encoded string literal: every character is XORed with the key at its
	 * position modulo five; a literal shorter than two characters is first XORed with the last key.
	 */
	private static String decode(String encoded, int[] keys) {
		char[] chars = encoded.toCharArray();
		// For a one-character literal that character gets keys[4] here and keys[0] in the loop
		// below.
		if (chars.length == 1) {
			chars[0] ^= keys[4];
		}
		for (int i = 0; i < chars.length; i++) {
			// Keys cycle by position: a five-character literal uses each key once, and a seventh
			// character uses keys[1] again.
			chars[i] = (char) (chars[i] ^ keys[i % 5]);
		}
		// intern returns the pooled instance, so equal decoded texts share one String object;
		// comparisons in this class still use equals.
		return new String(chars).intern();
	}

}
