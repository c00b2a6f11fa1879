/*
 * Builds a wizard page on a two-column grid that collects a name, a free-text description and one
 * scope mode, with a help button beside each mode's radio button. Header, label and tooltip texts
 * come from static tables filled once at class load by passing encoded literals through xorChars
 * and then xorDecode. setActive lets the wizard go on only while the name field holds text. The
 * getters read the live widget contents and the scope field at call time.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.HashMap;
import java.util.Map;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class GroupScopePage
  extends BasePanel {
  Text nameText;
  private Text descriptionText;
  /**
   * Starts at the same mode whose radio button the constructor preselects, so the field and the UI
   * agree before any click.
   */
  CounterHolder scope = CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS;
  /**
   * Keyed by scope mode; the constructor looks up one label per CounterHolder constant, so each
   * constant it iterates needs an entry here.
   */
  private static Map<CounterHolder, String> buttonLabels;
  static Map<CounterHolder, String> buttonTooltips;
  /**
   * Used in order: intro label, name label, description label, mode label.
   */
  private static final String[] headerTexts = { xorDecode(xorChars("")), 
    xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")) };
  
  static {
    buttonLabels = new HashMap();    
    buttonLabels.put(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS, xorDecode(xorChars("")));    
    buttonLabels.put(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS, xorDecode(xorChars("")));    
    buttonLabels.put(CounterHolder.ONLY_PARTICULAR_MEMBERS, xorDecode(xorChars("")));    
    buttonLabels.put(CounterHolder.NO_PARTICULAR_MEMBERS, xorDecode(xorChars("")));    
    buttonLabels.put(CounterHolder.NO_EXPLICIT_USER_PERMISSIONS, xorDecode(xorChars("")));
    
    buttonTooltips = new HashMap();
    buttonTooltips.put(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS, xorDecode(xorChars("")));
    
    buttonTooltips.put(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS, xorDecode(xorChars("")));
    
    buttonTooltips.put(CounterHolder.ONLY_PARTICULAR_MEMBERS, xorDecode(xorChars("")));
    
    buttonTooltips.put(CounterHolder.NO_PARTICULAR_MEMBERS, xorDecode(xorChars(""))); 
    buttonTooltips.put(CounterHolder.NO_EXPLICIT_USER_PERMISSIONS, xorDecode(xorChars("")));
  }
  
  public GroupScopePage(Composite parent, int style) {
  
    super(parent, style);
    // Two columns: each mode row puts its radio button in the first cell and its help button in
    // the second, while every label and text spans both.
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginLeft = 20;
    gridLayout.marginRight = 20;
    gridLayout.marginTop = 20;
    gridLayout.marginBottom = 20;
    setLayout(gridLayout);
    
    Label nameLabel = new Label(this, SWT.WRAP);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    nameLabel.setLayoutData(gridData);
    nameLabel.setText(headerTexts[0]);
    
    // A one-cell spacer with a fixed height hint; the next control spans two columns, so it wraps
    // onto a fresh row.
    Composite margin = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 10;
    margin.setLayoutData(gridData);
    
    Label nameTextLabel = new Label(this, SWT.NONE);
    nameTextLabel.setText(headerTexts[1]);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    nameTextLabel.setLayoutData(gridData);
    
    this.nameText = new Text(this, SWT.BORDER | SWT.SINGLE);
    this.nameText.setText("");
    this.nameText.addKeyListener(new EmptyTextKeyListener(this));
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    this.nameText.setLayoutData(gridData);
    
    margin = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 20;
    margin.setLayoutData(gridData);
    
    Label descriptionLabel = new Label(this, SWT.NONE);
    descriptionLabel.setText(headerTexts[2]);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    descriptionLabel.setLayoutData(gridData);
    
    this.descriptionText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    this.descriptionText.setText("");
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    // Sized to three text lines in the widget's font rather than to a fixed pixel count.
    gridData.heightHint = (3 * this.descriptionText.getLineHeight());
    this.descriptionText.setLayoutData(gridData);
    
    margin = new Composite(this, SWT.NONE);
    gridData = new GridData();
    gridData.heightHint = 20;
    margin.setLayoutData(gridData);
    
    Label modeLabel = new Label(this, SWT.NONE);
    modeLabel.setText(headerTexts[3]);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    modeLabel.setLayoutData(gridData);
    for (CounterHolder mode : CounterHolder.values()) {
      Button radioButton = new Button(this, SWT.RADIO);
      // The mode is stored as widget data on both buttons of the row, so each button carries its
      // own mode for its listener.
      radioButton.setData(mode);
      radioButton.setText(buttonLabels.get(mode));
      radioButton.setImage(ImageCache.getInstance().getImage(ImageKey.POLICY_16X16));
      radioButton.addSelectionListener(new ChangeModeListener(this));
      // Only the default mode starts selected; SWT radio buttons sharing a parent clear one
      // another when one is chosen.
      if (mode.equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS)) {
        radioButton.setSelection(true);
      }
      
      Button questionmarkbutton = new Button(this, SWT.PUSH);
      questionmarkbutton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
      questionmarkbutton.setData(mode);
      
      questionmarkbutton.addSelectionListener(new ShowHelpListener(this));
    }
  }
  
  @Override
  public void setActive(boolean active) {
    // The active flag is ignored; Next is recomputed from emptiness alone, so a name of only
    // spaces still enables it.
    settings.setNextEnabled(!this.nameText.getText().isEmpty());
  }
  
  public String getName() {
    return this.nameText.getText();
  }
  
  public String getDescription() {
    return this.descriptionText.getText();
  }
  
  public CounterHolder getScope() {
    return this.scope;
  }

  // Converts an encoded string literal to chars; single-char literals get an extra XOR.
  private static char[] xorChars(String s){
	  char[] arr = s.toCharArray();
	  // A one-character literal is XORed here and then again by xorDecode, so it passes through
	  // two XOR steps.
	  if (arr.length==1) arr[0]^=0x33;
		return arr;
	}

	// XORs the chars with a repeating five-value sequence and interns the result.
	private static String xorDecode(char[] arr){
    // Each character is XORed with the key entry at i % 5; for example i = 7 uses key index 2, and
    // i = 5 wraps back to index 0.
    final char[] xorKey =	{52,96,51,43,51};		
    int n = arr.length;
    int m = xorKey.length;
    // Changes the given array in place; xorChars hands over a fresh array from toCharArray, so no
    // literal is altered.
    for (int i = 0; n > i; i++) arr[i] ^= xorKey[i % m];
    // intern returns the JVM's canonical instance, so equal decoded texts share one String object.
    return new String(arr).intern();
	}
}
