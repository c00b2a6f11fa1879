/*
 * Deletes the filter set chosen in the combo after the user confirms. It first queries
 * ReportFilterSet rows with messages[4] and the set's id. If that yields any report names, it
 * lists them in an error dialog and stops without deleting. Otherwise it removes the set from the
 * database, from the part's filterSets list and from the combo, and then calls the part's
 * resetFilters.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterFolderPart$3 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$3(FilterFolderPart part)
    {
        this$0 = part;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        FilterSet selected;
        StringBuilder sb = new StringBuilder();
        List<ReportFilterSet> existing = null;
        Report report;

        // getSelectedFilterSet is called once for the prompt text and again after confirmation,
        // and each call reloads the set's filters from the database.
        if (MessageDialog.openQuestion( Display.getCurrent().getActiveShell(), messages[7],
                                        messages[1] + this$0.getSelectedFilterSet().getName() + "" ))
        {
            try
            {
                selected = this$0.getSelectedFilterSet();
                // The query text messages[4] takes the selected set's id as its single parameter.
                existing = ReportFilterSet.findWhere( messages[4], new Object[]
                {
                    selected.getId() } );

                // collect the reports still using this filter set
                for (ReportFilterSet rfs: existing)
                {
                    // Each row's getFilterId value is used to look up the Report whose name is
                    // listed.
                    report = Report.findById( rfs.getFilterId() );
                    // A separator goes before every name except the first, so two reports A and B
                    // give A, messages[2], B.
                    if (sb.length() > 0)
                    {
                        sb.append( messages[2] );
                    }
                    sb.append( report.getName() );
                }

                if (sb.length() > 0)
                {
                    MessageDialog.openError( null, messages[5], messages[6] + sb.toString() );
                    return;
                }

                // The database delete runs first; if it throws DBException, the list and the combo
                // are left untouched and only the error dialog appears.
                FilterSet.deleteById( selected.getId() );
                this$0.filterSets.remove( selected );
                // The combo item at the current selection index is removed, which keeps the combo
                // aligned with filterSets; the part keeps filterSets one position behind the combo
                // because item 0 is the placeholder.
                this$0.filterCombo.remove( this$0.filterCombo.getSelectionIndex() );
                this$0.resetFilters();

            }
            catch (DBException exc)
            {
                MessageDialog.openError( null, messages[3], messages[0] + exc.getMessage() );
            }
        }
    }
    
    private final static String[] messages = { charsToString( stringToChars2( "" ) ), 
                                               charsToString( stringToChars2( "" ) ),
                                               charsToString( stringToChars2( "" ) ),
                                               charsToString( stringToChars2( "" ) ),
                                               charsToString( stringToChars2( "" ) ),
                                               charsToString( stringToChars2( "" ) ),
                                               charsToString( stringToChars2( "" ) ),
                                               charsToString( stringToChars2( "" ) )
                                            };
    
    // Reverses the character masking of the stored string constants
    private static String charsToString(char[] c)
    {
        for(int i = 0, len = c.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 19;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return new String(c).intern();
    }

    /**
     * Only a one-character string is altered, by XOR with 19.
     */
    private static char[] stringToChars2(String s) 
    {
        char[] c = s.toCharArray();
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ (char)19); 
        }
        return c;
    }
    
}
