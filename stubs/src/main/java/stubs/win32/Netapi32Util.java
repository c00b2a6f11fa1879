// Stand-in for JNA's com.sun.jna.platform.win32.Netapi32Util (local groups of a computer), for hosts that are
// not Windows, plus the member listing (NetLocalGroupGetMembers) the program calls, which JNA does not wrap.
// It answers for this machine only (null, "localhost", its own names and addresses): the local groups are the
// groups of /etc/group, their members the users listed there and the users whose primary group it is, named
// COMPUTER\\name with the SID S-1-22-1-<uid>. Any other server gives ERROR_BAD_NETPATH.
package stubs.win32;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Netapi32Util {

    public static class Group {
        public String name;
    }

    public static class LocalGroup extends Group {
        public String comment;
    }

    /** A member of a local group: its DOMAIN\name, SID and account type. */
    public static class LocalGroupMember {

        /** The account type of a member (the values of Windows' SID_NAME_USE). */
        public enum SID_NAME_USE {
            SidTypeUser, SidTypeGroup, SidTypeDomain, SidTypeAlias, SidTypeWellKnownGroup, SidTypeDeletedAccount,
            SidTypeInvalid, SidTypeUnknown, SidTypeComputer, SidTypeLabel
        }

        private final String name;
        private final String sid;
        private final SID_NAME_USE sidType;

        public LocalGroupMember(String name, String sid, SID_NAME_USE sidType) {
            this.name = name;
            this.sid = sid;
            this.sidType = sidType;
        }

        public String getName() {
            return name;
        }

        public String getSid() {
            return sid;
        }

        public SID_NAME_USE getSidType() {
            return sidType;
        }

        @Override
        public String toString() {
            return name + " (" + sid + ", " + sidType + ")";
        }
    }

    private Netapi32Util() {
    }

    public static LocalGroup[] getLocalGroups(String serverName) {
        LocalAccounts.checkServer(serverName);
        List<LocalGroup> groups = new ArrayList<>();
        for (LocalAccounts.Account account : LocalAccounts.groups().values()) {
            LocalGroup group = new LocalGroup();
            group.name = account.name;
            group.comment = account.comment;
            groups.add(group);
        }
        return groups.toArray(new LocalGroup[0]);
    }

    public static List<LocalGroupMember> getLocalGroupMembers(String groupName, String serverName) {
        LocalAccounts.checkServer(serverName);
        String name = groupName.substring(groupName.lastIndexOf('\\') + 1);
        LocalAccounts.Account group = null;
        for (LocalAccounts.Account account : LocalAccounts.groups().values()) {
            if (account.name.equalsIgnoreCase(name)) {
                group = account;
                break;
            }
        }
        if (group == null) {
            throw new Win32Exception(LocalAccounts.NERR_GROUP_NOT_FOUND, "The group name could not be found: "
                    + groupName);
        }
        Map<Integer, LocalAccounts.Account> users = LocalAccounts.users();
        Set<String> names = new LinkedHashSet<>(group.members);
        for (LocalAccounts.Account user : users.values()) {
            if (user.primaryGroup == group.id) {
                names.add(user.name);
            }
        }
        String domain = LocalAccounts.computerName();
        List<LocalGroupMember> members = new ArrayList<>();
        for (String member : names) {
            LocalGroupMember found = null;
            for (LocalAccounts.Account user : users.values()) {
                if (user.name.equals(member)) {
                    found = new LocalGroupMember(domain + "\\" + member, LocalAccounts.userSid(user.id),
                            LocalGroupMember.SID_NAME_USE.SidTypeUser);
                    break;
                }
            }
            members.add(found != null ? found
                    : new LocalGroupMember(domain + "\\" + member, null, LocalGroupMember.SID_NAME_USE.SidTypeUnknown));
        }
        return members;
    }
}
