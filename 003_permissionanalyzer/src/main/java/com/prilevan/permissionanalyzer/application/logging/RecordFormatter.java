/*
 * A java.util.logging Formatter that writes each record as a timestamp, the level, the source
 * class and method (or the logger name), the formatted message and then any stack trace. The
 * timestamp pattern and the separators are built at class load. After formatting, a non-zero
 * DBObject.counter increments GUILogHandler.suppressed, which changes branches in the other
 * logging classes.
 */
package com.prilevan.permissionanalyzer.application.logging;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class RecordFormatter extends Formatter {

    public RecordFormatter() {
        super();
    }

    /**
     * A single instance shared by every formatter and every call to format.
     */
    public static final DateFormat timestampFormat = new SimpleDateFormat(
            decodeString(toCharBuffer("")));

    /**
     * Index 1 follows the timestamp, index 2 follows the level and index 0 comes before the
     * message.
     */
    private static final String[] separators = new String[]{decodeString(toCharBuffer(""))
            , decodeString(toCharBuffer(""))
            , decodeString(toCharBuffer(""))};

    /*
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord record) {
        int suppr = GUILogHandler.suppressed;
        // The capacity of 1000 only sizes the initial buffer; longer records make it grow.
        StringBuilder b = new StringBuilder(1000);

        b.append(timestampFormat.format(new Date(record.getMillis()))).append(separators[1]);

        b.append("").append(record.getLevel()).append(separators[2]);
        if (record.getSourceClassName() != null) {
            // The toString result is discarded; only the appends to b affect the output.
            b.append(record.getSourceClassName()).append("").append(record.getSourceMethodName())
                    .toString();
            if (suppr != 0) {
                b.append(record.getLoggerName());
            }
        } else {
            b.append(record.getLoggerName());
        }
        b.append(separators[0]);

        // formatMessage applies the record's localization and parameter substitution, unlike the
        // raw getMessage used by GUILogHandler.
        b.append(formatMessage(record));

        b.append("\n");
        if (record.getThrown() != null) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            // println puts a blank line between the message's own newline and the stack trace.
            pw.println();
            record.getThrown().printStackTrace(pw);
            pw.close();
            b.append(sw.toString());
        }

        String return_ = b.toString();
        if (DBObject.counter != 0) {
            // The increment starts from the value read at the top of format, so a change to
            // suppressed made meanwhile by another thread is overwritten.
            suppr++;
            GUILogHandler.suppressed = suppr;
        }
        return return_;
    }

    private static char[] toCharBuffer(final String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 125);
        }
        return result;
    }

    @SuppressWarnings("unqualified-field-access")
    private static String decodeString(final char[] buffer) {
        char[] in = buffer;
        for (int i = 0, len = in.length; i < len; i++) {
            int ch = 0;
            switch (i % 5) {
            case 0 -> {
                ch = 41;
            } case 1 -> {
                ch = 82;
            } case 2 -> {
                ch = 1;
            } case 3 -> {
                ch = 80;
            } default -> {
                ch = 125;
            }
            }
            in[i] ^= (char) ch;
        }
        return new String(in).intern();
    }
}
