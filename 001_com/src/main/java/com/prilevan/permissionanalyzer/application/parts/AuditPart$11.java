/*
 * Turns query rows into bar chart entries labelled by file path. Column 1 gives the value, and
 * column 2 gives a file id that FileInfoCache resolves to a FileInfo whose full path becomes the
 * category. All entries share one series key computed at class load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.RowMatcher;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$11
  implements RowMatcher
{
  final AuditPart this$0;
  private final DefaultCategoryDataset val$dataset;
  private static final String seriesKey = xorDecode(toCharArrayPadded(""));

  AuditPart$11(AuditPart part, DefaultCategoryDataset dataset)
  {
    this.this$0 = part;
    this.val$dataset = dataset;
  }
  
  @Override
  public boolean matches(ResultSet resultSet)
    throws SQLException, DBException
  {
    // The cache result is used without a check, so every id in column 2 must resolve to a
    // FileInfo.
    FileInfo fileInfo = FileInfoCache.getFileInfo(Integer.valueOf(resultSet.getInt(2)));
    // Two ids sharing a full path land on the same category, and the later row replaces the
    // earlier value.
    this.val$dataset.addValue(resultSet.getInt(1), seriesKey, fileInfo.buildFullPath());
    return true;
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x69;
    }
    return arrayOfChar;
  }
  
  /**
   * Cycles five keys by index mod 5, so index 6 uses key 115; the array is changed in place and
   * the string interned.
   */
  private static String xorDecode(char[] data)
  {
    int i = 0;
    for (int j = data.length; j > i; i++)
    {
      char current = data[i];
      int keyIndex = (i % 5);
      int key = 0;
      switch (keyIndex)
      {
        case 0: 
          key = 49;
          break;
        case 1: 
          key = 115;
          break;
        case 2: 
          key = 17;
          break;
        case 3: 
          key = 94;
          break;
        case 4: 
        default: 
          key = 105;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
