/*
 * Runs one index of the owning AuditPartDemo inside a progress dialog. The monitor's total is
 * access$5 for the button's id, and access$6 then processes that same id with the monitor.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPartDemo$6$1
  implements IRunnableWithProgress
{
  final AuditPartDemo$6 this$1;

  AuditPartDemo$6$1(AuditPartDemo$6 outer) {
    this.this$1 = outer;
  }
  
  public void run(IProgressMonitor monitor)
    throws InvocationTargetException, InterruptedException
  {
    // buttonId is read from the outer listener, so the id fixed when that listener was created
    // decides which index runs.
    monitor.beginTask(taskName, AuditPartDemo.access$5(this.this$1.this$0, this.this$1.buttonId));
    AuditPartDemo.access$6(this.this$1.this$0, this.this$1.buttonId, monitor);
  }
  
  private static final String taskName = decodeXorString(toCharArrayXor(""));
  
  private static char[] toCharArrayXor(String in) { char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x55));
    }
    return chars; }
  
  /**
   * XORs each character in place with a key chosen by its index modulo 5 and returns the interned
   * string.
   */
  private static String decodeXorString(char[] chars) {
    char[] buffer = chars;int i = buffer.length;for (int j = 0; j < i; j++) {
      char c = buffer[j];
      switch (j % 5) {case 0:  
        c = (char)(c ^ 0x13);break;case 1:  
        c = (char)(c ^ 0x7D);break;case 2:  
        c = (char)(c ^ 0x40);break;case 3:  
        c = (char)(c ^ 0x23);break;default:  
        c = (char)(c ^ 0x55); }
      buffer[j] = c;
    }
    return new String(chars).intern();
  }
}
