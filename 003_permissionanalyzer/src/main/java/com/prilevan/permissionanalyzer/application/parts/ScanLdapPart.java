/*
 * An Eclipse e4 part that edits the list of scan entries held in AnalyzerSettings. The top form
 * has a connection combo, an OU field with a picker, scope and type combos, and add and apply
 * buttons; below it are a checkbox table of entries and test and delete buttons. The constructor
 * registers a settings listener and takes the entry list, and createPartControl builds the widgets
 * and wires the listener classes. Selecting a row loads it into the form; add, apply, delete and
 * check toggles write the list back and refresh. Table rows map to list entries by position, so
 * both must keep the same order.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.Action2;
import com.prilevan.permissionanalyzer.application.AnalysisState;
import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.ColorLabelProvider;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.PrincipalType;
import com.prilevan.permissionanalyzer.application.ScanDetails;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanLdapPart {
    /**
     * Public constant decoded once at class load with the same routine as the labels.
     */
    public static final String defaultText = decodeString(toXorChars(""));
    ComboViewer connectionCombo;
    Text ouText;
    ComboViewer scopeCombo;
    ComboViewer typeCombo;
    CheckboxTableViewer entryTable;
    Button applyButton;
    /**
     * Shared with the test-button handler, which logs connection failures through it.
     */
    static Logger log = LoggerFactory.getLogger(ScanLdapPart.class.getName());
    /**
     * Assigned in the static block at the end of the class. Indices 0 to 3 name the scopes, 18 to
     * 20 name the principal types, and the rest are widget texts and tooltips.
     */
    private static final String[] labels;
    /**
     * The same list object is the table's input and is passed to setRuleSets, so handlers change
     * it in place and then save and refresh.
     */
    List<AnalysisState> entries;
    /**
     * Set by the row-selection listener and the test handler, and cleared by resetForm. The apply
     * handler reads it, which is why apply is enabled only while a row is selected.
     */
    AnalysisState selectedEntry;
    /**
     * Called by AnalyzerSettings after it changes. syncExec runs the update on the UI thread and
     * waits for it, then reloads the combo, lays out its parent again and selects the first
     * connection if there is one.
     */
    private Action2 connectionListener = new Action2() {

        @Override
        public void perform() {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    connectionCombo.setInput(AnalyzerSettings.getInstance().getRuleEntries());
                    connectionCombo.getCombo().getParent().layout();
                    if (connectionCombo.getCombo().getItemCount() > 0)
                        connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)), true);
                }
            });
        }
    };

    /**
     * Writes the whole list back to the settings and then calls refreshUi(false); add, apply and
     * delete all finish with this call.
     */
    final void saveEntries() {
        AnalyzerSettings settings = AnalyzerSettings.getInstance();
        settings.setRuleSets(entries);
        settings.refreshUi(false);
    }

    /**
     * Runs before injection, so the listener is registered and the list is taken before any widget
     * exists.
     */
    public ScanLdapPart() {
        AnalyzerSettings.getInstance().addListener(connectionListener);
        this.entries = AnalyzerSettings.getInstance().getRuleSets();
    }

    /**
     * Called by dependency injection after construction. The command and handler services are
     * passed on to the listener classes that run commands.
     */
    @PostConstruct
    public void createPartControl(Composite parent, ECommandService commandService, EHandlerService handlerService) {

        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(1, false));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        parent.setBackground(ColorManager.getInstance().getColor(ColorKey.PART_BACKGROUND));

        Group initGroup = new Group(parent, SWT.NONE);
        initGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 15;
        initGroup.setLayout(layout);

        Label label4 = new Label(initGroup, SWT.NONE);
        label4.setText(labels[16]);

        Composite container = new Composite(initGroup, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        GridData containerGridData = new GridData(GridData.FILL_HORIZONTAL);
        // The negative indent pulls the nested composite left so that its combo lines up with the
        // other controls in the second column.
        containerGridData.horizontalIndent = -5;
        container.setLayoutData(containerGridData);
        connectionCombo = new ComboViewer(container, SWT.BORDER | SWT.READ_ONLY);
        connectionCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        connectionCombo.setContentProvider(ArrayContentProvider.getInstance());
        connectionCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                ScanSettings c = (ScanSettings) element;
                return c.getTitle();
            }
        });
        // This layout data replaces the FILL_HORIZONTAL data set earlier and gives the combo a
        // minimum width of 150.
        GridData gd_connectionCombo = new GridData();
        gd_connectionCombo.minimumWidth = 150;
        connectionCombo.getCombo().setLayoutData(gd_connectionCombo);
        connectionCombo.setInput(AnalyzerSettings.getInstance().getRuleEntries());
        // With no connections the combo stays unselected, a state the picker and add handlers
        // check for.
        if (connectionCombo.getCombo().getItemCount() > 0)
            connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)), true);

        Button connectionButton = new Button(container, SWT.NONE);
        connectionButton.setLayoutData(new GridData(SWT.NONE));
        connectionButton.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));
        // Clicking this button runs the command defined in ScanLdapPart$3.
        connectionButton.addSelectionListener(new ScanLdapPart$3(this, commandService, handlerService));

        Label label = new Label(initGroup, SWT.NONE);
        label.setText(labels[10]);
        label.setToolTipText(labels[8]);

        Composite container3 = new Composite(initGroup, SWT.NONE);
        container3.setLayout(new GridLayout(2, false));
        GridData containerGridData2 = new GridData(GridData.FILL_HORIZONTAL);
        containerGridData2.horizontalIndent = -5;
        container3.setLayoutData(containerGridData2);
        ouText = new Text(container3, SWT.BORDER);
        GridData gd_ouText = new GridData(GridData.FILL_HORIZONTAL);
        ouText.setLayoutData(gd_ouText);
        ouText.setToolTipText(labels[17]);

        Button scanButton = new Button(container3, SWT.NONE);
        scanButton.setLayoutData(new GridData(SWT.NONE));
        scanButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));

        // The OU picker needs a selected connection and writes its result into ouText.
        scanButton.addSelectionListener(new ScanLdapPart$4(this));

        new Label(initGroup, SWT.NONE).setText(labels[9]);

        scopeCombo = new ComboViewer(initGroup, SWT.BORDER | SWT.READ_ONLY);
        scopeCombo.setContentProvider(ArrayContentProvider.getInstance());
        scopeCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                ScanDetails c = (ScanDetails) element;
                switch (c) {
                    case CONTAINER_AND_SUBS:
                        return labels[3];
                    case ONLY_SUBS:
                        return labels[1];
                    case ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF:
                        return labels[0];
                    case ONLY_CONTAINER:
                        return labels[2];
                    default:
                        return "";
                }
            }
        });
        scopeCombo.getCombo().setLayoutData(new GridData(SWT.NONE));
        // Only three of the four scope values are offered. ONLY_SUBS still has a label, so stored
        // entries with that scope display correctly.
        scopeCombo.setInput(new ScanDetails[] { ScanDetails.CONTAINER_AND_SUBS, ScanDetails.ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF, ScanDetails.ONLY_CONTAINER });
        // The first element is the default, and resetForm restores it.
        scopeCombo.setSelection(new StructuredSelection(scopeCombo.getElementAt(0)), true);

        new Label(initGroup, SWT.NONE).setText(labels[14]);

        typeCombo = new ComboViewer(initGroup, SWT.BORDER | SWT.READ_ONLY);
        typeCombo.setContentProvider(ArrayContentProvider.getInstance());
        typeCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                PrincipalType c = (PrincipalType) element;
                switch (c) {
                    case USERS_GROUPS:
                        return labels[18];
                    case USERS:
                        return labels[19];
                    case GROUPS:
                        return labels[20];

                    default:
                        return "";
                }
            }
        });
        typeCombo.getCombo().setLayoutData(new GridData(SWT.NONE));
        // Every PrincipalType value is offered, in declaration order.
        typeCombo.setInput(PrincipalType.values());
        typeCombo.setSelection(new StructuredSelection(typeCombo.getElementAt(0)), true);

        Composite composite = new Composite(initGroup, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        Button addButton = new Button(composite, SWT.NONE);
        addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        addButton.setText(labels[11]);
        addButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_16X16));
        // ScanLdapPart$7 validates the form and appends a new rule.
        addButton.addSelectionListener(new ScanLdapPart$7(this));
        applyButton = new Button(composite, SWT.NONE);
        applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        applyButton.setText(labels[6]);
        // Stays disabled until a table row is selected, because the apply handler needs
        // selectedEntry.
        applyButton.setEnabled(false);
        applyButton.setImage(ImageCache.getInstance().getImage(ImageKey.APPLY_16X16));
        applyButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Overwrites the selected entry's fields from the form in place; the combo index
                // picks from the same list that is the combo's input.
                selectedEntry.setLabel(ouText.getText());
                selectedEntry.setReport(AnalyzerSettings.getInstance().getRuleEntries().get(connectionCombo.getCombo().getSelectionIndex()));
                selectedEntry.setSource((PrincipalType) ((IStructuredSelection) typeCombo.getSelection()).getFirstElement());
                selectedEntry.setDetails((ScanDetails) ((IStructuredSelection) scopeCombo.getSelection()).getFirstElement());
                saveEntries();
                resetForm();
            }
        });

        // Check boxes toggle an entry's enabled flag, while row selection drives the form.
        entryTable = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = entryTable.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        TableViewerColumn tableViewerColumn0 = new TableViewerColumn(entryTable, SWT.NONE);
        TableColumn column = tableViewerColumn0.getColumn();
        column.setWidth(200);
        column.setText(labels[15]);

        TableViewerColumn tableViewerColumn1 = new TableViewerColumn(entryTable, SWT.NONE);
        column = tableViewerColumn1.getColumn();
        column.setWidth(300);
        column.setText(labels[12]);

        TableViewerColumn tableViewerColumn2 = new TableViewerColumn(entryTable, SWT.NONE);
        tableViewerColumn2.getColumn().setWidth(200);
        tableViewerColumn2.getColumn().setText(labels[4]);

        TableViewerColumn tableViewerColumn3 = new TableViewerColumn(entryTable, SWT.NONE);
        tableViewerColumn3.getColumn().setWidth(150);
        tableViewerColumn3.getColumn().setText(labels[13]);

        entryTable.setContentProvider(ArrayContentProvider.getInstance());
        // Columns 0 to 3 show the report title, label, scope and type. Column 0 also gets an icon
        // based on the enabled flag, and disabled rows are drawn in grey.
        entryTable.setLabelProvider(new ColorLabelProvider() {
            @Override
            public String getColumnText(Object element, int columnIndex) {
                AnalysisState a = (AnalysisState) element;
                switch (columnIndex) {
                    case 0:
                        return a.getReport().getTitle();
                    case 1:
                        return a.getLabel();
                    case 2:
                        return scopeLabel(a.getDetails());
                    case 3:
                        return typeLabel(a.getSource());
                    default:
                        return "";
                }
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    AnalysisState a = (AnalysisState) element;
                    if (a.isEnabled())
                        return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
                    else
                        return ImageCache.getInstance().getImage(ImageKey.CONNECTION_DISABLED_16X16);
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                AnalysisState a = (AnalysisState) element;
                // A null foreground keeps the default color for enabled rows.
                if (a.isEnabled())
                    return null;
                return ColorManager.getInstance().getColor(ColorKey.GREY);
            }
        });
        // Check marks always mirror isEnabled and are never shown grayed.
        entryTable.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isChecked(Object element) {
                AnalysisState a = (AnalysisState) element;
                return a.isEnabled();
            }

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }
        });
        // The table shows the entries list itself, so changes made in place appear after refresh.
        entryTable.setInput(entries);
        // Stores the new check state, saves the list the same way saveEntries does, and refreshes
        // so the row's icon and color follow the flag.
        entryTable.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                AnalysisState a = (AnalysisState) event.getElement();
                a.setEnabled(event.getChecked());
                AnalyzerSettings.getInstance().setRuleSets(entries);
                AnalyzerSettings.getInstance().refreshUi(false);
                entryTable.refresh();
            }
        });

        Composite composite2 = new Composite(parent, SWT.NONE);
        composite2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite2.setLayout(new GridLayout(3, false));

        Button testButton = new Button(composite2, SWT.PUSH);
        testButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        testButton.setText(labels[7]);
        // Test and delete start disabled and are enabled by the row-selection listener.
        testButton.setEnabled(false);
        testButton.setImage(ImageCache.getInstance().getImage(ImageKey.TEST_16X16));
        // ScanLdapPart$12 tests the connection of the selected row.
        testButton.addSelectionListener(new ScanLdapPart$12(this));

        Button deleteButton = new Button(composite2, SWT.NONE);
        deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        deleteButton.setText(labels[5]);
        deleteButton.setEnabled(false);
        deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        deleteButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Removes the entry by table index, saves, clears the table selection, disables
                // delete and test, and resets the form.
                entries.remove(entryTable.getTable().getSelectionIndex());
                saveEntries();
                entryTable.getTable().select(-1);
                deleteButton.setEnabled(false);
                testButton.setEnabled(false);
                resetForm();
            }
        });
        entryTable.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Reacts only when the list is not empty and a row is selected. It enables the
                // buttons, remembers the entry and copies its report, label, scope and type into
                // the form.
                if (entries.size() > 0)
                    if (entryTable.getTable().getSelectionIndex() != -1) {
                        deleteButton.setEnabled(true);
                        testButton.setEnabled(true);
                        selectedEntry = entries.get(entryTable.getTable().getSelectionIndex());
                        applyButton.setEnabled(true);
                        // The combo selection is found by the report object, so it must be one of
                        // the combo's input elements.
                        connectionCombo.setSelection(new StructuredSelection(selectedEntry.getReport()), true);
                        ouText.setText(selectedEntry.getLabel());
                        scopeCombo.setSelection(new StructuredSelection(selectedEntry.getDetails()), true);
                        typeCombo.setSelection(new StructuredSelection(selectedEntry.getSource()), true);
                    }
            }
        });
        // ScanLdapPart$15 runs after 1000 ms and prompts for a connection when none exist.
        if (!E4LifeCycle.demoMode)
            Display.getCurrent().timerExec(1000, new ScanLdapPart$15(this, commandService, handlerService));
    }

    /**
     * Puts every form control back to its first item or empty text, refreshes the table, forgets
     * the selected entry and disables apply. Test and delete are left as they are.
     */
    final void resetForm() {
        connectionCombo.setSelection(new StructuredSelection(connectionCombo.getElementAt(0)), true);
        ouText.setText("");
        scopeCombo.setSelection(new StructuredSelection(scopeCombo.getElementAt(0)), true);
        typeCombo.setSelection(new StructuredSelection(typeCombo.getElementAt(0)), true);
        entryTable.refresh();
        selectedEntry = null;
        applyButton.setEnabled(false);
    }

    /**
     * Uses the same labels as the scope combo, so a table cell matches the combo text for the same
     * value. Unmatched values give an empty string.
     */
    private String scopeLabel(ScanDetails label) {
        switch (label) {
            case ONLY_SUBS:
                return labels[1];
            case ONLY_CONTAINER:
                return labels[2];
            case CONTAINER_AND_SUBS:
                return labels[3];
            case ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF:
                return labels[0];

            default:
                return "";
        }
    }

    /**
     * Uses the same labels as the type combo; unmatched values give an empty string.
     */
    private String typeLabel(PrincipalType label) {
        switch (label) {
            case USERS_GROUPS:
                return labels[18];
            case USERS:
                return labels[19];
            case GROUPS:
                return labels[20];

            default:
                return "";
        }
    }

    /**
     * Paints every row white and is used together with markRowResult.
     */
    public void resetRowBackgrounds() {
        for (TableItem tableRow : entryTable.getTable().getItems())
            tableRow.setBackground(ColorManager.getInstance().getColor(ColorKey.WHITE));
    }

    /**
     * Finds the row by the entry's list position and colors it as scanned or as an error. An entry
     * that is not in the list leaves the table unchanged.
     */
    public void markRowResult(AnalysisState a, boolean result) {
        int index = entries.indexOf(a);
        if (index != -1) {
            if (result) {
                entryTable.getTable().getItem(index).setBackground(ColorManager.getInstance().getColor(ColorKey.SCANNED));
                return;
            }
            entryTable.getTable().getItem(index).setBackground(ColorManager.getInstance().getColor(ColorKey.ERROR));
        }
    }

    @Focus
    public void setFocus() {
        connectionCombo.getCombo().setFocus();
    }

    /**
     * Removes the settings listener so that AnalyzerSettings stops calling into this part after it
     * is destroyed.
     */
    @PreDestroy
    public void dispose() {
        AnalyzerSettings.getInstance().removeListener(connectionListener);
    }

    static {
        // Builds all 21 labels once at class load, indexed 0 to 20 by the code above.
        labels = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")) };
    }

    /**
     * XORs the character with '+' only for one-character input; other lengths are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '+');
        }
        return chars;
    }

    /**
     * XORs each position with one of five keys chosen by the index modulo 5, in place, then
     * interns the result. Positions 1 and 4 share the same key here.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 0x69;
                    break;
                case 1:
                    keyChar = 0x2B;
                    break;
                case 2:
                    keyChar = 0x14;
                    break;
                case 3:
                    keyChar = 0x56;
                    break;
                default:
                    keyChar = 0x2B;
            }
            char encodedChar = chars[i];
            encodedChar = (char) (encodedChar ^ keyChar);
            chars[i] = encodedChar;
        }
        return new String(chars).intern();
    }
}
