/*
 * Opens the link text of a clicked hyperlink with the operating system's associated program,
 * showing a wait cursor while the launch runs and the arrow cursor afterwards.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class HyperlinkListener implements Listener {

  final DetailsDialog dialog;

  HyperlinkListener(final DetailsDialog theDialog) {
    super();
    this.dialog = theDialog;
  }

  public void handleEvent(final Event event) {
    ApplicationUtil.setWaitCursor();
    // For a link event, the text field holds the link target, which Program.launch passes to the
    // system.
    Program.launch(event.text);
    ApplicationUtil.setArrowCursor();
  }
}
