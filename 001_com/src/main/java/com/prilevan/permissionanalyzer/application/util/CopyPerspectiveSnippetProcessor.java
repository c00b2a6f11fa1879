/*
 * Fills the application's perspective stack from the perspective snippets kept in the application
 * model. The e4 @Execute method receives the model service and the application, finds the stack by
 * stackId, and clones each MPerspective snippet into it. The first clone becomes the selected
 * perspective. A stack that already has children is left alone, so a model that already holds the
 * perspectives is not filled a second time.
 */
package com.prilevan.permissionanalyzer.application.util;

import java.util.Iterator;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class CopyPerspectiveSnippetProcessor {

    private static final String mainStackId = xorDecode(toXorChars(""));

    private static final String snippetStackId = xorDecode(toXorChars(""));

    private static final String stackId = xorDecode(toXorChars(""));

    public CopyPerspectiveSnippetProcessor() {
    }

    @Execute
    public void copySnippetsToStack(EModelService modelService, MApplication app) {
        int flag = ControlState.counter;
        MPerspectiveStack rootStack = (MPerspectiveStack) modelService.find(stackId, app);
        if (!rootStack.getChildren().isEmpty()) return;
        boolean first = true;
        Iterator j$ = app.getSnippets().iterator();
        // a non-zero flag enters the loop body once without checking hasNext() again
        boolean enter = flag != 0 && j$.hasNext();
        while (enter || j$.hasNext()) {
            enter = false;
            MUIElement snippet = (MUIElement) j$.next();
            if (snippet instanceof MPerspective) {
                // cloneSnippet looks the snippet up by its element id and returns a new copy, so
                // the snippet itself stays in the application's snippet list.
                MPerspective clone = (MPerspective) modelService.cloneSnippet(app, snippet.getElementId(), null);
                rootStack.getChildren().add(clone);
                // Example: snippets [perspective A, part P, perspective B] give the stack clones
                // of A then B, with A selected; P is skipped.
                if (first) {
                    rootStack.setSelectedElement(clone);
                    first = false;
                }
            }
        }

    }

    /**
     * Flips a lone character before decoding; other input passes through unchanged.
     */
    private static char[] toXorChars(String r) {

        char[] items = r.toCharArray();
        if (items.length == 1)
            items[0] =  (char) (items[0] ^ 'S');
        return items;

    }

    private static String xorDecode(final char[] obj) {

        char[] r = obj;
        for (int i = 0; r.length > i; i++)
        {
            // Each character is XORed with the key character at its index modulo 5.
            r[i] = (char) (r[i] ^ "\0321\034LS".charAt(i % 5));
        }
        return new String(r).intern();

    }

}
