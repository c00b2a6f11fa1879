/*
 * Renders scan log rows in three text columns: the item's timestamp formatted by the owning
 * dialog, the message, and the details. Column 0 also carries an icon chosen by the item's
 * severity.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class ScanLogLabelProvider extends TableLabelProvider {
	
	final ScanLogDialog dialog;
	
	ScanLogLabelProvider( final ScanLogDialog dialog ) {
		super();
		this.dialog = dialog;
	}

	@Override
	public String getColumnText( Object entry, int column ) {
		ScanLogItem item = (ScanLogItem) entry;
		switch ( column ) {
		// Formats through the dialog's shared dateFormat field, so a change to that format affects
		// the timestamp of every row.
		case 0: return dialog.dateFormat.format( item.getTimestamp() );
		case 1: return   item.getMessage();
		case 2: return  item.getDetails();
		default: return "";
		}
	}
	
	@Override
    public Image getColumnImage( Object entry, int column ) {
    	if ( column == 0 ) {
    		ScanLogItem item = (ScanLogItem) entry;
    		switch ( item.getSeverity() ) {
    		case TRACE:   return ImageCache.getInstance().getImage( ImageKey.STATUS_TRACE_16X16 );
    		// DEBUG reuses the TRACE icon, so the two severities look the same in the table.
    		case DEBUG:   return ImageCache.getInstance().getImage( ImageKey.STATUS_TRACE_16X16 );
    		case INFO:    return ImageCache.getInstance().getImage( ImageKey.STATUS_INFO_16X16 );
    		case WARNING: return ImageCache.getInstance().getImage( ImageKey.STATUS_WARNING_16X16 );
    		case ERROR:   return ImageCache.getInstance().getImage( ImageKey.STATUS_ERROR_16X16 );
    		// Any other severity leaves the switch and reaches the null return below. A null
    		// severity throws NullPointerException at the enum switch.
    		default:
    		}
    	}
    	return null;
    }  

}
