/*
 * Deletes a report after the user confirms. It deletes each Filter and then each ReportFilterSet
 * found by the report's id, and only then deletes the report itself. Last, it removes the selected
 * row from the owner's reports list and refreshes the viewer. A DBException at any step is logged
 * and shown in an error dialog; rows deleted before the failure stay deleted.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class DeleteReportAction extends Action
{
	private static final String[] labels;
	final ReportMenuListener menuListener;
	private final Report report;
	static
	{
		labels = new String[] { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };
	}

	DeleteReportAction(ReportMenuListener menuListener, Report report)
	{
		this.menuListener = menuListener;
		this.report = report;
	}

	@Override
	public void run()
	{
		int layoutFlag = AbstractInfoDialog.layoutFlag;
		try
		{
			// Continues only when the confirmation returns true; the report name is appended to
			// the prompt text.
			if (MessageDialogs.showMessage(MessageDialog.CONFIRM, labels[6], new StringBuilder(labels[5]).append(report.getName()).toString()))
			{
				Iterator filterIterator = Filter.queryAll(labels[2], new Object[] { report.getId() }).iterator();
				// The loop alternates between steps. While checkNextFilter is true it tests
				// hasNext; while it is false it takes the next filter and deletes it. For example,
				// two filters give: check, delete, check, delete, check, and then the filter sets
				// are handled.
				boolean checkNextFilter = layoutFlag == 0 || !filterIterator.hasNext();
				while (true)
				{
					if (checkNextFilter)
					{
						if (!filterIterator.hasNext())
						{
							Iterator<ReportFilterSet> filterSetIterator = ReportFilterSet.queryAll(labels[0], new Object[] { report.getId() }).iterator();
							boolean checkNextFilterSet = layoutFlag == 0 || !filterSetIterator.hasNext();
							while (true)
							{
								if (checkNextFilterSet)
								{
									if (!filterSetIterator.hasNext())
									{
										// The report is deleted last, after all rows that refer to
										// its id are gone.
										report.delete();
										// The row is removed by the table's current selection
										// index, so the selected row must still be this report.
										ReportMenuListener.getOwner(menuListener).reports.remove(ReportMenuListener.getOwner(menuListener).viewer
												.getTable().getSelectionIndex());
										ReportMenuListener.getOwner(menuListener).viewer.refresh();
										return;
									}
									checkNextFilterSet = false;
								} else
								{
									ReportFilterSet reportFilterSet = filterSetIterator.next();
									reportFilterSet.delete();
									checkNextFilterSet = true;
								}
							}
						}
						checkNextFilter = false;
					} else
					{
						Filter filter = (Filter) filterIterator.next();
						filter.delete();
						checkNextFilter = true;
					}
				}
			}
		} catch (DBException e)
		{
			ReportDialog2.log.error(labels[4], e);
			MessageDialog.openError(null, labels[1], new StringBuilder(labels[3]).append(e.getMessage()).toString());
		}
	}

	private static char[] toCharBuffer(String buff)
	{
		char[] arr = buff.toCharArray();
		if (arr.length == 1)
		{
			// Single-character key is 90.
			arr[0] = (char) (arr[0] ^ 90);
		}
		return arr;
	}

	private static String xorDecode(char[] arr)
	{
		char[] arr$;
		int len$;
		int i$;
		for (len$ = (arr$ = arr).length, i$ = 0; (len$ > i$); i$++)
		{
			// The cycle is 78, 106, 38, 102, 90, by index mod 5.
			arr$[i$] = (char) (arr$[i$] ^ (i$ % 5 == 0 ? 78 : (i$ % 5 == 1 ? 106 : (i$ % 5 == 2 ? 38 : (i$ % 5 == 3 ? 102 : 90)))));
		}
		return new String(arr$).intern();
	}
}
