/*
 * Opens a resizable dialog showing a tree report of files. It has a name column, an inherited-ACL
 * column and a narrow icon column for each special permission except SYNCHRONIZE. The caller's
 * allow, deny and ignore filter lists are copied into a FilterStore shared with the tree's content
 * provider. Results are then loaded through LoadFilteredFilesTask under a progress dialog while
 * the dialog area is being built. policyMode selects the policy title and icons unless compactMode
 * is nonzero. The only button is Close, and any button press closes the dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionReportDialog extends HeaderDialogBase {
    static Logger logger = LoggerFactory.getLogger(PermissionReportDialog.class.getName());
    List<FileInfo> fileInfos = null;
    Integer cachedCount = null;

    /**
     * One instance is created with the dialog and shared with the content provider; loadResults
     * fills it, so both see the same filters.
     */
    FilterStore filterState = new FilterStore();
    Label hintLabel;
    TreeViewer resultTree;
    private List<Filter> allowFilters;
    private List<Filter> denyFilters;
    private List<Filter> ignoreFilters;
    private boolean policyMode;

    private static final String[] texts = new String[] {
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
            chars[0] = (char) ((int) (chars[0]) ^ 29);
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String DS(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (i % 5 == 0)
                chars[i] = (char)((int) (chars[i]) ^ 50);
            else if (i % 5 == 1)
                chars[i] = (char)((int) (chars[i]) ^ 123);
            else if (i % 5 == 2)
                chars[i] = (char)((int) (chars[i]) ^ 52);
            else if (i % 5 == 3)
                chars[i] = (char)((int) (chars[i]) ^ 35);
            else
                chars[i] = (char)((int) (chars[i]) ^ 29);
        }
        return new String(chars).intern();
    }

    /**
     * The lists are stored as given and are handed to filterState only when the results load.
     */
    public PermissionReportDialog(Shell parentShell, List<Filter> allowFilters,
                                  List<Filter> denyFilters, List<Filter> ignoreFilters,
                                  boolean policyMode) {
        super(parentShell);
        this.allowFilters = allowFilters;
        this.denyFilters = denyFilters;
        this.ignoreFilters = ignoreFilters;
        this.policyMode = policyMode;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // Set the title bar text and icon.
        if (policyMode) {
            shell.setText(texts[7]);
            shell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
            if (HeaderDialogBase.compactMode != 0) {
                shell.setText(texts[6]);
                shell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
            }

        } else {
            shell.setText(texts[6]);
            shell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
        }
        shell.setSize(1000, 700);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite;
        // The policy header is used only in policy mode with compactMode 0; every other case gets
        // the report header.
        if (policyMode && HeaderDialogBase.compactMode == 0) {
            composite = (Composite) super.createHeader(parent, texts[3],
                    ImageCache.getInstance().getImage(ImageKey.POLICY_48X48));
            if (HeaderDialogBase.compactMode != 0) {
                composite = (Composite) super.createHeader(parent, texts[2],
                        ImageCache.getInstance().getImage(ImageKey.REPORT_48X48));
            }
        } else {
            composite = (Composite) super.createHeader(parent, texts[2],
                    ImageCache.getInstance().getImage(ImageKey.REPORT_48X48));
        }
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 20;
        layout.marginLeft = 7;
        layout.marginRight = 7;
        composite.setLayout(layout);

        hintLabel = new Label(composite, SWT.NONE);
        hintLabel.setData(texts[0], texts[4]);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 30;
        hintLabel.setLayoutData(gridData);

        // The virtual tree with hash lookup creates rows on demand; the content provider gets both
        // the viewer and the shared filter store.
        resultTree = new ProgressTreeViewer(composite,
                SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        resultTree.getTree().setLinesVisible(true);
        resultTree.getTree().setHeaderVisible(true);
        resultTree.setUseHashlookup(true);
        resultTree.setContentProvider(new PermissionTreeContentProvider2(resultTree, filterState));
        GridData treeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        resultTree.getTree().setLayoutData(treeLayoutData);

        // Column order is name (300 px), inherited ACL (200 px), then one 30-px permission column
        // for each id in the order getIds returns.
        TreeViewerColumn column = new TreeViewerColumn(resultTree, SWT.NONE);
        column.getColumn().setText(texts[1]);
        column.getColumn().setWidth(300);
        column.getColumn().setResizable(true);
        column.setLabelProvider(new NameLabelProvider(false));

        column = new TreeViewerColumn(resultTree, SWT.NONE);
        column.getColumn().setText(texts[5]);
        column.getColumn().setWidth(200);
        column.getColumn().setResizable(true);
        column.setLabelProvider(new InheritedAclLabelProvider());

        // Create columns for the special permissions.
        for (Integer permission : PermissionDisplay.getIds()) {
            // Comparing the Integer with the int ordinal unboxes it, so SYNCHRONIZE is compared by
            // value and gets no column.
            if (permission != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
                column = new TreeViewerColumn(resultTree, SWT.NONE);
                column.getColumn().setWidth(30);
                column.getColumn().setResizable(false);
                // These columns have no header text, so the tooltip and image identify the
                // permission.
                column.getColumn().setToolTipText(PermissionDisplay.describeSpecial(permission, false, null));
                column.getColumn().setImage(PermissionDisplay.specialIcon(permission, false, true));
                column.setLabelProvider(new PermissionCellLabelProvider(permission, false, true));
            }
        }

        // Without this, the tooltips from the column label providers would not appear over cells.
        ColumnViewerToolTipSupport.enableFor(resultTree);

        // Called last, so the columns and providers exist before the data arrives; this runs
        // before the dialog is first shown.
        loadResults();

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, texts[8], false);
    }

    /**
     * Close is the only button, so every id just closes the dialog.
     */
    protected void buttonPressed(int buttonId) {
        this.close();
    }

    private void loadResults() {
        // The filters go into the store before the task runs, so the content provider sees them
        // during loading.
        this.filterState.setAllowFilters(allowFilters);
        this.filterState.setDenyFilters(denyFilters);
        this.filterState.setIgnoreFilters(ignoreFilters);

        try {
            // fork true runs the task off the UI thread, and cancelable false hides the Cancel
            // button; the call blocks until the task finishes.
            new ProgressMonitorDialog(this.getShell()).run(true, false,
                    new LoadFilteredFilesTask(this));

        } catch (InvocationTargetException | InterruptedException e) {
            // On failure the error is logged and shown in a message, and the dialog still opens
            // with whatever was loaded.
            logger.error(texts[10], e);
            MessageDialogs.showMessage(SWT.ICON_ERROR, texts[11],
                    texts[9] + e.getMessage());
        }
    }
}
