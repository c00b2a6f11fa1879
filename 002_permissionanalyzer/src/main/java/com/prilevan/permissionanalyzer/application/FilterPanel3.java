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

class FilterPanel3 extends FilterPanel2 {

	/**
	 * The text string used for various labels.
	 */
	private static final String[] labels =
	{
			decodeToString( decodeChars( "" ) ),
			decodeToString( decodeChars( "" ) ),
			decodeToString( decodeChars( "" ) ),
			decodeToString( decodeChars( "" ) ),
			decodeToString( decodeChars( "" ) ),
			decodeToString( decodeChars( "" ) ),
			decodeToString( decodeChars( "" ) )
	};

	/**
	 * The title label of the panel.
	 */
	private Label titleLabel;

	/**
	 * The import button.
	 */
	private Button importButton;

	/**
	 * The search button.
	 */
	private Button searchButton;

	/**
	 * The filter table.
	 */
	TableViewer filterTable;

	/**
	 * The filters.
	 */
	ArrayList< Filter > filters = new ArrayList< Filter >();

	/**
	 * Create a new FilterPanel3.
	 *
	 * @param parent
	 *            the parent.
	 * @param style
	 *            the style.
	 */
	public FilterPanel3( final Composite parent, int style )
	{
		super( parent, style );

		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginTop = 20;
		layout.marginBottom = 20;
		this.setLayout(layout);

		titleLabel = new Label(this, SWT.WRAP);
		GridData titleLabelData = new GridData(GridData.FILL_HORIZONTAL);
		titleLabel.setLayoutData(titleLabelData);
		titleLabel.setText( labels[5] );

		Composite buttonComposite = new Composite( this, 0 );
		GridLayout buttonCompositeLayout = new GridLayout( 4, false );
		buttonCompositeLayout.marginLeft = -5;
		buttonCompositeLayout.marginTop = 10;
		buttonComposite.setLayout( buttonCompositeLayout );
		buttonComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		searchButton = new Button( buttonComposite, SWT.PUSH );
		searchButton.setImage( ImageCache.getInstance().getImage( ImageKey.SEARCH_16X16 ) );
		searchButton.setText( labels[1] );
		searchButton.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		searchButton.addSelectionListener( new ShowDialogListener( this ) );

		Button addFolderButton = new Button( buttonComposite, SWT.PUSH );
		addFolderButton.setImage( ImageCache.getInstance().getImage( ImageKey.ADD_WILDCARD_16X16 ) );
		addFolderButton.setText( labels[4] );
		addFolderButton.setToolTipText( labels[3] );
		addFolderButton.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		addFolderButton.addSelectionListener( new AddFolderFilterListener( this ) );

		Button removeButton = new Button( buttonComposite, SWT.PUSH );
		removeButton.setImage( ImageCache.getInstance().getImage( ImageKey.DELETE_16X16 ) );
		removeButton.setText( labels[2] );
		removeButton.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		removeButton.addSelectionListener( new RemoveSelectedListener( this ) );

		this.filterTable = new TableViewer( this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER );
		GridData d = new GridData(GridData.FILL_BOTH);
		filterTable.getTable().setLayoutData( d );

		TableViewerColumn column = new TableViewerColumn(filterTable, SWT.NONE);
		column.getColumn().setWidth( 600 );

		this.filterTable.setContentProvider( ArrayContentProvider.getInstance() );
		this.filterTable.setLabelProvider( new FolderFilterLabelProvider( this ) );
		this.filterTable.setInput( this.filters );

		importButton = new Button(this, SWT.CHECK);
		importButton.setText( labels[0] );
		importButton.setImage( ImageCache.getInstance().getImage( ImageKey.FILE_TXT_READ_20X20 ) );
		importButton.setToolTipText( labels[6] );
		importButton.setSelection( true );
	}

	/**
	 * Get the mode of the first options panel.
	 *
	 * @return the mode.
	 */
	final AccessScope getState()
	{
		return ( (PermissionOptionsPanel) ActionId.getPanels().get(0) ).getMode();
	}

	/**
	 * Get the filters.
	 *
	 * @return the filters.
	 */
	public ArrayList< Filter > getFilters()
	{
		return this.filters;
	}

	/**
	 * Get the import button.
	 *
	 * @return the import button.
	 */
	public Button getImportButton()
	{
		return this.importButton;
	}

	/**
	 * Converts a string to a character array, XOR-ing the first character
	 * with a fixed key when the string is shorter than two characters.
	 *
	 * @param input
	 *            the string to be converted.
	 *
	 * @return the character array.
	 */
	private static char[] decodeChars( String input )
	{
		char[] cha = input.toCharArray();

		if(cha.length == 1) {
			cha[0] ^= 0x3e;
		}

		return cha;
	}

	/**
	 * Decodes a character array into a string by applying a XOR cipher.
	 *
	 * @param cha
	 *            the character array to be decoded.
	 *
	 * @return the decoded string.
	 */
	private static String decodeToString( char[] cha )
	{
		char cod;

		for ( int dec = 0; dec < cha.length; dec++ )
		{	
			switch ( dec % 5 )
            {
            	case 0:
            		cod = 0x6F;
            		break;
            	case 1:
            		cod = 20;
            		break;
            	case 2:
            		cod = 0x71;
            		break;
            	case 3:
            		cod = 41;
            		break;
            	default:
            		cod = 0x3E;
            }

			cha[dec] = (char) (cha[dec] ^ cod);
		}

		return new String( cha ).intern();
	}
}
