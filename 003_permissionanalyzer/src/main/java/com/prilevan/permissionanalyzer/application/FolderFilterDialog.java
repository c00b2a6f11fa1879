/*
 * Lets the user browse a lazily filled folder tree loaded from the database, then either return
 * one folder or add folder-path filters to a caller's table. When a filter table is given, the
 * tree allows several selections and include and exclude buttons appear according to the two
 * flags; without one, only OK and Close appear. Include or exclude builds a Filter for each
 * selected tree path from the joined segment names and the deepest segment's slug. A path is
 * skipped if that slug already matches the value of a folder-path filter. The others are appended
 * to the table's input list, the table is refreshed and the dialog stays open. OK stores the first
 * selected folder and its path for the two getters.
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

public class FolderFilterDialog extends HeaderDialogBase {

    private static Logger logger = LoggerFactory.getLogger(FolderFilterDialog.class.getName());

    /**
     * Button ids 3 and 4; the pressed one is also stored as the return code.
     */
    public static final int INCLUDE_BUTTON = 3;
    public static final int EXCLUDE_BUTTON = 4;

    private TreeViewer folderTree;
    /**
     * Null with the one-argument constructor, which switches the dialog to single-folder mode: OK
     * and Close only, and single selection.
     */
    private TableViewer filterTable;
    private FileInfo selectedFolder;
    /**
     * Stays "" until a selection is handled by OK, include or exclude.
     */
    private String selectedPath = "";
    private boolean allowInclude;
    private boolean allowExclude;

    private static final String[] texts = {
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC(""))
    };

    // Unmasks a single-character constant before it is decoded.
    private static char[] DC(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) (chars[0]) ^ 9);
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String DS(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (i % 5 == 0)
                chars[i] = (char)((int) (chars[i]) ^ 59);
            else if (i % 5 == 1)
                chars[i] = (char)((int) (chars[i]) ^ 42);
            else if (i % 5 == 2)
                chars[i] = (char)((int) (chars[i]) ^ 36);
            else if (i % 5 == 3)
                chars[i] = (char)((int) (chars[i]) ^ 17);
            else
                chars[i] = (char)((int) (chars[i]) ^ 9);
        }
        return new String(chars).intern();
    }

    /**
     * Leaves filterTable null and both flags false.
     */
    public FolderFilterDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Create a folder chooser that can add include or exclude folder filters
     * to the given filter table.
     * @param parentShell the parent shell
     * @param filterTable the table holding the filter list
     * @param allowInclude whether the include button is shown
     * @param allowExclude whether the exclude button is shown
     */
    public FolderFilterDialog(Shell parentShell, TableViewer filterTable,
                              boolean allowInclude, boolean allowExclude) {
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
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title depends on whether a filter table exists and on the compactMode setting.
        if (filterTable != null) {
            shell.setText(texts[10]);
            if (HeaderDialogBase.compactMode != 0)
                shell.setText(texts[9]);
        } else
            shell.setText(texts[9]);
        shell.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        // The fixed size replaces the size computed from the contents.
        shell.setSize(850, 700);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createHeader(parent, texts[14],
                ImageCache.getInstance().getImage(ImageKey.FOLDER_48X48));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 7;
        layout.marginLeft = 7;
        layout.marginRight = 7;
        composite.setLayout(layout);

        // SWT.VIRTUAL lets items be created only when shown; multi-select is enabled only when
        // filters can be added.
        int treeStyle = SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL;
        if (filterTable != null)
            treeStyle |= SWT.MULTI;

        folderTree = new TreeViewer(composite, treeStyle);
        // The hash lookup speeds up the mapping from elements to tree items, which the virtual
        // tree relies on.
        folderTree.setUseHashlookup(true);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        folderTree.getTree().setLayoutData(gridData);
        folderTree.setContentProvider(new FileTreeContentProvider(folderTree));
        folderTree.setLabelProvider(new FolderLabelProvider());

        try {
            // If the query fails, an error box is shown and the failure logged; the tree then has
            // no input, but the dialog still opens.
            folderTree.setInput(FileInfo.queryList(texts[13], null));
        } catch (DBException dbException) {
            MessageDialog.openError(null, texts[12], texts[15] + dbException.getMessage());
            logger.error(texts[11], dbException);
        }

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        GridLayout layout = (GridLayout) parent.getLayout();
        // Turned off so the 240-pixel include and exclude buttons do not force the other buttons
        // to the same width.
        layout.makeColumnsEqualWidth = false;

        if (filterTable != null) {
            if (allowInclude) {
                Button button = createButton(parent, INCLUDE_BUTTON, texts[2], false);
                button.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_FOLDER_16X16));
                GridData gridData = (GridData) button.getLayoutData();
                gridData.widthHint = 240;
                button.pack(true);
            }
            if (allowExclude) {
                Button button = createButton(parent, EXCLUDE_BUTTON, texts[1], false);
                button.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FOLDER_16X16));
                GridData gridData = (GridData) button.getLayoutData();
                gridData.widthHint = 240;
                button.pack(true);

                // In compact mode an OK button is added as well, but only when exclude is allowed.
                if (HeaderDialogBase.compactMode != 0) {
                    createButton(parent, IDialogConstants.OK_ID, texts[0], false);
                }

            }
        } else
            createButton(parent, IDialogConstants.OK_ID, texts[0], false);
        createButton(parent, IDialogConstants.CLOSE_ID, texts[3], false);
    }

    protected void buttonPressed(int buttonId) {

        // When the include or exclude button was pressed, add each selected
        // folder to the filter list.
        TreeSelection selection = (TreeSelection) folderTree.getSelection();
        // The selection is read once before branching, and both the filter branch and the OK
        // branch use it.
        if (buttonId == INCLUDE_BUTTON || buttonId == EXCLUDE_BUTTON) {
            // One filter per selected path; each path runs from the root segment down to the
            // selected folder.
            for (TreePath treePath : selection.getPaths()) {
                StringBuilder pathStringBuilder = new StringBuilder();
                for (int i = 0; i < treePath.getSegmentCount(); i++) {
                    if (pathStringBuilder.length() > 0)
                        pathStringBuilder.append("");
                    pathStringBuilder.append(((FileInfo) treePath.getSegment(i)).getName());
                }
                selectedPath = pathStringBuilder.toString();
                // The deepest segment's slug is both passed to the Filter and used as the
                // duplicate key.
                String slugName = ((FileInfo) treePath.getSegment(treePath.getSegmentCount() - 1)).getSlug();
                Filter filterData = new Filter(Filter.FilterType.FOLDER_PATH, buttonId == INCLUDE_BUTTON,
                        slugName, pathStringBuilder.toString());
                boolean duplicateFound = false;
                // Validate that the selected node is not already in the folder path list.
                @SuppressWarnings("unchecked")
                List<Filter> pathArray = ((List<Filter>) filterTable.getInput());
                for (Filter pathData : pathArray) {
                    // Only FOLDER_PATH filters are compared, and include and exclude are not told
                    // apart, so a folder already present either way is reported as a duplicate.
                    if (pathData.getFilterType().equals(Filter.FilterType.FOLDER_PATH) &&
                            pathData.getValue().equals(slugName)) {
                        MessageDialog.openError(null, texts[8], texts[6] +
                                pathStringBuilder.toString() + texts[7]);
                        duplicateFound = true;
                        break;
                    }
                }
                if (!duplicateFound) {
                    pathArray.add(filterData);
                    // One confirmation box appears for each added path, so selecting three new
                    // folders shows three boxes.
                    MessageDialog.openInformation(null, texts[4], texts[5]);
                }
                // The return code becomes the last pressed id, but the dialog is not closed.
                this.setReturnCode(buttonId);
            }
            // The table is refreshed once after all paths are processed.
            filterTable.refresh();
            return;
        }
        if (buttonId == IDialogConstants.OK_ID) {
            // Save the selected node and string path and close the dialog.
            selectedFolder = (FileInfo) selection.getFirstElement();
            if (selection.getPaths().length > 0) {
                StringBuilder pathStringBuilder = new StringBuilder();
                for (int i = 0; i < selection.getPaths()[0].getSegmentCount(); i++) {
                    if (pathStringBuilder.length() > 0)
                        pathStringBuilder.append("");
                    pathStringBuilder.append(((FileInfo) selection.getPaths()[0].getSegment(i)).getName());
                }
                selectedPath = pathStringBuilder.toString();
            }
            // The default handling for OK sets the OK return code and closes.
            super.buttonPressed(buttonId);
            return;
        }
        if (buttonId == IDialogConstants.CLOSE_ID) {
            // Closes directly without setting a return code of its own.
            this.close();
            return;
        }
        super.buttonPressed(buttonId);
    }

    /**
     * Null unless OK was pressed with a folder selected.
     */
    public FileInfo getSelectedFolder() { return selectedFolder; }

    public String getSelectedPath() { return selectedPath; }
}
