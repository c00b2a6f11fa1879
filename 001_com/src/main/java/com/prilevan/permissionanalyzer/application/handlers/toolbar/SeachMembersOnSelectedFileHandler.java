/*
 * Shows the members that appear in the access control list of the file currently selected in the
 * effective permissions part. Depending on the FilterStore search settings, it either prepares a
 * member query over the ACL's member ids and hands it, with the search context, to
 * AclDetailsDialog, or it gathers the members from the ACL entries directly. When no part or part
 * object is injected, or the query cannot be prepared, nothing is shown.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;
import com.prilevan.permissionanalyzer.application.parts.EffectivePermissionsPart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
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

	private static final Logger log = LoggerFactory.getLogger(SeachMembersOnSelectedFileHandler.class.getName());

	private static final String[] lookupKeys = new String[] { decode(cfs("")), decode(cfs("")),
			decode(cfs("")) };

	// The parent shell parameter is loaded by the DI framework.
	@Execute
	public void showMembers(Shell parentShell, MPart effectivePermissionsPart) {
		EffectivePermissionsPart table = null;
		FileInfo selectedFile = null;

		if (effectivePermissionsPart != null && effectivePermissionsPart.getObject() != null) {
			table = (EffectivePermissionsPart) effectivePermissionsPart.getObject();
			selectedFile = table.getFile();
		} else {
			return;
		}
		AclDetailsDialog aclDD = null;
		if (FilterStore.getInstance().getSearchSettings(false).isDatabaseSearch()) {
			try {
				aclDD = new AclDetailsDialog(Display.getCurrent().getActiveShell(), buildMemberQuery(0, selectedFile),
						FilterStore.getInstance().getSearchContext());
			} catch (DBException e) {
				// A DBException while preparing the query ends the handler quietly, and no dialog
				// opens.
				return;
			}
		} else {

			List<Member> members = new ArrayList<Member>();
			// Duplicates are dropped by identifier with a linear scan over the members collected
			// so far. For example, three ACL entries for the same member yield one list item.
			for (AclItem ace : selectedFile.getAcl()) {
				Member aceMember = ace.resolveMember(true);
				boolean contains = false;
				for (Member m : members) {
					if (m.getIdentifier().equals(aceMember.getIdentifier())) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					members.add(aceMember);
				}
			}
			aclDD = new AclDetailsDialog(Display.getCurrent().getActiveShell(), members);
		}
		aclDD.open();
	}

	/**
	 * The SQL is lookupKeys[0], then a literal for each ACL entry with another literal between
	 * entries, then lookupKeys[1]. The parameter array has one slot per ACL entry, holding its
	 * member id in ACL order, plus four fixed trailing values. With 3 entries it has length 7:
	 * member ids in slots 0 to 2 and the fixed values in slots 3 to 6.
	 */
	private PreparedStatement buildMemberQuery(int iterationLimit, FileInfo selectedFile) throws DBException {
		StringBuilder sql = new StringBuilder(lookupKeys[0]);
		Object[] sqlParameters = new Object[selectedFile.getAcl().size() + 4];
		int sqlParamIndex = 0;
		for (Iterator<AclItem> iAce = selectedFile.getAcl().iterator(); iAce.hasNext();) {
			AclItem ace = iAce.next();
			sql.append("");
			sqlParameters[sqlParamIndex] = ace.getMemberId();
			if (iAce.hasNext()) {
				sql.append("");
			}
			sqlParamIndex++;
		}
		sql.append(lookupKeys[1]);
		sqlParameters[sqlParameters.length - 4] = "";
		sqlParameters[sqlParameters.length - 3] = "";
		sqlParameters[sqlParameters.length - 2] = true;
		sqlParameters[sqlParameters.length - 1] = false;

		// iterationLimit is passed through unchanged, and showMembers always supplies 0.
		return FilterStore.getInstance().prepareQuery(QueryType.MEMBER, false, false, iterationLimit, lookupKeys[2],
				sql.toString(), sqlParameters);
	}

	private static char[] cfs(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 104;
		return chars;
	}

	private static String decode(char[] ms) {
		for (int i = 0, n = ms.length; i < n; i++)
			ms[i] ^= i % 5 == 0 ? 66 : (i % 5 == 1 ? 68 : (i % 5 == 2 ? 94 : (i % 5 == 3 ? 66 : 104)));
		return new String(ms).intern();
	}
}
