/*
 * Removes the entries selected in the member panel's viewer from the panel's member list, then
 * refreshes the viewer once so the removed rows disappear.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMemberFilterListener extends SelectionAdapter {

  final MemberPanel panel;

  RemoveMemberFilterListener( MemberPanel memberPanel ) {
    super();
    panel = memberPanel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    Iterator iterator = ( ( IStructuredSelection )panel.memberViewer.getSelection() ).iterator();
    boolean skipCheck = FilterMode.negated != 0;
    while( skipCheck || iterator.hasNext() ) {
      skipCheck = false;
      // Removal matches by equality, so a selected element that equals no entry in panel.members
      // is skipped without error.
      panel.members.remove( iterator.next() );
    }
    // A single refresh after the loop redraws the viewer once, however many entries were removed.
    panel.memberViewer.refresh();
  }
}
