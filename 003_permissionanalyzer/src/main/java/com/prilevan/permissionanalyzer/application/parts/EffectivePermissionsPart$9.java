/*
 * Label provider for the second column, the permission summary. An AclItem row shows
 * PermissionDisplay.describeAcl(item, false), with the class's suffix appended when the item is
 * disabled. A Member row shows describeEffective on the member's permissions, told whether the
 * owning part's file is a directory. Disabled AclItems are drawn grey and all AclItems get the ACE
 * background color, as in the other columns.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class EffectivePermissionsPart$9
extends ColumnLabelProvider {
    final EffectivePermissionsPart part;

    EffectivePermissionsPart$9(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    public String getText(Object element) {
        if (element instanceof AclItem) {
            AclItem aclItem = (AclItem)element;
            if (aclItem.isEnabled()) {
                return PermissionDisplay.describeAcl(aclItem, false);
            }
            // String.valueOf writes a null description as the word null, and the suffix follows
            // it.
            return String.valueOf(PermissionDisplay.describeAcl(aclItem, false)) + suffix;
        }
        if (element instanceof Member) {
            Member member = (Member)element;
            // Member rows show effective rights, which depend on whether the target is a
            // directory; other types get no text.
            return PermissionDisplay.describeEffective(member.getPermissions(), this.part.file.isDirectory());
        }
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof AclItem) {
            AclItem aclItem = (AclItem)element;
            if (!aclItem.isEnabled()) {
                return EffectivePermissionsPart.greyColor;
            }
            return super.getForeground(element);
        }
        return super.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        if (element instanceof AclItem) {
            return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
        }
        return super.getBackground(element);
    }

    /**
     * Copies the string into a new char array; only a one-character string has its char XORed with
     * 66 here.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] = (char)((char)c[0] ^ 66);
        }
        return c;
    }

    /**
     * XORs each char in place with one of five values picked by index mod 5, then returns the
     * interned string.
     */
    private static String charsToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            switch (i % 5) {
                case 0: {
                    c[i] = (char)(c[i] ^ 36);
                    continue;
                }
                case 1: {
                    c[i] = (char)(c[i] ^ 17);
                    continue;
                }
                case 2: {
                    c[i] = (char)(c[i] ^ 22);
                    continue;
                }
                case 3: {
                    c[i] = (char)(c[i] ^ 73);
                    continue;
                }
                default: {
                    c[i] = (char)(c[i] ^ 66);
                }
            }
        }
        return new String(c).intern();
    }

    /**
     * Built once at class load and shared by every disabled-row label.
     */
    private static final String suffix = EffectivePermissionsPart$9.charsToString(EffectivePermissionsPart$9.stringToChars(""));
}
