/*
 * Adds an empty composite with a default GridLayout to the toolbar parent when the tool control is
 * constructed; it draws nothing itself.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import javax.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ToolbarFillSpaceToolControl {

	@PostConstruct
	public void createFillSpace(Composite parent) {
		Composite toolbarFillSpace = new Composite(parent, SWT.NONE);
		toolbarFillSpace.setLayout(new GridLayout());
	}
}
