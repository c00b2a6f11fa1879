/*
 * Checkbox handler for the invert option: it marks the part dirty and copies the checkbox state
 * into the ScanSession scan options, fetched with getScanOptions(true), through setInvertFolders.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ScanSession;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$7 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$7(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        this$0.dirtyTracker.setDirty( true );
        ScanSession.getInstance().getScanOptions( true ).setInvertFolders( this$0.invertButton.getSelection() );
    }
}
