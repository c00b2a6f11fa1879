package com.prilevan.permissionanalyzer.scan;

import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support of the scan tests: rows read back from the store, and a scan
 * view that keeps what the scan reports (and stores its log items, as the
 * scan results part does).
 */
public final class ScanTestSupport {

	private ScanTestSupport() {
	}

	/** The rows of a query, each as its column values. */
	public static List<Object[]> rows(String sql, Object... params) throws DBException, SQLException {
		List<Object[]> rows = new ArrayList<>();
		ResultSet rs = DBObject.query(sql, params);
		try {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} finally {
			DBObject.closeResultSet(rs);
		}
		return rows;
	}

	/** A scan view that records the log, the row results and the counts. */
	public static class RecordingView implements ScanResultsView {
		public final List<ScanLogItem> items = new ArrayList<>();
		public final Map<PermissionEntry, Boolean> entries = new LinkedHashMap<>();
		public final Map<ScanRule, Boolean> rules = new LinkedHashMap<>();
		public int found;
		public int errors;
		public int done;
		public int total;
		public boolean cancel;

		@Override
		public void addLogItem(ScanLogItem item) {
			items.add(item);
			try {
				item.save();
			} catch (DBException e) {
				throw new IllegalStateException(e);
			}
		}

		public List<ScanLogItem> errors() {
			List<ScanLogItem> errorItems = new ArrayList<>();
			for (ScanLogItem item : items) {
				if (item.getSeverity() == ScanLogItem.Severity.ERROR) {
					errorItems.add(item);
				}
			}
			return errorItems;
		}

		@Override
		public void setStatus(String status) {
		}

		@Override
		public void updateEntry(PermissionEntry entry, boolean ok) {
			entries.put(entry, ok);
		}

		@Override
		public void updateRule(ScanRule rule, boolean ok) {
			rules.put(rule, ok);
		}

		@Override
		public boolean isRunning() {
			return cancel;
		}

		@Override
		public void start() {
			cancel = true;
		}

		@Override
		public void stop() {
			cancel = false;
		}

		@Override
		public void clear() {
			cancel = false;
		}

		@Override
		public void setProgress(int found, int errors) {
			this.found = found;
			this.errors = errors;
		}

		@Override
		public void setTotal(int total) {
			this.total += total;
		}

		@Override
		public void setDone(int done) {
			this.done += done;
		}

		@Override
		public void refresh() {
		}

		@Override
		public int getFoundCount() {
			return found;
		}

		@Override
		public int getErrorCount() {
			return errors;
		}

		@Override
		public int getWarningCount() {
			return total;
		}

		@Override
		public int getTotalCount() {
			return done;
		}
	}
}
