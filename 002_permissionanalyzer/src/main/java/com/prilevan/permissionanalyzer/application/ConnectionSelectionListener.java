/*
 * Reacts to a change of selection in the settings dialog's entry table. It first offers to save
 * pending edits, then loads the selected entry into the dialog's fields and enables the Delete and
 * Test Connection buttons. It reads and writes SettingsDialog's package-visible fields and widgets
 * directly. That means the field names and the order of entries in the table are a contract with
 * that dialog.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

// Displays profile Details when selection changes in Entry table
class ConnectionSelectionListener implements ISelectionChangedListener {

    final SettingsDialog dialog;
    private final Button deleteButton;
    private final Button testConnectionButton;

    /**
     * messages[1] is the confirm dialog's title and messages[0] its body, matching openConfirm's
     * argument order.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    // --------------------------------------------------------------------------------

    ConnectionSelectionListener(
            final SettingsDialog dialog,
            final Button deleteButton,
            final Button testConnectionButton) {
        super();
        this.dialog = dialog;
        this.deleteButton = deleteButton;
        this.testConnectionButton = testConnectionButton;
    }

    // --------------------------------------------------------------------------------

    @Override
    public void selectionChanged(final SelectionChangedEvent event) {

        // Save pending changes
        if ((dialog.editing || (dialog.selectedEntry != null
                && dialog.selectedEntry.isModified()))
                && MessageDialog.openConfirm(
                dialog.getShell(),
                messages[1],
                messages[0])) {
            // The prompt appears only while editing or when the selected entry is modified,
            // because && short-circuits. If the user confirms and saving fails, the method returns
            // and the form keeps the unsaved values. If the user declines, the edits are dropped
            // when the form is overwritten below.
            if (!dialog.saveEntry()) {
                return;
            }
        }

        // getSelectionIndex returns -1 when no row is selected. In that case nothing is loaded and
        // the buttons keep their previous state.
        if (dialog.entries.size() > 0
                && dialog.tableViewer.getTable().getSelectionIndex() != -1) {

            deleteButton.setEnabled(true);
            testConnectionButton.setEnabled(true);

            // Show attributes of the selected item
            final int selection = dialog.tableViewer.getTable().getSelectionIndex();
            // The table row index is used directly as the index into entries, so the table order
            // must match the list order.
            dialog.currentEntry = dialog.entries.get(selection);
            dialog.applyButton.setEnabled(true);
            dialog.nameText.setText(dialog.currentEntry.getName());
            dialog.realmCombo.setText(dialog.currentEntry.getDescription());
            dialog.portCombo.setText(
                    String.valueOf(dialog.currentEntry.getPriority()));

            // For active entries the field is cleared first, so a previous entry's value never
            // stays visible. The source is shown only when Message.showHiddenValues is set.
            if (dialog.currentEntry.isActive()) {
                dialog.addressText.setText("");
                if (Message.showHiddenValues) {
                    dialog.addressText.setText(
                            dialog.currentEntry.getSource());
                }
            } else {
                dialog.addressText.setText(
                        dialog.currentEntry.getSource());
            }

            // Combos are chosen by enum ordinal, so each combo's item order must match the
            // declaration order of its enum's constants.
            dialog.typeCombo.select(dialog.currentEntry.getSchedule().ordinal());
            dialog.methodCombo.select(dialog.currentEntry.getPolicy().ordinal());
            // Calling select() from code does not fire SWT Selection events. Firing one here lets
            // listeners on methodCombo update controls that depend on it.
            dialog.methodCombo.notifyListeners(SWT.Selection,
                    new Event());

            dialog.descriptionText.setText(
                    dialog.currentEntry.getTarget());

            // Cleared only after every field is loaded, so the loading itself does not count as
            // user editing.
            dialog.editing = false;

        }
    }

    /**
     * Only a one-character string is changed, by XOR with '+'. Other inputs are returned as they
     * are.
     */
    private static char[] decodeChars(String s) {
        char[] body = s.toCharArray();
        if (body.length == 1)
            body[0] ^= '+';

        return body;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 'Y';
                    break;
                case 1:
                    data[i] ^= 'G';
                    break;
                case 2:
                    data[i] ^= 'j';
                    break;
                case 3:
                    data[i] ^= 'f';
                    break;
                default:
                    data[i] ^= '+';
                    break;
            }
        }
        return new String(data).intern();
    }

}
