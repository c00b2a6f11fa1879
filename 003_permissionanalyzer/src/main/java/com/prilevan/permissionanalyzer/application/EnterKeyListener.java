package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class EnterKeyListener
  implements TraverseListener
{
  EnterKeyListener(MemberListDialog dialog)
  {
    this.dialog = dialog;
  }

  public void keyTraversed(TraverseEvent event) {
    if (event.detail == 4) {
      MemberListDialog.refreshState(this.dialog, true);
    }
  }
  final MemberListDialog dialog;
}
