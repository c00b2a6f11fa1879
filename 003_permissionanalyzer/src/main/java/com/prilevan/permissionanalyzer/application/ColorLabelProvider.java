/*
 * Adds JFace color hooks to BaseLabelProvider; both return null, which viewers take as their
 * default colors, so subclasses override only the color they need.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

public class ColorLabelProvider extends BaseLabelProvider implements IColorProvider {


    @Override
    public Color getForeground(Object obj) {
        return null;
    }

    @Override
    public Color getBackground(Object obj) {
        return null;
    }

}
