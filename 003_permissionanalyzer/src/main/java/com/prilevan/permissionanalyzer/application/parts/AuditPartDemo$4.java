/*
 * Handles the run-all action: it calls access$3 on the owning AuditPartDemo, then runs an
 * AuditPartDemo$4$1 through the part's progressDialog. If that run throws
 * InvocationTargetException or InterruptedException, the error is logged and shown in a message
 * dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$4
  extends SelectionAdapter
{
  final AuditPartDemo this$0;

  AuditPartDemo$4(AuditPartDemo demo) {
    this.this$0 = demo;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    // access$3 runs before the dialog starts, so its effects are in place before any index is
    // processed.
    AuditPartDemo.access$3(this.this$0);
    try {
      this.this$0.progressDialog.run(true, true, new AuditPartDemo$4$1(this));
    } catch (InvocationTargetException|InterruptedException ex) {
      AuditPartDemo.log.error(messages[0], ex);
      // The dialog text is messages[1] followed by the exception message; if getMessage returns
      // null, StringBuilder appends the word null.
      MessageDialogs.showMessage(1, messages[2], new StringBuilder().append(messages[1]).append(ex.getMessage()).toString());
    }
  }
  
  private static final String[] messages = { decodeXorString(toCharArrayXor("")), decodeXorString(toCharArrayXor("")), decodeXorString(toCharArrayXor("")) };
  
  private static char[] toCharArrayXor(String in) { char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x3));
    }
    return chars; }
  
  private static String decodeXorString(char[] chars) {
    char[] buffer = chars;int i = buffer.length;for (int j = 0; j < i; j++) {
      char c = buffer[j];
      switch (j % 5) {case 0:  
        c = (char)(c ^ 0x7A);break;case 1:  
        c = (char)(c ^ 0x78);break;case 2:  
        c = (char)(c ^ 0x2B);break;case 3:  
        c = (char)(c ^ 0x5);break;default:  
        c = (char)(c ^ 0x3); }
      buffer[j] = c;
    }
    return new String(chars).intern();
  }
}
