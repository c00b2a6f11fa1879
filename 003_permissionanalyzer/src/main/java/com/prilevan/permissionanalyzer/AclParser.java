/*
 * Turns the text lines supplied by an AclSource into AclItem records, one for each line in which
 * an account-name prefix is found. For each line, readAcl tests for entries of the static markers
 * table at fixed positions: some locate the account name, some set the deny, well-known and
 * inheritance flags, and the rest add permission indices that are folded into one mask. The
 * markers table is built once when the class loads, by passing each entry through toXorChars and
 * then xorDecode. The AclSource given to the constructor supplies both the lines and the enabled
 * state.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AclParser extends PermissionNames {
    private static final Logger LOG = LoggerFactory.getLogger(AclParser.class.getName());
    /**
     * Set once by the constructor and never null-checked, so a null source makes the first readAcl
     * or isEnabled call throw.
     */
    private AclSource source;

    public AclParser(AclSource source) {
        super();
        this.source = source;
    }

    /**
     * Each line is parsed inside its own try block, so a malformed line is logged and reported in
     * a dialog and the loop goes on to the next. Lines with no name prefix are skipped without any
     * message. The result keeps source line order and is empty when the source returns no lines.
     * fileItem may be null, in which case the records carry no file path.
     */
    @Override
    public List<AclItem> readAcl(final Path path, final boolean realThis, final FileInfo fileItem, final WinNT.SECURITY_DESCRIPTOR_RELATIVE pSD) throws AccessDeniedException {

        List<String> list = source.getLines();
        final List<AclItem> records = new ArrayList<AclItem>();
        for (String line : list) {
            final AclItem aclItem = new AclItem();
            try {
                final Member member = new Member();
                // Tested before the name is located, so the flag is set even on lines that are
                // later skipped, though only kept lines produce a record.
                if (line.contains(markers[42])) {
                    member.setWellKnown(true);
                }

                // locate the start of the account name, trying each known prefix in turn
                int start = line.indexOf(markers[11]) + 6;
                // indexOf returns -1 for an absent prefix, so -1 + 6 = 5 means the first prefix is
                // missing, and likewise 4 and 0 signal that the second and third are missing. A
                // first prefix found at index 10 gives start 16, six characters further on.
                if (start == 5) {
                    start = line.indexOf(markers[25]) + 5;
                }
                if (start == 4) {
                    start = line.indexOf(markers[0]) + 1;
                }
                // A start of 0 means none of the three prefixes occurs, so the line yields no
                // record.
                if (start != 0) {
                    int end = line.indexOf(markers[7]);
                    // When the first end marker is missing, the second one is used and the entry
                    // becomes a deny entry. If that one is missing too, end stays -1 and substring
                    // throws, which the catch below turns into a logged error and a dialog for
                    // this line.
                    if (end == -1) {
                        end = line.indexOf(markers[14]);
                        aclItem.setDeny(true);

                    }
                    member.setName(line.substring(start, end));
                    member.setDisplayName(member.formatName(false));
                    aclItem.setMember(member);
                    // Each flag depends only on whether its marker occurs anywhere in the line,
                    // not on where it occurs.
                    aclItem.setObjectInherit(line.contains(markers[33]));
                    aclItem.setContainerInherit(line.contains(markers[1]));
                    aclItem.setInheritOnly(line.contains(markers[40]));
                    aclItem.setNoPropagate(line.contains(markers[37]));
                    aclItem.setInherited(line.contains(markers[34]));


                    // Holds SpecialPermission ordinals. It is a Set so that a right granted by
                    // both a single marker and a group marker counts once. Because ordinals are
                    // used, reordering the SpecialPermission enum changes every mask produced
                    // here.
                    Set<Integer> permissionBitSet = new HashSet<Integer>();

                    if (line.contains(markers[15])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                    }

                    if (line.contains(markers[21])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                    }

                    if (line.contains(markers[18])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                    }

                    if (line.contains(markers[20])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                    }

                    // Tested in addition to the four single-right markers above. A line containing
                    // both kinds adds nothing twice.
                    if (line.contains(markers[9])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                    }

                    if (line.contains(markers[24])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                    }

                    if (line.contains(markers[35])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                    }

                    if (line.contains(markers[43])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                    }

                    if (line.contains(markers[27])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal());
                    }

                    if (line.contains(markers[44])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                    }

                    if (line.contains(markers[13])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                    }

                    if (line.contains(markers[31])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                    }

                    if (line.contains(markers[19])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                    }

                    if (line.contains(markers[38])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());
                    }

                    // From here on, each of the rights from READ_DATA through WRITE_NAMED_ATTRS
                    // has a second, independent marker, and either marker sets the same ordinal.
                    if (line.contains(markers[45])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                    }

                    if (line.contains(markers[5])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                    }

                    if (line.contains(markers[4])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                    }

                    if (line.contains(markers[26])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                    }

                    if (line.contains(markers[32])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                    }

                    if (line.contains(markers[8])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                    }

                    if (line.contains(markers[28])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                    }

                    if (line.contains(markers[29])) {
                        permissionBitSet.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());
                    }

                    // Each group test accepts either of two markers and adds a whole index set
                    // inherited from PermissionNames. These sets may overlap rights already added,
                    // and the Set absorbs the repeats.
                    if (line.contains(markers[39]) || line.contains(markers[12])) {
                        permissionBitSet.addAll(ALL_INDICES);
                    }

                    if (line.contains(markers[2]) || line.contains(markers[22])) {
                        permissionBitSet.addAll(MODIFY_INDICES);
                    }

                    if (line.contains(markers[16]) || line.contains(markers[6])) {
                        permissionBitSet.addAll(READ_EXECUTE_INDICES);
                    }

                    if (line.contains(markers[36]) || line.contains(markers[41])) {
                        permissionBitSet.addAll(WRITE_INDICES);
                    }

                    // set the mask
                    aclItem.setMask(PermissionLookup.toMask(permissionBitSet));
                    // The path is copied only when a FileInfo is given; otherwise the record's
                    // path is left as AclItem sets it.
                    if (fileItem != null) {
                        aclItem.setFilePath(fileItem.getPath());
                    }
                    // append the permissions
                    records.add(aclItem);

                    // The guard keeps the StringBuilder and toString work from running when trace
                    // logging is off.
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(new StringBuilder(markers[23]).append(aclItem.toString()).toString());
                    }
                }
            }
            catch (Exception ex) {
                // Passing ex keeps the stack trace in the log, while the dialog shows only the
                // line and the exception message. The dialog appears once for each failing line.
                LOG.error(new StringBuilder(markers[30])
                    .append(line).toString(), ex);
                MessageDialogs.showMessage(1, markers[17], new StringBuilder(markers[10]).append(line).append(markers[3]).append(ex.getMessage()).toString());
            }
        }
        return records;
    }

    @Override
    public boolean isEnabled() {
        // Delegates directly to the source, so enablement follows the source's state at the moment
        // of each call.
        return source.isEnabled();
    }

    /**
     * Returns the characters of encodedValue as a new array. When the value holds exactly one
     * character, that character is XORed with 90 first, so it passes through two XOR steps once
     * xorDecode applies its own key. Arrays of any other length are returned unchanged.
     */
    private static char[] toXorChars(String encodedValue) {

        char[] charArray = encodedValue.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 90;
        }
        return charArray;

    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5. Index 7, for
     * example, gives 7 % 5 = 2 and key 11, and indices 4, 9 and 14 fall to the default key. The
     * argument array is overwritten; callers here pass the fresh array from toXorChars. The result
     * is interned, so equal entries share a single String instance.
     */
    private static String xorDecode(final char[] source) {
        char[] value = source;
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 90;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value).intern();
    }

    /**
     * readAcl reads this table by fixed positions, up to index 45, so the entries must keep their
     * order: inserting or removing one shifts every later index. It is filled once by the static
     * initialiser, which is why the two helpers above are static.
     */
    private static final String[] markers = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
