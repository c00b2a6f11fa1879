/*
 * Applies the results of a finished file filter to the user interface on the display thread. The
 * viewer input and the selection come from fields that ApplyFilterHandler$1 set on the handler
 * before posting this runnable: items, count, searchText and filtered. It then writes the count
 * and report details into the first column header, records the outcome on the filter store's
 * report, and points the trace part at the filtered member. The trace and all-members parts are
 * updated after the try/catch, so they change whether or not the viewer update failed.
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
import org.eclipse.swt.widgets.Event;

/**
 * Posted once per filter run by ApplyFilterHandler$1; every value it needs is passed in, because
 * it runs later on another thread.
 */
class ApplyFilterHandler$1$1 implements Runnable {
  /**
   * Enclosing progress runnable; run reaches the shared handler state through this$1.this$0.
   */
  final ApplyFilterHandler$1 this$1;
  private final boolean useTreeViewer;
  private final TreeViewer treeViewer;
  private final TableViewer tableViewer;
  private final FilterStore filterHelper;
  private final EPartService partService;
  private final MPart fileTreePart;
  private final FilePart fileTreePartObject;
  private final ESelectionService selectionService;
  /**
   * Positional string table built once at class load; entries serve as part ids for findPart (0
   * and 2), dialog titles and texts, header label pieces and log texts.
   */
  private static final String[] messages = { unscramble(toChars("")),
      unscramble(toChars("")),
      unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")),
      unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")), unscramble(toChars("")),
      unscramble(toChars("")) };

  ApplyFilterHandler$1$1(ApplyFilterHandler$1 outer, boolean useTreeViewer, TreeViewer treeViewer, TableViewer tableViewer, FilterStore filterHelper, EPartService partService, MPart fileTreePart, FilePart fileTreePartObject, ESelectionService selectionService) {
    this.this$1 = outer;
    this.useTreeViewer = useTreeViewer; this.treeViewer = treeViewer; this.tableViewer = tableViewer; this.filterHelper = filterHelper; this.partService = partService; this.fileTreePart = fileTreePart; this.fileTreePartObject = fileTreePartObject; this.selectionService = selectionService;
  }

  @Override
  public void run() {
    ApplyFilterHandler handler = this.this$1.this$0;
    try {
      if (this.useTreeViewer) {
        // Tree input is the pruned top-level list in handler.items, while the table draws its rows
        // from the filter store and its size from handler.count.
        this.treeViewer.getTree().setItemCount(handler.items.size());
        this.treeViewer.setInput(handler.items);
      } else {
        this.tableViewer.setItemCount(handler.count.intValue());
        this.tableViewer.setInput(this.filterHelper.getTableItems());
      }

      // With at least one result, a row or node is selected and focused; with none, the user is
      // told, and only if the file part is initialized.
      if (handler.count.intValue() > 0) {
        StructuredSelection selection = null;
        if (this.useTreeViewer) {
          if (handler.searchText != null && this.useTreeViewer) {
            // Walk down the tree along the id path, expanding each level and selecting the last node
            List<FileInfo> list = handler.items;
            // Each token of searchText is parsed as a file id, so a token that is not a number
            // throws NumberFormatException into the catch below.
            Iterator<String> iterator = Arrays.asList(handler.searchText.split("")).iterator();
            // Walks the id path one level at a time. Example path 3 then 7: id 3 is found among
            // the top-level items, expanded one level, and the search moves into its children; id
            // 7 is the last token, so that node is selected. The walk stops at the first id that
            // is not found or when a level has no children.
            while (iterator.hasNext()) {
              int id = Integer.parseInt(iterator.next());
              boolean found = false;
              if (list == null) {
                break;
              }

              for (FileInfo fileInfo : list) {
                if (fileInfo.getId().equals(Integer.valueOf(id))) {
                  // On the last token, found stays false, but the loop still ends because the
                  // iterator has no next element.
                  if (!iterator.hasNext()) {
                    selection = new StructuredSelection(fileInfo);
                    this.treeViewer.setSelection(selection, true);
                    break;
                  }
                  this.treeViewer.expandToLevel(fileInfo, 1);
                  found = true;
                  list = fileInfo.getChildren();
                  break;
                }
              }
              if (!found) {
                break;
              }
            }
          } else if (!handler.items.isEmpty()) {
            // Without a search path, the first top-level entry becomes the selection.
            selection = new StructuredSelection(handler.items.get(0));
          }

          // The part is activated and the control focused before the selection is applied, so the
          // revealed item is shown in the active view.
          this.partService.activate(this.fileTreePart, true);
          this.treeViewer.getControl().setFocus();
          if (selection != null) {
            this.treeViewer.setSelection(selection, true);
          }
        } else {
          this.partService.activate(this.fileTreePart, true);
          this.tableViewer.getTable().setFocus();
          // Row 0 is selected programmatically, and the table's listeners for event type 2 are
          // then notified by hand with an empty Event.
          this.tableViewer.getTable().select(0);
          this.tableViewer.getTable().notifyListeners(2, new Event());
        }
      } else {
        if (this.fileTreePartObject.isInitialized()) {
          MessageDialog.openInformation(null, messages[16], messages[15]);
        }
        // Clearing the workbench selection keeps other parts from showing an item that no longer
        // matches.
        this.selectionService.setSelection(StructuredSelection.EMPTY);
      }

      String reportSuffix = "";

      // The suffix is only added when the filter store has a report; its wording depends on
      // isFullReport, followed by the report's filter text.
      if (this.filterHelper.getReport() != null) {
        String reportKind = this.filterHelper.getReport().isFullReport() ? messages[1] : messages[13];
        reportSuffix = new StringBuilder(messages[6]).append(reportKind).append(messages[5])
            .append(this.filterHelper.getReport().getFilterText()).append("").toString();
      }

      // Header text is a prefix, then the result count, then a label and the optional report
      // suffix.
      if (this.useTreeViewer) {
        this.treeViewer.getTree().getColumn(0).setText(new StringBuilder(messages[11]).append(handler.count)
            .append(messages[10]).append(reportSuffix).toString());
      } else {
        this.tableViewer.getTable().getColumn(0).setText(new StringBuilder(messages[3]).append(handler.count)
            .append(messages[14]).append(reportSuffix).toString());
      }

      Report report = this.filterHelper.getReport();
      // On success the report stores a timestamp, the result count and a fixed message. If this
      // save throws, the catch below saves the report again with the root cause message.
      if (report != null) {
        report.setStartTime(new Date());
        report.setResultCount(handler.count);
        report.setMessage(messages[9]);
        report.save();
      }
    }
    catch (Exception exception) {
      ApplyFilterHandler.logger.error(messages[17], exception);
      MessageDialogs.showMessage(1, messages[8], new StringBuilder(messages[4])
          .append(exception.getMessage()).toString());
      Report report = this.filterHelper.getReport();
      if (report != null) {
        report.setStartTime(new Date());
        report.setMessage(GUILogHandler.rootCauseMessage(exception));
        try {
          report.save();
        } catch (DBException dbException) {
          ApplyFilterHandler.logger.error(messages[12], dbException);
        }
      }
    }

    MPart allMembersPart = this.partService.findPart(messages[0]);

    // getObject is null while the trace part has no created object; the static showMember path is
    // used instead.
    TracePart tracePart = (TracePart) this.partService.findPart(messages[2]).getObject();
    Filter filter = this.filterHelper.getFilter();
    // A filtered run without a single member filter clears the trace. A member filter's value is
    // parsed as a member id and looked up in the database, and a lookup failure is only logged.
    if (handler.filtered && filter == null) {
      if (tracePart != null) {
        tracePart.setMember((Member) null);
      } else {
        TracePart.showMember(null);
      }
    } else if (filter != null) {
      Integer integer = Integer.parseInt(filter.getValue());

      try {
        Member member = Member.findById(integer);
        if (tracePart != null) {
          tracePart.setMember(member);
        } else {
          TracePart.showMember(member);
        }
      } catch (DBException dbException) {
        ApplyFilterHandler.logger.error(messages[7], dbException);
      }
    }

    // The all-members part is refreshed only once its object exists.
    if (allMembersPart.getObject() != null) {
      ((AllMembersPart) allMembersPart.getObject()).refresh();
    }
  }

  /**
   * Converts a table entry to chars, first XOR-ing a single-character string with 0x57, before
   * unscramble runs.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x57;
    }
    return chars;
  }

  // Reverses the XOR scrambling of the string table entries
  private static String unscramble(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles every five positions. For example, index 7 gives 7 % 5 = 2, so key 119.
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 83;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 87;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
