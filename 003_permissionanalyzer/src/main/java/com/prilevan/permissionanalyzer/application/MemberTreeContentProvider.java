/*
 * Feeds a JFace lazy tree viewer with members at the top level and each member's ACL items beneath
 * them. inputChanged takes a MemberQuery, loads the full member list from the database once and
 * narrows it into filteredMembers with a case-insensitive match on the filter text.
 * updateChildCount gives the root the filtered count; for a member, it runs an ACL-item query and
 * stores the result on that member. updateElement then reads rows by index from filteredMembers or
 * from that stored list. The loaded member list survives later inputs until a null input clears
 * it.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberTreeContentProvider implements ILazyTreeContentProvider {
    private static Logger logger = LoggerFactory.getLogger(MemberTreeContentProvider.class.getName());

    private TreeViewer viewer;
    /**
     * Last input received; updateChildCount builds its queries through this query's FilterStore,
     * so a MemberQuery must be set before any member is expanded.
     */
    private MemberQuery query;
    /**
     * Loaded once and reused by later inputs even if their query filter or result limit differ;
     * only a null input resets it.
     */
    private List<Member> allMembers = null;
    /**
     * Rows of the root level, read by index in updateElement.
     */
    private List<Member> filteredMembers = null;

    /**
     * Query, log and dialog texts looked up by fixed index; each entry is built once at class load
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
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
            xorDecode(toXorChars("")),//$NON-NLS-1$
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

    public MemberTreeContentProvider(TreeViewer viewer) {
        super();
        this.viewer = viewer;
    }

    @Override
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface .viewers.Viewer, java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if (newInput != null) {
            query = (MemberQuery) newInput;
            try {
                // Only the first non-null input after construction or a reset goes to the
                // database.
                if (allMembers == null) {
                    allMembers = Member.findByStatement(query.getContextHolder().buildQuery(QueryType.MEMBERS_IN_FILE_TREE, false, false,
                            query.getMaxResults(), messages[9], query.getQueryFilter()));
                }
                String filter = query.getFilterText();
                // Both sides are lowercased and both names are checked; for example, filter "adm"
                // keeps a member whose display name or name contains "ADM".
                if (filter.length() > 0) {
                    // The same list object is cleared and refilled, so a list returned earlier by
                    // getFilteredMembers keeps tracking the current rows.
                    if (filteredMembers == null) {
                        filteredMembers = new ArrayList<Member>();
                    } else {
                        filteredMembers.clear();
                    }
                    for (Member member : allMembers) {
                        if (member.getDisplayName(false, true).toLowerCase().contains(filter.toLowerCase()) || member.getName(false).toLowerCase().contains(filter.toLowerCase())) {
                            filteredMembers.add(member);
                        }
                    }
                } else
                    filteredMembers = (List<Member>) ((ArrayList<Member>) allMembers).clone();
            } catch (DBException e) {
                logger.error(messages[10], e);
                MessageDialogs.showMessage(SWT.ICON_ERROR, messages[7],
                        new StringBuilder(messages[8])
                                .append(e.getMessage()).toString());
                // Rethrown after logging and the dialog so that setting the input fails; if the
                // load threw, allMembers is still null and the next input retries it.
                throw new RuntimeException(new StringBuilder(messages[11])
                        .append(e.getMessage()).toString(), e);
            }
        } else {
            // A null input drops both lists, so the next input reloads from the database.
            allMembers = null;
            filteredMembers = null;
        }
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    /**
     * Instead of updating with all the elements that can be contained in the tree, the List Element and updates the
     * tree elementwise demand only for those items are queried, that are actually visible on screen.
     */
    @Override
    public void updateElement(Object parent, int index) {
        // The guard avoids building the trace string when tracing is off.
        if (logger.isTraceEnabled()) {
            logger.trace(new StringBuilder(messages[6]).append(parent)
                    .append(messages[4]).append(index).toString());
        }
        Member member = null;
        AclItem element = null;
        try {
            if (parent instanceof Member) {
                // Reads the list that updateChildCount stored on this member, and links the item
                // back to the member that owns it.
                element = ((Member) parent).getAclItems().get(index);
                element.setOwner((Member) parent);
            } else {
                member = filteredMembers.get(index);
            }
            if (element != null) {
                viewer.replace(parent, index, element);
                // ACL rows are always leaves.
                viewer.setHasChildren(element, false);
            } else {
                if (logger.isTraceEnabled()) {
                    logger.trace(new StringBuilder(messages[2]).append(index)
                            .append(messages[3]).append(member).toString());
                }
                viewer.replace(parent, index, member);
                // Member rows are always marked expandable; updateChildCount adds a placeholder
                // when a member has no ACL items, so expanding one always yields at least one row.
                viewer.setHasChildren(member, true);
            }
        } catch (Exception e) {
            MessageDialogs.showMessage(SWT.ICON_ERROR, messages[0],
                    new StringBuilder(messages[5])
                            .append(parent).append(messages[1])
                            .append(e.getMessage()).toString());
        }
    }

    @Override
    public void updateChildCount(final Object parent, int currentChildCount) {

        if (logger.isTraceEnabled()) {
            logger.trace(new StringBuilder(messages[21]).append(parent)
                    .append(messages[24]).append(currentChildCount).toString());
        }
        ApplicationUtil.setWaitCursor();
        int newChildCount = 0;
        if (parent instanceof Member) {
            Member member = (Member) parent;
            try {
                // build the id list of the member used by the ACL query
                String strIds = MemberCache2.getMemberIds(member).toString().replace("", "").replace("", "");
                String separator = "";
                if (strIds.length() > 2) {
                    separator = "";
                }
                strIds = strIds.replace("", separator + member.getId() + "");
                String uql = "";
                // When the expanded flag is set, an extra clause goes in front of the id condition
                // in the query text.
                FilterFlags flags = query.getContextHolder().getFilterFlags(true);
                if (flags.getExpanded()) {
                    uql = messages[23];
                }
                uql = uql + messages[14] + strIds;
                // The result is stored on the member so updateElement can read it by index.
                member.setAclItems(AclItem.findByStatement(query.getContextHolder().buildQuery(QueryType.ACL_ITEM, false,
                        false, 0, messages[15], uql)));
                // No ACL items gives one placeholder item whose member carries a fixed text, so
                // the count becomes 1.
                if (member.getAclItems().size() == 0) {
                    AclItem item = new AclItem();
                    item.setMember(new Member(messages[22]));
                    member.getAclItems().add(item);
                }
                newChildCount = member.getAclItems().size();
            } catch (DBException e) {
                logger.error(new StringBuilder(messages[18])
                        .append(member.getName(true)).toString(), e);
                MessageDialogs.showMessage(SWT.ICON_ERROR, messages[16], new StringBuilder(messages[19])
                        .append(member.getName(true)).append(messages[20])
                        .append(e.getMessage()).toString());
            }
        } else {
            // The root's count is the number of members that passed the text filter.
            newChildCount = filteredMembers.size();
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder(messages[12])
                    .append(newChildCount).append(messages[13])
                    .append(parent.toString()).toString());
        }
        if (viewer != null) {
            viewer.setChildCount(parent, newChildCount);
        }
        ApplicationUtil.setArrowCursor();
        if (logger.isDebugEnabled()) {
            logger.debug(messages[17]);
        }
    }

    /**
     * Both getters return the live lists, not copies.
     */
    public List<Member> getAllMembers() {
        return allMembers;
    }

    public List<Member> getFilteredMembers() {
        return filteredMembers;
    }

    // Decodes the obfuscated string constants.

    private static char[] toXorChars(String xorString) {
        // A one-character input gets an extra XOR with a fixed constant before xorDecode; longer
        // inputs pass through unchanged.
        char[] xor = xorString.toCharArray();
        if (xor.length == 1)
            xor[0] ^= (char) 'N';
        return xor;
    }

    /**
     * XORs each character in place with a key that repeats every five positions; for example,
     * index 6 gives 6 % 5 = 1, so key 106.
     */
    private static String xorDecode(char[] xor) {
        int i = 0, max = xor.length;
        for (; max > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 78;
                    break;
            }
            xor[i] ^= key;
        }
        return new String(xor).intern();
    }
}
