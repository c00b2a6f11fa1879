package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.AclPart;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the handler for the copyItemsToClipboard command. The handler copies the ACL items of the
 * active AclPart or AllMembersPart as text into the clipboard. When called from AclPart the user is
 * asked whether the members of groups should be copied as well, one line each.
 */
public class CopyAclItemsToClipboardHandler
{
    private final static Logger logger = LoggerFactory.getLogger(CopyAclItemsToClipboardHandler.class.getName());

    /**
     * Copy ACL or members from ACL to the clipboard. The command can be executed only in case the
     * active part is either AclPart or AllMembersPart.
     */
    @Execute
    public void copyAclItems(Shell shell, MPart part)
    {
        if ((part == null) || (part.getObject() == null))
            return; // defensive

        int countRecords = 0;
        boolean withMembers = false;
        boolean filtering = false;
        List<AclItem> aclItems = null;

        // Initialize some variables depending whether the command was called from AclPart or from
        // AllMembersPart.
        if (part.getObject() instanceof AclPart)
        {
            // ask the user whether the members should be copied into the clipboard too
            int query = MessageDialogs.askYesNo(messages[15], messages[16]);

            if (query == 1) return;
            withMembers = query == 2;

            AclPart part1 = (AclPart) part.getObject();
            aclItems = part1.getAclItems();
            filtering = part1.isFiltering();
        }
        else
        {
            AllMembersPart part1 = (AllMembersPart) part.getObject();
            if (part1.getAcl() == null)
            {
                MessageDialogs.showMessage(1, messages[17], messages[25]);
                return;
            }
            aclItems = part1.getAcl().getItems();
        }

        StringBuilder sb = new StringBuilder(messages[20]);
        //start with table headers
        for (Integer perm : PermissionDisplay.getIds())
            if (perm != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) // skip this one
                sb.append(PermissionDisplay.describeSpecial(perm, false, null)).append("");

        sb.append(messages[26]);
        if (withMembers)
            sb.append(messages[23]);
        sb.append(messages[22]);

        // iterate over all ACL items
        for (AclItem aclItem : aclItems)
        {
            countRecords ++;
            final String fileName = aclItem.resolveFileInfo(true).getName();
            final boolean fileIsDir = aclItem.getFileInfo().isDirectory();

            // append the ACL line first
            appendMemberLine(aclItem, aclItem.resolveMember(true), fileName, fileIsDir, "", sb);
            // now append members if requested
            if (aclItem.resolveMember(false).isGroup() && withMembers)
            {
                FilterFlags filters = FilterStore.getInstance().load(false);
                List<Member> memberList = null;
                try
                {
                    if (filtering)
                    {
                        memberList = MemberCache2.loadMembers(aclItem.resolveMember(false), filters.getExecutable(), filters.getWritable(), true, false, false, FilterStore.getInstance());
                    }
                    else
                    {
                        memberList = MemberCache2.getCachedMembers(aclItem.resolveMember(false), filters.getExecutable(), filters.getWritable(), true);
                    }
                    for (Member mbr : memberList)
                    {
                        countRecords ++;
                        appendMemberLine(aclItem, mbr, fileName, fileIsDir, aclItem.resolveMember(true).getDisplayName(true), sb);
                    }
                }
                catch (DBException e)
                {
                    logger.error(messages[18] + aclItem.resolveMember(false).getDisplayName(true), e);
                    MessageDialogs.showMessage(1, messages[27],
                                    messages[14] + aclItem.resolveMember(false).getDisplayName(true) + messages[24]
                                    + e.getMessage());
                }
            }
        }

        // Now copy the result into the clipboard
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new String[]
                        {sb.toString()}, new Transfer[]
                        {textTransfer});
        clipboard.dispose();

        MessageDialogs.showMessage(2, messages[13], messages[21] + countRecords + messages[19]);
    }


    /**
     * Appends one line for the given ACL item and member.
     * @param aclItem
     * @param member
     * @param fileName
     * @param fileIsDir
     * @param groupNA
     * @param sb
     */
    private void appendMemberLine(AclItem aclItem, Member member, String fileName, boolean fileIsDir,
                    String groupNA, StringBuilder sb)
    {
        // append the file name, the member and its description
        sb.append("").append(fileName).append(messages[12]).append(member.getDisplayName(true))
                        .append(messages[7]).append(member.getDescription(false, false)).append(messages[9]);
        sb.append(PermissionDisplay.describeAcl(aclItem, true));
        sb.append("");
        // append individual bits
        for (Integer perm : PermissionDisplay.getIds())
        {
            if (perm != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) // skip this one
            {
                if (PermissionLookup.hasPermission(aclItem.getDomainId(), perm))
                    sb.append(messages[5]);
                else
                    sb.append(messages[8]);
                sb.append("");
            }
        }
        sb.append(aclItem.isBlocked() ? messages[1] : messages[2]);
        sb.append(messages[6]);
        sb.append(PermissionDisplay.describeFlags(aclItem, fileIsDir));
        sb.append(messages[10]);
        // next one is the source of the ACL
        if (!aclItem.isShared())
            sb.append(messages[3]);
        else if ((aclItem.getNote() != null) && (aclItem.getNote().length() > 0))
            sb.append(aclItem.getNote());
        else
            sb.append(messages[0]);
        sb.append(messages[4]);
        sb.append(groupNA);
        sb.append(messages[11]);
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x2B;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-character key.
    private static String xorToString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final static String[] messages =
    {
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars(""))
    };
}
