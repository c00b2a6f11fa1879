/*
 * Handles a selection by opening a FontDialog preset with the owner's stored FontData. On
 * confirmation it disposes the owner's previous Font and builds a new one from the dialog's font
 * list. It then updates the owner's label text and stored FontData from that font. Cancelling
 * changes nothing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.FontDialog;

/**
 * Opens a font dialog and stores the chosen font in the owning settings composite.
 */

class FontChooserListener extends SelectionAdapter
{
	final SettingsComposite owner;
	
	FontChooserListener(final SettingsComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		final FontDialog dialog = new FontDialog(owner.getShell());
		dialog.setText(SettingsComposite.messages.getString(titleKey));
		dialog.setFontList(new FontData[] { owner.fontData });
		if (dialog.open() != null) {
			if (owner.font != null) {
				// The previous Font holds a native resource, and it is released here because the
				// field is reassigned on the next line.
				owner.font.dispose();
			}
			owner.font = new Font(owner.getShell().getDisplay(), dialog.getFontList());
			owner.fontLabel.setText(owner.font.getFontData()[0].toString());
			// Taking fontData from the new Font makes the next dialog open preset to this choice.
			owner.fontData = owner.font.getFontData()[0];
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
			bytes[0] = (char)((int)(bytes[0])^0x08);
		return bytes;
	}

	private static String decodeXorString(final char[] key)
	{
		for (int i = 0, l=key.length; (l = l) > i; i++) {
			key[i] = (char)((int)(key[i])^(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x08 : 0x2d : 0x20
					: 0x76 : 0x0f));
		}
		return new String(key).intern();
	}
}
