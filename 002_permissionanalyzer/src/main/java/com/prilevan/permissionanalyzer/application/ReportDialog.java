/*
 * A resizable JFace dialog that creates, edits or exports one report definition, in CREATE, SAVE
 * or EXPORT mode as chosen by the constructor used. createDialogArea builds a two-column form
 * whose rows depend on that mode and on policyMode. Outside EXPORT it then calls loadFromReport to
 * copy the report into the widgets. On OK, buttonPressed either builds a fresh unsaved Report for
 * export and records the file-scope check boxes, or calls saveReport to check the name and write
 * the report with its filters or filter-set links. The FilterConfig in filters is filled by the
 * constructors, shown as the tree's input and read again when saving. Callers read getReport,
 * isSelectedOnly and isAllFiles after the dialog closes.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.ArrayList;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widgets exist only after createDialogArea has run, and fillReport, loadFromReport and saveReport
 * read most of them without null checks. Those three must therefore run after the form is built,
 * and only in the modes whose rows created the widgets they touch.
 */
public class ReportDialog extends ImageMessageDialog {
	
	private static Logger logger = LoggerFactory.getLogger(ReportDialog.class.getName());
	
	/**
	 * Set only by the constructors. It picks the header text and image, the OK button label, which
	 * rows are built, and whether OK saves to the database or only builds an export report.
	 */
	private DialogMode mode;
	/**
	 * When true, the form gets a copy-limit spinner and no include-users row. The Report
	 * constructor derives it from the stored copy count, and the others take it as an argument.
	 */
	private boolean policyMode;
	
	/**
	 * Its input is the shared filters object. loadFromReport sets it outside EXPORT, and
	 * createDialogArea sets it in EXPORT.
	 */
	TreeViewer reportTree;
	
	private Text nameText;

	private Text descriptionText;
	
	/**
	 * Holds the row label and the three radio buttons. fillReport reads the buttons together with
	 * the selected report-type index.
	 */
	private Composite ruleOptionsComposite;
	/**
	 * loadFromReport selects this only for a plain ACL type. fillReport never reads it, because
	 * ACL is already its fallback when neither of the other two radios is selected.
	 */
	Button aclOnlyButton;
	Button directMembersButton;
	Button nestedMembersButton;
	
	/**
	 * Seven entries in a fixed order. Index 0 to 6 is the contract that fillReport and
	 * loadFromReport both switch on, so reordering the entries needs both switches changed too.
	 */
	DialogBase reportTypeList;
	
	/**
	 * Items are file-type display names, and fillReport maps the selection back to a FileType by
	 * comparing names.
	 */
	Combo fileTypeCombo;
	Button timestampButton;
	
	/**
	 * fillReport may append an extension to this text before copying it into the report.
	 */
	Text fileNameText;
	Text folderText;
	
	private Text notesText;
	
	/**
	 * Created only when policyMode is true; it stays null otherwise.
	 */
	private Spinner copySpinner;
	
	/**
	 * Created only outside EXPORT and outside policy mode, which are the same conditions
	 * fillReport and loadFromReport check before touching it.
	 */
	private Button includeUsersButton;
	
	/**
	 * Created only outside EXPORT, together with the three filter-set check boxes and the hint
	 * label.
	 */
	private Composite filterComposite;
	
	/**
	 * Each check box stands for one filter set: first for the include set, second for the exclude
	 * set, third for the default set. loadFromReport shows a box only when its set is non-null,
	 * and saveReport links that set only when its box is checked.
	 */
	Button firstFilterButton;
	Button secondFilterButton;
	Button thirdFilterButton;
	
	/**
	 * Visible only when none of the three filter sets exists. It occupies the grid cell the hidden
	 * check boxes leave free.
	 */
	private Label filterHintLabel;
	
	/**
	 * Built only in EXPORT mode with a non-null fileInfo. buttonPressed reads both without a null
	 * check on an export OK.
	 */
	Button selectedFilesButton;
	Button allFilesButton;
	
	/**
	 * Starts as an empty Report. The SAVE constructors replace it, a successful saveReport
	 * replaces it with the saved one, and an export OK replaces it with a freshly filled one.
	 */
	private Report report = new Report();
	
	/**
	 * Set only by the export constructor. Its full path becomes the text of the selected-files
	 * check box.
	 */
	private FileInfo fileInfo;
	
	/**
	 * Copied from the check boxes only when OK is pressed in EXPORT mode, so it stays false for
	 * every other outcome.
	 */
	private boolean selectedOnly;
	
	private boolean allFiles;
	
	/**
	 * Shared state: the constructors fill the sets and filter lists, the tree displays it,
	 * loadFromReport sets its boolean flags, and saveReport and the export path copy its filters.
	 */
	FilterConfig filters = new FilterConfig();
	
	/**
	 * Opens an existing report for editing, taking the filter sets and filter lists from the
	 * report's own stored data.
	 */
	public ReportDialog(Shell parentShell, Report report) {
		super(parentShell);
		// Each getter may hit the database. If one throws, the error is logged and shown, and
		// construction goes on with whichever filter fields were set before the failure.
		try {
			filters.setIncludeSet(report.getIncludeSet());
			filters.setExcludeSet(report.getExcludeSet());
			filters.setDefaultSet(report.getDefaultSet());
			filters.setIncludeFilters(report.getIncludeFilters());
			filters.setExcludeFilters(report.getExcludeFilters());
			filters.setDefaultFilters(report.getDefaultFilters());
		} catch (DBException e1) {
			// The message uses the name of the report argument, because this.report is assigned
			// only further down.
			logger.error(labels[11] + report.getName(), e1);
			MessageDialog.openError(null, labels[12], labels[13] + e1.getMessage());
		}
		this.mode = DialogMode.SAVE;
		this.report = report;
		// A stored copy count above zero marks a policy. For example, a count of 3 opens the
		// dialog in policy mode, and 0 opens it as a plain report.
		policyMode = this.report.getCopyCount() > 0;
	}
	
	/**
	 * Delegates with a null report, so the dialog always opens in CREATE mode.
	 */
	public ReportDialog(Shell parentShell, boolean policyMode, FilterSet includeSet, FilterSet excludeSet, FilterSet defaultSet) {
		this(parentShell, policyMode, null, includeSet, excludeSet, defaultSet);
	}
	
	/**
	 * A non-null report means SAVE mode, and null means CREATE. In both cases the filter sets come
	 * from the arguments, while the filter lists come from the application context's report
	 * filters rather than from the report.
	 */
	public ReportDialog(Shell parentShell, boolean policyMode, Report report, 
			FilterSet includeSet, FilterSet excludeSet, FilterSet defaultSet) {
		super(parentShell);
		this.policyMode = policyMode;
		if (report != null) {
			mode = DialogMode.SAVE;
			this.report = report;
		} else {
			mode = DialogMode.CREATE;
		}
		filters.setIncludeSet(includeSet);
		filters.setExcludeSet(excludeSet);
		filters.setDefaultSet(defaultSet);
		filters.setIncludeFilters(ApplicationContext.getInstance().getReportIncludeFilters());
		filters.setExcludeFilters(ApplicationContext.getInstance().getReportExcludeFilters());
		filters.setDefaultFilters(ApplicationContext.getInstance().getReportDefaultFilters());
	}
	
	/**
	 * Export mode leaves all three filter sets unset and takes its filter lists from the
	 * application context's export filters.
	 */
	public ReportDialog(Shell parentShell, FileInfo fileInfo) {
		super(parentShell);
		this.mode = DialogMode.EXPORT;
		this.fileInfo = fileInfo;
		filters.setIncludeFilters(ApplicationContext.getInstance().getExportIncludeFilters());
		filters.setExcludeFilters(ApplicationContext.getInstance().getExportExcludeFilters());
		filters.setDefaultFilters(ApplicationContext.getInstance().getExportDefaultFilters());
	}
	
	@Override
	protected boolean isResizable()
	{
		return true;
	}
	
	/**
	 * Adds the policy or report icon on top of the base configuration and fixes the starting size
	 * at 1000 by 750 pixels. isResizable still lets the user change that size.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);	
		if (policyMode) {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
		} else {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_16X16));
		}
		newShell.setSize(1000, 750);
	}
	
	/**
	 * Builds the form row by row into a two-column grid. Each label and its control fill the two
	 * cells of one row, and a nested composite spanning both columns packs a wider row, so the
	 * creation order is also the visual order.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The wait cursor covers the whole build, including the database-backed loading done in
		// loadFromReport, and the arrow cursor comes back just before returning.
		ApplicationUtil.setWaitCursor();
		// The label column is 240 pixels wide, or 270 in export mode. Every nested row uses the
		// same width so its controls line up with the outer grid.
		int labelWidth = 240;
		if (mode.equals(DialogMode.EXPORT)) {
			labelWidth = 270;
		}
		parent.setData(labels[52], labels[34]);
		
		parent.setBackgroundMode(1);
		
		String infoString = "";
		
		Image image = null;
		// Chooses the header text and 48-pixel image from mode and policyMode. EXPORT ignores
		// policyMode and always uses the report image.
		switch(mode) {
		case CREATE:
			if (policyMode) {
				infoString = labels[16];
				image = ImageCache.getInstance().getImage(ImageKey.CREATE_POLICY_48X48);
			} else {
				infoString = labels[14];
				image = ImageCache.getInstance().getImage(ImageKey.CREATE_REPORT_48X48);
			}
			break;
		case SAVE:
			if (policyMode) {
				infoString = labels[44];
				image = ImageCache.getInstance().getImage(ImageKey.POLICY_48X48);
			} else {
				infoString = labels[40];
				image = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
			}
			break;
		case EXPORT:
			infoString = labels[20];
			image = ImageCache.getInstance().getImage(ImageKey.REPORT_48X48);
			break;
		default:
			break;
		}
		
		// The header returns the composite that holds the form, and the same text becomes the
		// shell title.
		Composite areaComposite = (Composite)createHeader(parent, infoString, image);
		parent.getShell().setText(infoString);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 7;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		areaComposite.setLayout(layout);
		
		// Trial and basic editions get a coloured banner row. The banner is 40 pixels high and is
		// placed before the report details panel.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL) || LicenseManager.getEdition().equals(LicenseType.BASIC)) {
			Composite infoArea = new Composite(areaComposite, SWT.NONE);
			GridData gdInfo = new GridData(GridData.FILL_HORIZONTAL);
			gdInfo.horizontalSpan = 3;
			gdInfo.heightHint = 40;
			infoArea.setLayoutData(gdInfo);
			GridLayout infoLayout = new GridLayout(1, false);
			infoArea.setLayout(infoLayout);
			infoArea.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			
			Label infoLabel = new Label(infoArea, SWT.NONE);
			infoLabel.setText(labels[30]);
			GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
			gdLabel.horizontalIndent = 20;
			gdLabel.verticalAlignment = GridData.CENTER;
			gdLabel.grabExcessVerticalSpace = true;
			infoLabel.setLayoutData(gdLabel);
			infoLabel.setData(labels[41], labels[38]);
		}
		
		// Creates the report-details panel, spanning both columns of the grid.
		new InfoPanel(areaComposite, labels[45], ItemType.REPORT_DETAILS, 2);
		
		// Set to true when the name row is built, which happens in every mode but EXPORT. The
		// file-scope rows below therefore appear only in export mode, and only when a file was
		// given.
		boolean isReportBuildTabDone = false;
		
		if (!mode.equals(DialogMode.EXPORT)) {
			Label nameLabel = new Label(areaComposite, SWT.NONE);
			if (policyMode) {
				nameLabel.setText(labels[32]);
			} else {
				nameLabel.setText(labels[24]);
			}
			GridData nameLabelGD = new GridData();
			nameLabelGD.widthHint = labelWidth;
			nameLabel.setLayoutData(nameLabelGD);
			
			nameText = new Text(areaComposite, SWT.BORDER);
			nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			isReportBuildTabDone = true;
		}
		
		if (!isReportBuildTabDone && fileInfo != null) {
			Label selectedFileLabel = new Label(areaComposite, SWT.NONE);
			selectedFileLabel.setText(labels[15]);
			GridData selectedFileLabelGD = new GridData();
			selectedFileLabelGD.widthHint = labelWidth;
			selectedFileLabel.setLayoutData(selectedFileLabelGD);
		
			// Checked by default and labelled with the file's full path. Its selection listener is
			// wired to this dialog.
			selectedFilesButton = new Button(areaComposite, SWT.CHECK);
			selectedFilesButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			selectedFilesButton.setText(fileInfo.getFullPath());
			selectedFilesButton.setSelection(true);
			selectedFilesButton.addSelectionListener(new EnableToggleListener(this));
			
			Label allFilesLabel = new Label(areaComposite, SWT.NONE);
			GridData allFilesLabelGD = new GridData();
			allFilesLabelGD.widthHint = labelWidth;
			allFilesLabel.setLayoutData(allFilesLabelGD);
			
			// Also checked by default. The label beside it is left empty so that the check box
			// falls into the second column.
			allFilesButton = new Button(areaComposite, SWT.CHECK);
			allFilesButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			allFilesButton.setText(labels[48]);
			allFilesButton.setSelection(true);
		}
		
		Label descriptionLabel = new Label(areaComposite, SWT.NONE);
		descriptionLabel.setText(labels[21]);
		
		descriptionText = new Text(areaComposite, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
		GridData descriptionGD = new GridData(GridData.FILL_HORIZONTAL);
		// Sized to show three lines of text.
		descriptionGD.heightHint = descriptionText.getLineHeight() * 3;
		descriptionText.setLayoutData(descriptionGD);
		
		Label typeLabel = new Label(areaComposite, SWT.NONE);
		typeLabel.setText(labels[46]);
		
		// The seven entries are added in the index order that fillReport's switch expects. The
		// last three use texts from the label table rather than the Report type names.
		reportTypeList = new DialogBase(areaComposite, SWT.BORDER | SWT.READ_ONLY);
		reportTypeList.setItemHeight(20);
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16), Report.getReportTypeName(Report.ReportType.EFFECTIVE));
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.FOLDER_USER_16X16), Report.getReportTypeName(Report.ReportType.FOLDERS_AND_USERS_EFFECTIVE));
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16), Report.getReportTypeName(Report.ReportType.ACL));
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.EFFECTIVE_PERMISSIONS_16X16), Report.getReportTypeName(Report.ReportType.ALL_MEMBERS));
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16), labels[28]);
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16), labels[36]);
		reportTypeList.addItem(ImageCache.getInstance().getImage(ImageKey.USER_16X16), labels[26]);
		reportTypeList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Selection changes notify this listener. The dialog also fires the event itself after
		// setting an index in code, so that the listener sees the initial selection.
		reportTypeList.addSelectionChangeListener(new RadioStateUpdateListener(this));
		
		// A four-column row: the label followed by the three radio buttons.
		ruleOptionsComposite = new Composite(areaComposite, SWT.NONE);
		GridData ruleCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
		ruleCompositeGD.horizontalSpan = 2;
		ruleOptionsComposite.setLayoutData(ruleCompositeGD);
		GridLayout rulesCompositeLayout = new GridLayout(4, false);
		ruleOptionsComposite.setLayout(rulesCompositeLayout);
		
		Label aclOnlyLabel = new Label(ruleOptionsComposite, SWT.NONE);
		aclOnlyLabel.setText(labels[22]);
		GridData aclOnlyLabelGD = new GridData();
		aclOnlyLabelGD.widthHint = labelWidth;
		// The -5 indent cancels the nested grid's default 5-pixel margin, so this label starts at
		// the same x as the labels in the outer grid. The same offset is repeated in each nested
		// row below.
		aclOnlyLabelGD.horizontalIndent = -5;
		aclOnlyLabel.setLayoutData(aclOnlyLabelGD);
		
		aclOnlyButton = new Button(ruleOptionsComposite, SWT.RADIO);
		aclOnlyButton.setText(labels[17]);
		GridData aclOnlyButtonGD = new GridData();
		aclOnlyButtonGD.widthHint = 120;
		aclOnlyButton.setLayoutData(aclOnlyButtonGD);
		
		directMembersButton = new Button(ruleOptionsComposite, SWT.RADIO);
		directMembersButton.setText(labels[31]);
		GridData directMembersButtonGD = new GridData();
		directMembersButtonGD.widthHint = 190;
		directMembersButton.setLayoutData(directMembersButtonGD);
		
		nestedMembersButton = new Button(ruleOptionsComposite, SWT.RADIO);
		nestedMembersButton.setText(labels[54]);
		GridData nestedMembersButtonGD = new GridData();
		nestedMembersButtonGD.widthHint = 200;
		nestedMembersButton.setLayoutData(nestedMembersButtonGD);
		
		Composite fileTypeComposite = new Composite(areaComposite, SWT.NONE);
		GridData fileTypeCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
		fileTypeCompositeGD.horizontalSpan = 2;
		fileTypeComposite.setLayoutData(fileTypeCompositeGD);
		GridLayout exportOptionsCompositeLayout = new GridLayout(4, false);
		fileTypeComposite.setLayout(exportOptionsCompositeLayout);
		
		Label fileTypeLabel = new Label(fileTypeComposite, SWT.NONE);
		fileTypeLabel.setText(labels[35]);
		GridData fileTypeLabelGD = new GridData();
		fileTypeLabelGD.widthHint = labelWidth;
		fileTypeLabelGD.horizontalIndent = -5;
		fileTypeLabel.setLayoutData(fileTypeLabelGD);
		
		// Only HTML and CSV are offered, even though fillReport also recognises HTML_JQUERY when
		// checking extensions. A type without an entry here can never be selected.
		fileTypeCombo = new Combo(fileTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		fileTypeCombo.add(Report.getFileTypeName(Report.FileType.HTML));
		fileTypeCombo.add(Report.getFileTypeName(Report.FileType.CSV));
		fileTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		timestampButton = new Button(fileTypeComposite, SWT.CHECK);
		timestampButton.setText(labels[23]);
		
		// An info button on the file-type row, wired to a listener that receives this dialog.
		Button fileTypeInfoButton = new Button(fileTypeComposite, SWT.PUSH);
		fileTypeInfoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		fileTypeInfoButton.addSelectionListener(new InfoDialogListener2(this));
		
		Composite folderCompositeM = new Composite(areaComposite, SWT.NONE);
		GridData folderCompositeMGD = new GridData(GridData.FILL_HORIZONTAL);
		folderCompositeMGD.horizontalSpan = 2;
		folderCompositeM.setLayoutData(folderCompositeMGD);
		GridLayout folderCompositeMLayout = new GridLayout(4, false);
		folderCompositeM.setLayout(folderCompositeMLayout);
		
		Label fileNameLabel = new Label(folderCompositeM, SWT.NONE);
		fileNameLabel.setText(labels[19]);
		fileNameLabel.setToolTipText(labels[43]);
		GridData fileNameLabelGD = new GridData();
		fileNameLabelGD.widthHint = labelWidth;
		fileNameLabelGD.horizontalIndent = -5;
		fileNameLabel.setLayoutData(fileNameLabelGD);
		
		fileNameText = new Text(folderCompositeM, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileNameText.setToolTipText(labels[49]);
		
		Button browseButton = new Button(folderCompositeM, SWT.PUSH);
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		// The browse button's listener gets both the dialog and the parent composite.
		browseButton.addSelectionListener(new FileOpenListener(this, parent));
		
		Button fileNameInfoButton = new Button(folderCompositeM, SWT.PUSH);
		fileNameInfoButton.setImage(ImageCache.getInstance().getImage(ImageKey.DATE_16X16));
		fileNameInfoButton.addSelectionListener(new InsertAtCaretListener(this));
		
		Composite folderComposite = new Composite(areaComposite, SWT.NONE);
		GridData folderCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
		folderCompositeGD.horizontalSpan = 2;
		// The negative indent pulls the folder row up under the file-name row, and the fixed
		// 45-pixel height keeps the row compact.
		folderCompositeGD.verticalIndent = -10;
		folderCompositeGD.heightHint = 45;
		folderComposite.setLayoutData(folderCompositeGD);
		GridLayout folderCompositeLayout = new GridLayout(4, false);
		folderComposite.setLayout(folderCompositeLayout);
		
		Label folderLabel = new Label(folderComposite, SWT.NONE);
		folderLabel.setText(labels[56]);
		GridData folderLabelGD = new GridData();
		folderLabelGD.widthHint = labelWidth;
		folderLabelGD.horizontalIndent = -5;
		folderLabel.setLayoutData(folderLabelGD);
		
		folderText = new Text(folderComposite, SWT.BORDER);
		folderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button folderButton = new Button(folderComposite, SWT.PUSH);
		folderButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		folderButton.addSelectionListener(new OutputFileChooserListener(this, parent));
		
		Button folderInfoButton = new Button(folderComposite, SWT.PUSH);
		folderInfoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		folderInfoButton.addSelectionListener(new HelpDialogListener2(this));
		
		Label notesLabel = new Label(areaComposite, SWT.NONE);
		notesLabel.setText(labels[25]);
		notesLabel.setToolTipText(labels[53]);
		
		notesText = new Text(areaComposite, SWT.BORDER);
		notesText.setToolTipText(labels[18]);
		notesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Only policies limit copies. The spinner's minimum of 1 means any policy saved from here
		// keeps a copy count above zero, which is the test the Report constructor uses to reopen
		// it in policy mode.
		if (policyMode) {
			Label copyLimitLabel = new Label(areaComposite, SWT.NONE);
			copyLimitLabel.setText(labels[55]);
			copyLimitLabel.setToolTipText(labels[29]);
			GridData copyLimitLabelGD = new GridData();
			copyLimitLabelGD.verticalIndent = 15;
			copyLimitLabelGD.heightHint = 25;
			copyLimitLabel.setLayoutData(copyLimitLabelGD);
			
			copySpinner = new Spinner(areaComposite, SWT.BORDER);
			copySpinner.setMinimum(1);
			copySpinner.setMaximum(Integer.MAX_VALUE);
			GridData copyGD = new GridData();
			copyGD.widthHint = 50;
			copySpinner.setLayoutData(copyGD);
			copySpinner.setToolTipText(labels[27]);
		}
		
		// The include-users row is only for non-policy reports, and the filter-set row only for
		// modes that save to the database.
		if (!mode.equals(DialogMode.EXPORT)) {
			if (!policyMode) {
				Composite directoryOptionsComposite = new Composite(areaComposite, SWT.NONE);
				GridData directoryOptionsCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
				directoryOptionsCompositeGD.horizontalSpan = 2;
				directoryOptionsCompositeGD.verticalIndent = 5;
				directoryOptionsCompositeGD.heightHint = 35;
				directoryOptionsComposite.setLayoutData(directoryOptionsCompositeGD);
				GridLayout dirOptionsCompositeLayout = new GridLayout(3, false);
				directoryOptionsComposite.setLayout(dirOptionsCompositeLayout);
			
				Label includeUsersLabel = new Label(directoryOptionsComposite, SWT.NONE);
				includeUsersLabel.setText(labels[50]);
				includeUsersLabel.setToolTipText(labels[33]);
				GridData includeUsersLabelGD = new GridData();
				includeUsersLabelGD.widthHint = labelWidth;
				includeUsersLabelGD.horizontalIndent = -5;
				includeUsersLabel.setLayoutData(includeUsersLabelGD);
				
				includeUsersButton = new Button(directoryOptionsComposite, SWT.CHECK);
				includeUsersButton.setToolTipText(labels[37]);
				includeUsersButton.setLayoutData(new GridData());
				
				Button includeUsersInfoButton = new Button(directoryOptionsComposite, SWT.PUSH);
				includeUsersInfoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
				includeUsersInfoButton.addSelectionListener(new NoticeDialogListener(this));
			}
			
			filterComposite = new Composite(areaComposite, SWT.NONE);
			GridData filterCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
			filterCompositeGD.horizontalSpan = 2;
			filterComposite.setLayoutData(filterCompositeGD);
			GridLayout filterCompositeLayout = new GridLayout(4, false);
			filterComposite.setLayout(filterCompositeLayout);
			
			Label filterSetFiltersLabel = new Label(filterComposite, SWT.NONE);
			filterSetFiltersLabel.setText(labels[39]);
			GridData filterSetFiltersLabelGD = new GridData();
			filterSetFiltersLabelGD.widthHint = labelWidth;
			filterSetFiltersLabelGD.horizontalIndent = -5;
			filterSetFiltersLabel.setLayoutData(filterSetFiltersLabelGD);
			
			// Each check box is created without text. loadFromReport later sets its text to the
			// set name, or hides it and excludes it from the layout.
			firstFilterButton = new Button(filterComposite, SWT.CHECK);
			firstFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
			firstFilterButton.setLayoutData(new GridData());
			firstFilterButton.addSelectionListener(new SetThirdFilterListener(this));
			
			secondFilterButton = new Button(filterComposite, SWT.CHECK);
			secondFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
			secondFilterButton.setLayoutData(new GridData());
			secondFilterButton.addSelectionListener(new SetFirstFilterListener(this));
			
			thirdFilterButton = new Button(filterComposite, SWT.CHECK);
			thirdFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
			thirdFilterButton.setLayoutData(new GridData());
			thirdFilterButton.addSelectionListener(new SetSecondFilterListener(this));
			
			filterHintLabel = new Label(filterComposite, SWT.NONE);
			filterHintLabel.setText(labels[57]);
			filterHintLabel.setLayoutData(new GridData());
		}
		
		Label reportTreeLabel = new Label(areaComposite, SWT.NONE);
		reportTreeLabel.setText(labels[47]);
		reportTreeLabel.setData(labels[51], labels[42]);
		GridData reportTreeLabelGD = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
		reportTreeLabelGD.horizontalSpan = 2;
		reportTreeLabelGD.verticalIndent = 10;
		reportTreeLabelGD.heightHint = 20;
		reportTreeLabel.setLayoutData(reportTreeLabelGD);
		
		// With auto-expand set to -1, all tree levels are expanded whenever the input is set.
		reportTree = new TreeViewer(areaComposite, SWT.FULL_SELECTION | SWT.BORDER);
		Tree tree = reportTree.getTree();
		tree.setLinesVisible(true);
		reportTree.setAutoExpandLevel(-1);
		
		GridData gdTree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTree.horizontalSpan = 2;
		tree.setLayoutData(gdTree);
		
		reportTree.setLabelProvider(new TreeNodeLabelProvider(this));
		reportTree.setContentProvider(new ModelTreeContentProvider());
		
		// loadFromReport selects the type, file type and tree input itself. Only EXPORT, which has
		// no stored report to load, needs the defaults set below.
		boolean needInitialTreeLoad = true;
		
		if (!mode.equals(DialogMode.EXPORT)) {
			loadFromReport();
			needInitialTreeLoad = false;
		}
		
		if (needInitialTreeLoad) {
			// Export defaults to the first report type and the first file type.
			reportTypeList.setSelectedIndex(0);
			fileTypeCombo.select(0);
			reportTree.setInput(filters);
			reportTree.refresh();
			
			// Fired after the tree input is set, so the radio-state listener runs against the
			// final initial selection.
			reportTypeList.notifyListeners(SWT.Selection, new Event());
		}
		
		ApplicationUtil.setArrowCursor();
		return areaComposite;
	}
	
	/**
	 * Only the OK label changes with the mode; the cancel button is the same in all three.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (mode.equals(DialogMode.CREATE)) {			
			createButton(parent, OK, labels[2], true);
		} else if (mode.equals(DialogMode.SAVE)) {
			createButton(parent, OK, labels[1], true);
		} else if (mode.equals(DialogMode.EXPORT)) {
			createButton(parent, OK, labels[3], true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, labels[0], false);
	}
	
	/**
	 * The return code is set before validation. When validation fails the method returns early,
	 * leaving the dialog open with that code already set.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		if (buttonId == OK) {
			// Export builds a new Report from the form and copies the filter lists straight from
			// filters. Nothing is written to the database.
			if (mode.equals(DialogMode.EXPORT)) {
				//does not require saving
				report = new Report();
				fillReport(report);
				
				report.setIncludeFilters(filters.getIncludeFilters());
				report.setExcludeFilters(filters.getExcludeFilters());
				report.setDefaultFilters(filters.getDefaultFilters());
				
				// Captured now so that callers can read them through the getters after close.
				selectedOnly = selectedFilesButton.getSelection();
				allFiles = allFilesButton.getSelection();
				
				// fillReport never appends an extension to an empty name, so this check still
				// catches a blank file-name field.
				if (report.getFileName().isEmpty()) {
					UserDialogs.showMessage(1, labels[5], labels[4]);
					return;
				}
			} else if (!saveReport()) {
				return;
			}
		}
		super.buttonPressed(buttonId);
		close();
	}
	
	/**
	 * Returns true only when the name is valid and unique and every database write succeeded. Only
	 * then is report replaced by the saved object; any DBException shows an error and returns
	 * false.
	 */
	private boolean saveReport() {
		boolean isNewReport = mode.equals(DialogMode.CREATE);
		Report mainReport = null;
		if (isNewReport) {
			mainReport = new Report();
		} else {
			mainReport = report;
		}
		
		// The comparison ignores case, so renaming a report from "Audit" to "AUDIT" counts as the
		// same name.
		boolean isNameSame = nameText.getText().equalsIgnoreCase(mainReport.getName());
		
		if (nameText.getText().length() == 0) {
			MessageDialog.openError(null, labels[63], labels[59]);
			return false;
		}
		
		try {
			// An existing report that keeps its own name skips the uniqueness scan. Any other case
			// compares the name, ignoring case, against every stored report and rejects the first
			// match.
			if (!isNewReport && isNameSame) {
			} else {
				ArrayList<Report> reportList = Report.getAll();
				for (Report foundReport : reportList) {
					if (foundReport.getName().equalsIgnoreCase(nameText.getText())) {
						MessageDialog.openError(null, labels[66], labels[60] + nameText.getText() + labels[61]);
						return false;
					}
				}
			}
			
			// The report is saved before its links so that it has an id. The old set links and
			// filters for that id are then deleted, so saving again replaces them instead of
			// adding duplicates.
			fillReport(mainReport);
			mainReport.save();
			if (mainReport.getId() != null) {
				ReportFilterSet.deleteWhere(labels[58], mainReport.getId());
				Filter.deleteBy(labels[64], mainReport.getId());
			}
		
			// For each of the three groups: if the set exists and its box is checked, only a link
			// from this report to the set is stored. Otherwise each filter in the matching list is
			// saved as a clone carrying this report's id.
			if (filters.getIncludeSet() != null && firstFilterButton.getSelection()) {
				ReportFilterSet filterSetGroup = new ReportFilterSet(mainReport.getId(), filters.getIncludeSet().getId());
				filterSetGroup.save();
			} else {
				for (Filter filter : filters.getIncludeFilters()) {
					Filter sameFilter = filter.clone();
					sameFilter.setReportId(mainReport.getId());
					sameFilter.save();
				}
			}
			
			if (filters.getExcludeSet() != null && secondFilterButton.getSelection()) {
				ReportFilterSet filterSetGroup = new ReportFilterSet(mainReport.getId(), filters.getExcludeSet().getId());
				filterSetGroup.save();
			} else {
				for (Filter filter : filters.getExcludeFilters()) {
					Filter sameFilter = filter.clone();
					sameFilter.setReportId(mainReport.getId());
					sameFilter.save();
				}
			}
			
			if (filters.getDefaultSet() != null && thirdFilterButton.getSelection()) {
				ReportFilterSet filterSetGroup = new ReportFilterSet(mainReport.getId(), filters.getDefaultSet().getId());
				filterSetGroup.save();
			} else {
				for (Filter filter : filters.getDefaultFilters()) {
					Filter sameFilter = filter.clone();
					sameFilter.setReportId(mainReport.getId());
					sameFilter.save();
				}
			}
			
			// Only reached when every write succeeded, so getReport returns the saved report only
			// after a successful save.
			report = mainReport;
		} catch (DBException de) {
			MessageDialog.openError(null, labels[62], labels[65] + de.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Copies the form into the given report. nameText and descriptionText are missing in export
	 * mode, so name and description fall back to empty strings there.
	 */
	private void fillReport(Report report) {
		String name = nameText != null? nameText.getText(): "";
		report.setName(name);
		String description = descriptionText != null? descriptionText.getText(): "";
		report.setDescription(description);
		// The list index and the radio buttons together give the type. For example, index 2 with
		// the nested radio selected gives ACL_NESTED_GROUP_MEMBERS, and index 2 with neither other
		// radio selected gives plain ACL. For indexes 4 to 6, any state but the direct radio gives
		// the nested variant.
		switch (reportTypeList.getSelectedIndex()) {
		case 0:
			report.setReportType(Report.ReportType.EFFECTIVE);			
			break;
		case 1:
			report.setReportType(Report.ReportType.FOLDERS_AND_USERS_EFFECTIVE);			
			break;
		case 2:
			if (directMembersButton.getSelection()) {
				report.setReportType(Report.ReportType.ACL_DIRECT_GROUP_MEMBERS);
			} else  if (nestedMembersButton.getSelection()) {
				report.setReportType(Report.ReportType.ACL_NESTED_GROUP_MEMBERS);
			} else {
				report.setReportType(Report.ReportType.ACL);
			}
			break;
		case 3:
			report.setReportType(Report.ReportType.ALL_MEMBERS);
			break;
		case 4:
			if (directMembersButton.getSelection()) {
				report.setReportType(Report.ReportType.MATCHING_GROUPS_AND_DIRECT_MEMBERS);
			} else {
				report.setReportType(Report.ReportType.MATCHING_GROUPS_AND_NESTED_MEMBERS);
			}
			break;
		case 5:
			if (directMembersButton.getSelection()) {
				report.setReportType(Report.ReportType.GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS);
			} else {
				report.setReportType(Report.ReportType.GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS);
			}
			break;
		case 6:
			if (directMembersButton.getSelection()) {
				report.setReportType(Report.ReportType.MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS);
			} else {
				report.setReportType(Report.ReportType.MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS);
			}
			break;
		}
		
		// Maps the combo's selected text back to a FileType by display name. When several types
		// share a name, the last match in enum order wins.
		for (Report.FileType type : Report.FileType.values()) {
			if (Report.getFileTypeName(type).equals(fileTypeCombo.getItem(fileTypeCombo.getSelectionIndex()))) {
				report.setFileType(type);
			}
		}
		report.setTimestamp(timestampButton.getSelection());
		
		// A non-empty name whose lowercase form ends with neither accepted suffix gets the
		// extension for its type appended. The widget text is updated as well, so the user sees
		// the corrected name if the dialog stays open.
		if (report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY)) {
			if (!fileNameText.getText().isEmpty() && !fileNameText.getText().toLowerCase().endsWith(labels[6]) 
					&& !fileNameText.getText().toLowerCase().endsWith(labels[7])) {
				fileNameText.setText(fileNameText.getText() + labels[10]);
			}
		} else {
			if (!fileNameText.getText().isEmpty() && !fileNameText.getText().toLowerCase().endsWith(labels[9])) {
				fileNameText.setText(fileNameText.getText() + labels[8]);
			}
		}
		
		report.setFileName(fileNameText.getText());
		
		report.setFolder(folderText.getText());
		report.setNotes(notesText.getText());
		
		// Include-users exists only for non-policy reports outside export, which are the same
		// conditions under which the check box was created.
		if (!policyMode && !mode.equals(DialogMode.EXPORT)) {
			report.setIncludeUsers(includeUsersButton.getSelection());
		}
		
		// Copy count exists only in policy mode, where the spinner keeps it at 1 or more.
		if (policyMode) {
			report.setCopyCount(copySpinner.getSelection());
		}
	}
	
	/**
	 * Does the reverse of fillReport for the report and filter-set state. It relies on every
	 * non-export widget already existing, so it can run only from createDialogArea after the rows
	 * are built.
	 */
	private void loadFromReport() {
		nameText.setText(report.getName());
		descriptionText.setText(report.getDescription());
		
		// Index 0 stays selected for any type that the switch below does not list.
		reportTypeList.setSelectedIndex(0);
		Report.ReportType type = report.getReportType();
		switch (type) {
		case ACL:
		case ACL_NESTED_GROUP_MEMBERS:
		case ACL_DIRECT_GROUP_MEMBERS:
			reportTypeList.setSelectedIndex(2);
			break;
		case EFFECTIVE:
			reportTypeList.setSelectedIndex(0);
			break;
		case FOLDERS_AND_USERS_EFFECTIVE:
			reportTypeList.setSelectedIndex(1);
			break;
		case ALL_MEMBERS:
			reportTypeList.setSelectedIndex(3);
			break;
		case MATCHING_GROUPS_AND_DIRECT_MEMBERS:
		case MATCHING_GROUPS_AND_NESTED_MEMBERS:
			reportTypeList.setSelectedIndex(4);
			break;
		case GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS:
		case GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS:
			reportTypeList.setSelectedIndex(5);
			break;
		case MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS:
		case MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS:
			reportTypeList.setSelectedIndex(6);
			break;
		}
		
		// Exactly one radio ends up selected for ACL and for the direct and nested types. For the
		// types without such a variant, none of the three is selected.
		aclOnlyButton.setSelection(type.equals(Report.ReportType.ACL));
		
		boolean directMember = type.equals(Report.ReportType.ACL_DIRECT_GROUP_MEMBERS)
				|| type.equals(Report.ReportType.GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS)
				|| type.equals(Report.ReportType.MATCHING_GROUPS_AND_DIRECT_MEMBERS)
				|| type.equals(Report.ReportType.MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS);
		
		directMembersButton.setSelection(directMember);
		
		boolean nestedMember = type.equals(Report.ReportType.ACL_NESTED_GROUP_MEMBERS) 
							|| type.equals(Report.ReportType.GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS)
							|| type.equals(Report.ReportType.MATCHING_GROUPS_AND_NESTED_MEMBERS)
							|| type.equals(Report.ReportType.MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS);
		
		nestedMembersButton.setSelection(nestedMember);
		
		// Fired after the radios are set, so the listener sees both the restored index and the
		// restored radio state.
		reportTypeList.notifyListeners(SWT.Selection, new Event());
		
		// The first file type is the fallback when the stored type has no entry in the combo.
		fileTypeCombo.select(0);
		
		for (int i = 0; i < fileTypeCombo.getItemCount(); i++) {
			if (fileTypeCombo.getItem(i).equals(Report.getFileTypeName(report.getFileType()))) {
				fileTypeCombo.select(i);
				break;
			}
		}
		
		timestampButton.setSelection(report.isTimestamp());
		
		fileNameText.setText(report.getFileName());
		// A null folder or null notes is shown as an empty field rather than passed to setText.
		folderText.setText(report.getFolder() != null? report.getFolder(): "");
		notesText.setText(report.getNotes() != null? report.getNotes(): "");
		
		if (!policyMode) {
			includeUsersButton.setSelection(report.isIncludeUsers());
		}
		
		if (policyMode) {
			copySpinner.setSelection(report.getCopyCount());
		}
		
		// The hint row is kept in the layout only when there is no filter set to offer, which
		// avoids an empty gap in the grid.
		if (filters.getIncludeSet() == null && filters.getExcludeSet() == null && filters.getDefaultSet() == null) {
			((GridData)filterHintLabel.getLayoutData()).exclude = false;
			filterHintLabel.setVisible(true);
		} else {
			((GridData)filterHintLabel.getLayoutData()).exclude = true;
			filterHintLabel.setVisible(false);
		}
		
		// A set that exists gets its box labelled with the set name, shown, checked and kept in
		// the layout. A missing set hides and unchecks its box and excludes it from the layout.
		// Each box also sets one boolean on filters: true when its set exists, false otherwise.
		if (filters.getIncludeSet() != null) {
			//Apply set
			firstFilterButton.setText(filters.getIncludeSet().getName());
			firstFilterButton.pack(true);
			firstFilterButton.setVisible(true);
			firstFilterButton.setSelection(true);
			filters.setCaseSensitive(true);
			((GridData)firstFilterButton.getLayoutData()).exclude = false;
		} else {
			//Do not apply set
			((GridData)firstFilterButton.getLayoutData()).exclude = true;
			firstFilterButton.setSelection(false);
			firstFilterButton.setVisible(false);
			filters.setCaseSensitive(false);
		}
		
		if (filters.getExcludeSet() != null) {
			secondFilterButton.setText(filters.getExcludeSet().getName());
			secondFilterButton.pack(true);	
			secondFilterButton.setSelection(true);
			secondFilterButton.setVisible(true);
			filters.setRecursive(true);
			((GridData)secondFilterButton.getLayoutData()).exclude = false;
		} else {
			//Do not apply set
			((GridData)secondFilterButton.getLayoutData()).exclude = true;
			secondFilterButton.setSelection(false);
			secondFilterButton.setVisible(false);
			filters.setRecursive(false);
		}
		
		if (filters.getDefaultSet() != null) {
			thirdFilterButton.setText(filters.getDefaultSet().getName());
			thirdFilterButton.pack(true);
			thirdFilterButton.setSelection(true);
			thirdFilterButton.setVisible(true);
			filters.setHidden(true);
			((GridData)thirdFilterButton.getLayoutData()).exclude = false;
		} else {
			//Do not apply set
			((GridData)thirdFilterButton.getLayoutData()).exclude = true;
			thirdFilterButton.setSelection(false);
			thirdFilterButton.setVisible(false);
			filters.setHidden(false);
		}
		// Needed after the exclude flags changed; without it the hidden boxes would still take up
		// grid space.
		filterComposite.layout(true);
		
		// Setting the input only after the flags on filters are set means the tree is drawn from
		// the final filter state.
		reportTree.setInput(filters);
		reportTree.refresh();
	}
	
	/**
	 * After OK this is the saved report in CREATE or SAVE mode, or the freshly filled export
	 * report in EXPORT mode.
	 */
	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public FilterConfig getFilters() {
		return filters;
	}

	public void setFilters(FilterConfig filters) {
		this.filters = filters;
	}

	/**
	 * True only when export OK was pressed with the selected-files box checked.
	 */
	public boolean isSelectedOnly() {
		return selectedOnly;
	}

	public void setSelectedOnly(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}

	/**
	 * True only when export OK was pressed with the all-files box checked.
	 */
	public boolean isAllFiles() {
		return allFiles;
	}
	
	//LABEL BATCH
	private static final String[] labels = {
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), 
			decodeString(toKeyChars("")) 
	};
	
	/**
	 * Turns the string into a char array. A one-character string has its character XORed with 22
	 * here; decodeString then XORs position 0 again with 16, a net XOR of 6.
	 */
	private static char[] toKeyChars(String str) {
		char[] keyChars = str.toCharArray();
		
		if (keyChars.length == 1) {
			keyChars[0] = (char)(keyChars[0] ^ 22);
		}
		
		return keyChars;
	}
	
	// XOR-decodes the characters in place with a repeating five-value key
	private static String decodeString(char[] stringKey) {
		char[] chars = stringKey;
		
		for (int i = 0, len = chars.length; i < len; i++) {
			char ch = chars[i];
			int key;
			// The key depends only on the position modulo 5. For example, position 7 has remainder
			// 2 and uses 105, and position 9 has remainder 4 and uses 22.
			switch (i % 5) {
			case 0:
				key = 16;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 105;
				break;
			case 3:
				key = 1;
				break;
			default:
				key = 22;
				break;
			}
            chars[i] = (char)(ch ^ key);
		}
		// Interning makes equal decoded labels share one String instance.
		String result = new String(chars).intern();
		
		return result;
	}
}
