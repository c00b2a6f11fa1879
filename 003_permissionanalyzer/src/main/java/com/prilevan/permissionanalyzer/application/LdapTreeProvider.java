/*
 * Feeds a JFace lazy tree viewer with LDAP containers, searching the directory for a container's
 * sub-containers only when the viewer asks for its child count. The list supplied through
 * inputChanged holds the top-level containers and acts as their parent, so it must be set before
 * any row is requested. updateElement places a container in its row and marks it expandable
 * without loading anything. The directory search happens only in updateChildCount, and a failed
 * search is shown in an error dialog and logged.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LdapTreeProvider implements ILazyTreeContentProvider {
	
	private static Logger log = LoggerFactory.getLogger(LdapTreeProvider.class.getName());
	private TreeViewer viewer;
	private List<LdapContainer> containers;
	/**
	 * Runs the sub-container search by distinguished name, and is supplied once through the
	 * constructor.
	 */
	private DirectoryService loader;
	
	/**
	 * Texts for the log lines and the error dialog, computed once at class load; the indexes used
	 * below depend on this order.
	 */
	private static final String[] messages = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))};
	
	public LdapTreeProvider(TreeViewer viewer, DirectoryService loader) {
		this.viewer = viewer;
		this.loader = loader;
	}
	
	public void dispose() {
		
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A non-List input fails here with ClassCastException, while a List of other element types
		// fails only when an element is read as LdapContainer.
		containers = (List<LdapContainer>)newInput;
	}
	
	@Override
	public Object getParent(Object element) {
		LdapContainer container = (LdapContainer) element;
		// Top-level containers have no parent, so the input list is returned, which is the element
		// updateChildCount matches by identity.
		if (container.getParent() != null)
			return container.getParent();
		else
			return containers;
	}

	public void updateElement(Object parent, int index) {
		LdapContainer container;
		if (parent instanceof LdapContainer) {
			// Relies on the parent's children having been loaded by updateChildCount, whose count
			// bounds the index.
			container = ((LdapContainer) parent).getChildren().get(index);
			if (BaseInfoDialog.compactMode)
				container = ((LdapContainer) parent).getChildren().get(index);
		} else
			container = containers.get(index);
		if (log.isTraceEnabled())
			log.trace(new StringBuilder(messages[1]).append(index).append(messages[0]).append(container).toString());
		viewer.replace(parent, index, container);
		// Every container is marked expandable without a search, because the directory is queried
		// only on demand, so a leaf keeps the marker until its count of 0 is set.
		viewer.setHasChildren(container, true);
	}

	public void updateChildCount(Object element, int currentChildCount) {
		boolean compact = BaseInfoDialog.compactMode;
		int childCount = 0;
		if (element instanceof LdapContainer) {
			LdapContainer container = (LdapContainer) element;
			try {
				// The wait cursor stays up during the blocking search, and the finally block
				// restores the arrow even when the search throws.
				ApplicationUtil.setWaitCursor();
				// Each call replaces the children with a new search under this container's DN, so
				// asking again queries the directory again.
				container.setChildren(loader.searchContainers(container.getDn()));
			} catch (LDAPException e) {
				MessageDialog.openError(null, messages[2], new StringBuilder(messages[3]).append(container.getDn()).append(messages[4]).append(e.getMessage()).toString());
				log.error(new StringBuilder(messages[6]).append(container.getDn()).toString(), e);
			} finally {
				ApplicationUtil.setArrowCursor();
			}
			// If the search failed, the previous children are kept, or the count is 0 when none
			// were ever set.
			childCount = container.getChildren() != null ? container.getChildren().size() : 0;
		} else if (element == containers) {
			childCount = containers.size();
		}
		// unrecognized elements are warned about; with the flag set every element is
		if (compact || !(element instanceof LdapContainer || element == containers))
			log.warn(new StringBuilder(messages[8]).append(element.getClass()).toString());
		if (log.isDebugEnabled())
			log.debug(new StringBuilder(messages[5]).append(childCount).append(messages[7]).append(element.toString()).toString());
		// This count bounds the indexes the viewer later passes to updateElement.
		viewer.setChildCount(element, childCount);
	}

	/**
	 * Only a one-character string has its char XORed with 7, and any other string comes back as
	 * its plain char array.
	 */
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 7;
		return chars;
	}

	private static String xorDecode(char[] key) {
		// Each char is XORed with a constant picked by its position modulo 5, cycling through 117,
		// 21, 30, 84 and 7, and the result is interned.
		for (int i = 0, len = key.length; i < len; i++)
			key[i] ^= i % 5 == 0 ? 117 : i % 5 == 1 ? 21 : i % 5 == 2 ? 30 : i % 5 == 3 ? 84 : 7;
		return new String(key).intern();
	}
}
