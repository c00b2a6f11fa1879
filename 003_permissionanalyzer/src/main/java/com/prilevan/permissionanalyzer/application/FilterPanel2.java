/*
 * Builds an SWT panel for editing a list of Filter entries: a wrapping status label, a row of push
 * buttons for search, wildcard add and delete, a bordered multi-select table, and a checkbox that
 * starts checked. Each button gets a listener that is handed this panel, and the table's input is
 * the same ArrayList that getFilters returns, so those listeners work on the list the table shows.
 * All widget texts come from the static texts array, which is filled at class load by passing each
 * literal through decodeChars and then decodeText. getMode reads the current scope from the first
 * page held by HelpContext.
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

class FilterPanel2 extends FilterPanel
{
	/**
	 * JFace's ArrayContentProvider reads the rows from this list, so changes to it appear only
	 * after the viewer is refreshed.
	 */
	ArrayList<Filter> filters = new ArrayList<>();
	TableViewer filterViewer;
	private Label statusLabel;
	private Button addButton;
	private Button searchButton;
	/**
	 * Each entry is used by index as one widget's text or tooltip; the indexes in the constructor
	 * must stay in range of this array.
	 */
	private static final String[]texts = new String[] {
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
	};
	
	public FilterPanel2(Composite parent, int style) {
		super(parent, style);
		
		//set margins
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginLeft = 20;
		gl_composite.marginRight = 20;
		gl_composite.marginTop = 20;
		gl_composite.marginBottom = 20;
		setLayout(gl_composite);
		
		statusLabel = new Label(this, SWT.WRAP);
		GridData gd_label = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel.setLayoutData(gd_label);
		statusLabel.setText(texts[6]);
		
		//buttons
		Composite composite_1 = new Composite(this, SWT.NONE);
		// Four columns keep the three buttons on a single row.
		GridLayout gl_composite_1 = new GridLayout(4, false);
		// GridLayout's default marginWidth is 5, so a left margin of -5 cancels it and lines the
		// buttons up with the label above.
		gl_composite_1.marginLeft = -5;
		gl_composite_1.marginTop = 10;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchButton = new Button(composite_1, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		searchButton.setText(texts[2]);
		// No grab in either direction, so each button keeps its natural size and does not stretch.
		searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		searchButton.addSelectionListener(new OpenDialogListener(this));
		
		Button wildcardButton = new Button(composite_1, SWT.PUSH);
		wildcardButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		wildcardButton.setText(texts[5]);
		wildcardButton.setToolTipText(texts[4]);
		wildcardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		wildcardButton.addSelectionListener(new AddFolderFilterListener(this));
		
		Button deleteButton = new Button(composite_1, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setText(texts[3]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		deleteButton.addSelectionListener(new RemoveFilterListener(this));
		
		// MULTI allows several rows to be selected at once for the delete listener.
		filterViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL);
		GridData gd_table = new GridData(GridData.FILL_BOTH);
		filterViewer.getTable().setLayoutData(gd_table);
		TableViewerColumn valueColumn = new TableViewerColumn( filterViewer, SWT.NONE );
		// The only column has a fixed width of 600 pixels and does not follow the table's width.
		valueColumn.getColumn().setWidth(600);
		filterViewer.setContentProvider( ArrayContentProvider.getInstance() );
		filterViewer.setLabelProvider( new FolderFilterLabelProvider(this) );
		filterViewer.setInput(filters);
		
		addButton = new Button(this, SWT.CHECK);
		addButton.setText(texts[1]);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_20X20));
		addButton.setToolTipText(texts[0]);
		addButton.setSelection(true);
	}

	/**
	 * Assumes page 0 of HelpContext is a GroupScopePage; the cast fails if another page type is
	 * first.
	 */
	final FilterMode getMode(){
		return ((GroupScopePage)HelpContext.getPages().get(0)).getScope();
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public Button getAddButton() {
		return addButton;
	}

	/**
	 * Only a one-character string has its character XORed with 110; longer strings come back as
	 * their unchanged characters.
	 */
	private static char[]decodeChars(String text)
	{
		char[]temp=text.toCharArray();
		if (temp.length==1)
		{
			temp[0]=(char)(temp[0]^110);
		}
		return temp;
	}
	
	/**
	 * XORs each character in place with a key picked by position modulo 5: 84, 5, 71, 113, and 110
	 * for positions 4, 9 and so on; position 7, for example, gives 7 % 5 = 2 and so key 71.
	 */
	private static String decodeText(char[]temp)
	{
		for(int i=0,end=temp.length;i<end;i++)
		{
			int c=110;
			
			switch(i%5)
			{
			case 0:
				c=84;
				break;
			case 1:
				c=5;
				break;
			case 2:
				c=71;
				break;
			case 3:
				c=113;
				break;
			}
			temp[i]=(char)(temp[i]^c);
		}
		// Interning returns the pooled String instance for equal text.
		return new String(temp).intern();
	}
}
