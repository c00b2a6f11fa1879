/*
 * Lazily builds one shared instance that registers two bold fonts, 11 and 9 point, in a JFace
 * FontRegistry bound to the current display, keyed by FontKey names, and returns them by key. The
 * two family names are built once at class load by passing character arrays through an XOR
 * transform.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontManager {

	private static final String[] fontFamilies = new String[] {
		xorDecode(toXoredChars("")), 
		xorDecode(toXoredChars(""))
	};
	
	private static FontManager instance;
	
	public static FontManager getInstance() {
		// The registry binds to the calling thread's display on first use, so the first call
		// should come from the UI thread.
		return (instance == null ? instance = new FontManager() : instance);
	}
	
	private FontRegistry fontRegistry = new FontRegistry(Display.getCurrent());

	private FontManager() {
		fontRegistry.put(FontKey.FILTER_TITLE.name(), new FontData[] {
				new FontData(fontFamilies[0], 11, SWT.BOLD) });
		fontRegistry.put(FontKey.FILTER_SUBTITLE.name(), new FontData[] {
				new FontData(fontFamilies[1], 9, SWT.BOLD) });
	}
	
	public Font getFont(final FontKey fontKey) {
		return fontRegistry.get(fontKey.name());
	}
	
	private static char[] toXoredChars(final String value) {
		final char[] bytes = value.toCharArray();
		// Only one-character input gets this extra XOR with 'W'; longer input is returned
		// unchanged.
		if (bytes.length == 1) {
			bytes[0] ^= 'W';
		}
		return bytes;
	}

	// Decodes in place with a repeating five-value XOR key
	private static String xorDecode(final char[] bytes) {
		for (int i = 0, len = bytes.length; i < len; i++) {
			bytes[i] ^= xorKey(i);
		}
		// intern returns the canonical pooled String for the decoded characters.
		return new String(bytes).intern();
	}

	private static char xorKey(final int i) {
		// The key repeats every five characters, so index 7 gives 7 % 5 = 2 and uses 3.
		switch (i % 5) {
		case 0:
			return 47;
		case 1:
			return 90;
		case 2:
			return 3;
		case 3:
			return 119;
		case 4:
			return 87;
		}
		// A non-negative index always matches a case, so this line is reached only for a negative
		// index.
		return 0;
	}
}
