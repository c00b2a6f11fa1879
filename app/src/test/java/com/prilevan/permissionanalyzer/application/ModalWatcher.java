package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Test support: while an action runs on the UI thread, every modal window it opens (a message box, an error
 * dialog) is recorded by its title and closed, as a user would close it.
 */
final class ModalWatcher {

    private ModalWatcher() {
    }

    /** Runs the action and returns the titles of the windows it opened, in order. */
    static List<String> closingDialogs(Display display, Runnable action) {
        Set<Shell> known = Collections.newSetFromMap(new IdentityHashMap<>());
        Collections.addAll(known, display.getShells());
        List<String> titles = new ArrayList<>();
        boolean[] running = { true };
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            if (!running[0]) {
                return;
            }
            for (Shell shell : display.getShells()) {
                if (!known.contains(shell) && !shell.isDisposed() && shell.isVisible()) {
                    known.add(shell);
                    titles.add(shell.getText());
                    display.asyncExec(() -> {
                        if (!shell.isDisposed()) {
                            shell.close();
                        }
                    });
                }
            }
            display.timerExec(50, poll[0]);
        };
        display.timerExec(50, poll[0]);
        try {
            action.run();
        } finally {
            running[0] = false;
        }
        return titles;
    }
}
