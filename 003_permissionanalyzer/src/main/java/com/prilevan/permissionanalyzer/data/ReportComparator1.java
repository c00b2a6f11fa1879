package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportComparator1 extends DBObject {

    private static final Logger logger = LoggerFactory.getLogger(ReportComparator1.class.getName());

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

    public ReportComparator1() {
    }

    public ReportComparator1(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public static List<ReportComparator1> findAll() throws DBException {
        return loadAll(ReportComparator1.class, labels[2], 0);
    }

    public static ReportComparator1 findById(Integer id) throws DBException {
        return loadById(ReportComparator1.class, id);
    }

    public static List<ReportComparator1> findWhere(String condition, Object[] arguments) throws DBException {
        return loadWhereOrdered(ReportComparator1.class, condition, arguments, null, 0);
    }

    public static List<ReportComparator1> findWhereOrdered(String condition, Object[] arguments, String sort) throws DBException {
        return loadWhereOrdered(ReportComparator1.class, condition, arguments, sort, 0);
    }

    public static List<ReportComparator1> findWhereOrderedLimited(String condition, Object[] arguments, String sort, int limit) throws DBException {
        return loadWhereOrdered(ReportComparator1.class, condition, arguments, sort, limit);
    }

    public static ReportComparator1 findOne(String condition, Object... arguments) throws DBException {
        return loadOne(ReportComparator1.class, condition, arguments);
    }

    public static int deleteById(Integer id) throws DBException {
        return removeById(ReportComparator1.class, id);
    }

    public static int deleteWhere(String condition, Object... arguments) throws DBException {
        return removeWhere(ReportComparator1.class, condition, arguments);
    }

    @Override
    protected String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected void readFields(ResultSet resultSet) throws SQLException {
        id = resultSet.getInt(labels[3]);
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
        ReportComparator1.typeId = typeId;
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
        sb.append(labels[0]);
        sb.append(first);
        sb.append(labels[1]);
        sb.append(second);
        sb.append("");
        return sb.toString();
    }

    // Single-character literals get an extra XOR key before decoding
    private static char[] stringToChars(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 72;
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
                    b = '\u0061';
                    break;
                }
                case 1: {
                    b = '\u003c';
                    break;
                }
                case 2: {
                    b = '\u004d';
                    break;
                }
                case 3: {
                    b = '\u0003';
                    break;
                }
                default: {
                    b = '\u0048';
                    break;
                }
            }
            output[i] = (char) (output[i] ^ b);
        }
        return new String(output).intern();
    }
}
