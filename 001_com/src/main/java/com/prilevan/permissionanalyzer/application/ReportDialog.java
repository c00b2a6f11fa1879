/*
 * Runs a resizable SWT dialog in one of three modes: creating a report or policy, editing and
 * saving an existing one, or exporting a one-off report for a single file. The constructors pick
 * the mode and load the three filter sets and their filter lists into a shared FilterSettings.
 * createDialogArea hands that object to the tree viewer and, outside export mode, calls
 * populateFields to copy the report into the widgets. On OK, buttonPressed either builds an
 * unsaved Report from the widgets (export) or runs validateAndSave, which checks the name, saves
 * the report and stores its filters; both paths read the widgets through fillReport. Callers read
 * the outcome afterwards through getReport, isFileSelected and isOtherSelected.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.Report.FileType;
import com.prilevan.permissionanalyzer.data.Report.ReportType;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The policy flag adds a limit spinner and swaps titles and icons. Several widgets and filterSets
 * have package access, so other classes in this package can reach them.
 */
public class ReportDialog extends AbstractInfoDialog {

	private final static Logger logger = LoggerFactory.getLogger(ReportDialog.class.getName());

	/**
	 * Set only by the constructors: CREATE when no report is given, SAVE for an existing report,
	 * EXPORT for a single file. It decides which widgets exist, so nameText, selectionComposite
	 * and the filter checkboxes stay null in EXPORT.
	 */
	private ReportMode mode;
	/**
	 * When true the dialog builds the limit spinner and uses policy titles and icons, and
	 * fillReport copies the spinner value into the report limit.
	 */
	private boolean policy;
	TreeViewer treeViewer;

	private Text nameText;
	private Text descriptionText;
	private Combo typeCombo;
	Combo fileTypeCombo;
	Text reportPathText;
	Text exportPathText;
	private Text commentText;
	private Spinner limitSpinner;
	private Composite selectionComposite;
	Button applyFilterSet1Button;
	Button applyFilterSet2Button;
	Button applyFilterSet3Button;
	private Label filterHintLabel;
	Button exportFileButton;
	Button secondaryExportButton;

	/**
	 * Starts as an empty Report, which CREATE and EXPORT modes keep until a successful OK replaces
	 * it.
	 */
	private Report report = new Report();
	private FileInfo fileInfo;
	/**
	 * Copied from the export checkboxes when OK is pressed, so callers can read them after the
	 * dialog closes; stays false when a checkbox was never created.
	 */
	private boolean fileSelected;
	private boolean otherSelected;
	/**
	 * Shared model for the tree viewer and for validateAndSave, holding the three filter sets,
	 * their filter lists and the three flags.
	 */
	FilterSettings filterSets = new FilterSettings();

	/**
	 * Edits an existing report, taking its filter sets and lists from the report's own stored
	 * data. A DBException is logged and shown, but the dialog still opens with whatever was loaded
	 * before the failure. policy is derived from the stored limit: a limit of 5 makes it a policy,
	 * and 0 makes it a plain report.
	 */
	public ReportDialog(final Shell parent, final Report report) {
		super(parent);
		try {
			filterSets.setSystemFilters(report.getSystemFilterSet());
			filterSets.setAppFilters(report.getAppFilterSet());
			filterSets.setUserFilters(report.getUserFilterSet());
			filterSets.setSystemFilterList(report.getSystemFilterList());
			filterSets.setAppFilterList(report.getAppFilterList());
			filterSets.setUserFilterList(report.getUserFilterList());
		} catch (DBException e1) {
			logger.error(labels[49] + report.getName(), e1);
			MessageDialog.openError(null, labels[48],
					labels[50] + e1.getMessage());
		}
		this.mode = ReportMode.SAVE;
		this.report = report;
		this.policy = (report.getLimit() > 0) ? true : false;
	}

	/**
	 * Shortcut for CREATE mode that passes no report to the full constructor.
	 */
	public ReportDialog(final Shell parent, final boolean policy,
			final FilterSet systemFS, final FilterSet appFS,
			final FilterSet userFS) {
		this(parent, policy, null, systemFS, appFS, userFS);
	}

	/**
	 * A null report selects CREATE, otherwise SAVE. The three filter sets come from the caller,
	 * while the enabled, override and strict flags and the filter lists come from the FilterStore
	 * singleton.
	 */
	public ReportDialog(final Shell parent, final boolean policy,
			final Report report, final FilterSet systemFS,
			final FilterSet appFS, final FilterSet userFS) {
		super(parent);
		this.policy = policy;
		if (report != null) {
			this.mode = ReportMode.SAVE;
			this.report = report;
		} else {
			this.mode = ReportMode.CREATE;
		}
		filterSets.setSystemFilters(systemFS);
		filterSets.setAppFilters(appFS);
		filterSets.setUserFilters(userFS);
		filterSets.setFiltersEnabled(FilterStore.getInstance().isFiltersEnabled());
		filterSets.setOverrideEnabled(FilterStore.getInstance().isOverrideEnabled());
		filterSets.setStrictMode(FilterStore.getInstance().isStrictMode());
		filterSets.setFilterLists(FilterStore.getInstance().getFilters());
	}

	/**
	 * EXPORT mode for one file uses the FilterStore export filter sets and leaves policy false. As
	 * a result, no limit spinner is built and fillReport never reads one.
	 */
	public ReportDialog(final Shell parent, final FileInfo fileInfo) {
		super(parent);
		this.mode = ReportMode.EXPORT;
		this.fileInfo = fileInfo;
		filterSets.setSystemFilters(FilterStore.getInstance().getExportSystemFilters());
		filterSets.setAppFilters(FilterStore.getInstance().getExportAppFilters());
		filterSets.setUserFilters(FilterStore.getInstance().getExportUserFilters());
		filterSets.setFilterLists(FilterStore.getInstance().getFilters());
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * The small window icon follows the policy flag, and the window opens at 1000 by 700 pixels.
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		if (policy) {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.POLICY_16X16));
		} else {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.REPORT_16X16));
		}
		shell.setSize(1000, 700);
	}

	/**
	 * Builds the widgets top to bottom in a two-column grid under a header whose title and icon
	 * depend on mode and policy, then fills the tree. The wait cursor set at the start is switched
	 * back to the arrow before returning.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		ApplicationUtil.setWaitCursor();

		int labelWidth;
		// Export mode uses a wider label column (270 against 240 pixels). The same width goes to
		// every left-hand label, including those inside the nested path and selection rows, so the
		// value column lines up.
		labelWidth = (mode.equals(ReportMode.EXPORT)) ? 270 : 240;
		parent.setData(labels[44], labels[24]);
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Image headerIcon = null;
		String headerTitle = "";

		switch (mode) {
		case CREATE:
			if (policy) {
				headerTitle = labels[34];
				headerIcon = ImageCache.getInstance().getImage(
						ImageKey.CREATE_POLICY_48X48);
			} else {
				headerTitle = labels[46];
				headerIcon = ImageCache.getInstance().getImage(
						ImageKey.CREATE_REPORT_48X48);
			}
			break;
		case EXPORT:
			headerTitle = labels[41];
			headerIcon = ImageCache.getInstance().getImage(
					ImageKey.REPORT_48X48);
			break;
		case SAVE:
			if (policy) {
				headerTitle = labels[18];
				headerIcon = ImageCache.getInstance().getImage(
						ImageKey.POLICY_48X48);
			} else {
				headerTitle = labels[47];
				headerIcon = ImageCache.getInstance().getImage(
						ImageKey.REPORT_48X48);
			}
			break;
		}

		final Composite container = (Composite) super.createHeader(parent,
				headerTitle, headerIcon);
		// The header title also becomes the window title.
		parent.getShell().setText(headerTitle);
		final GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginTop = 7;
		gl_container.marginLeft = 7;
		gl_container.marginRight = 7;
		container.setLayout(gl_container);

		// Trial and Basic editions get a coloured banner row above the form.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)
				|| LicenseManager.getEdition().equals(LicenseType.BASIC)) {
			final Composite topArea = new Composite(container, SWT.NONE);
			final GridData gd_topArea = new GridData(GridData.FILL_HORIZONTAL);
			gd_topArea.horizontalSpan = 3;
			gd_topArea.heightHint = 40;
			topArea.setLayoutData(gd_topArea);
			topArea.setLayout(new GridLayout(1, false));
			topArea.setBackground(ColorManager.getInstance().getColor(
					ColorKey.TRIAL_BANNER));
			Label licenseLabel = new Label(topArea, SWT.NONE);
			licenseLabel.setText(labels[23]);
			GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, true, true,
					1, 1);
			gd_label.horizontalIndent = 20;
			gd_label.verticalAlignment = SWT.CENTER;
			gd_label.grabExcessVerticalSpace = true;
			licenseLabel.setLayoutData(gd_label);
			licenseLabel.setData(labels[27], labels[35]);
		}

		new ExplanationPanel(container, labels[42], DataType.REPORT_DETAILS,
				2);

		// Only CREATE and SAVE have a name field. EXPORT instead shows a checkbox for the file and
		// a second checkbox, both created only when a FileInfo was given; with a null FileInfo
		// both buttons stay null.
		if (!mode.equals(ReportMode.EXPORT)) {
			final Label nameLabel = new Label(container, SWT.NONE);
			if (policy) {
				nameLabel.setText(labels[20]);
			} else {
				nameLabel.setText(labels[21]);
			}
			final GridData gd_nameLabel = new GridData();
			gd_nameLabel.widthHint = labelWidth;
			nameLabel.setLayoutData(gd_nameLabel);

			nameText = new Text(container, SWT.BORDER);
			nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1));
		} else {
			if (fileInfo != null) {
				final Label fileLabel = new Label(container, SWT.NONE);
				fileLabel.setText(labels[36]);
				final GridData gd_fileLabel = new GridData();
				gd_fileLabel.widthHint = labelWidth;
				fileLabel.setLayoutData(gd_fileLabel);

				exportFileButton = new Button(container, SWT.CHECK);
				exportFileButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false, 1, 1));
				exportFileButton.setText(fileInfo.buildFullPath());
				exportFileButton.setSelection(true);
				exportFileButton.addSelectionListener(new CheckboxEnableListener(
						this));

				final Label secondaryLabel = new Label(container, SWT.NONE);
				final GridData gd_secondaryLabel = new GridData();
				gd_secondaryLabel.widthHint = labelWidth;
				secondaryLabel.setLayoutData(gd_secondaryLabel);

				secondaryExportButton = new Button(container, SWT.CHECK);
				secondaryExportButton.setLayoutData(new GridData(SWT.FILL,
						SWT.CENTER, true, false, 1, 1));
				secondaryExportButton.setText(labels[30]);
				secondaryExportButton.setSelection(true);
			}
		}

		final Label descLabel = new Label(container, SWT.NONE);
		descLabel.setText(labels[43]);

		descriptionText = new Text(container, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.WRAP);
		final GridData descData = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		// Makes the description box three lines high, measured with the control's own line height.
		descData.heightHint = 3 * descriptionText.getLineHeight();
		descriptionText.setLayoutData(descData);

		final Label typeLabel = new Label(container, SWT.NONE);
		typeLabel.setText(labels[25]);

		typeCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		// fillReport and populateFields look items up by their label text, not by position.
		// populateFields falls back to index 0, the EFFECTIVE entry, when the stored type matches
		// no item.
		typeCombo.add(Report.getTypeLabel(ReportType.EFFECTIVE));
		typeCombo.add(Report.getTypeLabel(ReportType.ACL));
		typeCombo.add(Report.getTypeLabel(ReportType.ACL_DIRECT_GROUP_MEMBERS));
		typeCombo.add(Report.getTypeLabel(ReportType.ACL_NESTED_GROUP_MEMBERS));
		typeCombo.add(Report.getTypeLabel(ReportType.ALL_MEMBERS));
		typeCombo.add(Report.getTypeLabel(ReportType.DIRECT_GROUP_MEMBERS));
		typeCombo.add(Report.getTypeLabel(ReportType.NESTED_GROUP_MEMBERS));
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		final Label fileTypeLabel = new Label(container, SWT.NONE);
		fileTypeLabel.setText(labels[45]);

		fileTypeCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		// Only HTML and CSV are listed. A report stored with any other file type is shown as HTML,
		// because populateFields then finds no matching item and keeps index 0.
		fileTypeCombo.add(Report.getFileTypeLabel(FileType.HTML));
		fileTypeCombo.add(Report.getFileTypeLabel(FileType.CSV));
		fileTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// Each path row is its own four-column composite spanning both grid columns: label, text
		// field, then two icon buttons.
		final Composite reportPathComposite = new Composite(container, SWT.NONE);
		final GridData gd_reportPathComposite = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1);
		reportPathComposite.setLayoutData(gd_reportPathComposite);
		reportPathComposite.setLayout(new GridLayout(4, false));
		final Label reportPathLabel = new Label(reportPathComposite, SWT.NONE);
		reportPathLabel.setText(labels[31]);
		reportPathLabel.setToolTipText(labels[22]);
		final GridData gd_reportPathLabel = new GridData();
		gd_reportPathLabel.widthHint = labelWidth;
		gd_reportPathLabel.horizontalIndent = -5;
		reportPathLabel.setLayoutData(gd_reportPathLabel);

		reportPathText = new Text(reportPathComposite, SWT.BORDER);
		reportPathText
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		reportPathText.setToolTipText(labels[39]);

		final Button dateButton = new Button(reportPathComposite, SWT.PUSH);
		dateButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.DATE_16X16));
		// The date and browse buttons get listeners that receive this dialog; the browse listener
		// also gets the parent composite.
		dateButton.addSelectionListener(new InsertTextListener2(this));

		final Button browseButton1 = new Button(reportPathComposite, SWT.PUSH);
		browseButton1.setImage(ImageCache.getInstance().getImage(
				ImageKey.BROWSE_16X16));
		browseButton1.addSelectionListener(new OpenFileListener(this, parent));

		final Composite exportPathComposite = new Composite(container, SWT.NONE);
		final GridData gd_exportPathComposite = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1);
		// The negative indent pulls the export path row up against the report path row above it.
		gd_exportPathComposite.verticalIndent = -10;
		gd_exportPathComposite.heightHint = 45;
		exportPathComposite.setLayoutData(gd_exportPathComposite);
		exportPathComposite.setLayout(new GridLayout(4, false));

		final Label exportPathLabel = new Label(exportPathComposite, SWT.NONE);
		exportPathLabel.setText(labels[29]);
		final GridData gd_exportPathLabel = new GridData();
		gd_exportPathLabel.widthHint = labelWidth;
		gd_exportPathLabel.horizontalIndent = -5;
		exportPathLabel.setLayoutData(gd_exportPathLabel);

		exportPathText = new Text(exportPathComposite, SWT.BORDER);
		exportPathText
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Button infoButton = new Button(exportPathComposite, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new AboutListener(this));

		final Button browseButton2 = new Button(exportPathComposite, SWT.PUSH);
		browseButton2.setImage(ImageCache.getInstance().getImage(
				ImageKey.BROWSE_16X16));
		browseButton2.addSelectionListener(new SaveFileListener(this, parent));

		final Label commentLabel = new Label(container, SWT.NONE);
		commentLabel.setText(labels[37]);
		commentLabel.setToolTipText(labels[38]);

		commentText = new Text(container, SWT.BORDER);
		commentText.setToolTipText(labels[28]);
		commentText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// The spinner minimum of 1 means a saved policy always gets a limit of at least 1. The
		// first constructor then reads such a report back as a policy, because its limit is above
		// zero.
		if (policy) {
			final Label limitLabel = new Label(container, SWT.NONE);
			limitLabel.setText(labels[40]);
			limitLabel.setToolTipText(labels[16]);

			limitSpinner = new Spinner(container, SWT.BORDER);
			limitSpinner.setMinimum(1);
			limitSpinner.setMaximum(Integer.MAX_VALUE);
			final GridData gd_limit = new GridData();
			gd_limit.widthHint = 50;
			limitSpinner.setLayoutData(gd_limit);
			limitSpinner.setToolTipText(labels[26]);
		}

		// Three checkboxes, for the system, app and user sets in that order, decide in
		// validateAndSave whether each set is linked to the report or its filters are copied.
		if (!mode.equals(ReportMode.EXPORT)) {
			selectionComposite = new Composite(container, SWT.NONE);
			final GridData gd_selectionComposite = new GridData(SWT.FILL,
					SWT.CENTER, true, false, 2, 1);
			selectionComposite.setLayoutData(gd_selectionComposite);
			selectionComposite.setLayout(new GridLayout(4, false));

			final Label selectionLabel = new Label(selectionComposite, SWT.NONE);
			selectionLabel.setText(labels[15]);
			final GridData gd_selectionLabel = new GridData();
			gd_selectionLabel.widthHint = labelWidth;
			gd_selectionLabel.horizontalIndent = -5;
			selectionLabel.setLayoutData(gd_selectionLabel);

			applyFilterSet1Button = new Button(selectionComposite, SWT.CHECK);
			applyFilterSet1Button.setImage(ImageCache.getInstance().getImage(
					ImageKey.SELECTION_16X16));
			applyFilterSet1Button.setLayoutData(new GridData());
			applyFilterSet1Button
					.addSelectionListener(new IncludeSelectionListener(this));

			applyFilterSet2Button = new Button(selectionComposite, SWT.CHECK);
			applyFilterSet2Button.setImage(ImageCache.getInstance().getImage(
					ImageKey.SELECTION_16X16));
			applyFilterSet2Button.setLayoutData(new GridData());
			applyFilterSet2Button
					.addSelectionListener(new ExcludeSelectionListener(this));

			applyFilterSet3Button = new Button(selectionComposite, SWT.CHECK);
			applyFilterSet3Button.setImage(ImageCache.getInstance().getImage(
					ImageKey.SELECTION_16X16));
			applyFilterSet3Button.setLayoutData(new GridData());
			applyFilterSet3Button
					.addSelectionListener(new ApplySelectionListener(this));

			// The hint label is shown or hidden by populateFields depending on whether any filter
			// set exists.
			filterHintLabel = new Label(selectionComposite, SWT.NONE);
			filterHintLabel.setText(labels[19]);
			filterHintLabel.setLayoutData(new GridData());
		}

		final Label treeLabel = new Label(container, SWT.NONE);
		treeLabel.setText(labels[32]);
		treeLabel.setData(labels[33], labels[17]);
		final GridData gd_treeLabel = new GridData(SWT.FILL, SWT.NONE, true,
				false, 1, 1);
		gd_treeLabel.horizontalSpan = 2;
		gd_treeLabel.verticalIndent = 10;
		gd_treeLabel.heightHint = 20;
		treeLabel.setLayoutData(gd_treeLabel);

		// The tree shows filterSets fully expanded, with labels from ItemLabelProvider and
		// structure from ReportTreeContentProvider.
		treeViewer = new TreeViewer(container, SWT.FULL_SELECTION
				| SWT.BORDER);
		final Tree tree = treeViewer.getTree();
		tree.setLinesVisible(true);
		treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		final GridData gd_treeViewer = new GridData(SWT.FILL,
				SWT.FILL, true, true, 1, 1);
		gd_treeViewer.horizontalSpan = 2;
		tree.setLayoutData(gd_treeViewer);
		treeViewer.setLabelProvider(new ItemLabelProvider(this));
		treeViewer.setContentProvider(new ReportTreeContentProvider());

		// populateFields needs the name field and selection checkboxes, which exist only outside
		// EXPORT. Export instead selects the first entry of both combos, so fillReport always
		// finds a selected item.
		if (!mode.equals(ReportMode.EXPORT)) {
			populateFields();
		} else {
			typeCombo.select(0);
			fileTypeCombo.select(0);

			treeViewer.setInput(filterSets);
			treeViewer.refresh();
		}

		ApplicationUtil.setArrowCursor();

		return container;
	}

	/**
	 * Creates one OK button whose label depends on the mode, followed by Cancel.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {

		if (mode.equals(ReportMode.CREATE)) {
			createButton(parent, IDialogConstants.OK_ID, labels[11], true);
		}
		if (mode.equals(ReportMode.SAVE)) {
			createButton(parent, IDialogConstants.OK_ID, labels[12], true);
		}
		if (mode.equals(ReportMode.EXPORT)) {
			createButton(parent, IDialogConstants.OK_ID, labels[13], true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, labels[14], false);
	}

	/**
	 * Cancel falls straight through to close. OK keeps the dialog open in two cases: in EXPORT
	 * when the report path is empty, and otherwise when validateAndSave returns false.
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		setReturnCode(buttonId);
		if (buttonId == IDialogConstants.OK_ID) {
			if (mode.equals(ReportMode.EXPORT)) {
				// create dummy report
				report = new Report();
				// fillReport only appends a file extension to a non-empty path. The empty check
				// below therefore catches exactly the case where the user left the path blank.
				fillReport(report);
				// Filter lists are attached directly to this report, since it is never saved here.
				report.setSystemFilterList(filterSets.getSystemFilterList());
				report.setAppFilterList(filterSets.getAppFilterList());
				report.setUserFilterList(filterSets.getUserFilterList());

				// The null checks cover an export dialog opened without a FileInfo, where neither
				// checkbox was created.
				fileSelected = exportFileButton != null && exportFileButton.getSelection();
				otherSelected = secondaryExportButton != null && secondaryExportButton.getSelection();

				if (report.getReportPath().isEmpty()) {
					MessageDialogs.showMessage(MessageDialog.ERROR, labels[0], labels[1]);
					return;
				}

			} else {
				if (!validateAndSave()) {
					return;
				}
			}
		}
		super.buttonPressed(buttonId);
		close();
	}

	/**
	 * Returns true only after the report and its filters were written. On a rejected name or any
	 * DBException it shows an error and returns false, leaving report unchanged. Example: renaming
	 * Weekly to weekly makes duplicate false, so the scan is skipped and a case-only rename is
	 * accepted, while CREATE always scans Report.getAll().
	 */
	private boolean validateAndSave() {
		Report tempReport = null;
		boolean add = false;
		boolean duplicate = true;

		if (mode.equals(ReportMode.CREATE)) {
			add = true;
			tempReport = new Report();
		} else {
			tempReport = report;
		}

		try {
			duplicate = !nameText.getText().equalsIgnoreCase(tempReport.getName());
			// An empty name is rejected before any lookup against stored reports.
			if (nameText.getText().length() == 0) {
				MessageDialog.openError(null, labels[5], labels[9]);
				return false;
			}

			if (add || duplicate) {
				// Matching ignores case, so reports named Sales and SALES count as the same name.
				for (Report rep : Report.getAll()) {
					if (rep.getName().equalsIgnoreCase(nameText.getText())) {
						MessageDialog.openError(
								null,
								labels[8],
								labels[2] + nameText.getText()
										+ labels[7]);
						return false;
					}
				}
			}

			// temp report instance updated
			fillReport(tempReport);

			// save the report
			tempReport.save();

			// The save must come first so the report has an id. Existing link rows and filter
			// copies for that id are then deleted, so saving again replaces them instead of adding
			// to them.
			if (tempReport.getId() != null) {
				ReportFilterSet.deleteWhere(labels[4], tempReport.getId());
				Filter.deleteWhere(labels[6], tempReport.getId());
			}

			// system filters

			if (filterSets.getSystemFilters() != null
					&& applyFilterSet1Button.getSelection()) {
				// A present set whose checkbox is ticked is stored as a link to the set's id.
				// Otherwise every filter in the system list is cloned, tagged with this report's
				// id and saved. The app and user blocks below follow the same rule with the second
				// and third checkboxes.
				final ReportFilterSet rfs = new ReportFilterSet(
						tempReport.getId(), (filterSets.getSystemFilters()
								.getId()));
				rfs.save();

			} else {
				for (Filter filter : filterSets.getSystemFilterList()) {
					final Filter f = filter.clone();
					f.setReportId(tempReport
							.getId());
					f.save();
				}
			}

			// app filters

			if (filterSets.getAppFilters() != null
					&& applyFilterSet2Button.getSelection()) {
				final ReportFilterSet rfs = new ReportFilterSet(
						tempReport.getId(), (filterSets.getAppFilters()
								.getId()));
				rfs.save();

			} else {
				for (Filter filter : filterSets.getAppFilterList()) {
					final Filter f = filter.clone();
					f.setReportId(tempReport
							.getId());
					f.save();
				}
			}
			// user filters

			if (filterSets.getUserFilters() != null
					&& applyFilterSet3Button.getSelection()) {
				final ReportFilterSet rfs = new ReportFilterSet(
						tempReport.getId(), (filterSets.getUserFilters()
								.getId()));
				rfs.save();

			} else {
				for (Filter filter : filterSets.getUserFilterList()) {
					final Filter f = filter.clone();
					f.setReportId(tempReport
							.getId());
					f.save();
				}
			}
		} catch (DBException e) {
			// Returning here leaves the report field as it was, so getReport does not hand out
			// tempReport.
			MessageDialog.openError(null, labels[3],
					labels[10] + e.getMessage());
			return false;
		}
		report = tempReport;
		return true;
	}

	/**
	 * Copies every widget value into the given report. nameText and descriptionText may be null in
	 * EXPORT, which gives empty strings. Type and file type are found by comparing each enum
	 * value's label with the selected combo item; the last match wins, and with no match the
	 * report keeps its previous value.
	 */
	private void fillReport(final Report report) {

		String name = "";
		String desc = "";

		if (nameText != null) {
			name = nameText.getText();
		}

		report.setName(name);

		if (descriptionText != null) {
			desc = descriptionText.getText();
		}

		report.setDescription(desc);

		for (ReportType type : ReportType.values()) {
			if (Report.getTypeLabel(type).equals(
					typeCombo.getItem(typeCombo.getSelectionIndex()))) {
				report.setReportType(type);
			}
		}

		for (FileType fileType : FileType.values()) {
			if (Report.getFileTypeLabel(fileType).equals(
					fileTypeCombo.getItem(fileTypeCombo.getSelectionIndex()))) {
				report.setFileType(fileType);
			}
		}
                
		// For HTML or HTML_JQUERY, a non-empty path that ends, ignoring case, in neither
		// labels[53] nor labels[55] gets labels[52] appended. Any other file type checks
		// labels[51] and appends labels[54]. The text field itself is updated, so the change stays
		// visible if the dialog remains open, and an empty path stays empty.
		if (report.getFileType().equals(FileType.HTML) || report.getFileType().equals(FileType.HTML_JQUERY)) {
                        if (reportPathText.getText().isEmpty() == false){
			if (reportPathText.getText().toLowerCase().endsWith(labels[53]) == false){ 
			     if (reportPathText.getText().toLowerCase().endsWith(labels[55]) == false) {                        
					reportPathText.setText(reportPathText.getText()
							+ labels[52]);
                            }
                        }
                }
                }              
                else
                {
                    if (reportPathText.getText().isEmpty() == false) {
			if (reportPathText.getText().toLowerCase().endsWith(labels[51]) == false) {
                            reportPathText.setText(reportPathText.getText() + labels[54]);
                        }
                    }
                }
              
		// The export path and comment are stored exactly as typed, with no suffix handling.
		report.setReportPath(reportPathText.getText());

		report.setExportPath(exportPathText.getText());

		report.setComment(commentText.getText());

		// Only policies carry a limit. For a plain report, any limit already on the report is left
		// unchanged.
		if (policy) {
			report.setLimit(limitSpinner.getSelection());
		}
	}

	/**
	 * Copies report into the widgets and sets up the filter checkboxes. It needs the name field
	 * and the selection composite, so it runs only outside EXPORT.
	 */
	private void populateFields() {

		// Name, description and report path are set without null checks, unlike export path and
		// comment below. The report must therefore supply non-null values for them, since SWT's
		// Text.setText rejects null.
		nameText.setText(report.getName());
		descriptionText.setText(report.getDescription());

		int i = 0;

		// set report type
		typeCombo.select(0);
		// Looks for the item whose text equals the report's type label; index 0 stays selected
		// when none matches.
		while (i < typeCombo.getItemCount()) {
			if (typeCombo.getItem(i).equals(Report.getTypeLabel(report.getReportType()))) {
				typeCombo.select(i);
				break;
			}
			i++;
		}

		// set output type
		i = 0;
		fileTypeCombo.select(0);
		while (i < fileTypeCombo.getItemCount()) {
			if (fileTypeCombo.getItem(i).equals(Report.getFileTypeLabel(report.getFileType()))) {
				fileTypeCombo.select(i);
				break;
			}
			i++;
		}

		reportPathText.setText(report.getReportPath());
		exportPathText
				.setText((report.getExportPath() != null) ? report.getExportPath() : "");
		commentText.setText((report.getComment() != null) ? report.getComment() : "");

		if (policy) {
			limitSpinner.setSelection(report.getLimit());
		}

		// The hint shows only when no filter set exists at all. Setting exclude together with
		// visibility makes a hidden control give up its space in the grid.
		if (filterSets.getSystemFilters() == null
				&& filterSets.getAppFilters() == null
				&& filterSets.getUserFilters() == null) {
			((GridData) filterHintLabel.getLayoutData()).exclude = false;
			filterHintLabel.setVisible(true);
		} else {
			((GridData) filterHintLabel.getLayoutData()).exclude = true;
			filterHintLabel.setVisible(false);
		}

		// A present set puts its display name on its checkbox, ticks it, and turns on its flag in
		// filterSets: system sets filtersEnabled, app sets overrideEnabled, user sets strictMode.
		// An absent set hides and unticks its checkbox and clears the flag. Either way, any flag
		// loaded in the constructor is overwritten here.
		if (filterSets.getSystemFilters() != null) {
			applyFilterSet1Button.setText(filterSets.getSystemFilters().getDisplayName());
			// pack resizes the checkbox to fit its new text.
			applyFilterSet1Button.pack(true);
			applyFilterSet1Button.setVisible(true);
			applyFilterSet1Button.setSelection(true);
			filterSets.setFiltersEnabled(true);
			((GridData) applyFilterSet1Button.getLayoutData()).exclude = false;
		} else {
			((GridData) applyFilterSet1Button.getLayoutData()).exclude = true;
			applyFilterSet1Button.setSelection(false);
			applyFilterSet1Button.setVisible(false);
			filterSets.setFiltersEnabled(false);
		}

		if (filterSets.getAppFilters() != null) {
			applyFilterSet2Button.setText(filterSets.getAppFilters().getDisplayName());
			applyFilterSet2Button.pack(true);
			applyFilterSet2Button.setSelection(true);
			applyFilterSet2Button.setVisible(true);
			filterSets.setOverrideEnabled(true);
			((GridData) applyFilterSet2Button.getLayoutData()).exclude = false;
		} else {
			((GridData) applyFilterSet2Button.getLayoutData()).exclude = true;
			applyFilterSet2Button.setSelection(false);
			applyFilterSet2Button.setVisible(false);
			filterSets.setOverrideEnabled(false);
		}

		if (filterSets.getUserFilters() != null) {
			applyFilterSet3Button.setText(filterSets.getUserFilters().getDisplayName());
			applyFilterSet3Button.pack(true);
			applyFilterSet3Button.setSelection(true);
			applyFilterSet3Button.setVisible(true);
			filterSets.setStrictMode(true);
			((GridData) applyFilterSet3Button.getLayoutData()).exclude = false;
		} else {
			((GridData) applyFilterSet3Button.getLayoutData()).exclude = true;
			applyFilterSet3Button.setSelection(false);
			applyFilterSet3Button.setVisible(false);
			filterSets.setStrictMode(false);
		}

		// Needed because changes to the exclude flags only take effect on the next layout pass.
		selectionComposite.layout(true);

		// The tree is filled last, after all three flags above have been set.
		treeViewer.setInput(filterSets);
		treeViewer.refresh();
	}

	/**
	 * After a successful OK this is the saved report, or in EXPORT the unsaved report built from
	 * the form.
	 */
	public Report getReport() {
		return report;
	}

	public void setReport(final Report report) {
		this.report = report;
	}

	/**
	 * Returns the same object the tree uses as input, so changes made through it affect the shown
	 * settings.
	 */
	public FilterSettings getFilterSets() {
		return filterSets;
	}

	/**
	 * Replacing the settings after the dialog area is built leaves the tree input pointing at the
	 * earlier object.
	 */
	public void setFilterSets(final FilterSettings filterSets) {
		this.filterSets = filterSets;
	}

	/**
	 * Set when OK is pressed in EXPORT, or by setFileSelected; false otherwise.
	 */
	public boolean isFileSelected() {
		return fileSelected;
	}

	public void setFileSelected(final boolean fileSelected) {
		this.fileSelected = fileSelected;
	}

	/**
	 * Set only when OK is pressed in EXPORT; false otherwise.
	 */
	public boolean isOtherSelected() {
		return otherSelected;
	}

	/**
	 * Every entry is built during class initialisation by passing a literal through toCharBuffer
	 * and then xorDecode. Code elsewhere reads entries only by fixed index, up to 55, so entries
	 * must not be reordered or removed.
	 */
	private static final String[] labels = {
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer(""))
	};

	// single-character strings get an extra xor on their only char
	private static char[] toCharBuffer(final String s) {
		// toCharArray returns a fresh array, so xorDecode can change it in place without touching
		// the literal.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Together with the position-0 key in xorDecode, this means a one-character string is
			// xored twice.
			chars[0] ^= 0x34;
		}
		return chars;
	}

	// xors each char with a key repeating every five positions
	private static String xorDecode(final char[] chars) {
		// The loop writes the results back into the array it was given.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 125;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal decoded entries share one String object.
		return new String(chars).intern();
	}
}
