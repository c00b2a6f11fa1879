/*
 * Builds a ten-page introductory wizard on WizardDialog: each page is a heading label above a
 * picture, pairing one title from the texts table with one FIRST_USE image key. WizardDialog calls
 * createPages to fill its page stack, then getPageTitle and getPageImage as pages change. While it
 * builds the button bar, it asks createExtraButton for a checkbox. The texts table is decoded once
 * when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBObject;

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

public class FirstUseDialog extends WizardDialog {

	public static int launchCount;

	private static final String[] texts = new String[] {
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
	};

	public FirstUseDialog(Shell parent) {
		// Passes texts[14] as the window title, the 16x16 app icon, and false, so WizardDialog
		// adds Close rather than Finish and Cancel.
		super(parent, ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16), texts[14], false);
	}

	@Override
	public List<FilterPanel2> createPages(Composite parent) {
		int launchTimes = launchCount;

		String[] titles = new String[] {
			texts[8],
			texts[13],
			texts[12],
			texts[2],
			texts[7],
			texts[6],
			texts[11],
			texts[3],
			texts[4],
			texts[9],
		};
		ImageKey[] keys = new ImageKey[] {
			ImageKey.FIRST_USE_1,
			ImageKey.FIRST_USE_2,
			ImageKey.FIRST_USE_3,
			ImageKey.FIRST_USE_4,
			ImageKey.FIRST_USE_5,
			ImageKey.FIRST_USE_6,
			ImageKey.FIRST_USE_7,
			ImageKey.FIRST_USE_8,
			ImageKey.FIRST_USE_9,
			ImageKey.FIRST_USE_10,
		};
		List<FilterPanel2> output = new ArrayList<FilterPanel2>();

		if (launchTimes != 0) {
			DBObject.flag = !DBObject.flag;
		}

		// titles and keys are read with the same index, so both arrays must keep the same length.
		for (int i = 0; i < titles.length; i++) {
			FilterPanel2 page = new FilterPanel2(parent, SWT.NONE);

			page.setLayout(new GridLayout(1, false));
			Label heading = new Label(page, SWT.NONE);
			GridData data = new GridData();
			data.heightHint = 35;
			data.horizontalIndent = 30;
			data.verticalIndent = 20;
			heading.setLayoutData(data);
			heading.setText(titles[i]);
			heading.setData(texts[10], texts[5]);

			new ImageComposite(page,
					ImageCache.getInstance().getImage(keys[i]), "", true);

			output.add(page);
		}

		return output;
	}

	@Override
	public String getPageTitle(int index) {
		// Page numbers are one-based: index 0 is passed as 1.
		return MessageFormat.format(texts[1], index + 1, "");
	}

	@Override
	public Image getPageImage(int index) {
		// Every page shows the same 48x48 app icon, whatever the index.
		return ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48);
	}

	@Override
	protected Button createExtraButton(Composite parent) {
		int launchTimes = launchCount;

		// The checkbox starts selected, and ShowNextTimeListener is given both this dialog and the
		// button.
		Button output = new Button(parent, SWT.CHECK);
		output.setText(texts[0]);
		output.setSelection(true);
		output.addSelectionListener(new ShowNextTimeListener(this, output));

		if (DBObject.flag) {
			launchCount = ++launchTimes;
		}

		return output;
	}

	/**
	 * A string of exactly one character gets an extra XOR with 2 before decodeString; other
	 * lengths pass through unchanged.
	 */
	private static char[] toKeyChars(String key) {
		char[] output = key.toCharArray();
		if (output.length == 1) {
			output[0] ^= 2;
		}
		return output;
	}

	/**
	 * XORs each character in place with one of five keys chosen by index modulo 5, then interns
	 * the result.
	 */
	private static String decodeString(char[] input) {
		for (int i = 0, n = input.length; i < n; i++) {
			input[i] ^= (i % 5 == 2) ? '\t' :
						(i % 5 == 3) ? 'N' :
						(i % 5 == 1) ? 26 :
						(i % 5 == 0) ? '{' :
									2;
		}
		return new String(input).intern();
	}
}
