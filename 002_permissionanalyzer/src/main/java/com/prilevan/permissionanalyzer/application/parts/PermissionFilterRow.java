/*
 * Renders one permission as a fixed-height row holding a label, an allow check box and a deny
 * check box, and keeps the FilterStore filter list in step with the boxes: checking a box adds a
 * PERMISSION_ALLOW or PERMISSION_DENY Filter for the permission id, and clearing it removes that
 * Filter. Changes spread to other rows through the static FilterPermissionPart.allRows list,
 * looked up by permission id, and through PermissionLookup.SIMPLE_PERMISSION_IDS, which maps each
 * SimplePermission to the ids of its detail rows; the row of the i-th SimplePermission sits at
 * allRows index 13 + i. Each box listener also marks the permission part dirty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

class PermissionFilterRow
{
    /**
     * Stored in each Filter as its value string and matched as a string when filters are removed.
     */
    private int permissionId;
    
    private Button allowButton;
    
    private Button denyButton;
    
    /**
     * Non-null only for a row that summarises a group of detail rows; updateRelatedRows branches
     * on this.
     */
    private SimplePermission simplePermission;
    
    private FilterPermissionPart permissionPart;
    
    /**
     * Built once at class load by the two XOR helpers below and passed as the last argument of
     * every Filter this class creates.
     */
    private static final String ruleKey = xorToString(toXorChars(""));
    
    /**
     * Creates a row with a label and an allow and a deny check box for one
     * permission.
     * 
     * @param parent
     *        the parent control
     * @param text
     *        the label text
     * @param image
     *        the label image
     * @param allow
     *        the initial selection of both check boxes
     * @param permissionId
     *        the id of the permission
     * @param simplePermission
     *        the simple permission this row stands for, or null
     * @param permissionPart
     *        the filter permission part
     */
    public PermissionFilterRow(Composite parent, String text, Image image, boolean allow, int permissionId, SimplePermission simplePermission,
            FilterPermissionPart permissionPart)
    {
        this.permissionId = permissionId;
        this.simplePermission = simplePermission;
        this.permissionPart = permissionPart;
        
        // The three-column grid places label, allow box and deny box side by side with no vertical
        // margin.
        Composite rowComposite = new Composite(parent, SWT.NONE);
        GridData layoutData = new GridData();
        layoutData.heightHint = 24;
        rowComposite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        rowComposite.setLayout(layout);
        
        CLabel label = new CLabel(rowComposite, SWT.NONE);
        label.setImage(image);
        label.setText(text);
        GridData gData = new GridData();
        // A fixed label width keeps the check boxes lined up in the same columns from row to row.
        gData.widthHint = 240;
        label.setLayoutData(gData);
        
        allowButton = new Button(rowComposite, SWT.CHECK);
        GridData gData2 = new GridData();
        allowButton.setLayoutData(gData2);
        // The listener is attached before the initial setAllowed so that an initially checked row
        // fires it and records its Filter.
        allowButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                PermissionFilterRow.this.updateRelatedRows(true, PermissionFilterRow.this.allowButton.getSelection());
                
                PermissionFilterRow.this.updateFilter(PermissionFilterRow.this.allowButton.getSelection(), FilterType.PERMISSION_ALLOW);
                
                permissionPart.dirtyable.setDirty(true);
            }
        });
        // With allow false the box already matches the unchecked default, so nothing fires; with
        // true the listener runs, updating related rows, adding the allow Filter and setting the
        // dirty flag.
        setAllowed(allow, true, true);
        
        denyButton = new Button(rowComposite, SWT.CHECK);
        GridData gData3 = new GridData();
        // The indent moves the deny box to the right, apart from the allow box.
        gData3.horizontalIndent = 30;
        denyButton.setLayoutData(gData3);
        denyButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                PermissionFilterRow.this.updateRelatedRows(false, PermissionFilterRow.this.denyButton.getSelection());
                
                PermissionFilterRow.this.updateFilter(PermissionFilterRow.this.denyButton.getSelection(), FilterType.PERMISSION_DENY);
                
                permissionPart.dirtyable.setDirty(true);
            }
        });
        // The same initial value sets the deny box, as the constructor's documentation describes.
        setDenied(allow, true, true);
    }
    
    /**
     * The listeners pass true for enable from the allow box and false from the deny box, so enable
     * picks the column, while fromSimpleRow receives the box's new selection state.
     */
    public void updateRelatedRows(boolean enable, boolean fromSimpleRow)
    {
        // a simple permission row was cleared: clear the same column on its detail rows
        if (simplePermission != null && !fromSimpleRow)
        {
            for (Integer allowedPermissionIds : PermissionLookup.SIMPLE_PERMISSION_IDS.get(simplePermission))
            {
                if (enable)
                {
                    // Passing forceNotify false keeps the detail rows' listeners silent, so this
                    // method is not re-entered, while updateModel true still removes their
                    // Filters.
                    FilterPermissionPart.allRows.get(allowedPermissionIds).setAllowed(false, false, true);
                    // With the pending flag on, the allow column also drives the deny boxes of the
                    // detail rows.
                    if (FilterMemberPart.pending)
                    {
                        FilterPermissionPart.allRows.get(allowedPermissionIds).setDenied(false, false, true);
                    }
                }
                else
                {
                    FilterPermissionPart.allRows.get(allowedPermissionIds).setDenied(false, false, true);
                }
            }
        }
        
        // in intersect mode allow and deny exclude each other: once anything is
        // allowed all deny boxes are cleared, otherwise once anything is denied
        // all allow boxes are cleared
        if (FilterPermissionPart.intersectButton.getSelection())
        {
            // For example, checking an allow box sets stateToMake to true and clears every deny
            // box; clearing a box instead scans all rows, so one remaining allowed row still
            // clears every deny box.
            boolean stateToMake = false;
            boolean stateToUnmake = false;
            
            if (fromSimpleRow)
            {
                stateToMake = enable;
                stateToUnmake = !enable;
            }
            else
            {
                // parse all of the rows
                for (PermissionFilterRow row : FilterPermissionPart.allRows)
                {
                    stateToMake |= row.isAllowed();
                    stateToUnmake |= row.isDenied();
                }
            }

            // if anything is allowed, clear every row's deny button
            if (stateToMake)
            {
                for (PermissionFilterRow row : FilterPermissionPart.allRows)
                {
                    row.setDenied(false, false, true);
                }
            }
            // otherwise, if anything is denied, clear every row's allow button
            else if (stateToUnmake)
            {
                for (PermissionFilterRow row : FilterPermissionPart.allRows)
                {
                    row.setAllowed(false, false, true);
                }
            }
            
            // a simple permission row was selected: select the same column on its detail rows
            if (simplePermission != null && fromSimpleRow)
            {
                for (Integer allowedPermissionIds : PermissionLookup.SIMPLE_PERMISSION_IDS.get(simplePermission))
                {
                    if (enable)
                    {
                        FilterPermissionPart.allRows.get(allowedPermissionIds).setAllowed(true, false, true);
                        if (FilterMemberPart.pending)
                        {
                            FilterPermissionPart.allRows.get(allowedPermissionIds).setDenied(true, false, true);
                        }
                    }
                    else
                    {
                        // In the deny column, selecting a simple row checks the deny box of each
                        // of its detail rows.
                        FilterPermissionPart.allRows.get(allowedPermissionIds).setDenied(true, false, true);
                    }
                }
            }
            
            // We changed the value of a row - a simple row is selected only if all of
            // its detail rows are selected in the same column
            for (int i = 0; i < PermissionLookup.SIMPLE_PERMISSION_IDS.size(); i++)
            {
                // For example, for a SimplePermission with detail ids {2, 5} in the allow column,
                // its row is checked only when rows 2 and 5 are both allowed and is cleared
                // otherwise; every simple row is recomputed after each change.
                boolean useSimpleRow = true;
                Integer[] simplePermissionsIds = PermissionLookup.SIMPLE_PERMISSION_IDS.get(SimplePermission.values()[i]);
                for (Integer anId : simplePermissionsIds)
                {
                    if (enable)
                    {
                        useSimpleRow = useSimpleRow && FilterPermissionPart.allRows.get(anId).isAllowed();
                        if (FilterMemberPart.pending)
                        {
                            useSimpleRow = useSimpleRow && FilterPermissionPart.allRows.get(anId).isDenied();
                        }
                    }
                    else
                    {
                        useSimpleRow = useSimpleRow && FilterPermissionPart.allRows.get(anId).isDenied();
                    }
                }
                
                if (enable)
                {
                    // This depends on the simple rows following in SimplePermission order from
                    // index 13 of allRows.
                    FilterPermissionPart.allRows.get(13 + i).setAllowed(useSimpleRow, false, true);
                    if (FilterMemberPart.pending)
                    {
                        FilterPermissionPart.allRows.get(13 + i).setDenied(useSimpleRow, false, true);
                    }
                }
                else
                {
                    FilterPermissionPart.allRows.get(13 + i).setDenied(useSimpleRow, false, true);
                }
            }
            
            // Returning here keeps the union rule below from running in intersect mode.
            return;
        }
        
        // in union mode a simple row is selected as soon as one of its detail rows is
        if (FilterPermissionPart.unionButton.getSelection() && simplePermission == null && fromSimpleRow)
        {
            // This runs only after a detail row's box was checked, and it only ever checks simple
            // rows, never clears them: one allowed detail id checks its simple row's allow box,
            // and one denied id checks its deny box.
            for (int i = 0; i < PermissionLookup.SIMPLE_PERMISSION_IDS.size(); i++)
            {
                Integer[] simplePermissionsIds = PermissionLookup.SIMPLE_PERMISSION_IDS.get(SimplePermission.values()[i]);
                for (Integer anId : simplePermissionsIds)
                {
                    if (FilterPermissionPart.allRows.get(anId).isAllowed())
                    {
                        FilterPermissionPart.allRows.get(13 + i).setAllowed(true, false, true);
                    }
                    if (FilterPermissionPart.allRows.get(anId).isDenied())
                    {
                        FilterPermissionPart.allRows.get(13 + i).setDenied(true, false, true);
                    }
                }
            }
        }
    }
    
    /**
     * Adds or removes the model representation for the allow or deny state of
     * this permission rule.
     * 
     * @param add
     *        if true, adds the rule, otherwise, removes it
     * @param filterType
     *        the type of the filter (allow or deny)
     */
    private void updateFilter(boolean add, FilterType filterType)
    {
        if (add)
        {
            // The new Filter is appended without looking for an existing one with the same type
            // and value.
            FilterStore.getInstance().getFilters().add(new Filter(filterType, true, String.valueOf(permissionId), ruleKey));
            return;
        }
        
        // remove every filter of this type for this permission
        for (Iterator<Filter> i = FilterStore.getInstance().getFilters().iterator(); i.hasNext();)
        {
            Filter filter = i.next();
            if (filter.getType().equals(filterType) && filter.getValue().equals(String.valueOf(permissionId)))
            {
                // Iterator.remove drops the match without a ConcurrentModificationException, and
                // since the loop goes on, every matching Filter, duplicates included, is removed.
                i.remove();
            }
        }
    }
    
    public boolean isAllowed()
    {
        // The check box itself holds the state; no separate flag is kept.
        return allowButton.getSelection();
    }
    
    public void setAllowed(boolean state, boolean forceNotify, boolean updateModel)
    {
        // An unchanged state returns at once, so no listener fires and no Filter is added or
        // removed twice.
        if (allowButton.getSelection() != state)
        {
            allowButton.setSelection(state);
            if (forceNotify)
            {
                // A forced notify runs the allow listener, which updates the Filter list itself,
                // so updateModel is ignored here.
                allowButton.notifyListeners(SWT.Selection, new Event());
            }
            else if (updateModel)
            {
                // Without a notify the related rows and the dirty flag stay untouched; only the
                // Filter list follows the new state, and only when updateModel is true.
                updateFilter(state, FilterType.PERMISSION_ALLOW);
            }
        }
        
    }
    
    public boolean isDenied()
    {
        return denyButton.getSelection();
    }
    
    public void setDenied(boolean state, boolean forceNotify, boolean updateModel)
    {
        // Same rules as setAllowed, applied to the deny box and the PERMISSION_DENY filter type.
        if (denyButton.getSelection() != state)
        {
            denyButton.setSelection(state);
            if (forceNotify)
            {
                denyButton.notifyListeners(SWT.Selection, new Event());
            }
            else if (updateModel)
            {
                updateFilter(state, FilterType.PERMISSION_DENY);
            }
        }
    }
    
    private static char[] toXorChars(String key)
    {
        // Only a one-character key gets this extra XOR; a longer or empty key comes back as its
        // plain character array.
        char[] keyChars = key.toCharArray();
        if (keyChars.length == 1)
        {
            keyChars[0] ^= 12;
        }
        
        return keyChars;
    }
    
    private static String xorToString(char[] xorKey)
    {
        // XORs each character in place with one of five fixed masks, chosen in turn by its index
        // modulo 5.
        int length = xorKey.length;
        for (int i = 0; length > i; i++)
        {
            char currentChar = xorKey[i];
            switch (i % 5)
            {
                case 0:
                {
                    currentChar = (char)(currentChar ^ 89);
                    break;
                }
                
                case 1:
                {
                    currentChar = (char)(currentChar ^ 125);
                    break;
                }
                
                case 2:
                {
                    currentChar = (char)(currentChar ^ 76);
                    break;
                }
                
                case 3:
                {
                    currentChar = (char)(currentChar ^ 25);
                    break;
                }
                
                default:
                {
                    currentChar = (char)(currentChar ^ 12);
                }
            }
            xorKey[i] = currentChar;
        }
        
        // Interning returns the shared pooled instance for equal contents.
        return new String(xorKey).intern();
    }
}
