package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

/**
 * A {@link Runnable} that exports the specified {@link Report} and logs its
 * name.
 */
class ReportLogTask implements Runnable {
  /**
   * The {@link Report} to export.
   */
  private final Report report;

  /**
   * The encoded log message prefix.
   */
  private static final String logPrefix = decodeString(toXorChars(""));

  /**
   * Create the {@link ReportLogTask}.
   *
   * @param report the {@link Report}
   */
  ReportLogTask(Report report) {
    this.report = report;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.StringBuilder
   * @see org.slf4j.Logger#info(String)
   */
  @Override
  public void run() {
    ReportExporter.exportReport(report, null, true, false);

    ReportExporter.log.info(new StringBuilder(logPrefix).append(report.getName()).toString());
  }

  /**
   * @param s the encoded {@link String}
   * @return the {@link char}[]
   */
  private static char[] toXorChars(String s) {
    char[] xorChars = s.toCharArray();

    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ 0x10);
    }

    return xorChars;
  }

  /**
   * Reverses the XOR encoding of a string constant.
   *
   * @param chars the {@link char}[]
   * @return the {@link String}
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 106);

          break;
        case 1:
          chars[i] = (char) (chars[i] ^ 90);

          break;
        case 2:
          chars[i] = (char) (chars[i] ^ 44);

          break;
        case 3:
          chars[i] = (char) (chars[i] ^ 9);

          break;
        default:

          chars[i] = (char) (chars[i] ^ 16);
      }
    }

    return new String(chars).intern();
  }
}
