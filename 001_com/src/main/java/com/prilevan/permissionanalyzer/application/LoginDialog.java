/*
 * Builds a login dialog from a ScanSettings instance. createDialogArea shows read-only information
 * from it and prefills the address field, and the button bar adds a preferences button on the
 * left. On OK, buttonPressed validates and captures the address, the masked name field and the
 * remember check box before the dialog closes. The getters return null and false until OK has been
 * accepted with both fields filled. All visible strings come from the static table read through
 * Get.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenPreferencesHandler;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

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

public class LoginDialog extends AbstractInfoDialog {
	/**
	 * Distinct from the standard JFace OK (0) and Cancel (1) ids, so the inherited buttonPressed
	 * takes no closing action for it.
	 */
	private final int PREFERENCES_BUTTON_ID = 100;
	
	private Text nameText, addressText;
	private Button rememberCheck;
	/**
	 * Kept by reference and read when the dialog area is built, so values set on it before then
	 * are shown.
	 */
	private ScanSettings info;
	private String address, name;
	private boolean remember;
		
	public LoginDialog(final Shell parentShell, final ScanSettings info) {
		super(parentShell);
		this.info = info;
	}
	
	@Override
    protected void configureShell(Shell shell) {
		super.configureShell(shell);		
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));		
		shell.setSize(600, 360);
        shell.setText(Get(0));
    }
	
	@Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createHeader(parent, Get(6), ImageCache.getInstance().getImage(ImageKey.CONNECTION_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
				
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 10;        
        layout.marginLeft = 7;
		layout.marginRight = 7;
        composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Get(2));
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.heightHint = 30;
		labelData.horizontalSpan = 2;
		label.setLayoutData(labelData);
		
		Label downloadLabel = new Label(composite, SWT.NONE);
		downloadLabel.setText(Get(5));
		GridData downloadLabelData = new GridData();
		downloadLabelData.heightHint = 30;			
		downloadLabel.setLayoutData(downloadLabelData);
		
		Label downloadLinkLabel = new Label(composite, SWT.NONE);
		// Concatenated at build time, so a later change to the description or limit does not
		// update this label.
		downloadLinkLabel.setText(info.getDescription() + Get(7) + info.getLimit());
		GridData downloadLinkLabelData = new GridData();
		downloadLinkLabelData.heightHint = 30;			
		downloadLinkLabel.setLayoutData(downloadLinkLabelData);
		
		Label addressLabel = new Label(composite, SWT.NONE);
		addressLabel.setText(Get(4));
		
		addressText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		addressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addressText.setText(info.getFolder());
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(Get(8));
		
		// Masked entry that starts empty every time, unlike the address field; its text is what
		// getName returns after OK.
		nameText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		rememberCheck = new Button(composite, SWT.CHECK);	
		rememberCheck.setText(Get(3));
		// Selected by default, so remember is true unless the user clears it before OK.
		rememberCheck.setSelection(true);
		GridData checkData = new GridData(GridData.FILL_HORIZONTAL);
		checkData.heightHint = 50;
		checkData.horizontalSpan = 2;		
		rememberCheck.setLayoutData(checkData);

        return composite;
    }	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData)parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		
		Button preferencesButton = createButton(parent, PREFERENCES_BUTTON_ID, Get(1), false);
		preferencesButton.setImage(ImageCache.getInstance().getImage(ImageKey.PREFERENCES_16X16));
		((GridData)preferencesButton.getLayoutData()).widthHint = 200;
		
		final Composite separator = new Composite(parent, SWT.NONE);
		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		separatorData.heightHint = 10;		
		separator.setLayoutData(separatorData);
		
		((GridLayout)parent.getLayout()).numColumns++;
		
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(final int buttonId) {
		// Id 0 is the JFace OK id. An empty name or address shows an error and returns without
		// calling super, so the dialog stays open; a value made only of spaces passes this check.
		if (buttonId == 0) {
			if (nameText.getText().isEmpty() || addressText.getText().isEmpty()) {
				MessageDialog.openError(getShell(), Get(10), Get(9));
				return;
			}
			name = nameText.getText();
			address = addressText.getText();
			remember = rememberCheck.getSelection();
			// With layoutFlag nonzero the OK path falls through: the preferences test fails for id
			// 0, and the final super.buttonPressed handles it the same way.
			if (layoutFlag == 0) {
				super.buttonPressed(buttonId);
				return;
			}
		}
		// Opens preferences over this dialog's shell. The super call that follows ignores this id,
		// so the login dialog stays open afterwards.
		if (buttonId == PREFERENCES_BUTTON_ID)
			new OpenPreferencesHandler().openPreferences(getShell());
		
		super.buttonPressed(buttonId);		
	}
	
	public String getName() {
		return name;
	}
	
	public boolean getRemember() {
		return remember;
	}
	
	public String getAddress() {
		return address;
	}
	
	/**
	 * Valid indices are 0 to 10; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static String Get (final int index) {
		return labels[index];
	}
	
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
		xorDecode(toCharBuffer(""))
	};
	
	// Single-character strings get an extra XOR before the main decoding pass.
	private static char[] toCharBuffer (String s) {
		char[] buffer = s.toCharArray();
		
		// The same single-character step as in ConnectionDialog but with 122. The xorDecode key
		// values differ too, so the two tables cannot be swapped.
		if (buffer.length == 1)
			buffer[0] = (char)(122 ^ buffer[0]);
		
		return buffer;
	}
	
	// Decodes a label by XOR-ing each character with a repeating five-value key.
	private static String xorDecode (char[] data) {
		int c;
		
		// Index 5 wraps to the first key, 0x7E. Every key is below 0x80, so the cast back to char
		// loses nothing.
		for (int i = 0, l = data.length; i < l; i++) {
			c = data[i];

			switch (i % 5) {
			case 0:
				c = c ^ 0x7E;
				break;
			case 1:
				c = c ^ 0x3F;
				break;
			case 2:
				c = c ^ 0x42;
				break;
			case 3:
				c = c ^ 0x2E;
				break;
			default:
				c = c ^ 0x7A;
			}
		
			data[i] = (char) c;
		}		
		
		return (new String(data)).intern();
	}
}
