/*
 * First-use wizard of ten pages, each a panel holding a title label above an image. createPages
 * builds every page in one loop from parallel arrays of titles and image keys. The window title
 * shows the 1-based page number, and every page shows the same 48x48 application icon. An optional
 * checkbox, checked at the start, passes its selection changes to SaveShowNextTimeListener. Texts
 * come from a static table decoded when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FirstUsePage extends WizardDialog {
	public static int clickCount = 0;
	/**
	 * Each entry goes through toXorChars and then decryptString once, at class load; entries are
	 * picked by index in the methods below.
	 */
	private static final String[] texts = {
		decryptString(toXorChars("")), // 0
		decryptString(toXorChars("")), // 1
		decryptString(toXorChars("")), // 2
		decryptString(toXorChars("")), // 3
		decryptString(toXorChars("")), // 4
		decryptString(toXorChars("")), // 5
	
		decryptString(toXorChars("")), // 6
		decryptString(toXorChars("")), // 7
		decryptString(toXorChars("")), // 8
		decryptString(toXorChars("")), // 9
		decryptString(toXorChars("")), // 10
		decryptString(toXorChars("")), // 11
		decryptString(toXorChars("")), // 12
		decryptString(toXorChars("")), // 13
		decryptString(toXorChars("")) // 14
	};

	public FirstUsePage(Shell parentShell) {
		super(parentShell, ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16), texts[1], false);
	}

	@Override
	public List<BasePanel> createPages(Composite composite) {
		int cc = clickCount;
		// Titles and images are parallel arrays where entry i of each forms page i, so both must
		// keep the same length; the loop bound is taken from pageTitles only.
		String[] pageTitles = {
			texts[5],
			texts[4],
			texts[9],
			texts[8],
			texts[7],
			texts[6],

			texts[2],
			texts[3],
			texts[10],
			texts[11]
		};
		ImageKey[] pageImages = {ImageKey.FIRST_USE_1, ImageKey.FIRST_USE_2, ImageKey.FIRST_USE_3, ImageKey.FIRST_USE_4, 
				ImageKey.FIRST_USE_5, ImageKey.FIRST_USE_6, ImageKey.FIRST_USE_7, ImageKey.FIRST_USE_8, ImageKey.FIRST_USE_9,
				ImageKey.FIRST_USE_10};

		List<BasePanel> result = new ArrayList<BasePanel>();

		if (cc != 0)
			DBObject.counter++;
		for (int i = 0; i < pageTitles.length; i++) {
			// Each page is a plain BasePanel with a one-column grid, so the title label sits above
			// the image.
			BasePanel panel = new BasePanel(composite, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			panel.setLayout(layout);
			Label pageTitle = new Label(panel, SWT.NONE);
			GridData layoutData = new GridData();
			// The height hint fixes the title row's height, and the indents move the title 30
			// pixels right and 20 pixels down inside the panel.
			layoutData.heightHint = 35;
			layoutData.horizontalIndent = 30;
			layoutData.verticalIndent = 20;
			pageTitle.setLayoutData(layoutData);
			pageTitle.setText(pageTitles[i]);
			// Attaches texts[13] to the label under the key texts[12], for code that reads the
			// label's data by that key.
			pageTitle.setData(texts[12], texts[13]);
			// The image composite is added to the panel through its constructor, so no reference
			// to it is kept here.
			new ImageComposite(panel, ImageCache.getInstance().getImage(pageImages[i]), "", true);
			result.add(panel);
		}

		return result;
	}

	@Override
	public String getPageTitle(int pageIndex) {
		// Shows the page number 1-based, e.g. pageIndex 0 is shown as 1.
		return MessageFormat.format(texts[14], pageIndex + 1, "");
	}

	@Override
	public Image getPageImage(int pageIndex) {
		return ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48);
	}

	@Override
	protected Button createOptionalButton(Composite parent) {
		int cc = clickCount;
		Button result = new Button(parent, SWT.CHECK);
		result.setText(texts[0]);
		// The checkbox starts selected; its listener receives both this dialog and the button so
		// it can act on each change.
		result.setSelection(true);
		result.addSelectionListener(new SaveShowNextTimeListener(this, result));
		if (DBObject.counter != 0)
			clickCount = cc + 1;
		return result;
	}
	
	/**
	 * Changes a one-character string with a fixed XOR key; strings of any other length come back
	 * unchanged as a new char array.
	 */
	private static char[] toXorChars(String s) {
		char[] result = s.toCharArray();
		if (result.length == 1)
			result[0] ^= 'U';
		return result;
	}

	/**
	 * XORs each character in place with a mask chosen by its position modulo 5, and returns the
	 * interned result.
	 */
	private static String decryptString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 'D';
				break;
			case 1:
				mask = 'C';
				break;
			case 2:
				mask = ',';
				break;
			case 3:
				mask = 25;
				break;
			default:
				mask = 85;
				break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
