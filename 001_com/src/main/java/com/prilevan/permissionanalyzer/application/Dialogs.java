package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

/**
 * Shows message and question dialogs on the UI thread and hands back the answer.
 * In an unattended run (a batch output or work given on the command line) no dialog opens and the given
 * default is returned.
 */
public class Dialogs {

    static boolean dialogResult;
    static int choiceResult;

    public static boolean showMessage(int type, String title, String message) {
        return showMessage(type, title, message, true);
    }

    public static boolean showMessage(int type, String title, String message, boolean defaultResult) {
        if (E4LifeCycle.restricted) {
            return defaultResult;
        }
        Display.getDefault().syncExec(new ShowMessageRunnable(type, title, message));
        return dialogResult;
    }

    /**
     * @return 2 for yes, 3 for no, 1 for cancel
     */
    public static int askYesNo(String title, String question) {
        return askChoice(title, question, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL);
    }

    public static int askChoice(String title, String question, String yesLabel, String noLabel) {
        if (E4LifeCycle.restricted) {
            return 2;
        }
        Display.getDefault().syncExec(new ConfirmDialogRunnable(title, question, yesLabel, noLabel));
        return choiceResult;
    }
}
