package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class PermissionSelectionListener extends SelectionAdapter {

  PermissionSelectionListener(final PermissionScopePanel panel) {
    super();
    this.panel = panel;
  }

  public void widgetSelected(final SelectionEvent e) {
    //the radio that loses the selection reports too: only the selected one sets the scope
    if (!((Button) e.widget).getSelection()) {
      return;
    }
    //save the selected scope
    this.panel.scope = (CounterHolder) e.widget.getData();
    //refresh every composite of the panel
    for (Iterator iter = this.panel.getModel().getPages().iterator(); iter
        .hasNext(); ) {
      ((ModelComposite) iter.next()).refresh();
    }
  }

  final PermissionScopePanel panel;

}
