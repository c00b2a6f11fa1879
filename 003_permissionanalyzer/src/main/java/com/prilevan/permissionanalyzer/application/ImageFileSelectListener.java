/*
 * On selection, opens an SWT file chooser and reads the chosen file into memory. It then stores a
 * prefix, the file's extension and its Base64 text in settingsDialog.encodedImage. The Base64 text
 * is decoded again and loaded as an SWT Image only to read its width and height, which feed the
 * info label, aspectRatio and scaledHeight on the same dialog. Any failure is logged and shown in
 * an error dialog, and both streams are closed in the finally block. All dialog strings come from
 * decodedStrings, which is filled once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 *
 * Image selection handler for {@link SettingsDialog}; opens file chooser,
 * encodes chosen image as base64, and updates UI info panel.
 */
@SuppressWarnings("unused")
class ImageFileSelectListener extends SelectionAdapter {

    final SettingsDialog settingsDialog;
    /**
     * Only its shell is used here, as the parent of the file chooser.
     */
    private final Composite tabFolder;

    /**
     * Built once during static initialization through toXorChars and then decodeXor; entries are
     * picked by index below, so reordering them changes what each use receives.
     */
    private static final String[] decodedStrings = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),

            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),

            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),

            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    ImageFileSelectListener(SettingsDialog settingsDialog, Composite tabFolder) {
        this.settingsDialog = settingsDialog;
        this.tabFolder = tabFolder;
    }

    /**
     * Handle image selection event; open file dialog, read selected file as
     * base64, store the encoded image, update UI wigets, and show error dialogs.
     */
    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        FileDialog imageFileDialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
        // Filter names and extensions are parallel arrays: the first name labels the first
        // extension pattern, and the second name labels the second.
        imageFileDialog.setFilterNames(new String[]{decodedStrings[11],
                decodedStrings[5]});
        imageFileDialog.setFilterExtensions(new String[]{decodedStrings[13],
                decodedStrings[2]});
        // open() returns null when the user cancels, and in that case nothing on the dialog
        // changes.
        String imagePath = imageFileDialog.open();
        if (imagePath != null) {
            FileInputStream imageFileInputStream = null;
            ByteArrayInputStream imageByteArrayInputStream = null;
            try {
                File imageFile = new File(imagePath);
                /* read the image file and encode as base64string */
                imageFileInputStream = new FileInputStream(imageFile);
                // The buffer is sized to the file's length in bytes, cast to int.
                byte[] imageBytes = new byte[(int) imageFile.length()];
                imageFileInputStream.read(imageBytes);
                String imageDataBase64 = new String(java.util.Base64.
                        getEncoder().encode(imageBytes), decodedStrings[0]);
                String imageFileExtension = imageFile.getName().
                        substring(imageFile.getName().lastIndexOf("") + 1);
                System.out.println(decodedStrings[9] +
                        imageFileExtension);
                // encodedImage is set before the bytes are parsed as an image, so a later parse
                // failure still leaves this value stored.
                settingsDialog.encodedImage = decodedStrings[8] + imageFileExtension + decodedStrings[3] + imageDataBase64;
                /* decode base64 string back to byte array, so we can
                 * load image to determine height and width
                 */
                byte[] tempBytes = java.util.Base64.getDecoder().
                        decode(imageDataBase64);
                imageByteArrayInputStream = new ByteArrayInputStream(tempBytes);
                ImageData imageData = new ImageData(imageByteArrayInputStream);
                Image image = new Image(Display.getDefault(), imageData);
                settingsDialog.imageInfoLabel.setText(imageFile.getName() +
                        decodedStrings[1] + image.getBounds().width +
                        decodedStrings[7] + image.getBounds().height +
                        decodedStrings[10]);
                settingsDialog.imageInfoLabel.pack(true);
                settingsDialog.imageInfoLabel.getParent().pack(true);

                // Width over height, for example a 600 by 400 image gives 600 / 400 = 1.5.
                settingsDialog.aspectRatio = (double) image.getBounds().width /
                        (double) image.getBounds().height;

                // baseWidth times aspectRatio, truncated to int; with baseWidth 300 and ratio 1.5
                // this gives 450.
                settingsDialog.scaledHeight = (int) ((double) settingsDialog.
                        baseWidth * settingsDialog.aspectRatio);

                settingsDialog.scaledHeightLabel.setText(String.valueOf(
                        settingsDialog.scaledHeight));

            } catch (Exception e) {
                // Catches any exception from reading, encoding or image parsing, and appends the
                // exception's message to the text of the error dialog.
                SettingsDialog.LOG.error(decodedStrings[6], e);
                MessageDialog.openError(settingsDialog.getShell(),
                        decodedStrings[4], decodedStrings[12] +
                                e.getMessage());
            } finally {
                // Failures while closing are swallowed, so they cannot replace an error that was
                // already reported.
                try {
                    if (imageFileInputStream != null) {
                        imageFileInputStream.close();
                    }
                    if (imageByteArrayInputStream != null) {
                        imageByteArrayInputStream.close();
                    }
                } catch (Exception e) {
                    /* ignored */
                }
            }
        }
    }

    /**
     * Only a one-character input is changed, XORed with 14; empty or longer input is returned
     * unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] tempArray = input.toCharArray();
        if (tempArray.length == 1) {
            tempArray[0] ^= 14;
        }
        return tempArray;
    }

    /**
     * XORs each char in place with a key chosen by position modulo 5 (85, 106, 80, 67, 14, then
     * repeating) and returns the interned String.
     */
    private static String decodeXor(char[] charMess) {
        for (int i = 0; i < charMess.length; i++) {
            charMess[i] ^= switch (i % 5) {
                case 0     -> 85;
                case 1     -> 106;
                case 2     -> 80;
                case 3     -> 67;
                default    -> 14;
            };
        }
        return new String(charMess).intern();
    }

}
