/*
 * SWT listener that opens an event's link text unchanged through Program.launch, showing the wait
 * cursor during the call and restoring the arrow cursor afterward.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ShareLinkListener implements Listener {
    final AboutDialog aboutDialog;

    ShareLinkListener(final AboutDialog aboutDialog) {
      this.aboutDialog = aboutDialog;
    }

    public void handleEvent(final Event event) {
      ApplicationUtil.setWaitCursor();
      // Unlike MailLinkListener, no prefix is added.
      Program.launch(event.text);
      ApplicationUtil.setArrowCursor();
    }
}
