/*
 * Dialog that lets the user pick one of two access modes and enter a file path, then hands both
 * back through getPath and getMode. The mode given to the constructor preselects the combo in
 * createDialogArea. buttonPressed reads the combo and text back into the path and mode fields
 * before passing the id to the superclass, so until a button is pressed getPath returns null and
 * getMode returns the constructor's mode. Whenever HeaderDialogBase.compactMode is non-zero, both
 * the preselection and the read-back fall to POWER_SHELL. Every visible string comes from the
 * static labels table, built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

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

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

public class ConnectionModeDialog extends HeaderDialogBase {

	static Logger           logger = LoggerFactory.getLogger(ConnectionModeDialog.class.getName());
	/**
	 * Created in createDialogArea; buttonPressed copies its text into path, so the widget must
	 * exist before any button press.
	 */
	Text                    pathText;
	/**
	 * Read-only combo with two entries in a fixed order: index 0 means POWER_SHELL and index 1
	 * means EMC_ISILON, both in the preselection switch and in buttonPressed, so reordering the
	 * add calls breaks both places.
	 */
	Combo    modeCombo;
	private String          path;
	/**
	 * Default used by the one-argument constructor; buttonPressed overwrites it with the combo's
	 * choice.
	 */
	private AccessLevel 		mode =  AccessLevel.POWER_SHELL;
	/**
	 * Strings looked up by position throughout the dialog, so the index numbers are what the code
	 * relies on; each entry is computed once during class initialization by passing a literal
	 * through toXorChars and decryptString.
	 */
	private static final String[] labels = { 
		
		/* 0 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 1 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 2 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 3 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 4 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 5 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 6 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 7 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 8 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 9 */ decryptString(toXorChars("")), //$NON-NLS-1$
		/* 10 */decryptString(toXorChars("")) };//$NON-NLS-1$

	/**
	 * Dialog for choosing the import mode and file
	 *
	 * @param parent the parent shell
	 */
	public ConnectionModeDialog(Shell parent) {
		super(parent);
	}
	
	/**
	 * Preselects the combo from mod; any value other than EMC_ISILON ends up as index 0.
	 */
	public ConnectionModeDialog(Shell parent, AccessLevel mod) {
		super(parent);
		this.mode=mod;
	}

	/**
	 * Configure the dialog shell
	 *
	 * @param paramShell the shell
	 */
	@Override
	protected void configureShell(Shell paramShell) {
		super.configureShell(paramShell);
		paramShell.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		// The trial edition gets a taller shell, 470 instead of 450 pixels, to make room for the
		// banner row that createDialogArea adds only in that edition.
		paramShell.setSize(900,LicenseManager.getEdition().equals(LicenseType.TRIAL) ? 470 : 450);
		paramShell.setText(labels[10]);
	}

	/**
	 * Create the dialog content
	 *
	 * @param parent the parent UI element
	 * @return the created UI
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createHeader(parent, labels[4], ImageCache.getInstance().getImage(ImageKey.IMPORT_48X48));

		//Parent
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		//Layout
		GridLayout layout = new GridLayout(3, false);
		// Three columns: a label, the main control and a trailing control such as the info button;
		// full-width rows use horizontalSpan 3.
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);
		// Trial-only banner spanning all three columns, with one label joining labels[7], the
		// trial limit from LicenseLimits and labels[0].
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)){
			Composite result = new Composite(container, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 40;
			gd.horizontalSpan = 3;
			result.setLayoutData(gd);
			result.setLayout(new GridLayout(1, false));
			result.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label imgLabel = new Label(result, SWT.NONE);
			imgLabel.setText(labels[7] +LicenseLimits.getTrialLimit()+ labels[0]);
			GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
			gdLabel.horizontalIndent = 20;
			gdLabel.verticalAlignment = SWT.CENTER;
			gdLabel.grabExcessVerticalSpace = true;
			imgLabel.setLayoutData(gdLabel);
			imgLabel.setData(labels[5], labels[1]);
		}
		//Label
		Label label = new Label(container, SWT.WRAP);
		label.setText(labels[2]);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		// Fixed height gives the wrapping description label room for several lines instead of
		// sizing to one.
		data.heightHint=130;
		label.setLayoutData(data);


		//RunModeCombo
		label = new Label(container, SWT.WRAP);
		label.setText(labels[3]);
		modeCombo = new Combo(container, SWT.READ_ONLY); 
		modeCombo.add(labels[8]);
		modeCombo.add(labels[9]);
		/*set selection using the passed mode*/
		switch(this.mode){
			case EMC_ISILON:
				modeCombo.select(1);
				if(HeaderDialogBase.compactMode != 0){
					modeCombo.select(0);
				}
				break;
			default:
				modeCombo.select(0);
		}

		/*
		 * Info Button
		 */
		Button infoButton = new Button(container, SWT.PUSH);
		infoButton.setLayoutData(new GridData());
		infoButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		infoButton.addSelectionListener(new OpenDialogListener2(this));


		// Path
		label = new Label(container,SWT.NONE);
		label.setText(labels[6]);
		Composite resultComposite = new Composite(container, SWT.NONE);		
		GridLayout tempLayout = new GridLayout(2,false);
		resultComposite.setLayout(tempLayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The -5 indent offsets the nested GridLayout's default 5-pixel margin, so the text field
		// lines up with the combo in the row above.
		gd.horizontalIndent=-5;
		gd.horizontalSpan=2;
		resultComposite.setLayoutData(gd);

		pathText = new Text(resultComposite, SWT.BORDER );
		gd = new GridData(GridData.FILL_HORIZONTAL);
		pathText.setLayoutData(gd);

		//Button to open file chooser
		Button openFileDialogButton = new Button(resultComposite, SWT.PUSH);
		openFileDialogButton.setLayoutData(new GridData());
		openFileDialogButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		openFileDialogButton.addSelectionListener(new FileChooseListener(this));

		return container;
	}

	/**
	 * Handle the user pressing a button on the dialog
	 *
	 * @param buttonId the id of the button pressed
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// compactMode is read once; when non-zero, choosing index 1 still yields POWER_SHELL,
		// matching the preselection in createDialogArea.
		int exit = HeaderDialogBase.compactMode;
		
		// Path and mode are captured for every button id, cancel included, so the getters reflect
		// the widgets however the dialog was closed.
		this.path = this.pathText.getText();
		switch(this.modeCombo.getSelectionIndex()){
			case 0:
				this.mode = AccessLevel.POWER_SHELL;
				break;
			case 1:
				this.mode = AccessLevel.EMC_ISILON;
				if(exit != 0){
					this.mode = AccessLevel.POWER_SHELL;
				}
				break;
			// Also covers -1, which getSelectionIndex returns when nothing is selected.
			default: this.mode = AccessLevel.POWER_SHELL;
		}
		// Fields are read before delegating, since the superclass handling can close the dialog
		// and dispose the widgets read above.
		super.buttonPressed(buttonId);
	}

	public String getPath(){
		return this.path;
	}

	public AccessLevel getMode(){
		return this.mode;
	} 
	
	/**
	 * Returns the input's characters; only a one-character input is changed, by XOR with 56, and
	 * longer input passes through as is. Example: 'A' (65) becomes 65 ^ 56 = 121.
	 */
	private static char[] toXorChars(String input){
		char[] chars = input.toCharArray();
		if(chars.length == 1){
			chars[0] ^= 56;
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a key picked by its index mod 5 (91, 58, 9, 78, 56 for
	 * remainders 0 to 4) and interns the result; e.g. index 7 has remainder 2 and is XORed with 9,
	 * and a one-character input receives 56 in toXorChars and then 91 here.
	 */
	private static String decryptString(char[] chars){
		int charLength = chars.length;
		int idx = 0;
		while(charLength > idx){
			int lidx = idx;
			char ch = chars[lidx];
			switch(idx % 5){
				case 0: chars[lidx] = (char)(ch ^ 91); break;
				case 1: chars[lidx] = (char)(ch ^ 58); break;
				case 2: chars[lidx] = (char)(ch ^ 9); break;
				case 3: chars[lidx] = (char)(ch ^ 78); break;
				default: chars[lidx] = (char)(ch ^ 56); break;
			}
			idx++;
		}
		String out = new String(chars);
		out = out.intern();
		return out;
	} 

}
