/*
 * Renders the share table for NetworkShareDialog from ShareEntry rows. Column 0 shows the folder
 * path with a share icon and column 1 shows the count. Columns 2 to 5 each show one of two decoded
 * labels, depending on the enabled, writable, executable and readable flags. Rows whose entry is
 * not visible are drawn in grey. Visible rows, and every background, keep the default colour
 * because null is returned.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ShareLabelProvider extends ColorizedLabelProvider {
	
	final NetworkShareDialog dialog;
	
	/**
	 * Eight labels decoded at class load and used in pairs, each giving the true label first: 7
	 * and 5 for enabled, 0 and 4 for writable, 6 and 1 for executable, 3 and 2 for readable.
	 */
	private     static final String[] columnLabels = { 
	
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) ),
		decodeChars( prepareChars( "" ) )
	};
	
	
	
	ShareLabelProvider( final NetworkShareDialog dialog ) {
		super();
		this.dialog = dialog;
	}

	@Override
	public String getColumnText( Object entry, int column ) {
		ShareEntry item = (ShareEntry) entry;
		switch ( column ) {
		case 0: return item.getFolderPath();
		case 1: return String.valueOf( item.getCount() );
		case 2: return item.isEnabled() ?       columnLabels[7]  :  columnLabels[5];
		case 3: return item.isWritable() ?      columnLabels[0]  :  columnLabels[4];
		case 4: return item.isExecutable() ?    columnLabels[6]  :  columnLabels[1];
		case 5: return item.isReadable() ?      columnLabels[3]  :  columnLabels[2];
		default: return "";
		}
	}
	
	@Override
    public Image getColumnImage( Object element, int index ) {
		switch ( index ) {
		// Every row gets the same icon in column 0, whatever the entry's state.
		case 0: return ImageCache.getInstance().getImage( ImageKey.NETWORK_SHARE_16X16 );
		default: return null; 
		}
    }
	
	
	
	@Override
	public Color getForeground( Object element ) {
		ShareEntry item = (ShareEntry) element;
		// Returning null keeps the table's default foreground. Only entries with isVisible false
		// get grey from the shared ColorPalette.
		if ( item.isVisible() ) return null;
		return ColorPalette.getInstance().getColor( ColorKey.GREY );
	}

	// Single-character literals get their first character pre-XORed before decoding
	private static char[] prepareChars( String value ) {
		char[] chars = value.toCharArray();
		// For a one-character literal the combined effect is an XOR with 0x49 here, then with key
		// 27 in decodeChars.
		if ( chars.length == 1 ) chars[ 0 ] ^= 0x49;
		return chars;
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeChars( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
			// Position picks the key: index 2 uses 2, and index 8 gives 8 % 5 = 3 and uses 79.
			case 0: key = 27; break;
			case 1: key = 80; break;
			case 2: key = 2; break;
			case 3: key = 79; break;
			default: key = 73; break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}

}
