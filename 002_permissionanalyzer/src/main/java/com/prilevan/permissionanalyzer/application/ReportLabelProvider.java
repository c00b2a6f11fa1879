/*
 * Supplies text and icons for rows of Report objects in the report table dialog. Column 1 derives
 * a status from the limit, last run date, status string and count. The status string is compared,
 * case-insensitively, with entries of a static labels array built once by xorDecode. The dialog's
 * dateFormat formats dates, and its showPolicies flag picks the column-0 icon.
 */
package com.prilevan.permissionanalyzer.application;

class ReportLabelProvider extends BaseLabelProvider {

    final ReportTableDialog dialog;
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    ReportLabelProvider(ReportTableDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The element is cast to Report without a check; unknown columns return an empty string.
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        com.prilevan.permissionanalyzer.data.Report report = (com.prilevan.permissionanalyzer.data.Report)element;
        switch (columnIndex) {
        case 0: return report.getName();
        case 1:
            // The checks run in order. A limit of 0 blanks the cell, and a report never run shows
            // labels[2]. A status matching labels[1] shows labels[0] when count >= limit and
            // labels[4] otherwise; any other status shows labels[3]. For example, count 10 with
            // limit 10 gives labels[0], and count 3 gives labels[4].
            if (report.getLimit() == 0) {
                return "";
            }
            if (report.getLastRunDate() == null) {
                return labels[2];
            }
            if (report.getStatus() != null && report.getStatus().equalsIgnoreCase(labels[1])) {
                return report.getCount() >= report.getLimit() ? labels[0] : labels[4];
            }
            return labels[3];
        case 2: return String.valueOf(report.getCount());
        case 3: return String.valueOf(report.getLimit());
        case 4: return com.prilevan.permissionanalyzer.data.Report.formatType(report.getType());
        case 5: return com.prilevan.permissionanalyzer.data.Report.formatType(report.getSubType());
        // Columns 6 to 8 guard against null, so a missing date, status or note gives a blank cell
        // instead of an exception.
        case 6: return report.getLastRunDate() != null ? dialog.dateFormat.format(report.getLastRunDate()) : "";
        case 7: return report.getStatus() != null ? report.getStatus() : "";
        case 8: return report.getNotes() != null ? report.getNotes() : "";
        }
        return "";
    }

    /**
     * Column 0 shows one icon for every row, policy or report, depending only on the dialog's
     * showPolicies flag.
     */
    @Override
    public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
        if (columnIndex == 0) {
            if (dialog.showPolicies) {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.POLICY_16X16);
            }
            return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                    com.prilevan.permissionanalyzer.application.util.ImageKey.REPORT_16X16);
        }
        if (columnIndex == 1) {
            com.prilevan.permissionanalyzer.data.Report report = (com.prilevan.permissionanalyzer.data.Report)element;
            // A report never run gets the unknown icon. A status matching labels[5] gets a warning
            // when count >= limit and valid otherwise; any other status gets an error icon. This
            // branch does not check limit == 0, so with a zero limit and a matching status it
            // always shows a warning.
            if (report.getLastRunDate() == null) {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.POLICY_STATUS_UNKNOWN_16X16);
            }
            if (report.getStatus() != null && report.getStatus().equalsIgnoreCase(labels[5])) {
                return report.getCount() >= report.getLimit() ?
                    com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.STATUS_WARNING_16X16) :
                    com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.VALID_16X16);
            }
            return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.STATUS_ERROR_16X16);
        }
        if (columnIndex == 7) {
            com.prilevan.permissionanalyzer.data.Report report = (com.prilevan.permissionanalyzer.data.Report)element;
            // A null or empty status gets the unknown icon, a status matching labels[6] gets
            // valid, and any other value gets a warning.
            if (report.getStatus() == null || report.getStatus().isEmpty()) {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.POLICY_STATUS_UNKNOWN_16X16);
            }
            if (report.getStatus() != null && report.getStatus().equalsIgnoreCase(labels[6])) {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.VALID_16X16);
            }
            return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.STATUS_WARNING_16X16);
        }
        // Columns other than 0, 1 and 7 have no icon.
        return null;
    }

    /**
     * A one-character text is XOR-ed with a fixed key; other lengths are passed through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\'';
        }
        return chars;
    }

    // Reverses the XOR encoding of the label strings
    private static String xorDecode(char[] chars) {
        char[] result = chars;
        // Each character is XOR-ed in place with a key chosen by its index modulo 5, and the
        // result is interned so equal labels share one instance.
        for (int i = 0; result.length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= '!';
                    break;
                case 1:
                    result[i] ^= 'b';
                    break;
                case 2:
                    result[i] ^= '\005';
                    break;
                case 3:
                    result[i] ^= 'i';
                    break;
                default:
                    result[i] ^= '\'';
            }
        }
        return new String(result).intern();
    }
}
