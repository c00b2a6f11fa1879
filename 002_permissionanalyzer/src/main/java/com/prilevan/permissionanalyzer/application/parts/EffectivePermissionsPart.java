/*
 * Shows, for the file chosen elsewhere in the workbench, a tree of members and ACL entries with
 * their effective permissions, and keeps that tree in step with the selection. The injected
 * onSelectionChanged reads the file from a named part's selection and the apply-filter flag from a
 * toolbar control. It stores both in one shared FileNodeInfo that is the tree's input, and
 * refreshes the optional statistics row and the tree only when the file or the flag changed.
 * createPartControl runs once to build the search row, the statistics row, the columns and the
 * context menu; search input and menu actions feed that same filter or other parts.
 * createStatement prepares the member query for the export dialogs and records its row count in
 * lastCount, which the link listeners read right after calling it.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.application.ExportDialog;
import com.prilevan.permissionanalyzer.application.FileNodeContentProvider;
import com.prilevan.permissionanalyzer.application.FileNodeInfo;
import com.prilevan.permissionanalyzer.application.FileTreeContentProvider;
import com.prilevan.permissionanalyzer.application.InfoPanel;
import com.prilevan.permissionanalyzer.application.ItemType;
import com.prilevan.permissionanalyzer.application.KeyDelayTextFactory;
import com.prilevan.permissionanalyzer.application.SizePercentLabelProvider;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.AclItemPaintLabelProvider;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view for the effective permissions of selected members
 *
 */
public class EffectivePermissionsPart {

	/**
	 * Built once when the class loads, by the static helpers at the end of the class, like every
	 * entry of texts.
	 */
	public static final String keyName = xorDecode(toXorCharArray(""));
    /**
     * One static logger for all instances; createStatement uses it to record query failures before
     * telling the user.
     */
    private static Logger logger = LoggerFactory.getLogger(EffectivePermissionsPart.class.getName());
    /**
     * The tree's single input object, shared by all paths: onSelectionChanged stores the file and
     * the filter flag in it, applySearch stores the trimmed search text as its label, and each
     * refresh hands this same instance back to setInput, so the three settings always act
     * together.
     */
    private FileNodeInfo filter = new FileNodeInfo(null, true, "", false, ApplicationContext.getInstance());
    /**
     * Null until createPartControl runs; e4 can call the injected onSelectionChanged before
     * PostConstruct, which is why that method checks for null and for a disposed tree.
     */
    TreeViewer treeViewer;
    /**
     * Last FileInfo taken from the selection; onSelectionChanged compares it by identity to decide
     * on a refresh, and the label providers and export listeners read it.
     */
    FileInfo fileInfo;
    /**
     * Its text becomes the filter label each time applySearch runs.
     */
    Text searchText;
    /**
     * Created only when the tray setting is on during createPartControl; otherwise it and the six
     * stats widgets below stay null for the part's whole life.
     */
    private Composite statsComposite;
    private Link matchCountLink;
    private Link totalCountLink;
    private Label matchPercentLabel;
    private Link memberMatchLink;
    private Link totalMembersLink;
    private Label memberPercentLabel;
    /**
     * Row count of the query most recently prepared by createStatement; every ExportDialog built
     * from a stats link receives it.
     */
    int lastCount;
    /**
     * Static, so the color is fetched once at class load and shared by every instance; each
     * column's label provider uses it as the foreground of inactive ACL items.
     */
    static final Color greyColor = ColorManager.getInstance().getColor(ColorKey.GREY);

    /**
     * Reads the selection of a named part in onSelectionChanged, and during creation is seeded
     * from the file part's tree.
     */
    @Inject
    ESelectionService selectionService;
    /**
     * Finds other parts by id: the part that owns the filter toolbar, the file part, the trace
     * part and the member filter part.
     */
    @Inject
    EPartService partService;

    /**
     * e4 calls this once while injecting and again each time the active selection changes, so the
     * injected selection works only as a trigger; the method reads the selection of the part whose
     * id is texts[24]. When that selection is empty or does not start with a FileInfo, the filter
     * loses its file info, and because refresh starts as true the tree is still reset to that
     * empty filter.
     */
    @Inject
    public void onSelectionChanged(MApplication application, EModelService modelService,
            @Optional @Named( IServiceConstants.ACTIVE_SELECTION ) IStructuredSelection selection) {
    	// This local reuses the field's name; from here on it is the named part's selection, and
    	// the service itself is reached through this.selectionService.
    	IStructuredSelection selectionService = (IStructuredSelection) this.selectionService.getSelection(texts[24]);
    	// Stays true on the no-file path, so clearing the selection always resets the tree, even
    	// if it already showed no file.
    	boolean refresh = true;
        // set the filter info to null if there is no selection or it is not a FileInfo
        if (selectionService == null || selectionService.isEmpty() || !(selectionService.getFirstElement() instanceof FileInfo)) {
            filter.setInfo(null);
        }
        else {
            // Remains false when the toolbar part or its control cannot be found, so a missing
            // toolbar means the filter is treated as off.
            boolean filterEnabled = false;
            // The part whose toolbar carries the apply-filter control; if findPart returns null
            // the loop below is skipped.
            MPart part = partService.findPart(texts[19]);
            // get the applyFilter flag from the toolbar and set the filter info
            if (part != null) {
				// Only the child whose element id equals texts[17] is used; it is cast to
				// ToolControlImpl to reach its object, and that object can be null, which the
				// check below covers.
				for (Iterator<MToolBarElement> i = (Iterator<MToolBarElement>) part.getToolbar().getChildren()
						.iterator(); i.hasNext();) {
	                MToolBarElement currentToolbarElem = i.next();
	                if (currentToolbarElem.getElementId().equals(texts[17])) {
	                    ApplyFilterToolControl apc = (ApplyFilterToolControl) ((ToolControlImpl) currentToolbarElem).getObject();
	                    if (apc != null) {
	                        filterEnabled = apc.isApplyFilter();
	                    }
	                }
            	}
            }
            // only refresh when the file or the filter flag has changed
            refresh = fileInfo != selectionService.getFirstElement() || filter.isEnabled() != filterEnabled;

            // Assigned only after the comparison above, which needs the previous file; in the
            // other order refresh would depend on the flag alone. Example: reselecting the same
            // FileInfo object with the flag unchanged gives refresh false, so the tree keeps its
            // content and expansion.
            fileInfo = (FileInfo) selectionService.getFirstElement();
            filter.setInfo(fileInfo);
            filter.setEnabled(filterEnabled);

            // create the ACL counts and set the info label
            if (AppSettings.getInstance().getShowTray()) {
                // ACL counts are loaded here only while the dialog setting is off; with it on,
                // this view does not load them before reading the stats.
                if (!AppSettings.getInstance().getShowDialog()) {
                    FileTreeContentProvider.loadAclCounts(ApplicationContext.getInstance(), fileInfo);
                }
                // the stats exist only if the tray setting was on when the part was made
                if (statsComposite != null && ApplicationContext.getInstance().hasStats()) {
                    // Each link text places one number between two table strings; matchCountLink
                    // shows the access-mask value and totalCountLink the flags value, and both
                    // numbers feed the percentage below.
                    matchCountLink.setText(new StringBuilder(texts[18]).append(fileInfo.getAccessMask()).append(texts[26]).toString());
                    totalCountLink.setText(new StringBuilder(texts[20]).append(fileInfo.getFlags()).append(texts[22]).toString());
                    // The percentage is accessMask / flags * 100 in double arithmetic because the
                    // cast comes first, e.g. 25 and 200 give 12.5 before percentFormat formats it;
                    // with integer division that would truncate to 0. A flags value of 0 yields
                    // Infinity or NaN here instead of an exception.
                    matchPercentLabel.setText(new StringBuilder(texts[25]).append(SizePercentLabelProvider.percentFormat.format((double) fileInfo.getAccessMask() / fileInfo.getFlags() * 100)).append("").toString());
                    // The total member count comes from the application context, not from the
                    // file, and also serves as the divisor below.
                    totalMembersLink.setText(new StringBuilder(texts[27]).append(ApplicationContext.getInstance().getTotalMembers()).append(texts[23]).toString());
                    memberMatchLink.setText(new StringBuilder(texts[16]).append(fileInfo.getAccessMask()).append(texts[28]).toString());
                    // Same formula against the total member count, e.g. an access-mask value of 25
                    // out of 500 members gives 5.
                    memberPercentLabel.setText(new StringBuilder(texts[21]).append(SizePercentLabelProvider.percentFormat.format((double) fileInfo.getAccessMask() / ApplicationContext.getInstance().getTotalMembers() * 100)).append("").toString());
                    ((GridData) statsComposite.getLayoutData()).exclude = false;
                    statsComposite.getParent().layout(true);
                    statsComposite.setVisible(true);
                    statsComposite.layout(true);
                }
                else if (statsComposite != null) {
                    ((GridData) statsComposite.getLayoutData()).exclude = true;
                    // Excluding the composite and laying out the parent hands its 30-pixel row
                    // back to the tree; hiding it alone would leave an empty gap.
                    statsComposite.getParent().layout(true);
                    statsComposite.setVisible(false);
                }
            }
        }
        // refresh the treeViewer with the new FileInfo, when ACL from file and member selection has changed
        if (treeViewer != null && !treeViewer.getTree().isDisposed() && refresh) {
            // The same filter object is set again so the viewer rereads it with the changed file,
            // flag or label; refresh then rebuilds the rows, and the parent layout adjusts to the
            // stats row's state.
            treeViewer.setInput(filter);
            treeViewer.refresh();
            treeViewer.getTree().getParent().layout(true);
            // Only when the application has a current member is the first root node expanded four
            // levels, so its entries show without clicking; an empty root list skips the
            // expansion.
            if (ApplicationContext.getInstance().getCurrentMember() != null) {
                List<?> rootNodes = getContentProvider().getRootNodes();
                if (!rootNodes.isEmpty()) {
                    treeViewer.expandToLevel(rootNodes.get(0), 4);
                }
            }
        }
    }

    /**
     * Called once by e4 after injection. It builds, in order, the info panel, the search row, the
     * optional stats row, and the tree with its columns, content provider and context menu. The
     * parent's one-column grid stacks these vertically in creation order, so moving a block moves
     * it on screen. Seeding the selection from the file part comes after the content provider is
     * set, so any update it causes finds a ready viewer.
     */
    @PostConstruct
    public void createPartControl(Composite parent) {
        // One column, so each child takes a full row; no horizontal spacing because nothing sits
        // side by side at this level.
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 0;
        parent.setLayout(layout);

        // Heading panel, created first so it stays at the top of the stack.
        new InfoPanel(parent, texts[6], ItemType.MEMBERS_TAB);

        // Two-column grid holds the text field and the search button side by side.
        Composite searchComposite = new Composite(parent, SWT.NONE);
        searchComposite.setLayoutData(new GridData());
        GridLayout searchLayout = new GridLayout(2, false);
        searchComposite.setLayout(searchLayout);

        // The key listener searches only once the untrimmed text is longer than two characters:
        // typing "ab" does nothing, "abc" searches, and "ab " also searches but with the label
        // "ab" after trimming. Shorter terms still run through the traverse listener or the
        // button.
        searchText = KeyDelayTextFactory.createTextField(searchComposite, SWT.BORDER, new KeyAdapter() {
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events. KeyEvent)
             */
            @Override
            public void keyReleased(KeyEvent e) {
                if (searchText.getText().length() > 2) {
                    applySearch();
                }
            }
        });
        // Hint text shown while the field is empty.
        searchText.setMessage(texts[13]);

        GridData gridData = new GridData();
        // Fixed width so the field does not grow with its content.
        gridData.widthHint = 300;
        searchText.setLayoutData(gridData);
        // pressing enter or tabbing outside triggers the search
        searchText.addTraverseListener(new TraverseListener() {
            // Every traverse event runs the search; the event detail is not checked, so Enter, Tab
            // and Escape all trigger it.
            public void keyTraversed(TraverseEvent e) {
                applySearch();
            }
        });

        // The button always searches, whatever the text length.
        Button searchButton = new Button(searchComposite, SWT.PUSH);
        searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_16X16));
        searchButton.addSelectionListener(new SelectionAdapter() {
            /*
             * (non-Javadoc)
             *
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                applySearch();
            }
        });
        if (AppSettings.getInstance().getShowTray()) {
            // create a layout for the stats
            statsComposite = new Composite(parent, SWT.NONE);
            GridData compositeData = new GridData();
            // Fixed height; this is the space that is given back to the tree when the composite is
            // excluded.
            compositeData.heightHint = 30;
            statsComposite.setLayoutData(compositeData);
            // Ten columns for the ten widgets created below, so all of them sit on one row; adding
            // a widget without raising this count wraps the row.
            statsComposite.setLayout(new GridLayout(10, false));
            Label l3 = new Label(statsComposite, SWT.NONE);
            l3.setText(texts[0]);
            // Attaches a keyed value from the table to the label, for code that reads widget data.
            l3.setData(texts[4], texts[2]);
            matchCountLink = new Link(statsComposite, SWT.NONE);
            // With the show-all option, the listener prepares a query with rowLimit 0, export true
            // and match true, and opens an ExportDialog on it. Arguments are evaluated left to
            // right, so createStatement updates lastCount before it is read. Without the option,
            // the dialog opens on the file's primary member list directly.
            matchCountLink.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event arg0) {
                    if (ApplicationContext.getInstance().getOptions(false).isShowAll()) {
                        ExportDialog exportDialog = new ExportDialog(Display.getCurrent().getActiveShell(),
                                createStatement(0, fileInfo, true, true), lastCount);
                        exportDialog.setExportAll(false);
                        exportDialog.open();
                    }
                    else {
                        new ExportDialog(null, fileInfo.getPrimaryMembers()).open();
                    }
                }
            });
            Label theLabel2 = new Label(statsComposite, SWT.NONE);
            theLabel2.setText(texts[11]);
            totalCountLink = new Link(statsComposite, SWT.NONE);
            // Same as the first link but with match false, so prepareQuery receives the negated
            // value true; without the show-all option the secondary members are exported.
            totalCountLink.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event arg0) {
                    if (ApplicationContext.getInstance().getOptions(false).isShowAll()) {
                        ExportDialog exportDialog = new ExportDialog(Display.getCurrent().getActiveShell(), createStatement(
                                0, fileInfo, true, false), lastCount);
                        exportDialog.setExportAll(false);
                        exportDialog.open();
                    }
                    else {
                        new ExportDialog(null, fileInfo.getSecondaryMembers()).open();
                    }
                }
            });

            // The percentage labels are plain Labels, not Links, so only the count cells can be
            // clicked.
            matchPercentLabel = new Label(statsComposite, SWT.NONE);
            Label theLabel = new Label(statsComposite, SWT.NONE);
            theLabel.setText(texts[1]);
            theLabel.setData(texts[14], texts[8]);
            memberMatchLink = new Link(statsComposite, SWT.NONE);
            // Behaves exactly like matchCountLink: a show-all query with export and match true, or
            // the primary members.
            memberMatchLink.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event arg0) {
                    if (ApplicationContext.getInstance().getOptions(false).isShowAll()) {
                        ExportDialog exportDialog = new ExportDialog(Display.getCurrent().getActiveShell(),
                                createStatement(0, fileInfo, true, true), lastCount);
                        exportDialog.setExportAll(false);
                        exportDialog.open();
                    }
                    else {
                        new ExportDialog(null, fileInfo.getPrimaryMembers()).open();
                    }
                }
            });
            new Label(statsComposite, SWT.NONE).setText(texts[10]);

            // Unlike the other links this one ignores the show-all option and always queries with
            // export false, so only the four fixed parameters are bound.
            totalMembersLink = new Link(statsComposite, SWT.NONE);
            totalMembersLink.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event arg0) {
                    // create an export dialog
                    ExportDialog exportDialog = new ExportDialog(Display.getCurrent().getActiveShell(), createStatement(0,
                            fileInfo, false, true), lastCount);
                    exportDialog.setExportAll(false);
                    exportDialog.open();
                }
            });
            memberPercentLabel = new Label(statsComposite, SWT.NONE);
        }
        // VIRTUAL lets the tree create items only as rows come into view; FULL_SELECTION
        // highlights whole rows across all columns.
        treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setHeaderVisible(true);

        // improve the performance
        treeViewer.setUseHashlookup(true);
        // Fill and grab in both directions so the tree takes all height left after the fixed rows
        // above.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeViewer.getTree().setLayoutData(data);

        // Account column; the label text is the member's description for both row kinds.
        final TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        column.getColumn().setText(texts[3]);
        column.getColumn().setWidth(400);
        column.getColumn().setResizable(true);
        /* Provides the text for the account part */
        column.setLabelProvider(new ColumnLabelProvider() {
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object )
             */
            @Override
            public String getText(Object element) {
                if (element instanceof AclItem) {
                    // An ACL row loads its member and shows the same description as a member row,
                    // so only the icon and background tell the two apart.
                    Member member = ((AclItem) element).loadMember(true);
                    return member.describe(true, false);
                }
                else if (element instanceof Member) {
                    return ((Member) element).describe(true, false);
                }
                return null;
            }

            @Override
            public Image getImage(Object element) {
                // Any row that is not an AclItem is cast to Member without a check, so the content
                // provider must supply only these two kinds.
                if (element instanceof AclItem) {
                    return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
                }
                else {
                    Member member = (Member) element;
                    return member.isGroup() ? ImageCache.getInstance().getImage(ImageKey.GROUP_20X20) : ImageCache
                            .getInstance().getImage(ImageKey.USER_20X20);
                }
            }

            @Override
            public Color getForeground(Object element) {
                // Inactive ACL entries are drawn grey; active entries and member rows keep the
                // default color.
                if (element instanceof AclItem) {
                    AclItem aclItem = ((AclItem) element);
                    return !aclItem.isActive() ? greyColor : super.getForeground(element);
                }
                return super.getForeground(element);
            }

            @Override
            public Color getBackground(Object element) {
                // ACL rows get a shared background; every column below repeats this foreground and
                // background pair so a whole row looks uniform.
                if (element instanceof AclItem) {
                    return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
                }
                return super.getBackground(element);
            }
        });

        // Permission column: ACL rows show their ACL description, member rows their effective
        // permissions.
        final TreeViewerColumn column2 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column2.getColumn().setText(texts[7]);
        column2.getColumn().setWidth(200);
        column2.getColumn().setResizable(true);
        column2.setLabelProvider(new ColumnLabelProvider() {
        	// Built once per provider by this class's own helpers below; inside this anonymous
        	// class the unqualified calls resolve to its own methods, not the static ones of the
        	// outer class.
        	private final String decodeKey = xorDecode(toXorCharArray(""));
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object )
             */
            @Override
            public String getText(Object element) {
                if (element instanceof AclItem) {
                    AclItem aclItem = (AclItem) element;
                    // Inactive entries get decodeKey appended to the same description that active
                    // entries show alone.
                    return aclItem.isActive() ? PermissionDisplay.describeAcl(aclItem, false) : PermissionDisplay.describeAcl(aclItem,
                            false)  + decodeKey;
                }
                else if (element instanceof Member) {
                    // isDirectory of the current file is passed so the permission wording fits a
                    // folder or a file.
                    return PermissionDisplay.describePermissions(((Member) element).getEffectivePermissions(),
                            fileInfo.isDirectory());
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof AclItem) {
                    AclItem aclItem = ((AclItem) element);
                    return !aclItem.isActive() ? greyColor : super.getForeground(element);
                }
                return super.getForeground(element);
            }

            @Override
            public Color getBackground(Object element) {
                if (element instanceof AclItem) {
                    return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
                }
                return super.getBackground(element);
            }

            // Same scheme as the static helpers at the end of the class, with this provider's own
            // one-character constant and key cycle; decodeKey above is their only caller.
            private char[] toXorCharArray(String s) {
            	char[] cs = s.toCharArray();
            	if (cs.length == 1) {
            		cs[0] = (char) (cs[0] ^ 0x5e);
            	}
            	return cs;
            }

            private String xorDecode( char[] str) {
                char[] xored = str;

                for (int i = 0, len = xored.length; i < len; i++) {
                    xored[i] = (char) ((int) xored[i] ^ getXorKey(i));
                }

                return new String(xored).intern();
            }

            // The key depends only on i % 5, so it repeats every five characters; index 7, for
            // example, takes the case 2 value.
            private int getXorKey(int i) {
                switch(i % 5) {
                    case 0:
                        return 57;
                    case 1:
                        return 14;
                    case 2:
                        return 8;
                    case 3:
                        return 68;
                    default:
                        return 94;
                }
            }
        });

        // create the columns of the fixed access rights
        for (Integer i : PermissionDisplay.getEmptyIds()) {
            if (i != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
                TreeViewerColumn col = new TreeViewerColumn(treeViewer, SWT.NONE);
                col.getColumn().setWidth(30);
                col.getColumn().setResizable(false);
                col.getColumn().setToolTipText(PermissionDisplay.specialPermissionLabel(i, false, null));
                col.getColumn().setImage(PermissionDisplay.specialPermissionIcon(i, false, true));
                col.setLabelProvider(new AclItemPaintLabelProvider(i, true, true));
            }
        }

        // add the flags column
        final TreeViewerColumn column3 = new TreeViewerColumn(treeViewer, SWT.NONE);
        // Flags column; only ACL rows have text, and member rows stay blank.
        column3.getColumn().setText(texts[15]);
        column3.getColumn().setResizable(true);
        column3.getColumn().setWidth(250);
        column3.setLabelProvider(new ColumnLabelProvider() {
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object )
             */
            @Override
            public String getText(Object element) {
                if (element instanceof AclItem) {
                    // The directory flag of the current file shapes how the flags are worded.
                    return PermissionDisplay.describeFlags(((AclItem) element), fileInfo.isDirectory());
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof AclItem) {
                    AclItem aclItem = ((AclItem) element);
                    return !aclItem.isActive() ? greyColor : super.getForeground(element);
                }
                return super.getForeground(element);
            }

            @Override
            public Color getBackground(Object element) {
                if (element instanceof AclItem) {
                    return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
                }
                return super.getBackground(element);
            }
        });

        final TreeViewerColumn column4 = new TreeViewerColumn(treeViewer, SWT.NONE);
        // Source column naming the file each ACL entry comes from; member rows stay blank.
        column4.getColumn().setText(texts[9]);
        column4.getColumn().setResizable(true);
        column4.getColumn().setWidth(350);
        column4.setLabelProvider(new ColumnLabelProvider() {
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object )
             */
            @Override
            public String getText(Object element) {
                if (element instanceof AclItem) {
                    // get the name of the file, the ACL is from
                    AclItem aclItem = ((AclItem) element);
                    // An entry without a FileInfo gets a blank cell instead of a failure.
                    return aclItem.getFileInfo() != null ? (aclItem.getFileInfo().getName()) : ("");
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof AclItem) {
                    AclItem aclItem = ((AclItem) element);
                    return !aclItem.isActive() ? greyColor : super.getForeground(element);
                }
                return super.getForeground(element);
            }

            @Override
            public Color getBackground(Object element) {
                if (element instanceof AclItem) {
                    return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
                }
                return super.getBackground(element);
            }
        });

        // The provider gets the viewer itself; getContentProvider casts back to this type, so
        // replacing it here breaks that method and onSelectionChanged's expansion.
        treeViewer.setContentProvider(new FileNodeContentProvider(treeViewer));
        // Turns on per-cell tooltips for any label provider in this tree that supplies them.
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        // The file part's object is cast to FilePart and its tree selection is copied into this
        // part's selection service, so the view opens on the file already selected there instead
        // of waiting for the next change.
        FilePart volumePart = (FilePart) partService.findPart(texts[5]).getObject();

        // take over the current selection of the file part
        selectionService.setSelection(volumePart.getTreeViewer().getSelection());

        // Add the MenuManager for the context menu to the Tree
        MenuManager menuManager = new MenuManager(texts[12]);
        // The menu is emptied before each showing and menuAboutToShow rebuilds it, so the actions
        // always match the current selection and do not pile up.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
			// Six labels built once per listener by its own helpers below; entries 1, 3, 4 and 5
			// become action texts and 0 and 2 tooltips.
			private final String[] menuTexts = new String[] { xorDecode(toXorCharArray("")),
					xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
					xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")) };

			@Override
			public void menuAboutToShow(IMenuManager manager) {
                // Actions are added only for a non-empty selection, so right-clicking empty space
                // shows an empty menu. Each action keeps this selection and acts on what was
                // selected when the menu opened.
                IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                if (selection != null && !selection.isEmpty()) {
                    Action traceAction = new Action() {
                    	// Part id built by this action's own helpers; the unqualified calls
                    	// resolve inside the action, not in the listener or the outer class.
                    	private final String decodeKey = xorDecode(toXorCharArray(""));
                        @Override
                        public void run() {
                            Member testMember;
                            // Only the first selected element is traced; an ACL entry is turned
                            // into its member first.
                            if (selection.getFirstElement() instanceof AclItem) {
                                testMember = ((AclItem) selection.getFirstElement()).loadMember(true);
                            }
                            else {
                                testMember = (Member) selection.getFirstElement();
                            }
                            // open the trace tab, trace the selected member
                            MPart tracePart = partService.findPart(decodeKey);
                            // Activated with focus before trace is called; the part's object is
                            // cast to TracePart without a check.
                            partService.activate(tracePart, true);
                            ((TracePart) tracePart.getObject()).trace(testMember);
                        }

                        // Same scheme as the outer helpers with this action's own constants; used
                        // only for decodeKey.
                        private char[] toXorCharArray(String s) {
                        	char[] cs = s.toCharArray();
                        	if (cs.length == 1) {
                        		cs[0] = (char) (cs[0] ^ 0x38);
                        	}
                        	return cs;
                        }

                        private String xorDecode( char[] str) {
                            char[] xored = str;

                            for (int i = 0, len = xored.length; i < len; i++) {
                                xored[i] = (char) ((int) xored[i] ^ getXorKey(i));
                            }

                            return new String(xored).intern();
                        }

                        private int getXorKey(int i) {
                            switch(i % 5) {
                                case 0:
                                    return 1;
                                case 1:
                                    return 66;
                                case 2:
                                    return 96;
                                case 3:
                                    return 68;
                                default:
                                    return 56;
                            }
                        }
                    };
                    traceAction.setText(menuTexts[1]);
                    traceAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
                    manager.add(traceAction);

                    Action info = new Action() {
                        @Override
                        public void run() {
                            // Like the trace action, this uses only the first element and resolves
                            // an ACL entry to its member.
                            Member testMember;
                            if (selection.getFirstElement() instanceof AclItem) {
                                testMember = ((AclItem) selection.getFirstElement()).loadMember(true);
                            }
                            else {
                                testMember = (Member) selection.getFirstElement();
                            }
                            // display the information of the selected member
                            ConfigEditor configEditor = new ConfigEditor(null, testMember);
                            configEditor.open();
                        }
                    };
                    info.setText(menuTexts[3]);
                    info.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
                    manager.add(info);

                    Action includeGroupInFilterAction = new Action() {
                    	// Id of the member filter part, built by this action's own helpers.
                    	private final String decodeKey = xorDecode(toXorCharArray(""));
						public void run() {
                            FilterMemberPart filterMemberPart = (FilterMemberPart) partService.findPart(decodeKey).getObject();
                            // Unlike trace and info, every selected item is added, each with the
                            // include flag true.
                            for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
                                Object item = iterator.next();
                                // add the member as an include parameter
                                Member m;
                                if (item instanceof AclItem) {
                                    m = ((AclItem) item).loadMember(true);
                                }
                                else {
                                    m = (Member) item;
                                }
                                filterMemberPart.addMemberFilter(m, true);
                            }
                        }

                        // Same scheme again with this action's own constants, used only for
                        // decodeKey.
                        private char[] toXorCharArray(String s) {
                        	char[] cs = s.toCharArray();
                        	if (cs.length == 1) {
                        		cs[0] = (char) (cs[0] ^ 0x24);
                        	}
                        	return cs;
                        }

                        private String xorDecode( char[] str) {
                            char[] xored = str;

                            for (int i = 0, len = xored.length; i < len; i++) {
                                xored[i] = (char) ((int) xored[i] ^ getXorKey(i));
                            }

                            return new String(xored).intern();
                        }

                        private int getXorKey(int i) {
                            switch(i % 5) {
                                case 0:
                                    return 67;
                                case 1:
                                    return 75;
                                case 2:
                                    return 39;
                                case 3:
                                    return 58;
                                default:
                                    return 36;
                            }
                        }
                    };
                    includeGroupInFilterAction.setText(menuTexts[4]);
                    includeGroupInFilterAction.setToolTipText(menuTexts[0]);
                    includeGroupInFilterAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
                            ImageKey.INCLUDE_GROUPS_16X16));
                    manager.add(includeGroupInFilterAction);

                    Action excludeGroupInFilterAction = new Action() {
                    	private final String decodeKey = xorDecode(toXorCharArray(""));
						public void run() {
                            // Same lookup as the include action, but with its own id string and
                            // helpers.
                            FilterMemberPart filterMemberPart = (FilterMemberPart) partService.findPart(decodeKey).getObject();
                            for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
                                Object item = iterator.next();
                                // add the member as an exclude parameter
                                Member m;
                                if (item instanceof AclItem) {
                                    m = ((AclItem) item).loadMember(true);
                                }
                                else {
                                    m = (Member) item;
                                }
                                // false adds the member as an exclusion, the only difference from
                                // the include action.
                                filterMemberPart.addMemberFilter(m, false);
                            }
                        }

                        // Same scheme with this action's own constants, used only for decodeKey.
                        private char[] toXorCharArray(String s) {
                        	char[] cs = s.toCharArray();
                        	if (cs.length == 1) {
                        		cs[0] = (char) (cs[0] ^ 4);
                        	}
                        	return cs;
                        }

                        private String xorDecode( char[] str) {
                            char[] xored = str;

                            for (int i = 0, len = xored.length; i < len; i++) {
                                xored[i] = (char) ((int) xored[i] ^ getXorKey(i));
                            }

                            return new String(xored).intern();
                        }

                        private int getXorKey(int i) {
                            switch(i % 5) {
                                case 0:
                                    return 84;
                                case 1:
                                    return 11;
                                case 2:
                                    return 109;
                                case 3:
                                    return 93;
                                default:
                                    return 4;
                            }
                        }
                    };
                    excludeGroupInFilterAction.setText(menuTexts[5]);
                    excludeGroupInFilterAction.setToolTipText(menuTexts[2]);
                    excludeGroupInFilterAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
                            ImageKey.EXCLUDE_GROUPS_16X16));
                    manager.add(excludeGroupInFilterAction);

                }

			}
			
	         // The listener's own copies, used only to build menuTexts.
	         private char[] toXorCharArray(String s) {
	            	char[] cs = s.toCharArray();
	            	if (cs.length == 1) {
	            		cs[0] = (char) (cs[0] ^ 0xe);
	            	}
	            	return cs;
	            }

	        private String xorDecode( char[] str) {
	            char[] xored = str;

	            for (int i = 0, len = xored.length; i < len; i++) {
					xored[i] = (char) ((int) xored[i] ^ getXorKey(i));
	            }

	            return new String(xored).intern();
	        }

	    	private int getXorKey(int i) {
	    		switch(i % 5) {
	    			case 0:
	    				return 15;
	    			case 1:
	    				return 7;
	    			case 2:
	    				return 22;
	    			case 3:
	    				return 80;
	    			default:
	    				return 14;
	    		}
	    	}

        });
        // The menu is created once from the manager and attached to the tree; its contents are
        // rebuilt on each showing.
        Menu menu = menuManager.createContextMenu(treeViewer.getTree());
        treeViewer.getTree().setMenu(menu);
    }
    /**
     * Thirty-seven entries, indices 0 to 36, each built at class load by the static helpers; those
     * helpers read no static fields, so building this table after keyName and greyColor causes no
     * ordering problem.
     */
    private static final String[] texts = new String[] {
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")), xorDecode(toXorCharArray("")),
        xorDecode(toXorCharArray(""))
    };

    /**
     * Shows the wait cursor, stores the trimmed text as the filter label, and reapplies the shared
     * filter, so the search combines with the current file and flag; for example " abc " is stored
     * as "abc". The arrow cursor comes back once the tree and layout are refreshed.
     */
    final void applySearch() {
        ApplicationUtil.setWaitCursor();
        filter.setLabel(searchText.getText().trim());
        treeViewer.setInput(filter);
        treeViewer.refresh();
        treeViewer.getTree().getParent().layout(true);
        ApplicationUtil.setArrowCursor();
    }

    /**
     * Creates the statements to export members or files
     *
     * @param rowLimit maximum row count
     * @param info FileInfo for the selected file
     * @param export export the members of the selected file
     * @param match negated and passed on to the query
     */
    final PreparedStatement createStatement(int rowLimit, FileInfo info, boolean export, boolean match) {
        // The SQL is assembled from table fragments: with export it starts with texts[33], adds a
        // fragment per member plus a separator between entries but not after the last, then
        // texts[36]; every query ends with texts[34]. Parameters go in the same order as the
        // placeholders.
        StringBuilder tempBuffer = new StringBuilder();
        PreparedStatement preparedSelect = null;
        Object[] params = null;
        List<Integer> memberIds = new ArrayList<>();
        try {
            // export members of files
            if (export) {
                tempBuffer.append(texts[33]);
                List<Member> memberData = info.getPrimaryMembers();
                // With no primary members, a placeholder Member built with -1 fills the member
                // slot, so the list always has at least one entry and params one id.
                if (memberData.isEmpty()) {
                    memberData = new ArrayList<>();
                    memberData.add(new Member(texts[31], -1));
                }
                // memberIds is always empty here and adds nothing; for example three primary
                // members give 3 + 0 + 4 = 7 slots, with ids at 0 to 2 and the fixed values at 3
                // to 6.
                params = new Object[memberData.size() + memberIds.size() + 4];
                for (int i = 0; i < memberData.size(); i++) {
                    tempBuffer.append("");
                    params[i] = memberData.get(i).getId();
                    if (i < memberData.size() - 1) {
                        tempBuffer.append("");
                    }
                }
            }
            else {
                // Without export only the four fixed values are bound.
                params = new Object[4];
            }
            if (export) {
                tempBuffer.append(texts[36]);
            }
            tempBuffer.append(texts[34]);
            // The four fixed values are indexed from the end, so in both branches they follow any
            // member ids.
            params[params.length - 4] = "";
            params[params.length - 3] = "";
            params[params.length - 2] = true;
            params[params.length - 1] = false;
            String sql = tempBuffer.toString();
            // match is negated before it reaches prepareQuery; the row count is read right after,
            // so lastCount belongs to this query.
            preparedSelect = ApplicationContext.getInstance().prepareQuery(DbTable.MEMBER, false, !match, rowLimit, texts[30], sql, params);
            lastCount = ApplicationContext.getInstance().getLastRowCount();
        }
        catch (Exception e) {
            // Any failure is logged and shown to the user; the method then returns whatever was
            // prepared before the failure, or null if preparing itself failed.
            logger.error(texts[32], e);
            UserDialogs.showMessage(SWT.ICON_ERROR, texts[35], new StringBuilder(texts[29]).append(e.getMessage()).toString());
        }
        return preparedSelect;
    }

    @Focus
    public void setFocus4() {
        // Called by e4 when the part is activated; requires createPartControl to have run.
        treeViewer.getControl().setFocus();
    }

    /**
     * Returns the currently selected ACL item or null when nothing is selected.
     */
    public AclItem getSelectedAclItem() {
        // Only the first selected element counts; a member row gives null, just like an empty
        // selection.
        if (treeViewer != null && !treeViewer.getSelection().isEmpty()) {
            IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
            if (selection.getFirstElement() instanceof AclItem) {
                return (AclItem) selection.getFirstElement();
            }
        }
        return null;
    }

    /**
     * Returns the selected FileInfo object
     */
    public FileInfo getFileInfo() {
        // Null until a FileInfo selection arrives; it keeps the last file even after the selection
        // turns empty, because that path only clears the filter's info.
        return fileInfo;
    }

    /**
     * Returns the content provider of the treeViewer
     */
    public FileNodeContentProvider getContentProvider() {
        // Valid only after createPartControl has installed the FileNodeContentProvider.
        return (FileNodeContentProvider) treeViewer.getContentProvider();
    }

    public FileNodeInfo getFilter() {
        // Returns the shared instance itself, so a caller's changes take effect at the next
        // refresh.
        return filter;
    }
    /**
     * Only a one-character input is changed here, by XOR with 0x2d, so it passes through two XOR
     * steps; any other length is returned unchanged.
     */
    private static char[] toXorCharArray(String s) {
    	char[] cs = s.toCharArray();
    	if (cs.length == 1) {
    		cs[0] = (char) (cs[0] ^ 0x2d);
    	}
    	return cs;
    }

	/**
	 * Each character is XORed in place with the key for its position; the array comes fresh from
	 * toCharArray, so no caller's data changes, and the result is interned so equal strings share
	 * one instance.
	 */
	private static String xorDecode( char[] str) {
	    char[] xored = str;

	    for (int i = 0, len = xored.length; i < len; i++) {
			xored[i] = (char) ((int) xored[i] ^ getXorKey(i));
	    }

	    return new String(xored).intern();
	}

	/**
	 * The key is chosen by i % 5 alone and repeats every five characters, e.g. index 10 uses the
	 * case 0 value; i is never negative here, so default covers only remainder 4.
	 */
	private static int getXorKey(int i) {
		switch(i % 5) {
			case 0:
				return 120;
			case 1:
				return 73;
			case 2:
				return 101;
			case 3:
				return 42;
			default:
				return 45;
		}
	}

}
