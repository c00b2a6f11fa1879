/*
 * Builds a two-column SWT form with a wrapping label, two single-line fields pre-filled from the
 * constructor's name and value, and a masked third field that starts blank. configureShell sets
 * the icon, size and title. createDialogArea places the widgets on the header composite from the
 * base class. buttonPressed copies all three texts into fields before the base handling runs, so
 * the getters report the user's input only after a button press; until then getDescription returns
 * null.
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

/**
 * This dialog edits a name, a value and a masked third entry.
 */
public class NetworkShareDialog2 extends AbstractInfoDialog {
	/**
	 * These widgets exist only once createDialogArea has run, and buttonPressed reads them, so it
	 * depends on that order.
	 */
	private Text nameText;
	private Text valueText;
	private Text descriptionText;

	private String description;
	private String value;
	private String name;

	/**
	 * Both strings go straight into Text.setText, which SWT rejects for null, so pass an empty
	 * string for a blank field.
	 */
	public NetworkShareDialog2(Shell parentShell, String name, String value) {
		super(parentShell);
		
		this.name = name;
		this.value = value;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16));
		newShell.setSize(600, 300);
		newShell.setText(decodedStrings[0]);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite0 = (Composite) super.createHeader(parent, decodedStrings[4],
		                                                      ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite composite = composite0;
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);

		// Spanning both columns with a 40 pixel height hint gives this label a row of its own
		// above the label and field pairs.
		Label descriptionLabel = new Label(composite, SWT.WRAP);
		descriptionLabel.setText(decodedStrings[5]);
		GridData textGD = new GridData(GridData.FILL_HORIZONTAL);
		textGD.heightHint = 40;
		textGD.horizontalSpan = 2;
		descriptionLabel.setLayoutData(textGD);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(decodedStrings[1]);
		GridData nameGD = new GridData();
		nameLabel.setLayoutData(nameGD);

		nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData nameTextGD = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(nameTextGD);
		nameText.setText(name);

		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(decodedStrings[2]);

		valueText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData valueTextGD = new GridData(GridData.FILL_HORIZONTAL);
		valueText.setLayoutData(valueTextGD);
		valueText.setText(value);

		Label descriptionTextLabel = new Label(composite, SWT.NONE);
		descriptionTextLabel.setText(decodedStrings[3]);

		// SWT.PASSWORD masks the typed characters, and nothing pre-fills this field.
		descriptionText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		GridData descriptionTextGD = new GridData(GridData.FILL_HORIZONTAL);
		descriptionText.setLayoutData(descriptionTextGD);

		return composite;
	}

	/**
	 * The texts are copied for every button id, cancel included, so the getters hold the edits
	 * however the dialog closed.
	 */
	protected void buttonPressed(int buttonId) {
		this.name = nameText.getText();
		this.description = descriptionText.getText();
		this.value = valueText.getText();
		super.buttonPressed(buttonId);
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	private static final char[] OBF = "hn\\5m".toCharArray();
	// constant strings
	private static final String[] decodedStrings = new String[]{
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
	};
	/**
	 * A one-character input is XORed once with a fixed char before xorDecode applies the key.
	 */
	private static char[] toCharBuffer(String s) { char[] cb = s.toCharArray(); if (cb.length==1) cb[0] ^= 'm'; return cb; }
	/**
	 * XORs each char in place with the key char at i modulo the key length, so a five-char key
	 * reuses its first char at index 5, and returns the interned string.
	 */
	private static String xorDecode(char[] cb) {
		for (int i = 0, sz = cb.length; i < sz; i++) {
			cb[i] ^= ( OBF[ i % OBF.length ] );
		}
		return (new String(cb)).intern();
	}	
}
