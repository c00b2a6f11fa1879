/*
 * Feeds a lazy JFace tree with two levels: the members matching the search at the top, and each
 * member's ACL items below it. inputChanged must run first, because it loads the member list and
 * builds filteredMembers, which the top-level calls index into. updateChildCount queries a
 * member's ACL items and stores them on the member, and updateElement for that member's children
 * then reads the stored list by index. Database failures are logged and shown in an error dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily provides the members and their ACL items to a tree
 */
public class MemberTreeContentProvider implements ILazyTreeContentProvider {
	private static Logger LOG = LoggerFactory.getLogger(MemberTreeContentProvider.class.getName());

	/**
	 * Receives every replace, setHasChildren and setChildCount call, so the tree only shows what
	 * this provider pushes into it.
	 */
	private TreeViewer viewer;
	private SearchInput input;
	/**
	 * Kept across input changes and reset only by a null input.
	 */
	private List<Member> members = null;
	/**
	 * The list that top-level indices refer to, rebuilt on every non-null input.
	 */
	private List<Member> filteredMembers = null;

	/**
	 * Create the provider
	 * 
	 * @param viewer
	 *            the viewer
	 */
	public MemberTreeContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput != null) {
			this.input = (SearchInput) newInput;
			try {
				// load the members only once
				if (this.members == null) {
					// The query runs only while members is null, so a later input with a different
					// depth or filter reuses the old list unless a null input came first.
					this.members = Member.findAllByStatement(input.getSource().query(DbTable.MEMBERS_IN_FILE_TREE,
							false, false, this.input.getDepth(), STRINGS[22], this.input.getFilter()));
				}
				String memberName = this.input.getName();
				// The match ignores case on both names; for example "adm" keeps a member whose
				// name or display name contains "Administrators".
				if (memberName.length() > 0) {
					if (this.filteredMembers == null) {
						this.filteredMembers = new ArrayList<Member>();
					}
					// Reuses the same list instance, so earlier references to it see the new
					// contents.
					this.filteredMembers.clear();
					// keep the members whose names contain the search text
					for (Member member : this.members) {
						if (member.getName(false, true).toLowerCase().contains(memberName.toLowerCase())
								|| member.getDisplayName(false).toLowerCase().contains(memberName.toLowerCase())) {
							this.filteredMembers.add(member);
						}
					}
				} else {
					// The cast needs members to be an ArrayList. The shallow copy means later
					// filtering never changes members itself.
					this.filteredMembers = (List<Member>) ((ArrayList<Member>) this.members).clone();
				}
			} catch (DBException e) {
				LOG.error(STRINGS[23], e);
				UserDialogs.showMessage(SWT.ICON_ERROR, STRINGS[20],
						new StringBuilder(STRINGS[21]).append(e.getMessage()).toString());
				// Rethrown unchecked after the dialog, so setting the input on the viewer fails
				// too.
				throw new RuntimeException(new StringBuilder(STRINGS[24]).append(e.getMessage()).toString(), e);
			}
		} else {
			// Clearing both lists makes the next non-null input reload from the database.
			this.members = null;
			this.filteredMembers = null;
		}
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public void updateElement(Object parent, int index) {
		if (LOG.isTraceEnabled())
			LOG.trace(new StringBuilder(STRINGS[5]).append(parent).append(STRINGS[3]).append(index).toString());
		try {
			Member element = null;
			AclItem child = null;
			// A Member parent means the ACL-item level, indexed into the list that
			// updateChildCount stored on that member.
			if (parent instanceof Member) {
				child = ((Member) parent).getAclItems().get(index);
				// Links the item back to the member it was listed under.
				child.setOwner((Member) parent);
			} else {
				element = this.filteredMembers.get(index);
			}
			// ACL items are leaves, so they are marked childless and the method returns before the
			// member branch.
			if (child != null) {
				this.viewer.replace(parent, index, child);
				this.viewer.setHasChildren(child, false);
				return;
			}
			if (LOG.isTraceEnabled())
				LOG.trace(new StringBuilder(STRINGS[0]).append(index).append(STRINGS[1]).append(element).toString());
			this.viewer.replace(parent, index, element);
			// Members are always marked expandable; their real child count is only computed when
			// updateChildCount runs.
			this.viewer.setHasChildren(element, true);
		} catch (Exception e) {
			// Any exception, including an index outside the list, is shown to the user and not
			// rethrown.
			UserDialogs.showMessage(SWT.ICON_ERROR, STRINGS[6], new StringBuilder(STRINGS[4]).append(parent)
					.append(STRINGS[2]).append(e.getMessage()).toString());
		}
	}

	@Override
	public void updateChildCount(Object element, int currentChildCount) {
		if (LOG.isTraceEnabled())
			LOG.trace(new StringBuilder(STRINGS[17]).append(element).append(STRINGS[12]).append(currentChildCount)
					.toString());
		ApplicationUtil.setWaitCursor();

		// Stays 0 if the ACL query fails, so the member then shows no children.
		int newSize = 0;

		if (element instanceof Member) {
			Member member = (Member) element;
			try {
				String groups = MemberCache2.getMemberIds(member).toString();
				groups = groups.replace("", "");
				groups = groups.replace("", "");
				String separator = "";
				if (groups.length() > 2) {
					separator = "";
				}
				groups = groups.replace("", new StringBuilder(String.valueOf(separator)).append(member.getId())
						.append("").toString());
				// The restriction part is prefixed only when the options are restricted. The whole
				// condition goes to the ACL_ITEM query with depth 0.
				String restrictions = input.getSource().getOptions(true).isRestricted() ? STRINGS[19] : "";
				member.setAclItems(AclItem.findAllByStatement(input.getSource().query(DbTable.ACL_ITEM, false,
						false, 0, STRINGS[11], new StringBuilder(String.valueOf(restrictions))
								.append(STRINGS[10]).append(groups).toString())));
				// show a placeholder item when the member has no ACL items
				if (member.getAclItems().size() == 0) {
					// A placeholder keeps a member with no ACL items showing one child, so newSize
					// becomes 1 instead of 0.
					AclItem temp = new AclItem();
					temp.setMember(new Member(STRINGS[18]));
					member.getAclItems().add(temp);
				}
				newSize = member.getAclItems().size();
			} catch (DBException e) {
				LOG.error(new StringBuilder(STRINGS[15]).append(member.getDisplayName(true)).toString(), e);
				UserDialogs.showMessage(SWT.ICON_ERROR, STRINGS[16], new StringBuilder(STRINGS[7])
						.append(member.getDisplayName(true)).append(STRINGS[13]).append(e.getMessage()).toString());
			}
		} else {
			// Any element that is not a Member is treated as the root input, whose children are
			// the filtered members.
			newSize = this.filteredMembers.size();
		}
		if (LOG.isDebugEnabled())
			LOG.debug(new StringBuilder(STRINGS[8]).append(newSize).append(STRINGS[9]).append(element.toString())
					.toString());

		if (this.viewer != null) {
			// set the child count
			this.viewer.setChildCount(element, newSize);
		}
		ApplicationUtil.setArrowCursor();
		if (LOG.isDebugEnabled())
			LOG.debug(STRINGS[14]);

	}

	/**
	 * Get the result of the search
	 *
	 * @return the members
	 */
	public List<Member> getMembers() {
		// Null before the first input and after a null input.
		return this.members;
	}

	/**
	 * Get the filtered result of the search
	 *
	 * @return the filtered result
	 */
	public List<Member> getFilteredMembers() {
		return this.filteredMembers;
	}
	
	/* Strings Pool */
	private static final String[] STRINGS = { decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")) };

	/* Utility conversion methods */
	private static char[] toXorChars(String s0) {
		char[] cs0 = s0.toCharArray();
		if (cs0.length == 1) {
			cs0[0] ^= 0x34;
		}
		return cs0;
	}

	/* Utility conversion methods */
	private static String decodeChars(char[] cs0) {
		for (int i = 0, length = cs0.length; length > i; i++) {
			cs0[i] ^= (char) (i % 5 == 0 ? 0x15 : i % 5 == 1 ? 0x6 : i % 5 == 2 ? 0x69 : i % 5 == 3
					? 0x7c : 0x34);
		}
		return new String(cs0).intern();
	}
}
