/*
 * Inserts a fixed string, built once at class load, into the panel's path text at the caret. It
 * splits the current text around the caret and sets the joined result.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertTextAtCaretListener extends SelectionAdapter {

  final ReportOptionsPanel panel;
  
  private static final String insertion = decodeXor( toXorChars( "" ) );

  InsertTextAtCaretListener( ReportOptionsPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // For example, text "abcd" with the caret at 2 gives pre "ab" and post "cd", so the insertion
    // lands between b and c; both caret reads happen before setText, so they agree.
    String pre  = panel.pathText.getText().substring( 0, panel.pathText.getCaretPosition() );
    String post = panel.pathText.getText().substring( panel.pathText.getCaretPosition() );
    panel.pathText.setText( pre + insertion + post );
  }
  
  /**
   * A one-character input is XORed with 14 before decodeXor runs.
   */
  private static char[] toXorChars( String str ) {
    char[] charArr = str.toCharArray();
    if( charArr.length==1 ) {
        charArr[0]^=14;
    }
    return charArr;
  }

  /**
   * Keys cycle by index modulo 5 through 122, 2, 48, 58 and 14; the result is interned.
   */
  private static String decodeXor( char[] charArr ) {
    char a;
    for( int i = 0, len = charArr.length; i < len; i++ ) {
        switch( i%5 ) {
            case 0: a = 122; break;
            case 1: a = 2; break;
            case 2: a = 48; break;
            case 3: a = 58; break;
            default: a = 14; break;
        }
        charArr[i]^=a;
    }
    return (new String( charArr )).intern();
  }
}
