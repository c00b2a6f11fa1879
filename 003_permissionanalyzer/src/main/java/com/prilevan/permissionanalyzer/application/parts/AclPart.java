/*
 * An Eclipse e4 part that shows the access-control entries of the file selected in another part,
 * as a tree with a name column, a description column, one narrow column per special permission, a
 * flags column and a note column. updateInput reads the file selection from the selection service
 * and the filter switch from a toolbar control. It stores both in the shared filterState object
 * and resets the viewer input only when they differ or must be cleared. createPartControl builds
 * the columns and a context menu whose actions pass the selected members to the trace part, an
 * info dialog or the filter part, or open the entry's file. Part ids and visible labels come from
 * string tables filled by the xorDecode helpers.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclTreeContentProvider;
import com.prilevan.permissionanalyzer.application.DialogSection;
import com.prilevan.permissionanalyzer.application.InfoBanner;
import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.application.PermissionCellLabelProvider;
import com.prilevan.permissionanalyzer.application.TreeInput;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class AclPart {

    /**
     * Created in createPartControl and null until then, so each method that can run earlier checks
     * it first.
     */
    TreeViewer viewer;
    /**
     * Static id built by the class-level helpers when the class loads; it does not depend on the
     * labels table declared further down.
     */
    public final static String partId = xorDecode(toXorChars(""));
    /**
     * The single TreeInput the viewer always receives as input. updateInput changes it in place,
     * and the flags column reads its FileInfo while rendering.
     */
    TreeInput filterState;
    @Inject
    ESelectionService selectionService;
    @Inject
    EPartService partService;

    /**
     * Created here rather than in createPartControl so updateInput can use it even when injection
     * calls that method before any widget exists.
     */
    public AclPart() {
        filterState = new TreeInput();
    }

    /**
     * Listen to selection changes
     */
    @Inject
    public void updateInput(MApplication application,
            EModelService modelService,
            @Named(IServiceConstants.ACTIVE_SELECTION) @Optional IStructuredSelection selection) {

        // Stays true unless the FileInfo branch finds the file and filter state unchanged.
        boolean changed = true;

        // The selection is read from the selection service for the part at labels[1], not from the
        // injected parameter; that parameter only makes the framework call this method again when
        // the active selection changes.
        IStructuredSelection sel = (IStructuredSelection) selectionService.getSelection(labels[1]);

        // Only a non-empty selection whose first element is a FileInfo fills the tree; any other
        // selection clears it.
        if (sel != null && !sel.isEmpty() && sel.getFirstElement() instanceof FileInfo) {
            boolean applyFilter = false;
            // If the toolbar part cannot be found, applyFilter stays false and the tree is not
            // filtered.
            MPart toolbarPart = partService.findPart(labels[2]);
            if (toolbarPart != null) {
                Iterator<MToolBarElement> it = toolbarPart.getToolbar().getChildren().iterator();
                // Walks every toolbar child without stopping at a match, so if several elements
                // carry the id, the last one with a live control decides applyFilter.
                for (boolean x = true; x;) {
                    if (!it.hasNext()) {
                        break;
                    }
                    MToolBarElement tBarEl = it.next();
                    if (tBarEl.getElementId().equals(labels[0])) {
                        // Assumes the matching element is a ToolControlImpl holding an
                        // ApplyFilterToolControl; getObject is null until that control has been
                        // created, and then the flag keeps its default.
                        ApplyFilterToolControl tcx = (ApplyFilterToolControl) ((ToolControlImpl) tBarEl).getObject();
                        if (tcx != null) {
                            applyFilter = tcx.isFilterEnabled();
                        }
                    }
                }

            }

            FileInfo sel1 = (FileInfo) sel.getFirstElement();
            // The file is compared by identity, not equals. Re-selecting the same FileInfo object
            // with the same filter state gives changed == false, so the viewer is left untouched.
            changed = sel1 != filterState.getFileInfo() || filterState.isRecursive() != applyFilter;
            filterState.setFileInfo(sel1);
            filterState.setRecursive(applyFilter);

            // While FilterMemberPart.initCount is non-zero, the file is dropped from the input and
            // a refresh is forced whatever was selected; the menu actions test the same counter
            // when they pick the member to act on.
            if (FilterMemberPart.initCount != 0) {
                filterState.setFileInfo(null);
                changed = true;
            }

        } else {
            // No usable file selection: clear the file and always refresh so stale entries vanish.
            filterState.setFileInfo((FileInfo) null);
            changed = true;
        }

        // The viewer can be null before createPartControl runs or disposed after the part closes.
        // The same filterState object is passed again, then refresh reloads rows and layout(true)
        // re-lays out the banner and tree together.
        if (viewer != null && !viewer.getTree().isDisposed() && changed) {
            viewer.setInput(filterState);
            viewer.refresh();
            viewer.getTree().getParent().layout(true);
        }

    }

    @PostConstruct
    public void createPartControl(Composite parent) {
        // One-column grid with the info banner stacked above the tree.
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 0;
        parent.setLayout(layout);

        // Banner text comes from labels[9] and is tied to the ACL tab dialog section.
        new InfoBanner(parent, labels[9], DialogSection.ACL_TAB);

        //table
        viewer = new TreeViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // The tree is created VIRTUAL, so items are filled on demand; hash lookup lets the viewer
        // map elements to items without scanning the tree.
        viewer.getTree().setLinesVisible(true);
        viewer.getTree().setHeaderVisible(true);
        viewer.setUseHashlookup(true);

        // The tree fills and grabs all spare space in both directions; the banner keeps its
        // natural height.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.getTree().setLayoutData(data);

        //add columns
        TreeViewerColumn col0 = new TreeViewerColumn(viewer, SWT.NONE);
        col0.getColumn().setText(labels[7]);
        col0.getColumn().setWidth(400);
        col0.getColumn().setResizable(true);
        // Rows are AclItem entries or Member rows. Any other element type would fail the Member
        // cast in getText and getImage.
        col0.setLabelProvider(new ColumnLabelProvider() {

            public String getText(Object element) {
                if (element instanceof AclItem) {
                    // An entry shows the display name of the member it resolves to; a member row
                    // shows its own name.
                    return ((AclItem) element).resolveMember(true).getDisplayName(true, false);
                } else {
                    return ((Member) element).getDisplayName(true, false);
                }
            }

            // Entries get the ACL icon; members get a group or user icon depending on isGroup.
            public org.eclipse.swt.graphics.Image getImage(Object element) {
                if (element instanceof AclItem) {
                    return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
                } else {
                    if (((Member) element).isGroup()) {
                        return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
                    }
                }
            }

            // Shared entries are drawn grey. Each text column repeats this rule so a shared row
            // looks uniform across the line.
            public org.eclipse.swt.graphics.Color getForeground(Object obj) {
                if (obj instanceof AclItem && ((AclItem) obj).isShared() == true) {
                    return ColorManager.getInstance().getColor(ColorKey.GREY);
                }
                return super.getForeground(obj);
            }

        });
        TreeViewerColumn col1 = new TreeViewerColumn(viewer, SWT.NONE);
        col1.getColumn().setText(labels[6]);
        col1.getColumn().setWidth(200);
        col1.getColumn().setResizable(true);
        // Describes the whole entry; member rows return null and leave the cell blank.
        col1.setLabelProvider(new ColumnLabelProvider() {

            public String getText(Object element) {
                if (element instanceof AclItem) {
                    return PermissionDisplay.describeAcl((AclItem) element, false);
                }
                return null;
            }

            public org.eclipse.swt.graphics.Color getForeground(Object obj) {
                if (obj instanceof AclItem && ((AclItem) obj).isShared() == true) {
                    return ColorManager.getInstance().getColor(ColorKey.GREY);
                }
                return super.getForeground(obj);
            }

        });

        //add permission columns
        for (Iterator<Integer> it = PermissionDisplay.getIds().iterator(); ;) {
            // The loop has no exit condition of its own; it ends only here, once every permission
            // id has been seen.
            if (!it.hasNext()) {
                break;
            }
            final Integer id = it.next();

            // The Integer id is unboxed when compared with the int ordinal, so this is a value
            // comparison; SYNCHRONIZE never gets a column.
            if (id == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
                continue;
            }
            // Fixed 30-pixel, non-resizable column whose header shows only an icon, with the
            // permission name as tooltip; PermissionCellLabelProvider draws each cell for this id.
            final TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
            col.getColumn().setWidth(30);
            col.getColumn().setResizable(false);

            col.getColumn().setToolTipText(PermissionDisplay.describeSpecial(id, false, null));
            col.getColumn().setImage(PermissionDisplay.specialIcon(id, false, true));

            col.setLabelProvider(new PermissionCellLabelProvider(id, false, false));

        }

        TreeViewerColumn coll1 = new TreeViewerColumn(viewer, SWT.NONE);
        coll1.getColumn().setText(labels[4]);
        coll1.getColumn().setResizable(true);
        coll1.getColumn().setWidth(250);
        // Flags are shown relative to whether the current file is a directory.
        coll1.setLabelProvider(new ColumnLabelProvider() {

            public String getText(Object element) {
                if (element instanceof AclItem) {
                    // Reads filterState at render time, so it assumes a FileInfo is set whenever
                    // entry rows are shown.
                    return PermissionDisplay.describeFlags((AclItem) element, filterState.getFileInfo().isDirectory());
                }
                return null;

            }

            public org.eclipse.swt.graphics.Color getForeground(Object obj) {
                if (obj instanceof AclItem && ((AclItem) obj).isShared() == true) {
                    return ColorManager.getInstance().getColor(ColorKey.GREY);
                }
                return super.getForeground(obj);
            }

        });

        TreeViewerColumn col3 = new TreeViewerColumn(viewer, SWT.NONE);

        col3.getColumn().setText(labels[3]);
        col3.getColumn().setResizable(true);

        col3.getColumn().setWidth(350);
        col3.setLabelProvider(new ColumnLabelProvider() {
            // Two fixed texts: index 0 for entries that are not shared, index 1 for shared entries
            // with no note.
            final private String[] texts = new String[]{
                xorDecode(toXorChars("")), xorDecode(toXorChars(""))
            };

            // Picks the note text. A non-shared entry gives texts[0]; a shared entry with note "x"
            // gives "x"; a shared entry whose note is null or "" gives texts[1]; member rows give
            // null.
            public String getText(Object element) {
                if (element instanceof AclItem) {
                    AclItem ai = (AclItem) element;
                    if (!ai.isShared()) {
                        return texts[0];
                    } else if (ai.getNote() != null && ai.getNote().length() > 0) {
                        return ai.getNote();
                    }
                    return texts[1];
                }
                return null;
            }

            public org.eclipse.swt.graphics.Color getForeground(Object obj) {
                if (obj instanceof AclItem && ((AclItem) obj).isShared() == true) {
                    return ColorManager.getInstance().getColor(ColorKey.GREY);
                }
                return super.getForeground(obj);
            }

            // Changes the array only when the text is exactly one character, XORing that character
            // with 0x56; any other length is returned as it is, before xorDecode runs on it.
            private char[] toXorChars(String text) {
                char[] chars = text.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ 0x56);
                }
                return chars;
            }

            // XORs each character in place with a key picked by i % 5 from a five-key cycle, so
            // position 5 reuses the key of position 0. It then returns the interned string, so
            // equal results share one instance. The argument array is overwritten, so each call
            // needs its own array.
            private String xorDecode(char[] chars) {
                for (int i = 0, x = -1; chars.length > i; i++) {
                    switch (i % 5) {
                        case 0:
                            x = 77;
                            break;
                        case 1:
                            x = 108;
                            break;
                        case 2:
                            x = 120;
                            break;
                        case 3:
                            x = 30;
                            break;
                        default:
                            x = 86;
                    }

                    chars[i] = (char) (chars[i] ^ x);
                }

                return new String(chars).intern();
            }

        });

        //set the viewer properties
        viewer.setContentProvider(new AclTreeContentProvider(viewer));

        //init tooltips to see long texts in columns and other hints
        ColumnViewerToolTipSupport.enableFor(viewer);
        // Assumes the file part exists and has been created. Its tree's current selection is
        // pushed into the selection service so this part starts with the file that is already
        // selected.
        FilePart part = (FilePart) partService.findPart(labels[5]).getObject();

        selectionService.setSelection(part.getTreeViewer().getSelection());

        // With remove-all-when-shown, the menu is emptied before each display and rebuilt in
        // menuAboutToShow from the current selection.
        MenuManager menuManager = new MenuManager(labels[8]);
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            // Seven labels used by index: 0 trace, 6 member info, 2 and 3 include text and
            // tooltip, 1 and 5 exclude text and tooltip, 4 file location.
            final private String[] menuLabels = new String[]{
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
            };

            // Called each time the menu opens; with an empty selection it returns early and the
            // already cleared menu shows no actions.
            public void menuAboutToShow(IMenuManager manager) {
                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                // Returning here leaves no action that could run on a missing element.
                if (selection == null || selection.isEmpty()) {
                    return;
                }

                // Trace acts only on the first selected element, even when several rows are
                // selected.
                Action trace = new Action() {
                    final private String tracePartId = xorDecode(toXorChars(""));

                    @Override
                    public void run() {
                        // Member resolution used by every member action: an entry resolves to its
                        // member, except while FilterMemberPart.initCount is non-zero, when the
                        // element itself is cast to Member; a member row is used directly.
                        Member currentUser = null;
                        if (selection.getFirstElement() instanceof AclItem) {
                            currentUser = ((AclItem) selection.getFirstElement()).resolveMember(true);
                            if (FilterMemberPart.initCount != 0) {
                                currentUser = (Member) selection.getFirstElement();
                            }
                        } else {
                            currentUser = (Member) selection.getFirstElement();
                        }

                        //open trace part
                        MPart part = partService.findPart(tracePartId);
                        // The trace part is activated before its object is used, so it is shown
                        // when traceMember receives the member.
                        partService.activate(part, true);
                        //set input using the selected item
                        ((TracePart) (part.getObject())).traceMember(currentUser);

                    }

                    // Same scheme as the other helper pairs, with this action's own
                    // single-character key and five-key cycle.
                    private char[] toXorChars(String text) {
                        char[] chars = text.toCharArray();
                        if (chars.length == 1) {
                            chars[0] = (char) (chars[0] ^ 0x3a);
                        }
                        return chars;
                    }

                    private String xorDecode(char[] chars) {
                        for (int i = 0, x = -1; chars.length > i; i++) {
                            switch (i % 5) {
                                case 0:
                                    x = 72;
                                    break;
                                case 1:
                                    x = 123;
                                    break;
                                case 2:
                                    x = 51;
                                    break;
                                case 3:
                                    x = 9;
                                    break;
                                default:
                                    x = 58;
                            }

                            chars[i] = (char) (chars[i] ^ x);
                        }

                        return new String(chars).intern();
                    }
                };
                trace.setText(menuLabels[0]);
                trace.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
                manager.add(trace);
                // Shows details of the first selected member in a dialog opened with no parent
                // shell.
                Action userInfoAction = new Action() {
                    public void run() {
                        Member currentUser = null;
                        if (selection.getFirstElement() instanceof AclItem) {
                            currentUser = ((AclItem) selection.getFirstElement()).resolveMember(true);
                            if (FilterMemberPart.initCount != 0) {
                                currentUser = (Member) selection.getFirstElement();
                            }
                        } else {
                            currentUser = (Member) selection.getFirstElement();
                        }

                        new MemberInfoDialog(null, currentUser).open();
                    }
                };
                userInfoAction.setText(menuLabels[6]);
                userInfoAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
                manager.add(userInfoAction);
                // Unlike trace, include walks the whole selection and adds each resolved member to
                // the filter part with true.
                Action include = new Action() {
                    final private String filterPartId = xorDecode(toXorChars(""));

                    @Override
                    public void run() {

                        // The filter part must already be created, because its object is used
                        // directly.
                        FilterMemberPart filterPart = (FilterMemberPart) partService.findPart(filterPartId).getObject();
                        Iterator it = selection.iterator();
                        for (boolean b = true; b;) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object e = it.next();
                            Member currentUser = null;
                            if (e instanceof AclItem) {
                                currentUser = ((AclItem) e).resolveMember(true);
                                if (FilterMemberPart.initCount != 0) {
                                    currentUser = (Member) e;
                                }
                            } else {
                                currentUser = (Member) e;
                            }
                            filterPart.addMemberFilter(currentUser, true);
                        }

                    }

                    // Same one-character XOR step with this action's own key.
                    private char[] toXorChars(String text) {
                        char[] chars = text.toCharArray();
                        if (chars.length == 1) {
                            chars[0] = (char) (chars[0] ^ 0x57);
                        }
                        return chars;
                    }

                    // Same five-key cycle, with keys specific to this action.
                    private String xorDecode(char[] chars) {
                        for (int i = 0, x = -1; chars.length > i; i++) {
                            switch (i % 5) {
                                case 0:
                                    x = 35;
                                    break;
                                case 1:
                                    x = 50;
                                    break;
                                case 2:
                                    x = 85;
                                    break;
                                case 3:
                                    x = 116;
                                    break;
                                default:
                                    x = 87;
                            }

                            chars[i] = (char) (chars[i] ^ x);
                        }

                        return new String(chars).intern();
                    }
                };
                include.setText(menuLabels[2]);
                include.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
                include.setToolTipText(menuLabels[3]);
                manager.add(include);

                // Mirrors include but passes false, so every selected member is added as an
                // exclusion.
                Action exclude = new Action() {
                    final private String filterPartId = xorDecode(toXorChars(""));

                    public void run() {

                        FilterMemberPart filterPart = (FilterMemberPart) partService.findPart(filterPartId).getObject();
                        Iterator it = selection.iterator();
                        for (boolean b = true; b;) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object e = it.next();
                            Member currentUser = null;
                            if (e instanceof AclItem) {
                                currentUser = ((AclItem) e).resolveMember(true);
                                if (FilterMemberPart.initCount != 0) {
                                    currentUser = (Member) e;
                                }
                            } else {
                                currentUser = (Member) e;
                            }
                            filterPart.addMemberFilter(currentUser, false);
                        }

                    }

                    // Same one-character XOR step with this action's own key.
                    private char[] toXorChars(String text) {
                        char[] chars = text.toCharArray();
                        if (chars.length == 1) {
                            chars[0] = (char) (chars[0] ^ 0x54);
                        }
                        return chars;
                    }

                    // Same five-key cycle, with keys specific to this action.
                    private String xorDecode(char[] chars) {
                        for (int i = 0, x = -1; chars.length > i; i++) {
                            switch (i % 5) {
                                case 0:
                                    x = 113;
                                    break;
                                case 1:
                                    x = 23;
                                    break;
                                case 2:
                                    x = 7;
                                    break;
                                case 3:
                                    x = 115;
                                    break;
                                default:
                                    x = 84;
                            }

                            chars[i] = (char) (chars[i] ^ x);
                        }

                        return new String(chars).intern();
                    }
                };
                exclude.setText(menuLabels[1]);

                exclude.setToolTipText(menuLabels[5]);
                exclude.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
                manager.add(exclude);

                // The location entry is offered only when the first selected row is an ACL entry,
                // since a member row has no file to open.
                if (selection.getFirstElement() instanceof AclItem) {
                    Action aclLocation = new Action() {

                        public void run() {
                            // Resolves the file the entry belongs to and hands its full path to
                            // Program.launch, which opens it with the program the desktop
                            // associates with that path.
                            FileInfo file = ((AclItem) selection.getFirstElement()).resolveFileInfo(true);
                            Program.launch(file.buildFullPath());
                        }
                    };
                    aclLocation.setText(menuLabels[4]);
                    aclLocation.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
                    manager.add(aclLocation);

                }

            }

            // Helper pair for the menu labels; same scheme with this listener's own keys.
            private char[] toXorChars(String text) {
                char[] chars = text.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ 0x4c);
                }
                return chars;
            }

            // Five-key cycle for the menu labels; like the others, it overwrites its argument in
            // place.
            private String xorDecode(char[] chars) {
                for (int i = 0, x = -1; chars.length > i; i++) {
                    switch (i % 5) {
                        case 0:
                            x = 23;
                            break;
                        case 1:
                            x = 121;
                            break;
                        case 2:
                            x = 117;
                            break;
                        case 3:
                            x = 36;
                            break;
                        default:
                            x = 76;
                    }

                    chars[i] = (char) (chars[i] ^ x);
                }

                return new String(chars).intern();
            }

        });

        // The context menu is created once and attached to the tree; its actions are refilled each
        // time it opens.
        Menu contextMenu = menuManager.createContextMenu(viewer.getTree());
        viewer.getTree().setMenu(contextMenu);

    }

    /**
     * Called by the framework when the part gets focus; it requires createPartControl to have
     * built the viewer.
     */
    @Focus
    public void setFocus2() {

        viewer.getControl().setFocus();
    }

    /**
     * Returns the first selected element only if it is an entry; returns null when the viewer is
     * absent, nothing is selected, or the first row is a member.
     */
    public AclItem getSelectedAclItem() {
        if (viewer != null && !viewer.getSelection().isEmpty()) {
            IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
            if (selection.getFirstElement() instanceof AclItem) {
                AclItem item = (AclItem) selection.getFirstElement();
                return item;
            }
        }

        return null;
    }

    /**
     * Delegates to the content provider, so it requires the viewer and its provider to exist.
     */
    public List<AclItem> getAclItems() {
        return ((AclTreeContentProvider) viewer.getContentProvider()).getAclItems();
    }

    /**
     * Reports the filter flag that updateInput last copied from the toolbar control; it is false
     * until such a control has been read.
     */
    public boolean isFiltering() {
        return filterState.isRecursive();
    }
    // -- Private methods

    final private static String[] labels = new String[]{
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    /**
     * Static helper pair that builds partId and the labels table when the class loads. A
     * one-character text is XORed with 'D'; longer or shorter texts are passed on unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'D');
        }
        return chars;
    }

    /**
     * Static five-key cycle used for partId and labels; it works like the inner-class versions,
     * mutating the array and returning an interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, x = -1; chars.length > i; i++) {
            switch (i % 5) {
                case 0:
                    x = 'd';
                    break;
                case 1:
                    x = 'j';
                    break;
                case 2:
                    x = 15;
                    break;
                case 3:
                    x = '(';
                    break;
                default:
                    x = 'D';
            }

            chars[i] = (char) (chars[i] ^ x);
        }

        return new String(chars).intern();
    }

}
