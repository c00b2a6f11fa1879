/*
 * Opens a JFace message dialog of the given kind and stores its boolean outcome in
 * UserDialogs.lastResult. The caller runs it through syncExec and reads that field afterwards.
 */
package com.prilevan.permissionanalyzer.application;

class MessageDialogTask implements Runnable {

    private final int messageType;
    private final String title;
    private final String message;

    MessageDialogTask(int messageType, String title, String message) {
        this.messageType = messageType;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // The dialog opens with a null parent shell, and OK_ID is passed as the style argument.
        UserDialogs.lastResult = org.eclipse.jface.dialogs.MessageDialog.open(messageType, null, title, message, 
                org.eclipse.jface.dialogs.IDialogConstants.OK_ID);
    }
}
