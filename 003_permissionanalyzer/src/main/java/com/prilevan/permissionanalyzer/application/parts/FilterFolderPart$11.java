/*
 * Keeps the table's only column filling the table: on every resize it sets the column width to the
 * table's width minus 4 pixels, while moves are ignored; the part passes the column in when it
 * attaches the listener.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class FilterFolderPart$11
    implements ControlListener
{

    public void controlResized(ControlEvent e)
    {
        folderColumn.getColumn().setWidth( this$0.filterTable.getTable().getSize().x - 4 );
    }

    public void controlMoved(ControlEvent e)
    {
    }

    final FilterFolderPart this$0;
    private final TableViewerColumn folderColumn;

    FilterFolderPart$11(FilterFolderPart part, TableViewerColumn tableviewercolumn)
    {
        this$0 = part;
        folderColumn = tableviewercolumn;
    }
}
