/*
 * Handler that lists, in a MemberListDialog, the members found in the ACL of the file shown by the
 * active effective-permissions part. With no active filter, the members are resolved from the ACL
 * entries and de-duplicated by id. With a filter active, buildMemberQuery makes a MEMBER query
 * whose parameters are the ACL's member ids, FilterStore prepares it, and the dialog receives that
 * statement together with the selected members.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MemberListDialog;
import com.prilevan.permissionanalyzer.application.parts.EffectivePermissionsPart;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeachMembersOnSelectedFileHandler {
	private static final Logger logger = LoggerFactory.getLogger(SeachMembersOnSelectedFileHandler.class.getName());
	/**
	 * Entries 0 and 1 open and close the query text; entry 2 is passed to
	 * FilterStore.prepareStatement with it.
	 */
	private static final String[] messages = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};
	
	/**
	 * Shows the members found in the Access Control List (ACL) of the selected file.
	 * Without an active filter, every member is listed once by its ID;
	 * otherwise the members are queried from the DB.
	 */
	@Execute
	public void showMembersOnSelectedFile(Shell shell, MPart part) {
		// The injected active part must hold a created object; otherwise the handler returns and
		// no dialog opens. The cast below requires that object to be an EffectivePermissionsPart.
		if(part == null || part.getObject() == null) return;
		
		FileInfo file = ((EffectivePermissionsPart) part.getObject()).getFile();
		MemberListDialog dialog;
		
		// Which path runs depends only on whether FilterStore reports the filter state as active.
		if(!FilterStore.getInstance().getFilterState(false).isActive()) {
			List<Member> uniqueMembers = new ArrayList<Member>();
			// Linear de-duplication keeps the first member seen for each id and preserves ACL
			// order. For example, ACL ids A, B, A give [A, B]. Cost grows with the square of the
			// number of distinct members.
			for(AclItem aclItem : file.getAcl()) {
				// resolveMember(true) runs for every ACL entry, duplicates included, before the id
				// check happens.
				Member member = aclItem.resolveMember(true);
				boolean exists = false;
				for(Member uname : uniqueMembers) {
					if(uname.getId().equals(member.getId())) {
						exists = true;
						break;
					}
				}
				if(!exists)
					uniqueMembers.add(member);
			}
			dialog = new MemberListDialog(Display.getCurrent().getActiveShell(), uniqueMembers);
		} else {
			try {
				PreparedStatement stmt = buildMemberQuery(0, file);
				dialog = new MemberListDialog(Display.getCurrent().getActiveShell(), 
					stmt, FilterStore.getInstance().getSelectedMembers());
			} catch (DBException e) {
				// On a DBException, no dialog opens and the user sees nothing.
				return;
			}
		}
		dialog.open();
	}
	/**
	 * Prepares a {@code PreparedStatement} filtering DB for the list of {@code MEMBER},
	 * with the member IDs of the file's ACL as parameters.
	 */
	private PreparedStatement buildMemberQuery(int group, FileInfo fileInfo) throws DBException {
		// The query text is messages[0], then one piece per ACL entry, then messages[1].
		StringBuilder querySB = new StringBuilder(messages[0]);
		// Each ACL entry gets one slot, and four fixed values follow. An ACL of 3 entries gives 7
		// slots: 0 to 2 for member ids and 3 to 6 for the fixed values.
		Object[] params = new Object[4 + fileInfo.getAcl().size()];
		int paramCnt = 0;
		for (AclItem mn : fileInfo.getAcl()) {
			querySB.append("");
			params[paramCnt++] = mn.getMemberId();
			// The second append runs after every id except the last, because paramCnt reaches the
			// ACL size only once the final id is stored.
			if(paramCnt < fileInfo.getAcl().size())
				querySB.append("");
		}
		querySB.append(messages[1]);
		// The last four slots are filled by position from the array's end, so they always follow
		// the member ids: two strings, then true, then false.
		params[params.length-4] = "";
		params[params.length-3] = "";
		params[params.length-2] = true;
		params[params.length-1] = false;
		String query = querySB.toString();		
		// The query type is MEMBER, both boolean flags are false, and group is passed through; the
		// caller gives 0.
		return FilterStore.getInstance().prepareStatement(
			QueryType.MEMBER,
			false,
			false,
			group,
			messages[2],
			query,
			params
		);
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x65;
}
return buf;
}

/**
 * XORs each char in place with the key for index mod 5, then interns the string.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 16; break;
         case 1: dec[i] ^= (int) 113; break;
         case 2: dec[i] ^= (int) 122; break;
         case 3: dec[i] ^= (int) 100; break;
         default: dec[i] ^= (int) 101; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
