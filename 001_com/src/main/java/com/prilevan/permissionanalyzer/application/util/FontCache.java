/*
 * Lazily created singleton that registers two bold fonts in a FontRegistry on the current display,
 * keyed by FontKind name: an 11-point face for filter titles and a 9-point face for subtitles. The
 * face names come from fontFaceNames, decoded when the class loads. getFont hands out Font objects
 * that the registry owns and disposes with its display.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontCache {

    private static FontCache instance = null;

    private FontRegistry registry = new FontRegistry(Display.getCurrent());
    
    private static final String fontFaceNames[] = {
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    };

    /**
     * Singleton pattern
     */
    private FontCache() {
        registry.put(FontKind.FILTER_TITLE.name(), new FontData[] { new FontData(fontFaceNames[0], 11, SWT.BOLD) });
        registry.put(FontKind.FILTER_SUBTITLE.name(), new FontData[] { new FontData(fontFaceNames[1], 9, SWT.BOLD) });
    }

    /**
     * The first call creates the instance; later calls return it.
     */
    public static FontCache getInstance() {
        if (instance == null)
            instance = new FontCache();
        return instance;
    }

    /**
     * Returns the font registered for the passed key.
     * 
     * @param key font kind
     * @return a native font object
     */
    public Font getFont(FontKind key) {
        return registry.get(key.name());
    }

	/**
	 * Flips a lone character before decoding; other input is unchanged.
	 */
	private static char[] toXorChars(String r)
	{

	    char items[] = r.toCharArray();
	    if (items.length == 1)
	        items[0] = (char) (items[0] ^ '_');
	    return items;

	}

	/**
	 * XORs each character in place with a five-character key, cycling by index.
	 */
	private static String xorDecode(final char obj[])
	{

	    char r[] = obj;
	    for (int i = 0; r.length > i; i++)
	        r[i] = (char) (r[i] ^ "%\005^\025_".charAt(i % 5));
	    return (new String(r)).intern();

	}

}
