/*
 * Fills an application's perspective stack from the application's perspective snippets when the
 * stack starts out empty, as an e4 model processor whose @Execute method receives the model
 * service and the application by injection. The stack is looked up by an id decoded once at class
 * load through toXorChars and xorDecode. Each perspective snippet is cloned in the order the
 * snippets list gives, and the first clone is selected.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class CopyPerspectiveSnippetProcessor {

    /**
     * Each constant is decoded once during class initialisation: toXorChars turns the literal into
     * a char array, and xorDecode rewrites that array in place and interns the result.
     */
    private static final String stackId = xorDecode(toXorChars(""));
    private static final String selectorId = xorDecode(toXorChars(""));
	private static final String snippetTag = xorDecode(toXorChars(""));
        
    
    @Execute
    public void addPerspectiveSnippets(EModelService service, MApplication application) {
    	MPerspectiveStack stack = getStack(service, application);
        // Only an empty stack is filled, so running the processor over a stack that already has
        // children adds no duplicate clones.
        if (stack.getChildren().isEmpty()) {
            boolean selectFirstPerspective = true; 
            for (MUIElement element : application.getSnippets()) {
            	if (element instanceof MPerspective) {
	                // A clone is added rather than the snippet itself, because adding the snippet
	                // element to the stack would move it out of the snippets list; null means no
	                // target window.
	                MPerspective perspective = (MPerspective) service.cloneSnippet(application, element.getElementId(), null);
	                stack.getChildren().add(perspective);
	                // The flag makes only the first perspective selected; with snippets [part, P1,
	                // P2], P1 is selected and P2 is only added.
	                if (selectFirstPerspective) {
	                    stack.setSelectedElement(perspective);
	                    selectFirstPerspective = false;
	                }
            	}
            }
        }
    }

    private MPerspectiveStack getStack(EModelService service, MApplication application) {
        // The model must hold an element with this id that is a perspective stack, since the
        // caller uses the result without a null check.
        return (MPerspectiveStack) service.find(stackId, application);
    }
    
    /**
     * Only a one-character array is changed here; empty and longer arrays pass through untouched
     * to xorDecode.
     */
    private static char[] toXorChars(String input)
    {
    	char[] inputCharArray = input.toCharArray();
        
        // Strings shorter than two characters get an extra XOR on their first character.
    	if (inputCharArray.length == 1) {
    		inputCharArray[0] = (char) (inputCharArray[0] ^ 55);
    	}
    	
        return inputCharArray;
    }
    
    private static String xorDecode(char[] input) {
        // Each char is XORed with the key char at i % 5, so index 7 uses key char 2; the same key
        // repeats every five chars.
        for (int i = 0; i < input.length; i++) {
            input[i] = (char) (input[i] ^ "K0|67"
            		.charAt(i % 5));
        }
        return new String(input).intern();
    }
}
