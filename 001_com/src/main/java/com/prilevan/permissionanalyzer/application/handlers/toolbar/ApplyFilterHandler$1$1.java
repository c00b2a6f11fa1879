/*
 * Runs on the SWT display thread once the filter query has finished, and shows its results in
 * either a tree or a virtual table. It reads itemCount, fileInfos, filterText and filtered from
 * the handler reached through parent, and it reads rows, the filter and the report from the shared
 * FilterStore. When there are matches it activates the file part and selects one of three things:
 * the entry named by the filterText id path, the first tree entry, or the first table row. When
 * there are none it clears the selection service. It then writes the count into the first column
 * header and saves the outcome on the report. Last, whether or not that block failed, it updates
 * the trace part and resets the all-members view.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.TracePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

class ApplyFilterHandler$1$1 implements Runnable {
   private final TreeViewer treeViewer;
   private final TableViewer tableViewer;
   private final EPartService partService;
   private final MPart fileTreePart;
   private final FilePart fileTreePartObject;
   private final ESelectionService selectionService;
   /**
    * Route to the handler whose fields the progress runnable filled in before it queued this
    * object.
    */
   final ApplyFilterHandler$1 parent;
   private final FilterStore filterHelper;
   /**
    * Each entry is built at class load by passing a literal through scrambleChars and then
    * unscrambleToString. The indices used in run() select dialog texts, column labels, part ids
    * and log messages.
    */
   private static final String[] encodedStrings = {
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars(""))};
   /**
    * Chooses which viewer every branch of run() touches; the other viewer is left unchanged.
    */
   private final boolean useTreeViewer;

   ApplyFilterHandler$1$1(ApplyFilterHandler$1 parent, boolean useTreeViewer, TreeViewer treeViewer, TableViewer tableViewer, FilterStore filterHelper, EPartService partService, MPart fileTreePart, FilePart fileTreePartObject, ESelectionService selectionService) {
      this.parent = parent;
      this.useTreeViewer = useTreeViewer;
      this.treeViewer = treeViewer;
      this.tableViewer = tableViewer;
      this.filterHelper = filterHelper;
      this.partService = partService;
      this.fileTreePart = fileTreePart;
      this.fileTreePartObject = fileTreePartObject;
      this.selectionService = selectionService;
   }

   @Override
   public void run() {
      try {
         if (this.useTreeViewer) {
            // The tree count comes from the size of the already filtered fileInfos list. The table
            // count comes from handler.itemCount, which the producer set to the row count in table
            // mode.
            this.treeViewer.getTree().setItemCount(this.parent.handler.fileInfos.size());
            this.treeViewer.setInput(this.parent.handler.fileInfos);
         } else {
            this.tableViewer.setItemCount(this.parent.handler.itemCount);
            this.tableViewer.setInput(this.filterHelper.getRows());
         }

         // itemCount is an Integer, so intValue unboxes it; a null count would throw here and land
         // in the catch below.
         if (this.parent.handler.itemCount.intValue() > 0) {
            if (this.useTreeViewer) {
               StructuredSelection selection = null;
               if (this.parent.handler.filterText != null && this.useTreeViewer) {
                  // follow the stored id path down the tree, expanding each level and selecting the last entry
                  String[] pathIds = this.parent.handler.filterText.split("");
                  List level = this.parent.handler.fileInfos;
                  Iterator<String> pathIterator = Arrays.asList(pathIds).iterator();

                  while (pathIterator.hasNext()) {
                     int id = Integer.parseInt(pathIterator.next());
                     boolean descended = false;
                     // A null children list means there is no deeper level to match against, so
                     // the walk stops.
                     if (level == null) {
                        break;
                     }

                     Iterator levelIterator = level.iterator();
                     while (levelIterator.hasNext()) {
                        FileInfo info = (FileInfo) levelIterator.next();
                        // The parsed int is boxed for equals. For tokens 3 then 7, id 3 is found
                        // at the top level and expanded one level, and level becomes its children.
                        // Then 7 is the last token, so it is selected and revealed.
                        if (info.getId().equals(id)) {
                           if (!pathIterator.hasNext()) {
                              selection = new StructuredSelection(info);
                              this.treeViewer.setSelection(selection, true);
                           } else {
                              this.treeViewer.expandToLevel(info, 1);
                              descended = true;
                              level = info.getChildren();
                           }
                           break;
                        }
                     }

                     // No entry at this level matched the current token, so the remaining tokens
                     // are not tried.
                     if (!descended) {
                        break;
                     }
                  }
               } else {
                  selection = new StructuredSelection(this.parent.handler.fileInfos.get(0));
               }

               // The part is activated before focus and selection are set, so the reveal happens
               // in the part that is on screen.
               this.partService.activate(this.fileTreePart, true);
               this.treeViewer.getControl().setFocus();
               this.treeViewer.setSelection(selection, true);
            } else {
               this.partService.activate(this.fileTreePart, true);
               this.tableViewer.getTable().setFocus();
               this.tableViewer.getTable().select(0);
               // Firing a synthetic KeyUp makes any KeyUp listeners on the table run as if the
               // user had moved onto the newly selected first row.
               this.tableViewer.getTable().notifyListeners(SWT.KeyUp, new Event());
            }
         } else {
            // The information dialog is shown only when the file part reports itself initialized;
            // the selection is cleared either way.
            if (this.fileTreePartObject.isInitialized()) {
               MessageDialog.openInformation(null, encodedStrings[5], encodedStrings[10]);
            }

            this.selectionService.setSelection(StructuredSelection.EMPTY);
         }

         String reportInfo = "";
         if (this.filterHelper.getReport() != null) {
            // Which label is used depends only on Report.isComplete().
            String state = this.filterHelper.getReport().isComplete() ? encodedStrings[15] : encodedStrings[14];
            reportInfo = this.filterHelper.getReport() != null ? encodedStrings[2] + state + encodedStrings[8] + this.filterHelper.getReport().getSubject() + "" : "";
         }

         if (this.useTreeViewer) {
            // The header joins a label, the count, a second label and the report text. For
            // example, 42 matches give the first label, then 42, then the second label, then
            // reportInfo.
            this.treeViewer.getTree().getColumn(0).setText(encodedStrings[13] + this.parent.handler.itemCount + encodedStrings[11] + reportInfo);
         } else {
            this.tableViewer.getTable().getColumn(0).setText(encodedStrings[7] + this.parent.handler.itemCount + encodedStrings[0] + reportInfo);
         }

         // If save throws DBException here, the outer catch writes the stack trace as the report
         // result and tries to save again.
         Report report = this.filterHelper.getReport();
         if (report != null) {
            report.setStarted(new Date());
            report.setCount(this.parent.handler.itemCount);
            report.setResult(encodedStrings[16]);
            report.save();
         }
      } catch (Exception e) {
         ApplyFilterHandler.LOG.error(encodedStrings[1], e);
         MessageDialogs.showMessage(MessageDialog.ERROR, encodedStrings[17], encodedStrings[9] + e.getMessage());
         Report report = this.filterHelper.getReport();
         if (report != null) {
            report.setStarted(new Date());
            report.setResult(GUILogHandler.stackTraceOf(e));
            try {
               report.save();
            } catch (DBException saveError) {
               ApplyFilterHandler.LOG.error(encodedStrings[4], saveError);
            }
         }
      }

      // This block runs after the try/catch whether or not it succeeded.
      MPart showMembersPart = this.partService.findPart(encodedStrings[12]);
      TracePart tracePart = (TracePart)this.partService.findPart(encodedStrings[6]).getObject();
      Filter filter = ApplyFilterHandler.memberFilter(this.filterHelper.getFilter());
      // If a filter is active but yields no member filter, the trace view is cleared. The part's
      // instance is used if it exists, otherwise the static TracePart.showMembers.
      if (this.parent.handler.filtered && filter == null) {
         if (tracePart != null) {
            tracePart.setMember((Member)null);
         } else {
            TracePart.showMembers(null);
         }
      } else if (filter != null) {
         // A DBException from the member lookup is only logged, so the all-members reset below
         // still happens.
         Integer memberId = filter.getMemberId();

         try {
            Member member = Member.findById(memberId);
            if (tracePart != null) {
               tracePart.setMember(member);
            } else {
               TracePart.showMembers(member);
            }
         } catch (DBException e) {
            ApplyFilterHandler.LOG.error(encodedStrings[3], e);
         }
      }

      // The reset happens only once the part's object has been created.
      if (showMembersPart.getObject() != null) {
         ((AllMembersPart)showMembersPart.getObject()).resetView();
      }
   }

   /**
    * Turns the text into a char array and XORs the character with 82 only when there is exactly
    * one; longer arrays pass through unchanged.
    */
   private static char[] scrambleChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 82;
      }

      return chars;
   }

   /**
    * XORs each character with a key chosen by its position modulo 5, cycling through 124, 24, 110,
    * 113 and 82. For example, position 7 gives 7 % 5 = 2, so key 110.
    */
   private static String unscrambleToString(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 124;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 110;
            break;
         case 3:
            key = 113;
            break;
         default:
            key = 82;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      // Interning makes equal results share one String instance.
      return (new String(chars)).intern();
   }
}
