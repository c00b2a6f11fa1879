/*
 * Reads the selection that one specific part has published and asks the operating system to open
 * the full path of its first element. Nothing is launched when that selection is empty.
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

public class OpenInExplorerHandler {
	
	private final static Logger logger = LoggerFactory.getLogger(OpenInExplorerHandler.class.getName());

	/**
	 * Decoded once; getSelection with this ID returns that part's selection whether or not the
	 * part is active.
	 */
	private final static String selectionPartId = xorDecode(toCharBuffer(""));

	@Execute
	public void openInExplorer(Shell parentShell, EPartService partService, ESelectionService selectionService){
		
		StructuredSelection selection = (StructuredSelection)selectionService.getSelection(selectionPartId);
		
		// The first element must be a FileInfo; an empty selection gives null and skips the
		// launch.
		FileInfo fi = (FileInfo)selection.getFirstElement();
		if(fi != null){
			String path = fi.buildFullPath();
			
			// The path is handed to the system's default handler for whatever kind of entry it
			// names.
			Program.launch(path);
		}
		
	}
	// XOR string decoding helpers
	private static char[] toCharBuffer(final String value) { final char[] chars = value.toCharArray(); if (chars.length == 1) { chars[0] ^= '\025'; } return chars; }
	private static String xorDecode(final char[] chars) { final int length = chars.length; for (int i = 0; i < length; i++) { final char c = chars[i]; int key; switch (i % 5) { case 1: key = 14; break; case 4: key = 21; break; case 2: key = 106; break; case 3: key = 120; break; default: key = 40; } chars[i] = (char)(c ^ key); } return new String(chars).intern(); }
}
