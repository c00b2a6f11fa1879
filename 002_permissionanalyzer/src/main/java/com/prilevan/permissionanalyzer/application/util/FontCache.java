/*
 * Lazily builds one shared JFace FontRegistry holding a bold title font and a smaller bold
 * subtitle font, handed out by FontKey. The registry creates and owns the SWT Font objects and
 * needs the UI thread's Display when first built.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontCache {

	private static FontCache instance;
	private FontRegistry fonts = new FontRegistry(Display.getCurrent());
	/**
	 * Face names for the registered fonts: index 1 for the title, index 0 for the subtitle.
	 */
	private static final String[] fontFaces = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

	private FontCache() {
		super();
		fonts.put(FontKey.FILTER_TITLE.name(), new FontData[]{new FontData(fontFaces[1], 11, SWT.BOLD)});
		fonts.put(FontKey.FILTER_SUBTITLE.name(), new FontData[]{new FontData(fontFaces[0], 9, SWT.BOLD)});
	}

	public static FontCache getInstance() {
		if (instance == null) instance = new FontCache();
		return instance;
	}

	public Font getFont(FontKey key) {
		return fonts.get(key.name());
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		// Only one-character input is XORed with 0x50 here; decodeString then applies its
		// repeating key to every character.
		if (chars.length == 1) chars[0] ^= 0x50;
		return chars;
	}

	// XORs each character with a key that repeats every five positions.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= i % 5 == 0 ? 0x6e : i % 5 == 1 ? 0x46 : i % 5 == 2 ? 0x5c : i % 5 == 3 ? 0x7d : 0x50;
		return new String(chars).intern();
	}

}
