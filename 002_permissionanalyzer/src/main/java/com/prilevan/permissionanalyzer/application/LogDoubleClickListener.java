/*
 * On a double-click in the scan log dialog's table, shows the selected log entry in a
 * MessageTextDialog. The details are appended after a separator label when there are any. The
 * three labels are built once at class load by xorDecode over toXorChars.
 */
package com.prilevan.permissionanalyzer.application;

class LogDoubleClickListener implements org.eclipse.jface.viewers.IDoubleClickListener {

    final ScanLogDialog dialog;
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    LogDoubleClickListener(ScanLogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void doubleClick(org.eclipse.jface.viewers.DoubleClickEvent event) {
        // A selection index of -1 means no row is selected, so a double-click on empty space does
        // nothing.
        if (dialog.logTable.getTable().getSelectionIndex() != -1) {
            // The first element of the structured selection is cast without a check, so the table
            // must contain only ScanLogItem rows.
            com.prilevan.permissionanalyzer.data.ScanLogItem selectedItem = (com.prilevan.permissionanalyzer.data.ScanLogItem) ((org.eclipse.jface.viewers.StructuredSelection) dialog.logTable.getSelection()).getFirstElement();
            String msg = selectedItem.getMessage();
            // The details are added only when they are non-null and non-empty, joined to the
            // message by labels[0].
            if (selectedItem.getDetails() != null && selectedItem.getDetails().length() > 0) {
                msg = msg + labels[0] + selectedItem.getDetails();
            }
            // The dialog opens with a null parent shell, and labels[1] and labels[2] as its second
            // and third arguments.
            new MessageTextDialog(null, labels[1], labels[2], msg).open();
        }
    }

    /**
     * A one-character text is XOR-ed with a fixed key; any other length is left unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    // Reverses the XOR encoding of the label strings
    private static String xorDecode(char[] chars) {
        char[] result = chars;
        // XORs each character in place with a key chosen by its position modulo 5, then interns
        // the resulting string.
        for (int i = 0; result.length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= '\u0012';
                    break;
                case 1:
                    result[i] ^= 'i';
                    break;
                case 2:
                    result[i] ^= '\r';
                    break;
                case 3:
                    result[i] ^= 'y';
                    break;
                default:
                    result[i] ^= 'Y';
            }
        }
        return new String(result).intern();
    }
}
