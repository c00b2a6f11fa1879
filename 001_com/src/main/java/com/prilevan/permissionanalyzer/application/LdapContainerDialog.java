/*
 * Lets the user pick LDAP containers from the configured scan connections, either by browsing a
 * virtual tree or by searching into a table. The constructor takes the connection list from
 * PermissionSettings, and createDialogArea builds a connection combo wired to
 * LdapConnectionSelectionListener. The tree content provider, refreshContainers and
 * searchContainers all go through the single ldapService. With a caller-supplied filterTable, the
 * include/exclude buttons append MEMBER_LDAP_OU filters to that table's input list and the dialog
 * stays open. Without one, OK stores the first selected container for getSelectedContainer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.LdapServiceImpl;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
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

public class LdapContainerDialog extends AbstractInfoDialog {
	static Logger LOGGER = LoggerFactory.getLogger(LdapContainerDialog.class.getName());

	// UI
	private TabFolder tabFolder;
	private TreeViewer containerTree;
	TableViewer containerTable;
	private TableViewer filterTable;

	// logic
	public static final int INCLUDE_BUTTON_ID = 3;
	/**
	 * IDs 3 and 4 are passed to createButton, tested in buttonPressed and recorded through
	 * setReturnCode when a filter is added.
	 */
	public static final int EXCLUDE_BUTTON_ID = INCLUDE_BUTTON_ID + 1;
	DirectoryService ldapService = new LdapServiceImpl();
	/**
	 * This is the combo's input. It is read once in the constructor, so connections added later
	 * are not shown.
	 */
	List<ScanSettings> domains;
	/**
	 * This decides which duplicate message is shown and whether the ancestor/descendant DN check
	 * applies. It is independent of which button was pressed.
	 */
	private boolean includeMode;
	/**
	 * When non-null, this connection is selected and the combo is disabled.
	 */
	private ScanSettings preselected;
	private LdapContainer selectedContainer;
	private boolean includeGroups;
	private boolean excludeGroups;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 *            parent window
	 */

	public LdapContainerDialog(Shell parentShell, TableViewer filterTable, boolean includeMode,
			ScanSettings preselected, boolean includeGroups, boolean excludeGroups) {
		super(parentShell);

		this.filterTable = filterTable;
		this.includeMode = includeMode;
		this.domains = PermissionSettings.getInstance().getEntries();
		this.preselected = preselected;
		this.includeGroups = includeGroups;
		this.excludeGroups = excludeGroups;

		// With no connections configured, the user sees an error and close() is called before the
		// dialog has been opened.
		if (domains.size() == 0) {
			MessageDialog.openError(null, MESSAGES[1], MESSAGES[0]);
			close();
		}

	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(MESSAGES[5]);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		shell.setSize(850, 700);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createHeader(parent, MESSAGES[22],
				ImageCache.getInstance().getImage(ImageKey.LDAP_OU_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 7;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);

		// combo
		Composite containerCombo = new Composite(container, SWT.None);
		containerCombo.setLayout(new GridLayout(2, false));
		containerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label l = new Label(containerCombo, SWT.None);
		l.setText(MESSAGES[24]);
		l.setLayoutData(new GridData());
		ComboViewer connections = new ComboViewer(containerCombo, SWT.BORDER | SWT.READ_ONLY);
		connections.setContentProvider(ArrayContentProvider.getInstance());
		connections.setLabelProvider(new ConnectionLabelProvider2(this));
		connections.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The combo lists the domains entries through ArrayContentProvider, labelled by
		// ConnectionLabelProvider2.
		connections.setInput(domains);
		connections.addSelectionChangedListener(new LdapConnectionSelectionListener(this, connections));

		// tabs
		tabFolder = new TabFolder(container, SWT.None);
		GridData tgd = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(tgd);

		// tree
		TabItem tree = new TabItem(tabFolder, SWT.None);
		tree.setText(MESSAGES[21]);

		Composite containerTreeComposite = new Composite(tabFolder, SWT.None);
		containerTreeComposite.setLayout(new GridLayout(1, false));
		containerTreeComposite.setLayoutData(tgd);

		// SWT.VIRTUAL lets the tree create items on demand, which is why refreshContainers sets
		// the item count before the input.
		int tStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;

		// allow multi selection
		if (filterTable != null) {
			if (layoutFlag == 0) {
				tStyle += (SWT.MULTI);
			}

		}

		containerTree = new TreeViewer(containerTreeComposite, tStyle);
		// Hash lookup speeds up the viewer's mapping from elements to the items the virtual tree
		// creates.
		containerTree.setUseHashlookup(true);
		GridData fillData = new GridData(GridData.FILL_BOTH);
		containerTree.getTree().setLayoutData(fillData);
		containerTree.setContentProvider(new LdapTreeContentProvider(containerTree, ldapService));
		containerTree.setLabelProvider(new LdapContainerLabelProvider());

		tree.setControl(containerTreeComposite);

		// search by filter
		TabItem table = new TabItem(tabFolder, SWT.None);
		table.setText(MESSAGES[23]);

		Composite containerTableComposite = new Composite(tabFolder, SWT.None);
		containerTableComposite.setLayout(new GridLayout(2, false));
		containerTableComposite.setLayoutData(fillData);

		Label filterLabel = new Label(containerTableComposite, SWT.None);
		filterLabel.setText(MESSAGES[20]);

		GridData filterLabelData = new GridData();
		filterLabelData.verticalAlignment = SWT.BOTTOM;
		filterLabelData.horizontalAlignment = SWT.LEFT;
		filterLabelData.horizontalSpan = 2;
		filterLabel.setLayoutData(filterLabelData);

		final Text filterText = new Text(containerTableComposite, SWT.BORDER);
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Both the traverse listener and the search button get filterText, so a search can start
		// from the keyboard or the button.
		filterText.addTraverseListener(new SearchTraverseListener(this, filterText));

		final Button searchButton = new Button(containerTableComposite, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		searchButton.setToolTipText(MESSAGES[19]);
		searchButton.setLayoutData(new GridData());
		searchButton.addSelectionListener(new SearchTextListener(this, filterText));

		int tableStyle = SWT.BORDER | SWT.V_SCROLL;

		if (filterTable != null) {
			if (layoutFlag == 0) {
				tableStyle += (SWT.MULTI);

			}

		}

		containerTable = new TableViewer(containerTableComposite, tableStyle);
		containerTable.getTable().setLinesVisible(true);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 2;
		containerTable.getTable().setLayoutData(tableData);
		containerTable.setContentProvider(new ArrayContentProvider());
		containerTable.setLabelProvider(new LdapContainerLabelProvider());

		table.setControl(containerTableComposite);

		// separator
		Composite separator = new Composite(container, SWT.None);
		separator.setLayout(new GridLayout(1, true));

		// preselect
		if (preselected != null) {
			connections.setSelection(new StructuredSelection(preselected), true);
			connections.getCombo().setEnabled(false);

			if (layoutFlag == 0) {
				return container;
			}
		}

		if (domains.size() > 0) {
			connections.setSelection(new StructuredSelection(domains.get(0)), true);
		}
		return container;
	}

	/**
	 * Refresh containers
	 */

	final void refreshContainers() {
		try {
			List<LdapContainer> containers = ldapService.listContainers();
			containerTree.getTree().setItemCount(containers.size());
			containerTree.setInput(containers);
		} catch (LDAPException lde) {
			MessageDialog.openError(null, MESSAGES[3], MESSAGES[2] + lde.getMessage());
			LOGGER.error(MESSAGES[4], lde);
		}
	}

	/**
	 * Search for containers
	 * 
	 * @param name
	 *            name to search for
	 */

	final void searchContainers(String name) {
		try {
			ApplicationUtil.setWaitCursor();
			List<LdapContainer> containers = ldapService.searchContainersUnder(name);

			containerTable.setInput(containers);

			ApplicationUtil.setArrowCursor();
		} catch (Exception e) {

			MessageDialog.openError(null, MESSAGES[6], MESSAGES[7] + e.getMessage());
			LOGGER.error(MESSAGES[8], e);
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * In filter mode, includeGroups and excludeGroups each add their own button. OK appears there
	 * only when excludeGroups is set and layoutFlag is not 0. Outside filter mode, OK is always
	 * created, and Close is added in every case.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// include/exclude
		if (filterTable != null) {
			if (includeGroups) {
				Button b = createButton(parent, INCLUDE_BUTTON_ID, MESSAGES[15], false);
				b.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16));
				((GridData) b.getLayoutData()).widthHint = 220;
				b.pack(true);
			}

			if (excludeGroups) {
				Button b = createButton(parent, EXCLUDE_BUTTON_ID, MESSAGES[17], false);
				b.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16));
				((GridData) b.getLayoutData()).widthHint = 220;
				b.pack(true);

				if (layoutFlag != 0) {
					createButton(parent, IDialogConstants.OK_ID, MESSAGES[18], false);
				}

			}

		} else {
			createButton(parent, IDialogConstants.OK_ID, MESSAGES[18], false);
		}

		createButton(parent, IDialogConstants.CLOSE_ID, MESSAGES[16], false);
	}

	/**
	 * Handle button presses
	 */

	@SuppressWarnings("unchecked")
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == EXCLUDE_BUTTON_ID || buttonId == INCLUDE_BUTTON_ID) {

			IStructuredSelection is = null;

			// The selection comes from the visible tab: tab 0 is the tree and any other tab is the
			// table. When layoutFlag is not 0, the table is read on both tabs.
			if (tabFolder.getSelectionIndex() == 0) {
				is = (IStructuredSelection) containerTree.getSelection();

				if (layoutFlag != 0) {
					is = (IStructuredSelection) containerTable.getSelection();
				}

			} else {
				is = (IStructuredSelection) containerTable.getSelection();
			}

			for (Iterator<LdapContainer> itr = is.iterator(); itr.hasNext();) {
				LdapContainer c = itr.next();

				// The include flag comes from the pressed button. The DN is used both as the
				// filter's value and as its second string.
				Filter f = new Filter(FilterType.MEMBER_LDAP_OU, (buttonId == INCLUDE_BUTTON_ID), c.getDn(), c.getDn());
				boolean proceed = true;

				// The caller's input list is changed in place, so it must support add. The caller
				// sees the new filters after the refresh below.
				List<Filter> inputList = ((List<Filter>) filterTable.getInput());

				for (Iterator<Filter> iter = inputList.iterator(); iter.hasNext();) {
					Filter filter = iter.next();

					// Only MEMBER_LDAP_OU filters are compared. An exact DN match is always
					// rejected. When includeMode is false, nested DNs are rejected too: an
					// existing "OU=A,DC=x" rejects a chosen "OU=B,OU=A,DC=x", since the chosen DN
					// ends with ",OU=A,DC=x". The check also catches the reverse nesting.
					if (filter.getType().equals(FilterType.MEMBER_LDAP_OU)) {

						if (filter.getValue().equals(c.getDn())) {
							proceed = false;
							String message;

							if (includeMode) {
								message = MESSAGES[14] + c.getDn() + MESSAGES[11];
							} else {
								message = MESSAGES[10] + c.getDn() + MESSAGES[12] + filter.getValue() + MESSAGES[9];
							}

							MessageDialog.openError(null, MESSAGES[13], message);
							break;

							// overlapping names conflict, not allowed
						} else if (!includeMode && (filter.getValue().endsWith("," + c.getDn()) || c.getDn().endsWith("," + filter.getValue()))) {
							proceed = false;
							MessageDialog.openError(null, MESSAGES[13],
									MESSAGES[10] + c.getDn() + MESSAGES[12] + filter.getValue() + MESSAGES[9]);
							break;
						}
					}
				}

				// Even a filter that passes the duplicate checks is added only if
				// FilterStore.isAllowed accepts the current list. Each rejection is decided per
				// container, so the other selected containers are still processed.
				if (proceed && FilterStore.isAllowed(inputList, true)) {
					inputList.add(f);
					setReturnCode(buttonId);
				}

			}

			// The table is refreshed once, after all selected containers have been handled. With
			// layoutFlag 0 the method returns without closing, so the user can add more.
			filterTable.refresh();

			if (layoutFlag == 0) {
				return;
			}
		}

		if (buttonId == IDialogConstants.OK_ID) {

			IStructuredSelection is = null;

			if (tabFolder.getSelectionIndex() == 0) {
				is = (IStructuredSelection) containerTree.getSelection();

				if (layoutFlag != 0) {
					is = (IStructuredSelection) containerTable.getSelection();
				}

			} else {
				is = (IStructuredSelection) containerTable.getSelection();
			}

			// getFirstElement gives null for an empty selection, so getSelectedContainer can
			// return null after OK.
			selectedContainer = (LdapContainer) is.getFirstElement();
			super.buttonPressed(buttonId);

			if (layoutFlag == 0) {
				return;
			}
		}

		// Dialog.buttonPressed handles only OK and CANCEL, so the Close button has to close the
		// dialog explicitly here.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();

			if (layoutFlag == 0) {
				return;
			}
		}

		// Any other button ID, and the fall-through paths when layoutFlag is not 0, end in the
		// superclass handler.
		super.buttonPressed(buttonId);
	}

	/**
	 * Get the selected container
	 *
	 * @return LdapContainer
	 */

	public LdapContainer getSelectedContainer() {
		return selectedContainer;
	}

	/**
	 * This uses the same scheme as the decoder below, with a different single-character constant,
	 * 0x6e.
	 */
	private static char[] toCharBuffer(String str) {
		final char index = 0x6e;
		char[] chars = str.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ index);
		}

		return chars;
	}

	/**
	 * The key table differs from ImportDialog's, so the two dialogs' MESSAGES cannot be decoded
	 * with each other's routine.
	 */
	private static String xorDecode(char[] chars) {
		final char[] keys = new char[] { 81, 53, 127, 33, 110 };
		char[] result = new char[chars.length];

		for (int resultIdx = chars.length - 1; resultIdx >= 0; resultIdx--) {
			result[resultIdx] = (char) (chars[resultIdx] ^ keys[resultIdx % keys.length]);
		}

		return new String(result).intern();
	}

	/**
	 * Static fields initialise in textual order, so this array is built after LOGGER. It is read
	 * only by the constructor and instance methods, which run after class initialisation.
	 */
	private static final String[] MESSAGES = new String[] {
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };
}
