/*
 * Edits one AclItem in place through a header dialog. createDialogArea builds the controls and
 * loads them from the item, and buttonPressed writes the selections back into the same item when a
 * confirm id is pressed. The access combo index encodes read/write/execute combinations, the 13
 * special checkboxes map to the domain id through PermissionLookup, and the advanced checkboxes
 * map one to one to item flags. Shared items get a banner and disabled controls. The static
 * HeaderDialogBase.compactMode changes shell height, combo contents and access matching, and this
 * dialog increments it when DBObject.state is nonzero.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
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

/**
 * Dialog that allows the user to select permissions. Basic and advanced
 * permissions are shown as selectable options.
 */
public class PermissionSelectionDialog extends HeaderDialogBase {

	private static final Logger log = LoggerFactory
			.getLogger(PermissionSelectionDialog.class.getName());
	/**
	 * These ids are passed to createButton. Only YES_BUTTON_ID is created here, and buttonPressed
	 * treats OK_BUTTON_ID and YES_BUTTON_ID alike.
	 */
	public static final int CUSTOM_BUTTON_ID = 5;
	public static final int OK_BUTTON_ID = 6;
	public static final int YES_BUTTON_ID = 7;
	/**
	 * Filled once at class load through toXorChars and decryptString. The code refers to its
	 * indexes directly for titles, labels, combo entries and setData keys, so reordering the array
	 * changes every text that uses them.
	 */
	private static final String[] encryptedStrings;
	static {
		encryptedStrings = new String[] {
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")) };
	}

	/**
	 * Slots 0 to 6 hold the simple-permission checkboxes and slots 7 to 19 the 13 special ones.
	 * buttonPressed turns slot i back into special index i - 7, so this split must match the two
	 * creation loops.
	 */
	Button[] permissionButtons = new Button[20];
	private Button allowButton;
	private Button denyButton;
	/**
	 * Edited in place: buttonPressed writes the chosen flags straight into this object, so the
	 * caller sees the result through its own reference or through getAclItem.
	 */
	AclItem aclItem;
	Combo accessCombo;
	private Button inheritButton;
	private Button denyInheritedButton;
	private Button ownerButton;
	private Button ownerDenyButton;
	Button browseButton;

	public PermissionSelectionDialog(Shell parentShell, AclItem aclItem) {
		super(parentShell);
		this.aclItem = aclItem;
	}

	@Override
	protected void configureShell(Shell shell) {
		// set the title bar text and the dialog image
		super.configureShell(shell);
		shell.setText(encryptedStrings[2]);
		// Shared items get 40 extra pixels of height for the banner row unless compactMode is
		// nonzero. JFace calls configureShell before createDialogArea, so a compactMode change
		// made there only affects later dialogs.
		if (aclItem.isShared()) {
			shell.setSize(620, 880);

			if (HeaderDialogBase.compactMode != 0) {
				shell.setSize(620, 840);
			}
		} else {
			shell.setSize(620, 840);
		}

		Image image = ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16);
		shell.setImage(image);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Local copy of the static value as it stood when this method began; the combo entries and
		// the access matching read it, and it is written back incremented at the end.
		int compactMode = HeaderDialogBase.compactMode;
		Composite composite = (Composite) super.createHeader(parent,
				encryptedStrings[20],
				ImageCache.getInstance().getImage(ImageKey.ACL_48X48));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 15;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		// indicate if trial mode
		if (aclItem.isShared()) {
			// The full-width, 40-pixel banner in the TRIAL_BANNER color sits above the form. The
			// same isShared condition later disables every control, and createButtonsForButtonBar
			// disables the confirm button.
			Composite banner = new Composite(composite, SWT.NONE);
			GridData bannerLayoutData = new GridData(GridData.FILL_HORIZONTAL);
			bannerLayoutData.horizontalSpan = 2;
			bannerLayoutData.heightHint = 40;
			banner.setLayoutData(bannerLayoutData);
			banner.setLayout(new GridLayout(1, false));
			banner.setBackground(ColorManager.getInstance().getColor(
					ColorKey.TRIAL_BANNER));
			Label bannerText = new Label(banner, SWT.NONE);
			bannerText.setText(encryptedStrings[23]);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			layoutData.horizontalIndent = 5;
			layoutData.verticalAlignment = SWT.CENTER;
			layoutData.grabExcessVerticalSpace = true;
			bannerText.setLayoutData(layoutData);
			bannerText.setData(encryptedStrings[18],
					encryptedStrings[25]);
		}

		new Label(composite, SWT.NONE).setText(encryptedStrings[31]);
		Label fileTextLabel = new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE).setText(encryptedStrings[10]);
		Label memberTextLabel = new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE).setText(encryptedStrings[34]);
		accessCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// The combo order defines the index meaning that buttonPressed decodes. With compactMode 0
		// there are seven entries: 0 for no access, then read+write, read, write, all three,
		// read+execute and write+execute. For an editable file with nonzero compactMode, an extra
		// entry is inserted at index 1.
		if (aclItem.getFileInfo().isEditable()) {
			accessCombo.add(encryptedStrings[9]);
			if (compactMode != 0) {
				accessCombo.add(encryptedStrings[35]);
			}
		} else {
			accessCombo.add(encryptedStrings[35]);
		}
		accessCombo.add(encryptedStrings[6]);
		accessCombo.add(encryptedStrings[15]);
		accessCombo.add(encryptedStrings[17]);
		accessCombo.add(encryptedStrings[21]);
		accessCombo.add(encryptedStrings[26]);
		accessCombo.add(encryptedStrings[29]);
		accessCombo.addSelectionListener(new PermissionComboListener(this));
		new Label(composite, SWT.NONE).setText(encryptedStrings[22]);
		Composite allowDenyComposite = new Composite(composite, SWT.NONE);
		allowDenyComposite.setLayout(new GridLayout(2, false));
		allowDenyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Both radio buttons share one parent composite, so SWT keeps at most one of them
		// selected; the deny choice becomes the item's blocked flag.
		allowButton = new Button(allowDenyComposite, SWT.RADIO);
		allowButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.ALLOW_20X20));
		allowButton.setText(encryptedStrings[11]);
		denyButton = new Button(allowDenyComposite, SWT.RADIO);
		denyButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.DENY_20X20));
		denyButton.setText(encryptedStrings[3]);
		Composite permissionComposite = new Composite(composite, SWT.NONE);
		GridLayout layout2 = new GridLayout(2, false);
		layout2.horizontalSpacing = 20;
		layout2.verticalSpacing = 5;
		permissionComposite.setLayout(layout2);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		permissionComposite.setLayoutData(layoutData);
		Label simplePermissionHeader = new Label(permissionComposite, SWT.NONE);
		GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData2.horizontalSpan = 2;
		layoutData2.verticalIndent = 5;
		layoutData2.heightHint = 20;
		simplePermissionHeader.setLayoutData(layoutData2);
		simplePermissionHeader.setText(encryptedStrings[36]);
		simplePermissionHeader.setData(encryptedStrings[27],
				encryptedStrings[4]);

		// simple permissions
		for (int i = 0; i < 7; i++) {
			// These checkboxes follow the order of the first seven SimplePermission constants, and
			// each stores its constant as widget data; their checked state is not loaded from
			// aclItem here.
			Button permissionButton = new Button(permissionComposite, SWT.CHECK);
			permissionButton
					.setText(PermissionDisplay
							.describePermission(PermissionLookup.SimplePermission
									.values()[i]));
			permissionButton
					.setImage(PermissionDisplay
							.permissionIcon(PermissionLookup.SimplePermission
									.values()[i]));
			permissionButton.setData(encryptedStrings[12],
					PermissionLookup.SimplePermission.values()[i]);
			permissionButtons[i] = permissionButton;
			SelectionListener selectionListener = new PermissionToggleListener(
					this, permissionButton);
			permissionButton.addSelectionListener(selectionListener);
		}

		// special permissions
		Label specialPermissionHeader = new Label(permissionComposite, SWT.NONE);
		GridData layoutData5 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData5.horizontalSpan = 2;
		layoutData5.verticalIndent = 20;
		layoutData5.heightHint = 30;
		specialPermissionHeader.setLayoutData(layoutData5);
		specialPermissionHeader.setText(encryptedStrings[5]);
		specialPermissionHeader.setData(encryptedStrings[7],
				encryptedStrings[24]);

		// The 13 special checkboxes are checked from the item's domain id through containsSpecial
		// and store their index as data; buttonPressed turns the checked indexes back into a
		// domain id with toBitmask.
		for (int i = 0; i < 13; i++) {
			Button permissionButton = new Button(permissionComposite, SWT.CHECK);
			permissionButton.setText(PermissionDisplay.describeSpecial(i, false,
					null));
			permissionButton.setImage(PermissionDisplay.specialIcon(i, false,
					true));
			permissionButton.setSelection(PermissionLookup.containsSpecial(
					aclItem.getDomainId(), i));
			permissionButton.setData(encryptedStrings[16], i);
			permissionButtons[i + 7] = permissionButton;
			SelectionListener selectionListener = new GroupSelectionListener(
					this);
			permissionButton.addSelectionListener(selectionListener);
		}

		// advanced permissions
		Label advancedPermissionHeader = new Label(permissionComposite, SWT.NONE);
		GridData layoutData6 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData6.horizontalSpan = 2;
		layoutData6.verticalIndent = 5;
		layoutData6.heightHint = 20;
		advancedPermissionHeader.setLayoutData(layoutData6);
		advancedPermissionHeader.setText(encryptedStrings[32]);
		advancedPermissionHeader.setData(encryptedStrings[8],
				encryptedStrings[37]);
		inheritButton = new Button(permissionComposite, SWT.CHECK);
		inheritButton.setText(encryptedStrings[33]);
		inheritButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		ownerButton = new Button(permissionComposite, SWT.CHECK);
		ownerButton.setText(encryptedStrings[30]);
		ownerButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		denyInheritedButton = new Button(permissionComposite, SWT.CHECK);
		denyInheritedButton.setText(encryptedStrings[28]);
		denyInheritedButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		ownerDenyButton = new Button(permissionComposite, SWT.CHECK);
		ownerDenyButton.setText(encryptedStrings[14]);
		ownerDenyButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		browseButton = new Button(composite, SWT.CHECK);
		browseButton.setText(encryptedStrings[13]);
		browseButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.BROWSE_16X16));
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.horizontalIndent = 5;
		browseButton.setLayoutData(layoutData);
		browseButton.addSelectionListener(new FilterSelectionListener(this));
		// Both labels were created empty earlier to take their grid cells; they are filled only
		// now that every control exists.
		memberTextLabel.setText(aclItem.resolveMember(false).getDisplayName(true));
		fileTextLabel.setText(aclItem.getFileInfo().getPath());

		// pick the combo entry matching the read/write/execute flags
		selectAccess: {
			// The seven flag tests are mutually exclusive and match the decoding in buttonPressed;
			// for example, read and execute without write selects index 5. With compactMode 0 a
			// match leaves the block. A combination that matches none, such as execute alone,
			// falls through to the error log and leaves the combo unselected.
			if ((aclItem.isReadAllowed() == false && aclItem.isWriteAllowed() == false && aclItem
					.isExecuteAllowed() == false)) {
				accessCombo.select(0);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			if ((aclItem.isReadAllowed() == true && aclItem.isWriteAllowed() == true && aclItem
					.isExecuteAllowed() == false)) {
				accessCombo.select(1);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			if (aclItem.isReadAllowed() == true && aclItem.isWriteAllowed() == false
					&& aclItem.isExecuteAllowed() == false) {
				accessCombo.select(2);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			if ((aclItem.isReadAllowed() == false && aclItem.isWriteAllowed() == true && aclItem
					.isExecuteAllowed() == false)) {
				accessCombo.select(3);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			if ((aclItem.isReadAllowed() == true && aclItem.isWriteAllowed() == true && aclItem
					.isExecuteAllowed() == true)) {
				accessCombo.select(4);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			if (aclItem.isReadAllowed() == true && aclItem.isWriteAllowed() == false
					&& aclItem.isExecuteAllowed() == true) {
				accessCombo.select(5);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			if ((aclItem.isReadAllowed() == false && aclItem.isWriteAllowed() == true && aclItem
					.isExecuteAllowed() == true)) {
				accessCombo.select(6);
				if (compactMode == 0) {
					break selectAccess;
				}
			}
			log.error(new StringBuilder(encryptedStrings[19]).append(aclItem.toString()).toString());
		}

		accessCombo.setEnabled(aclItem.getFileInfo().isEditable());
		// The advanced checkboxes mirror item flags one to one: inherit to inheritable, owner to
		// restricted, deny-inherited to auditable, owner-deny to hidden, and browse to delete
		// allowed.
		allowButton.setSelection(!aclItem.isBlocked());
		denyButton.setSelection(aclItem.isBlocked());
		inheritButton.setSelection(aclItem.isInheritable());
		ownerButton.setSelection(aclItem.isRestricted());
		denyInheritedButton.setSelection(aclItem.isAuditable());
		ownerDenyButton.setSelection(aclItem.isHidden());
		browseButton.setSelection(aclItem.isDeleteAllowed());
		browseButton.setEnabled(aclItem.getFileInfo().isEditable());
		// Synthetic Selection events run the attached listeners once against the values just
		// loaded, so anything they derive is set before the dialog shows. This only works because
		// the listeners were attached above.
		permissionButtons[8].notifyListeners(SWT.Selection, new Event());
		accessCombo.notifyListeners(SWT.Selection, new Event());

		if (aclItem.isShared()) {
			accessCombo.setEnabled(false);
			allowButton.setEnabled(false);
			denyButton.setEnabled(false);
			inheritButton.setEnabled(false);
			ownerButton.setEnabled(false);
			denyInheritedButton.setEnabled(false);
			ownerDenyButton.setEnabled(false);
			browseButton.setEnabled(false);
			for (Button permissionButton : permissionButtons) {
				permissionButton.setEnabled(false);
			}
		}

		// The static compactMode shared through HeaderDialogBase is never reset here. Each dialog
		// built while DBObject.state is nonzero raises it again, which changes shell height, combo
		// entries and access matching for later dialogs.
		if (DBObject.state != 0) {
			compactMode++;
			HeaderDialogBase.compactMode = compactMode;
		}

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		Button okButton = createButton(parent, YES_BUTTON_ID,
				encryptedStrings[0], true);
		// The confirm button uses YES_BUTTON_ID rather than the JFace OK id, so open() returns 7
		// on confirm. It is disabled for shared items so their changes cannot be saved.
		okButton.setEnabled(!aclItem.isShared());
		createButton(parent, IDialogConstants.CANCEL_ID,
				encryptedStrings[1], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only the two confirm ids copy widget state into aclItem; any other id, Cancel included,
		// leaves it untouched. The base buttonPressed is not called, so the pressed id itself
		// becomes the return code before close.
		if (buttonId == OK_BUTTON_ID || buttonId == YES_BUTTON_ID) {
			aclItem.setBlocked(denyButton.getSelection());

			// add the special permissions
			List<Integer> permissions = new ArrayList<Integer>();
			// Slot i maps to special index i - 7; for example, checked slots 7 and 9 give the list
			// [0, 2] for toBitmask.
			for (int i = 7; i < permissionButtons.length; i++) {
				Button permissionButton = permissionButtons[i];
				if (permissionButton.getSelection()) {
					permissions.add(i - 7);
				}
			}
			aclItem.setDomainId(PermissionLookup.toBitmask(permissions));

			// set up the basic permissions
			int option = accessCombo.getSelectionIndex();
			// Decodes the combo index: option 5 gives read true, write false, execute true, and
			// option 0 clears all three. An index of -1, meaning nothing is selected, also clears
			// all three.
			aclItem.setReadAllowed(option == 1 || option == 2 || option == 4
					|| option == 5);
			aclItem.setWriteAllowed(option == 1 || option == 3 || option == 4
					|| option == 6);
			aclItem.setExecuteAllowed(option == 4 || option == 5 || option == 6);
			// Delete is kept only when some access is chosen: with browse checked and option 0,
			// the stored value is false.
			boolean delete = browseButton.getSelection() && option != 0;
			aclItem.setDeleteAllowed(delete);
			aclItem.setInheritable(inheritButton.getSelection());
			aclItem.setRestricted(ownerButton.getSelection());
			aclItem.setAuditable(denyInheritedButton.getSelection());
			aclItem.setHidden(ownerDenyButton.getSelection());
		}

		setReturnCode(buttonId);
		close();
	}

    /** @return the aclItem */
    public AclItem getAclItem() {
        return aclItem;
    }

    /** @param aclItem the aclItem to set */
    public void setAclItem(AclItem aclItem) {
        // The widgets are loaded only in createDialogArea. Replacing the item after that leaves
        // the controls showing the old item, while buttonPressed writes into the new one.
        this.aclItem = aclItem;
    }

	/**
	 * Only a one-character input is changed, XORed with 0x1d; other lengths, empty included, come
	 * back as their plain char array.
	 */
	private static char[] toXorChars(String stringtoMerge) {
		char[] stringToMerge = stringtoMerge.toCharArray();
		if (stringToMerge.length == 1) {
			stringToMerge[0] ^= 0x1d;
		}
		return stringToMerge;
	}

	/**
	 * Each char is XORed in place with a key chosen by position modulo 5 (82, 89, 124, 67, 29);
	 * for example, position 8 gives 8 % 5 = 3, so key 67. The input array is reused and the result
	 * is interned.
	 */
	private static String decryptString(char[] convertedChars) {
		int length = convertedChars.length;
		char[] fixedChars = convertedChars;
		for (int alter = 0; alter < length; alter++) {
			int internalMove = alter % 5;
			char newChar = fixedChars[alter];
			int tool = 0;
			switch (internalMove) {
			case 0:
				tool = 82;
				break;
			case 1:
				tool = 89;
				break;
			case 2:
				tool = 124;
				break;
			case 3:
				tool = 67;
				break;
			default:
				tool = 29;
				break;
			}

			newChar ^= tool;
			fixedChars[alter] = newChar;
		}
		return new String(fixedChars).intern();
	}

}
