package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapConnectionHelper;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class LdapConnectionSelectionListener
  implements ISelectionChangedListener
{
  LdapConnectionSelectionListener(OuSearchDialog dialog, ComboViewer ldapConnectionCombo)
  {
    this.dialog = dialog;this.ldapConnectionCombo=ldapConnectionCombo; }

  public void selectionChanged(SelectionChangedEvent event) {
    // The combo index must match a position in dialog.configs. With no selection the index is -1,
    // and get throws before the try block starts.
    final ScanSettings c = (ScanSettings)this.dialog.configs.get(ldapConnectionCombo.getCombo().getSelectionIndex());

    // The wait cursor is restored on both paths; in the catch this happens before the modal error
    // box opens.
    try { ApplicationUtil.setWaitCursor();

      this.dialog.ldapSource.reset();

      this.dialog.ldapSource.connect(c);

      // Reached only if connect returns normally. The result table then gets a fresh empty list,
      // so old results do not stay next to the new tree.
      this.dialog.refreshTree();
      this.dialog.resultTable.setInput(new ArrayList());

      ApplicationUtil.setArrowCursor();
    } catch (Exception e) {
      ApplicationUtil.setArrowCursor();

      // Logs the exception and then the settings' toString, so the log shows which connection
      // failed.
      OuSearchDialog.logger.error(messages[0], e);

      OuSearchDialog.logger.info(c.toString());

      // The title is messages[2]; the body is messages[1] followed by what
      // LdapConnectionHelper.classifyError makes of the exception text.
      MessageDialog.openError(null, messages[2], new StringBuilder(messages[1]).append(LdapConnectionHelper.classifyError(e.toString())).toString());

      // Only visible settings have their summary cleared to an empty string.
      if (c.isVisible()) {
        c.setSummary("");
      }
    }
  }
			private static final String[] messages = { decode(ch("")), decode(ch("")), decode(ch(""))};

			/**
			 * ch and decode build the three messages at class load. ch XORs a single-character
			 * input with 93, and decode XORs in place by index mod 5 with 82, 90, 93, 102 and 93
			 * before interning.
			 */
			private static char[] ch(String data){
				char[] chars=data.toCharArray();
				if(chars.length==1){
		        	chars[0]= (char) ( chars[0]^ 93 );
		            return chars;
		        }
		        return chars;
			}
			private static String decode(char[] chars) {
				int len=chars.length;
				int i=0;
				char c;
				while(i<len){
					switch (i % 5) {
					case 0:c=(char) ( chars[i]^ 82);
						break;
					case 1:c=(char) ( chars[i]^ 90);
						break;
					case 2:c=(char) ( chars[i]^ 93);
						break;
					case 3:c=(char) ( chars[i]^ 102);
						break;
					default:c=(char) ( chars[i]^ 93);
					break;
				}
				chars[i]=c;
				i++;
				}
				return new  String(chars).intern();
			}
  final OuSearchDialog dialog;
  private final ComboViewer ldapConnectionCombo;
}
