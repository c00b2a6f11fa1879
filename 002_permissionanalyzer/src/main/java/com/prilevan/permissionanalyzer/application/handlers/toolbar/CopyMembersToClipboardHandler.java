/*
 * Copies a member list from the active part to the clipboard as text, one entry per member with
 * name and description. An EffectivePermissionsPart gives its filtered or full member model
 * depending on the global filter and the part's filter selection; an AllMembersPart first asks the
 * user, who may abort or hand off to CopyAclItemsToClipboardHandler. A wait cursor is set on entry
 * and the arrow cursor restored before each return. Labels and separators come from the texts
 * array built in the static initializer.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.parts.EffectivePermissionsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyMembersToClipboardHandler {
	private static final Logger log = LoggerFactory.getLogger(CopyMembersToClipboardHandler.class.getName());
    /**
     * The 10 strings for dialogs, log text and separators, indexed by their fill order in the
     * static block.
     */
    private static final String[] texts = new String[10];
    
    static {
		int i = -1;
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
	}
	
	@Execute
	public void copyMembers(Shell shell, MPart part) {
		
		// The wait cursor is set before the null checks, so the early return must restore the
		// arrow cursor itself.
		ApplicationUtil.setWaitCursor();
		if(part == null || part.getObject() == null) {
			ApplicationUtil.setArrowCursor();
			return;
		}
		
    	try {
    		List<Member> mem_list = null;
    		if(part.getObject() instanceof EffectivePermissionsPart) {
    			EffectivePermissionsPart ep_part = (EffectivePermissionsPart) part.getObject();
    			// Filtered members are used when the application-wide filter is on or this part
    			// has any filter selection; only with both off is the full list copied.
    			if(ApplicationContext.getInstance().isFilterActive() || !ep_part.getFilterSettings().getSelection().isEmpty()) {
        			mem_list = ep_part.getMemberModel().getFilteredMembers();
    			} else {
    				mem_list = ep_part.getMemberModel().getMembers();
    			}
    		} else {
    			// Any part object that is not an EffectivePermissionsPart is cast to
    			// AllMembersPart.
    			AllMembersPart allMembersPart = (AllMembersPart) part.getObject(); 
    			int resp = UserDialogs.askYesNo(texts[6], texts[7]);
    			// 1 aborts, 3 copies the ACL items instead
    	    	if(resp == 1) {
    	    		ApplicationUtil.setArrowCursor();
    	    		return;
    	    	} else if(resp == 3) {
    	    		// Response 3 runs a new ACL handler with the same shell and part; that handler
    	    		// shows its own dialogs, and the arrow cursor is restored here once it
    	    		// returns.
    	    		new CopyAclItemsToClipboardHandler().copyAclItems(shell, part);
    	    		ApplicationUtil.setArrowCursor();
    	    		return;
    	    	}
    	    	mem_list = allMembersPart.getMembers();
    		}
	    	
	    	StringBuilder builder = new StringBuilder(texts[1]);
	    	
			for(Member mem : mem_list) {
				builder.append(mem.getName(true));
				builder.append("");
				builder.append(mem.getDescription());
				builder.append(texts[5]);
			}
			
	    	Clipboard cb = new Clipboard(Display.getDefault());
	    	TextTransfer textTransfer = TextTransfer.getInstance();
	    	cb.setContents(new String[] {builder.toString()}, new Transfer[] {textTransfer});
	    	cb.dispose();
	    	// The reported count is the list size, one per member appended above.
	    	UserDialogs.showMessage(2, texts[2], texts[3]+mem_list.size()+texts[8]);
	    	
    	} catch(Exception e) {
    		log.error(texts[9] + part.getObject().getClass().getSimpleName(), e);
    		UserDialogs.showMessage(1, texts[4], texts[0] + e.getMessage());
    	}
    	
    	ApplicationUtil.setArrowCursor();
    }
	
	// Decodes an obfuscated string constant
	final private static char[] prepareChars(final String str) {
    	char[] vals = str.toCharArray();
    	if(vals.length == 1) {
    		vals[0] = (char)(vals[0] ^ 0x78);
    	}
		return vals;
	}
	
	/**
	 * Each character is XORed in place with one of five keys picked by index modulo 5, so index 6
	 * uses the second key (6 % 5 = 1), and the result is interned.
	 */
	private static String decodeString(char[] vals) {
		for(int i=0, c=vals.length; i<c; i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 0x2b; break;
			case 1:
				key = 0x36; break;
			case 2:
				key = 0x71; break;
			case 3:
				key = 0x2f; break;
			default:
				key = 0x78;
			}
			vals[i] = (char)(vals[i] ^ key);
		}
		return new String(vals).intern();
	}
    
}
