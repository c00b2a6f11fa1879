/*
 * Base dialog that builds a header strip, an image beside a title label, above an empty body
 * composite that subclasses fill. createHeader first centres the shell on the primary monitor,
 * then lays out the header and returns the body. setTitle and setImage2 depend on the label and
 * image panel that createHeader creates. The class also holds the static interactive flag that the
 * menu actions in this package read.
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

public abstract class ImageMessageDialog extends Dialog {

	private Label titleLabel ;

	private ImageComposite imagePanel;

    /**
     * Read by the history and report actions in this package to choose between their branches.
     */
    public static boolean interactive;
	
    /**
     * Key and value stored on the header composite through setData.
     */
    private static final String[] strings = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))}; //$NON-NLS-1$

	protected ImageMessageDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createHeader(Composite parent, String msg, Image img) {

		// center the shell
		centerShell(parent.getShell());

		Composite header = new Composite(parent, SWT.NONE);
		GridData gdHeader = new GridData(GridData.FILL_HORIZONTAL);
		// The header fills the width and asks for 70 pixels of height.
		gdHeader.heightHint = 70;
		header.setLayoutData(gdHeader);
		header.setData(strings[0], strings[1]);
		// Two columns: the image panel takes the first cell and the title label the second, in the
		// order they are created.
		GridLayout gdLayout = new GridLayout(2, false);
		gdLayout.marginTop = 5;
		gdLayout.marginLeft = 25;
		gdLayout.horizontalSpacing = 30;
		header.setLayout(gdLayout);
		
		imagePanel = new ImageComposite(header, img);
		titleLabel = new Label(header, SWT.NONE);
		titleLabel.setText(msg);
		// Created on parent after the header, so it becomes the next child; the caller adds its
		// content to the returned composite.
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		return body;
	}

	/**
	 * Uses the shell's current bounds, so its size must be set first. For example, a 1920x1080
	 * monitor at (0,0) and a 400x300 shell give (760, 390).
	 */
	protected void centerShell(Shell s) {
		Monitor primary = Display.getCurrent().getPrimaryMonitor();
		Rectangle rl = primary.getBounds();
		Rectangle rd = s.getBounds();
		s.setLocation(rl.x + (rl.width - rd.width) / 2, rl.y
				+ (rl.height - rd.height) / 2);
	}

	/**
	 * Throws a NullPointerException if createHeader has not run yet; pack(true) resizes the label
	 * to fit the new text.
	 */
	protected void setTitle(String t) {
		titleLabel.setText(t);
		titleLabel.pack(true);
	}

	/**
	 * Like setTitle, this needs createHeader to have created the image panel first.
	 */
	protected void setImage2(Image img) {
		imagePanel.setImage(img);
	}

    /**
     * A one-character input is xored with a fixed character; input of any other length comes back
     * unchanged.
     */
    private static char[] toKeyChars(String str) {
        char keyChars[];
        if ((keyChars = str.toCharArray()).length == 1)
            keyChars[0] ^= '\n';
        return keyChars;
    }

    // xor with a repeating five-character key
    private static String decodeString(char cryptString[]) {
        // i % 5 selects the key character; i = 4, for example, passes all four tests. The array is
        // changed in place, then interned.
        for (int i = 0, len = cryptString.length; i < len; i++)
            cryptString[i] ^= (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? '\n'
                                                                               : 'C'
                                                                             : 'W'
                                                           : 'K'
                                         : 'S');
        return new String(cryptString).intern();
    }
}
