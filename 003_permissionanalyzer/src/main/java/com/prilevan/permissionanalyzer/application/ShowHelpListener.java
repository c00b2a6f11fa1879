/*
 * Shows an information message for a scope button. The CounterHolder in the button's data is the
 * key into GroupScopePage.buttonTooltips, and the text found there is shown under a fixed title
 * built at class load.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpListener extends SelectionAdapter {

  final GroupScopePage panel;

  private static final String title = decodeXor( toXorChars( "" ) );

  ShowHelpListener( GroupScopePage panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // The button's data must be the same CounterHolder key that was used when buttonTooltips was
    // filled, or another text is looked up.
    MessageDialogs.showMessage( MessageDialog.INFORMATION, title, GroupScopePage.buttonTooltips.get( ( CounterHolder )e.widget.getData() ) );
  }
  
  /**
   * A one-character input is XORed with 125 before decodeXor runs.
   */
  private static char[] toXorChars( String str ) {
    char[] charArr = str.toCharArray();
    if( charArr.length==1 ) {
        charArr[0]^=125;
    }
    return charArr;
  }

  /**
   * Keys cycle by index modulo 5 through 82, 36, 35, 45 and 125; the result is interned.
   */
  private static String decodeXor( char[] charArr ) {
    char a;
    for( int i = 0, len = charArr.length; i < len; i++ ) {
        switch( i%5 ) {
            case 0: a = 82; break;
            case 1: a = 36; break;
            case 2: a = 35; break;
            case 3: a = 45; break;
            default: a = 125; break;
        }
        charArr[i]^=a;
    }
    return (new String( charArr )).intern();
  }
}
