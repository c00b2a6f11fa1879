/*
 * Builds an Eclipse e4 part for choosing permission allow and deny filters, and loads, saves and
 * deletes named permission filter sets through the database classes. createControls lays out a
 * filter-set combo with save and delete buttons, a section of include/exclude and union/intersect
 * radios plus a browse check, and then nineteen PermissionFilterRow objects kept in the static
 * allRows list: thirteen special-bit rows first, then six simple-permission rows. The current
 * filters and match flags live in the FilterStore singleton. Clicks write flags there and mark the
 * part dirty; selecting a set copies its filters into the store through selectFilterSet and
 * replaceFilters; and reloadRows pushes the store back into the widgets. saveFilterSet writes the
 * store's filters to a chosen or new set, and every other method expects createControls to have
 * run first because they all use its widgets.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.FilterSetPickerDialog;
import com.prilevan.permissionanalyzer.application.ImageCanvas;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.FilterSet.FilterSetType;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The part's widgets are instance fields, but the row list and the match-mode buttons are static,
 * so the most recently created part owns them.
 */
public class FilterPermissionPart {

    /**
     * Dialog titles, labels, tooltips, CSS class names and query strings, filled once by the
     * static initializer and read by fixed index throughout the class.
     */
    private static final String[] strings;

    private static final Logger logger = LoggerFactory.getLogger(FilterPermissionPart.class.getName());
    /** the filter rows on this screen; the special permission bit rows come first */
    protected static List<PermissionFilterRow> allRows = new ArrayList<>();
    /** index of the first simple permission row (after the special permission bit rows) */
    public static final int FIRST_PERMISSION_INDEX = 13;
    /** Match mode - Intersection match (must match all filter criteria) */
    protected static Button intersectButton;
    /** Match mode - Union match (must match at least one criterion) */
    protected static Button unionButton;
    /**
     * Computed during class initialization by the static decoder, before the static block fills
     * strings, so it does not depend on that array.
     */
    public static final String DECODED_KEY = decodeString(decodeChars(""));
    /** the permission filter sets */
    List<FilterSet> filterSets = new ArrayList<>();
    /** combo box with select able list of filter sets */
    Combo filterCombo;
    /** button to delete the selected filter set */
    Button deleteButton;
    /** current selected index of combo box */
    int selectedIndex;
    /**
     * Assigns CSS class names to the header labels so the styling engine can theme them.
     */
    @Inject
    private IStylingEngine stylingEngine;
    /**
     * The part's dirty flag: user changes set it to true, while loading, saving and resetting
     * clear it, and replaceFilters reads it before overwriting unsaved work.
     */
    @Inject
    MDirtyable dirtyable;
    /** toggle button whose state is stored as a filter flag */
    Button browseButton;
    /**
     * The include/exclude radio pair mirrors the secondaryAll flag in FilterStore: include means
     * true and exclude means false.
     */
    private Button includeButton;
    private Button excludeButton;
    /**
     * The simple-permission rows, held at allRows indices 13 to 18 in the order full, modify,
     * write, read-execute, list folder, read.
     */
    private PermissionFilterRow fullRow;
    private PermissionFilterRow modifyRow;
    private PermissionFilterRow writeRow;
    private PermissionFilterRow readExecuteRow;
    private PermissionFilterRow listFolderRow;
    private PermissionFilterRow readRow;
    /**
     * The special-bit rows, each built with its own index from 0 to 12 and held at that same
     * position in allRows.
     */
    private PermissionFilterRow bitRow0;
    private PermissionFilterRow bitRow1;
    private PermissionFilterRow bitRow2;
    private PermissionFilterRow bitRow3;
    private PermissionFilterRow bitRow4;
    private PermissionFilterRow bitRow5;
    private PermissionFilterRow bitRow6;
    private PermissionFilterRow bitRow7;
    private PermissionFilterRow bitRow8;
    private PermissionFilterRow bitRow9;
    private PermissionFilterRow bitRow10;
    private PermissionFilterRow bitRow11;
    private PermissionFilterRow bitRow12;

    /**
     * Runs after injection, so stylingEngine and dirtyable are already set. The rows are added to
     * allRows only after every widget exists, and setMatchMode at the end reads allRows.get(0), so
     * that call must stay after the list is filled.
     */
    @PostConstruct
    public void createControls(Composite parent) {

        // the rows of a part opened before went with its controls
        allRows.clear();

        // set up composite with scroll bars (use all available real estate)
        final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        // Scroll bars appear once the viewport is smaller than 390 by 900 pixels; below that size,
        // the two expand settings let the content stretch to fill the space.
        sc.setMinSize(390, 900);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // Children inherit the scrolled composite's background instead of painting their own.
        sc.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // single column of controls
        Composite shell = new Composite(sc, SWT.NONE);
        GridLayout grid = new GridLayout(1, false);
        shell.setLayout(grid);
        shell.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The scrolled composite sizes and scrolls only the control given here, so everything else
        // goes inside shell.
        sc.setContent(shell);

        // label/header icon
        CLabel label = new CLabel(shell, SWT.NONE);
        label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_FILTER_HEADER_40X32));
        label.setText(strings[19]);
        // The class name lets the CSS theme style the header label.
        stylingEngine.setClassname(label, strings[25]);

        GridData gridd = new GridData();
        gridd.verticalAlignment = SWT.CENTER;
        label.setLayoutData(gridd);

        // filters **********************************************************************************
        // description label
        CLabel label6 = new CLabel(shell, SWT.NONE);
        label6.setText(strings[20]);
        label6.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
        label6.setLayoutData(new GridData());

        // filter selector
        Composite group = new Composite(shell, SWT.NONE);
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Entry 0 is the fixed strings[30] item and each filter set's name follows at its
        // filterSets index plus one. saveFilterSet relies on this offset when it selects index +
        // 1.
        filterCombo = new Combo(group, SWT.READ_ONLY);
        GridData combogrid = new GridData(GridData.FILL_HORIZONTAL);

        filterCombo.setLayoutData(combogrid);
        filterCombo.add(strings[30]);
        filterCombo.select(0);
        // Choosing the entry whose text equals this listener's decoded value disables delete and
        // resets selectedIndex without touching the rows. Any other entry is looked up by name and
        // loaded, and selectFilterSet may put the combo back if the user declines to drop unsaved
        // changes.
        filterCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (filterCombo.getItem(filterCombo.getSelectionIndex()).equals(decodeString(decodeChars("")))) {
                    deleteButton.setEnabled(false);
                    selectedIndex = 0;
                    return;
                }
                FilterSet selectedSet = getSelectedFilterSet();
                selectFilterSet(selectedSet);
            }

            // Wraps the decoded characters in a String and interns it, so equal results share one
            // instance.
            private String decodeString(char[] xorChars) {
                return new String(xorChars).intern();
            }

            // Copies the input and XORs each character with one of five keys chosen by its
            // position modulo 5. A one-character input gets an extra XOR with 'u' first. For a
            // two-character input, index 0 is XORed with 10 and index 1 with 39. Because XOR
            // undoes itself, running the same key sequence again restores the input.
            private char[] decodeChars(String value) {
                char[] stringChars = value.toCharArray();
                if (stringChars.length == 1) {
                    stringChars[0] ^= 'u';
                }
                int i = 0;
                for (int len = stringChars.length; i < len; i++) {
                    switch (i % 5) {
                        case 0:
                            stringChars[i] ^= 10;
                            break;
                        case 1:
                            stringChars[i] ^= 39;
                            break;
                        case 2:
                            stringChars[i] ^= 73;
                            break;
                        case 3:
                            stringChars[i] ^= 95;
                            break;
                        default:
                            stringChars[i] ^= 'u';
                            break;
                    }
                }
                return stringChars;
            }

        });

        try {
            // Loads every set of type PERMISSION using the strings[26] query. The combo names are
            // appended in list order, so combo item i + 1 matches filterSets.get(i).
            filterSets = FilterSet.findAll(strings[26], FilterSetType.PERMISSION.ordinal());
            // add filter sets to combo **
            for (FilterSet s : filterSets) {
                filterCombo.add(s.getName());
            }
        } catch (DBException e1) {
            MessageDialogs.showMessage(MessageDialog.ERROR, strings[34],
                    strings[21] + e1.getMessage());
        }

        // save button
        Button saveButton = new Button(group, SWT.PUSH);
        saveButton.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
        saveButton.setToolTipText(strings[11]);
        saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // The save button uses the same method the framework calls through @Persist.
        saveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                saveFilterSet();
            }
        });

        // delete button
        deleteButton = new Button(group, SWT.PUSH);
        deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        deleteButton.setToolTipText(strings[32]);
        deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // Delete stays disabled until a saved set is selected or saved, and resetSelection
        // disables it again.
        deleteButton.setEnabled(false);
        deleteButton.addSelectionListener(new SelectionAdapter() {

            // Eight texts built once per listener through this listener's own decoder and read by
            // index below: 0 is the separator, 1 and 3 the in-use error, 2 and 5 the failure
            // error, 4 and 6 the confirmation, and 7 the link query.
            private final String[] messages = new String[]{decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelectedFilterSet also reloads the set's filters from the database, and it is
                // called again after confirmation.
                boolean deleteConfirmed = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), messages[4],
                        messages[6] + getSelectedFilterSet().getName() + ""); //$NON-NLS-1$
                if (!deleteConfirmed) {
                    return;
                }
                try {
                    FilterSet selectedFilterSet = getSelectedFilterSet();
                    StringBuilder usageMessage = new StringBuilder();

                    // make sure not currently in use against a report
                    for (ReportFilterSet rfs : ReportFilterSet.findAll(messages[7],
                            selectedFilterSet.getId())) {
                        Report r = Report.findById(rfs.getFilterId());
                        if (usageMessage.length() > 0) {
                            usageMessage.append(messages[0]);
                        }
                        usageMessage.append(r.getName());
                    }

                    // If any report uses the set, an error lists those reports and nothing is
                    // deleted.
                    if (usageMessage.length() > 0) {
                        MessageDialog.openError(null, messages[1]
                                , messages[3] + usageMessage.toString());
                        return;
                    }

                    // The database row goes first. The set then leaves both filterSets and the
                    // combo, which keeps their one-for-one order, and resetSelection selects entry
                    // 0 and clears the dirty flag.
                    FilterSet.delete(selectedFilterSet.getId());
                    filterSets.remove(selectedFilterSet);
                    filterCombo.remove(filterCombo.getSelectionIndex());
                    // set dirty flag to false
                    resetSelection();

                } catch (DBException e1) {
                    // On a database failure the set stays in the combo and in filterSets.
                    MessageDialog.openError(null, messages[5]
                            , messages[2] + e1.getMessage());
                }
            }

            private String decodeString(char[] xorChars) {
                return new String(xorChars).intern();
            }

            // Uses the same position-modulo-5 XOR scheme as the other decoders, with this
            // listener's own five keys, and 0x5f for the one-character case.
            private char[] decodeChars(String value) {
                char[] stringChars = value.toCharArray();
                if (stringChars.length == 1) {
                    stringChars[0] ^= 0x5f;
                }
                int i = 0;
                for (int len = stringChars.length; i < len; i++) {
                    switch (i % 5) {
                        case 0:
                            stringChars[i] ^= 105;
                            break;
                        case 1:
                            stringChars[i] ^= 78;
                            break;
                        case 2:
                            stringChars[i] ^= 7;
                            break;
                        case 3:
                            stringChars[i] ^= 20;
                            break;
                        default:
                            stringChars[i] ^= 95;
                            break;
                    }
                }
                return stringChars;
            }
        });

        // Include/Exclude section **********************************************************************
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        // A collapsible title-bar section that starts expanded; its content is attached by
        // setClient once all its buttons exist.
        Section section = new Section(shell, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        section.setText(strings[14]);
        GridData dgrid = new GridData(GridData.FILL_HORIZONTAL);
        dgrid.verticalIndent = 10;
        section.setLayoutData(dgrid);

        Composite secComposite = toolkit.createComposite(section, SWT.WRAP);
        GridLayout seclayout = new GridLayout(1, false);
        seclayout.horizontalSpacing = 20;
        secComposite.setLayout(seclayout);
        secComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // show only the following
        Composite includeComposite = new Composite(secComposite, SWT.NONE);
        dgrid = new GridData(GridData.FILL_HORIZONTAL);
        dgrid.verticalIndent = -10;
        dgrid.horizontalIndent = -5;
        includeComposite.setLayoutData(dgrid);
        seclayout = new GridLayout(1, false);
        includeComposite.setLayout(seclayout);

        // Include Button
        includeButton = new Button(includeComposite, SWT.RADIO);
        includeButton.setText(strings[22]);
        includeButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_PERMISSIONS_16X16));
        GridData dgrid2 = new GridData(GridData.FILL_HORIZONTAL);
        includeButton.setLayoutData(dgrid2);
        // Include starts selected, matching the setSecondaryAll(true) call after the exclude
        // button.
        includeButton.setSelection(true);
        includeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Any change marks the part dirty, so switching sets afterwards asks before
                // discarding the change.
                dirtyable.setDirty(true);
                FilterStore.getInstance().getFlags(true).setSecondaryAll(true);
            }
        });

        // Exclude Button
        excludeButton = new Button(includeComposite, SWT.RADIO);
        excludeButton.setText(strings[18]);
        excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_PERMISSIONS_16X16));
        GridData excludeData = new GridData(GridData.FILL_HORIZONTAL);
        excludeData.heightHint = 25;
        excludeButton.setLayoutData(excludeData);
        excludeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dirtyable.setDirty(true);
                FilterStore.getInstance().getFlags(true).setSecondaryAll(false);

            }
        });
        // Puts the stored flag in line with the include radio that starts selected, so the store
        // and the screen agree before any click.
        FilterStore.getInstance().getFlags(true).setSecondaryAll(true);

        // Union and Intersect group
        Composite buttonComposite = new Composite(secComposite, SWT.NONE);
        dgrid = new GridData(GridData.FILL_HORIZONTAL);
        dgrid.horizontalIndent = -5;
        buttonComposite.setLayoutData(dgrid);
        seclayout = new GridLayout(1, false);
        buttonComposite.setLayout(seclayout);

        // Union Button
        unionButton = new Button(buttonComposite, SWT.RADIO);
        unionButton.setText(strings[15]);
        unionButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECT_PERMISSIONS_UNION_16X16));
        GridData dgrid4 = new GridData(GridData.FILL_HORIZONTAL);
        unionButton.setLayoutData(dgrid4);
        unionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Union stores secondaryNone as false through setMatchMode; the intersect handler
                // stores it as true.
                setMatchMode(false);
            }
        });

        // Intersect Button
        intersectButton = new Button(buttonComposite, SWT.RADIO);
        intersectButton.setText(strings[17]);
        intersectButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECT_PERMISSIONS_INTERSECT_16X16));
        GridData dgrid554 = new GridData(GridData.FILL_HORIZONTAL);
        intersectButton.setLayoutData(dgrid554);
        intersectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setMatchMode(true);
            }

        });

        // Browse button
        browseButton = new Button(secComposite, SWT.CHECK);
        browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
        browseButton.setText(strings[16]);
        browseButton.setToolTipText(strings[29]);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dirtyable.setDirty(true);
                // The check state is copied straight into the secondaryExact flag, and reloadRows
                // reads it back when a set is loaded.
                FilterStore.getInstance().getFlags(true).setSecondaryExact(browseButton.getSelection());
            }
        });

        section.setClient(secComposite);

        // ********************************************************************************************

        // allow or deny icons
        Composite radios = new Composite(shell, SWT.NONE);
        grid = new GridLayout(1, false);
        grid.verticalSpacing = 2;
        grid.marginBottom = 10;
        radios.setLayout(grid);
        dgrid = new GridData(GridData.FILL_HORIZONTAL);
        dgrid.horizontalSpan = 3;
        dgrid.verticalIndent = -10;
        radios.setLayoutData(dgrid);

        Composite comp2 = new Composite(radios, SWT.NONE);
        grid = new GridLayout(3, false);
        comp2.setLayout(grid);
        GridData gridData = new GridData();
        gridData.heightHint = 30;
        comp2.setLayoutData(gridData);

        CLabel denyLabel = new CLabel(comp2, SWT.NONE);
        denyLabel.setText(strings[23]);
        gridData = new GridData();
        gridData.widthHint = 240;
        denyLabel.setLayoutData(gridData);
        stylingEngine.setClassname(denyLabel, strings[28]);

        // Clicking the allow icon flips the allowed state of the first simple row (index 13) and
        // then copies that new value to rows 14 to 18. If the full row was allowed, one click
        // clears allowed on all six rows, whatever their earlier states.
        ImageCanvas simpleAllow = new ImageCanvas(comp2, ImageCache.getInstance().getImage(ImageKey.ALLOW_20X20),
                strings[13]);
        simpleAllow.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        simpleAllow.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                allRows.get(FilterPermissionPart.FIRST_PERMISSION_INDEX).setAllowed(!allRows.get(FIRST_PERMISSION_INDEX).isAllowed(), true, true);

                // process all of the primary selection rows
                for (int index = FIRST_PERMISSION_INDEX + 1; index < allRows.size(); index++) {
                    allRows.get(index).setAllowed(allRows.get(FilterPermissionPart.FIRST_PERMISSION_INDEX).isAllowed(),
                            true, true);
                }
            }

        });

        ImageCanvas simpleDeny = new ImageCanvas(comp2, ImageCache.getInstance().getImage(ImageKey.DENY_20X20),
                strings[31]);
        // ImageCanvas supplies its own GridData, which this cast depends on. The indent spaces the
        // deny icon away from the allow icon.
        GridData denyData = (GridData) simpleDeny.getLayoutData();
        denyData.horizontalIndent = 25;
        simpleDeny.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        simpleDeny.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                // Works like the allow icon, but for the denied column of rows 13 to 18.
                allRows.get(FilterPermissionPart.FIRST_PERMISSION_INDEX).setDenied(!allRows.get(FIRST_PERMISSION_INDEX).isDenied(), true, true);

                // process all of the primary selection rows
                for (int index = FIRST_PERMISSION_INDEX + 1; index < allRows.size(); index++) {
                    allRows.get(index).setDenied(allRows.get(FilterPermissionPart.FIRST_PERMISSION_INDEX).isDenied(),
                            true, true);
                }
            }

        });

        // Each simple row receives the index it will hold in allRows. Rows are built in screen
        // order, with the simple rows above the special header, but they are listed after the bit
        // rows.
        fullRow = new PermissionFilterRow(radios, PermissionUtil.permissionLabel(SimplePermission.FULL),
                PermissionUtil.permissionIcon(SimplePermission.FULL), true, FIRST_PERMISSION_INDEX, SimplePermission.FULL,
                this);
        modifyRow = new PermissionFilterRow(radios, PermissionUtil.permissionLabel(SimplePermission.MODIFY),
                PermissionUtil.permissionIcon(SimplePermission.MODIFY), true, FIRST_PERMISSION_INDEX + 1, SimplePermission.MODIFY,
                this);

        writeRow = new PermissionFilterRow(radios, PermissionUtil.permissionLabel(SimplePermission.WRITE),
                PermissionUtil.permissionIcon(SimplePermission.WRITE), true, FIRST_PERMISSION_INDEX + 2, SimplePermission.WRITE,
                this);
        readExecuteRow = new PermissionFilterRow(radios,
                PermissionUtil.permissionLabel(SimplePermission.READ_EXECUTE),
                PermissionUtil.permissionIcon(SimplePermission.READ_EXECUTE), true, FIRST_PERMISSION_INDEX + 3,
                SimplePermission.READ_EXECUTE, this);

        listFolderRow = new PermissionFilterRow(radios,
                PermissionUtil.permissionLabel(SimplePermission.LIST_FOLDER_CONTENT),
                PermissionUtil.permissionIcon(SimplePermission.LIST_FOLDER_CONTENT), true, FIRST_PERMISSION_INDEX + 4,
                SimplePermission.LIST_FOLDER_CONTENT, this);

        readRow = new PermissionFilterRow(radios, PermissionUtil.permissionLabel(SimplePermission.READ),
                PermissionUtil.permissionIcon(SimplePermission.READ), true, FIRST_PERMISSION_INDEX + 5,
                SimplePermission.READ, this);

        // Header strip for the special-bit rows, created after the simple rows so it appears
        // beneath them.
        Composite comp = new Composite(radios, SWT.NONE);
        comp.setLayout(new GridLayout(3, false));
        gridData = new GridData();
        gridData.heightHint = 30;
        gridData.verticalIndent = 10;

        comp.setLayoutData(gridData);

        CLabel specialLabel = new CLabel(comp, SWT.NONE);
        specialLabel.setText(
                strings[24]);
        gridData = new GridData();
        gridData.widthHint = 240;

        specialLabel.setLayoutData(gridData);
        stylingEngine.setClassname(specialLabel, strings[27]);

        ImageCanvas specialAllow = new ImageCanvas(comp, ImageCache.getInstance().getImage(ImageKey.ALLOW_20X20),
                strings[33]);
        specialAllow.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        specialAllow.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Flips row 0's allowed state and copies it to bit rows 1 to 12; the loop stops
                // before FIRST_PERMISSION_INDEX so the simple rows are not touched.
                allRows.get(0).setAllowed(!allRows.get(0).isAllowed(), true, true);

                for (int index = 1; index < FIRST_PERMISSION_INDEX; index++) {
                    allRows.get(index).setAllowed(allRows.get(0).isAllowed(), true, true);
                }
            }

        });

        ImageCanvas specialDeny = new ImageCanvas(comp, ImageCache.getInstance().getImage(ImageKey.DENY_20X20),
                strings[12]);
        denyData = (GridData) specialDeny.getLayoutData();
        denyData.horizontalIndent = 25;
        specialDeny.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        specialDeny.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                // The same toggle-and-copy as above, applied to the denied state of bit rows 0 to
                // 12.
                allRows.get(0).setDenied(!allRows.get(0).isDenied(), true, true);
                for (int index = 1; index < FIRST_PERMISSION_INDEX; index++) {
                    allRows.get(index).setDenied(allRows.get(0).isDenied(), true, true);
                }
            }

        });

        // special permission bit rows
        bitRow0 = new PermissionFilterRow(radios, PermissionUtil.specialLabel(0, false, null),
                PermissionUtil.specialIcon(0, false, true), true, 0, null, this);

        bitRow1 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(1, false, null), PermissionUtil.specialIcon(1, false, true), true, 1, null,
                this);

        bitRow2 = new PermissionFilterRow(radios, PermissionUtil.specialLabel(2, false, null),
                PermissionUtil.specialIcon(2, false, true), true, 2, null, this);
        bitRow3 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(3, false, null), PermissionUtil.specialIcon(3, false, true), true, 3, null,
                this);
        bitRow4 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(4, false, null), PermissionUtil.specialIcon(4, false, true), true, 4, null,
                this);
        bitRow5 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(5, false, null), PermissionUtil.specialIcon(5, false, true), true, 5, null,
                this);
        bitRow6 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(6, false, null), PermissionUtil.specialIcon(6, false, true), true, 6, null,
                this);
        bitRow7 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(7, false, null), PermissionUtil.specialIcon(7, false, true), true, 7, null,
                this);
        bitRow8 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(8, false, null), PermissionUtil.specialIcon(8, false, true), true, 8, null,
                this);
        bitRow9 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(9, false, null), PermissionUtil.specialIcon(9, false, true), true, 9, null,
                this);
        bitRow10 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(10, false, null), PermissionUtil.specialIcon(10, false, true), true, 10, null,
                this);
        bitRow11 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(11, false, null), PermissionUtil.specialIcon(11, false, true), true, 11, null,
                this);
        bitRow12 = new PermissionFilterRow(radios,
                PermissionUtil.specialLabel(12, false, null), PermissionUtil.specialIcon(12, false, true), true, 12, null,
                this);
        // The order of these adds fixes the indices: bit rows at 0 to 12 and simple rows at 13 to
        // 18. It must match the index passed to each constructor, FIRST_PERMISSION_INDEX, and the
        // numeric values stored in saved filters, which reloadRows parses as list positions.
        allRows.add(bitRow0);
        allRows.add(bitRow1);
        allRows.add(bitRow2);
        allRows.add(bitRow3);
        allRows.add(bitRow4);
        allRows.add(bitRow5);
        allRows.add(bitRow6);
        allRows.add(bitRow7);
        allRows.add(bitRow8);
        allRows.add(bitRow9);
        allRows.add(bitRow10);
        allRows.add(bitRow11);
        allRows.add(bitRow12);
        allRows.add(fullRow);
        allRows.add(modifyRow);
        allRows.add(writeRow);
        allRows.add(readExecuteRow);
        allRows.add(listFolderRow);
        allRows.add(readRow);

        // set initial selection
        unionButton.setSelection(true);
        // setMatchMode marks the part dirty as a side effect, so the flag is cleared straight
        // afterwards and a freshly opened part starts clean.
        setMatchMode(false);
        dirtyable.setDirty(false);

    }

    /**
     * Return the selected filter set from the drop down menu (or null if no filter set matches the selected item).
     * The filters of the returned set are loaded from the database.
     */
    public FilterSet getSelectedFilterSet() {
        // Matches by exact name and returns the first set found. The first combo entry finds no
        // set unless a set shares its name, and the result is then null.
        String selectedFilterName = filterCombo.getItem(filterCombo.getSelectionIndex());
        for (FilterSet f : filterSets) {
            if (f.getName().equals(selectedFilterName)) {
                try {
                    // If the load fails, the error is logged and shown, and the set is still
                    // returned with whatever filters it already had.
                    f.loadFilters();// get filters
                } catch (DBException e) {
                    logger.error(strings[0] + f.getName(), e);
                    MessageDialogs.showMessage(MessageDialog.ERROR, strings[3],
                            strings[2]
                            + f.getName() + strings[1] + e.getMessage());
                }
                return f;
            }
        }

        return null;
    }

    /**
     * This method reloads the permission selections based on the values held in memory
     */
    private void reloadRows() {
        // clear current selections to default false
        for (PermissionFilterRow r : allRows) {
            // Every row is cleared first so rows without a stored filter end up unset. The extra
            // flags are false here, unlike the click handlers, which pass true.
            r.setAllowed(false, false, false);
            r.setDenied(false, false, false);
        }

        FilterFlags flags = FilterStore.getInstance().getFlags(true);
        // Widgets follow the stored flags: secondaryNone true means intersect, secondaryAll true
        // means include, and secondaryExact drives the browse check.
        unionButton.setSelection(!flags.isSecondaryNone());
        intersectButton.setSelection(flags.isSecondaryNone());
        includeButton.setSelection(flags.isSecondaryAll());
        excludeButton.setSelection(!flags.isSecondaryAll());
        browseButton.setSelection(flags.isSecondaryExact());

        // Each allow or deny filter's value is parsed as an index into allRows: a value of "13"
        // marks the full-permission row and "0" marks the first bit row. Other filter types are
        // skipped. A non-numeric value throws NumberFormatException, and an index outside 0 to 18
        // throws IndexOutOfBoundsException.
        for (Filter db : FilterStore.getInstance().getFilters()) {
            if (db.getType().equals(Filter.FilterType.PERMISSION_ALLOW)) {
                allRows.get(Integer.parseInt(db.getValue())).setAllowed(true, false, false);
            } else if (db.getType().equals(Filter.FilterType.PERMISSION_DENY)) {
                allRows.get(Integer.parseInt(db.getValue())).setDenied(true, false, false);
            }
        }

        // reset the combo selection
        filterCombo.select(0);
        dirtyable.setDirty(false);

    }

    /**
     * Stores the match mode, marks the part dirty and refreshes the allow and deny state of the first row. This gets
     * called when the user changes the union/intersect selection, at initial screen open and on reset.
     *
     * @param intersect true for intersection match, false for union match
     */
    private void setMatchMode(boolean intersect) {
        // Always marks the part dirty, so callers that must stay clean clear the flag afterwards.
        dirtyable.setDirty(true);
        FilterStore.getInstance().getFlags(true).setSecondaryNone(intersect);
        // Row 0's own allowed and denied states are passed back in, so its related rows are
        // refreshed under the new mode without changing row 0.
        allRows.get(0).updateRelatedRows(true, allRows.get(0).isAllowed());
        allRows.get(0).updateRelatedRows(false, allRows.get(0).isDenied());
    }

    /**
     * Select the first entry in the combo and restore the default selections.
     */
    public void resetSelection() {

        // Entry 0 with delete disabled; selectedIndex is reset so a later declined switch returns
        // here.
        filterCombo.select(0);
        deleteButton.setEnabled(false);
        selectedIndex = 0;

        // Default is Union with include all
        unionButton.setSelection(true);
        intersectButton.setSelection(false);
        includeButton.setSelection(true);
        excludeButton.setSelection(false);
        // Stores union mode. It sets dirty, which is cleared at the end of this method.
        setMatchMode(false);
        FilterStore.getInstance().getFlags(true).setSecondaryAll(true);

        // Every row ends with both allowed and denied set, with the extra flags true as in the
        // click handlers.
        for (int i = 0; i < allRows.size(); i++) {
            allRows.get(i).setAllowed(true, true, true);
            allRows.get(i).setDenied(true, true, true);
        }
        dirtyable.setDirty(false);

    }

    /**
     * Loads the given filter set and selects it in the combo box.
     *
     */
    public boolean selectFilterSet(FilterSet selectedFilterSet) {
        // A null set or a failed load leaves selectionOK false, so the combo and the delete button
        // stay as they were.
        boolean selectionOK = false;
        if (selectedFilterSet != null) {
            try {
                // Filters are reloaded here even when getSelectedFilterSet has just loaded them.
                selectedFilterSet.loadFilters();
                selectionOK = replaceFilters(selectedFilterSet.getFilters());
            } catch (DBException e1) {
                MessageDialogs.showMessage(MessageDialog.ERROR, strings[35],
                        strings[36] + e1.getMessage());
            }
        }
        if (selectionOK) {
            deleteButton.setEnabled(true);
            // set combo box
            for (int i = 0; i < filterCombo.getItemCount(); i++) {
                // The name match ignores case and stops at the first hit; selectedIndex records it
                // so a later declined switch can return here.
                if (filterCombo.getItem(i).equalsIgnoreCase(selectedFilterSet.getName())) {
                    filterCombo.select(i);
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectionOK;
    }

    /**
     * Replaces the filters held in memory with the given ones, asking first if there are unsaved changes.
     *
     * @param filters
     */
    public boolean replaceFilters(List<Filter> filters) {

        // With unsaved changes, a declined prompt puts the combo back on selectedIndex and leaves
        // the stored filters and the rows untouched.
        if (dirtyable.isDirty()) {
            if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
                    strings[9],
                    strings[10])) {
                // restore previous selection
                filterCombo.select(selectedIndex);
                return false;
            }
        }
        // The store's list is emptied and refilled in place, so anything holding that list sees
        // the new filters; reloadRows then redraws the rows and clears dirty.
        FilterStore.getInstance().getFilters().clear();
        FilterStore.getInstance().getFilters().addAll(filters);
        reloadRows();
        return true;
    }

    /**
     * save filter selection, also marks dirty flag as false.
     */
    @Persist
    final void saveFilterSet() {

        try {
            FilterSet filterSetToSave = null;
            int selectedFilterIndex = -1;
            // If the combo shows something other than strings[8], the dialog opens with that set
            // preselected; otherwise -1 is passed. indexOf also gives -1 when no set matches and
            // null is returned.
            if (!filterCombo.getText().equals(strings[8])) {
                FilterSet selectedFilterSet = getSelectedFilterSet();
                selectedFilterIndex = filterSets.indexOf(selectedFilterSet);
            }

            FilterSetPickerDialog pd = new FilterSetPickerDialog(Display.getCurrent().getActiveShell(),
                    filterSets, selectedFilterIndex, strings[4]);
            int result = pd.open();
            if (result == Window.OK) {
                // update the selected filter set
                filterSetToSave = pd.getSelectedFilterSet();
                // Runs the strings[7] statement with the chosen set's id, then empties the set's
                // in-memory filter list before the current filters are written.
                Filter.executeUpdate(strings[7],
                        new Object[] { filterSetToSave.getId() });

                // clear the filter set's filters
                filterSetToSave.setFilters(new ArrayList<>());
            } else if (result == 3) {
                // save selected values to new filter set
                filterSetToSave = pd.getSelectedFilterSet();
                // The new set is typed and saved first so it has an id for its filters. It is
                // appended to both filterSets and the combo, which keeps their order aligned.
                filterSetToSave.setType(FilterSetType.PERMISSION);
                filterSetToSave.setFilters(new ArrayList<>());
                filterSetToSave.save();
                // update in-memory filter sets
                filterSets.add(filterSetToSave);
                filterCombo.add(filterSetToSave.getName());
            } else {
                return;
            }

            // write current filters to the database

            for (Filter db : FilterStore.getInstance().getFilters()) {
                // Each stored filter's id is cleared and it is pointed at the target set before
                // saving. The same Filter objects are then added to the set's list, so the store
                // and the set share them.
                db.setId((Integer) null);
                db.setFilterSetId(filterSetToSave.getId());
                db.save();
                filterSetToSave.getFilters().add(db);
            }
            selectedFilterIndex = filterSets.indexOf(filterSetToSave);
            // Plus one skips the first combo entry: a set at filterSets index 2 is combo item 3.
            filterCombo.select(selectedFilterIndex + 1);
            deleteButton.setEnabled(true);
            dirtyable.setDirty(false);

        } catch (DBException e) {
            // On a database error the dirty flag stays set, so the unsaved state is kept.
            MessageDialog.openError(null, strings[5],
                    strings[6] + e.getMessage());
        }

    }

    /**
     * Interns the decoded text so equal strings built by the static initializer share one
     * instance.
     */
    private static String decodeString(char[] xorChars) {
        return new String(xorChars).intern();
    }

    /**
     * The class-level decoder used by the static initializer and DECODED_KEY. It uses the same
     * position-modulo-5 XOR scheme with its own keys, plus 0x55 for a one-character input.
     */
    private static char[] decodeChars(String value) {
        char[] stringChars = value.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 0x55;
        }
        int i = 0;
        for (int len = stringChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    stringChars[i] ^= 53;
                    break;
                case 1:
                    stringChars[i] ^= 22;
                    break;
                case 2:
                    stringChars[i] ^= 30;
                    break;
                case 3:
                    stringChars[i] ^= 18;
                    break;
                default:
                    stringChars[i] ^= 85;
                    break;
            }
        }
        return stringChars;
    }

    static {
        // The array holds 37 entries at indices 0 to 36. Every index used above must fall in this
        // range, and adding a text means enlarging the array.
        strings = new String[37];

        // 0
        strings[0] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 1
        strings[1] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 2
        strings[2] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 3
        strings[3] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 4
        strings[4] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 5
        strings[5] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 6
        strings[6] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 7
        strings[7] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 8
        strings[8] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 9
        strings[9] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 10
        strings[10] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 11
        strings[11] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 12
        strings[12] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 13
        strings[13] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 14
        strings[14] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 15
        strings[15] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 16
        strings[16] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 17
        strings[17] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 18
        strings[18] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 19
        strings[19] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 20
        strings[20] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 21
        strings[21] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 22
        strings[22] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 23
        strings[23] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 24
        strings[24] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 25
        strings[25] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 26
        strings[26] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 27
        strings[27] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 28
        strings[28] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 29
        strings[29] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 30
        strings[30] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 31
        strings[31] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 32
        strings[32] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 33
        strings[33] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 34
        strings[34] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 35
        strings[35] = decodeString(decodeChars("")); //$NON-NLS-1$

        // 36
        strings[36] = decodeString(decodeChars("")); //$NON-NLS-1$

    }

}
