package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import stubs.win32.Advapi32Util;
import stubs.win32.WinNT;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the folders and files of a scan target with their owners and access
 * control entries. It walks a real folder tree (as the visitor of
 * Files.walkFileTree) or takes the paths of a listing one by one (from
 * FileListScanner); a path is stored below the nearest of its folders visited
 * before, or as a root.
 */
public class PathWalker implements FileVisitor<Path> {

	private static final Logger logger = LoggerFactory.getLogger(PathWalker.class);

	private final PermissionEntry entry;
	private final ScanResultsView view;
	private AclReader reader;
	private final boolean readSecurity;
	private final Map<Path, FileInfo> folders = new HashMap<>();
	private final Map<String, Member> members = new HashMap<>();
	private int found;
	private int errors;

	/**
	 * @param entry the scan target.
	 * @param reader the reader of the access control lists, or null to store
	 * no entries.
	 * @param readSecurity whether the owner and the security descriptor of
	 * each path are read from the file system.
	 * @param view the scan view that gets the log and the counts.
	 */
	public PathWalker(PermissionEntry entry, AclReader reader, boolean readSecurity, ScanResultsView view) {
		this.entry = entry;
		this.reader = reader;
		this.readSecurity = readSecurity;
		this.view = view;
	}

	public void setReader(AclReader reader) {
		this.reader = reader;
	}

	public int getFound() {
		return found;
	}

	public int getErrors() {
		return errors;
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
		return visitPath(dir, true, attrs.isSymbolicLink());
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		return visitPath(file, attrs.isDirectory(), attrs.isSymbolicLink());
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc) {
		logError("Cannot read " + file + ": " + exc, exc);
		return view.isRunning() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
		folders.remove(dir);
		if (exc != null) {
			logError("Cannot list the folder " + dir + ": " + exc, exc);
		}
		return view.isRunning() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
	}

	/**
	 * Stores a path with its owner and access control entries.
	 *
	 * @param path the path.
	 * @param isDirectory whether the path is a folder.
	 * @param symbolicLink whether the path is a link, whose entries are not read.
	 * @return TERMINATE when the scan was cancelled, else CONTINUE.
	 */
	public FileVisitResult visitPath(Path path, boolean isDirectory, boolean symbolicLink) {
		if (view.isRunning()) {
			return FileVisitResult.TERMINATE;
		}
		FileInfo parent = findParent(path);
		FileInfo fileInfo = new FileInfo();
		fileInfo.setName(parent == null || path.getFileName() == null ? path.toString()
				: path.getFileName().toString());
		if (parent != null) {
			fileInfo.setParent(parent);
			// the ids from the root down: the store appends the row's own id
			fileInfo.setSlug(parent.getSlug() + ",");
		}
		fileInfo.setDirectory(isDirectory);
		fileInfo.setFilePath(path);
		try {
			WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor = null;
			if (readSecurity && !symbolicLink) {
				descriptor = Advapi32Util.getFileSecurityDescriptor(path.toFile(), false);
				fileInfo.setHidden((descriptor.Control & WinNT.SE_DACL_PROTECTED) != 0);
				Member owner = findOwner(descriptor, path);
				if (owner != null) {
					fileInfo.setMember(owner);
				}
			}
			fileInfo.save();
			if (isDirectory) {
				folders.put(path, fileInfo);
				view.setStatus(path.toString());
			}
			if (reader != null && !symbolicLink && entry.getShared()) {
				List<AclItem> acl = reader.readAcl(path, entry.getRecursive(), fileInfo, descriptor);
				for (AclItem item : acl) {
					Member member = storeMember(item.resolveMember(false));
					if (member == null) {
						logger.warn("An access control entry of {} names no account and is not stored", path);
						continue;
					}
					item.setMember(member);
					item.setFileInfo(fileInfo);
					item.save();
				}
			}
			found++;
		} catch (Exception e) {
			logError("Cannot scan " + path + ": " + e.getMessage(), e);
		}
		view.setProgress(found, errors);
		return view.isRunning() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
	}

	private FileInfo findParent(Path path) {
		for (Path p = path.getParent(); p != null; p = p.getParent()) {
			FileInfo folder = folders.get(p);
			if (folder != null) {
				return folder;
			}
		}
		return null;
	}

	private Member findOwner(WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor, Path path) throws DBException {
		Advapi32Util.Account account;
		try {
			account = Advapi32Util.getAccountBySid(descriptor.getOwner());
		} catch (RuntimeException e) {
			logger.debug("The owner {} of {} is not known", descriptor.getOwner(), path, e);
			return null;
		}
		Member owner = new Member();
		owner.setAccount(account.name, account.sidString, account.domain, AclReader.decodeName(path.toString()));
		return storeMember(owner);
	}

	/**
	 * Finds the stored member of the same name and domain, or stores the given
	 * one; an account that could not be resolved is named by its SID.
	 */
	private Member storeMember(Member member) throws DBException {
		if (member == null) {
			return null;
		}
		if ((member.getName(false) == null || member.getName(false).isEmpty()) && member.getSid() != null) {
			member.setName(member.getSid());
		}
		if (member.getName(false) == null || member.getName(false).isEmpty()) {
			return null;
		}
		String key = member.getName(false) + "@" + member.getDomainId();
		Member stored = members.get(key);
		if (stored == null) {
			stored = Member.findByName(member.getName(false), member.getDomainId());
		}
		if (stored == null) {
			member.setDisplayName(member.getName(false));
			member.save();
			if (member.getId() != null) {
				MemberCache.cacheMemberByKey(member);
			}
			stored = member;
		} else if ((stored.getSid() == null || stored.getSid().isEmpty()) && member.getSid() != null) {
			// the local group scan stores a group without its SID: the access entry gives it
			stored.setSid(member.getSid());
			stored.save();
		}
		members.put(key, stored);
		return stored;
	}

	private void logError(String message, Throwable e) {
		errors++;
		logger.error(message, e);
		view.addLogItem(new ScanLogItem(ScanLogItem.Severity.ERROR, message, GUILogHandler.stackTraceOf(e)));
		view.setProgress(found, errors);
	}
}
