/*
 * Change listener registered with the settings; when stop() is called, it hands the connection
 * combo refresh to the UI thread with syncExec and waits until it has run.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.Stoppable;

import org.eclipse.swt.widgets.Display;

class ScanLdapPart$1 implements Stoppable {

    final ScanLdapPart       outer$0;

    ScanLdapPart$1(final ScanLdapPart part) {
        outer$0=part;
    }

    @Override
    public void stop() {
        Display.getDefault().syncExec(new ScanLdapPart$1$1(this));
    }
}
