package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class TreeNodeLabelProvider extends LabelProvider
{

  final ReportDialog dialog;


   /**
    * Returns the node's name as label text
    */
   @Override
   public String getText(final Object element)
   {
      return ((TreeNode)element).getName();
   }

   /**
    * Returns the image for the node's kind
    */
   @Override
   public Image getImage(final Object element)
   {
      return ImageCache.getInstance().getImage(((TreeNode)element).getKind());
   }

	TreeNodeLabelProvider(ReportDialog dialog) {
		super();
		this.dialog = dialog;
	}

}
