/*
 * Builds a ten-page introductory dialog in which each page pairs a caption from the messages table
 * with one of the FIRST_USE images. The window title and page titles come from the same table, and
 * the custom button is a pre-ticked check box wired to ShowNextTimeListener. Every text is
 * produced at class load by toCharBuffer and then xorDecode. Two static counters are shared:
 * createPages bumps DBObject.counter when selectionCount is nonzero, and createCustomButton bumps
 * selectionCount when DBObject.counter is nonzero, so each result depends on which of them runs
 * first.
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

/**
 * Dialog shown at first program start.
 */
public class FirstUseDialog extends PagedDialog {
	/**
	 * Public and static, so every instance of the dialog shares it and other code can read it;
	 * only createCustomButton increments it here.
	 */
	public static int selectionCount;


	private static final String[] messages = {
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")), //$NON-NLS-1$
		xorDecode(toCharBuffer("")),
	};

	public FirstUseDialog(Shell parentShell) {
		// Entry 14 of the table becomes the dialog title.
		super(parentShell, ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16), messages[14], false);
	}

	@Override
	public List<ModelComposite> createPages(Composite page) {
		// Captions are picked from the table out of order. Position i here pairs with images[i]
		// below, so both arrays must keep ten entries in step.
		String[] txt = new String[] {
				messages[6], messages[1], messages[5], messages[7], messages[2], messages[0], messages[10], messages[9], messages[11], messages[4]
		};
		ImageKey[] images = new ImageKey[] {
				ImageKey.FIRST_USE_1, ImageKey.FIRST_USE_2, ImageKey.FIRST_USE_3, ImageKey.FIRST_USE_4, ImageKey.FIRST_USE_5,
				ImageKey.FIRST_USE_6, ImageKey.FIRST_USE_7, ImageKey.FIRST_USE_8, ImageKey.FIRST_USE_9, ImageKey.FIRST_USE_10
		};
		List<ModelComposite> list = new ArrayList<>();
		// when set, the first pass skips the bounds check
		boolean b = false;
		if (selectionCount != 0) {
			DBObject.counter++;
			b = true;
		}
		// The forced first pass uses i = 0, which is always within the ten captions, so ten pages
		// are built either way.
		for (int i = 0; b || i < txt.length; b = false, i++) {
			ModelComposite pg = new ModelComposite(page, SWT.NONE);
			pg.setLayout(new GridLayout(1, false));
			Label lbl = new Label(pg, SWT.NONE);
			GridData gd = new GridData();
			// Fixed height and indents give every caption the same offset above its image.
			gd.heightHint = 35;
			gd.horizontalIndent = 30;
			gd.verticalIndent = 20;
			lbl.setLayoutData(gd);
			lbl.setText(txt[i]);
			// Attaches a key/value pair from the table to the label through SWT's widget data map.
			lbl.setData(messages[8], messages[3]);
			new ImageCanvas(pg, ImageCache.getInstance().getImage(images[i]), "", true); //$NON-NLS-1$
			list.add(pg);
		}
		return list;
	}

	@Override
	public String getPageTitle(int pageIndex) {
		// MessageFormat fills the pattern with a one-based page number, so index 0 shows 1, with
		// an empty second argument.
		return MessageFormat.format(messages[12], pageIndex + 1, ""); //$NON-NLS-1$
	}

	@Override
	public Image getPageImage(int pageIndex) {
		return ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48);
	}

	@Override
	protected Button createCustomButton(Composite parent) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(messages[13]);
		// Starts ticked; the listener receives both the dialog and the button so it can act on
		// changes.
		button.setSelection(true);
		button.addSelectionListener(new ShowNextTimeListener(this, button));
		if (DBObject.counter != 0) {
			selectionCount++;
		}
		return button;
	}


	// ###################### Generated Code #######################################

	private static char[] toCharBuffer(String input) {
		// A one-character input is XORed with 0x35 + 0xd = 0x42; other lengths pass through
		// unchanged.
		char[] out = input.toCharArray();
		if (out.length == 1) {
			char base = 0x35;
			base = (char)((int)base + 0xd);
			out[0] = (char)((int)out[0] ^ base);
		}
		return out;
	}

	private static String xorDecode(char[] input) {
		// Each char is XORed in place with the five-step key, and the result is interned.
		for (int i = 0, len = input.length; i < len; i++) {
			input[i] = (char)(input[i] ^ getXorBase(i));
		}

		return new String(input).intern();
	}

	private static char getXorBase(int index) {
		// Index 6 gives 6 % 5 = 1, so the key is 0x1d.
		int code = index % 5;
		switch(code) {
			case 0:
				return (char)0x56;
			case 1:
				return (char)0x1d;
			case 2:
				return (char)0x20;
			case 3:
				return (char)0x44;
			default:
				return (char)0x42;
		}
	}
}
