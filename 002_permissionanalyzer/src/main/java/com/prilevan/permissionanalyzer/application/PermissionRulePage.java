/*
 * A filter page that lets the user choose which special permission groups, and which of the allow,
 * deny and browse kinds, a rule covers, using one checkbox for each. The constructor lays out, top
 * to bottom, a status line, a three-column grid of 13 group checkboxes, then the allow, deny and
 * browse checkboxes. All of these except browse start selected. Each time the page becomes active
 * or inactive, the status text is chosen from the mode of the first panel of the owning page.
 * Other code reads the user's choices through the getters.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.List;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class PermissionRulePage extends FilterPanel2 {

	/**
	 * Filled in index order 0 to 12, so a button's position in this list equals the group index
	 * that was passed to PermissionDisplay for its label and icon.
	 */
	private List<Button> groupButtons = new ArrayList<>();
	private Button allowButton;
	private Button denyButton;
	private Button browseButton;
	private Label statusLabel;

	/**
	 * Built once when the class is initialized, with each entry passed through toCharBuffer and
	 * then decodeText; the code picks texts by position, so reordering entries changes which text
	 * appears where.
	 */
	private static final String[] texts = { decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer("")),
			decodeText(toCharBuffer("")), decodeText(toCharBuffer("")) };

	public PermissionRulePage(Composite composite, int style) {
		super(composite, style);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginLeft = 20;
		gl_composite.marginRight = 20;
		gl_composite.marginTop = 20;
		gl_composite.marginBottom = 20;
		setLayout(gl_composite);

		statusLabel = new Label(this, SWT.WRAP);
		GridData gd_statusLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		statusLabel.setLayoutData(gd_statusLabel);
		statusLabel.setText(texts[2]);

		// An empty composite with a 20-pixel height hint, used only as vertical space between the
		// status line and the group grid.
		Composite composite_2 = new Composite(this, SWT.NONE);
		GridData gd_composite_2 = new GridData();
		gd_composite_2.heightHint = 20;
		composite_2.setLayoutData(gd_composite_2);

		Composite permissionListComposite = new Composite(this, SWT.NONE);
		GridLayout gl_permissionListComposite = new GridLayout(3, false);
		gl_permissionListComposite.marginLeft = -5;
		gl_permissionListComposite.marginTop = 10;
		permissionListComposite.setLayout(gl_permissionListComposite);
		permissionListComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The grid has three columns, so 13 buttons fill four full rows and leave one button alone
		// on a fifth.
		for (int i = 0; i < 13; i++) {
			Button groupButton = new Button(permissionListComposite, SWT.CHECK);
			groupButton.setText(PermissionDisplay.specialPermissionLabel(i, false, null));
			groupButton.setImage(PermissionDisplay.specialPermissionIcon(i, false, true));
			groupButton.setSelection(true);
			groupButtons.add(groupButton);
		}

		Composite composite_1 = new Composite(this, SWT.NONE);
		GridData gd_composite_1 = new GridData();
		gd_composite_1.heightHint = 20;
		composite_1.setLayoutData(gd_composite_1);

		// A check button that gets no setSelection call starts unselected in SWT, so browse is the
		// only checkbox here that starts cleared.
		allowButton = new Button(this, SWT.CHECK);
		allowButton.setText(texts[0]);
		allowButton.setImage(ImageCache.getInstance().getImage(ImageKey.ALLOW_16X16));
		allowButton.setSelection(true);

		denyButton = new Button(this, SWT.CHECK);
		denyButton.setText(texts[3]);
		denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_16X16));
		denyButton.setSelection(true);

		browseButton = new Button(this, SWT.CHECK);
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		browseButton.setText(texts[1]);
		browseButton.setToolTipText(texts[4]);
	}

	@Override
	public void onActiveChanged(boolean active) {
		// This runs on deactivation as well, because active is never checked, and it expects the
		// owning page's panel at index 0 to be a PermissionOptionsPanel; any other type fails the
		// cast.
		PermissionOptionsPanel optionsPanel = (PermissionOptionsPanel) page.getPanels().get(0);
		switch (optionsPanel.getMode()) {
		case ONLY_PARTICULAR_MEMBERS:
			statusLabel.setText(texts[9]);
			break;
		case NO_PARTICULAR_MEMBERS:
			statusLabel.setText(texts[5]);
			break;
		case NO_EXPLICIT_USER_PERMISSIONS:
			statusLabel.setText(texts[8]);
			// Only this mode forces browse on, and no other mode clears it, so the tick stays
			// until onRefresh or the user removes it.
			browseButton.setSelection(true);
			break;
		case ONLY_PARTICULAR_GROUP_MEMBERS:
			statusLabel.setText(texts[6]);
			break;
		case NO_PARTICULAR_GROUP_MEMBERS:
			statusLabel.setText(texts[7]);
			break;
		// An unlisted mode keeps whatever status text was shown before.
		default:
			break;
		}
		// Packing the label and laying out its parent again makes the wrapped label resize to fit
		// the new text.
		statusLabel.pack();
		statusLabel.getParent().layout();

	}

	@Override
	public void onRefresh() {
		// Only the browse checkbox is reset; the group, allow and deny selections keep their
		// state.
		browseButton.setSelection(false);
	}

	/**
	 * Returns the field itself, so callers see the live buttons and any changes they make to the
	 * list.
	 */
	public List<Button> getGroupButtons() {
		return groupButtons;
	}

	public Button getAllowButton() {
		return allowButton;
	}

	public Button getDenyButton() {
		return denyButton;
	}

	public Button getBrowseButton() {
		return browseButton;
	}

	// First step of decoding the stored UI texts
	private static char[] toCharBuffer(String s) {
		// toCharArray returns a new array that decodeText then changes in place; only a
		// one-character input gets this extra XOR, and longer inputs pass through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'T';
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String decodeText(char text[]) {
		int index, n;
		for (index = 0, n = text.length; n > index; index++) {
			char c = text[index];
			// The key position depends only on the character index, for example index 7 gives 7 %
			// 5 = 2 and uses the third case.
			switch (index % 5) {
			case 0:
				c ^= 76;
				break;
			case 1:
				c ^= 109;
				break;
			case 2:
				c ^= 1;
				break;
			case 3:
				c ^= 106;
				break;
			default:
				c ^= 84;
				break;
			}
			text[index] = c;
		}
		// Interning returns the pooled instance, so equal texts share a single String object.
		return new String(text).intern();
	}
}
