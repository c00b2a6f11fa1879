/*
 * Builds a form that collects a name, a description and one AccessScope, which the getters return.
 * A static block maps each scope to a label and a tooltip, all decoded by decodeXor. The
 * constructor lays out a two-column grid, then adds one row per scope: a radio button and a help
 * button, each carrying that scope as widget data. The mode field starts at the scope of the
 * pre-selected radio. onActiveChanged enables an action only while the name field is not empty.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.HashMap;
import java.util.Map;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class PermissionOptionsPanel extends FilterPanel2 {

	Text nameText; 
	private Text descriptionText;

	/**
	 * Starts at ONLY_PARTICULAR_GROUP_MEMBERS in the constructor to match the radio pre-selected
	 * there. It is package-private, and getMode returns it unchanged.
	 */
	AccessScope mode; 
	
	private static Map<AccessScope, String> labels;
	
	static Map<AccessScope, String> tooltips;

	static {
		// The radio loop below looks up labels.get for every AccessScope constant, so a constant
		// without an entry here would pass null to Button.setText, which SWT rejects.
		labels = new HashMap<>();
		labels.put(AccessScope.ONLY_PARTICULAR_GROUP_MEMBERS, decodeXor(toXorChars("")));
		labels.put(AccessScope.NO_PARTICULAR_GROUP_MEMBERS, decodeXor(toXorChars("")));
		labels.put(AccessScope.ONLY_PARTICULAR_MEMBERS, decodeXor(toXorChars("")));
		labels.put(AccessScope.NO_PARTICULAR_MEMBERS, decodeXor(toXorChars("")));
		labels.put(AccessScope.NO_EXPLICIT_USER_PERMISSIONS, decodeXor(toXorChars("")));
		tooltips = new HashMap<>();
		tooltips.put(AccessScope.ONLY_PARTICULAR_GROUP_MEMBERS, decodeXor(toXorChars("")));
		tooltips.put(AccessScope.NO_PARTICULAR_GROUP_MEMBERS, decodeXor(toXorChars("")));
		tooltips.put(AccessScope.ONLY_PARTICULAR_MEMBERS, decodeXor(toXorChars("")));
		tooltips.put(AccessScope.NO_PARTICULAR_MEMBERS, decodeXor(toXorChars("")));
		tooltips.put(AccessScope.NO_EXPLICIT_USER_PERMISSIONS, decodeXor(toXorChars("")));
	}
	
	/**
	 * Create the panel composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public PermissionOptionsPanel(Composite parent, final int style) {
		super(parent, style);
		mode = AccessScope.ONLY_PARTICULAR_GROUP_MEMBERS;
		// There are two columns so each help button sits beside its radio, while the labels and
		// text fields span both columns and take a full row.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		setLayout(gridLayout);

		Label label0 = new Label(this, SWT.WRAP);
		GridData gd_label0 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label0.horizontalSpan = 2;
		label0.setLayoutData(gd_label0);
		label0.setText(texts[3]);
		// The spacer has no span and takes one cell. The next label spans two columns, does not
		// fit in the remaining cell, and wraps to a new row, so the spacer's row adds a 10-pixel
		// gap.
		Composite spacer = new Composite(this, SWT.NONE);
		GridData layoutData_2 = new GridData();
		layoutData_2.heightHint = 10;
		spacer.setLayoutData(layoutData_2);

		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(texts[0]);
		GridData gd_nameLabel = new GridData(GridData.FILL_HORIZONTAL);
		gd_nameLabel.horizontalSpan = 2;
		nameLabel.setLayoutData(gd_nameLabel);

		nameText = new Text(this, SWT.BORDER | SWT.SINGLE);
		nameText.setText("");
		nameText.addKeyListener(new EmptyTextKeyListener(this));
		GridData gd_nameText = new GridData(GridData.FILL_HORIZONTAL);
		gd_nameText.horizontalSpan = 2;
		nameText.setLayoutData(gd_nameText);

		Composite spacer2 = new Composite(this, SWT.NONE);
		GridData layoutData_3 = new GridData();
		layoutData_3.heightHint = 20;
		spacer2.setLayoutData(layoutData_3);
		
		Label descriptionLabel = new Label(this, SWT.NONE);
		descriptionLabel.setText(texts[1]);
		GridData gd_descriptionLabel = new GridData(GridData.FILL_HORIZONTAL);
		gd_descriptionLabel.horizontalSpan = 2;
		descriptionLabel.setLayoutData(gd_descriptionLabel);

		descriptionText = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		descriptionText.setText("");
		GridData gd_descriptionText = new GridData(GridData.FILL_HORIZONTAL);
		gd_descriptionText.horizontalSpan = 2;
		// The description box is three text lines high; for example, a line height of 15 px gives
		// a heightHint of 45.
		gd_descriptionText.heightHint = 3 * descriptionText.getLineHeight();
		descriptionText.setLayoutData(gd_descriptionText);

		Composite spacer2a = new Composite(this, SWT.NONE);
		GridData layoutData_3a = new GridData();
		layoutData_3a.heightHint = 20;
		spacer2a.setLayoutData(layoutData_3a);
		
		Label modeLabel = new Label(this, SWT.NONE);
		modeLabel.setText(texts[2]);
		GridData gd_modeLabel = new GridData(GridData.FILL_HORIZONTAL);
		gd_modeLabel.horizontalSpan = 2;
		modeLabel.setLayoutData(gd_modeLabel);

		// The rows follow the order of AccessScope.values(). All radios share this parent, so SWT
		// keeps only one of them selected at a time.
		for (AccessScope am : AccessScope.values() ) {

			Button am_radio = new Button(this, SWT.RADIO);
			// The scope is attached to the widget so that code holding the button can read it back
			// through getData.
			am_radio.setData(am);
			am_radio.setText(labels.get(am));
			am_radio.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
			am_radio.addSelectionListener(new SelectTabListener(this));
			
			// This pre-selection must match the initial value of mode set above; changing one
			// requires changing the other.
			if (am.equals(AccessScope.ONLY_PARTICULAR_GROUP_MEMBERS)) {
				am_radio.setSelection(true);
			}

			Button helpButton = new Button(this, SWT.PUSH);
			helpButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
			helpButton.setData(am);
			helpButton.addSelectionListener(new ShowHelpListener(this));
			
		}		
	}

	@Override
	public void onActiveChanged(boolean active) {
        // The active flag is ignored: the enabled state depends only on whether the name text is
        // empty.
        ActionId.setEnabled(!nameText.getText().isEmpty());
	}

	public String getName() {
		return nameText.getText();
	}

	public String getDescription() {
		return descriptionText.getText();
	}

	public AccessScope getMode() {
		return mode;
	}

	/**
	 * Static fields initialize in source order, and this array comes after the static block, so
	 * that block must not read texts.
	 */
	private static final String[] texts = new String[] {
		decodeXor(toXorChars("")), // 0
		decodeXor(toXorChars("")), // 1
		decodeXor(toXorChars("")), // 2
		decodeXor(toXorChars("")), // 3
					};
	
	/**
	 * A one-character text gets its first character XORed with an extra mask before decoding;
	 * texts of other lengths pass through unchanged.
	 */
	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		// Texts shorter than two characters get an extra mask on the first one
		if (chars.length == 1) {
			chars[0] ^= 0x72;
		}
		return chars;
	}
	
	/**
	 * Decodes in place: each character is XORed with key[i % 5], so index 5 wraps to key entry 0
	 * and index 7 uses entry 2. Interning makes equal results share one String instance.
	 */
	private static String decodeXor(final char[] xorChars) {
		char[] xor_key = new char[] {
			'I',  '2', 'D',   0x1d, 'r'
		};
		//  For i in initial to limit
		for (int i = 0, limit = xorChars.length; i < limit; i++) {
			xorChars[i] = (char) (xorChars[i] ^ xor_key[i%5]);
		}
		return new String(xorChars).intern();
	}
	
}
