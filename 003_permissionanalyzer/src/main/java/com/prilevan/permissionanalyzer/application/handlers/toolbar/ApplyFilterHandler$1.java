/*
 * Runs a file filter as a progress operation and stores its results on the ApplyFilterHandler for
 * the display-thread step. When the handler is enabled, it clears the member caches, builds a FILE
 * query from the filter store, collects the matching ids and saves them as tree ids or table ids.
 * It also sets the handler's count and, for the tree, its top-level items. With no statement, it
 * loads every file and counts them all instead. It then sets the store's total count and queues
 * ApplyFilterHandler$1$1 with asyncExec. Errors before that point are logged and shown, and no UI
 * update is queued.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Created with the viewers and parts that the UI step needs, and forwards them unchanged to
 * ApplyFilterHandler$1$1.
 */
class ApplyFilterHandler$1
  implements IRunnableWithProgress
{
  final ApplyFilterHandler this$0;
  private final FilterStore filterHelper;
  private final boolean useTreeViewer;
  private final TreeViewer treeViewer;
  private final TableViewer tableViewer;
  private final EPartService partService;
  private final MPart fileTreePart;
  private final FilePart fileTreePartObject;
  private final ESelectionService selectionService;
  /**
   * Positional string table used for the task name, query arguments to FileInfo.queryList, log
   * text and dialog text.
   */
  private static final String[] labels = { unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")) };

  ApplyFilterHandler$1(ApplyFilterHandler handler, FilterStore filterHelper, boolean useTreeViewer, TreeViewer treeViewer, TableViewer tableViewer, EPartService partService, MPart fileTreePart, FilePart fileTreePartObject, ESelectionService selectionService) {
    this.this$0 = handler;
    this.filterHelper = filterHelper; this.useTreeViewer = useTreeViewer; this.treeViewer = treeViewer; this.tableViewer = tableViewer; this.partService = partService; this.fileTreePart = fileTreePart; this.fileTreePartObject = fileTreePartObject; this.selectionService = selectionService;
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // When the handler is disabled, run returns at once without touching the store or the UI.
    if (this.this$0.enabled) {
      try {
        MemberCache2.clearMemberLists();
        // A total of -1 (IProgressMonitor.UNKNOWN) makes the progress indeterminate.
        monitor.beginTask(labels[6], -1);
        this.filterHelper.setLoading(true);
        PreparedStatement statement = this.filterHelper.buildStatement(QueryType.FILE, this.useTreeViewer, false, 0, null, null);
        // Recorded so the UI step can clear the trace part when a filter is active but no single
        // member is selected.
        this.this$0.filtered = this.filterHelper.isFiltered();
        if (statement != null) {
          TIntArrayList ids = this.filterHelper.collectIds(statement, this.useTreeViewer, true);
          // Count starts as the number of matching ids, autoboxed into the handler's Integer
          // field.
          this.this$0.count = ids.size();
          if (this.useTreeViewer) {
            this.filterHelper.setTreeIds(ids);
          } else {
            this.filterHelper.setTableIds(ids);
          }
          ApplyFilterHandler.logger.info(new StringBuilder(labels[5]).append(this.this$0.count).append(labels[7]).toString());
          if (this.useTreeViewer) {
            // The tree loads the full top-level list, then removes each entry whose id is not in
            // the store's ids. Example: top-level ids 1, 2 and 5 with matching ids {2, 9} leave
            // only entry 2.
            this.this$0.items = FileInfo.queryList(labels[2], null);
            // Keep only the top-level entries whose ids matched the filter
            Iterator<FileInfo> iterator = this.this$0.items.iterator();
            while (iterator.hasNext()) {
              if (!this.filterHelper.getIds().contains(iterator.next().getId())) {
                iterator.remove();
              }
            }
          } else {
            // For the table, the final count is the size of the store's table items rather than
            // the id count.
            this.this$0.count = this.filterHelper.getTableItems().size();
          }
        } else if (this.useTreeViewer) {
          this.filterHelper.setTreeIds((TIntArrayList) null);
          this.this$0.items = FileInfo.queryList(labels[3], null);
          this.this$0.count = FileInfo.countAll();
        } else {
          this.filterHelper.setTableIds((TIntArrayList) null);
          this.this$0.count = FileInfo.countAll();
        }
        // Every branch above assigns count, so unboxing it here does not see null.
        this.filterHelper.setTotalCount(this.this$0.count.intValue());
        // The viewer work is queued on the display thread, and run returns without waiting for it.
        Display.getDefault().asyncExec(new ApplyFilterHandler$1$1(this, this.useTreeViewer, this.treeViewer, this.tableViewer,
            this.filterHelper, this.partService, this.fileTreePart, this.fileTreePartObject, this.selectionService));
      } catch (Exception exception) {
        ApplyFilterHandler.logger.error(labels[0], exception);
        MessageDialogs.showMessage(1, labels[1], new StringBuilder(labels[4]).append(exception.getMessage()).toString());
      }
    }
  }

  /**
   * Converts a table entry to chars, first XOR-ing a single-character string with 0x46, before
   * unscramble runs.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x46;
    }
    return chars;
  }

  // Reverses the XOR scrambling of the string table entries
  private static String unscramble(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five positions. For example, index 6 gives 6 % 5 = 1, so key 99.
      switch (i % 5) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 70;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned so that equal decoded strings are one instance.
    return new String(chars).intern();
  }
}
