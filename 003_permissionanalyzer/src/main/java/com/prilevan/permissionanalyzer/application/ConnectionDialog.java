/*
 * Edits one AppProfile's connection settings in a dialog. The constructor copies the profile's
 * flags and strings into fields, createDialogArea seeds the widgets from those fields, and
 * okPressed copies the widget state back just before the dialog closes. Callers read the results
 * through the getters once the dialog returns, so until OK is pressed the getters return the
 * constructor's values. The AuthType passed in decides the layout: only GSSAPI adds the checkbox
 * and the user and password rows, and okPressed substitutes defaults for those absent widgets. All
 * visible text comes from the messages array that the static initializer builds once.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectionDialog extends HeaderDialogBase {
	private Button optionOneCheck;
	private Button optionTwoCheck;
	private Button optionThreeCheck;
	private Text hostText;
	private Text userText;
	private Button gssapiCheck;
	private Text passwordText;
	private boolean optionOne;
	private boolean optionTwo;
	private boolean optionThree;
	private String host;
	private String user;
	private boolean useGssapi;
	private String password;
	private AuthType authType;
	/**
	 * Package-private, so other classes in this package can read or set it directly;
	 * createDialogArea clears it after filling the widgets, and getEdited reports it.
	 */
	boolean edited;
	/**
	 * Display texts at indices 0 to 13, filled once by the static initializer; configureShell or
	 * createDialogArea reads every index.
	 */
	private static final String[] messages;
	
	/**
	 * The profile's values are copied into fields here and the profile is not read again. Enabled,
	 * readonly and hidden feed the three option checkboxes, source becomes host, target becomes
	 * user, verified becomes useGssapi and comment becomes password.
	 */
	public ConnectionDialog(Shell parent, AppProfile connection, AuthType authType) {
		super(parent);
		this.authType =  authType;
		this.optionOne = connection.isEnabled();
		this.optionTwo = connection.isReadonly();
		this.optionThree = connection.isHidden();
		this.host =  connection.getSource();
		this.user = connection.getTarget();
		this.useGssapi = connection.isVerified();
		this.password = connection.getComment();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getDescriptor(ImageKey.CONNECTION_16X16));
		// GSSAPI dialogs get extra height for their additional rows: 1000x700, cut back to
		// 1000x500 when the inherited compactMode is nonzero. Every other auth type uses 1000x500.
		if (this.authType.equals(AuthType.GSSAPI)) {
			shell.setSize(1000, 700);
			if (compactMode != 0) {
				shell.setSize(1000,500);
			}
		} else {
			shell.setSize(1000, 500);
		}
		shell.setText(ConnectionDialog.messages[0]);
	}

	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createHeader(parent, ConnectionDialog.messages[10],
				ImageCache.getInstance().getDescriptor(ImageKey.CONNECTION_48X48));
		parent.setBackgroundMode(1);
		// Each row has three columns: a caption of fixed width, a 200-pixel text field and a wide
		// hint label. The group and the GSSAPI checkbox span all three.
		final GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 15;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		container.setLayout(layout);
		final Group g = new Group(container, 0);
		GridData data = new GridData(768);
		data.horizontalSpan = 3;
		g.setLayoutData(data);
		g.setText(ConnectionDialog.messages[6]);
		final GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 10;
		gl.marginRight = 15;
		gl.marginLeft = 10;
		gl.marginBottom = 10;
		g.setLayout(gl);
		final Label helpLabel = new Label(g, 64);
		final GridData hfData = new GridData(16384, 16777216, false, false, 1, 1);
		hfData.heightHint = 44;
		hfData.widthHint = 900;
		helpLabel.setLayoutData(hfData);
		helpLabel.setText(ConnectionDialog.messages[2]);
		// Each option checkbox starts from the value loaded in the constructor and gets its own
		// listener instance bound to this dialog.
		this.optionOneCheck = new Button(g, 96);
		final GridData sgData = new GridData(16384, 16777216, false, false, 1, 1);
		sgData.widthHint = 900;
		this.optionOneCheck.setLayoutData(sgData);
		this.optionOneCheck.setText(ConnectionDialog.messages[1]);
		this.optionOneCheck.setSelection(this.optionOne);
		this.optionOneCheck.addSelectionListener(new MarkDirtyListenerOne(this));
		this.optionTwoCheck = new Button(g, 96);
		final GridData sg1Data = new GridData(16384, 16777216, false, false, 1, 1);
		sg1Data.widthHint = 900;
		this.optionTwoCheck.setLayoutData(sg1Data);
		this.optionTwoCheck.setText(ConnectionDialog.messages[7]);
		this.optionTwoCheck.setSelection(this.optionTwo);
		this.optionTwoCheck.addSelectionListener(new MarkDirtyListenerTwo(this));
		this.optionThreeCheck = new Button(g, 96);
		final GridData sg2Data = new GridData(16384, 16777216, false, false, 1, 1);
		sg2Data.widthHint = 900;
		this.optionThreeCheck.setLayoutData(sg2Data);
		this.optionThreeCheck.setText(ConnectionDialog.messages[5]);
		this.optionThreeCheck.setSelection(this.optionThree);
		this.optionThreeCheck.addSelectionListener(new MarkDirtyListenerThree(this));
		// The checkbox exists only for GSSAPI auth; otherwise gssapiCheck stays null, and
		// okPressed uses that null to pick a default.
		if (this.authType.equals(AuthType.GSSAPI)) {
			(this.gssapiCheck = new Button(container, 32)).setText(ConnectionDialog.messages[8]);
			this.gssapiCheck.setSelection(this.useGssapi);
			final GridData ugssapiData = new GridData(768);
			ugssapiData.heightHint = 50;
			ugssapiData.widthHint = 900;
			ugssapiData.horizontalSpan = 3;
			this.gssapiCheck.setLayoutData(ugssapiData);
			this.gssapiCheck.addSelectionListener(new MarkDirtyListenerFour(this));
		}
		final Label hLabel = new Label(container, 64);
		final GridData hData = new GridData(16384, 16777216, false, false, 1, 1);
		hData.widthHint = 150;
		hLabel.setLayoutData(hData);
		hLabel.setText(ConnectionDialog.messages[9]);
		// The host row is the only text row that every auth type gets; emptyIfNull keeps a null
		// host from reaching setText.
		this.hostText = new Text(container, 2048);
		final GridData htData = new GridData(16384, 16777216, false, false, 1, 1);
		htData.widthHint = 200;
		this.hostText.setLayoutData(htData);
		this.hostText.setText(this.emptyIfNull(this.host));
		this.hostText.addModifyListener(new SettingsModifiedListener(this));
		final Label hpLabel = new Label(container, 64);
		final GridData hpData = new GridData(16384, 16777216, false, false, 1, 1);
		hpData.horizontalIndent = 10;
		hpData.widthHint = 550;
		hpLabel.setLayoutData(hpData);
		hpLabel.setText(ConnectionDialog.messages[4]);
		if (this.authType.equals(AuthType.GSSAPI)) {
			final Label lLabel = new Label(container, 64);
			final GridData lData = new GridData(16384, 16777216, false, false, 1, 1);
			lData.widthHint = 150;
			lLabel.setLayoutData(lData);
			lLabel.setText(ConnectionDialog.messages[3]);
			this.userText = new Text(container, 2048);
			// Unlike on hostText and passwordText, this listener is attached before the initial
			// setText, so it is already registered when the field is first filled.
			this.userText.addModifyListener(new SettingsChangedListener(this));
			final GridData ltData = new GridData(16384, 16777216, false, false, 1, 1);
			ltData.widthHint = 200;
			this.userText.setLayoutData(ltData);
			this.userText.setText(this.emptyIfNull(this.user));
			final Label lpLabel = new Label(container, 64);
			final GridData lpData = new GridData(16384, 16777216, false, false, 1, 1);
			lpData.horizontalIndent = 10;
			lpData.widthHint = 550;
			lpLabel.setLayoutData(lpData);
			lpLabel.setText(ConnectionDialog.messages[11]);
			final Label pLabel = new Label(container, 64);
			final GridData pData = new GridData(16384, 16777216, false, false, 1, 1);
			pData.widthHint = 150;
			pLabel.setLayoutData(pData);
			pLabel.setText(ConnectionDialog.messages[12]);
			this.passwordText = new Text(container, 2048);
			final GridData ptData = new GridData(16384, 16777216, false, false, 1, 1);
			ptData.widthHint = 200;
			this.passwordText.setLayoutData(ptData);
			this.passwordText.setText(this.emptyIfNull(this.password));
			this.passwordText.addModifyListener(new SettingsEditListener(this));
			final Label ppLabel = new Label(container, 64);
			final GridData ppData = new GridData(16384, 16777216, false, false, 1, 1);
			ppData.horizontalIndent = 10;
			ppData.widthHint = 550;
			ppLabel.setLayoutData(ppData);
			ppLabel.setText(ConnectionDialog.messages[13]);
		}
		// This runs after every widget holds its initial value, so edited starts false whatever
		// happened while the fields were seeded.
		this.edited = false;
		return container;
	}

	@Override
	protected void okPressed() {
		this.optionOne = this.optionOneCheck.getSelection();
		this.optionTwo = this.optionTwoCheck.getSelection();
		this.optionThree = this.optionThreeCheck.getSelection();
		this.host = this.hostText.getText();
		// Without GSSAPI the user and password widgets are null. Those results then become null
		// even if the profile had values, and useGssapi becomes true rather than the profile's
		// verified flag.
		this.user = ((this.userText != null) ? this.userText.getText() : null);
		this.useGssapi = ((this.gssapiCheck != null) ? this.gssapiCheck.getSelection() : true);
		this.password = ((this.passwordText != null) ? this.passwordText.getText() : null);
		// The fields are updated before super.okPressed, so the getters already hold the widget
		// values once the dialog closes.
		super.okPressed();
	}

	private String emptyIfNull(final String input) {
		return (input == null) ? "" : input;
	}

	public boolean getOptionOne() {
		return this.optionOne;
	}

	public boolean getOptionTwo() {
		return this.optionTwo;
	}

	public boolean getOptionThree() {
		return this.optionThree;
	}

	public String getHost() {
		return this.host;
	}

	public String getUser() {
		return this.user;
	}

	public boolean getUseGssapi() {
		return this.useGssapi;
	}

	public String getPassword() {
		return this.password;
	}

	public boolean getEdited() {
		return this.edited;
	}

	// Single-character inputs get an extra XOR before decoding
	private static char[] toXorChars(final String sequence) {
		final char[] charList = sequence.toCharArray();
		// Only one-character arrays are changed here, XORed with 0x47; longer input comes back as
		// its plain character array for decryptString.
		if (charList.length == 1) {
			charList[0] ^= 0x47;
		}
		return charList;
	}

	// Decodes a string constant with a repeating five-value XOR key
	private static String decryptString(final char[] encryptedChars) {
		// xorChars aliases the argument, so the caller's array is overwritten in place. Position i
		// uses key entry i % 5; for example, position 7 gives 7 % 5 = 2 and is XORed with 91.
		final char[] xorChars = encryptedChars;
		for (int len = encryptedChars.length, i = 0; i < len; ++i) {
			xorChars[i] ^= (char) ((i % 5 == 0) ? 40 : ((i % 5 == 1) ? 13 : ((i % 5 == 2) ? 91 : ((i % 5 == 3) ? 30 : 71))));
		}
		// intern returns the JVM's shared instance, so equal decoded texts are the same object.
		return new String(xorChars).intern();
	}

	static {
		// Runs once at class load, before any dialog instance can read messages; the order of the
		// entries fixes which text each index shows.
		messages = new String[] { decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")) };
	}
}
