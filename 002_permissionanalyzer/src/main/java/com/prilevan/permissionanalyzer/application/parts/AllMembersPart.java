/*
 * An Eclipse e4 part that lists directory members (users and groups) in a virtual tree, with the
 * ACL items of each member shown as rows beneath it and permission, path and flag columns beside
 * them. At first only an info panel and a load button are visible. Pressing load runs a progress
 * task that gives the tree a fresh SearchInput on the UI thread, then queues a search that swaps
 * the button for the search panel and the tree. From then on, typing, Return or the search button
 * calls search(), which feeds a new SearchInput to the MemberTreeContentProvider, and reset()
 * restores the first state. All label strings are built once when the class is loaded, by the
 * static character helpers at the end of the class.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.application.InfoPanel;
import com.prilevan.permissionanalyzer.application.ItemType;
import com.prilevan.permissionanalyzer.application.KeyDelayRunnable;
import com.prilevan.permissionanalyzer.application.KeyDelayTextFactory;
import com.prilevan.permissionanalyzer.application.MemberTreeContentProvider;
import com.prilevan.permissionanalyzer.application.AclItemPaintLabelProvider;
import com.prilevan.permissionanalyzer.application.SearchInput;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllMembersPart {

    /**
     * Public title constant, built with the same character helpers as the message table below.
     */
    public static final String title = fromXorChars(toXorChars(""));
    /**
     * Shared text table read by position from createControls, search and the nested classes;
     * indexes 0 to 10 are all used, so inserting or reordering entries changes which text appears
     * in which place.
     */
    private static final String messages[]=new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    /**
     * Filled by e4 injection after construction; the context menu actions use it to find and
     * activate other parts by id, so it must be set before any menu action runs.
     */
    @Inject
    EPartService partService;

    /**
     * The search panel, load button and tree are shown and hidden together by ShowResultsRunnable
     * and reset(); each one's GridData exclude flag is changed along with setVisible so that
     * GridLayout also gives back the space of a hidden control.
     */
    Composite searchPanel;
    /**
     * Read by search() and by the delayed key callback, so it must exist before any search can
     * start.
     */
    private Text searchText;
    Button loadButton;
    TreeViewer treeViewer;

    /**
     * Create controls.
     *
     * @param frame the frame
     */
    @PostConstruct
    public void createControls(Composite frame) {
        // A single column stacks the info panel, load button, search panel and tree from top to
        // bottom.
        GridLayout containerLayout = new GridLayout(1, false);
        containerLayout.verticalSpacing = 5;
        containerLayout.horizontalSpacing = 0;
        frame.setLayout(containerLayout);

        // The InfoPanel attaches itself to the frame as its parent; no reference to it is kept.
        new InfoPanel(frame, messages[7],
                ItemType.ALL_MEMBERS_TAB);

        loadButton = new Button(frame, SWT.PUSH);
        loadButton.setText(messages[8]);
        loadButton.setImage(
                ImageCache.getInstance().getImage(ImageKey.LOAD_LIST_16X16));
        loadButton.setToolTipText(messages[3]);
        // Centering and grabbing space in both directions keeps the button in the middle of the
        // empty part until the list is loaded.
        loadButton.setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, true, true));
        loadButton
                .addSelectionListener(new AllMembersPart.LoadSelectionListener());

        // The search panel starts both excluded and hidden, so it takes no space until
        // ShowResultsRunnable shows it after a load.
        searchPanel = new Composite(frame, SWT.NULL);
        GridData searchData = new GridData();
        searchData.exclude = true;
        searchPanel.setLayoutData(searchData);
        searchPanel.setLayout(new GridLayout(2, false));
        searchPanel.setVisible(false);

        // runBefore copies the field's current text into the status line; runAfter clears the
        // status and searches only when the field is not empty, passing false so that search()
        // still needs more than two characters before it filters.
        searchText = KeyDelayTextFactory
                .createTextField(searchPanel, SWT.BORDER,
                new KeyDelayRunnable() {
                public void runBefore(TypedEvent event) {
                    Text source = (Text) event.getSource();
                    assert (null != source);
                    ApplicationUtil.setStatus(source.getText());
                }

                public void runAfter(TypedEvent event) {
                    ApplicationUtil.setStatus(null);
                    if (searchText.getText().length() > 0) {
                        ApplicationUtil.setWaitCursor();
                        search(false);
                        ApplicationUtil.setArrowCursor();
                    }
                }
        });
        searchText.setMessage(messages[5]);

        GridData textData = new GridData();
        textData.widthHint = 300;
        searchText.setLayoutData(textData);
        // Return forces a search whatever the text length, and setting doit to false consumes the
        // key so no traversal follows; for example "ad" never searches through the typing delay
        // but does search on Return.
        searchText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent event) {
                if (event.detail == SWT.TRAVERSE_RETURN) {
                    ApplicationUtil.setWaitCursor();
                    search(true);
                    ApplicationUtil.setArrowCursor();
                    event.doit = false;
                }
            }
        });

        Button searchButton = new Button(searchPanel, SWT.PUSH);
        searchButton.setImage(
                ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_16X16));

        // The search button behaves like Return, forcing a search even for short text and showing
        // the no-result dialog when nothing matches.
        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionevent) {
                ApplicationUtil.setWaitCursor();
                search(true);
                ApplicationUtil.setArrowCursor();
            }
        });

        // SWT.VIRTUAL makes the tree ask the content provider for items lazily, and hash lookup
        // lets the viewer map elements to items quickly when it refreshes or selects.
        treeViewer = new TreeViewer(frame,
                SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.setUseHashlookup(true);
        GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The tree stays excluded and hidden until the first load finishes, like the search panel.
        treeData.exclude = true;
        treeViewer.getTree().setLayoutData(treeData);
        treeViewer.getTree().setVisible(false);

        TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column1.getColumn().setText(messages[4]);
        column1.getColumn().setWidth(400);
        column1.getColumn().setResizable(true);
        column1.setLabelProvider(new MemberLabelProvider());

        TreeViewerColumn column2 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column2.getColumn().setText(messages[6]);
        column2.getColumn().setResizable(true);
        column2.getColumn().setWidth(350);
        column2.setLabelProvider(new PathLabelProvider());

        TreeViewerColumn column3 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column3.getColumn().setText(messages[9]);
        column3.getColumn().setWidth(200);
        column3.getColumn().setResizable(true);
        column3.setLabelProvider(new DescriptionLabelProvider());

        // one narrow icon column per special permission, SYNCHRONIZE excluded
        for (Integer spt : PermissionDisplay.getEmptyIds()) {
            // spt is unboxed and compared with the enum ordinal, so the ids from getEmptyIds are
            // taken to be ordinals of SpecialPermission.
            if (spt == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
                continue;
            TreeViewerColumn columnP = new TreeViewerColumn(treeViewer,
                    SWT.NONE);
            // Each permission column is a fixed 30 pixels and shows an icon and tooltip in its
            // header instead of text; its cells are drawn by AclItemPaintLabelProvider for that
            // permission id.
            columnP.getColumn().setWidth(30);
            columnP.getColumn().setResizable(false);
            columnP.getColumn()
                    .setToolTipText(
                            PermissionDisplay.specialPermissionLabel(spt,
                                    false, null));
            Image image = PermissionDisplay.specialPermissionIcon(spt, false,
                    true);
            columnP.getColumn().setImage(image);
            columnP.setLabelProvider(new AclItemPaintLabelProvider(spt, true,
                    true));
        }

        // The flags column is added after the permission loop, so its column index depends on how
        // many permission ids that loop kept.
        TreeViewerColumn column4 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column4.getColumn().setText(messages[2]);
        column4.getColumn().setResizable(true);
        column4.getColumn().setWidth(250);
        column4.setLabelProvider(new FlagsLabelProvider());

        treeViewer.setContentProvider(new MemberTreeContentProvider(treeViewer));

        // Without this call the viewer would not show the tooltips that its column label providers
        // supply.
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        MenuManager menuManager = new MenuManager(messages[10]);
        // Clearing the menu before every show lets ContextMenuListener rebuild the actions for the
        // selection of that moment.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new ContextMenuListener());
        Menu contextMenu = menuManager.createContextMenu(treeViewer.getTree());
        treeViewer.getTree().setMenu(contextMenu);
    }

    /**
     * Handles the load button: it refuses while the current session is running, otherwise it runs
     * LoadMembersTask in a modal progress dialog and reports any failure in an error dialog.
     */
    private class LoadSelectionListener extends SelectionAdapter {

        /**
         * Five keys passed to the two-argument fromXorChars, which indexes them by position modulo
         * 5; this class uses its own message table.
         */
        private final int[] xorKeys = {0x01, 0x65, 0x7C, 0x47, 0x63};
        private final String messages[]=new String[] {
                fromXorChars(toXorChars("", 0x63), xorKeys),
                fromXorChars(toXorChars("", 0x63), xorKeys),
                fromXorChars(toXorChars("", 0x63), xorKeys),
                fromXorChars(toXorChars("", 0x63), xorKeys),
                fromXorChars(toXorChars("", 0x63), xorKeys),
        };

        @Override
        public void widgetSelected(SelectionEvent event) {
            if (ApplicationContext.getInstance().getCurrentSession(false)
                    .isRunning()) {
                // While a session is running the load is refused with a message box of style 4,
                // and nothing in the part changes.
                UserDialogs.showMessage(4,
                        messages[1], messages[2]);
                return;
            }

            ProgressMonitorDialog progress = new ProgressMonitorDialog(
                    Display.getDefault().getActiveShell());
            try {
                // fork is true, so the task runs off the UI thread, and cancelable is false;
                // anything thrown inside run reaches the catch below wrapped in an
                // InvocationTargetException.
                progress.run(true, false, new LoadMembersTask());
            } catch (InvocationTargetException | InterruptedException e) {
                // The failure is logged with its stack trace, and the user sees the exception
                // message appended to a fixed prefix.
                logger.error(messages[3], e);
                UserDialogs.showMessage(SWT.ICON_ERROR, messages[0],
                        new StringBuilder(messages[4])
                                .append(e.getMessage()).toString());
            }
        }

        /**
         * Two progress phases, each started with -1 (IProgressMonitor.UNKNOWN), so the dialog
         * shows an indeterminate bar.
         */
        private class LoadMembersTask implements IRunnableWithProgress {

            private final int[] xorKeys = {0x3D, 0x73, 0x01, 0x64, 0x3C};
            private final String messages[]=new String[] {
                    fromXorChars(toXorChars("", 0x3C), xorKeys),
                    fromXorChars(toXorChars("", 0x3C), xorKeys),
            };

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.
             * IProgressMonitor )
             */
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                monitor.beginTask(messages[0], -1);
                // syncExec blocks the worker thread until the UI thread has set the new input,
                // because widgets may only be touched on the display thread.
                Display.getDefault().syncExec(new ResetInputRunnable());
                monitor.beginTask(messages[1], -1);
                // asyncExec returns at once, so the progress dialog may close before
                // ShowResultsRunnable has run on the UI thread.
                Display.getDefault().asyncExec(new ShowResultsRunnable());
            }

            private class ResetInputRunnable implements Runnable {

                @Override
                public void run() {
                    // Setting a new SearchInput replaces whatever the tree showed before, so a
                    // repeated load starts from a fresh input.
                    SearchInput input = new SearchInput("", //$NON-NLS-1$
                            ApplicationContext.getInstance());
                    treeViewer.setInput(input);
                }

            }

            private class ShowResultsRunnable implements Runnable {

                @Override
                public void run() {
                    // search(true) fills the tree even when the search field is empty, and it
                    // opens the no-result dialog if no member matches.
                    search(true);
                    ((GridData) loadButton.getLayoutData()).exclude = true;
                    loadButton.setVisible(false);
                    ((GridData) searchPanel.getLayoutData()).exclude = false;
                    searchPanel.setVisible(true);
                    ((GridData) treeViewer.getTree().getLayoutData()).exclude = false;
                    treeViewer.getTree().setVisible(true);
                    // layout(true) on the parent frame makes GridLayout recompute sizes after the
                    // exclude flags change; without it the hidden button would keep its space.
                    searchPanel.getParent().layout(true);
                }

            }
        }
    }

    /**
     * Lower-cases the field text and searches when forced, or otherwise only when the text has
     * more than two characters; for example "adm" (length 3) searches after the typing delay, but
     * "ad" waits for Return or the button. Each search sets a new SearchInput, refreshes and
     * relayouts the tree, then asks the content provider for the filtered members to decide on the
     * empty-result dialog.
     */
    private void search(boolean alwaysSearch) {
        String searchString = searchText.getText().toLowerCase()
                .replace("", "");
        if (alwaysSearch || searchString.length() > 2) {
            ApplicationUtil.setWaitCursor();
            SearchInput input = new SearchInput(searchString,
                    ApplicationContext.getInstance());
            treeViewer.setInput(input);
            treeViewer.refresh();
            treeViewer.getTree().getParent().layout(true);
            List<Member> members = ((MemberTreeContentProvider) treeViewer
                    .getContentProvider()).getFilteredMembers();

            // The empty-result dialog appears only for forced searches, so delayed searches while
            // typing never interrupt the user.
            if (members.size() == 0 && alwaysSearch) {
                MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
                        messages[1], messages[0]);
            }
            ApplicationUtil.setArrowCursor();
        }
    }

    /**
     * Rows are either Member elements or AclItem elements; an AclItem row shows the text of the
     * member it loads, so both kinds read alike in the first column.
     */
    private class MemberLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            if (element instanceof AclItem)
                return ((AclItem) element).loadMember(true).describe(true,
                        false);
            else if (element instanceof Member)
                return ((Member) element).describe(true, false);
            else
                return null;
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang. Object)
         */
        public Image getImage(Object element) {
            // Any element that is not an AclItem is cast to Member here; the content provider is
            // taken to supply only these two types.
            if (element instanceof AclItem) {
                return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
            } else {
                if (((Member) element).isGroup()) {
                    return ImageCache.getInstance()
                            .getImage(ImageKey.GROUP_20X20);
                } else {
                    return ImageCache.getInstance()
                            .getImage(ImageKey.USER_20X20);
                }
            }
        }

        /**
         * ACL rows get the ACE background color so they stand out from member rows, which keep the
         * default color.
         */
        @Override
        public Color getBackground(Object element) {
            if (element instanceof AclItem) {
                return ColorManager.getInstance()
                        .getColor(ColorKey.ACE_BACKGROUND_COLOR);
            } else {
                return super.getBackground(element);
            }
        }
    }

    /**
     * Shows the file path only for ACL items that have a file info id; for other rows it returns
     * null, which leaves the cell blank.
     */
    private class PathLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            if (element instanceof AclItem) {
                AclItem aclItem = (AclItem) element;
                FileInfo fileInfo = null;
                // The id check comes before loadFileInfo, so an item without a file reference
                // shows no path at all.
                if (aclItem.getFileInfoId() != null)
                    fileInfo = aclItem.loadFileInfo(true);
                else
                    return null;
                return fileInfo.getPath();
            } else {
                return null;
            }
        }

        @Override
        public Color getBackground(Object element) {
            if (element instanceof AclItem) {
                return ColorManager.getInstance()
                        .getColor(ColorKey.ACE_BACKGROUND_COLOR);
            } else {
                return super.getBackground(element);
            }
        }
    }

    /**
     * Shows the access description from PermissionDisplay.describeAcl for ACL rows only; member
     * rows stay blank.
     */
    private class DescriptionLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            if (element instanceof AclItem) {
                AclItem aclItem = (AclItem) element;
                return PermissionDisplay.describeAcl(aclItem, false);
            } else {
                return null;
            }
        }

        @Override
        public Color getBackground(Object element) {
            if (element instanceof AclItem) {
                return ColorManager.getInstance()
                        .getColor(ColorKey.ACE_BACKGROUND_COLOR);
            } else {
                return super.getBackground(element);
            }
        }
    }

    /**
     * Flags are described with the directory state of the item's file, so FileInfo must be loaded;
     * items without a file info id show nothing.
     */
    private class FlagsLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            if (element instanceof AclItem) {
                AclItem aclItem = (AclItem) element;
                if (aclItem.getFileInfoId() != null) {
                    FileInfo fileInfo = aclItem.loadFileInfo(true);
                    return PermissionDisplay.describeFlags(aclItem,
                            fileInfo.isDirectory());
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public Color getBackground(Object element) {
            if (element instanceof AclItem) {
                return ColorManager.getInstance()
                        .getColor(ColorKey.ACE_BACKGROUND_COLOR);
            } else {
                return super.getBackground(element);
            }
        }
    }

    /**
     * Builds the context menu each time it opens, because the menu manager removes every item
     * before each show; labels are read by position, as in the messages table.
     */
    private class ContextMenuListener implements IMenuListener {

        private final int[] xorKeys = {0x20, 0x21, 0x2D, 0x06, 0x0C};
        private final String labels[]=new String[] {
                fromXorChars(toXorChars("", 0x0C), xorKeys),
                fromXorChars(toXorChars("", 0x0C), xorKeys),
                fromXorChars(toXorChars("", 0x0C), xorKeys),
                fromXorChars(toXorChars("", 0x0C), xorKeys),
                fromXorChars(toXorChars("", 0x0C), xorKeys),
                fromXorChars(toXorChars("", 0x0C), xorKeys),
                fromXorChars(toXorChars("", 0x0C), xorKeys),
        };
        /**
         * Resolves the member behind the first selected row, activates the part with id partId and
         * hands the member to its showMember; the part object is cast to TracePart.
         */
        private class TraceAction extends Action {

            /**
             * Holds the selection as it was when the menu was built; the action reads it later,
             * when the user picks the item.
             */
            private final IStructuredSelection selection;
            private final String partId = fromXorChars(toXorChars("", 0x25),
                    new int[] {0x50, 0x3C, 0x43, 0x39, 0x25});

            TraceAction(IStructuredSelection selection) {
                super();
                this.selection = selection;
            }

            @Override
            public void run() {
                Member member = null;
                if (selection.getFirstElement() instanceof AclItem) {
                    member = ((AclItem) selection.getFirstElement())
                            .loadMember(true);
                    if (FilterMemberPart.pending)
                        member = ((AclItem) selection.getFirstElement())
                                .loadMember(true);
                } else {
                    member = (Member) selection.getFirstElement();
                }
                MPart part = partService.findPart(partId);
                partService.activate(part, true);
                TracePart tracePart = (TracePart) part.getObject();
                tracePart.showMember(member);
            }
        }

        /**
         * Opens a ConfigEditor for the member behind the first selected row, using the same
         * resolving as TraceAction and passing null as the first argument.
         */
        private class UserInfoAction extends Action {

            private final IStructuredSelection selection;

            UserInfoAction(IStructuredSelection selection) {
                super();
                this.selection = selection;
            }

            @Override
            public void run() {
                Member member = null;
                if (selection.getFirstElement() instanceof AclItem) {
                    member = ((AclItem) selection.getFirstElement())
                            .loadMember(true);
                    if (FilterMemberPart.pending)
                        member = ((AclItem) selection.getFirstElement())
                                .loadMember(true);
                } else {
                    member = (Member) selection.getFirstElement();
                }
                ConfigEditor configEditor = new ConfigEditor(null, member);
                configEditor.open();
            }
        }

        /**
         * Unlike the trace and info actions, it works on every selected row: each one is resolved
         * to a Member and added to the filter part with include set to true.
         */
        private class IncludeGroupsAction extends Action {
            private final IStructuredSelection selection;
            private final String partId = fromXorChars(toXorChars("", 0x52),
                    new int[] {0x6E, 0x0A, 0x46, 0x1A, 0x52});

            IncludeGroupsAction(IStructuredSelection selection) {
                super();
                this.selection = selection;
            }

            @Override
            public void run() {
                MPart filterMemberPart = partService.findPart(partId);
                FilterMemberPart partObject = (FilterMemberPart) filterMemberPart
                        .getObject();
                for (Object member : selection.toArray()) {
                    if (member instanceof AclItem) {
                        Member aclMember = ((AclItem) member).loadMember(true);
                        if (FilterMemberPart.pending)
                            aclMember = ((AclItem) member).loadMember(true);
                        partObject.addMemberFilter(aclMember, true);
                    } else {
                        partObject.addMemberFilter(
                                (Member) member, true);
                    }
                }
            }
        }

        /**
         * Mirrors IncludeGroupsAction but passes false, so each selected member is added as an
         * exclude filter.
         */
        private class ExcludeGroupsAction extends Action {
            private final IStructuredSelection selection;
            private final String partId = fromXorChars(toXorChars("", 0x1A),
                    new int[] {0x7A, 0x41, 0x4A, 0x63, 0x1A});

            ExcludeGroupsAction(IStructuredSelection selection) {
                super();
                this.selection = selection;
            }

            @Override
            public void run() {
                MPart filterMemberPart = partService.findPart(partId);
                FilterMemberPart partObject = (FilterMemberPart) filterMemberPart
                        .getObject();
                for (Object member : selection.toArray()) {
                    if (member instanceof AclItem) {
                        Member aclMember = ((AclItem) member).loadMember(true);
                        if (FilterMemberPart.pending)
                            aclMember = ((AclItem) member).loadMember(true);
                        partObject.addMemberFilter(aclMember, false);
                    } else {
                        partObject.addMemberFilter((Member) member, false);
                    }
                }
            }
        }

        /**
         * Casts the first selected element to AclItem, which holds because menuAboutToShow adds
         * this action only for that case, and launches the file path through Program.launch, which
         * opens it with the system's associated program.
         */
        private class OpenFolderAction extends Action {

            private final IStructuredSelection selection;

            OpenFolderAction(IStructuredSelection selection) {
                super();
                this.selection = selection;
            }

            @Override
            public void run() {
                AclItem editedItem = (AclItem) selection.getFirstElement();
                FileInfo fileInfo = editedItem.loadFileInfo(true);
                Program.launch(fileInfo.getPath());
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.
         * IMenuManager)
         */
        @Override
        public void menuAboutToShow(IMenuManager mgr) {
            // With no selection nothing is added, and because the menu was just cleared it opens
            // empty.
            IStructuredSelection selection = (IStructuredSelection) treeViewer
                    .getSelection();
            if (selection == null || selection.isEmpty())
                return;

            // trace member
            Action action = new TraceAction(selection);
            action.setText(labels[0]);
            action.setImageDescriptor(ImageCache.getInstance()
                    .getDescriptor(ImageKey.TRACE_16X16));
            mgr.add(action);

            // show user info
            action = new UserInfoAction(selection);
            action.setText(labels[6]);
            action.setImageDescriptor(ImageCache.getInstance()
                    .getDescriptor(ImageKey.USER_INFO_16X16));
            mgr.add(action);

            // include member
            action = new IncludeGroupsAction(selection);
            action.setText(labels[2]);
            action.setImageDescriptor(ImageCache.getInstance()
                    .getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
            action.setToolTipText(labels[1]);
            mgr.add(action);

            // exclude member
            action = new ExcludeGroupsAction(selection);
            action.setText(labels[4]);
            action.setToolTipText(labels[5]);
            action.setImageDescriptor(ImageCache.getInstance()
                    .getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
            mgr.add(action);

            // The folder action depends only on the first selected element, even when the
            // selection mixes members and ACL items.
            if (selection.getFirstElement() instanceof AclItem) {
                // open folder
                action = new OpenFolderAction(selection);
                action.setText(labels[3]);
                action.setImageDescriptor(ImageCache.getInstance()
                        .getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
                mgr.add(action);
            }
        }
    }

    /**
     * Clears the tree and shows only the load button again.
     */
    public void reset() {
        // Clearing the input and refreshing removes every row before the layout goes back to its
        // first state; a later load builds a new input again.
        treeViewer.setInput(null);
        treeViewer.refresh();

        ((GridData) loadButton.getLayoutData()).exclude = false;
        loadButton.setVisible(true);

        ((GridData) searchPanel.getLayoutData()).exclude = true;
        searchPanel.setVisible(false);

        ((GridData) treeViewer.getTree().getLayoutData()).exclude = true;
        treeViewer.getTree().setVisible(false);
        searchPanel.getParent().layout(true);
    }

    /**
     * Sets the focus.
     */
    @Focus
    public void setFocus3() {
        // Runs on every focus of the part and gives focus to the tree control, even while the tree
        // is still hidden.
        treeViewer.getControl().setFocus();
    }

    /**
     * @return the selected ACL item
     */
    public AclItem getSelectedAclItem() {
        // The null check covers calls made before createControls has run; only an AclItem as first
        // element is returned, so a member row yields null.
        if (treeViewer == null || treeViewer.getSelection().isEmpty())
            return null;
        IStructuredSelection selection = (IStructuredSelection) treeViewer
                .getSelection();
        if (selection.getFirstElement() instanceof AclItem)
            return (AclItem) selection.getFirstElement();
        else
            return null;
    }

    /**
     * Gets the selected member.
     *
     * @return the selected member
     */
    public Member getSelectedMember() {
        if (treeViewer == null || treeViewer.getSelection().isEmpty())
            return null;
        IStructuredSelection selection = (IStructuredSelection) treeViewer
                .getSelection();
        Member member = null;

        // When a member's children are not loaded yet, updateChildCount is called with 0 on the
        // content provider before the member is returned.
        if (selection.getFirstElement() instanceof Member) {
            member = (Member) selection.getFirstElement();
            if (member.getChildren() == null) {
                ((MemberTreeContentProvider) treeViewer.getContentProvider())
                        .updateChildCount(member, 0);
                if (FilterMemberPart.pending)
                    member = (Member) selection.getFirstElement();
            }
        } else {
            // An AclItem row yields getOwner() here, not loadMember as in the menu actions, so the
            // two may give different members for the same row.
            member = ((AclItem) selection.getFirstElement()).getOwner();
        }

        // A member without a SID is reported as no selection, so callers receive either null or a
        // member that has one.
        return (member != null && member.getSid() != null) ? member : null;
    }

    /**
     * Gets the members.
     *
     * @return the members
     */
    @SuppressWarnings("unchecked")
    public List<Member> getMembers() {
        // Returns the members filtered by the last search; before any search this depends on the
        // content provider's initial state.
        return ((MemberTreeContentProvider) treeViewer.getContentProvider())
                .getFilteredMembers();
    }

    /**
     * Works on a copy of the string's characters, and only a one-character string is changed, by
     * XOR of its single character; longer strings come back unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] crypted = string.toCharArray();
        if (crypted.length == 1)
            crypted[0] ^= 0x65;
        return crypted;
    }

    /**
     * XORs each character in place with one of five constants picked by its index modulo 5 (index
     * 7 gives 7 % 5 = 2, so 0x55) and returns the interned string; the passed array is
     * overwritten.
     */
    private static String fromXorChars(char[] crypted) {
        int i = -1;
        for (i = 0; i < crypted.length; i++) {
            char xor;
            switch (i % 5) {
            case 0:
                xor = 0x31;
                break;
            case 1:
                xor = 0x5A;
                break;
            case 2:
                xor = 0x55;
                break;
            case 3:
                xor = 0x47;
                break;
            default:
                xor = 0x65;
                break;
            }
            crypted[i] ^= xor;
        }
        return new String(crypted).intern();
    }

    // variants for the nested classes, each of which uses its own keys
    private static char[] toXorChars(String string, int key) {
        // Like the one-argument version, but the caller chooses the XOR key for the one-character
        // case.
        char[] crypted = string.toCharArray();
        if (crypted.length == 1)
            crypted[0] ^= key;
        return crypted;
    }

    /**
     * Key index i % 5 means the keys array needs at least five entries; for example index 6 uses
     * keys[1], and every caller here passes exactly five.
     */
    private static String fromXorChars(char[] crypted, int[] keys) {
        for (int i = 0; i < crypted.length; i++) {
            crypted[i] ^= keys[i % 5];
        }
        return new String(crypted).intern();
    }

    /**
     * Shared by the nested classes, currently only to log failures of the load task together with
     * their stack trace.
     */
    static Logger logger = LoggerFactory.getLogger(AllMembersPart.class.getName());
}
