package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener for the level combo, which sets the prefix and suffix texts related to the selected entry.
 * Also clears and disables the file and certificate fields if the first entry is selected.
 */
class ComparisonModeListener extends SelectionAdapter
{
	/** The original listener owner. */
	final SettingsDialog owner ;
	
	/** The labels. */
	private static final String[] LABELS =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	} ;
	
	/**
	 * Instantiates a new listener for the specified owner.
	 *
	 * @param owner the owner of this listener
	 */
	ComparisonModeListener(final SettingsDialog owner)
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
		final boolean controlFlag = ImageMessageDialog.controlFlag ;
		switch (owner.levelCombo.getSelectionIndex())
		{
			case 0:
				owner.prefixText.setText(LABELS[2]) ;
				owner.suffixText.setText(LABELS[6]) ;
				if (!controlFlag) break ;

			case 1:
				owner.prefixText.setText(LABELS[12]) ;
				owner.suffixText.setText(LABELS[7]) ;
				if (!controlFlag) break ;

			case 2:
				owner.prefixText.setText(LABELS[0]) ;
				owner.suffixText.setText(LABELS[4]) ;
				if (!controlFlag) break ;
				
			case 3:
				owner.prefixText.setText(LABELS[13]) ;
				owner.suffixText.setText(LABELS[1]) ;
				if (!controlFlag) break ;
				
			case 4:
				owner.prefixText.setText(LABELS[8]) ;
				owner.suffixText.setText(LABELS[3]) ;
				if (!controlFlag) break ;
				
			case 5:
				owner.prefixText.setText(LABELS[5]) ;
				owner.suffixText.setText(LABELS[9]) ;
				if (!controlFlag) break ;
				
			case 6:
				owner.prefixText.setText(LABELS[10]) ;
				owner.suffixText.setText(LABELS[11]) ;
				if (!controlFlag) break ;
				
			case 7:
				owner.prefixText.setText(LABELS[14]) ;
				owner.suffixText.setText("") ;
				break ;
		}
		
		if (owner.levelCombo.getSelectionIndex() == 0)
		{
			owner.fileText.setText("") ;
			owner.certText.setText("") ;
			owner.fileText.setEnabled(false) ;
			owner.certText.setEnabled(false) ;
			if (!controlFlag) return ;
		}
		owner.fileText.setEnabled(true) ;
		owner.certText.setEnabled(true) ;
	}
	
	/**
	 * Decode a string from a character array.
	 *
	 * @param arrayToDecode the array to decode
	 * @return the string internalized
	 */
	private static String decodeString(char[] arrayToDecode)
	{
		for (int _i = 0 ; _i < arrayToDecode.length ; _i++)
		{
			char keyValue = 0 ;
			switch (_i % 5)
			{
				case 0:
					keyValue = 'V' ;
					break ;
				case 1:
					keyValue = 'a' ;
					break ;
				case 2:
					keyValue = '\u0012' ;
					break ;
				case 3:
					keyValue = 'i' ;
					break ;
				default:
					keyValue = 'T' ;
			}
			arrayToDecode[_i] ^= keyValue ;
		}
		return new String(arrayToDecode).intern() ;
	}

	/**
	 * Converts the string to a character array.
	 *
	 * @param s
	 *            the value
	 * @return the string as a character array
	 */
	private static char[] decodeChars(String s)
	{
		final char[] k = s.toCharArray() ;
		final int len = k.length ;
		if (len == 1)
		{
			k[0] ^= 'T' ;
		}
		return k ;
	}
}
