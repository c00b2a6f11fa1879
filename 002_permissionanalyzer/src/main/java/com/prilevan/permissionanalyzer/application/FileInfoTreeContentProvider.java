/*
 * Feeds a lazy JFace TreeViewer with FileInfo nodes and loads each node's children from the
 * database only when that node is placed in the tree. inputChanged keeps the viewer input, a List
 * of top-level FileInfo objects, which also acts as the root element. updateElement places the
 * element at the requested index and then calls updateChildCount for it. That call runs
 * FileInfo.queryList with the node's id, stores the result as the node's children and reports
 * their number to the viewer. getParent climbs through FileInfo parents and returns the input list
 * for top-level nodes; query failures are shown in an error dialog and logged rather than thrown.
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

class FileInfoTreeContentProvider implements ILazyTreeContentProvider {
    
    private static Logger logger = LoggerFactory.getLogger(FileInfoTreeContentProvider.class.getName());

    /**
     * Index 3 is the query passed to FileInfo.queryList; the other entries build the dialog, log,
     * trace and debug texts used below.
     */
    private static final String[] messages = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), 
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")) };

    /**
     * Root input and root element; it must be set by inputChanged before the viewer asks for
     * top-level elements.
     */
    private List<FileInfo> files;
    private TreeViewer viewer;

    public FileInfoTreeContentProvider(TreeViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Unchecked cast: the viewer input must be a List of FileInfo, and this same list is later
        // compared by identity as the root.
        this.files = (List<FileInfo>) newInput;
    }

    @Override
    public void updateElement(Object parent, int index) {
        FileInfo element;
        // A FileInfo parent is a nested node whose children were loaded by an earlier
        // updateChildCount; any other parent is treated as the root list and indexed directly.
        if (parent instanceof FileInfo) {
            element = ((FileInfo) parent).getChildren().get(index);
            if (ImageMessageDialog.interactive) {
                element = ((FileInfo) parent).getChildren().get(index);
            }
        } else {
            element = files.get(index);
        }

        if (logger.isTraceEnabled()) {
            logger.trace(new StringBuilder(messages[1]).append(index).append(messages[0]).append(element).toString());
        }

        // replace installs the element in its slot, and setHasChildren(true) shows an expand
        // marker before the real count is known.
        viewer.replace(parent, index, element);
        viewer.setHasChildren(element, true);

        // Children are loaded as soon as the element is shown, so each revealed node costs one
        // query; the -1 has no effect because updateChildCount never reads currentChildCount.
        updateChildCount(element, -1);
    }

    @Override
    public void updateChildCount(Object element, int currentChildCount) {
        // Stays 0 for elements that are neither FileInfo nor the root list, so the viewer shows
        // them as leaves.
        int count = 0;
        if (element instanceof FileInfo) {
            FileInfo parent = (FileInfo) element;

            try {
                // Every call re-queries and replaces the stored children, so asking for the count
                // again refreshes them from the database.
                parent.setChildren(FileInfo.queryList(messages[3], new Object[] { parent.getId() }));
            } catch (DBException e) {
                // On failure setChildren is skipped, so the previous children, or null, remain and
                // decide the count below.
                MessageDialog.openError(null, messages[6],
                        new StringBuilder(messages[8]).append(parent.getName()).append(messages[7]).append(e.getMessage()).toString());

                logger.error(new StringBuilder(messages[2]).append(parent.getName()).toString(), e);
            }

            count = parent.getChildren() != null ? parent.getChildren().size() : 0;

            if (ImageMessageDialog.interactive) {
                logger.warn(new StringBuilder(messages[5]).append(element.getClass()).toString());
            }
        } else if (element == files) {
            count = files.size();

            if (ImageMessageDialog.interactive) {
                logger.warn(new StringBuilder(messages[5]).append(element.getClass()).toString());
            }
        } else {
            logger.warn(new StringBuilder(messages[5]).append(element.getClass()).toString());
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder(messages[4]).append(count).append(messages[9]).append(element.toString()).toString());
        }

        viewer.setChildCount(element, count);
    }

    @Override
    public Object getParent(Object element) {
        // Only FileInfo elements may be passed here; the root list itself would fail this cast.
        FileInfo child = (FileInfo) element;
        if (child.getParent() != null) {
            return child.getParent();
        }

        // Top-level nodes have no FileInfo parent, so the input list stands in as their parent,
        // matching the root check in updateChildCount.
        return files;
    }

    /**
     * A one-character literal is XORed once here, before decode applies its position-based key to
     * every character.
     */
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'z';
        }

        return chars;
    }

    // XOR-decodes an obfuscated message literal with a repeating five-character key.
    private static String decode(char[] arr) {
        // Works in place on arr; the key repeats every five positions, so position 7 uses the key
        // of case 7 % 5 = 2.
        for (int index = 0, size = arr.length; index < size; index++) {
            arr[index] ^= switch (index % 5) {
                case 1 -> 's';
                case 2 -> '.';
                case 3 -> '}';
                case 4 -> 'z';
                default -> '\u0016';
            };
        }
        return new String(arr).intern();
    }
}
