/*
 * Builds the about dialog on top of the shared header from AbstractInfoDialog. configureShell sets
 * the small icon, a fixed 450 by 420 size and the title. createDialogArea fills a two-column grid
 * under the header with a spanning text row, the running bundle's version and two links, each
 * behind a fixed-width caption. createButtonsForButtonBar puts a logo and a stretching filler
 * before a single cancel button. All visible text comes from the labels table, which is filled
 * once at class load by running each toCharBuffer result through xorDecode.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends AbstractInfoDialog
{
	/**
	 * Read by direct index from the dialog methods; indexes 0 to 8 are each used once, so the
	 * array length must stay at nine.
	 */
	private static final String[] labels;
	static
	{
		labels = new String[] { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")) };
	}

	public AboutDialog(Shell shell)
	{
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		shell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
		shell.setSize(450, 420);
		shell.setText(labels[0]);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// createHeader returns the composite placed under the header, and this cast relies on it
		// being a Composite.
		Composite content = (Composite) super.createHeader(parent, labels[2], ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));

		// INHERIT_DEFAULT makes child widgets take the parent's background instead of their own
		// default.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Content
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 30;
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		content.setLayout(gridLayout);

		Label label = new Label(content, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		// Spans both columns and reserves 100 pixels of height for the text row.
		gridData.heightHint = 100;
		label.setLayoutData(gridData);
		label.setText(labels[1]);

		label = new Label(content, SWT.NONE);
		label.setText(labels[4]);
		gridData = new GridData();
		gridData.widthHint = 80;
		label.setLayoutData(gridData);

		label = new Label(content, SWT.NONE);
		// The version shown is read at run time from the bundle the Activator was started with.
		label.setText(Activator.getBundleContext().getBundle().getVersion().toString());

		label = new Label(content, SWT.NONE);
		label.setText(labels[7]);
		gridData = new GridData();
		gridData.widthHint = 80;
		label.setLayoutData(gridData);

		Link link = new Link(content, SWT.NONE);
		link.setText(labels[6]);
		link.addListener(SWT.Selection, new ShareLinkListener(this));

		label = new Label(content, SWT.NONE);
		label.setText(labels[5]);
		gridData = new GridData();
		gridData.widthHint = 80;
		label.setLayoutData(gridData);

		link = new Link(content, SWT.NONE);
		link.setText(labels[3]);
		link.addListener(SWT.Selection, new MailLinkListener(this));

		return content;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = GridData.FILL;

		// Dialog.createButton bumps numColumns itself, but hand-made widgets do not, so each one
		// added here is followed by a manual increment to give it its own column.
		new ImageCanvas(parent, ImageCache.getInstance().getImage(ImageKey.LOGO));
		((GridLayout) parent.getLayout()).numColumns++;

		// The filler grabs the spare width, which pushes the cancel button to the right edge.
		Composite padder = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 10;
		padder.setLayoutData(gridData);
		((GridLayout) parent.getLayout()).numColumns++;

		createButton(parent, IDialogConstants.CANCEL_ID, labels[8], true);
	}

	private static char[] toCharBuffer(String buff)
	{
		char[] arr = buff.toCharArray();
		// Only a one-character input is XORed with 41 here; an empty or longer input is returned
		// unchanged.
		if (arr.length == 1)
		{
			arr[0] = (char) (arr[0] ^ 41);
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
			// The key repeats every five characters: 37, 93, 121, 79, 41. For example, index 6
			// gives 6 % 5 = 1, so it is XORed with 93. The input array is changed in place.
			arr$[i$] = (char) (arr$[i$] ^ (i$ % 5 == 0 ? 37 : (i$ % 5 == 1 ? 93 : (i$ % 5 == 2 ? 121 : (i$ % 5 == 3 ? 79 : 41)))));
		}
		return new String(arr$).intern();
	}
}
