/*
 * Appends the integer ids found in each result row to a caller-owned TIntArrayList, so one list
 * accumulates ids across all rows handed to the collector.
 */
package com.prilevan.permissionanalyzer.application.util;

import gnu.trove.list.array.TIntArrayList;

import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

class FileIdCollector implements ResultSetRowHandler {

	final FilterStore applicationContext;
	private final boolean sortAllowed;
	private final TIntArrayList fileIds;

	FileIdCollector(FilterStore applicationContext, boolean sortAllowed, TIntArrayList fileIds) {
		super();
		this.applicationContext = applicationContext;
		this.sortAllowed = sortAllowed;
		this.fileIds = fileIds;
	}

	// Reads a comma separated list of ids from the first column; duplicates are skipped unless sortAllowed is set.
	@Override
	public boolean collectFileIds(ResultSet rs) throws SQLException {
		StringTokenizer tokenizer = new StringTokenizer(rs.getString(1), ",");
		while (tokenizer.hasMoreTokens()) {
			// Tokens must be plain integers with no spaces; anything else makes parseInt throw
			// NumberFormatException.
			int id = Integer.parseInt(tokenizer.nextToken());
			// contains scans the whole list, so the duplicate check costs time linear in the ids
			// already collected.
			if (sortAllowed || !fileIds.contains(id)) {
				fileIds.add(id);
			}
		}
		return true;
	}

}
