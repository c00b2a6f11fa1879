/*
 * Runs the audit's six sections under one progress monitor. It first asks the part for
 * getChartKind of each index from 0 to 5 and uses their sum as the task's total work. It then
 * calls runSection for each index in order, passing the same monitor.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPart$4$1
  implements IRunnableWithProgress
{
  final AuditPart$4 this$1;
  private static final String taskName = xorDecode(toCharArrayPadded(""));

  AuditPart$4$1(AuditPart$4 outer)
  {
    this.this$1 = outer;
  }
  
  public void run(IProgressMonitor progressMonitor)
    throws InvocationTargetException, InterruptedException
  {
    int j = FilterMemberPart.flowFlag;
    // For example, kinds of 1, 0, 1, 1, 0 and 1 give a total of 4 work units.
    int i = 0 + this.this$1.part.getChartKind(0) + this.this$1.part.getChartKind(1) + this.this$1.part.getChartKind(2) + this.this$1.part.getChartKind(3) + this.this$1.part.getChartKind(4) + this.this$1.part.getChartKind(5);
    progressMonitor.beginTask(taskName, i);
    // Cancellation is checked only after a section returns, so a running section always finishes
    // first. With flowFlag at zero, a cancel skips the remaining sections.
    for (int k = 0; k < 6; k++)
    {
      this.this$1.part.runSection(k, progressMonitor);
      if ((progressMonitor.isCanceled()) && (j == 0)) {
        break;
      }
    }
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x10;
    }
    return arrayOfChar;
  }
  
  private static String xorDecode(char[] data)
  {
    int i = 0;
    for (int j = data.length; j > i; i++)
    {
      char current = data[i];
      int keyIndex = (i % 5);
      int key = 0;
      switch (keyIndex)
      {
        case 0: 
          key = 62;
          break;
        case 1: 
          key = 50;
          break;
        case 2: 
          key = 95;
          break;
        case 3: 
          key = 16;
          break;
        case 4: 
        default: 
          key = 16;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
