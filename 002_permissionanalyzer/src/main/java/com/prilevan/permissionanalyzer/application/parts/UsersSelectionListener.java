package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UsersSelectionListener extends SelectionAdapter
{
    final FilterMemberPart part;
    
    UsersSelectionListener(FilterMemberPart part)
    {
        this.part = part;
    }
    
    public void widgetSelected(SelectionEvent e)
    {
        part.dirtyable.setDirty(true);
        ApplicationContext.getInstance().getFilterSettings(true).setShowUsers(part.usersButton.getSelection());
    }
}
