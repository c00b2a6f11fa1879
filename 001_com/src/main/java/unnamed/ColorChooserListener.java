/*
 * Handles a selection by opening a ColorDialog preset to the owner's current color. When the user
 * confirms, it replaces the owner's shared color field with a new Color and shows that color on
 * the swatch canvas. Cancelling leaves both unchanged.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

/**
 * Opens a color dialog and shows the chosen color on the given canvas.
 */

class ColorChooserListener extends SelectionAdapter
{
	final SettingsComposite owner;
	private final ColorCanvas colorSwatch;

	ColorChooserListener(final SettingsComposite owner, final ColorCanvas swatch)
	{
		this.owner = owner;
		colorSwatch = swatch;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		final ColorDialog dialog = new ColorDialog(owner.getShell());
		dialog.setText(SettingsComposite.messages.getString(titleKey));
		dialog.setRGB(owner.color.getRGB());
		// open blocks until the dialog closes and returns null when the user cancels, which the
		// check below relies on.
		final RGB color = dialog.open();
		if (color != null) {
			owner.color = new Color(owner.getDisplay(), color);
			colorSwatch.setColor(owner.color);
		}
	}


	/**
	 * Resource key of the dialog title, stored XOR-encoded.
	 */
	private final static String
		titleKey = decodeXorString(toXorChars(""));

	private static char[] toXorChars(final String key) {
		final char[] bytes = key.toCharArray();
		if (bytes.length == 1)
			bytes[0] = (char)((int)(bytes[0])^0x4a);
		return bytes;
	}

	private static String decodeXorString(final char[] key)
	{
		for (int i = 0, l=key.length; (l = l) > i; i++) {
			// Each character is XORed with one of five constants chosen by its index modulo 5, so
			// index 0 uses 0x33, 1 uses 0x55, 2 uses 0x1b, 3 uses 0x52 and 4 uses 0x4a.
			key[i] = (char)((int)(key[i])^(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x4a : 0x52 : 0x1b
					: 0x55 : 0x33));
		}
		return new String(key).intern();
	}
}
