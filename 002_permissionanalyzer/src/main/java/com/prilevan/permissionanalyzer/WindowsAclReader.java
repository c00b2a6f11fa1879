/*
 * Reads the discretionary ACL of a file on Windows through non-public fields and methods found by
 * reflection, and turns each access control entry into an AclItem. The static initializer resolves
 * every handle once, in a single try block, so the first failed lookup leaves that handle and all
 * later ones null. readAcl gets a security descriptor, converts it, opens a handle, walks the ACL
 * pointers and reads each entry's mask and flag byte, then hands them to toAclItem. toAclItem
 * builds the Member and a set of permission codes, expanding the generic mask bits into fixed code
 * lists before asking PermissionLookup for an id. The opened handle is closed in a finally block.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import stubs.win32.WinNT;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WindowsAclReader extends AclScanner {

    private static final Logger logger = LoggerFactory.getLogger(WindowsAclReader.class.getName());
    private static final short FLAG_ONE = 1;
    /**
     * Tested against the entry's flag byte in readAcl to set the shared marker.
     */
    private static final short FLAG_SIXTEEN = 16;
    /**
     * Passed as the int argument when the handle is opened in readAcl.
     */
    private static final short FLAG_FOUR = 4;
    /**
     * These constants are ANDed with an int mask, which is widened to long first.
     */
    public static final long GENERIC_ALL = 0x10000000L;    // 2^28
    public static final long GENERIC_EXECUTE = 0x20000000L;    // 2^29
    public static final long GENERIC_WRITE = 0x40000000L;    // 2^30
    public static final long GENERIC_READ = 0x80000000L;    // 2^31
    /**
     * These lists hold codes in the same space as AclEntryPermission ordinals, because toAclItem
     * merges them into one set with those ordinals.
     */
    private static final List<Integer> allPermissionCodes;
    private static final List<Integer> executePermissionCodes;
    private static final List<Integer> writePermissionCodes;
    private static final List<Integer> readPermissionCodes;
    /**
     * Each handle is set once by the static initializer and stays null if resolution stopped
     * before reaching it.
     */
    private static Field sidField;
    private static Field unsafeField;
    private static Field aceCountField;
    private static Method getAceFromPointer;
    private static Method stringToSid;
    private static Method getFileSecurityDescriptor;
    private static Method convertToSddl;
    private static Method openFileHandle;
    private static Method getAclPointer;
    private static Method getDaclFromDescriptor;
    private static Method getAceAt;
    private static Method localFree;
    private static Method readAceMask;
    private static Method readAceFlags;
    private static Method closeHandle;
    private static Method getAclInfo;

    static {
        // Codes 0 to 12 make thirteen entries, so adding this list puts every code from the other
        // three lists into the set as well.
        allPermissionCodes = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
        // Execute
        executePermissionCodes = new ArrayList<>(Arrays.asList(5, 7, 10));
        // Write
        writePermissionCodes = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 10));
        // Read
        readPermissionCodes = new ArrayList<>(Arrays.asList(0, 3, 7, 10));

        // Resolve the non-public members used to read the native ACL
        try {
            // Each lookup uses the same three steps: load the class, get the declared member, then
            // make it accessible so the private member can be read or invoked.
            sidField = Class.forName(decode(prepareChars("")))
                    .getDeclaredField(decode(prepareChars("")));
            sidField.setAccessible(true);

            unsafeField = Class.forName(decode(prepareChars("")))
                    .getDeclaredField(decode(prepareChars("")));
            unsafeField.setAccessible(true);

            aceCountField = Class.forName(decode(prepareChars("")))
                    .getDeclaredField(decode(prepareChars("")));
            aceCountField.setAccessible(true);

            getAceFromPointer = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class);
            getAceFromPointer.setAccessible(true);

            stringToSid = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), String.class);
            stringToSid.setAccessible(true);

            getFileSecurityDescriptor = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), Path.class);
            getFileSecurityDescriptor.setAccessible(true);

            convertToSddl = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")),
                            Class.forName(decode(prepareChars(""))),
                            boolean.class);
            convertToSddl.setAccessible(true);

            openFileHandle = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")),
                            String.class, int.class);
            openFileHandle.setAccessible(true);

            getAclPointer = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")));
            getAclPointer.setAccessible(true);

            getDaclFromDescriptor = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class);
            getDaclFromDescriptor.setAccessible(true);

            getAceAt = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class, int.class);
            getAceAt.setAccessible(true);

            localFree = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class);
            localFree.setAccessible(true);

            readAceMask = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class);
            readAceMask.setAccessible(true);

            readAceFlags = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class);
            readAceFlags.setAccessible(true);

            closeHandle = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")));
            closeHandle.setAccessible(true);

            getAclInfo = Class.forName(decode(prepareChars("")))
                    .getDeclaredMethod(decode(prepareChars("")), long.class);
            getAclInfo.setAccessible(true);
        } catch (Exception ex) {
            // The class still loads after a failure, and any handle left null makes readAcl fail
            // inside its outer try.
            logger.warn(decode(prepareChars("")) + ex.getMessage(), ex);
        }
    }

    /**
     * Returns the entries collected so far, and an empty list when the descriptor or ACL cannot be
     * read at all.
     */
    @Override
    public List<AclItem> readAcl(Path path, boolean sidIsLong, FileInfo fileInfo,
            WinNT.SECURITY_DESCRIPTOR_RELATIVE securityDescriptor) {
        final List<AclItem> result = new ArrayList<>();
        // Declared outside the try so that the finally block can close whatever handle was opened.
        Object winBasePointer = null;
        if (logger.isTraceEnabled()) {
            logger.trace(messages[5] + path.toString());
        }
        try {
            // Each call feeds the next: descriptor, then converted string, then handle, then
            // descriptor pointer, then ACL pointer.
            Object securityDescriptorPoiner = getFileSecurityDescriptor.invoke(null, path);
            String stringSid = (String) convertToSddl.invoke(null, securityDescriptorPoiner, sidIsLong);
            winBasePointer = openFileHandle.invoke(null, stringSid, FLAG_FOUR);
            long secDescPtr = (Long) getAclPointer.invoke(winBasePointer);
            long aclPointer = (Long) getDaclFromDescriptor.invoke(null, secDescPtr);
            // A zero ACL pointer is turned into an exception, which the outer catch logs, and the
            // method returns the empty list.
            if (aclPointer != 0) {
                Object owner = getAclInfo.invoke(null, aclPointer);
                // The entry count is read from a field of the object that getAclInfo returns.
                int aceCount = (Integer) aceCountField.get(owner);
                for (int i = 0; i < aceCount; i++) {
                    // This per-entry try means a failing entry is logged with its index and
                    // skipped, and the loop continues.
                    try {
                        long acePointer = (Long) getAceAt.invoke(null, aclPointer, i);
                        AclEntry pAce = (AclEntry) getAceFromPointer.invoke(null, acePointer);

                        // Get the access mask.
                        Object unsafe = unsafeField.get(null);
                        // The mask is read Integer.BYTES past the start of the entry and the flags
                        // Byte.BYTES past it; for an entry at 0x1000 those are 0x1004 and 0x1001.
                        int mask = (Integer) readAceMask.invoke(unsafe, acePointer + Integer.BYTES);

                        byte flags = (Byte) readAceFlags.invoke(unsafe, acePointer + Byte.BYTES);
                        AclItem aclItem = toAclItem(pAce, mask, path);
                        // For example, flags 0x13 gives 0x13 & 16 = 16, which marks the item as
                        // shared, while flags 0x03 gives 0 and leaves it unshared.
                        boolean isAudited = (flags & FLAG_SIXTEEN) > 0;
                        aclItem.setShared(isAudited);
                        // This is checked on disk once for every entry, not once per path.
                        aclItem.setProtected(path.toFile().isDirectory());

                        if (logger.isTraceEnabled()) {
                            logger.trace(messages[3] + aclItem.toString());
                        }
                        result.add(aclItem);
                    } catch (Exception ex) {
                        logger.error(messages[4] + path.toString() + messages[7] + i, ex);
                    }
                }
                return result;
            } else {
                throw new Exception(messages[8] + path.toString());
            }
        } catch (Throwable ex) {
            logger.error(messages[6] + path.toString(), ex);
        } finally {

            // A failure while closing is swallowed so that it cannot replace the result.
            try {
                if (winBasePointer != null) {
                    closeHandle.invoke(winBasePointer);
                }
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Builds the member from the entry's principal, then sets the item's flags and permission id
     * from the entry and the raw mask.
     */
    private AclItem toAclItem(AclEntry ace, int mask, Path path) {
        AclItem aclItem = new AclItem();
        Member member = new Member();
        // This runs before setAccount, so the display name takes whatever account name the new
        // Member holds at that point.
        member.setDisplayName(member.getAccountName(false));
        aclItem.setMember(member);
        try {
            // The principal is matched by its runtime class's simple name, not by its type.
            if (ace.principal().getClass().getSimpleName().equals(messages[1])) {
                member.setGroupType(Member.GroupType.COMPUTER_LOCAL);
                member.setLocal(true);
            }
            // The SID is read reflectively from the principal and upper-cased before it is stored.
            String sidStr = String.valueOf(sidField.get(ace.principal())).toUpperCase();

            member.setAccount(ace.principal().getName(), sidStr, null, stripPrefix(path.toString()));
        } catch (IllegalArgumentException | IllegalAccessException iae) {
            logger.warn(messages[2] + ace.principal().getName() + messages[0] + iae.getMessage());
        }
        // When setAccount left the account name empty, the principal's name is used in its place.
        if (member.getAccountName(false).length() == 0) {
            String domain = ace.principal().getName();
            if (domain.startsWith("")) {
                domain = domain.substring(1);
            }
            member.setAccountName(domain);
        }

        // Get the ACE type.
        aclItem.setBlocked(ace.type().equals(AclEntryType.DENY));

        // Get the ACE flags.
        for (AclEntryFlag flag : ace.flags()) {
            // Each of the four inheritance flags switches on one AclItem setter, so an entry with
            // no flags leaves all four unset.
            if (flag.equals(AclEntryFlag.DIRECTORY_INHERIT)) {
                aclItem.setReadAllowed(true);
            }
            if (flag.equals(AclEntryFlag.FILE_INHERIT)) {
                aclItem.setWriteAllowed(true);
            }
            if (flag.equals(AclEntryFlag.INHERIT_ONLY)) {
                aclItem.setExecuteAllowed(true);
            }
            if (flag.equals(AclEntryFlag.NO_PROPAGATE_INHERIT)) {
                aclItem.setDeleteAllowed(true);
            }
        }

        // A set is used so that codes repeated across the ordinals and the expansion lists count
        // once, and SYNCHRONIZE never adds a code.
        Set<Integer> permissionCodes = new HashSet<>();
        for (AclEntryPermission permission : ace.permissions()) {
            if (!permission.equals(AclEntryPermission.SYNCHRONIZE)) {
                permissionCodes.add(permission.ordinal());
            }
        }
        // Expand the generic access bits of the mask into permission codes
        boolean ga = (mask & GENERIC_ALL) > 0;
        // A negative mask sign-extends when widened, so mask 0x80000000 becomes
        // 0xFFFFFFFF80000000L, and ANDed with GENERIC_READ it gives 0x80000000L > 0, which sets
        // gr.
        boolean ge = (mask & GENERIC_EXECUTE) > 0;
        boolean gw = (mask & GENERIC_WRITE) > 0;
        boolean gr = (mask & GENERIC_READ) > 0;
        // Each generic bit also sets its own AclItem marker, even when GENERIC_ALL has already
        // added every code.
        if (ga) {
            aclItem.setInheritable(true);
            permissionCodes.addAll(allPermissionCodes);
        }
        if (ge) {
            aclItem.setAuditable(true);
            permissionCodes.addAll(executePermissionCodes);
        }
        if (gw) {
            aclItem.setRestricted(true);
            permissionCodes.addAll(writePermissionCodes);
        }
        if (gr) {
            aclItem.setHidden(true);
            permissionCodes.addAll(readPermissionCodes);
        }
        // For example, an entry with no listed permissions and only GENERIC_READ in its mask
        // reaches the lookup with the set {0, 3, 7, 10}.
        aclItem.setDomainId(PermissionLookup.getPermissionId(permissionCodes));
        return aclItem;
    }

    @Override
    public boolean isSupported() {
        // Always throws, whatever the state of the class.
        throw new UnsupportedOperationException();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x53; longer inputs pass through
     * untouched.
     */
    private static char[] prepareChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, cycling 104, 26, 37, 29,
     * 83, then interns the result.
     */
    private static String decode(char[] chars) {
        int chlen = chars.length;
        for (int i = 0; i < chlen; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 104
                    : i % 5 == 1 ? 26
                            : i % 5 == 2 ? 37
                                    : i % 5 == 3 ? 29
                                            : 83));
        }
        return new String(chars).intern();
    }

    /**
     * Static fields initialize in textual order, so this array is built after the static block;
     * that block therefore calls decode directly instead of using this array.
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
        decode(prepareChars(""))
    };
}
