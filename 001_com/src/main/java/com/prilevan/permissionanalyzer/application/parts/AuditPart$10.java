/*
 * Feeds query rows into a bar chart dataset. Each row's second column becomes the value and its
 * first column the category, all under one series key that is built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowMatcher;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$10
  implements RowMatcher
{
  final AuditPart this$0;
  private final DefaultCategoryDataset val$dataset;
  private static final String seriesKey = xorDecode(toCharArrayPadded(""));

  AuditPart$10(AuditPart part, DefaultCategoryDataset dataset)
  {
    this.this$0 = part;
    this.val$dataset = dataset;
  }
  
  @Override
  public boolean matches(ResultSet resultSet)
    throws SQLException, DBException
  {
    // Column 2 must be numeric and column 1 text. Because the series is fixed, a repeated category
    // replaces the earlier value instead of adding to it. Returning true accepts every row.
    this.val$dataset.addValue(resultSet.getInt(2), seriesKey, resultSet.getString(1));
    return true;
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x17;
    }
    return arrayOfChar;
  }
  
  /**
   * Each character is XORed in place with one of five keys chosen by its index mod 5, so index 7
   * uses key 75; the result is interned.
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
          key = 19;
          break;
        case 1: 
          key = 5;
          break;
        case 2: 
          key = 75;
          break;
        case 3: 
          key = 22;
          break;
        case 4: 
        default: 
          key = 23;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
