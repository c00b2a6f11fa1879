/*
 * Replaces the active perspective of the window found by windowId with a fresh clone of the stored
 * snippet that has the same element id, then switches to that clone. Before the old perspective is
 * removed, every detached window held by the clone is moved into the old perspective. Afterwards
 * the shared CheckForUpdatesHandler.state flag is flipped whenever DBObject.counter is nonzero;
 * SaveReportHandler reads both of these values.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

public class ResetPerspectiveHandler
{
	private static final String windowId = decodeString(toXorChars(""));
	private static final String extraId = decodeString(toXorChars(""));
	
	@Execute
	public void resetPerspective(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, EModelService modelService, MApplication application, EPartService partService)
	{
		// The flag is captured before anything changes; the captured value seeds the window loop
		// and decides the value the flag is flipped to at the end.
		boolean b = CheckForUpdatesHandler.state;
		MWindow primary = (MWindow) modelService.find(windowId, application);
		MPerspective active = modelService.getActivePerspective(primary);
		// cloneSnippet returns null when no snippet with this id exists; in that case the layout
		// is left as it is.
		MUIElement snippet = modelService.cloneSnippet(application, active.getElementId(), primary);
		if (snippet !=  null)
		{
			// The clone is marked for rendering and the old perspective is hidden before the swap.
			snippet.setToBeRendered(true);
			MElementContainer winContainer = active.getParent();
			active.setToBeRendered(false);
			List<MWindow> windowsToMove = new ArrayList<MWindow>();
			windowsToMove.addAll(active.getWindows());
			MPerspective resetPerspective = (MPerspective) snippet;
			boolean move = b;
			// Passes alternate until the clone has no windows: a pass with move true moves the
			// clone's first window into the old perspective, and a pass with move false only sets
			// move. With b false and two windows, the passes are set, move, set, move, and then a
			// break on an empty list, so every window ends up in active.
			while (true)
			{
				if (move && resetPerspective.getWindows().size() > 0)
				{
					MWindow window = resetPerspective.getWindows().remove(0);
					active.getWindows().add(window);
					move = false;
					continue;
				}
				if (resetPerspective.getWindows().size() <= 0)
				{
					break;
				}
				else
				{
					move = true;
					continue;
				}
			}
			// The clone takes the old perspective's place in the same parent container, and then
			// the part service makes it the shown perspective.
			winContainer.getChildren().remove(active);
			winContainer.getChildren().add(snippet);
			partService.switchPerspective((MPerspective) snippet);	
		}
		// The flip runs whether or not a snippet was found, but only while the counter that
		// SaveReportHandler increments is nonzero.
		if (DBObject.counter != 0)
		{
			CheckForUpdatesHandler.state = !b;
		}
	}
	/**
	 * Only a single-character string is altered, by XOR with 91.
	 */
	private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 91);
        }
        return chars;
    }

    /**
     * XORs in place with 23, 71, 17, 38 or 91, chosen by position modulo 5, and interns the
     * result.
     */
    private static String decodeString(final char[] chars) {
        final int keyLength = 5;
        int keyIndex;
        for (int pos = 0, len = chars.length; pos < len; pos++) {
            keyIndex = pos % keyLength;
            switch (keyIndex) {
            case 0:
                chars[pos] = (char) (chars[pos] ^ 23);
                break;
            case 1:
                chars[pos] = (char) (chars[pos] ^ 71);
                break;
            case 2:
                chars[pos] = (char) (chars[pos] ^ 17);
                break;
            case 3:
                chars[pos] = (char) (chars[pos] ^ 38);
                break;
            default:
                chars[pos] = (char) (chars[pos] ^ 91);
                break;
            }
        }
        return new String(chars).intern();
    }
}
