/*
 * Brings the workbench part whose id is aclPartId to the front when the toolbar command runs. The
 * id is built once at class load by decodeChars and decode, and the injected application and model
 * service are not used.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenACLPartHandler {

	private static final String aclPartId = decode(decodeChars("")); //$NON-NLS-1$

	@Execute
	public void activatePart(MApplication application, EPartService partService, EModelService modelService) {
		// Passing true to activate also requests focus for the found part.
		partService.activate(partService.findPart(aclPartId), true);
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char) 0x37;
		}
		return chars;
	}

	/**
	 * Each char is XORed with a key picked by its index mod 5; index 4 uses 0x37.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x7C;
				break;
			case 1:
				chars[i] ^= 0x6C;
				break;
			case 2:
				chars[i] ^= 0x5E;
				break;
			case 3:
				chars[i] ^= 0x40;
				break;
			default:
				chars[i] ^= 0x37;
			}
		}
		return new String(chars).intern();
	}
}
