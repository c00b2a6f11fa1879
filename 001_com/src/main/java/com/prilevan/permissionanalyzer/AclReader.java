/*
 * Reads the access-control entries of a file or directory and turns each one into an AclItem for
 * the permission analyzer. The static initializer resolves every reflective Field and Method once,
 * by class and member names passed through decodeString, and stores them in static fields. readAcl
 * then chains those handles: from the path it gets a security descriptor string, opens it, walks
 * the ACE pointers one by one and hands each converted AclEntry, plus its raw mask, to
 * createAclItem. createAclItem fills the member, deny, inheritance and permission details,
 * expanding generic rights bits into concrete permission ordinals.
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

/**
 * An instance of ACL Reader that reads the ACL entries of a Windows OS file
 * and/or directory through reflective access to the underlying ACL structures.
 */
@SuppressWarnings({ "java:S1181" })
public final class AclReader extends AccessRights {

    // Used by the static initializer for lookup failures and by both instance methods for per-path
    // and per-entry problems.
    private static final Logger LOGGER = LoggerFactory.getLogger(AclReader.class.getName());

    private static final short VERSION = 1;

    private static final short MAX_ENTRIES = 0b10000;
    private static final short FLAG_MASK = 0b100;

    // Standard Windows generic-rights bits. They are tested against the raw ACE mask read from
    // native memory, because the JDK AclEntry carries no generic flags.
    public static final long GENERIC_ALL = 0x10000000L;
    public static final long GENERIC_EXECUTE = 0x20000000L;
    public static final long GENERIC_WRITE = 0x40000000L;
    public static final long GENERIC_READ = 0x80000000L;

    // Ordinals of java.nio AclEntryPermission constants: 0 to 12 covers every constant except
    // SYNCHRONIZE (13), matching the filter in createAclItem.
    private static final List<Integer> ALL_PERMISSIONS = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
    private static final List<Integer> EXECUTE_PERMISSIONS = new ArrayList<>(Arrays.asList(5, 7, 10));
    private static final List<Integer> WRITE_PERMISSIONS = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 10));
    // READ_DATA, READ_NAMED_ATTRS, READ_ATTRIBUTES and READ_ACL by ordinal. Ordinal 10 (READ_ACL)
    // also appears in the execute and write lists.
    private static final List<Integer> READ_PERMISSIONS = new ArrayList<>(Arrays.asList(0, 3, 7, 10));

    // Reflective handles filled once by the static initializer. If any lookup throws, that handle
    // and all later ones stay null, and readAcl's calls through them fail inside its catch blocks.
    private static Field principalKindField;
    private static Field unsafeInstance;
    private static Field aceCountField;

    private static Method toAclEntryMethod;
    private static Method convertStringSidMethod;
    private static Method getSecurityInfoMethod;
    private static Method convertToStringMethod;
    private static Method openFileSecurityMethod;
    private static Method getDaclPointerMethod;
    private static Method getAclFromDescriptorMethod;
    private static Method getAceAtIndexMethod;
    private static Method freeMemoryMethod;
    private static Method readIntMethod;
    private static Method readByteMethod;
    private static Method closeHandleMethod;
    private static Method toAclObjectMethod;

    // Log message prefixes indexed by position from readAcl and createAclItem. The index, not the
    // text, ties each message to its call site.
    private static final String[] messages = {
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

    // Only a one-character input has its single char XORed with 0x09; inputs of any other length
    // come back unchanged as a char array.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x09;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating five-character XOR key.
    private static String decodeString(char[] chars) {
        // Key index cycles with the position, e.g. i = 7 gives 7 % 5 = 2 and key 'x'. The array is
        // changed in place before the String is built.
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0: key = '-'; break;
                case 1: key = 'E'; break;
                case 2: key = 'x'; break;
                case 3: key = 'm'; break;
                default: key = 0x09; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    static {
        // One try covers all lookups, so the first failure stops the rest and is only logged;
        // class loading still succeeds.
        try {
            principalKindField = Class.forName(decodeString(toXorChars("")))
                .getDeclaredField(decodeString(toXorChars("")));
            principalKindField.setAccessible(true);

            unsafeInstance = Class.forName(decodeString(toXorChars("")))
                .getDeclaredField(decodeString(toXorChars("")));
            unsafeInstance.setAccessible(true);

            aceCountField = Class.forName(decodeString(toXorChars("")))
                .getDeclaredField(decodeString(toXorChars("")));
            aceCountField.setAccessible(true);

            toAclEntryMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), long.class);

            toAclEntryMethod.setAccessible(true);

            convertStringSidMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), String.class);
            convertStringSidMethod.setAccessible(true);

            getSecurityInfoMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), Path.class);
            getSecurityInfoMethod.setAccessible(true);

            convertToStringMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")),
                    Class.forName(decodeString(toXorChars(""))), boolean.class);
            convertToStringMethod.setAccessible(true);

            openFileSecurityMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), 
                    String.class, int.class);
            openFileSecurityMethod.setAccessible(true);

            getDaclPointerMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")));
            getDaclPointerMethod.setAccessible(true);

            getAclFromDescriptorMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), long.class);
            getAclFromDescriptorMethod.setAccessible(true);

            getAceAtIndexMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), 
                    long.class, int.class);
            getAceAtIndexMethod.setAccessible(true);

            freeMemoryMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), long.class);
            freeMemoryMethod.setAccessible(true);

            readIntMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), long.class);
            readIntMethod.setAccessible(true);

            readByteMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), long.class);
            readByteMethod.setAccessible(true);

            closeHandleMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")));
            closeHandleMethod.setAccessible(true);

            toAclObjectMethod = Class.forName(decodeString(toXorChars("")))
                .getDeclaredMethod(decodeString(toXorChars("")), long.class);
            toAclObjectMethod.setAccessible(true);

        } catch (Exception e) {
            // The warning carries the exception message and stack trace but does not rethrow.
            LOGGER.warn(decodeString(toXorChars("")) + e.getMessage(), e);
        }
    }

    // Returns whatever entries were read; on any failure before the loop the list is empty rather
    // than an exception being thrown. The fileInfo and sdr arguments are not read here.
    @Override
    public List<AclItem> readAcl(Path path, boolean includeOwner, FileInfo fileInfo,
        WinNT.SECURITY_DESCRIPTOR_RELATIVE sdr) {
        List<AclItem> aclItems = new ArrayList<>();
        Object fileSecurity = null;

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(messages[7] + path.toString());
        }

        try {
            // Each step feeds the next: path to security info, to a descriptor string (owner kept
            // only when includeOwner is true), to an opened handle, to a DACL pointer, to an ACL
            // pointer.
            Object securityInfo = getSecurityInfoMethod.invoke(null, path);
            String securityDescriptor = (String) convertToStringMethod.invoke(
                null, securityInfo, includeOwner);

            // FLAG_MASK (4) is passed as the int argument. The returned handle is kept outside the
            // try so the finally block can close it.
            fileSecurity = openFileSecurityMethod.invoke(
                null, securityDescriptor, FLAG_MASK
            );

            long dacl = (long) getDaclPointerMethod.invoke(fileSecurity);

            long acl = (long) getAclFromDescriptorMethod.invoke(null, dacl);

            // A zero ACL pointer is turned into an exception so it reaches the outer catch and is
            // logged like any other failure.
            if (acl != 0) {
                Object winAcl = toAclObjectMethod.invoke(null, acl);
                int aceCount = (int) aceCountField.get(winAcl);

                // The ACE count comes from the wrapper object's field, not from the native header,
                // and bounds every getAceAtIndex call.
                for (int index = 0; index < aceCount; index++) {
                    // A failure on one entry is logged with its index and skipped, so the other
                    // entries still come back.
                    try {
                        long pAce = (long) getAceAtIndexMethod.invoke(null, acl, index);

                        AclEntry aclEntry = (AclEntry) toAclEntryMethod.invoke(null, pAce);

                        // Reads raw bytes per the Windows ACE layout: header byte 1 holds AceFlags
                        // and the 32-bit access mask starts at offset 4.
                        Object unsafe = unsafeInstance.get(null);
                        int mask = (int) readIntMethod.invoke(unsafe, pAce + 4);
                        byte flags = (byte) readByteMethod.invoke(unsafe, pAce + 1);

                        AclItem aclItem = createAclItem(aclEntry, mask, path);
                        // 0x10 is INHERITED_ACE in the AceFlags byte; e.g. flags 0x13 gives 0x10
                        // and marks the item inherited.
                        aclItem.setInherited((flags & 0x10) > 0);
                        // Queries the file system once per entry, so a path removed mid-read can
                        // report false.
                        aclItem.setDirectory(path.toFile().isDirectory());
                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace(messages[8] + aclItem.toString());
                        }
                        aclItems.add(aclItem);

                    } catch (Exception e) {
                        LOGGER.error(messages[6] + path.toString() + 
                            messages[5] + index, e
                        );
                    }
                }
            } else {
                throw new Exception(messages[4] + path.toString());
            }
        } catch (Throwable e) {
            LOGGER.error(messages[3] + path.toString(), e);
        } finally {
            // The handle is closed whether reading succeeded or not; a close failure is ignored so
            // it cannot hide the result.
            try {
                if (fileSecurity != null) {
                    closeHandleMethod.invoke(fileSecurity);
                }
            } catch (Exception ignored) {}
        }

        return aclItems;
    }

    // Builds one AclItem from a JDK AclEntry plus the raw native mask, which is needed for the
    // generic bits the AclEntry lacks.
    private AclItem createAclItem(AclEntry ace, int mask, Path path) {
        AclItem aclItem = new AclItem();
        Member member = new Member();
        member.setDisplayName(member.getName(false));
        aclItem.setMember(member);

        String principal = null;
        try {
            // Principals whose runtime class has the simple name in messages[1] are marked as
            // local to the computer.
            if (ace.principal().getClass().getSimpleName().equals(messages[1])) {
                member.setGroupType(Member.GroupType.COMPUTER_LOCAL);
                member.setLocal(true);
            }

            // The principal-kind field value is stringified and upper-cased, then passed with the
            // account name and extractName of the path to setAccount.
            principal = String.valueOf(principalKindField.get(ace.principal())).toUpperCase();

            member.setAccount(ace.principal().getName(), principal, null, 
                extractName(path.toString()));
        } catch (IllegalArgumentException | IllegalAccessException e) {
            LOGGER.warn(messages[0] + ace.principal().getName() + messages[2] + e.getMessage());
        }

        // Fall back to the principal's own name when no name was resolved
        if (member.getName(false).length() == 0) {
            String name = ace.principal().getName();
            if (name.startsWith("")) {
                name = name.substring(1);
            }
            member.setName(name);
        }

        // Any entry type other than DENY, such as AUDIT, is recorded as not denied.
        aclItem.setDeny(ace.type().equals(AclEntryType.DENY));

        // Each inheritance flag only switches a setter on, so flags absent from the entry leave
        // the item's defaults untouched.
        for (AclEntryFlag aclFlags : ace.flags()) {
            if (aclFlags.equals(AclEntryFlag.DIRECTORY_INHERIT)) {
                aclItem.setDirectoryInherit(true);
            }
            if (aclFlags.equals(AclEntryFlag.FILE_INHERIT)) {
                aclItem.setFileInherit(true);
            }
            if (aclFlags.equals(AclEntryFlag.INHERIT_ONLY)) {
                aclItem.setInheritOnly(true);
            }
            if (aclFlags.equals(AclEntryFlag.NO_PROPAGATE_INHERIT)) {
                aclItem.setNoPropagateInherit(true);
            }
        }

        // A set, so ordinals added both explicitly and through generic expansion count once.
        // SYNCHRONIZE is left out so it cannot change the lookup.
        Set<Integer> mountedPermissions = new HashSet<>();
        for (AclEntryPermission p : ace.permissions()) {
            if (!p.equals(AclEntryPermission.SYNCHRONIZE)) {
                mountedPermissions.add(p.ordinal());
            }
        }

        // The int mask is widened to long with sign extension, so bit 31 still matches
        // GENERIC_READ, e.g. mask 0x80000000 yields genericRead true.
        boolean genericAll = (mask & GENERIC_ALL) > 0;
        boolean genericExecute = (mask & GENERIC_EXECUTE) > 0;
        boolean genericWrite = (mask & GENERIC_WRITE) > 0;
        boolean genericRead = (mask & GENERIC_READ) > 0;

        // Generic bits add the listed ordinals on top of the explicit ones. For example, mask
        // 0x40000000 sets only genericWrite and adds 1, 2, 4, 8 and 10.
        if (genericAll) {
            aclItem.setGenericAll(true);
            mountedPermissions.addAll(ALL_PERMISSIONS);
        }
        if (genericExecute) {
            aclItem.setGenericExecute(true);
            mountedPermissions.addAll(EXECUTE_PERMISSIONS);
        }
        if (genericWrite) {
            aclItem.setGenericWrite(true);
            mountedPermissions.addAll(WRITE_PERMISSIONS);
        }
        if (genericRead) {
            aclItem.setGenericRead(true);
            mountedPermissions.addAll(READ_PERMISSIONS);
        }

        // The final permission comes only from the merged ordinal set, so two entries with the
        // same set map to the same permission.
        aclItem.setPermission(PermissionLookup.lookup(mountedPermissions));

        return aclItem;
    }
}
