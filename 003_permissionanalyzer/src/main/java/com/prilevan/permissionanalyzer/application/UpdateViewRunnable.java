/*
 * Applies the results of LoadFilesTask to the permission report dialog on the SWT UI thread.
 * Through this$1.this$0 it reads the fileInfos and selectedIndex that the task has just set. It
 * puts the file list into the tree and shows the match count in the header. When the count is zero
 * it shows an information dialog and closes the report dialog instead. Errors are logged and shown
 * as an error message.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;

class UpdateViewRunnable implements Runnable {
    final LoadFilesTask this$1;
    private static final String[] labels = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    UpdateViewRunnable(LoadFilesTask loadFilesTask) {
        this.this$1 = loadFilesTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // The item count is set before setInput so the tree is sized for fileInfos, and
            // refresh then redraws from the new input.
            this.this$1.this$0.treeViewer.getTree().setItemCount(this.this$1.this$0.fileInfos.size());
            this.this$1.this$0.treeViewer.setInput(this.this$1.this$0.fileInfos);
            this.this$1.this$0.treeViewer.refresh();
            // With zero matches the dialog is closed; outside compact mode the method ends there
            // and the header is not touched.
            if (this.this$1.this$0.selectedIndex.intValue() == 0) {
                MessageDialog.openInformation(null, labels[2], labels[3]);
                this.this$1.this$0.close();
                if (!BaseInfoDialog.compactMode) {
                    return;
                }
            }
            // The header reads labels[0], then the count, then labels[5]; for example, 12 matches
            // put 12 between the two texts.
            this.this$1.this$0.headerLabel.setText(String.valueOf(labels[0]) + this.this$1.this$0.selectedIndex + labels[5]);
            this.this$1.this$0.headerLabel.pack();
        } catch (Exception e) {
            PermissionReportDialog.logger.error(labels[4], e);
            MessageDialogs.showMessage(MessageDialog.ERROR, labels[1], String.valueOf(labels[6]) + e.getMessage());
        }
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * first.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'x';
        }
        return charArray;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(char[] cArr) {
        int length = cArr.length;
        char[] cArr2 = cArr;
        // XORs each character in place with a key that repeats every five positions, then returns
        // the interned String.
        for (int i2 = 0; i2 < length; i2++) {
            char[] cArr3 = cArr2;
            int i3 = i2;
            char c = cArr3[i3];
            int i;
            switch (i2 % 5) {
                case 0:
                    i = 48;
                    break;
                case 1:
                    i = 62;
                    break;
                case 2:
                    i = 85;
                    break;
                case 3:
                    i = 63;
                    break;
                default:
                    i = 120;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
