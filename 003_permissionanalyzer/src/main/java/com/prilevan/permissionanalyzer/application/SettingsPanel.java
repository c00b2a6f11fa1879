/*
 * Builds a settings panel with a title, a name field, a multi-line description field and one row
 * per CounterHolder value, each row holding a scope radio button and an info push button. Label
 * texts and the per-scope label and description maps are built at class load by toPaddedChars then
 * xorDecode. TextKeyListener, ScopeSelectionListener and SelectionLogListener are each given this
 * panel. The scope field starts at ONLY_PARTICULAR_GROUP_MEMBERS, matching the radio preselected
 * in the constructor. setActive enables the next step only while the name is non-empty, and the
 * getters expose name, description and scope.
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

/**
 * UI panel for filter settings
 */
class SettingsPanel extends BasePanel {


	Text nameText;
	private Text descriptionText;
	/**
	 * Package-visible and never reassigned in this class, so any change of scope must come from
	 * code that holds this panel.
	 */
	CounterHolder scope=CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS;

	/**
	 * Every CounterHolder value needs an entry, because the constructor passes each value's label
	 * to Button.setText, which SWT rejects when given null.
	 */
	private static Map<CounterHolder, String> scopeLabels;
	/**
	 * Package-visible and not read in this class; it holds the same five keys as scopeLabels.
	 */
	static Map<CounterHolder, String> scopeDescriptions;
	static {
		scopeLabels = new HashMap<CounterHolder, String>();

		scopeLabels.put(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS, xorDecode(toPaddedChars("")));
		scopeLabels.put(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS, xorDecode(toPaddedChars("")));
		scopeLabels.put(CounterHolder.ONLY_PARTICULAR_MEMBERS, xorDecode(toPaddedChars("")));
		scopeLabels.put(CounterHolder.NO_PARTICULAR_MEMBERS, xorDecode(toPaddedChars("")));
		scopeLabels.put(CounterHolder.NO_EXPLICIT_USER_PERMISSIONS, xorDecode(toPaddedChars("")));

		scopeDescriptions = new HashMap<CounterHolder, String>();
		scopeDescriptions.put(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS, xorDecode(toPaddedChars("")));
		scopeDescriptions.put(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS, xorDecode(toPaddedChars("")));
		scopeDescriptions.put(CounterHolder.ONLY_PARTICULAR_MEMBERS, xorDecode(toPaddedChars("")));
		scopeDescriptions.put(CounterHolder.NO_PARTICULAR_MEMBERS, xorDecode(toPaddedChars("")));
		scopeDescriptions.put(CounterHolder.NO_EXPLICIT_USER_PERMISSIONS, xorDecode(toPaddedChars("")));

	}

	/**
	 * Index order follows the inline names (0 name, 1 description, 2 filter type, 3 title); the
	 * constructor reads them in the order 3, 0, 1, 2.
	 */
	private final static String labels[] = {
		/*labelNameText*/xorDecode(toPaddedChars("")),
		/*labelDescriptionText*/xorDecode(toPaddedChars("")),
		/*labelFilterType*/xorDecode(toPaddedChars("")),
		/*labelTitle*/xorDecode(toPaddedChars("")),
	};

	/**
	 * Constructor of basic filter panel containing the base filter options.
	 * 
	 * @param parent
	 *            parent to which this panel belongs
	 * @param style
	 *            bit value
	 * 
	 */
	public SettingsPanel(Composite parent, int style) {
		super(parent, style);

		// Two columns: most controls span both, and only the scope rows fill both cells, with the
		// radio on the left and the info button on the right.
		GridLayout parentlayout = new GridLayout(2, false);
		parentlayout.marginLeft = 20;
		parentlayout.marginRight = 20;
		parentlayout.marginTop = 20;
		parentlayout.marginBottom = 20;
		this.setLayout(parentlayout);

		final Label labelTitle = new Label(this, SWT.WRAP);
		GridData labelTitleLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		labelTitleLayoutData.horizontalSpan = 2;
		labelTitle.setLayoutData(labelTitleLayoutData);
		labelTitle.setText(labels[3]);

		// A spacer takes one cell and sets its row height; the following label spans two columns,
		// so it wraps to a new row and the spacer's row becomes the gap (10 pixels here, 20
		// later).
		Composite spacerComposit = new Composite(this, SWT.NONE);
		GridData spacerData = new GridData();
		spacerData.heightHint = 10;
		spacerComposit.setLayoutData(spacerData);

		final Label labelName = new Label(this, SWT.NONE);
		labelName.setText(labels[0]);
		GridData labelNameLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		labelNameLayoutData.horizontalSpan = 2;
		labelName.setLayoutData(labelNameLayoutData);

		this.nameText = new Text(this, SWT.BORDER | SWT.SINGLE);
		this.nameText.setText("");
		this.nameText.addKeyListener(new TextKeyListener(this));

		GridData nameTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		nameTextLayoutData.horizontalSpan = 2;
		this.nameText.setLayoutData(nameTextLayoutData);

		spacerComposit = new Composite(this, SWT.NONE);
		spacerData = new GridData();
		spacerData.heightHint = 20;
		spacerComposit.setLayoutData(spacerData);

		final Label labelDescriptionText = new Label(this, SWT.NONE);
		labelDescriptionText.setText(labels[1]);
		GridData labelDescriptionTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		labelDescriptionTextLayoutData.horizontalSpan = 2;
		labelDescriptionText.setLayoutData(labelDescriptionTextLayoutData);

		descriptionText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		descriptionText.setText("");

		GridData descriptionLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		descriptionLayoutData.horizontalSpan = 2;
		// Sizes the field to three text lines; with a 15-pixel line height the hint is 45 pixels.
		descriptionLayoutData.heightHint = 3 * this.descriptionText.getLineHeight();
		this.descriptionText.setLayoutData(descriptionLayoutData);

		spacerComposit = new Composite(this, SWT.NONE);
		spacerData = new GridData();
		spacerData.heightHint = 20;
		spacerComposit.setLayoutData(spacerData);

		final Label labelFilter = new Label(this, SWT.NONE);
		labelFilter.setText(labels[2]);
		GridData labelFilterTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		labelFilterTextLayoutData.horizontalSpan = 2;
		labelFilter.setLayoutData(labelFilterTextLayoutData);

	
		for (CounterHolder particularPermission : CounterHolder.values()) {
			
			Button particularPermissionRadio = new Button(this, SWT.RADIO);
			// The enum value is stored on the widget so the shared listener type can read which
			// scope this radio stands for.
			particularPermissionRadio.setData(particularPermission);
			
			particularPermissionRadio.setText(scopeLabels.get(particularPermission));
			particularPermissionRadio.setImage(//
					ImageCache.getInstance().getImage(ImageKey.POLICY_16X16//
					));
			particularPermissionRadio.addSelectionListener(new ScopeSelectionListener(this));
			
			// Keeps the visible selection in step with the initial value of scope.
			if(particularPermission.equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS)) {
				
				particularPermissionRadio.setSelection(true);
			}

			final Button viewButton = new Button(this, SWT.PUSH);
			viewButton.setImage(//
					ImageCache.getInstance().getImage(ImageKey.INFO_16X16//
					));
			// The info button carries the same scope value as its radio, so its listener can tell
			// the rows apart.
			viewButton.setData(particularPermission);
			viewButton.addSelectionListener(new SelectionLogListener(this));
		}
	}

	@Override
	public void setActive(boolean isRecursiveCall) {
		// The flag is ignored; an empty name disables the next step and any text enables it.
		settings.setNextEnabled(!this.nameText.getText().isEmpty());
	}

	public String getName() {
		return this.nameText.getText();
	}

	public String getDescription() {
		return this.descriptionText.getText();
	}
	
	public CounterHolder getScope() {
		return this.scope;
	}

	private static char[] toPaddedChars(String input) {

		char[] chars;
		chars = input.toCharArray();

		// Only a one-character input is changed: XOR 30 here, then XOR 73 at position 0 in
		// xorDecode, a combined XOR of 87.
		if (chars.length == 1) {
			chars[0] ^= 30;
		}

		return chars;
	}

	private static String xorDecode(char[] chars) {
		int n1 = chars.length;

		// XORs each char in place with a key chosen by index mod 5 (73, 122, 43, 124, 30);
		// position 7 uses key 43. The result is interned, so equal strings share one instance.
		for (int i = 0; n1 > i; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 73);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 122);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 43);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 124);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 30);
			}
		}
		return String.valueOf(chars).intern();
	}
}
