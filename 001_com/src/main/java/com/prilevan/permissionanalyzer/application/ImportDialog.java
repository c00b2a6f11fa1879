/*
 * An import dialog built on AbstractInfoDialog. configureShell sets the icon, a fixed 600x350 size
 * and the title. createDialogArea lays out an explanation label, a read-only format combo with an
 * info button, and a path field with a browse button. On any button press, buttonPressed copies
 * the path text and maps the combo index to an AccessLevel before passing the button to the
 * superclass, so getPath and getScriptType return null until a button has been pressed. Every
 * visible string is read from MESSAGES, which is filled once during class initialisation.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportDialog extends AbstractInfoDialog {
	static Logger LOGGER = LoggerFactory.getLogger(ImportDialog.class.getName());

	/**
	 * Each entry is a literal run through toCharBuffer and then xorDecode. Below, index 6 is the
	 * title, 5 the header, 4 the explanation, 3 the format label, 2 and 0 the combo entries, and 1
	 * the location label.
	 */
	private static final String[] MESSAGES = new String[] {
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };

	Text pathText;
	Combo formatCombo;

	/**
	 * Both fields are set only in buttonPressed and stay null until then.
	 */
	private String path;
	private AccessLevel scriptType;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */

	public ImportDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Configure shell
	 */

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		shell.setSize(600, 350);
		shell.setText(MESSAGES[6]);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createHeader(parent, MESSAGES[5],
				ImageCache.getInstance().getImage(ImageKey.IMPORT_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// There are three columns: label, control and trailing button. The explanation spans all
		// three, and the location composite spans the last two.
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);

		// explanation
		Label exportExpl = new Label(container, SWT.WRAP);
		exportExpl.setText(MESSAGES[4]);

		GridData sgd = new GridData(GridData.FILL_HORIZONTAL);
		sgd.horizontalSpan = 3;
		sgd.heightHint = 80;
		exportExpl.setLayoutData(sgd);

		// format selection
		Label selectFormat = new Label(container, SWT.WRAP);
		selectFormat.setText(MESSAGES[3]);

		formatCombo = new Combo(container, SWT.READ_ONLY);
		// Insertion order fixes the indices the switch in buttonPressed relies on: index 0 shows
		// MESSAGES[2] and index 1 shows MESSAGES[0].
		formatCombo.add(MESSAGES[2]);

		formatCombo.add(MESSAGES[0]);
		formatCombo.select(0);

		Button ib = new Button(container, SWT.PUSH);
		ib.setLayoutData(new GridData());
		ib.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		ib.addSelectionListener(new ApplicationInfoListener(this));

		// location
		Label locationLabel = new Label(container, SWT.None);
		locationLabel.setText(MESSAGES[1]);

		Composite li = new Composite(container, SWT.None);
		li.setLayout(new GridLayout(2, false));
		GridData lgd = new GridData(GridData.FILL_HORIZONTAL);
		// The nested two-column GridLayout adds its default 5-pixel margin, and this negative
		// indent cancels it so the text field lines up with the combo above.
		lgd.horizontalIndent = -5;
		lgd.horizontalSpan = 2;
		li.setLayoutData(lgd);

		pathText = new Text(li, SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button b = new Button(li, SWT.PUSH);
		b.setLayoutData(new GridData());
		b.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		b.addSelectionListener(new BrowseFileListener2(this));

		return container;
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// The text is read before super.buttonPressed, because an OK press closes the dialog and
		// disposes pathText.
		path = pathText.getText();

		// With layoutFlag 0, index 0 gives POWER_SHELL and index 1 gives EMC_ISILON. With any
		// other layoutFlag, case 0 and case 1 fall through to default, so both end as POWER_SHELL.
		switch (formatCombo.getSelectionIndex()) {
			case 0:
				scriptType = AccessLevel.POWER_SHELL;

				if (layoutFlag == 0) {
					break;
				}

			case 1:
				scriptType = AccessLevel.EMC_ISILON;

				if (layoutFlag == 0) {
					break;
				}

			default:
				scriptType = AccessLevel.POWER_SHELL;
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * get selected file/path
	 */

	public String getPath() {
		return path;
	}

	/**
	 * get import type
	 */

	public AccessLevel getScriptType() {
		return scriptType;
	}

	/**
	 * Only a one-character string is changed, by XOR with 0x38. Longer strings come back as their
	 * plain char array.
	 */
	private static char[] toCharBuffer(String str) {
		final char index = 0x38;
		char[] chars = str.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ index);
		}

		return chars;
	}

	/**
	 * Each char is XORed with keys[index % 5], so index 7 uses keys[2] = 53. Interning makes equal
	 * results share one String instance.
	 */
	private static String xorDecode(char[] chars) {
		final char[] keys = new char[] { 7, 111, 53, 54, 56 };
		char[] result = new char[chars.length];

		for (int resultIdx = chars.length - 1; resultIdx >= 0; resultIdx--) {
			result[resultIdx] = (char) (chars[resultIdx] ^ keys[resultIdx % keys.length]);
		}

		return new String(result).intern();
	}
}
