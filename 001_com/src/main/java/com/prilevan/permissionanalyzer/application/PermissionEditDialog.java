/*
 * Edits one AclItem in a two-column SWT dialog: a header, a banner row for shared items, file and
 * member labels, an access combo, allow and deny radios, seven simple and thirteen special check
 * buttons, four flag check buttons and a directory-only check button. createDialogArea builds the
 * widgets and loads them from the item. It then fires the listeners of one special button and of
 * the combo once, so whatever state they derive matches the loaded values. Shared items get every
 * input and the Apply button disabled. buttonPressed writes the widget state back into the same
 * AclItem on Apply, and it closes the dialog for any button.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionEditDialog extends AbstractInfoDialog {

	private static final Logger logger = LoggerFactory.getLogger(PermissionEditDialog.class.getName());

	/**
	 * The dialog edits this object in place rather than a copy. These package-private fields can
	 * be reached by classes in this package, such as the listeners that are handed this dialog.
	 */
	AclItem aclItem;
	Combo permissionCombo;
	private Button allowButton;
	private Button denyButton;
	/**
	 * Slots 0 to 6 hold the simple permission buttons and slots 7 to 19 the special ones, so 7
	 * plus 13 fills all 20 slots. buttonPressed and the disabling loop rely on that split and on
	 * no slot being null.
	 */
	Button[] permissionButtons = new Button[ 20 ];
	
	private Button inheritanceButton;
	private Button ownerButton;
	private Button deleteButton;
	private Button modifyButton;
	
	Button browseButton;
	
	/**
	 * These ids are passed to createButton and compared in buttonPressed; only APPLY_BUTTON_ID and
	 * Window.CANCEL get buttons in the button bar.
	 */
	public final static int CLOSE_BUTTON_ID = 5;
	public final static int OK_BUTTON_ID = 6;
	public final static int APPLY_BUTTON_ID = 7;

	/** 
	 * Creates a permission-edit dialog from the given parent shell
	 * and backing permission object.
	 * @param parentShell  the parent shell
	 * @param aclItem - the permission object this dialog is displaying
	 */
	public PermissionEditDialog(Shell parentShell, AclItem aclItem) {
		super(parentShell);
		this.aclItem = aclItem;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(  decodedStrings[35] );
		// Shared items get an extra banner row, and their height depends on layoutFlag; other
		// items always get 840 pixels.
		if (aclItem.isShared()) {
			shell.setSize(620, layoutFlag==0?880:840);
		} else {
			shell.setSize(620, 840);
		}
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createHeader(parent, decodedStrings[25], 
		                                                      ImageCache.getInstance().getImage(ImageKey.ACL_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 15;
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.horizontalSpacing = 20;
		gridLayout.verticalSpacing = 10;
		composite.setLayout(gridLayout);
		
		// The banner composite spans both columns at a 40 pixel height hint, so it sits above the
		// label pairs. Its label is centred vertically and indented by 5 pixels.
		if (aclItem.isShared()) {
			{
				Composite composite0From = new Composite(composite, SWT.NONE);
				GridData composite0FromLData = new GridData(GridData.FILL_HORIZONTAL);
				composite0FromLData.horizontalSpan = 2;
				composite0FromLData.heightHint = 40;
				composite0From.setLayoutData(composite0FromLData);
				composite0From.setLayout(new GridLayout(1, false));
				composite0From.setBackground( ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER) );
				Label sidLabel = new Label( composite0From, SWT.NONE );
				sidLabel.setText( decodedStrings[11] );
				GridData sidLabelLData = new GridData( GridData.FILL_HORIZONTAL);
				sidLabelLData.horizontalIndent = 5;
				sidLabelLData.verticalAlignment = SWT.CENTER;
				sidLabelLData.grabExcessVerticalSpace = true;
				sidLabel.setLayoutData(sidLabelLData);
				sidLabel.setData( decodedStrings[19], decodedStrings[10] );
			}
		}
		
		Label filenameTitle = new Label( composite, SWT.NONE );
		filenameTitle.setText( decodedStrings[12] );
		Label filenameLabel = new Label( composite, SWT.NONE );
		
		Label sidTitle = new Label( composite, SWT.NONE );
		sidTitle.setText( decodedStrings[23] );
		Label sidLabel = new Label( composite, SWT.NONE );

		Label permissionTitle = new Label( composite, SWT.NONE );
		permissionTitle.setText( decodedStrings[15] );
		permissionCombo = new Combo( composite, SWT.BORDER | SWT.READ_ONLY );

		// The combo items are added in a fixed order, because the selection logic below and
		// buttonPressed map item positions to read, write and execute flags.
		if (aclItem.getFileInfo().isDirectory()) {
			permissionCombo.add( decodedStrings[33] );
			if (layoutFlag != 0) {
				DBObject.counter++;
				permissionCombo.add( decodedStrings[28] );
			}
		} else {
			permissionCombo.add( decodedStrings[28] );
		}
		permissionCombo.add( decodedStrings[14] );
		permissionCombo.add( decodedStrings[13] );
		permissionCombo.add( decodedStrings[22] );
		permissionCombo.add( decodedStrings[24] );
		permissionCombo.add( decodedStrings[20] );
		permissionCombo.add( decodedStrings[32] );
		// This selection listener is triggered once by hand near the end of this method, so it
		// also runs before any user input.
		permissionCombo.addSelectionListener( new PermissionGroupToggleListener(this) );
		
		Label accessTitle = new Label( composite, SWT.NONE );
		accessTitle.setText( decodedStrings[1] );
		
		Composite accessComposite = new Composite( composite, SWT.NONE );
		GridLayout accessCompositeLayout = new GridLayout( 2, false );
		accessComposite.setLayout( accessCompositeLayout );
		accessComposite.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );

		allowButton = new Button( accessComposite, SWT.RADIO );
		allowButton.setImage(ImageCache.getInstance().getImage(ImageKey.ALLOW_20X20));
		allowButton.setText( decodedStrings[5] );
		denyButton = new Button( accessComposite, SWT.RADIO );
		denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_20X20));
		denyButton.setText( decodedStrings[3] );
		
		Composite permissionComposite = new Composite( composite, SWT.NONE );
		GridLayout permissionCompositeLayout = new GridLayout( 2, false );
		permissionCompositeLayout.horizontalSpacing = 20;
		permissionCompositeLayout.verticalSpacing = 5;
		permissionComposite.setLayout( permissionCompositeLayout );
		GridData permissionCompositeLData = new GridData(GridData.FILL_HORIZONTAL);
		permissionCompositeLData.horizontalSpan = 2;
		permissionComposite.setLayoutData( permissionCompositeLData );
		
		Label simpleTitle = new Label( permissionComposite, SWT.NONE );
		GridData simpleTitleLData = new GridData(GridData.FILL_HORIZONTAL);
		simpleTitleLData.horizontalSpan = 2;
		simpleTitleLData.verticalIndent = 5;
		simpleTitleLData.heightHint = 20;
		simpleTitle.setLayoutData(simpleTitleLData);
		simpleTitle.setText( decodedStrings[31] );
		simpleTitle.setData( decodedStrings[29], decodedStrings[34] );
		
		// simple permissions
		for ( int i=0; i<7; i++ ) {
			Button button = new Button( permissionComposite, SWT.CHECK );
			button.setText( PermissionUtil.permissionLabel( PermissionLookup.SimplePermission.values()[i] ) );
			button.setImage( PermissionUtil.permissionIcon( PermissionLookup.SimplePermission.values()[i] ) );
			button.setData( decodedStrings[30], PermissionLookup.SimplePermission.values()[i] );
			this.permissionButtons[ i ] = button;
			button.addSelectionListener( new PermissionButtonListener(this, button) );
		}
		
		Label specialTitle = new Label( permissionComposite, SWT.NONE );
		GridData specialTitleLData = new GridData(GridData.FILL_HORIZONTAL);
		specialTitleLData.horizontalSpan = 2;
		specialTitleLData.verticalIndent = 20;
		specialTitleLData.heightHint = 30;
		specialTitle.setLayoutData(specialTitleLData);
		specialTitle.setText( decodedStrings[4] );
		specialTitle.setData( decodedStrings[16], decodedStrings[0]);
		
		// special permissions
		for ( int i=0; i<13; i++ ) {
			Button button = new Button( permissionComposite, SWT.CHECK );
			button.setText( PermissionUtil.specialLabel( i, false, null ) );
			button.setImage( PermissionUtil.specialIcon( i, false, true ) );
			button.setSelection( PermissionLookup.isSet( aclItem.getDomainId(), i) );
			button.setData( decodedStrings[27], Integer.valueOf(i) );
			this.permissionButtons[ i+7 ] = button;
			button.addSelectionListener( new SelectAllGroupsListener(this) );
		}
		
		Label extraTitle = new Label( permissionComposite, SWT.NONE );
		GridData extraTitleLData = new GridData(GridData.FILL_HORIZONTAL);
		extraTitleLData.horizontalSpan = 2;
		extraTitleLData.verticalIndent = 5;
		extraTitleLData.heightHint = 20;
		extraTitle.setLayoutData(extraTitleLData);
		extraTitle.setText( decodedStrings[26] );
		extraTitle.setData( decodedStrings[21], decodedStrings[8] );
		
		inheritanceButton = new Button( permissionComposite, SWT.CHECK );		
		inheritanceButton.setText( decodedStrings[2] );
		inheritanceButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		deleteButton = new Button( permissionComposite, SWT.CHECK );		
		deleteButton.setText( decodedStrings[7] );
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		ownerButton = new Button( permissionComposite, SWT.CHECK );		
		ownerButton.setText( decodedStrings[9] );
		ownerButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		modifyButton = new Button( permissionComposite, SWT.CHECK );		
		modifyButton.setText( decodedStrings[17] );
		modifyButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		
		browseButton = new Button( composite, SWT.CHECK );
		browseButton.setText( decodedStrings[6] );
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		GridData browseButtonLData = new GridData(GridData.FILL_HORIZONTAL);
		browseButtonLData.horizontalSpan = 2;
		browseButtonLData.horizontalIndent = 5;
		browseButton.setLayoutData(browseButtonLData);
		browseButton.addSelectionListener( new SyncPermissionListener(this) );

		// put values into fields here
		sidLabel.setText( aclItem.resolveMember( false ).getDisplayName(true) );
		filenameLabel.setText( aclItem.getFileInfo().getName() );
		// Each branch matches one read, write and execute combination to a combo position, and
		// with layoutFlag 0 the first match leaves the block. For example, read and execute
		// allowed with write denied selects position 5. No match reaches the error log with the
		// item's text.
		selection: {
			if ( !aclItem.isReadAllowed() && !aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 0 );
				if ( layoutFlag==0 ) break selection;
			}
			// Position 1 is read and write without execute; the fixed order of the later branches
			// gives 2 read only, 3 write only, 4 all three, 5 read and execute, and 6 write and
			// execute.
			if ( aclItem.isReadAllowed() && aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 1 );
				if ( layoutFlag==0 ) break selection;
			}
			if ( aclItem.isReadAllowed() && !aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 2 );
				if ( layoutFlag==0 ) break selection;
			}
			if ( !aclItem.isReadAllowed() && aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 3 );
				if ( layoutFlag==0 ) break selection;
			}
			if ( aclItem.isReadAllowed() && aclItem.isWriteAllowed() && aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 4 );
				if ( layoutFlag==0 ) break selection;
			}
			if ( aclItem.isReadAllowed() && !aclItem.isWriteAllowed() && aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 5 );
				if ( layoutFlag==0 ) break selection;
			}
			if ( !aclItem.isReadAllowed() && aclItem.isWriteAllowed() && aclItem.isExecuteAllowed() ) {
				permissionCombo.select( 6 );
				if ( layoutFlag==0 ) break selection;
			}
			logger.error( new StringBuilder(decodedStrings[18]).append(aclItem.toString()).toString() );
		}
		// Only directories can change the access level; for files the loaded selection is shown
		// but locked.
		permissionCombo.setEnabled( aclItem.getFileInfo().isDirectory() );

		// Allow and deny are exact opposites of isBlocked, so exactly one radio starts selected.
		allowButton.setSelection( ! aclItem.isBlocked() );
		denyButton.setSelection( aclItem.isBlocked() );
		inheritanceButton.setSelection( aclItem.isInheritable() );
		deleteButton.setSelection( aclItem.isRestricted() );
		ownerButton.setSelection( aclItem.isAuditable() );
		modifyButton.setSelection( aclItem.isHidden() );
		browseButton.setSelection( aclItem.isDeleteAllowed() );
		browseButton.setEnabled( aclItem.getFileInfo().isDirectory() );

		// These synthetic Selection events run the listeners as if the user had clicked, before
		// the shared-item block disables the inputs. The special button in slot 8 is special index
		// 1.
		this.permissionButtons[8].notifyListeners(SWT.Selection, new Event());
		permissionCombo.notifyListeners(SWT.Selection, new Event());

		// This runs after every value has been loaded and after the synthetic events, so a shared
		// item keeps its loaded state but cannot be edited.
		if ( aclItem.isShared() ) {
			// all inputs are disabled
			permissionCombo.setEnabled( false );
			allowButton.setEnabled( false );
			denyButton.setEnabled( false );
			inheritanceButton.setEnabled( false );
			deleteButton.setEnabled( false );
			ownerButton.setEnabled( false );
			modifyButton.setEnabled( false );
			browseButton.setEnabled( false );
			// The loop relies on all 20 slots being filled by the two button loops above.
			for ( Button button:this.permissionButtons ) {
				button.setEnabled( false );
			}
		}
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Apply is the default button. It is disabled for shared items, so that item is never
		// written back from this dialog.
		Button applyButton = createButton( parent, APPLY_BUTTON_ID, decodedStrings[37], true  );
		applyButton.setEnabled( ! aclItem.isShared() );
		// Cancel reaches buttonPressed with Window.CANCEL, which skips the write-back and only
		// sets the return code and closes.
		createButton(parent, Window.CANCEL, decodedStrings[36], false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The write-back happens only for the OK and Apply ids. Every other id leaves the AclItem
		// exactly as it was loaded.
		if ( (buttonId==OK_BUTTON_ID) || (buttonId==APPLY_BUTTON_ID) ) {
			aclItem.setBlocked( denyButton.getSelection() );
			List<Integer> indexes = new ArrayList<Integer>();
			// Slot i maps to special index i minus 7. For example, checked slots 7 and 9 give the
			// indexes 0 and 2, which toMask turns into the new domain id.
			for ( int i=7; i<20; i++ ) {
				if ( this.permissionButtons[i].getSelection() ) {
					indexes.add( Integer.valueOf(i-7) );
				}
			}
			aclItem.setDomainId( PermissionLookup.toMask( indexes ) );

			// The inverse of the loading branches: position 5 sets read and execute and clears
			// write, and position 0 clears all three. A selection index of -1 clears all three as
			// well.
			int i = permissionCombo.getSelectionIndex();
			aclItem.setReadAllowed( i==1 || i==2 || i==4 || i==5 );
			aclItem.setWriteAllowed( i==1 || i==3 || i==4 || i==6 );
			aclItem.setExecuteAllowed( i==4 || i==5 || i==6 );
			// The directory-only check counts only when the access level is not position 0, so the
			// no-access choice always clears this flag.
			aclItem.setDeleteAllowed( browseButton.getSelection() && (i!=0) );
			
			aclItem.setInheritable( inheritanceButton.getSelection() );
			aclItem.setRestricted( deleteButton.getSelection() );
			aclItem.setAuditable( ownerButton.getSelection() );
			aclItem.setHidden( modifyButton.getSelection() );
		}
		// This sets the return code and closes the dialog directly, without calling the base class
		// handler.
		setReturnCode(buttonId);
		close();
	}

	/**
	 * @return the aclItem
	 */
	public AclItem getAclItem() {
		return aclItem;
	}

	/**
	 * @param aclItem the aclItem to set
	 */
	public void setAclItem(AclItem aclItem) {
		this.aclItem = aclItem;
	}
	
	private static final char[] OBF = "$n=5e".toCharArray();
	// constant strings
	private static final String[] decodedStrings = new String[]{
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
	};
	/**
	 * Converts the input to a fresh char array; a one-character input is XORed once with a fixed
	 * char before xorDecode applies the key.
	 */
	private static char[] toCharBuffer(String s) { char[] cb = s.toCharArray(); if (cb.length==1) cb[0] ^= 'e'; return cb; }
	/**
	 * XORs each char in place with the key char at i modulo the key length, so a five-char key
	 * wraps back to its first char at index 5, and returns the interned string.
	 */
	private static String xorDecode(char[] cb) {
		for (int i = 0, sz = cb.length; i < sz; i++) {
			cb[i] ^= ( OBF[ i % OBF.length ] );
		}
		return (new String(cb)).intern();
	}	
}
