/*
 * Runs inside a progress dialog and processes indices 0 to 5 of the owning AuditPartDemo. A single
 * monitor is used, and its total work is the sum of access$5 over all six indices. Each index goes
 * to access$6 with the shared monitor, and a cancel request is checked after each one.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPartDemo$4$1
  implements IRunnableWithProgress
{
  final AuditPartDemo$4 this$1;

  AuditPartDemo$4$1(AuditPartDemo$4 outer) {
    this.this$1 = outer;
  }
  
  public void run(IProgressMonitor monitor)
    throws InvocationTargetException, InterruptedException
  {
    // Summing all six values before beginTask makes the monitor's total cover the whole run rather
    // than a single index.
    int n = com.prilevan.permissionanalyzer.application.parts.FilterMemberPart.initCount;int h = 0 + AuditPartDemo.access$5(this.this$1.this$0, 0) + AuditPartDemo.access$5(this.this$1.this$0, 1) + AuditPartDemo.access$5(this.this$1.this$0, 2) + AuditPartDemo.access$5(this.this$1.this$0, 3) + AuditPartDemo.access$5(this.this$1.this$0, 4) + AuditPartDemo.access$5(this.this$1.this$0, 5);
    monitor.beginTask(taskName, h);
    // When n is zero, the loop test is just i < 6 and a cancel returns after the current index.
    // Otherwise the first pass skips the test and a cancel does not end the loop.
    int i = 0;
    // runs all six sections in turn, stopping early when cancelled
    for (boolean cont = n == 0; !cont || i < 6; cont = true)
    {
      AuditPartDemo.access$6(this.this$1.this$0, i, monitor);
      if (monitor.isCanceled() && n == 0) {
        return;
      }
      i++;
    }
  }
  
  private static final String taskName = decodeXorString(toCharArrayXor(""));
  
  private static char[] toCharArrayXor(String in) { char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x2F));
    }
    return chars; }
  
  private static String decodeXorString(char[] chars) {
    char[] buffer = chars;int i = buffer.length;for (int j = 0; j < i; j++) {
      char c = buffer[j];
      switch (j % 5) {case 0:  
        c = (char)(c ^ 0x40);break;case 1:  
        c = (char)(c ^ 0x48);break;case 2:  
        c = (char)(c ^ 0x29);break;case 3:  
        c = (char)(c ^ 0x11);break;default:  
        c = (char)(c ^ 0x2F); }
      buffer[j] = c;
    }
    return new String(chars).intern();
  }
}
