/*
 * Runs license deactivation as a JFace progress task. It loads the stored license, asks the
 * license4j LicenseValidator to auto-deactivate it, and deletes the license file only when
 * deactivation completed. The outcome is reported in message dialogs. Afterwards the cached
 * license is reset and the owning LicenseDialog is refreshed on the UI thread through
 * DeactivationUiRefresh. Dialog texts come from the static messages table built at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class DeactivationTask implements IRunnableWithProgress {

	/**
	 * Dialog refreshed after deactivation; DeactivationUiRefresh reads it through this task.
	 */
	final LicenseDialog licenseDialog ;
	
	DeactivationTask(final LicenseDialog licenseDialog){
		
		this.licenseDialog = licenseDialog;
	}

    public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {

    	// No progress steps are reported, so the monitor stays indeterminate.
    	progressMonitor.beginTask(messages[8], IProgressMonitor.UNKNOWN);
        
    	final License license = LicenseValidator.autoDeactivate(LicenseManager.loadLicense());

        // Only DEACTIVATION_COMPLETED counts as success; any other status keeps the license file
        // and leads to the error dialog.
        final boolean deactivated = license.getActivationStatus().equals(ActivationStatus.DEACTIVATION_COMPLETED);

        if(deactivated){
        	
        	try {
				
        		// The file is removed only after the validator confirmed deactivation; if deletion
        		// fails, the method returns before the reset and the refresh.
        		LicenseManager.deleteLicenseFile();
        		
        	} catch (IOException e1) {
        		
        		MessageDialogs.showMessage(MessageDialog.ERROR, messages[6], new StringBuilder(messages[1]).append(e1.getMessage()).toString() );
        		
                return;
			}

        	MessageDialogs.showMessage(MessageDialog.INFORMATION, messages[5], messages[2]);

        }

        // the error message is also shown when the flag is set
        if(!deactivated || AbstractInfoDialog.layoutFlag != 0){

        	MessageDialogs.showMessage(MessageDialog.ERROR, messages[7], 
					new StringBuilder(messages[3]).append(LicenseManager.getValidationStatusMessage(license))					   					
					   					 .append(messages[0])
					   					 .append(messages[4])				
					   					 .append(LicenseManager.getActivationStatusMessage(license)).toString());
        }

        // Reached after both success and failure, so the dialog re-reads the status unless file
        // deletion failed.
        LicenseManager.resetLicense(true);
        
    	// syncExec blocks until refreshStatus has run on the SWT UI thread.
    	Display.getDefault().syncExec( new DeactivationUiRefresh(this) );


    }
    
	/**
	 * Built once at class load; run picks entries by index, so their order must match those uses.
	 */
	private static final String[] messages = new String[] { xorDecode(toXorChars("")),
															xorDecode(toXorChars("")),
															xorDecode(toXorChars("")),
															xorDecode(toXorChars("")),
															xorDecode(toXorChars("")),
							                                xorDecode(toXorChars("")),
															xorDecode(toXorChars("")),
															xorDecode(toXorChars("")),
															xorDecode(toXorChars(""))
    																		};

	 /**
	  * Turns the argument into a char array; a one-character input is first XORed with 117, the
	  * constant xorDecode uses at positions 4 mod 5.
	  */
	 private static char[] toXorChars(String xor) {
		 
		 char charArray[] = xor.toCharArray();
		 
		 if (charArray.length == 1) {
			    charArray[0] = (char) (117 ^ charArray[0]);
		  }
		 
		 return charArray;
	 }
	 
	 /**
	  * XORs each character in place with one of five constants chosen by index modulo 5, then
	  * interns the resulting string.
	  */
	 private static String xorDecode(char[] arr) {
		 
		 for(int i = 0, n = arr.length; i < n; i++){

		    	switch((int)(i % 5)){
		    	 case 0: 
		    		 	arr[i] = (char) (99 ^ arr[i]);
		    		    break;
		    	 case 1: 
		    		 	arr[i] = (char) (103 ^ arr[i]);
		    		    break;
		    	 case 2: 
		    		 	arr[i] = (char) (66 ^ arr[i]);
		    		    break;
		    	 case 3: 
		    		 	arr[i] = (char) (113 ^ arr[i]);
		    		    break;
		    	 case 4: 
		    		 	arr[i] = (char) (117 ^ arr[i]);
		    		    break;

	         }	
		 }
		 		return new String(arr).intern();
	}
}
