/*
 * Reacts to clicks on the adGroupsButton of a FilterMemberPart by marking the part dirty and
 * copying the box's state into the FilterStore options.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AdGroupsUsersSelectionListener extends SelectionAdapter
{
    /**
     * Supplies both the dirtyable flag and the check box read on each click.
     */
    final FilterMemberPart part;
    
    AdGroupsUsersSelectionListener(FilterMemberPart part)
    {
        this.part = part;
    }
    
    public void widgetSelected(SelectionEvent e)
    {
        part.dirtyable.setDirty(true);
        FilterStore.getInstance().getOptions(true).setShowAdGroups(part.adGroupsButton.getSelection());
    }
}
