/*
 * Labels ReportHistory rows on the filter panel. Their text covers the creation date, the report
 * name looked up through ReportCache, status text and raw fields. A status icon comes from
 * comparing the row's label, case-insensitively, with entries of a static labels array decoded
 * once when the class loads, together with the row's version and page count.
 */
package com.prilevan.permissionanalyzer.application;

class ReportHistoryLabelProvider extends BaseLabelProvider {

    final FilterPanel panel;
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    ReportHistoryLabelProvider(FilterPanel panel) {
        this.panel = panel;
    }

    /**
     * Columns 0 and 2 share one status icon. When the label matches labels[0], the icon is a
     * warning if version >= pageCount and pageCount > 0, otherwise valid. Any other or null label
     * gives an error icon. For example, version 5 with pageCount 5 gives a warning, and pageCount
     * 0 gives valid.
     */
    @Override
    public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
        case 0:
        case 2: {
            com.prilevan.permissionanalyzer.data.ReportHistory history
                    = (com.prilevan.permissionanalyzer.data.ReportHistory)element;
            return (history.getLabel() != null) && (history.getLabel().equalsIgnoreCase(labels[0])) ?
                    history.getVersion() >= history.getPageCount() && history.getPageCount() > 0 ?
                            com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.STATUS_WARNING_16X16) :
                            com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.VALID_16X16) :
                    com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.STATUS_ERROR_16X16);
        }
        }
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        com.prilevan.permissionanalyzer.data.ReportHistory history =
                (com.prilevan.permissionanalyzer.data.ReportHistory)element;
        switch (columnIndex) {
        // Formats with the panel's shared dateFormat, so a change to that format changes this
        // column too.
        case 0: return panel.dateFormat.format(history.getCreatedAt());
        case 1:
            // The name is looked up by report id; String.valueOf turns a null name into "null". A
            // DBException is replaced by labels[4] followed by the id, so id 42 gives labels[4] +
            // "42".
            try {
                return String.valueOf(com.prilevan.permissionanalyzer.data.util.ReportCache.getReport(
                        history.getReportId()).getName());
            }
            catch (com.prilevan.permissionanalyzer.data.DBException e) {
                return labels[4] + history.getReportId();
            }
        case 2:
            // A zero page count blanks the status text, even though getColumnImage still returns
            // an icon for column 2.
            if (history.getPageCount() == 0) {
                return "";
            }
            // The text compares the label with labels[6], while the icon compares it with
            // labels[0]. A match gives labels[3] when version >= pageCount and labels[1]
            // otherwise; any other label gives labels[2].
            if (history.getLabel() != null && history.getLabel().equalsIgnoreCase(labels[6])) {
                return history.getVersion() >= history.getPageCount() ? labels[3] : labels[1];
            }
            return labels[2];
        case 3: return String.valueOf(history.getVersion());
        case 4: return String.valueOf(history.getPageCount());
        // Archived rows show labels[5] in place of the formatted report type.
        case 5: return history.isArchived() ? labels[5] :
                com.prilevan.permissionanalyzer.data.Report.formatType(history.getReportType());
        case 6: return history.getLabel();
        case 7: return history.getFilePath();
        case 8: return history.getNotes();
        }
        return "";
    }

    /**
     * A one-character text is XOR-ed with a fixed key; any other length is returned unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }

    // Reverses the XOR encoding of the label strings
    private static String xorDecode(char[] chars) {
        char[] result = chars;
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the string.
        for (int i = 0; result.length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= 'd';
                    break;
                case 1:
                    result[i] ^= '-';
                    break;
                case 2:
                    result[i] ^= '\030';
                    break;
                case 3:
                    result[i] ^= 'q';
                    break;
                default:
                    result[i] ^= 31;
            }
        }
        return new String(result).intern();
    }
}
