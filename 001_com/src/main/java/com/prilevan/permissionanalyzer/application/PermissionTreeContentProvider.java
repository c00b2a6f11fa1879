package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The members that have access to a file, each with its effective permissions, and under each member the access
 * entries that give them. The input is a {@link ScanOptions}: the file, whether groups are resolved into their members
 * (recursive) and a name pattern.
 */
public class PermissionTreeContentProvider implements ITreeContentProvider {

	private static final Logger logger = LoggerFactory.getLogger(PermissionTreeContentProvider.class);

	private final TreeViewer viewer;

	/** Every member reached, by id, with the entries that reach it. */
	private Map<Integer, List<AclItem>> entriesByMember = new LinkedHashMap<Integer, List<AclItem>>();

	private List<Member> allMembers = new ArrayList<Member>();

	private List<Member> rootElements = new ArrayList<Member>();

	public PermissionTreeContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		entriesByMember = new LinkedHashMap<Integer, List<AclItem>>();
		allMembers = new ArrayList<Member>();
		rootElements = new ArrayList<Member>();
		if (!(newInput instanceof ScanOptions) || ((ScanOptions) newInput).getFileInfo() == null) {
			return;
		}
		ScanOptions options = (ScanOptions) newInput;
		try {
			load(options.getFileInfo(), options.isRecursive());
		} catch (DBException e) {
			logger.error("Loading the members of " + options.getFileInfo().getName() + " failed", e);
			MessageDialogs.showMessage(MessageDialog.ERROR, "Error",
					"Loading the members of " + options.getFileInfo().getName() + " failed: " + e.getMessage());
		}
		String pattern = options.getPattern() == null ? "" : options.getPattern().trim().toLowerCase(Locale.ROOT);
		for (Member member : allMembers) {
			if (pattern.isEmpty() || member.getDisplayName(true, false).toLowerCase(Locale.ROOT).contains(pattern)) {
				rootElements.add(member);
			}
		}
	}

	/** Collects the members of the file's entries, with the groups resolved into their members if asked to. */
	private void load(FileInfo file, boolean resolveGroups) throws DBException {
		List<AclItem> acl = file.getAcl();
		if (acl == null) {
			acl = AclItem.findWhere("FILE_INFO_ID = ?", new Object[] { file.getId() });
			file.setAcl(acl);
		}
		Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
		for (AclItem item : acl) {
			if (item.getFileInfo() == null) {
				item.setFileInfo(file);
			}
			Member entryMember = item.resolveMember(true);
			if (entryMember == null) {
				continue;
			}
			List<Member> reached = new ArrayList<Member>();
			if (resolveGroups && entryMember.isGroup()) {
				for (Member child : MemberCache2.findGroupMembers(entryMember, true, false, true)) {
					if (!child.isGroup()) {
						reached.add(child);
					}
				}
			} else {
				reached.add(entryMember);
			}
			for (Member member : reached) {
				members.putIfAbsent(member.getId(), member);
				List<AclItem> entries = entriesByMember.get(member.getId());
				if (entries == null) {
					entries = new ArrayList<AclItem>();
					entriesByMember.put(member.getId(), entries);
				}
				entries.add(item);
			}
		}
		for (Member member : members.values()) {
			member.setEffectivePermissions(PermissionUtil.aggregatePermissions(entriesByMember.get(member.getId())));
			allMembers.add(member);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return rootElements.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Member) {
			List<AclItem> entries = entriesByMember.get(((Member) parentElement).getId());
			return entries == null ? new Object[0] : entries.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof Member && entriesByMember.containsKey(((Member) element).getId());
	}

	@Override
	public void dispose() {
	}

	/** @return the members shown at the top of the tree (those matching the name pattern) */
	public List<Member> getRootElements() {
		return rootElements;
	}

	/** @return every member that has access to the file */
	public List<Member> getChildMembers() {
		return allMembers;
	}

	/** @return the members shown, those matching the name pattern */
	public List<Member> getSelectedMembers() {
		return rootElements;
	}
}
