/*
 * Lets the user pick LDAP containers from a chosen scan configuration, either by browsing a tree
 * or by running a text search into a results table. Choosing a configuration in the combo
 * reconnects the shared directory service and reloads the tree's top level, and the search tab
 * queries the same service. When a caller supplies a filter table, Include and Exclude buttons
 * turn each selected container into a member-OU filter appended to that table's list, after
 * rejecting exact matches or, in non-recursive mode, parent/child overlaps. Without a filter table
 * an OK button records one container for getSelectedContainer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapAuthHelper;
import com.prilevan.permissionanalyzer.LdapServiceImpl;
import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OuSearchDialog extends HeaderDialogBase {

	static Logger logger = LoggerFactory.getLogger(OuSearchDialog.class.getName());

	/**
	 * Custom button ids given to createButton and matched in buttonPressed; the include id makes
	 * the Filter constructor receive true, the exclude id false.
	 */
	public static final int INCLUDE_BUTTON_ID = 3;
	public static final int EXCLUDE_BUTTON_ID = 4;

	private TabFolder tabFolder;
	private TreeViewer ouTree;
	TableViewer resultTable;

	/**
	 * The caller's table, whose input is cast to a mutable List of Filter; null switches the
	 * dialog to single-pick mode with an OK button instead of Include/Exclude.
	 */
	private TableViewer filterTable;
	/**
	 * One connection object shared by the tree content provider and the search; the combo listener
	 * reconnects this same instance whenever the configuration changes.
	 */
	DirectoryService ldapSource = new LdapServiceImpl();
	List<ScanSettings> configs;
	/**
	 * When false, an existing filter that is an ancestor or descendant of a selected DN counts as
	 * a conflict, not only an identical DN.
	 */
	private boolean recursive;
	/**
	 * Configuration to preselect and lock in the combo; null leaves the choice to the user.
	 */
	private ScanSettings initialSelection;
	/**
	 * Written only by the OK branch of buttonPressed and read back through getSelectedContainer.
	 */
	private LdapContainer selectedContainer;

	/**
	 * Decide whether the Include and Exclude buttons are created; only consulted when filterTable
	 * is non-null.
	 */
	private boolean includeEnabled;

	private boolean excludeEnabled;

	public OuSearchDialog(Shell parentShell, TableViewer tableViewer, boolean recursive,
			ScanSettings initialSelection, boolean includeEnabled, boolean excludeEnabled) {
		super(parentShell);
		this.filterTable = tableViewer;
		this.recursive = recursive;
		this.configs = PermissionSettings.getInstance().getEntries();
		this.initialSelection = initialSelection;
		this.includeEnabled = includeEnabled;
		this.excludeEnabled = excludeEnabled;

		// With no configurations the combo would have nothing to connect with, so an error is
		// shown and close is called at once; createDialogArea still guards its own default
		// selection with a size check.
		if (configs.size() == 0) {

			MessageDialog.openError(null, labels[17], labels[18]);
			this.close();
		}

	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(labels[13]);

		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		newShell.setSize(850, 700);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The control returned by the base class header helper is used as the container for every
		// panel below.
		Composite composite = (Composite) super.createHeader(parent, labels[1],
				ImageCache.getInstance().getImage(ImageKey.LDAP_OU_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 7;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		composite.setLayout(gridLayout);

		////////////// COMBO VIEW
		Composite pnl_combo = new Composite(composite, SWT.NONE);
		pnl_combo.setLayout(new GridLayout(2, false));
		pnl_combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lbl_combo = new Label(pnl_combo, SWT.NONE);
		lbl_combo.setText(labels[3]);

		lbl_combo.setLayoutData(new GridData());

		ComboViewer comboViewer = new ComboViewer(pnl_combo, SWT.BORDER | SWT.READ_ONLY);
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ScanSettings) element).getLabel();
			}
		});
		comboViewer.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comboViewer.setInput(this.configs);
		// Each new choice reconnects the shared service with that configuration and then reloads
		// the tree; the setSelection calls at the end of this method fire it too, which is how the
		// first tree contents get loaded.
		comboViewer.addSelectionChangedListener((ISelectionChangedListener) new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) comboViewer.getSelection();
				ScanSettings res_config = (ScanSettings) selection.getFirstElement();

				LdapAuthHelper.tryConnect(res_config, ldapSource);
				refreshTree();

			}
		});
		////////// LIST VIEW

		tabFolder = new TabFolder(composite, SWT.NONE);
		GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(tabFolderGridData);
		TabItem treeTabItem = new TabItem(tabFolder, SWT.NONE);
		treeTabItem.setText(labels[5]);

		Composite treeTabHost = new Composite(tabFolder, SWT.NONE);
		treeTabHost.setLayout(new GridLayout(1, false));
		treeTabHost.setLayoutData(tabFolderGridData);

		// Multi-select is offered only when adding filters, and compact mode removes it again; in
		// picker mode only one container can be chosen, matching the getFirstElement read in
		// buttonPressed.
		int treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
		if (filterTable != null) {
			treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI;
			if (HeaderDialogBase.compactMode != 0)
				treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
		}

		ouTree = new TreeViewer(treeTabHost, treeStyle);
		// Hash lookup lets the viewer map each container element to its tree item without a linear
		// scan.
		ouTree.setUseHashlookup(true);
		GridData treeGridData = new GridData(GridData.FILL_BOTH);
		ouTree.getTree().setLayoutData(treeGridData);

		// The content provider is given the viewer and the same service instance the combo
		// listener reconnects.
		ouTree.setContentProvider(new LdapTreeContentProvider(ouTree, ldapSource));
		ouTree.setLabelProvider(new LdapContainerLabelProvider());

		treeTabItem.setControl(treeTabHost);

		TabItem searchTabItem = new TabItem(tabFolder, SWT.NONE);
		searchTabItem.setText(labels[0]);

		Composite searchTabHost = new Composite(tabFolder, SWT.NONE);
		searchTabHost.setLayout(new GridLayout(2, false));
		searchTabHost.setLayoutData(treeGridData);

		Label lbl_search = new Label(searchTabHost, SWT.NONE);
		lbl_search.setText(labels[2]);

		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.BOTTOM;
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.horizontalSpan = 2;
		lbl_search.setLayoutData(gridData);

		Text txt_search = new Text(searchTabHost, SWT.BORDER);
		txt_search.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Pressing Enter in the field runs the same search as the filter button next to it.
		txt_search.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN && txt_search.isFocusControl()) {
					searchResults(txt_search.getText());
				}
			}
		});

		Button btn_filterAccounts = new Button(searchTabHost, SWT.PUSH);
		btn_filterAccounts.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		btn_filterAccounts.setToolTipText(labels[4]);
		GridData data = new GridData();
		btn_filterAccounts.setLayoutData(data);

		btn_filterAccounts.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchResults(txt_search.getText());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		// Same style rules as the tree: multi-select only with a filter table and not in compact
		// mode.
		int tableStyle = SWT.BORDER | SWT.V_SCROLL;
		if (filterTable != null) {
			tableStyle = SWT.BORDER | SWT.V_SCROLL | SWT.MULTI;
			if (HeaderDialogBase.compactMode != 0)
				tableStyle = SWT.BORDER | SWT.V_SCROLL;
		}

		resultTable = new TableViewer(searchTabHost, tableStyle);
		resultTable.getTable().setLinesVisible(true);
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.horizontalSpan = 2;
		resultTable.getTable().setLayoutData(tableGridData);
		resultTable.setContentProvider(new ArrayContentProvider());
		resultTable.setLabelProvider(new LdapContainerLabelProvider());
		searchTabItem.setControl(searchTabHost);

		Composite buttons_separator = new Composite(composite, SWT.NONE);
		buttons_separator.setLayout(new GridLayout(1, true));

		// A preset configuration is selected and the combo locked; in normal mode the method
		// returns here so the first-entry default below cannot replace it, while compact mode goes
		// on to select configs.get(0) as well.
		if (initialSelection != null) {
			comboViewer.setSelection(new StructuredSelection(initialSelection), true);
			comboViewer.getCombo().setEnabled(false);
			if (HeaderDialogBase.compactMode == 0)
				return composite;
		}

		// Selecting the first entry fires the combo listener, so the connection is made and the
		// tree filled before the dialog appears; the size check skips this when no configurations
		// exist.
		if (configs.size() > 0)
			comboViewer.setSelection(new StructuredSelection(configs.get(0)), true);

		return composite;
	}

	/**
	 * Reloads the tree's top level from the current connection. The item count is set before the
	 * input so the virtual tree knows its row count; on LDAPException the previous input stays,
	 * and the error is shown and logged.
	 */
	final void refreshTree() {
		List<LdapContainer> ou_names;
		try {
			ou_names = ldapSource.listContainers();
			ouTree.getTree().setItemCount(ou_names.size());
			ouTree.setInput(ou_names);
		} catch (LDAPException e) {
			MessageDialog.openError(null, labels[15], labels[16] + e.getMessage());
			logger.error(labels[14], e);
		}
	}

	/**
	 * Searches for containers using the typed text and shows the hits in the results table. The
	 * arrow cursor is restored on both paths because the wait cursor is set before the call that
	 * can throw; any exception, not only LDAPException, is reported.
	 */
	final void searchResults(String text) {
		List<LdapContainer> search_names;
		try {
			ApplicationUtil.setWaitCursor();
			search_names = ldapSource.searchContainersUnder(text);
			resultTable.setInput(search_names);
			ApplicationUtil.setArrowCursor();
		} catch (Exception e1) {
			MessageDialog.openError(null, labels[11], labels[12] + e1.getMessage());
			logger.error(labels[10], e1);
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * With a filter table, Include and Exclude appear according to their flags, each widened to
	 * 240 pixels, and compact mode adds OK after Exclude; without one only OK is added. Close is
	 * added last in every case.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (filterTable != null) {
			if (this.includeEnabled) {
				Button ob = createButton(parent, INCLUDE_BUTTON_ID, labels[7], false);
				ob.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16));
				GridData gd = (GridData) ob.getLayoutData();
				gd.widthHint = 240;
				ob.pack(true);
			}
			if (this.excludeEnabled) {
				Button ob = createButton(parent, EXCLUDE_BUTTON_ID, labels[8], false);
				ob.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16));
				GridData gd = (GridData) ob.getLayoutData();
				gd.widthHint = 240;
				ob.pack(true);
				if (HeaderDialogBase.compactMode != 0)
					createButton(parent, IDialogConstants.OK_ID, labels[6], false);
			}
		} else {

			createButton(parent, IDialogConstants.OK_ID, labels[6], false);
		}

		createButton(parent, IDialogConstants.CLOSE_ID, labels[9], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// handle tab selection - search or tree
		if ((buttonId == INCLUDE_BUTTON_ID) || (buttonId == EXCLUDE_BUTTON_ID)) {

			boolean isDuplicate;
			IStructuredSelection selection;
			// Tab 0 holds the tree and tab 1 the search results; compact mode reads the results
			// table even while the tree tab is active.
			if (tabFolder.getSelectionIndex() == 0) {
				selection = (IStructuredSelection) ouTree.getSelection();
				if (HeaderDialogBase.compactMode != 0)
					selection = (IStructuredSelection) resultTable.getSelection();
			} else {
				selection = (IStructuredSelection) resultTable.getSelection();
			}

			// Each selected container becomes a MEMBER_LDAP_OU filter built with its DN passed
			// twice.
			for (Object o : selection.toList()) {
				LdapContainer c = (LdapContainer) o;

				Filter f = new Filter(FilterType.MEMBER_LDAP_OU, buttonId == INCLUDE_BUTTON_ID ? true : false,
						c.getDn(), c.getDn());
				isDuplicate = false;
				List<Filter> filters = (List<Filter>) filterTable.getInput();

				// Only MEMBER_LDAP_OU filters are compared and an equal DN always conflicts. When
				// not recursive, adding OU=A,DC=x while OU=B,OU=A,DC=x exists hits the first
				// endsWith, and adding OU=B,OU=A,DC=x while OU=A,DC=x exists hits the second; the
				// leading comma keeps the match on a whole component.
				for (Filter filter : filters) {
					if (filter.getType().equals(FilterType.MEMBER_LDAP_OU) && (filter.getValue().equals(c.getDn())
							|| (!recursive && (filter.getValue().endsWith("," + c.getDn())
									|| c.getDn().endsWith("," + filter.getValue()))))) {
						// Recursive mode can only report an exact repeat, so its message names
						// just the new DN; the other message also names the overlapping existing
						// filter.
						if (recursive)
							MessageDialog.openError(null, labels[21],
									labels[20] + c.getDn() + labels[22]);
						else
							MessageDialog.openError(null, labels[21],
									labels[24] + c.getDn() + labels[23] + filter.getValue()
											+ labels[19]);
						// The first conflict stops the scan and this container is skipped; the
						// remaining selected containers are still processed.
						isDuplicate = true;
						break;
					}
				}
				// The filter is appended only when no conflict was found and FilterStore.addUnique
				// returns true; setReturnCode records which button produced an addition.
				if (!isDuplicate && FilterStore.addUnique(filters, true)) {
					filters.add(f);
					setReturnCode(buttonId);
				}

			}
			// One refresh after the loop shows all additions together; in normal mode the dialog
			// then stays open so more containers can be added.
			filterTable.refresh();
			if (HeaderDialogBase.compactMode == 0)
				return;
		}
		if (buttonId == IDialogConstants.OK_ID) {
			IStructuredSelection selection;
			if (tabFolder.getSelectionIndex() == 0) {
				selection = (IStructuredSelection) ouTree.getSelection();
				if (HeaderDialogBase.compactMode != 0)
					selection = (IStructuredSelection) resultTable.getSelection();
			} else {
				selection = (IStructuredSelection) resultTable.getSelection();
			}

			// Only the first selected element is kept; an empty selection leaves the field null.
			selectedContainer = (LdapContainer) selection.getFirstElement();

			// The base handler maps OK_ID to okPressed, which sets the OK return code and closes
			// the dialog.
			super.buttonPressed(buttonId);
			if (HeaderDialogBase.compactMode == 0)
				return;
		}

		// The base handler does not map CLOSE_ID, so the dialog is closed directly here.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			this.close();
			if (HeaderDialogBase.compactMode == 0)
				return;
		}
		// Any other id reaches the base handler here; in compact mode the branches above also
		// continue down to this call.
		super.buttonPressed(buttonId);
	}

	/**
	 * Null until OK is pressed with a non-empty selection.
	 */
	public LdapContainer getSelectedContainer() {
		return selectedContainer;
	}

	/**
	 * XORs each char in place with one of five key values picked by its position modulo 5, so the
	 * array passed in is changed, then returns the interned String.
	 */
	private static String decryptString(char[] text) {
		for (int i = 0, max = text.length; i < max; i++) {
			char val = text[i];
			text[i] = (char) (val ^ switch (i % 5) {
				default -> 0x71;
				case 1 -> 0x5F;
				case 2 -> 0x02;
				case 3 -> 0x5D;
				case 0 -> 0x16;
			});
		}
		return new String(text).intern();
	}

	/**
	 * Copies the string to a char array and XORs the single element with 0x71 only when its length
	 * is one; every other length passes through unchanged.
	 */
	private static char[] toXorChars(String cs) {
		char[] array = cs.toCharArray();
		if (array.length == 1) {
			array[0] ^= 0x71;
		}
		return array;
	}

	/**
	 * Dialog texts used by index throughout the class; each entry is built once at class load by
	 * running its literal through toXorChars and then decryptString.
	 */
	private final static String[] labels = {
			// 0
			decryptString(toXorChars("")),
			// 1
			decryptString(toXorChars("")),
			// 2
			decryptString(toXorChars("")),
			// 3
			decryptString(toXorChars("")),
			// 4
			decryptString(toXorChars("")),
			// 5
			decryptString(toXorChars("")),
			// 6
			decryptString(toXorChars("")),
			// 7
			decryptString(toXorChars("")),
			// 8
			decryptString(toXorChars("")),
			// 9
			decryptString(toXorChars("")),
			// 10
			decryptString(toXorChars("")),
			// 11
			decryptString(toXorChars("")),
			// 12
			decryptString(toXorChars("")),
			// 13
			decryptString(toXorChars("")),
			// 14
			decryptString(toXorChars("")),
			// 15
			decryptString(toXorChars("")),
			// 16
			decryptString(toXorChars("")),
			// 17
			decryptString(toXorChars("")),
			// 18
			decryptString(toXorChars("")),
			// 19
			decryptString(toXorChars("")),
			// 20
			decryptString(toXorChars("")),
			// 21
			decryptString(toXorChars("")),
			// 22
			decryptString(toXorChars("")),
			// 23
			decryptString(toXorChars("")),
			// 24
			decryptString(toXorChars(""))

	};

}
