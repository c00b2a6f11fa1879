/*
 * Context-menu action that passes the captured filter's value, a folder path, to Program.launch,
 * which asks the operating system to open it with its associated program.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class FilterFolderPart$14$1 extends Action
{
    final FilterFolderPart$14 this$1;
    private final Filter filter;

    public void run()
    {
        Program.launch( filter.getValue() );
    }

    FilterFolderPart$14$1(FilterFolderPart$14 listener, Filter selectedFilter)
    {
        this$1 = listener;
        filter = selectedFilter;
    }
}
