/*
 * When run, shows the report's save dialog through ReportWriter and then logs the report's name
 * after a prefix, which a static initializer builds once by XORing the characters of a string
 * constant.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

/**
 * Runnable that generates the given report and logs when it is done.
 */
class ReportSaveTask implements Runnable {

    private final Report report;

    /**
     * Shared by every task and set once, when the class loads.
     */
    private static final String logPrefix;

    static {
        logPrefix = xorDecode(toXorChars(""));
    }

    ReportSaveTask(Report report) {
        this.report = report;
    }

    @Override
    public void run() {
        ReportWriter.showReportDialog(report, null, true, false);
        // Logging runs only after the dialog call returns.
        ReportWriter.log.info(new StringBuilder(logPrefix)
                .append(report.getName()).toString());
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String rawString) {
        char[] chars = rawString.toCharArray();
        // Only single-character input gets this extra XOR; longer input is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4E;
        }

        return chars;
    }

    private static String xorDecode(char[] charArray) {
        char[] xorChars = charArray;

        int i = 0, length = xorChars.length;

        while (i < length) {
            // Each character's key is chosen by its index mod 5, so keys repeat every five
            // characters; index 7, for example, uses case 2.
            switch (i % 5) {
            case 0:
                xorChars[i] ^= 'V';
                break;
            case 1:
                xorChars[i] ^= '+';
                break;
            case 2:
                xorChars[i] ^= 'c';
                break;
            case 3:
                xorChars[i] ^= '\\';
                break;
            default:
                xorChars[i] ^= 'N';
                break;
            }

            i++;
        }

        // Interning makes equal decoded strings share one instance.
        return new String(xorChars).intern();
    }

}
