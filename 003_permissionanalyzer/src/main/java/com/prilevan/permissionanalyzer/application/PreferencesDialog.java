/*
 * Shows a modal, resizable preferences window with six tabs of settings and hands the edited
 * values back through getters. The constructor copies every value out of the AppSettings singleton
 * into fields. The tab builders show those fields in widgets, and buttonPressed copies the widgets
 * back into the same fields when OK is pressed. The connection tab also edits a list of
 * PolicyEntry rows: validateForm checks the form, fillEntry writes it into currentEntry, and
 * clearForm resets it for the next entry. Every visible text is taken from the static labels
 * table, which toKeyChars and decodeString build when the class loads.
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

import org.eclipse.jface.dialogs.IDialogConstants;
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
 * This class is the dialog to configure preferences for the application. The tabs
 * are organized by the type of the settings such as connections, security, server
 * and so on.
 */
public class PreferencesDialog extends BaseInfoDialog {

	/** The class level logger instance. */
	static Logger logger = LoggerFactory.getLogger(PreferencesDialog.class.getName());

	/** The list of servers saved in the preferences. */
	List<PolicyEntry> servers = new ArrayList<PolicyEntry>();

	/** The server name text. */
	Text nameText;

	/** The domain combo. */
	Combo domainCombo;

	/** The port combo. */
	Combo portCombo;

	/** The host text. */
	Text hostText;

	/** The password text. */
	Text passwordText;

	/** The protocol combo. */
	Combo protocolCombo;

	/** The authentication method combo. */
	Combo authMethodCombo;

	/** The servers table or list that can be managed in the application. */
	TableViewer serverTable;

	/** The save button. */
	Button saveButton;

	/** The edit button. */
	Button editButton;

	/** The authentication settings of the entry being edited. */
	AuthSettingsDialog selectedEntry;

	/** The editing mode. */
	boolean editing;

	/** The key text. */
	private Text keyText;

	/** The retry count text. */
	private Text retryText;

	/** The user text. */
	private Text userText;

	/** The path text. */
	private Text pathText;

	/** The auto start button. */
	Button autoStartButton;

	/** The server host. */
	Text serverHostText;

	/** The timeout combo. */
	Combo timeoutCombo;

	/** The source text. */
	Text sourceText;

	/** The secret text. */
	Text secretText;

	/** The address text. */
	Text addressText;

	/** The mode combo. */
	Combo modeCombo;

	/** The enabled button. */
	private Button enabledButton;

	/** The summary text. */
	private Text summaryText;

	/** The description text. */
	private Text descriptionText;

	/** The template text. */
	private Text templateText;

	/** The subject text. */
	private Text subjectText;

	/** The interval text. */
	private Text intervalText;

	/** The poll text. */
	private Text pollText;

	/** The token text. */
	Text tokenText;

	/** The trial button. */
	Button trialButton;

	/** The level combo. */
	Combo levelCombo;

	/** The label text. */
	Text labelText;

	/** The second name text. */
	Text nameTwoText;

	/** The ssl text. */
	Text sslText;

	/** The secret key text. */
	Text secretKeyText;

	/** The max size text. */
	private Text maxSizeText;

	/** The limit text. */
	private Text limitText;

	/** The rate text. */
	private Text rateText;

	/** The wait text. */
	private Text waitText;

	/** The second host text. */
	private Text hostTwoText;

	/** The second port text. */
	private Text portTwoText;

	/** The second user text. */
	private Text userTwoText;

	/** The realm text. */
	private Text realmText;

	/** The kdc text. */
	private Text kdcText;

	/** The spn text. */
	private Text spnText;

	/** The principal text. */
	private Text principalText;

	/** The proxy text. */
	private Text proxyText;

	/** The ssl enabled button. */
	private Button sslEnabledButton;

	/** The verify button. */
	private Button verifyButton;

	/** The scan path text. */
	private Text scanText;

	/** The enable check. */
	Button enableCheck;

	/** The analyze button. */
	Button aclButton;

	/** The collect button. */
	Button auditButton;

	/** The status label. */
	Label statusLabel;

	/** The thread text. */
	Text threadText;

	/** The queue text. */
	Text queueText;

	/** The batch size text. */
	private Text batchText;

	/** The cache size text. */
	private Text cacheText;

	/** The debug button. */
	private Button debugButton;

	/**	The current entry. **/
	PolicyEntry currentEntry = new PolicyEntry();

	/**	The key value. **/
	private String key;

	/**	The retry count value. **/
	private int retryCount;

	/**	The password value. **/
	private String password;

	/**	The token value. **/
	private String token;

	/**	The auto start value. **/
	private boolean autoStart;

	/**	The server host value. **/
	private String serverHost;

	/**	The timeout value. **/
	private int timeout;

	/**	The mode value. **/
	private int mode;

	/**	The source value. **/
	private String source;

	/**	The secret value. **/
	private String secret;

	/**	The address value. **/
	private String address;

	/**	The enabled value. **/
	private boolean enabled;

	/**	The summary value. **/
	private String summary;

	/**	The description value. **/
	private String description;

	/**	The template value. **/
	private String template;

	/**	The subject value. **/
	private String subject;

	/**	The trial mode value. **/
	private boolean trialMode;

	/**	The license key value. **/
	private String licenseKey;

	/**	The trial license value. **/
	boolean trial;

	/**	The scan path value. **/
	private String scanPath;

	/**	The host address of the server. **/
	private String hostThree;

	/**	The port number of the server. **/
	private String portThree;

	/**	The user name of the server. **/
	private String userThree;

	/**	The realm information of the server. **/
	private String realmThree;

	/**	The kdc information of the server. **/
	private String kdcThree;

	/**	The spn settings of the server. **/
	private String spnThree;

	/**	The proxy host information. **/
	private String proxyThree;

	/**	The proxy port information. **/
	private String proxyPort;

	/**	The ssl information. **/
	private boolean sslOn;

	/** The verify value. **/
	private boolean verifyOn;

	/** The level value. **/
	private int level;

	/** The descriptive information of the database. **/
	private String labelValue;

	/** The database connect name. **/
	private String nameValue;

	/** The database ssl mode. **/
	private String sslValue;

	/** The database secret key. **/
	private String secretKey;

	/** The database limit. **/
	private int maxSize;

	/** The database limit. **/
	private int limit;

	/** The database rate. **/
	private int rate;

	/** The database wait. **/
	private int wait;

	/** The acl preference. **/
	private boolean aclOn;

	/** The auditing preference. **/
	private boolean auditOn;

	/** The status message. **/
	private String statusText;

	/** The data directory. **/
	String dataDirectory;

	/** The number of threads. **/
	int threads;

	/** The queue size. **/
	int queueSize;

	/** The batch size. **/
	private int batchSize;

	/** The cache size. **/
	private int cacheSize;

	/** The ratio of threads to queue size. **/
	double ratio;

	/** The scan mode. **/
	private String scanMode;

	/** The scan depth. **/
	private int depth;

	/** The debug mode. **/
	private boolean debug;

	/**
	 * Instantiates a new preferences dialog.
	 *
	 * @param parent the parent shell
	 */
	public PreferencesDialog(Shell parent) {
		// The parent constructor must run first. The style flags give a close box, title, border,
		// maximize and resize, and make the dialog application-modal, so the application's other
		// windows take no input until it closes.
		super(parent);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);
		// Settings are read only here, once. From then on the widgets and fields work on these
		// snapshots, and nothing in this class writes them back to AppSettings.
		AppSettings props = AppSettings.getInstance();
		// The list is copied into a new ArrayList so that adding or removing rows changes only
		// this dialog's list. addAll copies references, though, so the PolicyEntry objects are the
		// same objects that getServers returned, and changing one in place changes those shared
		// objects.
		List<PolicyEntry> list = new ArrayList<PolicyEntry>();
		list.addAll(props.getServers());
		servers = list;
		// nullToEmpty is applied to settings that later feed Text.setText. SWT's Text rejects a
		// null argument, so a missing setting must become an empty string first.
		key = nullToEmpty(props.getKey());
		// A stored retry count of 0 is shown later as an empty box, and pressing OK on an empty
		// box parses back to 0, so the value survives unchanged.
		retryCount = props.getRetryCount();
		password = nullToEmpty(props.getPassword());
		token = nullToEmpty(props.getToken());
		autoStart = props.isAutoStart();
		serverHost = nullToEmpty(props.getServerHost());
		// Same convention as the retry count: 0 appears as an empty combo text and an empty text
		// parses back to 0.
		timeout = props.getTimeout();
		// Used as an index in modeCombo.select. SWT ignores an out-of-range index there, which
		// leaves no item selected.
		mode = props.getMode();
		source = nullToEmpty(props.getSource());
		secret = nullToEmpty(props.getSecret());
		address = nullToEmpty(props.getAddress());
		enabled = props.isEnabled();
		summary = nullToEmpty(props.getSummary());
		description = nullToEmpty(props.getDescription());
		template = nullToEmpty(props.getTemplate());
		subject = nullToEmpty(props.getSubject());
		trialMode = props.isTrialMode();
		licenseKey = nullToEmpty(props.getLicenseKey());
		// Sets the initial check of trialButton, but only when the database is available; see
		// createSecurityTab.
		trial = props.isTrial();
		scanPath = nullToEmpty(props.getScanPath());
		hostThree = nullToEmpty(props.getHostThree());
		portThree = nullToEmpty(props.getPortThree());
		userThree = nullToEmpty(props.getUserThree());
		realmThree = nullToEmpty(props.getRealmThree());
		kdcThree = nullToEmpty(props.getKdcThree());
		spnThree = nullToEmpty(props.getSpnThree());
		proxyThree = nullToEmpty(props.getProxyThree());
		proxyPort = nullToEmpty(props.getProxyPort());
		sslOn = props.isSslOn();
		verifyOn = props.isVerifyOn();
		// Index of the selected item in levelCombo. Index 0 (and an index with no item) also
		// disables the ssl and secret key fields when the database tab is built.
		level = props.getLevel();
		// Unlike most string settings above, these four values are stored exactly as returned,
		// without nullToEmpty.
		labelValue = props.getLabelValue();
		nameValue = props.getNameValue();
		sslValue = props.getSslValue();
		secretKey = props.getSecretKey();
		// These four integers are later shown with Integer.toString, so 0 appears as "0" rather
		// than as an empty box. Empty input on OK falls back to 1000, 5000, 1000 and 1000.
		maxSize = props.getMaxSize();
		limit = props.getLimit();
		rate = props.getRate();
		wait = props.getWait();
		aclOn = props.isAclOn();
		auditOn = props.isAuditOn();
		statusText = nullToEmpty(props.getStatusText());
		// Only this constructor assigns dataDirectory. No widget edits it; it is simply returned
		// by getDataDirectory.
		dataDirectory = props.getDataDirectory();
		threads = props.getThreads();
		queueSize = props.getQueueSize();
		batchSize = props.getBatchSize();
		cacheSize = props.getCacheSize();
		// Casting both operands to double prevents integer division. For example, threads 4 and
		// queueSize 16 give 0.25, where int division would give 0. With queueSize 0 the division
		// gives Infinity, or NaN when threads is also 0, and throws nothing.
		ratio = (double) threads / (double) queueSize;
		// Kept as a string and placed straight into intervalText on the advanced tab.
		scanMode = props.getScanMode();
		depth = props.getDepth();
		debug = props.isDebug();
	}

	/**
	 * Runs when the shell is created, before createDialogArea fills it.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Calling the parent first lets its setup run before the title, icon and size below are
		// set.
		super.configureShell(newShell);
		// The window title and the 16x16 icon come from the label table and the image cache. The
		// shell starts at 1100 by 900 pixels and can then be resized.
		newShell.setText(labels[140]);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.PREFERENCES_16X16));
		newShell.setSize(1100, 900);
	}

	/**
	 * Null to empty.
	 *
	 * @param value the value
	 * @return the value, or an empty string if it is null
	 */
	private String nullToEmpty(String value) {
		// Returns the same reference when it is not null. Only null becomes "", so a blank but
		// non-null string is kept as it is.
		return value == null ? "" : value;
	}

	/**
	 * Builds the whole body of the dialog: an information header from the parent class, then one
	 * tab folder whose six tabs are each built by a helper method.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// createInfoArea comes from the parent class. It receives the header text and a 48x48
		// image and returns a Control, which is cast here so children and a layout can be added.
		final Composite composite = (Composite) super.createInfoArea(parent, labels[18], ImageCache.getInstance().getImage(ImageKey.PREFERENCES_48X48));
		// With INHERIT_DEFAULT, child widgets take the parent's background unless they set one
		// themselves, as the trial banner composites do.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// A single-column grid holds the tab folder, with margins on top, left and right.
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 15;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);
		// The tabs appear in the order their items are created: connections, auth, server,
		// security, database, advanced. Each helper is given tabFolder as its parent, because
		// CTabItem.setControl only accepts a control that is a child of the folder.
		CTabFolder tabFolder = new CTabFolder(composite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		CTabItem connTab = new CTabItem(tabFolder, 0);
		connTab.setText(labels[16]);
		connTab.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_32X32));
		connTab.setControl(createConnectionTab(tabFolder));
		CTabItem authTab = new CTabItem(tabFolder, 0);
		authTab.setText(labels[14]);
		authTab.setImage(ImageCache.getInstance().getImage(ImageKey.INTERNET_32X32));
		authTab.setControl(createAuthTab(tabFolder));
		CTabItem emailTab = new CTabItem(tabFolder, 0);
		emailTab.setText(labels[19]);
		emailTab.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_32X32));
		emailTab.setControl(createServerTab(tabFolder));
		CTabItem secuTab = new CTabItem(tabFolder, 0);
		secuTab.setText(labels[15]);
		secuTab.setImage(ImageCache.getInstance().getImage(ImageKey.SECURITY_32X32));
		secuTab.setControl(createSecurityTab(tabFolder));
		CTabItem logTab = new CTabItem(tabFolder, 0);
		logTab.setText(labels[17]);
		logTab.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_32X32));
		logTab.setControl(createDatabaseTab(tabFolder));
		CTabItem advTab = new CTabItem(tabFolder, 0);
		advTab.setText(labels[13]);
		advTab.setImage(ImageCache.getInstance().getImage(ImageKey.ADVANCED_32X32));
		advTab.setControl(createAdvancedTab(tabFolder));
		// This returns the composite from the header area, not the tab folder, so callers receive
		// the outer body of the dialog.
		return composite;
	}

	/**
	 * Creates the connection tab.
	 *
	 * @param parent the parent composite
	 * @return the composite instance
	 */
	private Composite createConnectionTab(Composite parent) {
		// The connection tab stacks, in order, a titled header, a two-column entry form, the
		// server table and a row of action buttons.
		final Composite composite = new Composite(parent, 0);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(1, false));
		// Stores a key/value pair from the label table on the widget. Code holding the widget can
		// read it back with getData(key); nothing here does.
		composite.setData(labels[74], labels[69]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// The grid layout gives the separator new bounds on every layout pass, so its size is
		// governed by its layout data rather than by setSize.
		TitledSeparator ts1 = new TitledSeparator(composite, SWT.NONE);
		ts1.setText(labels[98]);
		ts1.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		ts1.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = 10;
		ts1.setLayoutData(gridData);
		// The form group uses two columns: a label on the left, an input stretched to fill on the
		// right.
		Group formGroup = new Group(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		formGroup.setLayoutData(gridData);
		formGroup.setText(labels[91]);
		formGroup.setLayout(new GridLayout(2, false));
		Label nameLabel = new Label(formGroup, SWT.NONE);
		nameLabel.setText(labels[88]);
		// nameText is the entry name that validateForm checks for duplicates. Its modify listener
		// receives this dialog and so can reach its package-visible fields.
		nameText = new Text(formGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(gridData);
		nameText.addModifyListener(new NameModifyListener(this));
		Label domainLabel = new Label(formGroup, SWT.NONE);
		domainLabel.setText(labels[76]);
		// The domain combo is not read-only, so a domain missing from the loaded list can still be
		// typed. fillEntry stores its text as the entry description.
		domainCombo = new Combo(formGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		domainCombo.setLayoutData(gridData);
		domainCombo.addModifyListener(new DomainModifyListener(this));
		// Must come after domainCombo is created, because loadDomains clears it and fills it with
		// the known domains.
		loadDomains();
		final Label portLabel = new Label(formGroup, SWT.NONE);
		portLabel.setText(labels[70]);
		String portTip = labels[89];
		portLabel.setToolTipText(portTip);
		// The port combo is editable and offers four preset items with an initial text. fillEntry
		// runs Integer.parseInt on its text, so text that is not a whole number makes validateForm
		// fail with an error dialog.
		portCombo = new Combo(formGroup, SWT.BORDER);
		portCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		portCombo.setToolTipText(labels[62]);
		portCombo.add(labels[81]);
		portCombo.add(labels[97]);
		portCombo.add(labels[73]);
		portCombo.add(labels[63]);
		portCombo.setText(labels[80]);
		portCombo.addModifyListener(new PortModifyListener(this));
		// The combo has both a modify listener and a selection listener, so it reacts both to
		// typing and to picking a preset item.
		portCombo.addSelectionListener(new FilterComboListener(this));
		Label hostLabel = new Label(formGroup, SWT.NONE);
		hostLabel.setText(labels[83]);
		String hostTip = labels[64];
		hostLabel.setToolTipText(hostTip);
		// The host text becomes the entry source in fillEntry. validateForm requires it unless the
		// authentication type is GSSAPI.
		hostText = new Text(formGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		hostText.setLayoutData(gridData);
		hostText.setToolTipText(labels[71]);
		hostText.addModifyListener(new HostModifyListener(this));
		Label userLabel = new Label(formGroup, SWT.NONE);
		userLabel.setText(labels[67]);
		// The text is masked. fillEntry stores it as the entry target and marks the entry active
		// only when it is empty.
		passwordText = new Text(formGroup, SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(gridData);
		passwordText.addModifyListener(new PasswordModifyListener(this));
		Label clientLabel = new Label(formGroup, SWT.NONE);
		clientLabel.setText(labels[68]);
		// The protocol combo is read-only and starts on item 0. fillEntry turns the selected index
		// i into AppMode.values()[i], so the items must follow the enum order; an item without a
		// matching constant would cause an ArrayIndexOutOfBoundsException.
		protocolCombo = new Combo(formGroup, SWT.READ_ONLY | SWT.BORDER);
		protocolCombo.add(labels[77]);
		protocolCombo.add(labels[85]);
		protocolCombo.add(labels[72]);
		protocolCombo.select(0);
		protocolCombo.addModifyListener(new ProtocolModifyListener(this));
		// A nested three-column row spans both form columns. It holds the authentication label,
		// the method combo and the edit button on one line.
		Composite authComposite = new Composite(formGroup, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		authComposite.setLayoutData(gridData);
		authComposite.setLayout(new GridLayout(3, false));
		Label hostsLabel = new Label(authComposite, SWT.NONE);
		hostsLabel.setText(labels[82]);
		gridData = new GridData();
		gridData.widthHint = 320;
		// A negative indent moves the label left so it lines up with the labels of the two-column
		// form above.
		gridData.horizontalIndent = -5;
		hostsLabel.setLayoutData(gridData);
		// Four read-only items map by index to AuthType.values() in fillEntry. Index 0 is selected
		// at first, and clearForm selects it again.
		authMethodCombo = new Combo(authComposite, SWT.READ_ONLY | SWT.BORDER);
		authMethodCombo.add(labels[65]);
		authMethodCombo.add(labels[66]);
		authMethodCombo.add(labels[78]);
		authMethodCombo.add(labels[96]);
		authMethodCombo.select(0);
		authMethodCombo.addSelectionListener(new AuthMethodSelectionListener(this));
		authMethodCombo.addModifyListener(new AuthMethodModifyListener(this));
		// The edit button starts hidden. It is handed, through this dialog, to the listeners that
		// receive the dialog.
		editButton = new Button(authComposite, SWT.PUSH);
		editButton.setImage(ImageCache.getInstance().getImage(ImageKey.EDIT_16X16));
		String editTip = labels[84];
		editButton.setToolTipText(editTip);
		editButton.setVisible(false);
		editButton.addSelectionListener(new EditServerListener(this));
		Composite buttonArea = new Composite(formGroup, 0);
		buttonArea.setLayout(new GridLayout(2, false));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonArea.setLayoutData(gridData);
		// The add button is pushed to the right by taking the spare width; the save button sits
		// next to it.
		Button addServerButton = new Button(buttonArea, 0);
		addServerButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		addServerButton.setText(labels[92]);
		addServerButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
		addServerButton.addSelectionListener(new AddServerListener(this));
		saveButton = new Button(buttonArea, 0);
		saveButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		saveButton.setText(labels[87]);
		// Save starts disabled, and clearForm disables it again after each successful validation
		// or reset.
		saveButton.setEnabled(false);
		saveButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
		saveButton.addSelectionListener(new SaveServerListener(this));
		// FULL_SELECTION highlights the whole row, so a click anywhere in a row selects that
		// entry.
		serverTable = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER);
		Table ta = serverTable.getTable();
		ta.setLinesVisible(true);
		ta.setHeaderVisible(true);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.horizontalIndent = 30;
		ta.setLayoutData(gridData);
		// Seven columns with fixed pixel widths. The cell texts come from MailLabelProvider, which
		// is given this dialog.
		final TableViewerColumn nameViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		nameViewerColumn.getColumn().setWidth(150);
		nameViewerColumn.getColumn().setText(labels[75]);
		final TableViewerColumn domViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		domViewerColumn.getColumn().setWidth(152);
		domViewerColumn.getColumn().setText(labels[99]);
		final TableViewerColumn portViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		portViewerColumn.getColumn().setWidth(100);
		portViewerColumn.getColumn().setText(labels[86]);
		final TableViewerColumn serViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		serViewerColumn.getColumn().setWidth(182);
		serViewerColumn.getColumn().setText(labels[95]);
		final TableViewerColumn locViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		locViewerColumn.getColumn().setWidth(142);
		locViewerColumn.getColumn().setText(labels[100]);
		final TableViewerColumn authViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		authViewerColumn.getColumn().setWidth(100);
		authViewerColumn.getColumn().setText(labels[79]);
		final TableViewerColumn starViewerColumn = new TableViewerColumn(serverTable, SWT.NONE);
		starViewerColumn.getColumn().setWidth(150);
		starViewerColumn.getColumn().setText(labels[90]);
		// ArrayContentProvider shows the elements of the servers list as they are when the viewer
		// refreshes. A change to the list shows up only after refresh, which validateForm calls.
		// Pointing the servers field at a different list would not change what the viewer shows.
		serverTable.setContentProvider(ArrayContentProvider.getInstance());
		serverTable.setLabelProvider(new MailLabelProvider(this));
		serverTable.setInput(servers);
		Composite actionArea = new Composite(composite, 0);
		actionArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		actionArea.setLayout(new GridLayout(3, false));
		// The test and delete buttons start disabled. Both are handed to the delete listener and
		// the table's selection listener.
		Button testButton = new Button(actionArea, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		testButton.setText(labels[93]);
		testButton.setEnabled(false);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testButton.addSelectionListener(new TestServerListener(this));
		Button deleteButton = new Button(actionArea, 0);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		deleteButton.setText(labels[94]);
		deleteButton.setEnabled(false);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		// An empty label fills the third cell of the three-column action row.
		new Label(actionArea, 0);
		deleteButton.addSelectionListener(new DeleteServerListener(this, deleteButton, testButton));
		serverTable.addSelectionChangedListener(new ConnectionSelectionListener(this, deleteButton, testButton));
		// Starts the tab outside edit mode. buttonPressed reads this flag to decide whether to ask
		// for confirmation.
		editing = false;
		return composite;
	}

	/**
	 * Creates the server tab.
	 *
	 * @param parent the parent composite
	 * @return the composite instance
	 */
	private Composite createServerTab(Composite parent) {
		// The server tab is a two-column label and input grid, split by two titled headers:
		// connection fields first, then template fields.
		final Composite composite = new Composite(parent, 0);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
		composite.setData(labels[27], labels[35]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator ts1 = new TitledSeparator(composite, SWT.NONE);
		ts1.setText(labels[28]);
		ts1.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_24X24));
		ts1.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		ts1.setLayoutData(gridData);
		Label hostLabel = new Label(composite, SWT.NONE);
		hostLabel.setText(labels[25]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		hostLabel.setLayoutData(gridData);
		// Shows serverHost. OK copies the text back into serverHost, which getUserValue returns.
		serverHostText = new Text(composite, SWT.BORDER);
		serverHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverHostText.setText(serverHost);
		Label timeoutLabel = new Label(composite, SWT.NONE);
		timeoutLabel.setText(labels[29]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		timeoutLabel.setLayoutData(gridData);
		// Editable combo with three preset items. A stored 0 shows as an empty text. On OK, empty
		// text gives 0 and a typed number such as 30 gives 30.
		timeoutCombo = new Combo(composite, SWT.BORDER);
		timeoutCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeoutCombo.add(labels[21]);
		timeoutCombo.add(labels[34]);
		timeoutCombo.add(labels[41]);
		// The selection listener is added before setText, and setting text does not raise a
		// selection event, so the initial value does not trigger it.
		timeoutCombo.addSelectionListener(new ComboSelectionListener(this));
		timeoutCombo.setText(timeout == 0 ? "" : String.valueOf(timeout));
		Label securityLabel = new Label(composite, SWT.NONE);
		securityLabel.setText(labels[30]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		securityLabel.setLayoutData(gridData);
		// Read-only combo with three items. If mode had no matching item, nothing is selected;
		// getSelectionIndex then returns -1, and that is what OK stores in mode.
		modeCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		modeCombo.add(labels[38]);
		modeCombo.add(labels[32]);
		modeCombo.add(labels[22]);
		modeCombo.select(mode);
		Label mailLabel = new Label(composite, SWT.NONE);
		mailLabel.setText(labels[36]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		mailLabel.setLayoutData(gridData);
		sourceText = new Text(composite, SWT.BORDER);
		sourceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sourceText.setText(source);
		Label secretLabel = new Label(composite, SWT.NONE);
		secretLabel.setText(labels[24]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		secretLabel.setLayoutData(gridData);
		// Masked text for the secret value. OK reads it back into secret.
		secretText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		secretText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		secretText.setText(secret);
		Label remoteLabel = new Label(composite, SWT.NONE);
		remoteLabel.setText(labels[39]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		remoteLabel.setLayoutData(gridData);
		addressText = new Text(composite, SWT.BORDER);
		addressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addressText.setText(address);
		// The indent of 220 pixels shifts the checkbox and test button so they sit under the input
		// column; the composite spans both columns.
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 220;
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setLayout(new GridLayout(2, false));
		// The checkbox starts from the stored enabled flag and is read back on OK.
		enabledButton = new Button(buttonComposite, SWT.CHECK);
		enabledButton.setText(labels[40]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		enabledButton.setLayoutData(gridData);
		enabledButton.setSelection(enabled);
		// The test button hands its work to EmailReportListener, which receives this dialog and so
		// can read its widgets.
		Button testButton = new Button(buttonComposite, SWT.PUSH);
		testButton.setLayoutData(new GridData());
		testButton.setText(labels[26]);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testButton.addSelectionListener(new EmailReportListener(this));
		TitledSeparator sep = new TitledSeparator(composite, SWT.NONE);
		sep.setText(labels[42]);
		sep.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_TEMPLATE_24X24));
		sep.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		sep.setLayoutData(gridData);
		Label templateLabel = new Label(composite, SWT.NONE);
		templateLabel.setText(labels[23]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		templateLabel.setLayoutData(gridData);
		templateText = new Text(composite, SWT.BORDER);
		templateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		templateText.setText(template);
		Label summaryLabel = new Label(composite, SWT.NONE);
		summaryLabel.setText(labels[31]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		summaryLabel.setLayoutData(gridData);
		// Multi-line text with scroll bars. The height hint of six line heights sets its starting
		// size, and FILL_BOTH lets it grow with the dialog.
		summaryText = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		summaryText.setText(summary);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = summaryText.getLineHeight() * 6;
		summaryText.setLayoutData(gridData);
		Label subjectLabel = new Label(composite, SWT.NONE);
		subjectLabel.setText(labels[33]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		subjectLabel.setLayoutData(gridData);
		subjectText = new Text(composite, SWT.BORDER);
		subjectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		subjectText.setText(subject);
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(labels[37]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		descLabel.setLayoutData(gridData);
		// Built the same way as the summary box: multi-line, six lines high at first, filling the
		// spare space.
		descriptionText = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		descriptionText.setText(description);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = descriptionText.getLineHeight() * 6;
		descriptionText.setLayoutData(gridData);
		return composite;
	}

	/**
	 * Creates the auth tab.
	 *
	 * @param parent the parent composite
	 * @return the composite instance
	 */
	private Composite createAuthTab(Composite parent) {
		// The auth tab places three radio choices above the key, retry, user and token fields.
		final Composite composite = new Composite(parent, 0);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
		composite.setData(labels[46], labels[50]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator ts1 = new TitledSeparator(composite, SWT.NONE);
		ts1.setText(labels[43]);
		ts1.setImage(ImageCache.getInstance().getImage(ImageKey.UPDATE_SERVICE_24X24));
		ts1.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		ts1.setLayoutData(gridData);
		// The three radio buttons share one parent, so clicking one clears the others. Calling
		// setSelection from code does not clear the other buttons.
		autoStartButton = new Button(composite, SWT.RADIO);
		autoStartButton.setText(labels[49]);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 30;
		autoStartButton.setLayoutData(gridData);
		autoStartButton.setSelection(autoStart);
		enableCheck = new Button(composite, SWT.RADIO);
		enableCheck.setText(labels[51]);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 30;
		enableCheck.setLayoutData(gridData);
		// Picks the initial radio from autoStart and key. autoStart false with empty key selects
		// enableCheck only. autoStart false with a non-empty key selects passwordButton only.
		// autoStart true with empty key selects autoStartButton only. key is never null here
		// because the constructor applied nullToEmpty.
		enableCheck.setSelection(autoStart ? false : key != null && !key.isEmpty() ? false : true);
		Button passwordButton = new Button(composite, SWT.RADIO);
		passwordButton.setText(labels[45]);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 30;
		passwordButton.setLayoutData(gridData);
		// Selected exactly when a key is stored, so passwordButton and the key text start in
		// agreement.
		passwordButton.setSelection(key == null || key.isEmpty() ? false : true);
		Label keyLabel = new Label(composite, SWT.NONE);
		keyLabel.setText(labels[47]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 15;
		keyLabel.setLayoutData(gridData);
		keyText = new Text(composite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = 15;
		keyText.setLayoutData(gridData);
		keyText.setText(key);
		// KeyTextListener is given the password radio button as well as this dialog, so typing in
		// the key box can affect that button.
		keyText.addKeyListener(new KeyTextListener(this, passwordButton));
		Label conLabel = new Label(composite, SWT.NONE);
		conLabel.setText(labels[52]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		conLabel.setLayoutData(gridData);
		retryText = new Text(composite, SWT.BORDER);
		retryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// A retry count of 0 shows as empty. OK parses empty back to 0, and text that is not a
		// number shows an error and keeps the dialog open.
		retryText.setText(retryCount == 0 ? "" : String.valueOf(retryCount));
		Label userLabel = new Label(composite, SWT.NONE);
		userLabel.setText(labels[48]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		userLabel.setLayoutData(gridData);
		// userText shows the password field and OK stores userText back into password, so the
		// value makes a round trip through this box.
		userText = new Text(composite, SWT.BORDER);
		userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userText.setText(password);
		Label tokenLabel = new Label(composite, SWT.NONE);
		tokenLabel.setText(labels[44]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		tokenLabel.setLayoutData(gridData);
		// pathText is masked and shows the token field. OK copies it back into token.
		pathText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pathText.setText(token);
		return composite;
	}

	/**
	 * Creates the security tab.
	 *
	 * @param parent the parent composite
	 * @return the composite instance
	 */
	private Composite createSecurityTab(Composite parent) {
		// The security tab holds the masked license key field, a banner for lower editions and the
		// trial checkbox. What the checkbox shows depends on the edition and the database.
		final Composite composite = new Composite(parent, 0);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
		composite.setData(labels[58], labels[54]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator ts1 = new TitledSeparator(composite, SWT.NONE);
		ts1.setText(labels[57]);
		ts1.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_24X24));
		ts1.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		ts1.setLayoutData(gridData);
		Label tokenLabel = new Label(composite, SWT.NONE);
		tokenLabel.setText(labels[61]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		tokenLabel.setLayoutData(gridData);
		tokenText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		tokenText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tokenText.setText(licenseKey);
		// LicenseKeyListener is attached to key events, so it runs on each key typed in the
		// license key box.
		tokenText.addKeyListener(new LicenseKeyListener(this));
		// The banner appears only for the TRIAL and BASIC editions. It has a fixed height of 40
		// pixels and the trial banner color; its label is indented 20 pixels and vertically
		// centered.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL) || LicenseManager.getEdition().equals(LicenseType.BASIC)) {
			Composite trialComposite = new Composite(composite, 0);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 3;
			gridData.heightHint = 40;
			gridData.verticalIndent = 20;
			trialComposite.setLayoutData(gridData);
			trialComposite.setLayout(new GridLayout(1, false));
			trialComposite.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label trialLabel = new Label(trialComposite, 0);
			trialLabel.setText(labels[60]);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalIndent = 20;
			gridData.verticalAlignment = SWT.CENTER;
			gridData.grabExcessVerticalSpace = true;
			trialLabel.setLayoutData(gridData);
			// Stores a key/value pair from the label table on the banner label.
			trialLabel.setData(labels[53], labels[56]);
		}
		trialButton = new Button(composite, SWT.CHECK);
		// The checkbox text comes from one of two labels, chosen by whether DBUtil reports the
		// database as available.
		if (DBUtil.isAvailable()) {
			trialButton.setText(labels[55]);
		} else {
			trialButton.setText(labels[59]);
		}
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 50;
		gridData.horizontalIndent = 30;
		gridData.horizontalSpan = 2;
		trialButton.setLayoutData(gridData);
		// Checked only when the stored trial flag is set and the database is available. Otherwise
		// it starts unchecked.
		trialButton.setSelection(trial ? (DBUtil.isAvailable() ? true : false) : false);
		// Enabled only when all three hold: the license key is non-empty, the database is
		// available, and the edition is neither TRIAL nor BASIC. For example, a non-empty key with
		// the database available under BASIC leaves it disabled. On OK, trial is read from the
		// checkbox either way.
		trialButton.setEnabled(licenseKey == null || licenseKey.length() <= 0 ? false : (DBUtil.isAvailable()
				? (LicenseManager.getEdition().equals(LicenseType.TRIAL)
						? false
						: (LicenseManager.getEdition().equals(LicenseType.BASIC) ? false : true))
				: false));
		return composite;
	}

	/**
	 * Creates the database tab.
	 *
	 * @param parent the parent composite
	 * @return the composite instance
	 */
	private Composite createDatabaseTab(Composite parent) {
		// The database tab places a level combo, connection fields and four action buttons above a
		// second section of numeric limits.
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(2, false);
		// Vertical spacing of 20 pixels puts extra space between the rows of this tab only.
		layout.verticalSpacing = 20;
		composite.setLayout(layout);
		composite.setData(labels[152], labels[159]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator ts1 = new TitledSeparator(composite, SWT.NONE);
		ts1.setText(labels[141]);
		ts1.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		ts1.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		ts1.setLayoutData(gridData);
		// The banner shows for every edition except ENTERPRISE, CONSULTANT, ADVANCED and
		// SCAN_AGENT. The edition check at the end of the first section uses the same four.
		if (!(LicenseManager.getEdition().equals(LicenseType.ENTERPRISE) || LicenseManager.getEdition()
				.equals(LicenseType.CONSULTANT) || LicenseManager.getEdition().equals(LicenseType.ADVANCED) || LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))) {
			Composite trialComposite = new Composite(composite, SWT.NONE);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 3;
			gridData.heightHint = 40;
			trialComposite.setLayoutData(gridData);
			trialComposite.setLayout(new GridLayout(1, false));
			trialComposite.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label trialLabel = new Label(trialComposite, 0);
			trialLabel.setText(labels[149]);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalIndent = 20;
			gridData.verticalAlignment = SWT.CENTER;
			gridData.grabExcessVerticalSpace = true;
			trialLabel.setLayoutData(gridData);
			trialLabel.setData(labels[151], labels[162]);
		}
		Label levLabel = new Label(composite, SWT.NONE);
		levLabel.setText(labels[142]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		levLabel.setLayoutData(gridData);
		// Read-only combo with eight items, indexed by level.
		levelCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		levelCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		levelCombo.add(labels[163]);
		levelCombo.add(labels[145]);
		levelCombo.add(labels[147]);
		levelCombo.add(labels[164]);
		levelCombo.add(labels[158]);
		levelCombo.add(labels[153]);
		levelCombo.add(labels[160]);
		levelCombo.add(labels[167]);
		levelCombo.addSelectionListener(new TypeSelectionListener(this));
		// select() is called after the listener is added, but selecting from code sends no
		// selection event in SWT, so TypeSelectionListener does not run for the initial value.
		levelCombo.select(level);
		Label labelLabel = new Label(composite, SWT.NONE);
		labelLabel.setText(labels[166]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		labelLabel.setLayoutData(gridData);
		labelText = new Text(composite, SWT.BORDER);
		labelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		labelText.setText(labelValue);
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(labels[155]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		nameLabel.setLayoutData(gridData);
		nameTwoText = new Text(composite, SWT.BORDER);
		nameTwoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameTwoText.setText(nameValue);
		Label sslLabel = new Label(composite, SWT.NONE);
		sslLabel.setText(labels[168]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		sslLabel.setLayoutData(gridData);
		sslText = new Text(composite, SWT.BORDER);
		sslText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sslText.setText(sslValue);
		// The ssl text is usable only when a level above index 0 is selected. Index 0, or no
		// selection at all (-1), disables it.
		sslText.setEnabled(levelCombo.getSelectionIndex() > 0);
		// This local Label has the same name as the secretKey field and hides it, which is why the
		// next line must write this.secretKey to reach the stored value.
		Label secretKey = new Label(composite, SWT.NONE);
		secretKey.setText(labels[143]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		secretKey.setLayoutData(gridData);
		secretKeyText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		secretKeyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		secretKeyText.setText(this.secretKey);
		// Same rule as the ssl text: enabled only for a level index above 0.
		secretKeyText.setEnabled(levelCombo.getSelectionIndex() > 0);
		// Four buttons in a four-column row: test, export, import and analysis. Export and import
		// are enabled only when the database is available.
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(4, false));
		gridData = new GridData();
		gridData.horizontalIndent = 25;
		gridData.horizontalSpan = 2;
		buttonComposite.setLayoutData(gridData);
		Button testButton = new Button(buttonComposite, SWT.PUSH);
		testButton.setText(labels[156]);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testButton.addSelectionListener(new SaveButtonListener(this));
		Button exportButton = new Button(buttonComposite, SWT.PUSH);
		exportButton.setText(labels[144]);
		exportButton.addSelectionListener(new ExportButtonListener(this));
		exportButton.setEnabled(DBUtil.isAvailable());
		Button importButton = new Button(buttonComposite, SWT.PUSH);
		importButton.setText(labels[150]);
		importButton.addSelectionListener(new ImportButtonListener(this));
		importButton.setEnabled(DBUtil.isAvailable());
		Button analsButton = new Button(buttonComposite, SWT.PUSH);
		analsButton.setText(labels[161]);
		analsButton.addSelectionListener(new AnalysisButtonListener(this));
		// Runs after the enabling above, so for editions outside the four listed it overrides
		// them. Level, name, ssl and secret key are then disabled whatever the level is; labelText
		// stays editable.
		if (!(LicenseManager.getEdition().equals(LicenseType.ADVANCED) || LicenseManager.getEdition().equals(LicenseType.ENTERPRISE) || LicenseManager.getEdition().equals(LicenseType.CONSULTANT) || LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))) {
			levelCombo.setEnabled(false);
			nameTwoText.setEnabled(false);
			sslText.setEnabled(false);
			secretKeyText.setEnabled(false);
		}
		TitledSeparator ts2 = new TitledSeparator(composite, SWT.NONE);
		ts2.setText(labels[157]);
		ts2.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		ts2.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		ts2.setLayoutData(gridData);
		// A three-column row: the max-size label, its text box, and an info button next to it.
		Composite buttonAnotherComposite = new Composite(composite, SWT.NONE);
		buttonAnotherComposite.setLayout(new GridLayout(3, false));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonAnotherComposite.setLayoutData(gridData);
		Label levelLabel = new Label(buttonAnotherComposite, SWT.NONE);
		levelLabel.setText(labels[154]);
		gridData = new GridData();
		gridData.widthHint = 190;
		gridData.horizontalIndent = 25;
		levelLabel.setLayoutData(gridData);
		maxSizeText = new Text(buttonAnotherComposite, SWT.BORDER);
		maxSizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Integer.toString shows 0 as "0". On OK, an empty box becomes 1000, and a negative or
		// non-numeric value keeps the dialog open.
		maxSizeText.setText(Integer.toString(maxSize));
		Button infoButton = new Button(buttonAnotherComposite, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		// The info button next to max size is handled by AboutButtonListener, which receives this
		// dialog.
		infoButton.addSelectionListener(new AboutButtonListener(this));
		Label refreshLabel = new Label(composite, SWT.NONE);
		refreshLabel.setText(labels[148]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.widthHint = 190;
		refreshLabel.setLayoutData(gridData);
		limitText = new Text(composite, SWT.BORDER);
		limitText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Limit round-trips the same way, with an empty box becoming 5000 on OK.
		limitText.setText(Integer.toString(limit));
		Label poolLabel = new Label(composite, SWT.NONE);
		poolLabel.setText(labels[146]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.widthHint = 190;
		poolLabel.setLayoutData(gridData);
		rateText = new Text(composite, SWT.BORDER);
		rateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Rate and wait follow the same pattern; an empty box becomes 1000 for each on OK.
		rateText.setText(Integer.toString(rate));
		Label waitLabel = new Label(composite, SWT.NONE);
		waitLabel.setText(labels[165]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		gridData.widthHint = 190;
		waitLabel.setLayoutData(gridData);
		waitText = new Text(composite, SWT.BORDER);
		waitText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		waitText.setText(Integer.toString(wait));
		return composite;
	}

	/**
	 * Creates the tabular data in the advanced tab.
	 *
	 * @param parent parent composite
	 * @return the composite instance
	 */
	private Composite createAdvancedTab(Composite parent) {
		// The advanced tab has four titled sections: connection fields, two access checkboxes, a
		// scan path, and report and throughput settings.
		final Composite composite = new Composite(parent, 0);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2, false));
		composite.setData(labels[132], labels[125]);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		TitledSeparator ts1 = new TitledSeparator(composite, SWT.NONE);
		ts1.setText(labels[115]);
		ts1.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		ts1.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 10;
		ts1.setLayoutData(gridData);
		Label hostLabel = new Label(composite, SWT.NONE);
		hostLabel.setText(labels[116]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		hostLabel.setLayoutData(gridData);
		hostTwoText = new Text(composite, SWT.BORDER);
		hostTwoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each text box in this section starts from one of the *Three strings loaded in the
		// constructor, and OK writes it back to that same field.
		hostTwoText.setText(hostThree);
		Label portLabel = new Label(composite, SWT.NONE);
		portLabel.setText(labels[131]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		portLabel.setLayoutData(gridData);
		portTwoText = new Text(composite, SWT.BORDER);
		portTwoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		portTwoText.setText(portThree);
		Label userLabel = new Label(composite, SWT.NONE);
		userLabel.setText(labels[119]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		userLabel.setLayoutData(gridData);
		userTwoText = new Text(composite, SWT.BORDER);
		userTwoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userTwoText.setText(userThree);
		Label realmLabel = new Label(composite, SWT.NONE);
		realmLabel.setText(labels[137]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		realmLabel.setLayoutData(gridData);
		realmText = new Text(composite, SWT.BORDER);
		realmText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		realmText.setText(realmThree);
		Label kdcLabel = new Label(composite, SWT.NONE);
		kdcLabel.setText(labels[110]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		kdcLabel.setLayoutData(gridData);
		kdcText = new Text(composite, SWT.BORDER);
		kdcText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		kdcText.setText(kdcThree);
		Label spnLabel = new Label(composite, SWT.NONE);
		spnLabel.setText(labels[127]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		spnLabel.setLayoutData(gridData);
		spnText = new Text(composite, SWT.BORDER);
		spnText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		spnText.setText(spnThree);
		Label princLabel = new Label(composite, SWT.NONE);
		princLabel.setText(labels[118]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		princLabel.setLayoutData(gridData);
		principalText = new Text(composite, SWT.BORDER);
		principalText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// principalText shows proxyThree, and OK reads principalText back into proxyThree, so the
		// pairing holds in both directions.
		principalText.setText(proxyThree);
		Label proxyLabel = new Label(composite, SWT.NONE);
		proxyLabel.setText(labels[128]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		proxyLabel.setLayoutData(gridData);
		proxyText = new Text(composite, SWT.BORDER);
		proxyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// proxyText round-trips with proxyPort as free text. It is not parsed as a number.
		proxyText.setText(proxyPort);
		// Two checkboxes spanning both columns; their states are read back into verifyOn and sslOn
		// on OK.
		verifyButton = new Button(composite, SWT.CHECK);
		verifyButton.setText(labels[129]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 10;
		gridData.horizontalSpan = 2;
		verifyButton.setLayoutData(gridData);
		verifyButton.setSelection(verifyOn);
		sslEnabledButton = new Button(composite, SWT.CHECK);
		sslEnabledButton.setText(labels[112]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 5;
		gridData.horizontalSpan = 2;
		sslEnabledButton.setLayoutData(gridData);
		sslEnabledButton.setSelection(sslOn);
		TitledSeparator ts2 = new TitledSeparator(composite, SWT.NONE);
		ts2.setText(labels[136]);
		ts2.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		ts2.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 15;
		ts2.setLayoutData(gridData);
		aclButton = new Button(composite, SWT.CHECK);
		aclButton.setText(labels[111]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 10;
		gridData.horizontalSpan = 2;
		aclButton.setLayoutData(gridData);
		aclButton.setSelection(aclOn);
		// Only the ACL checkbox has a listener. The audit checkbox is simply read on OK.
		aclButton.addSelectionListener(new AclButtonListener(this));
		auditButton = new Button(composite, SWT.CHECK);
		auditButton.setText(labels[123]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 5;
		gridData.horizontalSpan = 2;
		auditButton.setLayoutData(gridData);
		auditButton.setSelection(auditOn);
		TitledSeparator ts3 = new TitledSeparator(composite, SWT.NONE);
		ts3.setText(labels[122]);
		ts3.setImage(ImageCache.getInstance().getImage(ImageKey.ANALYZE_24X24));
		ts3.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 15;
		ts3.setLayoutData(gridData);
		Label scanLabel = new Label(composite, SWT.NONE);
		scanLabel.setText(labels[133]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		scanLabel.setLayoutData(gridData);
		// Holds scanPath and is copied back into it on OK, overwriting anything setScanPath stored
		// in the meantime.
		scanText = new Text(composite, SWT.BORDER);
		scanText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		scanText.setText(scanPath);
		TitledSeparator ts4 = new TitledSeparator(composite, SWT.NONE);
		ts4.setText(labels[130]);
		ts4.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_24X24));
		ts4.setSize(60, 800);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 15;
		ts4.setLayoutData(gridData);
		// Twelve columns fit the first row exactly: report label, report button, clear button,
		// then thread, queue, batch and cache label/text pairs, then the info button. The status
		// label then spans all twelve columns on a row of its own.
		Composite pathComposite = new Composite(composite, SWT.NONE);
		pathComposite.setLayout(new GridLayout(12, false));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		pathComposite.setLayoutData(gridData);
		Label reportLabel = new Label(pathComposite, SWT.NONE);
		reportLabel.setText(labels[120]);
		gridData = new GridData();
		gridData.widthHint = 160;
		gridData.horizontalIndent = 25;
		reportLabel.setLayoutData(gridData);
		Button reportButton = new Button(pathComposite, SWT.PUSH);
		reportButton.setText(labels[121]);
		// Besides this dialog, the report path listener receives the tab folder passed in as
		// parent.
		reportButton.addSelectionListener(new ReportPathListener(this, parent));
		Button clearButton = new Button(pathComposite, SWT.PUSH);
		clearButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		clearButton.addSelectionListener(new ReportRemoveListener(this));
		Label threadLabel = new Label(pathComposite, SWT.NONE);
		threadLabel.setText(labels[113]);
		threadText = new Text(pathComposite, SWT.BORDER);
		threadText.setText(String.valueOf(threads));
		gridData = new GridData();
		gridData.widthHint = 30;
		threadText.setLayoutData(gridData);
		// Focus listeners on the thread and queue boxes receive this dialog, which gives them
		// access to the package-visible threads, queueSize and ratio fields.
		threadText.addFocusListener(new DivideFocusListener(this));
		Label queueLabel = new Label(pathComposite, SWT.NONE);
		queueLabel.setText(labels[126]);
		queueText = new Text(pathComposite, SWT.BORDER);
		queueText.setText(String.valueOf(queueSize));
		gridData = new GridData();
		gridData.widthHint = 30;
		queueText.setLayoutData(gridData);
		queueText.addFocusListener(new MultiplyFocusListener(this));
		Label limitLabel = new Label(pathComposite, SWT.NONE);
		limitLabel.setText(labels[135]);
		batchText = new Text(pathComposite, SWT.BORDER);
		// Batch and cache sizes show 0 as "0". Like threads and queue, they parse to 0 when left
		// empty on OK.
		batchText.setText(String.valueOf(batchSize));
		gridData = new GridData();
		gridData.widthHint = 30;
		batchText.setLayoutData(gridData);
		Label cacheLabel = new Label(pathComposite, SWT.NONE);
		cacheLabel.setText(labels[117]);
		cacheText = new Text(pathComposite, SWT.BORDER);
		cacheText.setText(String.valueOf(cacheSize));
		gridData = new GridData();
		gridData.widthHint = 30;
		cacheText.setLayoutData(gridData);
		Button infoButton = new Button(pathComposite, SWT.PUSH);
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new InfoMessageListener(this));
		// The status label starts with statusText. On OK its current text is copied back, so any
		// change made to the label while the dialog is open is returned by getStatusText.
		statusLabel = new Label(pathComposite, SWT.NONE);
		statusLabel.setText(statusText);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 190;
		gridData.horizontalSpan = 12;
		statusLabel.setLayoutData(gridData);
		// Six columns fit exactly: interval label and text, polling label and text, the info
		// button and the debug checkbox.
		Composite multComposite = new Composite(composite, SWT.NONE);
		multComposite.setLayout(new GridLayout(6, false));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		multComposite.setLayoutData(gridData);
		Label rateLabel = new Label(multComposite, SWT.NONE);
		rateLabel.setText(labels[114]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		rateLabel.setLayoutData(gridData);
		intervalText = new Text(multComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 30;
		intervalText.setLayoutData(gridData);
		// intervalText holds the scanMode string and is copied back into scanMode unparsed.
		intervalText.setText(scanMode);
		Label pollingLabel = new Label(multComposite, SWT.NONE);
		pollingLabel.setText(labels[134]);
		gridData = new GridData();
		gridData.horizontalIndent = 30;
		pollingLabel.setLayoutData(gridData);
		pollText = new Text(multComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 30;
		pollText.setLayoutData(gridData);
		// pollText shows depth. OK parses it back with a default of 0.
		pollText.setText(String.valueOf(depth));
		Button alarmButton = new Button(multComposite, SWT.PUSH);
		alarmButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		alarmButton.addSelectionListener(new NoticeMessageListener(this));
		debugButton = new Button(multComposite, SWT.CHECK);
		debugButton.setText(labels[124]);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		gridData.verticalIndent = 5;
		debugButton.setLayoutData(gridData);
		debugButton.setSelection(debug);
		return composite;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returns the parent's button bar unchanged; the OK and cancel handling is in
		// buttonPressed.
		final Control buttonControl = super.createButtonBar(parent);
		return buttonControl;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK triggers processing. Every other button id goes straight to the parent at the
		// end.
		if (buttonId == IDialogConstants.OK_ID) {
			// While an entry is being edited, or the authentication dialog reports a change, the
			// user is asked to confirm. Confirming runs validateForm, and a failure returns with
			// the dialog still open. Declining skips validation and goes on with the rest of OK.
			boolean show = true;
			if (editing || (selectedEntry != null && selectedEntry.isChanged())) {
				show = MessageDialog.openConfirm(getShell(), labels[4], labels[0]);
				if (show) {
					boolean validated = validateForm();
					if (!validated) {
						return;
					}
				}
			}
			// parseIntOr shows an error dialog and returns -1 for text that is not a number. Any
			// negative result, including a typed "-2", ends OK here and keeps the dialog open.
			// Fields parsed before the failing one keep their new values.
			retryCount = parseIntOr(retryText.getText(), labels[5], 0);
			if (retryCount < 0) {
				return;
			}
			timeout = parseIntOr(timeoutCombo.getText(), labels[7], 0);
			if (timeout < 0) {
				return;
			}
			// Defaults for empty boxes: maxSize 1000, limit 5000, rate and wait 1000 each. All the
			// other numeric fields default to 0.
			maxSize = parseIntOr(maxSizeText.getText(), labels[12], 1000);
			if (maxSize < 0) {
				return;
			}
			limit = parseIntOr(limitText.getText(), labels[9], 5000);
			if (limit < 0) {
				return;
			}
			rate = parseIntOr(rateText.getText(), labels[11], 1000);
			if (rate < 0) {
				return;
			}
			wait = parseIntOr(waitText.getText(), labels[3], 1000);
			if (wait < 0) {
				return;
			}
			threads = parseIntOr(threadText.getText(), labels[1], 0);
			if (threads < 0) {
				return;
			}
			queueSize = parseIntOr(queueText.getText(), labels[6], 0);
			if (queueSize < 0) {
				return;
			}
			batchSize = parseIntOr(batchText.getText(), labels[10], 0);
			if (batchSize < 0) {
				return;
			}
			cacheSize = parseIntOr(cacheText.getText(), labels[8], 0);
			if (cacheSize < 0) {
				return;
			}
			depth = parseIntOr(pollText.getText(), labels[2], 0);
			if (depth < 0) {
				return;
			}
			// When either non-key radio choice is selected, the key text is cleared first, so key
			// is stored as "". On the next opening that empty key selects enableCheck, unless
			// autoStart is set.
			if (enableCheck.getSelection() || autoStartButton.getSelection()) {
				keyText.setText("");
			}
			// Every widget value is copied into a field before OK is passed on, so callers can
			// still use the getters once the dialog has closed.
			key = keyText.getText();
			password = userText.getText();
			token = pathText.getText();
			autoStart = autoStartButton.getSelection();
			serverHost = serverHostText.getText();
			mode = modeCombo.getSelectionIndex();
			source = sourceText.getText();
			secret = secretText.getText();
			address = addressText.getText();
			enabled = enabledButton.getSelection();
			this.summary = summaryText.getText();
			description = descriptionText.getText();
			template = templateText.getText();
			subject = subjectText.getText();
			licenseKey = tokenText.getText();
			trial = trialButton.getSelection();
			scanPath = scanText.getText();
			hostThree = hostTwoText.getText();
			portThree = portTwoText.getText();
			userThree = userTwoText.getText();
			realmThree = realmText.getText();
			kdcThree = kdcText.getText();
			spnThree = spnText.getText();
			proxyThree = principalText.getText();
			proxyPort = proxyText.getText();
			sslOn = sslEnabledButton.getSelection();
			verifyOn = verifyButton.getSelection();
			level = levelCombo.getSelectionIndex();
			labelValue = labelText.getText();
			nameValue = nameTwoText.getText();
			sslValue = sslText.getText();
			secretKey = secretKeyText.getText();
			aclOn = aclButton.getSelection();
			auditOn = auditButton.getSelection();
			statusText = statusLabel.getText();
			scanMode = intervalText.getText();
			debug = debugButton.getSelection();
			// Runs last, after all parsing and copying has succeeded.
			super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Fill entry.
	 *
	 * @param entry the entry
	 */
	private void fillEntry(PolicyEntry entry) {
		// Parsing the port text comes first. A NumberFormatException is thrown before any setter
		// runs, so the entry stays untouched when the port is not a whole number. For example
		// "389" sets level 389, while "" throws.
		entry.setLevel(Integer.parseInt(portCombo.getText()));
		entry.setTitle(nameText.getText());
		entry.setDescription(domainCombo.getText());
		entry.setTarget(passwordText.getText());
		// The entry is marked active exactly when the password text is empty.
		entry.setActive(passwordText.getText().isEmpty());
		// Both combos are read-only and start on index 0, so the indexes passed to values() are
		// normally 0 or more.
		entry.setKind(AppMode.values()[protocolCombo.getSelectionIndex()]);
		entry.setScope(AuthType.values()[authMethodCombo.getSelectionIndex()]);
		entry.setSource(hostText.getText());
		// When an authentication dialog is attached, its options are written into currentEntry,
		// not into the entry parameter. They replace the title, description, source and target set
		// above only when the two are the same object, as they are when validateForm calls this
		// method.
		if (selectedEntry != null) {
			currentEntry.setTitle(selectedEntry.getFirstOption());
			currentEntry.setDescription(selectedEntry.getSecondOption());
			currentEntry.setSource(selectedEntry.getThirdOption());
			currentEntry.setLabel(selectedEntry.getUserName());
			currentEntry.setTarget(selectedEntry.getKeepTicket());
			currentEntry.setTooltip(selectedEntry.getPrincipal());
			currentEntry.setNote(selectedEntry.getRealm());
		}
	}

	/**
	 * Clear form.
	 */
	final void clearForm() {
		// Empties the form, returns both combos to their first item, and leaves edit mode.
		nameText.setText("");
		domainCombo.setText("");
		portCombo.setText("");
		passwordText.setText("");
		protocolCombo.select(0);
		authMethodCombo.select(0);
		// select(0) from code sends no selection event, so one is sent by hand here so that
		// AuthMethodSelectionListener reacts to the reset method.
		authMethodCombo.notifyListeners(SWT.Selection, new Event());
		hostText.setText("");
		// A fresh PolicyEntry means the next fillEntry writes into a new object instead of the one
		// just validated.
		currentEntry = new PolicyEntry();
		saveButton.setEnabled(false);
		// Dropping selectedEntry and clearing editing stops buttonPressed from asking for
		// confirmation again.
		selectedEntry = null;
		editing = false;
	}

	/**
	 * Validate form.
	 *
	 * @return true if the form is filled successfully
	 */
	public boolean validateForm() {
		// Names are compared without regard to case. An entry that is currentEntry itself is
		// skipped (by identity), so re-saving an entry under its own name passes. For example, if
		// an entry named Main exists, typing main for a different entry shows an error and returns
		// false.
		for (PolicyEntry entry : servers) {
			if (entry.getTitle().equalsIgnoreCase(nameText.getText())) {
				if (entry != currentEntry) {
					StringBuilder builder = new StringBuilder(labels[101]).append(nameText.getText())
							.append(labels[108]);
					MessageDialog.openError(null, labels[105], builder.toString());
					return false;
				}
			}
		}
		if (hostText.getText().indexOf("") == -1
				&& hostText.getText().indexOf("") == -1
				&& hostText.getText().indexOf("") == -1) {
			MessageDialog.openError(null, labels[106], labels[102]);
			return false;
		}
		// fillEntry throws NumberFormatException when the port text is not an integer. That case
		// becomes an error dialog and a false result.
		try {
			fillEntry(currentEntry);
		} catch (NumberFormatException e) {
			MessageDialog.openError(null, labels[107], labels[109]);
			return false;
		}
		// Name, domain and port are required; host is required unless the scope is GSSAPI. The
		// check runs after fillEntry, so a failure here leaves currentEntry already holding the
		// form values.
		if (nameText.getText().length() == 0 || domainCombo.getText().length() == 0 || portCombo.getText().length() == 0
				|| (hostText.getText().length() == 0 && !currentEntry.getScope().equals(AuthType.GSSAPI))) {
			MessageDialog.openError(null, labels[104], labels[103]);
			return false;
		}
		// On success the form is reset and the table refreshed, so the label provider rereads
		// every entry in the list.
		clearForm();
		serverTable.refresh();
		return true;
	}

	/**
	 * Load domains.
	 */
	private void loadDomains() {
		// Replaces the domain combo items with AppInfo's list and selects the first item when
		// there is one. The busy cursor covers the lookup.
		try {
			ApplicationUtil.setWaitCursor();
			List<String> values = AppInfo.getDomains();
			// removeAll runs after the lookup, so if the lookup fails the old items stay. If
			// adding fails, the combo can be left partly filled.
			domainCombo.removeAll();
			for (String value : values) {
				domainCombo.add(value);
			}
			if (domainCombo.getItemCount() > 0) {
				domainCombo.select(0);
			}
		} catch (Throwable e) {
			// Any Throwable is logged and swallowed, so building the tab continues without
			// domains.
			logger.error(labels[20], e);
		} finally {
			// The finally block restores the arrow cursor whether the lookup succeeded or threw.
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * Parses an integer; empty text yields the default, invalid text shows an
	 * error and yields -1.
	 *
	 * @param text the text
	 * @param label the field name used in the error message
	 * @param def the default value
	 * @return the parsed value, the default, or -1 on error
	 */
	private int parseIntOr(String text, String label, int def) {
		// Traces: "" returns def, "25" returns 25, "2x" shows an error and returns -1. A value
		// beyond the int range, such as "99999999999", also throws NumberFormatException and so
		// returns -1.
		int val;
		try {
			val = text.length() > 0 ? Integer.parseInt(text) : def;
		} catch (NumberFormatException ex) {
			// The message is built from a label-table prefix followed by the field name passed in
			// by the caller, so each error names the field being parsed.
			MessageDialog.openError(getShell(), labels[138], new StringBuilder(labels[139]).append(label).append("").toString());
			return -1;
		}
		return val;
	}

	/**
	 * Gets the servers.
	 *
	 * @return the servers
	 */
	public List<PolicyEntry> getServers() {
		// Returns the live list that the table viewer displays, not a copy. Changes made through
		// it appear in the table after the next refresh.
		return servers;
	}

	/**
	 * Gets the key.
	 *
	 * @return the key
	 */
	public String getKey() {
		// Holds "" when enableCheck or autoStartButton was selected at OK, because buttonPressed
		// clears the key text first.
		return key;
	}

	/**
	 * Gets the retry count.
	 *
	 * @return the retry count
	 */
	public int getRetryCount() {
		// Gives 0 when the box was left empty, and the constructor value if OK was never pressed.
		return retryCount;
	}

	/**
	 * Checks if is trial mode.
	 *
	 * @return true, if is trial mode
	 */
	public boolean isTrialMode() {
		// Only the constructor assigns trialMode, so this always returns the value loaded from
		// settings.
		return trialMode;
	}

	/**
	 * Gets the license key.
	 *
	 * @return the license key
	 */
	public String getLicenseKey() {
		// Holds the license key box text as of the last OK, or the loaded value.
		return licenseKey;
	}

	/**
	 * Checks if is trial.
	 *
	 * @return true, if is trial
	 */
	public boolean isTrial() {
		// Reflects trialButton when OK was pressed, even if the button was disabled at that point.
		return trial;
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 *
	 * @param password the new password
	 */
	public void setPassword(String password) {
		// A later OK replaces this value with the text of userText.
		this.password = password;
	}

	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Sets the token.
	 *
	 * @param token the new token
	 */
	public void setToken(String token) {
		// A later OK replaces this value with the text of pathText.
		this.token = token;
	}

	/**
	 * Gets the scan path.
	 *
	 * @return the scanPath
	 */
	public String getScanPath() {
		return scanPath;
	}

	/**
	 * Sets the scan path.
	 *
	 * @param scanPath the scanPath to set
	 */
	public void setScanPath(String scanPath) {
		// A later OK replaces this value with the text of scanText.
		this.scanPath = scanPath;
	}

	/**
	 * Gets the host three.
	 *
	 * @return the hostThree
	 */
	public String getHostThree() {
		// Returns the host text box value, the source of the one in the connection section of the
		// advanced tab.
		return hostThree;
	}

	/**
	 * Gets the port three.
	 *
	 * @return the portThree
	 */
	public String getPortThree() {
		return portThree;
	}

	/**
	 * Gets the user three.
	 *
	 * @return the userThree
	 */
	public String getUserThree() {
		return userThree;
	}

	/**
	 * Gets the realm three.
	 *
	 * @return the realmThree
	 */
	public String getRealmThree() {
		return realmThree;
	}

	/**
	 * Gets the kdc three.
	 *
	 * @return the kdcThree
	 */
	public String getKdcThree() {
		return kdcThree;
	}

	/**
	 * Gets the spn three.
	 *
	 * @return the spnThree
	 */
	public String getSpnThree() {
		return spnThree;
	}

	/**
	 * Gets the proxy three.
	 *
	 * @return the proxyThree
	 */
	public String getProxyThree() {
		// Returns the value edited in principalText on the advanced tab.
		return proxyThree;
	}

	/**
	 * Checks if is ssl on.
	 *
	 * @return the sslOn
	 */
	public boolean isSslOn() {
		// Holds the state of the ssl checkbox on the advanced tab.
		return sslOn;
	}

	/**
	 * Checks if is verify on.
	 *
	 * @return the verifyOn
	 */
	public boolean isVerifyOn() {
		// Holds the state of the verify checkbox on the advanced tab.
		return verifyOn;
	}

	/**
	 * Gets the label value.
	 *
	 * @return the labelValue
	 */
	public String getLabelValue() {
		return labelValue;
	}

	/**
	 * Gets the ssl value.
	 *
	 * @return the sslValue
	 */
	public String getSslValue() {
		return sslValue;
	}

	/**
	 * Gets the secret key.
	 *
	 * @return the secretKey
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * Gets the name value.
	 *
	 * @return the nameValue
	 */
	public String getNameValue() {
		return nameValue;
	}

	/**
	 * Gets the level.
	 *
	 * @return the level
	 */
	public int getLevel() {
		// Selection index of levelCombo at OK, which is -1 when nothing was selected.
		return level;
	}

	/**
	 * Gets the server host value.
	 *
	 * @return the serverHost
	 */
	public String getUserValue() {
		// Despite the name, returns serverHost, the host typed on the server tab.
		return serverHost;
	}

	/**
	 * Gets the timeout.
	 *
	 * @return the timeout
	 */
	public int getTimeout() {
		// Gives 0 when the timeout combo text was left empty.
		return timeout;
	}

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public int getMode() {
		// Selection index of modeCombo, which can be -1 when the stored mode matched no item.
		return mode;
	}

	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Gets the secret.
	 *
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * Gets the summary.
	 *
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the address.
	 *
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Checks if is enabled.
	 *
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Gets the template.
	 *
	 * @return the template
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * Gets the subject.
	 *
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Gets the proxy port.
	 *
	 * @return the proxyPort
	 */
	public String getProxyPort() {
		// Plain text from proxyText; it is never checked as a number.
		return proxyPort;
	}

	/**
	 * Gets the max size.
	 *
	 * @return the maxSize
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Sets the max size.
	 *
	 * @param maxSize
	 *            the maxSize to set
	 */
	public void setMaxSize(int maxSize) {
		// A later OK replaces this value with the parsed text of maxSizeText.
		this.maxSize = maxSize;
	}

	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the limit.
	 *
	 * @param limit
	 *            the limit to set
	 */
	public void setLimit(int limit) {
		// A later OK replaces this value with the parsed text of limitText.
		this.limit = limit;
	}

	/**
	 * Gets the rate.
	 *
	 * @return the rate
	 */
	public int getRate() {
		return rate;
	}

	/**
	 * Gets the wait.
	 *
	 * @return the wait
	 */
	public int getWait() {
		return wait;
	}

	/**
	 * Checks if is auto start.
	 *
	 * @return the autoStart
	 */
	public boolean isAutoStart() {
		// True only when the auto start radio was selected at OK.
		return autoStart;
	}

	/**
	 * Checks if is acl on.
	 *
	 * @return the aclOn
	 */
	public boolean isAclOn() {
		return aclOn;
	}

	/**
	 * Checks if is audit on.
	 *
	 * @return the auditOn
	 */
	public boolean isAuditOn() {
		return auditOn;
	}

	/**
	 * Gets the status text.
	 *
	 * @return the statusText
	 */
	public String getStatusText() {
		// Holds the status label's text as read at OK.
		return statusText;
	}

	/**
	 * Gets the data directory.
	 *
	 * @return the dataDirectory
	 */
	public String getDataDirectory() {
		// Only the constructor assigns dataDirectory, so this returns the value loaded from
		// settings.
		return dataDirectory;
	}

	/**
	 * Gets the threads.
	 *
	 * @return the threads
	 */
	public int getThreads() {
		// threads and queueSize are updated on OK, while ratio keeps the value from the
		// constructor.
		return threads;
	}

	/**
	 * Gets the queue size.
	 *
	 * @return the queue size
	 */
	public int getQueueSize() {
		return queueSize;
	}

	/**
	 * Gets the batch size.
	 *
	 * @return the batch size
	 */
	public int getBatchSize() {
		return batchSize;
	}

	/**
	 * Gets the cache size.
	 *
	 * @return the cacheSize
	 */
	public int getCacheSize() {
		return cacheSize;
	}

	/**
	 * Gets the scan mode.
	 *
	 * @return the scanMode
	 */
	public String getScanMode() {
		// Returned as typed in intervalText, without parsing.
		return scanMode;
	}

	/**
	 * Gets the depth.
	 *
	 * @return the depth
	 */
	public int getDepth() {
		// Gives 0 when the poll box was left empty.
		return depth;
	}

	/**
	 * Checks if is debug.
	 *
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

    /** Prepares an encoded string; a single character gets an extra XOR. */
    private static char[] toKeyChars(String value) {
        // Works on a copy of the string's characters. Only a one-character input is changed here,
        // by XOR with '^'. decodeString XORs index 0 with '^' again, and two XORs with the same
        // value cancel out, so a one-character input ends up unchanged. Empty input gives an empty
        // array.
        char[] execute = value.toCharArray();
        if (execute.length == 1) {
            execute[0] = (char) (execute[0] ^ '^');
        }
        return execute;
    }

    /** Decodes the characters with a repeating five-step XOR key. */
    private static String decodeString(char[] value) {
        // Changes the given array in place. Each character is XORed with the key character at
        // index % 5. For example, index 7 gives 7 % 5 = 2 and uses 'F', while indexes 4 and 9 take
        // the default branch and use '^'. The labels array calls this while the class is
        // initialized, before any instance code reads labels.
        for (int index = 0, length = value.length; index < length; index++) {
            value[index] ^= switch (index % 5) {
                case 0 -> '^';
                case 1 -> 'I';
                case 2 -> 'F';
                case 3 -> '\002';
                default -> '^';
            };
        }
        // new String copies the array. intern returns the pooled instance, so equal labels share
        // one String object.
        return new String(value).intern();
    }

/** The encoded texts of the dialog, decoded on class load. */
private static final String[] labels = {decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
    decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

}
