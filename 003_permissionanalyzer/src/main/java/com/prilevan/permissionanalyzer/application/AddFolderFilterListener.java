/*
 * Handles a button press on a filter panel by asking the user for a folder name pattern and adding
 * it as a folder-name filter. The panel's mode decides which of the two wildcard-dialog choices
 * starts selected. The dialog's return code, 3 or 4, becomes the filter's flag. The filter is
 * appended to the panel's shared filter list, and the viewer is refreshed so the new row appears.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddFolderFilterListener extends SelectionAdapter {

  final FilterPanel2 panel;

  /**
   * Labels are built once at class load by passing each literal through toXorChars and then
   * decodeXor; labels[3] is the dialog's second text argument.
   */
  private static final String dialogTitle = decodeXor( toXorChars( "" ) );
  private static final String warningMessage = decodeXor( toXorChars( "" ) );
  private static final String warningTitle = decodeXor( toXorChars( "" ) );
  private static final String labels[] = { dialogTitle, warningMessage, warningTitle, decodeXor( toXorChars( "" ) ) };
  
  AddFolderFilterListener( FilterPanel2 panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // True only in the two NO_PARTICULAR modes; its value and its negation are passed so that
    // exactly one dialog choice starts selected.
    boolean include = panel.getMode().equals( FilterMode.NO_PARTICULAR_GROUP_MEMBERS ) || panel.getMode().equals( FilterMode.NO_PARTICULAR_MEMBERS );
    InputDialog inputDlg = new WildcardInputDialog( Display.getCurrent().getActiveShell(), dialogTitle, labels[ 3 ], include, !include );
    int inputResult = inputDlg.open();
    // Any other return code, such as a cancel, leaves the filter list unchanged.
    if( inputResult == 3 || inputResult == 4 ) {
      if( !inputDlg.getValue().contains( "" ) && !inputDlg.getValue().contains( "" ) ) {
        MessageDialog.openWarning( Display.getCurrent().getActiveShell(), warningTitle, warningMessage );
        if( FilterMode.negated == 0 ){
          return;
        }
      }
      // Code 3 stores the flag as true and code 4 as false, so the button that closed the dialog
      // decides the flag; the entered text is passed for both of the last two arguments.
      panel.filters.add( new Filter( Filter.FilterType.FOLDER_NAME, inputResult == 3, inputDlg.getValue(), inputDlg.getValue() ) );
      panel.filterViewer.refresh();
    }
  }

  /**
   * Copies the string into a new char array; a one-character input also has its only char XORed
   * with 23 before decodeXor runs.
   */
  private static char[] toXorChars( String str ) {
    char[] charArr = str.toCharArray();
    if( charArr.length==1 ) {
        charArr[0]^=23;
    }
    return charArr;
  }

  /**
   * XORs each char in place with a key picked by index modulo 5 (57, 50, 49, 123, 23), so index 6
   * uses 50; the result is interned so equal labels share one String instance.
   */
  private static String decodeXor( char[] charArr ) {
    char a;
    for( int i = 0, len = charArr.length; i < len; i++ ) {
        switch( i%5 ) {
            case 0: a = 57; break;
            case 1: a = 50; break;
            case 2: a = 49; break;
            case 3: a = 123; break;
            default: a = 23; break;
        }
        charArr[i]^=a;
    }
    return (new String( charArr )).intern();
  }
}
