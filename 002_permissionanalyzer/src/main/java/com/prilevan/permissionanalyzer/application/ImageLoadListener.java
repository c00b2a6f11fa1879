/*
 * Lets the user pick an image file and stores its content Base64-encoded in the settings dialog's
 * versionCode. The file is read into memory, encoded, decoded again and loaded as an SWT Image so
 * its width and height are known. Those sizes set the label text, ratio and retryLimit. Any
 * exception on that path is logged and shown in an error dialog, and both streams are closed
 * afterwards.
 */
package com.prilevan.permissionanalyzer.application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Base64;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

class ImageLoadListener extends SelectionAdapter {

	final SettingsDialog settingsDialog;
	
	/**
	 * Only its shell is used, as the parent of the file dialog.
	 */
	private final Composite tabFolder;
	
	private static final String[] messages = {		
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};

	ImageLoadListener(SettingsDialog aInstance, Composite tab) {
		super();
		settingsDialog = aInstance;
		tabFolder = tab;
	}
	
	public void widgetSelected(SelectionEvent e) {
		
		FileDialog fd = new FileDialog(tabFolder.getShell(), SWT.OPEN);
		// Filter names and extensions pair up by position: messages[9] with messages[0], and
		// messages[4] with messages[2].
		fd.setFilterNames(new String[] {messages[9], messages[4]});
		fd.setFilterExtensions(new String[] {messages[0], messages[2]});
		String selected = fd.open();
		// A cancelled dialog returns null, and nothing is changed.
		if (selected == null) {
			return;
		}
		FileInputStream fis = null;
		ByteArrayInputStream bais = null;

		try {
			File file = new File(selected);
			fis = new FileInputStream(file);
			// The buffer is sized from file.length() and filled with a single read call.
			byte[] filecontent = new byte[(int) file.length()];
			fis.read(filecontent);
			// messages[5] names the charset used to turn the Base64 bytes into a String.
			String b64Content = new String(Base64.getEncoder().encode(filecontent), messages[5]);

			String fileExtension = file.getName().substring(file.getName().lastIndexOf("") + 1);

			System.out.println(messages[13] + fileExtension);

			// versionCode becomes messages[7], the extension, messages[1] and the Base64 text,
			// joined in that order.
			settingsDialog.versionCode = messages[7] + fileExtension + messages[1] + b64Content;
			
			// decode the stored content again to read the image dimensions
			byte[] decodedContent = Base64.getDecoder().decode(b64Content); 
			
			bais = new ByteArrayInputStream(decodedContent);
			
			ImageData test = new ImageData(bais);
			Image testimage = new Image(Display.getDefault(), test);

			settingsDialog.versionLabel.setText(file.getName() + messages[8] + 
				testimage.getBounds().width + messages[3] + 
				testimage.getBounds().height + messages[11]);
			settingsDialog.versionLabel.pack(true);
			settingsDialog.versionLabel.getParent().pack(true);

			// Width over height is taken as a double: an 800 by 600 image gives 1.333.... With
			// retryDelay 300, retryLimit becomes (int) 400.0 = 400, while retryDelay 100 gives 133
			// because the cast truncates.
			settingsDialog.ratio = (double)testimage.getBounds().width / testimage.getBounds().height;
			settingsDialog.retryLimit = (int)(settingsDialog.retryDelay * settingsDialog.ratio);
			settingsDialog.retryText.setText(String.valueOf(settingsDialog.retryLimit));		
		}
		catch (Exception ex) {
			// This path logs through SettingsDialog.log, whereas the other listeners use
			// SettingsDialog.logger.
			SettingsDialog.log.error(messages[10], ex);
			String errMsg = messages[6] + ex.getMessage();
			MessageDialog.openError(settingsDialog.getShell(), messages[12], errMsg);
		}
		finally {
			// Close failures are swallowed, so the outcome already shown to the user stands.
			try {
				if (fis != null) {
					fis.close();
				}
				if (bais != null) {
					bais.close();
				}
			}
			catch (Exception e1) {}
		}
	}
	
	private static char[] toCharBuffer(String name) {
		char[] cs = name.toCharArray();
		if (cs.length == 1 ) {
			cs[0] ^= 0x37;
		}
		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: key = 0x4A; break;
				case 1: key = 0x1C; break;
				case 2: key = 0x4E; break;
				case 3: key = 0x7E; break;
				default: key = 0x37;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
}
