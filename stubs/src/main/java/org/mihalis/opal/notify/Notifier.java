// Stand-in for Opal's org.mihalis.opal.notify.Notifier (Opal is served by no registry).
// A small working notification: a borderless window with a title and a text in the bottom right corner
// of the screen, closed by a click or after a few seconds. Only the members the program calls.
package org.mihalis.opal.notify;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class Notifier {

    static final int WIDTH = 350;
    static final int DISPLAY_MILLIS = 4500;

    private Notifier() {
    }

    /**
     * Shows a notification; may be called from any thread.
     */
    public static void notify(final String title, final String text) {
        Display display = Display.getCurrent();
        if (display != null) {
            open(display, title, text);
        } else {
            final Display uiDisplay = Display.getDefault();
            uiDisplay.asyncExec(() -> open(uiDisplay, title, text));
        }
    }

    static Shell open(Display display, String title, String text) {
        final Shell shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
        shell.setLayout(new GridLayout(1, false));
        shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setBackgroundMode(SWT.INHERIT_FORCE);

        Label titleLabel = new Label(shell, SWT.NONE);
        titleLabel.setText(title == null ? "" : title);
        FontData[] fontData = titleLabel.getFont().getFontData();
        for (FontData fd : fontData) {
            fd.setStyle(SWT.BOLD);
        }
        final Font bold = new Font(display, fontData);
        titleLabel.setFont(bold);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label textLabel = new Label(shell, SWT.WRAP);
        textLabel.setText(text == null ? "" : text);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
        textData.widthHint = WIDTH - 20;
        textLabel.setLayoutData(textData);

        Listener close = e -> shell.dispose();
        shell.addListener(SWT.MouseUp, close);
        titleLabel.addListener(SWT.MouseUp, close);
        textLabel.addListener(SWT.MouseUp, close);
        shell.addListener(SWT.Dispose, e -> bold.dispose());

        Point size = shell.computeSize(WIDTH, SWT.DEFAULT);
        Rectangle area = display.getPrimaryMonitor().getClientArea();
        shell.setBounds(area.x + area.width - size.x - 2, area.y + area.height - size.y - 2, size.x, size.y);
        shell.open();
        display.timerExec(DISPLAY_MILLIS, () -> {
            if (!shell.isDisposed()) {
                shell.dispose();
            }
        });
        return shell;
    }
}
