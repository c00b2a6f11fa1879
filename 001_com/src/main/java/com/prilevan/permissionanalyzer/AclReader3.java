/*
 * Turns each entry from the supplied path list into an AclItem by matching its characters against
 * a lookup table and setting flags and permission bits. readAcl gets the entries from aclSource on
 * each call, drops a fixed nine-character prefix, reads the rest one character at a time, and
 * turns the collected permission ordinals into a mask that is stored as the item's domain id. The
 * lookup table is built once, when the class loads, by fillTable, which passes every entry through
 * toEncoding and then decodeString. An entry that throws is logged and reported in an error
 * dialog, and the loop goes on with the next entry.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SpecialPermission;
import org.eclipse.jface.dialogs.MessageDialog;
import stubs.win32.WinNT;

import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AclReader3 extends AccessRights {

    private static final Logger logger = LoggerFactory.getLogger(AclReader3.class.getName());
    /**
     * Source of the entries that are parsed; getPaths is called again on every readAcl call, so
     * each call sees the current list.
     */
    private PathListReader aclSource;
    /**
     * Symbol and message table, filled once at class load; readAcl compares single characters
     * against fixed indices, so an entry's position in fillTable decides what it means.
     */
    private static final String[] stringTable = fillTable();



    /**
     * Only stores the entry source; no reading happens until readAcl is called.
     */
    public AclReader3(PathListReader aclSource) {
        super();
        this.aclSource = aclSource;
    }

    /**
     * Builds the result from aclSource entries alone; an entry whose text ends right after the
     * prefix adds no item, and an entry that throws adds none either, so the list can be shorter
     * than the path list.
     */
    @Override
    public List<AclItem> readAcl(Path file, boolean followLinks, FileInfo fileInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor) throws AccessDeniedException {

        List<String> pathList = aclSource.getPaths();
        List<AclItem> items = new ArrayList<>();

        for (String entry : pathList) {
            // A fresh item and member per entry, so flags from one entry never leak into the next.
            AclItem item = new AclItem();
            item.setMember(new Member());
            try {
                // skip the first nine characters of the entry
                entry = entry.substring(9);
                // An entry shorter than nine characters makes substring throw before this check,
                // and the catch below handles it; an entry of exactly nine characters is skipped
                // here without logging.
                if (entry.isEmpty()) {
                    continue;
                }
                // Splitting on the empty pattern yields one string per character, so every
                // character is tested on its own and i is its position after the prefix.
                String[] permissionSymbolsArray = entry.split("");
                // A set, so rights named by several symbols or by overlapping groups are counted
                // once before they become a mask.
                Set<Integer> rights = new HashSet<>();
                for (int i = 0; i < permissionSymbolsArray.length; i++) {
                    // Trimming means whitespace characters are not compared as they stand.
                    String symbol = permissionSymbolsArray[i].trim();
                    // The chain is tested top to bottom and only the first match acts, so a table
                    // value placed in two branches would only ever reach the earlier one.
                    if (symbol.equals(stringTable[47])) {
                        item.setExecuteAllowed(true);
                    } else if (symbol.equals(stringTable[34])) {
                        item.setExecuteAllowed(false);
                    } else if (symbol.equals(stringTable[37])) {
                        item.setShared(true);
                    } else if (symbol.equals(stringTable[8])) {
                        item.setShared(false);
                    } else if (symbol.equals(stringTable[12])) {
                        item.resolveMember(false).setGroup(false);
                    } else if (symbol.equals(stringTable[13])) {
                        item.resolveMember(false).setGroup(true);
                    } else if (symbol.equals(stringTable[6])) {
                        item.setReadAllowed(true);
                    } else if (symbol.equals(stringTable[21])) {
                        item.setWriteAllowed(true);
                    } else if (symbol.equals(stringTable[48])) {
                        item.setDeleteAllowed(true);
                    } else if (symbol.equals(stringTable[5])) {
                        item.setBlocked(true);
                    } else if (symbol.equals(stringTable[32])) {
                        // Group symbols add every ordinal the lookup maps to that simple
                        // permission; for example a READ symbol followed by a WRITE symbol leaves
                        // the union of both arrays in rights.
                        rights.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_MAP.get(SimplePermission.READ)));
                    } else if (symbol.equals(stringTable[30])) {
                        rights.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_MAP.get(SimplePermission.READ_EXECUTE)));
                    } else if (symbol.equals(stringTable[33])) {
                        rights.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_MAP.get(SimplePermission.LIST_FOLDER_CONTENT)));
                    } else if (symbol.equals(stringTable[35])) {
                        rights.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_MAP.get(SimplePermission.WRITE)));
                    } else if (symbol.equals(stringTable[51])) {
                        rights.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_MAP.get(SimplePermission.MODIFY)));
                    } else if (symbol.equals(stringTable[23])) {
                        rights.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_MAP.get(SimplePermission.FULL)));
                    } else if (symbol.equals(stringTable[31])) {
                        rights.add(SpecialPermission.APPEND_DATA.ordinal());
                    } else if (symbol.equals(stringTable[9])) {
                        rights.add(SpecialPermission.WRITE_ACL.ordinal());
                    } else if (symbol.equals(stringTable[0])) {
                        rights.add(SpecialPermission.APPEND_DATA.ordinal());
                    } else if (symbol.equals(stringTable[3])) {
                        rights.add(SpecialPermission.WRITE_DATA.ordinal());
                    } else if (symbol.equals(stringTable[20])) {
                        rights.add(SpecialPermission.DELETE.ordinal());
                    } else if (symbol.equals(stringTable[22])) {
                        rights.add(SpecialPermission.DELETE_CHILD.ordinal());
                    } else if (symbol.equals(stringTable[15])) {
                        rights.add(SpecialPermission.EXECUTE.ordinal());
                    } else if (symbol.equals(stringTable[7])) {
                        rights.add(SpecialPermission.READ_ATTRIBUTES.ordinal());
                    } else if (symbol.equals(stringTable[11])) {
                        rights.add(SpecialPermission.READ_DATA.ordinal());
                    } else if (symbol.equals(stringTable[43])) {
                        rights.add(SpecialPermission.READ_NAMED_ATTRS.ordinal());
                    } else if (symbol.equals(stringTable[14])) {
                        rights.add(SpecialPermission.READ_ACL.ordinal());
                    } else if (symbol.equals(stringTable[18])) {
                        rights.add(SpecialPermission.WRITE_OWNER.ordinal());
                    } else if (symbol.equals(stringTable[50])) {
                        rights.add(SpecialPermission.EXECUTE.ordinal());
                    } else if (symbol.equals(stringTable[25])) {
                        rights.add(SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                    } else if (symbol.equals(stringTable[40])) {
                        rights.add(SpecialPermission.WRITE_DATA.ordinal());
                    } else if (symbol.equals(stringTable[36])) {
                        rights.add(SpecialPermission.WRITE_NAMED_ATTRS.ordinal());
                    } else if (symbol.equals(stringTable[46]) || symbol.equals(stringTable[10])) {
                        item.setInheritable(true);
                        rights.addAll(allIndices);
                    } else if (symbol.equals(stringTable[17]) || symbol.equals(stringTable[26])) {
                        item.setAuditable(true);
                        item.setHidden(true);
                        rights.addAll(groupFlagIndices);
                        rights.addAll(ownerFlagIndices);
                    } else if (symbol.equals(stringTable[4]) || symbol.equals(stringTable[28])) {
                        item.setHidden(true);
                        rights.addAll(groupFlagIndices);
                    } else if (symbol.equals(stringTable[24]) || symbol.equals(stringTable[39])) {
                        item.setAuditable(true);
                        rights.addAll(ownerFlagIndices);
                    } else if (symbol.equals(stringTable[42]) || symbol.equals(stringTable[19])) {
                        item.setHidden(true);
                        rights.addAll(userFlagIndices);
                    } else if (symbol.equals(stringTable[45]) || symbol.equals(stringTable[1])) {
                        item.setAuditable(true);
                        item.setHidden(true);
                        item.setRestricted(true);
                        rights.addAll(groupFlagIndices);
                        rights.addAll(ownerFlagIndices);
                        rights.addAll(userFlagIndices);
                    } else if (symbol.equals(stringTable[49]) || symbol.equals(stringTable[29])) {
                        // recognized symbols that change nothing
                    } else if (i == 0) {
                        // an unrecognized first symbol is stored on the member
                        item.resolveMember(false).setComment(symbol);
                    } else {
                        logger.warn(stringTable[38] + symbol);
                    }
                }

                // The mask is computed even when rights is empty, so an entry with only flag
                // symbols still gets a domain id.
                item.setDomainId(PermissionLookup.maskFromSpecialPermissions(rights));
                // Without fileInfo the protected flag keeps whatever AclItem sets by default.
                if (fileInfo != null) {
                    item.setProtected(fileInfo.isDirectory());
                }
                // Added only after parsing finishes, so a failure anywhere above leaves no partial
                // item in the list.
                items.add(item);
                if (logger.isTraceEnabled()) {
                    logger.trace(stringTable[16] + item.toString());
                }
            } catch (Exception e) {
                // entry has already had its prefix removed unless substring was what failed, so
                // the logged and shown text differs between those two cases.
                logger.error(stringTable[41] + entry, e);
                // One modal message per failing entry; several bad entries show several dialogs in
                // turn.
                MessageDialogs.showMessage(MessageDialog.ERROR, stringTable[27], stringTable[44] + entry + stringTable[2] + e.getMessage());
            }
        }
        return items;
    }

    /**
     * Builds the 52-entry table; each entry runs through toEncoding and then decodeString, and
     * readAcl uses indices 0 through 51.
     */
    private static String[] fillTable() {
        String[] t = new String[]{
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding("")),
                decodeString(toEncoding(""))
        };
        return t;
    }

    /**
     * Works in place on the given array, XOR-ing each char with a key picked by its position
     * modulo five; for example index 7 gives 7 % 5 = 2 and uses key 111, and index 10 wraps back
     * to key 23.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i%5){
                case 0:
                    // XOR with the same key twice restores a char, so this step undoes itself if
                    // applied again to its own output.
                    chars[i] = (char) (chars[i] ^ 23);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 98);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 111);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 74);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 78);
            }
        }
        // Interning makes equal table values share one instance; readAcl still compares with
        // equals, so this does not change matching.
        return new String(chars).intern();
    }

    /**
     * Returns the string's chars, changing them only when there is exactly one; longer or empty
     * inputs come back unchanged.
     */
    private static char[] toEncoding(String str) {
        char[] charArr = str.toCharArray();

        if (charArr.length == 1) {
            // Applied before decodeString, so a single char ends up XOR-ed with 0x4e and then with
            // 23 at position zero.
            charArr[0] = (char) (charArr[0] ^ 0x4e);
        }

        return charArr;
    }

}
