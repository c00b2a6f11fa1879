/*
 * Menu action that opens a MemberListDialog over the outer primary table for OWNER_ID filters,
 * with a fixed label text. It marks the part dirty when the dialog returns code 3 or 4. Unlike the
 * wildcard action, it adds nothing to FilterStore itself. Any add is left to the dialog, which
 * receives the table.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberListDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$11$2 extends Action {
   final FilterMemberPart$11 menu;
   /**
    * Label for the dialog, built once when the class loads.
    */
   private static final String ownerLabel = decode(prepareKey(""));

   FilterMemberPart$11$2(FilterMemberPart$11 menuListener) {
      super();
      this.menu = menuListener;
   }

   public void run() {
      MemberListDialog dialog = new MemberListDialog(Display.getCurrent().getActiveShell(), this.menu.outer.primaryTable, Filter.FilterType.OWNER_ID, false, true, true);
      // Set before open, because a JFace dialog's open blocks until it closes.
      dialog.setLabelText(ownerLabel);
      int result = dialog.open();
      if (result == 3 || result == 4) {
         this.menu.outer.dirtyable.setDirty(true);
      }

   }

   /**
    * Turns the literal into a char array for decode; a one-character literal is first XORed with
    * 40.
    */
   private static char[] prepareKey(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 40);
      }

      return chars;
   }

   // Decodes an obfuscated string constant with a rotating XOR key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?89:(i % 5 == 1?50:(i % 5 == 2?51:(i % 5 == 3?59:40)))));
      }

      return (new String(chars)).intern();
   }
}
