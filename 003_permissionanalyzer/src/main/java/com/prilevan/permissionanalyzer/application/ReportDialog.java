/*
 * A resizable JFace dialog that edits the settings of a report or policy and persists them, in one
 * of three modes: creating a new one, saving changes to an existing one, or exporting a file's
 * data. The constructors fix the mode, the policy flag and a shared FilterConfig. createDialogArea
 * then builds the controls; the mode and the policy flag decide which optional rows exist. Outside
 * export it fills them from the held Report through populateControls, while in export it selects
 * defaults. On OK, buttonPressed either builds a fresh Report for export or calls
 * validateAndApply, which writes the report and its filters through fillReport. Callers read the
 * outcome afterwards through getReport and the other accessors.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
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

import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The area below the header comes from HeaderDialogBase.createHeader. Labels, titles and error
 * messages are taken by index from the static texts table.
 */
public class ReportDialog extends HeaderDialogBase {

	/**
	 * Only the Report-based constructor logs through this, and only when copying the report's
	 * filters fails.
	 */
	private static Logger logger = LoggerFactory.getLogger(ReportDialog.class.getName());

	/**
	 * Set once by the constructor and never changed. It picks the OK button label, which rows are
	 * created, whether populateControls runs, and what OK does.
	 */
	private ReportDialogMode mode;
	/**
	 * When true, the row-limit spinner is created and the compact option is left out. The
	 * Report-based constructor derives this from the report's row limit rather than taking it as
	 * an argument.
	 */
	private boolean policy;
	/**
	 * Shows the filter configuration. Its input is filterSets, assigned at the end of
	 * populateControls or in the export branch of createDialogArea.
	 */
	TreeViewer reportTree;
	private Text nameText;
	private Text descriptionText;
	private Composite optionsComposite;
	/**
	 * The three radios share optionsComposite, so SWT keeps at most one selected. fillReport reads
	 * only the direct and nested buttons; aclButton is only set, in populateControls.
	 */
	Button aclButton;
	Button directGroupsButton;
	Button nestedGroupsButton;
	/**
	 * Row order matters: indexes 0 to 6 here are mapped to report types by the switches in
	 * fillReport and populateControls, so reordering the rows means editing both switches.
	 */
	ReportTypeList typeList;
	/**
	 * Holds only the HTML and CSV labels. fillReport maps the selected label back to a FileType by
	 * comparing it against every FileType's label.
	 */
	Combo fileTypeCombo;
	Button includeHeaderButton;
	Text outputPathText;
	Text titleText;
	private Text subtitleText;
	/**
	 * Created only when policy is true and null otherwise, which is why fillReport and
	 * populateControls touch it only under the same condition.
	 */
	private Spinner rowLimitSpinner;

	/**
	 * Created only when the dialog is neither a policy nor in EXPORT mode.
	 */
	private Button compactButton;

	/**
	 * Exists only outside EXPORT mode, as do the three filter buttons and the hint label below.
	 */
	private Composite filterButtonsComposite;

	/**
	 * Each of these buttons decides in validateAndApply whether its named filter set is linked to
	 * the report or whether the current filter list is copied instead.
	 */
	Button firstFilterButton;
	Button secondFilterButton;
	Button thirdFilterButton;

	/**
	 * Visible only when none of the three named filter sets is present; populateControls toggles
	 * it.
	 */
	private Label filterHintLabel;

	/**
	 * Created only in EXPORT mode with a non-null fileInfo. It shows the file's full path and
	 * starts checked.
	 */
	Button fileNameButton;

	Button customNameButton;

	/**
	 * Starts as an empty Report. A constructor replaces it in SAVE mode, buttonPressed replaces it
	 * in EXPORT mode, and validateAndApply replaces it in CREATE mode.
	 */
	private Report report = new Report();
	/**
	 * Set only by the export constructor.
	 */
	private FileInfo fileInfo;
	/**
	 * Both flags are copied from the export checkboxes on OK, because the widgets are disposed
	 * once the dialog closes.
	 */
	private boolean useFileName;
	private boolean useCustomName;
	
	/**
	 * Shared model for the tree. It holds the three optional named filter sets, the current file,
	 * user and group filter lists, and three include flags.
	 */
	FilterConfig filterSets = new FilterConfig();

	/**
	 * SAVE-mode constructor for an existing report. It copies the report's filter lists and
	 * include flags but sets no named filter sets, so populateControls will hide all three filter
	 * buttons and show the hint.
	 */
	public ReportDialog(Shell parentShell, Report report) {
		super(parentShell);
		try {
			this.filterSets.setFileFilters(report.getFileFilters());
			this.filterSets.setUserFilters(report.getUserFilters());
			this.filterSets.setGroupFilters(report.getGroupFilters());
			this.filterSets.setIncludeChangedOldValue(report.isIncludeChangedOldValue());
			this.filterSets.setIncludeChangedNewValue(report.isIncludeChangedNewValue());
			this.filterSets.setIncludeAddedItems(report.isIncludeAddedItems());
		} catch(DBException e) {
			// On a database error the dialog is still constructed; the user only sees the error
			// message, with whatever was copied before the failure.
			logger.error(texts[0] + report.getName(), e);
			MessageDialog.openError(null, texts[2], texts[1] + e.getMessage());
		}
		this.mode = ReportDialogMode.SAVE;
		this.report = report;
		// A row limit of 0 yields a report dialog, while 25 yields a policy dialog. The spinner's
		// minimum of 1 keeps saved policies above 0.
		policy = report.getRowLimit() > 0;
	}

	/**
	 * Passing a null report makes the delegated constructor choose CREATE mode.
	 */
	public ReportDialog(Shell parentShell, boolean policy, FilterSet filterSet1, FilterSet filterSet2, FilterSet filterSet3) {
		this(parentShell, policy, null, filterSet1, filterSet2, filterSet3);
	}
	/**
	 * Any of the three named filter sets may be null, which hides its button later. The current
	 * filter lists always start from the FilterStore defaults, even when a report is given and the
	 * mode becomes SAVE.
	 */
	public ReportDialog(Shell parentShell, boolean policy, Report report, FilterSet filterSet1, FilterSet filterSet2, FilterSet filterSet3) {
		super(parentShell);
		this.policy = policy;
		if(report != null) {
			this.mode = ReportDialogMode.SAVE;
			this.report = report;
		} else {
			this.mode = ReportDialogMode.CREATE;
		}
		filterSets.setFileFilterSet(filterSet1);
		filterSets.setUserFilterSet(filterSet2);
		filterSets.setGroupFilterSet(filterSet3);
		filterSets.setFileFilters(FilterStore.getInstance().getDefaultFileSet());
		filterSets.setUserFilters(FilterStore.getInstance().getDefaultUserSet());
		filterSets.setGroupFilters(FilterStore.getInstance().getDefaultGroupSet());
	}

	/**
	 * EXPORT-mode constructor. policy stays false and report stays an empty Report until OK is
	 * pressed.
	 */
	public ReportDialog(Shell parentShell, FileInfo fileInfo) {
		super(parentShell);
		mode = ReportDialogMode.EXPORT;
		this.fileInfo = fileInfo;
		filterSets.setFileFilters(FilterStore.getInstance().getDefaultFileFilters());
		filterSets.setUserFilters(FilterStore.getInstance().getDefaultUserFilters());
		filterSets.setGroupFilters(FilterStore.getInstance().getDefaultGroupFilters());
	}

	@Override
	protected boolean isResizable() {
		return true;
	}


	/**
	 * The icon follows the policy flag, and the starting size is fixed at 1000 by 750 before the
	 * user may resize.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if(policy)
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
		else
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
		newShell.setSize(1000, 750);
	}

	/**
	 * Builds every control in grid order and then fills them. The order matters because
	 * populateControls and the export branch expect all widgets for the current mode to exist
	 * already.
	 */
	protected Control createDialogArea(Composite parent) {

		ApplicationUtil.setWaitCursor();
		// Left-hand labels are 270 pixels wide in EXPORT mode and 240 otherwise; every row with a
		// label uses the same hint so the right-hand controls line up.
		int labelGridWidthHint = mode.equals(ReportDialogMode.EXPORT) ? 270 : 240;
		parent.setData(texts[51], texts[55]);
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridData gridData;
		String title = "";
		Image image = null;
		// EXPORT mode ignores the policy flag. The other two modes choose a policy or a report
		// variant of the title and the 48-pixel icon.
		switch(mode) {
			case EXPORT:
				title = texts[20];
				image = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
				break;
			case SAVE:
				if(policy) {
					title = texts[58];
					image = ImageCache.getInstance().getImage(ImageKey.POLICY_48X48);
				} else {
					title = texts[47];
					image = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
				}
				break;
			case CREATE:
				if(policy) {
					title = texts[59];
					image = ImageCache.getInstance().getImage(ImageKey.CREATE_POLICY_48X48);
				} else {
					title = texts[46];
					image = ImageCache.getInstance().getImage(ImageKey.CREATE_REPORT_48X48);
				}
				break;
		}

		Composite mainArea = (Composite) super.createHeader(parent, title, image);
		parent.getShell().setText(title);

		// Two columns, a label and then its control. Rows that need more cells place a composite
		// spanning both columns.
		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.marginTop = 7;
		mainLayout.marginLeft = 7;
		mainLayout.marginRight = 7;
		mainArea.setLayout(mainLayout);

		// The banner appears only in the TRIAL and BASIC editions and spans the full width above
		// the details.
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)
				|| LicenseManager.getEdition().equals(LicenseType.BASIC)) {

			Composite banner = new Composite(mainArea, SWT.NONE);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 3;
			gridData.heightHint = 40;
			banner.setLayoutData(gridData);
			banner.setLayout(new GridLayout(1, false));
			Color yell = ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER);
			banner.setBackground(yell);

			Label bannerText = new Label(banner, SWT.NONE);
			bannerText.setText(texts[27]);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalIndent = 20;
			gridData.verticalAlignment = SWT.CENTER;
			gridData.grabExcessVerticalSpace = true;
			bannerText.setLayoutData(gridData);
			bannerText.setData(texts[38], texts[33]);
		}

		new InfoBanner(mainArea, texts[41], DialogSection.REPORT_DETAILS, 2);

		Label label;

		// Outside EXPORT the first row holds the name field. In EXPORT with a file, two checkboxes
		// appear instead, and with no file neither row exists.
		if(!mode.equals(ReportDialogMode.EXPORT)) {
			label = new Label(mainArea, SWT.NONE);
			label.setText(policy ? texts[35] : texts[44]);
			gridData = new GridData();
			gridData.widthHint = labelGridWidthHint;
			label.setLayoutData(gridData);

			nameText = new Text(mainArea, SWT.BORDER);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			nameText.setLayoutData(gridData);
		} else if(fileInfo != null) {

			label = new Label(mainArea, SWT.NONE);
			label.setText(texts[45]);
			gridData = new GridData();
			gridData.widthHint = labelGridWidthHint;
			label.setLayoutData(gridData);

			fileNameButton = new Button(mainArea, SWT.CHECK);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			fileNameButton.setLayoutData(gridData);
			fileNameButton.setText(fileInfo.buildFullPath());
			fileNameButton.setSelection(true);
			fileNameButton.addSelectionListener(new EnableToggleListener(this));

			// This label has no text. It fills the left cell so the custom-name checkbox lands in
			// the right column beneath the file-name checkbox.
			label = new Label(mainArea, SWT.NONE);
			gridData = new GridData();
			gridData.widthHint = labelGridWidthHint;
			label.setLayoutData(gridData);

			customNameButton = new Button(mainArea, SWT.CHECK);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			customNameButton.setLayoutData(gridData);
			customNameButton.setText(texts[54]);
			customNameButton.setSelection(true);
		}

		label = new Label(mainArea, SWT.NONE);
		label.setText(texts[48]);
		descriptionText = new Text(mainArea, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Sized to show three lines of text; longer descriptions scroll.
		gridData.heightHint = descriptionText.getLineHeight() * 3;
		descriptionText.setLayoutData(gridData);

		label = new Label(mainArea, SWT.NONE);
		label.setText(texts[24]);

		typeList = new ReportTypeList(mainArea, SWT.READ_ONLY | SWT.BORDER);
		typeList.setVisibleRows(20);
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16), Report.getLabel(ReportType.EFFECTIVE));
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.FOLDER_USER_16X16), Report.getLabel(ReportType.FOLDERS_AND_USERS_EFFECTIVE));
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16), Report.getLabel(ReportType.ACL));
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.EFFECTIVE_PERMISSIONS_16X16), Report.getLabel(ReportType.ALL_MEMBERS));
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16), texts[42]);
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16), texts[26]);
		typeList.addItem(ImageCache.getInstance().getImage(ImageKey.USER_16X16), texts[28]);
		typeList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// SWT fires no selection event for programmatic select calls, so both setup paths call
		// notifyListeners after selecting to run this listener for the initial row.
		typeList.addSelectionListener(new PermissionStateListener(this));

		optionsComposite = new Composite(mainArea, SWT.NONE);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		optionsComposite.setLayoutData(gridData);
		optionsComposite.setLayout(new GridLayout(4, false));

		label = new Label(optionsComposite, SWT.NONE);
		label.setText(texts[19]);
		gridData = new GridData();
		gridData.widthHint = labelGridWidthHint;
		// GridLayout's default margin width is 5, so the -5 indent cancels the nested composite's
		// margin and aligns this label with the labels in the main grid. The other nested rows
		// repeat this.
		gridData.horizontalIndent = -5;
		label.setLayoutData(gridData);

		aclButton = new Button(optionsComposite, SWT.RADIO);
		aclButton.setText(texts[52]);
		gridData = new GridData();
		gridData.widthHint = 120;
		aclButton.setLayoutData(gridData);

		directGroupsButton = new Button(optionsComposite, SWT.RADIO);
		directGroupsButton.setText(texts[18]);
		gridData = new GridData();
		gridData.widthHint = 190;
		directGroupsButton.setLayoutData(gridData);

		nestedGroupsButton = new Button(optionsComposite, SWT.RADIO);
		nestedGroupsButton.setText(texts[56]);
		gridData = new GridData();
		gridData.widthHint = 200;
		nestedGroupsButton.setLayoutData(gridData);

		Composite typeComposite = new Composite(mainArea, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		typeComposite.setLayoutData(gridData);
		typeComposite.setLayout(new GridLayout(4, false));

		label = new Label(typeComposite, SWT.NONE);
		label.setText(texts[22]);
		gridData = new GridData();
		gridData.widthHint = labelGridWidthHint;
		gridData.horizontalIndent = -5;
		label.setLayoutData(gridData);

		// Index 0 is HTML and index 1 is CSV. Both setup paths select index 0 before anything
		// else, so fillReport always finds a selection.
		fileTypeCombo = new Combo(typeComposite, SWT.READ_ONLY | SWT.BORDER);
		fileTypeCombo.add(Report.getLabel(FileType.HTML));
		fileTypeCombo.add(Report.getLabel(FileType.CSV));
		fileTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		includeHeaderButton = new Button(typeComposite, SWT.CHECK);
		includeHeaderButton.setText(texts[49]);

		final Button infoButton = new Button(typeComposite, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new InfoDialogListener2(this));

		Composite outputComposite = new Composite(mainArea, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		outputComposite.setLayoutData(gridData);
		outputComposite.setLayout(new GridLayout(4, false));

		label = new Label(outputComposite, SWT.NONE);
		label.setText(texts[23]);
		label.setToolTipText(texts[53]);
		gridData = new GridData();
		gridData.widthHint = labelGridWidthHint;
		gridData.horizontalIndent = -5;
		label.setLayoutData(gridData);

		// The path is edited by hand or through the two buttons beside it. fillReport may append a
		// file extension to it.
		outputPathText = new Text(outputComposite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		outputPathText.setLayoutData(gridData);
		outputPathText.setToolTipText(texts[25]);

		final Button browseButton = new Button(outputComposite, SWT.PUSH);
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		browseButton.addSelectionListener(new FileBrowseListener(this, parent));

		final Button insertButton = new Button(outputComposite, SWT.PUSH);
		insertButton.setImage(ImageCache.getInstance().getImage(ImageKey.DATE_16X16));
		insertButton.addSelectionListener(new SeparatorInsertListener(this));

		Composite titleComposite = new Composite(mainArea, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = -10;
		gridData.heightHint = 45;
		titleComposite.setLayoutData(gridData);
		titleComposite.setLayout(new GridLayout(4, false));

		label = new Label(titleComposite, SWT.NONE);
		label.setText(texts[61]);
		gridData = new GridData();
		gridData.widthHint = labelGridWidthHint;
		gridData.horizontalIndent = -5;
		label.setLayoutData(gridData);

		titleText = new Text(titleComposite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		titleText.setLayoutData(gridData);

		final Button titleBrowseButton = new Button(titleComposite, SWT.PUSH);
		titleBrowseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		titleBrowseButton.addSelectionListener(new FileBrowseListener2(this, parent));

		final Button titleInfoButton = new Button(titleComposite, SWT.PUSH);
		titleInfoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		titleInfoButton.addSelectionListener(new InfoDialogListener3(this));

		label = new Label(mainArea, SWT.NONE);
		label.setText(texts[31]);
		label.setToolTipText(texts[21]);

		subtitleText = new Text(mainArea, SWT.BORDER);
		subtitleText.setToolTipText(texts[34]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		subtitleText.setLayoutData(gridData);

		// Only policies get a row limit. The minimum of 1 means a saved policy always has a limit
		// above 0, which the Report-based constructor relies on to recognise it as a policy.
		if(policy) {
			label = new Label(mainArea, SWT.NONE);
			label.setText(texts[39]);
			label.setToolTipText(texts[29]);
			gridData = new GridData();
			gridData.verticalIndent = 15;
			gridData.heightHint = 25;
			label.setLayoutData(gridData);

			rowLimitSpinner = new Spinner(mainArea, SWT.BORDER);
			rowLimitSpinner.setMinimum(1);
			rowLimitSpinner.setMaximum(Integer.MAX_VALUE);
			gridData = new GridData();
			gridData.widthHint = 50;
			rowLimitSpinner.setLayoutData(gridData);
			rowLimitSpinner.setToolTipText(texts[30]);
		}

		// The compact option and the filter-set buttons apply only when a report or policy is
		// created or saved, not when exporting.
		if(!mode.equals(ReportDialogMode.EXPORT)) {

			if(!policy) {
				Composite compactComposite = new Composite(mainArea, SWT.NONE);
				gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.horizontalSpan = 2;
				gridData.verticalIndent = 5;
				gridData.heightHint = 35;
				compactComposite.setLayoutData(gridData);
				compactComposite.setLayout(new GridLayout(3, false));

				label = new Label(compactComposite, SWT.NONE);
				label.setText(texts[57]);
				label.setToolTipText(texts[36]);
				gridData = new GridData();
				gridData.widthHint = labelGridWidthHint;
				gridData.horizontalIndent = -5;
				label.setLayoutData(gridData);

				compactButton = new Button(compactComposite, SWT.CHECK);
				compactButton.setToolTipText(texts[43]);
				gridData = new GridData();
				compactButton.setLayoutData(gridData);

				final Button compactInfoButton = new Button(compactComposite, SWT.PUSH);
				compactInfoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
				compactInfoButton.addSelectionListener(new HelpDialogListener(this));
			}

			// The composite holds a label, three checkbox buttons and the hint. populateControls
			// later shows or excludes each button depending on whether its named set exists.
			filterButtonsComposite = new Composite(mainArea, SWT.NONE);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			filterButtonsComposite.setLayoutData(gridData);
			filterButtonsComposite.setLayout(new GridLayout(4, false));

			label = new Label(filterButtonsComposite, SWT.NONE);
			label.setText(texts[37]);
			gridData = new GridData();
			gridData.widthHint = labelGridWidthHint;
			gridData.horizontalIndent = -5;
			label.setLayoutData(gridData);

			firstFilterButton = new Button(filterButtonsComposite, SWT.CHECK);
			firstFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
			gridData = new GridData();
			firstFilterButton.setLayoutData(gridData);
			firstFilterButton.addSelectionListener(new ExpandTreeListener(this));

			secondFilterButton = new Button(filterButtonsComposite, SWT.CHECK);
			secondFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
			gridData = new GridData();
			secondFilterButton.setLayoutData(gridData);
			secondFilterButton.addSelectionListener(new IncludeOptionListener(this));

			thirdFilterButton = new Button(filterButtonsComposite, SWT.CHECK);
			thirdFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
			gridData = new GridData();
			thirdFilterButton.setLayoutData(gridData);
			thirdFilterButton.addSelectionListener(new ExcludeOptionListener(this));

			filterHintLabel = new Label(filterButtonsComposite, SWT.NONE);
			filterHintLabel.setText(texts[40]);
			filterHintLabel.setLayoutData(new GridData());
		}

		Label treeLabel = new Label(mainArea, SWT.NONE);
		treeLabel.setText(texts[60]);
		treeLabel.setData(texts[32], texts[50]);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		gridData.heightHint = 20;
		treeLabel.setLayoutData(gridData);

		// Every tree level is expanded automatically, and the label provider receives the dialog
		// itself.
		reportTree = new TreeViewer(mainArea, SWT.FULL_SELECTION | SWT.BORDER);
		Tree tree = reportTree.getTree();
		tree.setLinesVisible(true);
		reportTree.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.horizontalSpan = 2;
		tree.setLayoutData(gridData);

		reportTree.setLabelProvider(new EntryLabelProvider(this));
		reportTree.setContentProvider(new ReportContentProvider());

		// The export branch repeats the defaults that populateControls would apply and then fires
		// the type listener manually for the same reason as in populateControls.
		if(!mode.equals(ReportDialogMode.EXPORT)) {
			populateControls();
		} else {
			typeList.select(0);
			fileTypeCombo.select(0);
			reportTree.setInput(filterSets);
			reportTree.refresh();
			typeList.notifyListeners(SWT.Selection, new Event());
		}

		ApplicationUtil.setArrowCursor();

		return mainArea;
	}

	/**
	 * The OK label depends on the mode, and Cancel is always added.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if(mode.equals(ReportDialogMode.CREATE)) {
			createButton(parent, IDialogConstants.OK_ID, texts[5], true);
		} else if(mode.equals(ReportDialogMode.SAVE)) {
			createButton(parent, IDialogConstants.OK_ID, texts[6], true);
		} else if(mode.equals(ReportDialogMode.EXPORT)) {
			createButton(parent, IDialogConstants.OK_ID, texts[3], true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, texts[4], false);

	}

	/**
	 * A failed check returns before super.buttonPressed, so the dialog stays open with the user's
	 * input intact.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);

		if(buttonId == IDialogConstants.OK_ID) {
			if(this.mode.equals(ReportDialogMode.EXPORT)) {
				// The export Report is built fresh on each OK. The checkbox states are captured
				// before close disposes the widgets.
				this.report = new Report();
				fillReport(report);
				this.report.setFileFilters(this.filterSets.getFileFilters());
				this.report.setUserFilters(this.filterSets.getUserFilters());
				this.report.setGroupFilters(this.filterSets.getGroupFilters());
				this.useFileName = this.fileNameButton.getSelection();
				this.useCustomName = this.customNameButton.getSelection();
				// fillReport appends an extension only to a non-empty path, so an empty path stays
				// empty and is caught here.
				if(report.getOutputPath().isEmpty()) {
					MessageDialogs.showMessage(SWT.ICON_ERROR, texts[8], texts[7]);
					return;
				}
			} else if(!validateAndApply()) {
				return;
			}

		}
		super.buttonPressed(buttonId);
		close();
	}

	/**
	 * Returns true only after the report and its filters are written. Any false result leaves the
	 * dialog open. CREATE mode works on a new Report, while SAVE mode edits the held one in place.
	 */
	private boolean validateAndApply() {
		boolean save = mode.equals(ReportDialogMode.CREATE);
		Report report = save ? new Report() : this.report; 
		// Comparison ignores case. Renaming "Audit" to "AUDIT" counts as unchanged and skips the
		// duplicate check, whereas "Audit" to "Audit2" runs it.
		boolean nameChanged = !nameText.getText().equalsIgnoreCase(report.getName());
		try {
			// An empty name is rejected before any database lookup.
			if(nameText.getText().length() == 0) {
				MessageDialog.openError(null, texts[9], texts[13]);
				return false;
			} else if(save || nameChanged) {
				boolean exists = false;
				Iterator<Report> reportIt = Report.getAll().iterator();
				// Compares the entered name against every stored report, ignoring case, and
				// returns false on the first match. In SAVE mode the report being edited cannot
				// match, because this check runs only when its name changed.
				while(!exists && reportIt.hasNext()) {
					Report w = reportIt.next();
					if(w.getName().equalsIgnoreCase(nameText.getText())) {
						MessageDialog.openError(null, texts[11], texts[12] + nameText.getText() + texts[15]);
						return false;
					}
				}
			}
			// The widget values are written into the report and saved before any filter rows,
			// since the filter rows below are keyed by report.getId().
			fillReport(report);
			report.save();
			if(report.getId() != null) {
				// Existing ReportFilterSet and Filter rows selected by a where-clause from texts
				// and the report id are removed first, so the blocks below write a complete new
				// set.
				ReportFilterSet.deleteWhere(texts[10], report.getId());
				Filter.deleteWhere(texts[14], report.getId());
			}
			// When the named file set exists and its button is checked, only a link row is stored.
			// Otherwise each current filter is cloned, tagged with the report id and saved,
			// leaving the instances shown in the tree unchanged. For example, a present but
			// unchecked set causes its filters to be copied.
			if(filterSets.getFileFilterSet() != null && firstFilterButton.getSelection()) {
				ReportFilterSet filterSet = new ReportFilterSet(report.getId(), filterSets.getFileFilterSet().getId());
				filterSet.save();
			} else {
				for(Filter filter : filterSets.getFileFilters()) {
					filter = filter.clone();
					filter.setReportId(report.getId());
					filter.save();
				}
			}			
			// The user filters follow the same rule as the file filters, using the second button.
			if(filterSets.getUserFilterSet() != null && secondFilterButton.getSelection()) {
				ReportFilterSet filterSet2 = new ReportFilterSet(report.getId(), filterSets.getUserFilterSet().getId());
				filterSet2.save();
			} else {
				for(Filter filter : filterSets.getUserFilters()) {
					filter = filter.clone();
					filter.setReportId(report.getId());
					filter.save();
				}
			}
			// The group filters follow the same rule, using the third button.
			if(filterSets.getGroupFilterSet() != null && thirdFilterButton.getSelection()) {
				ReportFilterSet filterSet3 = new ReportFilterSet(report.getId(), filterSets.getGroupFilterSet().getId());
				filterSet3.save();
			} else {
				for(Filter filter : filterSets.getGroupFilters()) {
					filter = filter.clone();
					filter.setReportId(report.getId());
					filter.save();
				}
			}
			// Storing the report here makes getReport return the newly created report in CREATE
			// mode.
			this.report = report;
			return true;
		} catch(DBException e) {
			MessageDialog.openError(null, texts[16], texts[17] + e.getMessage());
			return false;
		}
	}

	/**
	 * Copies the widget state into the given report. It is shared by validateAndApply and the
	 * export path, so each widget read here must exist in both, or be null-checked like the name
	 * and description.
	 */
	private void fillReport(Report report) {
		String name = nameText != null ? nameText.getText() : ""; 
		report.setName(name);
		String description = descriptionText != null ? descriptionText.getText() : "";
		report.setDescription(description);
		// The list index picks the report type. For row 2 the direct radio beats the nested one,
		// and with neither selected the type is plain ACL. For rows 4 to 6 anything but direct,
		// including no selection, gives the nested variant. An index of -1 leaves the type
		// unchanged.
		switch(typeList.getSelectionIndex()) {
			case 0:
				report.setType(ReportType.EFFECTIVE);
				break;
			case 1:
				report.setType(ReportType.FOLDERS_AND_USERS_EFFECTIVE);
				break;
			case 2:
				if(directGroupsButton.getSelection())
					report.setType(ReportType.ACL_DIRECT_GROUP_MEMBERS);
				else if(nestedGroupsButton.getSelection())
					report.setType(ReportType.ACL_NESTED_GROUP_MEMBERS);
				else
					report.setType(ReportType.ACL);
				break;
			case 3:
				report.setType(ReportType.ALL_MEMBERS);
				break;
			case 4:
				if(directGroupsButton.getSelection())
					report.setType(ReportType.MATCHING_GROUPS_AND_DIRECT_MEMBERS);
				else
					report.setType(ReportType.MATCHING_GROUPS_AND_NESTED_MEMBERS);
				break;
			case 5:
				if(directGroupsButton.getSelection())
					report.setType(ReportType.GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS);
				else
					report.setType(ReportType.GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS);
				break;
			case 6:
				if(directGroupsButton.getSelection())
					report.setType(ReportType.MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS);
				else
					report.setType(ReportType.MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS);
				break;
		}
		// The FileType is found by label rather than by index, so the combo's order does not have
		// to match the enum order.
		for(Report.FileType type : Report.FileType.values()) {
			if(Report.getLabel(type).equals(fileTypeCombo.getItem(fileTypeCombo.getSelectionIndex()))) {
				report.setType(type);
			}
		}
		report.setIncludeHeader(includeHeaderButton.getSelection());

		// append the file extension matching the chosen file type if none is present
		if(report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY)) {
			// The suffix is written back into the text field as well as the report, so if
			// validation fails the user sees the extended path.
			if(!outputPathText.getText().isEmpty() 
					&& !outputPathText.getText().toLowerCase().endsWith(texts[62])
					&& !outputPathText.getText().toLowerCase().endsWith(texts[65])) {
				outputPathText.setText(outputPathText.getText() + texts[63]);
			}
		} else {
			if(!outputPathText.getText().isEmpty() && !outputPathText.getText().toLowerCase().endsWith(texts[66])) {
				outputPathText.setText(outputPathText.getText() + texts[64]);
			}
		}
		report.setOutputPath(outputPathText.getText());
		report.setTitle(titleText.getText());
		report.setSubtitle(subtitleText.getText());
		// These guards mirror the conditions under which createDialogArea created the compact
		// checkbox and the spinner.
		if(!policy && !mode.equals(ReportDialogMode.EXPORT))
			report.setCompact(compactButton.getSelection());
		if(policy)
			report.setRowLimit(rowLimitSpinner.getSelection());
	}

	/**
	 * Runs only outside EXPORT mode, where the name field and filter buttons exist. It loads the
	 * held report into the widgets and then configures the three filter-set buttons.
	 */
	private void populateControls() {
		this.nameText.setText(this.report.getName());		
		this.descriptionText.setText(this.report.getDescription());
		// Row 0 is selected first as the fallback for any type the switch does not list.
		typeList.select(0);
		ReportType type = this.report.getType();
		switch(type) {
			case EFFECTIVE:
				typeList.select(0);
				break;
			case FOLDERS_AND_USERS_EFFECTIVE:
				typeList.select(1);
				break;
			case ACL:
			case ACL_DIRECT_GROUP_MEMBERS:
			case ACL_NESTED_GROUP_MEMBERS:
				typeList.select(2);
				break;
			case ALL_MEMBERS:
				typeList.select(3);
				break;
			case MATCHING_GROUPS_AND_DIRECT_MEMBERS:
			case MATCHING_GROUPS_AND_NESTED_MEMBERS:
				typeList.select(4);
				break;
			case GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS:
			case GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS:
				typeList.select(5);
				break;
			case MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS:
			case MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS:
				typeList.select(6);
				break;
		}
		// The radios reflect the exact type. For example, EFFECTIVE clears all three and
		// MATCHING_GROUPS_AND_DIRECT_MEMBERS checks only the direct button.
		aclButton.setSelection(type.equals(ReportType.ACL));
		directGroupsButton.setSelection(
				type.equals(ReportType.ACL_DIRECT_GROUP_MEMBERS) 
				|| type.equals(ReportType.GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS) 
				|| type.equals(ReportType.MATCHING_GROUPS_AND_DIRECT_MEMBERS)
				|| type.equals(ReportType.MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS));
		nestedGroupsButton.setSelection(
				type.equals(ReportType.ACL_NESTED_GROUP_MEMBERS) 
				|| type.equals(ReportType.GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS) 
				|| type.equals(ReportType.MATCHING_GROUPS_AND_NESTED_MEMBERS)
				|| type.equals(ReportType.MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS));
		typeList.notifyListeners(SWT.Selection, new Event());
		// Index 0 is the fallback when no combo label matches the report's file type.
		fileTypeCombo.select(0);
		for(int i = 0; i < this.fileTypeCombo.getItemCount(); i++) {
			if(this.fileTypeCombo.getItem(i).equals(Report.getLabel(this.report.getFileType()))) {
				this.fileTypeCombo.select(i); 
				break;
			}
		}
		includeHeaderButton.setSelection(this.report.isIncludeHeader());
		this.outputPathText.setText(this.report.getOutputPath());
		titleText.setText(report.getTitle() != null ? report.getTitle() : ""); 
		subtitleText.setText(report.getSubtitle() != null ? report.getSubtitle() : "");
		if(!policy)
			compactButton.setSelection(this.report.isCompact());
		if(policy)
			rowLimitSpinner.setSelection(this.report.getRowLimit());

		GridData gridData;
		// the hint is only shown when no filter set is available
		if(this.filterSets.getFileFilterSet() != null || this.filterSets.getUserFilterSet() != null || this.filterSets.getGroupFilterSet() != null) {
			gridData = (GridData) this.filterHintLabel.getLayoutData();
			gridData.exclude = true;
			this.filterHintLabel.setVisible(false);
		} else {
			gridData = (GridData) this.filterHintLabel.getLayoutData();
			gridData.exclude = false;
			this.filterHintLabel.setVisible(true);
		}
			
		// A present named set gets a visible, checked button showing its name, and its include
		// flag is set to true. An absent one is hidden, unchecked and excluded, and its flag is
		// set to false. The file set controls includeChangedOldValue, the user set
		// includeChangedNewValue and the group set includeAddedItems. These assignments overwrite
		// any flags the Report-based constructor copied.
		if(this.filterSets.getFileFilterSet() != null) {
			firstFilterButton.setText(this.filterSets.getFileFilterSet().getName());
			// pack(true) resizes the button to fit the new set name before the composite is laid
			// out again.
			this.firstFilterButton.pack(true);
			firstFilterButton.setVisible(true);
			firstFilterButton.setSelection(true);
			this.filterSets.setIncludeChangedOldValue(true);
			gridData = (GridData) firstFilterButton.getLayoutData();
			gridData.exclude = false;
		} else {
			gridData = (GridData) firstFilterButton.getLayoutData();
			gridData.exclude = true;
			firstFilterButton.setSelection(false);
			firstFilterButton.setVisible(false);
			this.filterSets.setIncludeChangedOldValue(false);
		}
		
		if(this.filterSets.getUserFilterSet() != null) {
			secondFilterButton.setText(this.filterSets.getUserFilterSet().getName());
			this.secondFilterButton.pack(true);
			secondFilterButton.setSelection(true);
			secondFilterButton.setVisible(true);
			this.filterSets.setIncludeChangedNewValue(true);
			gridData = (GridData) secondFilterButton.getLayoutData();
			gridData.exclude = false;
		} else {
			gridData = (GridData) secondFilterButton.getLayoutData();
			gridData.exclude = true;
			secondFilterButton.setSelection(false);
			secondFilterButton.setVisible(false);
			this.filterSets.setIncludeChangedNewValue(false);
		}
		
		if(this.filterSets.getGroupFilterSet() != null) {
			thirdFilterButton.setText(this.filterSets.getGroupFilterSet().getName());
			this.thirdFilterButton.pack(true);
			thirdFilterButton.setSelection(true);
			thirdFilterButton.setVisible(true);
			this.filterSets.setIncludeAddedItems(true);
			gridData = (GridData) thirdFilterButton.getLayoutData();
			gridData.exclude = false;
		} else {
			gridData = (GridData) thirdFilterButton.getLayoutData();
			gridData.exclude = true;
			thirdFilterButton.setSelection(false);
			thirdFilterButton.setVisible(false);
			this.filterSets.setIncludeAddedItems(false);
		}
		
		// Relayout is needed for the exclude and visibility changes above to take effect.
		filterButtonsComposite.layout(true);
		
		// The tree input is set only after the include flags have been adjusted.
		this.reportTree.setInput(this.filterSets);
		this.reportTree.refresh();

	}

	/**
	 * After OK this is the saved or exported report. After Cancel in CREATE mode it is still the
	 * empty initial Report.
	 */
	public Report getReport() {
		return this.report;
	}

	/**
	 * populateControls reads the report when the dialog area is built, so a report set after
	 * opening does not reach the widgets.
	 */
	public void setReport(Report report) {
		this.report = report;
	}

	public FilterConfig getFilterSets() {
		return this.filterSets;
	}

	/**
	 * Replacing the config after the dialog area exists does not change the tree, whose input was
	 * set during setup.
	 */
	public void setFilterSets(FilterConfig filterSets) {
		this.filterSets = filterSets;
	}

	/**
	 * Meaningful only after OK in EXPORT mode, where buttonPressed copies it from the file-name
	 * checkbox.
	 */
	public boolean isUseFileName() {
		return useFileName;
	}

	public void setUseFileName(boolean useFileName) {
		this.useFileName = useFileName;
	}

	public boolean isUseCustomName() {
		return useCustomName;
	}

	  /**
	   * A one-character input is XORed with 99 here before decryptString runs, while longer inputs
	   * pass through unchanged.
	   */
	  private static char[] prepareChars(String s) {
	    char[] c = s.toCharArray();
	    if(c.length == 1) c[0]=(char)(c[0] ^ 99);
	    return c;
	  }
	/**
	 * Built once at class load. The code indexes entries 0 to 66 by position, so entries must not
	 * be reordered or removed.
	 */
	private static final String[] texts = new String[]{
		decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
		,decryptString(prepareChars(new String("")))
	};
	  // XORs each char with a five-value key chosen by its position
	  private static String decryptString(char[] cArr) {
	    // The array is changed in place. The key cycles with position, so index 7 (7 % 5 = 2) uses
	    // 19 and index 10 uses 68. The result is interned, so equal entries share one String
	    // instance.
	    final int length = cArr.length;
	    for (int i = 0; length > i; ++i) {
	      int key;
	      switch (i % 5) {
	        case 0:
	          key = 68;
	          break;
	        case 1:
	          key = 120;
	          break;
	        case 2:
	          key = 19;
	          break;
	        case 3:
	          key = 91;
	          break;
	        default:
	          key = 99;
	          break;
	      }
	      cArr[i] = (char)(cArr[i] ^ key);
	    }
	    return new String(cArr).intern();
	  }
}
