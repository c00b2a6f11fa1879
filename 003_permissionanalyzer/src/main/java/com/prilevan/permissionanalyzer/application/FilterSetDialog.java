/*
 * Shows a modal dialog that lists the given filter sets in a table, so the user can pick one or
 * create a new, empty set by name. The constructor stores the list, the preselected index and the
 * title. createDialogArea then binds the list to a TableViewer, and buttonPressed turns the user's
 * action into selectedFilterSet plus a return code. Callers open the dialog, check whether the
 * return code is OK or NEW_BUTTON_ID, and then fetch the result with getSelectedFilterSet. Every
 * visible text comes from the strings table, which is built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FilterSetDialog extends BaseInfoDialog  {

    private TableViewer filterSetTable;
	/**
	 * Row to preselect in the table; -1 leaves the table with no selection.
	 */
	private int selectedIndex;
	/**
	 * Used directly as the table input; the dialog only reads it and never adds the newly created
	 * set to it.
	 */
	List<FilterSet> filterSets;
	/**
	 * Result for the caller: the chosen row after OK, or a freshly built set after the new button;
	 * it stays null if neither happens.
	 */
	private FilterSet selectedFilterSet;
	private String title;

	/**
	 * Return code for the create-new action, distinct from IDialogConstants.OK_ID and CANCEL_ID.
	 */
	public static final int NEW_BUTTON_ID = 3;



	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public FilterSetDialog(Shell parentShell, List<FilterSet> listOfFilterSets, int selectedIndex, String dialogTitle) {
		super(parentShell);
        this.selectedIndex = selectedIndex;
		this.filterSets = listOfFilterSets;
		this.title = dialogTitle;
        // Application-modal and resizable, so the caller blocks in open until the user leaves the
        // dialog.
        setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
        newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
        newShell.setSize(800,600);
		newShell.setText(title);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// BaseInfoDialog builds a header from the title and a large icon, and returns the
		// composite that holds the body.
		Composite container = (Composite) super.createInfoArea(parent, title, ImageCache.getInstance().getImage(ImageKey.SELECTION_48X48));
        // INHERIT_DEFAULT lets the child widgets take the parent's background.
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);		
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginTop = 10;
		gl_container.marginLeft = 7;
		gl_container.marginRight = 7;
		container.setLayout(gl_container);
		
		Label lblInstruc = new Label(container, SWT.NONE);
		lblInstruc.setText(strings[5]);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Reserves a fixed 30-pixel height for the instruction text.
		gd.heightHint = 30; 
		lblInstruc.setLayoutData(gd);

		filterSetTable = new TableViewer(container, SWT.BORDER);
		filterSetTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		filterSetTable.setLabelProvider(new FilterSetLabelProvider(this));
		// ArrayContentProvider accepts the List as it is, giving one row per element, each
		// labelled by FilterSetLabelProvider.
		filterSetTable.setContentProvider(ArrayContentProvider.getInstance());
		filterSetTable.setInput(filterSets);
		if (this.selectedIndex != -1)
		{
			filterSetTable.getTable().select(selectedIndex);
		}

		return container;
	}


	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created before calling super, so this button sits ahead of the standard OK and Cancel
		// buttons. Its layout data is a GridData, so the width hint can widen it to 200 pixels
		// before packing.
		Button backButton = createButton(parent, NEW_BUTTON_ID, strings[4], false);
		backButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
		GridData gd = (GridData)backButton.getLayoutData();
		gd.widthHint = 200;  
		backButton.pack();
	     
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
         
		// Read once so that every branch below sees the same mode; when it is false, each handled
		// branch returns after its own work.
		boolean compact = BaseInfoDialog.compactMode;
		if (buttonId == NEW_BUTTON_ID)
        {
            // The validator gets this dialog so it can check the typed name against the existing
            // sets; the input starts empty.
            InputDialog inputDialog = new InputDialog(Display.getCurrent().getActiveShell(), strings[0], strings[1], "", new DuplicateNameValidator(this));
            int result = inputDialog.open();
            // Cancelling the name prompt keeps this dialog open and leaves selectedFilterSet
            // unchanged.
            if (result != InputDialog.OK)
            {
                return;
            }
            FilterSet newFilterSet = new FilterSet();
            newFilterSet.setName(inputDialog.getValue());
            newFilterSet.setFilters(new ArrayList<Filter>());
            this.selectedFilterSet = newFilterSet;
            // Setting the code before close makes open() return NEW_BUTTON_ID, which tells the
            // caller that selectedFilterSet is a new set, not one from the list.
            setReturnCode(NEW_BUTTON_ID);
            close();				
            if (!compact)
            	return;

        }

		if (buttonId == IDialogConstants.OK_ID) {
			
			// An empty selection shows an error and keeps the dialog open, instead of closing with
			// a null result.
			if (((IStructuredSelection) filterSetTable.getSelection()).size() == 0)
			{
				MessageDialog.openError(getParentShell(), strings[3], strings[2]);
				if (!compact)
					return;			
			}
			// The table has no SWT.MULTI, so the first element is the only chosen set; super then
			// records OK and closes.
			selectedFilterSet = (FilterSet) ((IStructuredSelection) filterSetTable.getSelection()).getFirstElement();
			super.buttonPressed(buttonId);
			if (!compact)
				return;
		}
		
		super.buttonPressed(buttonId);
	}

    /**
     * Meaningful only after open has returned; see selectedFilterSet for which cases fill it.
     */
    public FilterSet getSelectedFilterSet() {
        return selectedFilterSet;
    }

	/**
	 * XORs the only character of a one-character string with 0x29; any other length comes back
	 * unchanged, as a new char array.
	 */
	private static char[] toKeyChars(String str) {
	        final char[] keyChars = str.toCharArray();
	
	        if (keyChars.length == 1) {
	            keyChars[0] ^= 0x29;
	        }
	
	        return keyChars;
	    }
	
	    /**
	     * XORs each character in place with a five-character key repeated by position, so index 7
	     * uses the key at 7 % 5 = 2. The result is then interned.
	     */
	    private static String decodeString(char[] input) {
	        int len = input.length;
	
	        for (int i = 0; i < len; i++) {
	            input[i] ^= switch (i % 5) {
	                case 0 -> '=';
	                case 1 -> 'c';
	                case 2 -> '[';
	                case 3 -> 'O';
	                default -> ')';
	            };
	        }
	
	        return new String(input).intern();
	    }
	
	    /**
	     * Filled during class initialization. Indices 0 and 1 supply the name prompt's title and
	     * message, 2 and 3 the error message and title, 4 the new button label, and 5 the
	     * instruction label.
	     */
	    private static final String[] strings = { 
        decodeString( 
				toKeyChars("")),
        decodeString( 
				toKeyChars("")),
        decodeString( 
				toKeyChars("")),
        decodeString( 
				toKeyChars("")),
        decodeString( 
				toKeyChars("")),
        decodeString( 
				toKeyChars(""))};
             
}
