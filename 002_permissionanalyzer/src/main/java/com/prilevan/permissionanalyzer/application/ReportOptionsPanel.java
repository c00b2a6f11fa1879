/*
 * Builds an SWT settings page for choosing the report type, output format, file path, title and a
 * count, and turns the choices on five pages into a Report. The constructor lays out widgets in a
 * two-column grid, with nested grids for the path row and the count row, and hands this panel to
 * the listeners of its three buttons. buildReport reads pages 0 to 4 from ActionId.getPages() and
 * copies their name, description and filter lists. It then derives permission rules from the
 * selected group buttons, adjusts the path's ending by file format, and attaches three flag-based
 * config filters. Label, tooltip and filter texts come from a static table filled when the class
 * loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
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
 * The constructor passes this as the parent of its widgets and calls setLayout and getShell on it,
 * so FilterPanel2 must be a Composite subclass.
 */
class ReportOptionsPanel extends FilterPanel2 {

  private Combo reportTypeCombo;
  Combo fileTypeCombo;
  Text pathText;
  private Text nameText;
  private Spinner countSpinner;
  private Label headingLabel;
  /**
   * Each entry is the result of decode applied to toMaskedChars at class initialisation. The code
   * reads entries only by index, from 0 to 32, for labels, tooltips, filter values, path suffixes
   * and error texts.
   */
  private static final String[] strings =
      { decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")),
          decode(toMaskedChars("")), };
/**
 * Used only by the DBException handler in buildReport.
 */
static Logger logger = LoggerFactory.getLogger(ReportOptionsPanel.class
      .getName());

  /**
   * Widgets are added in grid order, so each label is followed by its input in the next column,
   * and rows that span both columns use horizontalSpan 2.
   */
  public ReportOptionsPanel(Composite parent, int flags) {
    super(parent, flags);
    GridLayout ll = new GridLayout(2, false);
    ll.marginLeft = ll.marginRight = ll.marginTop = ll.marginBottom = 20;
    setLayout(ll);

    // headingLabel is reassigned for each of the three headings, so after construction the field
    // refers to the last one.
    headingLabel = new Label(this, SWT.WRAP);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    headingLabel.setLayoutData(gridData);
    headingLabel.setText(strings[27]);

    // The empty composite acts as a vertical spacer; only its heightHint (10 here, and 20 or 5
    // later) gives it size.
    Composite space = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 10;
    gridData.horizontalSpan = 2;
    space.setLayoutData(gridData);

    // The fixed label width keeps the first column aligned across the outer grid and both nested
    // panels.
    final int COL_WIDTH_1 = 230;

    Label label = new Label(this, SWT.NONE);
    label.setText(strings[20]);
    GridData data = new GridData();
    data.widthHint = COL_WIDTH_1;
    label.setLayoutData(data);
    // The displayed names double as keys: buildReport maps the selected text back to a ReportType
    // by comparing names.
    reportTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
    reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.EFFECTIVE));
    reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.FOLDERS_AND_USERS_EFFECTIVE));
    reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ACL));
    reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ACL_DIRECT_GROUP_MEMBERS));
    reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ACL_NESTED_GROUP_MEMBERS));
    reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ALL_MEMBERS));
    GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
    reportTypeCombo.setLayoutData(comboData);
    // Selecting index 0 and making the combo read-only means getSelectionIndex has a valid index
    // to return when the panel is read.
    reportTypeCombo.select(0);

    label = new Label(this, SWT.NONE);
    label.setText(strings[21]);
    data = new GridData();
    data.widthHint = COL_WIDTH_1;
    label.setLayoutData(data);
    fileTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
    fileTypeCombo.add(Report.getFileTypeName(Report.FileType.HTML));
    fileTypeCombo.add(Report.getFileTypeName(Report.FileType.CSV));
    comboData = new GridData(GridData.FILL_HORIZONTAL);
    fileTypeCombo.setLayoutData(comboData);
    fileTypeCombo.select(0);

    // The nested four-column grid holds the path label, the path field, the date button and the
    // browse button on one row.
    Composite panel = new Composite(this, SWT.NONE);
    GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
    gridData2.horizontalSpan = 2;
    panel.setLayoutData(gridData2);
    GridLayout gridLayout = new GridLayout(4, false);
    panel.setLayout(gridLayout);

    label = new Label(panel, SWT.NONE);
    label.setText(strings[28]);
    label.setToolTipText(strings[31]);
    GridData filenameLabelData = new GridData();
    filenameLabelData.widthHint = COL_WIDTH_1;
    // The -5 indent pulls the label left by the nested GridLayout's default 5-pixel margin, so it
    // lines up with labels in the outer grid.
    filenameLabelData.horizontalIndent = -5;
    label.setLayoutData(filenameLabelData);
    pathText = new Text(panel, SWT.BORDER);
    pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    pathText.setToolTipText(strings[25]);

    Button dateButton = new Button(panel, SWT.PUSH);
    Image image = ImageCache.getInstance().getImage(
        ImageKey.DATE_16X16);
    dateButton.setImage(image);
    dateButton.addSelectionListener(new InsertTextListener(this));

    Button btnBrowse = new Button(panel, SWT.PUSH);
    image = ImageCache.getInstance().getImage(
        ImageKey.BROWSE_16X16);
    btnBrowse.setImage(image);
    btnBrowse.addSelectionListener(new BrowseFileListener2(this));

    space = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 20;
    gridData.horizontalSpan = 2;
    space.setLayoutData(gridData);

    headingLabel = new Label(this, SWT.WRAP);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    headingLabel.setLayoutData(gridData);
    headingLabel.setText(strings[24]);

    space = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 5;
    gridData.horizontalSpan = 2;
    space.setLayoutData(gridData);

    label = new Label(this, SWT.NONE);
    label.setText(strings[32]);
    label.setToolTipText(strings[30]);
    data = new GridData();
    data.widthHint = COL_WIDTH_1;
    label.setLayoutData(data);
    nameText = new Text(this, SWT.BORDER);
    nameText.setToolTipText(strings[22]);
    nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    space = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 20;
    gridData.horizontalSpan = 2;
    space.setLayoutData(gridData);

    headingLabel = new Label(this, SWT.WRAP);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    headingLabel.setLayoutData(gridData);
    headingLabel.setText(strings[23]);

    space = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 5;
    gridData.horizontalSpan = 2;
    space.setLayoutData(gridData);

    // The nested three-column grid holds the count label, the spinner and the policy button.
    panel = new Composite(this, SWT.NONE);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    panel.setLayoutData(gridData);
    gridLayout = new GridLayout(3, false);
    panel.setLayout(gridLayout);

    label = new Label(panel, SWT.NONE);
    label.setText(strings[18]);
    label.setToolTipText(strings[29]);
    data = new GridData();
    data.widthHint = COL_WIDTH_1;
    label.setLayoutData(data);

    countSpinner = new Spinner(panel, SWT.BORDER);
    // With a minimum of 1, getSelection on this spinner, which buildReport stores as the report
    // count, is at least 1.
    countSpinner.setMinimum(1);
    countSpinner.setMaximum(Integer.MAX_VALUE);
    GridData spinnerData = new GridData();
    spinnerData.widthHint = 50;
    countSpinner.setLayoutData(spinnerData);
    countSpinner.setToolTipText(strings[19]);

    Button policyButton = new Button(panel, SWT.PUSH);
    image = ImageCache.getInstance().getImage(
        ImageKey.POLICY_16X16);
    policyButton.setImage(image);
    policyButton.setText(strings[26]);
    GridData policyButtonData = new GridData();
    policyButtonData.horizontalIndent = 10;
    policyButton.setLayoutData(policyButtonData);
    policyButton.addSelectionListener(new OpenReportListener(this));
  }

  /**
   * Returns the displayed name, not an enum; buildReport converts it back.
   */
  public String getReportType() {
    int selectionIndex = reportTypeCombo.getSelectionIndex();
    return reportTypeCombo.getItem(selectionIndex);
  }

  public String getFileType() {
    int selectionIndex = fileTypeCombo.getSelectionIndex();
    return fileTypeCombo.getItem(selectionIndex);
  }

  public Text getPathText() {
    return pathText;
  }

  public Text getNameText() {
    return nameText;
  }

  public Spinner getCountSpinner() {
    return countSpinner;
  }

  /**
   * Precondition: ActionId.getPages() must hold, in order, a PermissionOptionsPanel, a
   * PermissionFilterPanel, a PermissionRulePage, a FilterPanel3 and a ReportOptionsPanel.
   * Otherwise a cast or get call throws before any report is returned.
   */
  public Report buildReport() {
    PermissionOptionsPanel accessOptionsPanel = (PermissionOptionsPanel) ActionId
        .getPages().get(0);
    PermissionFilterPanel permissionFilterPanel = (PermissionFilterPanel) ActionId
        .getPages().get(1);
    PermissionRulePage permissionRulePage = (PermissionRulePage) ActionId
        .getPages().get(2);
    FilterPanel3 searchFilterPanel = (FilterPanel3) ActionId
        .getPages().get(3);
    ReportOptionsPanel reportOptionsPanel = (ReportOptionsPanel) ActionId
        .getPages().get(4);
    Report report = new Report();
    report.setName(accessOptionsPanel.getName());
    report.setDescription(accessOptionsPanel.getDescription());

    // The cast and clone assume getFilters returns an ArrayList; the report receives the clone
    // rather than the panel's own list object.
    report.setPermissionFilters((ArrayList) permissionFilterPanel.getFilters()
        .clone());

    List rulePermissions = new ArrayList();
    // true when exactly one of allow/deny is selected
    boolean exactlyOneSelected = permissionRulePage.getAllowButton().getSelection()
        ^ permissionRulePage.getDenyButton().getSelection();
    // Each selected group button's index becomes a filter value. For example, with buttons 0 and 3
    // selected and only Deny checked, two PERMISSION_DENY filters with values "0" and "3" are
    // added.
    for (int i = 0; i < permissionRulePage.getGroupButtons()
        .size(); i++) {
      if (((Button) permissionRulePage.getGroupButtons().get(i))
          .getSelection()) {
        if (exactlyOneSelected) {
          if (permissionRulePage.getAllowButton().getSelection()) {
            rulePermissions.add(new Filter(
                Filter.FilterType.PERMISSION_ALLOW, true, String.valueOf(i),
                strings[2]));
          } else {
            rulePermissions.add(new Filter(
                Filter.FilterType.PERMISSION_DENY, true, String.valueOf(i),
                strings[17]));
          }
        } else {
          // When Allow and Deny are both checked or both unchecked, each selected index gets one
          // allow and one deny filter, so two selected buttons yield four entries.
          rulePermissions.add(new Filter(
              Filter.FilterType.PERMISSION_ALLOW, true, String.valueOf(i),
              strings[8]));
          rulePermissions.add(new Filter(
              Filter.FilterType.PERMISSION_DENY, true, String.valueOf(i),
              strings[4]));
        }
      }
    }

    // A list of exactly 26 entries is emptied, so the report gets no rules. For example, 13
    // selected buttons with both or neither of Allow and Deny checked produce 26 entries.
    if (rulePermissions.size() == 26) {
      rulePermissions.clear();
    }

    report.setPermissionRules(rulePermissions);

    report.setSearchFilters((ArrayList) searchFilterPanel.getFilters()
        .clone());

    // The first type whose name equals the combo text wins; if none matches, setReportType is not
    // called.
    for (Report.ReportType reportType : Report.ReportType.values()) {
      if (Report.getReportTypeName(reportType)
              .equals(reportOptionsPanel.getReportType())) {
        report.setReportType(reportType);
        break;
      }
    }

    // This loop has no break, so the last FileType whose name equals the combo text is the one
    // set.
    for (Report.FileType fileType : Report.FileType.values()) {
      if (Report.getFileTypeName(fileType)
              .equals(reportOptionsPanel.getFileType())) {
        report.setFileType(fileType);
      }
    }

    // HTML and HTML_JQUERY share one suffix check; any other type goes to the else branch. An
    // empty path is left unchanged in both branches.
    if (report.getFileType().equals(Report.FileType.HTML) || 
        report.getFileType().equals(Report.FileType.HTML_JQUERY)) {
      if (!reportOptionsPanel.getPathText().getText().isEmpty()
          && !reportOptionsPanel.getPathText().getText().toLowerCase()
              .endsWith(strings[16])
          && !reportOptionsPanel.getPathText().getText().toLowerCase()
              .endsWith(strings[9])) {
        // The suffix is written back into the text field, so the panel shows the changed path and
        // setPath below reads it.
        reportOptionsPanel.getPathText().setText(
            reportOptionsPanel.getPathText().getText() + strings[10]);
      }
    } else {
      if (!reportOptionsPanel.getPathText().getText()
          .isEmpty()
          && !reportOptionsPanel.getPathText().getText()
              .toLowerCase().endsWith(strings[0])) {
        reportOptionsPanel.getPathText().setText(
            reportOptionsPanel.getPathText().getText() + strings[3]);
      }
    }
    // Path, title and count are read after the suffix step, so the report gets the adjusted path.
    report.setPath(reportOptionsPanel.getPathText().getText());
    report.setTitle(reportOptionsPanel.getNameText().getText());
    report.setCount(reportOptionsPanel.getCountSpinner().getSelection());
    // The three config filters each carry a fixed type and two table strings; the setters below
    // decide which flags are on before the three filters are produced.
    FilterFlags permissionFilterFlags = new FilterFlags(
        new Filter(Filter.FilterType.MEMBER_FILTER_CONFIG, true,
                strings[13], strings[5]), new Filter(
                Filter.FilterType.PERMISSION_FILTER_CONFIG, true,
                strings[11], strings[14]),
        new Filter(Filter.FilterType.FOLDER_FILTER_CONFIG, true,
            strings[7], strings[12]));
    // Some flags are fixed constants, while others mirror check buttons on the rule, search and
    // permission pages.
    permissionFilterFlags.setSecondaryFlagB(false);
    permissionFilterFlags.setSecondaryFlagC(permissionRulePage
        .getBrowseButton().getSelection());
    permissionFilterFlags.setTertiaryFlagA(true);
    permissionFilterFlags.setTertiaryFlagB(searchFilterPanel
        .getImportButton().getSelection());
    permissionFilterFlags.setSecondaryFlagA(true);
    permissionFilterFlags.setPrimaryFlagD(true);
    permissionFilterFlags.setPrimaryFlagE(true);
    permissionFilterFlags.setPrimaryFlagF(true);
    permissionFilterFlags.setPrimaryFlagA(permissionFilterPanel
        .getMembershipButton().getSelection());
    permissionFilterFlags.setPrimaryFlagB(permissionFilterPanel
        .getGroupButton().getSelection());
    permissionFilterFlags.setPrimaryFlagC(permissionFilterPanel
        .getUserButton().getSelection());
    // The three adds run in order, so if a later getter throws, earlier lists keep the entry
    // already added.
    try {
      report.getPrimaryFilters().add(permissionFilterFlags.getPrimaryFilter());
      report.getSecondaryFilters().add(permissionFilterFlags.getSecondaryFilter());
      report.getTertiaryFilters().add(permissionFilterFlags.getTertiaryFilter());
    } catch (DBException exc) {
      logger.error(strings[6], exc);
      // After logging, the user sees an error dialog, yet the report is still returned, possibly
      // with some of the three config filters missing.
      MessageDialog.openError(getShell(), strings[15],
          strings[1] + exc.getMessage());
    }
    return report;
  }

  // Strings are stored masked; these two steps restore them at class load.
  private static char[] toMaskedChars(String s) {
    // Only single-character input is changed here; longer or empty input passes through as is.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x48;
    }
    return chars;
  }

  /**
   * Each character is XORed with a key chosen by its position modulo 5, cycling through 127, 43,
   * 64, 61 and 72. For example, index 7 gives 7 % 5 = 2 and key 64. A single character, already
   * XORed with 0x48, ends up XORed with 0x48 ^ 0x7F = 0x37 in total.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 43;
          break;
        case 2:
          key = 64;
          break;
        case 3:
          key = 61;
          break;
        default:
          key = 72;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results share one pooled String instance.
    return new String(chars).intern();
  }
}
