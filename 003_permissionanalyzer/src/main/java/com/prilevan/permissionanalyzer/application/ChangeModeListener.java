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
    panel.scope = ( CounterHolder )e.widget.getData();
    Iterator iterator = panel.settings.getPages().iterator();
    boolean skipCheck = CounterHolder.flag != 0;
    while( skipCheck || iterator.hasNext() ) {
      skipCheck = false;
      ( ( BasePanel )iterator.next() ).refresh();
    }
  }
}
