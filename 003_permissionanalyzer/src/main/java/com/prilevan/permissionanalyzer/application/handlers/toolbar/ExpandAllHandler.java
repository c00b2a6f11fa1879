/*
 * Expands the file tree of a FilePart, either the selected subtree or everything, while a modal,
 * cancelable progress dialog is shown. expandAll hands the dialog's monitor to the viewer, queues
 * the work with asyncExec and then opens the dialog. Because the dialog blocks on open, the queued
 * runnable runs inside the dialog's event loop and closes the dialog when done. Before expanding,
 * the runnable estimates how many entries will be opened and passes that count to beginTask. With
 * a filter it counts positions in the filter's id list; otherwise it subtracts entry ids.
 * canExpandAll enables the command only while the tree is visible.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ProgressTreeViewer;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class ExpandAllHandler {
	
	/**
	 * Part ids for the two findPart lookups, and the pieces of the task name, each decoded once at
	 * class load by its own helper pair; the two pairs differ only in their XOR keys.
	 */
	private static final String[] labels = { decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

	private static final String[] taskLabels = { decodeTaskChars(taskStringToChars("")), decodeTaskChars(taskStringToChars("")) };

// complementary to {@link #decodeChars}
private static char[] stringToChars(String encodedValue) {
	char[] value = encodedValue.toCharArray();

	if (value.length == 1) {
		value[0] ^= '4';
	}

return value;
}

private static String decodeChars(char[] encodedValue)
{
	char[] value = encodedValue;

	for (int index = 0, n = value.length; index < n; index++)
	{
		switch (index % 5)
		{
			case 0:
				value[index] ^= 'Q';
				break;
			case 1:
				value[index] ^= 'R';
				break;
			case 2:
				value[index] ^= '\b';
				break;
			case 3:
				value[index] ^= '@';
				break;
			default:
				value[index] ^= '4';
		}
	}
	
return new String(value).intern();
}

// complementary to {@link #decodeTaskChars}
private static char[] taskStringToChars(String encodedValue) {
	char[] value = encodedValue.toCharArray();

	if (value.length == 1) {
		value[0] ^= 'm';
	}

return value;
}

private static String decodeTaskChars(char[] encodedValue)
{
	char[] value = encodedValue;

	for (int index = 0, n = value.length; index < n; index++)
	{
		switch (index % 5)
		{
			case 0:
				value[index] ^= 'f';
				break;
			case 1:
				value[index] ^= '\f';
				break;
			case 2:
				value[index] ^= '+';
				break;
			case 3:
				value[index] ^= '5';
				break;
			default:
				value[index] ^= 'm';
		}
	}
	
return new String(value).intern();
}
	
	@Execute
	public void expandAll(MApplication application, EPartService partService, EModelService modelService) {
		FilePart part = (FilePart) partService.findPart(labels[0]).getObject();
		ProgressTreeViewer viewer = part.getTreeViewer();
				
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		// Blocking on open makes the final open() call run the event loop until the runnable calls
		// close, so the queued work starts only after the dialog is up.
		progressMonitorDialog.setBlockOnOpen(true);
		progressMonitorDialog.setCancelable(true);
		
		viewer.setProgressMonitor(progressMonitorDialog.getProgressMonitor());
				
		Display.getCurrent().asyncExec(() -> {	
			// estimated number of entries to expand, -1 if unknown
			int workload;
			
			if(part.getTreeViewer().getTree().getSelection().length > 0) {
				FileInfo fileInfo = (FileInfo) ((ITreeSelection) viewer.getSelection()).getFirstElement();
				
				TIntArrayList fileIds = FilterStore.getInstance().getFileIds();
				
				TreePath treePath = ((ITreeSelection) viewer.getSelection()).getPaths()[0];
				
				// id of the first entry after the selected subtree, Integer.MAX_VALUE if there is none
				int id = -1;
				
				// Walks up the selected path until a following entry is found. At each inner level
				// the segment's next sibling is used, and a last child moves one level up. At the
				// root level the next root entry, or Integer.MAX_VALUE when there is none, always
				// ends the loop. Example: for path A > B > C, where C is B's last child and B has
				// a next sibling D, id becomes D's id.
				for(int length=treePath.getSegmentCount()-1; id < 0; length--) {
					FileInfo parent = (FileInfo) treePath.getSegment(length);

					if(length == 0) {
						@SuppressWarnings("unchecked")
						List<FileInfo> root = (List<FileInfo>) ((ILazyTreeContentProvider) viewer.getContentProvider()).getParent(null);
						int rootIndex = root.indexOf(parent);
						
						if(rootIndex == root.size() -1)
							id = Integer.MAX_VALUE;
						else
							id = root.get(rootIndex + 1).getId();
					}
					else {
						FileInfo grandParent = (FileInfo) treePath.getSegment(length-1);
						int childIndex = grandParent.getChildren().indexOf(parent);
						
						if(childIndex != grandParent.getChildren().size() -1)
							id = ((FileInfo) grandParent.getChildren().get(childIndex + 1)).getId();
					}
				}
				
				if(fileIds != null) {
					int x = 0;
					int y = 0;
					
					// Finds y, the index of the selected id, and x, the index of the boundary id,
					// or the last index when there is no boundary. Example: ids [3, 7, 9, 12],
					// selected 7 and boundary 12 give y 1, x 3 and a workload of 2.
					for(int i=0; i<fileIds.size(); i++) {
						if(fileIds.get(i) == fileInfo.getId()) {
							y = i;
							
							if(id == Integer.MAX_VALUE) {
								x = fileIds.size() - 1;
								break;
							}
						}
						
						if(fileIds.get(i) == id) {
							x = i;
							break;
						}
					}

					workload = x - y;
				}
				else {
					try {
						// Without a filter, the estimate is the id gap to the boundary, and the
						// cached count is used when there is no boundary. For example, selected id
						// 40 and boundary 55 give 15.
						if(id == Integer.MAX_VALUE)
							id = FileInfo.cachedCount();
						
						workload = id - fileInfo.getId();
					} catch (DBException e) {
						workload = -1;
					}
				}
			}
			else if(FilterStore.getInstance().getFileIds() != null) {
				workload = FilterStore.getInstance().getFileIds().size();
			}
			else {
				try {
					workload = FileInfo.cachedCount();
				} catch (DBException e) {
					workload = -1;
				}
			}
			
			IProgressMonitor progressMonitor = progressMonitorDialog.getProgressMonitor();
			// The count is left out of the task name when it is unknown, and -1 equals
			// IProgressMonitor.UNKNOWN, so the bar is indeterminate in that case.
			progressMonitor.beginTask(new StringBuilder(taskLabels[1]).append(workload == -1 ? "" : workload + " ").append(taskLabels[0]).toString(), workload);
			
			// Redraw is suspended so the tree repaints once after all items are expanded rather
			// than once per item.
			viewer.getTree().setRedraw(false);
			
			if(part.getTreeViewer().getTree().getSelection().length > 0)
				viewer.expandToLevel(((ITreeSelection) viewer.getSelection()).getFirstElement(), TreeViewer.ALL_LEVELS);
			else
				viewer.expandAll();
			
			viewer.getTree().setRedraw(true);
			progressMonitorDialog.close();
		});
		
		progressMonitorDialog.open();
	}

	@CanExecute
	public boolean canExpandAll(EPartService partService) {
		FilePart part = (FilePart) partService.findPart(labels[1]).getObject();
		
		return part.getTreeViewer().getTree().isVisible();
	}
	
}
