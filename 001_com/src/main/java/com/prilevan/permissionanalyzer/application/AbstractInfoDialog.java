/*
 * Base class for the info dialogs. createHeader centers the shell on the primary monitor and
 * builds a 70-pixel header holding an icon canvas and a message label. It then returns an empty
 * composite that fills the rest of the area for subclass content. setMessage and setIconImage
 * change the header afterwards, so they need createHeader to have run first; before that, their
 * fields are null.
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

public abstract class AbstractInfoDialog extends Dialog
{
	private ImageCanvas iconPanel;
	private Label messageLabel;
	/**
	 * Holds a pair for setData on the header: index 1 is the key and index 0 is the value.
	 */
	private static final String[] dataKeys;
	/**
	 * A shared static that the dialogs and listeners in this package read to choose between
	 * branches.
	 */
	public static int layoutFlag;
	static
	{
		dataKeys = new String[] { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };
	}

	protected AbstractInfoDialog(Shell parentShell)
	{
		super(parentShell);
	}

	protected Control createHeader(Composite parent, String message, Image iconImage)
	{
		// Centering uses the shell's current bounds, so the size set in configureShell is used.
		// For example, a 1920-pixel-wide monitor and a 450-pixel shell give x = (1920 - 450) / 2 =
		// 735.
		centerShell(parent.getShell());

		Composite headerContainer = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 70;
		headerContainer.setLayoutData(gridData);
		headerContainer.setData(dataKeys[1], dataKeys[0]);
		GridLayout headerLayout = new GridLayout(2, false);
		headerLayout.marginTop = 5;
		headerLayout.marginLeft = 25;
		headerLayout.horizontalSpacing = 30;
		headerContainer.setLayout(headerLayout);

		iconPanel = new ImageCanvas(headerContainer, iconImage);

		messageLabel = new Label(headerContainer, SWT.NONE);
		messageLabel.setText(message);

		Composite contentContainer = new Composite(parent, SWT.NONE);

		gridData = new GridData(GridData.FILL_BOTH);
		contentContainer.setLayoutData(gridData);

		return contentContainer;
	}

	protected void centerShell(Shell shell)
	{
		// Display.getCurrent() is only non-null on the UI thread, so this method must run there.
		Monitor monitor = Display.getCurrent().getPrimaryMonitor();
		Rectangle monitorBounds = monitor.getBounds();
		Rectangle shellBounds = shell.getBounds();

		int x = monitorBounds.x + (monitorBounds.width - shellBounds.width) / 2;
		int y = monitorBounds.y + (monitorBounds.height - shellBounds.height) / 2;

		shell.setLocation(x, y);
	}

	protected void setMessage(String message)
	{
		messageLabel.setText(message);
		// pack(true) resizes the label to fit the new text, which may be longer than the old text.
		messageLabel.pack(true);
	}

	protected void setIconImage(Image image)
	{
		iconPanel.setImage(image);
	}

	private static char[] toCharBuffer(String buff)
	{
		char[] arr = buff.toCharArray();
		if (arr.length == 1)
		{
			// Same scheme as in the other dialogs, but with 43 as the single-character key.
			arr[0] = (char) (arr[0] ^ 43);
		}
		return arr;
	}

	private static String xorDecode(char[] arr)
	{
		char[] arr$;
		int len$;
		int i$;
		for (len$ = (arr$ = arr).length, i$ = 0; (len$ > i$); i$++)
		{
			// The cycle is 38, 73, 107, 16, 43, by index mod 5.
			arr$[i$] = (char) (arr$[i$] ^ (i$ % 5 == 0 ? 38 : (i$ % 5 == 1 ? 73 : (i$ % 5 == 2 ? 107 : (i$ % 5 == 3 ? 16 : 43)))));
		}
		return new String(arr$).intern();
	}
}
