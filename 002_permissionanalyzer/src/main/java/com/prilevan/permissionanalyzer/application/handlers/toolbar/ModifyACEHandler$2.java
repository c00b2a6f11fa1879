/*
 * Handles each row of a subfile query, sorting it into one of three outcomes against a list of
 * path prefixes that it also grows. A row whose labels[1] value starts with any listed prefix is
 * skipped. Otherwise a row with the labels[3] flag adds its labels[0] value to the list, a row
 * with the labels[4] flag is skipped, and any other row adds its id. Since the list grows while
 * rows arrive, a prefix hides only rows read after it, so row order changes the result.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import gnu.trove.list.array.TIntArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Adds subfiles with broken inheritance to the blocked list and collects the ids
 * of the subfiles that are neither blocked nor flagged.
 */
class ModifyACEHandler$2 implements ResultSetRowHandler{

	final ModifyACEHandler handler;
	private final List blockedInheritanceFiles;
	private final TIntArrayList subfileIds;

	ModifyACEHandler$2(ModifyACEHandler handler, List blockedInheritanceFiles,TIntArrayList subfileIds) {
		this.handler = handler;
		this.blockedInheritanceFiles = blockedInheritanceFiles;
		this.subfileIds = subfileIds;
	}

	@Override
	public boolean processRow(ResultSet rs) throws SQLException, DBException {
		boolean isInFullyBlockedDirectory = false;
		for(Iterator i = blockedInheritanceFiles.iterator();i.hasNext();){
			String path = (String) i.next();
			// The match is a plain text prefix, so a listed "C:\a" also matches "C:\ab\x".
			if(rs.getString(labels[1]).startsWith(path)){
				isInFullyBlockedDirectory = true;
				break;
			}
		}
		if (isInFullyBlockedDirectory) {
			return true;
		}
		// Checked before labels[4], so a row with both flags goes to the blocked list.
		if (rs.getBoolean(labels[3])) {
			blockedInheritanceFiles.add(rs.getString(labels[0]));
			return true;
		}
		else if(rs.getBoolean(labels[4])){
			return true;
		}
		subfileIds.add(rs.getInt(labels[2]));
		// Every row returns true, including the skipped ones.
		return true;
	}

	// ENCRYPTED STRINGS
	private static String decodeString(char[] s){for(int i = 0, charMod; i < (charMod=s.length); i++){s[i] ^= (i%5==0?'(':(i%5==1?'G':(i%5==2?'\'':(i%5==3?'s':7))));}return new String(s).intern();} 
	private static char[] decodeChars(String s){char[] c = s.toCharArray(); if (c.length == 1){c[0] ^= 7;} return c;} 
	private static final String[] labels = { 
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars(""))};
}
