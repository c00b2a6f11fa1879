/*
 * Renders the report entry table. It shows four text columns (profile name, container text, scope
 * label, member-type label) and a connection icon in the first column chosen by the entry's dirty
 * flag. Entries that are not dirty are drawn in grey.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ColorizedLabelProvider;
import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ScanLdapPart$9 extends ColorizedLabelProvider {

    final ScanLdapPart       outer$0;

    ScanLdapPart$9(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    @Override
    public String getColumnText(final Object element, final int columnIndex) {
        final ReportEntry e=(ReportEntry)element;
        // Column indices follow the order in which the part creates the columns; any other index
        // yields an empty string.
        switch(columnIndex){
            case 0 :
                return e.getConfig().getName();
            case 1 :
                return e.getTitle();
            case 2 :
                // Goes through the part's static accessors, because the label methods themselves
                // are private to the part.
                return ScanLdapPart.scopeLabelOf(outer$0,e.getDetails());
            case 3 :
                return ScanLdapPart.memberTypeLabelOf(outer$0,e.getExtras());
        }
        return "";
    }

    @Override
    public Image getColumnImage(final Object element, final int columnIndex) {
        if(columnIndex==0){
            final ReportEntry e=(ReportEntry)element;
            return e.isDirty() ? ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16)
                    : ImageCache.getInstance().getImage(ImageKey.CONNECTION_DISABLED_16X16);
        }
        // Only column 0 carries an image.
        return null;
    }

    @Override
    public Color getForeground(final Object element) {
        // Returning null keeps the table's default foreground for dirty entries.
        return ((ReportEntry)element).isDirty() ? null : ColorManager.getInstance().getColor(
                ColorKey.GREY);
    }
}
