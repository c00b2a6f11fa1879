/*
 * SWT listener that prepends a fixed prefix to an event's link text and opens the result with the
 * operating system's default handler through Program.launch. The wait cursor is shown during the
 * launch.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MailLinkListener implements Listener {
    final AboutDialog aboutDialog;
    /**
     * Decoded once at class load by the toXorChars and unscramble pair below.
     */
    private static final String prefix = unscramble(toXorChars(""));

    MailLinkListener(final AboutDialog aboutDialog) {
      this.aboutDialog = aboutDialog;
    }

    public void handleEvent(final Event event) {
      ApplicationUtil.setWaitCursor();

      // The prefix is joined directly ahead of event.text, with no separator added.
      Program.launch(prefix + event.text);

      ApplicationUtil.setArrowCursor();
    }
    /**
     * Only a single-character literal is changed; other lengths come back as plain characters.
     */
    private
    static
    char[] toXorChars(final String obfuscated) {
        final char[] work = obfuscated.toCharArray();
        if(work.length==1) {
            work[0] = (char) (work[0] ^ 0x6c);
        }
        return work;
    }
    /**
     * Each char is XORed in place with a key chosen by its index modulo 5.
     */
    private
    static
    String unscramble(final char[] encoded) {
        final char[] decoded = encoded;
        for (int i = 0, length = encoded.length; length > i; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? 50 : (i % 5 == 1 ? 72 : (i % 5 == 2 ? 41 : (i % 5 == 3 ? 97 : 108)))));
        }
        return new String(decoded).intern();
    }
}
