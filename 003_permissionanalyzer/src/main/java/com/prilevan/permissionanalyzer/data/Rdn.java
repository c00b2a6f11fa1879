/*
 * Maps one database row holding a single text value onto an object, with static finders and
 * deleters that each pass Rdn.class to inherited DBObject helpers. The column labels and names are
 * built during class initialization by running each literal through stringToChars and then
 * decodeString. readFields and writeFields move the id and name between JDBC and the fields, and
 * typeId is one static value shared by every instance.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rdn extends DBObject {

    private static final Logger logger = LoggerFactory.getLogger(Rdn.class.getName());

    /**
     * Index 2 names the id column read in readFields, while indices 1 and 0 frame the name and the
     * id in toString.
     */
    private static final String[] labels = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    /**
     * Its one entry is the column readFields reads name from, and name is the only value
     * writeFields binds, at parameter 1.
     */
    private static final String[] columnNames = new String[]{
        decodeString(stringToChars(""))
    };

    private String name;

    /**
     * Static, so setTypeId on any instance changes the value that every Rdn returns from
     * getTypeId.
     */
    private static int typeId;

    public Rdn() {
    }

    public Rdn(String name) {
        this.name = name;
    }

    public static Rdn findById(Integer id) throws DBException {
        return (Rdn) loadById(Rdn.class, id);
    }

    public static List<Rdn> findWhere(String condition, Object[] arguments) throws DBException {
        // Passes a null sort and a limit of 0; findWhereOrdered and findWhereOrderedLimited differ
        // only in those two arguments.
        return loadWhereOrdered(Rdn.class, condition, arguments, null, 0);
    }

    public static List<Rdn> findWhereOrdered(String condition, Object[] arguments, String sort) throws DBException {
        return loadWhereOrdered(Rdn.class, condition, arguments, sort, 0);
    }

    public static List<Rdn> findWhereOrderedLimited(String condition, Object[] arguments, String sort, int limit) throws DBException {
        return loadWhereOrdered(Rdn.class, condition, arguments, sort, limit);
    }

    public static Rdn findOne(String condition, Object... arguments) throws DBException {
        return (Rdn) loadOne(Rdn.class, condition, arguments);
    }

    public static int deleteById(Integer id) throws DBException {
        return removeById(Rdn.class, id);
    }

    public static int deleteWhere(String condition, Object... arguments) throws DBException {
        return removeWhere(Rdn.class, condition, arguments);
    }

    @Override
    protected String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected void readFields(ResultSet resultSet) throws SQLException {
        // The id comes from a label outside columnNames, so writeFields never binds it.
        id = resultSet.getInt(labels[2]);
        name = resultSet.getString(columnNames[0]);
    }

    @Override
    protected void writeFields(PreparedStatement statement) throws SQLException {
        // Parameter 1 is the only one set, and name is passed as it stands, null included.
        statement.setString(1, name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[1]);
        sb.append(name);
        sb.append(labels[0]);
        sb.append(id);
        sb.append("");
        return sb.toString();
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void setTypeId(int typeId) {
        Rdn.typeId = typeId;
    }

    // Single-character literals get an extra XOR key before decoding
    private static char[] stringToChars(String value) {
        char[] buffer = value.toCharArray();
        // Only a one-character input is XORed here first, so such a literal goes through two XOR
        // steps once decodeString runs.
        if (buffer.length == 1) {
            buffer[0] ^= 49;
        }
        return buffer;
    }

    // XOR-decodes a literal in place with a repeating five-character key
    private static String decodeString(char[] buffer) {
        int length = buffer.length;
        char[] output = buffer;
        // Position i takes the key character for i % 5, so positions 0, 5 and 10 share one key and
        // positions 4, 9 and 14 fall to the default branch.
        for (int i = 0; i < length; ++i) {
            char b;
            switch (i % 5) {
                case 0: {
                    b = '\u006d';
                    break;
                }
                case 1: {
                    b = '\u0024';
                    break;
                }
                case 2: {
                    b = '\u0056';
                    break;
                }
                case 3: {
                    b = '\u003f';
                    break;
                }
                default: {
                    b = '\u0031';
                    break;
                }
            }
            // output aliases buffer, so the caller's array is overwritten in place.
            output[i] = (char) (output[i] ^ b);
        }
        // intern() returns the pooled instance for equal content, so equal decoded labels share
        // one String.
        return new String(output).intern();
    }
}
