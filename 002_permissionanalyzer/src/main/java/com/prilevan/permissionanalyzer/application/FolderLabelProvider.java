/*
 * Labels folder entries with one fixed folder icon and the FileInfo's name; getText assumes every
 * element is a FileInfo, and the cast fails otherwise.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class FolderLabelProvider extends LabelProvider
{

   @Override
   public Image getImage(final Object element)
   {
      return ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16);
   }

   @Override
   public String getText(final Object element)
   {
      final FileInfo f = (FileInfo)element;
      return f.getName();
   }

}
