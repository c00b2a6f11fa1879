/*
 * Selection listener for the hide-inherited check button. On each click it copies the button's
 * checked state into the owning tool control's package-private hideInherited field. It then finds
 * the file part, focuses that part's tree and posts the tree's current selection to the selection
 * service again. The flag is set before the selection is posted, so code that reacts to the posted
 * selection and calls getHideInherited sees the new value.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class TraceHideInheritedToolControl$1 extends SelectionAdapter {
	final TraceHideInheritedToolControl toolControl;
	private static final String filePartId = xorDecode(toXorChars(""));
	private final Button button;
	private final EPartService partService;
	private final ESelectionService selectionService;
	TraceHideInheritedToolControl$1(TraceHideInheritedToolControl toolControl, Button button, EPartService partService,
			ESelectionService selectionService) {
		this.toolControl = toolControl;
		this.button = button;
		this.partService = partService;
		this.selectionService = selectionService;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		// getSelection on an SWT.CHECK button is its checked state, so true means the box is now
		// ticked.
		toolControl.hideInherited = button.getSelection();
		
		// The cast requires the part found by filePartId to be created and to hold a FilePart.
		MPart part = partService.findPart(filePartId);
		TreeViewer treeViewer = ((FilePart) part.getObject()).getTreeViewer();
		// Focus moves to the tree before the selection is posted, so the file tree is the focused
		// control at that moment.
		treeViewer.getTree().setFocus();
		selectionService.setSelection(treeViewer.getSelection());
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x3b;
}
return buf;
}

/**
 * Same in-place XOR: each char uses the key for its index mod 5, and the result is interned.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 40; break;
         case 1: dec[i] ^= (int) 100; break;
         case 2: dec[i] ^= (int) 22; break;
         case 3: dec[i] ^= (int) 1; break;
         default: dec[i] ^= (int) 59; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
