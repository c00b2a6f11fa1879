/*
 * Turns each row of a query result into one value of a JFreeChart category dataset. Column 2 holds
 * an integer that FileInfoCache resolves to a file whose full path becomes the column key, and
 * column 1 supplies the value. All rows share one row key, computed once at class load by prepare
 * and then decode, and the constructor's dataset is filled in place.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPartDemo$8
implements RowHandler {
    final AuditPartDemo            this$0;
    private final DefaultCategoryDataset   val$dataset;
    private static final String rowKey = decode(prepare(""));

    AuditPartDemo$8(AuditPartDemo demo, DefaultCategoryDataset defaultCategoryDataset) {
        this.this$0 = demo;
        this.val$dataset = defaultCategoryDataset;
    }

    @Override
    public boolean addRow(ResultSet resultSet) throws SQLException, DBException {
        // The id is looked up on every row, so each row's file is resolved independently of the
        // rows before it.
        FileInfo fileInfo = FileInfoCache.getFileInfo(resultSet.getInt(2));
        // The int is boxed to an Integer for the dataset, and matching path keys overwrite rather
        // than sum.
        this.val$dataset.addValue(resultSet.getInt(1), rowKey, fileInfo.buildFullPath());
        return true;
    }

    private static char[] prepare(String string) {
        char[] cArray = string.toCharArray();
        // Only an input of exactly one character is changed here; empty or longer input passes
        // through untouched.
        if (cArray.length == 1) {
            cArray[0] = (char)(cArray[0] ^ 0x36);
        }
        return cArray;
    }

    // XOR-decodes the characters with a key that cycles every five positions
    private static String decode(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char c = cArray[n2];
            int key;
            switch (n2 % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 54;
                    break;
            }
            cArray[n2] = (char)(c ^ key);
            ++n2;
            n = n;
        }
        return new String(cArray).intern();
    }
}
