/*
 * Builds and runs an editor for one AclItem. The constructor stores the item, and configureShell
 * sizes the window. createDialogArea builds the widgets and copies the item's flags into them.
 * buttonPressed writes the widget state back into that same object when the save or OK id arrives,
 * so callers see the result through getAclItem or their own reference. The static interactive flag
 * from the base class, read on entry, changes the window height, the combo entries and how the
 * initial selection is matched. The audited flag disables every input and the OK button.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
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
 * Permission editor
 */
public class PermissionEditDialog extends ImageMessageDialog {
	private static final Logger logger = LoggerFactory.getLogger(PermissionEditDialog.class.getName());
	/**
	 * Item being edited. It is read to fill the widgets, written back on commit, and can be
	 * replaced through setAclItem.
	 */
	AclItem aclItem;
	Combo permissionCombo;
	private Button allowButton;
	private Button denyButton;
	// 7 basic permission buttons followed by 13 special permission buttons
	Button[] permissionButtons = new Button[20];
	private Button inheritedButton;
	private Button recursiveButton;
	private Button propagateButton;
	private Button ownerButton;
	Button browseButton;
	
	/**
	 * SAVE and OK both commit the edits in buttonPressed. Any other id, such as CANCEL, only sets
	 * the return code and closes.
	 */
	public static final int MODIFY_BUTTON_ID = 5;
	public static final int SAVE_BUTTON_ID = 6;
	public static final int OK_BUTTON_ID = 7;

	/**
	 * Label and key strings, each built once at class initialisation by passing an entry through
	 * toKeyChars and then decodeString. The trailing comments give the index the widget code uses.
	 */
	private static final String[] labelTexts = { //
			decodeString(toKeyChars("")) // 0
	, decodeString(toKeyChars("")) // 1
	, decodeString(toKeyChars("")) // 2
	, decodeString(toKeyChars("")) // 3
	, decodeString(toKeyChars("")) // 4
	, decodeString(toKeyChars("")) // 5
	, decodeString(toKeyChars("")) // 6
	, decodeString(toKeyChars("")) // 7
	, decodeString(toKeyChars("")) // 8
	, decodeString(toKeyChars("")) // 9
	, decodeString(toKeyChars("")) // 10
	, decodeString(toKeyChars("")) // 11
	, decodeString(toKeyChars("")) // 12
	, decodeString(toKeyChars("")) // 13
	, decodeString(toKeyChars("")) // 14
	, decodeString(toKeyChars("")) // 15
	, decodeString(toKeyChars("")) // 16
	, decodeString(toKeyChars("")) // 17
	, decodeString(toKeyChars("")) // 18
	, decodeString(toKeyChars("")) // 19
	, decodeString(toKeyChars("")) // 20
	, decodeString(toKeyChars("")) // 21
	, decodeString(toKeyChars("")) // 22
	, decodeString(toKeyChars("")) // 23
	, decodeString(toKeyChars("")) // 24
	, decodeString(toKeyChars("")) // 25
	, decodeString(toKeyChars("")) // 26
	, decodeString(toKeyChars("")) // 27
	, decodeString(toKeyChars("")) // 28
	, decodeString(toKeyChars("")) // 29
	, decodeString(toKeyChars("")) // 30
	, decodeString(toKeyChars("")) // 31
	, decodeString(toKeyChars("")) // 32
	, decodeString(toKeyChars("")) // 33
	, decodeString(toKeyChars("")) // 34
	, decodeString(toKeyChars("")) // 35
	, decodeString(toKeyChars("")) // 36
	, decodeString(toKeyChars("")) // 37
	};

	/**
	 * Stores the caller's reference rather than a copy, so changes made on commit land in the
	 * caller's object.
	 */
	public PermissionEditDialog(Shell parentShell, AclItem aclItem) {
		super(parentShell);
		this.aclItem = aclItem;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(labelTexts[0]);
		// Audited items get 880 pixels of height instead of 840, and the extra 40 matches the
		// banner row's height hint in createDialogArea. When interactive is set, the height stays
		// at 840 even for audited items.
		if (this.aclItem.isAuditedFlag()) {
			shell.setSize(620, 880);
			if (interactive)
				shell.setSize(620, 840);
		} else
			shell.setSize(620, 840);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Captures the static interactive flag before it may be flipped at the end of this method,
		// so every check below sees the value it had on entry.
		boolean aliser = interactive;
		Composite topComp = (Composite) super.createHeader(parent, labelTexts[14], ImageCache.getInstance().getImage(ImageKey.ACL_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 20;
		layout.marginTop = 15;
		layout.marginLeft = layout.marginRight = 15;
		topComp.setLayout(layout);

		// Audited items get a banner across both grid columns, 40 pixels high, coloured from the
		// TRIAL_BANNER key.
		if (aclItem.isAuditedFlag()) {
			Composite banner = new Composite(topComp, SWT.NONE);
			GridData bannerGridData = new GridData(GridData.FILL_HORIZONTAL);
			bannerGridData.horizontalSpan = 2;
			bannerGridData.heightHint = 40;
			banner.setLayoutData(bannerGridData);
			banner.setLayout(new GridLayout(1, false));

			Color bannerBackground = ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER);

			banner.setBackground(bannerBackground);
			Label bannerText = new Label(banner, SWT.NONE);
			bannerText.setText(labelTexts[16]);
			GridData messageGridData = new GridData(GridData.FILL_HORIZONTAL);
			messageGridData.verticalAlignment = SWT.CENTER;
			messageGridData.grabExcessVerticalSpace = true;
			messageGridData.horizontalIndent = 5;
			bannerText.setLayoutData(messageGridData);
			// Attaches a keyed value to the banner text through SWT's setData(key, value). Both
			// key and value come from the label table.
			bannerText.setData(labelTexts[29], labelTexts[17]);
		}
		// The grid has two columns, so each caption is followed by its value widget. name and
		// fileType stay blank until all widgets exist.
		Label nameLabel = new Label(topComp, SWT.NONE);
		nameLabel.setText(labelTexts[30]);
		Label name = new Label(topComp, SWT.NONE);

		Label memberTypeLabel = new Label(topComp, SWT.NONE);
		memberTypeLabel.setText(labelTexts[26]);
		Label fileType = new Label(topComp, SWT.NONE);

		Label permissionTypeLabel = new Label(topComp, SWT.NONE);
		permissionTypeLabel.setText(labelTexts[19]);

		// Combo entries are positional, so their order must agree with the initial match below and
		// with the decoding in buttonPressed. An editable file gets seven entries when interactive
		// is false and eight when it is true. A non-editable file gets seven entries with a
		// different first entry.
		permissionCombo = new Combo(topComp, SWT.BORDER | SWT.READ_ONLY);
		if (aclItem.getFileInfo().isEditable()) {
			permissionCombo.add(labelTexts[5]);
			if (aliser)
				permissionCombo.add(labelTexts[21]);
		} else {
			permissionCombo.add(labelTexts[21]);
		}
		permissionCombo.add(labelTexts[32]);
		permissionCombo.add(labelTexts[18]);
		permissionCombo.add(labelTexts[24]);
		permissionCombo.add(labelTexts[31]);
		permissionCombo.add(labelTexts[8]);
		permissionCombo.add(labelTexts[6]);
		// The listener is also fired by hand once the state is loaded, so it runs against the
		// loaded selection.
		permissionCombo.addSelectionListener(new ToggleSpecialButton(this));

		Label auditKindLabel = new Label(topComp, SWT.NONE);
		auditKindLabel.setText(labelTexts[25]);

		Composite accessAllowEnvelope = new Composite(topComp, SWT.NONE);
		accessAllowEnvelope.setLayout(new GridLayout(2, false));
		accessAllowEnvelope.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		allowButton = new Button(accessAllowEnvelope, SWT.RADIO);
		allowButton.setImage(ImageCache.getInstance().getImage(ImageKey.ALLOW_20X20));
		allowButton.setText(labelTexts[13]);
		denyButton = new Button(accessAllowEnvelope, SWT.RADIO);
		denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_20X20));
		denyButton.setText(labelTexts[36]);

		Composite permissionsEnvelope = new Composite(topComp, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 20;
		permissionsEnvelope.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		permissionsEnvelope.setLayoutData(layoutData);

		Label advancedLabel = new Label(permissionsEnvelope, SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 5;
		layoutData.heightHint = 20;
		advancedLabel.setLayoutData(layoutData);
		advancedLabel.setText(labelTexts[4]);
		advancedLabel.setData(labelTexts[11], labelTexts[28]);
		// Seven check boxes, one per SimplePermission in declaration order, stored at indices 0 to
		// 6. Each carries its enum value under a data key and gets a PermissionToggleListener
		// bound to this dialog and to the button itself.
		for (int c = 0; c < 7; c++) {
			Button textButton = new Button(permissionsEnvelope, SWT.CHECK);
			textButton.setText(PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.values()[c]));
			textButton.setImage(PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.values()[c]));
			textButton.setData(labelTexts[27], PermissionLookup.SimplePermission.values()[c]);
			permissionButtons[c] = textButton;
			textButton.addSelectionListener(new PermissionToggleListener(this, textButton));
		}
		Label remarkLabel = new Label(permissionsEnvelope, SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 20;
		layoutData.heightHint = 30;
		remarkLabel.setLayoutData(layoutData);
		remarkLabel.setText(labelTexts[10]);
		remarkLabel.setData(labelTexts[22], labelTexts[37]);
		// Thirteen special permission boxes at indices 7 to 19. Each box's initial state comes
		// from hasSpecialPermission on the item's owner id with number c. That is the same value
		// buttonPressed rebuilds from these boxes with toSpecialPermissionMask.
		for (int c = 0; c < 13; c++) {
			Button sbScrollBar = new Button(permissionsEnvelope, SWT.CHECK);
			sbScrollBar.setText(PermissionDisplay.specialPermissionLabel(c, false, null));
			sbScrollBar.setImage(PermissionDisplay.specialPermissionIcon(c, false, true));
			sbScrollBar.setSelection(PermissionLookup.hasSpecialPermission(aclItem.getOwnerId(), c));
			sbScrollBar.setData(labelTexts[15], c);
			permissionButtons[7 + c] = sbScrollBar;
			sbScrollBar.addSelectionListener(new SyncPermissionSelection(this));
		}
		Label inheritanceLabel = new Label(permissionsEnvelope, SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 5;
		layoutData.heightHint = 20;
		inheritanceLabel.setLayoutData(layoutData);
		inheritanceLabel.setText(labelTexts[33]);
		inheritanceLabel.setData(labelTexts[20], labelTexts[35]);
		// The field names differ from the item flags they are tied to. inheritedButton maps to
		// inherited, propagateButton to locked, recursiveButton to propagate and ownerButton to
		// hidden, both when loading and when saving.
		inheritedButton = new Button(permissionsEnvelope, SWT.CHECK);
		inheritedButton.setText(labelTexts[23]);
		inheritedButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		propagateButton = new Button(permissionsEnvelope, SWT.CHECK);
		propagateButton.setText(labelTexts[34]);
		propagateButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		recursiveButton = new Button(permissionsEnvelope, SWT.CHECK);
		recursiveButton.setText(labelTexts[3]);
		recursiveButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		ownerButton = new Button(permissionsEnvelope, SWT.CHECK);
		ownerButton.setText(labelTexts[12]);
		ownerButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
		// Placed in topComp across both columns, not in the permissions group. Its clicks go to
		// ForwardRefreshSelection.
		browseButton = new Button(topComp, SWT.CHECK);
		browseButton.setText(labelTexts[7]);
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.horizontalIndent = 5;
		browseButton.setLayoutData(layoutData);
		browseButton.addSelectionListener(new ForwardRefreshSelection(this));
		fileType.setText(aclItem.loadMember(false).toDisplayString(true));
		name.setText(this.aclItem.getFileInfo().getDisplayName());
		// Maps read, write and execute to a combo index: none gives 0, read and write 1, read only
		// 2, write only 3, all three 4, read and execute 5, write and execute 6. The tests exclude
		// each other, so at most one matches. With interactive false a match leaves the block.
		// With it true no test breaks out, so the error log line is always reached. Execute alone
		// matches nothing, which leaves the combo unselected and logs the item's toString.
		matched: {
			if (!aclItem.isCanRead() && !aclItem.isCanWrite() && !aclItem.isCanExecute()) {
				permissionCombo.select(0);
				if (!aliser)
					break matched;
			}
			if (aclItem.isCanRead() && aclItem.isCanWrite() && !aclItem.isCanExecute()) {
				permissionCombo.select(1);
				if (!aliser)
					break matched;
			}
			if (aclItem.isCanRead() && !aclItem.isCanWrite() && !aclItem.isCanExecute()) {
				permissionCombo.select(2); // ReadOnly
				if (!aliser)
					break matched;
			}
			if (!aclItem.isCanRead() && aclItem.isCanWrite() && !aclItem.isCanExecute()) {
				permissionCombo.select(3); // Write-only
				if (!aliser)
					break matched;
			}
			if (aclItem.isCanRead() && aclItem.isCanWrite() && aclItem.isCanExecute()) {
				permissionCombo.select(4);
				if (!aliser)
					break matched;
			}
			if (aclItem.isCanRead() && !aclItem.isCanWrite() && aclItem.isCanExecute()) {
				permissionCombo.select(5);
				if (!aliser)
					break matched;
			}
			if (!aclItem.isCanRead() && aclItem.isCanWrite() && aclItem.isCanExecute()) {
				permissionCombo.select(6);
				if (!aliser)
					break matched;
			}
			// no known combination matched
			logger.error(new StringBuilder(labelTexts[9]).append(aclItem.toString()).toString());
		}
		// For a non-editable file the loaded choice stays visible but cannot be changed.
		// browseButton follows the same rule below.
		permissionCombo.setEnabled(aclItem.getFileInfo().isEditable());
		// Deny mirrors the audited flag and allow gets its inverse, so exactly one radio is
		// checked.
		allowButton.setSelection(!aclItem.isAudited());
		denyButton.setSelection(aclItem.isAudited());
		inheritedButton.setSelection(aclItem.isInherited());
		propagateButton.setSelection(aclItem.isLocked());
		recursiveButton.setSelection(aclItem.isPropagate());
		ownerButton.setSelection(aclItem.isHidden());
		browseButton.setSelection(aclItem.isCanChangePermissions());
		browseButton.setEnabled(aclItem.getFileInfo().isEditable());
		((Button) permissionButtons[8]).notifyListeners(SWT.Selection, new Event());
		permissionCombo.notifyListeners(SWT.Selection, new Event());
		// Comes after the listener calls, so anything those calls enable is disabled again for
		// audited items, including all twenty permission boxes.
		if (aclItem.isAuditedFlag()) {
			permissionCombo.setEnabled(false);
			allowButton.setEnabled(false);
			denyButton.setEnabled(false);
			inheritedButton.setEnabled(false);
			propagateButton.setEnabled(false);
			recursiveButton.setEnabled(false);
			ownerButton.setEnabled(false);
			browseButton.setEnabled(false);
			for (Button permissionButton : permissionButtons) {
				permissionButton.setEnabled(false);
			}
		}
		// When DBObject.flowToggle is set, the shared static flag is set to the opposite of its
		// value on entry. The next dialog that reads it gets a different height, combo content and
		// matching.
		if (DBObject.flowToggle) {
			ImageMessageDialog.interactive = !aliser;
		}
		return topComp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, and it is disabled for audited items so they cannot be
		// committed through it.
		createButton(parent, OK_BUTTON_ID, labelTexts[2], true).setEnabled(!aclItem.isAuditedFlag());
		createButton(parent, CANCEL, labelTexts[1], false);
	}

	@Override
	protected void buttonPressed(int b) {
		// Example: boxes 7 and 9 checked give the list [0, 2] for the mask. Combo index 5 sets
		// read true, write false and execute true.
		if (b == SAVE_BUTTON_ID || b == OK_BUTTON_ID ) {
			aclItem.setAudited(denyButton.getSelection());
			List<Integer> pl = new ArrayList<Integer>();
			for (int i = 7; i < 20; i++) {
				Button button = permissionButtons[i];
				if (button.getSelection()) {
					pl.add(i - 7);
				}
			}
			aclItem.setOwnerId(PermissionLookup.toSpecialPermissionMask(pl));
			int permission = permissionCombo.getSelectionIndex();
			aclItem.setCanRead(permission == 1 || permission == 2 || permission == 4 || permission == 5);
			aclItem.setCanWrite(permission == 1 || permission == 3 || permission == 4 || permission == 6);
			aclItem.setCanExecute(permission == 4 || permission == 5 || permission == 6);
			// Change permissions is kept only when the browse box is checked and the combo is not
			// on index 0. With no combo selection the index is -1, which passes this test while
			// all three access flags become false.
			aclItem.setCanChangePermissions(browseButton.getSelection() && permission != 0);
			aclItem.setInherited(inheritedButton.getSelection());
			aclItem.setLocked(propagateButton.getSelection());
			aclItem.setPropagate(recursiveButton.getSelection());
			aclItem.setHidden(ownerButton.getSelection());
		}
		// Every id sets the return code and closes, and callers tell a commit from a cancel by
		// that code.
		this.setReturnCode(b);
		close();
	}

	public AclItem getAclItem() {
		return aclItem;
	}

	public void setAclItem(AclItem aclItem) {
		this.aclItem = aclItem;
	}
	
	/**
	 * Only a one-character key is altered, by XOR with 14. Other lengths are returned unchanged,
	 * and an empty key gives an empty array.
	 */
	private static char[] toKeyChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 14;
		return chars;
	}

	/**
	 * Rewrites the array in place, XOR-ing each character with one of five constants chosen by its
	 * position modulo 5. The result is interned, so equal entries share one String instance.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char cipher = chars[i];
			switch (i % 5) {
			case 0:
				chars[i] = (char) (cipher ^ 121);
				break;
			case 1:
				chars[i] = (char) (cipher ^ 49);
				break;
			case 2:
				chars[i] = (char) (cipher ^ 20);
				break;
			case 3:
				chars[i] = (char) (cipher ^ 1);
				break;
			default:
				chars[i] = (char) (cipher ^ 14);
			}
		}
		String string = new String(chars).intern();
		return string;
	}
}
