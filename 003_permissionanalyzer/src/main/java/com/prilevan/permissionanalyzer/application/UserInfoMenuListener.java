/*
 * Builds the context menu for the owning details dialog's viewer, with a single OpenMemberAction
 * labelled from a fixed text and shown with the user info icon. It runs each time the menu is
 * about to show. With a null or empty selection it adds nothing. Otherwise the whole current
 * selection, not just its first element, is handed to the action.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class UserInfoMenuListener implements IMenuListener {
    /**
     * Owning dialog, whose viewer provides the selection.
     */
    final AclDetailsDialog this$0;
    /**
     * Menu text for the only action, built once when the class loads.
     */
    private static final String label = decode(prepare(""));

    UserInfoMenuListener(AclDetailsDialog idFilterDialog) {
        this.this$0 = idFilterDialog;
    }

    @Override // org.eclipse.jface.action.IMenuListener
    public void menuAboutToShow(IMenuManager iMenuManager) {
        IStructuredSelection iStructuredSelection = (IStructuredSelection) this.this$0.viewer.getSelection();
        if (iStructuredSelection == null || iStructuredSelection.isEmpty()) {
            return;
        }
        // The action receives the selection object itself, so all selected rows reach it together.
        OpenMemberAction showUserInfoAction = new OpenMemberAction(this, iStructuredSelection);
        showUserInfoAction.setText(label);
        showUserInfoAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
        iMenuManager.add(showUserInfoAction);
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * first.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'o';
        }
        return charArray;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(char[] cArr) {
        int length = cArr.length;
        char[] cArr2 = cArr;
        // XORs each character in place with a key that repeats every five positions, then returns
        // the interned String.
        for (int i2 = 0; i2 < length; i2++) {
            char[] cArr3 = cArr2;
            int i3 = i2;
            char c = cArr3[i3];
            int i;
            switch (i2 % 5) {
                case 0:
                    i = 60;
                    break;
                case 1:
                    i = 59;
                    break;
                case 2:
                    i = 24;
                    break;
                case 3:
                    i = 116;
                    break;
                default:
                    i = 111;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
