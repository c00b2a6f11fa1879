/*
 * Opens a resizable report of files and their permissions, limited by the include, exclude and
 * file filters the caller passes in. The filters are copied into an ApplicationContext that the
 * tree's content provider reads. Loading then runs as a LoadFilesOperation under a progress
 * monitor dialog while the dialog area is still being built. The tree has a name column, a
 * permission column and one narrow icon column for each special permission. policyView chooses
 * between two titles and icon sets, and the single Close button closes the dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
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

public class PermissionReportDialog extends ImageMessageDialog {
    private static final String[] messages;

    static {
        messages = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars(""))
        };
    }
    List<FileInfo> fileInfos = null;
    Integer selectedCount;
    /**
     * Shared with FileTreeContentProvider; loadFilesWithProgress puts the caller's filters on it
     * before loading starts.
     */
    ApplicationContext filterModel = new ApplicationContext();
    Label statusLabel;
    TreeViewer treeViewer;
    static Logger logger = LoggerFactory.getLogger(PermissionReportDialog.class.getName());

    private List<Filter> includeFilters;
    private List<Filter> excludeFilters;
    private List<Filter> fileFilters;
    /**
     * Selects the policy title, icons and header instead of the report ones.
     */
    private boolean policyView;

    public PermissionReportDialog(Shell parentShell, List<Filter> includeFilters, List<Filter> excludeFilters, List<Filter> fileFilters, boolean policyView) {
        super(parentShell);
        this.includeFilters = includeFilters;
        this.excludeFilters = excludeFilters;
        this.fileFilters = fileFilters;
        this.policyView = policyView;
    }


    @Override
    protected boolean isResizable() {
        return true;
    }


    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // With policyView set, the policy title and icon are used unless interactive is set;
        // otherwise the report title and icon are used.
        if(policyView) {
            newShell.setText(messages[11]);
            newShell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
            if(ImageMessageDialog.interactive) {
                newShell.setText(messages[10]);
                newShell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
            }
        }
        else {
            newShell.setText(messages[10]);
            newShell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
        }
        newShell.setSize(1000, 700);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        boolean interactive = ImageMessageDialog.interactive;
        Composite container = null;

        // The policy header is used only when policyView is set and interactive is false; every
        // other case gets the report header.
        if(policyView && !interactive) {
            container = (Composite) super.createHeader(parent, messages[4],
                    ImageCache.getInstance().getImage(ImageKey.POLICY_48X48));
            if(interactive) {
                container = (Composite) super.createHeader(parent, messages[9],
                        ImageCache.getInstance().getImage(ImageKey.REPORT_48X48));
            }
        } else {
            container = (Composite) super.createHeader(parent, messages[9],
                    ImageCache.getInstance().getImage(ImageKey.REPORT_48X48));
        }
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 20;
        gridLayout.marginLeft = 7;
        gridLayout.marginRight = 7;
        container.setLayout(gridLayout);

        statusLabel = new Label(container, SWT.NONE);
        // The label is given no visible text here; a keyed data value is attached to it instead.
        statusLabel.setData(messages[7], messages[6]);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 30;
        statusLabel.setLayoutData(gridData);

        // VIRTUAL lets rows be created on demand, and FULL_SELECTION highlights whole rows across
        // all columns.
        treeViewer = new ProgressTreeViewer(container, SWT.BORDER | SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.setUseHashlookup(true);
        // The content provider receives filterModel, so it sees the filters set in
        // loadFilesWithProgress.
        treeViewer.setContentProvider(new FileTreeContentProvider(treeViewer, filterModel));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeViewer.getTree().setLayoutData(gridData);

        TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        nameColumn.getColumn().setText(messages[5]);
        nameColumn.getColumn().setWidth(300);
        nameColumn.getColumn().setResizable(true);
        // The name column is 300 pixels wide and the permission column 200, and both can be
        // resized.
        nameColumn.setLabelProvider(new FileNameLabelProvider(false));

        TreeViewerColumn nameColumn2 = new TreeViewerColumn(treeViewer, SWT.NONE);
        nameColumn2.getColumn().setText(messages[8]);
        nameColumn2.getColumn().setWidth(200);
        nameColumn2.getColumn().setResizable(true);
        nameColumn2.setLabelProvider(new FilePermissionLabelProvider());

        // one narrow icon column per special permission, except SYNCHRONIZE
        for (Integer specialPermissionId : PermissionDisplay.getEmptyIds()) {
            // Ids are compared with SpecialPermission ordinals, so only the SYNCHRONIZE position
            // is skipped.
            if (specialPermissionId == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
                continue;
            }
            TreeViewerColumn mainColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
            // Each icon column is fixed at 30 pixels and cannot be resized. Its header shows only
            // the icon, and the permission's label becomes the header tooltip.
            mainColumn.getColumn().setWidth(30);
            mainColumn.getColumn().setResizable(false);
            mainColumn.getColumn().setToolTipText(
                    PermissionDisplay.specialPermissionLabel(specialPermissionId, false, null));
            mainColumn.getColumn().setImage(
                    PermissionDisplay.specialPermissionIcon(specialPermissionId, false, true));
            mainColumn.setLabelProvider(new AclItemPaintLabelProvider(specialPermissionId, false, true));
        }

        // Needed for the per-cell tooltips supplied by the column label providers to appear.
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        // Loading runs before the area is returned, so the tree is filled, or the error shown,
        // before the dialog first appears.
        loadFilesWithProgress();
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, messages[3], false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Close is the only button, so any button id just closes the dialog.
        close();
    }

    private void loadFilesWithProgress() {
        // The filters must be on filterModel before the run, because the content provider reads
        // them from it.
        filterModel.setIncludeFilters(includeFilters);
        filterModel.setExcludeFilters(excludeFilters);
        filterModel.setFileFilters(fileFilters);
        ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
        try {
            // fork=true runs the operation off the UI thread, and cancelable=false gives no
            // cancel; the call returns only when the operation ends.
            progressMonitorDialog.run(true, false, new LoadFilesOperation(this));
        } catch (InvocationTargetException | InterruptedException e1) {
            logger.error(messages[1], e1);
            UserDialogs.showMessage(SWT.ICON_ERROR, messages[0],
                    new StringBuilder(messages[2]).append(e1.getMessage()).toString());
        }
    }

    // a one-character string gets its single char pre-masked before decoding
    private static char[] toKeyChars(String originalString) {
        final char[] keyChars = originalString.toCharArray();
        if (keyChars.length == 1) {
            // The one-char pre-mask of 11 equals the key used at index 4.
            keyChars[0] ^= 11;
        }
        return keyChars;
    }

    // decodes a string constant with a five-value rotating XOR key
    private static String decodeString(char[] chars) {
        int j = 0;
        // Index 6 gives 6 % 5 = 1, so that char is XORed with 21.
        for (int i = chars.length; j < i; j ++) {
            char ch = chars[j];
            switch(j % 5) {
                case 0: ch ^= 'G'; break;
                case 1: ch ^= 21; break;
                case 2: ch ^= 10; break;
                case 3: ch ^= 'X'; break;
                default: ch ^= 11; break;
            }
            chars[j] = ch;
        }
        return new String(chars).intern();
    }
}
