/*
 * Checkbox handler for the file option: it marks the part dirty and copies the file checkbox state
 * into FilterStore's settings, fetched with getSettings(true), through setIncludeFiles.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$5 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$5(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        this$0.dirtyable.setDirty( true );
        FilterStore.getInstance().getSettings( true ).setIncludeFiles( this$0.fileButton.getSelection() );
    }
}
