/*
 * Static entry points for message and choice dialogs. Unless E4LifeCycle.restricted is set, each
 * method runs a dialog task synchronously on the default Display; the task writes lastResult or
 * lastChoice, and the method returns that shared field. In restricted mode no dialog opens and the
 * caller's result, or YES_ID, is returned.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class UserDialogs {

    /**
     * Written by the dialog tasks on the display thread, and read by the callers here after
     * syncExec returns.
     */
    static boolean lastResult;
    static int lastChoice;

    public static boolean showMessage(int messageType, String title, String content) {
        return showMessageWithResult(messageType, title, content, true);
    }

    public static boolean showMessageWithResult(int messageType, String title, String content, boolean result) {
        if (!E4LifeCycle.restricted) {
            Display display = Display.getDefault();
            display.syncExec(new MessageDialogTask(messageType, title, content));
            // When ImageMessageDialog.interactive is set, the caller's result replaces whatever
            // the dialog stored.
            if (ImageMessageDialog.interactive) {
                lastResult = result;
            }
        } else {
            lastResult = result;
        }
        return lastResult;
    }

    public static int askYesNo(String title, String question) {
        return askChoice(title, question, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL);
    }

    public static int askChoice(String title, String question, String button1, String button2) {
        if (!E4LifeCycle.restricted) {
            Display display = Display.getDefault();
            display.syncExec(new ChoiceDialogTask(title, question, button1, button2));
            // Likewise, with interactive set, YES_ID replaces the choice the dialog task stored.
            if (ImageMessageDialog.interactive) {
                lastChoice = IDialogConstants.YES_ID;
            }
        } else {
            lastChoice = IDialogConstants.YES_ID;
        }
        return lastChoice;
    }
}
