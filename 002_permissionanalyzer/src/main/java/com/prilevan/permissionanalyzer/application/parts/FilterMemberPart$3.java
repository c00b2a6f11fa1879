/*
 * Deletes the filter set chosen in the part's combo after the user confirms. Before deleting, it
 * looks up every report linked to the set through ReportFilterSet. If any are found, it lists
 * their names in an error dialog and stops, so a set still linked to reports is kept. Otherwise it
 * deletes the set in the database, removes it from the part's list and combo, and resets the
 * filters. A DBException at any step shows an error dialog instead.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$3 extends SelectionAdapter {
	final FilterMemberPart this$0;

	FilterMemberPart$3(FilterMemberPart permissionFilterPart) {
		this.this$0 = permissionFilterPart;
	}
    private static final String[] dialogLabels = {unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars(""))};
    private static char[] maskChars(String s)
    {
    	char[] c = s.toCharArray();
    	if (c.length == 1)
    		c[0] = (char)(c[0] ^ 0x71);
    	return c;
    }
    // XOR with a five-value repeating key
    private static String unmaskString(char[] c)
    {
    	for (int i = 0; i < c.length; i++)
    	{
    		switch(i % 5)
    		{
    		case 0:
    			c[i] = (char)(c[i] ^ 0x43);
    			break;
    		case 1:
    			c[i] = (char)(c[i] ^ 0x62);
    			break;
    		case 2:
    			c[i] = (char)(c[i] ^ 0x67);
    			break;
    		case 3:
    			c[i] = (char)(c[i] ^ 0x3c);
    			break;
    		default:
    			c[i] = (char)(c[i] ^ 0x71);
    			break;
    		}
    	}
    	return new String(c).intern();
    }

	public void widgetSelected(SelectionEvent e) {
		// Answering no to the question does nothing.
		if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), dialogLabels[5],
				dialogLabels[1] + this.this$0.getSelectedSet().getName() + ""))
		{
			try {
				FilterSet selectedSet = this.this$0.getSelectedSet();
				StringBuilder sb = new StringBuilder();
				// The query text is dialogLabels[7], with the set id as its only parameter.
				Iterator iterator = ReportFilterSet.findWhere(dialogLabels[7], new Object[]{selectedSet.getId()}).iterator();
				while (iterator.hasNext())
				{
					ReportFilterSet rel = (ReportFilterSet) iterator.next();
					Report report = Report.findById(Integer.valueOf(rel.getFilterType()));
					// The separator goes only between names, e.g. three reports give name1,
					// separator, name2, separator, name3.
					if (sb.length() > 0)
					{
						sb.append(dialogLabels[2]);
					}
					sb.append(report.getName());
				}
				if (sb.length() > 0)
				{
					MessageDialog.openError(null, dialogLabels[6], dialogLabels[3]+sb.toString());
					return;
				}
				// The database delete runs first; if it throws DBException, the list and combo
				// stay unchanged.
				FilterSet.delete(selectedSet.getId());
				this.this$0.filterSets.remove(selectedSet);
				// Removing by the combo's selection index requires that the combo order matches
				// filterSets and that the selection has not moved since getSelectedSet.
				this.this$0.filterCombo.remove(this.this$0.filterCombo.getSelectionIndex());
				// resetFilters runs last, after the set is gone from both the list and the combo.
				this.this$0.resetFilters();
			} catch (DBException ex) {
				MessageDialog.openError(null, dialogLabels[0], dialogLabels[4] + ex.getMessage());
				return;
			}
		}
	}
}
