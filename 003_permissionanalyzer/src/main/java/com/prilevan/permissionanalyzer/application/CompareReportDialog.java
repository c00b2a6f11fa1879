/*
 * Collects a report name, path and version, four include options and an optional comment, and
 * passes them to ComparisonReportGenerator when OK is pressed. The constructor picks a label from
 * the report: one text for a comparison, another for a non-comparison, a third when there is no
 * report. That label is lowercased into the title, the header and the field captions.
 * createDialogArea builds the widgets and fills them from the constructor values, and
 * buttonPressed reads those widgets back, so createDialogArea must run first. All visible text
 * comes from the static strings table, which the static initializer fills before any instance
 * exists.
 */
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

public class CompareReportDialog extends HeaderDialogBase {
	
	private static Logger logger = LoggerFactory.getLogger(CompareReportDialog.class.getName());

	private Text nameText;
	private Text pathText;
	private Text versionText;
	private Text commentText;

	private Button includeSecondButton;
	private Button includeFirstButton;
	private Button includeThirdButton;
	private Button includeFourthButton;
	private Button includeCommentButton;
	
	/**
	 * Initial values from the constructor; the first three go straight into Text.setText, which in
	 * SWT rejects null, so they must be non-null.
	 */
	private String reportName;
	private String reportPath;
	private String reportVersion;
	private String comment;
	/**
	 * Set once in the constructor and lowercased wherever it is spliced into other text.
	 */
	private String reportLabel;
	/**
	 * Passed through unchanged to the generator; a null report selects the third label.
	 */
	private Report report;
	
	public CompareReportDialog(Shell parent, String reportName, String reportPath, String reportVersion, String comment, Report report){
		
		super(parent);
		
		this.reportName = reportName;
		this.reportPath = reportPath;
		this.reportVersion = reportVersion;
		this.comment = comment;
		this.report = report;
		
		if(this.report != null){
			this.reportLabel = report.isComparison() ? strings[0] : strings[1];
		}else{
			this.reportLabel = strings[2];
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
	
		super.configureShell(newShell);

		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.COMPARE_REPORT_16X16));
		newShell.setSize(800, 400);
		// The title is table entry 24 followed by the lowercased report label, which relies on the
		// constructor having set reportLabel before the shell is configured.
		newShell.setText(strings[24]+reportLabel.toLowerCase());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The header helper returns the composite that holds the form rows; its two-column grid
		// puts a caption on the left and a control on the right.
		Composite headerComposite = (Composite) super.createHeader(parent, strings[15]+reportLabel.toLowerCase()+strings[16], 
			ImageCache.getInstance().getImage(ImageKey.COMPARE_REPORT_48X48));
		
		// INHERIT_DEFAULT lets child widgets without their own background take the parent's
		// background.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
	    GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		gridLayout.horizontalSpacing = 20;
		headerComposite.setLayout(gridLayout);

		// The wrapped introductory label spans both columns and reserves 40 pixels of height, so
		// its text has room above the first field row.
		Label label = new Label(headerComposite, SWT.WRAP);
	    label.setText(strings[7]);
	    GridData rowData = new GridData(GridData.FILL_HORIZONTAL);
	    rowData.horizontalSpan = 2;	
	    rowData.heightHint = 40;
	    label.setLayoutData(rowData);

		// GridLayout fills cells in creation order, so each caption must be created just before
		// its control, or every later row shifts by one cell.
		label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[9]+reportLabel.toLowerCase()+strings[14]);
	    nameText = new Text(headerComposite, SWT.BORDER);
		rowData = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(rowData);
		nameText.setText(this.reportName);
		
		label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[4]+reportLabel.toLowerCase()+strings[5]);
	    pathText = new Text(headerComposite, SWT.BORDER);
		rowData = new GridData(GridData.FILL_HORIZONTAL);
		pathText.setLayoutData(rowData);
		pathText.setText(this.reportPath);

		label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[10]);
	    versionText = new Text(headerComposite, SWT.BORDER);
		rowData = new GridData(GridData.FILL_HORIZONTAL);
		versionText.setLayoutData(rowData);
		versionText.setText(this.reportVersion);

		label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[6]);
	    // All four include options start selected; the buttons are created first to fourth, but
	    // their captions use table entries 6, 13, 12 and 11.
	    includeFirstButton = new Button(headerComposite, SWT.CHECK);
	    includeFirstButton.setLayoutData(new GridData());
	    includeFirstButton.setSelection(true);
		
		label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[13]);
	    includeSecondButton = new Button(headerComposite, SWT.CHECK);
	    includeSecondButton.setLayoutData(new GridData());
	    includeSecondButton.setSelection(true);

	    label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[12]);
	    includeThirdButton = new Button(headerComposite, SWT.CHECK);
	    includeThirdButton.setLayoutData(new GridData());
	    includeThirdButton.setSelection(true);

	    label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[11]);
	    includeFourthButton = new Button(headerComposite, SWT.CHECK);
	    includeFourthButton.setLayoutData(new GridData());
	    includeFourthButton.setSelection(true);

	    label = new Label(headerComposite, SWT.NONE);
		label.setText(strings[17]);
		// The comment row nests its own two-column grid so the checkbox and the text field share
		// the right-hand cell; the negative left margin shifts the checkbox 5 pixels to the left.
		Composite commentPanel = new Composite(headerComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = -5;
		commentPanel.setLayout(gridLayout);
	    GridData rowData2 = new GridData(GridData.FILL_HORIZONTAL);
	    commentPanel.setLayoutData(rowData2);
	    
	    includeCommentButton = new Button(commentPanel, SWT.CHECK);
	    GridData rowData3 = new GridData();
	    includeCommentButton.setLayoutData(rowData3);
	    // Pre-ticked only when a non-empty comment was supplied; null or "" leaves it unticked.
	    includeCommentButton.setSelection(comment != null && !comment.isEmpty());
		commentText = new Text(commentPanel, SWT.BORDER);
	    GridData rowData4 = new GridData();
	    // Fixed 200-pixel width, because this cell uses plain GridData rather than
	    // FILL_HORIZONTAL.
	    rowData4.widthHint = 200;
	    commentText.setLayoutData(rowData4);
	    // Guarded because SWT setText rejects null; with no comment the field stays empty and
	    // shows the hint set below.
	    if(comment != null){
	    	commentText.setText(comment);
	    }
	    commentText.setMessage(strings[8]);
	    
		return headerComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK takes its text from the table and is the default button, so pressing Enter in a
		// single-line field triggers it.
		createButton(parent, IDialogConstants.OK_ID, strings[3], true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
			
		// Checks run name, then path, then version; the first empty field shows its error and
		// returns before super.buttonPressed, leaving the dialog open with its input intact. Only
		// length is tested, so a field holding just spaces passes.
		if(buttonId == IDialogConstants.OK_ID){
			
			if(nameText.getText().length() == 0){
				MessageDialog.openError(null, strings[23], strings[20]);
				return;
			}
			if(pathText.getText().length() == 0){
				MessageDialog.openError(null, strings[18], strings[19]);
				return;
			}
			if(versionText.getText().length() == 0){
				MessageDialog.openError(null, strings[21], strings[22]);
				return;
			}
				
			// The comment is sent only when its box is ticked and the field is non-empty; a ticked
			// box with an empty field still sends null. The last argument is always null from this
			// dialog.
			ComparisonReportGenerator.generate(nameText.getText(), pathText.getText(), versionText.getText(), report, 
				includeFirstButton.getSelection(), includeSecondButton.getSelection(), includeThirdButton.getSelection(), 
				includeFourthButton.getSelection(), includeCommentButton.getSelection() && !commentText.getText().isEmpty() ? commentText.getText() : null, null);
		}
		// Reached for OK after generation and for every other button; the JFace base routes OK and
		// Cancel to okPressed and cancelPressed, which close the dialog.
		super.buttonPressed(buttonId);	
	}
	
	/**
	 * Filled once by the static initializer, and the methods above index it by fixed position up
	 * to 24, so the entries must keep their order.
	 */
	private static final String[] strings;

	/**
	 * Multi-character input comes back unchanged; a lone character is XORed with 116 here and then
	 * XORed again by decryptString.
	 */
	private static char[] toXorChars(String s) {
	    char[] sc;
	    if ((sc = s.toCharArray()).length == 1)
	      sc[0] ^= 116;
	    return sc;
	}

	// Decodes an obfuscated string in place by XOR with a repeating five-value key
	private static String decryptString(char[] array) {
	    // The key is chosen by position modulo 5; for example, index 7 takes the case-2 key.
	    // Applying the same key sequence twice restores the input.
	    for (int i = 0, len = array.length; i < len; i++) {
	        switch (i % 5) {
	        case 0:
	          array[i] ^= 'p';
	          break;
	        case 1:
	          array[i] ^= '\b';
	          break;
	        case 2:
	          array[i] ^= '\022';
	          break;
	        case 3:
	          array[i] ^= ':';
	          break;
	        default:
	          array[i] ^= 't';
	        }
	    }
	    // intern returns the pooled canonical instance, so equal entries share one String object.
	    return new String(array).intern();
	}


	static {
	    // Entries are built in index order, each passed through toXorChars and then decryptString.
	    strings = new String[] { 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")),
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")), 
	    		decryptString(toXorChars("")) };
	 }
}
