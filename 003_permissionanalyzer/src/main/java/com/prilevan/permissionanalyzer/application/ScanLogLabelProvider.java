/*
 * Labels the scan log table in ScanLogDialog: column 0 shows the entry date, formatted with the
 * dialog's dateFormat, plus a severity icon. Columns 1 and 2 show the entry's source and message.
 * Other columns get an empty string for text and null for the image.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import org.eclipse.swt.graphics.Image;

class ScanLogLabelProvider extends BaseLabelProvider {

    /**
     * Kept so column 0 can format dates with the dialog's dateFormat field.
     */
    final ScanLogDialog dialog;

    ScanLogLabelProvider(ScanLogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // set the label text for display
        ScanLogItem m = (ScanLogItem) element;
        switch (columnIndex) {
            case 0:
                // Uses the dialog's shared formatter on each call, so changing dialog.dateFormat
                // changes every row the next time it is drawn.
                return dialog.dateFormat.format(m.getDate());
            case 1:
                return m.getSource();
            case 2:
                return m.getMessage();
            default:
                return "";
        }
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
            case 0:
                ScanLogItem m = (ScanLogItem) element;
                // A switch on a null severity throws NullPointerException.
                switch (m.getSeverity()) {
                    case TRACE:
                        return ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16);
                    // DEBUG entries reuse the TRACE icon, so those two levels look the same in the
                    // table.
                    case DEBUG:
                        return ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16);
                    case INFO:
                        return ImageCache.getInstance().getImage(ImageKey.STATUS_INFO_16X16);
                    case WARNING:
                        return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
                    case ERROR:
                        return ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16);
                }
                // Any severity not listed falls to the break and gets no icon.
                break;
        }
        return null;
    }

}
