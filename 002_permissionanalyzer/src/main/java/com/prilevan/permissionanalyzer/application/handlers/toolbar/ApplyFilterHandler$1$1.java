/*
 * Runs on the SWT display thread once the filter job in ApplyFilterHandler$1 has stored rootItems,
 * itemCount and treePath on the handler, and turns that result into UI state. It feeds the tree or
 * table viewer. It restores the tree selection by walking treePath, or falls back to the first
 * root item or to the first table row. When the count is zero it shows a notice and clears the
 * selection service. It then writes the column header, stamps and saves the active Report (or its
 * stack trace on failure), points the trace part at the filter's member and resets the members
 * part.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.TracePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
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

class ApplyFilterHandler$1$1
  implements Runnable
{
  /**
   * Enclosing filter job; the filter result is read through this$1.this$0, the handler instance.
   */
  final ApplyFilterHandler$1 this$1;
  private final boolean val$useTreeViewer;
  private final TreeViewer val$treeViewer;
  private final TableViewer val$tableViewer;
  private final ApplicationContext val$filterHelper;
  private final EPartService val$partService;
  private final MPart val$fileTreePart;
  private final FilePart val$fileTreePartObject;
  private final ESelectionService val$selectionService;
  /**
   * Built once at class load; entries are picked by index for dialog titles, messages, header text
   * and part ids.
   */
  private static final String[] stringTable = { decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
      decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
      decodeString(stringToChars("")) };

  ApplyFilterHandler$1$1(ApplyFilterHandler$1 outer, boolean useTreeViewer, TreeViewer treeViewer, TableViewer tableViewer, ApplicationContext filterHelper, EPartService partService, MPart fileTreePart, FilePart fileTreePartObject, ESelectionService selectionService)
  {
    this$1 = outer;
    val$useTreeViewer = useTreeViewer;
    val$treeViewer = treeViewer;
    val$tableViewer = tableViewer;
    val$filterHelper = filterHelper;
    val$partService = partService;
    val$fileTreePart = fileTreePart;
    val$fileTreePartObject = fileTreePartObject;
    val$selectionService = selectionService;
  }
  
  /**
   * Everything inside the try reads the handler's fields as the job left them, so this must only
   * be queued after the job has finished writing them.
   */
  public void run()
  {
    // shared control flag; a non-zero value also runs the alternative branches
    int flowFlag = ModifyACEHandler.flowFlag;
    try
    {
      if (val$useTreeViewer)
      {
        val$treeViewer.getTree().setItemCount(this$1.this$0.rootItems.size());
        val$treeViewer.setInput(this$1.this$0.rootItems);
      }
      if ((!val$useTreeViewer) || (flowFlag != 0))
      {
        val$tableViewer.setItemCount(this$1.this$0.itemCount.intValue());
        val$tableViewer.setInput(val$filterHelper.getFilteredFiles());
      }
      // A count of zero or less skips all focus handling and leads straight to the empty-result
      // notice below.
      boolean showEmptyResult = this$1.this$0.itemCount.intValue() <= 0;
      if (!showEmptyResult)
      {
        boolean focusTable = !val$useTreeViewer;
        if (val$useTreeViewer)
        {
          StructuredSelection selection = null;
          if ((this$1.this$0.treePath != null) && (val$useTreeViewer))
          {
            // walk the stored path and expand each matching level
            String[] pathItms = this$1.this$0.treePath.split("");
            List<FileInfo> test = this$1.this$0.rootItems;
            Iterator<String> pathIterator = Arrays.asList(pathItms).iterator();
            while (pathIterator.hasNext())
            {
              // Each path element must parse as an integer file id; a non-numeric element throws
              // NumberFormatException, which the outer catch logs and records in the report.
              Integer fileId = Integer.valueOf(Integer.parseInt(pathIterator.next()));
              boolean found = false;
              // With flowFlag zero, a level with no child list ends the walk and keeps whatever
              // selection was already found.
              if ((test == null) && (flowFlag == 0)) {
                break;
              }
              Iterator<FileInfo> localIterator2 = test.iterator();
              boolean skipCheck = flowFlag != 0;
              while ((skipCheck) || (localIterator2.hasNext()))
              {
                skipCheck = false;
                FileInfo info = localIterator2.next();
                // Ids are compared with equals, so boxed Integer values match by value, not
                // identity.
                if (!info.getId().equals(fileId)) {
                  continue;
                }
                // The last path element is selected and the walk stops without expanding it; an
                // earlier element is expanded one level and its children become the next level to
                // search. Example: path elements 3 then 7 expand file 3 and then select its child
                // 7.
                if (!pathIterator.hasNext())
                {
                  selection = new StructuredSelection(info);
                  val$treeViewer.setSelection(selection, true);
                  if (flowFlag == 0) {
                    break;
                  }
                }
                val$treeViewer.expandToLevel(info, 1);
                found = true;
                test = info.getChildren();
                if (flowFlag == 0) {
                  break;
                }
              }
              // An id missing at some level stops the walk; selection stays null unless the final
              // element was reached.
              if ((!found) && (flowFlag == 0)) {
                break;
              }
            }
          }
          else if (!this$1.this$0.rootItems.isEmpty())
          {
            selection = new StructuredSelection(this$1.this$0.rootItems.get(0));
          }
          // A selection found by the walk is applied again after the part is activated and the
          // tree focused; with flowFlag zero this also keeps the table branch from running.
          val$partService.activate(val$fileTreePart, true);
          val$treeViewer.getControl().setFocus();
          if (selection != null)
          {
            val$treeViewer.setSelection(selection, true);
            focusTable = flowFlag != 0;
          }
        }
        if (focusTable)
        {
          // Table mode focuses the table, selects row 0 and fires event type 2 with an empty Event
          // so listeners registered for that type run.
          val$partService.activate(val$fileTreePart, true);
          val$tableViewer.getTable().setFocus();
          val$tableViewer.getTable().select(0);
          val$tableViewer.getTable().notifyListeners(2, new Event());
          showEmptyResult = flowFlag != 0;
        }
      }
      if (showEmptyResult)
      {
        // The notice appears only once the file part is initialized; the selection service is
        // cleared either way.
        if (val$fileTreePartObject.isInitialized()) {
          MessageDialog.openInformation(null, stringTable[16], stringTable[15]);
        }
        val$selectionService.setSelection(StructuredSelection.EMPTY);
      }
      String logMessage = "";
      // The report text is added to the header only when a report is active; its inverted flag
      // picks one of two labels.
      if (val$filterHelper.getReport() != null)
      {
        String filterName;
        if (val$filterHelper.getReport().isInverted()) {
          filterName = stringTable[1];
        } else {
          filterName = stringTable[12];
        }
        if (val$filterHelper.getReport() != null) {
          logMessage = new StringBuilder(stringTable[5]).append(filterName).append(stringTable[4]).append(val$filterHelper.getReport().getName()).append("").toString();
        } else {
          logMessage = "";
        }
      }
      if (val$useTreeViewer) {
        // The header combines a prefix, the result count and the report text built above.
        val$treeViewer.getTree().getColumn(0).setText(new StringBuilder(stringTable[10]).append(this$1.this$0.itemCount).append(stringTable[9]).append(logMessage).toString());
      }
      if ((!val$useTreeViewer) || (flowFlag != 0)) {
        val$tableViewer.getTable().getColumn(0).setText(new StringBuilder(stringTable[13]).append(this$1.this$0.itemCount).append(stringTable[14]).append(logMessage).toString());
      }
      // On success the report gets the current date, the result count and a fixed status before
      // saving; a DBException from this save falls into the catch below.
      Report report = val$filterHelper.getReport();
      if (report != null)
      {
        report.setDate(new Date());
        report.setResultCount(this$1.this$0.itemCount);
        report.setStatus(stringTable[8]);
        report.save();
      }
    }
    catch (Exception ex)
    {
      // Any failure is logged and shown, and the report status is replaced with the full stack
      // trace.
      ApplyFilterHandler.logger.error(stringTable[17], ex);
      UserDialogs.showMessage(1, stringTable[7], new StringBuilder(stringTable[3]).append(ex.getMessage()).toString());
      Report report = val$filterHelper.getReport();
      if (report != null)
      {
        report.setDate(new Date());
        report.setStatus(GUILogHandler.stackTraceOf(ex));
        try
        {
          report.save();
        }
        catch (DBException localDBException)
        {
          // A failure of this second save is only logged, so the trace and members updates below
          // still run.
          ApplyFilterHandler.logger.error(stringTable[11], localDBException);
        }
      }
    }
    // These updates run after the try/catch, whether the filter display succeeded or failed.
    MPart membersPart = val$partService.findPart(stringTable[0]);
    TracePart tracePart = (TracePart)val$partService.findPart(stringTable[2]).getObject();
    
    Filter filter = val$filterHelper.getFilter();
    // A filter that was active but has since been cleared leaves the trace part showing no member;
    // the static setter covers the case where the part object does not exist yet.
    if ((this$1.this$0.hasFilter) && (filter == null))
    {
      if (tracePart != null) {
        tracePart.showMember((Member)null);
      }
      if ((tracePart == null) || (flowFlag != 0)) {
        TracePart.setCurrentMember(null);
      }
    }
    else if (filter != null)
    {
      // The filter stores the member id as a string, which is parsed before the database lookup.
      Integer mId = Integer.valueOf(Integer.parseInt(filter.getMemberId()));
      try
      {
        Member m = Member.findById(mId);
        if (tracePart != null) {
          tracePart.showMember(m);
        }
        if ((tracePart == null) || (flowFlag != 0)) {
          TracePart.setCurrentMember(m);
        }
      }
      catch (DBException e)
      {
        // A failed member lookup is only logged and leaves the trace part unchanged.
        ApplyFilterHandler.logger.error(stringTable[6], e);
      }
    }
    // The members part is reset only if its object has been created.
    if (membersPart.getObject() != null) {
      ((AllMembersPart)membersPart.getObject()).reset();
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
      chars[0] = ((char)(chars[0] ^ 0xA));
    }
    return chars;
  }
  
  /**
   * Works in place on the array, XORing each char with a key chosen by index modulo 5, so indexes
   * 0, 5, 10 share one key; the result is interned.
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
        x = (char)(x ^ 0x17);
        break;
      case 1: 
        x = (char)(x ^ 0x2C);
        break;
      case 2: 
        x = (char)(x ^ 0x4A);
        break;
      case 3: 
        x = (char)(x ^ 0x20);
        break;
      default: 
        x = (char)(x ^ 0xA);
      }
      decoded[index] = x;
    }
    return new String(decoded).intern();
  }
}
