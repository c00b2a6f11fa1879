/*
 * Checkbox handler for the folder option: it marks the part dirty and copies the folder checkbox
 * state into FilterStore's settings, fetched with getSettings(true), through setIncludeFolders.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$4 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$4(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        this$0.dirtyable.setDirty( true );
        FilterStore.getInstance().getSettings( true ).setIncludeFolders( this$0.folderButton.getSelection() );
    }
}
