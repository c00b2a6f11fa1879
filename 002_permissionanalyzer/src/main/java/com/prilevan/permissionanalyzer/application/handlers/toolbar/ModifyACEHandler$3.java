/*
 * Handles each row of a subdirectory query, using a list of path prefixes that it reads and
 * extends. A row whose labels[2] value starts with a listed prefix is skipped. A row with the
 * labels[0] flag adds its labels[3] value to the list, and any other row adds its labels[1] id.
 * The list is shared with the caller and grows during the scan, so only rows processed after a
 * prefix is added are hidden by it.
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
 * Adds subdirectories with broken inheritance to the blocked list and collects
 * the ids of the other subdirectories.
 */
class ModifyACEHandler$3 implements ResultSetRowHandler{

	final ModifyACEHandler handler;
	private final List blockedInheritanceDirectories;
	private final TIntArrayList subdirectoryIds;

	ModifyACEHandler$3(ModifyACEHandler handler, List blockedInheritanceDirectories,TIntArrayList subdirectoryIds) {
		this.handler = handler;
		this.blockedInheritanceDirectories = blockedInheritanceDirectories;
		this.subdirectoryIds = subdirectoryIds;
	}

	@Override
	public boolean processRow(ResultSet rs)	throws SQLException, DBException {
		boolean isInFullyBlockedDirectory = false;
		for(Iterator i = blockedInheritanceDirectories.iterator();i.hasNext();){
			String path = (String) i.next();
			// Textual prefix test: a listed "D:\x" also matches "D:\xy".
			if(rs.getString(labels[2]).startsWith(path)){
				isInFullyBlockedDirectory = true;
				break;
			}
		}
		if (isInFullyBlockedDirectory) {
			return true;
		}
		// A flagged directory is not added to the ids; only its path is recorded.
		if (rs.getBoolean(labels[0])) {
			blockedInheritanceDirectories.add(rs.getString(labels[3]));
			return true;
		}
		subdirectoryIds.add(rs.getInt(labels[1]));
		// Every row returns true.
		return true;
	}

	// ENCRYPTED STRINGS
	private static String decodeString(char[] s){for(int i = 0, charMod; i < (charMod=s.length); i++){s[i] ^= (i%5==0?69:(i%5==1?'w':(i%5==2?'|':(i%5==3?'t':82))));}return new String(s).intern();} 
	private static char[] decodeChars(String s){char[] c = s.toCharArray(); if (c.length == 1){c[0] ^= 82;} return c;} 
	private static final String[] labels = { 
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars(""))};
}
