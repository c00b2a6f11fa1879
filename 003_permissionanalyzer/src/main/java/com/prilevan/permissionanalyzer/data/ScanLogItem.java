package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * One message of the scan log, kept in the store so that the log of the last
 * scan can be shown and exported.
 */
public class ScanLogItem extends DBObject {

	/** The weight of a message */
	public enum Severity {
		TRACE, DEBUG, INFO, WARNING, ERROR
	}

	private static final int MAX_TEXT = 4000;

	private Severity severity;
	private String message;
	private String details;
	private Date time = new Date();

	public ScanLogItem() {
	}

	/**
	 * @param severity the weight of the message
	 * @param message the message
	 * @param details the item it is about (a path or an account), shown as its source
	 */
	public ScanLogItem(Severity severity, String message, String details) {
		this.severity = severity;
		this.message = message;
		this.details = details;
	}

	/** All messages in the order they were written */
	public static List<ScanLogItem> findAll() throws DBException {
		return loadAll(ScanLogItem.class, "ORDER BY ID", 0);
	}

	/** The messages matching a predicate, with a tail such as ORDER BY */
	public static List<ScanLogItem> query(String predicate, Object[] params, String tail) throws DBException {
		return loadWhere(ScanLogItem.class, predicate, params, tail, 0);
	}

	public static List<ScanLogItem> findWhere(String predicate, Object[] params, String tail) throws DBException {
		return query(predicate, params, tail);
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		severity = readEnum(rs, "SEVERITY", Severity.class);
		message = rs.getString("MESSAGE");
		details = rs.getString("DETAILS");
		time = readDate(rs, "LOG_TIME");
	}

	@Override
	protected void bindValues(PreparedStatement ps) throws SQLException {
		bindEnum(ps, 1, severity);
		ps.setString(2, cut(message));
		ps.setString(3, cut(details));
		bindDate(ps, 4, time);
	}

	private static String cut(String s) {
		return s == null || s.length() <= MAX_TEXT ? s : s.substring(0, MAX_TEXT);
	}

	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getSource() {
		return details;
	}

	public Date getDate() {
		return time;
	}

	public Date getTimestamp() {
		return time;
	}

	public void setTimestamp(Date time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return severity + " " + message + (details == null ? "" : " (" + details + ")");
	}
}
