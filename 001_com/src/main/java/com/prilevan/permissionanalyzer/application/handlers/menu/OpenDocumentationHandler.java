/*
 * Opens a document in the install directory by launching the path made from the install directory
 * plus texts[1]. Any failure is first shown in an error dialog and then logged.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenDocumentationHandler {

  // ****************************************************************************************************************************
  // Static private (class and instance) attributes
  private static final Logger log = LoggerFactory.getLogger(OpenDocumentationHandler.class.getName());
  /**
   * Decoded in declaration order at class load. Index 1 is a path suffix, index 0 a dialog title,
   * index 3 a message prefix and index 2 a log message.
   */
  private static final String[] texts = {
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars(""))
  };

  // ****************************************************************************************************************************
  // Static private methods

  private static char[] toXorChars(final String s) {
    char[] cc = s.toCharArray();
    if (cc.length == 1) {
      // A one-character string gets 0x6b here and 0x50 at index 0 below, a net XOR of 0x3b.
      cc[0] ^= 0x6b;
    }
    return cc;
  }

  private static String decodeXor(final char cc[]) {
    // The key cycles by i % 5 as 0x50, 0x49, 0x12, 0x0e and then 0x6b. For example, index 6 takes
    // 0x49.
    for (int i = 0, l = cc.length; l > i; i++) {
      cc[i] ^=
          (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x6b : 0x0e : 0x12 : 0x49 : 0x50);
    }
    return new String(cc).intern();
  }

  // ****************************************************************************************************************************
  // Overridable public methods
  @Execute
  public void openDocumentation(final Shell shell) {

    try {
      // Plain concatenation with no separator added, so any separator has to be part of texts[1].
      final String path = ApplicationUtil.getInstallDirectory() + texts[1];
      Program.launch(path);
    } catch (final Exception e) {
      // The modal dialog blocks until the user closes it, so the log entry is written after it is
      // dismissed.
      MessageDialog.openError(null, texts[0], texts[3] + e.getMessage());
      log.error(texts[2], e);
    }
  }

}
