/*
 * Resets the active perspective of a window to its default layout by cloning the model snippet
 * stored under that perspective's element id and putting the clone in the live perspective's place
 * in the same parent container. The clone is made renderable and the old perspective hidden.
 * Detached windows are moved one by one from the clone to the old perspective before the swap.
 * When no snippet matches the id, cloneSnippet gives null and nothing changes.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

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

    private static final String windowId = decodeString(toXorChars(""));
    private static final String defaultId = decodeString( toXorChars(""));
    
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, EModelService modelService, 
    		final MApplication application, EPartService partService) {

    	// The window is looked up in the application model by windowId; the cast expects the match
    	// to be an MWindow.
    	MWindow window = (MWindow) modelService.find(windowId, application);
    	
    	MPerspective activePerspective = modelService.getActivePerspective(window);

    	// The clone is made from the snippet in the application whose id equals the active
    	// perspective's element id, so only perspectives with such a snippet can be reset.
    	MUIElement defaultPerspective = modelService.cloneSnippet(application,
    		activePerspective.getElementId(), window);

    	if(defaultPerspective != null){
    		defaultPerspective.setToBeRendered(true);
    		// The parent is read before any change, so the clone can later be added to the same
    		// container the old perspective is removed from.
    		MElementContainer<MUIElement> container = activePerspective.getParent();
    		activePerspective.setToBeRendered(false);

    		List<MWindow> activeStacks = new ArrayList<>();

    		activeStacks.addAll(((MPerspective) activePerspective).getWindows());

    		boolean complete = false;

    		// move the detached windows of the fresh copy over to the old perspective, then swap them
    		while (!complete) {
    			// The loop empties the clone's window list one entry per pass and swaps once it is
    			// empty; with two detached windows, passes one and two move them and pass three
    			// does the swap.
    			if (((MPerspective) defaultPerspective).getWindows().size() <= 0) {
    				complete = true;
    				
    				// The old perspective is removed before the clone is added, so the container
    				// never holds both at once; switchPerspective then makes the clone active.
    				container.getChildren().remove(activePerspective);

    				container.getChildren().add(defaultPerspective);

    				partService.switchPerspective((MPerspective) defaultPerspective);
    			}
    			else {
    				
    				// Removing index 0 each pass shortens the list, which is what lets the loop
    				// end.
    				MWindow tempStack = ((MPerspective) defaultPerspective).getWindows().remove(0);

    				((MPerspective) activePerspective).getWindows().add(tempStack);
    			}
    		}
    	}
    }
    
    private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length==1){
			chars[0] = (char) (chars[0] ^ 0x7E);
		}
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		char[] k = chars;
		for (int ix = 0, len = k.length; ix < len; ix++) {
			k[ix] = (char) (k[ix] ^ (ix % 5 == 1 ? 124 : (ix % 5 == 0 ? 36 : (ix % 5 == 3 ? 50 : (ix % 5 == 2 ? 2 : 0x7E)))));
		}
		return new String(k).intern();// using intern() to reuse any strings already known
	}
}
