/*
 * Keeps one shared JFace ColorRegistry that maps each ColorKey name to an RGB value, filled with
 * defaults when the palette is first requested. Callers fetch colors through getColor and may
 * replace a value through setColor; the registry, not the caller, creates and owns the SWT Color
 * objects.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorPalette {

	private static ColorPalette instance;
	/**
	 * Display.getCurrent() is only non-null on the UI thread, so the first getInstance call must
	 * happen there.
	 */
	private ColorRegistry colors = new ColorRegistry(Display.getCurrent());

	private ColorPalette() {
		super();
		colors.put(ColorKey.PART_BACKGROUND.name(), new RGB(247, 247, 247));
		colors.put(ColorKey.GREY.name(), new RGB(128, 128, 128));
		colors.put(ColorKey.WHITE.name(), new RGB(255, 255, 255));
		colors.put(ColorKey.DISABLED_ROW.name(), new RGB(240, 240, 240));
		colors.put(ColorKey.EXPLICIT_PERMISSION_ALLOW_START.name(), new RGB(250, 252, 235));
		colors.put(ColorKey.EXPLICIT_PERMISSION_ALLOW_END.name(), new RGB(234, 243, 184));
		colors.put(ColorKey.PERMISSION_DENY_START.name(), new RGB(255, 249, 249));
		colors.put(ColorKey.PERMISSION_DENY_END.name(), new RGB(255, 204, 204));
		colors.put(ColorKey.EXPLICIT_PERMISSION_DENY_START.name(), new RGB(255, 215, 215));
		colors.put(ColorKey.EXPLICIT_PERMISSION_DENY_END.name(), new RGB(255, 149, 149));
		colors.put(ColorKey.ERROR.name(), new RGB(255, 0, 85));
		colors.put(ColorKey.SCANNED.name(), new RGB(230, 245, 155));
		colors.put(ColorKey.TRIAL_BANNER.name(), new RGB(250, 240, 165));
		colors.put(ColorKey.ACE_BACKGROUND_COLOR.name(), new RGB(255, 255, 240));
	}

	public static ColorPalette getInstance() {
		// The palette and its registry are built on the first call and reused on every later one.
		if (instance == null)
			instance = new ColorPalette();
		return instance;
	}

	public Color getColor(ColorKey key) {
		return colors.get(key.name());
	}

	public void setColor(ColorKey key, final RGB data) {
		colors.put(key.name(), data);
	}

}
