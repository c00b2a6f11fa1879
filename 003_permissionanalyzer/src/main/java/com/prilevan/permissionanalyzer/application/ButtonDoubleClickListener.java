/*
 * Turns a double-click in a MemberListDialog viewer into button presses: id 3 if the primary
 * action is enabled, then id 4 if the secondary one is, then id 0.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class ButtonDoubleClickListener implements IDoubleClickListener
{
  ButtonDoubleClickListener(MemberListDialog dialog)
  {
    this.dialog = dialog;
  }

  public void doubleClick(DoubleClickEvent event) {
			// When mode is 0, the first enabled press ends the handler. Any other mode lets the
			// later presses run as well, so all three ids can fire on one double-click.
			int mode=HeaderDialogBase.mode;
    if (this.dialog.primaryActionEnabled) {
      this.dialog.buttonPressed(3);
					if(mode==0){
						return;
					}
    }
    if (this.dialog.secondaryActionEnabled) {
      this.dialog.buttonPressed(4);
					if(mode==0){
						return;
					}
    }
    this.dialog.buttonPressed(0);
  }
  final MemberListDialog dialog;
}
