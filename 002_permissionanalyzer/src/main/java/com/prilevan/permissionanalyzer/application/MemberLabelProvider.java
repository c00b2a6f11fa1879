/*
 * Gives Member rows a group or user icon in column 0, plus display name, account name and
 * description text. It keeps no reference to a dialog and uses no decoded labels.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

class MemberLabelProvider extends BaseLabelProvider {

    @Override
    public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
            case 0: {
                Member member = (Member)element;
                if (member.isGroup()) {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.GROUP_20X20);
                }
                else {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.USER_20X20);
                }
            }
        }
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // The cast is unchecked, so the viewer must supply only Member rows; columns other than 0
        // to 2 return null.
        Member member = (Member)element;
        switch (columnIndex) {
            case 0: return member.getDisplayName(true);
            case 1: return member.getAccountName(false, true);
            case 2: return member.getDescription();
        }
        return null;
    }
}
