/*
 * Adds each result row to a category dataset under one fixed series, as a value one less than
 * column 2. Column 1 gives the category label. The dataset is passed in by AuditPart, and the rows
 * are supplied by whatever runs the query.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$9 implements RowHandler {
    final AuditPart auditPart;
    private final DefaultCategoryDataset dataset;
    /**
     * Built when the class loads; a one-character literal is XORed with 33 and then with the key
     * for position 0.
     */
    private static final String seriesName = unscramble(toKeyChars(""));

    AuditPart$9(AuditPart auditPart, DefaultCategoryDataset dataset) {
        this.auditPart = auditPart;
        this.dataset = dataset;
    }

    @Override
    public boolean handleRow(ResultSet rs) throws SQLException, DBException {
        // The column 2 value is reduced by one, so 1 becomes 0. A SQL NULL read by getInt gives 0
        // and is stored as -1. A repeated category label replaces the earlier value.
        this.dataset.addValue(rs.getInt(2) - 1, seriesName, rs.getString(1));
        // Returns true for every row.
        return true;
    }

    private static char[] toKeyChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }

        return chars;
    }

    // Reverses a rotating five-value XOR over the characters
    private static String unscramble(char[] encryptedString) {
        int length = encryptedString.length;
        for (int index = 0; index < length; index++) {
            int key;
            // For example, index 1 uses key 96, and index 11 uses 11 % 5 = 1 and gets the same
            // key.
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 33;
            }

            encryptedString[index] = (char) (encryptedString[index] ^ key);
        }

        return (new String(encryptedString)).intern();
    }
}
