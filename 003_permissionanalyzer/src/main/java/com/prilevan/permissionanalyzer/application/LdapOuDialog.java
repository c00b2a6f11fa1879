/*
 * A JFace dialog for picking an LDAP organizational-unit container, either by browsing a virtual
 * tree of containers or by running a text search into a results table. The constructor loads
 * policy entries from AppSettings, and createDialogArea builds a read-only combo over them above a
 * two-tab folder. refreshTree and searchResults fill the tree and the results table from the
 * DirectoryService, and the listeners handed this dialog work with these viewers. buttonPressed
 * reads the selection from the active tab (or from the results table in compact mode). With a
 * caller-supplied filterViewer it appends include/exclude Filter entries to that viewer's list;
 * without one it stores the first selected container for getSelectedContainer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.AppContext;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.AppInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.Iterator;
import java.util.List;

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

public class LdapOuDialog extends BaseInfoDialog {
    /**
     * Shared class logger; the error paths in refreshTree and searchResults write to it.
     */
    static Logger logger = LoggerFactory.getLogger(LdapOuDialog.class.getName());
    /**
     * The button bar and buttonPressed use the literal ids 3 and 4, not these constants, so
     * changing a value here does not change button handling.
     */
    public static final int INCLUDE_BUTTON_ID = 3;
    public static final int EXCLUDE_BUTTON_ID = 4;
    private TabFolder tabFolder;
    private TreeViewer treeViewer;
    TableViewer resultsViewer;
    /**
     * The caller's filter table, whose input is treated as a mutable List<Filter>. When it is null
     * the dialog offers a single pick through button 0 instead of Include/Exclude.
     */
    private TableViewer filterViewer;
    /**
     * Source for root containers and searches; the same instance is given to the tree's
     * LdapTreeProvider.
     */
    DirectoryService directory = new AppInfo();
    List<PolicyEntry> organizationalUnits;
    /**
     * When false, the duplicate check also rejects a DN that is an ancestor or descendant of an
     * existing filter value, not only an exact match.
     */
    private boolean inclusive;
    /**
     * When set, the combo is preselected with this entry and disabled.
     */
    private PolicyEntry initialSelection;
    private LdapContainer selectedContainer;
    private boolean allowInclude;
    private boolean allowExclude;
    /**
     * Each entry passes a string through toKeyChars and then decodeString. Entries are looked up
     * by fixed index across this class, so inserting or removing one shifts every later use.
     */
    private static final String[] messages = {decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),   decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),   decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),   decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))};
    /**
     * If AppSettings has no policy entries, an error dialog is shown and close() is called from
     * inside the constructor.
     */
    public LdapOuDialog(Shell parentShell, TableViewer filterViewer, boolean inclusive, PolicyEntry initialSelection, boolean allowInclude, boolean allowExclude) {
        super(parentShell);
        this.filterViewer = filterViewer;
        this.inclusive = inclusive;
        this.organizationalUnits = AppSettings.getInstance().getPolicyEntries();
        this.initialSelection = initialSelection;
        this.allowInclude = allowInclude;
        this.allowExclude = allowExclude;
        if (this.organizationalUnits.size() == 0) {
            MessageDialog.openError(null, messages[19], messages[20]);
            close();
        }
    }
    /**
     * Allows the user to resize beyond the 850x700 starting size set in configureShell.
     */
    protected boolean isResizable() {
        return true;
    }
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(messages[6]);
        newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        newShell.setSize(850, 700);
    }
    /**
     * Builds the content under the header that createInfoArea returns: a label plus combo row,
     * then the tab folder, then an empty placeholder row.
     */
    protected Control createDialogArea(Composite parent) {
        Composite parentWrapper = (Composite) super.createInfoArea(parent, messages[15], ImageCache.getInstance().getImage(ImageKey.LDAP_OU_48X48));
        // INHERIT_DEFAULT lets child controls take the parent's background.
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        GridLayout contentLayout = new GridLayout(1, false);
        contentLayout.marginTop = 7;
        contentLayout.marginLeft = 7;
        contentLayout.marginRight = 7;
        parentWrapper.setLayout(contentLayout);
        Composite wrapperComposite = new Composite(parentWrapper, SWT.NONE);
        wrapperComposite.setLayout(new GridLayout(2, false));
        wrapperComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label connectionLabel = new Label(wrapperComposite, SWT.NONE);
        connectionLabel.setText(messages[14]);
        connectionLabel.setLayoutData(new GridData());
        ComboViewer connectionRefCombo = new ComboViewer(wrapperComposite, SWT.BORDER | SWT.READ_ONLY);
        connectionRefCombo.setContentProvider(ArrayContentProvider.getInstance());
        connectionRefCombo.setLabelProvider(new ComboLabelProvider(this));
        connectionRefCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        connectionRefCombo.setInput(this.organizationalUnits);
        // The listener is registered before the preselection at the end of this method, so that
        // preselection also fires it.
        connectionRefCombo.addSelectionChangedListener(new ConnectionSelectionListener2(this, connectionRefCombo));
        this.tabFolder = new TabFolder(parentWrapper, SWT.NONE);
        GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.tabFolder.setLayoutData(treeData);
        TabItem browseTabItem = new TabItem(this.tabFolder, SWT.NONE);
        browseTabItem.setText(messages[16]);
        Composite browseTabContainer = new Composite(this.tabFolder, SWT.NONE);
        browseTabContainer.setLayout(new GridLayout(1, false));
        browseTabContainer.setLayoutData(treeData);
        // Multi-selection is used only when there is a filter table to add several entries to and
        // compact mode is off. For example, filterViewer present with compactMode false gives
        // VIRTUAL|BORDER|V_SCROLL|MULTI. In pick mode only the first element is read anyway.
        int treeStyle;
        if (this.filterViewer != null) {
            treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI;
            if (BaseInfoDialog.compactMode) {
                treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
            }
        } else {
            treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
        }
        this.treeViewer = new TreeViewer(browseTabContainer, treeStyle);
        // Hash lookup lets the virtual tree map container elements back to their items without
        // scanning.
        this.treeViewer.setUseHashlookup(true);
        GridData treeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.treeViewer.getTree().setLayoutData(treeGridData);
        this.treeViewer.setContentProvider(new LdapTreeProvider(this.treeViewer, this.directory));
        this.treeViewer.setLabelProvider(new ContainerLabelProvider());
        browseTabItem.setControl(browseTabContainer);
        TabItem searchTabItem = new TabItem(this.tabFolder, SWT.NONE);
        searchTabItem.setText(messages[13]);
        Composite searchTabContainer = new Composite(this.tabFolder, SWT.NONE);
        searchTabContainer.setLayout(new GridLayout(2, false));
        searchTabContainer.setLayoutData(treeGridData);
        Label searchLabel = new Label(searchTabContainer, SWT.NONE);
        searchLabel.setText(messages[17]);
        GridData gd = new GridData();
        gd.verticalAlignment = 1024;
        gd.horizontalAlignment = 16384;
        // Spanning both columns puts the label on its own row above the text field and filter
        // button.
        gd.horizontalSpan = 2;
        searchLabel.setLayoutData(gd);
        Text searchText = new Text(searchTabContainer, SWT.BORDER);
        searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchText.addTraverseListener(new TextTraverseListener(this, searchText));
        Button searchButton = new Button(searchTabContainer, SWT.PUSH);
        searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
        searchButton.setToolTipText(messages[18]);
        searchButton.setLayoutData(new GridData());
        searchButton.addSelectionListener(new FilterButtonListener(this, searchText));
        // Same rule as the tree: multi-select only with a filter table and compact mode off.
        int resultStyle;
        if (this.filterViewer != null) {
            resultStyle = SWT.BORDER | SWT.V_SCROLL | SWT.MULTI;
            if (BaseInfoDialog.compactMode) {
                resultStyle = SWT.BORDER | SWT.V_SCROLL;
            }
        } else {
            resultStyle = SWT.BORDER | SWT.V_SCROLL;
        }
        this.resultsViewer = new TableViewer(searchTabContainer, resultStyle);
        this.resultsViewer.getTable().setLinesVisible(true);
        GridData resultsData = new GridData(SWT.FILL, SWT.FILL, true, true);
        resultsData.horizontalSpan = 2;
        this.resultsViewer.getTable().setLayoutData(resultsData);
        this.resultsViewer.setContentProvider(new ArrayContentProvider());
        this.resultsViewer.setLabelProvider(new ContainerLabelProvider());
        searchTabItem.setControl(searchTabContainer);
        // An empty composite that takes up an extra row in the single-column wrapper layout.
        Composite placeholder = new Composite(parentWrapper, SWT.NONE);
        placeholder.setLayout(new GridLayout(1, true));
        // A fixed initial entry locks the combo. In normal mode the method returns here; in
        // compact mode it falls through and the first entry is selected as well.
        if (this.initialSelection != null) {
            connectionRefCombo.setSelection(new StructuredSelection(this.initialSelection), true);
            connectionRefCombo.getCombo().setEnabled(false);
            if (!BaseInfoDialog.compactMode) {
                return parentWrapper;
            }
        }
        // Guards get(0) against an empty list, because the constructor only calls close() and does
        // not stop the area from being built.
        if (this.organizationalUnits.size() > 0) {
            connectionRefCombo.setSelection(new StructuredSelection(this.organizationalUnits.get(0)), true);
        }
        return parentWrapper;
    }
    /**
     * The root count is set before the input because an SWT.VIRTUAL tree needs its item count. On
     * an LDAPException the error is shown and logged, and the tree keeps its previous content.
     */
    final void refreshTree() {
        try {
            List<?> roots = this.directory.getRootContainers();
            this.treeViewer.getTree().setItemCount(roots.size());
            this.treeViewer.setInput(roots);
        } catch (LDAPException ex) {
            MessageDialog.openError(null, messages[9], messages[7] + ex.getMessage());
            logger.error(messages[8], ex);
        }
    }
    /**
     * Shows a wait cursor while searching. On any Exception the previous results stay in place,
     * and the arrow cursor is restored in both the success and the failure branch.
     */
    final void searchResults(String filter) {
        try {
            ApplicationUtil.setWaitCursor();
            List<?> ous = this.directory.searchContainers(filter);
            this.resultsViewer.setInput(ous);
            ApplicationUtil.setArrowCursor();
        } catch (Exception ex) {
            MessageDialog.openError(null, messages[11], messages[12] + ex.getMessage());
            logger.error(messages[10], ex);
            ApplicationUtil.setArrowCursor();
        }
    }
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (this.filterViewer != null) {
            if (this.allowInclude) {
                Button button = createButton(parent, 3, messages[24], false);
                button.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16));
                GridData data = (GridData) button.getLayoutData();
                data.widthHint = 240;
                button.pack(true);
            }
            if (this.allowExclude) {
                Button button = createButton(parent, 4, messages[22], false);
                button.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16));
                GridData data = (GridData) button.getLayoutData();
                data.widthHint = 240;
                button.pack(true);
                if (BaseInfoDialog.compactMode) {
                    createButton(parent, 0, messages[21], false);
                }
            }
        } else {
            createButton(parent, 0, messages[21], false);
        }
        createButton(parent, 12, messages[23], false);
    }
    @Override
    protected void buttonPressed(int buttonId) {
        boolean compactModeOn = BaseInfoDialog.compactMode;
        if (buttonId == 3 || buttonId == 4) {
            IStructuredSelection selection;
            // Tab index 0 is the browse tab; compact mode reads the results table even there.
            if (this.tabFolder.getSelectionIndex() == 0) {
                selection = (IStructuredSelection) this.treeViewer.getSelection();
                if (compactModeOn)
                    selection = (IStructuredSelection) this.resultsViewer.getSelection();
            } else {
                selection = (IStructuredSelection) this.resultsViewer.getSelection();
            }
            Iterator<LdapContainer> iterator = selection.iterator();
            // in compact mode the first element is taken without checking hasNext()
            boolean skipCheck = compactModeOn;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                LdapContainer container = iterator.next();
                // The boolean is true only for Include (id 3), and the container DN is passed for
                // both string arguments.
                Filter filter = new Filter(Filter.FilterType.MEMBER_LDAP_OU, (buttonId == 3), container.getDn(), container.getDn());
                boolean duplicateEntry = false;
                List<Filter> input = (List<Filter>) this.filterViewer.getInput();
                Iterator<Filter> iter2 = input.iterator();
                boolean skipInnerCheck = compactModeOn;
                while (skipInnerCheck || iter2.hasNext()) {
                    skipInnerCheck = false;
                    Filter mf = iter2.next();
                    // An existing MEMBER_LDAP_OU filter conflicts when its value equals the DN.
                    // When inclusive is false, a comma-suffix nesting also conflicts. For example,
                    // existing "OU=Sales,DC=corp" and selected "OU=East,OU=Sales,DC=corp": the
                    // selected DN ends with ",OU=Sales,DC=corp", so it is rejected. The test is a
                    // plain case-sensitive string comparison.
                    if (mf.getType().equals(Filter.FilterType.MEMBER_LDAP_OU) && (mf.getValue()
                            .equals(container.getDn()) || (!this.inclusive && (mf
                            .getValue()
                            .endsWith("," + container
                                    .getDn()) || container
                            .getDn()
                            .endsWith("," + mf
                                    .getValue()))))) {
                        String message;
                        // Inclusive mode outside compact mode reports only the selected DN;
                        // otherwise the message names both the selected DN and the conflicting
                        // value.
                        if (this.inclusive && !compactModeOn) {
                            message = messages[3] + container.getDn() + messages[5];
                        } else {
                            message = messages[1] + container.getDn() + messages[4] + mf.getValue() + messages[2];
                        }
                        MessageDialog.openError(null, messages[0], message);
                        duplicateEntry = true;
                        // Outside compact mode one reported conflict per container is enough, so
                        // the scan stops.
                        if (!compactModeOn)
                            break;
                    }
                }
                // A filter is added only if it has no conflict and AppContext.canAddFilter accepts
                // the current list. setReturnCode records which button last added something, while
                // the dialog stays open for further additions.
                if (!duplicateEntry && AppContext.canAddFilter(input, true)) {
                    input.add(filter);
                    setReturnCode(buttonId);
                }
            }
            // One refresh after the loop shows all entries added in this press.
            this.filterViewer.refresh();
            if (!compactModeOn)
                return;
        }
        if (buttonId == 0) {
            IStructuredSelection selection;
            if (this.tabFolder.getSelectionIndex() == 0) {
                selection = (IStructuredSelection) this.treeViewer.getSelection();
                if (compactModeOn)
                    selection = (IStructuredSelection) this.resultsViewer.getSelection();
            } else {
                selection = (IStructuredSelection) this.resultsViewer.getSelection();
            }
            // getFirstElement gives null for an empty selection, so getSelectedContainer can
            // return null after OK.
            this
                    .selectedContainer = (LdapContainer) selection.getFirstElement();
            super.buttonPressed(buttonId);
            if (!compactModeOn)
                return;
        }
        // Button 12 closes directly without going through the base class's button handling.
        if (buttonId == 12) {
            close();
            if (!compactModeOn)
                return;
        }
        // Reached for any other id, and in compact mode after the branches above have run.
        super.buttonPressed(buttonId);
    }
    /**
     * Only set by button 0; it stays null if the dialog was closed any other way.
     */
    public LdapContainer getSelectedContainer() {
        return this.selectedContainer;
    }
    /**
     * Returns the string's chars; a one-char string has its char XORed with '#', and other lengths
     * are returned unchanged.
     */
    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '#');
        return chars;
    }
    /**
     * XORs each char in place with the key, cycling every five positions (index 7 uses key[2]), so
     * the caller's array is overwritten. The resulting string is interned.
     */
    private static String decodeString(char[] cc) {
        char[] key = {'O', '5', '\007', 'S', '#'};
        char[] chars = cc;
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        return (new String(chars)).intern();
    }
}
