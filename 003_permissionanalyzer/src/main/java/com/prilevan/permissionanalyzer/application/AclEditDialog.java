/*
 * Shows one ACL entry in a dialog and writes the user's edits back into the same AclItem.
 * configureShell sizes the window, then createDialogArea builds labels for trustee and owner, an
 * access combo for inheritance scope, allow/deny radios, 20 permission check boxes and four flag
 * boxes, fills them from the item and fires synthetic selection events at their listeners.
 * buttonPressed copies the control state back into the item on OK or save and closes. A trial lock
 * on the item adds a banner and disables every input. All visible text comes from the LABELS
 * table, built once when the class loads.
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

// Dialog for viewing and editing a single ACL entry.
public class AclEditDialog extends BaseInfoDialog {

	private static final Logger LOG = LoggerFactory
			.getLogger(AclEditDialog.class.getName());
	/**
	 * The entry being shown and edited; buttonPressed writes into this same object rather than a
	 * copy. It must be non-null before the shell is configured, because configureShell reads it.
	 */
	AclItem aclItem;
	/**
	 * Package-private, like permissionButtons and browseButton, so the listener classes that
	 * receive this dialog can reach these controls.
	 */
	Combo accessCombo;
	private Button allowButton;
	private Button denyButton;
	/**
	 * Slots 0 to 6 hold the basic permission boxes and slots 7 to 19 the special ones, so special
	 * index i lives at slot i + 7. The trial-lock loop walks every slot, so all 20 must be filled
	 * before it runs.
	 */
	Button[] permissionButtons = new Button[20];

	// Other buttons
	private Button propagateButton;
	private Button inheritButton;
	private Button auditButton;
	private Button ownerButton;
	Button browseButton;

	// Dialog return codes
	public static final int ACTION_APPLY = 5;
	/**
	 * buttonPressed treats this code and ACTION_OK alike as commit actions; any other id closes
	 * without touching aclItem.
	 */
	public static final int ACTION_SAVE = 6;
	public static final int ACTION_OK = 7;
	/**
	 * Each entry is produced at class initialisation by toKeyChars then decodeString and is read
	 * only by position (LABELS[37] is the window title, for example). Indices up to 37 are used,
	 * so the array must keep 38 entries in this order.
	 */
	private static final String[] LABELS = {
		decodeString(toKeyChars("")), //0
		decodeString(toKeyChars("")), //1
		decodeString(toKeyChars("")), //2
		decodeString(toKeyChars("")), //3
		decodeString(toKeyChars("")), //4
		decodeString(toKeyChars("")), //5
		decodeString(toKeyChars("")), //6
		decodeString(toKeyChars("")), //7
		decodeString(toKeyChars("")), //8
		decodeString(toKeyChars("")), //9
		decodeString(toKeyChars("")), //10
		decodeString(toKeyChars("")), //11
		decodeString(toKeyChars("")), //12
		decodeString(toKeyChars("")), //13
		decodeString(toKeyChars("")), //14
		decodeString(toKeyChars("")), //15
		decodeString(toKeyChars("")), //16
		decodeString(toKeyChars("")), //17
		decodeString(toKeyChars("")), //18
		decodeString(toKeyChars("")), //19
		decodeString(toKeyChars("")), //20
		decodeString(toKeyChars("")), //21 
		decodeString(toKeyChars("")), //22
		decodeString(toKeyChars("")), //23
		decodeString(toKeyChars("")), //24
		decodeString(toKeyChars("")), //25
		decodeString(toKeyChars("")), //26
		decodeString(toKeyChars("")), //27
		decodeString(toKeyChars("")), //28
		decodeString(toKeyChars("")), //29
		decodeString(toKeyChars("")), //30
		decodeString(toKeyChars("")), //31
		decodeString(toKeyChars("")), //32
		decodeString(toKeyChars("")), //33
		decodeString(toKeyChars("")), //34
		decodeString(toKeyChars("")), //35
		decodeString(toKeyChars("")), //36
		decodeString(toKeyChars(""))  //37
	};

	/**
	 * Constructor
	 * @param parent Shell
	 * @param aclItem AclItem
	 */
	public AclEditDialog(Shell parent, AclItem aclItem) {
		// Only stores the item; no controls exist until the dialog is created.
		super(parent);
		this.aclItem = aclItem;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A trial-locked item gets 880 pixels of height instead of 840 unless compactMode is set;
		// the extra 40 matches the banner's heightHint in createDialogArea.
		shell.setText(LABELS[37]);

		if (aclItem.isTrialLocked()) {
			shell.setSize(620, 880);

			if (compactMode) {
				shell.setSize(620, 840);
			}
		} else {
			shell.setSize(620, 840);
		}
		shell.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
	}

	protected Control createDialogArea(Composite parent) {
		// Captures compactMode on entry, because the field may be flipped at the end of this
		// method and every check in between must see one value.
		boolean compact = compactMode;
		Composite info = (Composite) super.createInfoArea(parent, LABELS[20], ImageCache
				.getInstance().getImage(ImageKey.ACL_48X48));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 15;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 10;
		info.setLayout(layout);

		// Trial warning
		if (aclItem.isTrialLocked()) {
			Composite warning = new Composite(info, SWT.NONE);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			data.heightHint = 40;
			warning.setLayoutData(data);
			warning.setLayout(new GridLayout(1, false));
			warning.setBackground(ColorManager.getInstance().getColor(
					ColorKey.TRIAL_BANNER));

			Label warningLbl = new Label(warning, SWT.NONE);
			warningLbl.setText(LABELS[11]);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalIndent = 5;
			data.verticalAlignment = SWT.CENTER;
			data.grabExcessVerticalSpace = true;
			warningLbl.setLayoutData(data);
			// Attaches a keyed value to the banner label for code that reads widget data later;
			// key and value are both LABELS entries.
			warningLbl.setData(LABELS[27], LABELS[12]);
		}

		// Trustee
		Label trusteeLbl = new Label(info, SWT.NONE);
		trusteeLbl.setText(LABELS[28]);
		Label trusteeText = new Label(info, SWT.NONE);

		// Owner
		Label ownerLbl = new Label(info, SWT.NONE);
		ownerLbl.setText(LABELS[23]);
		Label ownerText = new Label(info, SWT.NONE);

		// Access
		Label accessLbl = new Label(info, SWT.NONE);
		accessLbl.setText(LABELS[14]);
		accessCombo = new Combo(info, SWT.BORDER | SWT.READ_ONLY);
		// Containers list LABELS[2] first, adding LABELS[17] as well in compact mode;
		// non-containers list only LABELS[17]. The six entries that follow are common, and
		// buttonPressed maps the selected index to flags by position, so the order matters.
		if (aclItem.getTarget().isContainer()) {
			accessCombo.add(LABELS[2]);
			if (compact) {
				accessCombo.add(LABELS[17]);
			}
		} else {
			accessCombo.add(LABELS[17]);
		}
		accessCombo.add(LABELS[30]);
		accessCombo.add(LABELS[13]);
		accessCombo.add(LABELS[21]);
		accessCombo.add(LABELS[29]);
		accessCombo.add(LABELS[5]);
		accessCombo.add(LABELS[3]);
		accessCombo.addSelectionListener(new AccessComboListener(this));

		// Allow/Deny
		Label allowDenyLbl = new Label(info, SWT.NONE);
		allowDenyLbl.setText(LABELS[22]);
		Composite ad = new Composite(info, SWT.NONE);
		ad.setLayout(new GridLayout(2, false));
		ad.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		allowButton = new Button(ad, SWT.RADIO);
		allowButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.ALLOW_20X20));
		allowButton.setText(LABELS[9]);
		denyButton = new Button(ad, SWT.RADIO);
		denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_20X20));
		denyButton.setText(LABELS[34]);

		// Permissions table
		Composite tab1Composite = new Composite(info, SWT.NONE);
		GridLayout permLayout = new GridLayout(2, false);
		permLayout.horizontalSpacing = 20;
		permLayout.verticalSpacing = 5;
		tab1Composite.setLayout(permLayout);
		GridData permLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		permLayoutData.horizontalSpan = 2;
		tab1Composite.setLayoutData(permLayoutData);
		Label basicLbl = new Label(tab1Composite, SWT.NONE);
		GridData basicLblData = new GridData(GridData.FILL_HORIZONTAL);
		basicLblData.horizontalSpan = 2;
		basicLblData.verticalIndent = 5;
		basicLblData.heightHint = 20;
		basicLbl.setLayoutData(basicLblData);
		basicLbl.setText(LABELS[1]);
		basicLbl.setData(LABELS[16], LABELS[33]);

		// Basic permissions occupy the first 7 slots
		Button perm;
		PermissionLookup.SimplePermission[] simplePermissions = PermissionLookup.SimplePermission.values();
		// Assumes SimplePermission has at least 7 values; each box stores its enum constant as
		// widget data under LABELS[26].
		for (int i = 0; i < 7; i++) {
			PermissionLookup.SimplePermission entry = simplePermissions[i];

			perm = new Button(tab1Composite, SWT.CHECK);
			perm.setText(PermissionDisplay.permissionLabel(entry));
			perm.setImage(PermissionDisplay.permissionIcon(entry));
			perm.setData(LABELS[26], entry);
			this.permissionButtons[i] = perm;
			perm.addSelectionListener(new PermissionToggleListener(this, perm));
		}

		// Special permissions
		Label specialLbl = new Label(tab1Composite, SWT.NONE);
		GridData specialLblData = new GridData(GridData.FILL_HORIZONTAL);
		specialLblData.horizontalSpan = 2;
		specialLblData.verticalIndent = 20;
		specialLblData.heightHint = 30;
		specialLbl.setLayoutData(specialLblData);
		specialLbl.setText(LABELS[7]);
		specialLbl.setData(LABELS[18], LABELS[15]);
		// The 13 special boxes are checked from the item's access mask, and each stores its index
		// 0 to 12 as widget data under LABELS[10].
		for (int i = 0; i < 13; i++) {
			perm = new Button(tab1Composite, SWT.CHECK);
			perm.setText(PermissionDisplay.specialPermissionLabel(i, false, null));
			perm.setImage(PermissionDisplay.specialPermissionImage(i,
					false, true));
			// hasSpecialPermission tests index i against the mask.
			perm.setSelection(PermissionLookup.hasSpecialPermission(aclItem.getAccessMask(), i));
			perm.setData(LABELS[10], i);
			this.permissionButtons[i + 7] = perm;
			perm.addSelectionListener(new PermissionButtonListener(this));
		}

		// Other
		Label otherLbl = new Label(tab1Composite, SWT.NONE);
		GridData otherLblData = new GridData(GridData.FILL_HORIZONTAL);
		otherLblData.horizontalSpan = 2;
		otherLblData.verticalIndent = 5;
		otherLblData.heightHint = 20;
		otherLbl.setLayoutData(otherLblData);
		otherLbl.setText(LABELS[31]);
		otherLbl.setData(LABELS[24], LABELS[25]);
		propagateButton = new Button(tab1Composite, SWT.CHECK);
		propagateButton.setText(LABELS[19]);
		propagateButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		auditButton = new Button(tab1Composite, SWT.CHECK);
		auditButton.setText(LABELS[32]);
		auditButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		inheritButton = new Button(tab1Composite, SWT.CHECK);
		inheritButton.setText(LABELS[0]);
		inheritButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));
		ownerButton = new Button(tab1Composite, SWT.CHECK);
		ownerButton.setText(LABELS[8]);
		ownerButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.PERM_READ_ACL_16X16));

		// Browse Access
		browseButton = new Button(info, SWT.CHECK);
		browseButton.setText(LABELS[4]);
		browseButton.setImage(ImageCache.getInstance().getImage(
				ImageKey.BROWSE_16X16));
		GridData bbData = new GridData(GridData.FILL_HORIZONTAL);
		bbData.horizontalSpan = 2;
		bbData.horizontalIndent = 5;
		browseButton.setLayoutData(bbData);
		browseButton.addSelectionListener(new BrowseButtonListener2(this));

		// Populate controls
		ownerText.setText(aclItem.getPrincipal(false).getDisplayName(true));
		trusteeText.setText(aclItem.getTarget().getName());
		// Map the inheritance flags to a combo entry; unmatched combinations are logged
		selection: {
			if (!aclItem.isObjectInherit() && !aclItem.isContainerInherit()
					&& !aclItem.isInheritOnly()) {
				accessCombo.select(0);
				if (!compact) {
					break selection;
				}
			}
			if (aclItem.isObjectInherit() && aclItem.isContainerInherit()
					&& !aclItem.isInheritOnly()) {
				accessCombo.select(1);
				if (!compact) {
					break selection;
				}
			}
			if (aclItem.isObjectInherit() && !aclItem.isContainerInherit()
					&& !aclItem.isInheritOnly()) {
				accessCombo.select(2);
				if (!compact) {
					break selection;
				}
			}
			if (!aclItem.isObjectInherit() && aclItem.isContainerInherit()
					&& !aclItem.isInheritOnly()) {
				accessCombo.select(3);
				if (!compact) {
					break selection;
				}
			}
			if (aclItem.isObjectInherit() && aclItem.isContainerInherit()
					&& aclItem.isInheritOnly()) {
				accessCombo.select(4);
				if (!compact) {
					break selection;
				}
			}
			if (aclItem.isObjectInherit() && !aclItem.isContainerInherit()
					&& aclItem.isInheritOnly()) {
				accessCombo.select(5);
				if (!compact) {
					break selection;
				}
			}
			if (!aclItem.isObjectInherit() && aclItem.isContainerInherit()
					&& aclItem.isInheritOnly()) {
				accessCombo.select(6);
				if (!compact) {
					break selection;
				}
			}
			LOG.error(LABELS[6] + aclItem.toString());
		}
		// Scope and browse access can only be edited on containers.
		accessCombo.setEnabled(aclItem.getTarget().isContainer());
		allowButton.setSelection(!aclItem.isDeny());
		denyButton.setSelection(aclItem.isDeny());
		propagateButton.setSelection(aclItem.isPropagate());
		auditButton.setSelection(aclItem.isAudit());
		inheritButton.setSelection(aclItem.isInherit());
		ownerButton.setSelection(aclItem.isOwner());
		browseButton.setSelection(aclItem.isBrowseAccess());
		browseButton.setEnabled(aclItem.getTarget().isContainer());
		// Synthetic selection events make the listeners on special box slot 8 and on the combo run
		// once against the freshly loaded state, as though the user had clicked.
		this.permissionButtons[8].notifyListeners(SWT.Selection, new Event());
		accessCombo.notifyListeners(SWT.Selection, new Event());

		// Trial mode: everything is read-only
		if (aclItem.isTrialLocked()) {
			// Runs after the listener notifications, so no listener can re-enable these controls.
			accessCombo.setEnabled(false);
			allowButton.setEnabled(false);
			denyButton.setEnabled(false);
			propagateButton.setEnabled(false);
			auditButton.setEnabled(false);
			inheritButton.setEnabled(false);
			ownerButton.setEnabled(false);
			browseButton.setEnabled(false);
			for (Button button : permissionButtons) {
				button.setEnabled(false);
			}
		}

		// Flips the shared compactMode after the dialog is built, so later configureShell or
		// createDialogArea calls see the opposite value.
		if (DBObject.compactToggle) {
			compactMode = !compact;
		}
		return info;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The default button uses ACTION_OK, which buttonPressed handles as a commit; it is
		// disabled under a trial lock, leaving Cancel as the only way out through the button bar.
		Button applyButton = createButton(parent, ACTION_OK, LABELS[36],
				true);
		applyButton.setEnabled(!aclItem.isTrialLocked());
		createButton(parent, IDialogConstants.CANCEL_ID, LABELS[35], false);
	}

	/**
	 * Process button actions and set information in the ACL.
	 * 
	 * @param buttonId Button ID
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel and any other id skip this block, so the item is left exactly as it was passed
		// in.
		if (buttonId == ACTION_SAVE || buttonId == ACTION_OK) {
			aclItem.setDeny(denyButton.getSelection());
			List<Integer> specialList = new ArrayList<Integer>();
			// Turns checked special boxes back into indices by subtracting 7; with slots 7 and 9
			// checked the list is [0, 2], which toMask turns into the new mask, replacing the old
			// one.
			for (int i = 7; i < 20; i++) {
				if (permissionButtons[i].getSelection()) {
					specialList.add(i - 7);
				}
			}
			aclItem.setAccessMask(PermissionLookup.toMask(specialList));
			int index = accessCombo.getSelectionIndex();
			// Inverts the mapping used when loading: index 1 gives object and container inherit, 2
			// object only, 3 container only, 4 to 6 the same three combinations with inherit-only,
			// and 0 none of them. Index 5, for example, sets object inherit and inherit-only.
			aclItem.setObjectInherit(index == 1 || index == 2 || index == 4
					|| index == 5);
			aclItem.setContainerInherit(index == 1 || index == 3 || index == 4
					|| index == 6);
			aclItem.setInheritOnly(index == 4 || index == 5 || index == 6);
			// Browse access is stored only when the scope is not index 0, even if the box is
			// checked.
			aclItem.setBrowseAccess(browseButton.getSelection()
					&& index != 0);
			aclItem.setPropagate(propagateButton.getSelection());
			aclItem.setAudit(auditButton.getSelection());
			aclItem.setInherit(inheritButton.getSelection());
			aclItem.setOwner(ownerButton.getSelection());
		}
		// The return code is set for every button so the caller can tell commit from cancel after
		// close.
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
	 * @param aclItem
	 *            the aclItem to set
	 */
	public void setAclItem(AclItem aclItem) {
		// Replacing the item after the controls exist does not refresh them, but buttonPressed
		// will write into the new item.
		this.aclItem = aclItem;
	}

	/**
	 * Flips bit 0x10 of the character when the input is exactly one character long; for that
	 * single character the net key at position 0 becomes 124 ^ 16 = 108. Longer and empty inputs
	 * pass through unchanged.
	 */
	private static char[] toKeyChars(String input) {
		char[] keyChars = input.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] = (char) ((int) keyChars[0] ^ 0x10);
		}
		return keyChars;
	}

	private static String decodeString(char[] keyChars) {
		// XORs each character in place with a key chosen by its position modulo 5 (124, 11, 110,
		// 68, 16), so positions 0 and 5 share a key. Applying the same XOR again gives back the
		// input, and the result is interned.
		for(int i = 0, len = keyChars.length; i < len; i++) {
			switch(i % 5) {
				case 0: keyChars[i] = (char) ((int) keyChars[i] ^ 124);
					break;
				case 1: keyChars[i] = (char) ((int) keyChars[i] ^ 11);
					break;
				case 2: keyChars[i] = (char) ((int) keyChars[i] ^ 110);
					break;
				case 3: keyChars[i] = (char) ((int) keyChars[i] ^ 68);
					break;
				default: keyChars[i] = (char) ((int) keyChars[i] ^ 16);
					break;
			}
		}
		return new String(keyChars).intern();
	}
}
