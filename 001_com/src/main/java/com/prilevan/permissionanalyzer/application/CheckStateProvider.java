/*
 * Supplies the check-box state of each PermissionEntry in a NetworkShareDialog table from the
 * entry's valid flag.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider
{
    final NetworkShareDialog dialog;

    CheckStateProvider(NetworkShareDialog dialog)
    {
        this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ICheckStateProvider#isGrayed(java. lang.Object)
     */
    public boolean isGrayed(Object element)
    {
        PermissionEntry f = (PermissionEntry) element;
        return f.getValid();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ICheckStateProvider#isChecked(java .lang.Object)
     */
    public boolean isChecked(Object element)
    {
        PermissionEntry f = (PermissionEntry) element;
        return f.getValid();
    }
}
