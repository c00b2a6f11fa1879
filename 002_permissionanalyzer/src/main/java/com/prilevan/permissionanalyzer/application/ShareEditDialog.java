/*
 * Edits a share's name and path, plus a masked third value. The constructor seeds name and path,
 * createDialogArea shows them in text fields, and buttonPressed copies all three fields back
 * before delegating to the base class. Callers read the results through the getters after the
 * dialog returns.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShareEditDialog extends ImageMessageDialog {

	private Text nameText;
	private Text pathText;
	private Text commentText;


	/**
	 * Seed values that become the results once buttonPressed overwrites them. comment stays null
	 * until a button is pressed.
	 */
	private String name;


	private String path;

	private String comment;


	/**
	 * Six strings built at class load by toKeyChars and then decodeString. Index 5 is the window
	 * title, 2 the header, 3 the wrapped description, and 0, 4 and 1 the field captions.
	 */
	private static final String[] labelTexts = { //
			decodeString(toKeyChars("")) // 0
	, decodeString(toKeyChars("")) // 1
	, decodeString(toKeyChars("")) // 2
	, decodeString(toKeyChars("")) // 3
	, decodeString(toKeyChars("")) // 4
	, decodeString(toKeyChars(""))};


	public ShareEditDialog(Shell parentShell, String name, String path) {
		super(parentShell);
		this.name = name;
		this.path = path;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		shell.setSize(600, 500);
		shell.setText(labelTexts[5]);
	}

	protected Control createDialogArea(Composite parent) {
		Composite topArea = (Composite) super.createHeader(parent, labelTexts[2], ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout topLayout = new GridLayout(2, false);
		topLayout.marginTop = 10;
		topLayout.marginLeft = topLayout.marginRight = 7;
		topArea.setLayout(topLayout);
		
		// The label spans both columns with a 150-pixel height hint, so long text wraps above the
		// input rows.
		Label propertyLabel = new Label(topArea, SWT.WRAP);
		propertyLabel.setText(labelTexts[3]);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 150;
		layoutData.horizontalSpan = 2;
		propertyLabel.setLayoutData(layoutData);

        Label nameLabel = new Label(topArea, SWT.NONE);
		nameLabel.setText(labelTexts[0]);
		nameLabel.setLayoutData(new GridData());

		nameText = new Text(topArea, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// SWT's Text.setText rejects null, so the constructor's name and path must not be null.
		nameText.setText(this.name);

        Label pathLabel = new Label(topArea, SWT.NONE);
		pathLabel.setText(labelTexts[4]);

		pathText = new Text(topArea, SWT.BORDER | SWT.SINGLE);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pathText.setText(this.path);

        Label commentLabel = new Label(topArea, SWT.NONE);
		commentLabel.setText(labelTexts[1]);

		// masked input
		commentText = new Text(topArea, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		// Nothing preloads this field, so it always opens empty.
		commentText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return topArea;
	}


	@Override
	protected void buttonPressed(int buttonId) {
		// Fields are copied for every button id, cancel included, so after a cancel the getters
		// return what was typed, not the constructor values.
		name = nameText.getText();
		this.comment = commentText.getText();
		this.path = pathText.getText();
		super.buttonPressed(buttonId);
	}

	public String getComment() {
		return this.comment;
	}

	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}


	/**
	 * Only a one-character key is altered, by XOR with 68. Other lengths pass through unchanged.
	 */
	private static char[] toKeyChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 68;
		return chars;
	}

	/**
	 * Rewrites the array in place, XOR-ing each character with one of five constants chosen by
	 * position modulo 5, then interns the resulting string.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char cipher = chars[i];
			switch (i % 5) {
			case 0:
				chars[i] = (char) (cipher ^ 27);
				break;
			case 1:
				chars[i] = (char) (cipher ^ 13);
				break;
			case 2:
				chars[i] = (char) (cipher ^ 115);
				break;
			case 3:
				chars[i] = (char) (cipher ^ 109);
				break;
			default:
				chars[i] = (char) (cipher ^ 68);
			}
		}
		String string = new String(chars).intern();
		return string;
	}
}
