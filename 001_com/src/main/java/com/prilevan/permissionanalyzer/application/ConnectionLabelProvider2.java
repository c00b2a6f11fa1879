/*
 * Shows every viewer element as a ScanSettings, using its getLabel() text and the same cached
 * connection icon for each row. The LdapContainerDialog passed in is kept, but neither method
 * reads it.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ConnectionLabelProvider2 extends LabelProvider {
    ConnectionLabelProvider2(LdapContainerDialog ldapContainerDialog) {
        this.ldapContainerDialog = ldapContainerDialog;
    }

    final LdapContainerDialog ldapContainerDialog;

    @Override
    public String getText(final Object element) {
        // The unchecked cast throws ClassCastException if the viewer holds anything but
        // ScanSettings.
        return ((ScanSettings) element).getLabel();
    }

    @Override
    public Image getImage(final Object element) {
        return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
    }
}
