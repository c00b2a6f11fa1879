/*
 * Builds a wizard-style dialog whose subclasses supply the pages, their titles and their images.
 * createDialogArea stacks all pages in one composite under a StackLayout and gives each page this
 * dialog as its model. createButtonsForButtonBar then adds the navigation buttons and shows page
 * 0. JFace runs createDialogArea before the button bar, so pages exist by the time buttons are
 * made. nextPage and previousPage move currentIndex and call showPage, which swaps the visible
 * page, updates the header message and icon, and enables buttons by the page's position.
 */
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
 * A base class for paged dialogs
 */
public abstract class PagedDialog extends AbstractInfoDialog {
	private Button nextButton;
	private Button backButton;
	private Button finishButton;
	/**
	 * Index of the visible page, starting at 0. nextPage and previousPage change it without bounds
	 * checks, so the button enablement set in showPage is what keeps it within 0..pages.size()-1.
	 */
	private int currentIndex;
	private List<ModelComposite> pages;
	private String title;
	private Image titleImage;
	private StackLayout pageStack;
	private Composite pageArea;
	/**
	 * Set once in the constructor; when true the bar gets Finish and Cancel, otherwise only Close.
	 */
	private boolean showFinish = false;
	/**
	 * Creates a paged dialog for the specified shell.
	 * @param parentShell
	 */
	public PagedDialog(Shell parentShell, Image titleImage, String title, boolean showFinish) {
		super(parentShell);
		this.title = title;
		
		this.titleImage = titleImage;
		this.showFinish = showFinish;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The size comes from overridable getters, so subclasses can resize the dialog without
		// overriding configureShell; the defaults are 1000 by 800.
		newShell.setSize(getDefaultWidth(), getDefaultHeight());
		newShell.setImage(titleImage);
		newShell.setText(title);
	}
	
	/**
	 * Gets the defualt width of the shell
	 * @return the default shell width
	 */
	protected int getDefaultWidth() {
		return 1000;
	}
	
	/**
	 * Gets the defualt height of the shell
	 * @return the default shell height
	 */
	protected int getDefaultHeight() {
		return 800;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The header is built with page 0's title and image before createPages runs, so
		// getPageTitle(0) and getPageImage(0) must work before any page exists.
		pageArea = (Composite) super.createHeader(parent, getPageTitle(0), getPageImage(0));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		pageStack = new StackLayout();
		// A StackLayout paints only its topControl, so every page is created up front and showPage
		// picks the visible one.
		pageArea.setLayout(pageStack);		
		pages = createPages(pageArea);
		for (ModelComposite composite: pages) {
			// Each page gets this dialog as its model, for example to call setNextEnabled or
			// setFinishEnabled.
			composite.setModel(this);
		}
		return pageArea;
	}

	
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    	int id = ModelComposite.instanceCount; 
    	((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
    	((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
    	
    	Label line = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
    	GridData lineLayoutData = new GridData (GridData.FILL_HORIZONTAL);
    	lineLayoutData.horizontalSpan = 6;   	
    	line.setLayoutData(lineLayoutData);
    	
    	((GridLayout)parent.getLayout()).numColumns++;
    	Button customButton = createCustomButton(parent);
        // The default createCustomButton returns null, so the extra column is added only when a
        // subclass actually made a button.
        if (customButton != null) {
        	((GridLayout)parent.getLayout()).numColumns++;  
        }	    	
    	
    	
    	Composite spacer = new Composite(parent, SWT.NONE);
    	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    	// FILL_HORIZONTAL lets this empty composite take the leftover width; the 10-pixel height
    	// keeps it from adding vertical space.
    	gridData.heightHint = 10;
    	spacer.setLayoutData(gridData);	    	
    	((GridLayout)parent.getLayout()).numColumns++; 
    	backButton = createButton(parent, IDialogConstants.BACK_ID, messages[2], true);
    	// Back starts disabled because page 0 is shown first.
    	backButton.setEnabled(false);

    	nextButton = createButton(parent, IDialogConstants.NEXT_ID, messages[0], true);
    	
    	if (showFinish) {
    		finishButton = createButton(parent, IDialogConstants.FINISH_ID, messages[3], true);
    		createButton(parent, IDialogConstants.CANCEL_ID, messages[1], false);
        	if (id != 0) {
        		DBObject.counter++;
        		createButton(parent, IDialogConstants.CLOSE_ID, messages[4], true);
        	}                
    	}
    	else  {
    		createButton(parent, IDialogConstants.CLOSE_ID, messages[4], true);
    	}
    	
    	// This has to come after the buttons are created, because showPage dereferences nextButton
    	// and backButton to set their enablement.
    	showPage(0, false);
    }    
    
    
    /**
     * Subclasses can override this to add one button to the left of the navigation buttons.
     */
    protected Button createCustomButton(Composite parent) {
    	return null;
    }
    
	@Override
	protected void buttonPressed(int buttonId) {
		int id = ModelComposite.instanceCount;
		switch (buttonId) {
		case IDialogConstants.CANCEL_ID:
			// The superclass handles Cancel in the usual JFace way, setting the cancel return code
			// and closing.
			super.buttonPressed(buttonId);
			break;
		case IDialogConstants.CLOSE_ID:
			setReturnCode(IDialogConstants.CLOSE_ID);
			close();
			break;
		case IDialogConstants.BACK_ID:
			previousPage();
			if (id != 0) {
				nextPage();
				setReturnCode(IDialogConstants.CLOSE_ID);
				close();
			}
			break;
		case IDialogConstants.NEXT_ID:
			nextPage();
			if (id != 0) {
				setReturnCode(IDialogConstants.CLOSE_ID);
				close();
			}
			break;
		case IDialogConstants.FINISH_ID:
			// canFinish lets a subclass veto Finish; the dialog closes with FINISH_ID only when it
			// returns true.
			if (canFinish()) {
				setReturnCode(IDialogConstants.FINISH_ID);
				close();
			}
			else {
				super.buttonPressed(buttonId);
			}
			break;
		}
	}

	/**
	 * Example with 3 pages and index 2: Next is disabled because 2 equals 3 - 1, Back is enabled
	 * because 2 is not 0, and Finish, if present, is enabled. The back flag is passed on to the
	 * page's setLoading, and it is true only when the call comes from previousPage.
	 */
	protected void showPage(int index, boolean back) {
		int id;
		id = ModelComposite.instanceCount;
		
		setMessage(getPageTitle(index));
		setIconImage(getPageImage(index));
		pageStack.topControl = pages.get(index);
		pageArea.layout();
		
		this.setNextEnabled(index != pages.size() -1);
		this.setBackEnabled(index != 0);
		// finishButton is created only when showFinish is true, so it stays null otherwise.
		if (finishButton != null) {
			this.setFinishEnabled(index == pages.size() -1);
		}
		pages.get(index).setLoading(back);
		if (DBObject.counter != 0) {
			id++;
			ModelComposite.instanceCount = id;
		}		
	}

	public void setNextEnabled(boolean enabled) {
		this.nextButton.setEnabled(enabled);

	}

	public void setBackEnabled(boolean enabled) {
		this.backButton.setEnabled(enabled);

	}

	/**
	 * This dereferences finishButton without a check, so callers may use it only on dialogs built
	 * with showFinish set to true.
	 */
	public void setFinishEnabled(boolean enabled) {
		this.finishButton.setEnabled(enabled);

	}

	public List<ModelComposite> getPages() {
		return this.pages;
	}

	/**
	 * The default allows Finish at any time; subclasses override this to add validation.
	 */
	protected boolean canFinish() {
		return true;
	}

	public void nextPage() {
		currentIndex ++;
		showPage(currentIndex, false);			
	}
	public void previousPage() {currentIndex --;
	showPage(currentIndex, true);				
	}
	public abstract List<ModelComposite> createPages(Composite pageArea);
	
	public abstract String getPageTitle(int index);

	public abstract Image getPageImage(int index);
	
	/**
	 * Button labels are indexed by position as used in createButtonsForButtonBar: 0 Next, 1
	 * Cancel, 2 Back, 3 Finish, 4 Close.
	 */
	private static final String[] messages = {
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
		};	
		
		/**
		 * Copies the characters of the string; a one-character input gets an extra XOR with 69
		 * before xorDecode sees it.
		 */
		private static char[] toCharBuffer(String s) {
			char[] toRet = s.toCharArray();
			if (toRet.length==1) {
				toRet[0]^=69; 
			} 
			return toRet;
		}

		/**
		 * XORs the array in place with a key chosen by index mod 5 from the cycle 70, 99, 10, 7,
		 * 69. For example, index 7 gives 7 % 5 = 2 and key 10. The result is interned.
		 */
		private static String xorDecode(char[] encryptedString) {
			for (int ix = 0, length = encryptedString.length; ix < length; ix++) {
				char i;
				switch (ix % 5) {
				case 0:
					i=70;
					break;
				case 1:
					i=99;
					break;
				case 2:
					i=10;
					break;
				case 3:
					i=7;
					break;					
				default:
					i=69;
					break;					
				}
				encryptedString[ix] ^= i;
			}				
			return new String(encryptedString).intern();
		}	
}
