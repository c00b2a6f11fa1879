/*
 * Builds a report from the panel's current options and opens a permission report dialog on its
 * member, permission and folder filters. A DBException raised while the dialog is created or
 * opened is logged through the panel's logger and shown in an error dialog instead of being
 * thrown.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowReportListener extends SelectionAdapter {

  final ReportOptionsPanel panel;

  /**
   * messages[0] prefixes the exception text in the error dialog, [1] is the log message and [2] is
   * the dialog title.
   */
  private static final String messages[] = { decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ) };

  ShowReportListener( ReportOptionsPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // createReport runs outside the try, so only a DBException from creating or opening the dialog
    // is caught here.
    Report report = panel.createReport();
    try {
      new PermissionReportDialog( panel.getShell(), report.getMemberFilters(), report.getPermissionFilters(), report.getFolderFilters(), true ).open();
    } catch( DBException ex ) {
      ReportOptionsPanel.LOG.error( messages[ 1 ], ex );
      // The exception's message is joined by string concatenation, so a null message appears as
      // the text "null".
      MessageDialog.openError( panel.getShell(), messages[ 2 ], messages[ 0 ] + ex.getMessage() );
    }
  }

  /**
   * A one-character input is XORed with 120 before decodeXor runs.
   */
  private static char[] toXorChars( String str ) {
    char[] charArr = str.toCharArray();
    if( charArr.length==1 ) {
        charArr[0]^=120;
    }
    return charArr;
  }

  /**
   * Keys cycle by index modulo 5 through 28, 66, 55, 21 and 120; the result is interned.
   */
  private static String decodeXor( char[] charArr ) {
    char a;
    for( int i = 0, len = charArr.length; i < len; i++ ) {
        switch( i%5 ) {
            case 0: a = 28; break;
            case 1: a = 66; break;
            case 2: a = 55; break;
            case 3: a = 21; break;
            default: a = 120; break;
        }
        charArr[i]^=a;
    }
    return (new String( charArr )).intern();
  }
}
