/*
 * Row matcher that accepts every row. As a side effect it parses column 1 as a comma-separated
 * list of integers and appends them to the caller's list.
 */
package com.prilevan.permissionanalyzer.application.util;

import gnu.trove.list.array.TIntArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import com.prilevan.permissionanalyzer.data.util.RowMatcher;

class FileIdMatcher implements RowMatcher {

	private final TIntArrayList fileIds;

	FileIdMatcher(TIntArrayList fileIds) {
		this.fileIds = fileIds;
	}

	@Override
	public boolean matches(ResultSet result) throws SQLException {
		int flag = ControlState.counter;
		// StringTokenizer skips empty tokens, so "3,,17" adds 3 and 17; a non-numeric token throws
		// NumberFormatException.
		StringTokenizer idTokenizer = new StringTokenizer(result.getString(1), ",");
		// a non-zero flag reads the first token without checking for it
		boolean enter = flag != 0;
		while (enter || idTokenizer.hasMoreTokens()) {
			enter = false;
			fileIds.add(Integer.parseInt(idTokenizer.nextToken()));
		}
		return true;
	}

}
