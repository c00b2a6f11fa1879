package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps the scope chosen on the filter settings panel and lets the wizard's pages adapt to it.
 */
class ScopeSelectionListener extends SelectionAdapter {

	final SettingsPanel panel;

	ScopeSelectionListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// the radio that loses the selection reports too: only the selected one sets the scope
		if (!((Button) e.widget).getSelection()) {
			return;
		}
		this.panel.scope = (CounterHolder) e.widget.getData();
		for (BasePanel page : this.panel.getSettings().getPages()) {
			page.refresh();
		}
	}
}
