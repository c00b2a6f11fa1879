/*
 * Asks for a wildcard text and closes with return code 3 for include or 4 for exclude, storing the
 * text so getValue returns it; Cancel does not set that value. One constructor adds two check
 * boxes above the buttons and keeps both wildcard buttons. The other lets the caller drop either
 * button. Text flagged by the check in buttonPressed needs confirmation first, and declining keeps
 * the dialog open.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WildcardInputDialog extends InputDialog {
    // XOR key cycled over the characters of each embedded string
    private static char[] lookup = new char[]{'x', 6, 27, '`', 4};
    /**
     * These match the ids passed to createButton below, so callers can compare open()'s return
     * code with them.
     */
    public static final int INCLUDE_BUTTON_ID = 3;
    public static final int EXCLUDE_BUTTON_ID = 4;
    private String enteredValue;
    private boolean includeWildcard = true;
    private boolean excludeWildcard = true;
    /**
     * Only the four-argument constructor sets this; the five-argument one leaves it false.
     */
    private boolean extraButtons = false;
    /**
     * These start false and are read through getIncludeChecked and getExcludeChecked; the check
     * boxes' selection listeners are given this dialog.
     */
    boolean includeChecked = false;
    boolean excludeChecked = false;
    Button includeButton;
    Button excludeButton;
    private static final String[] messages = {decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};

    public WildcardInputDialog(Shell shell, String title, String message, boolean extraButtons) {
        // Gives InputDialog an empty initial value and a null validator; both wildcard buttons
        // keep their default of true.
        super(shell, title, message, "", null);
        this.extraButtons = extraButtons;
    }

    public WildcardInputDialog(Shell shell, String title, String message, boolean includeWildcard, boolean excludeWildcard) {
        super(shell, title, message, "", null);
        this.includeWildcard = includeWildcard;
        this.excludeWildcard = excludeWildcard;
    }

    @Override
    protected Control createDialogArea(Composite composite) {
        // Sets the shell icon before the parent builds the text area.
        composite.getShell().setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
        return (Composite) super.createDialogArea(composite);
    }

    protected void createButtonsForButtonBar(final Composite composite) {
        if (this.extraButtons) {
            Composite composite2 = new Composite(composite, 0);
            composite2.setLayout(new GridLayout(1, false));
            // 768 is GridData.FILL_HORIZONTAL, so the check-box strip stretches across the bar and
            // spans five columns.
            GridData gridData = new GridData(768);
            gridData.horizontalSpan = 5;
            composite2.setLayoutData(gridData);
            ((GridLayout) composite.getLayout()).numColumns++;
            // Style 32 is SWT.CHECK, so both controls are check boxes rather than push buttons.
            this.includeButton = new Button(composite2, 32);
            this.includeButton.setText(messages[1]);
            this.includeButton.addSelectionListener(new IncludeSelectionListener(this));
            this.excludeButton = new Button(composite2, 32);
            this.excludeButton.setText(messages[2]);
            this.excludeButton.addSelectionListener(new ExcludeSelectionListener(this));
        }
        if (this.includeWildcard) {
            // Id 3 is made the default button, so Enter in the text field picks include whenever
            // this button exists.
            Button createButton = createButton(composite, 3, messages[0], true);
            createButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16));
            ((GridData) createButton.getLayoutData()).widthHint = 180;
            createButton.pack(true);
        }
        if (this.excludeWildcard) {
            Button createButton2 = createButton(composite, 4, messages[3], false);
            createButton2.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16));
            ((GridData) createButton2.getLayoutData()).widthHint = 180;
            createButton2.pack(true);
        }
        // Id 1 is IDialogConstants.CANCEL_ID, so the parent's buttonPressed handles it.
        createButton(composite, 1, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Read once. When false, the handler returns right after closing on 3 or 4; when true,
        // control falls through to the later checks and to super.buttonPressed.
        boolean interactive = ImageMessageDialog.interactive;
        // If the entered text contains the marker checked here, a confirmation box decides.
        // Declining skips all handling and leaves the dialog open with its text.
        if (!getText().getText().contains("") || MessageDialog.openConfirm((Shell) null, messages[4], messages[5])) {
            if (buttonId == 3) {
                // The text is copied before close() disposes the shell, because the widget cannot
                // be read after that.
                this.enteredValue = getText().getText();
                setReturnCode(3);
                close();
                if (!interactive) {
                    return;
                }
            }
            if (buttonId == 4) {
                this.enteredValue = getText().getText();
                setReturnCode(4);
                close();
                if (!interactive) {
                    return;
                }
            }
            super.buttonPressed(buttonId);
        }
    }

    @Override
    public String getValue() {
        // Replaces InputDialog's own value, so only include or exclude presses set the result.
        return this.enteredValue;
    }

    public boolean getIncludeChecked() {
        return this.includeChecked;
    }

    public boolean getExcludeChecked() {
        return this.excludeChecked;
    }

    /**
     * Flips a lone character with 4; other lengths pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    /**
     * XORs each char in place with lookup[i % 5], wrapping every five positions, and interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ lookup[i % 5]);
        }
        return new String(chars).intern();
    }
}
