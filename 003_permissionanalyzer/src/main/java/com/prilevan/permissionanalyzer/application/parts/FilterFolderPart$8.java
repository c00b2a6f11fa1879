/*
 * Opens a FolderFilterDialog over the active shell and gives it the part's filter table. The part
 * is marked dirty only when the dialog closes with INCLUDE_BUTTON or EXCLUDE_BUTTON; any other
 * result, such as closing the dialog, leaves the dirty flag unchanged.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FolderFilterDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterFolderPart$8 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$8(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        FolderFilterDialog dialog = new FolderFilterDialog( Display.getCurrent().getActiveShell(), this$0.filterTable, true, true );
        int result = dialog.open();
        // return codes 3 and 4 both report a change to the filter list
        if (result == FolderFilterDialog.INCLUDE_BUTTON || result == FolderFilterDialog.EXCLUDE_BUTTON)
        {
            this$0.dirtyable.setDirty( true );
        }
    }
}
