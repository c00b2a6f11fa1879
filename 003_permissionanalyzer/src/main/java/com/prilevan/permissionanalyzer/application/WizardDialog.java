package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for implementing dialogs.
 * Specify at least one page and voila! :)
 */
public abstract class WizardDialog extends HeaderDialogBase {
	private Button nextButton;
	private Button previousButton;
	private Button finishButton;
	private int currentPageIndex;
	private List<BasePanel> pages;
	private String title;
	private Image titleImage;
	private StackLayout pageLayout;
	private Composite pageContainer;

	// keeps track of whether a finish button is used
	private boolean hasFinishButton = false;
	
	/**
	 * Constructor
	 * @param parentShell the parentShell
	 * @param titleImage the image to set on the header.
	 * @param title the title of the dialog to set on the header.
	 */
	public WizardDialog(Shell parentShell, Image titleImage, String title, boolean hasFinishButton) {
		super(parentShell);
		this.title = title;
		this.titleImage = titleImage;
		this.hasFinishButton = hasFinishButton;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(getDialogWidth(), getDialogHeight());
		newShell.setImage(this.titleImage);
		newShell.setText(this.title);
	}
	
	protected int getDialogWidth() {
		return 1000;
	}

	protected int getDialogHeight() {
		return 800;
	}
	
	protected Control createDialogArea(Composite topLevelContainer) {

		// Create the header area, passing an initial title and image
		// to display.  This additional functionality is provided
		// by the HeaderDialogBase class.
		pageContainer = (Composite)super.createHeader(
				topLevelContainer,
				this.getPageTitle(0),
				this.getPageImage(0));

		
		topLevelContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Set the layout for the page container
		pageLayout = new StackLayout();
		pageContainer.setLayout(pageLayout);

		pages = createPages(pageContainer);
		for (BasePanel page : pages) {
			page.setSettings(this);
		}
		
		return pageContainer;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 6;
		separator.setLayoutData(data);
		((GridLayout) parent.getLayout()).numColumns++;
		Button optionalButton = createOptionalButton(parent);
		if (optionalButton != null) {
			((GridLayout) parent.getLayout()).numColumns++;
		}
		
		Composite composite1 = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 10;
		composite1.setLayoutData(gridData);
		((GridLayout) parent.getLayout()).numColumns++;
		
		previousButton = createButton(parent, IDialogConstants.BACK_ID, messages[2], true);
		previousButton.setEnabled(false);
		nextButton = createButton(parent, IDialogConstants.NEXT_ID, messages[3], true);

		// conditionally create a Finish button
		if (hasFinishButton) {
			finishButton = createButton(parent,IDialogConstants.FINISH_ID, messages[1], true);
			this.createButton(parent, IDialogConstants.CANCEL_ID, messages[0], false);
			if (BasePanel.selectedMode != 0) {
				DBObject.flowCounter++;
				this.createButton(parent, IDialogConstants.CLOSE_ID, messages[4], true);
			}
		} else {
			this.createButton(parent, IDialogConstants.CLOSE_ID, messages[4], true);
		}

		showPage(0, false);
	}

	protected Button createOptionalButton(Composite parent) {
		return null;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {

		switch (buttonId) {
		case IDialogConstants.CLOSE_ID:
			this.setReturnCode(IDialogConstants.CLOSE_ID);
			close();

			break;
		case IDialogConstants.FINISH_ID:
			if (isFinishAllowed()) {
				this.setReturnCode(IDialogConstants.FINISH_ID);
				close();
			} else {
				super.buttonPressed(buttonId);
			}

			break;
		case IDialogConstants.BACK_ID:
			previousPage();
			break;
		case IDialogConstants.NEXT_ID:
			nextPage();
			break;
		case IDialogConstants.CANCEL_ID:
			super.buttonPressed(buttonId);
			break;
		}
	}
	
	
	/**
	 * Subclasses should implement this method to create the wizard pages.
	 */
	public abstract List<BasePanel> createPages(Composite container);
	
	public abstract String getPageTitle(int page);
	
	public abstract Image getPageImage(int page);
	
	/**
	 * Test if it is possible to finish the dialog.
	 * @return <code>true</code> if it is possible to finish the dialog,
	 * <code>false</code> otherwise
	 */
	protected boolean isFinishAllowed() {
		return true;
	}
	
	/**
	 * Show the given page and update buttons and header text.
	 * Updates the active state.
	 * @param index zero-based index of the page to show
	 * @param activate the activate state
	 */
	protected void showPage(int index, boolean activate) {

		setHeaderText(getPageTitle(index));
		
		setHeaderImage(getPageImage(index));

		pageLayout.topControl = pages.get(index);
		pageContainer.layout();

		setNextEnabled(index != pages.size() - 1);
		setPreviousEnabled(index != 0);
		// verify the finish button exists before trying to enable/disable it
		if(finishButton != null) {
			setFinishEnabled(index == pages.size() - 1);
		}
		
		pages.get(index).setActive(activate);
		
		if (DBObject.flowCounter != 0) {
			BasePanel.selectedMode++;
		}
	}
	
	/**
	 * Enable/disable the Next button.
	 */
	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}
	
	/**
	 * Enable/disable the Previous button.
	 * @param enabled <code>true</code> to enable, <code>false</code> to disable
	 */
	public void setPreviousEnabled(boolean enabled) {
		previousButton.setEnabled(enabled);
	}
	
	/**
	 * Enable/disable the Finish button.
	 */
	public void setFinishEnabled(boolean enabled) {
		finishButton.setEnabled(enabled);
	}
	
	/**
	 * Return a list of the created pages.
	 */
	public List<BasePanel> getPages() {
		return pages;
	}
	
	/**
	 * Shows the next page.
	 */
	public void nextPage() {
		currentPageIndex++;
		showPage(currentPageIndex, false);
	}
	
	/**
	 * Shows the previous page.
	 */
	public void previousPage() {
		currentPageIndex--;
		showPage(currentPageIndex, true);
	}

	private static final String[] messages = {
		/*  0 */ decryptString(toXorChars("")),
		/*  1 */ decryptString(toXorChars("")),
		/*  2 */ decryptString(toXorChars("")),
		/*  3 */ decryptString(toXorChars("")),
		/*  4 */ decryptString(toXorChars("")),
	};

	
	
	private static char[] toXorChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) {
			char key = 127;
			chars[0] = (char) (chars[0] ^ key);
		}
		return chars;
	}

	private static String decryptString(char chars[]) {
		int key1 = 20;
		int key2 = 85;
		int key3 = 105;
		int key4 = 29;
		for (int i = 0, imax = chars.length; i < imax; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = key1;
				break;
			case 1:
				key = key2;
				break;
			case 2:
				key = key3;
				break;
			case 3:
				key = key4;
				break;
			default:
				key = 127;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		String s = new String(chars);
		return s.intern();
	}

	
}
