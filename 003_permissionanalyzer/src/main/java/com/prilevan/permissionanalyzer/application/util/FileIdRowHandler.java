/*
 * Gathers integer file ids from result rows whose first column holds a comma-separated list,
 * appending them to a list the caller supplies and keeps. When sortAllowed is false, ids already
 * in the list are skipped so it stays free of duplicates; when true, every parsed id is appended.
 */
package com.prilevan.permissionanalyzer.application.util;

import gnu.trove.list.array.TIntArrayList;

import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

class FileIdRowHandler implements RowHandler {

	final FilterStore filterStore;
	
	private final TIntArrayList fileIds;
	
	private final boolean sortAllowed;
	
	FileIdRowHandler(final FilterStore filterStore, final boolean sortAllowed, final TIntArrayList fileIds) {
		this.filterStore = filterStore;
		this.sortAllowed = sortAllowed;
		this.fileIds = fileIds;
	}
	
	@Override
	public boolean addFileIds(final ResultSet resultSet) throws SQLException {
		// A token that is not an integer makes Integer.parseInt throw NumberFormatException, and a
		// null column value fails inside StringTokenizer.
		for (final StringTokenizer tokenizer = new StringTokenizer(resultSet.getString(1), ","); tokenizer.hasMoreTokens();) {
			final int tmpFileId = Integer.parseInt(tokenizer.nextToken());
			// For the row "3,5,3" with sortAllowed false, the list gains 3 and 5; contains scans
			// the whole list for each token.
			if (sortAllowed || !fileIds.contains(tmpFileId)) {
				fileIds.add(tmpFileId);
			}
		}
		return true;
	}
}
