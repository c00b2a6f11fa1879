/*
 * Supplies the icon and text for each row of the group viewer. Column 0 shows the filter's name
 * and an icon chosen from its type and include flag. Other columns get no icon and empty text.
 * Images are looked up in ImageCache on every call.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FilterMemberPart$23
  extends BaseLabelProvider
{
  final FilterMemberPart part;
  
  FilterMemberPart$23(FilterMemberPart part)
  {
    this.part = part;
  }
  
  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    Filter filter;
    // Only column 0 has images. The break also sends a column-0 filter of any other type to the
    // null return.
    switch (columnIndex)
    {
    case 0: 
      filter = (Filter)element;
      // Each of the three group types has an include icon and an exclude icon; for example, a
      // MEMBER_GROUP_NAME filter whose isInclude is false gets EXCLUDE_WILDCARD_16X16.
      if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
        if (filter.isInclude()) {
          return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
        }
        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
      }
      if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) {
        if (filter.isInclude()) {
          return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
        }
        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
      }
      if (filter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
        if (filter.isInclude()) {
          return ImageCache.getInstance().getImage(ImageKey.INCLUDE_LDAP_OU_16X16);
        }
        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_LDAP_OU_16X16);
      }
      break;
    }
    return null;
  }
  
  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    // The cast happens before the column check, so the element must be a Filter for every column.
    Filter filter = (Filter)element;
    switch (columnIndex)
    {
    case 0: 
      return filter.getName();
    }
    // Other columns get an empty string, not null.
    return "";
  }
}
