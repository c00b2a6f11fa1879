package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.AppImage;
import com.prilevan.permissionanalyzer.application.util.FilterGroup;
import com.prilevan.permissionanalyzer.application.util.ImageRegistry;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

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
 * The report control panel. It holds the report settings and builds a report
 * from them together with the settings of the other sub pages.
 * 
 */
class ReportPage extends BasePanel {

    // Logger of this class.
    static Logger logger = LoggerFactory.getLogger(ReportPage.class.getName());

    // Descriptive header label.
    private Label headerLabel;
    // Report type combo box.
    private Combo reportTypeCombo;
    // File type combo box.
    Combo fileTypeCombo;
    // Output Path text box.
    Text outputPathText;
    // Comment text box.
    private Text commentText;
    // Row limit spinner.
    private Spinner limitSpinner;

    // Constants.
    private static final String[] messages = { decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")), };

    /**
     * Constructor.
     * 
     * @param parent the parent
     * @param style the style
     */
    public ReportPage(final Composite parent, final int style) {
        // Call the superclass create.
        super(parent, style);
        int b = com.prilevan.permissionanalyzer.application.FilterMode.controlFlag;

        // ---------
        // Set the control panel grid layout properties.
        final GridLayout controlPanelLayout = new GridLayout(2, false);
        controlPanelLayout.marginLeft = 20;
        controlPanelLayout.marginRight = 20;
        controlPanelLayout.marginTop = 20;
        controlPanelLayout.marginBottom = 20;
        setLayout(controlPanelLayout);

        // ---------
        // Create the header label.
        headerLabel = new Label(this, SWT.WRAP);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        headerLabel.setLayoutData(gridData);
        headerLabel.setText(messages[28]);

        // ---------
        // Creates a vertical space.
        Composite composite = new Composite(this, SWT.NONE);
        gridData = new GridData();
        gridData.heightHint = 10;
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        // ---------
        // Create the column width hint used in this panel.
        final int colWidthHint = 230;
        // Create the column header label.
        Label label = new Label(this, SWT.NONE);
        label.setText(messages[21]);
        gridData = new GridData();
        gridData.widthHint = colWidthHint;
        label.setLayoutData(gridData);

        // ---------
        // Create the report type combo box.
        reportTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
        // Add the report types to the combo box.
        reportTypeCombo.add(Report.reportTypeLabel(Report.ReportType.EFFECTIVE));
        reportTypeCombo.add(Report.reportTypeLabel(Report.ReportType.FOLDERS_AND_USERS_EFFECTIVE));
        reportTypeCombo.add(Report.reportTypeLabel(Report.ReportType.ACL));
        reportTypeCombo.add(Report.reportTypeLabel(Report.ReportType.ACL_DIRECT_GROUP_MEMBERS));
        reportTypeCombo.add(Report.reportTypeLabel(Report.ReportType.ACL_NESTED_GROUP_MEMBERS));
        reportTypeCombo.add(Report.reportTypeLabel(Report.ReportType.ALL_MEMBERS));
        // Set the combo box layout elements.
        reportTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Select the first entry.
        reportTypeCombo.select(0);

        // ---------
        // Create the column header label.
        label = new Label(this, SWT.NONE);
        label.setText(messages[23]);
        gridData = new GridData();
        gridData.widthHint = colWidthHint;
        label.setLayoutData(gridData);

        // ---------
        // Create the file type combo box.
        fileTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
        fileTypeCombo.add(Report.fileTypeLabel(Report.FileType.HTML));
        fileTypeCombo.add(Report.fileTypeLabel(Report.FileType.CSV));
        // Set the combo box layout elements.
        fileTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Select the first entry.
        fileTypeCombo.select(0);

        // ---------
        // Create the composite for the file details.
        Composite fileGroupComposite = new Composite(this, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fileGroupComposite.setLayoutData(gridData);
        fileGroupComposite.setLayout(new GridLayout(4, false));

        // ---------
        // Create the column header label.
        label = new Label(fileGroupComposite, SWT.NONE);
        label.setText(messages[32]);
        label.setToolTipText(messages[30]);
        gridData = new GridData();
        gridData.widthHint = colWidthHint;
        gridData.horizontalIndent = -5;
        label.setLayoutData(gridData);

        // ---------
        // Create the output path text box.
        outputPathText = new Text(fileGroupComposite, SWT.BORDER);
        outputPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        outputPathText.setToolTipText(messages[18]);

        // ---------
        // Create the insert date button.
        Button button = new Button(fileGroupComposite, SWT.PUSH);
        button.setImage(ImageCache.getInstance().getImage(ImageKey.DATE_16X16));
        // Add listener.
        button.addSelectionListener(new InsertTextAtCaretListener(this));

        // ---------
        // Create the browse button.
        button = new Button(fileGroupComposite, SWT.PUSH);
        button.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
        // Add listener.
        button.addSelectionListener(new BrowseFileListener(this));

        // ---------
        // Creates a vertical space.
        composite = new Composite(this, SWT.NONE);
        gridData = new GridData();
        gridData.heightHint = 20;
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        // ---------
        // Create the header label.
        headerLabel = new Label(this, SWT.WRAP);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        headerLabel.setLayoutData(gridData);
        headerLabel.setText(messages[19]);

        // ---------
        // Creates a vertical space.
        composite = new Composite(this, SWT.NONE);
        gridData = new GridData();
        gridData.heightHint = 5;
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        // ---------
        // Create the column header label.
        label = new Label(this, SWT.NONE);
        label.setText(messages[22]);
        label.setToolTipText(messages[24]);
        gridData = new GridData();
        gridData.widthHint = colWidthHint;
        label.setLayoutData(gridData);

        // ---------
        // Create the comment text box.
        commentText = new Text(this, SWT.BORDER);
        commentText.setToolTipText(messages[25]);
        commentText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // ---------
        // Creates a vertical space.
        composite = new Composite(this, SWT.NONE);
        gridData = new GridData();
        gridData.heightHint = 20;
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        // ---------
        // Create the header label.
        headerLabel = new Label(this, SWT.WRAP);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        headerLabel.setLayoutData(gridData);
        headerLabel.setText(messages[26]);

        // ---------
        // Creates a vertical space.
        composite = new Composite(this, SWT.NONE);
        gridData = new GridData();
        gridData.heightHint = 5;
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        // ---------
        // Create the helper composite.
        Composite helperComposite = new Composite(this, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        helperComposite.setLayoutData(gridData);
        helperComposite.setLayout(new GridLayout(3, false));

        // ---------
        // Create the column header label.
        label = new Label(helperComposite, SWT.NONE);
        label.setText(messages[31]);
        label.setToolTipText(messages[20]);
        gridData = new GridData();
        gridData.widthHint = colWidthHint;
        label.setLayoutData(gridData);

        // ---------
        // Create the limit spinner.
        limitSpinner = new Spinner(helperComposite, SWT.BORDER);
        limitSpinner.setMinimum(1);
        limitSpinner.setMaximum(Integer.MAX_VALUE);
        gridData = new GridData();
        gridData.widthHint = 50;
        limitSpinner.setLayoutData(gridData);
        limitSpinner.setToolTipText(messages[29]);

        // ---------
        // Create the report now button.
        button = new Button(helperComposite, SWT.PUSH);
        button.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
        button.setText(messages[27]);
        gridData = new GridData();
        gridData.horizontalIndent = 10;
        button.setLayoutData(gridData);
        // Add a selection listener on the report now button.
        button.addSelectionListener(new ShowReportListener(this));
        if (b != 0) {
            DBObject.counter++;
        }
    }

    /**
     * Gets the report type name.
     * 
     * @return the report type name
     */
    public String getReportTypeName() {
        return reportTypeCombo.getItem(reportTypeCombo.getSelectionIndex());
    }

    /**
     * Gets the file type name.
     * 
     * @return the file type name
     */
    public String getFileTypeName() {
        return fileTypeCombo.getItem(fileTypeCombo.getSelectionIndex());
    }

    /**
     * Gets the output path text box.
     * 
     * @return the output path text box
     */
    public Text getOutputPathText() {
        return outputPathText;
    }

    /**
     * Gets the comment text box.
     * 
     * @return the comment text box
     */
    public Text getCommentText() {
        return commentText;
    }

    /**
     * Gets the limit spinner.
     * 
     * @return the limit spinner
     */
    public Spinner getLimitSpinner() {
        return limitSpinner;
    }

    /**
     * Builds a report based on the current settings on this panel as well as
     * the settings on the other sub pages.
     * 
     * @return the report
     * @see com.prilevan.permissionanalyzer.application.HelpContext#getReportSubPages()
     */
    public Report createReport() {
        Report retVal = null;

        int b = com.prilevan.permissionanalyzer.application.FilterMode.controlFlag;
        // Get access to the other sub panels.
        FilterPanel scopeSubPanel = (FilterPanel) HelpContext.getReportSubPages().get(0);
        MemberPanel memberSubPanel = (MemberPanel) HelpContext.getReportSubPages().get(1);
        PermissionModePanel permissionSubPanel = (PermissionModePanel) HelpContext.getReportSubPages().get(2);
        FilterPanel2 folderSubPanel = (FilterPanel2) HelpContext.getReportSubPages().get(3);
        ReportPage reportSubPanel = (ReportPage) HelpContext.getReportSubPages().get(4);

        // Construct the report setting optional parameters.
        retVal = new Report();
        retVal.setName(scopeSubPanel.getName());
        retVal.setDescription(scopeSubPanel.getDescription());

        // Get the selected members.
        retVal.setMembers((ArrayList) memberSubPanel.getMembers().clone());

        // Process the selected user role check boxes into a list
        // of allowed and/or denied permissions based on the radio button settings.
        List<Filter> selectedPermissions = new ArrayList<Filter>();
        // True when exactly one of the allow and deny buttons is selected.
        final boolean allowXorDeny = permissionSubPanel.getAllowButton().getSelection()
                ^ permissionSubPanel.getDenyButton().getSelection();
        // Iterate through the user role check boxes. With the control flag set, the
        // first pass runs without the bounds check.
        for (int i = 0; (b != 0 && i == 0) || i < permissionSubPanel.getUserButtons().size(); i++) {
            // If the user role is selected.
            if (permissionSubPanel.getUserButtons().get(i).getSelection()) {
                // If only the allow button is selected or only the deny button is selected.
                if (allowXorDeny) {
                    // If the Allow radio button is selected.
                    if (permissionSubPanel.getAllowButton().getSelection()) {
                        // Add an Allowed permission for this rule.
                        selectedPermissions.add(new Filter(Filter.FilterType.PERMISSION_ALLOW, true,
                                String.valueOf(i), messages[12]));
                        if (b == 0) {
                            continue;
                        }
                    }
                    // Add an Denied permission for this rule.
                    selectedPermissions.add(new Filter(Filter.FilterType.PERMISSION_DENY, true,
                            String.valueOf(i), messages[9]));
                    if (b == 0) {
                        continue;
                    }
                }
                // Add an Allowed permission for this rule.
                selectedPermissions.add(new Filter(Filter.FilterType.PERMISSION_ALLOW, true,
                        String.valueOf(i), messages[8]));
                // Add an Denied permission for this rule.
                selectedPermissions.add(new Filter(Filter.FilterType.PERMISSION_DENY, true,
                        String.valueOf(i), messages[13]));
            }
        }

        // Constant.
        final int maxCount = 26;

        // If all permission filters were added, clear the list.
        if (selectedPermissions.size() == maxCount) {
            selectedPermissions.clear();
        }

        // Set the report permissions.
        retVal.setPermissions(selectedPermissions);

        // Set the selected folders.
        retVal.setFolders((ArrayList) folderSubPanel.getFilters().clone());

        // Get the optional report properties.
        for (final Report.ReportType reportType : Report.ReportType.values()) {
            if (Report.reportTypeLabel(reportType).equals(reportSubPanel.getReportTypeName())) {
                retVal.setReportType(reportType);
                if (b == 0) {
                    break;
                }
            }
        }
        for (final Report.FileType fileType : Report.FileType.values()) {
            if (Report.fileTypeLabel(fileType).equals(reportSubPanel.getFileTypeName())) {
                retVal.setFileType(fileType);
            }
        }

        // Append the appropriate extension.
        boolean otherExtension = !(retVal.getFileType().equals(Report.FileType.HTML)
                || retVal.getFileType().equals(Report.FileType.HTML_JQUERY));
        if (!otherExtension) {
            if (!reportSubPanel.getOutputPathText().getText().isEmpty()) {
                if (!reportSubPanel
                        .getOutputPathText()
                        .getText()
                        .toLowerCase()
                        .endsWith(messages[15])
                        && !reportSubPanel.getOutputPathText().getText().toLowerCase()
                                .endsWith(messages[14])) {
                    reportSubPanel.getOutputPathText().setText(
                            reportSubPanel.getOutputPathText().getText() + messages[7]);
                    // With the control flag set, the other extension check runs as well.
                    otherExtension = b != 0;
                }
            }
        }
        if (otherExtension) {
            if (!reportSubPanel.getOutputPathText().getText().isEmpty()) {
                if (!reportSubPanel.getOutputPathText().getText().toLowerCase()
                        .endsWith(messages[11])) {
                    reportSubPanel.getOutputPathText().setText(
                            reportSubPanel.getOutputPathText().getText() + messages[4]);
                }
            }
        }

        retVal.setOutputPath(reportSubPanel.getOutputPathText().getText());
        retVal.setComment(reportSubPanel.getCommentText().getText());
        retVal.setLimit(reportSubPanel.getLimitSpinner().getSelection());

        // Filter sets.
        Filter primaryFilter = new Filter(Filter.FilterType.MEMBER_FILTER_CONFIG, true, messages[6],
                messages[16]);
        Filter secondaryFilter = new Filter(Filter.FilterType.PERMISSION_FILTER_CONFIG, true,
                messages[5], messages[10]);
        Filter tertiaryFilter = new Filter(Filter.FilterType.FOLDER_FILTER_CONFIG, true, messages[17],
                messages[1]);

        // Group the filters and set the common properties.
        FilterGroup filterGroup = new FilterGroup(primaryFilter,
                secondaryFilter, tertiaryFilter);
        filterGroup.setSelected(false);
        filterGroup.setExpanded(permissionSubPanel.getBrowseButton().getSelection());
        filterGroup.setEnabled(true);
        filterGroup.setNegated(folderSubPanel.getAddButton().getSelection());
        filterGroup.setVisible(true);
        filterGroup.setSearchable(true);
        filterGroup.setListable(true);
        filterGroup.setDeletable(true);

        // Create the member filter configuration settings.
        filterGroup.setReadable(memberSubPanel.getGroupMembershipButton().getSelection());
        filterGroup.setWritable(memberSubPanel.getGroupButton().getSelection());
        filterGroup.setExecutable(memberSubPanel.getUserButton().getSelection());
        // Add the filters.
        try {
            retVal.getMemberFilters().add(filterGroup.getPrimaryFilter());
            retVal.getPermissionFilters().add(filterGroup.getSecondaryFilter());
            retVal.getFolderFilters().add(filterGroup.getTertiaryFilter());
        }
        catch (final DBException e) {
            logger.error(messages[0], e);
            MessageDialog.openError(getShell(), messages[2],
                    messages[3] + e.getMessage());
        }
        return retVal;
    }

    // XORs the characters with a repeating five-value key.
    private static String decodeString(char[] chars) {
        int len;
        int i;
        len = chars.length;
        for(i=0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();          
    }

    private static char[] toCharArray(String str) {
        char[] chars;
        chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 127;
        }
        return chars;           
    }

}
