/*
 * Supplies the text and icon for each column of a table of PolicyEntry rows in the settings
 * dialog. getColumnText maps columns 0 to 3 straight to entry fields. Column 4 shows a marker when
 * the entry has a target but is inactive, column 5 a label for its kind, and column 6 a label for
 * its scope, all taken from the labels array. getColumnImage puts a cached connection icon in
 * column 0 only.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class MailLabelProvider extends BaseLabelProvider
{
	final SettingsDialog dialog;
	
	MailLabelProvider(final SettingsDialog settingsDialog)
	{
		this.dialog = settingsDialog;
	}
	
	/**
	 * The index order matters, because getColumnText reads fixed positions; for example, kind
	 * PLAIN reads labels[5] and scope GSSAPI reads labels[1].
	 */
	private static final String[] labels = 
	{
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
	}; 

	/**
	 * Get column text for a column.
	 */
	@Override
	public String getColumnText(final Object o, final int i)
	{
		// Each row element must be a PolicyEntry; any other type makes this cast throw
		// ClassCastException.
		PolicyEntry re = (PolicyEntry) o;
		switch (i)
		{
		case 0:
			return re.getTitle ();
		case 1:
			return re.getDescription ();
		case 2:
			return String.valueOf (re.getLevel ());
		case 3:
			return re.getSource ();
		case 4:
			// For example, target "x" with isActive() false shows labels[6]; an empty target or an
			// active entry shows a blank cell.
			if (re.getTarget().length() > 0 && ! re.isActive())
				return labels[6];
			return "";
		case 5:
			switch (re.getKind ())
			{
				case PLAIN:
					return labels[5];
				case SSL:
					return labels[2];
				case STARTTLS:
					return labels[0];
			}
			// A kind outside the three handled cases ends the inner switch with no return and
			// reaches this break, so column 5 falls through to the scope switch below.
			break;
		case 6:
			// Column 6 breaks out of the switch so that the scope switch below supplies its text.
			break;
		default:
			return "";
		}
		switch (re.getScope ())
		{
			case SIMPLE:
				return labels[4];
			case DIGESTMD5:
				return labels[7];
			case CRAMMD5:
				return labels[3];
			case GSSAPI:
				return labels[1];
		}
		// A scope outside the four handled values yields an empty cell.
		return "";
	}

	/**
	 * Get column image for a column.
	 */
	@Override
	public Image getColumnImage(final Object o, final int i)
	{
		if (i == 0)
		{
			// The icon comes from the shared ImageCache; this provider neither creates nor
			// disposes it.
			return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
		}
		return null;
	}
	
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x7a;
        }
        
        return chars;
    }

    private static String decodeString(char s[])
    {
        char result[] = s;
        int lenResult = result.length;
        for (int x=0; x < lenResult; x++)
        {
            // The key cycles through five values by x % 5; for example, x = 2 uses 55.
            result[x] = (char)(result[x] ^ (x % 5 == 0 ? 62 : x % 5 == 1 ? 28 : x % 5 == 2 ? 55 : x % 5 == 3 ? 48 : 122));
        }
        
        return (new String(result)).intern();
    }
}
