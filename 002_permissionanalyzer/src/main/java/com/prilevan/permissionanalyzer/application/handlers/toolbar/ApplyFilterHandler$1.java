/*
 * Background filter job, run as an IRunnableWithProgress, that computes the filter result and
 * stores it on the handler (hasFilter, itemCount, rootItems). It then posts ApplyFilterHandler$1$1
 * to the display thread to show that result. When no filter statement is produced, every file is
 * loaded instead of a filtered id list. It does nothing while the handler is disabled, and on any
 * exception it logs and shows the error without queuing the UI update.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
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

class ApplyFilterHandler$1
  implements IRunnableWithProgress
{
  final ApplyFilterHandler this$0;
  private final ApplicationContext val$filterHelper;
  private final boolean val$useTreeViewer;
  private final TreeViewer val$treeViewer;
  private final TableViewer val$tableViewer;
  private final EPartService val$partService;
  private final MPart val$fileTreePart;
  private final FilePart val$fileTreePartObject;
  private final ESelectionService val$selectionService;
  /**
   * Entries are looked up by index for the task name, log text, dialog text and FileInfo query
   * conditions.
   */
  private static final String[] stringTable = { decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")) };

  ApplyFilterHandler$1(ApplyFilterHandler handler, ApplicationContext filterHelper, boolean useTreeViewer, TreeViewer treeViewer, TableViewer tableViewer, EPartService partService, MPart fileTreePart, FilePart fileTreePartObject, ESelectionService selectionService)
  {
    this$0 = handler;
    val$filterHelper = filterHelper;
    val$useTreeViewer = useTreeViewer;
    val$treeViewer = treeViewer;
    val$tableViewer = tableViewer;
    val$partService = partService;
    val$fileTreePart = fileTreePart;
    val$fileTreePartObject = fileTreePartObject;
    val$selectionService = selectionService;
  }
  
  public void run(IProgressMonitor monitor)
    throws InvocationTargetException, InterruptedException
  {
    // shared control flag; a non-zero value also runs the alternative branches
    int flowFlag = ModifyACEHandler.flowFlag;
    if (this$0.enabled)
    {
      try
      {
        // Cached member lists are cleared before filtering so later lookups reload them.
        MemberCache2.clearMemberLists();
        
        // A total of -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress
        // display.
        monitor.beginTask(stringTable[6], -1);
        val$filterHelper.setFilterActive(true);
        

        // A null statement means no filter criteria apply and leads to the load-all branch.
        PreparedStatement ps = val$filterHelper.createFilterStatement(DbTable.FILE, val$useTreeViewer, false, 0, null, null);
        this$0.hasFilter = val$filterHelper.hasFilter();
        boolean loadAll = ps == null;
        if (ps != null)
        {
          TIntArrayList fileFilter = val$filterHelper.executeFilter(ps, val$useTreeViewer, true);
          

          // The count is the number of matching file ids, for example 42 ids gives itemCount 42.
          this$0.itemCount = Integer.valueOf(fileFilter.size());
          if (val$useTreeViewer) {
            val$filterHelper.setTreeFileIds(fileFilter);
          }
          if ((!val$useTreeViewer) || (flowFlag != 0)) {
            val$filterHelper.setTableFileIds(fileFilter);
          }
          ApplyFilterHandler.logger.info(new StringBuilder(stringTable[5]).append(this$0.itemCount).append(stringTable[7]).toString());
          boolean countTable = !val$useTreeViewer;
          if (val$useTreeViewer)
          {
            // Root items are loaded and then pruned to those among the filtered ids; itemCount
            // still counts every matching file, not just the roots.
            this$0.rootItems = FileInfo.findWhere(stringTable[3], null);
            

            // drop root entries that are not part of the filter result
            Iterator<FileInfo> iterator = this$0.rootItems.iterator();
            boolean skipCheck = flowFlag != 0;
            while ((skipCheck) || (iterator.hasNext()))
            {
              skipCheck = false;
              if (!val$filterHelper.getFilteredFileIds().contains(iterator.next().getId())) {
                iterator.remove();
              }
            }
            countTable = flowFlag != 0;
          }
          if (countTable)
          {
            // In table mode the count is taken from the filtered file list instead of the id list.
            this$0.itemCount = Integer.valueOf(val$filterHelper.getFilteredFiles().size());
            loadAll = flowFlag != 0;
          }
        }
        if (loadAll)
        {
          if (val$useTreeViewer)
          {
            // Null id lists mark the viewer as unfiltered, and the count comes from
            // FileInfo.cachedCount().
            val$filterHelper.setTreeFileIds((TIntArrayList)null);
            this$0.rootItems = FileInfo.findWhere(stringTable[0], null);
            this$0.itemCount = FileInfo.cachedCount();
          }
          if ((!val$useTreeViewer) || (flowFlag != 0))
          {
            val$filterHelper.setTableFileIds((TIntArrayList)null);
            this$0.itemCount = FileInfo.cachedCount();
          }
        }
        // The context gets the final count before the UI update reads it.
        val$filterHelper.setResultCount(this$0.itemCount.intValue());
        
        // Viewer and dialog work has to run on the SWT display thread; the handler fields written
        // above carry the result across.
        Display.getDefault().asyncExec(new ApplyFilterHandler$1$1(this, val$useTreeViewer, val$treeViewer, val$tableViewer, val$filterHelper, val$partService, val$fileTreePart, val$fileTreePartObject, val$selectionService));
      }
      catch (Exception ex)
      {
        // No UI update is queued after a failure, so the viewers keep their previous contents.
        ApplyFilterHandler.logger.error(stringTable[1], ex);
        UserDialogs.showMessage(1, stringTable[2], new StringBuilder(stringTable[4]).append(ex.getMessage()).toString());
      }
    }
  }
  
  /**
   * A one-character input has its single char XORed with a fixed key; longer or empty inputs pass
   * through unchanged.
   */
  private static char[] stringToChars(String in)
  {
    char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x63));
    }
    return chars;
  }
  
  /**
   * XORs each char in place with a key chosen by index modulo 5 and interns the resulting string.
   */
  private static String decodeString(char[] chars)
  {
    char[] decoded = chars;
    int length = decoded.length;
    for (int index = 0; length > index; index++)
    {
      char x = decoded[index];
      switch (index % 5)
      {
      case 0: 
        x = (char)(x ^ 0x13);
        break;
      case 1: 
        x = (char)(x ^ 0xB);
        break;
      case 2: 
        x = (char)(x ^ 0x74);
        break;
      case 3: 
        x = (char)(x ^ 0x14);
        break;
      default: 
        x = (char)(x ^ 0x63);
      }
      decoded[index] = x;
    }
    return new String(decoded).intern();
  }
}
