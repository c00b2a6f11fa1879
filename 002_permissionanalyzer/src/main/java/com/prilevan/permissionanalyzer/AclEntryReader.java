/*
 * Turns textual listing lines into AclItem records. readAcl takes the pending lines from the
 * ListingLoader given at construction and strips a fixed nine-character prefix from each line. It
 * then walks the remaining characters one at a time, matching each against a static lookup table
 * to set allow, inheritance and access flags and to collect permission codes. The collected codes
 * are folded into an access mask, and the item is tagged with the file id when details are
 * supplied. The lookup table is built once at class load by two static helpers that transform
 * character arrays with XOR.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The id groups allIds, firstIds, secondIds and thirdIds used in readAcl come from AclScanner and
 * are not fields of this class.
 */
public final class AclEntryReader extends AclScanner {
    private static final Logger logger = LoggerFactory.getLogger(AclEntryReader.class.getName());
    /**
     * Holds the loader whose pending paths become the input lines; readAcl queries it on every
     * call rather than caching the lines.
     */
    private ListingLoader source;

    /**
     * @param source source of the listing lines
     */
    public AclEntryReader(final ListingLoader source) {
        this.source = source;
    }

    @Override
    public boolean isSupported() {
        // Reports false unconditionally, whatever the loader holds.
        return false;
    }

    /**
     * Builds one {@link AclItem} per listing line of the source.
     * @param path path to access
     * @param details resource details for the items, may be null
     * @return list of {@link AclItem}
     * @throws AccessDeniedException declared by the scanner contract
     */
    @Override
    public List<AclItem> readAcl(final Path path, final boolean readServerProperties, final FileInfo details, final WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor)
            throws AccessDeniedException {
        // Each element is one listing line; the list is iterated outside the per-line try, so a
        // null list from the loader would throw before any line is handled.
        List<String> pendingPaths = source.getPendingPaths();

        List<AclItem> result = new ArrayList<>();
        for (String currentEntry : pendingPaths) {
            // A fresh item and empty Member are made for every line, even one that is later
            // skipped, so no flags carry over from the previous line.
            AclItem currentItem = new AclItem();
            Member member = new Member();
            currentItem.setMember(member);

            try {
                // A line shorter than nine characters throws StringIndexOutOfBoundsException,
                // which the catch reports with the untrimmed line because the reassignment never
                // happened; a line of exactly nine characters leaves an empty remainder and
                // produces no item.
                currentEntry = currentEntry.substring(9);
                if (!currentEntry.isEmpty()) {
                    // A set, so codes contributed by several tokens merge without duplicates, for
                    // example READ followed by FULL records their shared codes once.
                    Set<Integer> permissionCodes = new HashSet<>();

                    // Splitting on the empty pattern gives one string per character, so every
                    // token compared below is a single trimmed character; a remainder "abc" yields
                    // tokens "a", "b", "c" at indices 0, 1 and 2.
                    String[] permissions = currentEntry.split("");
                    for (int i = 0; i < permissions.length; i++) {
                        String currentPermission = permissions[i].trim();
                        // The first matching comparison wins, so a token equal to a table entry
                        // never reaches later branches or the trustee fallback, even at index 0.
                        if (currentPermission.equals(lookupStrings[4])
                                || currentPermission.equals(lookupStrings[23])) {
                            // known token without anything to record
                        } else if (currentPermission.equals(lookupStrings[45])) {
                            currentItem.setAllow(true);
                        } else if (currentPermission.equals(lookupStrings[35])) {
                            currentItem.setAllow(false);
                        } else if (currentPermission.equals(lookupStrings[32])) {
                            currentItem.setInherited(true);
                        } else if (currentPermission.equals(lookupStrings[48])) {
                            currentItem.setInherited(false);
                        } else if (currentPermission.equals(lookupStrings[46])) {
                            // Ends with protected false and both object inherit and container
                            // inherit true, since the second call overrides the first.
                            currentItem.setProtected(false).setObjectInherit(false);
                            currentItem.setProtected(false).setObjectInherit(true);
                            currentItem.setContainerInherit(true);
                        } else if (currentPermission.equals(lookupStrings[41])) {
                            currentItem.setProtected(false).setObjectInherit(true);
                            currentItem.setContainerInherit(true);
                        } else if (currentPermission.equals(lookupStrings[47])) {
                            currentItem.setContainerInherit(true);
                        } else if (currentPermission.equals(lookupStrings[21])) {
                            currentItem.setObjectInherit(true);
                        } else if (currentPermission.equals(lookupStrings[2])) {
                            currentItem.setInheritOnly(true);
                        } else if (currentPermission.equals(lookupStrings[12])) {
                            currentItem.setNoPropagate(true);
                        } else if (currentPermission.equals(lookupStrings[31])) {
                            // Simple permissions add their whole code arrays from
                            // PermissionLookup, while the special permissions below add a single
                            // enum ordinal, so reordering SpecialPermission changes the codes
                            // recorded here.
                            permissionCodes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_CODES.get(PermissionLookup.SimplePermission.READ)));
                        } else if (currentPermission.equals(lookupStrings[16])) {
                            permissionCodes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_CODES.get(PermissionLookup.SimplePermission.READ_EXECUTE)));
                        } else if (currentPermission.equals(lookupStrings[13])) {
                            permissionCodes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_CODES.get(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)));
                        } else if (currentPermission.equals(lookupStrings[28])) {
                            permissionCodes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_CODES.get(PermissionLookup.SimplePermission.WRITE)));
                        } else if (currentPermission.equals(lookupStrings[6])) {
                            permissionCodes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_CODES.get(PermissionLookup.SimplePermission.MODIFY)));
                        } else if (currentPermission.equals(lookupStrings[34])) {
                            permissionCodes.addAll(Arrays.asList(PermissionLookup.SIMPLE_PERMISSION_CODES.get(PermissionLookup.SimplePermission.FULL)));
                        } else if (currentPermission.equals(lookupStrings[20])
                                || currentPermission.equals(lookupStrings[38])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.APPEND_DATA.ordinal());
                        } else if (currentPermission.equals(lookupStrings[42])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal());
                        } else if (currentPermission.equals(lookupStrings[0])
                                || currentPermission.equals(lookupStrings[33])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.WRITE_DATA.ordinal());
                        } else if (currentPermission.equals(lookupStrings[9])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.DELETE.ordinal());
                        } else if (currentPermission.equals(lookupStrings[39])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal());
                        } else if (currentPermission.equals(lookupStrings[7])
                                || currentPermission.equals(lookupStrings[1])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.EXECUTE.ordinal());
                        } else if (currentPermission.equals(lookupStrings[43])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal());
                        } else if (currentPermission.equals(lookupStrings[37])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.READ_DATA.ordinal());
                        } else if (currentPermission.equals(lookupStrings[44])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal());
                        } else if (currentPermission.equals(lookupStrings[3])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.READ_ACL.ordinal());
                        } else if (currentPermission.equals(lookupStrings[14])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal());
                        } else if (currentPermission.equals(lookupStrings[25])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal());
                        } else if (currentPermission.equals(lookupStrings[24])) {
                            permissionCodes.add(PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal());
                        } else if (currentPermission.equals(lookupStrings[10])
                                || currentPermission.equals(lookupStrings[19])) {
                            // Sets the full control flag and adds every id in allIds to the
                            // collected codes.
                            currentItem.setFullControl(true);
                            permissionCodes.addAll(allIds);
                        } else if (currentPermission.equals(lookupStrings[50])
                                || currentPermission.equals(lookupStrings[17])) {
                            // Sets write and read but not execute, adding only firstIds and
                            // secondIds; an execute flag set by an earlier token on the same line
                            // stays as it was.
                            currentItem.setWriteAccess(true);
                            currentItem.setReadAccess(true);
                            permissionCodes.addAll(firstIds);
                            permissionCodes.addAll(secondIds);
                        } else if (currentPermission.equals(lookupStrings[40])
                                || currentPermission.equals(lookupStrings[29])) {
                            // each of these groups also gets everything of the groups below it
                            currentItem.setReadAccess(true);
                            // After all these steps the item has read, write and execute set and
                            // the codes hold the union of firstIds, secondIds and thirdIds;
                            // repeated additions change nothing because the target is a set.
                            permissionCodes.addAll(firstIds);
                            currentItem.setWriteAccess(true);
                            permissionCodes.addAll(secondIds);
                            currentItem.setReadAccess(true);
                            permissionCodes.addAll(thirdIds);
                            currentItem.setWriteAccess(true);
                            currentItem.setReadAccess(true);
                            currentItem.setExecuteAccess(true);
                            permissionCodes.addAll(firstIds);
                            permissionCodes.addAll(secondIds);
                            permissionCodes.addAll(thirdIds);
                        } else if (currentPermission.equals(lookupStrings[8])
                                || currentPermission.equals(lookupStrings[36])) {
                            // Reaches the same end state as the branch above, all three flags and
                            // the three-group union, despite the different intermediate order.
                            currentItem.setWriteAccess(true);
                            permissionCodes.addAll(secondIds);
                            currentItem.setReadAccess(true);
                            permissionCodes.addAll(thirdIds);
                            currentItem.setWriteAccess(true);
                            currentItem.setReadAccess(true);
                            currentItem.setExecuteAccess(true);
                            permissionCodes.addAll(firstIds);
                            permissionCodes.addAll(secondIds);
                            permissionCodes.addAll(thirdIds);
                        } else if (currentPermission.equals(lookupStrings[5])
                                || currentPermission.equals(lookupStrings[11])) {
                            currentItem.setReadAccess(true);
                            permissionCodes.addAll(thirdIds);
                            currentItem.setWriteAccess(true);
                            currentItem.setReadAccess(true);
                            currentItem.setExecuteAccess(true);
                            permissionCodes.addAll(firstIds);
                            permissionCodes.addAll(secondIds);
                            permissionCodes.addAll(thirdIds);
                        } else if (currentPermission.equals(lookupStrings[26])
                                || currentPermission.equals(lookupStrings[49])) {
                            // Like the three branches above it, this one ends with all three
                            // access flags and the union of the three id groups.
                            currentItem.setWriteAccess(true);
                            currentItem.setReadAccess(true);
                            currentItem.setExecuteAccess(true);
                            permissionCodes.addAll(firstIds);
                            permissionCodes.addAll(secondIds);
                            permissionCodes.addAll(thirdIds);
                        } else if (i == 0) {
                            // the first token is the trustee
                            currentItem.setProtected(false).setTrustee(currentPermission);
                        } else {
                            // An unmatched token after the first is only logged as a warning with
                            // the token appended; the line still produces an item.
                            logger.warn(lookupStrings[18] + currentPermission);
                        }
                    }
                    // The mask is derived from the merged codes through
                    // PermissionLookup.toAccessMask; a remainder made only of flag tokens passes
                    // an empty code set.
                    currentItem.setAccessMask(PermissionLookup.toAccessMask(permissionCodes));

                    if (details != null) {
                        // Without details the file id stays at whatever AclItem holds by default.
                        currentItem.setFileId(details.getId());
                    }
                    result.add(currentItem);
                    // The guard avoids building toString for each item when trace logging is off.
                    if (logger.isTraceEnabled()) {
                        logger.trace(lookupStrings[51] + currentItem.toString());
                    }
                }
            } catch (Exception error) {
                // An exception from one line is logged and shown in a dialog, then the loop moves
                // on, so each failing line costs only its own item; the reported entry is the full
                // line if the prefix cut failed, otherwise the trimmed remainder.
                logger.error(lookupStrings[15] + currentEntry, error);
                UserDialogs.showMessage(1, lookupStrings[22], lookupStrings[27] + currentEntry + lookupStrings[30] + error.getMessage());
            }
        }
        // Items appear in input order, one for each line whose remainder was non-empty and that
        // finished without an exception.
        return result;
    }

    /**
     * Built once when the class loads, each entry passing through prepareChars and then decode;
     * readAcl refers to entries by index, so inserting or removing an entry shifts the meaning of
     * every later index.
     */
    private static final String[] lookupStrings = {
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
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
    };

    private static char[] prepareChars(final String text) {
        // toCharArray returns a fresh array, so decode can overwrite it in place without touching
        // the source text.
        char[] result = text.toCharArray();
        // Only a one-character input gets this extra XOR with 0x3d; empty or longer input passes
        // through unchanged.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x3d);
        }
        return result;
    }

    private static String decode(final char[] collection) {
        final int length = collection.length;

        for (int i = 0; i < length; i++) {
            // The key repeats every five positions as 49, 4, 106, 25, 61. A one-character input is
            // XORed with 0x3d in prepareChars and 49 (0x31) here, a combined XOR of 0x0c; at index
            // 7 the key is 106 because 7 % 5 is 2. XOR is its own inverse, so applying the same
            // key twice restores the input.
            collection[i] = (char) (collection[i] ^ ((i % 5 == 0)? 49: (i % 5 == 1)? 4: (i % 5 == 2)? 106: (i % 5 == 3)? 25: 61));
        }

        // intern returns the pooled canonical instance, though the comparisons in readAcl still
        // use equals.
        return new String(collection).intern();
    }
}
