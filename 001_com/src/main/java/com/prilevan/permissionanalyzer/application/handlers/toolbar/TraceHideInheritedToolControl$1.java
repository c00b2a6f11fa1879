/*
 * Listener that stores the checked state of its tool control's button on the owning control and
 * then re-publishes the selection of a file part's tree. On each toggle it copies the button state
 * into the control's hideInherited field, finds the part by an id decoded once at class load,
 * gives focus to that part's tree, and passes the tree's current selection back to the selection
 * service.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class TraceHideInheritedToolControl$1 extends SelectionAdapter {
	final TraceHideInheritedToolControl control;
	private final Button button;
	private final EPartService partService;
	private final ESelectionService selectionService;
	private static final String partId = decode(toXorChars(""));

	TraceHideInheritedToolControl$1(TraceHideInheritedToolControl outerControl, Button button, EPartService partService, ESelectionService selectionService) {
		this.control = outerControl;
		this.button = button;
		this.partService = partService;
		this.selectionService = selectionService;
	}

    public void widgetSelected(SelectionEvent e) {
    	// The flag is written first, so it already holds the new value when the selection is
    	// published below.
    	control.hideInherited = button.getSelection();
      	// This assumes the part exists and its object is a FilePart: findPart returning null
      	// causes a NullPointerException, and any other object type causes a ClassCastException.
      	TreeViewer treeViewer = ((FilePart)partService.findPart(partId).getObject()).getTree();
      	// Focus is moved to the tree before its selection is set as the active selection.
      	treeViewer.getTree().setFocus();
      	selectionService.setSelection(treeViewer.getSelection());
    }

    /**
     * Only a one-character input is changed, by XOR with the same key that decode uses for every
     * fifth position; any other length passes through unchanged.
     */
    private static char[] toXorChars(String plainText) {
          char[] xorChars = plainText.toCharArray();
          if(xorChars.length == 1) {
              xorChars[0] ^= 80;
          }
          return xorChars;
    }
       
    private static String decode(char[] xorChars) {        
        int xorLen = xorChars.length;
        
        for(int i = 0; i < xorLen; i++) {
            // Each char is XORed with one of five keys picked by its index modulo 5, so the keys
            // repeat every five chars; XOR undoes itself, so running the same keys again gives
            // back the input.
            switch(i % 5) {
              case 0:  xorChars[i] ^= 125; break;
              case 1:  xorChars[i] ^= 82; break;
              case 2:  xorChars[i] ^= 56; break;
              case 3:  xorChars[i] ^= 24; break;
              default: xorChars[i] ^= 80; break;
            }            
        }
        
        // Interning makes equal decoded strings share a single instance.
        return new String(xorChars).intern();
    }

}
