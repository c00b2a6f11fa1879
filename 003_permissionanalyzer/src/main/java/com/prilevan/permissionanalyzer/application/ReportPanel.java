/*
 * Lays out an SWT form for the report options (report type, output file type, output path, match
 * filter and maximum results) and turns the choices from every wizard panel into a single Report.
 * The constructor builds the widgets once and keeps references to the ones buildReport later
 * reads. buildReport fetches the five panels from AppContext by fixed index, so it depends on that
 * list holding a SettingsPanel, MemberFilterPanel, PermissionSettingsPanel, FolderFilterPanel and
 * ReportPanel in that order. Every visible text comes from the static strings table, which is
 * filled when the class loads, before any instance exists.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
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
 * Panel whose widgets are children of the panel itself; labels, spacers and headings span both
 * columns of its two-column grid.
 */
@SuppressWarnings("nls")
class ReportPanel extends BaseFilterPanel {

	/**
	 * Shared by all instances; buildReport uses it only to log a failure while adding filter
	 * configs.
	 */
	static Logger logger = LoggerFactory.getLogger(ReportPanel.class.getName());

	/**
	 * Reassigned for each of the three headings, so after construction it refers only to the last
	 * heading label.
	 */
	private Label headingLabel;
	private Combo reportTypeCombo;
	/**
	 * Package-private, unlike the other widget fields, so other classes in this package can reach
	 * them directly.
	 */
	Combo fileTypeCombo;
	Text outputPathText;
	private Text filterText;
	/**
	 * Its range, minimum 1 up to Integer.MAX_VALUE, means buildReport always reads a max-results
	 * value of at least 1.
	 */
	private Spinner maxResultsSpinner;

	public ReportPanel(Composite parent, int style) {
		super(parent, style);
		boolean dynamicComplexityWrapper = RuntimeFlags.enabled;

		// Two columns: a fixed-width label on the left and the input that fills the rest of the
		// row on the right.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		setLayout(gridLayout);

		headingLabel = new Label(this, SWT.WRAP);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 2;
		headingLabel.setLayoutData(gridData1);
		headingLabel.setText(strings[26]);

		// An empty composite with a height hint serves only as vertical space; spacers of 10, 20
		// and 5 pixels recur below.
		Composite spacer = new Composite(this, SWT.NONE);
		GridData gridData = new GridData();
		gridData.heightHint = 10;
		gridData.horizontalSpan = 2;
		spacer.setLayoutData(gridData);

		// The same width hint is applied to every left-hand label, including those in the nested
		// composites, so all inputs start at the same x position.
		int labelWidth = 230;
		Label reportTypeLabel = new Label(this, SWT.NONE);
		reportTypeLabel.setText(strings[19]);
		GridData gridData4 = new GridData();
		gridData4.widthHint = labelWidth;
		reportTypeLabel.setLayoutData(gridData4);

		// Items are the display names from Report; buildReport maps the selected name back to its
		// enum by comparing against these same names.
		reportTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.EFFECTIVE));
		reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.FOLDERS_AND_USERS_EFFECTIVE));
		reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ACL));
		reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ACL_DIRECT_GROUP_MEMBERS));
		reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ACL_NESTED_GROUP_MEMBERS));
		reportTypeCombo.add(Report.getReportTypeName(Report.ReportType.ALL_MEMBERS));
		reportTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Selecting the first item here means getSelectionIndex never returns -1 later, so getItem
		// in getReportType and getFileType has a valid index.
		reportTypeCombo.select(0);

		Label fileTypeLabel = new Label(this, SWT.NONE);
		fileTypeLabel.setText(strings[21]);
		GridData gridData5 = new GridData();
		gridData5.widthHint = labelWidth;
		fileTypeLabel.setLayoutData(gridData5);

		// Only HTML and CSV are offered, although buildReport also checks for HTML_JQUERY when
		// choosing the path suffix.
		fileTypeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		fileTypeCombo.add(Report.getFileTypeName(Report.FileType.HTML));
		fileTypeCombo.add(Report.getFileTypeName(Report.FileType.CSV));
		fileTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileTypeCombo.select(0);

		// Nested four-column grid: label, path text, insert button and browse button share one row
		// that spans both outer columns.
		Composite pathArea = new Composite(this, SWT.NONE);
		GridData paGridData = new GridData(GridData.FILL_HORIZONTAL);
		paGridData.horizontalSpan = 2;
		pathArea.setLayoutData(paGridData);
		pathArea.setLayout(new GridLayout(4, false));
		Label outputPathLabel = new Label(pathArea, SWT.NONE);
		outputPathLabel.setText(strings[27]);
		outputPathLabel.setToolTipText(strings[30]);
		GridData gridData6 = new GridData();
		gridData6.widthHint = labelWidth;
		// The nested GridLayout adds its own default left margin of 5, so this negative indent
		// lines the label up with the labels in the outer grid.
		gridData6.horizontalIndent = -5;
		outputPathLabel.setLayoutData(gridData6);

		outputPathText = new Text(pathArea, SWT.BORDER);
		outputPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		outputPathText.setToolTipText(strings[24]);

		// The listener receives this panel rather than the text widget, so it works through the
		// panel's fields.
		Button date = new Button(pathArea, SWT.PUSH);
		Image pathIconA = ImageCache.getInstance().getImage(ImageKey.DATE_16X16);
		date.setImage(pathIconA);
		date.addSelectionListener(new InsertTextListener(this));

		// Like the date button, the browse listener is handed the panel itself.
		Button browse = new Button(pathArea, SWT.PUSH);
		Image pathIconB = ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16);
		browse.setImage(pathIconB);
		browse.addSelectionListener(new FileBrowseListener(this));

		spacer = new Composite(this, SWT.NONE);
		gridData = new GridData();
		gridData.heightHint = 20;
		gridData.horizontalSpan = 2;
		spacer.setLayoutData(gridData);

		// Second heading, placed above the match filter row.
		headingLabel = new Label(this, SWT.WRAP);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.horizontalSpan = 2;
		headingLabel.setLayoutData(gridData2);
		headingLabel.setText(strings[23]);

		spacer = new Composite(this, SWT.NONE);
		GridData gridData30 = new GridData();
		gridData30.heightHint = 5;
		gridData30.horizontalSpan = 2;
		spacer.setLayoutData(gridData30);

		Label reportFilterLabel = new Label(this, SWT.NONE);
		reportFilterLabel.setText(strings[31]);
		reportFilterLabel.setToolTipText(strings[29]);
		GridData gridData8 = new GridData();
		gridData8.widthHint = labelWidth;
		reportFilterLabel.setLayoutData(gridData8);

		// The raw text of this field becomes the report's match filter with no trimming or
		// checking.
		filterText = new Text(this, SWT.BORDER);
		filterText.setToolTipText(strings[20]);
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		spacer = new Composite(this, SWT.NONE);
		GridData gridData33 = new GridData();
		gridData33.heightHint = 20;
		gridData33.horizontalSpan = 2;
		spacer.setLayoutData(gridData33);

		headingLabel = new Label(this, SWT.WRAP);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.horizontalSpan = 2;
		headingLabel.setLayoutData(gridData3);
		headingLabel.setText(strings[22]);
		
		spacer = new Composite(this, SWT.NONE);
		GridData gridData10 = new GridData();
		gridData10.heightHint = 5;
		gridData10.horizontalSpan = 2;
		spacer.setLayoutData(gridData10);

		// Three-column row holding the max-results label, its spinner and the report view button.
		Composite composite = new Composite(this, SWT.NONE);
		GridData gridData9 = new GridData(GridData.FILL_HORIZONTAL);
		gridData9.horizontalSpan = 2;
		composite.setLayoutData(gridData9);
		composite.setLayout(new GridLayout(3, false));

		Label maxResultsLabel = new Label(composite, SWT.NONE);
		maxResultsLabel.setText(strings[18]);
		maxResultsLabel.setToolTipText(strings[28]);
		GridData gridData11 = new GridData();
		gridData11.widthHint = labelWidth;
		maxResultsLabel.setLayoutData(gridData11);
		maxResultsSpinner = new Spinner(composite, SWT.BORDER);
		maxResultsSpinner.setMinimum(1);
		maxResultsSpinner.setMaximum(Integer.MAX_VALUE);
		GridData gridData12 = new GridData();
		gridData12.widthHint = 50;
		maxResultsSpinner.setLayoutData(gridData12);
		maxResultsSpinner.setToolTipText(strings[32]);
		
		// Clicking it hands the panel to ReportViewListener; the image and text make it the only
		// button here with both.
		Button listButton = new Button(composite, SWT.PUSH);
		Image pathIconC = ImageCache.getInstance().getImage(ImageKey.POLICY_16X16);
		listButton.setImage(pathIconC);
		listButton.setText(strings[25]);
		GridData gridDataRP = new GridData();
		gridDataRP.horizontalIndent = 10;
		listButton.setLayoutData(gridDataRP);
		listButton.addSelectionListener(new ReportViewListener(this));


		if (dynamicComplexityWrapper) {
			DBObject.flipFlag = !DBObject.flipFlag;
		}

	}

	/**
	 * Returns the display name, not the enum; buildReport turns it back into a Report.ReportType.
	 */
	public String getReportType() {
		String reportType = reportTypeCombo.getItem(reportTypeCombo.getSelectionIndex());
		return reportType;
	}

	public String getFileType() {
		String reportType = fileTypeCombo.getItem(fileTypeCombo.getSelectionIndex());
		return reportType;
	}

	/**
	 * The widget itself is exposed, because buildReport both reads it and may rewrite its text.
	 */
	public Text getOutputPathText() {
		return outputPathText;
	}

	public Text getMatchFilterText() {
		return filterText;
	}

	public Spinner getMaxResultsSpinner() {
		return maxResultsSpinner;
	}

	/**
	 * The unchecked cast covers the ArrayList clones of the member and folder filter lists, which
	 * are copied so the report does not share the panels' lists.
	 */
	@SuppressWarnings("unchecked")
	public Report buildReport() {

		// A panel list in a different order would throw ClassCastException at these casts.
		SettingsPanel settingsPanel = (SettingsPanel)AppContext.getPanels().get(0);
		MemberFilterPanel memberFilterPanel = (MemberFilterPanel)AppContext.getPanels().get(1);
		PermissionSettingsPanel permissionSettingsPanel = (PermissionSettingsPanel)AppContext.getPanels().get(2);
		FolderFilterPanel folderFilterPanel = (FolderFilterPanel)AppContext.getPanels().get(3);
		ReportPanel reportPanel = (ReportPanel)AppContext.getPanels().get(4);

		Report report = new Report();

		// Settings panel
		report.setName(settingsPanel.getName());
		report.setDescription(settingsPanel.getDescription());

		// Member Filter panel
		report.setMemberFilters((ArrayList<Filter>) memberFilterPanel.getFilters().clone());

		// True only when exactly one of allow and deny is selected; with both selected or neither,
		// each chosen permission gets an allow and a deny filter.
		boolean allowOrDeny = permissionSettingsPanel.getAllowButton().getSelection() ^ permissionSettingsPanel
				.getDenyButton().getSelection();

		List<Filter> selectedPermissionIds = new ArrayList<Filter>();

		// The loop index doubles as the permission id, so the order of the toggle buttons fixes
		// which id each permission gets.
		for (int permissionIndex = 0; permissionIndex < permissionSettingsPanel.getToggleButtons().size(); permissionIndex++) {

			// The cast assumes every toggle entry is a Button.
			if (((Button) permissionSettingsPanel.getToggleButtons().get(permissionIndex)).getSelection()) {
				// Example: toggles 0 and 3 on with only allow selected give two PERMISSION_ALLOW
				// filters with ids 0 and 3; with both allow and deny selected the same toggles
				// give four filters.
				if (allowOrDeny) {
					if (permissionSettingsPanel.getAllowButton().getSelection()) {
						selectedPermissionIds.add(new Filter(Filter.FilterType.PERMISSION_ALLOW,
								true, String.valueOf(permissionIndex), strings[3]));
					} else {
						selectedPermissionIds.add(new Filter(Filter.FilterType.PERMISSION_DENY,
								true, String.valueOf(permissionIndex), strings[9]));
					}
				} else {
					selectedPermissionIds.add(new Filter(Filter.FilterType.PERMISSION_ALLOW,
							true, String.valueOf(permissionIndex), strings[1]));
					selectedPermissionIds.add(new Filter(Filter.FilterType.PERMISSION_DENY,
							true, String.valueOf(permissionIndex), strings[12]));
				}
			}

		}

		// a list of exactly 26 entries is passed on empty
		if (selectedPermissionIds.size() == 26) {
			// 26 entries arise either from 26 toggles in single mode or from 13 toggles in
			// combined mode, and both cases end with no permission filters.
			selectedPermissionIds.clear();
		}
		// The list is passed on as built, so later changes to the panel's toggles do not affect
		// it.
		report.setPermissionFilters(selectedPermissionIds);

		// Folder Filter panel
		report.setFolderFilters((ArrayList<Filter>) folderFilterPanel.getFilters().clone());
		
		// Report Filter panel
		for (Report.ReportType reportType : Report.ReportType.values()) {
			// The break stops at the first enum whose display name matches; if none matches,
			// setReportType is never called.
			if (Report.getReportTypeName(reportType).equals(reportPanel.getReportType())) {
				report.setReportType(reportType);
				break;
			}
		}
		// There is no break, so if two file types shared a display name the last one in enum order
		// would win.
		for (Report.FileType fileType : Report.FileType.values()) {
			if (Report.getFileTypeName(fileType).equals(reportPanel.getFileType())) {
				report.setFileType(fileType);
			}
		}

		// Set output path
		if (report.getFileType().equals(Report.FileType.HTML)
				|| report.getFileType().equals(Report.FileType.HTML_JQUERY)) {
			// An empty path is left as is; otherwise a suffix is added only when the path,
			// lowercased, ends in neither accepted ending.
			if (!reportPanel.getOutputPathText().getText().isEmpty()) {
				if (!reportPanel.getOutputPathText().getText().toLowerCase()
						.endsWith(strings[17])) {
					if (!reportPanel.getOutputPathText().getText().toLowerCase()
							.endsWith(strings[10])) {
						// Writes the extended path back into the text field, so the user sees the
						// suffix and a second build does not add it again.
						reportPanel.getOutputPathText().setText(
								reportPanel.getOutputPathText().getText() + strings[11]);
					}
				}
			}
		} else {
			// Every non-HTML file type takes this branch, with a single accepted ending and its
			// suffix.
			if (!reportPanel.getOutputPathText().getText().isEmpty()) {
				if (!reportPanel.getOutputPathText().getText().toLowerCase().endsWith(strings[0])) {
					reportPanel.getOutputPathText().setText(
							reportPanel.getOutputPathText().getText() + strings[5]);
				}
			}
		}

		// Output path and filter text
		report.setOutputPath(reportPanel.getOutputPathText().getText());
		report.setMatchFilter(reportPanel.getMatchFilterText().getText());
		
		// Max results
		report.setMaxResults(reportPanel.getMaxResultsSpinner().getSelection());

		// Filter Flags
		FilterFlags selectionFlags = new FilterFlags(new Filter(Filter.FilterType.MEMBER_FILTER_CONFIG, true, strings[14], strings[4]),
				new Filter(Filter.FilterType.PERMISSION_FILTER_CONFIG, true, strings[6], strings[15]),
				new Filter(Filter.FilterType.FOLDER_FILTER_CONFIG, true, strings[7], strings[13]));
		// Flags that never depend on the UI are fixed here, and the rest copy button states from
		// the member, permission and folder panels.
		selectionFlags.setFlagEight(false);
		selectionFlags.setFlagNine(permissionSettingsPanel.getFilterText().getSelection());
		selectionFlags.setFlagTen(true);
		selectionFlags.setFlagEleven(folderFilterPanel.getFileButton().getSelection());
		selectionFlags.setFlagSeven(true);
		selectionFlags.setFlagFour(true);
		selectionFlags.setFlagFive(true);
		selectionFlags.setFlagSix(true);
		selectionFlags.setFlagOne(memberFilterPanel.getGroupMembershipButton().getSelection());
		selectionFlags.setFlagTwo(memberFilterPanel.getGroupButton().getSelection());
		selectionFlags.setFlagThree(memberFilterPanel.getUserButton().getSelection());

		// The three config filters are added only after all flags are set.
		try {
			report.getMemberFilterConfigs().add(selectionFlags.getFilterOne());
			report.getPermissionFilterConfigs().add(selectionFlags.getFilterTwo());
			report.getFolderFilterConfigs().add(selectionFlags.getFilterThree());
		} catch (DBException ex) {
			// On failure the error is logged and shown in a dialog, yet the partly filled report
			// is still returned.
			logger.error(strings[8], ex);
			MessageDialog.openError(this.getShell(), strings[16],
					strings[2] + ex.getMessage());
		}

		// Returns a new Report on every call; only the output path text field is changed as a side
		// effect.
		return report;
	}

	/**
	 * Filled once when the class initialises, with each entry built by passing its source text
	 * through toScrambledChars and then fromScrambledChars.
	 */
	private static final String[] strings = { 
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")),
		fromScrambledChars(toScrambledChars("")), };

	/**
	 * Returns the string's characters, XORing the single character with 0x1f only when the string
	 * has length one; longer and empty strings come back unchanged.
	 */
	private static char[] toScrambledChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x1f;
		}
		return c;
	}

	/**
	 * The key array is reused as the output buffer, so each slot first holds its key value and
	 * then the XOR result.
	 */
	private static String fromScrambledChars(char[] c) {
		final char[] key = new char[c.length];
		for (int i = 0, l = key.length; i < l; i++) {
			// each char is XORed with a repeating five-value key
			switch (i % 5) {
				case 1: key[i] = 46; break;
				case 0: key[i] = 2; break;
				case 2: key[i] = 104; break;
				case 3: key[i] = 73; break;
				default: key[i] = 31;
			}
			// Key and input are aligned by index, so the output always has the same length as the
			// input.
			key[i] ^= c[i];
		}
		// Interning lets equal table entries share one String instance.
		return new String(key).intern();
	}

}
