package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * <p>
 * Implementation of the listener for the <i>type</i> drop-down selection.
 * </p>
 * <p>
 * Depending on the selected item of the drop-down list this sets default
 * values for other configuration fields.
 * </p>
 */
class TypeSelectionListener extends SelectionAdapter {

  final PreferencesDialog owner;

  TypeSelectionListener(PreferencesDialog matchedView) {
    this.owner = matchedView;
  }

  private static final String[] messages = {
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
  };

  @Override
  public void widgetSelected(SelectionEvent arg0) {
    final boolean compactMode = BaseInfoDialog.compactMode;
    switch(owner.levelCombo.getSelectionIndex()) {
      case 0:
        owner.labelText.setText(messages[2]);
        owner.nameTwoText.setText(messages[6]);
        if (!compactMode) {
          break;
        }
      case 1:
        owner.labelText.setText(messages[12]);
        owner.nameTwoText.setText(messages[7]);
        if (!compactMode) {
          break;
        }
      case 2:
        owner.labelText.setText(messages[0]);
        owner.nameTwoText.setText(messages[4]);
        if (!compactMode) {
          break;
        }
      case 3:
        owner.labelText.setText(messages[13]);
        owner.nameTwoText.setText(messages[1]);
        if (!compactMode) {
          break;
        }
      case 4:
        owner.labelText.setText(messages[8]);
        owner.nameTwoText.setText(messages[3]);
        if (!compactMode) {
          break;
        }
      case 5:
        owner.labelText.setText(messages[5]);
        owner.nameTwoText.setText(messages[9]);
        if (!compactMode) {
          break;
        }
      case 6:
        owner.labelText.setText(messages[10]);
        owner.nameTwoText.setText(messages[11]);
        if (!compactMode) {
          break;
        }
      case 7:
        owner.labelText.setText(messages[14]);
        owner.nameTwoText.setText(""); //$NON-NLS-1$
        break;
    }
    if (owner.levelCombo.getSelectionIndex() == 0) {
      owner.sslText.setText(""); //$NON-NLS-1$
      owner.secretKeyText.setText(""); //$NON-NLS-1$
      owner.sslText.setEnabled(false);
      owner.secretKeyText.setEnabled(false);
      if (!compactMode) {
        return;
      }
    }
    owner.sslText.setEnabled(true);
    owner.secretKeyText.setEnabled(true);
  }

  /** Converts a stored literal to characters for {@link #decode(char[])}. */
  private static char[] toChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x11;
    }
    return chars;
  }

  /** Restores a string literal that is stored in encoded form. */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 20;
          break;
        case 1:
          key = 119;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 72;
          break;
        default:
          key = 17;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
