/*
 * Shows the folder tree that a FileInfo query loads from the database. It either adds folder-path
 * filters to a caller's filter table or reports one chosen folder back. Given a filter table
 * (second constructor), the tree is multi-select and offers Include and Exclude buttons as
 * allowed. Each selected path becomes a Filter appended to the table's input list unless one for
 * the same tree path is already there. Without a table, OK records the first selected FileInfo and
 * its joined name path for getSelectedFile and getSelectedPath. createDialogArea must run before
 * buttonPressed, which reads treeViewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderFilterDialog extends ImageMessageDialog {
    private static Logger logger = LoggerFactory.getLogger(FolderFilterDialog.class.getName());
    /**
     * Ids for the custom buttons, distinct from the IDialogConstants OK and Close ids handled in
     * buttonPressed.
     */
    public static final int INCLUDE_BUTTON_ID = 3;
    public static final int EXCLUDE_BUTTON_ID = 4;
    private TreeViewer treeViewer;
    /**
     * Viewer owned by the caller. Its input must be a mutable List<Filter>, because new filters
     * are added to it in place and then refreshed. When it is null, the dialog acts as a
     * single-folder picker.
     */
    private TableViewer filterTable;
    private FileInfo selectedFile;
    /**
     * Starts empty, so getSelectedPath returns a non-null string even before any selection.
     */
    private String selectedPath = "";
    private boolean allowInclude;
    private boolean allowExclude;

    private static final String[] messages;

    static {
        messages = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        };
    }

    public FolderFilterDialog(Shell parentShell) {
        super(parentShell);
    }

    public FolderFilterDialog(Shell parentShell, TableViewer filterTable, boolean allowInclude, boolean allowExclude) {
        super(parentShell);
        this.filterTable = filterTable;
        this.allowInclude = allowInclude;
        this.allowExclude = allowExclude;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title depends on the mode: filter mode uses messages[5] (or messages[4] when
        // interactive is set), picker mode uses messages[4].
        if(filterTable != null) {
            newShell.setText(messages[5]);
            if(ImageMessageDialog.interactive) {
                newShell.setText(messages[4]);
            }
        }
        else {
            newShell.setText(messages[4]);
        }
        newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        newShell.setSize(850, 700);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createHeader(parent, messages[6],
                ImageCache.getInstance().getImage(ImageKey.FOLDER_48X48));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 7;
        gridLayout.marginLeft = 7;
        gridLayout.marginRight = 7;
        container.setLayout(gridLayout);

        // VIRTUAL lets the tree create items only as they are shown. MULTI is added only in filter
        // mode, where several folders can become filters in one press.
        int style = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
        if(filterTable != null) {
            style |= SWT.MULTI;
        }

        treeViewer = new TreeViewer(container, style);
        // Hash lookup lets the viewer map FileInfo elements to tree items quickly; JFace requires
        // it to be enabled before setInput.
        treeViewer.setUseHashlookup(true);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        treeViewer.getTree().setLayoutData(layoutData);

        treeViewer.setContentProvider(new FileInfoTreeContentProvider(treeViewer));
        treeViewer.setLabelProvider(new FolderLabelProvider());
        try {
            // On a DBException the error is shown with the exception message and logged, and the
            // tree gets no input, so it stays empty.
            treeViewer.setInput(FileInfo.findWhere(messages[7], null));
        } catch (DBException e) {
            MessageDialog.openError(null,
                    messages[10],
                    new StringBuilder(messages[9]).append(e.getMessage()).toString());
            logger.error(messages[8], e);
        }
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;

        // Filter mode shows Include and/or Exclude according to the allow flags, while picker mode
        // shows OK; Close is added in every mode.
        if(filterTable != null) {
            if (allowInclude) {
                Button includeButton = createButton(parent, INCLUDE_BUTTON_ID, messages[1], false);
                includeButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_FOLDER_16X16));
                ((GridData)includeButton.getLayoutData()).widthHint = 240;
                includeButton.pack(true);
            }
            if(allowExclude) {
                Button excludeButton = createButton(parent, EXCLUDE_BUTTON_ID, messages[0], false);
                excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FOLDER_16X16));
                ((GridData)excludeButton.getLayoutData()).widthHint = 240;
                excludeButton.pack(true);
                if(ImageMessageDialog.interactive) {
                    createButton(parent, IDialogConstants.OK_ID, messages[3], false);
                }
            }
        } else {
            createButton(parent, IDialogConstants.OK_ID, messages[3], false);
        }
        createButton(parent, IDialogConstants.CLOSE_ID, messages[2], false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        boolean parserAmbiguity = ImageMessageDialog.interactive;
        // The selection is read once up front, and every branch below works from it.
        TreeSelection selection = (TreeSelection) treeViewer.getSelection();

        if (buttonId == INCLUDE_BUTTON_ID ||
            buttonId == EXCLUDE_BUTTON_ID) {

            // Each selected path yields one filter. Its display name joins each segment's name
            // from root to leaf, and the leaf's tree path becomes the filter value used for the
            // duplicate check.
            for (TreePath path : selection.getPaths()) {

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < path.getSegmentCount(); i++) {
                    if (sb.length() > 0) {
                        sb.append("");
                    }
                    sb.append(((FileInfo) path.getSegment(i)).getName());
                }
                selectedPath = sb.toString();

                String treePath = ((FileInfo) path.getSegment(path.getSegmentCount() - 1)).getTreePath();
                // The boolean is true for the Include button, so the same path gives an include or
                // an exclude filter depending on the button.
                Filter newFilter = new Filter(Filter.FilterType.FOLDER_PATH, buttonId == INCLUDE_BUTTON_ID, treePath, sb.toString());
                boolean duplicate = false;
                // Unchecked cast, so the caller's input must really be a List<Filter> that allows
                // add.
                List<Filter> filters = (List<Filter>) filterTable.getInput();
                // a folder filter for the same tree path is reported instead of added twice
                for (Filter filter : filters) {
                    if (filter.getFilterType().equals(Filter.FilterType.FOLDER_PATH) && filter.getValue().equals(treePath)) {
                        duplicate = true;
                        MessageDialog.openError(null, messages[13],
                                new StringBuilder(messages[11]).append(sb.toString()).append(messages[15]).toString());
                        break;
                    }
                }
                // Each new filter shows its own information message, so adding three new folders
                // at once shows three messages.
                if (!duplicate) {
                    filters.add(newFilter);
                    MessageDialog.openInformation(null,
                            messages[14], messages[12]);
                }
                // Nothing in this branch closes the dialog; the return code records which filter
                // action last ran.
                setReturnCode(buttonId);
            }
            // One refresh after the loop shows all the filters added in this press.
            filterTable.refresh();
            if (!parserAmbiguity) {
                return;
            }
        }

        if(buttonId == IDialogConstants.OK_ID) {
            // getFirstElement returns null on an empty selection, so selectedFile can be null;
            // selectedPath then keeps its earlier value.
            this.selectedFile = (FileInfo) selection.getFirstElement();
            if (selection.getPaths().length > 0) {
                StringBuilder sb = new StringBuilder();
                // The path is built from the first selected path only, with the same root-to-leaf
                // name join used for filters.
                for (int i = 0; i < selection.getPaths()[0].getSegmentCount(); i++) {
                    if (sb.length() > 0) {
                        sb.append("");
                    }
                    sb.append(((FileInfo) selection.getPaths()[0].getSegment(i)).getName());
                }
                this.selectedPath = sb.toString();
            }
            // The inherited handler processes OK after the selection is recorded.
            super.buttonPressed(buttonId);
            if (!parserAmbiguity) {
                return;
            }
        }

        if(buttonId == IDialogConstants.CLOSE_ID) {
            // Close is handled here rather than passed on to the inherited handler.
            close();
            if (!parserAmbiguity) {
                return;
            }
        }
        super.buttonPressed(buttonId);
    }

    /**
     * Set only by OK; null before that or when nothing was selected.
     */
    public FileInfo getSelectedFile() {
        return selectedFile;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    // a one-character string gets its single char pre-masked before decoding
    private static char[] toKeyChars(String originalString) {
        final char[] keyChars = originalString.toCharArray();
        if (keyChars.length == 1) {
            // The pre-mask of 113 for a one-char input equals this class's key at index 4.
            keyChars[0] ^= 113;
        }
        return keyChars;
    }

    // decodes a string constant with a five-value rotating XOR key
    private static String decodeString(char[] chars) {
        int j = 0;
        // Index 8 gives 8 % 5 = 3, so that char is XORed with 55.
        for (int i = chars.length; j < i; j ++) {
            char ch = chars[j];
            switch(j % 5) {
                case 0: ch ^= 111; break;
                case 1: ch ^= 64; break;
                case 2: ch ^= 55; break;
                case 3: ch ^= 55; break;
                default: ch ^= 113; break;
            }
            chars[j] = ch;
        }
        return new String(chars).intern();
    }
}
