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

    public void inputChanged(Viewer viewer, Object obj, Object obj1)
    {
    }

    public Object[] getElements(Object obj)
    {
        List list = (List)obj;
        List list1 = new ArrayList();
        Filter filter;
        for(Iterator iterator = list.iterator(); iterator.hasNext(); )
        {
            filter = (Filter)iterator.next();
            if(filter.getType().equals(com.prilevan.permissionanalyzer.data.Filter.FilterType.FOLDER_NAME) || filter.getType().equals(com.prilevan.permissionanalyzer.data.Filter.FilterType.FOLDER_PATH))
            {
                list1.add(filter);
            }
        }

        return list1.toArray();
    }

    FilterFolderPart$12(FilterFolderPart part)
    {
        this$0 = part;
    }
}
