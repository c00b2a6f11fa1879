/*
 * Hands texts[0] to the operating system through SWT Program.launch, showing a wait cursor while
 * launching. Any exception is reported in an error dialog that has texts[1] as its title and
 * texts[2] followed by the exception message as its body.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class OpenDemoVideoHandler {

  // ****************************************************************************************************************************
  // Static private (class and instance) attributes
  private static final String texts[] = {
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
  };

  // ****************************************************************************************************************************
  // Overridable public methods
  @Execute
  public void openDemoVideo(final IProvisioningAgent aent,
      final Shell shell,
      final UISynchronize uiSynchronize,
      final IWorkbench workbench) {
    try {
      ApplicationUtil.setWaitCursor();
      // Program.launch opens the string with the program the operating system associates with it.
      Program.launch(texts[0]);
      // Inside the try block, so it is skipped when the launch throws.
      ApplicationUtil.setArrowCursor();
    } catch (final Exception e) {
      MessageDialogs.showMessage(MessageDialog.ERROR, texts[1],
          texts[2] + e.getMessage());
    }
  }

  // ****************************************************************************************************************************
  // Static private methods

  private static char[] toXorChars(final String s) {
    char[] cc = s.toCharArray();
    if (cc.length == 1) {
      // A one-character string gets 0x7c here and 0x05 at index 0 below, a net XOR of 0x79.
      cc[0] ^= 0x7c;
    }
    return cc;
  }

  private static String decodeXor(final char cc[]) {
    // The key cycles by i % 5 as 0x05, 0x63, 0x03, 0x7e and then 0x7c. For example, index 9 gives
    // 9 % 5 = 4 and so the key 0x7c.
    for (int i = 0, l = cc.length; l > i; i++) {
      cc[i] ^=
          (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x7c : 0x7e : 0x03 : 0x63 : 0x05);
    }
    return new String(cc).intern();
  }

}
