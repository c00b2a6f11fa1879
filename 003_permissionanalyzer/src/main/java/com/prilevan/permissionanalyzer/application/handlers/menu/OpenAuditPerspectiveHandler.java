/*
 * Switches the workbench to a perspective that it looks up in the application model by a fixed ID,
 * showing the wait cursor during the switch. It is enabled for every license edition except
 * SCAN_AGENT.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenAuditPerspectiveHandler {

    /**
     * Decoded once at class load into the ID that modelService.find searches for.
     */
    private final static String perspectiveId = xorDecode(toCharBuffer(""));

    @Execute
    public void openPerspective(MApplication application, EPartService partService, EModelService modelService, MWindow window) {
        ApplicationUtil.setWaitCursor();

        // The search root is the whole application, not the injected window. The cast requires the
        // found element to be an MPerspective. An exception here skips the cursor reset on the
        // next line.
        partService.switchPerspective((MPerspective) modelService.find(perspectiveId, application));

        ApplicationUtil.setArrowCursor();
    }

    @CanExecute
    public boolean canOpen() {
        return !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
    }
	// XOR string decoding helpers
	private static char[] toCharBuffer(final String value) { final char[] chars = value.toCharArray(); if (chars.length == 1) { chars[0] ^= 'M'; } return chars; }
	private static String xorDecode(final char[] chars) { final int length = chars.length; for (int i = 0; i < length; i++) { final char c = chars[i]; int key; switch (i % 5) { case 1: key = 115; break; case 4: key = 77; break; case 2: key = 41; break; case 3: key = 73; break; default: key = 118; } chars[i] = (char)(c ^ key); } return new String(chars).intern(); }
}
