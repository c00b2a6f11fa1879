/*
 * Eclipse 4 part that shows, for the file chosen in the file part, who holds which permissions. It
 * has a search field, an optional summary panel of counts with drill-down links, and a virtual
 * tree of members and access entries with one icon column per special permission. The framework
 * calls onSelectionChanged whenever the active selection changes; it reads the file part's
 * selection, updates the shared FileSettings model and, if anything changed, reloads the tree.
 * createControls builds the widgets once; the anonymous label providers, listeners and menu read
 * this part's fields. buildQuery prepares a member query through FilterStore and records its
 * result count.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.DelayedTextFactory;
import com.prilevan.permissionanalyzer.application.DialogSection;
import com.prilevan.permissionanalyzer.application.InfoBanner;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.PercentLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionCellLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionTreeContentProvider;
import com.prilevan.permissionanalyzer.application.FileSettings;
import com.prilevan.permissionanalyzer.application.MemberCounter;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolControlImpl;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EffectivePermissionsPart {

    /**
     * Part id, set in the second static block after labels is filled.
     */
    public static final String ID;

    private static Logger logger = LoggerFactory.getLogger(EffectivePermissionsPart.class.getName());

    /**
     * Null until createControls runs, which is why onSelectionChanged and getSelectedAclItem check
     * it.
     */
    TreeViewer permissionTree;
    /**
     * The single model object given to the tree as input; selection changes and searches update it
     * in place instead of replacing it.
     */
    private FileSettings permissionModel = new FileSettings(null, true, "", false, FilterStore.getInstance());
    /**
     * The file last taken from the selection; it is compared by identity to detect a new
     * selection.
     */
    FileInfo selectedFile;
    Text searchText;
    /**
     * Created only in quick-scan mode, so this panel and the count widgets below stay null
     * otherwise.
     */
    private Composite summaryPanel;
    private Link positiveCountLink;
    private Link totalCountLink;
    private Label positivePercentLabel;
    private Link directCountLink;
    private Link systemCountLink;
    private Label systemPercentLabel;
    /**
     * Result count recorded by the last buildQuery call.
     */
    int statementCount;

    /**
     * Grey shared by the label providers for disabled access entries.
     */
    static final Color greyColor = ColorManager.getInstance().getColor(ColorKey.GREY);

    @Inject
    ESelectionService selectionService;

    @Inject
	EPartService partService;

	@Inject
	public void onSelectionChanged(MApplication application, EModelService modelService,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) IStructuredSelection selection) {
		IStructuredSelection sel = (IStructuredSelection) selectionService.getSelection(labels[28]);
		// Starts true so that clearing the selection always resets the tree input.
		boolean updated = true;
        if (sel == null || sel.isEmpty() || !(sel.getFirstElement() instanceof FileInfo)) {
            permissionModel.setFile(null);
        }
        else	{
            boolean filterEnabled = false;
            // Deals with selection of filter panel
			MPart part = this.partService.findPart(labels[22]);
            // The filter toggle sits in another part's toolbar; if that part is missing, the
            // filter counts as off.
            if (part != null)   {
                for (MToolBarElement toolBarEntry : part.getToolbar().getChildren())   {
                    if (toolBarEntry.getElementId().equals(labels[20])) {
						// A null control object leaves the filter off.
						ApplyFilterToolControl filterControl = (ApplyFilterToolControl)((ToolControlImpl) toolBarEntry).getObject();
						if (filterControl != null) filterEnabled = filterControl.isFilterEnabled();
                    }
                }
            }
        	updated = false;
            // The tree reloads only for a different FileInfo instance or a changed filter toggle;
            // reselecting the same file with the same toggle leaves it as is.
            if (selectedFile != sel.getFirstElement() || permissionModel.getEnabled() != filterEnabled) updated = true;
            selectedFile = (FileInfo) sel.getFirstElement();
            permissionModel.setFile(selectedFile);
            permissionModel.setEnabled(filterEnabled);

            // Update summary panel
			if (AnalyzerSettings.getInstance().isQuickScan()) {
				// Counts are computed here only for a quick scan that is not also a full scan.
				if (!AnalyzerSettings.getInstance().isFullScan())	{
					MemberCounter.computeCounts(FilterStore.getInstance(), selectedFile);	// Load permission & member counts when not fully scanned
				}
				boolean summaryShown = false;
				// the summary panel exists only if quick scan was on when the part was made
				if (summaryPanel != null && FilterStore.getInstance().hasCounts()) {
					positiveCountLink.setText(labels[25].concat(String.valueOf(selectedFile.getSortOrder())).concat(labels[17]));
					totalCountLink.setText(labels[26].concat(String.valueOf(selectedFile.getDepth())).concat(labels[23]));
					// Percent of the depth taken by the sort order: sortOrder 25 of depth 200
					// gives 100 * 0.125 = 12.5 before formatting. The double cast keeps the
					// fraction, and a depth of zero yields Infinity or NaN rather than an
					// exception.
					positivePercentLabel.setText(labels[18].concat(PercentLabelProvider.percentFormat.format(100 * ((double) selectedFile.getSortOrder() / selectedFile.getDepth()))).concat(""));
					systemCountLink.setText(labels[21].concat(String.valueOf(FilterStore.getInstance().getMemberCount())).concat(labels[16]));
					directCountLink.setText(labels[24].concat(String.valueOf(selectedFile.getSortOrder())).concat(labels[27]));
					// Same ratio against the store's member count: a sort order of 25 out of 500
					// members gives 5.
					systemPercentLabel.setText(labels[19].concat(PercentLabelProvider.percentFormat.format(100 * ((double) selectedFile.getSortOrder() / FilterStore.getInstance().getMemberCount()))).concat(""));

					((GridData) summaryPanel.getLayoutData()).exclude = false;
					// Clearing exclude makes GridLayout give the panel space again; the parent is
					// laid out before the panel is made visible.
					summaryPanel.getParent().layout(true);
					summaryPanel.setVisible(true);
					summaryPanel.layout(true);
					// The panel counts as shown only when FilterMemberPart.initCount is zero;
					// otherwise the next block hides it again.
					summaryShown = FilterMemberPart.initCount == 0;
				}
				if (!summaryShown) {
					if (summaryPanel != null) {
						((GridData) summaryPanel.getLayoutData()).exclude = true;
						summaryPanel.getParent().layout(true);
						summaryPanel.setVisible(false);
					}
					// A nonzero initCount also clears the model's file and forces a reload, so the
					// tree empties.
					if (FilterMemberPart.initCount != 0)	{
						permissionModel.setFile(null);
						updated = true;
					}
				}
			}
        }

        if (this.permissionTree != null && !this.permissionTree.getTree().isDisposed() && updated) {
            this.permissionTree.setInput(permissionModel);
            this.permissionTree.refresh();
			this.permissionTree.getTree().getParent().layout(true);
            // With a filter set, the first top-level item is opened four levels deep so that
            // matches are visible.
            if (FilterStore.getInstance().getFilter() != null)    {
                List<?> aces = getContentProvider().getItems();
                if (!aces.isEmpty())    {
                    this.permissionTree.expandToLevel(aces.get(0), 4);
                }
            }
        }
    }

    /**
     * Runs once after injection and builds a one-column grid of banner, search row, optional
     * summary panel and tree, in that order.
     */
    @PostConstruct
    public void createControls(Composite parent) {
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 0;
        parent.setLayout(layout);

        new InfoBanner(parent, labels[2], DialogSection.MEMBERS_TAB);

		Composite searchPanel = new Composite(parent, SWT.NONE);
		searchPanel.setLayoutData(new GridData());
		searchPanel.setLayout(new GridLayout(2, false));

        // The search runs again on each key release and on the button press, both through
        // applyFilter.
        searchText = DelayedTextFactory.createTextField(searchPanel, SWT.BORDER, new KeyListener() {
            public void keyReleased(KeyEvent e) {applyFilter();}
            public void keyPressed(KeyEvent e) {}});
        searchText.setMessage(labels[12]);
		GridData data = new GridData();
        data.widthHint = 300;
		searchText.setLayoutData(data);
        searchText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Right arrow in the search field moves focus into the tree.
                if (e.keyCode == SWT.ARROW_RIGHT) {
                    permissionTree.getTree().setFocus();
                }
            }
        });

        Button button = new Button(searchPanel, SWT.PUSH);
        button.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_16X16));
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {applyFilter();}
            public void widgetDefaultSelected(SelectionEvent e) {}});

		// The summary panel is created only if quick scan is on at this moment; onSelectionChanged
		// checks it for null.
		if (AnalyzerSettings.getInstance().isQuickScan()) {
			summaryPanel = new Composite(parent, SWT.NONE);
			GridData gd = new GridData();
			gd.heightHint = 30;
			summaryPanel.setLayoutData(gd);
			// Ten columns hold exactly the ten widgets below, two groups of label, link, label,
			// link and percent label, so they sit on one row.
			summaryPanel.setLayout(new GridLayout(10, false));
			
			Label label = new Label(summaryPanel, SWT.NONE);
			label.setText(labels[5]);
			label.setData(labels[7], labels[3]);
			this.positiveCountLink = new Link(summaryPanel, SWT.NONE);
			// Each count link gets its own listener, and each drill-down handler reads this part's
			// fields when the link is clicked.
			this.positiveCountLink.addListener(SWT.Selection, new EffectivePermissionsPart$4(this));
			label = new Label(summaryPanel, SWT.NONE);
			label.setText(labels[4]);
			this.totalCountLink = new Link(summaryPanel, SWT.NONE);
			this.totalCountLink.addListener(SWT.Selection, new EffectivePermissionsPart$5(this));
			this.positivePercentLabel = new Label(summaryPanel, SWT.NONE);
			
			label = new Label(summaryPanel, SWT.NONE);
			label.setText(labels[0]);
			label.setData(labels[11], labels[8]);
			this.directCountLink = new Link(summaryPanel, SWT.NONE);
			this.directCountLink.addListener(SWT.Selection, new EffectivePermissionsPart$6(this));
			label = new Label(summaryPanel, SWT.NONE);
			label.setText(labels[1]);
			this.systemCountLink = new Link(summaryPanel, SWT.NONE);
			this.systemCountLink.addListener(SWT.Selection, new EffectivePermissionsPart$7(this));
			this.systemPercentLabel = new Label(summaryPanel, SWT.NONE);
		}

        // VIRTUAL with hash lookup lets the tree create rows lazily and find elements by hash on
        // refresh.
        this.permissionTree = new TreeViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        this.permissionTree.getTree().setLinesVisible(true);
        this.permissionTree.getTree().setHeaderVisible(true);
        this.permissionTree.setUseHashlookup(true);

        data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.permissionTree.getTree().setLayoutData(data);
        
        // Column order is name, permission summary, one icon column per special permission, and
        // then two more columns, each with its own label provider.
        TreeViewerColumn col = new TreeViewerColumn(permissionTree, SWT.NONE);
        col.getColumn().setText(labels[14]);
        col.getColumn().setWidth(400);
        col.getColumn().setResizable(true);
		col.setLabelProvider(new EffectivePermissionsPart$8(this));

        col = new TreeViewerColumn(permissionTree, SWT.NONE);
        col.getColumn().setText(labels[15]);
        col.getColumn().setWidth(200);
        col.getColumn().setResizable(true);
        col.setLabelProvider(new EffectivePermissionsPart$9(this));

		for (Integer specialId : PermissionDisplay.getIds()) {
			// SYNCHRONIZE gets no column; every other id from PermissionDisplay.getIds gets a
			// fixed 30-pixel icon column.
			if (specialId == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) continue;
			col = new TreeViewerColumn(permissionTree, SWT.NONE);
			col.getColumn().setWidth(30);
            col.getColumn().setResizable(false);
            col.getColumn().setToolTipText(PermissionDisplay.describeSpecial(specialId, false, null));
            col.getColumn().setImage(PermissionDisplay.specialIcon(specialId, false, true));
            col.setLabelProvider(new PermissionCellLabelProvider(specialId, true, true));
		}
        
        col = new TreeViewerColumn(permissionTree, SWT.NONE);
		col.getColumn().setText(labels[9]);
        col.getColumn().setResizable(true);
        col.getColumn().setWidth(250);
        col.setLabelProvider(new EffectivePermissionsPart$10(this));

        col = new TreeViewerColumn(permissionTree, SWT.NONE);
        col.getColumn().setText(labels[13]);
        col.getColumn().setResizable(true);
        col.getColumn().setWidth(350);
        col.setLabelProvider(new EffectivePermissionsPart$11(this));

        permissionTree.setContentProvider(new PermissionTreeContentProvider(permissionTree));

        ColumnViewerToolTipSupport.enableFor(permissionTree);

		// Seeds the selection service with the file part's current tree selection so the view
		// fills at once; the file part must already exist.
		MPart explorerPart = this.partService.findPart(labels[6]);
		FilePart explorerPartObject = (FilePart) explorerPart.getObject();
        selectionService.setSelection(explorerPartObject.getTreeViewer().getSelection());

        MenuManager menuManager = new MenuManager(labels[10]);
        // removeAllWhenShown empties the menu before each showing, so the listener rebuilds its
        // items for the current selection.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new EffectivePermissionsPart$12(this));

        Menu menu = menuManager.createContextMenu(permissionTree.getTree());
        permissionTree.getTree().setMenu(menu);
    }

    /**
     * Called from the search field and button: stores the trimmed text as the model's label and
     * reloads the tree, with a wait cursor shown in between.
     */
    final void applyFilter() {
        ApplicationUtil.setWaitCursor();
        permissionModel.setLabel(searchText.getText().trim());
        permissionTree.setInput(permissionModel);
        permissionTree.refresh();
		permissionTree.getTree().getParent().layout(true);
        ApplicationUtil.setArrowCursor();
    }

    /**
     * Builds a statement through FilterStore.prepareStatement and stores its result count in
     * statementCount. If anything throws, it logs the error, shows it and returns null.
     * memberCount is passed on unchanged, and quickScan is passed inverted.
     */
    final PreparedStatement buildQuery(int memberCount, FileInfo file, boolean includeSystemGroups, boolean quickScan) {
        PreparedStatement statement = null;
        StringBuilder sql = new StringBuilder();
        List<Member> evaluatedMembers = new ArrayList<>();
        try {
            Object[] inputParameters;
			// Only this branch adds member keys; otherwise the parameter array holds just the four
			// trailing values.
			if (includeSystemGroups) {
                sql.append(labels[32]);
                List<Member> selectedMembers = file.getMembers();
                // The replacement list is new, so the file's own member list is left untouched.
                if (selectedMembers.isEmpty()) {
                    // No members: query with a single placeholder member
                    selectedMembers = new ArrayList<>();
                    selectedMembers.add(new Member(labels[34], -1));
                }
                // Sized for the member keys plus four trailing slots: with three members the array
                // has 7 entries, keys at 0 to 2 and fixed values at 3 to 6.
                inputParameters = new Object[selectedMembers.size() + evaluatedMembers.size() + 4];

                for (int i = 0; i < selectedMembers.size(); i++) {
                    Member member = selectedMembers.get(i);
					sql.append("");
					inputParameters[i] = member.getQueryKey();
					if (i < selectedMembers.size() - 1) sql.append("");
				}
			} else {
                inputParameters = new Object[4];
            }

			if (includeSystemGroups) sql.append(labels[33]);
			sql.append(labels[30]);
			// The trailing slots are indexed from the end, so in both branches they come right
			// after any member keys: two fixed strings, then true and false.
			inputParameters[inputParameters.length - 4] = "";
			inputParameters[inputParameters.length - 3] = "";
			inputParameters[inputParameters.length - 2] = true;
			inputParameters[inputParameters.length - 1] = false;

			String query = sql.toString();
			statement = FilterStore.getInstance().prepareStatement(QueryType.MEMBER, false, !quickScan, memberCount, labels[29], query, inputParameters);
			// Read right after preparing, so it reflects this query.
			statementCount = FilterStore.getInstance().getResultCount();
        } catch (Exception e) {
			logger.error(labels[36], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, labels[31], labels[35] + e.getMessage());
        }
        return statement;
    }

	/**
	 * Thirty-seven strings built once at class load. Their indexes are used throughout for part
	 * ids, widget text and SQL pieces, so entries must not be reordered.
	 */
	private static final String[] labels = new String[37];
	static {
		labels[0] = charsToString(stringToChars(""));
		labels[1] = charsToString(stringToChars(""));
		labels[2] = charsToString(stringToChars(""));
		labels[3] = charsToString(stringToChars(""));
		labels[4] = charsToString(stringToChars(""));
		labels[5] = charsToString(stringToChars(""));
		labels[6] = charsToString(stringToChars(""));
		labels[7] = charsToString(stringToChars(""));
		labels[8] = charsToString(stringToChars(""));
		labels[9] = charsToString(stringToChars(""));
		labels[10] = charsToString(stringToChars(""));
		labels[11] = charsToString(stringToChars(""));
		labels[12] = charsToString(stringToChars(""));
		labels[13] = charsToString(stringToChars(""));
		labels[14] = charsToString(stringToChars(""));
		labels[15] = charsToString(stringToChars(""));
		labels[16] = charsToString(stringToChars(""));
		labels[17] = charsToString(stringToChars(""));
		labels[18] = charsToString(stringToChars(""));
		labels[19] = charsToString(stringToChars(""));
		labels[20] = charsToString(stringToChars(""));
		labels[21] = charsToString(stringToChars(""));
		labels[22] = charsToString(stringToChars(""));
		labels[23] = charsToString(stringToChars(""));
		labels[24] = charsToString(stringToChars(""));
		labels[25] = charsToString(stringToChars(""));
		labels[26] = charsToString(stringToChars(""));
		labels[27] = charsToString(stringToChars(""));
		labels[28] = charsToString(stringToChars(""));
		labels[29] = charsToString(stringToChars(""));
		labels[30] = charsToString(stringToChars(""));
		labels[31] = charsToString(stringToChars(""));
		labels[32] = charsToString(stringToChars(""));
		labels[33] = charsToString(stringToChars(""));
		labels[34] = charsToString(stringToChars(""));
		labels[35] = charsToString(stringToChars(""));
		labels[36] = charsToString(stringToChars(""));
	}

	static {
		// This block comes after the labels block, and static blocks run in source order.
		ID = charsToString(stringToChars(""));
	}

	/**
	 * Runs when the part gains focus and relies on createControls having built the tree.
	 */
	@Focus
    public void setFocus() {
        this.permissionTree.getControl().setFocus();
    }

    /**
     * Returns the first selected row only if it is an AclItem; null when the tree is missing,
     * nothing is selected or the first row is a Member.
     */
    public AclItem getSelectedAclItem() {
        if (this.permissionTree == null || this.permissionTree.getSelection().isEmpty()) {
            return null;
        }

        IStructuredSelection sel = (IStructuredSelection) permissionTree.getSelection();
        return sel.getFirstElement() instanceof AclItem ? (AclItem) sel.getFirstElement() : null;
    }

    public FileInfo getFile() {
        return selectedFile;
    }
    
    /**
     * The cast holds because createControls installs a PermissionTreeContentProvider.
     */
    public PermissionTreeContentProvider getContentProvider()   {
        return (PermissionTreeContentProvider) this.permissionTree.getContentProvider();
    }

    /**
     * Returns the live model, so changes to it show on the next tree refresh.
     */
    public FileSettings getModel()  {
        return permissionModel;
    }

	// Prepares a stored string for decoding
	private static char[] stringToChars(String string) {
		// Only a one-character string has its char XORed with 6 before charsToString runs.
		char[] c = string.toCharArray();
		if (c.length == 1)	c[0] ^= 6;
		return c;
	}

	// XOR-decodes a stored string with a repeating five-value key
	private static String charsToString(char[] c) {
		// Changes the array in place; index i takes the value for i mod 5, so index 7 uses 111.
		for (int i = 0, l = c.length; i < l; i++) {
			switch (i % 5) {
				case 0 :
					c[i] ^= 20;
					break;
				case 1 :
					c[i] ^= 121;
					break;
				case 2 :
					c[i] ^= 111;
					break;
				case 3 :
					c[i] ^= 73;
					break;
				default :
					c[i] ^= 6;
					break;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(c).intern();
	}
}
