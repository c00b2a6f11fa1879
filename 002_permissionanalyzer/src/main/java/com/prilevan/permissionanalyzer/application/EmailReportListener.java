package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.EmailSender;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener which asks for an input value and sends an e-mail using the settings dialog's values.
 */
class EmailReportListener extends SelectionAdapter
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
	} ;
	
	/**
	 * Instantiates a new listener for the specified owner.
	 *
	 * @param owner the owner of this listener
	 */
	EmailReportListener(final SettingsDialog owner)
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
		InputDialog emailInput = new InputDialog(null, LABELS[0], LABELS[5], "", null) ;
		if (emailInput.open() == IDialogConstants.OK_ID)
		{
			if (emailInput.getValue().length() > 0)
			{
				ApplicationUtil.setWaitCursor() ;
				try
				{
					final String commonValue = LABELS[9] ;
					EmailSender.send(
						owner.serverHostText.getText(),
						Integer.parseInt(owner.versionCombo.getText()),
						owner.serverUrlText.getText(),
						owner.serverPasswordText.getText(),
						(owner.logLevelCombo.getSelectionIndex() == 1),
						(owner.logLevelCombo.getSelectionIndex() == 2),
						owner.serverPathText.getText(),
						LABELS[7],
						commonValue,
						commonValue,
						emailInput.getValue(),
						null,
						true) ;
				}
				catch (NumberFormatException nfe)
				{
					MessageDialog.openError(null, LABELS[1], LABELS[8]) ;
					return ;
				}
				catch (EmailException ee)
				{
					SettingsDialog.logger.error(LABELS[10], ee) ;
					MessageDialog.openError(null, LABELS[3], new StringBuilder(LABELS[4]).append(GUILogHandler.rootCauseMessage(ee)).toString()) ;
					return ;
				}
				finally
				{
					ApplicationUtil.setArrowCursor() ;
				}
				
				MessageDialog.openInformation(null, LABELS[6], LABELS[2]) ;
			}
		}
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
					keyValue = 'p' ;
					break ;
				case 1:
					keyValue = '#' ;
					break ;
				case 2:
					keyValue = '`' ;
					break ;
				case 3:
					keyValue = '\u000f' ;
					break ;
				default:
					keyValue = '}' ;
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
			k[0] ^= '}' ;
		}
		return k ;
	}
}
