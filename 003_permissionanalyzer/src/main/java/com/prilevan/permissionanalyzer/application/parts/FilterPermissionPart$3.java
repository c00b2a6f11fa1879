/*
 * Handles the delete action for the owner's selected filter set. After the user confirms, it
 * gathers the names of reports linked to the set through ReportFilterSet rows. If any exist, it
 * shows an error listing them and stops. Otherwise it deletes the set by id from the database,
 * then removes it from the owner's filterSets list and filterCombo before calling resetSelection.
 * Database failures are caught and shown in an error dialog. All dialog text and the lookup
 * argument come from a string table filled once in a static initializer.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterPermissionPart$3 extends SelectionAdapter {
    final FilterPermissionPart owner;
    /**
     * Eight text constants built in the static block. Indexes 0 and 1 are the confirmation message
     * and title, 2 and 4 the database error dialog, 3 and 6 the in-use error dialog, 5 the first
     * findWhere argument, and 7 the separator between report names.
     */
    private static final String[] strings;

    static {
        String encoded_0 = "";
        String encoded_1 = "";
        String encoded_2 = "";
        String encoded_3 = "";
        String encoded_4 = "";
        String encoded_5 = "";
        String encoded_6 = "";
        String encoded_7 = "";
        char[] chars_0 = encoded_0.toCharArray();
        if (chars_0.length == 1)
        {
            chars_0[0] = (char)(chars_0[0] ^ 104);
        }
        // The same transform is applied to all eight entries: every character is XORed with a key
        // chosen by its index modulo 5 (27, 57, 4, 95, 104), so index 6 uses 57. A one-character
        // input is first XORed with 104 and then with 27.
        int keyIndex_0 = 0;
        for (; chars_0.length > keyIndex_0; keyIndex_0++)
        {
            char key_0;
            switch (keyIndex_0 % 5)
            {
                case 0: key_0 = 27; break;
                case 1: key_0 = 57; break;
                case 2: key_0 = 4; break;
                case 3: key_0 = 95; break;
                default: key_0 = 104; break;
            }
            chars_0[keyIndex_0]=(char)(chars_0[keyIndex_0]^key_0);
        }
        String str_0 = new String(chars_0);
        str_0 = str_0.intern();
        char[] chars_1 = encoded_1.toCharArray();
        if (chars_1.length == 1)
        {
            chars_1[0] = (char)(chars_1[0] ^ 104);
        }
        int keyIndex_1 = 0;
        for (; chars_1.length > keyIndex_1; keyIndex_1++)
        {
            char key_1;
            switch (keyIndex_1 % 5)
            {
                case 0: key_1 = 27; break;
                case 1: key_1 = 57; break;
                case 2: key_1 = 4; break;
                case 3: key_1 = 95; break;
                default: key_1 = 104; break;
            }
            chars_1[keyIndex_1]=(char)(chars_1[keyIndex_1]^key_1);
        }
        String str_1 = new String(chars_1);
        str_1 = str_1.intern();
        char[] chars_2 = encoded_2.toCharArray();
        if (chars_2.length == 1)
        {
            chars_2[0] = (char)(chars_2[0] ^ 104);
        }
        int keyIndex_2 = 0;
        for (; chars_2.length > keyIndex_2; keyIndex_2++)
        {
            char key_2;
            switch (keyIndex_2 % 5)
            {
                case 0: key_2 = 27; break;
                case 1: key_2 = 57; break;
                case 2: key_2 = 4; break;
                case 3: key_2 = 95; break;
                default: key_2 = 104; break;
            }
            chars_2[keyIndex_2]=(char)(chars_2[keyIndex_2]^key_2);
        }
        String str_2 = new String(chars_2);
        str_2 = str_2.intern();
        char[] chars_3 = encoded_3.toCharArray();
        if (chars_3.length == 1)
        {
            chars_3[0] = (char)(chars_3[0] ^ 104);
        }
        int keyIndex_3 = 0;
        for (; chars_3.length > keyIndex_3; keyIndex_3++)
        {
            char key_3;
            switch (keyIndex_3 % 5)
            {
                case 0: key_3 = 27; break;
                case 1: key_3 = 57; break;
                case 2: key_3 = 4; break;
                case 3: key_3 = 95; break;
                default: key_3 = 104; break;
            }
            chars_3[keyIndex_3]=(char)(chars_3[keyIndex_3]^key_3);
        }
        String str_3 = new String(chars_3);
        str_3 = str_3.intern();
        char[] chars_4 = encoded_4.toCharArray();
        if (chars_4.length == 1)
        {
            chars_4[0] = (char)(chars_4[0] ^ 104);
        }
        int keyIndex_4 = 0;
        for (; chars_4.length > keyIndex_4; keyIndex_4++)
        {
            char key_4;
            switch (keyIndex_4 % 5)
            {
                case 0: key_4 = 27; break;
                case 1: key_4 = 57; break;
                case 2: key_4 = 4; break;
                case 3: key_4 = 95; break;
                default: key_4 = 104; break;
            }
            chars_4[keyIndex_4]=(char)(chars_4[keyIndex_4]^key_4);
        }
        String str_4 = new String(chars_4);
        str_4 = str_4.intern();
        char[] chars_5 = encoded_5.toCharArray();
        if (chars_5.length == 1)
        {
            chars_5[0] = (char)(chars_5[0] ^ 104);
        }
        int keyIndex_5 = 0;
        for (; chars_5.length > keyIndex_5; keyIndex_5++)
        {
            char key_5;
            switch (keyIndex_5 % 5)
            {
                case 0: key_5 = 27; break;
                case 1: key_5 = 57; break;
                case 2: key_5 = 4; break;
                case 3: key_5 = 95; break;
                default: key_5 = 104; break;
            }
            chars_5[keyIndex_5]=(char)(chars_5[keyIndex_5]^key_5);
        }
        String str_5 = new String(chars_5);
        str_5 = str_5.intern();
        char[] chars_6 = encoded_6.toCharArray();
        if (chars_6.length == 1)
        {
            chars_6[0] = (char)(chars_6[0] ^ 104);
        }
        int keyIndex_6 = 0;
        for (; chars_6.length > keyIndex_6; keyIndex_6++)
        {
            char key_6;
            switch (keyIndex_6 % 5)
            {
                case 0: key_6 = 27; break;
                case 1: key_6 = 57; break;
                case 2: key_6 = 4; break;
                case 3: key_6 = 95; break;
                default: key_6 = 104; break;
            }
            chars_6[keyIndex_6]=(char)(chars_6[keyIndex_6]^key_6);
        }
        String str_6 = new String(chars_6);
        str_6 = str_6.intern();
        char[] chars_7 = encoded_7.toCharArray();
        if (chars_7.length == 1)
        {
            chars_7[0] = (char)(chars_7[0] ^ 104);
        }
        int keyIndex_7 = 0;
        for (; chars_7.length > keyIndex_7; keyIndex_7++)
        {
            char key_7;
            switch (keyIndex_7 % 5)
            {
                case 0: key_7 = 27; break;
                case 1: key_7 = 57; break;
                case 2: key_7 = 4; break;
                case 3: key_7 = 95; break;
                default: key_7 = 104; break;
            }
            chars_7[keyIndex_7]=(char)(chars_7[keyIndex_7]^key_7);
        }
        String str_7 = new String(chars_7);
        str_7 = str_7.intern();
        // The order of this array fixes the index by which widgetSelected reads each text.
        strings = new String[]{str_0, str_1, str_2, str_3, str_4, str_5, str_6, str_7};
    }

    FilterPermissionPart$3(FilterPermissionPart part) {
        super();
        owner = part;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Nothing changes unless the user answers yes. The message is strings[0] with the selected
        // set's name appended.
        boolean so = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), strings[1],
                strings[0] + owner.getSelectedFilterSet().getName() + "");
        if (so)
        {
            try
            {
                // The selected set is read again here, and this instance is the one whose id is
                // checked, deleted and removed from the list.
                FilterSet filterSet = owner.getSelectedFilterSet();
                StringBuilder b = new StringBuilder();
                // Each ReportFilterSet found for this id is resolved to a Report through its
                // getPageSize() value, and the report names are joined with strings[7] between
                // entries. For example, two rows yield name1, separator, name2.
                for (ReportFilterSet rfs : ReportFilterSet.findWhere(strings[5], new Object[]
                { filterSet.getId() }))
                {
                    Report r = Report.findById(rfs.getPageSize());
                    // The separator goes only before the second and later names, so a single
                    // report gives just its name.
                    if (b.length() > 0)
                    {
                        b.append(strings[7]);
                    }
                    b.append(r.getName());
                }
                // Any linked report blocks deletion: the error lists the names, and the method
                // returns before anything is deleted.
                if(b.length() > 0)
                {
                    MessageDialog.openError(null, strings[3], strings[6] + b.toString());
                    return;
                }
                
                // The database delete runs first. If deleteById throws, control jumps to the catch
                // below, and the in-memory list and combo keep the set.
                FilterSet.deleteById(filterSet.getId());
                owner.filterSets.remove(filterSet);
                // This must run before resetSelection, while the selection index still points at
                // the deleted entry.
                owner.filterCombo.remove(owner.filterCombo.getSelectionIndex());
                owner.resetSelection();
            }
            catch (DBException e1)
            {
                // A DBException from the lookup or the delete shows strings[2] as the title and
                // strings[4] followed by the exception message. The set stays in the list and the
                // combo.
                MessageDialog.openError(null, strings[2], strings[4] + e1.getMessage());
            }
        }
    }
}
