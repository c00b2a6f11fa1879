package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class ContextMenuListener
  implements IMenuListener
{
  /**
   * Built once at class load by passing the string through ch and then decode.
   */
  private static final String label = decode(ch(""));

  ContextMenuListener(MemberListDialog dialog) {
    this.dialog = dialog;
  }

  public void menuAboutToShow(IMenuManager manager) {
    // The viewer's selection is cast to IStructuredSelection, so any other selection type throws
    // ClassCastException here.
    IStructuredSelection selection = (IStructuredSelection)this.dialog.memberViewer.getSelection();
    if ((selection != null) && (!selection.isEmpty()))
    {
      // The action gets this listener and the selection taken when the menu opened.
      Action showDetailsAction = new ShowMemberDetailsAction(this, selection);
      showDetailsAction.setText(label);
      showDetailsAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
      manager.add(showDetailsAction);
    }
  }

			/**
			 * Only a one-character input is changed: its char is XORed with 123, and decode then
			 * XORs it again with the index-0 key. Input of any other length comes back unchanged.
			 */
			private static char[] ch(String data){
				char[] chars=data.toCharArray();
				if(chars.length==1){
		        	chars[0]= (char) ( chars[0]^ 123 );
		            return chars;
		        }
		        return chars;
			}
			/**
			 * XORs each char in place with a key chosen by its index mod 5 (102, 101, 10, 54,
			 * 123), then interns the result. Because XOR undoes itself, running the same keys
			 * twice gives back the input.
			 */
			private static String decode(char[] chars) {
				int len=chars.length;
				int i=0;
				char c;
				while(i<len){
					switch (i % 5) {
					case 0:c=(char) ( chars[i]^ 102);
						break;
					case 1:c=(char) ( chars[i]^ 101);
						break;
					case 2:c=(char) ( chars[i]^ 10);
						break;
					case 3:c=(char) ( chars[i]^ 54);
						break;
					default:c=(char) ( chars[i]^ 123);
					break;
				}
				chars[i]=c;
				i++;
				}
				return new  String(chars).intern();
			}
  final MemberListDialog dialog;
}
