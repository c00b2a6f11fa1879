/*
 * Sets the connection dialog's modified flag on every text modification event from its widget;
 * this listener never clears the flag.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ConnectionNameListener implements ModifyListener {

	final ConnectionDialog dialog;

	ConnectionNameListener(final ConnectionDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void modifyText( final ModifyEvent event ) {
		dialog.modified = true;
	}

}
