/*
 * Task run inside a progress dialog that reloads the part's group member list. It runs the
 * members-in-file-tree query through the filter store and stores the fetched list in the part's
 * groupMembers field. It then posts a runnable to the UI thread that refilters the group table. A
 * database failure is logged and reported in an error dialog, and no refilter is scheduled.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class MemberScopePart$6$1 implements IRunnableWithProgress {

  final MemberScopePart$6 outer;
  /**
   * Texts built once at class load: index 3 is the task name, index 1 the log message, and indexes
   * 0 and 2 the error dialog's title and message prefix.
   */
  private static final String[] texts = { charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")) };

  MemberScopePart$6$1(MemberScopePart$6 listener) {
    this.outer = listener;
  }


  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    try {
      // An unknown amount of work makes the progress dialog show an indeterminate bar.
      monitor.beginTask(texts[3], IProgressMonitor.UNKNOWN);
      // Assigned from the worker thread; the widgets are only touched later, on the UI thread.
      this.outer.scopePart.groupMembers = Member.fetchList(FilterStore.getInstance().query(QueryType.MEMBERS_IN_FILE_TREE, false, false, 0, null, null));
      // asyncExec moves the table update onto the UI thread, because the dialog runs this task on
      // a forked thread.
      Display.getDefault().asyncExec(new MemberScopePart$6$1$1(this));
    } catch (DBException dBException) {
      // Handled here so the progress dialog ends normally. Since no refilter is posted, the group
      // table keeps its earlier rows.
      MemberScopePart.logger.error(texts[1], dBException);
      MessageDialogs.showMessage(MessageDialog.ERROR, texts[0], texts[2] + dBException.getMessage());
    }
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 87;
    return result;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, then interns the
   * result.
   */
  private static String charsToString(char[] source) {
    char[] result = source;
    for (int i = 0, count = result.length; count > i; ++i) {
      result[i] = ((char) (source[i]
          ^ (((i % 5 == 0) ? ((char) 88) : ((i % 5 == 1) ? 78 : ((i % 5 == 2) ? 118 : ((i % 5 == 3) ? 24 : 87))))))); // 88,78,118,24,87
    }
    return new String(result).intern();
  }
}
