/*
 * Expands the file tree, either the subtree under the current selection or the whole tree, while a
 * cancelable progress dialog shows an estimated item count. expandAll links the dialog's monitor
 * to the ProgressTreeViewer, queues the work with asyncExec and then opens the dialog, which
 * blocks. The queued Runnable runs inside the dialog's event loop, works out the workload, starts
 * the task, expands the tree with redraw off and closes the dialog, which ends the blocking open.
 * The workload runs from the selected file to the first file after its subtree. It is counted as
 * positions in the FilterStore id list or, when there is none, as a difference of ids.
 * canExpandAll enables the command only while the tree widget is visible.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ProgressTreeViewer;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;

public class ExpandAllHandler
{
	private static final String[] partIds = { decodeText(toChars("")), 
			decodeText(toChars("")) };

	@Execute
	public void expandAll(MApplication application, EPartService partService, EModelService modelService)
	{
		boolean b = ModifyACEHandler.flag;

		FilePart part = (FilePart)partService.findPart(partIds[0]).getObject();
		ProgressTreeViewer viewer = part.getTree();
		// Display.getCurrent() requires this handler to run on the UI thread.
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		progressDialog.setBlockOnOpen(true);
		progressDialog.setCancelable(true);
		viewer.setProgressMonitor(progressDialog.getProgressMonitor());
		// asyncExec postpones the expansion until progressDialog.open() below is running its modal
		// loop; run directly, the tree would expand before the dialog appeared.
		Display.getCurrent().asyncExec(new Runnable()
		{
			private static final String[] messages = { decodeText(toChars("")), 
			decodeText(toChars("")) };

			@Override
			public void run()
			{
				boolean b = ModifyACEHandler.flag;

				// -1 means the count is unknown: the count is then left out of the task name, and
				// beginTask gets IProgressMonitor.UNKNOWN.
				int workload = 0;

				int fileId;
				if (part.getTree().getTree().getSelection().length > 0)
				{
					FileInfo fileInfo = 
					(FileInfo)((ITreeSelection)viewer.getSelection()).getFirstElement();
					TIntArrayList selectedIds = FilterStore.getInstance().getSelectedIds();
					TreePath currentTreePath = ((ITreeSelection)viewer.getSelection()).getPaths()[0];
					int segmentIndex = currentTreePath.getSegmentCount() - 1;
					fileId = -1;
					int j;
					int k;
					int i;
					if (b) {
						DBObject.counter++;
					}
					// id of the next sibling of the selection or of its nearest ancestor that has one
					while (fileId < 0) {
						FileInfo currentId = (FileInfo)currentTreePath.getSegment(segmentIndex);
						// At the top level, the sibling list is the root list from
						// getParent(null); the last root yields Integer.MAX_VALUE, meaning "up to
						// the end".
						if (segmentIndex == 0) {
							List allFiles = 
							(List)((ILazyTreeContentProvider)viewer.getContentProvider()).getParent(null);
							j = allFiles.indexOf(currentId);
							if (j == allFiles.size() - 1)
								fileId = Integer.MAX_VALUE;
							else
								fileId = ((FileInfo)allFiles.get(j + 1)).getId().intValue();
						} else {
							FileInfo parent = (FileInfo)currentTreePath.getSegment(segmentIndex - 1);
							j = parent.getChildren().indexOf(currentId);
							// If the current node is the last child, fileId stays -1 and the loop
							// climbs one level. For path A/B/C where C is B's last child and B is
							// followed by D, the first pass finds nothing and the second yields
							// D's id.
							if (j != parent.getChildren().size() - 1) {
								fileId = parent.getChildren().get(j + 1).getId().intValue();
							}
						}
						segmentIndex--;
					}
					// Workload is the index distance in the filtered id list. For ids [3,8,12,20],
					// selection 8 and boundary 20: j=1, k=3, workload 2. A MAX_VALUE boundary
					// makes k the last index.
					if (selectedIds != null) {
						j = 0;
						k = 0;
						for (i = 0; i < selectedIds.size(); i++)
						{
							if (selectedIds.get(i) == fileInfo.getId().intValue()) {
								j = i;
								if (fileId == Integer.MAX_VALUE) {
									k = selectedIds.size() - 1;
									break;
								}
							} if (selectedIds.get(i) == fileId) {
								k = i;
								break;
							}
						}
						workload = k - j;
					} else {
						try {
							// Without a filter, the boundary is the total cached count when the
							// subtree reaches the end, and the workload is the id difference:
							// selection 40 and boundary 55 give 15. A DBException leaves the count
							// unknown.
							if (fileId == Integer.MAX_VALUE) {
								fileId = FileInfo.cachedCount();
							}
							workload = fileId - fileInfo.getId().intValue();
						} catch (DBException e) {
							workload = -1;
						}
					}
				} else if (FilterStore.getInstance().getSelectedIds() != null) {
					workload = FilterStore.getInstance().getSelectedIds().size();
				} else {
					try {
						workload = FileInfo.cachedCount();
					} catch (DBException e) {
						workload = -1;
					}
				}

				progressDialog.getProgressMonitor().beginTask(new StringBuilder(messages[1]).append(
						workload != -1 ? new StringBuilder(String.valueOf(workload)).append(" ").toString() : "").append(messages[0]).toString(), workload);
				
				// Redraw is suspended so the tree paints once after expansion instead of on every
				// new item.
				viewer.getTree().setRedraw(false);
				if (part.getTree().getTree().getSelection().length > 0)
					viewer.expandToLevel(((ITreeSelection)viewer.getSelection()).getFirstElement(), -1);
				else {
					viewer.expandAll();
				}
				viewer.getTree().setRedraw(true);
				// Closing the dialog ends the blocking progressDialog.open() call in expandAll.
				progressDialog.close();
			}

			private static char[] toChars(String in)
			{
				char[] res = in.toCharArray();
				if (res.length == 1)
					res[0] = (char)(res[0] ^ 0x7F);
				return res;
			}

			private static String decodeText(char[] a)
			{
				for (int i = 0; i < a.length; i++)
					a[i] = ((char)(a[i] ^ new int[] { 4, 35, 103, 119, 127 }[(i % 5)]));
				return new String(a).intern();
			}
		});
		progressDialog.open();
		if (DBObject.counter != 0) {
			ModifyACEHandler.flag = !b;
		}
	}
	/**
	 * Enables the command only when the file part's tree widget is visible.
	 */
	@CanExecute
	public boolean canExpandAll(EPartService partService) {
		FilePart part = (FilePart)partService.findPart(partIds[1]).getObject();
		return part.getTree().getTree().isVisible();
	}

	/**
	 * A one-character input is XORed with 'x'; inputs of any other length pass through unchanged.
	 */
	private static char[] toChars(String in)
	{
		char[] res = in.toCharArray();
		if (res.length == 1)
			res[0] = (char)(res[0] ^ 'x');
		return res;
	}

	/**
	 * XORs each char in place with a key entry chosen by index mod 5, then interns the string.
	 */
	private static String decodeText(char[] a)
	{
		for (int i = 0; i < a.length; i++)
			a[i] = ((char)(a[i] ^ new int[] { 13, 10, '_', 127, 'x' }[(i % 5)]));
		return new String(a).intern();
	}}
