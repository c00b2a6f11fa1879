/*
 * Supplies a JFace lazy tree viewer with ACL entries at the top level and, under each entry, the
 * members that entry resolves to, expanded one level at a time. inputChanged takes a TreeInput and
 * loads the top-level AclItem list: the file's own ACL when recursive, otherwise a database query.
 * applyFileInfo then links every item to that file. After that the viewer drives updateChildCount
 * and updateElement per visible node. updateChildCount stores a member's sub-member list on the
 * member, and updateElement reads that stored list back by index, so a node's count has to be set
 * before its children are requested.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AclTreeContentProvider implements ILazyTreeContentProvider {

    private static Logger logger = LoggerFactory.getLogger(AclTreeContentProvider.class.getName());
    /**
     * Top-level rows of the tree, rebuilt by inputChanged and read by index when the parent is
     * neither an AclItem nor a Member.
     */
    private List<AclItem> aclItems;
    private TreeViewer viewer;
    /**
     * Last TreeInput received; updateChildCount reads its recursive flag, so inputChanged must
     * have run with a non-null input before any member is expanded.
     */
    private TreeInput input;

    /**
     * Query, dialog and log texts looked up by fixed index; each entry is built once at class load
     * through xorDecode.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars(""))//$NON-NLS-1$
    };

    /**
     * The viewer is kept because every callback pushes rows into it through replace,
     * setHasChildren and setChildCount.
     */
    public AclTreeContentProvider(TreeViewer viewer) {
        this.viewer = viewer;
    }

    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        try {
            // newInput must be a TreeInput or null; any other type throws ClassCastException,
            // which the DBException handler does not catch.
            input = (TreeInput) newInput;
            if (input != null && input.getFileInfo() != null) {
                // check if user wants recursive behavior on the selected item
                if (input.isRecursive()) {
                    aclItems = input.getFileInfo().getAcl();
                }
                else {
                    // Non-recursive mode reads ACL items with a fixed condition and ordering and
                    // no bind parameters, instead of the file's own ACL.
                    aclItems = AclItem.findWhereOrdered(messages[8], new Object[]{}, messages[6]);
                }
                // link each item to its file and resolve group names
                applyFileInfo(aclItems, input.getFileInfo());
            } else {
                // A null input or one without a file gives an empty list, so the root reports zero
                // children.
                aclItems = new ArrayList<AclItem>();
            }
        } catch (DBException e) {
            // On a database failure only a dialog is shown; aclItems keeps whatever list it held
            // before.
            MessageDialogs.showMessage(SWT.ICON_ERROR, messages[9],
                    new StringBuilder(messages[7]).append(e.getMessage())
                            .toString());
        }
    }

    @Override
    public void updateElement(Object parent, int index) {
        AclItem element = null;
        Member member = null;
        // Children of an AclItem or a Member are always Members; any other parent is the root,
        // whose children come from aclItems.
        if (parent instanceof AclItem || parent instanceof Member) {
            // determine the member
            Member parentMember = null;
            if (parent instanceof AclItem) {
                parentMember = ((AclItem) parent).resolveMember(true);
            } else {
                parentMember = (Member) parent;
            }
            // When updateChildCount found no sub-members it reserved one slot, so index 0 gets a
            // placeholder Member here; for example, a parent with 0 sub-members reports count 1
            // and shows this single row.
            if (!parentMember.getSubMembers().isEmpty()) {
                member = parentMember.getSubMembers().get(index);
            } else {
                member = new Member(messages[4]);
            }
        } else {
            element = aclItems.get(index);
        }

        if (element != null) {
            viewer.replace(parent, index, element);
            // The expander arrow follows the member the item resolves to, not the item itself.
            viewer.setHasChildren(element, element.resolveMember(true).hasChildren());
        } else {
            viewer.replace(parent, index, member);
            viewer.setHasChildren(member, member.hasChildren());
        }
    }

    @Override
    public void updateChildCount(Object element, int currentChildCount) {
        // The wait cursor stays up while the sub-members load and is switched back to the arrow at
        // the end of the method.
        ApplicationUtil.setWaitCursor();
        Member member = null;
        // resolve the member behind the element
        if (element instanceof AclItem) {
            member = ((AclItem) element).resolveMember(true);
        } else if (element instanceof Member) {
            member = ((Member) element);
        }
        if (member != null) {
            try {
                // The executable and writable flags from the current filter settings narrow which
                // sub-members are loaded in both modes.
                FilterFlags flags = FilterStore.getInstance().getFilterFlags(false);
                // load the sub-members, recursively if requested
                if (input.isRecursive()) {
                    // Recursive mode loads the members through MemberCache2 with the FilterStore;
                    // the other branch only asks for the cached members.
                    List<Member> subMembers = MemberCache2.loadMembers(member, flags.getExecutable(), flags.getWritable(),
                            false, false, false, FilterStore.getInstance());
                    member.setSubMembers(subMembers);
                }
                else {
                    List<Member> subMembers = MemberCache2.getCachedMembers(member, flags.getExecutable(), flags.getWritable(), false);
                    member.setSubMembers(subMembers);
                }
            } catch (DBException e) {
                logger.error(new StringBuilder(messages[1]).append(member)
                        .toString(), e);
                MessageDialogs.showMessage(SWT.ICON_ERROR,
                        messages[2], new StringBuilder(
                                messages[3]).append(member)
                                .append(messages[0])
                                .append(e.getMessage()).toString());
            }
            if (member.getSubMembers().size() == 0) {
                // One row is reserved for the placeholder that updateElement creates when the list
                // is empty.
                viewer.setChildCount(element, 1);
            } else {
                viewer.setChildCount(element, member.getSubMembers().size());
            }
        } else {
            // No member behind the element means the root, whose count is the number of top-level
            // ACL items.
            viewer.setChildCount(element, aclItems.size());
        }
        ApplicationUtil.setArrowCursor();
    }

    /**
     * Public and static so any caller can attach a file to a list of items; a null list is
     * ignored. For items with a group id, the note is set to the name of that group's FileInfo. A
     * failed lookup is logged, the item's note stays unchanged, and the loop continues.
     */
    public static void applyFileInfo(List<AclItem> aclItems, FileInfo fileInfo) {
        if (aclItems != null) {
            for (AclItem aclItem : aclItems) {
                aclItem.setFileInfo(fileInfo);
                // if this is a group, determine the group name
                if (aclItem.getGroupId() != null) {
                    try {
                        aclItem.setNote(FileInfoCache.getFileInfo(aclItem.getGroupId()).getName());
                    } catch (DBException e) {
                        logger.error(messages[5], e);
                    }
                }
            }
        }
    }

    @Override
    public Object getParent(Object element) {
        // Returns null for every element, so the viewer gets no parent link from this provider.
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller show in the tree.
     */
    public List<AclItem> getAclItems() {
        return aclItems;
    }

    // Decodes the obfuscated string constants.

    private static char[] toXorChars(String xorString) {
        // A one-character input gets an extra XOR with a fixed constant before xorDecode; longer
        // inputs pass through unchanged.
        char[] xor = xorString.toCharArray();
        if (xor.length == 1)
            xor[0] ^= (char) 'F';
        return xor;
    }

    /**
     * XORs each character in place with a key that repeats every five positions; for example,
     * index 7 gives 7 % 5 = 2, so key 5. The interned result is shared with every equal string in
     * the pool.
     */
    private static String xorDecode(char[] xor) {
        int i = 0, max = xor.length;
        for (; max > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 70;
                    break;
            }
            xor[i] ^= key;
        }
        return new String(xor).intern();
    }
}
