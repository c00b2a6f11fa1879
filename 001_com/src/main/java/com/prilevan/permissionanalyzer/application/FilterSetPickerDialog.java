/*
 * Shows the given filter sets in a table so the user can pick one, or name a new, empty set
 * instead. createDialogArea builds the header and the table and preselects selectedRow.
 * buttonPressed either stores the table's first selected set on OK, or asks for a name and stores
 * a newly built set under the return code ADD_BUTTON_ID. After open returns, callers read the
 * outcome through getSelectedFilterSet and tell the two cases apart by the return code.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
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

/**
 * Filter Set Picker Dialog  
 */
public class FilterSetPickerDialog extends AbstractInfoDialog {

	/**
	 * Created in createDialogArea; buttonPressed reads its selection on OK.
	 */
	private TableViewer filterSetViewer;

	/**
	 * Row index to preselect when the table is built; -1 means no preselection.
	 */
	private int selectedRow;

	/** contains a list of the filter sets we may select.*/
	List<FilterSet> filterSets;
	/** The selected filter set.*/
	private FilterSet selectedFilterSet;

	/** Dialog title label */
	private String title;

	/**
	 * Id of the add button, also set as the dialog's return code when a new set is created.
	 */
	public static final int ADD_BUTTON_ID = 3;
	
	/**
	 * Texts by index: 0 header label, 3 and 2 name-prompt title and message, 1 and 4 error title
	 * and message, 5 add button. Each is built once, at class load, by
	 * xorDecode(toCharBuffer(...)).
	 */
	private final static String[] texts = {
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer("")),
			xorDecode(toCharBuffer(""))
	};

	/** Constructor */
	public FilterSetPickerDialog(Shell parentShell, List<FilterSet> filterSets, int selectedRow, String title) {
		super(parentShell);
		this.selectedRow = selectedRow;
		this.filterSets  = filterSets;
		this.title       = title;
		// Resizable, maximizable and application modal, so the caller blocks in open() until the
		// dialog closes.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
		// Fixed start size, set after the inherited shell setup.
		shell.setSize(800, 600);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The inherited header helper supplies the composite that holds the rest of the content.
		Composite composite = (Composite)super.createHeader(parent, title, ImageCache.getInstance().getImage(ImageKey.SELECTION_48X48));
		// Lets child widgets inherit the parent's background.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		//	build the data area
		GridLayout layout = new GridLayout(1,  false);
		layout.marginTop   = 10;
		layout.marginLeft  =  7;
		layout.marginRight =  7;
		composite.setLayout(layout);

		//	header
		Label headerLabel = new Label(composite, SWT.NONE);
		headerLabel.setText(texts[0]);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		headerLabel.setLayoutData(gd);

		//	Table Viewer
		filterSetViewer = new TableViewer(composite, SWT.BORDER);

		GridData tableViewerData = new GridData(GridData.FILL_BOTH);
		filterSetViewer.getTable().setLayoutData(tableViewerData);

		filterSetViewer.setLabelProvider(new FilterSetLabelProvider(this));
		// Produces one table row per element of filterSets.
		filterSetViewer.setContentProvider(ArrayContentProvider.getInstance());
		//	Set the input items.
		filterSetViewer.setInput(filterSets);
		//	Select the row
		if (selectedRow != -1) {
			// This selection is what OK reads, so a preselected row can be accepted without a
			// click.
			filterSetViewer.getTable().select(selectedRow);
		}

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Added before the inherited buttons so it comes first in the bar; its width hint is
		// widened to 200.
		Button button = createButton(parent, ADD_BUTTON_ID, texts[5], false);
		button.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
		((GridData)button.getLayoutData()).widthHint = 200;
		button.pack();
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// add a new filter set
		if (buttonId == ADD_BUTTON_ID) {
			// ask for the filter set name
			InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(),
					texts[3], 
					texts[2],"", 
					new FilterNameValidator(this));
			// open the dialog
			if (dialog.open() != InputDialog.OK) {
				// A cancelled name prompt leaves this dialog open and unchanged.
				return;
			}
			// create an empty filter set with the entered name
			FilterSet dummy = new FilterSet();
			dummy.setName(dialog.getValue());
			dummy.setFilters(new ArrayList<>());
			// The new set has the entered name and an empty filter list; it is not added to
			// filterSets.
			selectedFilterSet = dummy;
			// Must come before close(), so that open() returns ADD_BUTTON_ID rather than the OK
			// code.
			setReturnCode(ADD_BUTTON_ID);
			// close the dialog
			this.close();
			return;
		}
		// picks up the selected
		if (buttonId ==  IDialogConstants.OK_ID) {
			// With nothing selected, show an error and keep the dialog open.
			if (((IStructuredSelection)filterSetViewer.getSelection()).size() == 0) {
				MessageDialog.openError(getParentShell(), texts[1], texts[4]);
				return;
			}
			// The table lacks SWT.MULTI, so the first element is the only one.
			selectedFilterSet = (FilterSet)((IStructuredSelection)filterSetViewer.getSelection()).getFirstElement();
			super.buttonPressed(buttonId);
			return;
		}

		// Any other id, such as Cancel, gets the inherited handling.
		super.buttonPressed(buttonId);
	}

	public FilterSet getSelectedFilterSet() {
		return selectedFilterSet;
	}

	/**
	 * Copies the string to a char array; a one-character input gets its char XORed with 0x2c here,
	 * before xorDecode runs.
	 */
	private static char[] toCharBuffer(String s) {
		char[] chars = s.toCharArray();
		
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x2c);

		return chars;
	}  

	/**
	 * XORs each char in place with one of five keys chosen by index mod 5, e.g. index 7 gives 7 %
	 * 5 = 2, so key 0x4c. It returns the interned string.
	 */
	private static String xorDecode(char[] data) {

		for (int i = 0, l = data.length; i < l; i++) {

			switch(i%5) {	
			case 0:  data[i] ^= 0x56;  break;
			case 1:  data[i] ^= 0x5c;  break;
			case 2:  data[i] ^= 0x4c;  break;
			case 3:  data[i] ^= 0x72;  break;
			default: data[i] ^= 0x2c;
			}
		}
		return new String(data).intern();
	}
}
