package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;

/**
 * Settings panel for permissions filters. Extends {@link BaseFilterPanel} and
 * sets up a {@link GridLayout} for the panel. Overrides the {@code refresh} and
 * {@code clearSelection} methods of {@code BaseFilterPanel}.
 */
class PermissionSettingsPanel extends BasePanel {
	// text labels ///////////////////////////////////////////////////////////////////////////////////////////
	private static final String[] messages=new String[]{
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt("")),
				decrypt(encrypt(""))};
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/* status label*/
	private Label statusLabel;
	/* list of special permissions toggle buttons*/
	private List<Button> toggleButtons=new ArrayList<Button>();
	/* allow check button*/
	private Button allowButton;
	/* deny check button*/
	private Button denyButton;
	/* browse check button*/
	private Button browseButton;

	/**
	 * Class constructor.
	 * 
	 * @param parent
	 *            the panel's parent
	 * @param style
	 *            a SWT style
	 */
	public PermissionSettingsPanel(final Composite parent, final int style) {
		super(parent, style);
		GridLayout layout=new GridLayout(1, false);
		layout.marginLeft=20;
		layout.marginRight=20;
		layout.marginTop=20;
		layout.marginBottom=20;
		setLayout(layout);
		this.statusLabel=new Label(this, SWT.WRAP);
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		this.statusLabel.setLayoutData(gridData);
		this.statusLabel.setText(messages[7]);
		Composite topSpacer=new Composite(this, SWT.NONE);
		GridData topSpacerData=new GridData();
		topSpacerData.heightHint=20;
		topSpacer.setLayoutData(topSpacerData);
		// check buttons for the special permissions, all selected initially
		Composite sec=new Composite(this, SWT.NONE);
		GridLayout secLayout=new GridLayout(3, false);
		secLayout.marginLeft=-5;
		secLayout.marginTop=10;
		sec.setLayout(secLayout);
		sec.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for(int i=0; i < 13; i++ ) {
			Button b=new Button(sec, SWT.CHECK);
			b.setText(PermissionDisplay.describeSpecial(i, false, null));
			b.setImage(PermissionDisplay.specialIcon(i, false, true));
			b.setSelection(true);
			this.toggleButtons.add(b);
		}
		Composite bottomSpacer=new Composite(this, SWT.NONE);
		GridData bottomSpacerData=new GridData();
		bottomSpacerData.heightHint=20;
		bottomSpacer.setLayoutData(bottomSpacerData);
		// check buttons for allow, deny and browse
		this.allowButton=new Button(this, SWT.CHECK);
		this.allowButton.setText(messages[5]);
		this.allowButton.setImage(ImageCache.getInstance().getImage(ImageKey.ALLOW_16X16));
		this.allowButton.setSelection(true);
		this.denyButton=new Button(this, SWT.CHECK);
		this.denyButton.setText(messages[8]);
		this.denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_16X16));
		this.denyButton.setSelection(true);
		this.browseButton=new Button(this, SWT.CHECK);
		this.browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		this.browseButton.setText(messages[6]);
		this.browseButton.setToolTipText(messages[9]);
	}

	/**
	 * @see BaseFilterPanel#refresh(boolean)
	 */
	@Override
	public void setActive(final boolean refreshRules) {
		CounterHolder option=((SettingsPanel) settings.getPages().get(0)).getScope();
		switch(option){
			case ONLY_PARTICULAR_GROUP_MEMBERS:
				this.statusLabel.setText(messages[1]);
				break;
			case NO_PARTICULAR_GROUP_MEMBERS:
				this.statusLabel.setText(messages[2]);
				break;
			case ONLY_PARTICULAR_MEMBERS:
				this.statusLabel.setText(messages[4]);
				break;
			case NO_PARTICULAR_MEMBERS:
				this.statusLabel.setText(messages[0]);
				break;
			case NO_EXPLICIT_USER_PERMISSIONS:
				this.statusLabel.setText(messages[3]);
				this.browseButton.setSelection(true);
				break;
			default:
		}
		this.statusLabel.pack();
		this.statusLabel.getParent().layout();
	}

	/**
	 * @see BaseFilterPanel#clearSelection()
	 */
	@Override
	public void refresh() {
		this.browseButton.setSelection(false);
	}

	/**
	 * Returns the list of special permissions toggle buttons.
	 * 
	 * @return list of special permissions toggle buttons
	 */
	public List<Button> getToggleButtons() {
		return this.toggleButtons;
	}

	/**
	 * Returns the allow button.
	 * 
	 * @return the allow button
	 */
	public Button getAllowButton() {
		return this.allowButton;
	}
	/**
	 * Returns the deny button.
	 * 
	 * @return the deny button
	 */
	public Button getDenyButton() {
		return this.denyButton;
	}
	
	/**
	 * Returns the browse button.
	 * 
	 * @return the browse button
	 */
	public Button getBrowseButton() {
		return this.browseButton;
	}

	private static  char[] encrypt(String l) {
		char[] h=l.toCharArray();
		if (h.length==1) {
			h[0]=(char) (h[0]^'D');
		}
		return h;	
	}
	
	// decodes the text by XOR with a five-value key cycling over the positions
	private static String decrypt(char[] h) {
		int l=h.length;
		for(int i=0; l>i; i++) {
			h[i]= (char) ((h[i]) ^ (
				(i%5)==0? 45:(i%5)==1?
				24:(				
				(i%5)==2?6:
				(i%5)==3?81:68)
				));				
		}
		return ((new String(h)).intern());		
	}
	
}
