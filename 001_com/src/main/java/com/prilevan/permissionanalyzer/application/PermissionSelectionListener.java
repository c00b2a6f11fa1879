package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PermissionSelectionListener extends SelectionAdapter {

  PermissionSelectionListener(final PermissionScopePanel panel) {
    super();
    this.panel = panel;
  }

  public void widgetSelected(final SelectionEvent e) {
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
