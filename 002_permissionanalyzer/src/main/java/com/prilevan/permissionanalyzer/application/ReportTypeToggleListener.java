package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener for the retry combo, which sets the combo's text according to the selected index.
 */
class ReportTypeToggleListener extends SelectionAdapter
{
	/** The original listener owner. */
	final SettingsDialog owner ;
	
	/** The messages. */
	private static final String[] LABELS =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	} ;
	
	/**
	 * Instantiates a new listener for the specified owner.
	 *
	 * @param owner the owner of this listener
	 */
	ReportTypeToggleListener(final SettingsDialog owner)
	{
		super() ;
		this.owner = owner ;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		final boolean controlFlag = RuntimeFlags.flag ;
		switch (owner.versionCombo.getSelectionIndex())
		{
			case 0:
				owner.versionCombo.setText(LABELS[1]) ;
				if (!controlFlag) break ;

			case 1:
				owner.versionCombo.setText(LABELS[0]) ;
				if (!controlFlag) break ;

			case 2:
				owner.versionCombo.setText(LABELS[2]) ;
				break ;
		}
	}
	
	/**
	 * Converts the string to a character array.
	 *
	 * @param stringValue the string value
	 * @return the character array
	 */
	private static char[] decodeChars(final String stringValue)
	{
		final char[] stringAsArray = stringValue.toCharArray() ;
		final int stringLength = stringAsArray.length ;
		if (stringLength == 1)
		{
			/* short values get an extra key applied to their first character */
			stringAsArray[0] ^= 8 ;
		}
		return stringAsArray ;
	}

	/**
	 * Decodes a string from a character array.
	 *
	 * @param arrayToDecode the array to decode
	 * @return the string internalized
	 */
	private static String decodeString(char[] arrayToDecode)
	{
		final int arrayLength = arrayToDecode.length ;
		for (int _i = 0 ; _i < arrayLength ; _i++)
		{
			char keyValue = 0 ;
			switch (_i % 5)
			{
				case 0:
					keyValue = 'E' ;
					break ;
				case 1:
					keyValue = ')' ;
					break ;
				case 2:
					keyValue = 'Y' ;
					break ;
				case 3:
					keyValue = 'f' ;
					break ;
				default:
					keyValue = '\b' ;
			}

			final char arrayValue = arrayToDecode[_i] ;
			final char shiftedChar = (char)(arrayValue ^ keyValue) ;
			arrayToDecode[_i] = shiftedChar ;
		}
		return new String(arrayToDecode).intern() ;
	}
}
