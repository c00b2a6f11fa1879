/*
 * Shows a resizable form with sender and recipient fields, a message box and a log-attachment
 * checkbox, and sends the mail through EmailSender when OK is pressed. createDialogArea creates
 * the widgets that buttonPressed later reads, so it must run first. On success an information
 * dialog appears and the dialog closes. On an EmailException the error is logged and shown with
 * its root cause, plus the log file path when it can be found, and the dialog stays open for
 * another attempt. All visible text comes from the static labels table filled by the static
 * initializer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenLogFileHandler;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.SettingEntry;
import com.prilevan.permissionanalyzer.application.util.EmailSender;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.Dialog;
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

public class SendEmailDialog extends HeaderDialogBase {
	
	private static Logger logger = LoggerFactory.getLogger(SendEmailDialog.class.getName());
	
	private Text fromText;
	private Text toText;
	private Text messageText;
	private Button attachLogCheckbox;

	public SendEmailDialog(Shell parentShell) {
		
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		// Sets the title and a 1200 by 800 starting size; isResizable below lets the user change
		// the size afterwards.
		newShell.setText(labels[8]);
		newShell.setSize(1200, 800);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
	}
	
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createHeader(parent, labels[0], ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));
		
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Attaches table entry 1 to the parent composite under the key in entry 6, so getData with
		// that key returns it.
		parent.setData(labels[6], labels[1]);

	    // In this two-column grid the fromText and toText rows pair a caption with a field, while
	    // the message caption, the message box and the checkbox each span both columns.
	    final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		composite.setLayout(gridLayout);
		
		new Label(composite, SWT.NONE).setText(labels[3]);
		fromText = new Text(composite, SWT.BORDER);
	    GridData rowData = new GridData(GridData.FILL_HORIZONTAL);
	    fromText.setLayoutData(rowData);
	    
	    new Label(composite, SWT.NONE).setText(labels[4]);
		toText = new Text(composite, SWT.BORDER);
	    rowData = new GridData(GridData.FILL_HORIZONTAL);
		toText.setLayoutData(rowData);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(labels[5]);
	    rowData = new GridData(GridData.FILL_HORIZONTAL);
	    rowData.horizontalSpan = 2;
	    label.setLayoutData(rowData);
	    // FILL_BOTH gives the message box all spare width and height, so it grows when the dialog
	    // is resized; it starts with table entry 7.
	    messageText = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	    messageText.setText(labels[7]);
	    rowData = new GridData(GridData.FILL_BOTH);
	    rowData.horizontalSpan = 2;
	    messageText.setLayoutData(rowData);
	    
	    attachLogCheckbox = new Button(composite, SWT.CHECK);
	    attachLogCheckbox.setText(labels[2]);
	    // Starts ticked, so by default the log file is attached.
	    attachLogCheckbox.setSelection(true);
	    rowData = new GridData(GridData.FILL_HORIZONTAL);
	    rowData.horizontalSpan = 2;
	    attachLogCheckbox.setLayoutData(rowData);
	    
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {	
		
		// Dialog.OK is 0, the same value as IDialogConstants.OK_ID; any other button skips sending
		// and goes straight to close().
		if(buttonId == Dialog.OK){
			
			SettingEntry emailContent = null;

			// The attachment descriptor is built only when the box is ticked; otherwise null
			// reaches EmailSender. The absolute log path goes in the label, while the key and
			// value come from entries 12 and 17.
			if(attachLogCheckbox.getSelection()){
				
				emailContent = new SettingEntry();
				emailContent.setKey(SendEmailDialog.labels[12]);
				emailContent.setValue(SendEmailDialog.labels[17]);

				emailContent.setLabel(OpenLogFileHandler.findLogFile().getAbsolutePath());
			}
			
			try{
				// The finally block restores the arrow cursor after success or failure, including
				// the early return below.
				ApplicationUtil.setWaitCursor();
				EmailSender.send(toText.getText(), messageText.getText(), fromText.getText(), SendEmailDialog.labels[14], emailContent);
				MessageDialog.openInformation(getShell(), SendEmailDialog.labels[9], SendEmailDialog.labels[18]);
			}catch(EmailException e){
				logger.error(SendEmailDialog.labels[16], e);
				String log = "";
				// The log path lookup is best effort: any exception leaves log empty, so the error
				// text simply ends after entry 15.
				try{
					log = OpenLogFileHandler.findLogFile().getAbsolutePath();
					log = SendEmailDialog.labels[13]+log;
				}catch(Exception ex){}
				MessageDialog.openError(getShell(), SendEmailDialog.labels[10], SendEmailDialog.labels[11]+GUILogHandler.rootCauseMessage(e)+SendEmailDialog.labels[15]+log);
				// Returning here skips close(), so the dialog and the typed message stay in place
				// for a retry.
				return;
			}finally{
				ApplicationUtil.setArrowCursor();
			}
		}
		
		// Reached after a successful send or for any button other than OK.
		close();
	}
	
	/**
	 * Filled once by the static initializer; the methods above index it by fixed position up to
	 * 18, so the entry order must be kept.
	 */
	private static final String labels[];
	
	
			
	/**
	 * Leaves multi-character input unchanged and XORs a lone character with 64 before
	 * decryptString applies its key.
	 */
	private static char[] toXorChars(String s) {
        char[] sc;
        if ((sc = s.toCharArray()).length == 1)
          sc[0] ^= 64;
        return sc;
    }

    // Decodes an obfuscated string in place by XOR with a repeating five-value key
    private static String decryptString(char[] array) {
        // Position modulo 5 picks the key; for example, index 6 takes the case-1 key. XOR with the
        // same sequence reverses itself.
        for (int i = 0, len = array.length; i < len; i++) {
            switch (i % 5) {
            case 0:
              array[i] ^= '_';
              break;
            case 1:
              array[i] ^= '6';
              break;
            case 2:
              array[i] ^= 29;
              break;
            case 3:
              array[i] ^= '-';
              break;
            default:
              array[i] ^= 64;
            }
        }
        // intern returns the pooled canonical instance, so equal entries share one object.
        return new String(array).intern();
    }
    
    static {
        // Entries are created in index order, each through toXorChars and then decryptString.
        labels = new String[] {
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
        		decryptString(toXorChars(""))        		
        		};
     }
}
