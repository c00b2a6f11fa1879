/*
 * Opens the link text carried by an SWT event with the platform's associated program, and shows a
 * wait cursor while the launch call runs.
 */
package com.prilevan.permissionanalyzer.application;

class LinkLaunchListener implements org.eclipse.swt.widgets.Listener {

    final MessageTextDialog dialog;

    LinkLaunchListener(MessageTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(org.eclipse.swt.widgets.Event event) {
        com.prilevan.permissionanalyzer.application.util.ApplicationUtil.setWaitCursor();
        // The arrow cursor comes back only after launch returns.
        org.eclipse.swt.program.Program.launch(event.text);
        com.prilevan.permissionanalyzer.application.util.ApplicationUtil.setArrowCursor();
    }
}
