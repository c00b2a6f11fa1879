/*
 * Activates, with focus, the workbench part whose id is held in partId when its toolbar command
 * runs. The id is computed once, at class load.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenAllMembersPartHandler {

	public OpenAllMembersPartHandler() {
	}
	@Execute
	public void activatePart(final MApplication app, final EPartService partService, final EModelService modelService) {
		partService.activate(partService.findPart(partId), true);
	}
	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 31;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char[] xorChars) {

		// Index i is XORed with the key chosen by i % 5, so the five keys repeat in turn; for
		// example, index 7 uses the case 2 key, 86.
		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 64;
				break;
			case 1:
				xorChars[ i ] ^= 48;
				break;
			case 2:
				xorChars[ i ] ^= 86;
				break;
			case 3:
				xorChars[ i ] ^= 18;
				break;
			default:
				xorChars[ i ] ^= 31;
			}
		}
		return new String(xorChars).intern();
	}
	/**
	 * Although it is declared after the helpers, this field is initialized during class loading,
	 * before activatePart can run.
	 */
	private final static String partId = xorDecode(toXorChars(""));
}
