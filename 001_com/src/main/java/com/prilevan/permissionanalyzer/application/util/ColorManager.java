/*
 * Keeps one shared ColorRegistry that maps each ColorKey name to an RGB. The private constructor
 * seeds fourteen entries, and getColor turns a key's RGB into a Color through the registry.
 * Callers reach it through getInstance, and setColor can replace an entry so that the next
 * getColor yields the new color.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Supplies and caches the colors used by the application, keyed by {@link ColorKey}.
 */
public class ColorManager {

    private static ColorManager instance = null;

    /**
     * Bound to the display current on the thread that first calls getInstance. The registry
     * creates the Color objects and disposes them with that display, so callers must not dispose
     * them.
     */
    private ColorRegistry registry = new ColorRegistry(Display.getCurrent());

    /**
     * Singleton pattern
     */
    private ColorManager() {
        registry.put(ColorKey.PART_BACKGROUND.name(), new RGB(247, 247, 247));
        registry.put(ColorKey.GREY.name(), new RGB(128, 128, 128));
        registry.put(ColorKey.WHITE.name(), new RGB(255, 255, 255));
        registry.put(ColorKey.DISABLED_ROW.name(), new RGB(240, 240, 240));
        registry.put(ColorKey.EXPLICIT_PERMISSION_ALLOW_START.name(), new RGB(250, 252, 235));
        registry.put(ColorKey.EXPLICIT_PERMISSION_ALLOW_END.name(), new RGB(234, 243, 184));
        registry.put(ColorKey.PERMISSION_DENY_START.name(), new RGB(255, 249, 249));
        registry.put(ColorKey.PERMISSION_DENY_END.name(), new RGB(255, 204, 204));
        registry.put(ColorKey.EXPLICIT_PERMISSION_DENY_START.name(), new RGB(255, 215, 215));
        registry.put(ColorKey.EXPLICIT_PERMISSION_DENY_END.name(), new RGB(255, 149, 149));
        registry.put(ColorKey.ERROR.name(), new RGB(255, 0, 85));
        registry.put(ColorKey.SCANNED.name(), new RGB(230, 245, 155));
        registry.put(ColorKey.TRIAL_BANNER.name(), new RGB(250, 240, 165));
        registry.put(ColorKey.ACE_BACKGROUND_COLOR.name(), new RGB(255, 255, 240));
    }

    /**
     * Created lazily on the first call; every later call returns the same instance.
     */
    public static ColorManager getInstance() {
        if (instance == null)
            instance = new ColorManager();
        return instance;
    }

    /**
     * Returns the color registered for the passed key.
     * 
     * @param key color type
     * @return a native color object
     */
    public Color getColor(ColorKey key) {
        // The lookup uses the enum constant's name, so GREY reads the entry stored under "GREY",
        // RGB(128, 128, 128).
        return registry.get(key.name());
    }

    /**
     * Overwrites the RGB stored under the key's name; later getColor calls return the new color.
     */
    public void setColor(ColorKey key, RGB rgb) {
        registry.put(key.name(), rgb);
    }
}
