/*
 * Maps a database row that links an int filter id to a report id that may be null, reading and
 * binding the two in readFields and writeFields. Static finders and deleters pass
 * ReportFilterSet.class to inherited DBObject helpers, and a few aliases forward to them or to
 * countMatching. The id column and the two data column names are built during class initialization
 * by stringToChars followed by decodeString. typeId is static, so one value is shared by every
 * instance.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportFilterSet extends DBObject {

    private static final Logger logger = LoggerFactory.getLogger(ReportFilterSet.class.getName());

    /**
     * The id column label, read in readFields and kept apart from columnNames, so writeFields
     * never binds the id.
     */
    private static final String idColumn = decodeString(stringToChars(""));

    /**
     * Entry 0 is read into filterId and entry 1 into reportId, the same order in which writeFields
     * binds parameters 1 and 2.
     */
    private static final String[] columnNames = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    private int filterId;
    /**
     * Boxed so it can hold null, unlike filterId, which is a primitive int and defaults to 0.
     */
    private Integer reportId;

    private static int typeId;

    public ReportFilterSet() {
    }

    public ReportFilterSet(int filterId, Integer reportId) {
        this.filterId = filterId;
        this.reportId = reportId;
    }

    public static ReportFilterSet findById(Integer id) throws DBException {
        return loadById(ReportFilterSet.class, id);
    }

    public static List<ReportFilterSet> findWhere(String condition, Object[] arguments) throws DBException {
        // Passes a null sort and a limit of 0; the two variants below differ only in those
        // arguments.
        return loadWhereOrdered(ReportFilterSet.class, condition, arguments, null, 0);
    }

    public static List<ReportFilterSet> findWhereOrdered(String condition, Object[] arguments, String sort) throws DBException {
        return loadWhereOrdered(ReportFilterSet.class, condition, arguments, sort, 0);
    }

    public static List<ReportFilterSet> findWhereOrderedLimited(String condition, Object[] arguments, String sort, int limit) throws DBException {
        return loadWhereOrdered(ReportFilterSet.class, condition, arguments, sort, limit);
    }

    public static ReportFilterSet findOne(String condition, Object... arguments) throws DBException {
        return loadOne(ReportFilterSet.class, condition, arguments);
    }

    public static int deleteById(Integer id) throws DBException {
        return removeById(ReportFilterSet.class, id);
    }

    public static int deleteWhere(String condition, Object... arguments) throws DBException {
        return removeWhere(ReportFilterSet.class, condition, arguments);
    }

    // the names other versions of the program give the queries and the report id (the first column)
    public static List<ReportFilterSet> queryAll(String condition, Object[] arguments) throws DBException { return findWhere(condition, arguments); }
    /**
     * Wraps the single argument in a one-element array, so the condition receives exactly one
     * argument.
     */
    public static List<ReportFilterSet> findAll(String condition, Integer argument) throws DBException { return findWhere(condition, new Object[] { argument }); }
    /**
     * Returns whatever the inherited countMatching helper reports for this class, condition and
     * arguments.
     */
    public static int countWhere(String condition, Object... arguments) throws DBException { return countMatching(ReportFilterSet.class, condition, arguments); }
    /**
     * getFilterType and getPageSize both return filterId, so each always matches getFilterId.
     */
    public int getFilterType() { return filterId; }
    public int getPageSize() { return filterId; }

    @Override
    protected String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected void readFields(ResultSet resultSet) throws SQLException {
        id = resultSet.getInt(idColumn);
        // Under JDBC getInt returns 0 for an SQL NULL, so a missing filter id reads as 0; reportId
        // goes through readInteger instead.
        filterId = resultSet.getInt(columnNames[0]);
        reportId = readInteger(resultSet, columnNames[1]);
    }

    @Override
    protected void writeFields(PreparedStatement statement) throws SQLException {
        // filterId is bound as a plain int at parameter 1 and reportId through bindValue at
        // parameter 2.
        statement.setInt(1, filterId);
        bindValue(statement, 2, reportId);
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public Integer getReportId() {
        return reportId;
    }

    public void setReportId(Integer reportId) {
        this.reportId = reportId;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void setTypeId(int typeId) {
        // Static, so a call on any instance changes getTypeId for every ReportFilterSet.
        ReportFilterSet.typeId = typeId;
    }

    // Single-character literals get an extra XOR key before decoding
    private static char[] stringToChars(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length == 1) {
            // A one-character input gets this extra XOR before decodeString applies its own key
            // pass.
            buffer[0] ^= 45;
        }
        return buffer;
    }

    // XOR-decodes a literal in place with a repeating five-character key
    private static String decodeString(char[] buffer) {
        int length = buffer.length;
        char[] output = buffer;
        for (int i = 0; i < length; ++i) {
            char b;
            // The key character is chosen by i % 5; for example, position 6 uses case 1 and
            // position 9 the default branch.
            switch (i % 5) {
                case 0: {
                    b = '\u0064';
                    break;
                }
                case 1: {
                    b = '\u005a';
                    break;
                }
                case 2: {
                    b = '\u0059';
                    break;
                }
                case 3: {
                    b = '\u0047';
                    break;
                }
                default: {
                    b = '\u002d';
                    break;
                }
            }
            // output aliases buffer, so the array passed in is overwritten in place.
            output[i] = (char) (output[i] ^ b);
        }
        // intern() returns the pooled instance for equal content, so equal decoded names share one
        // String.
        return new String(output).intern();
    }
}
