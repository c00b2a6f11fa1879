/*
 * Backs a lazy JFace tree of FileInfo records: the viewer asks for one row or one child count at a
 * time, and the provider fills each row from the database on demand. updateElement picks the row
 * from its parent's child list or the top-level input list and attaches its member and ACL. When
 * PermissionSettings is locked it also calls loadAclDetails. It then asks updateChildCount for the
 * row's children, which queries them, filters them, sorts them and stores them on the parent.
 * Every updateElement call for a row needs that stored child list. The FilterStore supplies the
 * query builder, the filters and a query counter.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeContentProvider implements ILazyTreeContentProvider {

    private static Logger log = LoggerFactory.getLogger(TreeContentProvider.class.getName());

    /**
     * Viewer that receives replace and setChildCount calls; it must be the viewer this provider is
     * installed on.
     */
    private TreeViewer treeViewer;
    /**
     * Current viewer input: the top-level rows, also used by reference as the root element that
     * getParent returns and updateChildCount recognises.
     */
    private List<FileInfo> files;
    /**
     * Shared query and filter state; its query counter is reset on each new input and increased
     * once per ACL load.
     */
    private FilterStore scanSession;


    public TreeContentProvider(TreeViewer treeViewer, FilterStore scanSession) {
        this.treeViewer = treeViewer;
        this.scanSession = scanSession;
    }

    @Override
    public void dispose() {
    }

    /**
     * Assumes every input is a List of FileInfo; any other type fails at first use, not here,
     * because the cast is unchecked.
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.files = (List<FileInfo>) newInput;
        // Resetting both the counter and the shared error flag lets a new input report its first
        // ACL failure again.
        scanSession.setQueryCount(0);
        errorReported = false;
    }

    /**
     * Rows with no parent are top-level, so the input list itself is their parent, matching the
     * root element that updateChildCount handles.
     */
    @Override
    public Object getParent(Object element) {
        if (element instanceof FileInfo) {
            // GET ITEM PARENT DIRECTORY FILE
            FileInfo parent = ( (FileInfo) element).getParent();
            if (parent != null) {
                log.debug(new StringBuilder(messages[9]).append(parent.getId()).toString());
                return parent;
            } else {
                log.debug(messages[10]);
                return files;
            }
        } else {
            return files;
        }
    }

    /**
     * Static, so it is shared by all instances and by loadAclDetails; once set, further
     * detail-load errors stay silent until the next inputChanged.
     */
    private static boolean errorReported = false;
    @Override
    public void updateElement(Object parentElement, int index) {
        if (log.isTraceEnabled()) {
            log.trace(messages[8]);
        }

        FileInfo item;

        // A child index is only valid after updateChildCount has queried and stored this
        // directory's children; the index points into that filtered, sorted list.
        if (parentElement instanceof FileInfo) {
            item = ((FileInfo) parentElement).getChildren().get(index);

            //noinspection ConstantConditions
            if (controlFlag) {
                item = ((FileInfo) parentElement).getChildren().get(index);
            }
        } else {
            item = files.get(index);
        }

        // The member is resolved through MemberCache on every update, and a lookup failure is only
        // logged, so the row is still shown without a member.
        if (item.getMemberId() != null) {

            try {
                item.setMember(MemberCache.getMember(item.getMemberId()));
            } catch (DBException e) {
                log.error(messages[6], e);
            }
        }

        // The ACL is loaded only once per FileInfo; later updates of the same row reuse it and
        // skip both the query and the detail pass.
        if (item.getAcl() == null) {

            scanSession.setQueryCount(scanSession.getQueryCount() + 1);
            try {
                item.setAcl(AclItem.findByStatement(scanSession.buildQuery(QueryType.ACL_ITEM, false,
                    false, 0, messages[3], messages[5], item.getId())));
                // Permissions are aggregated only after a successful ACL load; on a DBException
                // the dialog is shown and both stay unset.
                item.setPermissions(PermissionUtil.aggregatePermissions(item.getAcl()));
            } catch (DBException e) {
                MessageDialogs.showMessage(MessageDialog.ERROR, messages[7],
                    new StringBuilder(messages[1]).append(item.getName())
                    .append(messages[4]).append(e.getMessage()).toString());
            }

            // The detail pass runs even after the ACL query failed, and then item.getAcl() may
            // still be null when loadAclDetails iterates it.
            if (PermissionSettings.getInstance().isLocked()) {

                loadAclDetails(scanSession, item);
            }
        }



        if (log.isTraceEnabled()) {
            log.trace(new StringBuilder(messages[0]).append(index).append(messages[2]).append(item).toString());
        }

        // Replacing the placeholder in the viewer must come before the child count is set, so the
        // viewer knows the element it is counting.
        treeViewer.replace(parentElement, index, item);

        // The -1 is ignored by updateChildCount; calling it here means each shown directory
        // queries its children right away, not when it is expanded.
        updateChildCount(item, -1);
    }

    /**
     * Works out the child count for a directory row or for the root list and always reports it to
     * the viewer, with 0 for files, unknown elements and failed queries.
     */
    @Override
    public void updateChildCount(Object element, int currentChildCount) {

        if (log.isTraceEnabled()) {
            log.trace(messages[24]);
        }

        int childCount = 0;

        if (element instanceof FileInfo) {

            FileInfo expandedElement = (FileInfo) element;

            if (expandedElement.isDirectory()) {
                try {
                    List<FileInfo> children = FileInfo.queryList(messages[22],
                        new Object[] { expandedElement.getId() });
                    for (FileInfo subItem : children) {
                        // Linking each child to this directory is what lets getParent walk back up
                        // the tree.
                        subItem.setParent(expandedElement);
                    }

                    // REMOVE ITEMS SKIPPED FROM PROCESSING
                    if (scanSession.getIncludedIds() != null && !scanSession.isIncluded(expandedElement)) {
                        // Children are pruned only when an inclusion list exists and this
                        // directory is not itself included; inside an included directory every
                        // child is kept.
                        for (Iterator<FileInfo> it = children.iterator(); it.hasNext();) {
                            FileInfo item = it.next();
                            if (!scanSession.getIncludedIds().contains(item.getId())) {
                                it.remove();
                            }
                        }
                    }

                    // Sorting uses FileInfo's natural order and must happen before the list is
                    // stored, because updateElement indexes into it by position.
                    Collections.sort(children);
                    expandedElement.setChildren(children);
                    childCount = children.size();
                } catch (DBException e) {
                    // On failure the old children list is left in place, and 0 is reported to the
                    // viewer.
                    MessageDialogs.showMessage(MessageDialog.ERROR, messages[27],
                        new StringBuilder(messages[25]).append(expandedElement.getName())
                    .append(messages[21]).append(e.getMessage()).toString());
                }
            }
        } else if (element == files) {
            // Compared by reference, so only the exact input list counts as the root; an equal but
            // different list falls through to the warning.
            childCount = files.size();
        } else {
            log.warn(new StringBuilder(messages[20]).append(element.getClass()).toString());
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(messages[26]).append(childCount).append(messages[23]).append(element.toString()).toString());
        }
        treeViewer.setChildCount(element, childCount);

        if (log.isDebugEnabled()) {
            log.debug(messages[28]);
        }

    }

    //region ACL Processing

    public static boolean controlFlag = false;

    /**
     * Fills in an item's distinct ACL members and a second "other" member set with the selected
     * filter members removed, and stores a count for each. Only runs when more than one filter is
     * active.
     */
    public static void loadAclDetails(FilterStore scanSession, FileInfo item) {
        // When count queries are off, each count is just the size of its member list; when on,
        // each count comes from a database query, cached in MemberCache2.
        boolean showSorting = scanSession.getOptions(false).isCountQueryEnabled();
        boolean isOwnerSorted = scanSession.getFilters().size() > 1;

        if (isOwnerSorted) {

            ResultSet result = null;

            try {
                Integer groupId = null;
                int groupCount = 0;
                int otherCount = 0;

                List<Member> distinctMembers = new ArrayList<>();

                // Keeps the first entry per member id in ACL order; the linear search makes this
                // quadratic in the number of ACL entries.
                for (AclItem aclItem : item.getAcl()) {

                    boolean exists = false;
                    for (Member member : distinctMembers) {
                        if (member.getId().equals(aclItem.getMemberId())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        distinctMembers.add(aclItem.resolveMember(true));
                    }
                }

                item.setMembers(distinctMembers);

                if (!showSorting) {

                    groupCount = distinctMembers.size();

                } else if (distinctMembers.size() > 0) {

                    StringBuilder sb = new StringBuilder(messages[12]);

                    Object[] parameters = new Object[distinctMembers.size()];
                    int parmIndex = 0;
                    for (Iterator<Member> it = distinctMembers.iterator(); it.hasNext();) {
                        sb.append("");
                        parameters[parmIndex] = it.next().getId();
                        if (it.hasNext()) {
                            sb.append("");
                        }
                        parmIndex++;
                    }
                    sb.append("");

                    // The cache key is the list's string form, so ids 3 and 7 give the key "[3,
                    // 7]"; the same ids in another order make a different key and a separate
                    // query.
                    groupId = MemberCache2.getId(Arrays.asList(parameters).toString(), true);

                    if (groupId == null) {

                        // Only the first column of the first row is read; the value is cached
                        // under the flag true, which is kept apart from the flag false used for
                        // the other-member count.
                        result = DBObject.runQuery(scanSession.buildQuery(QueryType.MEMBER_COUNT, false,
                            false, 0, null, sb.toString(), parameters), false);
                        if (result.next()) {
                            groupId = result.getInt(1);
                        }
                        result.close();
                        MemberCache2.putId(Arrays.asList(parameters).toString(), groupId, true);
                    }

                    // The count is unboxed here, so a query that returned no row leaves it null
                    // and the failure ends up in the catch block below.
                    groupCount += groupId;
                }


                // These entries come from a separate table query keyed by the item id, then get
                // the same first-seen de-duplication as the item's own ACL.
                List<AclItem> otherItems = AclItem.findWhere(messages[19], new Object[] { item.getId() });
                List<Member> otherMembers = new ArrayList<>();

                // GET DISTINCT MEMBERS FROM OTHERS TOO
                for (AclItem aclItem : otherItems) {

                    boolean exists = false;
                    for (Member member : otherMembers) {
                        if (member.getId().equals(aclItem.getMemberId())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        otherMembers.add(aclItem.resolveMember(true));
                    }

                }

                // EXCLUDE MEMBERS CURRENTLY SELECTED
                List<Object> selectedMembers = new ArrayList<>();
                List<String> selectedMemberNames = new ArrayList<>();

                // Excluded filters are skipped; member-id and group filters add ids, so a group
                // filter adds every member MemberCache2 returns for that group.
                for (Filter filter : scanSession.getFilters()) {
                    if (!filter.isExcluded()) {
                        if (filter.getType().equals(Filter.FilterType.MEMBER_ID)) {
                            selectedMembers.add(Integer.valueOf(filter.getValue()));
                        } else if (filter.getType().equals(Filter.FilterType.MEMBER_NAME)) {
                            selectedMemberNames.add(filter.getValue().replace("",
                                "").replace("", "").toLowerCase());
                        } else if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {

                            List<Member> groupMembers = MemberCache2.findGroupMembers(new Member("",
                                Integer.valueOf(filter.getValue())), true, true, false);

                            for (Member member : groupMembers) {
                                selectedMembers.add(member.getId());
                            }
                        }

                    }
                }

                // A member is dropped if its id was selected, or if its lowercased display name
                // contains any selected name, e.g. "smith" drops a member shown as "J. Smith".
                for (Iterator<Member> it = otherMembers.iterator(); it.hasNext();) {
                    Member member = it.next();
                    if (selectedMembers.contains(member.getId())) {
                        it.remove();
                    } else {
                        for (String memberName : selectedMemberNames) {
                            if (member.getDisplayName(true, false).toLowerCase().contains(memberName)) {
                                it.remove();
                                break;
                            }
                        }
                    }
                }

                item.setGroupMembers(otherMembers);

                if (!showSorting) {

                    otherCount = otherMembers.size();

                } else if (otherMembers.size() > 0) {

                    StringBuilder sb = new StringBuilder(messages[16]);

                    // Other-member ids fill the first slots and selected ids the rest, so the
                    // cache key covers both lists and changes when the filter selection changes.
                    Object[] parameters = new Object[otherMembers.size() + selectedMembers.size()];

                    int parmIndex = 0;

                    for (Iterator<Member> it = otherMembers.iterator(); it.hasNext();) {
                        sb.append("");
                        parameters[parmIndex] = it.next().getId();
                        if (it.hasNext()) {
                            sb.append("");
                        }
                        parmIndex++;
                    }
                    sb.append("");

                    if (selectedMembers.size() > 0) {

                        sb.append(messages[15]);

                        for (Iterator<Object> it = selectedMembers.iterator(); it.hasNext();) {
                            sb.append("");
                            parameters[parmIndex] = it.next();
                            if (it.hasNext()) {
                                sb.append("");
                            }
                            parmIndex++;
                        }
                        sb.append("");
                    }

                    groupId = MemberCache2.getId(Arrays.asList(parameters).toString(), false);

                    if (groupId == null) {

                        // The selected-id part of the query is added only when there are selected
                        // members, and their ids are bound after the other-member ids in the same
                        // parameter array.
                        result = DBObject.executeQuery(new StringBuilder(messages[18]).append(sb.toString()).toString(), parameters);
                        if(result.next()) {
                            groupId = result.getInt(1);
                        }
                        result.close();
                        MemberCache2.putId(Arrays.asList(parameters).toString(), groupId, false);
                    }

                    otherCount += groupId;

                }


                // The direct-member count and the other-member count are stored in these two
                // fields.
                item.setSortOrder(groupCount);
                item.setDepth(otherCount);

            }
            catch (Exception ex) {
                // Any failure, including a database error or an unboxed null count, is logged and
                // shown only once per input because the flag is shared.
                if(!errorReported) {
                    errorReported = true;
                    log.error(new StringBuilder(messages[11]).append(item.getName()).toString(), ex);
                    MessageDialogs.showMessage(MessageDialog.ERROR, messages[13],
                        new StringBuilder(messages[17]).append(item.getName())
                    .append(messages[14]).append(ex.getMessage()).toString());
                }
            }
            finally {
                // The result set is normally closed already; this covers a query that failed
                // between opening and closing it, and close errors are ignored.
                try {
                    if (result != null) {
                        if (!result.isClosed()) {
                            result.close();
                        }
                    }
                } catch (Exception ex) {
                    // SINK EXCEPTION - NON CRITICAL
                }
            }
        }
    }

    //endregion

    private static final String[] messages =
    {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
        };

    /**
     * Entries of exactly one character get an extra XOR with 0x18 before decode applies its
     * position key; longer entries pass through unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // XOR-decodes a string table entry with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5, so characters 0, 5, 10 and so on share the
            // first key value.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning means equal table entries share one String instance.
        return new String(chars).intern();
    }
}
