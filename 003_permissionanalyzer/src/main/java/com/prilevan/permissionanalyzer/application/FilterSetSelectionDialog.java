/*
 * Shows a dialog listing filter sets in a table so the user can pick one or create a new, empty
 * one by name. The table rows come from the list passed in, and the given index is preselected
 * unless it is -1. OK needs a table selection and stores that set. The add button asks for a name,
 * builds a new set with an empty filter list, returns ADD_BUTTON and closes. Callers check the
 * return code of open and then read getSelectedFilterSet.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FilterSetSelectionDialog extends HeaderDialogBase {
    private TableViewer tableViewer;
    /**
     * Row preselected when the dialog area is built; -1 means none.
     */
    private int selectedIndex;
    List<FilterSet> filterSets;
    private FilterSet selectedFilterSet;
    private String title;

    /**
     * Id of the add button and also the return code of open after a set is created; it is kept
     * apart from the JFace OK (0) and CANCEL (1) ids.
     */
    public static final int ADD_BUTTON = 3;

    /**
     * Built once at class load by passing each literal through DC and then DS; entries are read by
     * index for the label, button, prompt and error texts.
     */
    private static final String[] texts = new String[] {
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC("")),
            DS(DC(""))
    };

    // Unmasks a single-character constant before it is decoded.
    private static char[] DC(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string is changed here; any other length passes through unchanged
        // to DS.
        if (chars.length == 1) {
            chars[0] = (char) ((int) (chars[0]) ^ 59);
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String DS(char[] chars) {
        // Works in place on the array, XOR-ing each char with one of five fixed keys picked by its
        // position mod 5; for example, position 7 gives 7 % 5 = 2 and so uses key 69.
        for (int i = 0; i < chars.length; i++) {
            if (i % 5 == 0)
                chars[i] = (char)((int) (chars[i]) ^ 83);
            else if (i % 5 == 1)
                chars[i] = (char)((int) (chars[i]) ^ 43);
            else if (i % 5 == 2)
                chars[i] = (char)((int) (chars[i]) ^ 69);
            else if (i % 5 == 3)
                chars[i] = (char)((int) (chars[i]) ^ 85);
            else
                chars[i] = (char)((int) (chars[i]) ^ 59);
        }
        // Interning makes every equal result share one pooled String instance.
        return new String(chars).intern();
    }

    public FilterSetSelectionDialog(Shell parentShell, List<FilterSet> filterSets,
                                    int index, String title) {
        super(parentShell);
        selectedIndex = index;
        this.filterSets = filterSets;
        this.title = title;
        // Modal to the application, and resizable with maximize and close boxes.
        this.setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
        // The fixed 800x600 size replaces the size JFace would compute from the contents.
        shell.setSize(800, 600);
        shell.setText(title);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createHeader(parent, title,
                ImageCache.getInstance().getImage(ImageKey.SELECTION_48X48));
        // INHERIT_DEFAULT makes child widgets draw with the parent's background.
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 10;
        layout.marginLeft = 7;
        layout.marginRight = 7;
        composite.setLayout(layout);

        Label descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText(texts[0]);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 30;
        descriptionLabel.setLayoutData(gridData);

        // No SWT.MULTI, so the table allows one selected row at most.
        tableViewer = new TableViewer(composite, SWT.BORDER);
        tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        tableViewer.setLabelProvider(new FilterSetLabelProvider(this));
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        // ArrayContentProvider turns each list element into one row, labelled by
        // FilterSetLabelProvider.
        tableViewer.setInput(filterSets);

        if (this.selectedIndex != -1) {
            // SWT's Table.select ignores an index outside the row range, so a stale index just
            // leaves nothing selected.
            tableViewer.getTable().select(selectedIndex);
        }

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Created before the default buttons so that it appears ahead of OK and Cancel in the bar.
        Button addButton = createButton(parent, ADD_BUTTON, texts[5], false);
        addButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
        GridData gridData = (GridData) addButton.getLayoutData();
        gridData.widthHint = 200;
        // Ask the button to recalculate its size.
        addButton.pack();

        super.createButtonsForButtonBar(parent);
    }

    protected void buttonPressed(int buttonId) {
        if (buttonId == ADD_BUTTON) {
            // Prompt with an empty initial value, checked by FilterNameValidator; if it is
            // cancelled, this dialog stays open and nothing changes.
            InputDialog inputDialog = new InputDialog(Display.getCurrent().getActiveShell(),
                    texts[3], texts[1], "",
                    new FilterNameValidator(this));
            if (inputDialog.open() == InputDialog.OK) {
                FilterSet filterSet = new FilterSet();
                filterSet.setName(inputDialog.getValue());
                filterSet.setFilters(new ArrayList<>());
                this.selectedFilterSet = filterSet;
                // Setting the code before close makes open return ADD_BUTTON; the new set has not
                // been added to filterSets.
                this.setReturnCode(ADD_BUTTON);
                this.close();
                return;
            } else {
                return;
            }
        }
        if (buttonId == OK) {
            // With no row selected, an error is shown and the dialog stays open.
            if (((IStructuredSelection) tableViewer.getSelection()).size() == 0) {
                MessageDialog.openError(getParentShell(), texts[4], texts[2]);
                return;
            } else {
                this.selectedFilterSet = (FilterSet)
                        ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
                // The default handling for OK sets the OK return code and closes.
                super.buttonPressed(buttonId);
                return;
            }
        }
        // Other ids, such as Cancel, take the default path and leave selectedFilterSet null.
        super.buttonPressed(buttonId);
    }

    /**
     * Null unless OK with a selection or a completed add closed the dialog.
     */
    public FilterSet getSelectedFilterSet() {
        return this.selectedFilterSet;
    }
}
