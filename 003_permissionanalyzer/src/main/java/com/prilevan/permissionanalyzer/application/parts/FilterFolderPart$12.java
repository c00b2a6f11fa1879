/*
 * Content provider for the folder filter table: the viewer input must be a List of Filter, and
 * getElements returns only the entries of type FOLDER_NAME or FOLDER_PATH, in list order, as a new
 * array.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FilterFolderPart$12
    implements IStructuredContentProvider
{
    final FilterFolderPart this$0;

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    public Object[] getElements(Object inputElement)
    {
        List filters = (List)inputElement;
        List folderFilters = new ArrayList();
        Filter filter;
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); )
        {
            filter = (Filter)iterator.next();
            // Any other type is skipped, so an input holding a FOLDER_PATH filter, a filter of
            // another type and a FOLDER_NAME filter gives the table two rows.
            if(filter.getType().equals(com.prilevan.permissionanalyzer.data.Filter.FilterType.FOLDER_NAME) || filter.getType().equals(com.prilevan.permissionanalyzer.data.Filter.FilterType.FOLDER_PATH))
            {
                folderFilters.add(filter);
            }
        }

        return folderFilters.toArray();
    }

    FilterFolderPart$12(FilterFolderPart part)
    {
        this$0 = part;
    }
}
