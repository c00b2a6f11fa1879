/*
 * Handles the directory button. It opens a directory chooser over the active shell, and only when
 * the user confirms with OK it copies the chosen entry into the part's fileInfo and its path into
 * the text box, so the two stay in step.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.DirectoryChooserDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

class AuditPart$1 extends SelectionAdapter
{
  final AuditPart this$0;
  private final Text val$directoryText;

  AuditPart$1(AuditPart part, Text text)
  {
    this.this$0 = part;
    this.val$directoryText = text;
  }

  public void widgetSelected(SelectionEvent selectionEvent)
  {
    DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(Display.getCurrent().getActiveShell());
    // Cancel leaves the previous selection and text untouched.
    if (directoryChooserDialog.open() == Window.OK)
    {
      this.this$0.fileInfo = directoryChooserDialog.getSelectedFile();
      this.val$directoryText.setText(directoryChooserDialog.getSelectedPath());
    }
  }
}
