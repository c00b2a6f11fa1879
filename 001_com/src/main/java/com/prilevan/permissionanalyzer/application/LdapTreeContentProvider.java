/*
 * Supplies LDAP containers lazily to a virtual JFace TreeViewer. The viewer's input is a list of
 * root containers. updateElement places the child at a requested index and marks it as expandable.
 * updateChildCount loads a container's children from the DirectoryService on demand and reports
 * how many there are. Containers link to each other through getParent and getChildren, and the
 * root list acts as the parent of top-level containers.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.AppFlags;
import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LdapTreeContentProvider implements ILazyTreeContentProvider {
	
	private TreeViewer treeViewer;
	
	/**
	 * Root containers set by inputChanged; also returned as the parent of top-level containers.
	 */
	private List<LdapContainer> ldapContainers;
	
	private DirectoryService permissionService;
	
	
	private static Logger log = LoggerFactory.getLogger(LdapTreeContentProvider.class.getName());

	public LdapTreeContentProvider(TreeViewer viewer, DirectoryService service) {
		this.treeViewer = viewer;
		this.permissionService = service;
	}

	@Override
	public void dispose() {
	
	}

	@Override
	public void inputChanged(Viewer arg0, Object arg1, Object newInput) {
		// Unchecked cast: the viewer input must be a List of LdapContainer, or later lookups fail
		// with ClassCastException.
		this.ldapContainers = (List<LdapContainer>) newInput;	
	}

	@Override
	public Object getParent(Object element) {
		LdapContainer container = (LdapContainer) element;
		
		if(container.getParent() != null){
			return container.getParent();
		}
		
		// Top-level containers have no parent, so the input list itself is returned, matching the
		// parent object the viewer uses for root rows.
		return ldapContainers;
	}

    /**
     * Update the given element.
     * 
     * @param parent
     *            the parent element
     * @param index
     *            the position of the element below its parent
     */
	@Override
	public void updateElement(Object parent, int index) {
		LdapContainer element;
		
		if(parent instanceof LdapContainer){
			element = ((LdapContainer) parent).getChildren().get(index);
			if(AppFlags.layoutFlag != 0){
				element = ((LdapContainer) parent).getChildren().get(index);
			}
		}else{
			// Any parent that is not a container is treated as the root input list.
			element = ldapContainers.get(index);
		}
		
		if (log.isTraceEnabled()) {
			
			log.trace(new StringBuilder(messages[1]).append(index).append(messages[0]).append(element).toString());
		}
		
		treeViewer.replace(parent, index, element);
		// Every element is marked expandable without a query, so expanding it calls
		// updateChildCount, which may then report zero.
		treeViewer.setHasChildren(element, true);

	}

    /**
     * Update childCount for a parent.
     * 
     * @param element
     *            the element to update the childCount for
     * @param currentChildCount
     *            the current childCount as known
     */
	@Override
   public void updateChildCount(final Object element, final int currentChildCount) {
	   
	   
	   int actual = 0 ;
	   
	   // set once the element has been counted, otherwise a warning is logged
	   boolean counted = false;
	   
	   if(element instanceof LdapContainer){
		   LdapContainer container = (LdapContainer) element;
		   
		   try {
			   ApplicationUtil.setWaitCursor();
			   // Each count request runs the search again and replaces the container's children,
			   // so the directory is queried each time the viewer asks.
			   container.setChildren(permissionService.searchContainers(container.getDn()));
			   
		   }catch (LDAPException error) {  
			   // On failure the error dialog opens without a parent shell and the children are
			   // left as they were, possibly null.
			   MessageDialog.openError(null, messages[6], new StringBuilder(messages[4])
					   								.append(container.getDn())
					   								.append(messages[3])
					   								.append(error.getMessage()).toString());
			   
			   log.error(new StringBuilder(messages[5]).append(container.getDn()).toString(), error);
			   							
		   }finally{
			   	// Restored in finally so a failed search does not leave the wait cursor showing.
			   	ApplicationUtil.setArrowCursor();
		   }
		   
		   // A null child list is counted as zero children.
		   if (container.getChildren() != null) {
			   
		       actual = container.getChildren().size();
		       
		   } 
		   
		   counted = AppFlags.layoutFlag == 0;
	   
	   }
	   
	   if(!counted && element == ldapContainers){
		   
		   // The root list is counted by its size without any directory call.
		   actual = ldapContainers.size(); 
		   
		   counted = AppFlags.layoutFlag == 0;
		   
	   }
	   
	   if(!counted){
		   // Elements matching neither case are reported with a count of zero.
		   log.warn( new StringBuilder(messages[7]).append(element.getClass()).toString());
	   }
	   
		if (log.isDebugEnabled()) {
			
			log.debug(new StringBuilder(messages[2]).append(actual).append(messages[8]).append(element.toString()).toString());
		}

	   treeViewer.setChildCount(element, actual);
   }	
	   
	   /**
	    * Log and dialog texts, built once at class load and used by index.
	    */
	   private static final String[] messages = new String[] {
		    	xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
		        xorDecode(toXorChars("")),
	    };
		 /**
		  * Turns the argument into a char array; a one-character input is first XORed with 42.
		  */
		 private static char[] toXorChars(String xor) {
			 
			 char charArray[] = xor.toCharArray();
			 
			 if (charArray.length == 1) {
				    charArray[0] = (char) (42 ^ charArray[0]);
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
			    		 	arr[i] = (char) (91 ^ arr[i]);
			    		    break;
			    	 case 1: 
			    		 	arr[i] = (char) (123 ^ arr[i]);
			    		    break;
			    	 case 2: 
			    		 	arr[i] = (char) (20 ^ arr[i]);
			    		    break;
			    	 case 3: 
			    		 	arr[i] = (char) (47 ^ arr[i]);
			    		    break;
			    	 case 4: 
			    		 	arr[i] = (char) (42 ^ arr[i]);
			    		    break;

		         }	
			 }
    		 return new String(arr).intern();
		}
}
