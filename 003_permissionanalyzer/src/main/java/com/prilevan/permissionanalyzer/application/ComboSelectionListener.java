/*
 * Fills the main window's first and second text fields with fixed strings chosen by the type
 * combo's index, then enables or disables the third and fourth fields. The strings come from a
 * static table decoded once at class load with a cycling five-value XOR key.
 * AppSettings.compactMode is read once per event and decides whether the switch stops after the
 * chosen case or runs on through the later ones.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

  @SuppressWarnings({ "nls" })
  private static final String[] texts = {
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars(""))
};

  /**
   * Removes the rotating XOR mask from the characters.
   */
  private static String decodeString(final char[] chars) {
    char[] input = chars;

    final int len = chars.length;
    for (int i = 0; i < len; i++) {
      input[i] ^= (new int[] { 30, 18, 58, 119, 37 })[i % 5];
    }

    return new String(input).intern();
  }

  /**
   * Converts the string to characters; a single character gets an extra XOR mask.
   */
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();

    if (chars.length == 1) {
      // 0x28 - 0x03 is 37, so a one-character entry is XORed with 37 here and then with key entry
      // 30 in decodeString.
      chars[0] ^= 0x28 - 0x03;
    }

    return chars;
  }

  final MainWindow mainWindow;

  ComboSelectionListener(MainWindow mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    int flag = AppSettings.compactMode;

    // each case falls through to the following ones while the flag is set
    switch (mainWindow.typeCombo.getSelectionIndex()) {
      case 0:
        mainWindow.firstText.setText(texts[12]);
        mainWindow.secondText.setText(texts[14]);
        if (flag == 0) {
          break;
        }

      case 1:
        mainWindow.firstText.setText(texts[3]);
        mainWindow.secondText.setText(texts[10]);
        if (flag == 0) {
          break;
        }

      case 2:
        mainWindow.firstText.setText(texts[5]);
        mainWindow.secondText.setText(texts[11]);
        if (flag == 0) {
          break;
        }

      case 3:
        mainWindow.firstText.setText(texts[7]);
        mainWindow.secondText.setText(texts[0]);
        if (flag == 0) {
          break;
        }

      case 4:
        mainWindow.firstText.setText(texts[4]);
        mainWindow.secondText.setText(texts[8]);
        if (flag == 0) {
          break;
        }

      case 5:
        mainWindow.firstText.setText(texts[1]);
        mainWindow.secondText.setText(texts[2]);
        if (flag == 0) {
          break;
        }

      case 6:
        mainWindow.firstText.setText(texts[13]);
        mainWindow.secondText.setText(texts[6]);
        if (flag == 0) {
          break;
        }

      case 7:
        mainWindow.firstText.setText(texts[9]);
        mainWindow.secondText.setText("");
      break;

      default:
      break;
    }

    // Index 0 clears and disables the third and fourth fields. When the flag is non-zero there is
    // no return, so they are re-enabled below but keep the cleared text.
    if (mainWindow.typeCombo.getSelectionIndex() == 0) {
      mainWindow.thirdText.setText("");
      mainWindow.fourthText.setText("");
      mainWindow.thirdText.setEnabled(false);
      mainWindow.fourthText.setEnabled(false);
      if (flag == 0) {
        return;
      }
    }
    // Every index other than 0, including -1, reaches here and enables both fields.
    mainWindow.thirdText.setEnabled(true);
    mainWindow.fourthText.setEnabled(true);
  }
}
