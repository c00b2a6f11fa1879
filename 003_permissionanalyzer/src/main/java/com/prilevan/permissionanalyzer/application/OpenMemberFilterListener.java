/*
 * Opens the member list dialog for the member panel. The panel mode chooses between group IDs and
 * single member IDs, and the panel's viewer is passed so that the chosen entries land there.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class OpenMemberFilterListener extends SelectionAdapter {

  final MemberPanel panel;

  OpenMemberFilterListener( MemberPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // True in the two NO_PARTICULAR modes; its negation is passed as the other flag, so exactly
    // one of the two is set.
    boolean include = panel.getMode().equals( FilterMode.NO_PARTICULAR_GROUP_MEMBERS ) || panel.getMode().equals( FilterMode.NO_PARTICULAR_MEMBERS );
    boolean isGroup = panel.getMode().equals( FilterMode.NO_PARTICULAR_GROUP_MEMBERS ) || panel.getMode().equals( FilterMode.ONLY_PARTICULAR_GROUP_MEMBERS );
    // Group modes such as ONLY_PARTICULAR_GROUP_MEMBERS use MEMBER_GROUP_ID; both single-member
    // modes and any other mode use MEMBER_ID.
    Filter.FilterType type = isGroup ? Filter.FilterType.MEMBER_GROUP_ID : Filter.FilterType.MEMBER_ID;
    new MemberListDialog( Display.getCurrent().getActiveShell(), panel.memberViewer, type, isGroup, include, !include ).open();
  }
}
