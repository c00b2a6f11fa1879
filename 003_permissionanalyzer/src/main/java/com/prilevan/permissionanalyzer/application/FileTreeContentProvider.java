/*
 * Feeds a JFace lazy tree viewer with FileInfo nodes and loads each node's children from the
 * database only when the viewer shows that node. inputChanged keeps the root list given as the
 * viewer input. updateElement picks the node at an index, from its parent's children or from that
 * list, hands it to the viewer and then calls updateChildCount. updateChildCount queries the
 * node's children through FileInfo.queryList, stores them on the node and reports how many there
 * are. Query failures open an error dialog and are logged instead of being thrown.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileTreeContentProvider implements ILazyTreeContentProvider {

	private static Logger log;

	private TreeViewer viewer;
	/**
	 * The viewer input; it is returned as the parent of top-level nodes and matched by identity in
	 * updateChildCount.
	 */
	private List<FileInfo> rootItems;
	/**
	 * Texts for the log and the error dialog, picked by index; each entry is built once at class
	 * load through toXorChars and then fromXorChars.
	 */
	private static final String[] messages;
	static {
		log = LoggerFactory.getLogger(FileTreeContentProvider.class.getName());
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
		    			fromXorChars(toXorChars(""))
		};
	}

	/**
	 * Constructor for file tree content provider
	 *
	 * @param viewer the viewer bound to this provider
	 */
	public FileTreeContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Unchecked cast: only an input that is not a List fails here, and wrong element types
		// fail later when entries are read as FileInfo.
		rootItems = (List<FileInfo>) newInput;
	}

	@Override
	public Object getParent(Object element) {
		FileInfo node = (FileInfo) element;
		if (node.getParent() != null) {
			return node.getParent();
		}
		// Top-level nodes report the root list as their parent, which is the same object
		// updateElement receives as their parent.
		return rootItems;
	}

	public void updateElement(Object parent, int index) {
		FileInfo node;
		if ((parent instanceof FileInfo)) {
			node = ((FileInfo) parent).getChildren().get(index);
			if (HeaderDialogBase.compactMode != 0) {
				node = ((FileInfo) parent).getChildren().get(index);
			}
		} else {
			node = rootItems.get(index);
		}
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder(messages[9]).append(index).append(messages[8]).append(node).toString());
		}

		viewer.replace(parent, index, node);
		viewer.setHasChildren(node, true);
		// Loads the new node's children at once, so showing a node costs one database query; the
		// -1 argument is not used.
		updateChildCount(node, -1);
	}

	public void updateChildCount(Object element, int currentChildCount) {
		int childCount = 0;

		countChildren: {
			if (element instanceof FileInfo) {
				FileInfo node = (FileInfo) element;

				try {
					// Each call replaces the children with a fresh query keyed by the node id, so
					// nothing is cached.
					node.setChildren(FileInfo.queryList(messages[0], new Object[]{node.getId()}));
				} catch (DBException e) {
					MessageDialog.openError(null, messages[4], new StringBuilder(messages[6]).append(node.getName()).append(messages[5]).append(e.getMessage()).toString());
					log.error(new StringBuilder(messages[1]).append(node.getName()).toString(), e);
				}

				// After a failed query the node keeps its earlier children, and a null list counts
				// as 0.
				childCount = node.getChildren() != null ? node.getChildren().size() : 0;

				if (HeaderDialogBase.compactMode == 0) {
					break countChildren;
				}
			}
			if (element == this.rootItems) {
				childCount = this.rootItems.size();
				if (HeaderDialogBase.compactMode == 0) {
					break countChildren;
				}
			}
			// neither a file node nor the root list
			log.warn(new StringBuilder(messages[3]).append(element.getClass()).toString());
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(messages[2]).append(childCount).append(messages[7]).append(element.toString()).toString());
		}

		this.viewer.setChildCount(element, childCount);
	}

    private static char[] toXorChars(String str) {
    	char[] chars = str.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x39;
    	return chars;
    }

    private static String fromXorChars(char[] chars) {
    	char[] o = new char[chars.length];
    	for (int i = 0; i < o.length; i++) {
    		o[i] = chars[i];
    		switch (i % 5) {
    		case 0: o[i] ^= 0x53;
    			break;
    		case 1: o[i] ^= 0x15;
    			break;
    		case 2: o[i] ^= 0x68;
    			break;
    		case 3: o[i] ^= 0x52;
    			break;
    		default:
    			o[i] ^= 0x39;
    		}
    	}
    	
    	return (new String(o)).intern();
    }
}
