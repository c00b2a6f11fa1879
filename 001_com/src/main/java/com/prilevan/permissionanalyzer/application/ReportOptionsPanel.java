/*
 * Builds one wizard page of SWT controls for the report type, output file type, output path, a
 * text filter and a result limit, and turns the choices on all wizard pages into a Report. The
 * constructor lays out the widgets in a grid and hands this panel to three button listeners.
 * createReport fetches the pages held by the inherited model by fixed index, copies their names,
 * filters and button states into a new Report, may append a suffix to the path field, and attaches
 * three filter configuration entries. Every label, tooltip, suffix and message comes from a static
 * string table that unmask and decode fill when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.Report.FileType;
import com.prilevan.permissionanalyzer.data.Report.ReportType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel whose getters expose the current widget values; createReport also reads four sibling pages
 * through the inherited model field.
 */
class ReportOptionsPanel extends ModelComposite {

    /**
     * Static and shared by every instance; createReport uses it to log a DBException before
     * showing the error dialog.
     */
    static Logger LOG = LoggerFactory.getLogger(ReportOptionsPanel.class.getName());

    private Label headingLabel;
    private Combo reportTypeCombo;
    /**
     * Package-private, unlike the combo above it, so other classes in this package can reach the
     * file type combo and the path field directly.
     */
    Combo fileTypeCombo;
    Text pathText;
    private Text filterText;
    private Spinner limitSpinner;

    public ReportOptionsPanel(Composite parent, int style) {
        super(parent, style);
        // Two columns: a fixed-width label on the left and a control that fills the rest of the
        // row on the right. Rows that need more controls use a nested composite spanning both
        // columns.
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 20;
        layout.marginRight = 20;
        layout.marginTop = 20;
        layout.marginBottom = 20;
        this.setLayout(layout);

        headingLabel = new Label(this, SWT.WRAP);
        GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
        labelData.horizontalSpan = 2;
        headingLabel.setLayoutData(labelData);
        headingLabel.setText(STRINGS[23]);

        // Empty composites with only a heightHint serve as vertical gaps, and each spans both
        // columns so the label/control pairing of later rows stays aligned.
        Composite spacerComposite = new Composite(this, SWT.NULL);
        GridData spacerData = new GridData();
        spacerData.heightHint = 10;
        spacerData.horizontalSpan = 2;
        spacerComposite.setLayoutData(spacerData);
        
        // Shared widthHint for every left-hand label, including the labels inside the nested
        // composites, so all labels line up in one column.
        int width = 230;
        Label reportTypeLabel = new Label(this, SWT.NULL);
        reportTypeLabel.setText(STRINGS[24]);
        GridData labelData2 = new GridData();
        labelData2.widthHint = width;
        reportTypeLabel.setLayoutData(labelData2);
        
        // Items are added in a fixed order, and select(0) guarantees a valid selection index.
        // Without it getReportTypeName would call getItem(-1) and fail. The read-only style stops
        // free-text entry, so the selected text always equals one of the names added here.
        reportTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
        reportTypeCombo.add(Report.getReportTypeName(ReportType.EFFECTIVE));
        reportTypeCombo.add(Report.getReportTypeName(ReportType.ACL));
        reportTypeCombo.add(Report.getReportTypeName(ReportType.ACL_DIRECT_GROUP_MEMBERS));
        reportTypeCombo.add(Report.getReportTypeName(ReportType.ACL_NESTED_GROUP_MEMBERS));
        reportTypeCombo.add(Report.getReportTypeName(ReportType.ALL_MEMBERS));
        reportTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        reportTypeCombo.select(0);
        
        Label fileTypeLabel = new Label(this, SWT.NULL);
        fileTypeLabel.setText(STRINGS[28]);
        GridData labelData3 = new GridData();
        labelData3.widthHint = width;
        fileTypeLabel.setLayoutData(labelData3);
        
        // Only the HTML and CSV names are offered, so createReport can match only one of these two
        // file types.
        fileTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
        fileTypeCombo.add(Report.getFileTypeName(FileType.HTML));
        fileTypeCombo.add(Report.getFileTypeName(FileType.CSV));
        fileTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fileTypeCombo.select(0);

        Composite fileLocationComposite = new Composite(this, SWT.NULL);
        GridData fileLocationData = new GridData(GridData.FILL_HORIZONTAL);
        fileLocationData.horizontalSpan = 2;
        fileLocationComposite.setLayoutData(fileLocationData);
        // Four columns for label, path field and two icon buttons. The negative indent on the
        // label below pulls it back toward the outer label column, offsetting the nested layout's
        // own margin.
        GridLayout fileLocationLayout = new GridLayout(4, false);
        fileLocationComposite.setLayout(fileLocationLayout);

        Label pathLabel = new Label(fileLocationComposite, SWT.NULL);
        pathLabel.setText(STRINGS[25]);
        pathLabel.setToolTipText(STRINGS[32]);
        GridData labelData5 = new GridData();
        labelData5.widthHint = width;
        labelData5.horizontalIndent = -5;
        pathLabel.setLayoutData(labelData5);

        pathText = new Text(fileLocationComposite, SWT.BORDER);
        pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        pathText.setToolTipText(STRINGS[22]);

        Button insertTextButton = new Button(fileLocationComposite, SWT.PUSH);
        insertTextButton.setImage(
                ImageCache.getInstance().getImage(ImageKey.DATE_16X16));
        // The listeners receive this panel so they can read and write the widgets exposed through
        // its fields and getters.
        insertTextButton.addSelectionListener(new InsertTextListener(this));

        Button browseButton = new Button(fileLocationComposite, SWT.PUSH);
        browseButton.setImage(
                ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
        browseButton.addSelectionListener(new BrowseFileListener(this));        

        Composite spacerComposite2 = new Composite(this, SWT.NULL);
        GridData spacerData2 = new GridData();
        spacerData2.heightHint = 20;
        spacerData2.horizontalSpan = 2;
        spacerComposite2.setLayoutData(spacerData2);

        headingLabel = new Label(this, SWT.WRAP);
        GridData labelData6 = new GridData(GridData.FILL_HORIZONTAL);
        labelData6.horizontalSpan = 2;
        headingLabel.setLayoutData(labelData6);
        headingLabel.setText(STRINGS[21]);

        Composite spacerComposite3 = new Composite(this, SWT.NULL);
        GridData spacerData3 = new GridData();
        spacerData3.heightHint = 5;
        spacerData3.horizontalSpan = 2;
        spacerComposite3.setLayoutData(spacerData3);
        
        Label primaryFilterLabel = new Label(this, SWT.NULL);
        primaryFilterLabel.setText(STRINGS[31]);
        primaryFilterLabel.setToolTipText(STRINGS[27]);
        GridData primaryFilterData = new GridData();
        primaryFilterData.widthHint = width;
        primaryFilterLabel.setLayoutData(primaryFilterData);
        
        filterText = new Text(this, SWT.BORDER);
        filterText.setToolTipText(STRINGS[29]);
        filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite spacerComposite4 = new Composite(this, SWT.NULL);
        GridData spacerData4 = new GridData();
        spacerData4.heightHint = 20;
        spacerData4.horizontalSpan = 2;
        spacerComposite4.setLayoutData(spacerData4);

        headingLabel = new Label(this, SWT.WRAP);
        GridData labelData10 = new GridData(GridData.FILL_HORIZONTAL);
        labelData10.horizontalSpan = 2;
        headingLabel.setLayoutData(labelData10);
        headingLabel.setText(STRINGS[30]);
        
        Composite spacerComposite5 = new Composite(this, SWT.NULL);
        GridData spacerData5 = new GridData();
        spacerData5.heightHint = 5;
        spacerData5.horizontalSpan = 2;
        spacerComposite5.setLayoutData(spacerData5);

        Composite createReportComposite = new Composite(this, SWT.NULL);
        GridData fileTypeData = new GridData(GridData.FILL_HORIZONTAL);
        fileTypeData.horizontalSpan = 2;
        createReportComposite.setLayoutData(fileTypeData);
        GridLayout fileTypeLayout = new GridLayout(3, false);
        createReportComposite.setLayout(fileTypeLayout);

        Label limitLabel = new Label(createReportComposite, SWT.NULL);
        limitLabel.setText(STRINGS[26]);
        limitLabel.setToolTipText(STRINGS[18]);
        GridData labelData9 = new GridData();
        labelData9.widthHint = width;
        limitLabel.setLayoutData(labelData9);

        // The minimum of 1 keeps the value that createReport passes to setLimit at 1 or more.
        limitSpinner = new Spinner(createReportComposite, SWT.BORDER);
        limitSpinner.setMinimum(1);
        limitSpinner.setMaximum(Integer.MAX_VALUE);
        GridData spinnerData = new GridData();
        spinnerData.widthHint = 50;
        limitSpinner.setLayoutData(spinnerData);
        limitSpinner.setToolTipText(STRINGS[19]);

        Button button = new Button(createReportComposite, SWT.PUSH);
        button.setImage(
                ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
        button.setText(STRINGS[20]);
        GridData buttonData = new GridData();
        buttonData.horizontalIndent = 10;
        button.setLayoutData(buttonData);
        button.addSelectionListener(new OpenReportListener(this));
    }

    public String getReportTypeName() {
        // Returns the display text of the selected item. createReport maps this text back to a
        // ReportType by comparing names.
        return reportTypeCombo.getItem(reportTypeCombo.getSelectionIndex());
    }
    
    public String getFileTypeName() {
        return fileTypeCombo.getItem(fileTypeCombo.getSelectionIndex());
    }

    public Text getPathText() {
        return pathText;
    }

    public Text getFilterText() {
        return filterText;
    }

    public Spinner getLimitSpinner() {
        return limitSpinner;
    }

    /**
     * Relies on the model's page list holding the five pages in this exact order; a different
     * order makes the casts throw ClassCastException. Page 4 is read as the options panel itself.
     */
    public Report createReport() {
        PermissionScopePanel permissionScopePanel = (PermissionScopePanel) model.getPages().get(0);
        GroupFilterPanel groupFilterPanel = (GroupFilterPanel) model.getPages().get(1);
        ScopePanel scopePanel = (ScopePanel) model.getPages().get(2);
        PermissionFilterPanel permissionFilterPanel = (PermissionFilterPanel) model.getPages().get(3);
        ReportOptionsPanel reportOptionsPanel = (ReportOptionsPanel) model.getPages().get(4);

        Report report = new Report();
        report.setName(permissionScopePanel.getName());
        report.setDescription(permissionScopePanel.getDescription());
        report.setMemberFilters((ArrayList<Filter>) groupFilterPanel.getFilters().clone());

        List<Filter> permissionFilters = new ArrayList<>();
        // True only when exactly one of the allow and deny buttons is selected, since both
        // selected and neither selected give false.
        boolean allowAndDeny = scopePanel.getAllowButton().getSelection() ^ scopePanel.getDenyButton().getSelection();
        // Each selected scope button i yields filters whose value is String.valueOf(i), so the
        // button's position in the list is what gets stored. For example, with buttons 0 and 3
        // selected and only allow checked, the list gets two PERMISSION_ALLOW filters with values
        // "0" and "3". With both or neither checked, it gets four filters: an allow and a deny for
        // each button.
        for (int i = 0; i < scopePanel.getButtons().size(); i++) {
            if (scopePanel.getButtons().get(i).getSelection()) {
                if (allowAndDeny) {
                    if (scopePanel.getAllowButton().getSelection()) {
                        permissionFilters.add(new Filter(Filter.FilterType.PERMISSION_ALLOW, true, String.valueOf(i),
                                STRINGS[11]));
                    } else {
                        permissionFilters.add(new Filter(Filter.FilterType.PERMISSION_DENY, true, String.valueOf(i),
                                STRINGS[9]));
                    }
                }
                else {
                    permissionFilters.add(new Filter(Filter.FilterType.PERMISSION_ALLOW, true, String.valueOf(i),
                            STRINGS[10]));
                    permissionFilters.add(new Filter(Filter.FilterType.PERMISSION_DENY, true, String.valueOf(i),
                            STRINGS[16]));
                    }
            }
        }
        // Any other count leaves the list unchanged, so the report receives either the full list
        // or an empty one.
        if (permissionFilters.size() == 26)
            permissionFilters.clear();
        report.setPermissionFilters(permissionFilters);

        report.setFolderFilters((ArrayList<Filter>) permissionFilterPanel.getFilters().clone());

        // Looks up the enum value whose display name equals the combo text, stopping at the first
        // match. If no name matches, setReportType is never called.
        for (ReportType reportType : ReportType.values()) {
            if (Report.getReportTypeName(reportType).equals(reportOptionsPanel.getReportTypeName())) {
                report.setReportType(reportType);
                break;
            }
        }

        // There is no break here, so if two file types shared a name, the last one in values()
        // order would win.
        for (FileType fileType : FileType.values()) {
            if (Report.getFileTypeName(fileType).equals(reportOptionsPanel.getFileTypeName())) {
                report.setFileType(fileType);
            }
        }

        // HTML_JQUERY is handled with HTML even though the combo does not offer it. The path is
        // compared in lower case, so a suffix in any letter case counts as already present.
        if (report.getFileType().equals(FileType.HTML)
                || report.getFileType().equals(FileType.HTML_JQUERY)) {
            // An empty path is left empty. Otherwise a path that ends in neither accepted suffix
            // gets the string table's suffix appended, and the text field itself is rewritten, so
            // the user sees the changed path.
            if ((!reportOptionsPanel.getPathText().getText().isEmpty())
                    && (!reportOptionsPanel.getPathText().getText().toLowerCase().endsWith(STRINGS[1]))
                    && (!reportOptionsPanel.getPathText().getText().toLowerCase().endsWith(STRINGS[2]))) {
                reportOptionsPanel.getPathText().setText(
                        reportOptionsPanel.getPathText().getText() + STRINGS[15]);
            }
        } else {
            if ((!reportOptionsPanel.getPathText().getText().isEmpty())
                    && (!reportOptionsPanel.getPathText().getText().toLowerCase().endsWith(STRINGS[7]))) {
                reportOptionsPanel.getPathText().setText(
                        reportOptionsPanel.getPathText().getText() + STRINGS[3]);
            }
        }
        
        // Read after the suffix step above, so the report stores the possibly extended path.
        report.setFilePath(reportOptionsPanel.getPathText().getText());
        report.setFilterText(reportOptionsPanel.getFilterText().getText());
        report.setLimit(reportOptionsPanel.getLimitSpinner().getSelection());
        
        // Three configuration filters are built, one each for members, permissions and folders,
        // and FilterFlags combines them with the flag values set below. Some flags are fixed to
        // constants, while the rest come from button states on the scope, group and permission
        // filter pages.
        FilterFlags flags = new FilterFlags(new Filter(
                Filter.FilterType.MEMBER_FILTER_CONFIG, true, STRINGS[0], STRINGS[6]),
                new Filter(Filter.FilterType.PERMISSION_FILTER_CONFIG, true,
                        STRINGS[4], STRINGS[8]),
                new Filter(Filter.FilterType.FOLDER_FILTER_CONFIG, true, STRINGS[13],
                        STRINGS[14]));
        flags.setSecondaryNone(false);
        flags.setSecondaryExact(scopePanel.getBrowseButton().getSelection());
        flags.setTertiaryAll(true);
        flags.setTertiaryNone(permissionFilterPanel.getFileButton().getSelection());
        flags.setSecondaryAll(true);
        flags.setIncludeHidden(true);
        flags.setIncludeSystem(true);
        flags.setIncludeAll(groupFilterPanel.getGroupMembershipButton()
                .getSelection());
        flags.setIncludeNone(groupFilterPanel.getGroupButton().getSelection());
        flags.setMatchExact(groupFilterPanel.getUserButton().getSelection());

        // A DBException from any of the three adds is logged and shown in an error dialog rather
        // than rethrown. Config entries added before the failing call stay in the report, and the
        // report is still returned.
        try {
            report.getMemberFilterConfigs().add(flags.getPrimaryFilter());
            report.getPermissionFilterConfigs().add(flags.getSecondaryFilter());
            report.getFolderFilterConfigs().add(flags.getTertiaryFilter());
        } catch (DBException e) {
            LOG.error(STRINGS[5], e);
            MessageDialog.openError(this.getShell(), STRINGS[17], STRINGS[12] + e.getMessage());
        }
        
        return report;
    }

    // texts are stored XOR-masked and decoded when the class is loaded
    private static final String[] STRINGS = new String[] { decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
        decode(unmask("")), decode(unmask("")), decode(unmask("")) };

    /**
     * A one-character text has its single char XORed with 0x32; any other length is returned
     * unchanged. The result is a fresh array from toCharArray, so decode can change it in place.
     */
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its position modulo 5, cycling through five fixed
     * values: index 0 uses 79, index 1 uses 40, and index 5 starts over at 79. Applying the same
     * XOR twice gives back the input. The result is interned, so equal decoded texts share one
     * String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
