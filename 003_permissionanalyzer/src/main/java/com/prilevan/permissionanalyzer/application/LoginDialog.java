/*
 * Asks for a user name and password for the connection described by a PolicyEntry, with a check
 * box for saving them and an extra button that opens the preferences. createDialogArea builds the
 * fields and prefills the user name from the entry's source. On OK, buttonPressed shows an error
 * and keeps the dialog open if either field is empty; otherwise it copies the input into fields
 * that the getters return. The preferences button opens preferences without closing the dialog,
 * and all texts come from a static table filled at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenPreferencesHandler;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends BaseInfoDialog {
    /**
     * Button id of the preferences button, told apart from IDialogConstants.OK_ID in
     * buttonPressed.
     */
    private final int preferencesButtonId = 100;

    private Text passwordText;
    private Text userNameText;
    private Button saveCheckBox;
    private PolicyEntry settings;
    /**
     * Set only when OK passes the empty-field check. Until then the getters return null and false.
     */
    private String userName;
    private String password;
    private boolean saveCredentials;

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
    };

    /**
     * The entry is kept and read later for the description, the level and the prefilled user name.
     */
    public LoginDialog(Shell parentShell, PolicyEntry settings) {
        super(parentShell);
        this.settings = settings;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setImage(com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.CONNECTION_16X16));
        shell.setSize(600, 360);
        shell.setText(messages[2]);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createInfoArea(parent, messages[5], com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.CONNECTION_48X48));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Two columns hold a label and a value. The top message and the save check box span both.
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 10;
        layout.marginLeft = 7;
        layout.marginRight = 7;
        area.setLayout(layout);
        Label shellMessage = new Label(area, SWT.NONE);
        shellMessage.setText(messages[6]);
        GridData infoData = new GridData(GridData.FILL_HORIZONTAL);
        infoData.heightHint = 30;
        infoData.horizontalSpan = 2;
        shellMessage.setLayoutData(infoData);
        Label lblAuth = new Label(area, SWT.NONE);
        lblAuth.setText(messages[9]);
        GridData gdLblAuth = new GridData();
        gdLblAuth.heightHint = 30;
        lblAuth.setLayoutData(gdLblAuth);
        Label lblMachineIsLinked = new Label(area, SWT.NONE);
        // Joins the entry's description and level with a separator text. Through string
        // concatenation, a null part would appear as the text null.
        lblMachineIsLinked.setText(this.settings.getDescription() + messages[3] + this.settings.getLevel());
        GridData machineLabelData = new GridData();
        machineLabelData.heightHint = 30;
        lblMachineIsLinked.setLayoutData(machineLabelData);

        //Создание текстового поля для ввода имени пользователя
        Label lblPassword = new Label(area, SWT.NONE);
        lblPassword.setText( messages[8]);
        userNameText = new Text(area, SWT.BORDER | SWT.SINGLE);
        userNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        userNameText.setText(this.settings.getSource());

        //Создание текстового поля для ввода пароля
        lblPassword = new Label(area, SWT.NONE);
        lblPassword.setText( messages[4]);
        passwordText = new Text(area, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //Создание флага для сохранения пароля
        saveCheckBox = new Button(area, SWT.CHECK);
        saveCheckBox.setText(messages[7]);
        // Saving is checked by default, so getSaveCredentials returns true after OK unless the
        // user clears the box.
        saveCheckBox.setSelection(true);
        GridData saveCheckboxData = new GridData(GridData.FILL_HORIZONTAL);
        saveCheckboxData.heightHint = 50;
        saveCheckboxData.horizontalSpan = 2;
        saveCheckBox.setLayoutData(saveCheckboxData);
        return area;
    }

    /*
    Добавление дополнительной кнопки настроек подключения
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
        ((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
        // Equal column widths are switched off just before this, so the 200-pixel button does not
        // force the same width on OK and Cancel. createButton itself adds a grid column for it.
        final Button btnPreferences = createButton(parent, preferencesButtonId, messages[10], false);
        btnPreferences.setImage(com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(com.prilevan.permissionanalyzer.application.util.ImageKey.PREFERENCES_16X16));
        ((GridData) btnPreferences.getLayoutData()).widthHint = 200;
        // A horizontally filling blank composite between the preferences button and the standard
        // ones pushes the standard buttons to the right edge.
        Composite fillPanel = new Composite(parent, SWT.NONE);
        GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
        labelData.heightHint = 10;
        fillPanel.setLayoutData(labelData);
        ((GridLayout) parent.getLayout()).numColumns++;
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if(buttonId == IDialogConstants.OK_ID) {
            // Returning without calling super keeps the dialog open after the error message.
            if(passwordText.getText().isEmpty() || userNameText.getText().isEmpty()) {
                MessageDialog.openError(getShell(), messages[1], messages[0]);
                return;
            } else {
                this.password = passwordText.getText();
                this.userName = userNameText.getText();
                this.saveCredentials = saveCheckBox.getSelection();
                // Outside compactMode, OK closes the dialog here. In compactMode control falls
                // through, the id matches nothing below, and the same super call runs at the end.
                if (!BaseInfoDialog.compactMode){
                    super.buttonPressed(buttonId);
                    return;
                }
            }
        }

        // The following super call does nothing for this custom id, because the default
        // Dialog.buttonPressed acts only on OK and Cancel, so the login dialog stays open.
        if (buttonId == preferencesButtonId){
            new OpenPreferencesHandler().openPreferences(getShell());
        }
        super.buttonPressed(buttonId);
    }



    public String getPassword(){
        return this.password;
    }

    public boolean getSaveCredentials(){
        return this.saveCredentials;
    }

    public String getUserName(){
        return this.userName;
    }

	/**
	 * Only a one-character literal is XORed with 0x46 here; longer literals pass through as a
	 * plain copy.
	 */
	private static char[] toKeyChars(String source) {
		char[] keys = source.toCharArray();

		if (keys.length == 1) {
			keys[0] = ((char) (keys[0] ^ 0x46));
		}

		return keys;
	}

	// Decodes an XOR-obfuscated string constant with a repeating five-character mask.
	private static String decodeString(char[] encoded) {
		// Position i uses masks[i % 5]; for example, position 11 uses masks[1]. The array is
		// changed in place and the interned String is returned.
		char[] masks = { '!', 'q', 'r', 'l', 'F' };

		for (int position = 0, modulo = masks.length; position < encoded.length; position++) {
			int currentMask = masks[position % modulo];

			encoded[position] = ((char) (encoded[position] ^ currentMask));
		}

		return new String(encoded).intern();
	}

}
