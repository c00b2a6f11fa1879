package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeModeListener extends SelectionAdapter {

  final GroupScopePage panel;

  ChangeModeListener( GroupScopePage panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    panel.scope = ( FilterMode )e.widget.getData();
    Iterator iterator = panel.wizard.getPages().iterator();
    boolean skipCheck = FilterMode.negated != 0;
    while( skipCheck || iterator.hasNext() ) {
      skipCheck = false;
      ( ( BasePanel )iterator.next() ).refresh();
    }
  }
}
