/*
 * Lists FilterSet elements by name, all with one selection icon from ImageCache. The
 * FilterSetPickerDialog handed to the constructor is kept, but neither method reads it.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.FilterSet;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class FilterSetLabelProvider extends LabelProvider {
    FilterSetLabelProvider(FilterSetPickerDialog filterSetPickerDialog) {
        this.filterSetPickerDialog = filterSetPickerDialog;
    }

    final FilterSetPickerDialog filterSetPickerDialog;

    @Override
    public String getText(final Object element) {
        // Unchecked cast: a viewer element of any other type throws ClassCastException.
        return ((FilterSet) element).getName();
    }

    @Override
    public Image getImage(final Object element) {
        return ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16);
    }
}
