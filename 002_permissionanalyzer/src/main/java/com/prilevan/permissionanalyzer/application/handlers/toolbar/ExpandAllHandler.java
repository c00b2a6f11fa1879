/*
 * Expands the file tree of a FilePart while a modal progress dialog is shown, and first works out
 * how many files the expansion will visit so the monitor has a total. The handler queues a
 * runnable on the display and then opens the dialog, which blocks. Inside the dialog the runnable
 * estimates the count, starts the monitor task, expands the tree with redraw turned off and closes
 * the dialog. The estimate comes from the selected node and the next sibling found by walking up
 * its path, from the filter ID list in ApplicationContext, or from the cached file count.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ProgressTreeViewer;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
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
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;

public class ExpandAllHandler {
	@Execute
	public void expandAll(MApplication application, EPartService partService, EModelService modelService) {
		int flag = ModifyACEHandler.flowCounter;
		FilePart part = (FilePart) partService.findPart(encodedNames[0]).getObject();
		ProgressTreeViewer viewer = part.getTreeViewer();

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		dialog.setBlockOnOpen(true);
		dialog.setCancelable(true);

		// The monitor is given to the viewer before the runnable is queued, so it is already set
		// when the expansion inside the runnable starts.
		viewer.setProgressMonitor(dialog.getProgressMonitor());

		// asyncExec only queues this work. dialog.open() below blocks and runs the event loop, so
		// the runnable runs while the dialog is up, and its dialog.close() is what lets open()
		// return.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				int flag = ModifyACEHandler.flowCounter;
				int count = 0;
				// counts all files when nothing is selected or the selection estimate falls back
				boolean countAll = true;
				// estimate the number of files
				if (part.getTreeViewer().getTree().getSelection().length > 0) {
					FileInfo selected = (FileInfo) ((ITreeSelection) viewer.getSelection()).getFirstElement();
					TIntArrayList filterFileIDs = ApplicationContext.getInstance().getFilterFileIDs();
					int nextID = -1;
					TreePath selectedPath = ((ITreeSelection) viewer.getSelection()).getPaths()[0];
					// backStep indexes the selected path from its last segment upward, and each
					// search pass below moves one level toward the root.
					int backStep = selectedPath.getSegmentCount() - 1;

					boolean needToFindNext = false;
					if (flag != 0) {
						DBObject.flowToggle = !DBObject.flowToggle;
						needToFindNext = true;
					}
					// Alternates between finding a following sibling at the current level and
					// checking whether one was found. While nextID is still -1 it climbs one level
					// and searches again. For example, on path R/A/B where B is A's last child,
					// nextID stays -1 and the next pass looks for A's next sibling under R.
					while (true) {
						if (needToFindNext) {
							FileInfo info = (FileInfo) selectedPath.getSegment(backStep);
							// At the root level the siblings come from the content provider's
							// top-level list. For the last root there is no next sibling, and
							// Integer.MAX_VALUE stands for "up to the end".
							if (backStep == 0) {
								List<FileInfo> parentInfo = (List<FileInfo>) ((ILazyTreeContentProvider) viewer
										.getContentProvider()).getParent(null);
								int index = parentInfo.indexOf(info);
								if (index == parentInfo.size() - 1) {
									nextID = Integer.MAX_VALUE;
								}
								if (index != parentInfo.size() - 1 || flag != 0) {
									nextID = parentInfo.get(index + 1).getFileID();
								}
							}
							// Below the root the siblings are the parent segment's children. When
							// the node is the last child, nextID is left unchanged and the loop
							// climbs further.
							if (backStep != 0 || flag != 0) {
								FileInfo parentInfo = (FileInfo) selectedPath.getSegment(backStep - 1);
								int index = parentInfo.getChildren().indexOf(info);
								if (index != parentInfo.getChildren().size() - 1) {
									nextID = ((FileInfo) parentInfo.getChildren().get(index + 1)).getFileID();
								}
							}

							backStep--;
							needToFindNext = false;

						} else {
							if (nextID >= 0) {
								countAll = false;
								// With a filter active, the count is the distance between the
								// positions of the selected ID and of nextID in the filtered ID
								// list. For example, selected at index 4 and nextID at index 10
								// gives 6. With MAX_VALUE, end becomes the last index.
								if (filterFileIDs != null) {
									int start = 0;
									int end = 0;
									boolean found = false;
									boolean firstPass = flag != 0;
									int i = 0;
									while (!found && (firstPass || i < filterFileIDs.size())) {
										firstPass = false;

										if (filterFileIDs.get(i) == selected.getFileID().intValue()) {
											start = i;
											if (nextID == Integer.MAX_VALUE) {
												end = filterFileIDs.size() - 1;
												found = flag == 0;
											}
										}
										if (!found && filterFileIDs.get(i) == nextID) {
											end = i;
											found = flag == 0;
										}

										i++;
									}
									count = end - start;
								}
								// Without a filter, the count is the difference between the IDs,
								// so selected 120 and nextID 150 gives 30. This treats the
								// selection's subtree as spanning the IDs up to the next
								// sibling's. MAX_VALUE is replaced by the cached total, and a
								// DBException sets the count to -1.
								if (filterFileIDs == null || flag != 0) {
									try {
										if (nextID == Integer.MAX_VALUE)
											nextID = FileInfo.cachedCount();
										count = nextID - selected.getFileID();
									} catch (DBException e) {
										count = -1;
										countAll = flag != 0;
									}
								}
								break;
							}
							needToFindNext = true;
						}
					}
				}
				// countAll is still true here when nothing is selected. The count is then the
				// filter list size if a filter exists, otherwise the cached file count, or -1 if
				// that fails.
				if (countAll) {
					if (ApplicationContext.getInstance().getFilterFileIDs() != null) {
						count = ApplicationContext.getInstance().getFilterFileIDs().size();
						countAll = flag != 0;
					}
					if (countAll) {
						try {
							count = FileInfo.cachedCount();
						} catch (DBException e) {
							count = -1;
						}
					}
				}

				// A count of -1 is left out of the task name and passed as the total, which JFace
				// treats as an unknown amount of work.
				dialog.getProgressMonitor().beginTask(taskNameParts[1] + ((count != -1) ? count + " " : "")
						+ taskNameParts[0], count);
				// Redraw is off during expansion so the tree is not repainted for every item
				// added.
				viewer.getTree().setRedraw(false);
				// With a selection, only the selected subtree is expanded, matching the count
				// estimated above.
				if (part.getTreeViewer().getTree().getSelection().length > 0) {
					viewer.expandToLevel(((ITreeSelection) viewer.getSelection()).getFirstElement(),
							AbstractTreeViewer.ALL_LEVELS);
					if (flag != 0)
						viewer.expandAll();
				} else {
					viewer.expandAll();
				}

				viewer.getTree().setRedraw(true);

				dialog.close();
			}
		});
		dialog.open();
		if (DBObject.flowToggle) {
			flag++;
			ModifyACEHandler.flowCounter = flag;
		}
	}

	/**
	 * The command is enabled only while the tree of the found part is visible.
	 */
	@CanExecute
	public boolean canExpandAll(EPartService partService) {
		FilePart part = (FilePart) partService.findPart(encodedNames[1]).getObject();
		return part.getTreeViewer().getTree().isVisible();
	}

	/**
	 * Holds the part IDs used with findPart, decoded once when the class loads. Index 0 is used
	 * when executing and index 1 for the enablement check.
	 */
	private static final String[] encodedNames = { xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), };

	/**
	 * Holds the text around the count in the task name: index 1 goes before it and index 0 after
	 * it.
	 */
	private static final String[] taskNameParts = { xorDecodeTask(toTaskXorChars("")),
			xorDecodeTask(toTaskXorChars("")), };

	/**
	 * A one-character input gets an extra XOR on its only character before decoding.
	 */
	private static char[] toXorChars(String s) {
		char[] dst = s.toCharArray();
		if (dst.length == 1) {
			dst[0] ^= 0x50;
		}
		return dst;
	}

	/**
	 * Each character is XORed with a key that repeats every five positions, and the result is
	 * interned.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x4e : i % 5 == 1 ? 0x43 : i % 5 == 2 ? 0x5b : i % 5 == 3 ? 0x71
					: 0x50));
		}

		return new String(chars).intern();
	}

	private static char[] toTaskXorChars(String s) {
		char[] dst = s.toCharArray();
		if (dst.length == 1) {
			dst[0] ^= 0x4e;
		}
		return dst;
	}

	private static String xorDecodeTask(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x5 : i % 5 == 1 ? 0x29 : i % 5 == 2 ? 0xc : i % 5 == 3 ? 0x11
					: 0x4e));
		}

		return new String(chars).intern();
	}
}
