// Stand-in for JNA's com.sun.jna.platform.win32.Advapi32Util (file security and account lookup), for hosts that
// are not Windows. It answers from this machine's real files and accounts: a file's security descriptor holds
// its owner (S-1-22-1-<uid>) and group (S-1-22-2-<gid>), and a DACL with one allow entry each for the owner, the
// group and Everyone, built from the mode bits (r, w, x as the matching Windows file rights). Writing a
// descriptor back sets the mode bits (and owner/group) of the real file. A UNC path (\\host\share\dir) is read
// from the share's server over SMB (see ShareFiles). A group is named as Netapi32Util names the local groups (its
// bare name, no domain), a user as COMPUTER\name, as Netapi32Util names the members. Only the members the program
// calls.
package stubs.win32;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike JNA, whose calls reach the Windows security API, every answer here comes from POSIX
 * attributes, the local account files or a share's server: getSACL is ignored and no descriptor
 * carries a SACL, and when writing only the owner, group and DACL flags act, while the SACL and
 * protected-status flags change nothing.
 */
public final class Advapi32Util {

    private static final int READ_FILE = WinNT.FILE_READ_DATA | WinNT.FILE_READ_EA | WinNT.FILE_READ_ATTRIBUTES;
    private static final int WRITE_FILE = WinNT.FILE_WRITE_DATA | WinNT.FILE_APPEND_DATA | WinNT.FILE_WRITE_EA
            | WinNT.FILE_WRITE_ATTRIBUTES;
    private static final int WRITE_DIRECTORY = WRITE_FILE | WinNT.FILE_DELETE_CHILD;
    private static final int ALWAYS = WinNT.READ_CONTROL | WinNT.SYNCHRONIZE;

    /** The accounts that share servers named, by SID, for the SIDs that are no account of this machine. */
    private static final Map<String, Account> SERVER_ACCOUNTS = new ConcurrentHashMap<>();

    /** An account found for a SID, as JNA's Advapi32Util.Account. */
    public static class Account {
        public String name;
        public String domain;
        public byte[] sid;
        public String sidString;
        public int accountType;
        public String fqn;
    }

    private Advapi32Util() {
    }

    public static WinNT.SECURITY_DESCRIPTOR_RELATIVE getFileSecurityDescriptor(File file, boolean getSACL) {
        if (ShareFiles.isShare(file.getPath())) {
            return ShareFiles.getFileSecurityDescriptor(file);
        }
        Path path = file.toPath();
        try {
            int mode = (Integer) Files.getAttribute(path, "unix:mode");
            int uid = (Integer) Files.getAttribute(path, "unix:uid");
            int gid = (Integer) Files.getAttribute(path, "unix:gid");
            boolean directory = Files.isDirectory(path);
            WinNT.PSID owner = new WinNT.PSID(LocalAccounts.userSid(uid));
            WinNT.PSID group = new WinNT.PSID(LocalAccounts.groupSid(gid));
            List<WinNT.ACCESS_ACEStructure> aces = new ArrayList<>();
            aces.add(new WinNT.ACCESS_ALLOWED_ACE((byte) 0,
                    toMask((mode >> 6) & 7, directory) | WinNT.WRITE_DAC | ALWAYS, owner));
            if (((mode >> 3) & 7) != 0) {
                aces.add(new WinNT.ACCESS_ALLOWED_ACE((byte) 0, toMask((mode >> 3) & 7, directory) | ALWAYS, group));
            }
            if ((mode & 7) != 0) {
                aces.add(new WinNT.ACCESS_ALLOWED_ACE((byte) 0, toMask(mode & 7, directory) | ALWAYS,
                        new WinNT.PSID(LocalAccounts.EVERYONE_SID)));
            }
            return new WinNT.SECURITY_DESCRIPTOR_RELATIVE((short) (WinNT.SE_DACL_PRESENT | WinNT.SE_SELF_RELATIVE),
                    owner, group, new WinNT.ACL(aces));
        } catch (NoSuchFileException e) {
            throw new Win32Exception(LocalAccounts.ERROR_FILE_NOT_FOUND,
                    "The system cannot find the file specified: " + file);
        } catch (AccessDeniedException e) {
            throw new Win32Exception(LocalAccounts.ERROR_ACCESS_DENIED, "Access is denied: " + file);
        } catch (IOException | UnsupportedOperationException e) {
            throw new Win32Exception(LocalAccounts.ERROR_NOT_SUPPORTED, e.getMessage());
        }
    }

    public static void setFileSecurityDescriptor(File file, WinNT.SECURITY_DESCRIPTOR_RELATIVE sd, boolean setOwner,
            boolean setGroup, boolean setDACL, boolean setSACL, boolean setDACLProtectedStatus,
            boolean setSACLProtectedStatus) {
        Path path = file.toPath();
        try {
            if (setOwner && sd.getOwner() != null) {
                Files.setAttribute(path, "unix:uid", idOf(sd.getOwner(), LocalAccounts.USER_SID_PREFIX));
            }
            if (setGroup && sd.getGroup() != null) {
                Files.setAttribute(path, "unix:gid", idOf(sd.getGroup(), LocalAccounts.GROUP_SID_PREFIX));
            }
            if (setDACL && sd.getDiscretionaryACL() != null) {
                String ownerSid = LocalAccounts.userSid((Integer) Files.getAttribute(path, "unix:uid"));
                String groupSid = LocalAccounts.groupSid((Integer) Files.getAttribute(path, "unix:gid"));
                int[] allowed = new int[3];
                int[] denied = new int[3];
                for (WinNT.ACCESS_ACEStructure ace : sd.getDiscretionaryACL().entries()) {
                    String sid = ace.getSidString();
                    int who = sid.equals(ownerSid) ? 0 : sid.equals(groupSid) ? 1
                            : sid.equals(LocalAccounts.EVERYONE_SID) ? 2 : -1;
                    // Windows keeps an entry for any SID in a DACL; here an entry for anyone but
                    // the file's current owner, its group or Everyone fails with
                    // ERROR_NOT_SUPPORTED, since only three rwx triplets can hold it.
                    if (who == -1) {
                        throw new Win32Exception(LocalAccounts.ERROR_NOT_SUPPORTED,
                                "An entry for " + sid + " cannot be kept in the mode bits of " + file);
                    }
                    if ((ace.AceFlags & WinNT.INHERIT_ONLY_ACE) == 0) {
                        if (ace instanceof WinNT.ACCESS_DENIED_ACE) {
                            denied[who] |= toBits(ace.Mask);
                        } else {
                            allowed[who] |= toBits(ace.Mask);
                        }
                    }
                }
                Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
                PosixFilePermission[] all = PosixFilePermission.values();
                for (int who = 0; who < 3; who++) {
                    // Windows checks entries in order, so an allow ahead of a deny wins; here any
                    // deny clears its bit whatever the order, e.g. group allow rw plus deny w
                    // gives r--.
                    int bits = allowed[who] & ~denied[who];
                    for (int b = 0; b < 3; b++) {
                        if ((bits & (4 >> b)) != 0) {
                            permissions.add(all[who * 3 + b]);
                        }
                    }
                }
                Files.setPosixFilePermissions(path, permissions);
            }
        } catch (NoSuchFileException e) {
            throw new Win32Exception(LocalAccounts.ERROR_FILE_NOT_FOUND,
                    "The system cannot find the file specified: " + file);
        } catch (IOException e) {
            throw new Win32Exception(LocalAccounts.ERROR_ACCESS_DENIED, "Access is denied: " + file);
        }
    }

    public static Account getAccountBySid(WinNT.PSID sid) {
        String sidString = sid.getSidString();
        Account account = new Account();
        account.sidString = sidString;
        if (sidString.equals(LocalAccounts.EVERYONE_SID)) {
            account.name = LocalAccounts.EVERYONE_NAME;
            account.domain = "";
            account.accountType = WinNT.SID_NAME_USE.SidTypeWellKnownGroup;
            account.fqn = account.name;
            return account;
        }
        LocalAccounts.Account found = null;
        if (sidString.startsWith(LocalAccounts.USER_SID_PREFIX)) {
            found = LocalAccounts.users().get(idOf(sid, LocalAccounts.USER_SID_PREFIX));
            account.accountType = WinNT.SID_NAME_USE.SidTypeUser;
        } else if (sidString.startsWith(LocalAccounts.GROUP_SID_PREFIX)) {
            found = LocalAccounts.groups().get(idOf(sid, LocalAccounts.GROUP_SID_PREFIX));
            account.accountType = WinNT.SID_NAME_USE.SidTypeAlias;
        }
        if (found == null && SERVER_ACCOUNTS.containsKey(sidString)) {
            // Unlike Windows, a SID of a share's server resolves only after
            // getFileSecurityDescriptor has read that share and kept the name it gave.
            return SERVER_ACCOUNTS.get(sidString);
        }
        if (found == null) {
            throw new Win32Exception(LocalAccounts.ERROR_NONE_MAPPED,
                    "No mapping between account names and security IDs was done: " + sidString);
        }
        account.name = found.name;
        // Windows gives a local group its computer or BUILTIN as domain; here a group's domain is
        // empty, so its fqn is the bare name.
        account.domain = account.accountType == WinNT.SID_NAME_USE.SidTypeUser ? LocalAccounts.computerName() : "";
        account.fqn = account.domain.isEmpty() ? account.name : account.domain + "\\" + account.name;
        return account;
    }

    /** Keeps the name a share's server gave a SID in an access entry (the SID types of SID_NAME_USE). */
    static void nameFromServer(String sidString, String name, String domain, int accountType) {
        if (name != null && !name.isEmpty() && !name.equals(sidString)) {
            Account account = new Account();
            account.sidString = sidString;
            account.name = name;
            account.domain = domain == null ? "" : domain;
            account.accountType = accountType;
            account.fqn = account.domain.isEmpty() ? name : account.domain + "\\" + name;
            SERVER_ACCOUNTS.put(sidString, account);
        }
    }

    private static int toMask(int rwx, boolean directory) {
        int mask = 0;
        if ((rwx & 4) != 0) {
            mask |= READ_FILE;
        }
        if ((rwx & 2) != 0) {
            mask |= directory ? WRITE_DIRECTORY : WRITE_FILE;
        }
        if ((rwx & 1) != 0) {
            mask |= WinNT.FILE_EXECUTE;
        }
        return mask;
    }

    private static int toBits(int mask) {
        int bits = 0;
        if ((mask & (WinNT.FILE_READ_DATA | WinNT.GENERIC_READ | WinNT.GENERIC_ALL)) != 0) {
            bits |= 4;
        }
        if ((mask & (WinNT.FILE_WRITE_DATA | WinNT.GENERIC_WRITE | WinNT.GENERIC_ALL)) != 0) {
            bits |= 2;
        }
        if ((mask & (WinNT.FILE_EXECUTE | WinNT.GENERIC_EXECUTE | WinNT.GENERIC_ALL)) != 0) {
            bits |= 1;
        }
        return bits;
    }

    private static int idOf(WinNT.PSID sid, String prefix) {
        String s = sid.getSidString();
        if (!s.startsWith(prefix)) {
            throw new Win32Exception(LocalAccounts.ERROR_NONE_MAPPED, "Not a local account of this machine: " + s);
        }
        return Integer.parseInt(s.substring(prefix.length()));
    }
}
