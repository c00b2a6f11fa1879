/*
 * Provides a checkbox toolbar control whose checked state is kept in a flag that other code reads
 * through isFilterEnabled. When the user toggles the button, the listener stores the new state,
 * looks up a part by a decoded id, takes that part's tree viewer and hands the tree's current
 * selection back to the selection service. The button label and the part id come from small XOR
 * decoders that run when the class and the listener are created.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ApplyFilterToolControl {

    /**
     * Starts true to agree with the button being checked at creation; after that only the
     * selection listener writes it.
     */
    boolean filterEnabled = true;

    /**
     * Decoded once during class initialisation by the static decode below.
     */
    private static final String buttonText = decode(toChars(""));

    @PostConstruct
	public void createControls(final Composite parent, final EPartService partService, final ESelectionService selectionService) {
        Button button= new Button(parent, SWT.CHECK);
        button.setText(buttonText);
        button.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
        button.setSelection(true);

        button.addSelectionListener(new SelectionAdapter() {

            // Initialised when the listener is constructed inside createControls. Inside the
            // anonymous class, the unqualified calls resolve to its own toChars and decode, which
            // use different keys from the outer ones.
            private final String partId = decode(toChars(""));

            @Override
            public void widgetSelected(SelectionEvent e) {
                filterEnabled = button.getSelection();
                MPart part = partService.findPart(partId);
                // The part must exist and already hold a created FilePart object, because the
                // result is cast and dereferenced without a check.
                FilePart fp = (FilePart) part.getObject();
                TreeViewer treeViewer = fp.getTree();
                ISelection selection = treeViewer.getSelection();
                // The tree's selection itself has not changed; it is sent again after the flag is
                // stored, so anything reacting to it can read the new value via isFilterEnabled.
                selectionService.setSelection(selection);
            }

            // Only a one-character input has its single character XORed with 0x3b before decoding;
            // empty and longer strings pass through unchanged.
            private char[] toChars(String s) {
                char[] cs = s.toCharArray();
                if (cs.length == 1) {
                    cs[0] ^= 0x3b;
                }
                return cs;
            }

            // Reverses the XOR encoding of the string constant.
            private String decode(char[] cs) {
                // The key repeats every five positions as 90, 95, 19, 58, 59; for example, index 7
                // gives 7 % 5 = 2 and key 19. The array is changed in place, and XOR with the same
                // key undoes itself.
                for (int i = 0; i < cs.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 90;
                            break;
                        case 1:
                            key = 95;
                            break;
                        case 2:
                            key = 19;
                            break;
                        case 3:
                            key = 58;
                            break;
                        default:
                            key = 59;
                            break;
                    }
                    cs[i] = (char) (cs[i] ^ key);
                }
                return new String(cs).intern();
            }
        });

	}

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    // Intentionally empty; the button's listener does the work.
    @Execute
	public void execute(EPartService partService, ESelectionService selectionService) {
	}

    /**
     * Same one-character rule as the listener's helper, but with 0x5c.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x5c;
        }
        return cs;
    }

    // Reverses the XOR encoding of the string constant.
    private static String decode(char[] cs) {
        // Keys cycle 46, 127, 62, 76, 92 by index modulo five, so index 5 reuses 46. Interning
        // means equal decoded texts share one String instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 92;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
