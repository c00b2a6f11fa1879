/*
 * Opens a save-file dialog for the report output and copies the chosen path into the panel's
 * output text field. The filter names and extensions offered depend on the file type shown in the
 * panel's combo. The CSV description selects one pair and any other type selects another. Names
 * and extensions are taken from a label table built at class load, and each name is passed in the
 * same position as its extension.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class BrowseFileListener extends SelectionAdapter {

  final ReportOptionsPanel panel;

  /**
   * Eight labels: names 7 and 1 pair with extensions 4 and 5, and names 2 and 3 pair with
   * extensions 0 and 6.
   */
  private static final String labels[] = { decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ) };

  BrowseFileListener( ReportOptionsPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    FileDialog dialog = new FileDialog( panel.getShell(), SWT.SAVE );
    // Compares display text, so the combo must show exactly the string Report.describe returns for
    // CSV.
    if( panel.fileTypeCombo.getText().equals( Report.describe( Report.FileType.CSV )) ) {
      dialog.setFilterNames( new String[] { labels[ 7 ], labels[ 1 ] } );
      dialog.setFilterExtensions( new String[] { labels[ 4 ], labels[ 5 ] } );
      if( FilterMode.negated != 0 ) {
        dialog.setFilterNames( new String[] { labels[ 2 ], labels[ 3 ] } );
        dialog.setFilterExtensions( new String[] { labels[ 0 ], labels[ 6 ] } );
      }
    } else {
      dialog.setFilterNames( new String[] { labels[ 2 ], labels[ 3 ] } );
      dialog.setFilterExtensions( new String[] { labels[ 0 ], labels[ 6 ] } );
    }
    String fileName = dialog.open();
    // FileDialog.open returns null on cancel, which leaves the current path untouched.
    if( fileName != null ) {
      panel.outputPathText.setText( fileName );
    }
  }

  /**
   * A one-character input is XORed with 2 before decodeXor runs.
   */
  private static char[] toXorChars( String str ) {
    char[] charArr = str.toCharArray();
    if( charArr.length==1 ) {
        charArr[0]^=2;
    }
    return charArr;
  }

  /**
   * Keys cycle by index modulo 5 through 6, 40, 87, 33 and 2; the result is interned.
   */
  private static String decodeXor( char[] charArr ) {
    char a;
    for( int i = 0, len = charArr.length; i < len; i++ ) {
        switch( i%5 ) {
            case 0: a = 6; break;
            case 1: a = 40; break;
            case 2: a = 87; break;
            case 3: a = 33; break;
            default: a = 2; break;
        }
        charArr[i]^=a;
    }
    return (new String( charArr )).intern();
  }
}
