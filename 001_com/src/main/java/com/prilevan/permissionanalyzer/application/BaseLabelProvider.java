package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the program's tables: one text and image per column. Subclasses give the columns their content;
 * by default a column shows the element's label and no image.
 */
public class BaseLabelProvider extends LabelProvider implements ITableLabelProvider {

	/** A flag some label providers read; the permission column's provider counts it up while the shared toggle is on. */
	public static int flag;

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		return getText(element);
	}
}
