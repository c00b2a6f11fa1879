/*
 * Label provider for a one-column filter table. Column 0 shows each filter's display name, with an
 * icon picked by filter type and include state. Other columns get empty text and no image. All
 * icons come from the shared ImageCache singleton.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FilterMemberPart$16 extends BaseLabelProvider {
   final FilterMemberPart outer;

   FilterMemberPart$16(FilterMemberPart part) {
      super();
      this.outer = part;
   }

   @Override
   public Image getColumnImage(Object element, int columnIndex) {
      // Only column 0 carries an image; every other column returns null.
      if (columnIndex == 0) {
         Filter filter = (Filter)element;
         // MEMBER_ID is split further by isGroup, giving four icons: group or user, each as
         // include or exclude.
         if (filter.getType().equals(Filter.FilterType.MEMBER_ID)) {
            if (filter.isGroup()) {
               if (filter.isInclude()) {
                  return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
               } else {
                  return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
               }
            } else if (filter.isInclude()) {
               return ImageCache.getInstance().getImage(ImageKey.INCLUDE_USERS_16X16);
            } else {
               return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_USERS_16X16);
            }
         } else if (filter.getType().equals(Filter.FilterType.MEMBER_NAME)) {
            if (filter.isInclude()) {
               return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
            } else {
               return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
            }
         } else if (filter.getType().equals(Filter.FilterType.OWNER_ID)) {
            if (filter.isInclude()) {
               return ImageCache.getInstance().getImage(ImageKey.INCLUDE_OWNER_16X16);
            } else {
               return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_OWNER_16X16);
            }
         } else if (filter.getType().equals(Filter.FilterType.MEMBER_REPORT)) {
            if (filter.isInclude()) {
               return ImageCache.getInstance().getImage(ImageKey.INCLUDE_REPORT_16X16);
            } else {
               return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_REPORT_16X16);
            }
         } else {
            // Types other than these four member types get no icon.
            return null;
         }
      } else {
         return null;
      }
   }

   @Override
   public String getColumnText(Object element, int columnIndex) {
      // The cast runs for every column, so every element must be a Filter.
      Filter filter = (Filter)element;
      switch(columnIndex) {
      case 0:
         return filter.getDisplayName();
      default:
         // Any column index other than 0 is left blank.
         return "";
      }
   }
}
