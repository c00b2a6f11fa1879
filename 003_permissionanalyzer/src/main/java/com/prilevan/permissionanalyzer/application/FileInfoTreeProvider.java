/*
 * Supplies a JFace lazy tree viewer with FileInfo rows on demand. The input list holds the
 * top-level entries, and a node's children are fetched from the database only when the viewer asks
 * for that node's child count. inputChanged must run first, because getParent, updateElement and
 * updateChildCount all read the stored list. When the viewer needs a row, updateElement looks the
 * entry up under its parent, hands it to the viewer and loads that entry's children straight away,
 * so its expand marker can be corrected. A database failure is shown in an error dialog and
 * logged, and the node keeps whatever children it already had.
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

class FileInfoTreeProvider implements ILazyTreeContentProvider {

	private static Logger log = LoggerFactory.getLogger(FileInfoTreeProvider.class.getName());
	private TreeViewer viewer;
	private List<FileInfo> fileInfos;
	
	/**
	 * Texts for the log lines and the error dialog, built once at class load, and each entry
	 * passes through toXorChars and fromXorChars; the indexes used below depend on the order of
	 * this array.
	 */
	private static final String[] messages = new String[] {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars(""))};
	
	public FileInfoTreeProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}
	
	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A non-List input fails here with ClassCastException, while a List holding other element
		// types fails only when an element is read as FileInfo.
		fileInfos = (List<FileInfo>)newInput;
	}
	
	@Override
	public Object getParent(Object element) {
		FileInfo info = (FileInfo) element;
		// Top-level entries have no parent FileInfo, so the input list stands in as their parent,
		// which is the element updateChildCount matches by identity.
		if (info.getParent() != null)
			return info.getParent();
		else
			return fileInfos;
	}

	public void updateElement(Object parent, int index) {
		FileInfo info;
		if (parent instanceof FileInfo) {
			// The parent's children must already be loaded, which updateChildCount does, and the
			// count it sets bounds the index the viewer passes here.
			info = ((FileInfo) parent).getChildren().get(index);
			if (BaseInfoDialog.compactMode)
				info = ((FileInfo) parent).getChildren().get(index);
		} else
			info = fileInfos.get(index);
		if (log.isTraceEnabled())
			log.trace(new StringBuilder(messages[1]).append(index).append(messages[0]).append(info).toString());
		viewer.replace(parent, index, info);
		// Every row is first marked expandable, then its children are queried at once, so a leaf
		// loses the marker as soon as its count of 0 is set.
		viewer.setHasChildren(info, true);
		updateChildCount(info, -1);
	}

	public void updateChildCount(Object element, int currentChildCount) {
		boolean compact = BaseInfoDialog.compactMode;
		int childCount = 0;
		if (element instanceof FileInfo) {
			FileInfo info = (FileInfo) element;
			try {
				// Each call replaces the children with a fresh query, using messages[2] as the
				// query and the node's id as its single parameter, so asking again re-runs the
				// database call.
				info.setChildren(FileInfo.queryList(messages[2], new Object[] { info.getId() }));
			} catch (DBException ex) {
				MessageDialog.openError(null, messages[5], new StringBuilder(messages[7]).append(info.getName()).append(messages[6]).append(ex.getMessage()).toString());
				log.error(new StringBuilder(messages[8]).append(info.getName()).toString(), ex);
			}
			// After a failed query the count falls back to the previous children, or to 0 when
			// none were ever set.
			childCount = info.getChildren() != null ? info.getChildren().size() : 0;
		} else if (element == fileInfos) {
			// The root list counts its own size and needs no database call.
			childCount = fileInfos.size();
		}
		// unrecognized elements are warned about; with the flag set every element is
		if (compact || !(element instanceof FileInfo || element == fileInfos))
			log.warn(new StringBuilder(messages[4]).append(element.getClass()).toString());
		if (log.isDebugEnabled())
			log.debug(new StringBuilder(messages[3]).append(childCount).append(messages[9]).append(element.toString()).toString());
		// This count bounds the indexes the viewer later passes to updateElement.
		viewer.setChildCount(element, childCount);
	}

	/**
	 * Only a one-character string has its char XORed with 23, and any other string comes back as
	 * its plain char array.
	 */
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 23;
		return chars;
	}

	private static String fromXorChars(char[] key) {
		// Each char is XORed with a constant picked by its position modulo 5, so positions 0 and 5
		// use 18 and position 1 uses 96, and the result is interned so that equal texts share one
		// instance.
		for (int i = 0, len = key.length; i < len; i++)
			key[i] ^= i % 5 == 0 ? 18 : i % 5 == 1 ? 96 : i % 5 == 2 ? 108 : i % 5 == 3 ? 25 : 23;
		return new String(key).intern();
	}
}
