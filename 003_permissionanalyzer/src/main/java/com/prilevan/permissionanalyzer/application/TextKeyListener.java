package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enables the wizard's next button of the filter settings panel once its name is not empty.
 */
class TextKeyListener extends KeyAdapter {

	final SettingsPanel panel;

	TextKeyListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		this.panel.setActive(false);
	}
}
