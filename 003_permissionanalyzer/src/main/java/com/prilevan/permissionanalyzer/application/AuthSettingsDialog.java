/*
 * Presents an editable view of one PolicyEntry's flags and strings, adding extra fields only when
 * the auth type is GSSAPI. The constructor copies the entry's values into private fields, and
 * createDialogArea builds check boxes and text fields seeded from them. okPressed copies widget
 * state back into the same fields before the dialog closes, so the getters return the user's input
 * only after OK. The shown code only reads the PolicyEntry and never writes back to it. All
 * visible texts come from a static table built once at class load by the two helper methods at the
 * end.
 */
package com.prilevan.permissionanalyzer.application;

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

public class AuthSettingsDialog extends BaseInfoDialog {
    /**
     * Chooses the layout. GSSAPI adds the keep-ticket box, the principal and realm rows and a
     * taller shell. Every other type gets only the three options and the user name.
     */
    private AuthType authType;

    private Button firstOptionButton;
    private Button secondOptionButton;
    private Button thirdOptionButton;
    private Text userNameText;
    private Text principalText;
    private Button keepTicketButton;
    private Text realmText;
    /**
     * Dialog results. They are seeded from the PolicyEntry in the constructor and overwritten from
     * the widgets in okPressed, so after Cancel they still hold the original values.
     */
    private boolean firstOption;
    private boolean secondOption;
    private boolean thirdOption;
    private String userName;
    private String principal;
    private boolean keepTicket;
    private String realm;

    /**
     * Package-visible flag reported by isChanged. createDialogArea resets it to false once every
     * widget holds its initial value.
     */
    boolean changed;

    /**
     * Texts for the shell title, group caption, labels and hints, looked up by index. Each entry
     * is produced at class load by passing a literal through toKeyChars and then decodeString.
     */
    private static final String[] messages = {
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
    };

    /**
     * Maps PolicyEntry accessors onto dialog state by position: visible, editable and selectable
     * become the three options, label becomes the user name, tooltip the principal, enabled the
     * keep-ticket flag and note the realm. The entry must be non-null. The principal, keep-ticket
     * and realm values are copied even for non-GSSAPI types.
     */
    public AuthSettingsDialog(Shell parentShell, PolicyEntry policy, AuthType type) {
        super(parentShell);
        this.authType = type;
        this.firstOption = policy.isVisible();
        this.secondOption = policy.isEditable();
        this.thirdOption = policy.isSelectable();
        this.userName = policy.getLabel();
        this.principal = policy.getTooltip();
        this.keepTicket = policy.isEnabled();
        this.realm = policy.getNote();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setImage(com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.CONNECTION_16X16));
        // Only GSSAPI needs the extra height for the keep-ticket, principal and realm rows.
        // compactMode shrinks it to the same 1000x500 used by all other types.
        if (authType.equals(AuthType.GSSAPI)){
            shell.setSize(1000, 700);
            if (BaseInfoDialog.compactMode){
                shell.setSize(1000, 500);
            }
        }else{
            shell.setSize(1000, 500);
        }
        shell.setText(messages[0]);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createInfoArea(parent, messages[11], com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.CONNECTION_48X48));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Three columns hold a label, an input field and a hint text per row. The group and the
        // keep-ticket box span all three.
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 15;
        layout.marginLeft = 15;
        layout.marginRight = 15;
        area.setLayout(layout);
        Group group = new Group(area, SWT.NONE);
        GridData gd_group = new GridData(GridData.FILL_HORIZONTAL);
        gd_group.horizontalSpan = 3;
        group.setLayoutData(gd_group);
        group.setText(messages[6]);
        GridLayout groupLayout = new GridLayout(1, false);
        groupLayout.marginHeight = 10;
        groupLayout.marginRight = 15;
        groupLayout.marginLeft = 10;
        groupLayout.marginBottom = 10;
        group.setLayout(groupLayout);

        Label infoLabel = new Label(group, SWT.WRAP);
        GridData gd_infoLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_infoLabel.heightHint = 44;
        gd_infoLabel.widthHint = 900;
        infoLabel.setLayoutData(gd_infoLabel);
        infoLabel.setText(messages[2]);


        firstOptionButton = new Button(group, SWT.CHECK | SWT.WRAP);
        GridData gd_firstOptionButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_firstOptionButton.widthHint = 900;
        firstOptionButton.setLayoutData(gd_firstOptionButton);
        firstOptionButton.setText(messages[1]);
        // Check boxes start from the values copied in the constructor, and each listener is handed
        // this dialog.
        firstOptionButton.setSelection(firstOption);
        firstOptionButton.addSelectionListener(new FirstOptionListener(this));

        secondOptionButton = new Button(group, SWT.CHECK | SWT.WRAP);
        GridData gd_secondOptionButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_secondOptionButton.widthHint = 900;
        secondOptionButton.setLayoutData(gd_secondOptionButton);
        secondOptionButton.setText(messages[7]);
        secondOptionButton.setSelection(secondOption);
        secondOptionButton.addSelectionListener(new SecondOptionListener(this));

        thirdOptionButton = new Button(group, SWT.CHECK | SWT.WRAP);
        GridData gd_thirdOptionButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_thirdOptionButton.widthHint = 900;
        thirdOptionButton.setLayoutData(gd_thirdOptionButton);
        thirdOptionButton.setText(messages[5]);
        thirdOptionButton.setSelection(thirdOption);
        thirdOptionButton.addSelectionListener(new ThirdOptionListener(this));

        if (this.authType.equals(AuthType.GSSAPI)){
            // Parented to area rather than the group, so it sits on its own full-width row below
            // the three options.
            keepTicketButton = new Button(area, SWT.CHECK);
            keepTicketButton.setText(messages[8]);
            keepTicketButton.setSelection(keepTicket);
            GridData gd_keepTicketButton = new GridData(GridData.FILL_HORIZONTAL);
            gd_keepTicketButton.heightHint = 50;
            gd_keepTicketButton.widthHint = 900;
            gd_keepTicketButton.horizontalSpan = 3;
            keepTicketButton.setLayoutData(gd_keepTicketButton);
            keepTicketButton.addSelectionListener(new KeepTicketListener(this));
        }

        Label userNameLabel = new Label(area, SWT.WRAP);
        GridData gd_userNameLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_userNameLabel.widthHint = 150;
        userNameLabel.setLayoutData(gd_userNameLabel);
        userNameLabel.setText(messages[9]);

        userNameText = new Text(area, SWT.BORDER);
        GridData gd_userNameText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_userNameText.widthHint = 200;
        userNameText.setLayoutData(gd_userNameText);
        // SWT Text.setText rejects null, so absent values are shown as empty text.
        userNameText.setText(nullToEmpty(userName));
        userNameText.addModifyListener(new UserNameModifyListener(this));

        Label extraInfo = new Label(area, SWT.WRAP);
        GridData gd_extraInfo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_extraInfo.horizontalIndent = 10;
        gd_extraInfo.widthHint = 550;
        extraInfo.setLayoutData(gd_extraInfo);
        extraInfo.setText(messages[4]);

        if (this.authType.equals(AuthType.GSSAPI)){
            Label principalLabel = new Label(area, SWT.WRAP);
            GridData gd_principalLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gd_principalLabel.widthHint = 150;
            principalLabel.setLayoutData(gd_principalLabel);
            principalLabel.setText(messages[3]);

            principalText = new Text(area, SWT.BORDER);
            // Unlike the other text fields, the modify listener is attached before setText here,
            // so setting the initial value already fires a modify event.
            principalText.addModifyListener(new PrincipalModifyListener(this));
            GridData gd_principalText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gd_principalText.widthHint = 200;
            principalText.setLayoutData(gd_principalText);
            principalText.setText(nullToEmpty(principal));

            Label extraInfo2 = new Label(area, SWT.WRAP);
            GridData gd_extraInfo2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gd_extraInfo2.horizontalIndent = 10;
            gd_extraInfo2.widthHint = 550;
            extraInfo2.setLayoutData(gd_extraInfo2);
            extraInfo2.setText(messages[10]);


            Label realmLabel = new Label(area, SWT.WRAP);
            GridData gd_realmLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gd_realmLabel.widthHint = 150;
            realmLabel.setLayoutData(gd_realmLabel);
            realmLabel.setText(messages[12]);

            realmText = new Text(area, SWT.BORDER);
            GridData gd_realmText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gd_realmText.widthHint = 200;
            realmText.setLayoutData(gd_realmText);
            realmText.setText(nullToEmpty(realm));
            realmText.addModifyListener(new RealmModifyListener(this));

            Label realmExtraInfo = new Label(area, SWT.WRAP);
            GridData gd_realmExtraInfo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gd_realmExtraInfo.horizontalIndent = 10;
            gd_realmExtraInfo.widthHint = 550;
            realmExtraInfo.setLayoutData(gd_realmExtraInfo);
            realmExtraInfo.setText(messages[13]);
        }
        // Cleared after all widgets are filled, so isChanged starts from false regardless of
        // events fired while the initial texts were set, such as the principal field's modify
        // event.
        changed = false;
        return area;
    }

    @Override
    protected void okPressed() {
        // Widget values must be read before super.okPressed, which closes the dialog and disposes
        // the widgets.
        firstOption = firstOptionButton.getSelection();
        secondOption = secondOptionButton.getSelection();
        thirdOption = thirdOptionButton.getSelection();
        userName = userNameText.getText();
        // The GSSAPI-only widgets are null for other types. In that case principal and realm
        // become null and keepTicket defaults to true.
        principal = principalText != null ? principalText.getText(): null;
        keepTicket = keepTicketButton != null? keepTicketButton.getSelection() : true;
        realm = realmText != null ? realmText.getText() : null;
        super.okPressed();
    }

    private String nullToEmpty(String s){
        return s == null? "": s;
    }

    public boolean getFirstOption(){
        return firstOption;
    }

    public boolean getSecondOption(){
        return secondOption;
    }

    public boolean getThirdOption(){
        return thirdOption;
    }

    public String getUserName(){
        return userName;
    }

    public String getPrincipal(){
        return principal;
    }

    public boolean getKeepTicket(){
        return keepTicket;
    }

    public String getRealm(){
        return  realm;
    }

    /**
     * Only meaningful after createDialogArea has run. Before that it holds the field's default of
     * false.
     */
    public boolean isChanged() {
        return changed;
    }

	/**
	 * Returns a fresh copy of the literal's characters. Only a one-character literal is also XORed
	 * with 0x56 before decodeString processes it.
	 */
	private static char[] toKeyChars(String source) {
		char[] keys = source.toCharArray();

		if (keys.length == 1) {
			keys[0] = ((char) (keys[0] ^ 0x56));
		}

		return keys;
	}

	// Decodes an XOR-obfuscated string constant with a repeating five-character mask.
	private static String decodeString(char[] encoded) {
		// Character i is XORed with masks[i % 5]; for example, position 7 uses masks[2]. The array
		// from toKeyChars is modified in place, and the result is interned so equal texts share
		// one String instance.
		char[] masks = { 'e', 'D', '2', '%', 'V' };

		for (int position = 0, modulo = masks.length; position < encoded.length; position++) {
			int currentMask = masks[position % modulo];

			encoded[position] = ((char) (encoded[position] ^ currentMask));
		}

		return new String(encoded).intern();
	}

}
