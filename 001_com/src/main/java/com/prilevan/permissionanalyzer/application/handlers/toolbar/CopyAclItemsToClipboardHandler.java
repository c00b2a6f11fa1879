/*
 * Builds a text table of ACL entries and puts it on the system clipboard as plain text. The rows
 * come either from every item of an ACL part or from the ACL items of the member selected in a
 * members part. For the ACL part, the user may also ask for one extra row per member of each group
 * entry. A header row with one column per cached permission id comes first, appendMemberLine
 * writes each row in the same column order, and a final message reports how many rows were copied.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.AclPart;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyAclItemsToClipboardHandler {

    @Execute
    public void copyToClipboard(Shell shell, MPart mPart) throws DBException {
        // Does nothing when the handler gets no part, or a part whose object has not been created
        // yet.
        if (mPart == null || mPart.getObject() == null) {
            return;
        }

        boolean skipDeactivatedItems = false;
        boolean showFullAclPathNames = false;

        List<AclItem> aclItems = null;

        // Any other part object is cast to AllMembersPart, so this handler must only run for those
        // two part types.
        if (mPart.getObject() instanceof AclPart) {
            // 1 cancels the copy, 2 also lists the members of groups.
            int result = MessageDialogs.askYesNo(clipboardStrings[5], clipboardStrings[7]);
            if (result == IDialogConstants.CANCEL_ID) {
                return;
            }
            // Only YES turns on group expansion; any other answer that is not cancel copies one
            // row per ACL item.
            showFullAclPathNames = (result == IDialogConstants.YES_ID);

            AclPart aclPart = (AclPart) mPart.getObject();
            aclItems = aclPart.getItems();
            // Group members are later looked up through the filter only when the ACL part's filter
            // is active.
            skipDeactivatedItems = aclPart.isFilterActive();
        }
        else {
            // In this branch both flags keep their false values, so no group rows are added.
            AllMembersPart amp = (AllMembersPart) mPart.getObject();
            if (amp.getSelectedMember() == null) {
                MessageDialogs.showMessage(MessageDialog.ERROR, clipboardStrings[9], clipboardStrings[13]);
                return;
            }
            aclItems = amp.getSelectedMember().getAclItems();
        }

        // The header and every row iterate getCachedIds with the same SYNCHRONIZE exclusion, which
        // keeps the permission headings and the per-row cells in the same order and count.
        StringBuilder builder = new StringBuilder(clipboardStrings[6]);
        for (Integer id : PermissionUtil.getCachedIds()) {
            if (id != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
                builder.append(PermissionUtil.specialLabel(id, false, null));
                builder.append("");
            }
        }
        builder.append(clipboardStrings[14]);
        // The extra header column is added only when group members are listed.
        if (showFullAclPathNames) {
            builder.append(clipboardStrings[0]);
        }
        builder.append(clipboardStrings[4]);

        // Counts every row written, direct and group member alike. For example, three items, one
        // of them a group with four members and expansion on, give 3 + 4 = 7.
        int copiedCount = 0;
        for (AclItem item : aclItems) {
            copiedCount++;
            String fname = item.resolveFileInfo(true).buildFullPath();
            boolean isDirectory = item.getFileInfo().isDirectory();

            // Direct rows pass an empty group column.
            appendMemberLine(item, item.resolveMember(true), fname, isDirectory, "", builder);

            // Group expansion happens only for members that are groups, and only when the user
            // chose it.
            if (!item.resolveMember(false).isGroup() || !showFullAclPathNames) {
                continue;
            }

            FilterFlags filterFlags = FilterStore.getInstance().getFlags(false);
            try {
                // With the filter active, findMembers also applies the FilterStore; otherwise
                // findGroupMembers lists the group's members. Both take the exact-match and
                // include-none settings from the current flags.
                List<Member> mbrList = skipDeactivatedItems ? MemberCache2.findMembers(item.resolveMember(false), filterFlags.isMatchExact(),
                        filterFlags.isIncludeNone(), true, false, false, FilterStore.getInstance()) : MemberCache2.findGroupMembers(item
                        .resolveMember(false), filterFlags.isMatchExact(), filterFlags.isIncludeNone(), true);

                for (Member gm : mbrList) {
                    copiedCount++;
                    // Each member row reuses the group's ACL item, so its permissions, flags and
                    // note are those of the group entry, and the group's display name fills the
                    // last column.
                    appendMemberLine(item, gm, fname, isDirectory, item.resolveMember(true).getDisplayName(true), builder);
                }
            } catch (DBException e) {
                LOG.error(clipboardStrings[12] + item.resolveMember(false).getDisplayName(true), e);
                MessageDialogs.showMessage(MessageDialog.ERROR, clipboardStrings[2], clipboardStrings[10] + item.resolveMember(false).getDisplayName(true)
                        + clipboardStrings[11] + e.getMessage());
            }
        }

        // The clipboard is created for each call and disposed right after the text is set, which
        // releases its native resources.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer ttf = TextTransfer.getInstance();
        clipboard.setContents(new String[] { builder.toString() }, new Transfer[] { ttf });
        clipboard.dispose();

        MessageDialogs.showMessage(MessageDialog.INFORMATION, clipboardStrings[1], new StringBuilder(clipboardStrings[8]).append(copiedCount).append(clipboardStrings[3]).toString());
    }

    /**
     * Appends one row in order: file path, member name, member description, ACL description, one
     * cell per permission, a blocked marker, the item's flags described for a file or a directory,
     * the share note cell, and the group column.
     */
    private void appendMemberLine(AclItem item, Member member, String fname, boolean isDirectory, String groupMember, StringBuilder builder) {
        builder.append("");
        builder.append(fname);
        builder.append(clipboardStrings[23]);

        builder.append(member.getDisplayName(true));
        builder.append(clipboardStrings[16]);
        builder.append(member.describe(false, false));
        builder.append(clipboardStrings[24]);

        builder.append(PermissionUtil.describeAcl(item, true));
        builder.append("");
        for (Integer id : PermissionUtil.getCachedIds()) {
            if (id != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
                // Whether a permission is present is taken from the item's domain id, not from the
                // member, so every row for one item shows the same cells.
                if (PermissionLookup.hasPermission(item.getDomainId(), id)) {
                    builder.append(clipboardStrings[26]);
                }
                else {
                    builder.append(clipboardStrings[27]);
                }
                builder.append("");
            }
        }

        builder.append(item.isBlocked() ? clipboardStrings[17] : clipboardStrings[15]);
        builder.append(clipboardStrings[21]);
        builder.append(PermissionUtil.describeFlags(item, isDirectory));
        builder.append(clipboardStrings[25]);
        // Shared items show their note when it is non-empty, otherwise a fixed text; unshared
        // items get a different fixed text.
        if (item.isShared()) {
            if (item.getNote() != null && item.getNote().length() > 0) {
                builder.append(item.getNote());
            }
            else {
                builder.append(clipboardStrings[20]);
            }
        }
        else {
            builder.append(clipboardStrings[18]);
        }

        builder.append(clipboardStrings[22]);
        builder.append(groupMember);
        builder.append(clipboardStrings[19]);
    }

    private static final Logger LOG = LoggerFactory.getLogger(CopyAclItemsToClipboardHandler.class.getName());

    /**
     * Twenty-eight texts are decoded at class initialisation and referenced by position, so
     * changing their order or count changes the output or breaks an index.
     */
    private static final String[] clipboardStrings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    /**
     * A single-character input is first XORed with 0x1b.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1b;
        }
        return cs;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] cs) {
        // Keys cycle 87, 92, 60, 73, 27 by index modulo five; for example, index 9 gives 9 % 5 = 4
        // and key 27.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 27;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
