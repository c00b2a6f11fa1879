package com.prilevan.permissionanalyzer.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Test support: plays the user in front of the program's modal dialogs. While an action runs, every new shell that
 * shows up is recorded (its JFace window and the texts it shows) and answered by pressing the button with the id the
 * answer function picks ({@link #CLOSE} closes it as the window's close box would).
 */
public final class UiDriver {

    /** Answer that closes the dialog through its close box. */
    public static final int CLOSE = -1;

    /** Answer that leaves the dialog alone (it closes itself, as a progress dialog does). */
    public static final int LEAVE = -2;

    /** A dialog seen while an action ran. */
    public static final class Seen {
        public final Shell shell;
        public final Object window;
        public final String texts;

        Seen(Shell shell, Object window, String texts) {
            this.shell = shell;
            this.window = window;
            this.texts = texts;
        }

        @Override
        public String toString() {
            return (window == null ? "shell" : window.getClass().getSimpleName()) + "[" + texts + "]";
        }
    }

    private UiDriver() {
    }

    public static Display display() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    /** Runs the action on the UI thread, answers each dialog it opens, and returns the dialogs in order. */
    public static List<Seen> answering(ToIntFunction<Seen> answer, Runnable action) {
        Display display = display();
        Set<Shell> known = Collections.newSetFromMap(new IdentityHashMap<>());
        Collections.addAll(known, display.getShells());
        List<Seen> seen = new ArrayList<>();
        boolean[] active = { true };
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            if (!active[0]) {
                return;
            }
            for (Shell shell : display.getShells()) {
                if (known.add(shell) && !shell.isDisposed()) {
                    Seen dialog = new Seen(shell, shell.getData(), texts(shell));
                    seen.add(dialog);
                    int id = answer.applyAsInt(dialog);
                    // answered after the dialog has finished opening
                    display.asyncExec(() -> press(shell, id));
                }
            }
            display.timerExec(40, poll[0]);
        };
        display.timerExec(40, poll[0]);
        try {
            action.run();
            // let asynchronous work of the action run (and open its dialogs) before returning
            settle(300);
        } finally {
            active[0] = false;
        }
        return seen;
    }

    /** Lets the UI thread run what was posted to it for a while. */
    public static void settle(long millis) {
        Display display = display();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** Shows a window without blocking, so that a test can look at it. */
    public static <W extends Window> W openNonBlocking(W window) {
        window.setBlockOnOpen(false);
        window.open();
        return window;
    }

    public static String texts(Control control) {
        StringBuilder sb = new StringBuilder();
        collect(control, sb);
        return sb.toString().trim();
    }

    private static void collect(Control control, StringBuilder sb) {
        String text = null;
        if (control instanceof Shell) {
            text = ((Shell) control).getText();
        } else if (control instanceof Label) {
            text = ((Label) control).getText();
        } else if (control instanceof CLabel) {
            text = ((CLabel) control).getText();
        } else if (control instanceof Text) {
            text = ((Text) control).getText();
        } else if (control instanceof Link) {
            text = ((Link) control).getText();
        }
        if (text != null && !text.isEmpty()) {
            sb.append(text).append(' ');
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, sb);
            }
        }
    }

    private static void press(Shell shell, int id) {
        if (shell.isDisposed() || id == LEAVE) {
            return;
        }
        if (id == CLOSE) {
            shell.close();
            return;
        }
        Button button = find(shell, id);
        if (button == null) {
            shell.close();
            return;
        }
        click(button);
    }

    public static void click(Widget widget) {
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /** Presses Enter in a field, as a user does to run what it holds. */
    public static void pressEnter(Control control) {
        Event enter = new Event();
        enter.detail = SWT.TRAVERSE_RETURN;
        enter.doit = true;
        control.notifyListeners(SWT.Traverse, enter);
    }

    /** The controls of a type below a composite, in the order they were made. */
    public static <C extends Control> List<C> all(Composite parent, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(all((Composite) child, type));
            }
        }
        return found;
    }

    /** The button of a dialog with the given id. */
    public static Button find(Composite parent, int id) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && Integer.valueOf(id).equals(child.getData())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = find((Composite) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
