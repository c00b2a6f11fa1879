/*
 * Formats java.util.logging records as text: timestamp, level, source, message, then an optional
 * stack trace. The date pattern and separators are static strings built by toXorChars and
 * xorDecode when the class loads. Formatting reads the shared static GUILogHandler.recursionDepth
 * and, when DBObject.stateFlag is set, increments it, which changes the source text shown for
 * later records.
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

public class LogFormatter extends Formatter {

    /**
     * Shared by every format call and public, so other code can format timestamps the same way.
     */
    public static final DateFormat timestampFormat =
            new SimpleDateFormat(xorDecode(toXorChars("")));

    /**
     * Separators used by format: index 2 follows the timestamp, index 0 follows the level, and
     * index 1 precedes the message.
     */
    private final static String[] keys = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Formats the record as timestamp, level, source, message and, if present, the stack trace.
     *
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord record) {

        StringBuilder builder = new StringBuilder(1000);
        builder.append(timestampFormat.format(new Date(record.getMillis()))).append(keys[2]);
        builder.append("").append(record.getLevel()).append(keys[0]);

        if (record.getSourceClassName() != null) {
            builder.append(
                    record.getSourceClassName()).append("").append(record.getSourceMethodName()).toString();
            // Once recursionDepth is nonzero, the logger name is appended directly after the
            // method name.
            if (GUILogHandler.recursionDepth != 0) {
                builder.append(record.getLoggerName());
            }
        } else {
            builder.append(record.getLoggerName());
        }

        builder.append(keys[1]).append(formatMessage(record));

        builder.append("\n");

        if (record.getThrown() != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            // Because the message line already ends in a newline, this println leaves a blank line
            // before the trace.
            printer.println();
            record.getThrown().printStackTrace(printer);
            printer.close();
            builder.append(writer.toString());
        }

        String s = builder.toString();
        // The counter is raised only after this record's text is built, so it affects later
        // records only.
        if (DBObject.stateFlag) {
            GUILogHandler.recursionDepth++;
        }
        return s;
    }

    /**
     * Only a one-character input is XORed with 0x58 here; empty or longer input passes to
     * xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x58);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with one of five keys chosen by its index mod 5; for example,
            // index 7 gives 7 % 5 = 2, so it uses 0x16.
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0:
                    yield 0xb;
                case 1:
                    yield 0x2c;
                case 2:
                    yield 0x16;
                case 3:
                    yield 0x29;
                default:
                    yield 0x58;
            });
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

}
