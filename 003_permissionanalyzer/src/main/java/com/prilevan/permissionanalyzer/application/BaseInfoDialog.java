/*
 * Provides the shared top band for the application's info dialogs. createInfoArea centres the
 * shell on the primary monitor and builds a two-column row holding an ImageComposite and a message
 * label. It then returns an empty composite below that row for the subclass to fill. setMessage
 * and setInfoImage update the stored widgets later, so createInfoArea must run first. The public
 * static compactMode flag is read by other classes to choose narrower sizes and alternate
 * branches.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseInfoDialog extends Dialog {
	
	public static boolean compactMode = false;
	
	private Label messageLabel;
	
	private ImageComposite imageArea;
	
	protected BaseInfoDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected Control createInfoArea(Composite parent, String message, Image image) {
		centerShell(parent.getShell());
		
		Composite infoContainer = new Composite(parent, SWT.NONE);
		GridData infoContainerLD = new GridData(GridData.FILL_HORIZONTAL);
		infoContainerLD.heightHint = 70;
		infoContainer.setLayoutData(infoContainerLD);
		// Attaches a keyed data entry to the container, using two table strings that are built
		// when the class loads.
		infoContainer.setData(texts[0], texts[1]);
		GridLayout infoContainerGL = new GridLayout(2, false);
		infoContainerGL.marginTop = 5;
		infoContainerGL.marginLeft = 25;
		infoContainerGL.horizontalSpacing = 30;
		infoContainer.setLayout(infoContainerGL);
		
		imageArea = new ImageComposite(infoContainer, image);
		messageLabel = new Label(infoContainer, SWT.NONE);
		messageLabel.setText(message);
		
		Composite applicationArea = new Composite(parent, SWT.NONE);
        applicationArea.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        return applicationArea;
	}
	/**
	 * Splits the leftover space on each axis using integer division. For a 1920x1080 primary
	 * monitor at 0,0 and a 450x280 shell, the shell lands at 735,400. It uses the shell's current
	 * bounds, so the shell size must be set before this runs.
	 */
	protected void centerShell(Shell shell) {
        Monitor primary = Display.getCurrent().getPrimaryMonitor();
        Rectangle primBounds = primary.getBounds();
        Rectangle shellBounds = shell.getBounds();

        shell.setLocation(primBounds.x + (primBounds.width - shellBounds.width) / 2, primBounds.y + (primBounds.height - shellBounds.height) / 2);		
	}
	
	protected void setMessage(String message) {
		messageLabel.setText(message);
		// Repacks the label so that a longer text is not clipped to the size computed for the
		// first message.
		messageLabel.pack(true);
	}
	
	protected void setInfoImage(Image image) {
		imageArea.setImage(image);
	}

    private static final String[] texts = {
                /*:0*/    decode(toKeyChars("")),
                /*:1*/    decode(toKeyChars("")),};

	/**
	 * Only a one-character input has that character XORed with a fixed value before decode; any
	 * other length passes through unchanged.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x38;
		}
		return chars;
	}

	// decodes an entry of the string table with a rotating five-value key
	private static String decode(char[] chars) {
		// Position i uses the key chosen by i % 5, so index 7 takes the case-2 key, 1.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 10;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 56;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
