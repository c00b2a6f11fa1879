/*
 * Fills the outer part's context menu each time it is about to show. Three actions are added in
 * this order: wildcard entry, owner selection and report selection, each with its label and 16x16
 * icon. The actions are created anew on every call. Each action holds this listener, through which
 * it reaches the outer part's table and dirty flag. The composite is handed only to the report
 * action, whose dialog uses its shell as parent.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;

class FilterMemberPart$11 implements IMenuListener {
   final FilterMemberPart outer;
   private final Composite mainContent;
   /**
    * Labels by index: 1 for the wildcard action, 2 for the owner action, 0 for the report action.
    */
   private static final String[] menuTexts = new String[]{decode(prepareKey("")), decode(prepareKey("")), decode(prepareKey(""))};

   FilterMemberPart$11(FilterMemberPart part, Composite composite) {
      this.outer = part;
      this.mainContent = composite;
   }

   public void menuAboutToShow(IMenuManager manager) {
      Action wildcardAction = new FilterMemberPart$11$1(this);
      wildcardAction.setText(menuTexts[1]);
      wildcardAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.ADD_WILDCARD_16X16));
      manager.add(wildcardAction);
      Action ownerAction = new FilterMemberPart$11$2(this);
      ownerAction.setText(menuTexts[2]);
      ownerAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.ACCESS_CONTROL_16X16));
      manager.add(ownerAction);
      // Only the report action gets the composite, because its dialog is parented to that
      // composite's shell.
      Action reportAction = new FilterMemberPart$11$3(this, this.mainContent);
      reportAction.setText(menuTexts[0]);
      reportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.REPORT_16X16));
      manager.add(reportAction);
   }

   /**
    * Turns the literal into a char array for decode; a one-character literal is first XORed with
    * 51.
    */
   private static char[] prepareKey(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 51);
      }

      return chars;
   }

   // Decodes an obfuscated string constant with a rotating XOR key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?38:(i % 5 == 1?116:(i % 5 == 2?49:(i % 5 == 3?121:51)))));
      }

      return (new String(chars)).intern();
   }
}
