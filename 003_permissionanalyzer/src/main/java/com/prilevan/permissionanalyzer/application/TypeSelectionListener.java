/*
 * Writes preset host and user values into the owning settings dialog for the chosen database type,
 * and enables or disables the schema and secret fields to match. The BaseInfoDialog.compactMode
 * flag changes this flow. When the flag is set, each case falls through into the next, so the last
 * values written are those of case 7. In the same mode, index 0 leaves the schema and secret
 * fields enabled.
 */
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

  final SettingsDialog owner;

  TypeSelectionListener(SettingsDialog matchedView) {
    this.owner = matchedView;
  }

  /**
   * Entries are read by index in widgetSelected, and the order of the entries here does not follow
   * the order of the cases.
   */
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
    // The flag is read once, so the switch and the later index 0 check see the same value within
    // one call.
    final boolean compactMode = BaseInfoDialog.compactMode;
    // An index outside 0 to 7, including -1 when nothing is selected, matches no case and leaves
    // both fields unchanged.
    switch(owner.databaseTypeCombo.getSelectionIndex()) {
      case 0:
        owner.databaseHostText.setText(messages[2]);
        owner.databaseUserText.setText(messages[6]);
        if (!compactMode) {
          break;
        }
      case 1:
        owner.databaseHostText.setText(messages[12]);
        owner.databaseUserText.setText(messages[7]);
        if (!compactMode) {
          break;
        }
      case 2:
        owner.databaseHostText.setText(messages[0]);
        owner.databaseUserText.setText(messages[4]);
        if (!compactMode) {
          break;
        }
      case 3:
        owner.databaseHostText.setText(messages[13]);
        owner.databaseUserText.setText(messages[1]);
        if (!compactMode) {
          break;
        }
      case 4:
        owner.databaseHostText.setText(messages[8]);
        owner.databaseUserText.setText(messages[3]);
        if (!compactMode) {
          break;
        }
      case 5:
        owner.databaseHostText.setText(messages[5]);
        owner.databaseUserText.setText(messages[9]);
        // Example: with compact mode off, index 5 stops here with messages[5] and messages[9].
        // With compact mode on, it goes on through cases 6 and 7 and ends with host messages[14].
        if (!compactMode) {
          break;
        }
      case 6:
        owner.databaseHostText.setText(messages[10]);
        owner.databaseUserText.setText(messages[11]);
        if (!compactMode) {
          break;
        }
      // Case 7 always breaks, so it ends the chain in both modes.
      case 7:
        owner.databaseHostText.setText(messages[14]);
        owner.databaseUserText.setText(""); //$NON-NLS-1$
        break;
    }
    // Index 0 overwrites and disables the schema and secret fields. In compact mode, control then
    // falls through to the lines below, which enable the fields again.
    if (owner.databaseTypeCombo.getSelectionIndex() == 0) {
      owner.databaseSchemaText.setText(""); //$NON-NLS-1$
      owner.databaseSecretText.setText(""); //$NON-NLS-1$
      owner.databaseSchemaText.setEnabled(false);
      owner.databaseSecretText.setEnabled(false);
      if (!compactMode) {
        return;
      }
    }
    owner.databaseSchemaText.setEnabled(true);
    owner.databaseSecretText.setEnabled(true);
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
