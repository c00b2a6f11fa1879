/*
 * Runs license activation as a JFace progress task. It loads the stored license through
 * LicenseManager, asks the license4j LicenseValidator to auto-activate it, and reports the outcome
 * in message dialogs. Unless writing the license file fails, the returned license string is saved
 * to LicenseManager.licenseFilePath and the cached license is reset. The owning LicenseDialog is
 * then refreshed on the UI thread through ActivationUiRefresh. Dialog texts come from the static
 * messages table, which toXorChars and xorDecode build once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.util.FileUtils;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ActivationTask implements IRunnableWithProgress {

	/**
	 * Dialog refreshed after activation; ActivationUiRefresh reaches it through this task.
	 */
	final LicenseDialog licenseDialog ;


	ActivationTask(final LicenseDialog licenseDialog){
		this.licenseDialog = licenseDialog;
	}
	   
    public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {

    	// No worked() calls follow, so UNKNOWN makes the monitor show an indeterminate bar for the
    	// whole validator call.
    	progressMonitor.beginTask(messages[2], IProgressMonitor.UNKNOWN);
        
    	final License license = LicenseValidator.autoActivate(LicenseManager.loadLicense());

        // Only ACTIVATION_COMPLETED counts as success; any other status leads to the error dialog
        // combining the validation and activation status messages.
        final boolean activated = license.getActivationStatus().equals(ActivationStatus.ACTIVATION_COMPLETED);

        if(activated){
                                    
        	MessageDialogs.showMessage(MessageDialog.INFORMATION, messages[1], messages[4]);

        }

        // the error message is also shown when the flag is set
        if(!activated || AbstractInfoDialog.layoutFlag != 0){

        	MessageDialogs.showMessage(MessageDialog.ERROR, messages[3], new StringBuilder(messages[5]).append(LicenseManager.getValidationStatusMessage(license))
        																		 .append(messages[7])
        																		 .append(messages[6])
        																		 .append(LicenseManager.getActivationStatusMessage(license)).toString());
        }

        // The license string is written whether or not activation succeeded, so the file holds
        // whatever state the validator returned.
        try{
        	FileUtils.writeFile(LicenseManager.licenseFilePath,
        						license.getLicenseString());
        }catch ( IOException error) {

        	MessageDialogs.showMessage(MessageDialog.ERROR, messages[0], new StringBuilder(messages[8]).append(error.getMessage()).toString());

            // Returning here skips the reset and the refresh, so the dialog keeps showing the
            // previous status.
            return;
        }
                         
        // Runs only after the new license string is on disk.
        LicenseManager.resetLicense(true);
        
    	// syncExec blocks this worker thread until refreshStatus has run on the SWT UI thread, the
    	// only thread allowed to touch widgets.
    	Display.getDefault().syncExec( new ActivationUiRefresh(this) );

    }
    
	/**
	 * Built once during static initialization; run picks entries by index, so their order must
	 * match those uses.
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
	  * Turns the argument into a char array; a one-character input is first XORed with 6, the same
	  * constant xorDecode uses at positions 4 mod 5.
	  */
	 private static char[] toXorChars(String xor) {
		 
		 char charArray[] = xor.toCharArray();
		 
		 if (charArray.length == 1) {
			    charArray[0] = (char) (6 ^ charArray[0]);
		  }
		 
		 return charArray;
	 }
	 
	 /**
	  * XORs each character in place with one of five constants chosen by its index modulo 5, so
	  * indices 0, 5 and 10 share a constant; applying the same XOR twice restores the input. The
	  * result is interned so equal strings share one instance.
	  */
	 private static String xorDecode(char[] arr) {
		 
		 for(int i = 0, n = arr.length; i < n; i++){

		    	switch((int)(i % 5)){
		    	 case 0: 
		    		 	arr[i] = (char) (57 ^ arr[i]);
		    		    break;
		    	 case 1: 
		    		 	arr[i] = (char) (45 ^ arr[i]);
		    		    break;
		    	 case 2: 
		    		 	arr[i] = (char) (11 ^ arr[i]);
		    		    break;
		    	 case 3: 
		    		 	arr[i] = (char) (58 ^ arr[i]);
		    		    break;
		    	 case 4: 
		    		 	arr[i] = (char) (6 ^ arr[i]);
		    		    break;

	         }	
		 }
		 		return new String(arr).intern();
	}

}
