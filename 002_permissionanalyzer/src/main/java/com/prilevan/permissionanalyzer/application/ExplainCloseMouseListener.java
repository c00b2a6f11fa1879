/*
 * Offers to close an explain panel when the mouse is released on it, after asking a yes/no
 * question built from two decoded labels. A yes answer changes the stored check flags before the
 * panel is hidden. Hiding excludes the composite from layout, makes it invisible and lays out its
 * parent again.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Handles close explain panel actions.
 */
class ExplainCloseMouseListener extends MouseAdapter {
    final InfoPanel panel;

    /**
     * Its ordinal indexes the check flags, so reordering DataType changes which flag a yes answer
     * clears.
     */
    private final DataType type;

    /**
     * The layout data of this composite is cast to GridData on close, so any other layout data
     * makes the cast throw ClassCastException.
     */
    private final Composite explainComposite;

    private static final String[] labels = new String[]{decode(unmask("")), decode(unmask(""))};

    ExplainCloseMouseListener(InfoPanel panel, DataType type, Composite explainComposite) {
        super();
        this.panel = panel;
        this.type = type;
        this.explainComposite = explainComposite;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // The labels are passed in reverse array order, label 1 first and label 0 second.
        int answer = UserDialogs.askYesNo(labels[1], labels[0]);

        // Answer 2 also clears the stored flag; answers 2 and 3 both hide the panel.
        if (answer == IDialogConstants.YES_ID) {
            PermissionSettings.getInstance().getCheckFlags().set(type.ordinal(), false);
            // The refresh is started after the flag is cleared, so it runs on the changed
            // settings.
            PermissionSettings.getInstance().refreshAsync(false);
        }

        if (answer == IDialogConstants.YES_ID || answer == IDialogConstants.NO_ID) {
            ((GridData) explainComposite.getLayoutData()).exclude = true;
            explainComposite.setVisible(false);
            explainComposite.getParent().layout(true);
        }
    }

    // Single-character constants get their character masked first.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
