/*
 * Labels scan profile elements for the OU selection dialog with the profile's name and the same
 * cached connection icon for every row. Every element must be a ScanProfile, or the cast fails.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ConnectionLabelProvider2 extends LabelProvider {
    final LdapOuSelectionDialog dialog;

    ConnectionLabelProvider2(LdapOuSelectionDialog dialog1) {
        dialog = dialog1;
    }

    public String getText(Object obj) {
        return ((ScanProfile)obj).getName();
    }

    public Image getImage(Object element) {
        return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
    }
}
