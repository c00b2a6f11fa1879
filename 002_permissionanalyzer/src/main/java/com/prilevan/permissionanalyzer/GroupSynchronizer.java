/*
 * Copies a host's local groups and their members into the permission database. It lists the host's
 * local groups through Netapi32Util, finds each group in MemberCache or stores it, then walks its
 * members, resolving each one's domain through DomainCache and storing any member not yet cached.
 * It records a Membership linking each group to each stored member. The static counters are shared
 * by all calls: they are reset at the start of every sync, and the getters read them afterwards.
 * Progress and status go to the ScanEventListener, which can end the scan early.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import stubs.win32.Netapi32Util;
import stubs.win32.Netapi32Util.LocalGroupMember;
import stubs.win32.Netapi32Util.LocalGroupMember.SID_NAME_USE;
import stubs.win32.Win32Exception;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSynchronizer {

    /**
     * Static logger shared by every call; trace output is guarded by isTraceEnabled so the
     * messages are only built when trace logging is on.
     */
    private static Logger log = LoggerFactory.getLogger(GroupSynchronizer.class.toString());
    /**
     * Counts the host's enumerated groups plus newly stored members that are groups; read through
     * getGroupCount after a sync.
     */
    private static int groupCount = 0;
    private static int memberCount = 0;

    /**
     * pass in a host name
     *
     * @param hostName
     */
    public static void syncLocalGroups(String hostName, ScanEventListener listener) throws DBException, Settings {
        log.debug(messages[14] + hostName);
        try {
            // Reset here so the counts and the summary log describe only this host.
            groupCount = 0;
            memberCount = 0;
            listener.setStatusMessage(messages[0] + hostName);

            for (Netapi32Util.LocalGroup group : Netapi32Util.getLocalGroups(hostName)) {

                // Counted before the stop check, so a group is included even if the scan returns
                // right after.
                groupCount++;
                // check for the stop flag
                if (listener.isRunning()) {
                    return;
                }

                if (log.isTraceEnabled()) {
                    log.trace(messages[7] + group.name);
                }
                // add the group into the database first
                // qualify the group name with the host name
                String groupName = null;
                if (group.name.contains("")) {
                    groupName = group.name;
                } else {
                    groupName = hostName + "" + group.name;
                }

                Member hostGroup = new Member(groupName);
                // The cache lookup replaces the freshly built Member, which is only used to derive
                // the cache key (name without domain, and domain id).
                hostGroup = com.prilevan.permissionanalyzer.data.util.MemberCache.find(hostGroup.getName(false), hostGroup.getDomainId());
                // Only a cache miss creates and saves the group, so a group that is already known
                // is not written again.
                if (hostGroup == null) {
                    hostGroup = new Member(groupName);
                    hostGroup.setGroupType(Member.GroupType.COMPUTER_LOCAL);
                    hostGroup.setGroup(true);
                    hostGroup.setDisplayName(hostGroup.getName(false));
                    hostGroup.setCreatedAt(AclReader2.getCreatedAt(hostGroup.getName(false)));
                    hostGroup.save();
                    // the scan stops when the group could not be stored
                    if (hostGroup.getId() == null) {
                        // The break leaves the outer group loop, so the remaining groups are
                        // skipped, but the summary log still runs.
                        break;
                    }
                    com.prilevan.permissionanalyzer.data.util.MemberCache.add(hostGroup);
                    // Progress is reported only for newly stored groups; cached groups add
                    // nothing.
                    listener.setCompletedCount(1);
                }
                listener.setStatusMessage(messages[13] + group.name + messages[1] + hostName);

                List<LocalGroupMember> members = null;
                try {
                    members = Netapi32Util.getLocalGroupMembers(group.name, hostName);
                }
                catch (Win32Exception ex) {
                    // A result code of zero is dropped without logging; either way this group's
                    // members are skipped and the scan moves to the next group.
                    if (ex.getHR().intValue() != 0) {
                        log.error(messages[8] + group.name + messages[5] + hostName, ex);
                    }
                    continue;
                }
                for (LocalGroupMember member : members) {
                    // check for the stop flag
                    if (listener.isRunning()) {
                        return;
                    }

                    if (log.isTraceEnabled()) {
                        log.trace(messages[9] + member.getName());
                    }
                    String memberName = null;
                    // Both branches below overwrite this default.
                    Integer memberDomain = 0;
                    // split a DOMAIN\USER_ID name into domain and user
                    if (member.getName().contains("")) {
                        memberName = member.getName().substring(member.getName().indexOf("") + 1);
                        memberDomain = DomainCache.getDomainId(member.getName().substring(0, member.getName().indexOf("")));
                    } else {
                        memberName = member.getName();
                        // Members without a qualified name take the domain of the upper-cased host
                        // name, so "srv01" is looked up as "SRV01".
                        memberDomain = DomainCache.getDomainId(hostName.toUpperCase());
                    }

                    // A cache hit skips the whole creation branch, and the member is still linked
                    // to the group further down.
                    Member groupMember = com.prilevan.permissionanalyzer.data.util.MemberCache.find(memberName, memberDomain);
                    if (groupMember == null) {
                        groupMember = new Member(memberName);
                        groupMember.setDomainId(memberDomain);
                        groupMember.setDisplayName(groupMember.getName(false));
                        // Groups, well-known groups and aliases become GLOBAL groups. Users get
                        // COMPUTER_LOCAL and are not flagged as groups. Unknown or invalid SIDs
                        // are logged as errors, deleted accounts and every other type are traced,
                        // and in all three of those cases the member is skipped with no save and
                        // no membership.
                        if (member.getSidType().equals(SID_NAME_USE.SidTypeGroup)
                                || member.getSidType().equals(SID_NAME_USE.SidTypeWellKnownGroup)
                                || member.getSidType().equals(SID_NAME_USE.SidTypeAlias)) {
                            groupMember.setGroup(true);
                            groupMember.setGroupType(Member.GroupType.GLOBAL);
                        } else if (member.getSidType().equals(SID_NAME_USE.SidTypeUser)) {
                            groupMember.setGroupType(Member.GroupType.COMPUTER_LOCAL);
                        } else if (member.getSidType().equals(SID_NAME_USE.SidTypeUnknown)
                                || member.getSidType().equals(SID_NAME_USE.SidTypeInvalid)) {
                            // unresolvable SID
                            log.error(MessageFormat.format(messages[10], member.getSid(),
                                    member.getName(), group.name, hostName));
                            continue;
                        } else if (member.getSidType().equals(SID_NAME_USE.SidTypeDeletedAccount)) {
                            if (log.isTraceEnabled()) {
                                log.trace(messages[12] + member.getName());
                            }
                            continue;
                        } else {
                            if (log.isTraceEnabled()) {
                                log.trace(messages[2] + member.getName() + messages[11] + member.getSidType());
                            }
                            continue;
                        }

                        groupMember.save();
                        // Only members that received an id on save are cached, so a failed save is
                        // retried the next time the same member appears.
                        if (groupMember.getId() != null) {
                            com.prilevan.permissionanalyzer.data.util.MemberCache.add(groupMember);
                        }

                        // Group members add to the completed count and groupCount; users add to
                        // the total count and memberCount. This runs even if the save did not
                        // produce an id.
                        if (groupMember.isGroup()) {
                            listener.setCompletedCount(1);
                            groupCount++;
                        } else {
                            listener.setTotalCount(1);
                            memberCount++;
                        }
                    } else {
                        if (log.isTraceEnabled()) {
                            log.trace(messages[4] + member.getName());
                        }
                    }
                    // add the member to the host group
                    if (groupMember != null && groupMember.getId() != null) {
                        new Membership(hostGroup.getId(), groupMember.getId()).save();
                    }
                }
            }
            // Passes the host, groupCount and memberCount to MessageFormat as arguments 0, 1 and
            // 2.
            log.info(MessageFormat.format(messages[3], hostName, groupCount, memberCount));
        } catch (Win32Exception ex) {
            log.error(messages[6] + hostName, ex);
            // Only failures outside the per-group member lookup reach here, such as listing the
            // groups; they are rethrown as Settings with the same message and cause.
            throw new Settings(ex.getMessage(), ex);
        }
    }

    /**
     * The args are ignored. It prints the local host name to standard output, or a stack trace if
     * the name cannot be resolved.
     */
    public static void printHostName(String args[]) {
        try {
            // Get the InetAddress for the local host
            InetAddress addr = InetAddress.getLocalHost();

            System.out.println(addr.getHostName());

        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @return the groupCount
     */
    public static int getGroupCount() {
        return groupCount;
    }

    /**
     * @return the memberCount
     */
    public static int getMemberCount() {
        return memberCount;
    }


    /**
     * Log and status texts, built once during class initialisation and used by their index in the
     * methods above.
     */
    private static final String messages[] = {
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

    /**
     * Converts the value to a char array; a one-character value has its single char XORed with 'I'
     * first.
     */
    private static char[] prepareChars(String value) {
        char[] tmp = value.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char)(tmp[0] ^ 'I');
        }
        return tmp;
    }

    @SuppressWarnings("unused")
    private static String decode(char[] x) {
        // Decodes the array in place: each char is XORed with one of five key chars chosen by its
        // index modulo 5, so indices 0 and 5 share a key. When the index reaches the length, it
        // returns the interned string.
        int h = x.length;
        for (int i = 0;; i++) {
            if (h <= i) {
                return new String(x).intern();
            }
            char[] cArr = x;
            cArr[i] = (char)(cArr[i] ^ ((char)(i % 5 != 0 ? i % 5 != 3 ? i % 5 != 2 ? i % 5 != 1 ? 'I' : 'i' : '&' : 'G' : '\u0015')));
        }
    }

}
