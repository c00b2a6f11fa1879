package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtraOptionsListener extends SelectionAdapter {

    final MainWindow mainWindow;

    ExtraOptionsListener(MainWindow window) {
        this.mainWindow = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean isAccountEnabled = mainWindow.authTypeCombo.getSelectionIndex() > 1;
        mainWindow.credentialsGroup.setVisible(isAccountEnabled);
        mainWindow.selectedAccount = null;
    }
}
