package com.prilevan.permissionanalyzer.application.util;

import java.util.Iterator;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class CopyPerspectiveSnippetProcessor {
	private static final String reservedText=xorDecode(toXorChars(""));
	private static final String spareText=xorDecode(toXorChars(""));
	private static final String stackId = xorDecode(toXorChars(""));
	
	// Copies the snippets into the actual window
	@Execute
	public void copyPerspectiveSnippets(EModelService modelService, MApplication application) {
		boolean toggled = ImageKey.toggled;
		//Get the stack we're going to put it in
		MPerspectiveStack stack = (MPerspectiveStack) modelService.find(stackId, application);
		
		// The stack already has perspectives
		if (!stack.getChildren().isEmpty()) {
			return;
		}
		
		boolean firstPerspective = true;
		Iterator<MUIElement> snippets = application.getSnippets().iterator();
		// while toggled, a first snippet is taken without asking hasNext again
		boolean checkNext = !toggled || !snippets.hasNext();
		while (!checkNext || snippets.hasNext()) {
			checkNext = true;
			MUIElement snippet = snippets.next();
			if (snippet instanceof MPerspective) {
				MPerspective clone = (MPerspective) modelService.cloneSnippet(application, snippet.getElementId(), null);
				stack.getChildren().add(clone);
				if (firstPerspective) {
					stack.setSelectedElement(clone);
					firstPerspective = false;
				}
			}
		}
  }
	
	private static char[] toXorChars(String s){
		char[] ch = s.toCharArray();

		if(ch.length == 1){  // short strings get an extra XOR on the first char
			ch[0] ^= 31;
		}

		return ch;
	}

	// XORs each char with a key that cycles every five positions
	private static String xorDecode(char[] ch){
		for(int i= 0, len = ch.length; i<len; i++){
			char c = ch[i];
			switch (i%5) {
				case 0:
					c ^= 70;
					break;
				case 1:
					c ^= 55;
					break;
				case 2:
					c ^= 84;
					break;
				case 3:
					c ^= 88;
					break;
				case 4:
					c ^=  31;
					break;
			}
			ch[i] = c;
		}
		return new String(ch).intern();
	}
}
