/*
 * Menu action that asks for a wildcard pattern and stores it as a MEMBER_NAME filter. The text
 * comes from a WildcardInputDialog. On return code 3 or 4, the value is added to the shared
 * FilterStore list. The outer primary table is then refreshed and the part marked dirty. A warning
 * dialog can be shown for the entered value before the add.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$11$1 extends Action {
   final FilterMemberPart$11 menu;
   /**
    * Indexes 1 and 0 feed the input dialog, and indexes 2 and 3 are the warning dialog's title and
    * message; all are built once when the class loads.
    */
   private static final String[] dialogTexts = new String[]{decode(prepareKey("")), decode(prepareKey("")), decode(prepareKey("")), decode(prepareKey(""))};

   FilterMemberPart$11$1(FilterMemberPart$11 menuListener) {
      super();
      this.menu = menuListener;
   }

   public void run() {
      InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), dialogTexts[1], dialogTexts[0], false);
      int result = dialog.open();
      // Codes 3 and 4 both store a filter; the boolean passed to Filter is true only for code 3,
      // so one entry can be added in two modes.
      if (result == 3 || result == 4) {
         if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
            MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialogTexts[2], dialogTexts[3]);
            if (FilterMemberPart.initCount == 0) {
               return;
            }
         }

         // The entered value serves as both the filter's value and its display text; the list is
         // not checked for an equal filter before adding.
         FilterStore.getInstance().getFilters().add(new Filter(Filter.FilterType.MEMBER_NAME, result == 3, dialog.getValue(), dialog.getValue()));
         // Refreshing after the add lets the table show the new entry; setDirty then flags the
         // part for saving.
         this.menu.outer.primaryTable.refresh();
         this.menu.outer.dirtyable.setDirty(true);
      }

   }

   /**
    * Turns the literal into a char array for decode; a one-character literal is first XORed with
    * 125.
    */
   private static char[] prepareKey(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 125);
      }

      return chars;
   }

   // Decodes an obfuscated string constant with a rotating XOR key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?119:(i % 5 == 1?38:(i % 5 == 2?119:(i % 5 == 3?115:125)))));
      }

      return (new String(chars)).intern();
   }
}
