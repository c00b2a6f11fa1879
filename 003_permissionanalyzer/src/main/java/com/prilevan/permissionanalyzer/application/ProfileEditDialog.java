/*
 * Dialog that edits a ScanFolder in place. createDialogArea seeds the spinner and four check boxes
 * from the profile, and on OK buttonPressed writes the name text, the count and the check states
 * back into that same object. OK is refused with an error box, leaving the dialog open, when the
 * name is empty or when a profile whose getIndex is 0 has a name equal to an existing entry's
 * folder path, ignoring case. Other buttons go straight to the superclass without touching the
 * profile. getProfile returns the object passed to the constructor, so the caller also sees the
 * edits through its own reference.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;
import java.util.List;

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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class ProfileEditDialog extends HeaderDialogBase {

	private static Logger  		logger = LoggerFactory.getLogger(ProfileEditDialog.class.getName());
	private Text       			nameText;
	Spinner            			countSpinner;
	/**
	 * Check boxes map, in order, to recursive, includeHidden, scanFiles and scanFolders on the
	 * profile, both when seeded and when written back.
	 */
	private Button     			enabledButton, hiddenButton, readButton, writeButton;
	/**
	 * Mutated directly on OK; Cancel leaves it untouched only because every setter call sits
	 * inside the OK branch.
	 */
	private ScanFolder      profile;
	/**
	 * Existing entries searched for duplicate folder paths; this class only iterates it and never
	 * changes it.
	 */
	private List<ScanFolder> profiles;

	/**
	 * Strings looked up by index across the dialog, each computed once at class initialization
	 * through toXorChars and decryptString.
	 */
	private static final String[] labels = {
		/* 0 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 1 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 2 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 3 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 4 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 5 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 6 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 7 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 8 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 9 */ 	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 10 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 11 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 12 */	decryptString(toXorChars("")), //$NON-NLS-1$
		/* 13 */    decryptString(toXorChars("")), //$NON-NLS-1$
		/* 14 */	decryptString(toXorChars("")) }; //$NON-NLS-1$

	/**
	 * Creates dialog instance
	 *
	 * @param shell the parent shell
	 * @param profile the currently selected profile
	 * @param profiles the existing profiles
	 */
	public ProfileEditDialog(Shell shell, ScanFolder profile, List<ScanFolder> profiles) {
		// profile must be non-null: createDialogArea and buttonPressed dereference it without a
		// check.
		super(shell);
		this.profile = profile;
		this.profiles = profiles;
	}

	/**
	 * Configure dialog top level shell
	 *
	 * @param paramShell the shell
	 */
	@Override
	protected void configureShell(Shell paramShell) {
		super.configureShell(paramShell);
		paramShell.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_16X16));
		paramShell.setSize(600, 350);
		paramShell.setText(labels[9]);
	}

	/**
	 * Creates dialog content area
	 *
	 * @param parent the parent Composite
	 * @return dialog content
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite)super.createHeader(parent, labels[8], ImageCache.getInstance().getImage(ImageKey.SERVER_48X48));

		//Parent
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		//Layout
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);

		Label label = new Label(container, SWT.WRAP);
		label.setText(labels[0]);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.heightHint=80;
		label.setLayoutData(data);


		Label spacer = new Label(container,SWT.NONE);
		spacer.setText(labels[6]);
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		spacer = new Label(container,SWT.NONE);;
		spacer.setText(labels[3]);
		Composite spinnerComp = new Composite(container, SWT.NONE);
		spinnerComp.setLayoutData(new GridData());
		GridLayout spinnerLayout = new GridLayout(2,false);
		spinnerLayout.horizontalSpacing=10;
		// Negative margins cancel the nested composite's own padding so the spinner aligns with
		// the controls in the outer grid.
		spinnerLayout.marginLeft=-5;
		spinnerLayout.marginTop=-5;
		spinnerLayout.marginBottom=-5;
		spinnerComp.setLayout(spinnerLayout);

		countSpinner = new Spinner(spinnerComp, SWT.BORDER);
		countSpinner.setLayoutData(new GridData());
		// The minimum keeps the count non-negative, and the text limit caps typed input at two
		// characters, at most 99.
		countSpinner.setMinimum(0);
		//limit spinner to 2 digits
		countSpinner.setTextLimit(2);
		// Seeds the spinner from the profile's current count.
		countSpinner.setSelection(this.profile.getCount());
		// The listener is called on every change to the spinner's value or text.
		countSpinner.addModifyListener(new TrialSelectionLimitListener(this));
		
		spacer = new Label(spinnerComp,SWT.NONE);
		spacer.setLayoutData(new GridData());
		spacer.setText(labels[2]);

		spacer = new Label(container,SWT.NONE);
		spacer.setText(labels[4]);
		enabledButton = new Button(container, SWT.CHECK);
		enabledButton.setLayoutData(new GridData());
		enabledButton.setSelection(this.profile.isRecursive());


		spacer = new Label(container,SWT.NONE);
		spacer.setText(labels[7]);
		hiddenButton = new Button(container, SWT.CHECK);
		hiddenButton.setLayoutData(new GridData());
		hiddenButton.setSelection(this.profile.isIncludeHidden());
		
		spacer = new Label(container,SWT.NONE);
		spacer.setText(labels[5]);
		readButton = new Button(container, SWT.CHECK);
		readButton.setLayoutData(new GridData());
		readButton.setSelection(this.profile.isScanFiles());
		
		spacer = new Label(container,SWT.NONE);
		spacer.setText(labels[1]);
		writeButton = new Button(container, SWT.CHECK);
		writeButton.setLayoutData(new GridData());
		writeButton.setSelection(this.profile.isScanFolders());

		return container;
	}

	/**
	 * Handle user pressing a button
	 *
	 * @param buttonId the id of the button pressed
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Read once; it only affects whether the duplicate loop is entered.
		int exit = HeaderDialogBase.compactMode;
		
		if (buttonId == IDialogConstants.OK_ID) {
			
			if(this.nameText.getText().length() == 0){
				// Returning without calling super keeps the dialog open so the user can correct
				// the name.
				MessageDialog.openError(null,labels[12],labels[13]);
				return;
			}
			
			// Only profiles with index 0 are checked for duplicates; other indexes skip straight
			// to writing.
			if(this.profile.getIndex() == 0){
				//Profiles with index 0 must not duplicate an existing path
				Iterator<ScanFolder> iterator = this.profiles.iterator();
				// Enters the loop only when the list has an element: hasNext is then true, and the
				// compactMode term also needs a non-empty list, so the first next() never runs on
				// an empty list.
				if((exit != 0 && !this.profiles.isEmpty()) || iterator.hasNext()){
					do{
						ScanFolder profileCandidate = iterator.next();
						// Comparison ignores case, so "C:\Data" and "c:\data" count as the same
						// path.
						if(profileCandidate.getFolderPath().equalsIgnoreCase(this.nameText.getText())){
							// The message joins labels[11], the entered name and labels[14].
							MessageDialog.openError(null, labels[10], labels[11]+this.nameText.getText()+labels[14]);
							return;
						}
					} while(iterator.hasNext());
				}
			}
			
			// Reached only after both checks pass, so a rejected OK leaves the profile exactly as
			// it was.
			this.profile.setFolderPath(this.nameText.getText());
			this.profile.setCount(this.countSpinner.getSelection());
			this.profile.setRecursive(this.enabledButton.getSelection());
			this.profile.setIncludeHidden(this.hiddenButton.getSelection());
			this.profile.setScanFiles(this.readButton.getSelection());
			this.profile.setScanFolders(this.writeButton.getSelection());
		}
		// Every id reaches the superclass, OK included, after the profile has been updated.
		super.buttonPressed(buttonId);
	}
	 
	/**
	 * Get the created / modified profile
	 *
	 * @return the profile created / modified
	 */
	public ScanFolder getProfile(){
		return this.profile;
	}
	
	/**
	 * Only a one-character input is changed, XORed with 25; e.g. 'A' (65) becomes 88.
	 */
	private static char[] toXorChars(String input){
		char[] chars = input.toCharArray();
		if(chars.length == 1){
			chars[0] ^= 25;
		}
		return chars;
	}
	
	/**
	 * Each character is XORed in place with the key for its index mod 5 (44, 5, 65, 6, 25 for
	 * remainders 0 to 4), then interned; index 6 has remainder 1 and gets 5.
	 */
	private static String decryptString(char[] chars){
		int charLength = chars.length;
		int idx = 0;
		while(charLength > idx){
			int lidx = idx;
			char ch = chars[lidx];
			switch(idx % 5){
				case 0: chars[lidx] = (char)(ch ^ 44); break;
				case 1: chars[lidx] = (char)(ch ^ 5); break;
				case 2: chars[lidx] = (char)(ch ^ 65); break;
				case 3: chars[lidx] = (char)(ch ^ 6); break;
				default: chars[lidx] = (char)(ch ^ 25); break;
			}
			idx++;
		}
		String out = new String(chars);
		out = out.intern();
		return out;
	} 

}
