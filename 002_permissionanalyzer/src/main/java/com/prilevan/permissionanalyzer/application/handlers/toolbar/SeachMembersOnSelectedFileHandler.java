/*
 * Opens an ExportDialog that lists the members holding ACL entries on the file shown in the given
 * EffectivePermissionsPart. Outside database mode, it collects those members in memory, dropping
 * repeats by SID. In database mode, buildMembersQuery produces a prepared statement on the MEMBER
 * table, with the ACL items' member ids as parameters, and the dialog runs that statement against
 * the application database. Either path ends in the same dlg.open() call.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.ExportDialog;
import com.prilevan.permissionanalyzer.application.parts.EffectivePermissionsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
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
	 * Uses by index: 0 opens the where clause, 1 closes it, and 2 is passed through to
	 * prepareStatement as is.
	 */
	private static final String[] uiStrings =
		{ decode(""), decode(""), decode("") };

	@Execute
	public void openSearchMembers(final Shell shell, final MPart filePart) {
		// With no part, or a part whose object has not been created, there is no file to inspect
		// and no dialog opens.
		if (filePart == null || filePart.getObject() == null) {
			return;
		}

		// The cast assumes the injected part holds an EffectivePermissionsPart.
		FileInfo fi = ((EffectivePermissionsPart)filePart.getObject()).getFileInfo();
		
		ExportDialog dlg;
		if (!ApplicationContext.getInstance().getSettings(false).isDatabaseMode()) {
			List<Member> members = new ArrayList<Member>();
			for (AclItem aceItem : fi.getAclItems()) {
				// Removes repeats by a linear scan that compares SIDs, keeping the first member
				// seen. For example, ACL items for SIDs A, B, A give the list [A, B].
				Member m = aceItem.loadMember(true);
				// check for already existing in members
				boolean memberExists = false;
				for (Member member1 : members) {
					if (member1.getSid().equals(m.getSid())) {
						memberExists = true;
						break;
					}
				}
				if (!memberExists) {
					members.add(m);
				}
			}
			dlg = new ExportDialog(Display.getCurrent().getActiveShell(), members);
		} else {
			PreparedStatement ps;
			try {
				ps = buildMembersQuery(0, fi);
				dlg = new ExportDialog(Display.getCurrent().getActiveShell(), ps, ApplicationContext.getInstance().getDatabase());
			} catch (DBException e) {
				return;
			}
		}
		
		dlg.open();
	}
	
	/**
	 * Builds the members query for the permissions of the given file.
	 * @param mode search mode
	 * @param fi file info
	 * @return members prepared statement
	 * @throws DBException
	 */
	private PreparedStatement buildMembersQuery(int mode, FileInfo fi) throws DBException {
        // Builds the clause as: the opening text, then one fragment per ACL item, with a separator
        // between items but none after the last, then the closing text.
        StringBuilder where = new StringBuilder(uiStrings[0]);
        // append all acl items to query
        int sid_idx = 0;
        // The array holds one slot per ACL item plus four fixed trailing parameters. For example,
        // with 3 ACL items, slots 0 to 2 get the member ids in iterator order, slots 3 and 4 the
        // two string values, slot 5 true and slot 6 false.
        Object[] sids = new Object[fi.getAclItems().size() + 4];
        Iterator<AclItem> iterator = fi.getAclItems().iterator();
        while (iterator.hasNext()) {
        	where.append("");
    		sids[sid_idx] = iterator.next().getMemberId();
        	if (iterator.hasNext()) { // separator between items
        		where.append("");
        	}
        	// Increments after each assignment, so the member ids fill slots 0 to n-1 and never
        	// overlap the four trailing slots.
        	sid_idx++;
        }
        where.append(uiStrings[1]);
        sids[sids.length - 4] = "";
        sids[sids.length - 3] = "";
        sids[sids.length - 2] = true;
        sids[sids.length - 1] = false;
        
        String query = where.toString();
        // The caller always passes mode 0.
        return ApplicationContext.getInstance().prepareStatement(DbTable.MEMBER, false, false, mode, uiStrings[2], query, sids);
    }

	/**
	 * Same scheme with this class's keys: only one-character inputs get the extra XOR.
	 */
	private static char[] bytes(String s) {
		int len = s.length();
		char[] buffer = s.toCharArray();
		if (len == 1) {
			buffer[0] ^= 20;
		}
		return buffer;
	}

	private static String unmask(char[] buffer) {
		for (int i = 0, len = buffer.length; i < len; ++i) {
			switch (i % 5) {
				case 0: buffer[i] ^= 95; break;
				case 1: buffer[i] ^= 35; break;
				case 2: buffer[i] ^= 90; break;
				case 3: buffer[i] ^= 123; break;
				default: buffer[i] ^= 20; break;
			}
		}
		return new String(buffer).intern();
	}
	
	// decodes an obfuscated string constant
	private static String decode(String v) {
		return unmask(bytes(v));
	}

}
