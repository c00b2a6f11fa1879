/*
 * Feeds a JFace lazy tree viewer with LdapContainer nodes and fetches a container's sub-containers
 * from the LDAP directory only when the viewer asks for its child count. inputChanged keeps the
 * root list given as the viewer input. updateElement places the node at an index and marks it as
 * expandable without loading anything. Later, updateChildCount searches under the node's DN
 * through the LdapDirectory client, stores the result on the node and reports its size. Search
 * failures open an error dialog and are logged, and the wait cursor shown during the search is
 * restored whether or not the search succeeds.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapDirectory;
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

class LdapTreeContentProvider implements ILazyTreeContentProvider {

	private static Logger log;

	private TreeViewer viewer;
	/**
	 * The viewer input; it is returned as the parent of top-level containers and matched by
	 * identity in updateChildCount.
	 */
	private List<LdapContainer> rootItems;
	private LdapDirectory client;
	
	private static final String[] messages;
	static {
		log = LoggerFactory.getLogger(LdapTreeContentProvider.class.getName());
		messages = new String[]	{
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		    			fromXorChars(toXorChars("")),
		};
	}

	/**
	 * Constructor for LDAP tree content provider
	 *
	 * @param viewer the viewer to provide content to
	 * @param client the LDAP client
	 */
	public LdapTreeContentProvider(TreeViewer viewer, LdapDirectory client) {
		this.viewer = viewer;
		this.client = client;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		rootItems = (List<LdapContainer>) newInput;
	}

	@Override
	public Object getParent(Object element) {
		LdapContainer node = (LdapContainer) element;
		if (node.getParent() != null) {
			return node.getParent();
		}
		return rootItems;
	}

    public void updateElement(Object parent, int index) {
    	LdapContainer node;
        if ((parent instanceof LdapContainer)) {
            // Reads the child list that an earlier updateChildCount call stored on the parent.
            node = ((LdapContainer)((LdapContainer) parent).getChildren().get(index));
            if (HeaderDialogBase.compactMode != 0) {
            	node = ((LdapContainer)((LdapContainer) parent).getChildren().get(index));
            }
        } else {
        	node = rootItems.get(index);
        }
        if (log.isTraceEnabled()) {
        	log.trace(new StringBuilder(messages[1]).append(index).append(messages[0]).append(node).toString());
        }
        viewer.replace(parent, index, node);
        // Every container gets an expander before its children are known, and the search runs only
        // when the viewer later asks for this node's child count.
        viewer.setHasChildren(node, true);
    }

	public void updateChildCount(Object element, int currentChildCount) {
		int childCount = 0;
		
		countChildren: {
	        if (element instanceof LdapContainer) {
	        	LdapContainer node = (LdapContainer) element;
	            
	            try {
	            	// Set inside the try so that the finally block restores the arrow cursor even
	            	// when the search throws.
	            	ApplicationUtil.setWaitCursor();
	            	// Each call replaces the children with a fresh search under the node's DN, so
	            	// no results are cached.
	            	node.setChildren(client.searchContainers(node.getDn()));
	            }
	            catch (LDAPException e) {
	            	MessageDialog.openError(null, messages[2], new StringBuilder(messages[3]).append(node.getDn()).append(messages[4]).append(e.getMessage()).toString());
	                log.error(new StringBuilder(messages[5]).append(node.getDn()).toString(), e);
	            }
	            finally {
	            	ApplicationUtil.setArrowCursor();
	            }

	            // After a failed search the node keeps its earlier children, and a null list
	            // counts as 0.
	            childCount = node.getChildren() != null ? node.getChildren().size() : 0;

	            if (HeaderDialogBase.compactMode == 0) {
	                break countChildren;
	            }
	        }
	        // Identity comparison: only the exact list passed as the viewer input counts as the
	        // root.
	        if (element == this.rootItems) {
	        	childCount = this.rootItems.size();
	        	if (HeaderDialogBase.compactMode == 0) {
	        		break countChildren;
	        	}
	        }
	        // neither a container node nor the root list
	        log.warn(new StringBuilder(messages[8]).append(element.getClass()).toString());
		}

        if (log.isDebugEnabled())
        	log.debug(new StringBuilder(messages[6]).append(childCount).append(messages[7]).append(element.toString()).toString());
        
        // A count is always reported, and it is 0 when the element is neither a container nor the
        // root list.
        this.viewer.setChildCount(element, childCount);
    }

    private static char[] toXorChars(String str) {
    	char[] chars = str.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x13;
    	return chars;
    }

    private static String fromXorChars(char[] chars) {
    	char[] o = new char[chars.length];
    	for (int i = 0; i < o.length; i++) {
    		o[i] = chars[i];
    		switch (i % 5) {
    		case 0: o[i] ^= 0x43;
    			break;
    		case 1: o[i] ^= 0x3e;
    			break;
    		case 2: o[i] ^= 0x1f;
    			break;
    		case 3: o[i] ^= 0x63;
    			break;
    		default:
    			o[i] ^= 0x13;
    		}
    	}
    	
    	return (new String(o)).intern();
    }
}
