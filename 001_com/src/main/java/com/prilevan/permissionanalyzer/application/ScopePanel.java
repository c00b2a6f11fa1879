/*
 * Builds an SWT filter panel: a wrapping message label, a three-column grid of check boxes (one
 * per special-permission index), then allow, deny and browse check boxes. All check boxes start
 * selected except browse, and getters hand the widgets to callers that read their state.
 * setLoading sets the message from the scope of the model's first page, and selects browse for one
 * scope; refresh clears browse. Label texts come from a static table built from XOR-masked
 * character arrays when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.List;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Panel for scope buttons
 */
class ScopePanel extends ModelComposite {
	
	private Label messageLabel;
	/**
	 * Index i in this list matches the index i passed to PermissionUtil when the box was made;
	 * getButtons returns this same list, not a copy.
	 */
	private List<Button> buttons = new ArrayList<Button>();
	private Button allowButton;
	private Button denyButton;
	private Button browseButton;
	
	
	public ScopePanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		setLayout(gridLayout);
		
		messageLabel = new Label(this, SWT.WRAP);
		GridData gd_messageLabel = new GridData(GridData.FILL_HORIZONTAL);
		messageLabel.setLayoutData(gd_messageLabel);
		// The static initializer fills texts when the class loads, so it is ready before any
		// constructor reads it.
		messageLabel.setText(texts[1]);
		
		// spacer
		Composite topSpacer = new Composite(this, SWT.NONE);
		GridData gd_topSpacer = new GridData();
		gd_topSpacer.heightHint = 20;
		topSpacer.setLayoutData(gd_topSpacer);
		
		Composite buttonsComposite = new Composite(this, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		// The negative left margin shifts the check box grid 5 pixels left of where its cell would
		// place it.
		gridLayout.marginLeft = -5;
		gridLayout.marginTop = 10;
		buttonsComposite.setLayout(gridLayout);
		buttonsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// one check box per special permission entry
		for (int i = 0; i < 13; ++i) {
			Button button = new Button(buttonsComposite, SWT.CHECK);
			button.setText(PermissionUtil.specialLabel(i, false, null));
			button.setImage(PermissionUtil.specialIcon(i, false, true));
			button.setSelection(true);
			buttons.add(button);
		}
		// spacer
		Composite bottomSpacer = new Composite(this, SWT.NONE);
		GridData gd_bottomSpacer = new GridData();
		gd_bottomSpacer.heightHint = 20;
		bottomSpacer.setLayoutData(gd_bottomSpacer);
		
		allowButton = new Button(this, SWT.CHECK);
		allowButton.setText(texts[4]);
		allowButton.setImage(ImageCache.getInstance().getImage(ImageKey.ALLOW_16X16));
		allowButton.setSelection(true);

		denyButton = new Button(this, SWT.CHECK);
		denyButton.setText(texts[3]);
		denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_16X16));
		denyButton.setSelection(true);
		
		// Unlike allow and deny, browse starts unselected.
		browseButton = new Button(this, SWT.CHECK);
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		browseButton.setText(texts[0]);
		browseButton.setToolTipText(texts[2]);
	}
	
	
	@Override
	public void setLoading(boolean enabled) {
		// The first page must be a PermissionScopePanel, or this cast throws ClassCastException.
		PermissionScopePanel scopePanel = (PermissionScopePanel) model.getPages().get(0);
		switch (scopePanel.getScope()) {
		case NO_EXPLICIT_USER_PERMISSIONS:
			messageLabel.setText(texts[6]);
			// Only this scope changes the browse selection; the other scopes leave it as it was.
			browseButton.setSelection(true);
			break;
		case NO_PARTICULAR_MEMBERS:
			messageLabel.setText(texts[5]);
			break;
		case ONLY_PARTICULAR_MEMBERS:
			messageLabel.setText(texts[8]);
			break;
		case NO_PARTICULAR_GROUP_MEMBERS:
			messageLabel.setText(texts[9]);
			break;
		case ONLY_PARTICULAR_GROUP_MEMBERS:
			// There is no break here, but control falls into default, which only breaks, so the
			// result is the same.
			messageLabel.setText(texts[7]);
		default:
			break;
		}
		// pack resizes the label to fit the new text, and the parent's layout then moves its
		// siblings to match the new height.
		messageLabel.pack();
		messageLabel.getParent().layout();
	}
	

	@Override
	public void refresh() {
		// This undoes any browse selection made by setLoading.
		browseButton.setSelection(false);
	}

	
	//////////////////////////////////////////////////////////////////////////////////
	// getters
	public List<Button> getButtons() { return buttons; }
	public Button getAllowButton() { return allowButton; }
	public Button getDenyButton() { return denyButton; }
	public Button getBrowseButton() { return browseButton; }

	//////////////////////////////////////////////////////////////////////////////////
	// encoded strings
	private final static String[] texts;

	static{texts=new String[]{
		
		/* (0) */ xorToString(toMaskedChars("")),
		/* (1) */ xorToString(toMaskedChars("")),
		/* (2) */ xorToString(toMaskedChars("")),
		/* (3) */ xorToString(toMaskedChars("")),
		/* (4) */ xorToString(toMaskedChars("")),
		/* (5) */ xorToString(toMaskedChars("")),
		/* (6) */ xorToString(toMaskedChars("")),
		/* (7) */ xorToString(toMaskedChars("")),
		/* (8) */ xorToString(toMaskedChars("")),
		/* (9) */ xorToString(toMaskedChars("")),
		
	};}
	
	/**
	 * Only a one-character string has its character XORed with 0x4D; longer strings come back as
	 * their characters unchanged.
	 */
	private static char[] toMaskedChars(String from){
		char[]result=from.toCharArray();
		if(result.length==1)result[0]^=0x4D;
		return result;
	}
	private static String xorToString(char[]xor){
		int limit=xor.length;
		// Each character is XORed in place with the key character at i mod 5, so position 5 reuses
		// key position 0. This mutates the passed array, which here is always a fresh toCharArray
		// copy.
		for(int i=0;i<limit;i++)xor[i]^="W!kKM".charAt(i%5);
		return new String(xor).intern();
	}

}
