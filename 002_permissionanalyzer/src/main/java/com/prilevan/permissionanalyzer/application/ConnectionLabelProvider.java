/*
 * Supplies column text and a column-0 icon for a table whose rows are ScanProfile objects.
 * Schedule and policy columns use switch tables that map enum ordinals to small case numbers; each
 * table is built on first use and cached in a static array. The case numbers select entries of a
 * static label array that xorDecode over toXorChars produces when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

class ConnectionLabelProvider extends BaseLabelProvider {

    final SettingsDialog dialog;
    /**
     * Built once at class initialisation; getColumnText reads it only by index 0 to 7, so
     * reordering entries changes which text each case shows.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    ConnectionLabelProvider(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The element is cast to ScanProfile without a check, so the viewer must hold only ScanProfile
     * rows; unknown columns get an empty string.
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        com.prilevan.permissionanalyzer.application.ScanProfile profile = (com.prilevan.permissionanalyzer.application.ScanProfile)element;
        switch (columnIndex) {
        case 0: return profile.getName();
        case 1: return profile.getDescription();
        case 2: return String.valueOf(profile.getPriority());
        case 3: return profile.getTarget();
        // Shows labels[6] only when the source is non-empty and the profile is inactive; otherwise
        // the cell is blank.
        case 4: return (profile.getSource().length() > 0) && (!profile.isActive()) ? labels[6] : "";
        case 5:
            // transportCases turns the schedule's ordinal into 1, 2 or 3; an ordinal whose slot
            // stayed 0 matches none of these cases.
            switch (transportCases()[profile.getSchedule().ordinal()]) {
            case 1: return labels[5];
            case 2: return labels[2];
            case 3: return labels[0];
            }
            // an unmatched transport falls through to the authentication column
        case 6:
            // authCases yields 1 to 4; a policy whose slot stayed 0 matches nothing and reaches
            // the final empty-string return.
            switch (authCases()[profile.getPolicy().ordinal()]) {
            case 1: return labels[4];
            case 2: return labels[7];
            case 3: return labels[3];
            case 4: return labels[1];
            }
        }
        return "";
    }

    @Override
    public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
        // Only column 0 gets an icon, the same cached connection image for every row.
        switch (columnIndex) {
        case 0: return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                com.prilevan.permissionanalyzer.application.util.ImageKey.CONNECTION_16X16);
        }
        return null;
    }

    private static int[] transportCaseCache;
    /**
     * Each assignment sits in its own try, so a constant missing at runtime (NoSuchFieldError)
     * leaves its slot at 0 without stopping the others; for example, SSL gets 2 and selects
     * labels[2]. The cache check is unsynchronized, but concurrent builds produce equal arrays.
     */
    static int[] transportCases() {
        if (transportCaseCache != null) return transportCaseCache;
        int[] result = new int[Schedule.values().length];
        try { result[Schedule.PLAIN.ordinal()] = 1; }
        catch (NoSuchFieldError e) {  }
        try { result[Schedule.SSL.ordinal()] = 2; }
        catch (NoSuchFieldError e) {  }
        try { result[Schedule.STARTTLS.ordinal()] = 3; }
        catch (NoSuchFieldError e) {  }
        transportCaseCache = result;
        return result;
    }

    private static int[] authCaseCache;
    /**
     * Same scheme for AuthMethod: SIMPLE gives 1 and labels[4], DIGESTMD5 gives 2 and labels[7],
     * CRAMMD5 gives 3 and labels[3], GSSAPI gives 4 and labels[1].
     */
    static int[] authCases() {
        if (authCaseCache != null) return authCaseCache;
        int[] result = new int[AuthMethod.values().length];
        try { result[AuthMethod.CRAMMD5.ordinal()] = 3; }
        catch (NoSuchFieldError e) {  }
        try { result[AuthMethod.DIGESTMD5.ordinal()] = 2; }
        catch (NoSuchFieldError e) {  }
        try { result[AuthMethod.GSSAPI.ordinal()] = 4; }
        catch (NoSuchFieldError e) {  }
        try { result[AuthMethod.SIMPLE.ordinal()] = 1; }
        catch (NoSuchFieldError e) {  }
        authCaseCache = result;
        return result;
    }

    /**
     * A one-character text is XOR-ed with a fixed key; any other length is passed through
     * unchanged as a char array.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 118;
        }
        return chars;
    }

    // Reverses the XOR encoding of the label strings
    private static String xorDecode(char[] chars) {
        char[] result = chars;
        // Each character is XOR-ed in place with a key chosen by its position modulo 5, so the key
        // pattern repeats every five characters.
        for (int i = 0; result.length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= ' ';
                    break;
                case 1:
                    result[i] ^= 'T';
                    break;
                case 2:
                    result[i] ^= 'M';
                    break;
                case 3:
                    result[i] ^= '*';
                    break;
                default:
                    result[i] ^= 'v';
            }
        }
        // Interning makes equal labels share one String instance.
        return new String(result).intern();
    }
}
