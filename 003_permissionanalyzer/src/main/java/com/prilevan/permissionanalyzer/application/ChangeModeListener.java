/*
 * Reacts to a scope radio button by storing the CounterHolder kept in the button's data as the
 * page's scope. It then asks every wizard page to refresh so the pages reflect the new scope.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ChangeModeListener extends SelectionAdapter {

  final GroupScopePage panel;

  ChangeModeListener( GroupScopePage panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // the radio that loses the selection reports too: only the selected one sets the scope
    if( !( ( Button )e.widget ).getSelection() ) {
      return;
    }
    // Each radio's data must be a CounterHolder, or this cast throws.
    panel.scope = ( CounterHolder )e.widget.getData();
    // Pages come from the page's settings dialog, so settings must be set before any selection
    // event.
    Iterator iterator = panel.settings.getPages().iterator();
    boolean skipCheck = CounterHolder.flag != 0;
    while( skipCheck || iterator.hasNext() ) {
      skipCheck = false;
      ( ( BasePanel )iterator.next() ).refresh();
    }
  }
}
