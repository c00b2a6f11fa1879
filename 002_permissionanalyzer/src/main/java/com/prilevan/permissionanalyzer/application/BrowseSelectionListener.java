/*
 * Lets the user pick a folder for the search dialog. Each selection opens an export dialog over
 * the search dialog's shell, with its title and message taken from two decoded labels. Only when
 * open returns Window.OK is the chosen folder's path copied into the search text field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the folder browser and puts the chosen path into the search field.
 */
class BrowseSelectionListener extends SelectionAdapter {
    private static final String[] labels = new String[]{decode(unmask("")), decode(unmask(""))};

    final SearchDialog dialog;

    BrowseSelectionListener(SearchDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A fresh dialog is built on every click, so nothing from an earlier browse carries over.
        ExportDialog exportDialog = new ExportDialog(dialog.getShell(), null);
        // The title comes from label 1 and the message from label 0, the reverse of their array
        // order.
        exportDialog.setTitle(labels[1]);
        exportDialog.setMessage(labels[0]);

        int res = exportDialog.open();
        // Any other result, such as a cancel, leaves the search text as it was.
        if (res == Window.OK) {
            dialog.searchText.setText(exportDialog.getFolder().getPath(true));
        }
    }

    // Single-character constants get their character masked first.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
