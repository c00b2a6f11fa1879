/*
 * Handles a selection in the outer part's filter combo. A real entry loads the chosen filter set
 * into the part. The placeholder entry disables the delete button and resets the part's stored
 * selection index.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$1 extends SelectionAdapter {
   private static final String placeholderItem = decode(prepareKey(""));
   final FilterMemberPart outer;

   FilterMemberPart$1(FilterMemberPart part) {
      super();
      this.outer = part;
   }

   public void widgetSelected(SelectionEvent event) {
      // Compares the combo's selected text with the placeholder, so a selection must exist when
      // the event fires; SWT's getItem throws for index -1.
      if (!this.outer.filterCombo.getItem(this.outer.filterCombo.getSelectionIndex()).equals(placeholderItem)) {
         this.outer.selectFilterSet(this.outer.getSelectedFilterSet());
         if (FilterMemberPart.controlFlag == 0) {
            return;
         }
      }

      // Placeholder path: the delete button is turned off and the outer selectedIndex goes back to
      // 0.
      this.outer.deleteButton.setEnabled(false);
      this.outer.selectedIndex = 0;
   }

   /**
    * Turns the literal into a char array for decode; a one-character literal is first XORed with
    * 6.
    */
   private static char[] prepareKey(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 6);
      }

      return chars;
   }

   // Decodes an obfuscated string constant with a rotating XOR key.
   private static String decode(char[] chars) {
      int length = chars.length;

      // Each position i is XORed with the key chosen by i % 5, so index 7 (7 % 5 = 2) uses 94 and
      // index 10 uses 45 again.
      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?45:(i % 5 == 1?101:(i % 5 == 2?94:(i % 5 == 3?11:6)))));
      }

      return (new String(chars)).intern();
   }
}
