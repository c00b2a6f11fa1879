/*
 * Switches the workbench to the perspective whose id is held in perspectiveId, with a wait cursor
 * shown while the switch runs. The command is enabled only when the licence edition reported by
 * LicenseManager is anything other than SCAN_AGENT. perspectiveId is computed once in the static
 * initializer through toXorChars and decodeString.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenReportPerspectiveHandler
{
	private static final String perspectiveId;
	
	static 
	{
		perspectiveId = decodeString(toXorChars(""));
	}
	
	@Execute
	public void switchToReport(MApplication app, EPartService partService, EModelService modelService, MWindow window)
	{
		ApplicationUtil.setWaitCursor();
		// find searches the whole application model for an element with this id, and the result is
		// cast to MPerspective before the switch.
		MPerspective perspective = (MPerspective) modelService.find(perspectiveId, app);
		partService.switchPerspective(perspective);
		// The arrow cursor is restored only after switchPerspective returns.
		ApplicationUtil.setArrowCursor();
	}
	
	@CanExecute
	public boolean isReportAllowed()
	{
		// The workbench evaluates this before enabling the menu entry, and only the SCAN_AGENT
		// edition is excluded.
		return !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
	}
	
	/**
	 * Only a one-character string is changed, by XOR with 17; every other string is returned as a
	 * plain char array.
	 */
	private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 17);
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its position modulo 5 (92, 38, 65, 63, 17); for
     * example position 3 uses key 63, then the result is interned.
     */
    private static String decodeString(final char[] chars) {
        final int keyLength = 5;
        int keyIndex;
        for (int pos = 0, len = chars.length; pos < len; pos++) {
            keyIndex = pos % keyLength;
            switch (keyIndex) {
            case 0:
                chars[pos] = (char) (chars[pos] ^ 92);
                break;
            case 1:
                chars[pos] = (char) (chars[pos] ^ 38);
                break;
            case 2:
                chars[pos] = (char) (chars[pos] ^ 65);
                break;
            case 3:
                chars[pos] = (char) (chars[pos] ^ 63);
                break;
            default:
                chars[pos] = (char) (chars[pos] ^ 17);
                break;
            }
        }
        return new String(chars).intern();
    }
}
