/*
 * Runnable that asks the user, in a question dialog over the given shell, whether to restart the
 * workbench, and restarts only on a yes answer. performUpdate hands it to UISynchronize.syncExec
 * after a provisioning job succeeds, so the dialog runs on the UI thread.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class CheckForUpdatesHandler$3 implements Runnable {
    final CheckForUpdatesHandler outer;
    private final Shell shell;
    private final IWorkbench workbench;

    CheckForUpdatesHandler$3(CheckForUpdatesHandler handler, Shell shell, IWorkbench workbench) {
        this.outer = handler;
        this.shell = shell;
        this.workbench = workbench;
    }

    @Override
    public void run() {
        // openQuestion blocks until the dialog closes and returns true only for the affirmative
        // button; messages[1] is the title and messages[0] the body.
        if (MessageDialog.openQuestion(shell,
                messages[1], messages[0])) {
            workbench.restart();
        }
    }
    
    private static final String[] messages = new String[] { 
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
    };

    private static char[] xorToChars(String source) {
        var arr = source.toCharArray();
        if (arr.length == 1) // single characters get an extra mask
            arr[0] ^= 0x63; 
        return arr;
    }

    /**
     * Each char is XORed in place with a key chosen by its index mod 5, so index 7 takes key 26.
     * The passed array is changed, and the result is interned.
     */
    private static String xorDecode(char[] source) {
        for (int i = 0; i < source.length; i++) {
            switch (i % 5) {        
                case 0:
                    source[i] ^= 123;
                    break;
                case 1:
                    source[i] ^= 45;
                    break;
                case 2:
                    source[i] ^= 26;
                    break;
                case 3:
                    source[i] ^= 60;
                    break;
                default:
                    source[i] ^= 99;
            }
        }
        return new String(source).intern();
    }
}
