package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionRefreshListener2 implements ISelectionChangedListener
{
  SelectionRefreshListener2(MemberListDialog dialog) {
    this.dialog = dialog;
  }

  public void selectionChanged(SelectionChangedEvent event) {
    MemberListDialog.refreshState(this.dialog, false);
  }
  final MemberListDialog dialog;
}
