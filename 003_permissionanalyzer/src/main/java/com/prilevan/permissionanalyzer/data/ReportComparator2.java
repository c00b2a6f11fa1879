package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportComparator2 extends DBObject {

    private static final Logger logger = LoggerFactory.getLogger(ReportComparator2.class.getName());

    private static final String[] labels = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    private static final String[] columnNames = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    private String first;
    private String second;

    private static int typeId;

    public ReportComparator2() {
    }

    public ReportComparator2(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public static List<ReportComparator2> findAll() throws DBException {
        return loadAll(ReportComparator2.class, labels[1], 0);
    }

    public static ReportComparator2 findById(Integer id) throws DBException {
        return loadById(ReportComparator2.class, id);
    }

    public static List<ReportComparator2> findWhere(String condition, Object[] arguments) throws DBException {
        return loadWhereOrdered(ReportComparator2.class, condition, arguments, null, 0);
    }

    public static List<ReportComparator2> findWhereOrdered(String condition, Object[] arguments, String sort) throws DBException {
        return loadWhereOrdered(ReportComparator2.class, condition, arguments, sort, 0);
    }

    public static List<ReportComparator2> findWhereOrderedLimited(String condition, Object[] arguments, String sort, int limit) throws DBException {
        return loadWhereOrdered(ReportComparator2.class, condition, arguments, sort, limit);
    }

    public static ReportComparator2 findOne(String condition, Object... arguments) throws DBException {
        return loadOne(ReportComparator2.class, condition, arguments);
    }

    public static int deleteById(Integer id) throws DBException {
        return removeById(ReportComparator2.class, id);
    }

    public static int deleteWhere(String condition, Object... arguments) throws DBException {
        return removeWhere(ReportComparator2.class, condition, arguments);
    }

    @Override
    protected String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected void readFields(ResultSet resultSet) throws SQLException {
        id = resultSet.getInt(labels[0]);
        first = readString(resultSet, columnNames[0]);
        second = readString(resultSet, columnNames[1]);
    }

    @Override
    protected void writeFields(PreparedStatement statement) throws SQLException {
        statement.setString(1, first);
        statement.setString(2, second);
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void setTypeId(int typeId) {
        ReportComparator2.typeId = typeId;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[3]);
        sb.append(first);
        sb.append(labels[2]);
        sb.append(second);
        sb.append("");
        return sb.toString();
    }

    // Single-character literals get an extra XOR key before decoding
    private static char[] stringToChars(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 118;
        }
        return buffer;
    }

    // XOR-decodes a literal in place with a repeating five-character key
    private static String decodeString(char[] buffer) {
        int length = buffer.length;
        char[] output = buffer;
        for (int i = 0; i < length; ++i) {
            char b;
            switch (i % 5) {
                case 0: {
                    b = '\u000b';
                    break;
                }
                case 1: {
                    b = '\u0045';
                    break;
                }
                case 2: {
                    b = '\u0068';
                    break;
                }
                case 3: {
                    b = '\u007a';
                    break;
                }
                default: {
                    b = '\u0076';
                    break;
                }
            }
            output[i] = (char) (output[i] ^ b);
        }
        return new String(output).intern();
    }
}
