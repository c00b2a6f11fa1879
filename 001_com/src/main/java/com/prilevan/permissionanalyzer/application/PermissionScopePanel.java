/*
 * Builds a form page inside a ModelComposite with a header, a single-line name field, a three-line
 * description field, and one row for each CounterHolder value. Each row holds a radio button and
 * an info button. Label and info texts come from static tables filled at class load, with each
 * literal passed through stringToXorChars and then xorDecode. The chosen option is kept in the
 * package-visible scope field. setLoading ties the model's next button to whether a name has been
 * typed, and getName, getDescription and getScope read the current input back.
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

class PermissionScopePanel extends ModelComposite {

	// UI components
	Text nameText;
	private Text descriptionText;

	// data elements
	CounterHolder scope = CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS;
	// map of scope options to enum labels
	private static Map<CounterHolder, String> scopeLabels = new HashMap<CounterHolder, String>();
	/**
	 * Holds the info texts for each option. Unlike scopeLabels it is package-visible. Both maps
	 * must be declared above the static block, because static initializers run in textual order.
	 */
	static Map<CounterHolder, String> scopeInfos = new HashMap<CounterHolder, String>();
	static {
		// initialize the labels
		scopeLabels.put(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeLabels.put(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeLabels.put(CounterHolder.ONLY_PARTICULAR_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeLabels.put(CounterHolder.NO_PARTICULAR_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeLabels.put(CounterHolder.NO_EXPLICIT_USER_PERMISSIONS,
				xorDecode(stringToXorChars("")));

		// initialize the information messages
		scopeInfos.put(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeInfos.put(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeInfos.put(CounterHolder.ONLY_PARTICULAR_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeInfos.put(CounterHolder.NO_PARTICULAR_MEMBERS,
				xorDecode(stringToXorChars("")));
		scopeInfos.put(CounterHolder.NO_EXPLICIT_USER_PERMISSIONS,
				xorDecode(stringToXorChars("")));
	}

	/**
	 * Texts for the fixed labels: index 3 is the header, 1 captions the name field, 2 captions the
	 * description field, and 0 is the line above the scope options.
	 */
	private static final String[] messages = {
			// [0]
			xorDecode(stringToXorChars("")),
			// [1]
			xorDecode(stringToXorChars("")),
			// [2]
			xorDecode(stringToXorChars("")),
			// [3]
			xorDecode(stringToXorChars("") ) };

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public PermissionScopePanel(Composite parent, int style) {
		super(parent, style);
		// Two columns let each scope row put its radio button and info button side by side.
		// Full-width items set horizontalSpan to 2.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		setLayout(gridLayout);

		Label separator = new Label(this, SWT.WRAP);
		GridData gd_separator = new GridData(GridData.FILL_HORIZONTAL);
		gd_separator.horizontalSpan = 2;
		separator.setLayoutData(gd_separator);
		separator.setText(messages[3]);

		// The spacer fills one cell only. The next label spans both columns, so it moves to a new
		// row and the spacer's height hint becomes a vertical gap.
		Composite spaceComposite = new Composite(this, SWT.NONE);
		GridData gdSpaceComposite = new GridData();
		gdSpaceComposite.heightHint = 10;
		spaceComposite.setLayoutData(gdSpaceComposite);

		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(messages[1]);
		gd_separator = new GridData(GridData.FILL_HORIZONTAL);
		gd_separator.horizontalSpan = 2;
		nameLabel.setLayoutData(gd_separator);

		nameText = new Text(this, SWT.BORDER | SWT.SINGLE);
		nameText.setText("");
		nameText.addKeyListener(new TextInputKeyAdapter(this));
		GridData gdNameText = new GridData(GridData.FILL_HORIZONTAL);
		gdNameText.horizontalSpan = 2;
		nameText.setLayoutData(gdNameText);

		Composite spaceComposite2 = new Composite(this, SWT.NONE);
		GridData gdSpaceComposite2 = new GridData();
		gdSpaceComposite2.heightHint = 20;
		spaceComposite2.setLayoutData(gdSpaceComposite2);

		Label descLabel = new Label(this, SWT.NONE);
		descLabel.setText(messages[2]);
		gd_separator = new GridData(GridData.FILL_HORIZONTAL);
		gd_separator.horizontalSpan = 2;
		descLabel.setLayoutData(gd_separator);

		descriptionText = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		descriptionText.setText("");

		GridData gdDescriptionText = new GridData(GridData.FILL_HORIZONTAL);
		gdDescriptionText.horizontalSpan = 2;
		// The height hint is three times the field's line height, so the box shows three lines
		// before it scrolls.
		gdDescriptionText.heightHint = 3 * descriptionText.getLineHeight();
		descriptionText.setLayoutData(gdDescriptionText);

		Composite spaceComposite3 = new Composite(this, SWT.NONE);
		GridData gdSpaceComposite3 = new GridData();
		gdSpaceComposite3.heightHint = 20;
		spaceComposite3.setLayoutData(gdSpaceComposite3);

		Label traversalLabel = new Label(this, SWT.NONE);
		traversalLabel.setText(messages[0]);
		GridData gd_label = new GridData(GridData.FILL_HORIZONTAL);
		gd_label.horizontalSpan = 2;
		traversalLabel.setLayoutData(gd_label);
		// values() returns the options in declaration order, so the rows follow the enum's order.
		// Each row adds exactly two cells and fills one row of the two-column grid.
		for (CounterHolder option : CounterHolder.values()) {
			// add a selection button
			Button selectionButton = new Button(this, SWT.RADIO);
			// The option is stored on both buttons so the shared listeners can tell which row
			// fired.
			selectionButton.setData(option);
			selectionButton.setText(scopeLabels.get(option));
			selectionButton.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
			selectionButton.addSelectionListener(new PermissionSelectionListener(this));
			// Preselects the same option the scope field starts with, so the radio group and the
			// field agree before any click.
			if (option.equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS)) {
				selectionButton.setSelection(true);
			}
			Button infoButton = new Button(this, SWT.PUSH);
			infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
			infoButton.setData(option);
			infoButton.addSelectionListener(new ItemSelectionListener(this));
		}

	}

	@Override
	public void setLoading(boolean loading) {
		// The loading flag is ignored. Next is enabled only when the name field is non-empty, so
		// whitespace alone counts as input.
		boolean e = !nameText.getText().isEmpty();
		model.setNextEnabled(e);
	}

	public String getName() {
		return nameText.getText();
	}

	public String getDescription() {
		return descriptionText.getText();
	}

	public CounterHolder getScope() {
		return scope;
	}

	/**
	 * Copies the string into a fresh char array. Only a one-character input is XORed here, with 2;
	 * xorDecode then XORs position 0 with 1, giving a net key of 2 ^ 1 = 3.
	 */
	private static char[] stringToXorChars(String src) {
		char[] chars = src.toCharArray();

		if (chars.length == 1) {
			char c_in = chars[0];
			char c_out;
			char key = 2;
			c_out = (char) (c_in ^ key);
			chars[0] = c_out;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by position modulo 5: 0→1, 1→49, 2→94, 3→0x29,
	 * 4→2. Positions 0 and 5 therefore share key 1, and XORing again with the same keys restores
	 * the input. The result is interned.
	 */
	private static String xorDecode(char[] input) {
		int n = input.length;
		int i = 0;
		while (n > i) {
			char c_in = input[i];
			char c_out;

			char key;
			char key0 = 2;
			char key1 = 1;
			char key2 = 49;
			char key3 = 94;
			char key4 = 0x29;
			switch (i % 5) {
			case 0:
				key = key1;
				break;
			case 1:
				key = key2;
				break;
			case 2:
				key = key3;
				break;
			case 3:
				key = key4;
				break;
			default:
				key = key0;
				break;
			}
			c_out = (char) (c_in ^ key);
			input[i] = c_out;
			++i;
		}
		return (new String(input)).intern();
	}

}
