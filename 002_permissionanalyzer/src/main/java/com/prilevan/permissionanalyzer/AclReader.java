/*
 * Turns text lines from a PermissionSource into AclItem entries, as an AclScanner implementation.
 * readAcl walks each line, cuts out the member name between a start marker and an end marker,
 * resolves its SID, sets inheritance and deny flags by substring tests, and folds the permission
 * markers it finds into one access mask. Every marker and user-facing text comes from the messages
 * table, which class initialization fills by running prepareChars and then decode on each entry. A
 * line that throws is logged, reported in a dialog and left out, and the loop goes on with the
 * next line.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import stubs.win32.WinNT;

import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AclReader extends AclScanner {
    private static final Logger LOG = LoggerFactory.getLogger(
            AclReader.class.getName());

    /**
     * Supplies the lines readAcl parses on every call and the availability answer for isSupported;
     * only the constructor assigns it.
     */
    private PermissionSource source;


    /**
     * readAcl reaches these entries only by index, so inserting or reordering entries changes
     * which marker each test looks for.
     */
    private static final String[] messages = new String[]{

            decode(prepareChars("")),

            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    public AclReader(PermissionSource source) {
        this.source = source;
    }

    @Override
    public List<AclItem> readAcl(Path sourcePath, boolean isDirectory,
                                 FileInfo fileInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE sdr)
            throws AccessDeniedException {

        // The entries are built only from these lines, one candidate AclItem per line, kept in the
        // order the source returns them.
        List<String> lines = source.getLines();
        List<AclItem> acl = new ArrayList<AclItem>();
        for (String line : lines) {
            AclItem aclItem = new AclItem();
            try {
                Member m = new Member();
                // The special-member flag depends only on this substring, not on where it sits in
                // the line.
                if (line.contains(messages[13])) {
                    m.setSpecialMember(true);
                }
                // each start marker has its own length; indexOf == -1 leads to the next fallback
                int start = line.indexOf(messages[19]) + 6;
                // A found first marker gives start >= 6, so 5 can only mean indexOf returned -1;
                // for example, a marker at index 10 gives start 16 and both fallbacks are skipped.
                if (start == 5) {
                    start = line.indexOf(messages[41]) + 5;
                }
                // Likewise 4 can only come from a missing second marker, since a found one gives
                // at least 5.
                if (start == 4) {
                    start = line.indexOf(messages[14]) + 1;
                }

                // When none of the three markers is present, start is 0 and the line is skipped
                // with no log entry and no dialog.
                if (start == 0) continue;
                int end = line.indexOf(messages[37]);
                if (end == -1) {
                    end = line.indexOf(messages[16]);
                    // The alternate-format flag is set even if this second end marker is also
                    // missing, but in that case the item is never added.
                    aclItem.setAlternateFormat(true);
                }
                // If end is -1 or lies before start, substring throws, and the catch below reports
                // the line instead of adding it.
                m.setName(line.substring(start, end));
                // A failing SID lookup also lands in the catch, so only members whose lookup
                // succeeds reach the list.
                m.setSid(m.lookupSid(false));
                aclItem.setMember(m);
                // Each flag is an independent substring test, so one line can set any combination
                // of them.
                aclItem.setInherited(line.contains(messages[2]));
                aclItem.setObjectInherit(line.contains(messages[20]));
                aclItem.setContainerInherit(line.contains(messages[4]));
                aclItem.setInheritOnly(line.contains(messages[42]));
                aclItem.setDeny(line.contains(messages[29]));

                // A set, because several markers below map to the same permission; a line matching
                // two of them still counts that permission once.
                Set<Integer> perms = new HashSet<Integer>();
                if (line.contains(messages[7]))
                    perms.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                if (line.contains(messages[30]))
                    perms.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                if (line.contains(messages[32]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                if (line.contains(messages[11]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                // This one marker grants all four of the permissions tested just above.
                if (line.contains(messages[5])) {
                    perms.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                    perms.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                    perms.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                    perms.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                }
                if (line.contains(messages[43]))
                    perms.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                if (line.contains(messages[15]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                if (line.contains(messages[9]))
                    perms.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                if (line.contains(messages[23]))
                    perms.add(PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal());
                if (line.contains(messages[18]))
                    perms.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                if (line.contains(messages[31]))
                    perms.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                if (line.contains(messages[39]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                if (line.contains(messages[21]))
                    perms.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                if (line.contains(messages[40]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());
                // A second group of markers maps onto the same permissions as the group above, so
                // either spelling sets the same bit.
                if (line.contains(messages[8]))
                    perms.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                if (line.contains(messages[27]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                if (line.contains(messages[25]))
                    perms.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                if (line.contains(messages[38]))
                    perms.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                if (line.contains(messages[12]))
                    perms.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                if (line.contains(messages[44]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                if (line.contains(messages[33]))
                    perms.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                if (line.contains(messages[22]))
                    perms.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());

                // Each group constant is inherited, and either of the paired markers adds the
                // whole group.
                if (line.contains(messages[45]) || line.contains(messages[1]))
                    perms.addAll(FULL_MASKS);
                if (line.contains(messages[26]) || line.contains(messages[3]))
                    perms.addAll(READ_MASKS);
                if (line.contains(messages[24]) || line.contains(messages[34]))
                    perms.addAll(WRITE_MASKS);
                if (line.contains(messages[28]) || line.contains(messages[35]))
                    perms.addAll(EXECUTE_MASKS);

                // toMask combines the collected enum ordinals into the mask, so the mask depends
                // on the order of the SpecialPermission constants.
                aclItem.setAccessMask(PermissionLookup.toMask(perms));

                // With a null fileInfo the item keeps whatever file path AclItem starts with.
                if (fileInfo != null) {
                    aclItem.setFilePath(fileInfo.getPath());
                }

                // Reached only after every step above succeeded, so a partly parsed item is never
                // added.
                acl.add(aclItem);
                // The guard skips building the message string when trace logging is off.
                if (LOG.isTraceEnabled()) {
                    LOG.trace(new StringBuilder(messages[36]).append(aclItem.toString()).toString());
                }
            } catch (Exception ex) {
                // Catches any exception from one line, logs it with its stack trace and shows a
                // dialog naming the line and the exception message, then lets the loop continue.
                LOG.error(new StringBuilder(messages[10]).append(line).toString(), ex);
                UserDialogs.showMessage(1, messages[17],
                        new StringBuilder(messages[0])
                                .append(line).append(messages[6]).append(ex.getMessage()).toString());
            }
        }
        // Empty when the source yields no lines or every line was skipped or failed.
        return acl;
    }

    @Override
    public boolean isSupported() {
        // Availability depends entirely on the source, so a reader whose source is unavailable
        // reports itself unsupported.
        return source.isAvailable();
    }

    private static char[] prepareChars(String msg) {

        char[] chars = msg.toCharArray();
        // A one-character entry is XORed here with '1' and then by decode with '%' at index 0, a
        // net XOR with 0x31 ^ 0x25 = 0x14.
        if (chars.length == 1) chars[0] ^= '1';
        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-character key
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            // The key slot is chosen by i % 5; for example, i = 7 gives 2 and uses 'q', and i = 10
            // wraps back to '%'.
            chars[i] ^= (i % 5 == 0) ? '%' :
                    (i % 5 == 1) ? '6' :
                            (i % 5 == 2) ? 'q' :
                                    (i % 5 == 3) ? '\u0016' :
                                            '1';
        }
        // intern returns the canonical pool instance, so equal decoded entries share one String
        // object.
        return new String(chars).intern();

    }

}
