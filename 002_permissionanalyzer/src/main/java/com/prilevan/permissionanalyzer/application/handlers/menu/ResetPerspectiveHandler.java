/*
 * Replaces the active perspective of the window found by windowId with a fresh clone of the
 * snippet stored under the same element id. It moves the clone's windows into the old perspective
 * and then switches to the clone. It also reads the static CheckForUpdatesHandler.failureCount
 * and, when DBObject.trackFailures is set, stores that value plus one back into it.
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

public class ResetPerspectiveHandler {

	@Execute
	public void resetPerspective(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			EModelService modelService, MApplication application, EPartService partService) {
		
		int p = CheckForUpdatesHandler.failureCount;
		MWindow window = (MWindow) modelService.find(windowId, application);
		MPerspective activePerspective = modelService.getActivePerspective(window);
		// A null result leaves the model untouched, and only the counter step below still runs.
		MUIElement snippet = modelService.cloneSnippet(application, activePerspective.getElementId(), window);
		if(snippet != null) {
			snippet.setToBeRendered(true);
			MElementContainer parent = activePerspective.getParent();
			activePerspective.setToBeRendered(false);
			List<?> windows = activePerspective.getWindows();
			List<Object> floatingWindows = new ArrayList<>();
			floatingWindows.addAll(windows);
			MPerspective newPerspective = (MPerspective) snippet;
			List<?> newWindows = newPerspective.getWindows();
			// with a non-zero count the first window, if there is one, is moved before the loop
			if(p != 0 && newWindows.size() > 0) {
				MWindow w = (MWindow) newPerspective.getWindows().remove(0);
				activePerspective.getWindows().add(w);
			}
			// Each pass takes the head of the clone's window list and appends it to the active
			// perspective, so the windows keep their order and the loop repeats until the list is
			// empty.
			while(newWindows.size() > 0) {
				MWindow w = (MWindow) newPerspective.getWindows().remove(0);
				activePerspective.getWindows().add(w);
			}
			// The clone takes the old perspective's place as the last child of the same parent,
			// and then becomes the perspective that is shown.
			parent.getChildren().remove(activePerspective);
			parent.getChildren().add(snippet);
			partService.switchPerspective((MPerspective) snippet);
		}
		// p is the value read at the start, so the counter becomes that value plus one even if it
		// changed in the meantime; for example, reading 2 stores 3.
		if(DBObject.trackFailures)
			CheckForUpdatesHandler.
			failureCount = p + 1;
	}
	
	private static final String windowId = 
			decode(toChars(""));
	
	private static final String placeholderId =
			decode(toChars(""));
	
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if(c.length == 1)
			c[0] ^= 90;
		
		return c;
	}
	
	private static String decode(char[] c) {
		for(int i = 0, len = c.length; i < len; i++) {
			switch(i%5) {
			case (0): c[i] ^= 25; break;
			case (1): c[i] ^= 40; break;
			case (2): c[i] ^= 33; break;
			case (3): c[i] ^= 6; break; 
			default: c[i] ^= 90;
			}
		}
		return new String(c).intern();
	}

}
