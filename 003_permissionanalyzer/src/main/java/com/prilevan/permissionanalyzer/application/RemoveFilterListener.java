/*
 * Removes the filters selected in the panel's filter viewer from the panel's filter list, then
 * refreshes the viewer once so the removed rows disappear.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFilterListener extends SelectionAdapter {

  final FilterPanel2 panel;

  RemoveFilterListener( FilterPanel2 panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    Iterator iterator = ( ( IStructuredSelection )panel.filterViewer.getSelection() ).iterator();
    boolean skipCheck = FilterMode.negated != 0;
    while( skipCheck || iterator.hasNext() ) {
      skipCheck = false;
      // List removal matches by equality, so a selected element that equals no entry in
      // panel.filters is left alone and no error is raised.
      panel.filters.remove( iterator.next() );
    }
    panel.filterViewer.refresh();
  }
}
