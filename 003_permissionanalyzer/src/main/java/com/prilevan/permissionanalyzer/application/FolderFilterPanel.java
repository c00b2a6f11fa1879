/*
 * Builds a settings page for folder filters: a wrapping description, a row of search, add-wildcard
 * and delete buttons, a one-column table, and a checkbox that starts checked. Each button's
 * listener is given this panel. The table shows the shared filters list, and the checkbox is
 * exposed through a getter. Every visible text comes from the static labels array, which is filled
 * once when the class loads. getMode reads the current scope from the first settings page.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class FolderFilterPanel extends BasePanel {

	private Label descriptionLabel;
	/**
	 * The table viewer's input. It is package-private and is returned by getFilters without a
	 * copy, so any change to it is shared by every caller.
	 */
	ArrayList<Filter> filters = new ArrayList<Filter>();
	/**
	 * The table reads filters only when it is set as input or refreshed. A change to the list
	 * shows up only after viewer.refresh().
	 */
	TableViewer viewer;
	private Button searchButton;
	private Button fileButton;

	public FolderFilterPanel(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		setLayout(gridLayout);
		descriptionLabel = new Label(this, SWT.WRAP);
		GridData descriptionLabelGD = new GridData(GridData.FILL_HORIZONTAL);
		descriptionLabel.setLayoutData(descriptionLabelGD);
		descriptionLabel.setText(labels[5]);

		Composite topRow = new Composite(this, SWT.NONE);
		GridLayout topGrid = new GridLayout(4, false);
		// The negative left margin moves the button row 5 pixels left of the panel's 20-pixel
		// margin.
		topGrid.marginLeft = -5;
		topGrid.marginTop = 10;
		topRow.setLayout(topGrid);
		topRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchButton = new Button(topRow, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		searchButton.setText(labels[1]);
		searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// Each listener is built with this panel, so it can reach the panel's filters, viewer and
		// getters.
		searchButton.addSelectionListener(new SearchSelectionListener(this));
		
		Button addWildCardButton = new Button(topRow, SWT.PUSH);
		addWildCardButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		addWildCardButton.setText(labels[4]);
		addWildCardButton.setToolTipText(labels[3]);
		addWildCardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addWildCardButton.addSelectionListener(new FolderFilterListener(this));
		
		Button deleteButton = new Button(topRow, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setText(labels[2]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteButton.addSelectionListener(new FilterDeleteListener(this));
		
		// SWT.MULTI lets the user select several rows at once, for example so more than one filter
		// can be deleted.
		viewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData viewerGD = new GridData(GridData.FILL_BOTH);
		viewer.getTable().setLayoutData(viewerGD);
		TableViewerColumn folderColumn = new TableViewerColumn(viewer, SWT.NONE);
		folderColumn.getColumn().setWidth(600);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new FilterLabelProvider(this));
		// The list object is passed itself, not a copy, so later changes to filters only need a
		// viewer refresh.
		viewer.setInput(filters);
		
		fileButton = new Button(this, SWT.CHECK);
		fileButton.setText(labels[0]);
		fileButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_20X20));
		fileButton.setToolTipText(labels[6]);
		fileButton.setSelection(true);
	}
	
	/**
	 * Throws ClassCastException if the first settings page is not a SettingsPanel.
	 */
	final CounterHolder getMode() {
		return ((SettingsPanel) settings.getPages().get(0)).getScope();
	}
	
	public ArrayList<Filter> getFilters() {
		return filters;
	}
	
	public Button getFileButton() {
		return fileButton;
	}
	
	/**
	 * Static fields are set before any constructor runs, so the constructor can index into this
	 * array. The position of each entry decides its use: 0 checkbox text, 1 search, 2 delete, 3
	 * wildcard tooltip, 4 wildcard text, 5 description, 6 checkbox tooltip.
	 */
	final private static String[] labels = {
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars(""))
	};
	
	// The label texts are stored XOR-masked and unmasked on class load.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// A one-character input is XORed twice: here with 0x59, then again in unmask with the key
		// for index 0.
		if (chars.length == 1) {
			chars[0] ^= 0x59;
		}
		return chars;
	}
	
	private static String unmask(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters. For example, index 7 gives 7 % 5 = 2, so key
			// 104.
			switch (i % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 59;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 89;
				break;
			}
			// This changes the caller's array in place, and the result is built from that array.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
