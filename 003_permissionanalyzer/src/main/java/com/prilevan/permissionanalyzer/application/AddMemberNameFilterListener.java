/*
 * Handles a button press on a member panel by asking for a member or group name pattern and adding
 * it as a name filter. The panel mode picks the filter type (member name or group name), the
 * question and tooltip labels, and which wildcard choice starts selected. FilterStore.canAdd is
 * checked against the panel's member list, and the filter is appended and the viewer refreshed
 * only when it allows the addition.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddMemberNameFilterListener extends SelectionAdapter {

  final MemberPanel panel;

  /**
   * Six labels built at class load: 0 and 1 are the member-name question and tooltip, 2 and 3 the
   * group-name ones, 4 and 5 the warning title and message.
   */
  private static final String labels[] = { decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ), decodeXor( toXorChars( "" ) ) };

  AddMemberNameFilterListener( MemberPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    boolean useGroupRights = FilterMode.negated != 0;
    // True only in the two NO_PARTICULAR modes; unlike the folder listener, this value rather than
    // the dialog's return code becomes the stored filter flag.
    boolean include = panel.getMode().equals( FilterMode.NO_PARTICULAR_GROUP_MEMBERS ) || panel.getMode().equals( FilterMode.NO_PARTICULAR_MEMBERS );

    // Only the single-member modes filter by member name; all others use group names
    boolean isGroup = !( panel.getMode().equals( FilterMode.ONLY_PARTICULAR_MEMBERS ) || panel.getMode().equals( FilterMode.NO_PARTICULAR_MEMBERS ) );
    
    // Member-name filtering is the default. For example, in ONLY_PARTICULAR_MEMBERS with negated
    // at zero, isGroup and useGroupRights are both false, so these defaults are kept.
    Filter.FilterType filterType = Filter.FilterType.MEMBER_NAME;
    String question = labels[ 0 ];
    String tooltip  = labels[ 1 ];
    if( useGroupRights || isGroup ) {
      filterType = Filter.FilterType.MEMBER_GROUP_NAME;
      question   = labels[ 2 ];
      tooltip    = labels[ 3 ];
    }
    InputDialog inputDlg = new WildcardInputDialog( Display.getCurrent().getActiveShell(), question, tooltip, include, !include );
    int inputResult = inputDlg.open();
    // 3 and 4 are the dialog's two accept codes; anything else adds nothing.
    if( inputResult == 3 || inputResult == 4 ) {
      if( !inputDlg.getValue().contains( "" ) && !inputDlg.getValue().contains( "" ) ) {
        MessageDialog.openWarning( Display.getCurrent().getActiveShell(), labels[ 4 ], labels[ 5 ] );
        if( !useGroupRights ) {
          return;
        }
      }
      // The member list and the true argument decide whether another entry is allowed; when it is
      // refused, the entered text is dropped without a message.
      if( FilterStore.canAdd( panel.members, true ) ) {
        // Stores include rather than the return code, so either accept button gives the same flag
        // for a given mode.
        panel.members.add( new Filter( filterType, include, inputDlg.getValue(), inputDlg.getValue() ) );
        panel.memberViewer.refresh();
      }
    }
  }

  /**
   * Same as the folder listener's helper, but a one-character input is XORed with 51.
   */
  private static char[] toXorChars( String str ) {
    char[] charArr = str.toCharArray();
    if( charArr.length==1 ) {
        charArr[0]^=51;
    }
    return charArr;
  }

  /**
   * Keys cycle by index modulo 5 through 123, 63, 77, 50 and 51; the result is interned.
   */
  private static String decodeXor( char[] charArr ) {
    char a;
    for( int i = 0, len = charArr.length; i < len; i++ ) {
        switch( i%5 ) {
            case 0: a = 123; break;
            case 1: a = 63; break;
            case 2: a = 77; break;
            case 3: a = 50; break;
            default: a = 51; break;
        }
        charArr[i]^=a;
    }
    return (new String( charArr )).intern();
  }
}
