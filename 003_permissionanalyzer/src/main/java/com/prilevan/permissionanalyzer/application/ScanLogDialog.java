/*
 * Resizable modal dialog that lists scan log entries in a virtual table and lets the user narrow
 * them by search text, package, three severity checkboxes and two exclude options.
 * createDialogArea builds the controls, fills the package combo from a database query and then
 * calls applyFilter(true) for the first load. applyFilter reads every filter control, turns their
 * state into a where clause plus parameter list, loads matching ScanLogItem rows into logItems and
 * pushes them to the table. The listener objects are built with the dialog instance, and access$1
 * exposes the private applyFilter to code outside the class. UI texts and query fragments are
 * taken by index from the messages array.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanLogDialog extends BaseInfoDialog {

    private static Logger LOG = LoggerFactory.getLogger(ScanLogDialog.class.getName());

    /**
     * Current table rows; applyFilter may replace it with a new list, so the table input is reset
     * after each load.
     */
    private List<ScanLogItem> logItems = new ArrayList<>();

    private Text searchText;
    /**
     * Package-visible so helper classes in this package can reach the viewer.
     */
    TableViewer logTable;
    private ComboViewer packageCombo;
    private Button infoButton;
    private Button warningButton;
    private Button errorButton;
    private Button hideFilterButton;
    private Button hideAllButton;

    /**
     * Medium date and medium time format for the default locale, package-visible.
     */
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
            Locale.getDefault());

    public ScanLogDialog(Shell shell) {
        super(shell);
        // Adds maximize and resize to the trim and blocks the whole application while open.
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setImage(ImageCache.getInstance().getImage(ImageKey.LOG_FILE_16X16));
        // Fixed starting size; isResizable lets the user change it afterwards.
        shell.setSize(1200, 900);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        boolean flag = noBytecodeOffset;

        // Wait cursor stays on while the controls are built and the first query runs; it is set
        // back near the end of this method.
        ApplicationUtil.setWaitCursor();

        Composite container = (Composite) super.createInfoArea(parent, messages[2], ImageCache.getInstance().getImage(ImageKey.LOG_FILE_48X48));

        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        parent.getShell().setText(messages[7]);

        // Three columns: the label spans the first row, then search text, package combo and filter
        // button, then the checkbox row over two columns, then the table spanning all three.
        GridLayout layout = new GridLayout(3, false);

        layout.marginTop = 7;

        layout.marginLeft = 7;

        layout.marginRight = 7;

        container.setLayout(layout);

        CLabel searchLabel = new CLabel(container, SWT.NONE);

        searchLabel.setText(messages[14]);

        GridData gd = new GridData();

        gd.verticalAlignment = SWT.BOTTOM;

        gd.horizontalAlignment = SWT.LEFT;

        gd.horizontalSpan = 3;

        searchLabel.setLayoutData(gd);

        searchText = SearchTextFactory.create(container, SWT.BORDER, new SearchTextHandler(this));

        searchText.setMessage(messages[9]);

        gd = new GridData(GridData.FILL_HORIZONTAL);

        searchText.setLayoutData(gd);

        searchText.addTraverseListener(new SearchTraverseListener(this));

        packageCombo = new ComboViewer(container, SWT.BORDER | SWT.READ_ONLY);

        packageCombo.setContentProvider(ArrayContentProvider.getInstance());

        packageCombo.setLabelProvider(new LabelProvider());

        gd = new GridData();

        packageCombo.getCombo().setLayoutData(gd);

        List<String> packageNames = new ArrayList<>();

        // Entry 0 is a fixed first item; applyFilter adds a package condition only when the
        // selection index is above 0, so this entry means no package restriction.
        packageNames.add(messages[11]);

        ResultSet rs = null;

        try {
            // Query without parameters; the first column of each row becomes a combo entry.
            rs = DBObject.query(messages[3], new Object[0]);

            // with the flag set, the first row is read before the cursor is advanced
            if (flag) {
                packageNames.add(rs.getString(1));
            }

            while (rs.next()) {
                packageNames.add(rs.getString(1));
            }
        } catch (Exception e) {
            // Any failure is only logged; the combo still gets at least the fixed first entry.
            LOG.error(messages[6], e);

        } finally {
            // Closing in finally runs on success and failure alike.
            DBObject.close(rs);
        }

        packageCombo.setInput(packageNames);

        // Selecting before the listener is attached keeps this initial selection from triggering a
        // reload.
        packageCombo.setSelection(new StructuredSelection(packageCombo.getElementAt(0)), true);

        packageCombo.addSelectionChangedListener(new PackageSelectionListener(this));

        Button filterButton = new Button(container, SWT.PUSH);

        filterButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));

        filterButton.setToolTipText(messages[4]);

        filterButton.setLayoutData(new GridData());

        filterButton.addSelectionListener(new FilterSelectionListener(this));

        Composite buttonComposite = new Composite(container, SWT.NONE);

        buttonComposite.setLayout(new GridLayout(5, false));

        gd = new GridData(GridData.FILL_HORIZONTAL);

        gd.horizontalSpan = 2;

        buttonComposite.setLayoutData(gd);

        // The three severity boxes start checked, so every severity is shown; unchecking one adds
        // an exclusion in applyFilter.
        infoButton = new Button(buttonComposite, SWT.CHECK);

        infoButton.setText(messages[12]);

        infoButton.setSelection(true);

        infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_INFO_16X16));

        infoButton.addSelectionListener(new InfoToggleListener(this));

        warningButton = new Button(buttonComposite, SWT.CHECK);

        warningButton.setText(messages[15]);

        warningButton.setSelection(true);

        warningButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16));

        warningButton.addSelectionListener(new WarningToggleListener(this));

        errorButton = new Button(buttonComposite, SWT.CHECK);

        errorButton.setText(messages[10]);

        errorButton.setSelection(true);

        errorButton.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));

        errorButton.addSelectionListener(new ErrorToggleListener(this));

        // The two exclude boxes start unchecked and add a condition only when checked.
        hideFilterButton = new Button(buttonComposite, SWT.CHECK);

        hideFilterButton.setText(messages[8]);

        hideFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FILTER_20X20));

        hideFilterButton.addSelectionListener(new ExcludeToggleListener(this));

        hideAllButton = new Button(buttonComposite, SWT.CHECK);

        hideAllButton.setText(messages[5]);

        hideAllButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FILTER_20X20));

        hideAllButton.addSelectionListener(new ExcludeAllToggleListener(this));

        // VIRTUAL means rows are built only when they scroll into view; the hash lookup speeds
        // finding items by element.
        logTable = new TableViewer(container, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);

        logTable.setUseHashlookup(true);

        logTable.getTable().setHeaderVisible(true);

        logTable.getTable().setLinesVisible(true);

        gd = new GridData(GridData.FILL_BOTH);

        gd.horizontalSpan = 3;

        logTable.getTable().setLayoutData(gd);

        TableViewerColumn column = new TableViewerColumn(logTable, SWT.NONE);

        column.getColumn().setWidth(200);

        column.getColumn().setText(messages[16]);

        column = new TableViewerColumn(logTable, SWT.NONE);

        column.getColumn().setWidth(150);

        column.getColumn().setText(messages[13]);

        column = new TableViewerColumn(logTable, SWT.NONE);

        column.getColumn().setWidth(750);

        column.getColumn().setText(messages[17]);

        logTable.setContentProvider(ArrayContentProvider.getInstance());

        logTable.setLabelProvider(new LogLabelProvider(this));

        logTable.addDoubleClickListener(new LogDoubleClickListener(this));

        // The list is still empty here; applyFilter(true) below loads the real rows.
        logTable.setItemCount(logItems.size());

        logTable.setInput(logItems);

        // noCheck true skips the text length check and shows a message when nothing matches.
        applyFilter(true);

        ApplicationUtil.setArrowCursor();

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

        ((GridData) parent.getLayoutData()).horizontalAlignment = GridData.FILL;

        CLabel resultLabel = new CLabel(parent, SWT.NONE);

        resultLabel.setText(messages[1]);

        resultLabel.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));

        ((GridLayout) parent.getLayout()).numColumns++;

        Composite filler = new Composite(parent, SWT.NONE);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);

        gd.heightHint = 10;

        filler.setLayoutData(gd);

        ((GridLayout) parent.getLayout()).numColumns++;

        // The only button in the bar, using CANCEL_ID with the label at index 0.
        createButton(parent, IDialogConstants.CANCEL_ID, messages[0], false);
    }

    private void applyFilter(boolean noCheck) {

        // Lower-cases the text and turns '*' into the SQL LIKE wildcard '%', so "Log*" becomes
        // "log%".
        String filterText = searchText.getText().toLowerCase().replace('*', '%');

        // Calls with noCheck false and text of two characters or fewer return without touching the
        // current list.
        if (!noCheck) {

            if (filterText.length() > 2) {

                if (filterText.startsWith("")) {
                    return;
                }

            } else {
                return;
            }

        }
        logItems.clear();

        if (!filterText.endsWith("")) {
            filterText = filterText + "";
        }

        try {
            ApplicationUtil.setWaitCursor();

            // Fragments are appended in a fixed order, and params must follow the order of their
            // placeholders: package name first, then the text twice.
            StringBuilder whereClause = new StringBuilder();

            List<String> params = new ArrayList<>();

            if (packageCombo.getCombo().getSelectionIndex() > 0) {
                whereClause.append(messages[25]);
                params.add(packageCombo.getCombo().getText());
            }

            if (!infoButton.getSelection()) {
                whereClause.append(messages[18]);
                // Severity goes in as the enum ordinal number, not a parameter, so reordering
                // ScanLogItem.Severity would change which rows match.
                whereClause.append(ScanLogItem.Severity.INFO.ordinal());
            }

            if (!warningButton.getSelection()) {
                whereClause.append(messages[23]);
                whereClause.append(ScanLogItem.Severity.WARNING.ordinal());
            }

            if (!errorButton.getSelection()) {
                whereClause.append(messages[19]);
                whereClause.append(ScanLogItem.Severity.ERROR.ordinal());
            }

            if (hideFilterButton.getSelection()) {
                whereClause.append(messages[27]);
            }

            if (hideAllButton.getSelection()) {
                whereClause.append(messages[30]);
            }

            // Text of one character adds no text condition; longer text fills the fragment's two
            // placeholders with the same value.
            if (filterText.length() > 1) {
                whereClause.append(messages[22]);
                params.add(filterText);
                params.add(filterText);
            }

            if (whereClause.length() > 0) {
                // substring(4) drops the first four characters of the joined clause, so each
                // fragment must be written so that this leaves a valid condition.
                logItems = ScanLogItem.findByCondition(whereClause.toString().substring(4), params.toArray(), messages[28]);
            }

            if (whereClause.length() == 0 || noBytecodeOffset) {
                logItems = ScanLogItem.findAll();
            }

            // The no-results message appears only on noCheck calls, such as the first load.
            if (logItems.isEmpty() && noCheck) {
                MessageDialog.openInformation(
                        Display.getCurrent().getActiveShell(),
                        messages[20],
                        messages[26]);
            }

        } catch (DBException e) {
            // On a database error logItems stays the cleared list, so the table ends up empty.
            LOG.error(messages[29] + e.getMessage(), e);

            MessageDialog.openError(null,
                    messages[21],
                    messages[24] + e.getMessage());
        }

        // Input, item count and refresh are all updated because the virtual table relies on the
        // item count to know how many rows to show.
        logTable.setInput(logItems);

        logTable.setItemCount(logItems.size());

        logTable.refresh();

        ApplicationUtil.setArrowCursor();

        return;

    }

    /**
     * Static bridge that lets code outside this class run the private applyFilter on a given
     * dialog.
     */
    static void access$1(ScanLogDialog dialog, boolean noCheck) {
        dialog.applyFilter(noCheck);
    }

    /**
     * Thirty-one texts, indices 0 to 30, built once at class load through decodeString.
     */
    private static final String[] messages = { decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

    /**
     * Copies the string into a char array; a one-character input is first XORed with 77.
     */
    private static char[] toKeyChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    /**
     * Entries are encrypted with a XOR-key.
     */
    private static String decodeString(char[] chars) {
        // Seeds are applied by index modulo 5 in the order seed3, seed2, seed4, seed5, seed1;
        // index 5 gives 5 % 5 = 0, so it is XORed with seed3 (35), and the interned result is
        // returned.
        int seed1 = 77;
        int seed2 = 31;
        int seed3 = 35;
        int seed4 = 83;
        int seed5 = 71;

        for (int i = 0; i < chars.length; i++) {
            if (i % 5 == 0) {
                chars[i] = (char) (chars[i] ^ seed3);
            }
            else if (i % 5 == 1) {
                chars[i] = (char) (chars[i] ^ seed2);
            }
            else if (i % 5 == 2) {
                chars[i] = (char) (chars[i] ^ seed4);
            }
            else if (i % 5 == 3) {
                chars[i] = (char) (chars[i] ^ seed5);
            }
            else {
                chars[i] = (char) (chars[i] ^ seed1);
            }
        }
        return new String(chars).intern();
    }

}
