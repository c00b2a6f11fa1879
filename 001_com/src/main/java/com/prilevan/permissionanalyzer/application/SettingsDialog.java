/*
 * Builds a modal, resizable settings dialog with six tabs covering connection accounts, updates,
 * server and e-mail, access, database and advanced options, and hands the chosen values back
 * through getters. The constructor copies every value from the PermissionSettings singleton into
 * plain fields. The createXxxTab methods then build the widgets and fill them from those fields.
 * When OK is pressed, buttonPressed parses and validates the numeric fields and copies every
 * widget back into the fields before the dialog closes, so callers read the getters afterwards.
 * The account tab has its own edit cycle: fillAccount, resetForm and validateAndSave move the
 * form's contents into the current ScanSettings entry and clear the form again. All visible
 * captions come from the static labels array, whose entries are produced at class load by the XOR
 * routines at the end of the class.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapServiceImpl;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Allows the settings to be set
 */
public class SettingsDialog extends AbstractInfoDialog {

	/**
	 * Shared by all instances; in this class only loadHostNames writes to it, when the host lookup
	 * fails.
	 */
	static Logger logger = LoggerFactory.getLogger(SettingsDialog.class.getName());

	// global constants
	private static final String[] labels = {decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
			decodeString(""), decodeString("")
	};

	// global variables
	List<ScanSettings> accounts = new ArrayList<ScanSettings>();
	/**
	 * The entry the account form is editing, created empty and replaced by a fresh instance on
	 * every resetForm. validateAndSave compares list entries against it by identity, so the entry
	 * under edit never counts as a duplicate of itself.
	 */
	ScanSettings currentAccount = new ScanSettings();
	/**
	 * Account-form widgets; fillAccount reads them and resetForm clears them.
	 */
	Text nameText;
	/**
	 * hostCombo is filled by loadHostNames; portCombo is editable and must hold an integer when
	 * the account is saved, because fillAccount parses it.
	 */
	Combo hostCombo, portCombo;
	Text commentText, passwordText;
	 
	/**
	 * Update-tab widgets; buttonPressed reads them back on OK.
	 */
	private Text keyPathText;
	private Text timeoutText;
	private Text proxyUserText;
	private Text proxyPasswordText;

	/**
	 * Both are read-only combos whose selection index is mapped directly onto enum positions in
	 * fillAccount, so their items must stay in the same order as ScanMode and AuthMethod.
	 */
	Combo encryptionCombo, authMethodCombo;
	/**
	 * Shows the accounts list through ArrayContentProvider; validateAndSave refreshes it after a
	 * successful save.
	 */
	TableViewer accountViewer;
	/**
	 * applyButton starts disabled and resetForm disables it again; editButton starts hidden and
	 * gets its listener in createAccountTab.
	 */
	Button applyButton, editButton;
	/**
	 * Extra account options from a ConnectionDialog. When set, fillAccount copies its flags into
	 * currentAccount, and its getModified result makes OK ask for confirmation. resetForm sets it
	 * back to null.
	 */
	ConnectionDialog selectedAccount;

	/**
	 * Dirty flag for the account form. buttonPressed checks it to decide whether to offer saving
	 * the pending entry; createAccountTab and resetForm clear it after they change widgets
	 * programmatically.
	 */
	boolean modified;
	
	// update tab variables
	private String keyPath;
	/**
	 * Zero means "not set": it is shown as an empty field, and an empty field parses back to zero
	 * on OK.
	 */
	private int timeout;
	private String proxyUser;
	private String proxyPassword;
	/**
	 * Selects the first radio button of the update tab; on OK it is re-read from that button
	 * alone.
	 */
	private boolean useDefault;
	/**
	 * The first two update radio buttons. When either one is selected on OK, the key path text is
	 * cleared, so keyPath is saved empty.
	 */
	Button useDefaultButton, useDefaultCheck;

	// server tab variables
	Text serverHostText;
	/**
	 * Editable, so the user can type any number; on OK its text must parse as an int or be empty,
	 * which gives 0.
	 */
	Combo versionCombo;
	Text serverUrlText;
	Text serverPasswordText;
	Text serverPathText;
	/**
	 * Read-only; its selection index is stored as logLevel on OK.
	 */
	Combo logLevelCombo;
	private Button useSslButton;
	private Text emailBodyText, emailSignatureText;
	private Text emailSubjectText;
	private Text emailRecipientsText;

	// access tab variables
	private String serverHost, serverUrl, serverPassword, serverPath, licenseKey;
	private String emailBody, emailSignature, emailSubject, emailRecipients;
	/**
	 * Set only in the constructor; no widget in this dialog writes it, so isDebugMode returns the
	 * loaded value.
	 */
	private boolean debugMode, useSsl;
	/**
	 * version round-trips like timeout (0 is shown blank). logLevel is a combo index, not a parsed
	 * number.
	 */
	private int version, logLevel;
	Text licenseKeyText;
	Button scanOnStartButton;
	/**
	 * Saved from the checkbox, which createAccessTab only enables under licence and database
	 * conditions.
	 */
	boolean scanOnStart;

	// database tab variables
	private String databaseHost, databaseUser, databaseSchema, databaseSecret;
	/**
	 * Read-only with eight items; its index is stored as databaseType and also decides whether the
	 * schema and secret fields are enabled.
	 */
	Combo databaseTypeCombo;
	Text databaseHostText, databaseUserText, databaseSchemaText, databaseSecretText;
	private Text maxRowsText, maxRecordsText, maxItemsText, maxEntriesText;
	/**
	 * The four limits are shown as plain numbers. On OK an empty field falls back to a fixed
	 * default, which differs per field.
	 */
	private int databaseType, maxRows, maxRecords, maxItems, maxEntries;

	// advanced tab variables
	private String dnsServer, dnsPrimary, dnsSecondary;
	private Text dnsServerText, dnsPrimaryText, dnsSecondaryText;
	private String smtpHost, smtpPort, smtpUser, smtpPassword, dbPath;
	private Text smtpHostText, smtpPortText, smtpUserText, smtpPasswordText, dbPathText;
	Button enableAclButton, enableAnalysisButton;
	/**
	 * Plain copies of checkbox states, loaded in the constructor and re-read on OK.
	 */
	private boolean sendDeletedLogs, sendUpdates, enableAcl, enableAnalysis;
	private Button sendDeletedLogsButton, sendUpdatesButton;
	private Text analysisNoteText;
	private String analysisNote;

	/**
	 * Constructor
	 * 
	 * @param parentShell the parent shell
	 */
	public SettingsDialog(Shell parentShell) {
		// The parent shell becomes the owner of this modal dialog.
		super(parentShell);
		// APPLICATION_MODAL blocks the rest of the application while the dialog is open; MAX and
		// RESIZE let the fixed starting size set in configureShell be changed.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);

		// load the permission settings
		PermissionSettings settings = PermissionSettings.getInstance();

		// 1st tab connection account settings
		List<ScanSettings> list = new ArrayList<ScanSettings>();
		// Copying into a new ArrayList means adding or removing rows here does not change the list
		// held by the settings; the ScanSettings objects themselves are shared, not copied.
		list.addAll(settings.getEntries());
		accounts = list;

		// 2nd tab update settings
		keyPath = nullToEmpty(settings.getProfileName());
		// The settings getters are paired with dialog fields by position, not by name; the same
		// pairing has to be kept wherever these values are written back, or values land in the
		// wrong setting.
		timeout = settings.getPort();
		proxyUser = nullToEmpty(settings.getHost());
		proxyPassword = nullToEmpty(settings.getUser());
		useDefault = settings.isEnabledFlag();

		// 3rd tab server settings
		serverHost = nullToEmpty(settings.getHostAddress());
		// Both ints go straight into widgets: version as text, and logLevel as a combo index
		// passed to select.
		version = settings.getTimeout();
		logLevel = settings.getMaxRetries();
		serverUrl = nullToEmpty(settings.getRealm());
		serverPassword = nullToEmpty(settings.getIdentity());
		serverPath = nullToEmpty(settings.getPassword());
		useSsl = settings.isVerboseEnabled();
		emailBody = nullToEmpty(settings.getSecret());
		emailSignature = nullToEmpty(settings.getAddress());
		emailSubject = nullToEmpty(settings.getSignature());
		emailRecipients = nullToEmpty(settings.getHash());

		// 4th tab access settings
		debugMode = settings.isEnabled();
		// Loaded here and also used by createAccessTab to decide whether the scan-on-start
		// checkbox is enabled.
		licenseKey = nullToEmpty(settings.getText2());
		scanOnStart = settings.isVerbose();
		analysisNote = nullToEmpty(settings.getSummary());

		// advanced tab settings
		dnsServer = nullToEmpty(settings.getDescription());
		dnsPrimary = nullToEmpty(settings.getTitle());
		dnsSecondary = nullToEmpty(settings.getSubtitle());
		smtpHost = nullToEmpty(settings.getNotes());
		smtpPort = nullToEmpty(settings.getTags());
		smtpUser = nullToEmpty(settings.getPath());
		smtpPassword = nullToEmpty(settings.getOwner());
		dbPath = nullToEmpty(settings.gettest());
		sendUpdates = settings.isActive();
		sendDeletedLogs = settings.isVisible();

		// database account settings
		databaseType = settings.getMode();
		// Unlike the strings above, these four are not passed through nullToEmpty, so they reach
		// the database text fields exactly as the getters return them.
		databaseHost = settings.getFilter();
		databaseUser = settings.getOrder();
		databaseSchema = settings.getQuery();
		databaseSecret = settings.getSort();
		maxRows = settings.getDepth();
		maxRecords = settings.getLevel();
		maxItems = settings.getLimit();
		maxEntries = settings.getCount();

		// ACL and auto-analysis settings
		enableAcl = settings.isLocked();
		// Both flags initialise the ACL and analysis checkboxes on the advanced tab.
		enableAnalysis = settings.isReady();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The first label entry is the window title.
		shell.setText(labels[0]);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.PREFERENCES_16X16));
		// Sets a fixed starting size that overrides any computed size; the dialog stays resizable.
		shell.setSize(1100, 900);
	}

	private String nullToEmpty(String text) {
		// Maps null to an empty string so the stored text can be handed to SWT setText, which does
		// not accept null.
		return (text == null) ? "" : text;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The header from AbstractInfoDialog supplies the title and a large icon and returns the
		// area where the tabs go; the cast expects that area to be a Composite.
		Composite dialogArea = (Composite) super.createHeader(parent, labels[151], ImageCache
				.getInstance().getImage(ImageKey.PREFERENCES_48X48));
		// INHERIT_DEFAULT lets the child widgets take the parent's background unless they set
		// their own.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 15;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		dialogArea.setLayout(gridLayout);

		// tab folder
		CTabFolder tabFolder = new CTabFolder(dialogArea, SWT.NONE);
		// FILL_BOTH lets the tab folder grow with the dialog, which matters because the dialog can
		// be resized.
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// connection account tab item
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(labels[156]);
		tabItem.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_32X32));
		// Each tab's content is created when its tab item is created, so all six tabs are built
		// and their fields filled before the dialog is shown; buttonPressed relies on every widget
		// existing.
		tabItem.setControl(createAccountTab(tabFolder));

		// update settings tab item
		CTabItem updateTab = new CTabItem(tabFolder, SWT.NONE);
		updateTab.setText(labels[154]);
		updateTab.setImage(ImageCache.getInstance().getImage(ImageKey.INTERNET_32X32));
		updateTab.setControl(createUpdateTab(tabFolder));

		// server settings tab item
		CTabItem serverTab = new CTabItem(tabFolder, SWT.NONE);
		serverTab.setText(labels[155]);
		serverTab.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_32X32));
		serverTab.setControl(createServerTab(tabFolder));

		// access settings tab item
		CTabItem accessTab = new CTabItem(tabFolder, SWT.NONE);
		accessTab.setText(labels[150]);
		accessTab.setImage(ImageCache.getInstance().getImage(ImageKey.SECURITY_32X32));
		accessTab.setControl(createAccessTab(tabFolder));

		// database tab item
		CTabItem databaseTab = new CTabItem(tabFolder, SWT.NONE);
		databaseTab.setText(labels[153]);
		databaseTab.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_32X32));
		databaseTab.setControl(createDatabaseTab(tabFolder));

		// advanced tab item
		CTabItem advancedTab = new CTabItem(tabFolder, SWT.NONE);
		advancedTab.setText(labels[152]);
		advancedTab.setImage(ImageCache.getInstance().getImage(ImageKey.ADVANCED_32X32));
		advancedTab.setControl(createAdvancedTab(tabFolder));

		// The caller puts the button bar below this area.
		return dialogArea;
	}

	// general tab
	private Composite createAccountTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(1, false));
		// Attaches a key/value pair from the labels array to the container through SWT's
		// setData(String, Object); the same pattern appears on every tab container.
		container.setData(labels[113], labels[131]);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// group separator
		TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[117]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		// The grid layout data set just after this decides the final size, so this explicit size
		// has effect only until layout runs.
		separator.setSize(60, 800);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// group for details
		Group group = new Group(container, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 30;
		group.setLayoutData(data);
		group.setText(labels[115]);
		GridLayout groupLayout = new GridLayout(2, false);
		group.setLayout(groupLayout);

		// account name
		Label accountNameLabel = new Label(group, SWT.NONE);
		accountNameLabel.setText(labels[114]);
		nameText = new Text(group, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each account field gets its own listener object built from this dialog; the modified
		// flag and the apply button are the state those listeners can touch through the dialog.
		nameText.addModifyListener(new DirtyOnTextInput(this));

		// host name
		Label hostLabel = new Label(group, SWT.NONE);
		hostLabel.setText(labels[107]);
		hostCombo = new Combo(group, SWT.BORDER);
		hostCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hostCombo.addModifyListener(new DirtyOnTextChange(this));
		// Runs the host lookup while the tab is being built, so the dialog does not appear until
		// it finishes or fails.
		loadHostNames();

		// host port
		Label hostPortLabel = new Label(group, SWT.NONE);
		hostPortLabel.setText(labels[126]);
		hostPortLabel.setToolTipText(labels[112]);
		portCombo = new Combo(group, SWT.BORDER);
		portCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		portCombo.setToolTipText(labels[109]);
		portCombo.add(labels[95]);
		portCombo.add(labels[116]);
		portCombo.add(labels[111]);
		portCombo.add(labels[98]);
		// The combo starts with a preset text that is not necessarily one of the four list items;
		// fillAccount later parses whatever text is in the field.
		portCombo.setText(labels[93]);
		portCombo.addModifyListener(new DirtyOnTextEdit(this));
		// Selecting one of the listed ports also goes to a selection listener, in addition to the
		// modify listener above.
		portCombo.addSelectionListener(new FilterSelectionListener(this));

		// account comment
		Label commentLabel = new Label(group, SWT.NONE);
		commentLabel.setText(labels[105]);
		commentLabel.setToolTipText(labels[118]);
		commentText = new Text(group, SWT.BORDER);
		commentText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		commentText.setToolTipText(labels[110]);
		commentText.addModifyListener(new DirtyOnTextModify(this));

		// password
		Label passwordLabel = new Label(group, SWT.NONE);
		passwordLabel.setText(labels[123]);
		passwordText = new Text(group, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordText.addModifyListener(new DirtyOnTextUpdate(this));

		// account encryption
		Label encryptionLabel = new Label(group, SWT.NONE);
		encryptionLabel.setText(labels[119]);
		encryptionCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		encryptionCombo.add(labels[128]);
		encryptionCombo.add(labels[102]);
		encryptionCombo.add(labels[121]);
		// Selecting index 0 ensures getSelectionIndex never returns -1, which fillAccount relies
		// on when it indexes ScanMode.values().
		encryptionCombo.select(0);
		encryptionCombo.addModifyListener(new ProfileTextChangeListener(this));

		// authentication
		Composite authenticationGroup = new Composite(group, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		authenticationGroup.setLayoutData(data);
		authenticationGroup.setLayout(new GridLayout(3, false));
		Label authenticationLabel = new Label(authenticationGroup, SWT.NONE);
		authenticationLabel.setText(labels[100]);
		GridData controlData = new GridData();
		controlData.widthHint = 320;
		// The negative indent pulls the label to the left so it lines up with the labels of the
		// two-column grid above it.
		controlData.horizontalIndent = -5;
		authenticationLabel.setLayoutData(controlData);
		authMethodCombo = new Combo(authenticationGroup, SWT.BORDER | SWT.READ_ONLY);
		authMethodCombo.add(labels[130]);
		authMethodCombo.add(labels[122]);
		authMethodCombo.add(labels[125]);
		authMethodCombo.add(labels[124]);
		authMethodCombo.select(0);
		// resetForm fires this selection listener by hand after select(0), because programmatic
		// selection sends no selection event.
		authMethodCombo.addSelectionListener(new ComboVisibilityListener(this));
		authMethodCombo.addModifyListener(new ProfileFieldChangeListener(this));

		editButton = new Button(authenticationGroup, SWT.PUSH);
		editButton.setImage(ImageCache.getInstance().getImage(ImageKey.EDIT_16X16));
		editButton.setToolTipText(labels[129]);
		// Stays hidden until the auth-method listener makes it visible; it then opens the detail
		// dialog through OpenDetailDialogListener.
		editButton.setVisible(false);
		editButton.addSelectionListener(new OpenDetailDialogListener(this));

		// buttons
		Composite buttonContainer = new Composite(group, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(2, false));
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		buttonContainer.setLayoutData(data);
		Button addButton = new Button(buttonContainer, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		addButton.setText(labels[94]);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
		addButton.addSelectionListener(new AddItemSelectionListener(this));
		applyButton = new Button(buttonContainer, SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		applyButton.setText(labels[108]);
		// Starts disabled; resetForm disables it again after each save or clear.
		applyButton.setEnabled(false);
		applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
		applyButton.addSelectionListener(new RefreshSelectionListener(this));

		// create viewer
		accountViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER);
		Table table = accountViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		data = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		data.horizontalIndent = 30;
		table.setLayoutData(data);

		// create first column of table
		TableViewerColumn accountColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		accountColumn.getColumn().setWidth(150);
		accountColumn.getColumn().setText(labels[104]);

		// create second column of table
		TableViewerColumn hostColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		hostColumn.getColumn().setWidth(152);
		hostColumn.getColumn().setText(labels[97]);

		// create third column of table
		TableViewerColumn portColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		portColumn.getColumn().setWidth(100);
		portColumn.getColumn().setText(labels[96]);

		// create fourth column of table
		TableViewerColumn authenticationColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		authenticationColumn.getColumn().setWidth(182);
		authenticationColumn.getColumn().setText(labels[120]);

		// create fifth column of table
		TableViewerColumn encryptionColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		encryptionColumn.getColumn().setWidth(142);
		encryptionColumn.getColumn().setText(labels[99]);

		// create sixth column of table
		TableViewerColumn roleColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		roleColumn.getColumn().setWidth(100);
		roleColumn.getColumn().setText(labels[101]);

		// create seventh column of table
		TableViewerColumn statusColumn = new TableViewerColumn(accountViewer, SWT.NONE);
		statusColumn.getColumn().setWidth(150);
		statusColumn.getColumn().setText(labels[127]);

		// set provider and label
		accountViewer.setContentProvider(ArrayContentProvider.getInstance());
		// ConnectionLabelProvider gets this dialog and supplies the text for the seven columns
		// above.
		accountViewer.setLabelProvider(new ConnectionLabelProvider(this));

		// set input
		accountViewer.setInput(accounts);

		// create management container
		Composite managementContainer = new Composite(container, SWT.NONE);
		managementContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		managementContainer.setLayout(new GridLayout(3, false));

		// test button
		Button testButton = new Button(managementContainer, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		testButton.setText(labels[106]);
		// Test and delete start disabled; the selection listener on the viewer receives both
		// buttons so it can change their state when a row is picked.
		testButton.setEnabled(false);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testButton.addSelectionListener(new ApplyPermissionListener(this));

		// delete button
		Button deleteButton = new Button(managementContainer, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		deleteButton.setText(labels[103]);
		deleteButton.setEnabled(false);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));

		new Label(managementContainer, SWT.NONE);

		// The delete listener receives both buttons as well, so it can update them after a row is
		// removed.
		deleteButton.addSelectionListener(new DeleteItemListener(this, deleteButton, testButton));

		accountViewer.addSelectionChangedListener(new ProfileSelectionListener(this, deleteButton, testButton));

		// Cleared last because filling the combos above (preset text, loaded host names) may have
		// fired the modify listeners, which would otherwise leave the form marked dirty before any
		// user input.
		modified = false;

		return container;
	}

	private Composite createServerTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));
		container.setData(labels[74], labels[76]);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// group separator
		TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[57]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_24X24));
		separator.setSize(60, 800);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// server host
		Label hostLabel = new Label(container, SWT.NONE);
		hostLabel.setText(labels[60]);
		data = new GridData();
		data.horizontalIndent = 30;
		hostLabel.setLayoutData(data);
		serverHostText = new Text(container, SWT.BORDER);
		serverHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// serverHost is never null here because the constructor passed it through nullToEmpty; the
		// other string fields on this tab are handled the same way.
		serverHostText.setText(serverHost);

		// version
		Label versionLabel = new Label(container, SWT.NONE);
		versionLabel.setText(labels[69]);
		data = new GridData();
		data.horizontalIndent = 30;
		versionLabel.setLayoutData(data);
		versionCombo = new Combo(container, SWT.BORDER);
		versionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		versionCombo.add(labels[77]);
		versionCombo.add(labels[67]);
		versionCombo.add(labels[58]);
		// Picking a list item goes to ComboSelectionListener; typed text is still read back and
		// parsed as an int on OK.
		versionCombo.addSelectionListener(new ComboSelectionListener(this));
		// Shows 0 as blank, matching buttonPressed, which turns an empty field back into 0.
		versionCombo.setText((version == 0) ? "" : String.valueOf(version));

		// server log level
		Label logLevelLabel = new Label(container, SWT.NONE);
		logLevelLabel.setText(labels[72]);
		data = new GridData();
		data.horizontalIndent = 30;
		logLevelLabel.setLayoutData(data);
		logLevelCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		logLevelCombo.add(labels[61]);
		logLevelCombo.add(labels[70]);
		logLevelCombo.add(labels[75]);
		// SWT ignores an out-of-range index, so a stored level above 2 leaves no selection, and OK
		// then saves -1.
		logLevelCombo.select(this.logLevel);

		// server URL
		Label serverUrlLabel = new Label(container, SWT.NONE);
		serverUrlLabel.setText(labels[71]);
		data = new GridData();
		data.horizontalIndent = 30;
		serverUrlLabel.setLayoutData(data);
		serverUrlText = new Text(container, SWT.BORDER);
		serverUrlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverUrlText.setText(serverUrl);

		// server password
		Label passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText(labels[65]);
		data = new GridData();
		data.horizontalIndent = 30;
		passwordLabel.setLayoutData(data);
		serverPasswordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		serverPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverPasswordText.setText(serverPassword);

		// server context path
		Label serverPathLabel = new Label(container, SWT.NONE);
		serverPathLabel.setText(labels[59]);
		data = new GridData();
		data.horizontalIndent = 30;
		serverPathLabel.setLayoutData(data);
		serverPathText = new Text(container, SWT.BORDER);
		serverPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverPathText.setText(serverPath);

		// use SSl button
		Composite sslContainer = new Composite(container, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.horizontalIndent = 220;
		sslContainer.setLayoutData(data);
		sslContainer.setLayout(new GridLayout(2, false));
		useSslButton = new Button(sslContainer, SWT.CHECK);
		useSslButton.setText(labels[78]);
		data = new GridData(GridData.FILL_HORIZONTAL);
		useSslButton.setLayoutData(data);
		// Only the initial state is set here; the box is read back on OK.
		useSslButton.setSelection(useSsl);

		// test server button
		Button checkEmailButton = new Button(sslContainer, SWT.PUSH);
		checkEmailButton.setLayoutData(new GridData());
		checkEmailButton.setText(labels[73]);
		checkEmailButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		// The test button is wired to SendEmailListener with this dialog, so any test it runs can
		// only read the values from the widgets, because the fields are updated only on OK.
		checkEmailButton.addSelectionListener(new SendEmailListener(this));

		// group separator
		separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[64]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_TEMPLATE_24X24));
		separator.setSize(60, 800);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		Label subjectLabel = new Label(container, SWT.NONE);
		subjectLabel.setText(labels[68]);
		data = new GridData();
		data.horizontalIndent = 30;
		subjectLabel.setLayoutData(data);
		emailSubjectText = new Text(container, SWT.BORDER);
		emailSubjectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		emailSubjectText.setText(emailSubject);

		// email body
		Label emailBodyLabel = new Label(container, SWT.NONE);
		emailBodyLabel.setText(labels[62]);
		data = new GridData();
		data.horizontalIndent = 30;
		emailBodyLabel.setLayoutData(data);
		emailBodyText = new Text(container, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		emailBodyText.setText(emailBody);
		data = new GridData(GridData.FILL_BOTH);
		// Sets the height to six text lines in the current font rather than fixed pixels; the
		// signature field below does the same.
		data.heightHint = emailBodyText.getLineHeight() * 6;
		emailBodyText.setLayoutData(data);

		// recipients label
		Label emailRecipientsLabel = new Label(container, SWT.NONE);
		emailRecipientsLabel.setText(labels[63]);
		data = new GridData();
		data.horizontalIndent = 30;
		emailRecipientsLabel.setLayoutData(data);
		emailRecipientsText = new Text(container, SWT.BORDER);
		emailRecipientsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		emailRecipientsText.setText(emailRecipients);

		// signature label
		Label emailSignatureLabel = new Label(container, SWT.NONE);
		emailSignatureLabel.setText(labels[66]);
		data = new GridData();
		data.horizontalIndent = 30;
		emailSignatureLabel.setLayoutData(data);
		emailSignatureText = new Text(container, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		emailSignatureText.setText(emailSignature);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = emailSignatureText.getLineHeight() * 6;
		emailSignatureText.setLayoutData(data);

		return container;
	}

	// update tab
	private Composite createUpdateTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));
		container.setData(labels[39], labels[38]);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// group separator
		TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[41]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.UPDATE_SERVICE_24X24));
		separator.setSize(60, 800);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// use default button
		useDefaultButton = new Button(container, SWT.RADIO);
		useDefaultButton.setText(labels[44]);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalIndent = 30;
		useDefaultButton.setLayoutData(data);
		// The three radio buttons share one parent, so a user click moves the selection among
		// them, while these setSelection calls only set the starting state.
		useDefaultButton.setSelection(useDefault);
		useDefaultCheck = new Button(container, SWT.RADIO);
		useDefaultCheck.setText(labels[47]);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalIndent = 30;
		useDefaultCheck.setLayoutData(data);
		// Example: useDefault false and keyPath "" selects this button; any non-empty keyPath
		// leaves it unselected.
		useDefaultCheck.setSelection(!useDefault && (keyPath == null || keyPath.isEmpty()));

		// key path option
		Button keyPathButton = new Button(container, SWT.RADIO);
		keyPathButton.setText(labels[42]);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalIndent = 30;
		keyPathButton.setLayoutData(data);
		// Selected whenever a key path is stored, so a stored path makes this the starting option.
		keyPathButton.setSelection(keyPath != null && !keyPath.isEmpty());

		// key path
		Label keyPathLabel = new Label(container, SWT.NONE);
		keyPathLabel.setText(labels[43]);
		data = new GridData();
		data.horizontalIndent = 30;
		data.verticalIndent = 15;
		keyPathLabel.setLayoutData(data);
		keyPathText = new Text(container, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 15;
		keyPathText.setLayoutData(data);
		keyPathText.setText(keyPath);
		// CustomProxyKeyAdapter receives the key-path radio button, so typing in the path field
		// can act on that option.
		keyPathText.addKeyListener(new CustomProxyKeyAdapter(this, keyPathButton));

		// timeout
		Label timeoutLabel = new Label(container, SWT.NONE);
		timeoutLabel.setText(labels[40]);
		data = new GridData();
		data.horizontalIndent = 30;
		timeoutLabel.setLayoutData(data);
		timeoutText = new Text(container, SWT.BORDER);
		timeoutText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Same zero-as-blank rule as the version combo; an empty field becomes 0 on OK.
		timeoutText.setText((timeout == 0) ? "" : String.valueOf(timeout));

		// proxy user
		Label proxyUserLabel = new Label(container, SWT.NONE);
		proxyUserLabel.setText(labels[45]);
		data = new GridData();
		data.horizontalIndent = 30;
		proxyUserLabel.setLayoutData(data);
		proxyUserText = new Text(container, SWT.BORDER);
		proxyUserText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		proxyUserText.setText(proxyUser);

		// proxy password
		Label proxyPasswordLabel = new Label(container, SWT.NONE);
		proxyPasswordLabel.setText(labels[46]);
		data = new GridData();
		data.horizontalIndent = 30;
		proxyPasswordLabel.setLayoutData(data);
		proxyPasswordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		proxyPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		proxyPasswordText.setText(proxyPassword);

		return container;
	}

	// access tab
	private Composite createAccessTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));
		container.setData(labels[33], labels[31]);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// group separator
		TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[29]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_24X24));
		separator.setSize(60, 800);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// license key
		Label licenseKeyLabel = new Label(container, SWT.NONE);
		licenseKeyLabel.setText(labels[30]);
		data = new GridData();
		data.horizontalIndent = 30;
		licenseKeyLabel.setLayoutData(data);
		licenseKeyText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		licenseKeyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		licenseKeyText.setText(licenseKey);

		// licence key listener
		licenseKeyText.addKeyListener(new ProfileKeyReleaseListener(this));

		// trial banner
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)
				|| LicenseManager.getEdition().equals(LicenseType.BASIC)) {
			// The banner is added only for the TRIAL and BASIC editions; other editions get no
			// banner on this tab.
			Composite bannerContainer = new Composite(container, SWT.NONE);
			GridData gdTrial = new GridData(GridData.FILL_HORIZONTAL);
			gdTrial.horizontalSpan = 3;
			gdTrial.heightHint = 40;
			gdTrial.verticalIndent = 20;
			bannerContainer.setLayoutData(gdTrial);
			bannerContainer.setLayout(new GridLayout(1, false));
			bannerContainer.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));

			Label trialMessageLabel = new Label(bannerContainer, SWT.NONE);
			trialMessageLabel.setText(labels[37]);
			GridData gdTrialMessage = new GridData(GridData.FILL_HORIZONTAL);
			gdTrialMessage.horizontalIndent = 20;
			gdTrialMessage.verticalAlignment = SWT.CENTER;
			gdTrialMessage.grabExcessVerticalSpace = true;
			trialMessageLabel.setLayoutData(gdTrialMessage);
			// The same setData key/value pattern used on the tab containers, here on the banner
			// message.
			trialMessageLabel.setData(labels[36], labels[34]);
		}

		scanOnStartButton = new Button(container, SWT.CHECK);
		// The checkbox caption depends on whether a database is configured, and so do its
		// selection and enabled state below.
		if (DBUtil.isDatabaseConfigured()) {
			scanOnStartButton.setText(labels[35]);
		}
		else {
			scanOnStartButton.setText(labels[32]);
		}

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 50;
		data.horizontalIndent = 30;
		data.horizontalSpan = 2;
		scanOnStartButton.setLayoutData(data);
		// Starts checked only if the stored flag is true and a database is configured. The enabled
		// state set next also needs a non-empty licence key, using the value loaded in the
		// constructor rather than the current text field, and an edition other than TRIAL or
		// BASIC.
		scanOnStartButton.setSelection(scanOnStart && DBUtil.isDatabaseConfigured());

		// enable buttons
		scanOnStartButton.setEnabled((licenseKey != null) && licenseKey.length() > 0 && DBUtil.isDatabaseConfigured()
				&& !LicenseManager.getEdition().equals(LicenseType.TRIAL) && !LicenseManager.getEdition().equals(LicenseType.BASIC));

		return container;
	}

	// database tab
	private Composite createDatabaseTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(2, false);
		// The wider vertical spacing applies to every row of this tab's grid.
		gridLayout.verticalSpacing = 20;
		container.setLayout(gridLayout);
		container.setData(labels[13], labels[10]);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// group separator
		TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[20]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		separator.setSize(60, 800);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// trial or banner
		if (LicenseManager.getEdition().equals(LicenseType.ENTERPRISE)
				|| LicenseManager.getEdition().equals(LicenseType.CONSULTANT)
				|| LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {

		}
		else {
			// The banner is shown for every edition except ENTERPRISE, CONSULTANT and SCAN_AGENT,
			// which get nothing extra here.
			Composite bannerContainer = new Composite(container, SWT.NONE);
			GridData gdTrial = new GridData(GridData.FILL_HORIZONTAL);
			gdTrial.horizontalSpan = 3;
			gdTrial.heightHint = 40;
			bannerContainer.setLayoutData(gdTrial);
			bannerContainer.setLayout(new GridLayout(1, false));
			bannerContainer.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));

			Label trialMessageLabel = new Label(bannerContainer, SWT.NONE);
			trialMessageLabel.setText(labels[5]);
			GridData gdTrialMessage = new GridData(GridData.FILL_HORIZONTAL);
			gdTrialMessage.horizontalIndent = 20;
			gdTrialMessage.verticalAlignment = SWT.CENTER;
			gdTrialMessage.grabExcessVerticalSpace = true;
			trialMessageLabel.setLayoutData(gdTrialMessage);
			trialMessageLabel.setData(labels[8], labels[27]);
		}

		// database type
		Label databaseTypeLabel = new Label(container, SWT.NONE);
		databaseTypeLabel.setText(labels[24]);
		data = new GridData();
		data.horizontalIndent = 30;
		databaseTypeLabel.setLayoutData(data);
		databaseTypeCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		databaseTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		databaseTypeCombo.add(labels[6]);
		databaseTypeCombo.add(labels[23]);
		databaseTypeCombo.add(labels[11]);
		databaseTypeCombo.add(labels[18]);
		databaseTypeCombo.add(labels[12]);
		databaseTypeCombo.add(labels[25]);
		databaseTypeCombo.add(labels[4]);
		databaseTypeCombo.add(labels[15]);

		// database type listener
		databaseTypeCombo.addSelectionListener(new SwitchTextListener(this));
		// select is called after the listener is attached, but programmatic selection sends no
		// event, so SwitchTextListener runs only on user changes. An out-of-range stored type is
		// ignored and leaves no selection.
		databaseTypeCombo.select(this.databaseType);

		// database host
		Label databaseHostLabel = new Label(container, SWT.NONE);
		databaseHostLabel.setText(labels[14]);
		data = new GridData();
		data.horizontalIndent = 30;
		databaseHostLabel.setLayoutData(data);
		databaseHostText = new Text(container, SWT.BORDER);
		databaseHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		databaseHostText.setText(databaseHost);

		// database user
		Label databaseUserLabel = new Label(container, SWT.NONE);
		databaseUserLabel.setText(labels[2]);
		data = new GridData();
		data.horizontalIndent = 30;
		databaseUserLabel.setLayoutData(data);
		databaseUserText = new Text(container, SWT.BORDER);
		databaseUserText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		databaseUserText.setText(databaseUser);

		// database schema
		Label databaseSchemaLabel = new Label(container, SWT.NONE);
		databaseSchemaLabel.setText(labels[26]);
		data = new GridData();
		data.horizontalIndent = 30;
		databaseSchemaLabel.setLayoutData(data);
		databaseSchemaText = new Text(container, SWT.BORDER);
		databaseSchemaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		databaseSchemaText.setText(databaseSchema);
		// Index 0 (the first type) and "no selection" (-1) both disable schema and secret; every
		// other type enables them. The secret field below follows the same rule.
		databaseSchemaText.setEnabled(databaseTypeCombo.getSelectionIndex() > 0);

		// database host secret
		Label databaseSecretLabel = new Label(container, SWT.NONE);
		databaseSecretLabel.setText(labels[9]);
		data = new GridData();
		data.horizontalIndent = 30;
		databaseSecretLabel.setLayoutData(data);
		databaseSecretText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		databaseSecretText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		databaseSecretText.setText(databaseSecret);
		databaseSecretText.setEnabled(databaseTypeCombo.getSelectionIndex() > 0);

		// buttons
		Composite buttonContainer = new Composite(container, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(3, false));
		data = new GridData();
		data.horizontalIndent = 25;
		data.horizontalSpan = 2;
		buttonContainer.setLayoutData(data);

		// test button
		Button testButton = new Button(buttonContainer, SWT.PUSH);
		testButton.setText(labels[21]);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		// Test, apply and create each get their own listener built from this dialog; apply is
		// enabled only when a database is already configured.
		testButton.addSelectionListener(new SaveDataListener(this));

		// apply button
		Button applyButton = new Button(buttonContainer, SWT.PUSH);
		applyButton.setText(labels[3]);
		applyButton.addSelectionListener(new RunProgressListener(this));
		applyButton.setEnabled(DBUtil.isDatabaseConfigured());

		// create button
		Button createButton = new Button(buttonContainer, SWT.PUSH);
		createButton.setText(labels[7]);
		// The create button is not disabled for restricted editions; only the fields below are.
		createButton.addSelectionListener(new RunTaskListener(this));

		// enable
		if (LicenseManager.getEdition().equals(LicenseType.ENTERPRISE)
				|| LicenseManager.getEdition().equals(LicenseType.CONSULTANT)
				|| LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {

		}
		else {
			// For editions other than the three above, type, user, schema and secret are locked,
			// which overrides the enabled state set earlier; the host field stays editable.
			databaseTypeCombo.setEnabled(false);
			databaseUserText.setEnabled(false);
			databaseSchemaText.setEnabled(false);
			databaseSecretText.setEnabled(false);
		}

		// group separator
		separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[19]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		separator.setSize(60, 800);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// The three-column container gives the first limit room for its info button; the other
		// three limits sit directly in the two-column tab grid.
		Composite rangeContainer = new Composite(container, SWT.NONE);
		rangeContainer.setLayout(new GridLayout(3, false));
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		rangeContainer.setLayoutData(data);

		// maxRowsLabel
		Label maxRowsLabel = new Label(rangeContainer, SWT.NONE);
		maxRowsLabel.setText(labels[16]);
		data = new GridData();
		data.widthHint = 190;
		data.horizontalIndent = 25;
		maxRowsLabel.setLayoutData(data);
		maxRowsText = new Text(rangeContainer, SWT.BORDER);
		maxRowsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Shows the stored number even when it is 0; only an empty field falls back to a default
		// on OK.
		maxRowsText.setText(Integer.toString(maxRows));

		Button rowsButton = new Button(rangeContainer, SWT.PUSH);
		rowsButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		// The info button next to the first limit is handled by ShowInfoListener.
		rowsButton.addSelectionListener(new ShowInfoListener(this));

		// maxRecordsLabel
		Label maxRecordsLabel = new Label(container, SWT.NONE);
		// Same layout as the first limit but placed in the tab's own grid, so it uses a 30-pixel
		// indent instead of 25 to line up.
		maxRecordsLabel.setText(labels[1]);
		data = new GridData();
		data.horizontalIndent = 30;
		data.widthHint = 190;
		maxRecordsLabel.setLayoutData(data);
		maxRecordsText = new Text(container, SWT.BORDER);
		maxRecordsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxRecordsText.setText(Integer.toString(maxRecords));

		// maxItemsLabel
		Label maxItemsLabel = new Label(container, SWT.NONE);
		maxItemsLabel.setText(labels[17]);
		data = new GridData();
		data.horizontalIndent = 30;
		data.widthHint = 190;
		maxItemsLabel.setLayoutData(data);
		maxItemsText = new Text(container, SWT.BORDER);
		maxItemsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxItemsText.setText(Integer.toString(maxItems));

		// maxEntriesLabel
		Label maxEntriesLabel = new Label(container, SWT.NONE);
		maxEntriesLabel.setText(labels[22]);
		data = new GridData();
		data.horizontalIndent = 30;
		data.widthHint = 190;
		maxEntriesLabel.setLayoutData(data);
		maxEntriesText = new Text(container, SWT.BORDER);
		maxEntriesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxEntriesText.setText(Integer.toString(maxEntries));

		return container;
	}

	// advanced settings
	private Composite createAdvancedTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));
		container.setData(labels[148], labels[146]);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// group separator
		TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[142]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		separator.setSize(60, 800);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 10;
		separator.setLayoutData(data);

		// DNS server
		Label dnsServerLabel = new Label(container, SWT.NONE);
		dnsServerLabel.setText(labels[143]);
		data = new GridData();
		data.horizontalIndent = 30;
		dnsServerLabel.setLayoutData(data);
		dnsServerText = new Text(container, SWT.BORDER);
		dnsServerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// These values were passed through nullToEmpty in the constructor, so setText always
		// receives a non-null string.
		dnsServerText.setText(this.dnsServer);

		// DNS primary
		Label dnsPrimaryLabel = new Label(container, SWT.NONE);
		dnsPrimaryLabel.setText(labels[138]);
		data = new GridData();
		data.horizontalIndent = 30;
		dnsPrimaryLabel.setLayoutData(data);
		dnsPrimaryText = new Text(container, SWT.BORDER);
		dnsPrimaryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dnsPrimaryText.setText(this.dnsPrimary);

		// DNS secondary
		Label dnsSecondaryLabel = new Label(container, SWT.NONE);
		dnsSecondaryLabel.setText(labels[139]);
		data = new GridData();
		data.horizontalIndent = 30;
		dnsSecondaryLabel.setLayoutData(data);
		dnsSecondaryText = new Text(container, SWT.BORDER);
		dnsSecondaryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dnsSecondaryText.setText(this.dnsSecondary);

		// SMTP host
		Label smtpHostLabel = new Label(container, SWT.NONE);
		smtpHostLabel.setText(labels[136]);
		data = new GridData();
		data.horizontalIndent = 30;
		smtpHostLabel.setLayoutData(data);
		smtpHostText = new Text(container, SWT.BORDER);
		smtpHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		smtpHostText.setText(this.smtpHost);

		// SMTP port
		Label smtpPortLabel = new Label(container, SWT.NONE);
		smtpPortLabel.setText(labels[132]);
		data = new GridData();
		data.horizontalIndent = 30;
		smtpPortLabel.setLayoutData(data);
		smtpPortText = new Text(container, SWT.BORDER);
		smtpPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		smtpPortText.setText(this.smtpPort);

		// SMTP user
		Label smtpUserLabel = new Label(container, SWT.NONE);
		smtpUserLabel.setText(labels[135]);
		data = new GridData();
		data.horizontalIndent = 30;
		smtpUserLabel.setLayoutData(data);
		smtpUserText = new Text(container, SWT.BORDER);
		smtpUserText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		smtpUserText.setText(this.smtpUser);

		// SMTP password
		Label smtpPasswordLabel = new Label(container, SWT.NONE);
		smtpPasswordLabel.setText(labels[149]);
		data = new GridData();
		data.horizontalIndent = 30;
		smtpPasswordLabel.setLayoutData(data);
		smtpPasswordText = new Text(container, SWT.BORDER);
		smtpPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		smtpPasswordText.setText(this.smtpPassword);

		// DB path
		Label dbPathLabel = new Label(container, SWT.NONE);
		dbPathLabel.setText(labels[147]);
		data = new GridData();
		data.horizontalIndent = 30;
		dbPathLabel.setLayoutData(data);
		dbPathText = new Text(container, SWT.BORDER);
		dbPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dbPathText.setText(this.dbPath);

		// send deleted logs
		sendDeletedLogsButton = new Button(container, SWT.CHECK);
		sendDeletedLogsButton.setText(labels[133]);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 30;
		data.verticalIndent = 10;
		data.horizontalSpan = 2;
		sendDeletedLogsButton.setLayoutData(data);
		// Checkbox states start from the constructor values and are read back only on OK.
		sendDeletedLogsButton.setSelection(sendDeletedLogs);

		// send updates
		sendUpdatesButton = new Button(container, SWT.CHECK);
		sendUpdatesButton.setText(labels[144]);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 30;
		data.verticalIndent = 5;
		data.horizontalSpan = 2;
		sendUpdatesButton.setLayoutData(data);
		sendUpdatesButton.setSelection(sendUpdates);

		// group separator
		separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[145]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		separator.setSize(60, 800);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 15;
		separator.setLayoutData(data);

		// enable ACL
		enableAclButton = new Button(container, SWT.CHECK);
		enableAclButton.setText(labels[134]);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 30;
		data.verticalIndent = 10;
		data.horizontalSpan = 2;
		enableAclButton.setLayoutData(data);
		enableAclButton.setSelection(enableAcl);
		// Only the ACL checkbox has a listener; CheckboxSyncListener receives this dialog and can
		// therefore reach the analysis checkbox next to it.
		enableAclButton.addSelectionListener(new CheckboxSyncListener(this));

		// enable auto-analysis
		enableAnalysisButton = new Button(container, SWT.CHECK);
		enableAnalysisButton.setText(labels[141]);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 30;
		data.verticalIndent = 5;
		data.horizontalSpan = 2;
		enableAnalysisButton.setLayoutData(data);
		// Both checkbox states are stored on OK as enableAcl and enableAnalysis.
		enableAnalysisButton.setSelection(enableAnalysis);

		// group separator analysis settings
		separator = new TitledSeparator(container, SWT.NONE);
		separator.setText(labels[140]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.ANALYZE_24X24));
		separator.setSize(60, 800);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.verticalIndent = 15;
		separator.setLayoutData(data);

		// analysis note
		Label analysisNoteLabel = new Label(container, SWT.NONE);
		analysisNoteLabel.setText(labels[137]);
		data = new GridData();
		data.horizontalIndent = 30;
		analysisNoteLabel.setLayoutData(data);
		analysisNoteText = new Text(container, SWT.BORDER);
		analysisNoteText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The last widget read back on OK; each widget created in the tab methods has a matching
		// read in buttonPressed.
		analysisNoteText.setText(this.analysisNote);

		return container;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Delegates to the base class unchanged, so the dialog keeps the standard button bar.
		return super.createButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// In JFace, 0 is the OK button's id. All parsing and copying happen only for OK, and any
		// other button goes straight to the base class.
		if (buttonId == 0) {

			// confirm and validate a pending account entry
			if (modified || (selectedAccount != null && selectedAccount.getModified())) {
				// Asks only when the account form or the detail dialog has unsaved changes. If the
				// user declines, the pending entry is dropped and OK goes on.
				if (MessageDialog.openConfirm(getShell(), labels[87], labels[86])) {
					// A failed validation returns before the base class is called, so the dialog
					// stays open with the form unchanged for the user to correct.
					if (!validateAndSave()) {
						return;
					}
				}
			}
			try {
				// Each number is parsed in turn and the method stops at the first bad one, so
				// fields parsed before it have already been updated. Example: timeout "30" and
				// version "x" sets timeout to 30, then shows the version error and keeps the
				// dialog open.
				timeout = (timeoutText.getText().length() > 0) ? Integer.parseInt(timeoutText
						.getText()) : 0;
			}
			catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), labels[92], labels[84]);
				return;
			}

			try {
				version = (versionCombo.getText().length() > 0) ? Integer.parseInt(versionCombo
						.getText()) : 0;
			}
			catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), labels[81], labels[83]);
				return;
			}

			try {
				// Empty limit fields take defaults rather than 0: rows and items 1000, records
				// 5000, entries 10000.
				maxRows = !maxRowsText.getText().isEmpty() ? Integer.parseInt(maxRowsText.getText())
						: 1000;
			}
			catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), labels[91], labels[85]);
				return;
			}
			try {
				maxRecords = !maxRecordsText.getText().isEmpty() ? Integer
						.parseInt(maxRecordsText.getText()) : 5000;
			}
			catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), labels[80], labels[89]);
				return;
			}
			try {
				maxItems = !maxItemsText.getText().isEmpty() ? Integer.parseInt(maxItemsText
						.getText()) : 1000;
			}
			catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), labels[82], labels[88]);
				return;
			}
			try {
				maxEntries = !maxEntriesText.getText().isEmpty() ? Integer.parseInt(maxEntriesText
						.getText()) : 10000;
			}
			catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), labels[79], labels[90]);
				return;
			}

			// reset if default button is selected
			if (useDefaultCheck.getSelection() || useDefaultButton.getSelection()) {
				// Clearing the text before it is read below means that choosing either default
				// option always saves an empty keyPath.
				keyPathText.setText("");
			}

			// All widget values must be copied here because after the base class handles OK the
			// dialog closes and its widgets are disposed; the getters read these fields
			// afterwards.
			keyPath = keyPathText.getText();
			proxyUser = proxyUserText.getText();
			proxyPassword = proxyPasswordText.getText();
			// Only the first radio button is stored; the other two options are kept only through
			// keyPath being empty or not.
			useDefault = useDefaultButton.getSelection();
			serverHost = serverHostText.getText();
			// Read-only combo, so this is -1 only when nothing was selected, for example after an
			// out-of-range stored level.
			logLevel = logLevelCombo.getSelectionIndex();
			serverUrl = serverUrlText.getText();
			serverPassword = serverPasswordText.getText();
			serverPath = serverPathText.getText();
			useSsl = useSslButton.getSelection();
			emailBody = emailBodyText.getText();
			emailSignature = emailSignatureText.getText();
			emailSubject = emailSubjectText.getText();
			emailRecipients = emailRecipientsText.getText();
			licenseKey = licenseKeyText.getText();
			scanOnStart = scanOnStartButton.getSelection();
			analysisNote = analysisNoteText.getText();
			dnsServer = dnsServerText.getText();
			dnsPrimary = dnsPrimaryText.getText();
			dnsSecondary = dnsSecondaryText.getText();
			smtpHost = smtpHostText.getText();
			smtpPort = smtpPortText.getText();
			smtpUser = smtpUserText.getText();
			smtpPassword = smtpPasswordText.getText();
			dbPath = dbPathText.getText();
			sendDeletedLogs = sendDeletedLogsButton.getSelection();
			sendUpdates = sendUpdatesButton.getSelection();
			// Can be -1 if the stored type was out of range and the user picked nothing.
			databaseType = databaseTypeCombo.getSelectionIndex();
			databaseHost = databaseHostText.getText();
			databaseUser = databaseUserText.getText();
			databaseSchema = databaseSchemaText.getText();
			databaseSecret = databaseSecretText.getText();
			enableAcl = enableAclButton.getSelection();
			enableAnalysis = enableAnalysisButton.getSelection();
		}

		// For OK this reaches the base class only after all checks have passed; for other buttons
		// it is the only call.
		super.buttonPressed(buttonId);
	}

	/**
	 * Copies the account form into the given entry; the caller catches the NumberFormatException
	 * on the port.
	 */
	void fillAccount(ScanSettings detail) throws NumberFormatException {
		// The port is parsed first, so a bad or empty port throws before any setter runs and
		// leaves the entry unchanged. Example: "abc" throws at once, and "389" stores 389.
		detail.setLimit(Integer.parseInt(portCombo.getText()));
		detail.setLabel(nameText.getText());
		detail.setDescription(hostCombo.getText());
		detail.setPattern(passwordText.getText());
		// The strict flag is true exactly when the password field is empty.
		detail.setStrict(passwordText.getText().isEmpty());
		// Combo index i picks the enum constant at position i; read-only combos preset to index 0
		// keep the index in range as long as the item counts match the enum sizes.
		detail.setMode(ScanMode.values()[encryptionCombo.getSelectionIndex()]);
		detail.setScope(AuthMethod.values()[authMethodCombo.getSelectionIndex()]);
		detail.setFolder(commentText.getText());

		// These options are copied into currentAccount, not into the detail argument;
		// validateAndSave passes currentAccount, so there both are the same object.
		if (selectedAccount != null) {
			currentAccount.setActive(selectedAccount.getOption1Selected());
			currentAccount.setVisible(selectedAccount.getOption2Selected());
			currentAccount.setTracked(selectedAccount.getOption3Selected());
			currentAccount.setOwner(selectedAccount.getHost());
			currentAccount.setChecked(selectedAccount.getGssapiFlag());
			currentAccount.setAlias(selectedAccount.getPrincipal());
			currentAccount.setComment(selectedAccount.getRealm());
		}
	}

	/**
	 * Clears the account form after a save. Final, so subclasses cannot replace it.
	 */
	final void resetForm() {
		nameText.setText("");
		hostCombo.setText("");
		portCombo.setText("");
		passwordText.setText("");
		encryptionCombo.select(0);
		authMethodCombo.select(0);
		// select(0) sends no event, so the selection listeners on this combo are fired by hand to
		// let them react to the reset method, such as the edit button's visibility.
		authMethodCombo.notifyListeners(SWT.Selection, new Event());
		commentText.setText("");
		// A new entry object means the next save's duplicate check treats the previous entry as a
		// separate row.
		currentAccount = new ScanSettings();
		applyButton.setEnabled(false);
		selectedAccount = null;
		// Cleared last because the setText calls above fire the field modify listeners, which may
		// mark the form dirty again.
		modified = false;
	}

	/**
	 * Runs its checks in a fixed order and stops at the first failure with an error dialog and
	 * false: duplicate name, comment check, port parsing, then required fields. On success it
	 * resets the form, refreshes the table and returns true; buttonPressed uses the return value
	 * to keep the dialog open.
	 */
	public boolean validateAndSave() {
		for (ScanSettings detail : accounts) {
			if (detail.getLabel().equalsIgnoreCase(nameText.getText())) {
				// Names are compared case-insensitively, so "Main" and "main" clash unless the
				// match is the entry being edited.
				if (detail != currentAccount) {
					MessageDialog.openError(null, labels[54], labels[55] + nameText.getText()
							+ labels[51]);
					return false;
				}
			}
		}

		if (commentText.getText().indexOf("") == -1 && commentText.getText().indexOf("") == -1
				&& commentText.getText().indexOf("") == -1) {
			MessageDialog.openError(null, labels[48], labels[52]);
			return false;
		}

		try {
			// Must run before the required-field check below, because that check reads the auth
			// method that fillAccount has just stored on currentAccount.
			fillAccount(currentAccount);
		}
		catch (NumberFormatException nfe) {
			MessageDialog.openError(null, labels[53], labels[56]);
			return false;
		}

		// Because && binds tighter than ||, the GSSAPI exemption covers only the empty comment.
		// Example: with GSSAPI an empty comment passes, but an empty name still fails. An empty
		// port has already failed in fillAccount.
		if (nameText.getText().length() == 0 || hostCombo.getText().length() == 0
				|| portCombo.getText().length() == 0 || commentText.getText().length() == 0
				&& !currentAccount.getScope().equals(AuthMethod.GSSAPI)) {
			MessageDialog.openError(null, labels[50], labels[49]);
			return false;
		}
		// The reset drops the edited entry from the form, and the refresh redraws the table from
		// the accounts list.
		resetForm();
		accountViewer.refresh();
		return true;
	}

	/**
	 * Fills the host combo from LdapServiceImpl and selects the first host if there is one.
	 */
	private void loadHostNames() {
		try {
			// The wait cursor is always restored in the finally block, even when the lookup
			// throws.
			ApplicationUtil.setWaitCursor();
			List<String> hosts = LdapServiceImpl.getHostNames();

			// Reached only if the lookup returned; on failure the combo keeps the items it had,
			// which during tab creation is none.
			hostCombo.removeAll();
			for (String host : hosts) {
				hostCombo.add(host);
			}
			// An empty result leaves the combo with no text, so the user has to type a host.
			if (hostCombo.getItemCount() > 0) {
				hostCombo.select(0);
			}
		}
		catch (Throwable e) {
			// Catching Throwable means a failed lookup is only logged and never stops the dialog
			// from opening.
			logger.error(labels[28], e);
		}
		finally {
			ApplicationUtil.setArrowCursor();
		}

	}

	/**
	 * Returns the dialog's own list, not a copy, so a caller's changes affect this dialog's rows.
	 */
	public List<ScanSettings> getAccounts() {
		return accounts;
	}

	/**
	 * Like the other value getters, this holds the constructor value until OK is pressed, and the
	 * value taken from the widgets afterwards.
	 */
	public String getKeyPath() {
		return keyPath;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Always the value loaded in the constructor, since no widget updates it.
	 */
	public boolean isDebugMode() {
		return debugMode;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public boolean isScanOnStart() {
		return scanOnStart;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	/**
	 * These setters change only the field; if OK is pressed later, buttonPressed overwrites them
	 * with the widget contents.
	 */
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getAnalysisNote() {
		return analysisNote;
	}

	public void setAnalysisNote(String analysisNote) {
		this.analysisNote = analysisNote;
	}

	public String getDnsServer() {
		return dnsServer;
	}

	public String getDnsPrimary() {
		return dnsPrimary;
	}

	public String getDnsSecondary() {
		return dnsSecondary;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public boolean isSendDeletedLogs() {
		return sendDeletedLogs;
	}

	public boolean isSendUpdates() {
		return sendUpdates;
	}

	public String getDatabaseHost() {
		return databaseHost;
	}

	public String getDatabaseSchema() {
		return databaseSchema;
	}

	public String getDatabaseSecret() {
		return databaseSecret;
	}

	public String getDatabaseUser() {
		return databaseUser;
	}

	public int getDatabaseType() {
		return databaseType;
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getVersion() {
		return version;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getServerPassword() {
		return serverPassword;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public String getEmailSignature() {
		return emailSignature;
	}

	public String getServerPath() {
		return serverPath;
	}

	public boolean isUseSsl() {
		return useSsl;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public String getEmailRecipients() {
		return emailRecipients;
	}

	public String getDbPath() {
		return dbPath;
	}

	public int getMaxRows() {
		return this.maxRows;
	}

	/**
	 * The limit setters change only the field; an OK press afterwards replaces them with the
	 * parsed text or the defaults.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxRecords() {
		return this.maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public int getMaxItems() {
		return this.maxItems;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public int getMaxEntries() {
		return this.maxEntries;
	}

	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	/**
	 * Reflects only the first update radio button as saved on OK.
	 */
	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	public boolean isEnableAnalysis() {
		return enableAnalysis;
	}

	public boolean isEnableAcl() {
		return enableAcl;
	}

	/**
	 * Returns the characters of the string, first XORing the single character with a fixed char
	 * when the string is one character long; longer strings pass through unchanged.
	 */
	private static char[] toCharBuffer(final String s) {
		char[] value = s.toCharArray();
		if(value.length == 1) {
			value[0] = (char) (value[0] ^ 'L');	
		} 
		return value;
	}

	// XOR with a repeating five-character key
	private static String decode(final char[] encodedString)
	{
		final int enclen = encodedString.length;
		// outbuff refers to the same array as the argument, so decoding happens in place and
		// overwrites the caller's buffer.
		char[] outbuff = encodedString;
		for (int i = 0;  enclen > i;  i++)
		{
			// The key character repeats every five positions: index i uses key position i % 5, so
			// index 7 uses position 2.
			final char key = "Wp*<L".charAt(i % 5);
			outbuff[i] = (char)(outbuff[i] ^ key);
		}
		// intern returns the pooled instance, so equal decoded captions share one String object.
		return new String(outbuff).intern();
	}

	/**
	 * Used only to build the labels array at class load. Each caption is picked by its index, so
	 * inserting or reordering entries changes the text of every later use site.
	 */
	private static String decodeString(final String s) {
		return decode(toCharBuffer(s));
	}

}
