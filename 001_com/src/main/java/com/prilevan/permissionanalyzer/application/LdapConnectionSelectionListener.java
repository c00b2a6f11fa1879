package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.ConnectionHelper;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Connects the LDAP container dialog to the connection chosen in its combo
 * and shows that directory's containers.
 */
class LdapConnectionSelectionListener implements ISelectionChangedListener {

	final LdapContainerDialog owner;
	private final ComboViewer connectionCombo;

	LdapConnectionSelectionListener(LdapContainerDialog owner, ComboViewer connectionCombo) {
		this.owner = owner;
		this.connectionCombo = connectionCombo;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ScanSettings connection = owner.domains.get(connectionCombo.getCombo().getSelectionIndex());
		try {
			ApplicationUtil.setWaitCursor();
			owner.ldapService.disconnect();
			owner.ldapService.connect(connection);
			owner.refreshContainers();
			owner.containerTable.setInput(new ArrayList<Object>());
		} catch (Exception e) {
			LdapContainerDialog.LOGGER.error("Cannot connect to " + connection.getDescription(), e);
			String hint = ConnectionHelper.classifyError(e.toString());
			MessageDialog.openError(null, "Connection failed", "Cannot connect to " + connection.getDescription()
					+ ":" + connection.getLimit() + ": " + e.getMessage() + (hint != null ? "\n" + hint : ""));
			if (connection.isStrict()) {
				connection.setPattern("");
			}
		} finally {
			ApplicationUtil.setArrowCursor();
		}
	}
}
