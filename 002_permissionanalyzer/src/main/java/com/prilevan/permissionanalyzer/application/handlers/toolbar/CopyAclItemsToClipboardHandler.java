/*
 * Builds a text table of ACL entries from the active part and puts it on the system clipboard.
 * copyAclItems takes its entries either from an AclPart, after a yes/no dialog that can also
 * expand group entries into their members, or from the ACL data of an AllMembersPart. It writes a
 * header row with one column per id from getEmptyIds, skipping SYNCHRONIZE, then calls
 * appendAclEntry for each entry and each expanded member. Labels, messages and separators come
 * from the texts array, which the static initializer fills through prepareChars and decodeString.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.AclPart;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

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

public class CopyAclItemsToClipboardHandler {
    private static final Logger log = LoggerFactory.getLogger(CopyAclItemsToClipboardHandler.class.getName());
    /**
     * Holds the 28 strings used for dialog titles, messages, log text and table separators; each
     * index is fixed by the fill order in the static block, so inserting an entry there shifts
     * every later index.
     */
    private static final String[] texts = new String[28];
    
	static {
		// Starts at -1 so the first pre-increment writes slot 0; the 28 assignments fill slots 0
		// to 27 exactly, and one more would throw ArrayIndexOutOfBoundsException while the class
		// initializes.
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
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
		texts[++i] = decodeString(prepareChars(""));
	}
    
	/**
	 * Injected with the active shell and part; with no part or no part object it returns before
	 * any dialog or clipboard access.
	 */
	@Execute
	public void copyAclItems(Shell shell, MPart part) { 
    	if(part == null || part.getObject() == null) {
    		return;
    	}
    	
    	// filtering records whether the AclPart has a filter active, which later decides between
    	// queryMembers and listMembers.
    	boolean inclNested = false, filtering=false;
    	List<AclItem> items = null;
    	
    	if(part.getObject() instanceof AclPart) {
    		int resp = UserDialogs.askYesNo(texts[1], texts[2]);
    		// 1 aborts, 2 also lists the members of nested groups
    		if(resp == 1) {
    			return;
    		}
    		inclNested = resp == 2;  
    		AclPart acl_part = (AclPart) part.getObject();
    		items = acl_part.getAclItems();
    		filtering = acl_part.isFiltering();
    	} else {
    		// Any part object that is not an AclPart is cast to AllMembersPart; on this path
    		// inclNested stays false, so only direct entries are written.
    		AllMembersPart mem_part = (AllMembersPart) part.getObject();
        	if(mem_part.getAclData() == null) {
        		UserDialogs.showMessage(1, texts[3], texts[12]);
        		return;
        	}
        	
        	items = mem_part.getAclData().getAclItems();
    	}
    	
    	StringBuilder builder = new StringBuilder(texts[7]);
    	int nr=0;
    	// appendAclEntry walks the same id list with the same SYNCHRONIZE skip, so each row's
    	// cells line up under these header labels.
    	for(Integer id : PermissionDisplay.getEmptyIds()) {
    		if(id != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
    			builder.append(PermissionDisplay.specialPermissionLabel(id, false, null));
        		builder.append("");
    		}
    	}
    	builder.append(texts[13]);
    	if(inclNested) {
    		builder.append(texts[10]);
    	}
    	builder.append(texts[9]);
    	// nr counts every written row, direct entries plus expanded members, and is shown in the
    	// final message.
    	for(AclItem aclItem : items) {
    		nr++;
    		// Group label and full-control flag are computed once per entry and reused for the
    		// rows of that entry's nested members.
    		String group = aclItem.getGroup(true).getLabel();
    		boolean fullPerms = aclItem.getRights().isFullControl();
    		
    		appendAclEntry(aclItem, aclItem.getMember(true), group, fullPerms, "", builder);
    		
    		// Only group entries are expanded, and only when the user chose to include nested
    		// members; the filter flags come from the shared ApplicationContext.
    		if(aclItem.getMember(false).isGroup() && inclNested) {
	        	FilterFlags flags = ApplicationContext.getInstance().getFilterFlags(false);
	        	try {
	        		List<Member> members;
	        		if(filtering) {
	        			members = MemberCache2.queryMembers(aclItem.getMember(false), flags.isPrimaryFlagC(), flags.isPrimaryFlagB(), true, false, false, ApplicationContext.getInstance());
	        		} else {
	        			members = MemberCache2.listMembers(aclItem.getMember(false), flags.isPrimaryFlagC(), flags.isPrimaryFlagB(), true);
	        		}
	        		for(Member mem : members) {
	        			nr++;
		    			// Nested rows reuse the parent entry's permissions and group label, and
		    			// pass the parent member's name as the last cell.
		    			appendAclEntry(aclItem, mem, group, fullPerms, aclItem.getMember(true).getName(true), builder);
		    		}
	        	} catch (DBException e) {
	        		log.error(texts[4] + aclItem.getMember(false).getName(true), e);
	        		UserDialogs.showMessage(1, texts[14], texts[5] + aclItem.getMember(false).getName(true) + texts[11] + e.getMessage());
	        	}	    		
	    	}
    	}
    	
    	Clipboard cb = new Clipboard(Display.getDefault());
    	TextTransfer textTransfer = TextTransfer.getInstance();
    	cb.setContents(new String[] {builder.toString()}, new Transfer[] {textTransfer});
    	// Disposing the clipboard right after setContents releases its native resources.
    	cb.dispose();
    	UserDialogs.showMessage(2, texts[0], texts[8] + nr + texts[6]);
    }
	
	/**
	 * Appends one row: group, member name, member type, ACL description, one cell per permission
	 * column marking whether the mask grants it, allow or deny, flags, the inheritance cell and
	 * finally group2, which holds the parent member's name for nested rows.
	 */
	private void appendAclEntry(AclItem aclItem, Member mem, String group, boolean fullPerms, String group2, StringBuilder builder) {
		builder.append("");
		builder.append(group);
		builder.append(texts[27]);
		builder.append(mem.getName(true));
		builder.append(texts[24]);
		builder.append(mem.getTypeName(false, false));
		builder.append(texts[18]);
		builder.append(PermissionDisplay.describeAcl(aclItem, true));
		builder.append("");
		// Must use the same id order and SYNCHRONIZE skip as the header loop in copyAclItems, or
		// cells shift under the wrong columns.
		for(Integer id : PermissionDisplay.getEmptyIds()) {
    		if(id != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
    			if(PermissionLookup.hasPermission(aclItem.getMask(), id)) {
    				builder.append(texts[23]);
    			} else {
            		builder.append(texts[25]);
    			}
    			builder.append("");
    		}
    	}
    	builder.append(aclItem.isAllow() ? texts[22] : texts[19]);
    	builder.append(texts[20]);
    	builder.append(PermissionDisplay.describeFlags(aclItem, fullPerms));
    	builder.append(texts[26]);
    	
		// Entries that are not inherited get a fixed text; inherited ones show getInheritedFrom
		// when it is non-null and non-empty, and a fallback text otherwise.
		if(!aclItem.isInherited()) {
    		builder.append(texts[21]);
    	} else if(aclItem.getInheritedFrom()!= null && aclItem.getInheritedFrom().length() > 0) {
    		builder.append(aclItem.getInheritedFrom());
    	} else {
    		builder.append(texts[15]);
    	}
    	builder.append(texts[16]);
    	builder.append(group2);
    	builder.append(texts[17]);
    }
	
	// Decodes an obfuscated string constant
	final private static char[] prepareChars(final String str) {
    	char[] vals = str.toCharArray();
    	if(vals.length == 1) {
    		vals[0] = (char)(vals[0] ^ 0x27);
    	}
		return vals;
	}
	
	/**
	 * XORs each character in place with one of five keys chosen by its index modulo 5, so index 7
	 * uses the third key (7 % 5 = 2); the result is interned, so equal strings share one instance.
	 */
	private static String decodeString(char[] vals) {
		for(int i=0, c=vals.length; i<c; i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 0x4d; break;
			case 1:
				key = 0x70; break;
			case 2:
				key = 0x70; break;
			case 3:
				key = 0x6a; break;
			default:
				key = 0x27;
			}			
			vals[i] = (char)(vals[i] ^ key);
		}
		return new String(vals).intern();
	}

}
