/*
 * Opens the file behind one part's current selection with the operating system's default program.
 * The selection for the part id in selectionSourceId is cast to StructuredSelection, and its first
 * element is cast to FileInfo. That FileInfo's full path goes to SWT Program.launch.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class OpenInExplorerHandler {
    private static final Logger logger = LoggerFactory.getLogger(OpenInExplorerHandler.class.getName());
    private static final String selectionSourceId = decode(toCharBuffer(""));
    
    /**
     * Open In Explorer menu handler method.
     * 
     * @param shell The shell.
     * @param partService The part service.
     * @param selectionService The selection service.
     */
    @Execute
    public void openInExplorer(Shell shell, EPartService partService, ESelectionService selectionService) {
    	FileInfo fileInfo = (FileInfo)((StructuredSelection)selectionService.getSelection(selectionSourceId)).getFirstElement();
    	// getFirstElement returns null for an empty selection, and in that case nothing is
    	// launched.
    	if (fileInfo != null) {
    		Program.launch(fileInfo.getFullPath());
    	} 
    }
    
    /**
     * XORs by index modulo 5 with keys 9, 88, 23, 1 and 105; toCharBuffer's 0x69 equals the
     * index-4 key 105, and a one-char input ends up XORed with 0x69 ^ 9 = 0x60.
     */
    private static String decode(char[] value) {
		for (int i = 0, len = value.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 9; break;
				case 1: key = 88; break;
				case 2: key = 23; break;
				case 3: key = 1; break;
				default: key = 105; break;
			}
			value[i] = (char)(value[i] ^ key);
		}
		return new String(value).intern();
	}
	
	private static char[] toCharBuffer(String str) {
		char[] cArray = str.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x69;
		return cArray;
	}
}
