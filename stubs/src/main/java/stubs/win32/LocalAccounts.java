// Part of the Windows security stand-in (see WinNT): this machine's real accounts, read from /etc/passwd and
// /etc/group. Users get the SIDs S-1-22-1-<uid>, groups S-1-22-2-<gid> (the Unix SIDs Samba uses),
// "Everyone" is S-1-1-0. Users belong to the computer (the short host name in upper case); groups go by their bare
// name, as the local groups are listed, so that a user and a group of the same name stay two accounts.
package stubs.win32;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LocalAccounts {

    static final String EVERYONE_SID = "S-1-1-0";
    static final String EVERYONE_NAME = "Everyone";
    static final String USER_SID_PREFIX = "S-1-22-1-";
    static final String GROUP_SID_PREFIX = "S-1-22-2-";

    static final int ERROR_FILE_NOT_FOUND = 2;
    static final int ERROR_ACCESS_DENIED = 5;
    static final int ERROR_BAD_NETPATH = 53;
    static final int ERROR_NOT_SUPPORTED = 50;
    static final int ERROR_NONE_MAPPED = 1332;
    static final int NERR_GROUP_NOT_FOUND = 2220;

    static final class Account {
        final String name;
        final int id;
        final int primaryGroup;
        final List<String> members;
        final String comment;

        Account(String name, int id, int primaryGroup, List<String> members, String comment) {
            this.name = name;
            this.id = id;
            this.primaryGroup = primaryGroup;
            this.members = members;
            this.comment = comment;
        }
    }

    private LocalAccounts() {
    }

    /** Users by uid, in file order. */
    static Map<Integer, Account> users() {
        Map<Integer, Account> users = new LinkedHashMap<>();
        for (String[] f : read(Paths.get("/etc/passwd"))) {
            if (f.length >= 4) {
                int uid = Integer.parseInt(f[2]);
                users.putIfAbsent(uid, new Account(f[0], uid, Integer.parseInt(f[3]), Collections.emptyList(),
                        f.length > 4 ? f[4] : ""));
            }
        }
        return users;
    }

    /** Groups by gid, in file order. */
    static Map<Integer, Account> groups() {
        Map<Integer, Account> groups = new LinkedHashMap<>();
        for (String[] f : read(Paths.get("/etc/group"))) {
            if (f.length >= 3) {
                int gid = Integer.parseInt(f[2]);
                List<String> members = new ArrayList<>();
                if (f.length > 3) {
                    for (String m : f[3].split(",")) {
                        if (!m.isEmpty()) {
                            members.add(m);
                        }
                    }
                }
                groups.putIfAbsent(gid, new Account(f[0], gid, gid, members, ""));
            }
        }
        return groups;
    }

    private static List<String[]> read(Path file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split(":", -1);
                    if (fields.length >= 3 && fields[2].matches("\\d+")) {
                        rows.add(fields);
                    }
                }
            }
        } catch (IOException e) {
            throw new Win32Exception(ERROR_ACCESS_DENIED, "Cannot read " + file + ": " + e.getMessage());
        }
        return rows;
    }

    static String userSid(int uid) {
        return USER_SID_PREFIX + uid;
    }

    static String groupSid(int gid) {
        return GROUP_SID_PREFIX + gid;
    }

    /** The computer name: the short host name in upper case. */
    static String computerName() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = System.getenv().getOrDefault("HOSTNAME", "localhost");
        }
        int dot = host.indexOf('.');
        return (dot > 0 ? host.substring(0, dot) : host).toUpperCase(Locale.ROOT);
    }

    /** Whether a server name given to the NetAPI calls names this machine. */
    static boolean isThisMachine(String serverName) {
        if (serverName == null) {
            return true;
        }
        String name = serverName.trim();
        while (name.startsWith("\\")) {
            name = name.substring(1);
        }
        if (name.isEmpty() || name.equalsIgnoreCase("localhost") || name.equalsIgnoreCase(computerName())) {
            return true;
        }
        try {
            if (name.equalsIgnoreCase(InetAddress.getLocalHost().getCanonicalHostName())) {
                return true;
            }
            for (InetAddress address : InetAddress.getAllByName(name)) {
                if (address.isLoopbackAddress() || address.isAnyLocalAddress()
                        || NetworkInterface.getByInetAddress(address) != null) {
                    return true;
                }
            }
        } catch (UnknownHostException | SocketException e) {
            return false;
        }
        return false;
    }

    static void checkServer(String serverName) {
        if (!isThisMachine(serverName)) {
            throw new Win32Exception(ERROR_BAD_NETPATH, "The network path was not found: " + serverName);
        }
    }
}
