/*
 * Checkbox handler for the block-inheritance option: it marks the part dirty and copies the
 * checkbox state into the ScanSession scan options, fetched with getScanOptions(true), through
 * setBlockInheritance.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ScanSession;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$6 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$6(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        this$0.dirtyTracker.setDirty( true );
        ScanSession.getInstance().getScanOptions( true ).setBlockInheritance( this$0.blockInheritanceButton.getSelection() );
    }
}
