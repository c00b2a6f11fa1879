/*
 * Reads a file's discretionary ACL through reflective handles to private JDK and native-memory
 * members, and turns each readable ACE into an AclItem. A static initializer resolves all handles
 * once. readAcl fetches the file's security descriptor, round-trips it through its string form,
 * walks the ACEs by index, and reads each ACE's access mask and flag byte straight from memory.
 * toAclItem merges the AclEntry view with those raw values into a set of permission ordinals that
 * PermissionLookup maps to a domain id. The handles are static and shared by all instances, so a
 * failed resolution makes later reads fail per call, and those failures are only logged.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Используется для считывания ACL на Windows.
 */
public final class NativeAclReader extends AclReader {
    private static final Logger log = LoggerFactory.getLogger (NativeAclReader.class.getName ());

    private static final short DESCRIPTOR_REVISION = 1;
    /**
     * Tested against the flag byte read at offset 1 of each ACE; an ACE with the 0x10 bit set is
     * marked shared.
     */
    private static final short ACE_FLAG_MASK = 16;
    /**
     * Passed as the int revision argument when readAcl parses the descriptor string back into a
     * descriptor.
     */
    private static final short SDDL_REVISION = 4;

    /**
     * accessMask is an int, so testing it against these longs relies on promotion. A mask of
     * 0x80000000 is sign-extended to 0xFFFFFFFF80000000L, and ANDing it with GENERIC_READ still
     * gives 0x80000000L, which is above zero.
     */
    public static final long GENERIC_ALL = 0x10000000L;
    public static final long GENERIC_EXECUTE = 0x20000000L;
    public static final long GENERIC_WRITE = 0x40000000L;
    public static final long GENERIC_READ = 0x80000000L;

    /**
     * These are ordinals of java.nio AclEntryPermission constants, and 0 to 12 cover every
     * constant before SYNCHRONIZE, which toAclItem also leaves out. The lists below are the
     * ordinals added for each generic right; for example, 0, 3, 7 and 10 are READ_DATA,
     * READ_NAMED_ATTRS, READ_ATTRIBUTES and READ_ACL.
     */
    private static final List<Integer> ALL_PERMISSION_BITS = new ArrayList<Integer> (Arrays.asList (0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
    private static final List<Integer> EXECUTE_PERMISSION_BITS = new ArrayList<Integer> (Arrays.asList (5, 7, 10));
    private static final List<Integer> WRITE_PERMISSION_BITS = new ArrayList<Integer> (Arrays.asList (1, 2, 4, 8, 10));
    private static final List<Integer> READ_PERMISSION_BITS = new ArrayList<Integer> (Arrays.asList (0, 3, 7, 10));

    /**
     * Reflective handles are filled once by the static initializer and shared across instances.
     * Each stays null if its own lookup, or any earlier one, throws.
     */
    private static Field principalSidField = null;
    private static Field nativeMemoryField = null;
    private static Field aceCountField = null;
    private static Method convertAceToEntry = null;
    private static Method convertStringSid = null;
    private static Method getFileSecurityDescriptor = null;
    private static Method convertDescriptorToString = null;
    private static Method convertStringToDescriptor = null;
    private static Method getDacl = null;
    private static Method getDaclPointer = null;
    private static Method getAce = null;
    private static Method getAclRevision = null;
    private static Method readInt = null;
    private static Method readByte = null;
    private static Method freeDescriptor = null;
    private static Method toAclStructure = null;

    /**
     * Decoded once at class load. Indexes 0 to 7 prefix log and exception texts, and index 8 is
     * compared with a principal's class simple name in toAclItem.
     */
    private static final String[] STRINGS = {decode (toChars ("")),
            decode (toChars ("")),
            decode (toChars ("")),
            decode (toChars ("")),
            decode (toChars ("")),
            decode (toChars ("")), decode (toChars ("")),
            decode (toChars ("")), decode (toChars (""))};

    /**
     * Resolves each handle from a class name and member name produced by decode, with the exact
     * parameter types of the private signature. It then calls setAccessible so that invoke and get
     * work on private members. All lookups run in order inside one try, so the first failure stops
     * the rest; it is logged as a warning and class loading still succeeds.
     */
    static
    {
        try
        {
            principalSidField = Class.forName (decode (toChars (""))).getDeclaredField (decode (toChars ("")));
            principalSidField.setAccessible (true);
            nativeMemoryField = Class.forName (decode (toChars (""))).getDeclaredField (decode (toChars ("")));
            nativeMemoryField.setAccessible (true);
            aceCountField = Class.forName (decode (toChars (""))).getDeclaredField (decode (toChars ("")));
            aceCountField.setAccessible (true);

            convertAceToEntry = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class);
            convertAceToEntry.setAccessible (true);
            convertStringSid = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), String.class);
            convertStringSid.setAccessible (true);
            getFileSecurityDescriptor = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), Path.class);
            getFileSecurityDescriptor.setAccessible (true);
            convertDescriptorToString = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), Class.forName (decode (toChars (""))), boolean.class);
            convertDescriptorToString.setAccessible (true);
            convertStringToDescriptor = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), String.class, int.class);
            convertStringToDescriptor.setAccessible (true);
            getDacl = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")));
            getDacl.setAccessible (true);
            getDaclPointer = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class);
            getDaclPointer.setAccessible (true);
            getAce = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class, int.class);
            getAce.setAccessible (true);
            getAclRevision = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class);
            getAclRevision.setAccessible (true);
            readInt = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class);
            readInt.setAccessible (true);
            readByte = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class);
            readByte.setAccessible (true);
            freeDescriptor = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")));
            freeDescriptor.setAccessible (true);
            toAclStructure = Class.forName (decode (toChars (""))).getDeclaredMethod (decode (toChars ("")), long.class);
            toAclStructure.setAccessible (true);
        }
        catch (Exception e)
        {
            log.warn (decode (toChars ("")) + e.getMessage (), e);
        }
    }

    /**
     * Returns one AclItem per ACE that converts. An ACE that throws is logged with its index and
     * left out. Any failure before the loop, including a null handle, is logged and gives an empty
     * list instead of propagating.
     */
    @Override
    public List<AclItem> readAcl (Path file , boolean followLinks , FileInfo info , WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptorRelative) {
        List<AclItem> result = new ArrayList<AclItem> ();
        Object securityDescriptor = null;
        if (log.isTraceEnabled ())
        {
            log.trace (STRINGS[4] + file.toString ());
        }
        try
        {
            // The descriptor is rendered to a string, with followLinks passed to that step, and
            // then parsed again. Only the parsed copy is kept, and finally frees it.
            Object fileDescriptor = getFileSecurityDescriptor.invoke (null , file);
            String securityDescriptorString = (String) convertDescriptorToString.invoke (null , fileDescriptor , followLinks);
            securityDescriptor = convertStringToDescriptor.invoke (null , securityDescriptorString , SDDL_REVISION);
            final long acl = (Long) getDacl.invoke (securityDescriptor);
            final long aclPointer = (Long) getDaclPointer.invoke (null , acl);
            // A zero pointer means there is no DACL to walk. The exception is caught by the outer
            // handler, so the caller just gets an empty list.
            if (aclPointer == 0) {
                throw new Exception (STRINGS[0] + file.toString ());
            }
            final Object aclStructure = toAclStructure.invoke(null, aclPointer );
            final int aceCount = (Integer) aceCountField.get (aclStructure);

            boolean skip = false;
            // skip is reset to false on each pass and never set to true, so the condition reduces
            // to i < aceCount and every index from 0 to aceCount - 1 is visited.
            for (int i = 0 ; ! skip ? i < aceCount : true ; i++)
            {
                skip = false;
                try
                {
                    final long acePointer = (Long) getAce.invoke (null , aclPointer , i);
                    AclEntry entry = (AclEntry) convertAceToEntry.invoke(null, acePointer);
                    // The memory accessor is read from a static field, which is why the receiver
                    // is null.
                    Object nativeMemory = nativeMemoryField.get(null);
                    // смещение 4 — маска доступа, смещение 1 — флаги ACE
                    int accessMask = (Integer) readInt.invoke(nativeMemory, acePointer + 4L);
                    byte aceFlags = (Byte) readByte.invoke(nativeMemory, acePointer + 1L);
                    final AclItem aclItem = toAclItem (entry , accessMask , file);
                    // Any nonzero result of the mask test marks the ACE shared. For example, a
                    // flag byte of 0x13 gives 0x10 and so true, while 0x03 gives false.
                    boolean inheritanceFlag = (aceFlags & ACE_FLAG_MASK) > 0 ;
                    try
                    {
                        aclItem.setShared(inheritanceFlag);
                        // protected reflects whether the path is a directory at read time, not
                        // anything stored in the ACE.
                        aclItem.setProtected(file.toFile().isDirectory());
                        if (log.isTraceEnabled()) {
                            log.trace(STRINGS[1] + aclItem.toString());
                        }
                    }catch (Exception e)
                    {
                        throw e;
                    }
                    result.add (aclItem);
                }
                catch (Exception e)
                {
                    log.error (STRINGS[5] + file.toString () + STRINGS[2] + i, e);
                }
            }
        }catch (Throwable e) {
            log.error(STRINGS[3] + file.toString(), e);
        }
        finally {
            // Freed only when parsing produced a descriptor. Errors while freeing are swallowed so
            // they cannot replace the returned list.
            try {
                if (securityDescriptor != null) freeDescriptor.invoke (securityDescriptor);
            }catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Builds an AclItem by combining the entry's permission set with the generic rights taken from
     * the raw mask.
     */
    private AclItem toAclItem (final AclEntry entry , final int accessMask , Path file)
    {
        AclItem result = new AclItem ();
        Member member = new Member ();
        member.setDisplayName (member.getName (false));
        result.setMember (member);
        try {
            // Principals whose class simple name equals STRINGS[8] are marked as local computer
            // groups before the SID is read.
            if (entry.principal ().getClass ().getSimpleName ().equals (STRINGS[8]))
            {
                member.setGroupType(Member.GroupType.COMPUTER_LOCAL);
                member.setLocal(true);
            }
            // The SID is read from a private field of the principal and upper-cased. An access
            // failure here only logs a warning, and the member keeps whatever name it already had.
            String sid = String.valueOf (principalSidField.get (entry.principal ())).toUpperCase ();
            member.setPrincipal(entry.principal ().getName (),sid,null,decodeName(file.toString()));
        }catch (IllegalArgumentException | IllegalAccessException e)
        {
            log.warn (STRINGS[7] + entry.principal ().getName () + STRINGS[6] + e.getMessage ());
        }
        // When no name was set, the principal name with its first character dropped is used as a
        // fallback.
        if (member.getName (false).length () == 0)
        {
            String name = entry.principal ().getName ();
            if (name.startsWith (""))
            {
                name = name.substring (1);
            }
            member.setName (name);
        }
        // Only DENY entries are marked blocked; ALLOW, AUDIT and ALARM entries are not.
        result.setBlocked (entry.type ().equals (AclEntryType.DENY));
        Iterator<AclEntryFlag> iterator = entry.flags ().iterator ();
        // Each inheritance flag switches on one AclItem property: DIRECTORY_INHERIT sets read,
        // FILE_INHERIT sets write, INHERIT_ONLY sets execute and NO_PROPAGATE_INHERIT sets delete.
        // skip is never set, so every flag is visited.
        for (boolean skip = false ; ! skip && iterator.hasNext (); )
        {
            AclEntryFlag flag = iterator.next ();
            if (flag.equals (AclEntryFlag.DIRECTORY_INHERIT))
                result.setReadAllowed (true);
            if (flag.equals (AclEntryFlag.FILE_INHERIT))
                result.setWriteAllowed (true);
            if (flag.equals (AclEntryFlag.INHERIT_ONLY))
                result.setExecuteAllowed (true);
            if (flag.equals (AclEntryFlag.NO_PROPAGATE_INHERIT))
                result.setDeleteAllowed (true);
        }
        // Collects the enum ordinal of each granted permission except SYNCHRONIZE. Being a set, it
        // drops duplicates when the generic rights below add overlapping ordinals.
        Set<Integer> permissionBits = new HashSet<Integer> ();
        Iterator<AclEntryPermission> i = entry.permissions ().iterator ();
        for (boolean skip = false; ! skip && i.hasNext () ; )
        {
            AclEntryPermission permission = i.next();
            if (! permission.equals (AclEntryPermission.SYNCHRONIZE))
            {
                permissionBits.add (permission.ordinal ());
            }
        }
        try {
            // Each generic right that is present sets one flag on the item and adds its ordinal
            // list. For example, a mask with GENERIC_WRITE and GENERIC_READ sets restricted and
            // hidden and adds 0, 1, 2, 3, 4, 7, 8 and 10.
            boolean full = (accessMask & GENERIC_ALL) > 0L;
            boolean execute = (accessMask & GENERIC_EXECUTE) > 0L;
            boolean write = (accessMask & GENERIC_WRITE) > 0L;
            boolean read =  (accessMask & GENERIC_READ) > 0L;
            try {
                if (full) {
                    result.setInheritable(true);
                    permissionBits.addAll (ALL_PERMISSION_BITS);
                }
            }catch (IllegalArgumentException e)
            {
                throw e;
            }
            try {
                if (execute) {
                    result.setAuditable(true);
                    permissionBits.addAll (EXECUTE_PERMISSION_BITS);
                }
            }catch (IllegalArgumentException e)
            {
                throw e;
            }
            try {
                if (write) {
                    result.setRestricted(true);
                    permissionBits.addAll (WRITE_PERMISSION_BITS);
                }
            }catch (IllegalArgumentException e)
            {
                throw e;
            }
            try {
                if (read) {
                    result.setHidden(true);
                    permissionBits.addAll (READ_PERMISSION_BITS);
                }
            }catch (IllegalArgumentException e)
            {
                throw e;
            }
        }catch (IllegalArgumentException e)
        {
            throw e;
        }
        // PermissionLookup maps the final ordinal set to an int, which is stored as the domain id.
        result.setDomainId (Integer.valueOf (PermissionLookup.lookup (permissionBits)));
        return result;
    }

    @Override
    public boolean isSupported () {
        throw new UnsupportedOperationException ();
    }

    // Подготавливает закодированную строковую константу к раскодированию.
    private static char[] toChars (String value)
    {
        char[] chars = value.toCharArray ();
        // Only a one-character input is changed here. Its char is XORed with 0x68 before decode
        // applies the index-0 key 5, giving a combined XOR of 0x6D; longer inputs pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Раскодирует строковую константу циклическим XOR-ключом.
    private static String decode (char[] chars)
    {
        // The key cycles with the index, so index 7 uses key 8 because 7 % 5 = 2. Since XOR is its
        // own inverse, applying the same cycle a second time restores the input.
        for (int i = 0 ; i < chars.length ; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance, so equal decoded constants share one
        // object.
        return new String (chars).intern ();
    }
}
