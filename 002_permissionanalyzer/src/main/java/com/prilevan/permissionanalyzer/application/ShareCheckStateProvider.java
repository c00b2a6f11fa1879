/*
 * Derives both the checked and the grayed state of each share row from ShareEntry.isVisible, so a
 * visible entry shows as checked and grayed at once.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ShareCheckStateProvider implements ICheckStateProvider {
    final NetworkShareDialog dialog;

    ShareCheckStateProvider(NetworkShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((ShareEntry) element).isVisible();
    }

    @Override
    public boolean isGrayed(Object element) {
        return ((ShareEntry) element).isVisible();
    }
}
