/*
 * Feeds an SWT lazy TreeViewer with ACL entries as the top-level rows and their group members as
 * nested rows, loading data only when the viewer asks for it. inputChanged takes a FileSelection
 * and fills items, either from the file's own ACL entries or from a full ordered query. It then
 * attaches the file to each entry through applyFileInfo. updateChildCount loads a node's members
 * through MemberCache2 under the current filter flags. updateElement then picks child rows by
 * index from the group's member list and pushes them into the viewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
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
 * A lazy tree content provider for {@link AclItem}s and their
 * {@link Member}s.
 */
public class AclTreeContentProvider implements ILazyTreeContentProvider {
  /**
   * The top level {@link AclItem}s.
   */
  private List<AclItem> items;

  /**
   * The {@link TreeViewer}.
   */
  private TreeViewer viewer;

  /**
   * The current {@link FileSelection} input.
   */
  private FileSelection input;

  /**
   * Shared logger for failed member loads in updateChildCount and failed description lookups in
   * applyFileInfo.
   */
  private static Logger LOG = LoggerFactory.getLogger(AclTreeContentProvider.class
    .getName());

  /**
   * Create the {@link AclTreeContentProvider}.
   *
   * @param viewer the {@link TreeViewer}
   */
  public AclTreeContentProvider(TreeViewer viewer) {
    // Kept so the data methods can push rows and child counts straight into the viewer with
    // replace and setChildCount.
    this.viewer = viewer;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
   *      java.lang.Object, java.lang.Object)
   * @see java.util.ArrayList#ArrayList()
   */
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    try {
      // A null input, or one without file info, falls through to an empty list, so the viewer
      // shows no rows.
      input = (FileSelection) newInput;

      if ((input != null) && (input.getFileInfo() != null)) {
        // Deep selections use the file's own ACL entries; otherwise all entries come from
        // findAllOrdered, with two stored message strings and no arguments.
        if (input.isDeep()) {
          items = input.getFileInfo().getAclItems();
        } else {
          items = AclItem.findAllOrdered(MESSAGES[8], new Object[] {}, MESSAGES[6]);
        }

        // Both sources get the selected file attached, and a description is filled in wherever an
        // extra id exists.
        applyFileInfo(items, input.getFileInfo());
      } else {
        items = new ArrayList<>();
      }
    } catch (DBException e) {
      // On a DBException the user sees an error dialog, and items keeps whatever it held before
      // this call.
      UserDialogs.showMessage(
        SWT.ICON_ERROR, MESSAGES[9],
        new StringBuilder(MESSAGES[7]).append(e.getMessage()).toString());
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.jface.viewers.ILazyTreeContentProvider#updateElement(java.lang.Object, int)
   */
  @Override
  public void updateElement(Object parent, int index) {
    AclItem item = null;
    Member member = null;

    // Children of an ACL entry or a member come from a group's member list; any other parent is
    // the input, whose children are the top-level items.
    if ((parent instanceof AclItem) || (parent instanceof Member)) {
      Member parentMember;

      if (parent instanceof AclItem) {
        parentMember = ((AclItem) parent).loadMember(true);
      } else {
        parentMember = ((Member) parent);
      }

      // An empty member list yields one placeholder Member built from a message string, which
      // matches the child count of 1 that updateChildCount sets for empty groups.
      if (!parentMember.getMembers().isEmpty()) {
        member = (Member) parentMember.getMembers().get(index);
      } else {
        member = new Member(MESSAGES[4]);
      }
    } else {
      item = items.get(index);
    }

    if (item != null) {
      viewer.replace(parent, index, item);

      // An ACL entry gets an expander only if its loaded member has children.
      viewer.setHasChildren(item, item.loadMember(true).hasChildren());
    } else {
      viewer.replace(parent, index, member);

      viewer.setHasChildren(member, member.hasChildren());
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.jface.viewers.ILazyTreeContentProvider#updateChildCount(java.lang.Object, int)
   */
  @Override
  public void updateChildCount(Object element, int currentChildCount) {
    ApplicationUtil.setWaitCursor();

    Member group = null;

    // The element decides the source: an ACL entry gives its loaded member, a Member is used
    // directly, and any other element leaves group null for the root case.
    if (element instanceof AclItem) {
      group = ((AclItem) element).loadMember(true);
    } else if (element instanceof Member) {
      group = ((Member) element);
    }

    if (group != null) {
      try {
        FilterFlags filterFlags =
            ApplicationContext.getInstance().getFilterFlags(false);

        // Deep selections call queryMembers with the two primary filter flags and the application
        // context; shallow ones call listMembers with the same flags. Either result replaces the
        // group's members.
        if (input.isDeep()) {
          group.setMembers(MemberCache2.queryMembers(
            group, filterFlags.isPrimaryFlagC(), filterFlags.isPrimaryFlagB(), false, false,
            false, ApplicationContext.getInstance()));
        } else {
          group.setMembers(MemberCache2.listMembers(
            group, filterFlags.isPrimaryFlagC(), filterFlags.isPrimaryFlagB(), false));
        }
      } catch (DBException e) {
        // The error is logged with the group and shown to the user; the count below then uses
        // whatever member list the group already had.
        LOG.error(new StringBuilder(MESSAGES[1]).append(group).toString(), e);

        UserDialogs.showMessage(
          SWT.ICON_ERROR, MESSAGES[2],
          new StringBuilder(MESSAGES[3]).append(group).append(
            MESSAGES[0]).append(e.getMessage())
              .toString());
      }

      // An empty group still gets one child row for its placeholder member.
      if (group.getMembers().size() == 0) {
        viewer.setChildCount(element, 1);
      } else {
        // For example, a group with 3 members gets 3 child rows, which updateElement reads at
        // indices 0 to 2.
        viewer.setChildCount(element, group.getMembers().size());
      }
    } else {
      // For the root input, the count is the size of the top-level item list.
      viewer.setChildCount(element, items.size());
    }

    ApplicationUtil.setArrowCursor();
  }

  /**
   * Set the {@link FileInfo} on each {@link AclItem} and fill in the
   * description from the extra id where one is present.
   *
   * @param items the {@link AclItem}s
   * @param fileInfo the {@link FileInfo}
   */
  public static void applyFileInfo(List<AclItem> items, FileInfo fileInfo) {
    // A null list is ignored. A failed lookup for one entry is logged and the loop moves on,
    // leaving that entry's description unchanged.
    if (items != null) {
      for (AclItem aclItem : items) {
        aclItem.setFileInfo(fileInfo);

        if (aclItem.getExtraId() != null) {
          try {
            aclItem.setDescription(FileInfoCache.getFileInfo(aclItem.getExtraId()).getName());
          } catch (DBException e) {
            LOG.error(MESSAGES[5], e);
          }
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  @Override
  public void dispose() {
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
   */
  @Override
  public Object getParent(Object element) {
    // No parent links are kept, so this always returns null.
    return null;
  }

  /**
   * @return the {@link AclItem} {@link List}
   */
  public List<AclItem> getItems() {
    return items;
  }

  /**
   * The encoded message strings.
   */
  private static final String[] MESSAGES =
      new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
      };

  /**
   * @param s the encoded {@link String}
   * @return the {@link char}[]
   */
  private static char[] toXorChars(String s) {
    // toCharArray returns a new array, so the in-place XOR here and in decodeString leaves the
    // argument string unchanged. Only a one-character input gets this extra XOR with 5.
    char[] xorChars = s.toCharArray();

    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ 5);
    }

    return xorChars;
  }

  /**
   * Reverses the XOR encoding of a string constant.
   *
   * @param chars the {@link char}[]
   * @return the {@link String}
   */
  private static String decodeString(char[] chars) {
    // Each char is XORed with a key chosen by its index mod 5, in the order 126, 96, 40, 59, 5.
    // For index 7, 7 % 5 = 2 picks 40. Applying the same key again restores the input.
    for (int i = 0, l = chars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 126);

          break;
        case 1:
          chars[i] = (char) (chars[i] ^ 96);

          break;
        case 2:
          chars[i] = (char) (chars[i] ^ 40);

          break;
        case 3:
          chars[i] = (char) (chars[i] ^ 59);

          break;
        default:

          chars[i] = (char) (chars[i] ^ 5);
      }
    }

    // The result is interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
