/*
 * Shows a question dialog with the two caller-supplied button labels plus Cancel, and stores the
 * outcome in the shared static UserDialogs.lastChoice. It turns the pressed button index into a
 * JFace IDialogConstants ID. UserDialogs runs this task on the display thread through syncExec and
 * reads the field once syncExec returns.
 */
package com.prilevan.permissionanalyzer.application;

class ChoiceDialogTask implements Runnable {

    private final String title;
    private final String message;
    private final String yesLabel;
    private final String noLabel;

    ChoiceDialogTask(String title, String message, String yesLabel, String noLabel) {
        this.title = title;
        this.message = message;
        this.yesLabel = yesLabel;
        this.noLabel = noLabel;
    }

    @Override
    public void run() {
        // The shared flag is read once, before the dialog opens; when it is false, the first
        // branch whose index matches returns right after storing its ID.
        boolean interactive = ImageMessageDialog.interactive;
        // open() blocks until the dialog closes and returns the index of the pressed button in the
        // label array; index 0 is the default button.
        UserDialogs.lastChoice = new org.eclipse.jface.dialogs.MessageDialog(null, title, null, message, 
                org.eclipse.jface.dialogs.MessageDialog.QUESTION_WITH_CANCEL,
                new String[] { yesLabel, noLabel, org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL }, 0).open();
        // Map the pressed button index to the dialog constant IDs
        if (UserDialogs.lastChoice == 0) {
            UserDialogs.lastChoice = org.eclipse.jface.dialogs.IDialogConstants.YES_ID;
            if (!interactive) return;
        }
        if (UserDialogs.lastChoice == 1) {
            UserDialogs.lastChoice = org.eclipse.jface.dialogs.IDialogConstants.NO_ID;
            if (!interactive) return;
        }
        // Index 2 is the Cancel button added after the two caller labels.
        if (UserDialogs.lastChoice == 2) {
            UserDialogs.lastChoice = org.eclipse.jface.dialogs.IDialogConstants.CANCEL_ID;
        }
    }
}
