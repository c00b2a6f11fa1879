/*
 * Reads the current selection of the part named by selectionId and launches the full path of its
 * first element through the operating system. Nothing happens when the selection has no first
 * element.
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

public class OpenInExplorerHandler
{

    //****************************************************************************************************************************
    // Static private attributes
    private static final Logger log = LoggerFactory.getLogger(OpenInExplorerHandler.class.getName());
    /**
     * Decoded once at class load and used as the part id for the selection lookup.
     */
    private static final String selectionId = decodeXor(toXorChars(""));
    
    
    //****************************************************************************************************************************
    // Overridable public methods
    @Execute
    public void openSelectedInExplorer(final Shell shell, 
            final EPartService partService, 
            final ESelectionService selService) {
        
        // The selection held for that part is cast to StructuredSelection, so the part must
        // provide a non-null StructuredSelection for the cast and the next call to succeed.
        StructuredSelection selFolderObj = (StructuredSelection) selService.getSelection(selectionId);
        // Only the first element is used, so a multi-selection opens just one entry, and that
        // element must be a FileInfo.
        FileInfo data = (FileInfo) selFolderObj.getFirstElement();
        if (data != null) {
            // The full path built by FileInfo is opened with the program the operating system
            // associates with it.
            Program.launch(data.buildFullPath());
        }
    }
    
    //****************************************************************************************************************************
    // Static private methods

  private static char[] toXorChars(final String s) {
    char[] cc = s.toCharArray();
    if (cc.length == 1) {
      // A one-character string gets 0x73 here and 0x12 at index 0 below, a net XOR of 0x61.
      cc[0] ^= 0x73;
    }
    return cc;
  }

  private static String decodeXor(final char cc[]) {
    // The key cycles by i % 5 as 0x12, 0x4d, 0x55, 0x1d and then 0x73. For example, index 2 takes
    // 0x55.
    for (int i = 0, l = cc.length; l > i; i++) {
      cc[i] ^=
          (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x73 : 0x1d : 0x55 : 0x4d : 0x12);
    }
    return new String(cc).intern();
  }

}
