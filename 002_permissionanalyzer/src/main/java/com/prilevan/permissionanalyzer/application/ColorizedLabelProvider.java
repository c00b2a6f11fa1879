/*
 * Base label provider that adds JFace colour support; both colour methods return null, so
 * subclasses override only the colours they need.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

public class ColorizedLabelProvider extends BaseLabelProvider implements IColorProvider {

	public ColorizedLabelProvider() {
		super();
	}

	@Override
	public Color getForeground( Object element ) {
		return null;
	}

	@Override
	public Color getBackground( Object element ) {
		return null;
	}
}
