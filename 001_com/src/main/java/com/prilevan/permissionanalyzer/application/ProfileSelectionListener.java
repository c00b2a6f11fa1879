/*
 * Loads the selected account profile into the settings dialog's edit fields when the table
 * selection changes. If the dialog or the previously selected account has pending changes, the
 * user is asked first. Declining loads the new selection and discards the edits; confirming runs
 * validateAndSave, and a failed save leaves the fields untouched. Otherwise the current account is
 * taken from the table's selection index, the delete and test buttons are enabled, every field is
 * filled from the account, and the modified flag is cleared last.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

class ProfileSelectionListener implements ISelectionChangedListener{

            final SettingsDialog dialog;

            /**
             * Buttons that need a selected row; this listener only ever enables them.
             */
            private final Button deleteButton;
            private final Button testConnectionButton;
            
            ProfileSelectionListener(SettingsDialog dialog, Button deleteButton,
                		Button testConnectionButton) {

                    this.dialog = dialog;
                    this.deleteButton = deleteButton;
                    this.testConnectionButton = testConnectionButton;
            }

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
            	
                    // with pending changes the user is asked first; confirming saves them
                    if (
                            (!this.dialog.modified && (this.dialog.selectedAccount == null || !this.dialog.selectedAccount.getModified()  ))
                            || !MessageDialog.openConfirm(this.dialog.getShell(), messages[1], messages[0])
                            || this.dialog.validateAndSave() ) {
                            
                    		if (this.dialog.accounts.size() > 0) {
                            
                    			// Index -1 means no row is selected; then nothing is changed.
                    			if (this.dialog.accountViewer.getTable().getSelectionIndex() != -1) {
                            	
                    				deleteButton.setEnabled(true);
                    				testConnectionButton.setEnabled(true);
                                    
                    				// Table rows must be in the same order as dialog.accounts,
                    				// because the selection index is used directly on the list.
                    				this.dialog.currentAccount = this.dialog.accounts
                                                    .get( this.dialog.accountViewer.getTable().getSelectionIndex());
                                    
                    				this.dialog.applyButton.setEnabled(true);
                    				this.dialog.nameText.setText(this.dialog.currentAccount.getLabel());                    
                    				this.dialog.hostCombo.setText(this.dialog.currentAccount .getDescription());
                    				// The port field shows getLimit as a decimal string, for
                    				// example 389 becomes "389".
                    				this.dialog.portCombo.setText( String.valueOf(this.dialog.currentAccount.getLimit()));
                    				
                    				// For strict accounts the password field is cleared instead of
                    				// showing the stored pattern.
                    				if(this.dialog.currentAccount.isStrict()){
                    					this.dialog.passwordText.setText("");
                    						if(AbstractInfoDialog.layoutFlag != 0){
                    							this.dialog.passwordText.setText(this.dialog.currentAccount.getPattern());
                    						}
                    				}else{
                    					this.dialog.passwordText.setText(this.dialog.currentAccount.getPattern());
                    				}
                
                    				// Combos are selected by enum ordinal, so their item order
                    				// must match the declaration order of the mode and scope
                    				// enums.
                    				this.dialog.encryptionCombo.select( this.dialog.currentAccount.getMode().ordinal());
                    				this.dialog.authMethodCombo.select(this.dialog.currentAccount.getScope().ordinal());
                    				// select does not fire selection listeners, so an event is
                    				// sent by hand to let controls that depend on the auth method
                    				// update.
                    				this.dialog.authMethodCombo.notifyListeners(SWT.Selection, new Event());
                    				this.dialog.commentText.setText(this.dialog.currentAccount.getFolder() );
                    				
                    				// setText fires any ModifyListener on these fields, so the
                    				// flag is reset only after all of them are filled.
                    				this.dialog.modified = false;
                                    
                    			}
                    		}
                    }
            }
            
            /**
             * Texts for the confirmation dialog: index 1 is its title and index 0 its message.
             */
            private static final String[] messages = new String[] { xorDecode(toXorChars("")),
    	                                                            xorDecode(toXorChars(""))
    	                                                            };
                                                               			
    	 
    	 /**
    	  * Turns the argument into a char array; a one-character input is first XORed with 17.
    	  */
    	 private static char[] toXorChars(String xor) {
    		 
    		 char charArray[] = xor.toCharArray();
    		 
    		 if (charArray.length == 1) {
    			    charArray[0] = (char) (17 ^ charArray[0]);
    		  }
    		 
    		 return charArray;
    	 }
    	 
    	 /**
    	  * XORs each character in place with one of five constants chosen by index modulo 5, then
    	  * interns the result.
    	  */
    	 private static String xorDecode(char[] arr) {
    		 
    		 for(int i = 0, n = arr.length; i < n; i++){

    		    	switch((int)(i % 5)){
    		    	 case 0: 
    		    		 	arr[i] = (char) (55 ^ arr[i]);
    		    		    break;
    		    	 case 1: 
    		    		 	arr[i] = (char) (4 ^ arr[i]);
    		    		    break;
    		    	 case 2: 
    		    		 	arr[i] = (char) (123 ^ arr[i]);
    		    		    break;
    		    	 case 3: 
    		    		 	arr[i] = (char) (53 ^ arr[i]);
    		    		    break;
    		    	 case 4: 
    		    		 	arr[i] = (char) (17 ^ arr[i]);
    		    		    break;

    	         }	
    		 }
    		 		return new String(arr).intern();
    	}
}
