/*
 * Shows a modal list of filter sets to pick from, or lets the user name a new empty one, and hands
 * the chosen or created FilterSet back through getResult. The constructor stores the list, the
 * preselected row and the title. createDialogArea binds the list to a single-select table and
 * applies the preselection. buttonPressed fills result before the dialog closes, and the caller
 * tells the two outcomes apart by return code: NEW_BUTTON_ID for a created set, the OK id for a
 * picked one.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FilterSetSelectionDialog extends ImageMessageDialog {
    private TableViewer filterSetTable;
    /**
     * Row to select when the table is built; -1 skips the preselection.
     */
    private int selectedIndex;
    List<FilterSet> filterSets;
    /**
     * Set only by buttonPressed, to either the newly created set or the table's selected element;
     * it stays null if the dialog is left any other way.
     */
    private FilterSet result;
    private String dialogTitle;

    /**
     * Return code and id for the extra button, kept apart from the JFace OK and Cancel ids (0 and
     * 1).
     */
    public static final int NEW_BUTTON_ID = 3;

    /**
     * Dialog texts, decoded once at class load. Index 0 is the table caption, 1 and 2 are the
     * input dialog's title and prompt, 3 and 4 are the no-selection error's message and title, and
     * 5 is the new-button label.
     */
    private static final String[] messages;
    static {
        messages = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        };
    }
    public FilterSetSelectionDialog(Shell parentShell, List<FilterSet> filterSets, int selectedIndex, String dialogTitle) {
        super(parentShell);
        this.selectedIndex = selectedIndex;
        this.filterSets = filterSets;
        this.dialogTitle = dialogTitle;
        // Modal, resizable and maximizable window with a close box; configureShell then fixes its
        // starting size at 800x600.
        setShellStyle(SWT.TITLE
                | SWT.CLOSE
                | SWT.MAX
                | SWT.RESIZE
                | SWT.BORDER
                | SWT.APPLICATION_MODAL);
    }


    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
        newShell.setSize(800, 600);
        newShell.setText(dialogTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The inherited createHeader draws the titled header with the large icon and returns the
        // composite that the body is built into.
        Composite container = (Composite) super.createHeader(parent, dialogTitle,
                ImageCache.getInstance().getImage(ImageKey.SELECTION_48X48));
        // Children inherit the parent's background, so the label and table blend with the header
        // area.
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 7;
        gridLayout.marginRight = 7;
        container.setLayout(gridLayout);

        Label label = new Label(container, SWT.NONE);
        label.setText(messages[0]);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 30;
        label.setLayoutData(gridData);

        filterSetTable = new TableViewer(container, SWT.BORDER);
        filterSetTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        filterSetTable.setLabelProvider(new FilterSetLabelProvider(this));
        filterSetTable.setContentProvider(ArrayContentProvider.getInstance());
        // ArrayContentProvider makes one row per FilterSet in the list; the label provider is
        // given this dialog.
        filterSetTable.setInput(filterSets);

        if (selectedIndex != -1) {
            filterSetTable.getTable().select(selectedIndex);
        }
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Created before the inherited buttons, so it sits to their left; the width hint of 200
        // replaces the default before pack.
        Button newButton = createButton(parent, NEW_BUTTON_ID, messages[5], false);
        newButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
        ((GridData)newButton.getLayoutData()).widthHint = 200;
        newButton.pack();
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
      boolean parserAmbiguity = ImageMessageDialog.interactive;
      if (buttonId == NEW_BUTTON_ID) {
          // The name is asked for in a nested input dialog whose validator is given this dialog;
          // cancelling it leaves this dialog open and result unchanged.
          InputDialog inputDialog = new InputDialog(Display.getCurrent().getActiveShell(),
                  messages[1], messages[2], "", new FilterNameValidator(this));
          int returnCode = inputDialog.open();
          if (returnCode != Window.OK) {
              return;
          }
          // A new set starts with an empty, non-null filter list.
          FilterSet filterSet = new FilterSet();
          filterSet.setName(inputDialog.getValue());
          filterSet.setFilters(new ArrayList<Filter>());
          result = filterSet;
          // The custom return code tells the caller that result is a new set, not a row from the
          // list.
          setReturnCode(NEW_BUTTON_ID);
          close();
          if (!parserAmbiguity) {
              return;
          }
      }
      if (buttonId == IDialogConstants.OK_ID) {
          // Pressing OK with nothing selected shows an error; when ImageMessageDialog.interactive
          // is false the handler returns here and the dialog stays open.
          if (((IStructuredSelection)filterSetTable.getSelection()).size() == 0) {
              MessageDialog.openError(getParentShell(), messages[4],
                      messages[3]);
              if (!parserAmbiguity) {
                  return;
              }
          }
          // The table has no SWT.MULTI style, so the first selected element is the only one; the
          // inherited handler then processes OK.
          result = (FilterSet)((IStructuredSelection)filterSetTable.getSelection()).getFirstElement();
          super.buttonPressed(buttonId);
          if (!parserAmbiguity) {
              return;
          }
      }
      // Other ids, such as Cancel, go straight to the inherited handling.
      super.buttonPressed(buttonId);
    }

    /**
     * Read after open returns; it is null unless New completed or OK was pressed with a row
     * selected.
     */
    public FilterSet getResult() {
        return result;
    }

    // a one-character string gets its single char pre-masked before decoding
    private static char[] toKeyChars(String originalString) {
        final char[] keyChars = originalString.toCharArray();
        // Only a one-char input is pre-masked, with 24, the same value that decodeString uses at
        // index 4.
        if (keyChars.length == 1) {
            keyChars[0] ^= 24;
        }
        return keyChars;
    }

    // decodes a string constant with a five-value rotating XOR key
    private static String decodeString(char[] chars) {
        int j = 0;
        // The key is picked by j % 5, so index 7 takes case 2 and is XORed with 6; chars are
        // overwritten in the array passed in.
        for (int i = chars.length; j < i; j ++) {
            char ch = chars[j];
            switch(j % 5) {
                case 0: ch ^= 'T'; break;
                case 1: ch ^= 'S'; break;
                case 2: ch ^= 6; break;
                case 3: ch ^= 2; break;
                default: ch ^= 24; break;
            }
            chars[j] = ch;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
