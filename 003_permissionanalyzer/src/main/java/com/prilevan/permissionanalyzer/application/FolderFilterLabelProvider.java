/*
 * Labels the folder filter list shown in FilterPanel2, which has one column: the icon comes from
 * the filter's type and its include flag, and the text is the filter value. FOLDER_NAME filters
 * get wildcard icons and FOLDER_PATH filters get folder icons.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FolderFilterLabelProvider extends BaseLabelProvider {

    /**
     * Kept from construction; neither method here reads it.
     */
    final FilterPanel2 panel;

    FolderFilterLabelProvider(FilterPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // Only column 0 carries an icon; every other index falls through to null.
        switch (columnIndex) {
            case 0:
                final Filter f = (Filter) element;
                // The cast above assumes every row element is a Filter; any other element type
                // throws ClassCastException.
                if (f.getType().equals(Filter.FilterType.FOLDER_NAME)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
                    }
                }
                if (f.getType().equals(Filter.FilterType.FOLDER_PATH)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_FOLDER_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FOLDER_16X16);
                    }
                }
                // A filter whose type is neither folder type gets no icon.
                break;
        }
        return null; // label provider doesn't support this column
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // set the label text for display
        final Filter f = (Filter) element;
        switch (columnIndex) {
            case 0:
                // Column 0 shows the raw filter value; any other column index gets an empty string
                // rather than null.
                return f.getValue();
            default:
                return ""; // label provider doesn't support this column
        }
    }

}
