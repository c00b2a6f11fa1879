/*
 * Opens the OU search dialog on the member panel's viewer, with the include choice taken from the
 * panel mode as in the other member listeners.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class OpenMemberGroupDialogListener extends SelectionAdapter {

  final MemberPanel panel;

  OpenMemberGroupDialogListener( MemberPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    boolean include = panel.getMode().equals( FilterMode.NO_PARTICULAR_GROUP_MEMBERS ) || panel.getMode().equals( FilterMode.NO_PARTICULAR_MEMBERS );
    // Always passes true and null as the third and fourth arguments; only the include pair depends
    // on the mode.
    new OuSearchDialog( Display.getCurrent().getActiveShell(), panel.memberViewer, true, null, include, !include ).open();
  }
}
