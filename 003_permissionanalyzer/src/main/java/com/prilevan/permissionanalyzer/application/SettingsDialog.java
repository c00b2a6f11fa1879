/*
 * Shows a modal, tabbed preferences dialog. When constructed, it copies the values of the
 * AnalyzerSettings singleton into fields, and six tabs then show those values in SWT widgets. On
 * OK it checks the numeric fields and copies every widget back into the same fields, which callers
 * read through the getters after the dialog closes. The connection tab edits a list of
 * ScanSettings entries: applyToAccount writes the form into currentAccount, save() checks it
 * against the other entries, and resetForm() clears the form for the next entry. Listener classes
 * receive this dialog and reach its package-private widgets and state, while every fixed label,
 * title and message comes by index from the static strings table built when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.AppInfo;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.mihalis.opal.titledSeparator.TitledSeparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDialog extends HeaderDialogBase {
	/**
	 * Used only by loadDomains, to log a failure to fetch the domain list together with the
	 * Throwable that caused it.
	 */
	static Logger LOG = LoggerFactory.getLogger(SettingsDialog.class.getName());
	/**
	 * Widget fields without the private modifier are package-private, so same-package classes,
	 * such as the listeners that are handed this dialog, can read and change them. accountName,
	 * domain, port, hostText, passwordText, encryptionCombo and authModeCombo make up the entry
	 * form that applyToAccount reads.
	 */
	Text accountName;
	Combo domain;
	Combo port;
	Text hostText;
	Text passwordText;
	Combo encryptionCombo;
	Combo authModeCombo;
	/**
	 * Displays the accounts list object itself through ArrayContentProvider, so a change to that
	 * list shows only after refresh() is called on the viewer, as save() does.
	 */
	TableViewer accountViewer;
	/**
	 * applyButton starts disabled in createConnectionTab, and resetForm disables it again whenever
	 * the form is cleared.
	 */
	Button applyButton;
	Button editButton;
	/**
	 * The entry picked for editing, or null when the form holds a new entry. buttonPressed checks
	 * its getEdited() flag, applyToAccount copies its option values into currentAccount, and
	 * resetForm sets it back to null.
	 */
	ConnectionDialog selectedAccount;
	/**
	 * True while an entry is in progress. Together with selectedAccount, buttonPressed uses it to
	 * decide whether to offer saving before closing; createConnectionTab and resetForm set it to
	 * false.
	 */
	boolean editing;
	private Text userPreferenceText;
	private Text retryCountText;
	private Text reportPathText;
	private Text templatePathText;
	Button enabledButton;
	Button fallbackButton;
	Text userNameText;
	Combo timeoutCombo;
	Text serverUrlText;
	Text backupPathText;
	Text logPathText;
	Combo pollIntervalCombo;
	private Button autoStartButton;
	private Text emailBodyText;
	private Text emailSignatureText;
	private Text emailSubjectText;
	private Text emailTemplateText;
	private Text localeText;
	private Text revisionText;
	private Text workingDirText;
	Button cacheEnabledButton;
	Combo logLevelCombo;
	Text configNameText;
	Text configPathText;
	Text backupHostText;
	Text backupUserText;
	private Text levelMinText;
	private Text levelMaxText;
	private Text depthLimitText;
	private Text batchSizeText;
	private Text scanFilterText;
	private Text exportNameText;
	private Text exportPathText;
	private Text importPathText;
	private Text importNameText;
	private Text cipherNameText;
	private Text keyAliasText;
	private Text sourceUrlText;
	private Button strictModeButton;
	private Button logEnabledButton;
	private Text scanRootText;
	Button fullScanButton;
	Button quickScanButton;
	/**
	 * A label, not a text field, so the user cannot type into it. buttonPressed copies its current
	 * text into filterText, so whatever text code places here becomes the stored value.
	 */
	Label filterTextLabel;
	/**
	 * Both fields get focus listeners in createAdvancedTab, and buttonPressed parses both through
	 * parseIntOrDefault.
	 */
	Text threadCountText;
	Text queueSizeText;
	private Text cacheSizeText;
	private Text pageSizeText;
	private Button compressedButton;
	/**
	 * The constructor replaces this with a fresh ArrayList, so adding or removing entries here
	 * leaves the collection held by AnalyzerSettings unchanged. The ScanSettings objects inside
	 * are the same references, though, so edits to an entry are shared.
	 */
	List<ScanSettings> accounts = new ArrayList<>();
	/**
	 * The entry the form writes into. save() compares entries to it by identity, so the entry
	 * being edited is not reported as its own duplicate; resetForm replaces it with a new empty
	 * ScanSettings.
	 */
	ScanSettings currentAccount = new ScanSettings();
	/**
	 * Snapshot of the settings taken in the constructor. The create*Tab methods show these values
	 * and buttonPressed overwrites them from the widgets on OK. The getters return them, so they
	 * stay readable after the widgets are disposed.
	 */
	private String userPreference;
	private int retryCount;
	private String reportPath;
	private String templatePath;
	private boolean active;
	private String userName;
	private int timeout;
	/**
	 * pollInterval and logLevel hold combo item indices, not text. The tabs pass them to select(),
	 * and buttonPressed stores getSelectionIndex(), which is -1 when nothing is selected.
	 */
	private int pollInterval;
	private String serverUrl;
	private String backupPath;
	private String logPath;
	private boolean autoStart;
	private String emailBody;
	private String emailSignature;
	private String emailSubject;
	private String emailTemplate;
	private boolean verbose;
	private String workingDir;
	boolean cacheEnabled;
	private String scanRoot;
	private String scanFilter;
	private String exportName;
	private String exportPath;
	private String importPath;
	private String importName;
	private String cipherName;
	private String keyAlias;
	private String sourceUrl;
	private boolean strictMode;
	private boolean logEnabled;
	private int logLevel;
	private String configName;
	private String configPath;
	private String backupHost;
	private String backupUser;
	private int levelMin;
	private int levelMax;
	private int depthLimit;
	private int batchSize;
	private boolean fullScan;
	private boolean quickScan;
	private String filterText;
	/**
	 * Read from the settings in the constructor and returned by getFilterPattern. buttonPressed
	 * does not change it, and no widget shows it.
	 */
	String filterPattern;
	int threadCount;
	int queueSize;
	private int cacheSize;
	private int pageSize;
	/**
	 * Computed once in the constructor from threadCount and queueSize; buttonPressed does not
	 * recompute it after those two values are edited.
	 */
	double ratio;
	private String locale;
	private int revision;
	private boolean compressed;

	/**
	 * Copies each value the dialog edits out of the AnalyzerSettings singleton before any widget
	 * exists, since the create*Tab methods run later and read only these fields.
	 */
	public SettingsDialog(Shell parentShell) {
		super(parentShell);
		// APPLICATION_MODAL blocks input to the application's other windows until the dialog
		// closes. MAX and RESIZE let the user change the start size that configureShell sets.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		AnalyzerSettings settings = AnalyzerSettings.getInstance();
		List<ScanSettings> list = new ArrayList<>();
		list.addAll(settings.getRuleEntries());
		accounts = list;
		// Strings go through nonNull because SWT's Text.setText throws IllegalArgumentException on
		// null, so a missing setting turns into an empty field instead.
		userPreference = nonNull(settings.getProjectName());
		retryCount = settings.getRetryCount();
		reportPath = nonNull(settings.getHost());
		templatePath = nonNull(settings.getDatabase());
		active = settings.isActive();
		userName = nonNull(settings.getUserName());
		timeout = settings.getTimeout();
		pollInterval = settings.getPollInterval();
		serverUrl = nonNull(settings.getServerUrl());
		backupPath = nonNull(settings.getBackupPath());
		logPath = nonNull(settings.getLogPath());
		autoStart = settings.isAutoStart();
		emailBody = nonNull(settings.getOutputDir());
		emailSignature = nonNull(settings.getEmailSignature());
		emailSubject = nonNull(settings.getEmailSubject());
		emailTemplate = nonNull(settings.getReportPath());
		verbose = settings.isVerbose();
		workingDir = nonNull(settings.getWorkingDir());
		cacheEnabled = settings.isCacheEnabled();
		scanRoot = nonNull(settings.getScanRoot());
		scanFilter = nonNull(settings.getScanFilter());
		exportName = nonNull(settings.getExportName());
		exportPath = nonNull(settings.getExportPath());
		importPath = nonNull(settings.getImportPath());
		importName = nonNull(settings.getImportName());
		cipherName = nonNull(settings.getCipherName());
		keyAlias = nonNull(settings.getKeyAlias());
		sourceUrl = nonNull(settings.getSourceUrl());
		strictMode = settings.isStrictMode();
		logEnabled = settings.isLogEnabled();
		logLevel = settings.getMaxEntries();
		// configName, configPath, backupHost and backupUser, like filterPattern and locale further
		// down, are stored without nonNull and keep whatever the settings return.
		configName = settings.getConfigName();
		configPath = settings.getConfigPath();
		backupHost = settings.getBackupHost();
		backupUser = settings.getBackupUser();
		levelMin = settings.getLevelMin();
		levelMax = settings.getLevelMax();
		depthLimit = settings.getDepthLimit();
		batchSize = settings.getBatchSize();
		fullScan = settings.isFullScan();
		quickScan = settings.isQuickScan();
		filterText = nonNull(settings.getFilterText());
		filterPattern = settings.getFilterPattern();
		threadCount = settings.getThreadCount();
		queueSize = settings.getQueueSize();
		cacheSize = settings.getCacheSize();
		pageSize = settings.getPageSize();
		// The cast happens before the division, so the division is floating-point: 4 and 8 give
		// 0.5 instead of the integer result 0.
		ratio = (double)threadCount/queueSize;
		locale = settings.getLocale();
		revision = settings.getRevision();
		compressed = settings.isCompressed();
	}

	/**
	 * Lets the base class configure the shell first, then sets the window title, the small icon
	 * and a start size of 1100 by 900 pixels.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(strings[0]);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.PREFERENCES_16X16));
		newShell.setSize(1100, 900);
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged, so the result can go
	 * straight into Text.setText.
	 */
	private String nonNull(String string) {
		return string == null ? "" : string;
	}

	
	/**
	 * Builds the header from the base class, then builds all six tabs at once. The on-screen tab
	 * order follows the order of creation here, not the order of the strings indices. Every tab is
	 * built up front because buttonPressed reads widgets from all of them on OK.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createHeader(parent, strings[1], ImageCache.getInstance().getImage(ImageKey.PREFERENCES_48X48));
		// INHERIT_DEFAULT makes child controls that keep their default background draw with the
		// parent's background.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 15;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		area.setLayout(layout);
		// The folder fills the rest of the one-column grid, so resizing the shell also resizes the
		// tab content.
		CTabFolder folder = new CTabFolder(area, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		folder.setLayoutData(data);
		CTabItem item1 = new CTabItem(folder, SWT.NONE);
		item1.setText(strings[6]);
		item1.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_32X32));
		item1.setControl(createConnectionTab(folder));
		CTabItem item0 = new CTabItem(folder, SWT.NONE);
		item0.setText(strings[2]);
		item0.setImage(ImageCache.getInstance().getImage(ImageKey.INTERNET_32X32));
		item0.setControl(createUpdateTab(folder));
		CTabItem item3 = new CTabItem(folder, SWT.NONE);
		item3.setText(strings[5]);
		item3.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_32X32));
		item3.setControl(createServerTab(folder));
		CTabItem item4 = new CTabItem(folder, SWT.NONE);
		item4.setText(strings[3]);
		item4.setImage(ImageCache.getInstance().getImage(ImageKey.SECURITY_32X32));
		item4.setControl(createSecurityTab(folder));
		CTabItem item5 = new CTabItem(folder, SWT.NONE);
		item5.setText(strings[4]);
		item5.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_32X32));
		item5.setControl(createDatabaseTab(folder));
		CTabItem item6 = new CTabItem(folder, SWT.NONE);
		item6.setText(strings[7]);
		item6.setImage(ImageCache.getInstance().getImage(ImageKey.ADVANCED_32X32));
		item6.setControl(createAdvancedTab(folder));
		return area;
	}

	/**
	 * Builds the entry form, the add and apply buttons, the entry table, and the test and delete
	 * buttons. Listeners that need the dialog's state receive this dialog; the delete and
	 * selection listeners also receive the two buttons they work on.
	 */
	private Composite createConnectionTab(Composite folder) {
		Composite tab = new Composite(folder, SWT.NONE);
		tab.setLayoutData(new GridData(GridData.FILL_BOTH));
		tab.setLayout(new GridLayout(1, false));
		// Attaches a keyed value to the tab, which getData with the same key returns; nothing in
		// this class reads it back.
		tab.setData(strings[90], strings[99]);
		tab.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator sep = new TitledSeparator(tab, SWT.NONE);
		sep.setText(strings[88]);
		sep.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		sep.setSize(60, 800);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd.verticalIndent = 10;
		sep.setLayoutData(gd);
		Group group = new Group(tab, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		((GridData) group.getLayoutData()).horizontalIndent = 30;
		group.setText(strings[98]);
		group.setLayout(new GridLayout(2, false));
		Label label = new Label(group, SWT.NONE);
		label.setText(strings[63]);
		accountName = new Text(group, SWT.BORDER);
		accountName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		accountName.addModifyListener(new DirtyFlagModifyListener(this));
		label = new Label(group, SWT.NONE);
		label.setText(strings[86]);
		domain = new Combo(group, SWT.BORDER);
		domain.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		domain.addModifyListener(new ModifiedTextListener(this));
		// Fills the domain combo right after it is created, since loadDomains writes into the
		// domain field.
		loadDomains();
		label = new Label(group, SWT.NONE);
		label.setText(strings[96]);
		label.setToolTipText(strings[71]);
		port = new Combo(group, SWT.BORDER);
		port.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		port.setToolTipText(strings[72]);
		// Four preset choices. The combo is editable, so any text can be entered, and
		// applyToAccount later requires that text to parse as an int.
		port.add(strings[82]);
		port.add(strings[81]); 
		port.add(strings[85]); 
		port.add(strings[77]); 
		// The start text is set with setText rather than select, so it does not have to be one of
		// the four items.
		port.setText(strings[78]); 
		port.addModifyListener(new DirtyOnTextChange(this));
		port.addSelectionListener(new ModeComboListener(this));
		label = new Label(group, SWT.NONE);
		label.setText(strings[74]);
		label.setToolTipText(strings[79]);
		hostText = new Text(group, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		hostText.setToolTipText(strings[64]);
		hostText.addModifyListener(new DirtyOnTextEdit(this));
		label = new Label(group, SWT.NONE);
		label.setText(strings[83]);
		passwordText = new Text(group,  SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		passwordText.addModifyListener(new DirtyOnTextModify(this));
		label = new Label(group, SWT.NONE);
		label.setText(strings[91]); 
		// Read-only combos start on index 0, so getSelectionIndex gives a usable index when
		// applyToAccount uses it to index EncryptionMode.values(). The three items must keep the
		// same order as that enum's constants.
		encryptionCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		encryptionCombo.add(strings[75]); 
		encryptionCombo.add(strings[65]); 
		encryptionCombo.add(strings[68]); 
		encryptionCombo.select(0);
		encryptionCombo.addModifyListener(new DirtyOnTextUpdate(this));
		// The panel spans both columns of the group and has three columns of its own: label, mode
		// combo and edit button.
		Composite authModePanel = new Composite(group, SWT.NONE);
		authModePanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		authModePanel.setLayout(new GridLayout(3, false));
		label = new Label(authModePanel, SWT.NONE);
		label.setText(strings[87]);
		GridData gridData = new GridData();
		gridData.widthHint = 320;
		gridData.horizontalIndent = -5;
		label.setLayoutData(gridData);
		// applyToAccount maps these four entries by position onto AuthMode.values(), so their
		// order has to match that enum's constants.
		authModeCombo = new Combo(authModePanel, SWT.BORDER | SWT.READ_ONLY);
		authModeCombo.add(strings[62]);
		authModeCombo.add(strings[92]);
		authModeCombo.add(strings[69]);
		authModeCombo.add(strings[66]);
		authModeCombo.select(0);
		// The listener added here runs when the user picks a mode. resetForm triggers Selection
		// listeners by hand, because select() alone sends no event.
		authModeCombo.addSelectionListener(new ExtraOptionsListener(this));
		authModeCombo.addModifyListener(new DirtyOnTextInput(this));
		editButton = new Button(authModePanel, SWT.PUSH);
		editButton.setImage(ImageCache.getInstance().getImage(ImageKey.EDIT_16X16));
		editButton.setToolTipText(strings[70]);
		// Starts hidden; nothing in this class makes it visible.
		editButton.setVisible(false);
		editButton.addSelectionListener(new OpenEditDialogListener(this));
		// Spans both group columns, so the add and apply buttons line up at the right end below
		// the form.
		Composite buttonStrip = new Composite(group, SWT.NONE);
		buttonStrip.setLayout(new GridLayout(2, false));
		buttonStrip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button addButton = new Button(buttonStrip, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		addButton.setText(strings[76]);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
		addButton.addSelectionListener(new AddEntryListener(this));
		applyButton = new Button(buttonStrip, SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		applyButton.setText(strings[73]);
		applyButton.setEnabled(false);
		applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
		applyButton.addSelectionListener(new ApplyEntryListener(this));
		// The table is the only control in the tab's single column that fills vertically, so it
		// takes the extra height when the dialog grows.
		accountViewer = new TableViewer(tab, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = accountViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData1.horizontalIndent = 30;
		table.setLayoutData(gridData1);
		TableViewerColumn col1 = new TableViewerColumn(accountViewer, SWT.NONE);
		col1.getColumn().setWidth(150);
		col1.getColumn().setText(strings[80]);
		TableViewerColumn col2 = new TableViewerColumn(accountViewer, SWT.NONE);
		col2.getColumn().setWidth(152);
		col2.getColumn().setText(strings[93]); 
		TableViewerColumn col7 = new TableViewerColumn(accountViewer, SWT.NONE);
		col7.getColumn().setWidth(100);
		col7.getColumn().setText(strings[100]);
		TableViewerColumn col3 = new TableViewerColumn(accountViewer, SWT.NONE);
		col3.getColumn().setWidth(182);
		col3.getColumn().setText(strings[67]);
		TableViewerColumn col4 = new TableViewerColumn(accountViewer, SWT.NONE);
		col4.getColumn().setWidth(142);
		col4.getColumn().setText(strings[89]);
		TableViewerColumn col6 = new TableViewerColumn(accountViewer, SWT.NONE);
		col6.getColumn().setWidth(100);
		col6.getColumn().setText(strings[97]);
		TableViewerColumn col5 = new TableViewerColumn(accountViewer, SWT.NONE);
		col5.getColumn().setWidth(150);
		col5.getColumn().setText(strings[94]);
		// ArrayContentProvider turns each element of accounts into one row. The column index that
		// JFace passes to the label provider follows the order of creation above: col1, col2,
		// col7, col3, col4, col6, col5. The label provider receives this dialog.
		accountViewer.setContentProvider(ArrayContentProvider.getInstance());
		accountViewer.setLabelProvider(new ConnectionLabelProvider(this));
		// The viewer gets the list object itself, not a copy, so changes to accounts need
		// accountViewer.refresh() to appear.
		accountViewer.setInput(accounts);
		Composite wrapper = new Composite(tab, SWT.NONE);
		wrapper.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		wrapper.setLayout(new GridLayout(3, false));
		// The test and delete buttons both start disabled and are handed to the delete and
		// selection listeners below.
		Button easyButton = new Button(wrapper, SWT.PUSH);
		easyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		easyButton.setText(strings[95]);
		easyButton.setEnabled(false);
		easyButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		easyButton.addSelectionListener(new ProxyFieldKeyListener(this));
		Button deleteButton = new Button(wrapper, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		deleteButton.setText(strings[84]);
		deleteButton.setEnabled(false);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		// An empty label fills the third column of the wrapper's three-column grid.
		label = new Label(wrapper, SWT.NONE);
		deleteButton.addSelectionListener(new DeleteEntryListener(this, deleteButton, easyButton));
		accountViewer.addSelectionChangedListener(new ConnectionSelectionListener(this, deleteButton, easyButton));
		// The form starts with no entry in progress.
		editing = false;
		return tab;
	}

	/**
	 * Builds a two-column grid of labels and fields for the server and mail settings, each filled
	 * from the constructor snapshot, plus a test button whose listener receives this dialog.
	 */
	private Composite createServerTab(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		composite.setData(strings[27], strings[16]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator separator = new TitledSeparator(composite, SWT.NONE);
		separator.setText(strings[28]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_24X24));
		separator.setSize(60, 800);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator.setLayoutData(gridData);
		Label label = new Label(composite, SWT.NONE);
		label.setText(strings[15]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		userNameText = new Text(composite, SWT.BORDER);
		userNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		userNameText.setText(userName);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[22]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		timeoutCombo = new Combo(composite, SWT.BORDER);
		timeoutCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		timeoutCombo.add(strings[19]);
		timeoutCombo.add(strings[25]);
		timeoutCombo.add(strings[8]);
		timeoutCombo.addSelectionListener(new ComboSelectionListener2(this));
		// A timeout of 0 shows as an empty field, and on OK parseIntOrDefault turns an empty field
		// back into 0, so an unset value stays 0 after a save.
		timeoutCombo.setText(timeout == 0 ? "" : String.valueOf(timeout));
		label = new Label(composite, SWT.NONE);
		label.setText(strings[13]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		pollIntervalCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		pollIntervalCombo.add(strings[9]);
		pollIntervalCombo.add(strings[20]);
		pollIntervalCombo.add(strings[10]);
		// pollInterval is used as an item index. SWT ignores an index outside 0 to 2 and leaves
		// nothing selected, and buttonPressed would then store -1.
		pollIntervalCombo.select(pollInterval);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[23]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		serverUrlText = new Text(composite, SWT.BORDER);
		serverUrlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		serverUrlText.setText(serverUrl);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[26]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		// PASSWORD style only masks the characters on screen; getText still returns the full text,
		// which buttonPressed copies into backupPath.
		backupPathText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		backupPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		backupPathText.setText(backupPath);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[29]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		logPathText = new Text(composite, SWT.BORDER);
		logPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		logPathText.setText(logPath);
		// Spans both columns and is shifted right by 220 pixels; its two columns hold the
		// auto-start check box and the test button.
		Composite autoStartPanel = new Composite(composite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.horizontalIndent = 220;
		autoStartPanel.setLayoutData(gridData);
		autoStartPanel.setLayout(new GridLayout(2, false));
		autoStartButton = new Button(autoStartPanel, SWT.CHECK);
		autoStartButton.setText(strings[11]);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		autoStartButton.setLayoutData(gridData);
		autoStartButton.setSelection(autoStart);
		Button testEmailExportButton = new Button(autoStartPanel, SWT.PUSH);
		testEmailExportButton.setLayoutData(new GridData());
		testEmailExportButton.setText(strings[21]);
		testEmailExportButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testEmailExportButton.addSelectionListener(new ExportEmailListener(this));
		TitledSeparator separator_1 = new TitledSeparator(composite, SWT.NONE);
		separator_1.setText(strings[18]);
		separator_1.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_TEMPLATE_24X24));
		separator_1.setSize(60, 800);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator_1.setLayoutData(gridData);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[24]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		emailSubjectText = new Text(composite, SWT.BORDER);
		emailSubjectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		emailSubjectText.setText(emailSubject);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[17]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		emailBodyText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		emailBodyText.setText(emailBody);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Sets the field to six lines high, measured in the control's own font: a line height of
		// 15 pixels gives a height hint of 90.
		gridData.heightHint = 6 * emailBodyText.getLineHeight();
		emailBodyText.setLayoutData(gridData);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[14]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		emailTemplateText = new Text(composite, SWT.BORDER);
		emailTemplateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		emailTemplateText.setText(emailTemplate);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[12]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		emailSignatureText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		emailSignatureText.setText(emailSignature);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.heightHint = 6 * emailSignatureText.getLineHeight();
		emailSignatureText.setLayoutData(gridData);
		return composite;
	}

	/**
	 * Builds three radio buttons, which form one exclusive group because they share a parent,
	 * followed by the preference, retry, report and template fields.
	 */
	private Composite createUpdateTab(Composite folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		composite.setData(strings[35], strings[33]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator separator = new TitledSeparator(composite, SWT.NONE);
		separator.setText(strings[39]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.UPDATE_SERVICE_24X24));
		separator.setSize(60, 800);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator.setLayoutData(gridData);
		enabledButton = new Button(composite, SWT.RADIO);
		enabledButton.setText(strings[30]);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 30;
		enabledButton.setLayoutData(gridData);
		// The three radio states come from the snapshot: active selects the first, inactive with
		// an empty preference selects the second, and a non-empty preference selects the third.
		// For example, active false with an empty preference selects only the second button.
		enabledButton.setSelection(active);
		fallbackButton = new Button(composite, SWT.RADIO);
		fallbackButton.setText(strings[34]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.horizontalSpan = 2;
		fallbackButton.setLayoutData(gridData);
		fallbackButton.setSelection(!active && (userPreference == null || userPreference.isEmpty()));
		Button linkButton = new Button(composite, SWT.RADIO);
		linkButton.setText(strings[37]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.horizontalSpan = 2;
		linkButton.setLayoutData(gridData);
		linkButton.setSelection(userPreference != null && !userPreference.isEmpty());
		Label label = new Label(composite, SWT.NONE);
		label.setText(strings[36]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 15;
		label.setLayoutData(gridData);
		userPreferenceText = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData.verticalIndent = 15;
		userPreferenceText.setLayoutData(gridData);
		userPreferenceText.setText(userPreference);
		// The key listener receives the third radio button as well as the dialog.
		userPreferenceText.addKeyListener(new PrefixedLinkListener(this, linkButton));
		label = new Label(composite, SWT.NONE);
		label.setText(strings[31]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		retryCountText = new Text(composite, SWT.BORDER);
		retryCountText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// As with the timeout, 0 shows as an empty field and parses back to 0 on OK.
		retryCountText.setText(retryCount == 0 ? "" : String.valueOf(retryCount));
		label = new Label(composite, SWT.NONE);
		label.setText(strings[38]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		reportPathText = new Text(composite, SWT.BORDER);
		reportPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		reportPathText.setText(reportPath);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[32]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		templatePathText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		templatePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		templatePathText.setText(templatePath);
		return composite;
	}

	/**
	 * Builds the masked working-directory field and a cache check box; the check box's label,
	 * state and availability depend on the license edition and the database connection.
	 */
	private Composite createSecurityTab(Composite folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		composite.setData(strings[163], strings[158]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator separator = new TitledSeparator(composite, SWT.NONE);
		separator.setText(strings[164]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_24X24));
		separator.setSize(60, 800);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator.setLayoutData(gridData);
		Label label = new Label(composite, SWT.NONE);
		label.setText(strings[160]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		workingDirText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		workingDirText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		workingDirText.setText(workingDir);
		workingDirText.addKeyListener(new SearchKeyListener(this));
		// For TRIAL and BASIC editions, a colored banner holding a notice label goes between the
		// field and the check box.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL) || LicenseManager.getEdition().equals(LicenseType.BASIC)) {
			Composite versionComposite = new Composite(composite, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
			gridData.heightHint = 40;
			gridData.verticalIndent = 20;
			versionComposite.setLayoutData(gridData);
			versionComposite.setLayout(new GridLayout(1, false));
			versionComposite.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label versionLabel = new Label(versionComposite, SWT.NONE);
			versionLabel.setText(strings[165]);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
			gridData.horizontalIndent = 20;
			versionLabel.setLayoutData(gridData);
			versionLabel.setData(strings[166], strings[161]);
		}
		cacheEnabledButton = new Button(composite, SWT.CHECK);
		// The check box text is chosen from the connection state at the moment the tab is built.
		if (DBUtil.isConnected()) {
			cacheEnabledButton.setText(strings[162]);
		} else
			cacheEnabledButton.setText(strings[159]);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData.horizontalIndent = 30;
		gridData.heightHint = 50;
		gridData.horizontalSpan = 2;
		cacheEnabledButton.setLayoutData(gridData);
		// Shown checked only when the saved flag is set and a database connection exists. Without
		// a connection it appears unchecked, and buttonPressed then stores false.
		cacheEnabledButton.setSelection(cacheEnabled && DBUtil.isConnected());
		// Enabled only when all three hold: the working directory in the snapshot is non-empty, a
		// database connection exists, and the edition is neither TRIAL nor BASIC. This check runs
		// once, so later typing in the field does not change it here.
		cacheEnabledButton.setEnabled((workingDir != null && workingDir.length() > 0) && DBUtil.isConnected() && !LicenseManager.getEdition().equals(LicenseType.TRIAL) && !LicenseManager.getEdition().equals(LicenseType.BASIC));
		return composite;
	}

	/**
	 * Builds the database section, with fields and buttons enabled according to license edition
	 * and connection state, followed by a limits section of four numeric fields.
	 */
	private Composite createDatabaseTab(Composite folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout grid = new GridLayout(2, false);
		grid.verticalSpacing = 20;
		composite.setLayout(grid);
		composite.setData(strings[111], strings[102]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator separator = new TitledSeparator(composite, SWT.NONE);
		separator.setText(strings[122]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		separator.setSize(60, 800);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator.setLayoutData(gridData);
		// Banner for editions without database features
		if (!(LicenseManager.getEdition().equals(LicenseType.ENTERPRISE) || LicenseManager.getEdition().equals(LicenseType.CONSULTANT) || LicenseManager.getEdition().equals(LicenseType.ADVANCED) || LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))) {
			Composite versionComposite = new Composite(composite, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
			gridData.heightHint = 40;
			versionComposite.setLayoutData(gridData);
			versionComposite.setLayout(new GridLayout(1, false));
			versionComposite.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label versionLabel = new Label(versionComposite, SWT.NONE);
			versionLabel.setText(strings[113]);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
			gridData.horizontalIndent = 20;
			versionLabel.setLayoutData(gridData);
			versionLabel.setData(strings[114], strings[108]);
		}
		Label label = new Label(composite, SWT.NONE);
		label.setText(strings[119]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		logLevelCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		logLevelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		logLevelCombo.add(strings[128]);
		logLevelCombo.add(strings[124]);
		logLevelCombo.add(strings[121]);
		logLevelCombo.add(strings[105]);
		logLevelCombo.add(strings[125]);
		logLevelCombo.add(strings[115]);
		logLevelCombo.add(strings[106]);
		logLevelCombo.add(strings[103]);
		logLevelCombo.addSelectionListener(new ComboSelectionListener(this));
		// logLevel is used as an index into the eight items. The listener is added before select,
		// but select() sends no Selection event, so the listener does not run here.
		logLevelCombo.select(logLevel);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[127]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		configNameText = new Text(composite, SWT.BORDER);
		configNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		configNameText.setText(configName);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[117]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		configPathText = new Text(composite, SWT.BORDER);
		configPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		configPathText.setText(configPath);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[109]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		backupHostText = new Text(composite, SWT.BORDER);
		backupHostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		backupHostText.setText(backupHost);
		// The two backup fields start enabled only when an item other than the first is selected;
		// the check reads the index that select() has just set.
		backupHostText.setEnabled(logLevelCombo.getSelectionIndex() > 0);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[120]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		backupUserText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		backupUserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		backupUserText.setText(backupUser);
		backupUserText.setEnabled(logLevelCombo.getSelectionIndex() > 0);
		Composite buttonPanel = new Composite(composite, SWT.NONE);
		buttonPanel.setLayout(new GridLayout(4, false));
		gridData = new GridData();
		gridData.horizontalIndent = 25;
		gridData.horizontalSpan = 2;
		buttonPanel.setLayoutData(gridData);
		Button connectionButton = new Button(buttonPanel, SWT.PUSH);
		connectionButton.setText(strings[118]);
		connectionButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		connectionButton.addSelectionListener(new ChoiceSelectionListener(this));
		Button shareButton = new Button(buttonPanel, SWT.PUSH);
		shareButton.setText(strings[129]);
		shareButton.addSelectionListener(new SaveSelectionListener(this));
		// Share and import depend on the connection at build time, while export is enabled
		// regardless.
		shareButton.setEnabled(DBUtil.isConnected());
		Button importButton = new Button(buttonPanel, SWT.PUSH);
		importButton.setText(strings[110]);
		importButton.addSelectionListener(new ImportSelectionListener(this));
		importButton.setEnabled(DBUtil.isConnected());
		Button exportButton = new Button(buttonPanel, SWT.PUSH);
		exportButton.setText(strings[112]);
		exportButton.addSelectionListener(new ExportSelectionListener(this));
		// Editions other than ADVANCED, ENTERPRISE, CONSULTANT and SCAN_AGENT get the level combo,
		// config path and both backup fields disabled. This runs after the enabling above, so for
		// those editions it overrides it.
		if (!(LicenseManager.getEdition().equals(LicenseType.ADVANCED) || LicenseManager.getEdition().equals(LicenseType.ENTERPRISE) || LicenseManager.getEdition().equals(LicenseType.CONSULTANT) || LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))) {
			logLevelCombo.setEnabled(false);
			configPathText.setEnabled(false);
			backupHostText.setEnabled(false);
			backupUserText.setEnabled(false);
		}
		TitledSeparator separator1 = new TitledSeparator(composite, SWT.NONE);
		separator1.setText(strings[126]);
		separator1.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		separator1.setSize(60, 800);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator1.setLayoutData(gridData);
		// levelMin sits in its own three-column panel so that an info button can follow its field.
		// The other three limits go straight into the two-column grid with the same 190-pixel
		// label width.
		Composite limitsPanel = new Composite(composite, SWT.NONE);
		limitsPanel.setLayout(new GridLayout(3, false));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		limitsPanel.setLayoutData(gridData);
		label = new Label(limitsPanel, SWT.NONE);
		label.setText(strings[116]);
		gridData = new GridData();
		gridData.widthHint = 190;
		gridData.horizontalIndent = 25;
		label.setLayoutData(gridData);
		levelMinText = new Text(limitsPanel, SWT.BORDER);
		levelMinText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Integer.toString shows 0 as "0", unlike the retry and timeout fields, so a zero left
		// unchanged parses as 0 on OK rather than being replaced by the default of 1000.
		levelMinText.setText(Integer.toString(levelMin));
		Button infoButton = new Button(limitsPanel, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new AboutSelectionListener(this));
		label = new Label(composite, SWT.NONE);
		label.setText(strings[107]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.widthHint = 190;
		label.setLayoutData(gridData);
		levelMaxText = new Text(composite, SWT.BORDER);
		levelMaxText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		levelMaxText.setText(Integer.toString(levelMax));
		label = new Label(composite, SWT.NONE);
		label.setText(strings[123]);
		gridData = new GridData();
		gridData.widthHint = 190;
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		depthLimitText = new Text(composite, SWT.BORDER);
		depthLimitText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		depthLimitText.setText(Integer.toString(depthLimit));
		label = new Label(composite, SWT.NONE);
		label.setText(strings[104]);
		gridData = new GridData();
		gridData.widthHint = 190;
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		batchSizeText = new Text(composite, SWT.BORDER);
		batchSizeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		batchSizeText.setText(Integer.toString(batchSize));
		return composite;
	}

	/**
	 * Builds the advanced tab in sections: text fields with two check boxes, the scan check boxes,
	 * the scan root, a twelve-column row of report controls, and a six-column row of locale
	 * controls.
	 */
	private Composite createAdvancedTab(Composite folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		composite.setData(strings[148], strings[150]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator separator = new TitledSeparator(composite, SWT.NONE);
		separator.setText(strings[137]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		separator.setSize(60, 800);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 10;
		separator.setLayoutData(gridData);
		Label label = new Label(composite, SWT.NONE);
		label.setText(strings[145]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		scanFilterText = new Text(composite, SWT.BORDER);
		scanFilterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		scanFilterText.setText(scanFilter);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[151]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		exportNameText = new Text(composite, SWT.BORDER);
		exportNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		exportNameText.setText(exportName);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[155]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		exportPathText = new Text(composite, SWT.BORDER);
		exportPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		exportPathText.setText(exportPath);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[140]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		importPathText = new Text(composite, SWT.BORDER);
		importPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		importPathText.setText(importPath);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[132]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		importNameText = new Text(composite, SWT.BORDER);
		importNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		importNameText.setText(importName);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[147]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		cipherNameText = new Text(composite, SWT.BORDER);
		cipherNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cipherNameText.setText(cipherName);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[146]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		keyAliasText = new Text(composite, SWT.BORDER);
		keyAliasText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		keyAliasText.setText(keyAlias);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[149]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		sourceUrlText = new Text(composite, SWT.BORDER);
		sourceUrlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sourceUrlText.setText(sourceUrl);
		logEnabledButton = new Button(composite, SWT.CHECK);
		logEnabledButton.setText(strings[139]); 
		gridData =new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 10;
		logEnabledButton.setLayoutData(gridData);
		logEnabledButton.setSelection(logEnabled);
		strictModeButton = new Button(composite, SWT.CHECK);
		strictModeButton.setText(strings[153]);
		gridData =new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 5;
		strictModeButton.setLayoutData(gridData);
		strictModeButton.setSelection(strictMode);
		TitledSeparator separator_1 = new TitledSeparator(composite, SWT.NONE);
		separator_1.setText(strings[154]);
		separator_1.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		separator_1.setSize(60, 800);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 15;
		separator_1.setLayoutData(gridData);
		fullScanButton = new Button(composite, SWT.CHECK);
		fullScanButton.setText(strings[144]);
		gridData =new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 10;
		fullScanButton.setLayoutData(gridData);
		fullScanButton.setSelection(fullScan);
		// Only the full-scan check box gets a selection listener; it receives this dialog.
		fullScanButton.addSelectionListener(new CheckboxSelectionListener(this));
		quickScanButton = new Button(composite, SWT.CHECK);
		quickScanButton.setText(strings[142]);
		gridData =new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 5;
		quickScanButton.setLayoutData(gridData);
		quickScanButton.setSelection(quickScan);
		TitledSeparator separator_2 = new TitledSeparator(composite, SWT.NONE);
		separator_2.setText(strings[141]);
		separator_2.setImage(ImageCache.getInstance().getImage(ImageKey.ANALYZE_24X24));
		separator_2.setSize(60, 800);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 15;
		separator_2.setLayoutData(gridData);
		label = new Label(composite, SWT.NONE);
		label.setText(strings[157]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		scanRootText = new Text(composite, SWT.BORDER);
		scanRootText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		scanRootText.setText(scanRoot);
		TitledSeparator separator_3 = new TitledSeparator(composite, SWT.NONE);
		separator_3.setText(strings[131]);
		separator_3.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_24X24));
		separator_3.setSize(60, 800);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = 15;
		separator_3.setLayoutData(gridData);
		Composite settingsPanel = new Composite(composite, SWT.NONE);
		// The twelve columns hold exactly one row: a label, two buttons, four label-and-field
		// pairs for thread count, queue size, cache size and page size, then the info button; 3 +
		// 8 + 1 = 12.
		settingsPanel.setLayout(new GridLayout(12, false));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		settingsPanel.setLayoutData(gridData);
		label = new Label(settingsPanel, SWT.NONE);
		label.setText(strings[130]);
		gridData = new GridData();
		gridData.widthHint = 160;
		gridData.horizontalIndent = 25;
		label.setLayoutData(gridData);
		Button logButton = new Button(settingsPanel, SWT.PUSH);
		logButton.setText(strings[135]);
		// This listener receives the tab folder as well as the dialog.
		logButton.addSelectionListener(new ImageFileSelectListener(this, folder));
		Button clearButton = new Button(settingsPanel, SWT.PUSH);
		clearButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		clearButton.addSelectionListener(new ClearImageListener(this));
		label = new Label(settingsPanel, SWT.NONE);
		label.setText(strings[152]);
		threadCountText = new Text(settingsPanel, SWT.BORDER);
		threadCountText.setText(String.valueOf(threadCount));
		gridData = new GridData();
		gridData.widthHint = 30;
		threadCountText.setLayoutData(gridData);
		// Thread count and queue size each get a focus listener that receives this dialog; the
		// cache and page size fields get none.
		threadCountText.addFocusListener(new ForwardConversionFocusListener(this));
		label = new Label(settingsPanel, SWT.NONE);
		label.setText(strings[138]);
		queueSizeText = new Text(settingsPanel, SWT.BORDER);
		queueSizeText.setText(String.valueOf(queueSize));
		gridData = new GridData();
		gridData.widthHint = 30;
		queueSizeText.setLayoutData(gridData);
		queueSizeText.addFocusListener(new ReverseConversionFocusListener(this));
		label = new Label(settingsPanel, SWT.NONE);
		label.setText(strings[136]);
		cacheSizeText = new Text(settingsPanel, SWT.BORDER);
		cacheSizeText.setText(String.valueOf(cacheSize));
		gridData = new GridData();
		gridData.widthHint = 30;
		cacheSizeText.setLayoutData(gridData);
		label = new Label(settingsPanel, SWT.NONE);
		label.setText(strings[143]);
		pageSizeText = new Text(settingsPanel, SWT.BORDER);
		pageSizeText.setText(String.valueOf(pageSize));
		gridData = new GridData();
		gridData.widthHint = 30;
		pageSizeText.setLayoutData(gridData);
		Button infoButton = new Button(settingsPanel, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new InfoDialogListener(this));
		// Spanning all twelve columns puts this label on its own row below the controls, indented
		// by 190 pixels.
		filterTextLabel = new Label(settingsPanel, SWT.NONE);
		filterTextLabel.setText(filterText);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 12, 1);
		gridData.horizontalIndent = 190;
		filterTextLabel.setLayoutData(gridData);
		Composite localePanel = new Composite(composite, SWT.NONE);
		// Six columns keep the locale label and field, the revision label and field, the info
		// button and the compressed check box on one row.
		localePanel.setLayout(new GridLayout(6, false));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		localePanel.setLayoutData(gridData);
		label = new Label(localePanel, SWT.NONE);
		label.setText(strings[133]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		localeText = new Text(localePanel, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 30;
		localeText.setLayoutData(gridData);
		localeText.setText(locale);
		label = new Label(localePanel, SWT.NONE);
		label.setText(strings[134]);
		gridData =new GridData();
		gridData.horizontalIndent = 30;
		label.setLayoutData(gridData);
		revisionText = new Text(localePanel, SWT.BORDER);
		gridData =new GridData();
		gridData.widthHint = 30;
		revisionText.setLayoutData(gridData);
		// Revision shows as a number even when it is 0; on OK an empty field falls back to 0.
		revisionText.setText(String.valueOf(revision));
		infoButton = new Button(localePanel, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new InfoDialogSelectionListener(this));
		compressedButton = new Button(localePanel, SWT.CHECK);
		compressedButton.setText(strings[156]);
		gridData =new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 5;
		compressedButton.setLayoutData(gridData);
		compressedButton.setSelection(compressed);
		return composite;
	}

	/**
	 * Returns the bar built by the base class unchanged.
	 */
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		return buttonBar;
	}

	
	/**
	 * On OK, first offers to save an entry in progress, then parses the numeric fields, then
	 * copies every widget value into the fields before the base class handles the button. Any
	 * other button goes straight to the base class. Returning early keeps the dialog open.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK) {
			// A connection entry is still being edited: offer to store it first
			if (editing || (selectedAccount != null && selectedAccount.getEdited())) {
				// If the user declines, the entry in progress stays unsaved and closing continues.
				// If the user confirms and save() rejects the form, the dialog stays open.
				if (MessageDialog.openConfirm(getShell(), strings[60], strings[50])) {
					if (!save())
						return;
				}
			}
			// The numeric fields are parsed in turn, and processing stops at the first failure,
			// but fields parsed before it keep their new values. For example, with retry set to 3
			// and timeout set to abc, retryCount becomes 3, an error is shown and the method
			// returns.
			retryCount = parseIntOrDefault(retryCountText.getText(), strings[55], 0);
			// A typed negative value such as -2 also stops here, without any message, because
			// parseIntOrDefault returns it unchanged.
			if (retryCount < 0)
				return;
			timeout = parseIntOrDefault(timeoutCombo.getText(), strings[51], 0);
			if (timeout < 0)
				return;
			// The limit fields use non-zero defaults only when the field is empty: an empty
			// minimum becomes 1000 and an empty maximum becomes 5000.
			levelMin = parseIntOrDefault(levelMinText.getText(), strings[53], 1000);
			if (levelMin < 0)
				return;
			levelMax = parseIntOrDefault(levelMaxText.getText(), strings[59], 5000);
			if (levelMax < 0)
				return;
			depthLimit = parseIntOrDefault(depthLimitText.getText(), strings[49], 1000);
			if (depthLimit < 0)
				return;
			batchSize = parseIntOrDefault(batchSizeText.getText(), strings[57], 1000);
			if (batchSize < 0)
				return;
			threadCount = parseIntOrDefault(threadCountText.getText(), strings[58], 0);
			if (threadCount < 0)
				return;
			queueSize = parseIntOrDefault(queueSizeText.getText(), strings[56], 0);
			if (queueSize < 0)
				return;
			cacheSize = parseIntOrDefault(cacheSizeText.getText(), strings[54], 0);
			if (cacheSize < 0)
				return;
			pageSize = parseIntOrDefault(pageSizeText.getText(), strings[52], 0);
			if (pageSize < 0)
				return;
			revision = parseIntOrDefault(revisionText.getText(), strings[61], 0);
			if (revision < 0)
				return;
			// Only the third radio button keeps the typed preference. With either of the other two
			// selected, the field is cleared before it is read, so userPreference ends up empty.
			if (enabledButton.getSelection() || fallbackButton.getSelection())
				userPreferenceText.setText("");
			userPreference = userPreferenceText.getText();
			userName = userNameText.getText();
			templatePath = templatePathText.getText();
			active = enabledButton.getSelection();
			reportPath = reportPathText.getText();
			// Stored as the selected index, matching how createServerTab restores it with
			// select().
			pollInterval = pollIntervalCombo.getSelectionIndex();
			serverUrl = serverUrlText.getText();
			backupPath = backupPathText.getText();
			logPath = logPathText.getText();
			autoStart = autoStartButton.getSelection();
			emailBody = emailBodyText.getText();
			emailSignature = emailSignatureText.getText();
			emailSubject = emailSubjectText.getText();
			emailTemplate = emailTemplateText.getText();
			workingDir = workingDirText.getText();
			cacheEnabled = cacheEnabledButton.getSelection();
			scanRoot = scanRootText.getText();
			scanFilter = scanFilterText.getText();
			exportName = exportNameText.getText();
			exportPath = exportPathText.getText();
			importPath = importPathText.getText();
			importName = importNameText.getText();
			cipherName = cipherNameText.getText();
			keyAlias = keyAliasText.getText();
			sourceUrl = sourceUrlText.getText();
			strictMode = strictModeButton.getSelection();
			logEnabled = logEnabledButton.getSelection();
			logLevel = logLevelCombo.getSelectionIndex();
			configName = configNameText.getText();
			configPath = configPathText.getText();
			backupHost = backupHostText.getText();
			backupUser = backupUserText.getText();
			fullScan = fullScanButton.getSelection();
			quickScan = quickScanButton.getSelection();
			// Read from a label, so it holds whatever text was last placed there.
			filterText = filterTextLabel.getText();
			locale = localeText.getText();
			compressed = compressedButton.getSelection();
			// Every field is filled before the base class handles OK, so the getters return the
			// edited values after the widgets are disposed.
			super.buttonPressed(buttonId);
		}
		else
			super.buttonPressed(buttonId);
	}

	/**
	 * Writes the form into the given entry. The port is parsed first, so a non-numeric port throws
	 * NumberFormatException before anything else changes. save() catches that exception, and
	 * access$7 passes it on to its caller.
	 */
	private void applyToAccount(ScanSettings system) throws NumberFormatException {
		system.setSequence(Integer.parseInt(port.getText()));
		system.setTitle(accountName.getText());
		system.setSubtitle(domain.getText());
		system.setSummary(passwordText.getText());
		// The visible flag is true exactly when the password field is empty.
		system.setVisible(passwordText.getText().isEmpty());
		// Combo indices map by position onto the enum constants: index 0 stands for the first
		// constant of EncryptionMode and of AuthMode.
		system.setPolicy(EncryptionMode.values()[encryptionCombo.getSelectionIndex()]);
		system.setPhase(AuthMode.values()[authModeCombo.getSelectionIndex()]);
		system.setHint(hostText.getText());
		// When an entry is selected, its option values are copied into currentAccount rather than
		// into the argument.
		if (selectedAccount != null) {
			currentAccount.setEnabled(selectedAccount.getOptionOne());
			currentAccount.setReadonly(selectedAccount.getOptionTwo());
			currentAccount.setHidden(selectedAccount.getOptionThree());
			currentAccount.setSource(selectedAccount.getHost());
			currentAccount.setVerified(selectedAccount.getUseGssapi());
			currentAccount.setTarget(selectedAccount.getUser());
			currentAccount.setComment(selectedAccount.getPassword());
		}
	}

	/**
	 * Returns the entry form to its empty state, with a fresh currentAccount and no selected or
	 * in-progress entry.
	 */
	final void resetForm() {
		accountName.setText("");
		domain.setText("");
		port.setText("");
		passwordText.setText("");
		encryptionCombo.select(0);
		authModeCombo.select(0);
		// select() sends no Selection event, so the listeners on the mode combo are notified by
		// hand so that they react to the switch back to the first mode.
		authModeCombo.notifyListeners(SWT.Selection, new Event());
		hostText.setText("");
		// A new object, so later edits no longer write into the object the form was using.
		currentAccount = new ScanSettings();
		applyButton.setEnabled(false);
		selectedAccount = null;
		editing = false;
	}

	/**
	 * Validates the form and writes it into currentAccount. It returns false after showing an
	 * error dialog, and true after resetting the form and refreshing the table. The checks run in
	 * a fixed order: duplicate name, host, port parsing, then required fields.
	 */
	public boolean save() {
		for (ScanSettings account : accounts) {
			// Names are compared ignoring case, so Main and MAIN collide. The entry that is
			// identical to currentAccount is skipped, which lets an edited entry keep its own
			// name.
			if (account.getTitle().equalsIgnoreCase(accountName.getText())) {
				if (account != currentAccount) {
					MessageDialog.openError(null, strings[46], strings[45] + accountName.getText() + strings[48]);
					return false;
				}
			}
		}
		if (hostText.getText().indexOf("") == -1 && hostText.getText().indexOf("") == -1 && hostText.getText().indexOf("") == -1) {
			MessageDialog.openError(null, strings[43], strings[42]);
			return false;
		}
		try {
			// applyToAccount runs before the required-field checks, so currentAccount is already
			// updated even when a later check fails.
			applyToAccount(currentAccount);
		}
		catch (NumberFormatException nfe) {
			MessageDialog.openError(null, strings[44], strings[41]);
			return false;
		}
		if (accountName.getText().length() == 0) {
			MessageDialog.openError(null, strings[47], strings[40]);
			return false;
		}
		if (domain.getText().length() == 0) {
			MessageDialog.openError(null, strings[47], strings[40]);
			return false;
		}
		if (port.getText().length() == 0) {
			MessageDialog.openError(null, strings[47], strings[40]);
			return false;
		}
		// The host may stay empty only when the auth mode is GSSAPI, which is read from
		// currentAccount after applyToAccount has set it.
		if (hostText.getText().length() == 0 && !currentAccount.getPhase().equals(AuthMode.GSSAPI)) {
			MessageDialog.openError(null, strings[47], strings[40]);
			return false;
		}
		// The form is reset first and the table refreshed after, so the table is redrawn from the
		// updated list.
		resetForm();
		accountViewer.refresh();
		return true;
	}

	/**
	 * Fills the domain combo from AppInfo.getDomains under a wait cursor and selects the first
	 * item if there is one.
	 */
	private void loadDomains() {
		try {
			ApplicationUtil.setWaitCursor();
			List<String> domainList = AppInfo.getDomains();
			domain.removeAll();
			for (String domainName : domainList) {
				domain.add(domainName);
			}
			if (domain.getItemCount() > 0) {
				domain.select(0);
			}
		}
		catch (Throwable t) {
			LOG.error(strings[101], t);
		}
		finally {
			// The finally block restores the arrow cursor on both the success and the failure
			// path.
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * Returns defaultValue for empty input, the parsed value for a valid integer, or -1 after
	 * showing an error dialog that includes message. Examples: "" with default 1000 gives 1000,
	 * "42" gives 42, and "4x" or " 42" gives -1, since Integer.parseInt rejects spaces. A typed
	 * negative number comes back unchanged, and callers also treat it as a failure.
	 */
	private int parseIntOrDefault(String input, String message, int defaultValue) {
		try {
			if (input.length() > 0) {
				defaultValue = Integer.parseInt(input);
			}
			return defaultValue;
		}
		catch (NumberFormatException nfe) {
			MessageDialog.openError(getShell(), strings[168], strings[167] + message + "");
		}
		return -1;
	}

	/**
	 * Returns the list the table shows, not a copy; changes made through it appear after
	 * accountViewer.refresh().
	 */
	public List<ScanSettings> getAccounts() {
		return accounts;
	}

	public String getUserPreference() {
		return userPreference;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Returns verbose, which only the constructor sets.
	 */
	public boolean isAutoScan() {
		return verbose;
	}

	/**
	 * Returns workingDir, read on OK from the masked field on the security tab.
	 */
	public String getLogFile() {
		return workingDir;
	}

	/**
	 * Returns cacheEnabled, the state of the cache check box stored on OK.
	 */
	public boolean isVerbose() {
		return cacheEnabled;
	}

	public String getReportPath() {
		return reportPath;
	}

	/**
	 * Changes only the field: the text field keeps its contents, and a later OK overwrites this
	 * value from reportPathText.
	 */
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	/**
	 * Changes only the field; a later OK overwrites it from templatePathText.
	 */
	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	/**
	 * Returns scanRoot, which OK fills from scanRootText.
	 */
	public String getSmtpHost() {
		return scanRoot;
	}

	/**
	 * Changes only the field; a later OK overwrites it from scanRootText.
	 */
	public void setSmtpHost(String scanRoot) {
		this.scanRoot = scanRoot;
	}

	/**
	 * Returns scanFilter, which OK fills from scanFilterText.
	 */
	public String getSmtpPort() {
		return scanFilter;
	}

	public String getSmtpUser() {
		return exportName;
	}

	public String getSmtpPassword() {
		return exportPath;
	}

	public String getImportPath() {
		return importPath;
	}

	public String getImportName() {
		return importName;
	}

	public String getCipherName() {
		return cipherName;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public String getConfigName() {
		return configName;
	}

	public String getBackupHost() {
		return backupHost;
	}

	public String getBackupUser() {
		return backupUser;
	}

	public String getConfigPath() {
		return configPath;
	}

	/**
	 * An item index, or -1 if the combo had no selection when OK was pressed.
	 */
	public int getLogLevel() {
		return logLevel;
	}

	public String getUserName() {
		return userName;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * An item index, or -1 if the combo had no selection when OK was pressed.
	 */
	public int getPollInterval() {
		return pollInterval;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public String getEmailSignature() {
		return emailSignature;
	}

	public String getLogPath() {
		return logPath;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public String getEmailTemplate() {
		return emailTemplate;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public int getLevelMin() {
		return levelMin;
	}

	/**
	 * Changes only the field; a later OK parses levelMinText again and overwrites it.
	 */
	public void setLevelMin(int levelMin) {
		this.levelMin = levelMin;
	}

	public int getLevelMax() {
		return levelMax;
	}

	/**
	 * Changes only the field; a later OK parses levelMaxText again and overwrites it.
	 */
	public void setLevelMax(int levelMax) {
		this.levelMax = levelMax;
	}

	public int getDepthLimit() {
		return depthLimit;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isFullScan() {
		return fullScan;
	}

	public boolean isQuickScan() {
		return quickScan;
	}

	public String getFilterText() {
		return filterText;
	}

	public String getFilterPattern() {
		return filterPattern;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getLocale() {
		return locale;
	}

	public int getRevision() {
		return revision;
	}

	public boolean isCompressed() {
		return compressed;
	}

	/**
	 * Static entry point that lets other classes apply the form to an entry through the private
	 * applyToAccount; the NumberFormatException from a non-numeric port passes through to the
	 * caller.
	 */
	static void access$7(SettingsDialog dialog, ScanSettings account) throws NumberFormatException {
		dialog.applyToAccount(account);
	}
	/**
	 * All 169 entries, indices 0 to 168, are computed once when the class is initialized, each
	 * literal passing through toXorChars and then decodeXor. Code refers to them only by index, so
	 * reordering, inserting or removing an entry shifts every index after it.
	 */
	private static final String[] strings = {
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
		decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")) };
	/**
	 * Converts a literal into a char array that decodeXor changes in place. A one-character
	 * literal first gets an extra XOR with 0x44, so together with decodeXor's first key of 0x3A
	 * its net mask is 0x44 ^ 0x3A = 0x7E. Literals of any other length pass through unchanged.
	 */
	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length == 1)
			arr[0] ^= 0x44;
		return arr;
	}

	// XOR each character with a key that cycles over five values
	private static String decodeXor(char[] arr) {
		// The key depends only on the position modulo 5: index 7 uses 7 % 5 = 2 and so 0x19, while
		// index 9 uses the default 0x44. The array is changed in place.
		for (int i = 0, len = arr.length; i < len; i++) {
			arr[i] ^= switch (i % 5) {
				case 0 -> 0x3A;
				case 1 -> 0x3B;
				case 2 -> 0x19;
				case 3 -> 0x06;
				default -> 0x44;
			};
		}
		// intern returns the pooled instance, so equal results across the table share one String
		// object.
		return new String(arr).intern();
	}
}
