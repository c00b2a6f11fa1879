package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog for comparing reports.
 */
public class CompareReportDialog extends ImageMessageDialog
{
	/** The messages. */
	private static final String[] MESSAGES =
	{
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

	/** The logger instance. */
	private static Logger LOGGER = LoggerFactory.getLogger(CompareReportDialog.class.getName());

	/** The name text. */
	private Text nameText ;

	/** The description text. */
	private Text descriptionText ;

	/** The path text. */
	private Text pathText ;

	/** The filter text. */
	private Text filterText ;

	/** The second option toggle. */
	private Button secondOptionButton ;

	/** The first option toggle. */
	private Button firstOptionButton ;

	/** The third option toggle. */
	private Button thirdOptionButton ;

	/** The fourth option toggle. */
	private Button fourthOptionButton ;

	/** The filter toggle. */
	private Button filterEnabledButton ;

	/** The report to compare. */
	private Report report ;

	/** The default name to be used by the dialog. */
	private String name ;

	/** The default description to be used by the dialog. */
	private String description ;

	/** The default path to be used by the dialog. */
	private String path ;

	/** The default filter to be used by the dialog. */
	private String filter ;

	/** The report kind */
	private String reportKind ;

	/**
	 * Instantiates a new compare dialog.
	 *
	 * @param shell the shell
	 * @param name the report name
	 * @param description the report description
	 * @param path the report path
	 * @param filter the filter
	 * @param report the report to compare
	 */
	public CompareReportDialog(Shell shell, String name, String description, String path, String filter, Report report)
	{
		super(shell) ;

		this.name = name ;
		this.description = description ;
		this.path = path ;
		this.filter = filter ;

		this.report = report ;

		if (report != null)
		{
			if (report.isAlternateKind()) reportKind = MESSAGES[22] ;
			else reportKind = MESSAGES[23] ;
		}
		else
		{
			reportKind = MESSAGES[24] ;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell) ;
    	newShell.setImage(ImageCache.getInstance().getImage(ImageKey.COMPARE_REPORT_16X16)) ;
    	newShell.setSize(800, 400) ;
    	newShell.setText(new StringBuilder(MESSAGES[7]).append(reportKind.toLowerCase()).toString()) ;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		/* header area */
		Composite container = (Composite) super.createHeader(parent,
			new StringBuilder(MESSAGES[16]).append(reportKind.toLowerCase()).append(MESSAGES[20]).toString(),
			ImageCache.getInstance().getImage(ImageKey.COMPARE_REPORT_48X48)) ;

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT) ;

		GridLayout gridLayout = new GridLayout(2, false) ;
		gridLayout.marginTop = 10 ;
		gridLayout.marginLeft = 7 ;
		gridLayout.marginRight = 7 ;
		gridLayout.horizontalSpacing = 20 ;
		container.setLayout(gridLayout) ;

		Label l = new Label(container, SWT.WRAP) ;
		l.setText(MESSAGES[10]) ;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL) ;
		gd.horizontalSpan = 2 ;
		gd.heightHint = 40 ;
		l.setLayoutData(gd) ;

		new Label(container, SWT.NULL).setText(new StringBuilder(MESSAGES[12]).append(reportKind.toLowerCase()).append(MESSAGES[18]).toString()) ;
		nameText = new Text(container, SWT.BORDER) ;
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)) ;
		nameText.setText(name) ;

		new Label(container, SWT.NULL).setText(new StringBuilder(MESSAGES[19]).append(reportKind.toLowerCase()).append(MESSAGES[8]).toString()) ;
		descriptionText = new Text(container, SWT.BORDER) ;
		descriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)) ;
		descriptionText.setText(description) ;

		new Label(container, SWT.NULL).setText(MESSAGES[13]) ;
		pathText = new Text(container, SWT.BORDER) ;
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)) ;
		pathText.setText(path) ;

		new Label(container, SWT.NULL).setText(MESSAGES[9]) ;
		firstOptionButton = new Button(container, SWT.CHECK) ;
		firstOptionButton.setLayoutData(new GridData()) ;
		firstOptionButton.setSelection(true) ;

		new Label(container, SWT.NULL).setText(MESSAGES[17]) ;
		secondOptionButton = new Button(container, SWT.CHECK) ;
		secondOptionButton.setLayoutData(new GridData()) ;
		secondOptionButton.setSelection(true) ;

		new Label(container, SWT.NULL).setText(MESSAGES[15]) ;
		thirdOptionButton = new Button(container, SWT.CHECK) ;
		thirdOptionButton.setLayoutData(new GridData()) ;
		thirdOptionButton.setSelection(true) ;

		new Label(container, SWT.NULL).setText(MESSAGES[14]) ;
		fourthOptionButton = new Button(container, SWT.CHECK) ;
		fourthOptionButton.setLayoutData(new GridData()) ;
		fourthOptionButton.setSelection(true) ;

		new Label(container, SWT.NULL).setText(MESSAGES[21]) ;
		Composite filterComposite = new Composite(container, SWT.NULL) ;

		// for checkbox and text fields to be on the same row...
		gridLayout = new GridLayout(2, false) ;
		gridLayout.marginLeft = -5 ;
		filterComposite.setLayout(gridLayout) ;
		filterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)) ;

		filterEnabledButton = new Button(filterComposite, SWT.CHECK) ;
		GridData g = new GridData() ;
		filterEnabledButton.setLayoutData(g) ;
		filterEnabledButton.setSelection(filter != null && !filter.isEmpty()) ;

		filterText = new Text(filterComposite, SWT.BORDER) ;
		g = new GridData() ;
		g.widthHint = 200 ;
		filterText.setLayoutData(g) ;
		if (filter != null) filterText.setText(filter) ;
		filterText.setMessage(MESSAGES[11]) ;

		return container ;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create standard button bar
		createButton(parent, IDialogConstants.OK_ID, MESSAGES[0], true) ;
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false) ;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID)
		{
			// name verification...
			if (nameText.getText().length() == 0)
	    	{
	    		MessageDialog.openError(null, MESSAGES[6], MESSAGES[3]) ;
		    	return ;
	    	}

			// description verification...
			else if (descriptionText.getText().length() == 0)
	    	{
	    		MessageDialog.openError(null, MESSAGES[4], MESSAGES[2]) ;
		    	return ;
	    	}

			// path verification...
			else if (pathText.getText().length() == 0)
	    	{
	    		MessageDialog.openError(null, MESSAGES[1], MESSAGES[5]) ;
		    	return ;
	    	}

			ReportComparator.compare(nameText.getText(), descriptionText.getText(), pathText.getText(), report,
				firstOptionButton.getSelection(), secondOptionButton.getSelection(), thirdOptionButton.getSelection(),
				fourthOptionButton.getSelection(), (filterEnabledButton.getSelection() && !filterText.getText().isEmpty()) ? filterText.getText() : null, null) ;
		}

		super.buttonPressed(buttonId) ;
	}

	/**
	 * Converts the string to a character array.
	 *
	 * @param stringValue the string value
	 * @return the character array
	 */
	private static char[] toKeyChars(final String stringValue)
	{
		final char[] stringAsArray = stringValue.toCharArray() ;
		final int stringLength = stringAsArray.length ;
		if (stringLength == 1)
		{
			/* short values get an extra key applied to their first character */
			stringAsArray[0] ^= '{' ;
		}
		return stringAsArray ;
	}

	/**
	 * Decode a string from a character array.
	 *
	 * @param arrayToDecode the array to decode
	 * @return the string internalized
	 */
	private static String decodeString(final char[] arrayToDecode)
	{
		final int arrayLength = arrayToDecode.length ;
		for (int _i = 0 ; _i < arrayLength ; _i++)
		{
			char keyValue = 0 ;
			switch (_i % 5)
			{
				case 0:
					keyValue = ';' ;
					break ;
				case 1:
					keyValue = 'V' ;
					break ;
				case 2:
					keyValue = 'r' ;
					break ;
				case 3:
					keyValue = '$' ;
					break ;
				default:
					keyValue = '{' ;
			}

			final char arrayValue = arrayToDecode[_i] ;
			final char shiftedChar = (char)(arrayValue ^ keyValue) ;
			arrayToDecode[_i] = shiftedChar ;
		}
		return new String(arrayToDecode).intern() ;
	}
}
