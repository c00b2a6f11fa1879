/*
 * Lazy content provider for a TreeViewer over FileInfo records. The input is a List of top-level
 * FileInfo objects, and children are fetched from the database only when the viewer asks for a
 * node's child count. updateElement resolves the element at an index, replaces it in the viewer
 * and calls updateChildCount at once. updateChildCount runs FileInfo.queryList with the node's id
 * and passes the size of the result to setChildCount. A failed query shows an error dialog and is
 * logged; the node then reports the children it already held, or zero.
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

class ShareTreeContentProvider implements ILazyTreeContentProvider {
	private static Logger logger = LoggerFactory.getLogger(ShareTreeContentProvider.class.getName());
	private TreeViewer viewer;
	/**
	 * The top-level list: it is the root's children and also the parent returned for top-level
	 * nodes.
	 */
	private List<FileInfo> files;
	/**
	 * Log fragments, the child query passed to queryList and the error-dialog text, all built at
	 * class load.
	 */
	private static final String[] encodedStrings = new String[]{unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars(""))};


	public ShareTreeContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer changedViewer, Object oldInput, Object newInput) {
		// Unchecked cast: the input is taken to be a List of FileInfo.
		files = (List<FileInfo>) newInput;
	}

	@Override
	public Object getParent(Object element) {
		FileInfo fileInfo = (FileInfo) element;
		// Top-level nodes have no parent FileInfo, so the input list stands in as their parent,
		// matching the element updateChildCount treats as the root.
		if (fileInfo.getParent() != null) {
			return fileInfo.getParent();
		} else {
			return files;
		}
	}

	@Override
	public void updateElement(Object element, int index) {

		FileInfo fileInfo;

		// element is either a FileInfo node or the input list itself, and index selects among its
		// children.
		if (element instanceof FileInfo) {
			fileInfo = ((FileInfo) element).getChildren().get(index);
			if (AbstractInfoDialog.layoutFlag != 0 ){
				fileInfo = ((FileInfo) element).getChildren().get(index);
			}
		} else {
			fileInfo = files.get(index);
		}

		// The guard avoids building the message string when tracing is off.
		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder(encodedStrings[1]).append(index).append(encodedStrings[0]).append(fileInfo).toString());
		}
		viewer.replace(element, index, fileInfo);

		// Each node is first marked expandable; updateChildCount then sets the real count, so a
		// leaf ends with a count of 0.
		viewer.setHasChildren(fileInfo, true);
		// -1 stands for an unknown current count; updateChildCount does not read that argument.
		updateChildCount(fileInfo, -1);
	}

	@Override
	public void updateChildCount(Object element, int currentChildCount) {
		int childCount = 0;

		if (element instanceof FileInfo) {
			FileInfo fileInfo = (FileInfo) element;
			try {
				// Each call re-queries the database and replaces the node's child list.
				fileInfo.setChildren(FileInfo.queryList(encodedStrings[2], new Object[]{fileInfo.getId()}));
			} catch (DBException e) {
				// The dialog has a null parent shell, and its text joins the node name and the
				// exception message.
				MessageDialog.openError(null, encodedStrings[8], new StringBuilder(encodedStrings[9]).append(fileInfo.getName()).append(encodedStrings[7]).append(e.getMessage()).toString());
				logger.error(new StringBuilder(encodedStrings[6]).append(fileInfo.getName()).toString(), e);
			}
			// After a failed query, children left from an earlier successful query are still
			// counted.
			childCount = fileInfo.getChildren() != null ? fileInfo.getChildren().size() : 0;
		} else {
			// Identity comparison: only the current input list counts as the root, and any other
			// element that is not a FileInfo is logged and gets 0.
			if (element == files) {
				childCount = files.size();
			} else {
				logger.warn(new StringBuilder(encodedStrings[4]).append(element.getClass()).toString());
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(encodedStrings[3]).append(childCount).append(encodedStrings[5]).append(element.toString()).toString());
		}
		// Always called, so the viewer gets a count even when it is 0.
		viewer.setChildCount(element, childCount);

	}

    private
    static
    char[] toXorChars(final String obfuscated) {
        final char[] work = obfuscated.toCharArray();
        if(work.length==1) {
            work[0] = (char) (work[0] ^ 0x2a);
        }
        return work;
    }
    /**
     * Each char is XORed in place with a key chosen by its index modulo 5.
     */
    private
    static
    String unscramble(final char[] encoded) {
        final char[] decoded = encoded;
        for (int i = 0, length = encoded.length; length > i; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? 38 : (i % 5 == 1 ? 77 : (i % 5 == 2 ? 91 : (i % 5 == 3 ? 108 : 42)))));
        }
        return new String(decoded).intern();
    }
}
