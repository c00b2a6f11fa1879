package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Clear image handler for {@link SettingsDialog}; resets UI info display and
 * clears the stored encoded image.
 */
@SuppressWarnings("unused")
class ClearImageListener extends SelectionAdapter {

    final SettingsDialog settingsDialog;

    ClearImageListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    private static final String placeholderText = decodeXor(toXorChars(""));

    /**
     * Clear image selection and reset UI: update info label, repack,
     * and empty the encoded image.
     */
    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        settingsDialog.imageInfoLabel.setText(placeholderText);
        settingsDialog.imageInfoLabel.pack(true);
        settingsDialog.imageInfoLabel.getParent().pack(true);
        settingsDialog.encodedImage = "";
    }

    private static char[] toXorChars(String input) {
        char[] tempArray = input.toCharArray();
        if (tempArray.length == 1) {
            tempArray[0] ^= 63;
        }
        return tempArray;
    }

    private static String decodeXor(char[] charMess) {
        for (int i = 0; i < charMess.length; i++) {
            charMess[i] ^= switch (i % 5) {
                case 0     -> 103;
                case 1     -> 115;
                case 2     -> 115;
                case 3     -> 77;
                default    -> 63;
            };
        }
        return new String(charMess).intern();
    }

}
