/*
 * Supplies a lazy JFace TreeViewer with LdapContainer nodes, fetching a container's children from
 * the directory through the given LdapClient only when the viewer asks for that node's child
 * count. inputChanged stores the list of root containers, which also serves as the root element.
 * updateElement merely places a node and marks it expandable. The directory search runs later in
 * updateChildCount, which stores the result as the node's children and reports their number.
 * getParent returns the container's parent, or the input list for top-level nodes.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapClient;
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
    
    private static Logger logger = LoggerFactory.getLogger(LdapTreeContentProvider.class.getName());

    /**
     * Indexes 0 and 1 build the trace line, 2, 3 and 5 the error dialog, 4 the error log, 6 and 7
     * the debug line and 8 the warning.
     */
    private static final String[] messages = new String[] {
            decode(prepare(""))
            , decode(prepare(""))
            , decode(prepare(""))
            , decode(prepare("")), 
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")) };

    private List<LdapContainer> containers;
    private TreeViewer viewer;

    /**
     * Used only for the child search in updateChildCount; set once by the constructor.
     */
    private LdapClient ldapClient;

    public LdapTreeContentProvider(TreeViewer viewer, LdapClient ldapClient) {
        this.viewer = viewer;
        this.ldapClient = ldapClient;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Unchecked cast: the input must be a List of LdapContainer, and this list is later
        // matched by identity as the root.
        this.containers = (List<LdapContainer>) newInput;
    }

    @Override
    public void updateElement(Object parent, int index) {
        LdapContainer element;
        if (parent instanceof LdapContainer) {
            // Each child is cast to LdapContainer, so the parent's children must already be loaded
            // by updateChildCount and hold only containers.
            element = (LdapContainer) ((LdapContainer) parent).getChildren().get(index);
            if (ImageMessageDialog.interactive) {
                element = (LdapContainer) ((LdapContainer) parent).getChildren().get(index);
            }
        } else {
            element = containers.get(index);
        }

        if (logger.isTraceEnabled()) {
            logger.trace(new StringBuilder(messages[1]).append(index).append(messages[0]).append(element).toString());
        }

        // Every node gets an expand marker; a node found to have no children is corrected to a
        // count of 0 once updateChildCount runs for it.
        viewer.replace(parent, index, element);
        viewer.setHasChildren(element, true);
    }

    @Override
    public void updateChildCount(Object element, int currentChildCount) {
        int count = 0;
        if (element instanceof LdapContainer) {
            LdapContainer parent = (LdapContainer) element;

            try {
                // The wait cursor covers the blocking search, and the finally block restores the
                // arrow cursor whether the search returns or throws.
                ApplicationUtil.setWaitCursor();

                // Each call runs the search again and overwrites the stored children with the
                // containers found under this DN.
                parent.setChildren(ldapClient.searchContainers(parent.getDn()));
            } catch (LDAPException e) {
                // On an LDAPException the previous children stay in place; the user sees an error
                // dialog naming the DN, and the exception is logged with it.
                MessageDialog.openError(null, messages[2],
                        new StringBuilder(messages[3]).append(parent.getDn()).append(messages[5]).append(e.getMessage()).toString());

                logger.error(new StringBuilder(messages[4]).append(parent.getDn()).toString(), e);
            } finally {
                ApplicationUtil.setArrowCursor();
            }

            // Children that are still null, for example after a first search failed, count as 0,
            // so the node is shown as a leaf.
            count = parent.getChildren() != null ? parent.getChildren().size()
                    : 0;

            if (ImageMessageDialog.interactive) {
                logger.warn(new StringBuilder(messages[8]).append(element.getClass()).toString());
            }
        } else if (element == containers) {
            count = containers.size();

            if (ImageMessageDialog.interactive) {
                logger.warn(new StringBuilder(messages[8]).append(element.getClass()).toString());
            }
        } else {
            logger.warn(new StringBuilder(messages[8]).append(element.getClass()).toString());
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder(messages[6]).append(count).append(messages[7]).append(element.toString()).toString());
        }

        viewer.setChildCount(element, count);
    }

    @Override
    public Object getParent(Object element) {
        // Only LdapContainer elements may be passed; the root list itself would fail this cast.
        LdapContainer child = (LdapContainer) element;
        if (child.getParent() != null) {
            return child.getParent();
        }

        // Top-level containers have no parent, so the input list serves as their parent, matching
        // the root case in updateChildCount.
        return containers;
    }

    /**
     * A one-character literal is XORed once here, before decode applies its position-based key to
     * every character.
     */
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '&';
        }

        return chars;
    }

    // XOR-decodes an obfuscated message literal with a repeating five-character key.
    private static String decode(char[] arr) {
        // Works in place on arr; the key cycles with period five, so position 6 uses the key of
        // case 6 % 5 = 1.
        for (int index = 0, size = arr.length; index < size; index++) {
            arr[index] ^= switch (index % 5) {
                case 1 -> /* ^ */'^';
                case 2 -> /* . */'.';
                case 3 -> /* HT */'\t';
                case 4 -> /* & */'&';
                default -> /* g */'g';
            };
        }
        return new String(arr).intern();
    }
}
