/*
 * Builds AclItem objects from text entries supplied by a FileListScanner instead of reading a real
 * security descriptor. readAcl fetches the entries, drops a fixed nine-character prefix from each,
 * splits the rest into parts and matches each trimmed part against a string table decoded when the
 * class is initialized. A match sets allow or member flags on the item or adds permission codes to
 * a set, and that set is turned into the item's domain id through PermissionLookup. A failure on
 * one entry is logged and shown in an error dialog, and the loop then goes on to the next entry.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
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
import org.eclipse.jface.dialogs.MessageDialog;

public final class AclEntryParser extends AclReader {
    /**
     * SLF4J logger instance
     */
    private final static Logger log = LoggerFactory.getLogger(AclEntryParser.class.getName());

    /**
     * Supplies the raw entry strings; set only by the constructor and read again on every readAcl
     * call, so each call parses the current entries.
     */
    private FileListScanner source;

    public AclEntryParser(FileListScanner source) {
        this.source = source;
    }

    /**
     * Builds ACL items from the entries supplied by the source.
     *
     * @param file not used
     * @param readContent not used
     * @param fileInfo the FileInfo instance, may be null
     * @param cachedSd not used
     * @return list of ACL items
     */
    @Override
    public List<AclItem> readAcl(Path file, boolean readContent, FileInfo fileInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE cachedSd) throws AccessDeniedException {
        // The entries come only from the source, so the path and descriptor arguments play no part
        // in the result.
        var list = this.source.getEntries();
        var result = new ArrayList<AclItem>();
        for (var aclEntry : list) {
            // Each entry gets a new item with its own fresh Member, so flags and names never carry
            // over from one entry to the next.
            var aclItem = new AclItem();
            aclItem.setMember(new Member());
            try {
                // An entry shorter than nine characters throws StringIndexOutOfBoundsException
                // here, which the catch below reports. The variable is reassigned, so later
                // messages show the text after the prefix.
                aclEntry = aclEntry.substring(9);
                // An entry of exactly nine characters leaves nothing to parse, so it adds no item
                // and raises no error.
                if (!aclEntry.isEmpty()) {
                    var parts = aclEntry.split("");
                    // Collects the permission codes of one entry; as a set it drops duplicates
                    // added by overlapping groups or repeated parts.
                    Set<Integer> codes = new HashSet<>();
                    for (int index = 0; index < parts.length; index++) {
                        var part = parts[index].trim();
                        // The chain is ordered and the first equal table entry wins. Later parts
                        // overwrite the read and write flags, so with an allow part followed by a
                        // deny part the deny holds.
                        if (part.equals(strings[46])) {
                            aclItem.setWriteAllowed(true);
                        } else if (part.equals(strings[37])) {
                            aclItem.setWriteAllowed(false);
                        } else if (part.equals(strings[20])) {
                            aclItem.setReadAllowed(true);
                        } else if (part.equals(strings[33])) {
                            aclItem.setReadAllowed(false);
                        } else if (part.equals(strings[1]) || part.equals(strings[3]) || part.equals(strings[38])) {
                            // each entry also runs the steps of the entries listed after it
                            if (part.equals(strings[1])) {
                                // For the first of these three entries the group flag is set again
                                // just below, so it ends true. The third entry leaves the group
                                // flag as it was and only allows execute.
                                aclItem.resolveMember(false).setGroup(false);
                            }
                            if (!part.equals(strings[38])) {
                                aclItem.resolveMember(false).setGroup(true);
                            }
                            aclItem.setExecuteAllowed(true);
                        } else if (part.equals(strings[17])) {
                            aclItem.setWriteAllowed(true);
                        } else if (part.equals(strings[14])) {
                            aclItem.setReadAllowed(true);
                        } else if (part.equals(strings[31])) {
                            aclItem.setExecuteAllowed(true);
                        } else if (part.equals(strings[49])) {
                            // Simple permissions add every id listed for their group in
                            // SIMPLE_PERMISSION_IDS, so one part can add several codes at once.
                            codes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_IDS.get(PermissionLookup.SimplePermission.READ)));
                        } else if (part.equals(strings[30])) {
                            codes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_IDS.get(PermissionLookup.SimplePermission.READ_EXECUTE)));
                        } else if (part.equals(strings[21])) {
                            codes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_IDS.get(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)));
                        } else if (part.equals(strings[4])) {
                            codes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_IDS.get(PermissionLookup.SimplePermission.WRITE)));
                        } else if (part.equals(strings[48])) {
                            codes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_IDS.get(PermissionLookup.SimplePermission.MODIFY)));
                        } else if (part.equals(strings[27])) {
                            codes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_IDS.get(PermissionLookup.SimplePermission.FULL)));
                        } else if (part.equals(strings[6])) {
                            // Special permissions add one code, the enum constant's ordinal, so
                            // reordering SpecialPermission changes the codes stored. APPEND_DATA,
                            // WRITE_DATA and EXECUTE are each reached from two different table
                            // entries.
                            codes.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                        } else if (part.equals(strings[28])) {
                            codes.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                        } else if (part.equals(strings[5])) {
                            codes.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                        } else if (part.equals(strings[39])) {
                            codes.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                        } else if (part.equals(strings[47])) {
                            codes.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                        } else if (part.equals(strings[41])) {
                            codes.add(PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal());
                        } else if (part.equals(strings[51])) {
                            codes.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                        } else if (part.equals(strings[44])) {
                            codes.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                        } else if (part.equals(strings[29])) {
                            codes.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                        } else if (part.equals(strings[15])) {
                            codes.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                        } else if (part.equals(strings[16])) {
                            codes.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                        } else if (part.equals(strings[43])) {
                            codes.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                        } else if (part.equals(strings[10])) {
                            codes.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                        } else if (part.equals(strings[50])) {
                            codes.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                        } else if (part.equals(strings[23])) {
                            codes.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                        } else if (part.equals(strings[32])) {
                            codes.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());
                        } else if (part.equals(strings[35]) || part.equals(strings[12])) {
                            // allCodes and the read, write and inherit code sets used below are
                            // not declared in this class and come from AclReader.
                            aclItem.setInheritable(true);
                            codes.addAll(allCodes);
                        } else if (part.equals(strings[0]) || part.equals(strings[18])) {
                            aclItem.setHidden(true);
                            aclItem.setShared(true);
                            codes.addAll(readCodes);
                            codes.addAll(writeCodes);
                        } else if (part.equals(strings[36]) || part.equals(strings[26])
                                || part.equals(strings[8]) || part.equals(strings[22])
                                || part.equals(strings[45]) || part.equals(strings[24])
                                || part.equals(strings[19]) || part.equals(strings[2])) {
                            // each entry also runs the steps of the entries listed after it
                            boolean first = part.equals(strings[36]) || part.equals(strings[26]);
                            // Each flag includes the previous one, so the steps cascade. For
                            // example, strings[36] runs all three steps, strings[8] the last two,
                            // strings[45] only the third and strings[19] none of them.
                            boolean second = first || part.equals(strings[8]) || part.equals(strings[22]);
                            boolean third = second || part.equals(strings[45]) || part.equals(strings[24]);
                            if (first) {
                                aclItem.setShared(true);
                                codes.addAll(readCodes);
                            }
                            if (second) {
                                aclItem.setHidden(true);
                                codes.addAll(writeCodes);
                            }
                            if (third) {
                                aclItem.setShared(true);
                                codes.addAll(inheritCodes);
                            }
                            // These steps run for all eight entries after any cascade. Each of
                            // them therefore ends hidden, shared and blocked, with the read, write
                            // and inherit codes added.
                            aclItem.setHidden(true);
                            aclItem.setShared(true);
                            aclItem.setBlocked(true);
                            codes.addAll(readCodes);
                            codes.addAll(writeCodes);
                            codes.addAll(inheritCodes);
                        } else if (part.equals(strings[9]) || part.equals(strings[7])) {
                            // known entry that records nothing
                        } else if (index == 0) {
                            // Only an unmatched part in the first position becomes the member
                            // name. An unmatched part anywhere else is logged as a warning and
                            // otherwise ignored.
                            aclItem.resolveMember(false).setName(part);
                        } else {
                            log.warn(strings[13] + part);
                        }
                    }
                    // Runs even when no part added a code, so the domain id then comes from an
                    // empty set.
                    aclItem.setDomainId(PermissionLookup.toAccessMask(codes));
                    if (fileInfo != null) {
                        // Without a FileInfo the protected flag keeps whatever default AclItem
                        // has.
                        aclItem.setProtected(fileInfo.isDirectory());
                    }
                    result.add(aclItem);
                    // The check skips building the item's toString text when trace output is off.
                    if (log.isTraceEnabled()) {
                        log.trace(strings[40] + aclItem.toString());
                    }
                }
            } catch (Exception e) {
                // The catch is inside the loop, so a malformed entry costs only its own item and
                // the remaining entries are still parsed.
                log.error(strings[34] + aclEntry, e);
                // An error dialog opens once for each failing entry, so several bad entries open
                // several dialogs during one readAcl call.
                MessageDialogs.showMessage(MessageDialog.ERROR, strings[11], strings[25] + aclEntry +
                        strings[42] + e.getMessage());
            }
        }
        // Holds only the entries that parsed without error and had text after the prefix; it is
        // empty when the source returns no entries.
        return result;
    }

    @Override
    public boolean isSupported() {
        // Always reports false, whatever the source holds.
        return false;
    }

    /**
     * toCharArray returns a new array, so the in-place XOR below never touches the literal. A
     * one-character text is XORed with 0x1d here and then with 93 at position 0 in decodeChars, a
     * combined XOR of 64.
     */
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        // single characters get an extra key applied first
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    /**
     * Restores a stored text by applying a repeating XOR key to its characters.
     */
    private static String decodeChars(char[] chars) {
        // Changes the passed array in place. The key cycles with the index modulo 5: positions 0
        // to 4 use 93, 109, 48, 88 and 29, and index 7 gives 7 % 5 = 2 and so key 48. XOR undoes
        // itself, so running the loop again restores the input.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled instance, so equal table entries share one String object.
        return new String(chars).intern();
    }

    /**
     * Built once when the class is initialized, so every text is decoded before the first readAcl
     * call. readAcl refers to entries only by index, so inserting or removing an element shifts
     * the meaning of every later index.
     */
    private static final String[] strings = {decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")),
            decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars(""))};
}
