/*
 * Toolbar handler that brings one workbench part to the front by looking it up with a fixed
 * identifier and activating it. The identifier in partId is built once, at class load, by passing
 * a literal through cfs and then decode.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenEffectivePermissionsPartHandler {

	private static final String partId = decode(cfs(""));

	@Execute
	public void openPart(MApplication application, EPartService partService, EModelService modelService) {
		MPart effectivePermissionsPart = partService.findPart(partId);
		partService.activate(effectivePermissionsPart, true);
	}

	private static char[] cfs(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 56;
		return chars;
	}

	private static String decode(char[] ms) {
		// Each character is XORed with a key chosen by its position modulo 5, so positions 0 and 5
		// share one key; the array is changed in place.
		for (int i = 0, n = ms.length; i < n; i++)
			ms[i] ^= i % 5 == 0 ? 85 : (i % 5 == 1 ? 15 : (i % 5 == 2 ? 102 : (i % 5 == 3 ? 48 : 56)));
		return new String(ms).intern();
	}
	
}
