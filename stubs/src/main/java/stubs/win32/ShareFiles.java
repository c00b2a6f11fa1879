// Stand-in for what Windows gives the program for a UNC path (\\host\share\dir): java.nio.file.Files and the file
// security calls reach the share natively there. Here such a path is reached over SMB with jcifs
// (smb://host/share/dir/) with jcifs' default account (the jcifs.smb.client.username/password/domain properties),
// else anonymously: the listing and the access entries are what the server answers (SmbFile.listFiles(),
// getSecurity()). Any other path goes to java.nio.file.Files as it is.
package stubs.win32;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jcifs.smb.ACE;
import jcifs.smb.NtStatus;
import jcifs.smb.SID;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public final class ShareFiles {

    private ShareFiles() {
    }

    static boolean isShare(String path) {
        return path.startsWith("\\\\");
    }

    /** The SMB file of a UNC path (a walked path may hold "/" below its root). */
    private static SmbFile smbFile(String path, boolean directory) throws IOException {
        String url = "smb:" + path.replace('\\', '/');
        return new SmbFile(directory && !url.endsWith("/") ? url + "/" : url);
    }

    public static boolean exists(Path path) {
        if (!isShare(path.toString())) {
            return Files.exists(path);
        }
        try {
            return smbFile(path.toString(), false).exists();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isDirectory(Path path) {
        return isDirectory(path.toFile());
    }

    public static boolean isDirectory(File file) {
        if (!isShare(file.getPath())) {
            return file.isDirectory();
        }
        try {
            return smbFile(file.getPath(), false).isDirectory();
        } catch (IOException e) {
            return false;
        }
    }

    /** As Files.walkFileTree; a share's tree is listed by its server. */
    public static Path walkFileTree(Path start, Set<FileVisitOption> options, int maxDepth,
            FileVisitor<? super Path> visitor) throws IOException {
        if (!isShare(start.toString())) {
            return Files.walkFileTree(start, options, maxDepth, visitor);
        }
        SmbFile root = smbFile(start.toString(), true);
        try {
            walk(start, root, new Attributes(root), 0, maxDepth, visitor);
        } catch (SmbException e) {
            visitor.visitFileFailed(start, e);
        }
        return start;
    }

    private static FileVisitResult walk(Path path, SmbFile file, BasicFileAttributes attrs, int depth, int maxDepth,
            FileVisitor<? super Path> visitor) throws IOException {
        if (!attrs.isDirectory() || depth >= maxDepth) {
            return visitor.visitFile(path, attrs);
        }
        FileVisitResult result = visitor.preVisitDirectory(path, attrs);
        if (result != FileVisitResult.CONTINUE) {
            return result == FileVisitResult.SKIP_SUBTREE ? FileVisitResult.CONTINUE : result;
        }
        SmbFile[] children;
        try {
            children = file.listFiles();
        } catch (SmbException e) {
            return visitor.postVisitDirectory(path, e);
        }
        for (SmbFile child : children) {
            String name = child.getName();
            Path childPath = path.resolve(name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
            try {
                result = walk(childPath, child, new Attributes(child), depth + 1, maxDepth, visitor);
            } catch (SmbException e) {
                result = visitor.visitFileFailed(childPath, e);
            }
            if (result == FileVisitResult.TERMINATE) {
                return result;
            }
            if (result == FileVisitResult.SKIP_SIBLINGS) {
                break;
            }
        }
        return visitor.postVisitDirectory(path, null);
    }

    /**
     * The security descriptor of a file on a share: the access entries its server answers, their SIDs with the
     * names the server gives them. The owner is not read (jcifs asks for the access list only).
     */
    static WinNT.SECURITY_DESCRIPTOR_RELATIVE getFileSecurityDescriptor(File file) {
        try {
            List<WinNT.ACCESS_ACEStructure> aces = new ArrayList<>();
            for (ACE ace : smbFile(file.getPath(), false).getSecurity(true)) {
                SID sid = ace.getSID();
                Advapi32Util.nameFromServer(sid.toString(), sid.getAccountName(), sid.getDomainName(), sid.getType());
                WinNT.PSID psid = new WinNT.PSID(sid.toString());
                aces.add(ace.isAllow() ? new WinNT.ACCESS_ALLOWED_ACE((byte) ace.getFlags(), ace.getAccessMask(), psid)
                        : new WinNT.ACCESS_DENIED_ACE((byte) ace.getFlags(), ace.getAccessMask(), psid));
            }
            return new WinNT.SECURITY_DESCRIPTOR_RELATIVE((short) (WinNT.SE_DACL_PRESENT | WinNT.SE_SELF_RELATIVE),
                    null, null, new WinNT.ACL(aces));
        } catch (SmbException e) {
            if (e.getNtStatus() == NtStatus.NT_STATUS_OBJECT_NAME_NOT_FOUND
                    || e.getNtStatus() == NtStatus.NT_STATUS_OBJECT_PATH_NOT_FOUND) {
                throw new Win32Exception(LocalAccounts.ERROR_FILE_NOT_FOUND,
                        "The system cannot find the file specified: " + file);
            }
            if (e.getNtStatus() == NtStatus.NT_STATUS_ACCESS_DENIED) {
                throw new Win32Exception(LocalAccounts.ERROR_ACCESS_DENIED, "Access is denied: " + file);
            }
            throw new Win32Exception(LocalAccounts.ERROR_BAD_NETPATH, e.getMessage());
        } catch (IOException e) {
            throw new Win32Exception(LocalAccounts.ERROR_BAD_NETPATH, e.getMessage());
        }
    }

    /** The attributes of a listed SMB file, as the walk's visitor reads them. */
    private static final class Attributes implements BasicFileAttributes {
        private final boolean directory;
        private final long size;
        private final FileTime modified;
        private final FileTime created;

        Attributes(SmbFile file) throws SmbException {
            directory = file.isDirectory();
            size = file.length();
            modified = FileTime.fromMillis(file.lastModified());
            created = FileTime.fromMillis(file.createTime());
        }

        @Override
        public FileTime lastModifiedTime() {
            return modified;
        }

        @Override
        public FileTime lastAccessTime() {
            return modified;
        }

        @Override
        public FileTime creationTime() {
            return created;
        }

        @Override
        public boolean isRegularFile() {
            return !directory;
        }

        @Override
        public boolean isDirectory() {
            return directory;
        }

        @Override
        public boolean isSymbolicLink() {
            return false;
        }

        @Override
        public boolean isOther() {
            return false;
        }

        @Override
        public long size() {
            return size;
        }

        @Override
        public Object fileKey() {
            return null;
        }
    }
}
