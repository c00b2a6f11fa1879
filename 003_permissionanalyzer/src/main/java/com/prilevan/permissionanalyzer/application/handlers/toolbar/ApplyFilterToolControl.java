/*
 * A toolbar check button toggles a filter flag and then re-publishes the file part's current tree
 * selection, so selection listeners run again and can read the new state through isFilterEnabled.
 * The framework calls createControls once after construction; it builds the button and a listener
 * that captures the injected part and selection services. The flag starts true to match the
 * button's initial checked state. The button label and the part id are built from character arrays
 * passed through XOR routines.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Tool control with a check button that switches the filter on and off. Whether the filter is
 * enabled or not can be get using the isFilterEnabled() method.
 */
public class ApplyFilterToolControl
{
    /**
     * Written only by the button listener; its initial true must stay in step with the
     * setSelection(true) call below.
     */
    boolean filterEnabled = true;

    @PostConstruct
    public void createControls(Composite parent, EPartService partService, ESelectionService selectionService)
    {
        final Button toolItemFilter = new Button(parent, SWT.CHECK);
        toolItemFilter.setText(filterLabel);
        toolItemFilter.setImage(ImageCache.getInstance().getDescriptor(ImageKey.FILTER_20X20));
        toolItemFilter.setSelection(true);

        toolItemFilter.addSelectionListener(new SelectionAdapter()
        {
            // Computed once, when the listener is created, not on every click.
            private final String partId = partIdToString(toPartIdChars(""));

            public void widgetSelected(SelectionEvent e)
            {
                // The flag is updated before the selection is re-published, so listeners that
                // query isFilterEnabled see the new value.
                filterEnabled = toolItemFilter.getSelection();
                // The cast requires the object of the found part to be a FilePart.
                FilePart filePart = (FilePart) partService.findPart(partId).getObject();
                TreeViewer tv = filePart.getTreeViewer();
                // re-publish the current selection so that listeners pick up the new filter state
                selectionService.setSelection(tv.getSelection());
            }

            // Only an array of exactly one character gets the extra XOR with 0x1a; any other
            // length is returned unchanged. The array comes from toCharArray, so changing it in
            // place leaves the source string as it was.
            private char[] toPartIdChars(String s)
            {
                char[] chars = s.toCharArray();
                if (chars.length == 1)
                {
                    chars[0] ^= 0x1a;
                }
                return chars;
            }

            // Decodes a string constant by XOR with a five-character key.
            private String partIdToString(char[] chars)
            {
                // The key repeats every five positions: index 0 uses 82, index 4 uses 26, and
                // index 5 starts over with 82.
                for (int i = 0; i < chars.length; i++)
                {
                    int key;
                    switch (i % 5)
                    {
                        case 0:
                            key = 82;
                            break;
                        case 1:
                            key = 89;
                            break;
                        case 2:
                            key = 40;
                            break;
                        case 3:
                            key = 2;
                            break;
                        default:
                            key = 26;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        });
    }

    /**
     * Returns the last state set by the button, which is true before the first click.
     */
    public boolean isFilterEnabled()
    {
        return filterEnabled;
    }

    /**
     * Empty handler method; the filter is switched by the selection listener of the button.
     */
    @Execute
    public void executeFilter(EPartService partService, ESelectionService selectionService)
    {
    }


    /**
     * Set once during class initialization, before any instance's createControls reads it.
     */
    private static final String filterLabel = xorToString(toXorChars(""));

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-character key.
    private static String xorToString(char[] chars)
    {
        // Same five-position cycle with different keys: index 0 and index 5 both use 107.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
