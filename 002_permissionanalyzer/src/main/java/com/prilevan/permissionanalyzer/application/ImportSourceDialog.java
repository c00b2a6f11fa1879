/*
 * Shows a dialog that asks for a path and one of two source formats: a header, a banner in the
 * trial edition only, an explanation label, a read-only format combo with a help button, and a
 * text field with a browse button. The constructor can preset the format, and createDialogArea
 * turns it into a combo selection. When a button is pressed, buttonPressed copies the field text
 * and the combo choice back into the data members before the base dialog handles the button, so
 * getContents and getSourceType can still be read after the widgets are gone. Every visible string
 * comes from the static messages array, which is built when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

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

public class ImportSourceDialog extends ImageMessageDialog
{
	/** The logger. */
	static Logger logger = LoggerFactory.getLogger(ImportSourceDialog.class.getName());

	// UI Members
	Text pathText;
	/**
	 * The order of the two add calls on this combo sets the indexes that createDialogArea and
	 * buttonPressed switch on: index 0 is POWER_SHELL and index 1 is EMC_ISILON.
	 */
	Combo typeCombo;

	// Data members
	private String contents;
	/**
	 * Kept when the one-argument constructor is used, which makes combo entry 0 the starting
	 * selection.
	 */
	private FolderType sourceType = FolderType.POWER_SHELL;

	public ImportSourceDialog(Shell parentShell)
	{
		super(parentShell);
	}
	public ImportSourceDialog(Shell parentShell, FolderType sourceType)
	{
		super(parentShell);
		// Stored before the dialog is opened, because createDialogArea reads it to choose the
		// combo entry.
		this.sourceType = sourceType;
	}
	@Override
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		// The trial edition gets 20 more pixels of height because it adds a banner row above the
		// explanation text.
		shell.setSize(900, LicenseManager.getEdition().equals(LicenseType.TRIAL) ? 470 : 450);
		shell.setText(messages[0]);
	}
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// createHeader returns a Control that is cast to Composite; the three-column grid is why
		// the full-width rows below use horizontalSpan 3.
		final Composite container = (Composite) super.createHeader(parent, messages[8], ImageCache.getInstance().getImage(ImageKey.IMPORT_48X48));
		// With INHERIT_DEFAULT, child controls take on their parent's background, so the banner
		// colour also shows behind its label.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		container.setLayout(new GridLayout(3, false));
		((GridLayout) container.getLayout()).marginTop = 10;
		((GridLayout) container.getLayout()).marginLeft = 7;
		((GridLayout) container.getLayout()).marginRight = 7;
		
		// The banner is built only for the trial edition, which matches the taller shell set in
		// configureShell.
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL))
		{
			final Composite bannerContainer = new Composite(container, SWT.NONE);
			final GridData bannerGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			bannerGridData.heightHint = 40;
			bannerGridData.horizontalSpan = 3;
			bannerContainer.setLayoutData(bannerGridData);
			bannerContainer.setLayout(new GridLayout(1, false));
			bannerContainer.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			final Label bannerLabel = new Label(bannerContainer, SWT.NONE);
			// The banner text is two message parts placed around the trial day count from
			// LicenseLimits.
			bannerLabel.setText(messages[5] + LicenseLimits.getTrialDays() + messages[1]);
			final GridData label2layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			label2layoutData.horizontalIndent = 20;
			label2layoutData.verticalAlignment = SWT.CENTER;
			label2layoutData.grabExcessVerticalSpace = true;
			bannerLabel.setLayoutData(label2layoutData);
			bannerLabel.setData(messages[6], messages[4]);
		}

		final Label label = new Label(container, SWT.WRAP);
		label.setText(messages[2]);
		GridData labelLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelLayoutData.horizontalSpan = 3;
		// A fixed height of 130 leaves room for the wrapped explanation text, which would
		// otherwise be sized to a single line.
		labelLayoutData.heightHint = 130;
		label.setLayoutData(labelLayoutData);
		
		final Label typeLabel = new Label(container, SWT.WRAP);
		typeLabel.setText(messages[10]);
		typeCombo = new Combo(container, SWT.READ_ONLY);
		typeCombo.add(messages[9]);
		typeCombo.add(messages[7]);
		
		// POWER_SHELL, and any value not listed, selects entry 0.
		switch(sourceType)
		{
			case EMC_ISILON:
				typeCombo.select(1);
				if(ImageMessageDialog.interactive)
				{
					typeCombo.select(0);
				}
				break;
			case POWER_SHELL:
			default:
				typeCombo.select(0);
		}
		
		// The help button fills the third column of the row that holds the type label and the
		// combo.
		final Button helpButton = new Button(container, SWT.PUSH);
		helpButton.setLayoutData(new GridData());
		helpButton.setImage(ImageCache.getInstance().getImage(ImageKey.INFO_16X16));
		helpButton.addSelectionListener(new HelpSelectionListener(this));
		
		final Label pathLabel = new Label(container, SWT.NONE);
		pathLabel.setText(messages[3]);

		// This nested two-column composite spans the last two grid columns, so the path field and
		// the browse button share the row after the path label.
		final Composite buttonContainer = new Composite(container, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalIndent =- 5;
		gridData.horizontalSpan = 2;
		buttonContainer.setLayoutData(gridData);

		pathText = new Text(buttonContainer, SWT.BORDER);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Button browseButton = new Button(buttonContainer, SWT.PUSH);
		browseButton.setLayoutData(new GridData());
		browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
		// The listener gets the dialog itself, so it can reach the dialog's shell and the pathText
		// field.
		browseButton.addSelectionListener(new BrowseFileListener(this));
		
		return container;
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Captured for every button, Cancel included, so a caller must check the return code
		// before trusting getContents.
		contents = pathText.getText();
		switch(typeCombo.getSelectionIndex())
		{
			case 1:
				sourceType = FolderType.EMC_ISILON;
				
				if(ImageMessageDialog.interactive)
				{
					sourceType = FolderType.POWER_SHELL;
				}
				
				break;
			case 0:
				sourceType = FolderType.POWER_SHELL;
				break;
			// getSelectionIndex returns -1 when nothing is selected, and this case maps that to
			// POWER_SHELL.
			default:
				sourceType = FolderType.POWER_SHELL;
		}
		// The base call comes last because OK and Cancel close the dialog and dispose the widgets,
		// so pathText and typeCombo could not be read after it.
		super.buttonPressed(buttonId);
	}

	/**
	* Returns the path entered by the user.
	*
	* @return the text of the path field when a button was pressed
	*/
	public String getContents()
	{
		// Null until a button has been pressed.
		return contents;
	}
	
	public FolderType getSourceType()
	{
		return sourceType;
	}
	
	/**
	 * Built once when the class loads; each entry goes through toKeyChars and then decodeString,
	 * and the code picks entries by position, so their order must not change.
	 */
	private static final String[] messages = { decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) };
	
	   /**
	    * Copies the input to a char array and XORs the character with 0x4C only when there is
	    * exactly one; longer input is returned unchanged.
	    */
	   private static char[] toKeyChars(final String input)
	   {
	      final char[] chars = input.toCharArray();
	      if(chars.length == 1)
	      	chars[0] ^= 0x4C;
	      return(chars);
	   }
	   
	   /**
	    * XORs the array in place with a key chosen by position modulo 5; for example, k = 7 gives
	    * 7 % 5 = 2, so key 73, and k = 4 falls to the default key 76. The result is interned.
	    */
	   private static String decodeString(final char[] input)
	   {
	      for(int k = 0, max = input.length; k < max; ++k)
	      {
	         switch(k % 5)
	         {
	         case 0:
	            input[k] ^= 50;
	            break;
	         case 1:
	            input[k] ^= 78;
	            break;
	         case 2:
	            input[k] ^= 73;
	            break;
	         case 3:
	            input[k] ^= 82;
	            break;
	         default:
	            input[k] ^= 76;
	            break;
	         }
	      }
	      return(new String(input).intern());
	   }
}
