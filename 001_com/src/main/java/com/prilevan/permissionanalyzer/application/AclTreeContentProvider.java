/*
 * Feeds a lazy JFace tree with the ACL entries of one file or folder, and below each entry the
 * members of that entry's group, fetched only when the viewer asks for them. inputChanged loads
 * the top-level AclItem list from the TreeInput and tags every item with the FileInfo.
 * updateChildCount fetches a node's child members and stores them on the Member. updateElement
 * then reads those stored children back by index, so the two methods share state through the
 * Member objects. Database failures are logged or shown in an error dialog rather than thrown to
 * the viewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Content provider for viewing <code>Member</code> and <code>AclItem</code>
 * objects for <code>FileInfo</code> objects.
 *
 *
 */
public class AclTreeContentProvider implements ILazyTreeContentProvider {

	private static Logger logger = LoggerFactory.getLogger(AclTreeContentProvider.class.getName());

	/**
	 * Rows at the tree root, where row i is aclItems.get(i). The list is empty when there is no
	 * input. A failed load leaves it holding whatever it held before.
	 */
	private List<AclItem> aclItems;
	private TreeViewer viewer;
	/**
	 * Read again in updateChildCount to choose between the two child-member lookups, so it must be
	 * set before any node is expanded.
	 */
	private TreeInput input;

	public AclTreeContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dispose() {
		//NOOP
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		input = (TreeInput) newInput;
		if (input != null && input.getFileInfo() != null) {
			try {
				// An expanded input shows the file's own ACL; otherwise the items come from an
				// ordered query that takes no parameters.
				if (input.isExpanded()) {
					aclItems = input.getFileInfo().getAcl();
				} else {
					aclItems = AclItem.findWhereOrdered(strings[5], new Object[] {}, strings[8]);
				}

				// Every item gets the FileInfo before display, and items with a group id also get
				// the group's file name as their note.
				attachFileInfo(aclItems, input.getFileInfo());

			} catch (DBException e) {
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[6], strings[7] + e.getMessage());
			}
		} else {
			aclItems = new ArrayList<>();
		}
	}

	@Override
	public void updateElement(Object parent, int index) {
		AclItem parentAclItem = null;
		Member child = null;

		try {
			// A row under an AclItem or a Member is a member; any other parent is the root, whose
			// rows are ACL items.
			if (parent instanceof AclItem || parent instanceof Member) {
				Member parentMember = null;
				if (parent instanceof AclItem) {
					parentMember = ((AclItem) parent).resolveMember(true);
				} else {
					parentMember = (Member) parent;
				}

				// Children come from the list updateChildCount stored on the Member. When that
				// list is empty, a new Member fills the single row that updateChildCount reported,
				// so index 0 still resolves.
				if (!parentMember.getChildMembers().isEmpty()) {
					child = parentMember.getChildMembers().get(index);
				} else {
					child = new Member(strings[9]);
				}

			} else {
				parentAclItem = aclItems.get(index);
			}
			if (parentAclItem != null) {
				viewer.replace(parent, index, parentAclItem);
				// Whether an ACL row gets an expand arrow depends on whether its resolved member
				// has children.
				viewer.setHasChildren(parentAclItem, parentAclItem.resolveMember(true).hasChildren());
			} else {
				viewer.replace(parent, index, child);
				viewer.setHasChildren(child, child.hasChildren());
			}
		} catch (DBException e) {
			logger.error(strings[0] + parent, e);
		}
	}

	@Override
	public void updateChildCount(Object element, int currentChildCount) {
		ApplicationUtil.setWaitCursor();

		Member parentMember = null;
		if (element instanceof AclItem) {
			parentMember = ((AclItem) element).resolveMember(true);
		} else if (element instanceof Member) {
			parentMember = (Member) element;

		}
		if (parentMember != null) {
			// Starting at 1 means a node whose lookup finds no members still reports one row, the
			// placeholder that updateElement builds. A lookup that throws also leaves one row.
			int count = 1;
			try {
				// Both lookups take the match-exact and include-none flags from the current filter
				// store. An expanded input uses findMembers with the store itself; otherwise
				// findGroupMembers is used.
				FilterFlags flags = FilterStore.getInstance().getFilterFlags(false);
				if (input.isExpanded())  {
					parentMember.setChildMembers(MemberCache2.findMembers(parentMember, flags.isMatchExact(), flags.isIncludeNone(), false, false, false, FilterStore.getInstance()));
				} else {
					parentMember.setChildMembers(MemberCache2.findGroupMembers(parentMember, flags.isMatchExact(), flags.isIncludeNone(), false));
				}
				if (parentMember.getChildMembers().size() == 0) {
					count = 1;
				} else {
					count = parentMember.getChildMembers().size();
				}
			} catch (DBException e) {
				logger.error(strings[0] + parentMember, e);
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[2], strings[3] + parentMember + strings[1] + e.getMessage());
			}
			viewer.setChildCount(element, count);

		} else {
			// The root has one row per top-level ACL item.
			viewer.setChildCount(element, aclItems.size());
		}

		ApplicationUtil.setArrowCursor();

	}

	/**
	 * Static, so other code can tag a list the same way. A null list is ignored. If one group
	 * lookup fails, it is logged, that item's note stays unset and the loop carries on with the
	 * rest.
	 */
	public static void attachFileInfo(List<AclItem> aclItems, FileInfo fileInfo) {
		if (aclItems != null) {
			for (AclItem aclItem : aclItems) {
				aclItem.setFileInfo(fileInfo);
				if (aclItem.getGroupId() != null) {
					try {
						aclItem.setNote(FileInfoCache.getFileInfo(aclItem.getGroupId()).getName());
					} catch (DBException e) {
						logger.error(strings[4], e);
					}
				}
			}
		}
	}

	@Override
	public Object getParent(Object element) {
		// No parent links are kept, so every element reports a null parent.
		return null;
	}

	public List<AclItem> getAclItems() {
		return aclItems;
	}

	/**
	 * Message and query texts used above, looked up by index and built once when the class loads.
	 */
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
									};
	/**
	 * toXorChars and xorDecode turn each stored literal into the text held in the table, and the
	 * result is interned.
	 */
	private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 'e';
        return chars;
    }
	private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) chars[i] ^= (char) (switch (i % 5) {
            case 0 -> 39;
            case 1 -> 103;
            case 2 -> 105;
            case 3 -> 1;
            default -> 'e';
        });
        return new String(chars).intern();
    }
}
