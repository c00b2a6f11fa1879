/*
 * Feeds a lazy JFace tree whose top level is the members found for the file tree, narrowed by a
 * text filter, and whose second level is each member's ACL items. inputChanged runs the member
 * query once and keeps the result until a null input clears it, then rebuilds filteredMembers from
 * the TextFilterInput's text. updateChildCount queries a member's ACL items and stores them on the
 * Member, and updateElement reads them back by index; at the root, both methods use
 * filteredMembers. Database errors are logged and shown in a dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberTreeContentProvider implements ILazyTreeContentProvider {

	private static Logger logger = LoggerFactory.getLogger(MemberTreeContentProvider.class.getName());

	private TreeViewer viewer;

	/**
	 * Kept from the last non-null input; its FilterStore builds the ACL queries, so a member node
	 * can only be expanded after an input is set.
	 */
	private TextFilterInput filterInput;
	/**
	 * Unfiltered query result. Only a null input resets it, so changing the filter text alone does
	 * not query again.
	 */
	private List<Member> allMembers = null;
	/**
	 * Holds what the root rows show and is rebuilt on every non-null input.
	 */
	private List<Member> filteredMembers = null;

	public MemberTreeContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dispose() {
		//NOOP
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		if (newInput != null) {

			this.filterInput = (TextFilterInput) newInput;

			try {
				if (allMembers == null) {

					allMembers = Member.findByStatement( filterInput.getContext().createStatement(QueryType.MEMBERS_IN_FILE_TREE, false, false, 0, strings[22], null));

				}

				String filter = filterInput.getFilterText();

				// Matching is a case-insensitive substring test, first on display name and then on
				// account name. The continue keeps a member that matches both from being added
				// twice. For example, the filter "ad" keeps a member whose account name is
				// "Admin".
				if (filter.length() > 0) {
					if (filteredMembers == null) {
						filteredMembers = new ArrayList<>();
					}
					filteredMembers.clear();
					for (Member member : allMembers)  {

						if (member.getDisplayName(false, true).toLowerCase().contains(filter.toLowerCase())) {
							filteredMembers.add(member);
							continue;
						}

						if (member.getAccountName(false).toLowerCase().contains(filter.toLowerCase())) {
							filteredMembers.add(member);
							continue;
						}

					}
				} else {	//No filter text
					// Empty text shows every member through a shallow copy, so a later clear on
					// filteredMembers leaves allMembers intact. The cast expects the query to have
					// returned an ArrayList.
					filteredMembers = (List<Member>) ((ArrayList<Member>) allMembers).clone();
				}

			} catch (DBException e) {
				logger.error(strings[23], e);
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[19], strings[21] + e.getMessage());
				// After the dialog, the error is rethrown unchecked, so the code that set the
				// input sees the failure.
				throw new RuntimeException(strings[20] + e.getMessage(), e);
			}

		} else {	//Set these to null to force re-querying for members
			allMembers = null;
			filteredMembers = null;
		}
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public void updateElement(Object parent, int index) {

		if (logger.isTraceEnabled()) {
			logger.trace(strings[2] + parent + strings[4] + index);
		}
		try {
			Member child = null;
			AclItem aclItem = null;
			// Under a member, the rows are the ACL items stored by updateChildCount, and each
			// item's owner is set to that member as it is shown.
			if (parent instanceof Member) {
				aclItem = ((Member) parent).getAclItems().get(index);
				aclItem.setOwner((Member) parent);
			} else {
				child = filteredMembers.get(index);
			}

			if (aclItem != null) {

				viewer.replace(parent, index, aclItem);
				// ACL rows are leaves. Member rows always get an arrow, because their ACL count is
				// only learned when they are expanded.
				viewer.setHasChildren(aclItem, false);

			} else {

				if (logger.isTraceEnabled()) {
					logger.trace(strings[0] + index + strings[6] + child);
				}
				viewer.replace(parent, index, child);
				viewer.setHasChildren(child, true);
			}

		} catch (Exception e) {
			// Any exception here, including an index past the end of a list, ends in an error
			// dialog instead of reaching the viewer.
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[5], strings[1] + parent + strings[3] + e.getMessage());
		}
	}

	@Override
	public void updateChildCount(Object object, int currentChildCount) {

		if (logger.isTraceEnabled()) {
			logger.trace(strings[14] + object + strings[10] + currentChildCount);
		}
		ApplicationUtil.setWaitCursor();
		int count = 0;
		if (object instanceof Member) {
			Member member = (Member) object;
			try {
				String path = MemberCache2.getChildIds(member).toString().replace("", "").replace("", "");
				String prefix = "";
				if (path.length() > 2) {
					prefix = "";
				}
				path = path.replace("", prefix + member.getId() + "");

				// Loads the member's ACL items through a statement whose condition joins a fixed
				// fragment with path, which is built from the member's child ids and its own id.
				member.setAclItems( AclItem.findByStatement(filterInput.getContext().createStatement(QueryType.ACL_ITEM, false, false, 0, strings[16], strings[11] + path)));

				if (member.getAclItems().size() == 0) {						//Force arrow to be created if no ACLs
					// The added item carries only a new Member, which gives the node a count of 1.
					AclItem aclItem = new AclItem();
					aclItem.setMember(new Member(strings[12]));
					member.getAclItems().add(aclItem);
				}

				// If the query throws, count stays 0 and the node shows no children.
				count = member.getAclItems().size();
			} catch (DBException e) {
				logger.error(strings[9] + member.getAccountName(true), e);
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[8], strings[15] + member.getAccountName(true) + strings[18] + e.getMessage());
			}
		} else {
			// At the root, there is one row per member that passed the text filter.
			count = filteredMembers.size();
		}

		if (logger.isDebugEnabled()) {
			logger.debug(strings[17] + count + strings[13] + object.toString());
		}

		// With a null viewer the count is not passed on, but the cursor is still reset.
		if (viewer != null) {
			viewer.setChildCount(object, count);
		}

		ApplicationUtil.setArrowCursor();

		if (logger.isDebugEnabled()) {
			logger.debug(strings[7]);
		}
	}

	public List<Member> getAllMembers() {
		return allMembers;
	}

	public List<Member> getFilteredMembers() {
		return filteredMembers;
	}

	private static final String[] strings = new String[] {
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars("")),
									xorDecode(toXorChars(""))
		};
	private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= '_';
        return chars;
    }
	private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) chars[i] ^= (char) (switch (i % 5) {
            case 0 -> 15;
            case 1 -> 64;
            case 2 -> 65;
            case 3 -> 61;
            default -> '_';
        });
        return new String(chars).intern();
    }

}
