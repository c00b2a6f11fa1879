/*
 * Builds and runs a tabbed settings dialog, and keeps the values the user confirms so callers can
 * read them after it closes. The constructor copies every value out of the AppSettings singleton
 * into private fields. createDialogArea then builds six tabs, and each tab builder fills its
 * widgets from those fields. On OK, buttonPressed checks and parses the numeric inputs and copies
 * every widget value back into the fields before the dialog closes. The connection tab edits a
 * separate list of ScanProfile entries through currentEntry, applyEntry, saveEntry and clearForm,
 * and shows that list in a table.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.AppInfo;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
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
 * A JFace dialog whose widgets are disposed when it closes; that is why every confirmed value is
 * also kept in a plain field that the getters can return afterwards. Nearly all visible text comes
 * from the LABELS table by index, and the listeners created here all receive this dialog so they
 * can reach its package-visible widgets and fields.
 */
public class SettingsDialog extends ImageMessageDialog {
	/**
	 * Used by loadRealms to record any failure while filling the realm list.
	 */
	static Logger log = LoggerFactory.getLogger(SettingsDialog.class.getName());

	Text nameText;
	Combo realmCombo;
	Combo portCombo;
	Text descriptionText;
	Text addressText;
	Combo typeCombo;
	Combo methodCombo;
	TableViewer tableViewer;
	Button applyButton;
	Button editButton;
	/**
	 * Holds the options of the profile being edited. buttonPressed asks it whether it has unsaved
	 * changes, applyEntry copies its option values into currentEntry when it is set, and clearForm
	 * resets it to null.
	 */
	ConnectionDialog selectedEntry;
	/**
	 * Set when an entry on the connection tab is being edited. buttonPressed reads it to decide
	 * whether to ask about a pending save, and clearForm and createConnectionTab reset it to
	 * false.
	 */
	boolean editing;
	private Text secretText;
	private Text timeoutText;
	private Text domainText;
	private Text altDomainText;
	Button enableCheck;
	Button disableCheck;
	Text urlText;
	Combo retryCombo;
	Text hostText;
	Text portText;
	Text pathText;
	Combo protocolCombo;
	private Button sslCheck;
	private Text bodyText;
	private Text signatureText;
	private Text subjectText;
	private Text recipientText;
	private Text keyText;
	private Text intervalText;
	Text licenseText;
	Button checkButton;

	/**
	 * The profiles shown in the connection table. The constructor replaces this initial list with
	 * its own copy of the settings profiles, and the same list object is later passed to
	 * tableViewer.setInput.
	 */
	List<ScanProfile> entries = new ArrayList<>();
	/**
	 * The profile that the connection form writes into through applyEntry. clearForm replaces it
	 * with a fresh instance, and saveEntry uses its identity to tell a rename of itself apart from
	 * a clash with another entry.
	 */
	ScanProfile currentEntry = new ScanProfile();

	/**
	 * This field and the private value fields below it carry the settings between the constructor,
	 * the tab builders and buttonPressed. Callers reach them through the getters once the dialog
	 * has closed.
	 */
	private String secret;

	private int timeout;

	private String domain;

	private String altDomain;

	private boolean enabled;

	private String url;

	private int retryCount;

	private int protocol;

	private String host;

	private String port;

	private String path;

	private boolean ssl;

	private String body;

	private String signature;

	private String subject;

	private String recipient;

	private boolean autoConnect;

	private String licenseKey;

	boolean checkEnabled;

	private String info;

	private String dataPath;

	private String logPath;

	private String tempPath;

	private String backupPath;

	private String exportPath;

	private String importPath;

	private String cachePath;

	private String reportPath;

	private boolean strict;

	private boolean verbose;

	private int level;

	private String prefix;

	private String suffix;

	private String file;

	private String cert;

	Combo levelCombo;

	Text prefixText;
	Text suffixText;
	Text fileText;
	Text certText;

	private Text maxRecordsText;
	private Text maxSizeText;
	private Text maxAgeText;
	private Text cleanupText;
	private Text dataPathText;
	private Text logPathText;
	private Text tempPathText;
	private Text backupPathText;
	private Text exportPathText;
	private Text importPathText;
	private Text cachePathText;
	private Text reportPathText;

	private Button strictCheck;
	private Button verboseCheck;
	private Text analyzeText;
	Button aclCheck;
	Button auditCheck;
	Label versionLabel;
	Text retryText;
	Text delayText;
	private Text batchText;
	private Text limitText;
	private Button autoStartCheck;

	private int maxRecords;
	private int maxSize;
	private int maxAge;
	private int cleanup;
	private boolean aclEnabled;
	private boolean auditEnabled;
	private String versionText;
	String versionCode;
	int retryLimit;
	int retryDelay;
	private int batchSize;
	private int queueLimit;
	/**
	 * Computed once in the constructor as retryLimit divided by retryDelay. buttonPressed does not
	 * compute it again, so it keeps the ratio of the values loaded when the dialog opened.
	 */
	double ratio;
	private String keyValue;
	private int interval;

	private boolean autoStart;
	/**
	 * Every label, title and message in the dialog, built once when the class loads by passing
	 * each literal through toKeyChars and then decodeChars. Code refers to entries only by
	 * position, and the highest index used here is 168. Inserting or removing an entry therefore
	 * shifts every later index and changes the text on the widgets that use them.
	 */
	private static final String[] LABELS = { //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), //
			decodeChars(toKeyChars("")) };

	/**
	 * Copies everything the dialog edits out of AppSettings before any widget exists. The tab
	 * builders only read these fields, so this must finish before createDialogArea runs. Each
	 * getter is paired with a field as it stands in the code; the names on the two sides do not
	 * always match.
	 */
	public SettingsDialog(Shell parentShell) {
		super(parentShell);

		// RESIZE and MAX let the user enlarge the window beyond the fixed size set in
		// configureShell.
		setShellStyle(SWT.MODELESS | SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
		AppSettings settings = AppSettings.getInstance();
		// The profile list is copied into a new ArrayList, so adding to or removing from entries
		// does not touch the list held by the settings. The ScanProfile objects inside are the
		// same instances in both lists.
		List<ScanProfile> list = new ArrayList<>();
		list.addAll(settings.getProfiles());
		entries = list;
		// String values go through nullToEmpty because SWT Text.setText rejects null, and the tab
		// builders pass these fields straight to setText.
		secret = nullToEmpty(settings.getDataDir());
		timeout = settings.getRetryCount();
		domain = nullToEmpty(settings.getOutputDir());
		altDomain = nullToEmpty(settings.getTemplateDir());
		enabled = settings.getVerbose();
		url = nullToEmpty(settings.getHostName());
		retryCount = settings.getPort();
		protocol = settings.getTimeoutMs();
		host = nullToEmpty(settings.getProxyHost());
		port = nullToEmpty(settings.getProxyUser());
		path = nullToEmpty(settings.getProxyPassword());
		ssl = settings.getSslEnabled();
		body = nullToEmpty(settings.getBaseUrl());
		signature = nullToEmpty(settings.getApiKey());
		subject = nullToEmpty(settings.getUserName());
		recipient = nullToEmpty(settings.getRecipient());
		autoConnect = settings.getEnabled();
		licenseKey = nullToEmpty(settings.getMasterPassword());
		checkEnabled = settings.getStrict();
		info = nullToEmpty(settings.getFilterSpec());
		dataPath = nullToEmpty(settings.getExportPath());
		logPath = nullToEmpty(settings.getScanTarget());
		tempPath = nullToEmpty(settings.getScanProfile());
		backupPath = nullToEmpty(settings.getScanRoot());
		exportPath = nullToEmpty(settings.getScanFilter());
		importPath = nullToEmpty(settings.getScanOutput());
		cachePath = nullToEmpty(settings.getScanFormat());
		reportPath = nullToEmpty(settings.getScanLabel());
		strict = settings.getFastMode();
		verbose = settings.getDeepScan();
		level = settings.getMaxThreads();
		prefix = settings.getReportTitle();
		suffix = settings.getReportFooter();
		file = settings.getReportHeader();
		cert = settings.getReportStyle();
		maxRecords = settings.getWarnCount();
		maxSize = settings.getErrorCount();
		maxAge = settings.getInfoCount();
		cleanup = settings.getDebugCount();
		aclEnabled = settings.getShowDialog();
		auditEnabled = settings.getShowTray();
		versionText = nullToEmpty(settings.getLocaleTag());
		versionCode = settings.getThemeName();
		retryLimit = settings.getWidth();
		retryDelay = settings.getHeight();
		batchSize = settings.getPosX();
		queueLimit = settings.getPosY();
		// Both operands are ints cast to double, so a zero retryDelay gives Infinity, or NaN when
		// retryLimit is also zero, and no exception. For example, 800 and 600 give about 1.333.
		ratio = (double) retryLimit / retryDelay;
		keyValue = settings.getWindowTitle();
		interval = settings.getMaxRecords();
		autoStart = settings.getAutoSave();

	}

	/**
	 * Sets the window title from LABELS[158] and the small preferences icon, then fixes the window
	 * at 1100 by 900 pixels.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(LABELS[158]);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.PREFERENCES_16X16));
		shell.setSize(1100, 900);

	}

	/**
	 * Maps null to an empty string and returns any other value unchanged, so a missing setting
	 * shows as an empty field.
	 */
	private String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Lays out the header area from the superclass and then a CTabFolder with one tab per builder
	 * method. Tabs appear in the order their CTabItems are created here, so moving a block changes
	 * the tab order.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// createHeader comes from ImageMessageDialog. Its result is cast to Composite because all
		// tab content is placed inside it.
		Composite dialogGrip = (Composite) super.createHeader(parent, LABELS[116], //
				ImageCache.getInstance().getImage(ImageKey.PREFERENCES_48X48));
		// INHERIT_DEFAULT makes child widgets draw with the parent's background instead of their
		// own default.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginTop = 15;
		compositeLayout.marginLeft = 7;
		compositeLayout.marginRight = 7;

		dialogGrip.setLayout(compositeLayout);

		CTabFolder tabFolder = new CTabFolder(dialogGrip, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		CTabItem connectTabItem = new CTabItem(tabFolder, SWT.NONE);
		connectTabItem.setText(LABELS[118]);
		connectTabItem.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_32X32));
		// Each builder both creates a tab's widgets and assigns them to fields that buttonPressed
		// reads later, so every builder must run before OK can be handled.
		connectTabItem.setControl(createConnectionTab(tabFolder));

		CTabItem updateTabItem = new CTabItem(tabFolder, SWT.NONE);
		updateTabItem.setText(LABELS[115]);
		updateTabItem.setImage(ImageCache.getInstance().getImage(ImageKey.INTERNET_32X32));
		updateTabItem.setControl(createUpdateTab(tabFolder));

		CTabItem serverTabItem = new CTabItem(tabFolder, SWT.NONE);
		serverTabItem.setText(LABELS[120]);
		serverTabItem.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_32X32));
		serverTabItem.setControl(createServerTab(tabFolder));

		CTabItem accessTabItem = new CTabItem(tabFolder, SWT.NONE);
		accessTabItem.setText(LABELS[117]);
		accessTabItem.setImage(ImageCache.getInstance().getImage(ImageKey.SECURITY_32X32));
		accessTabItem.setControl(createAccessTab(tabFolder));

		CTabItem databaseTabItem = new CTabItem(tabFolder, SWT.NONE);
		databaseTabItem.setText(LABELS[119]);
		databaseTabItem.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_32X32));
		databaseTabItem.setControl(createDatabaseTab(tabFolder));

		CTabItem advancedTabItem = new CTabItem(tabFolder, SWT.NONE);
		advancedTabItem.setText(LABELS[114]);
		advancedTabItem.setImage(ImageCache.getInstance().getImage(ImageKey.ADVANCED_32X32));
		advancedTabItem.setControl(createAdvancedTab(tabFolder));

		return dialogGrip;
	}

	/**
	 * Builds the connection tab, which has an input form for one profile, Add and Apply buttons, a
	 * table of all profiles, and Test and Delete buttons. Editing state passes through the
	 * dirty-flag and selection listeners, which all receive this dialog. The table shows the
	 * entries list directly.
	 */
	private Composite createConnectionTab(Composite tabFolder) {

		Composite headerContainer = new Composite(tabFolder, SWT.NONE);
		headerContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		headerContainer.setLayout(new GridLayout(1, false));
		headerContainer.setData(LABELS[64], LABELS[60]);
		headerContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TitledSeparator separator = new TitledSeparator(headerContainer, SWT.NONE);
		separator.setText(LABELS[89]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));

		separator.setSize(60, 800);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.verticalIndent = 10;
		separator.setLayoutData(separatorData);

		Group dialogGrip = new Group(headerContainer, SWT.NONE);
		GridData gripData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gripData.horizontalIndent = 30;
		dialogGrip.setLayoutData(gripData);
		dialogGrip.setText(LABELS[82]);
		dialogGrip.setLayout(new GridLayout(2, false));

		Label nameLabel = new Label(dialogGrip, SWT.NONE);
		nameLabel.setText(LABELS[79]);
		nameText = new Text(dialogGrip, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Each form field gets its own modify listener instance, and each is given this dialog so
		// it can reach the form state.
		nameText.addModifyListener(new DirtyFlagListenerA(this));

		Label realmLabel = new Label(dialogGrip, SWT.NONE);
		realmLabel.setText(LABELS[66]);
		realmCombo = new Combo(dialogGrip, SWT.BORDER);
		realmCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		realmCombo.addModifyListener(new DirtyFlagListenerB(this));
		// Must run after realmCombo is created, because loadRealms fills that combo and selects
		// its first item.
		loadRealms();
		Label serverLabel = new Label(dialogGrip, SWT.NONE);
		serverLabel.setText(LABELS[61]);
		serverLabel.setToolTipText(LABELS[80]);

		// The combo is editable, so the user can type any text. applyEntry later parses it with
		// Integer.parseInt, and text that is not a number makes saveEntry show an error.
		portCombo = new Combo(dialogGrip, SWT.BORDER);
		portCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		portCombo.setToolTipText(LABELS[53]);
		portCombo.add(LABELS[71]);
		portCombo.add(LABELS[88]);
		portCombo.add(LABELS[63]);
		portCombo.add(LABELS[54]);
		portCombo.setText(LABELS[70]);

		portCombo.addModifyListener(new DirtyFlagListenerC(this));

		portCombo.addSelectionListener(new ComboTextSelectionListener(this));

		Label descriptionLabel = new Label(dialogGrip, SWT.NONE);
		descriptionLabel.setText(LABELS[73]);

		descriptionLabel.setToolTipText(LABELS[55]);
		descriptionText = new Text(dialogGrip, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		descriptionText.setToolTipText(LABELS[77]);

		descriptionText.addModifyListener(new DirtyFlagListenerD(this));

		Label addressLabel = new Label(dialogGrip, SWT.NONE);
		addressLabel.setText(LABELS[58]);
		// The PASSWORD style masks what is typed. applyEntry still reads the plain text through
		// getText.
		addressText = new Text(dialogGrip, SWT.BORDER | SWT.PASSWORD);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		addressText.addModifyListener(new DirtyFlagListenerE(this));

		Label typeLabel = new Label(dialogGrip, SWT.NONE);
		typeLabel.setText(LABELS[59]);
		// READ_ONLY restricts the choice to the three items. applyEntry uses the selected index as
		// a position in Schedule.values(), so the item order here must match the enum's
		// declaration order.
		typeCombo = new Combo(dialogGrip, SWT.BORDER | SWT.READ_ONLY);
		typeCombo.add(LABELS[67]);
		typeCombo.add(LABELS[75]);

		typeCombo.add(LABELS[62]);

		typeCombo.select(0);
		typeCombo.addModifyListener(new TextDirtyListener(this));

		// A three-column row spanning both columns of the group, which holds the method label, the
		// method combo and the edit button together.
		Composite wrapper = new Composite(dialogGrip, SWT.NONE);
		GridData wrapperData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		wrapperData.horizontalSpan = 2;
		wrapper.setLayoutData(wrapperData);
		wrapper.setLayout(new GridLayout(3, false));

		Label methodLabel = new Label(wrapper, SWT.NONE);
		methodLabel.setText(LABELS[72]);

		GridData methodLabelData = new GridData();
		methodLabelData.widthHint = 320;
		// A negative indent moves the label 5 pixels left, and the 320-pixel width hint lines the
		// combo up with the fields above it.
		methodLabelData.horizontalIndent = -5;
		methodLabel.setLayoutData(methodLabelData);
		// The selected index is used as a position in AuthMethod.values() by applyEntry, so these
		// four items must stay in the same order as that enum.
		methodCombo = new Combo(wrapper, SWT.BORDER | SWT.READ_ONLY);
		methodCombo.add(LABELS[56]);
		methodCombo.add(LABELS[57]);

		methodCombo.add(LABELS[68]);
		methodCombo.add(LABELS[87]);

		methodCombo.select(0);
		methodCombo.addSelectionListener(new TextChangedListener(this));

		methodCombo.addModifyListener(new DirtyOnModifyListener(this));

		editButton = new Button(wrapper, SWT.PUSH);
		editButton.setImage(ImageCache.getInstance().getImage(ImageKey.EDIT_16X16));
		editButton.setToolTipText(LABELS[74]);
		// Created hidden. It keeps its slot in the three-column row, so it can be shown later
		// without changing the layout.
		editButton.setVisible(false);

		editButton.addSelectionListener(new OpenEditorDialog(this));

		Composite buttonPanel = new Composite(dialogGrip, SWT.NONE);
		buttonPanel.setLayout(new GridLayout(2, false));
		GridData panelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		panelData.horizontalSpan = 2;
		buttonPanel.setLayoutData(panelData);

		Button addButton = new Button(buttonPanel, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		addButton.setText(LABELS[83]);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));

		addButton.addSelectionListener(new SaveProfileListener(this));

		applyButton = new Button(buttonPanel, SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		applyButton.setText(LABELS[78]);
		// Disabled at start. clearForm disables it again after every successful save.
		applyButton.setEnabled(false);
		applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));

		applyButton.addSelectionListener(new RefreshTableListener(this));
		// The table is added to headerContainer rather than the group, so it sits below the form
		// and takes the remaining vertical space.
		tableViewer = new TableViewer(headerContainer, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tableData.horizontalIndent = 30;
		table.setLayoutData(tableData);

		TableViewerColumn colServerName = new TableViewerColumn(tableViewer, SWT.NONE);
		colServerName.getColumn().setWidth(150);
		colServerName.getColumn().setText(LABELS[65]);
		TableViewerColumn colRealm = new TableViewerColumn(tableViewer, SWT.NONE);
		colRealm.getColumn().setWidth(152);
		colRealm.getColumn().setText(LABELS[90]);

		TableViewerColumn colPriority = new TableViewerColumn(tableViewer, SWT.NONE);
		colPriority.getColumn().setWidth(100);
		colPriority.getColumn().setText(LABELS[76]);
		TableViewerColumn colAddress = new TableViewerColumn(tableViewer, SWT.NONE);
		colAddress.getColumn().setWidth(182);
		colAddress.getColumn().setText(LABELS[86]);
		TableViewerColumn colFileName = new TableViewerColumn(tableViewer, SWT.NONE);
		colFileName.getColumn().setWidth(142);
		colFileName.getColumn().setText(LABELS[91]);
		TableViewerColumn colConnectionType = new TableViewerColumn(tableViewer, SWT.NONE);
		colConnectionType.getColumn().setWidth(100);
		colConnectionType.getColumn().setText(LABELS[69]);
		TableViewerColumn colAuthentication = new TableViewerColumn(tableViewer, SWT.NONE);
		colAuthentication.getColumn().setWidth(150);
		colAuthentication.getColumn().setText(LABELS[81]);
		// ArrayContentProvider turns each element of the input list into one row, and
		// ConnectionLabelProvider supplies the text for the seven columns.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		tableViewer.setLabelProvider(new ConnectionLabelProvider(this));
		// The input is the entries list itself, not a copy. After the list changes,
		// tableViewer.refresh, as in saveEntry, is enough to update the rows.
		tableViewer.setInput(entries);

		Composite buttonBar = new Composite(headerContainer, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttonBar.setLayout(new GridLayout(3, false));
		Button testButton = new Button(buttonBar, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		testButton.setText(LABELS[84]);
		// Test and Delete start disabled. They are locals, not fields, so they are passed to the
		// selection and delete listeners, which need to change their state.
		testButton.setEnabled(false);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		testButton.addSelectionListener(new CheckPermissionListener(this));

		Button deleteButton = new Button(buttonBar, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		deleteButton.setText(LABELS[85]);
		deleteButton.setEnabled(false);

		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		// An empty label fills the third column of the button bar.
		new Label(buttonBar, SWT.NONE);

		deleteButton.addSelectionListener(new DeleteConnectionListener(this, deleteButton, testButton));

		tableViewer.addSelectionChangedListener(//
				new ConnectionSelectionListener(this, deleteButton, testButton));
		// Resets the edit flag in case a modify listener fired while the fields above were filled
		// in.
		editing = false;
		return headerContainer;
	}

	/**
	 * Builds the server tab as a two-column grid of labels and inputs, followed by a template
	 * section. Every input is filled from the fields set by the constructor, and buttonPressed
	 * reads them all back on OK.
	 */
	private Composite createServerTab(Composite tabFolder) {

		Composite tabGrip = new Composite(tabFolder, SWT.NONE);
		tabGrip.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabGrip.setLayout(new GridLayout(2, false));
		tabGrip.setData(LABELS[29], LABELS[48]);
		tabGrip.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TitledSeparator separator = new TitledSeparator(tabGrip, SWT.NONE);
		separator.setText(LABELS[35]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_24X24));

		separator.setSize(60, 800);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.horizontalSpan = 2;
		separatorData.verticalIndent = 10;
		separator.setLayoutData(separatorData);

		Label endpointLabel = new Label(tabGrip, SWT.NONE);
		endpointLabel.setText(LABELS[33]);
		GridData endpointLabelData = new GridData();
		endpointLabelData.horizontalIndent = 30;
		endpointLabel.setLayoutData(endpointLabelData);

		urlText = new Text(tabGrip, SWT.BORDER);
		urlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		urlText.setText(url);

		Label retryLabel = new Label(tabGrip, SWT.NONE);
		retryLabel.setText(LABELS[36]);
		GridData retryLabelData = new GridData();
		retryLabelData.horizontalIndent = 30;
		retryLabel.setLayoutData(retryLabelData);
		retryCombo = new Combo(tabGrip, SWT.BORDER);
		retryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		retryCombo.add(LABELS[28]);

		retryCombo.add(LABELS[40]);
		retryCombo.add(LABELS[47]);

		retryCombo.addSelectionListener(new ComboTextSelectionListener2(this));
		// A stored 0 shows as an empty box. On OK, parseIntField turns empty text back into its
		// default of 0, so an unchanged 0 is saved as 0.
		retryCombo.setText(retryCount == 0 ? "" : String.valueOf(retryCount));

		Label targetLabel = new Label(tabGrip, SWT.NONE);
		targetLabel.setText(LABELS[37]);
		GridData targetLabelData = new GridData();
		targetLabelData.horizontalIndent = 30;
		targetLabel.setLayoutData(targetLabelData);
		protocolCombo = new Combo(tabGrip, SWT.BORDER | SWT.READ_ONLY);

		protocolCombo.add(LABELS[41]);

		protocolCombo.add(LABELS[42]);

		protocolCombo.add(LABELS[31]);

		// SWT ignores an out-of-range index in select, so an unexpected stored value leaves
		// nothing selected. getSelectionIndex then returns -1 when buttonPressed saves it.
		protocolCombo.select(protocol);

		Label hostLabel = new Label(tabGrip, SWT.NONE);
		hostLabel.setText(LABELS[43]);
		GridData hostLabelData = new GridData();
		hostLabelData.horizontalIndent = 30;
		hostLabel.setLayoutData(hostLabelData);

		hostText = new Text(tabGrip, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		hostText.setText(host);

		Label portLabel = new Label(tabGrip, SWT.NONE);
		portLabel.setText(LABELS[32]);
		GridData portLabelData = new GridData();
		portLabelData.horizontalIndent = 30;
		portLabel.setLayoutData(portLabelData);
		portText = new Text(tabGrip, SWT.BORDER | SWT.PASSWORD);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		portText.setText(port);

		Label pathLabel = new Label(tabGrip, SWT.NONE);
		pathLabel.setText(LABELS[45]);
		GridData pathLabelData = new GridData();
		pathLabelData.horizontalIndent = 30;
		pathLabel.setLayoutData(pathLabelData);
		pathText = new Text(tabGrip, SWT.BORDER);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pathText.setText(path);

		Composite sslWrapper = new Composite(tabGrip, SWT.NONE);
		GridData sslWrapperData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sslWrapperData.horizontalSpan = 2;
		// The 220-pixel indent moves the checkbox and test button right, so they line up under the
		// input column instead of the label column.
		sslWrapperData.horizontalIndent = 220;
		sslWrapper.setLayoutData(sslWrapperData);
		sslWrapper.setLayout(new GridLayout(2, false));
		sslCheck = new Button(sslWrapper, SWT.CHECK);
		sslCheck.setText(LABELS[46]);

		GridData sslCheckData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sslCheck.setLayoutData(sslCheckData);
		sslCheck.setSelection(ssl);

		Button testButton = new Button(sslWrapper, SWT.PUSH);
		testButton.setLayoutData(new GridData());
		testButton.setText(LABELS[34]);
		testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));

		testButton.addSelectionListener(new ButtonDoubleClickListener(this));

		TitledSeparator templateSeparator = new TitledSeparator(tabGrip, SWT.NONE);
		templateSeparator.setText(LABELS[49]);
		templateSeparator.setImage(ImageCache.getInstance().getImage(ImageKey.EMAIL_TEMPLATE_24X24));

		templateSeparator.setSize(60, 800);
		GridData templateSeparatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		templateSeparatorData.horizontalSpan = 2;
		templateSeparatorData.verticalIndent = 10;
		templateSeparator.setLayoutData(templateSeparatorData);

		Label subjectLabel = new Label(tabGrip, SWT.NONE);
		subjectLabel.setText(LABELS[30]);
		GridData subjectLabelData = new GridData();
		subjectLabelData.horizontalIndent = 30;
		subjectLabel.setLayoutData(subjectLabelData);

		subjectText = new Text(tabGrip, SWT.BORDER);
		subjectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		subjectText.setText(subject);

		Label bodyLabel = new Label(tabGrip, SWT.NONE);
		bodyLabel.setText(LABELS[38]);
		GridData bodyLabelData = new GridData();
		bodyLabelData.horizontalIndent = 30;
		bodyLabel.setLayoutData(bodyLabelData);

		// Multi-line with scroll bars. The height hint below reserves room for six lines based on
		// the current font's line height.
		bodyText = new Text(tabGrip, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		bodyText.setText(body);
		GridData bodyTextData = new GridData(GridData.FILL_BOTH);
		bodyTextData.heightHint = 6 * bodyText.getLineHeight();
		bodyText.setLayoutData(bodyTextData);

		Label toLabel = new Label(tabGrip, SWT.NONE);
		toLabel.setText(LABELS[39]);
		GridData toLabelData = new GridData();
		toLabelData.horizontalIndent = 30;
		toLabel.setLayoutData(toLabelData);

		recipientText = new Text(tabGrip, SWT.BORDER);
		recipientText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		recipientText.setText(recipient);

		Label signatureLabel = new Label(tabGrip, SWT.NONE);
		signatureLabel.setText(LABELS[44]);
		GridData signatureLabelData = new GridData();
		signatureLabelData.horizontalIndent = 30;
		signatureLabel.setLayoutData(signatureLabelData);

		signatureText = new Text(tabGrip, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		signatureText.setText(signature);
		GridData signatureTextData = new GridData(GridData.FILL_BOTH);
		signatureTextData.heightHint = 6 * signatureText.getLineHeight();
		signatureText.setLayoutData(signatureTextData);

		return tabGrip;
	}

	/**
	 * Builds the update tab, with three radio buttons followed by four text fields. The radios sit
	 * in the same parent, so SWT lets the user select only one of them. Which radio starts
	 * selected depends on the enabled flag and on whether secret is empty.
	 */
	private Composite createUpdateTab(Composite tabFolder) {

		Composite tabGrip = new Composite(tabFolder, SWT.NONE);
		tabGrip.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabGrip.setLayout(new GridLayout(2, false));
		tabGrip.setData(LABELS[160], LABELS[162]);
		tabGrip.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TitledSeparator separator = new TitledSeparator(tabGrip, SWT.NONE);
		separator.setText(LABELS[159]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.UPDATE_SERVICE_24X24));

		separator.setSize(60, 800);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.horizontalSpan = 2;
		separatorData.verticalIndent = 10;
		separator.setLayoutData(separatorData);

		enableCheck = new Button(tabGrip, SWT.RADIO);
		enableCheck.setText(LABELS[166]);
		GridData enableCheckData = new GridData();
		enableCheckData.horizontalSpan = 2;
		enableCheckData.horizontalIndent = 30;
		enableCheck.setLayoutData(enableCheckData);
		// With enabled true the first radio starts selected. For example, enabled false and an
		// empty secret select the second radio, and a non-empty secret selects the third.
		enableCheck.setSelection(enabled);

		disableCheck = new Button(tabGrip, SWT.RADIO);
		disableCheck.setText(LABELS[167]);
		GridData disableCheckData = new GridData();
		disableCheckData.horizontalSpan = 2;
		disableCheckData.horizontalIndent = 30;
		disableCheck.setLayoutData(disableCheckData);
		disableCheck.setSelection(!enabled && ((secret == null) || secret.isEmpty()));

		Button enableStrictCheck = new Button(tabGrip, SWT.RADIO);
		enableStrictCheck.setText(LABELS[163]);
		GridData enableStrictCheckData = new GridData();
		enableStrictCheckData.horizontalSpan = 2;
		enableStrictCheckData.horizontalIndent = 30;
		enableStrictCheck.setLayoutData(enableStrictCheckData);
		// This third radio is a local variable, so it is passed to the key listener on secretText
		// below.
		enableStrictCheck.setSelection((secret != null) && !secret.isEmpty());

		Label secretLabel = new Label(tabGrip, SWT.NONE);
		secretLabel.setText(LABELS[164]);
		GridData secretLabelData = new GridData();
		secretLabelData.horizontalIndent = 30;
		secretLabelData.verticalIndent = 15;
		secretLabel.setLayoutData(secretLabelData);
		secretText = new Text(tabGrip, SWT.BORDER);
		GridData secretTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		secretTextData.verticalIndent = 15;
		secretText.setLayoutData(secretTextData);
		// buttonPressed clears this text when the first or second radio is selected, so a secret
		// is only kept on OK while the third radio is chosen.
		secretText.setText(secret);

		secretText.addKeyListener(new ProxyFieldKeyListener(this, enableStrictCheck));

		Label timeoutLabel = new Label(tabGrip, SWT.NONE);
		timeoutLabel.setText(LABELS[168]);
		GridData timeoutLabelData = new GridData();
		timeoutLabelData.horizontalIndent = 30;
		timeoutLabel.setLayoutData(timeoutLabelData);
		timeoutText = new Text(tabGrip, SWT.BORDER);
		timeoutText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Shows empty text for 0, and parseIntField maps empty text back to 0 on OK.
		timeoutText.setText(timeout == 0 ? "" : String.valueOf(timeout));

		Label domainLabel = new Label(tabGrip, SWT.NONE);
		domainLabel.setText(LABELS[165]);
		GridData domainLabelData = new GridData();
		domainLabelData.horizontalIndent = 30;
		domainLabel.setLayoutData(domainLabelData);
		domainText = new Text(tabGrip, SWT.BORDER);
		domainText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		domainText.setText(domain);

		Label altDomainLabel = new Label(tabGrip, SWT.NONE);
		altDomainLabel.setText(LABELS[161]);
		GridData altDomainLabelData = new GridData();
		altDomainLabelData.horizontalIndent = 30;
		altDomainLabel.setLayoutData(altDomainLabelData);
		altDomainText = new Text(tabGrip, SWT.BORDER | SWT.PASSWORD);
		altDomainText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		altDomainText.setText(altDomain);

		return tabGrip;

	}

	/**
	 * Builds the access tab, with a masked key field, a banner shown only for lower editions, and
	 * a checkbox whose text, state and availability depend on the license edition and the database
	 * connection.
	 */
	private Composite createAccessTab(Composite tabFolder) {

		Composite tabGrip = new Composite(tabFolder, SWT.NONE);
		tabGrip.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabGrip.setLayout(new GridLayout(2, false));
		tabGrip.setData(LABELS[149], LABELS[150]);
		tabGrip.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TitledSeparator separator = new TitledSeparator(tabGrip, SWT.NONE);
		separator.setText(LABELS[154]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_24X24));
		separator.setSize(60, 800);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.horizontalSpan = 2;
		separatorData.verticalIndent = 10;
		separator.setLayoutData(separatorData);

		Label keyLabel = new Label(tabGrip, SWT.NONE);
		keyLabel.setText(LABELS[157]);
		GridData keyLabelData = new GridData();
		keyLabelData.horizontalIndent = 30;
		keyLabel.setLayoutData(keyLabelData);
		licenseText = new Text(tabGrip, SWT.BORDER | SWT.PASSWORD);
		licenseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		licenseText.setText(licenseKey);

		licenseText.addKeyListener(new TestButtonKeyListener(this));

		// Only TRIAL and BASIC editions get the colored banner row with LABELS[156].
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)
				|| LicenseManager.getEdition().equals(LicenseType.BASIC)) {
			Composite bannerRow = new Composite(tabGrip, SWT.NONE);
			GridData bannerRowData = new GridData(GridData.FILL_HORIZONTAL);
			bannerRowData.horizontalSpan = 3;
			bannerRowData.heightHint = 40;
			bannerRowData.verticalIndent = 20;
			bannerRow.setLayoutData(bannerRowData);
			bannerRow.setLayout(new GridLayout(1, false));
			bannerRow.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label bannerLabel = new Label(bannerRow, SWT.NONE);
			bannerLabel.setText(LABELS[156]);
			GridData bannerLabelData = new GridData(GridData.FILL_HORIZONTAL);
			bannerLabelData.horizontalIndent = 20;
			bannerLabelData.verticalAlignment = SWT.CENTER;
			bannerLabelData.grabExcessVerticalSpace = true;
			bannerLabel.setLayoutData(bannerLabelData);
			bannerLabel.setData(LABELS[151], LABELS[153]);

		}

		checkButton = new Button(tabGrip, SWT.CHECK);
		// The checkbox text changes depending on whether DBUtil reports a connection at the time
		// the tab is built.
		checkButton.setText(DBUtil.isConnected() ? LABELS[152] : LABELS[155]);
		GridData checkButtonGridData = new GridData(GridData.FILL_HORIZONTAL);
		checkButtonGridData.heightHint = 50;
		checkButtonGridData.horizontalIndent = 30;
		checkButtonGridData.horizontalSpan = 2;
		checkButton.setLayoutData(checkButtonGridData);
		// Checked only when the stored flag is true and a database is connected. With no
		// connection it starts unchecked, and buttonPressed then saves false into checkEnabled.
		checkButton.setSelection(checkEnabled && DBUtil.isConnected());
		// Enabled only with a non-empty key, a live connection and an edition other than TRIAL or
		// BASIC. For example, a BASIC edition with a key and a connection still leaves the box
		// disabled.
		checkButton.setEnabled((licenseKey != null) && (licenseKey.length() > 0) && DBUtil.isConnected()
				&& !LicenseManager.getEdition().equals(LicenseType.TRIAL)
				&& !LicenseManager.getEdition().equals(LicenseType.BASIC));

		return tabGrip;

	}

	/**
	 * Builds the database tab, with a level combo and three related text fields, four action
	 * buttons, and a limits section with four numeric fields. Editions outside the four listed in
	 * the edition check get a banner, and their level, suffix, file and cert inputs are disabled.
	 */
	private Composite createDatabaseTab(Composite tabFolder) {

		Composite tabGrip = new Composite(tabFolder, SWT.NONE);
		tabGrip.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout centerLayout = new GridLayout(2, false);
		centerLayout.verticalSpacing = 20;
		tabGrip.setLayout(centerLayout);
		tabGrip.setData(LABELS[18], LABELS[6]);
		tabGrip.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TitledSeparator separator = new TitledSeparator(tabGrip, SWT.NONE);
		separator.setText(LABELS[0]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		separator.setSize(60, 800);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.horizontalSpan = 2;

		separatorData.verticalIndent = 10;
		separator.setLayoutData(separatorData);

		// The empty branch covers ENTERPRISE, CONSULTANT, ADVANCED and SCAN_AGENT; every other
		// edition falls into the else branch and gets the banner.
		if (LicenseManager.getEdition().equals(LicenseType.ENTERPRISE)
				|| LicenseManager.getEdition().equals(LicenseType.CONSULTANT)
				|| LicenseManager.getEdition().equals(LicenseType.ADVANCED)
				|| LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
		} else {
			Composite bannerRow = new Composite(tabGrip, SWT.NONE);
			GridData bannerRowData = new GridData(GridData.FILL_HORIZONTAL);
			bannerRowData.horizontalSpan = 3;
			bannerRowData.heightHint = 40;
			bannerRow.setLayoutData(bannerRowData);
			bannerRow.setLayout(new GridLayout(1, false));
			bannerRow.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label bannerLabel = new Label(bannerRow, SWT.NONE);
			bannerLabel.setText(LABELS[9]);
			GridData bannerLabelData = new GridData(GridData.FILL_HORIZONTAL);
			bannerLabelData.horizontalIndent = 20;
			bannerLabelData.verticalAlignment = SWT.CENTER;
			bannerLabelData.grabExcessVerticalSpace = true;
			bannerLabel.setLayoutData(bannerLabelData);
			bannerLabel.setData(LABELS[24], LABELS[11]);

		}

		Label levelLabel = new Label(tabGrip, SWT.NONE);
		levelLabel.setText(LABELS[1]);
		GridData levelLabelData = new GridData();
		levelLabelData.horizontalIndent = 30;
		levelLabel.setLayoutData(levelLabelData);
		// READ_ONLY, with eight items. The selected index is saved as level on OK, so the item
		// order defines what each stored level number means.
		levelCombo = new Combo(tabGrip, SWT.BORDER | SWT.READ_ONLY);
		levelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		levelCombo.add(LABELS[21]);

		levelCombo.add(LABELS[4]);

		levelCombo.add(LABELS[7]);
		levelCombo.add(LABELS[22]);
		levelCombo.add(LABELS[17]);

		levelCombo.add(LABELS[12]);
		levelCombo.add(LABELS[19]);

		levelCombo.add(LABELS[26]);
		levelCombo.addSelectionListener(new ComparisonModeListener(this));
		// Selecting the stored index, as before, does not fire the selection listener, so the file
		// and cert enablement below is set directly from the index.
		levelCombo.select(level);

		Label prefixLabel = new Label(tabGrip, SWT.NONE);
		prefixLabel.setText(LABELS[25]);
		GridData prefixLabelData = new GridData();
		prefixLabelData.horizontalIndent = 30;
		prefixLabel.setLayoutData(prefixLabelData);
		prefixText = new Text(tabGrip, SWT.BORDER);
		prefixText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		prefixText.setText(prefix);

		Label suffixLabel = new Label(tabGrip, SWT.NONE);
		suffixLabel.setText(LABELS[14]);
		GridData suffixLabelData = new GridData();
		suffixLabelData.horizontalIndent = 30;
		suffixLabel.setLayoutData(suffixLabelData);
		suffixText = new Text(tabGrip, SWT.BORDER);
		suffixText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		suffixText.setText(suffix);

		Label fileLabel = new Label(tabGrip, SWT.NONE);
		fileLabel.setText(LABELS[27]);
		GridData fileLabelData = new GridData();
		fileLabelData.horizontalIndent = 30;
		fileLabel.setLayoutData(fileLabelData);
		fileText = new Text(tabGrip, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fileText.setText(file);

		// File and cert inputs are enabled only when an item after the first is selected. For
		// example, level 0 disables both, and level 3 enables them unless the edition check below
		// turns them off again.
		fileText.setEnabled(levelCombo.getSelectionIndex() > 0);
		Label certLabel = new Label(tabGrip, SWT.NONE);
		certLabel.setText(LABELS[2]);
		GridData certLabelData = new GridData();
		certLabelData.horizontalIndent = 30;
		certLabel.setLayoutData(certLabelData);
		certText = new Text(tabGrip, SWT.BORDER | SWT.PASSWORD);
		certText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		certText.setText(cert);

		certText.setEnabled(levelCombo.getSelectionIndex() > 0);
		Composite buttonBar = new Composite(tabGrip, SWT.NONE);
		buttonBar.setLayout(new GridLayout(4, false));
		GridData buttonBarData = new GridData();
		buttonBarData.horizontalIndent = 25;
		buttonBarData.horizontalSpan = 2;
		buttonBar.setLayoutData(buttonBarData);
		Button saveRecordButton = new Button(buttonBar, SWT.PUSH);
		saveRecordButton.setText(LABELS[15]);
		saveRecordButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
		saveRecordButton.addSelectionListener(new SaveRecordListener(this));

		Button scanButton = new Button(buttonBar, SWT.PUSH);
		scanButton.setText(LABELS[3]);

		scanButton.addSelectionListener(new ScanActionListener(this));
		// Scan and import need a database connection when the tab is built. Export and save-record
		// stay enabled either way.
		scanButton.setEnabled(DBUtil.isConnected());

		Button importButton = new Button(buttonBar, SWT.PUSH);
		importButton.setText(LABELS[10]);

		importButton.addSelectionListener(new ImportActionListener(this));
		importButton.setEnabled(DBUtil.isConnected());

		Button exportButton = new Button(buttonBar, SWT.PUSH);
		exportButton.setText(LABELS[20]);

		exportButton.addSelectionListener(new ExportActionListener(this));
		if (LicenseManager.getEdition().equals(LicenseType.ADVANCED)
				|| LicenseManager.getEdition().equals(LicenseType.ENTERPRISE)
				|| LicenseManager.getEdition().equals(LicenseType.CONSULTANT)
				|| LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {

		} else {

			// For lower editions this overrides the enablement set above. prefixText is not in
			// this list and stays editable.
			levelCombo.setEnabled(false);
			suffixText.setEnabled(false);

			fileText.setEnabled(false);
			certText.setEnabled(false);
		}

		TitledSeparator limitsSeparator = new TitledSeparator(tabGrip, SWT.NONE);
		limitsSeparator.setText(LABELS[16]);
		limitsSeparator.setImage(ImageCache.getInstance().getImage(ImageKey.DATABASE_24X24));
		limitsSeparator.setSize(60, 800);
		GridData limitsSeparatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		limitsSeparatorData.horizontalSpan = 2;
		limitsSeparatorData.verticalIndent = 10;
		limitsSeparator.setLayoutData(limitsSeparatorData);

		Composite wrapper = new Composite(tabGrip, SWT.NONE);
		wrapper.setLayout(new GridLayout(3, false));
		GridData wrapperData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		wrapperData.horizontalSpan = 2;
		wrapper.setLayoutData(wrapperData);

		Label maxRecordsLabel = new Label(wrapper, SWT.NONE);
		maxRecordsLabel.setText(LABELS[13]);
		GridData maxRecordsLabelData = new GridData();
		maxRecordsLabelData.widthHint = 190;
		maxRecordsLabelData.horizontalIndent = 25;
		maxRecordsLabel.setLayoutData(maxRecordsLabelData);

		maxRecordsText = new Text(wrapper, SWT.BORDER);
		maxRecordsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Unlike the server and update tabs, these show 0 as "0". When the box is left empty,
		// parseIntField uses its own default on OK: 1000 for this field, 5000 for max size, and
		// 1000 for max age and cleanup.
		maxRecordsText.setText(Integer.toString(maxRecords));

		Button maxRecordsInfo = new Button(wrapper, SWT.PUSH);

		maxRecordsInfo.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));

		maxRecordsInfo.addSelectionListener(new AboutActionListener(this));

		Label maxSizeLabel = new Label(tabGrip, SWT.NONE);
		maxSizeLabel.setText(LABELS[8]);
		GridData maxSizeLabelData = new GridData();
		maxSizeLabelData.horizontalIndent = 30;
		maxSizeLabelData.widthHint = 190;
		maxSizeLabel.setLayoutData(maxSizeLabelData);
		maxSizeText = new Text(tabGrip, SWT.BORDER);
		maxSizeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		maxSizeText.setText(Integer.toString(maxSize));

		Label maxAgeLabel = new Label(tabGrip, SWT.NONE);
		maxAgeLabel.setText(LABELS[5]);
		GridData maxAgeLabelData = new GridData();
		maxAgeLabelData.horizontalIndent = 30;
		maxAgeLabelData.widthHint = 190;
		maxAgeLabel.setLayoutData(maxAgeLabelData);
		maxAgeText = new Text(tabGrip, SWT.BORDER);
		maxAgeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		maxAgeText.setText(Integer.toString(maxAge));

		Label cleanupLabel = new Label(tabGrip, SWT.NONE);
		cleanupLabel.setText(LABELS[23]);
		GridData cleanupLabelData = new GridData();
		cleanupLabelData.horizontalIndent = 30;
		cleanupLabelData.widthHint = 190;
		cleanupLabel.setLayoutData(cleanupLabelData);
		cleanupText = new Text(tabGrip, SWT.BORDER);
		cleanupText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cleanupText.setText(Integer.toString(cleanup));

		return tabGrip;
	}

	/**
	 * Builds the advanced tab, with eight path fields, two checkboxes, an ACL section, an analyze
	 * field, and report rows packed into 12-column and 6-column sub-grids. Every input is filled
	 * from the constructor fields and read back in buttonPressed, except the retry, delay, batch,
	 * limit and interval boxes, which buttonPressed parses separately.
	 */
	private Composite createAdvancedTab(Composite tabFolder) {

		Composite tabGrip = new Composite(tabFolder, SWT.NONE);
		tabGrip.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabGrip.setLayout(new GridLayout(2, false));
		tabGrip.setData(LABELS[138], LABELS[136]);
		tabGrip.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TitledSeparator separator = new TitledSeparator(tabGrip, SWT.NONE);
		separator.setText(LABELS[126]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_24X24));
		separator.setSize(60, 800);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.horizontalSpan = 2;

		separatorData.verticalIndent = 10;
		separator.setLayoutData(separatorData);

		Label dataPathLabel = new Label(tabGrip, SWT.NONE);
		dataPathLabel.setText(LABELS[127]);
		GridData dataPathLabelData = new GridData();
		dataPathLabelData.horizontalIndent = 30;
		dataPathLabel.setLayoutData(dataPathLabelData);

		dataPathText = new Text(tabGrip, SWT.BORDER);
		dataPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dataPathText.setText(dataPath);

		Label logPathLabel = new Label(tabGrip, SWT.NONE);
		logPathLabel.setText(LABELS[143]);
		GridData logPathLabelData = new GridData();
		logPathLabelData.horizontalIndent = 30;
		logPathLabel.setLayoutData(logPathLabelData);
		logPathText = new Text(tabGrip, SWT.BORDER);
		logPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		logPathText.setText(logPath);

		Label tempPathLabel = new Label(tabGrip, SWT.NONE);
		tempPathLabel.setText(LABELS[130]);
		GridData tempPathLabelData = new GridData();
		tempPathLabelData.horizontalIndent = 30;
		tempPathLabel.setLayoutData(tempPathLabelData);
		tempPathText = new Text(tabGrip, SWT.BORDER);
		tempPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tempPathText.setText(tempPath);

		Label backupPathLabel = new Label(tabGrip, SWT.NONE);
		backupPathLabel.setText(LABELS[148]);
		GridData backupPathLabelData = new GridData();
		backupPathLabelData.horizontalIndent = 30;
		backupPathLabel.setLayoutData(backupPathLabelData);
		backupPathText = new Text(tabGrip, SWT.BORDER);
		backupPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		backupPathText.setText(backupPath);

		Label exportPathLabel = new Label(tabGrip, SWT.NONE);
		exportPathLabel.setText(LABELS[121]);
		GridData exportPathLabelData = new GridData();
		exportPathLabelData.horizontalIndent = 30;
		exportPathLabel.setLayoutData(exportPathLabelData);
		exportPathText = new Text(tabGrip, SWT.BORDER);
		exportPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		exportPathText.setText(exportPath);
		Label importPathLabel = new Label(tabGrip, SWT.NONE);
		importPathLabel.setText(LABELS[139]);
		GridData importPathLabelData = new GridData();
		importPathLabelData.horizontalIndent = 30;
		importPathLabel.setLayoutData(importPathLabelData);
		importPathText = new Text(tabGrip, SWT.BORDER);
		importPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		importPathText.setText(importPath);

		Label cachePathLabel = new Label(tabGrip, SWT.NONE);
		cachePathLabel.setText(LABELS[129]);
		GridData cachePathLabelData = new GridData();
		cachePathLabelData.horizontalIndent = 30;
		cachePathLabel.setLayoutData(cachePathLabelData);
		cachePathText = new Text(tabGrip, SWT.BORDER);
		cachePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cachePathText.setText(cachePath);

		Label reportPathLabel = new Label(tabGrip, SWT.NONE);
		reportPathLabel.setText(LABELS[140]);
		GridData reportPathLabelData = new GridData();
		reportPathLabelData.horizontalIndent = 30;
		reportPathLabel.setLayoutData(reportPathLabelData);
		reportPathText = new Text(tabGrip, SWT.BORDER);
		reportPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		reportPathText.setText(reportPath);

		verboseCheck = new Button(tabGrip, SWT.CHECK);
		verboseCheck.setText(LABELS[141]);
		GridData verboseCheckData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		verboseCheckData.horizontalIndent = 30;
		verboseCheckData.verticalIndent = 10;
		verboseCheckData.horizontalSpan = 2;
		verboseCheck.setLayoutData(verboseCheckData);

		verboseCheck.setSelection(verbose);

		strictCheck = new Button(tabGrip, SWT.CHECK);
		strictCheck.setText(LABELS[123]);

		GridData strictCheckData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		strictCheckData.horizontalIndent = 30;
		strictCheckData.verticalIndent = 5;

		strictCheckData.horizontalSpan = 2;
		strictCheck.setLayoutData(strictCheckData);
		strictCheck.setSelection(strict);

		TitledSeparator aclSeparator = new TitledSeparator(tabGrip, SWT.NONE);
		aclSeparator.setText(LABELS[147]);
		aclSeparator.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		aclSeparator.setSize(60, 800);
		GridData aclSeparatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		aclSeparatorData.horizontalSpan = 2;

		aclSeparatorData.verticalIndent = 15;
		aclSeparator.setLayoutData(aclSeparatorData);

		aclCheck = new Button(tabGrip, SWT.CHECK);
		aclCheck.setText(LABELS[122]);
		GridData aclCheckData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		aclCheckData.horizontalIndent = 30;
		aclCheckData.verticalIndent = 10;

		aclCheckData.horizontalSpan = 2;
		aclCheck.setLayoutData(aclCheckData);
		aclCheck.setSelection(aclEnabled);

		// Only the ACL checkbox has a selection listener; auditCheck is read only when OK is
		// pressed.
		aclCheck.addSelectionListener(new CheckboxSyncListener(this));

		auditCheck = new Button(tabGrip, SWT.CHECK);
		auditCheck.setText(LABELS[134]);
		GridData auditCheckData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		auditCheckData.horizontalIndent = 30;
		auditCheckData.verticalIndent = 5;

		auditCheckData.horizontalSpan = 2;
		auditCheck.setLayoutData(auditCheckData);
		auditCheck.setSelection(auditEnabled);

		TitledSeparator analyzeSeparator = new TitledSeparator(tabGrip, SWT.NONE);
		analyzeSeparator.setText(LABELS[133]);
		analyzeSeparator.setImage(ImageCache.getInstance().getImage(ImageKey.ANALYZE_24X24));
		analyzeSeparator.setSize(60, 800);
		GridData analyzeSeparatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		analyzeSeparatorData.horizontalSpan = 2;

		analyzeSeparatorData.verticalIndent = 15;
		analyzeSeparator.setLayoutData(analyzeSeparatorData);

		Label analyzeLabel = new Label(tabGrip, SWT.NONE);
		analyzeLabel.setText(LABELS[144]);
		GridData analyzeLabelData = new GridData();
		analyzeLabelData.horizontalIndent = 30;
		analyzeLabel.setLayoutData(analyzeLabelData);
		analyzeText = new Text(tabGrip, SWT.BORDER);
		analyzeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		analyzeText.setText(info);

		TitledSeparator reportSeparator = new TitledSeparator(tabGrip, SWT.NONE);
		reportSeparator.setText(LABELS[142]);
		reportSeparator.setImage(ImageCache.getInstance().getImage(ImageKey.REPORT_24X24));
		reportSeparator.setSize(60, 800);
		GridData reportSeparatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		reportSeparatorData.horizontalSpan = 2;

		reportSeparatorData.verticalIndent = 15;
		reportSeparator.setLayoutData(reportSeparatorData);

		Composite wrapper = new Composite(tabGrip, SWT.NONE);
		// A 12-column grid so the logo button, clear button and four small numeric boxes share one
		// row. versionLabel spans all 12 columns and so wraps onto its own row.
		wrapper.setLayout(new GridLayout(12, false));
		GridData wrapperData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		wrapperData.horizontalSpan = 2;
		wrapper.setLayoutData(wrapperData);

		Label logoLabel = new Label(wrapper, SWT.NONE);
		logoLabel.setText(LABELS[131]);
		GridData logoLabelData = new GridData();
		logoLabelData.widthHint = 160;
		logoLabelData.horizontalIndent = 25;
		logoLabel.setLayoutData(logoLabelData);

		Button logoButton = new Button(wrapper, SWT.PUSH);
		logoButton.setText(LABELS[132]);
		// Receives the tab folder as well as the dialog, unlike the other listeners.
		logoButton.addSelectionListener(new ImageLoadListener(this, tabFolder));

		Button clearButton = new Button(wrapper, SWT.PUSH);
		clearButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));

		clearButton.addSelectionListener(new ClearTextListener(this));
		Label retryLabel = new Label(wrapper, SWT.NONE);
		retryLabel.setText(LABELS[124]);

		retryText = new Text(wrapper, SWT.BORDER);
		// Shows the constructor's retryLimit as digits, and 0 shows as "0". buttonPressed parses
		// this box with a default of 0 when it is empty.
		retryText.setText(String.valueOf(retryLimit));
		GridData retryTextData = new GridData();
		retryTextData.widthHint = 30;
		retryText.setLayoutData(retryTextData);

		retryText.addFocusListener(new IntegerFieldFocusListener(this));

		Label delayLabel = new Label(wrapper, SWT.NONE);
		delayLabel.setText(LABELS[137]);

		delayText = new Text(wrapper, SWT.BORDER);
		delayText.setText(String.valueOf(retryDelay));
		GridData delayTextData = new GridData();
		delayTextData.widthHint = 30;
		delayText.setLayoutData(delayTextData);

		delayText.addFocusListener(new ReverseIntegerFieldFocusListener(this));

		Label batchLabel = new Label(wrapper, SWT.NONE);
		batchLabel.setText(LABELS[146]);

		batchText = new Text(wrapper, SWT.BORDER);
		batchText.setText(String.valueOf(batchSize));
		GridData batchTextData = new GridData();
		batchTextData.widthHint = 30;
		batchText.setLayoutData(batchTextData);

		Label limitLabel = new Label(wrapper, SWT.NONE);
		limitLabel.setText(LABELS[128]);

		limitText = new Text(wrapper, SWT.BORDER);
		limitText.setText(String.valueOf(queueLimit));
		GridData limitTextData = new GridData();
		limitTextData.widthHint = 30;
		limitText.setLayoutData(limitTextData);

		Button infoButton = new Button(wrapper, SWT.PUSH);

		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));

		infoButton.addSelectionListener(new InfoDialogListener(this));

		// A Label, not a Text. buttonPressed copies its current text back into versionText, so
		// anything that changes the label while the dialog is open is kept on OK.
		versionLabel = new Label(wrapper, SWT.NONE);
		versionLabel.setText(versionText);
		GridData versionLabelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		versionLabelData.horizontalIndent = 190;
		versionLabelData.horizontalSpan = 12;
		versionLabel.setLayoutData(versionLabelData);
		Composite middleContainer = new Composite(tabGrip, SWT.NONE);
		middleContainer.setLayout(new GridLayout(6, false));

		GridData middleContainerData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		middleContainerData.horizontalSpan = 2;
		middleContainer.setLayoutData(middleContainerData);

		Label keyLabel = new Label(middleContainer, SWT.NONE);
		keyLabel.setText(LABELS[125]);

		GridData keyLabelData = new GridData();
		keyLabelData.horizontalIndent = 30;
		keyLabel.setLayoutData(keyLabelData);

		keyText = new Text(middleContainer, SWT.BORDER);

		GridData keyTextData = new GridData();
		keyTextData.widthHint = 30;
		keyText.setLayoutData(keyTextData);
		// keyValue is passed to setText without nullToEmpty.
		keyText.setText(keyValue);

		Label intervalLabel = new Label(middleContainer, SWT.NONE);
		intervalLabel.setText(LABELS[145]);

		GridData intervalLabelData = new GridData();
		intervalLabelData.horizontalIndent = 30;
		intervalLabel.setLayoutData(intervalLabelData);

		intervalText = new Text(middleContainer, SWT.BORDER);

		GridData intervalTextData = new GridData();
		intervalTextData.widthHint = 30;
		intervalText.setLayoutData(intervalTextData);
		intervalText.setText(String.valueOf(interval));

		Button helpButton = new Button(middleContainer, SWT.PUSH);

		helpButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));

		helpButton.addSelectionListener(new HelpDialogListener(this));

		autoStartCheck = new Button(middleContainer, SWT.CHECK);
		autoStartCheck.setText(LABELS[135]);

		GridData autoStartCheckData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		autoStartCheckData.horizontalIndent = 30;
		autoStartCheckData.verticalIndent = 5;

		autoStartCheck.setLayoutData(autoStartCheckData);
		autoStartCheck.setSelection(autoStart);

		return tabGrip;
	}

	/**
	 * Keeps the superclass button bar unchanged. OK handling is in buttonPressed.
	 */
	@Override
	protected Control createButtonBar(final Composite parent) {
		Control buttonBarControl = super.createButtonBar(parent);

		return buttonBarControl;
	}

	/**
	 * On OK, first settles any pending profile edit, then parses the numeric fields in a fixed
	 * order, then copies every widget value into its field before the superclass closes the
	 * dialog. Any early return leaves the dialog open. Fields assigned before that return keep
	 * their new values, and the fields after it are left unchanged.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {

			// A confirmation appears when an edit is in progress or the selected entry's options
			// report a change.
			if (editing || ((selectedEntry != null) && selectedEntry.getChanged())) {

				boolean confirmed = MessageDialog.openConfirm(getShell(), LABELS[96], LABELS[92]);

				// declining drops the pending entry; a confirmed one has to be saved first
				if (confirmed && !saveEntry()) {
					return;
				}
			}

			// parseIntField returns -1 after showing an error for text that is not a number. A
			// typed negative number also gives a value below zero, which stops OK here without any
			// message.
			timeout = parseIntField(timeoutText.getText(), LABELS[97], 0);
			if (timeout < 0) {
				return;
			}

			retryCount = parseIntField(retryCombo.getText(), LABELS[99], 0);
			if (retryCount < 0) {
				return;
			}

			// For example, an empty max-records box becomes 1000, "250" becomes 250, and "abc"
			// shows an error and keeps the dialog open.
			maxRecords = parseIntField(maxRecordsText.getText(), LABELS[104], 1000);
			if (maxRecords < 0) {
				return;
			}

			maxSize = parseIntField(maxSizeText.getText(), LABELS[101], 5000);
			if (maxSize < 0) {
				return;
			}

			maxAge = parseIntField(maxAgeText.getText(), LABELS[103], 1000);
			if (maxAge < 0) {
				return;
			}

			cleanup = parseIntField(cleanupText.getText(), LABELS[95], 1000);
			if (cleanup < 0) {
				return;
			}

			retryLimit = parseIntField(retryText.getText(), LABELS[93], 0);
			if (retryLimit < 0) {
				return;
			}

			retryDelay = parseIntField(delayText.getText(), LABELS[98], 0);
			if (retryDelay < 0) {
				return;
			}

			batchSize = parseIntField(batchText.getText(), LABELS[102], 0);
			if (batchSize < 0) {
				return;
			}

			queueLimit = parseIntField(limitText.getText(), LABELS[100], 0);
			if (queueLimit < 0) {
				return;
			}

			interval = parseIntField(intervalText.getText(), LABELS[94], 0);
			if (interval < 0) {
				return;
			}

			// Only the third update radio keeps the typed secret. With either of the other two
			// selected, the box is emptied first, so secret becomes "".
			if (disableCheck.getSelection() || enableCheck.getSelection()) {
				secretText.setText("");
			}

			// From here every field is read straight from its widget with no checks. This must
			// happen before super.buttonPressed, which closes the dialog and disposes the widgets.
			secret = secretText.getText();
			domain = domainText.getText();
			altDomain = altDomainText.getText();
			enabled = enableCheck.getSelection();
			url = urlText.getText();
			// Can be -1 if nothing is selected in the protocol combo.
			protocol = protocolCombo.getSelectionIndex();

			host = hostText.getText();
			port = portText.getText();
			path = pathText.getText();
			ssl = sslCheck.getSelection();
			subject = subjectText.getText();
			recipient = recipientText.getText();
			body = bodyText.getText();

			signature = signatureText.getText();

			licenseKey = licenseText.getText();
			checkEnabled = checkButton.getSelection();
			info = analyzeText.getText();

			dataPath = dataPathText.getText();
			logPath = logPathText.getText();
			tempPath = tempPathText.getText();
			backupPath = backupPathText.getText();
			exportPath = exportPathText.getText();
			importPath = importPathText.getText();
			cachePath = cachePathText.getText();
			reportPath = reportPathText.getText();
			strict = strictCheck.getSelection();
			verbose = verboseCheck.getSelection();

			// Read even when the combo is disabled for lower editions, so the level shown at open
			// is saved unchanged.
			level = levelCombo.getSelectionIndex();
			prefix = prefixText.getText();
			suffix = suffixText.getText();
			file = fileText.getText();

			cert = certText.getText();
			aclEnabled = aclCheck.getSelection();
			auditEnabled = auditCheck.getSelection();
			versionText = versionLabel.getText();

			keyValue = keyText.getText();
			autoStart = autoStartCheck.getSelection();
		}
		// For OK this lets JFace run okPressed and close. Any other button id skips the block
		// above, and nothing is copied.
		super.buttonPressed(buttonId);
	}

	/**
	 * Copies the connection form into the given profile. The selected indices of the type and
	 * method combos map to Schedule and AuthMethod values by position. When selectedEntry is set,
	 * its option values are copied into currentEntry.
	 */
	private void applyEntry(ScanProfile entry) {
		try {
			// Integer.parseInt runs first, so text that is not a number throws before any other
			// setter runs, and the profile is left untouched.
			entry.setPriority(Integer.parseInt(portCombo.getText()));
			entry.setName(nameText.getText());
			entry.setDescription(realmCombo.getText());
			entry.setSource(addressText.getText());
			// The active flag is set from addressText being empty.
			entry.setActive(addressText.getText().isEmpty());
			// A selection index of -1 would be an invalid array index. Both combos are read-only
			// and reset to index 0 by clearForm, so they normally have a selection.
			entry.setSchedule(Schedule.values()[typeCombo.getSelectionIndex()]);

			entry.setPolicy(AuthMethod.values()[methodCombo.getSelectionIndex()]);
			entry.setTarget(descriptionText.getText());

			if (selectedEntry != null) {
				currentEntry.setNotify(selectedEntry.getFirstOption());
				currentEntry.setLogging(selectedEntry.getSecondOption());
				currentEntry.setVerbose(selectedEntry.getThirdOption());
				currentEntry.setPrefix(selectedEntry.getFirstText());
				currentEntry.setIgnoreCase(selectedEntry.getGssapiOption());
				currentEntry.setSuffix(selectedEntry.getSecondText());
				currentEntry.setTemplate(selectedEntry.getThirdText());
			}
		} catch (NumberFormatException e) {
			// Passes the parse failure on to the caller. saveEntry catches it and shows
			// LABELS[113].
			throw e;
		}
	}

	/**
	 * Resets the connection form after a save. Text resets fire the modify listeners, and the
	 * flags are reset last so whatever those listeners record is then overwritten.
	 */
	final void clearForm() {
		nameText.setText("");
		realmCombo.setText("");
		portCombo.setText("");
		addressText.setText("");
		typeCombo.select(0);
		methodCombo.select(0);
		// Calling select does not send a selection event in SWT, so the listeners on methodCombo
		// are notified by hand and stay in step with the reset method.
		methodCombo.notifyListeners(SWT.Selection, new Event());
		descriptionText.setText("");

		// A fresh profile, so the next save cannot change the entry that was just saved.
		currentEntry = new ScanProfile();
		applyButton.setEnabled(false);
		editing = false;
		selectedEntry = null;
	}

	/**
	 * Checks the form and writes it into currentEntry. It returns true only after the form is
	 * cleared and the table refreshed, and on every failure it shows an error dialog and returns
	 * false. buttonPressed uses the result to decide whether OK may go on.
	 */
	public boolean saveEntry() {
		// Names are compared ignoring case. A match against currentEntry itself is allowed, so
		// saving an entry under its own name passes, but matching any other entry blocks the save.
		for (ScanProfile entry : entries) {
			if (entry.getName().equalsIgnoreCase(nameText.getText())) {
				if (entry != currentEntry) {
					MessageDialog.openError(null, LABELS[109], //
							LABELS[105] + nameText.getText() + LABELS[112]);
					return false;
				}
			}
		}

		if ((descriptionText.getText().indexOf("") == -1) //
				&& (descriptionText.getText().indexOf("") == -1) //
				&& (descriptionText.getText().indexOf("") == -1)) {
			MessageDialog.openError(null, LABELS[110], LABELS[106]);
			return false;
		}
		// applyEntry runs before the required-field check, because that check reads the policy
		// that applyEntry sets. As a result, a save rejected below still leaves the form values in
		// currentEntry.
		try {
			applyEntry(currentEntry);
		} catch (NumberFormatException val) {
			MessageDialog.openError(null, LABELS[111], LABELS[113]);
			return false;
		}
		// Name, realm and port are always required. The description may be empty only when the
		// chosen method is AuthMethod.GSSAPI.
		if ((nameText.getText().length() == 0) || (realmCombo.getText().length() == 0)
				|| (portCombo.getText().length() == 0)
				|| ((descriptionText.getText().length() == 0)
						&& !currentEntry.getPolicy().equals(AuthMethod.GSSAPI))) {
			MessageDialog.openError(null, LABELS[108], LABELS[107]);
			return false;
		}

		// Clearing comes before the refresh, so the table is redrawn after the form has been
		// reset.
		clearForm();
		tableViewer.refresh();
		return true;
	}

	/**
	 * Fills realmCombo from AppInfo.getRealms and selects the first realm if there is one, with a
	 * wait cursor shown during the call.
	 */
	private void loadRealms() {
		try {
			ApplicationUtil.setWaitCursor();
			// If this call throws, removeAll is never reached, and the combo keeps whatever items
			// it had before.
			List<String> realms = AppInfo.getRealms();
			realmCombo.removeAll();
			for (String realm : realms) {
				realmCombo.add(realm);
			}

			if (realmCombo.getItemCount() > 0) {
				realmCombo.select(0);
			}
		} catch (Throwable t) {
			// Any Throwable is logged and swallowed, so a failing realm lookup leaves the tab
			// usable with an empty or unchanged combo.
			log.error(LABELS[52], t);
		} finally {
			// In finally, so the arrow cursor comes back even when loading fails.
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * Turns field text into an int. Empty text gives defaultValue, and digits give their value.
	 * Text that is not a number shows an error naming the field and returns -1, which callers
	 * treat as a reason to stop.
	 */
	private int parseIntField(String input, String name, int defaultValue) {
		int value = 0;

		try {
			// The input must not be null, because length() is called on it. Text and Combo getText
			// return strings.
			value = (input.length() > 0) ? Integer.parseInt(input) : defaultValue;
		} catch (NumberFormatException nfe) {
			MessageDialog.openError(getShell(), LABELS[50], //
					LABELS[51] + name + "");
			return -1;
		}
		return value;
	}

	/**
	 * @return the entries
	 */
	public List<ScanProfile> getEntries() {
		// Returns the dialog's own list, including profiles added or removed through the
		// connection tab, not the settings list it was copied from.
		return entries;
	}

	/**
	 * @return the secret
	 */
	public String getSecret() {
		// Holds "" after OK unless the third update radio was selected.
		return secret;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		// 0 when the box was left empty, because parseIntField uses a default of 0 for it.
		return timeout;
	}

	/**
	 * @return the autoConnect
	 */
	public boolean isAutoConnect() {
		// Private, and not written after the constructor, so this returns the value loaded from
		// settings.
		return autoConnect;
	}

	/**
	 * @return the licenseKey
	 */
	public String getLicenseKey() {
		return licenseKey;
	}

	/**
	 * @return the checkEnabled
	 */
	public boolean isCheckEnabled() {
		return checkEnabled;
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain the domain to set
	 */
	public void setDomain(String domain) {
		// Changes only the field. If called while the dialog is open, buttonPressed overwrites it
		// on OK with domainText's contents.
		this.domain = domain;
	}

	/**
	 * @return the altDomain
	 */
	public String getAltDomain() {
		return altDomain;
	}

	/**
	 * @param altDomain the altDomain to set
	 */
	public void setAltDomain(String altDomain) {
		this.altDomain = altDomain;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		// Like setDomain, this is overwritten on OK by analyzeText's contents if the dialog is
		// still open.
		this.info = info;
	}

	/**
	 * @return the dataPath
	 */
	public String getDataPath() {
		return dataPath;
	}

	/**
	 * @return the logPath
	 */
	public String getLogPath() {
		return logPath;
	}

	/**
	 * @return the tempPath
	 */
	public String getTempPath() {
		return tempPath;
	}

	/**
	 * @return the backupPath
	 */
	public String getBackupPath() {
		return backupPath;
	}

	/**
	 * @return the exportPath
	 */
	public String getExportPath() {
		return exportPath;
	}

	/**
	 * @return the importPath
	 */
	public String getImportPath() {
		return importPath;
	}

	/**
	 * @return the cachePath
	 */
	public String getCachePath() {
		return cachePath;
	}

	/**
	 * @return the strict
	 */
	public boolean isStrict() {
		return strict;
	}

	/**
	 * @return the verbose
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @return the cert
	 */
	public String getCert() {
		return cert;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		// The index selected in levelCombo at OK, or -1 if nothing was selected.
		return level;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		// 0 when the retry combo was left empty.
		return retryCount;
	}

	/**
	 * @return the protocol
	 */
	public int getProtocol() {
		// The protocol combo's selection index at OK, which can be -1 if nothing was selected.
		return protocol;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the ssl
	 */
	public boolean isSsl() {
		return ssl;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return the recipient
	 */
	public String getRecipient() {
		return recipient;
	}

	/**
	 * @return the reportPath
	 */
	public String getReportPath() {
		return reportPath;
	}

	/**
	 * @return the maxRecords
	 */
	public int getMaxRecords() {
		// 1000 when the box was left empty at OK.
		return maxRecords;
	}

	/**
	 * @param maxRecords the maxRecords to set
	 */
	public void setMaxRecords(int maxRecords) {
		// Like the other setters, only the field changes. While the dialog is open, OK replaces it
		// with the parsed contents of maxRecordsText.
		this.maxRecords = maxRecords;
	}

	/**
	 * @return the maxSize
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return the maxAge
	 */
	public int getMaxAge() {
		return maxAge;
	}

	/**
	 * @return the cleanup
	 */
	public int getCleanup() {
		return cleanup;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the aclEnabled
	 */
	public boolean isAclEnabled() {
		return aclEnabled;
	}

	/**
	 * @return the auditEnabled
	 */
	public boolean isAuditEnabled() {
		return auditEnabled;
	}

	/**
	 * @return the versionText
	 */
	public String getVersionText() {
		// Copied from versionLabel at OK, so it matches the label's text at that moment.
		return versionText;
	}

	/**
	 * @return the versionCode
	 */
	public String getVersionCode() {
		// buttonPressed does not update this field, so after OK it still holds the value read in
		// the constructor.
		return versionCode;
	}

	/**
	 * @return the retryLimit
	 */
	public int getRetryLimit() {
		// 0 when the box was left empty at OK. The ratio field is not recomputed from it.
		return retryLimit;
	}

	/**
	 * @return the retryDelay
	 */
	public int getRetryDelay() {
		return retryDelay;
	}

	/**
	 * @return the batchSize
	 */
	public int getBatchSize() {
		return batchSize;
	}

	/**
	 * @return the queueLimit
	 */
	public int getQueueLimit() {
		return queueLimit;
	}

	/**
	 * @return the keyValue
	 */
	public String getKeyValue() {
		// Copied as typed from keyText, with no parsing.
		return keyValue;
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * @return the autoStart
	 */
	public boolean isAutoStart() {
		return autoStart;
	}

	/**
	 * A static entry point that lets code outside this class run the private applyEntry on any
	 * profile.
	 */
	static void access$7(SettingsDialog dialog, ScanProfile profile) {
		dialog.applyEntry(profile);
	}

	/**
	 * Turns a string into a fresh char array. Only a one-character array has its single char
	 * changed, and any other length is returned as it is.
	 */
	private static char[] toKeyChars(String key) {

		char[] keyChars = key.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= 0x34;
		}
		return keyChars;
	}

	// Decodes an obfuscated label by XOR-ing each char with a five-char rolling key.
	private static String decodeChars(char[] chars) {
		// Changes the given array in place before wrapping it in a String, so each caller must
		// pass an array it does not reuse. toKeyChars provides a fresh one.
		int length = chars.length;

		for (int index = 0; length > index; ++index) {
			chars[index] = (char) (chars[index] ^ (index % 5 == 0 ? 'y' : (index % 5 == 1 ? 'F'
					: (index % 5 == 2 ? 'S' : (index % 5 == 3 ? '+' : '4')))));
		}

		// intern returns the shared pooled instance, so equal labels end up as the same String
		// object.
		return new String(chars).intern();
	}
}
