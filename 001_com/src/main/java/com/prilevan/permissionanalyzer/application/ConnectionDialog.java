/*
 * Builds a connection settings dialog seeded from a ScanSettings instance. The constructor copies
 * seven values into plain fields, and createDialogArea builds check boxes and text fields from
 * them. Before the dialog closes, okPressed copies the widget contents back into the same fields,
 * so the public getters return the edited values after OK and the constructor's values otherwise.
 * The GSSAPI connection type adds one check box and two more label, field and hint rows, and the
 * window is taller for it. Every visible string comes from Get, which indexes a static table
 * decoded once at class initialisation.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectionDialog extends AbstractInfoDialog {		
	/**
	 * Set at construction and only compared against AuthMethod.GSSAPI. It decides both the window
	 * size and which widgets exist, so gssapiCheck, principalText and realmText stay null for any
	 * other type.
	 */
	private AuthMethod connectionType;
	private Button option1Check, option2Check, option3Check;
	private Text hostText, principalText;
	private Button gssapiCheck;
	private Text realmText;
	
	/**
	 * Working copies of the settings: filled by the constructor, overwritten from the widgets in
	 * okPressed, and read back through the getters.
	 */
	private boolean option1Selected;
	private boolean option2Selected;
	private boolean option3Selected;
	private String host;
	private String principal;
	private boolean gssapiFlag;
	private String realm;
	
	/**
	 * Package-visible flag, cleared at the end of createDialogArea and exposed by getModified;
	 * this class itself never sets it to true.
	 */
	boolean modified;
	
	/**
	 * Each field takes its value from a ScanSettings getter of a different name, paired as written
	 * (getActive to option1Selected, getOwner to host, getComment to realm and so on). The info
	 * object is not kept, so later changes to it are not seen.
	 */
	public ConnectionDialog(final Shell parentShell, final ScanSettings info, AuthMethod connectionType) {
		super(parentShell);
		this.connectionType = connectionType;
		this.option1Selected = info.getActive();
		this.option2Selected = info.getVisible();
		this.option3Selected = info.getTracked();
		this.host = info.getOwner();
		this.principal = info.getAlias();
		this.gssapiFlag = info.getChecked();
		this.realm = info.getComment();
	}		

	@Override
    protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));
		// A GSSAPI dialog gets 700 pixels of height for its extra rows unless the inherited
		// layoutFlag is nonzero. In that case the second setSize replaces the first with the same
		// 1000 by 500 that every other type uses.
		if (connectionType.equals(AuthMethod.GSSAPI)) {			
			shell.setSize(1000, 700);
			if (layoutFlag != 0)
				shell.setSize(1000, 500);
		}
		else
			shell.setSize(1000, 500);
		
        shell.setText(Get(13));
    }
	
	@Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createHeader(parent, Get(4), ImageCache.getInstance().getImage(ImageKey.CONNECTION_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
				
        // The three columns carry each row below: a 150-wide label, a 200-wide field and an
        // indented 550-wide hint label. The group and the GSSAPI check box span all three columns.
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 15;
		layout.marginLeft = 15;
		layout.marginRight = 15;        
        composite.setLayout(layout);
		
		Group group1 = new Group(composite, SWT.NONE);
		GridData group1Data = new GridData(GridData.FILL_HORIZONTAL);
		group1Data.horizontalSpan = 3;		
		group1.setLayoutData(group1Data);
		group1.setText(Get(9));
		
		GridLayout group1Layout = new GridLayout(1, false);
		group1Layout.marginHeight = 10;
		group1Layout.marginRight = 15;
		group1Layout.marginLeft = 10;
		group1Layout.marginBottom = 10;
		group1.setLayout(group1Layout);
		
		Label label1 = new Label(group1, SWT.WRAP);
		GridData labelData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The fixed 44-pixel height reserves room for wrapped lines of this 900-pixel-wide label.
		labelData1.heightHint = 44;
		labelData1.widthHint = 900;		
		label1.setLayoutData(labelData1);
		label1.setText(Get(1));
		
		option1Check = new Button(group1, SWT.CHECK | SWT.WRAP);
		GridData option1CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		option1CheckData.widthHint = 900;
		option1Check.setLayoutData(option1CheckData);
		option1Check.setText(Get(5));
		option1Check.setSelection(option1Selected);
		// Each check box gets its own listener instance holding this dialog; what a change does is
		// defined in those listener classes.
		option1Check.addSelectionListener(new SelectionFlagListener(this));
		
		option2Check = new Button(group1, SWT.CHECK | SWT.WRAP);
		GridData option2CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		option2CheckData.widthHint = 900;
		option2Check.setLayoutData(option2CheckData);
		option2Check.setText(Get(3));
		option2Check.setSelection(option2Selected);
		option2Check.addSelectionListener(new MarkDirtyListenerA(this));
		
		option3Check = new Button(group1, SWT.CHECK | SWT.WRAP);
		GridData option3CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		option3CheckData.widthHint = 900;
		option3Check.setLayoutData(option3CheckData);
		option3Check.setText(Get(2));
		option3Check.setSelection(option3Selected);
		option3Check.addSelectionListener(new MarkDirtyListenerB(this));
		
		// Created only for GSSAPI. When this check box is absent, okPressed checks for null and
		// reports true.
		if (connectionType.equals(AuthMethod.GSSAPI)) {
			gssapiCheck = new Button(composite, SWT.CHECK);	
			gssapiCheck.setText(Get(11));
			gssapiCheck.setSelection(gssapiFlag);
			GridData checkData = new GridData(GridData.FILL_HORIZONTAL);
			checkData.heightHint = 50;
			checkData.widthHint = 900;
			checkData.horizontalSpan = 3;
			gssapiCheck.setLayoutData(checkData);		
			gssapiCheck.addSelectionListener(new MarkDirtyListenerC(this));
		}
		
		Label hostLabel = new Label(composite, SWT.WRAP);
		GridData hostLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		hostLabelData.widthHint = 150;
		hostLabel.setLayoutData(hostLabelData);
		hostLabel.setText(Get(10));
		
		hostText = new Text(composite, SWT.BORDER);
		GridData hostData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		hostData.widthHint = 200;
		hostText.setLayoutData(hostData);
		// The host text is set before its listener is added, so the initial value does not reach
		// ConnectionNameListener. nullToEmpty keeps a null host from reaching setText.
		hostText.setText(nullToEmpty(host));
		hostText.addModifyListener(new ConnectionNameListener(this));
		
		Label hostLabel2 = new Label(composite, SWT.WRAP);
		GridData hostLabel2Data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		hostLabel2Data.horizontalIndent = 10;
		hostLabel2Data.widthHint = 550;
		hostLabel2.setLayoutData(hostLabel2Data);
		hostLabel2.setText(Get(8));
		
		if (connectionType.equals(AuthMethod.GSSAPI)) {
			Label principalLabel = new Label(composite, SWT.WRAP);
			GridData principalLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			principalLabelData.widthHint = 150;
			principalLabel.setLayoutData(principalLabelData);
			principalLabel.setText(Get(7));
			
			principalText = new Text(composite, SWT.BORDER);
			// Unlike on the host and realm fields, this listener is attached before setText, so
			// filling in the saved principal fires a modify event to it.
			principalText.addModifyListener(new ConnectionHostListener(this));
			GridData principalData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			principalData.widthHint = 200;
			principalText.setLayoutData(principalData);
			principalText.setText(nullToEmpty(principal));
			
			Label principalLabel2 = new Label(composite, SWT.WRAP);
			GridData principalLabel2Data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			principalLabel2Data.horizontalIndent = 10;
			principalLabel2Data.widthHint = 550;
			principalLabel2.setLayoutData(principalLabel2Data);
			principalLabel2.setText(Get(6));
			
			Label realmLabel = new Label(composite, SWT.WRAP);
			GridData realmLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			realmLabelData.widthHint = 150;
			realmLabel.setLayoutData(realmLabelData);
			realmLabel.setText(Get(0));
			
			realmText = new Text(composite, SWT.BORDER);
			GridData realmData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			realmData.widthHint = 200;
			realmText.setLayoutData(realmData);
			realmText.setText(nullToEmpty(realm));
			realmText.addModifyListener(new ConnectionPortListener(this));
			
			Label realmLabel2 = new Label(composite, SWT.WRAP);
			GridData realmLabel2Data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			realmLabel2Data.horizontalIndent = 10;
			realmLabel2Data.widthHint = 550;
			realmLabel2.setLayoutData(realmLabel2Data);
			realmLabel2.setText(Get(12));
		}
		
		// Cleared only after every widget is filled, so the setup-time modify event on the
		// principal field does not count as an edit.
		modified = false;

        return composite;
    }	
	
	@Override
	protected void okPressed() {
		// The widgets must be read here, before super.okPressed closes the dialog and its controls
		// are disposed. Without the GSSAPI widgets, principal and realm become null and gssapiFlag
		// becomes true, replacing the constructor's values for them.
		option1Selected = option1Check.getSelection();
		option2Selected = option2Check.getSelection();
		option3Selected = option3Check.getSelection();
		host = hostText.getText();
		principal = (principalText != null) ? principalText.getText() : null;
		gssapiFlag = (gssapiCheck != null) ? gssapiCheck.getSelection() : true;
		realm = (realmText != null) ? realmText.getText() : null;
		
		super.okPressed();
	}
	
	/**
	 * Used only when filling text fields, since a Text cannot take null; the fields themselves
	 * keep null.
	 */
	private String nullToEmpty(final String value) {
		return (value == null) ? "" : value;
	}
	
	public boolean getOption1Selected() {
		return option1Selected;
	}
	
	public boolean getOption2Selected() {
		return option2Selected;
	}
	
	public boolean getOption3Selected() {
		return option3Selected;
	}
	
	public String getHost() {
		return host;
	}
	
	public String getPrincipal() {
		return principal;
	}
	
	public boolean getGssapiFlag() {
		return gssapiFlag;
	}
	
	public String getRealm() {
		return realm;
	}
	
	public boolean getModified() {
		return modified;
	}	
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to 13, the range of the
	 * 14-entry table below.
	 */
	private static String Get (final int index) {
		return labels[index];
	}	
	
	/**
	 * Built once during class initialisation. Each entry goes through toCharBuffer and then
	 * xorDecode, so the table holds its final text before any dialog is created.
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
		xorDecode(toCharBuffer(""))
	};
	
	// Single-character strings get an extra XOR before the main decoding pass.
	private static char[] toCharBuffer (String s) {
		// toCharArray returns a new array, which xorDecode then overwrites in place.
		char[] buffer = s.toCharArray();
		
		// Only a one-character string is changed here, its single character XOR-ed with 112;
		// strings of any other length pass through unchanged.
		if (buffer.length == 1)
			buffer[0] = (char)(112 ^ buffer[0]);
		
		return buffer;
	}
	
	// Decodes a label by XOR-ing each character with a repeating five-value key.
	private static String xorDecode (char[] data) {
		int c;
		
		// The key position is i % 5. For index 7, 7 % 5 = 2 selects 0x33, and index 10 wraps back
		// to 0x5B. Every key value is below 0x80, so the result still fits the char cast.
		for (int i = 0, l = data.length; i < l; i++) {
			c = data[i];

			switch (i % 5) {
			case 0:
				c = c ^ 0x5B;
				break;
			case 1:
				c = c ^ 0x56;
				break;
			case 2:
				c = c ^ 0x33;
				break;
			case 3:
				c = c ^ 0x27;
				break;
			default:
				c = c ^ 0x70;
			}
		
			data[i] = (char) c;
		}		
		
		// new String copies the buffer, and intern returns the shared instance for equal text.
		return (new String(data)).intern();
	}
}
