/*
 * Brings a fixed workbench part to the front when its toolbar command runs. The part id is
 * computed once, at class load, into partId. activatePart looks the part up by that id and
 * activates it with focus.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenACLPartHandler {

	public OpenACLPartHandler() {
	}
	@Execute
	public void activatePart(final MApplication app, final EPartService partService, final EModelService modelService) {
		partService.activate(partService.findPart(partId), true);
	}
	/**
	 * The helpers read no static state, so this initializer can call them even though they are
	 * declared below it. For example, a one-character 'A' (65) becomes 65^101=36, then 36^121=93.
	 */
	private final static String partId = xorDecode(toXorChars(""));
	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 101;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char[] xorChars) {

		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 121;
				break;
			case 1:
				xorChars[ i ] ^= 93;
				break;
			case 2:
				xorChars[ i ] ^= 22;
				break;
			case 3:
				xorChars[ i ] ^= 36;
				break;
			default:
				xorChars[ i ] ^= 101;
			}
		}
		return new String(xorChars).intern();
	}
}
