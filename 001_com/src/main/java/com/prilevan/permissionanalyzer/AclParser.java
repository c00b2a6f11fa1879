/*
 * Turns the text entries supplied by a FileListScanner into AclItem objects, one for each entry
 * that parses. readAcl pulls every entry and cuts a member name out of it between a start offset
 * and an end marker. It sets allow flags by substring tests and gathers special-permission
 * ordinals into a set, which PermissionLookup.toMask folds into each item's domain id. All marker
 * strings come from the static encodedTokens table, built once at class load by passing each
 * literal through toXorChars and then decodeString. A failing entry is logged, shown in an error
 * dialog and skipped, so the returned list may be shorter than the input.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import org.eclipse.jface.dialogs.MessageDialog;
import stubs.win32.WinNT;

import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AclParser is part of Windows and File system related utility
 * <p>
 *   AclParser class is used to read ACL object and store in array list.
 * </p>
 */

public final class AclParser extends AccessRights {

    private final static Logger log = LoggerFactory.getLogger(AclParser.class.getName());

    /**
     * Supplier of the raw entry strings; it is read again on every readAcl call, so the result
     * follows whatever the scanner holds at that moment.
     */
    private FileListScanner source;

    /**
     * The source is stored as given; a null source only fails later, when readAcl calls getEntries
     * outside the per-entry try block and throws NullPointerException.
     */
    public AclParser(FileListScanner source) {
        this.source = source;
    }

    /**
     * Parses the entry strings of the ACL source into ACL items. Entries that cannot be
     * parsed are logged and reported, and parsing goes on with the next entry.
     *
     * @param procInfo if not null, its id is stored on every parsed item
     * @return the parsed items
     * @throws AccessDeniedException
     */
    @Override
    public List<AclItem> readAcl(Path fp, boolean isDirectory, FileInfo procInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE securityDescriptorBytes) throws AccessDeniedException {
        List<String> rawData = source.getEntries();
        List<AclItem> parsedData = new ArrayList<>();
        for (String record : rawData) {
            // A fresh item and member are built for each entry, so nothing set for one entry
            // carries into the next; an item is added to the result only after every step for its
            // entry has succeeded.
            final AclItem wacl = new AclItem();
            try {
                final Member member = new Member();

                // Group status rests only on whether this token occurs anywhere in the record, not
                // on where it occurs.
                if(record.contains(encodedTokens[25]))
                    member.setGroup(true);

                // each prefix is tried in turn; a missing one leaves indexOf(-1) + length
                int offset = record.indexOf(encodedTokens[42]) + 6;
                if (offset == 5)
                    offset = record.indexOf(encodedTokens[0]) + 5;
                // Example: if the first token is absent, offset is -1 + 6 = 5 and the second token
                // is tried; if that is absent too, offset is 4 and the third gives its index plus
                // 1, or 0 when it is also absent, so the name then starts at the record's first
                // character.
                if (offset == 4)
                    offset = record.indexOf(encodedTokens[38]) + 1;

                // The first end marker ends the name for an allowed entry; if it is absent, the
                // second marker is used and the item is flagged as blocked. If both are absent,
                // cutPos stays -1 and substring throws StringIndexOutOfBoundsException, sending
                // the entry to the catch block; the same happens when cutPos is below offset.
                int cutPos = record.indexOf(encodedTokens[31]);

                if (cutPos == -1) {
                    cutPos = record.indexOf(encodedTokens[3]);
                    wacl.setBlocked(true);
                }
                final String userId = record.substring(offset, cutPos);
                member.setName(userId);
                // The display name is derived from the name just set, so setName must run first.
                member.setDisplayName(member.formatName(false));
                wacl.setMember(member);

                // Each flag is a separate substring test, so a record that contains several of
                // these tokens sets several flags at once.
                wacl.setWriteAllowed(record.contains(encodedTokens[18]));
                wacl.setReadAllowed(record.contains(encodedTokens[33]));
                wacl.setExecuteAllowed(record.contains(encodedTokens[30]));
                wacl.setDeleteAllowed(record.contains(encodedTokens[19]));
                wacl.setShared(record.contains(encodedTokens[6]));

                // A set is used because several tokens below map to the same ordinal, for example
                // both token 32 and token 9 give READ_DATA, and the duplicates must collapse
                // before the mask is built.
                final Set<Integer> allPermBits = new HashSet<>();
                if(record.contains(encodedTokens[36]))
                    allPermBits.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                if(record.contains(encodedTokens[21]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                if(record.contains(encodedTokens[4]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                if(record.contains(encodedTokens[16]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                // This token adds the same four ordinals as the four tests above combined, so it
                // acts as their union.
                if (record.contains(encodedTokens[12])) {
                    allPermBits.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                }

                if(record.contains(encodedTokens[32]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());

                if(record.contains(encodedTokens[14]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                if(record.contains(encodedTokens[13]))
                    allPermBits.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());

                if(record.contains(encodedTokens[5]))
                    allPermBits.add(PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal());

                if(record.contains(encodedTokens[22]))
                    allPermBits.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());

                if(record.contains(encodedTokens[2]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                if(record.contains(encodedTokens[7]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());

                if(record.contains(encodedTokens[43]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                if(record.contains(encodedTokens[15]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());

                if(record.contains(encodedTokens[9]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                if(record.contains(encodedTokens[1]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                if(record.contains(encodedTokens[11]))
                    allPermBits.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                if(record.contains(encodedTokens[23]))
                    allPermBits.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                if(record.contains(encodedTokens[24]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());

                if(record.contains(encodedTokens[41]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                if(record.contains(encodedTokens[29]))
                    allPermBits.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                if(record.contains(encodedTokens[28]))
                    allPermBits.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());

                // These index collections are not declared here and come from the superclass; each
                // test adds a whole group of ordinals at once, and the set keeps them unique even
                // where they overlap with single bits added earlier.
                if(record.contains(encodedTokens[17]) || record.contains(encodedTokens[35]))
                    allPermBits.addAll(allIndices);
                if(record.contains(encodedTokens[26]) || record.contains(encodedTokens[39]))
                    allPermBits.addAll(ownerFlagIndices);
                if(record.contains(encodedTokens[37]) || record.contains(encodedTokens[20]))
                    allPermBits.addAll(userFlagIndices);
                if(record.contains(encodedTokens[10]) || record.contains(encodedTokens[45]))
                    allPermBits.addAll(groupFlagIndices);

                // toMask receives ordinals rather than enum constants, so reordering the
                // SpecialPermission constants would change every stored domain id.
                wacl.setDomainId(Integer.valueOf(PermissionLookup.toMask(allPermBits)));

                // Without process info, the item keeps whatever file info id AclItem starts with.
                if (procInfo != null) {
                    wacl.setFileInfoId(procInfo.getId());
                }

                parsedData.add(wacl);
                // The guard avoids building the toString text when trace logging is off.
                if (log.isTraceEnabled())
                    log.trace(encodedTokens[44] + wacl.toString());

            } catch (Exception e) {
                // Catching Exception for each entry keeps one malformed record from stopping the
                // loop; each failure also opens its own error dialog.
                log.error(encodedTokens[40] + record, e);
                MessageDialogs.showMessage(MessageDialog.ERROR, encodedTokens[34], encodedTokens[8] + record + encodedTokens[27] + e.getMessage());
            }
            
        }
        return parsedData;
    }

    /**
     * readAcl reads this table by fixed index, so entries must keep their positions; inserting or
     * removing one shifts the meaning of every index after it. The table is filled during class
     * initialisation, before any readAcl call can run.
     */
    private static final String[] encodedTokens = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Only a one-character key is changed, by XORing its single char with 40; empty and longer
     * keys pass through as a plain char array. Example: char 65 becomes 105, and decodeString then
     * XORs position 0 with 90, giving 51, so a lone char is in effect XORed with 114.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 40;
        }
        return chars;
    }

    private static String decodeString(char[] xorChars) {
        final int length = xorChars.length;
        // The array is changed in place, so the caller's array is overwritten; toXorChars hands
        // over the fresh array that toCharArray returns.
        char[] json = xorChars;
        for (int i = 0; i < length; i++) {
            int nextByte = (int) xorChars[i];
            // The key cycles with period five: positions 0, 5, 10 and so on use 90, positions 1, 6
            // and so on use 119, then 19, 83 and 40. Example: position 7 gives 7 % 5 = 2, so it is
            // XORed with 19. The default branch is never reached for a non-negative index. Since
            // XOR undoes itself, running the same keys over the output restores the input.
            switch (i % 5) {
                case 0:
                    json[i] = (char) (nextByte ^ 90);
                    break;
                case 1:
                    json[i] = (char) (nextByte ^ 119);
                    break;
                case 2:
                    json[i] = (char) (nextByte ^ 19);
                    break;
                case 3:
                    json[i] = (char) (nextByte ^ 83);
                    break;
                case 4:
                default:
                    json[i] = (char) (nextByte ^ 40);
                    break;
            }
        }
        
        // intern returns the pooled instance, so equal tokens share one String object.
        return new String(json).intern();
    }
    
}
