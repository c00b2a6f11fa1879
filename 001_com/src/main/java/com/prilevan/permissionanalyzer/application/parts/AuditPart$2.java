/*
 * Handles the clear button. It drops the part's chosen directory by setting fileInfo to null and
 * resets the text box to a constant string built at class load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class AuditPart$2
  extends SelectionAdapter
{
  final AuditPart this$0;
  private final Text val$directoryText;
  private static final String clearedDirectoryText = xorDecode(toCharArrayPadded(""));

  AuditPart$2(AuditPart part, Text text)
  {
    this.this$0 = part;
    this.val$directoryText = text;
  }
  
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    this.this$0.fileInfo = null;
    this.val$directoryText.setText(clearedDirectoryText);
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      // Only a one-character input has its character flipped; any other length passes through
      // unchanged.
      arrayOfChar[0] ^= 0x7A;
    }
    return arrayOfChar;
  }
  
  /**
   * Each character is XORed in place with a key picked by its index mod 5, so index 5 wraps back
   * to key 110; the result is interned.
   */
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
          key = 110;
          break;
        case 1: 
          key = 50;
          break;
        case 2: 
          key = 50;
          break;
        case 3: 
          key = 79;
          break;
        case 4: 
        default: 
          key = 122;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
