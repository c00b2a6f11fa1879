/*
 * Runs the file filter query as a progress operation and stores the results on the handler, from
 * which ApplyFilterHandler$1$1 later displays them. Nothing happens unless handler.enabled is set.
 * The query comes from FilterStore.buildQuery, and the matching ids go back into the store as
 * either tree ids or table ids. If no statement is returned, the ids are cleared and the count
 * comes from FileInfo.cachedCount(). After the total count is recorded, the UI update is queued
 * with Display.asyncExec, so it runs on the display thread after this method has moved on.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

class ApplyFilterHandler$1 implements IRunnableWithProgress {
   private final TreeViewer treeViewer;
   private final TableViewer tableViewer;
   private final EPartService partService;
   private final MPart fileTreePart;
   private final FilePart fileTreePartObject;
   private final ESelectionService selectionService;
   /**
    * Shared with ApplyFilterHandler$1$1, which reads filtered, itemCount and fileInfos through
    * this reference.
    */
   final ApplyFilterHandler handler;
   private final FilterStore filterHelper;
   private final boolean useTreeViewer;
   /**
    * Built by the same scheme as in ApplyFilterHandler$1$1, but with different XOR keys.
    */
   private static final String[] encodedStrings = {
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars(""))};

   ApplyFilterHandler$1(ApplyFilterHandler handler, FilterStore filterHelper, boolean useTreeViewer, TreeViewer treeViewer, TableViewer tableViewer, EPartService partService, MPart fileTreePart, FilePart fileTreePartObject, ESelectionService selectionService) {
      this.handler = handler;
      this.filterHelper = filterHelper;
      this.useTreeViewer = useTreeViewer;
      this.treeViewer = treeViewer;
      this.tableViewer = tableViewer;
      this.partService = partService;
      this.fileTreePart = fileTreePart;
      this.fileTreePartObject = fileTreePartObject;
      this.selectionService = selectionService;
   }

   public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
      if (this.handler.enabled) {
         try {
            // Cached member queries are cleared before the new query is built.
            MemberCache2.clearMemberQueries();
            // A total of -1 is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate
            // progress.
            progress.beginTask(encodedStrings[6], -1);
            this.filterHelper.setLoading(true);
            PreparedStatement stm = this.filterHelper.buildQuery(QueryType.FILE, this.useTreeViewer, false, 0, null, null);
            // filtered is recorded before the null check, so it is set on both paths.
            this.handler.filtered = this.filterHelper.isFiltered();
            if (stm != null) {
               TIntArrayList ids = FilterStore.readIds(stm, this.useTreeViewer);
               // The int size is boxed into the Integer field that the UI runnable later unboxes.
               this.handler.itemCount = ids.size();
               if (this.useTreeViewer) {
                  this.filterHelper.setTreeIds(ids);
               } else {
                  this.filterHelper.setTableIds(ids);
               }

               ApplyFilterHandler.LOG.info(encodedStrings[2] + this.handler.itemCount + encodedStrings[5]);
               if (this.useTreeViewer) {
                  // Tree mode reloads the list and drops every entry whose id is not in getIds().
                  // For example, ids {2, 5} over entries 1, 2 and 3 leave only entry 2.
                  this.handler.fileInfos = FileInfo.queryList(encodedStrings[1], null);
                  Iterator iterator = this.handler.fileInfos.iterator();

                  // keep only the entries that matched the filter
                  while(iterator.hasNext()) {
                     if (!this.filterHelper.getIds().contains(((FileInfo)iterator.next()).getId())) {
                        iterator.remove();
                     }
                  }
               } else {
                  // In table mode the id count is replaced by the size of getRows(), which is what
                  // the table header shows.
                  this.handler.itemCount = this.filterHelper.getRows().size();
               }
            } else if (this.useTreeViewer) {
               // No statement was built, so the id list is cleared and the count falls back to
               // FileInfo.cachedCount().
               this.filterHelper.setTreeIds((TIntArrayList)null);
               this.handler.fileInfos = FileInfo.queryList(encodedStrings[0], null);
               this.handler.itemCount = FileInfo.cachedCount();
            } else {
               this.filterHelper.setTableIds((TIntArrayList)null);
               this.handler.itemCount = FileInfo.cachedCount();
            }

            this.filterHelper.setTotalCount(this.handler.itemCount.intValue());
            // The queued runnable reads the handler fields set above; asyncExec returns without
            // waiting for it.
            Display.getDefault().asyncExec(new ApplyFilterHandler$1$1(this, this.useTreeViewer, this.treeViewer, this.tableViewer, this.filterHelper, this.partService, this.fileTreePart, this.fileTreePartObject, this.selectionService));
         } catch (Exception e) {
            ApplyFilterHandler.LOG.error(encodedStrings[4], e);
            MessageDialogs.showMessage(MessageDialog.ERROR, encodedStrings[7], encodedStrings[3] + e.getMessage());
            return;
         }
      }

   }

   /**
    * Same rule as in ApplyFilterHandler$1$1, but the single character is XORed with 81.
    */
   private static char[] scrambleChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 81;
      }

      return chars;
   }

   /**
    * The key cycles through 6, 99, 87, 3 and 81 by position modulo 5. For example, position 3 uses
    * key 3.
    */
   private static String unscrambleToString(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 6;
            break;
         case 1:
            key = 99;
            break;
         case 2:
            key = 87;
            break;
         case 3:
            key = 3;
            break;
         default:
            key = 81;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
