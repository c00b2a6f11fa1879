/*
 * Supplies the icon and text for the single column of the folder filter table. Icons tell wildcard
 * name filters from path filters and include filters from exclude filters. The text is the filter
 * value, and name filters get a suffix chosen by looking for marker strings from the labels array
 * in the filter's expression.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FilterFolderPart$13 extends BaseLabelProvider
{
    final FilterFolderPart this$0;
    /**
     * Six strings built at class load: indexes 0 and 3 are searched for in the expression, 1 and 2
     * are the alternatives picked by the index 0 check, and 4 and 5 those picked by the index 3
     * check.
     */
    private final static String[] labels = { charsToString( stringToChars( "" ) ), 
                                             charsToString( stringToChars( "" ) ),
                                             charsToString( stringToChars( "" ) ),
                                             charsToString( stringToChars( "" ) ),
                                             charsToString( stringToChars( "" ) ),
                                             charsToString( stringToChars( "" ) )
                                            };

    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        Image image = null;

        // Only column 0 gets an icon; any other column, or a filter type other than FOLDER_NAME or
        // FOLDER_PATH, returns null.
        switch (columnIndex)
        {
            case 0:
                Filter filter = (Filter) element;
                if (filter.getType().equals(Filter.FilterType.FOLDER_NAME))
                {
                    image = (filter.isInclude()) ? ImageCache.getInstance().getImage( ImageKey.INCLUDE_WILDCARD_16X16 )
                        : ImageCache.getInstance().getImage( ImageKey.EXCLUDE_WILDCARD_16X16 );
                }
                else if (filter.getType().equals( Filter.FilterType.FOLDER_PATH ))
                {
                    image = (filter.isInclude()) ? ImageCache.getInstance().getImage( ImageKey.INCLUDE_FOLDER_16X16 ) : ImageCache.getInstance().getImage( ImageKey.EXCLUDE_FOLDER_16X16 );
                }
                break;
        }
        return image;
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        // Starts empty so columns other than 0 show no text.
        String label = "";

        Filter filter = (Filter) element;

        switch (columnIndex)
        {
            case 0:
                if (filter.getType().equals(Filter.FilterType.FOLDER_NAME))
                {
                    StringBuilder sb = new StringBuilder("");
                    // The two checks are independent: an expression containing labels[0] but not
                    // labels[3] yields the value followed by labels[2] and then labels[4].
                    if (filter.getExpression().contains( labels[0]) )
                    {
                        sb.append( labels[2] );
                    }
                    else
                    {
                        sb.append( labels[1] );
                    }
                    if (filter.getExpression().contains( labels[3] ))
                    {
                        sb.append( labels[5] );
                    }
                    else
                    {
                        sb.append( labels[4] );
                    }
                    label = filter.getValue() + sb.toString();
                }
                else
                {
                    // FOLDER_PATH and any other type show the raw value with no suffix.
                    label = filter.getValue();
                }
        }

        return label;
    }

  
    /**
     * Only a one-character string is altered, by XOR with 99; other input is returned as its char
     * array unchanged.
     */
    private static char[] stringToChars(String s) 
    {
        char[] c = s.toCharArray();
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ (char)99); 
        }
        return c;
    }

    // Reverses the character masking of the stored string constants
    private static String charsToString(char[] c)
    {
        // Each character is XORed with a key chosen by its position modulo 5; for index 7, 7 % 5 =
        // 2 picks 96. The result is interned, so equal strings share one instance.
        for(int i = 0, len = c.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 99;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return new String(c).intern();
    }

    
    FilterFolderPart$13(FilterFolderPart part)
    {
        this$0 = part;
    }
}
