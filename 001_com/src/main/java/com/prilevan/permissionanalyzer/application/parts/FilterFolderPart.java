/*
 * Builds an Eclipse e4 view for editing folder filters and saving them as named filter sets in the
 * database. All edits go to the shared FilterStore singleton: the filter list, the include-folders
 * and include-files switches and the permission-roots switch. The table and checkboxes only
 * reflect and change that store. A read-only combo lists stored FOLDER-type sets behind a
 * placeholder at index 0, so filterSets index i is combo index i+1. Choosing a set loads its
 * filters into the store, asking first if there are unsaved edits. Saving either overwrites a
 * picked set or creates a new one, then writes every filter in the store under that set's id.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.DirectoryChooserDialog;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.FilterSetPickerDialog;
import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterFolderPart {

    /**
     * Built once when the class loads by passing the key through decode, like every other constant
     * string in this class.
     */
    public static final String ID = decode("", 21, 94, 35, 61, 2);

    /**
     * UI strings picked by array index throughout the class, so their order must not change; each
     * index is fixed by where it is used, not by any name.
     */
    private static final String[] texts = { //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2), //
            decode("", 21, 94, 35, 61, 2) //
    };

    /**
     * Used only to set CSS class names on the two header labels, so the theme can style them apart
     * from ordinary labels.
     */
    @Inject
    private IStylingEngine stylingEngine;
    /**
     * Marks the part as having unsaved changes. Each edit sets it, and refreshControls or a
     * successful save clears it; applyFilters reads it to decide whether to ask before replacing
     * the store's filters.
     */
    @Inject
    MDirtyable dirtyable;

    private final static Logger logger = LoggerFactory.getLogger(FilterFolderPart.class.getName());
    /**
     * The two checkboxes below, like permissionButton, mirror FilterStore settings;
     * refreshControls pushes the store's values back into them.
     */
    Button folderButton;
    Button fileButton;
    Button permissionButton;
    TableViewer filterTable;
    Button deleteButton;
    Combo filterCombo;
    /**
     * Kept in step with filterCombo: every set added or removed here is also added to or removed
     * from the combo, behind the placeholder at index 0. If the query fails, this stays the empty
     * list and the combo holds only the placeholder.
     */
    List<FilterSet> filterSets = new ArrayList<>();
    /**
     * The combo index of the last set that was applied, or 0 for the placeholder. applyFilters
     * uses it to put the combo back when the user declines to drop unsaved edits.
     */
    int selectedIndex;

    /**
     * Runs once after injection and builds the whole view top to bottom. Controls that other
     * methods use are stored in fields, so those methods must not run before this one has
     * finished.
     */
    @PostConstruct
    public void createControls(Composite parent) {

        // With a minimum content size of 350 by 500, scrollbars appear only when the part is
        // smaller than that; above it the content stretches to fill the part.
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setMinSize(350, 500);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        Composite composite1 = new Composite(scrolledComposite, SWT.NONE);
        composite1.setLayout(new GridLayout(1, false));
        GridData dataParent = new GridData(GridData.FILL_BOTH);
        composite1.setLayoutData(dataParent);
        scrolledComposite.setContent(composite1);

        CLabel title = new CLabel(composite1, SWT.NONE);
        title.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_FILTER_HEADER_40X32));
        title.setText(texts[18]);
        stylingEngine.setClassname(title, texts[9]);
        GridData data1 = new GridData();
        data1.verticalAlignment = SWT.CENTER;
        title.setLayoutData(data1);

        CLabel labelManage = new CLabel(composite1, SWT.NONE);
        labelManage.setText(texts[13]);
        labelManage.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));

        Composite filterComposite = new Composite(composite1, SWT.NONE);
        filterComposite.setLayout(new GridLayout(3, false));
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
        filterComposite.setLayoutData(data2);

        filterCombo = new Combo(filterComposite, SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        filterCombo.setLayoutData(gridData);
        // Index 0 is the placeholder entry that stands for no set selected; real sets are appended
        // after it below.
        filterCombo.add(texts[15]);
        filterCombo.select(0);
        filterCombo.addSelectionListener(new SelectionAdapter() {

            private final static String placeholder = decode("", 90, 84, 122, 40, 32);

            @Override
            public void widgetSelected(SelectionEvent e) {
                // the first combo item is a placeholder
                if (!filterCombo.getItem(filterCombo.getSelectionIndex()).equals(placeholder)) {
                    // getSelectedFilterSet looks the set up by the selected item's exact name and
                    // loads its filters; selectFilterSet then applies them and may revert the
                    // combo if the user keeps unsaved edits.
                    FilterSet filterSet = getSelectedFilterSet();
                    selectFilterSet(filterSet);
                } else {
                    // Going back to the placeholder only disables delete and resets the remembered
                    // index; the filters currently in the store stay as they are.
                    deleteButton.setEnabled(false);
                    selectedIndex = 0;
                }
            }
        });

        try {
            // The FOLDER type's ordinal is the only query parameter. Each returned set's name is
            // appended to the combo in the same order as the list, which keeps the index offset of
            // one.
            filterSets = FilterSet.queryAll(texts[16] //
                    , new Object[] { FilterSet.FilterSetType.FOLDER.ordinal() });
            for (FilterSet filterSet : filterSets) {
                filterCombo.add(filterSet.getName());
            }
        } catch (DBException e) {
            MessageDialogs.showMessage(MessageDialog.ERROR, texts[19], texts[14] + e.getMessage());
        }

        Button buttonSaveFilterSet = new Button(filterComposite, SWT.PUSH);
        buttonSaveFilterSet.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
        buttonSaveFilterSet.setToolTipText(texts[22]);
        GridData data4 = new GridData(SWT.END, SWT.CENTER, false, false);
        buttonSaveFilterSet.setLayoutData(data4);
        buttonSaveFilterSet.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                saveFilterSet();
            }
        });

        deleteButton = new Button(filterComposite, SWT.PUSH);
        deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        deleteButton.setToolTipText(texts[25]);
        GridData data5 = new GridData(SWT.END, SWT.CENTER, false, false);
        deleteButton.setLayoutData(data5);
        // Stays disabled until a stored set has been applied or saved, so it is not enabled while
        // the placeholder is selected.
        deleteButton.setEnabled(false);
        deleteButton.addSelectionListener(new SelectionAdapter() {

            // Dialog titles and messages, picked by index in the handler below.
            private static final String[] messages = { //
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90),
                    decode("", 19, 43, 92, 10, 90)
            };

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell()//
                        , messages[4] //
                        , messages[7] + getSelectedFilterSet().getName() + "") //
                ) {
                    try {
                        FilterSet filterSet = getSelectedFilterSet();
                        StringBuilder reports = new StringBuilder();
                        // reports still using the filter set block its deletion
                        for (ReportFilterSet reportFilterSet : ReportFilterSet.queryAll(messages[2], new Object[] { filterSet.getId() })) {
                            Report report = Report.findById(reportFilterSet.getFilterId());
                            if (reports.length() > 0) {
                                reports.append(messages[6]);
                            }
                            reports.append(report.getName());
                        }

                        // If any report was found, the method returns before anything is deleted,
                        // so the database, filterSets and the combo stay unchanged.
                        if (reports.length() > 0) {
                            MessageDialog.openError(null // 
                                    , messages[5] //
                                    , messages[3] + reports.toString());

                            return;
                        }
                        // The database row goes first; if it throws, the in-memory list and the
                        // combo are left alone and only the error dialog appears.
                        FilterSet.deleteById(filterSet.getId());
                        filterSets.remove(filterSet);
                        // Removing by the current selection index works because the deleted set is
                        // the selected one and the combo order matches filterSets after the
                        // placeholder.
                        filterCombo.remove(filterCombo.getSelectionIndex());
                        // Clears the store and restores default switches, which also puts the
                        // combo back on the placeholder and disables this button.
                        resetFilters();
                    } catch (DBException de) {
                        MessageDialog.openError(null//
                                , messages[0] //
                                , messages[1] //
                                        + de.getMessage());
                    }
                }
            }
        });

        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        Section section = new Section(composite1, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
        section.setText(texts[11]);
        GridData data6 = new GridData(GridData.FILL_HORIZONTAL);
        // The 10-pixel indent separates the collapsible options section from the set selector
        // above it.
        data6.verticalIndent = 10;
        section.setLayoutData(data6);
        Composite sectionComposite = toolkit.createComposite(section, SWT.WRAP);
        GridLayout layout2 = new GridLayout(3, false);
        layout2.horizontalSpacing = 20;
        sectionComposite.setLayout(layout2);
        sectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        CLabel labelFile = new CLabel(sectionComposite, SWT.NONE);

        labelFile.setText(texts[23]);

        folderButton = new Button(sectionComposite, SWT.CHECK);
        folderButton.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_20X20));
        folderButton.setToolTipText(texts[20]);
        folderButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each checkbox toggle marks the part dirty and writes its new state straight to
                // the store settings, so the store always matches the box.
                dirtyable.setDirty(true);
                FilterStore.getInstance().getSettings(true).setIncludeFolders(folderButton.getSelection());
            }
        });
        // Both boxes start checked, and the store is set to the same values here so the UI and the
        // settings agree from the start.
        folderButton.setSelection(true);
        FilterStore.getInstance().getSettings(true).setIncludeFolders(true);

        fileButton = new Button(sectionComposite, SWT.CHECK);
        fileButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_20X20));
        fileButton.setToolTipText(texts[21]);
        fileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dirtyable.setDirty(true);
                FilterStore.getInstance().getSettings(true).setIncludeFiles(fileButton.getSelection());
            }
        });
        fileButton.setSelection(true);
        FilterStore.getInstance().getSettings(true).setIncludeFiles(true);

        permissionButton = new Button(sectionComposite, SWT.CHECK);
        permissionButton.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16));
        permissionButton.setText(texts[7]);
        permissionButton.setToolTipText(texts[17]);
        GridData data7 = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning all three columns puts this checkbox on its own row beneath the folder and file
        // boxes.
        data7.horizontalSpan = 3;
        data7.verticalIndent = 5;
        permissionButton.setLayoutData(data7);
        permissionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dirtyable.setDirty(true);
                FilterStore.getInstance().getSettings(true).setPermissionRoots(permissionButton.getSelection());
            }

        });

        section.setClient(sectionComposite);

        Composite filterToolbar = new Composite(composite1, SWT.NONE);
        filterToolbar.setLayout(new GridLayout(4, false));
        filterToolbar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        CLabel labelFilter = new CLabel(filterToolbar, SWT.NONE);
        labelFilter.setText(texts[10]);
        stylingEngine.setClassname(labelFilter, texts[8]);
        labelFilter.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));

        Button openFolder = new Button(filterToolbar, SWT.PUSH);
        openFolder.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        openFolder.setToolTipText(texts[12]);
        GridData data8 = new GridData(SWT.END, SWT.CENTER, false, false);
        openFolder.setLayoutData(data8);
        openFolder.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The chooser gets the filter table, so it can update the table itself; this
                // handler only marks the part dirty.
                DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(Display.getCurrent().getActiveShell(), filterTable, true, true);
                int returnVal = directoryChooserDialog.open();
                // 3 and 4 are the dialog's own return codes
                if (returnVal == 3 || returnVal == 4) {
                    dirtyable.setDirty(true);
                }
            }
        });

        Button includeWildcard = new Button(filterToolbar, SWT.PUSH);
        includeWildcard.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
        includeWildcard.setToolTipText(texts[6]);
        GridData data9 = new GridData(SWT.END, SWT.CENTER, false, false);
        includeWildcard.setLayoutData(data9);
        includeWildcard.addSelectionListener(new SelectionAdapter() {

            private static final String[] messages = new String[] { //
                    decode("", 17, 13, 30, 106, 71), //
                    decode("", 17, 13, 30, 106, 71), //
                    decode("", 17, 13, 30, 106, 71), //
                    decode("", 17, 13, 30, 106, 71) //
            };

            @Override
            public void widgetSelected(SelectionEvent e) {
                // WildcardInputDialog is used through the InputDialog type, so its entered text is
                // read with getValue after open returns.
                InputDialog inputDialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), messages[2], messages[1]);
                int rc = inputDialog.open();
                // 3 adds an including filter, 4 an excluding one
                if (rc == 3 || rc == 4) {
                    if (!inputDialog.getValue().contains("") && !inputDialog.getValue().contains("")) {
                        MessageDialog.openWarning(Display.getCurrent().getActiveShell()//
                                , messages[0] //
                                , messages[3] //
                        );
                        return;
                    }
                    // The entered text is passed as both text arguments of the new FOLDER_NAME
                    // filter, and rc == 3 sets the include flag. The filter goes into the shared
                    // store, and the table refresh then shows it.
                    FilterStore.getInstance().getFilters().add(new Filter(Filter.FilterType.FOLDER_NAME, rc == 3, inputDialog.getValue(), inputDialog.getValue()));
                    filterTable.refresh();
                    dirtyable.setDirty(true);
                }
            }
        });

        Button removeFilter = new Button(filterToolbar, SWT.PUSH);
        removeFilter.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        removeFilter.setToolTipText(texts[24]);
        GridData data10 = new GridData(SWT.END, SWT.CENTER, false, false);
        removeFilter.setLayoutData(data10);
        removeFilter.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("unchecked")
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every selected filter is removed from the shared store list. Nothing is marked
                // dirty when the selection is empty, since the loop body never runs.
                for (Iterator<Object> i = ((IStructuredSelection) filterTable.getSelection()).iterator(); i.hasNext();) {
                    FilterStore.getInstance().getFilters().remove(i.next());
                    dirtyable.setDirty(true);
                }
                filterTable.refresh();
            }
        });

        //List component
        filterTable = new TableViewer(composite1, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
        GridData data3 = new GridData(GridData.FILL_BOTH);
        // FILL_BOTH lets the table take all space left in the view, so it grows when the part is
        // resized.
        filterTable.getTable().setLayoutData(data3);

        TableViewerColumn column = new TableViewerColumn(filterTable, SWT.NONE);
        // On each resize, the single column is set to the table's width minus 4 pixels, so its
        // text fills the table across; for example, a 300-pixel table gets a 296-pixel column.
        filterTable.getTable().addControlListener(new ControlListener() {
            @Override
            public void controlResized(ControlEvent e) {
                column.getColumn().setWidth(filterTable.getTable().getSize().x - 4);
            }

            @Override
            public void controlMoved(ControlEvent e) {
            }
        });

        // The input is the whole shared filter list, but only FOLDER_NAME and FOLDER_PATH filters
        // are returned; filters of other types stay in the store and are not shown here.
        filterTable.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object[] getElements(Object inputElement) {
                // A new array is built on every refresh, so store changes show after
                // filterTable.refresh with no need to call setInput again.
                List<Filter> filtersInput = (List<Filter>) inputElement;
                List<Filter> filters = new ArrayList<>();
                for (Filter filter : filtersInput) {
                    if (filter.getType().equals(Filter.FilterType.FOLDER_NAME)//
                            || filter.getType().equals(Filter.FilterType.FOLDER_PATH)) {
                        filters.add(filter);
                    }
                }
                return filters.toArray();
            }
        });

        filterTable.setLabelProvider(new BaseLabelProvider() {

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    Filter filter = (Filter) element;
                    if (filter.getType().equals(Filter.FilterType.FOLDER_NAME)) {
                        if (filter.isInclude()) {
                            return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
                        }
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
                    }
                    if (filter.getType().equals(Filter.FilterType.FOLDER_PATH)) {
                        if (filter.isInclude()) {
                            return ImageCache.getInstance().getImage(ImageKey.INCLUDE_FOLDER_16X16);
                        }
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FOLDER_16X16);
                    }
                }
                return null;
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {
                Filter filter = (Filter) element;
                switch (columnIndex) {
                case 0:
                    return filter.getValue();
                default:
                    return "";
                }
            }
        });

        // The viewer holds the live store list, so later edits through FilterStore are shown after
        // a refresh.
        filterTable.setInput(FilterStore.getInstance().getFilters());

        MenuManager popupMenu = new MenuManager(texts[5]);
        // With remove-all-when-shown set, the menu is emptied before each showing and rebuilt by
        // the listener below from the current selection.
        popupMenu.setRemoveAllWhenShown(true);
        popupMenu.addMenuListener(new IMenuListener() {

            private static final String openLabel = decode("", 14, 41, 123, 94, 111);

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection selection = ((IStructuredSelection) filterTable.getSelection());
                if (selection == null || selection.isEmpty()) {
                    return;
                }

                // Only the first selected element counts, even when several rows are selected.
                final Filter firstElement = (Filter) selection.getFirstElement();
                // Only path filters get an open entry, since their value is a folder path that
                // Program.launch can hand to the operating system; wildcard rows show an empty
                // menu.
                if (firstElement.getType().equals(Filter.FilterType.FOLDER_PATH)) {
                    Action open = new Action() {
                        @Override
                        public void run() {
                            Program.launch(firstElement.getValue());
                        }
                    };
                    open.setText(openLabel);
                    open.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
                    manager.add(open);
                }
            }
        });
        Menu menu = popupMenu.createContextMenu(filterTable.getTable());
        filterTable.getTable().setMenu(menu);
    }

    /**
     * Matches the combo's selected text against set names exactly and loads that set's filters
     * before returning it. A load failure is logged and shown, but the set is still returned with
     * whatever filters it held. Returns null when no name matches, as for the placeholder.
     */
    public FilterSet getSelectedFilterSet() {
        String filterSetName = filterCombo.getItem(filterCombo.getSelectionIndex());
        for (FilterSet filterSet : filterSets) {
            if (filterSet.getName().equals(filterSetName)) {
                try {
                    filterSet.loadFilters();
                } catch (DBException de) {
                    logger.error(texts[28] + filterSet.getName(), de);
                    MessageDialogs.showMessage(MessageDialog.ERROR // 
                            , texts[29] // 
                            , texts[27] + filterSet.getName() + texts[26] + de.getMessage() // 
                    );
                }
                return filterSet;
            }
        }
        return null;
    }

    /**
     * Empties the shared filter list and sets include-folders and include-files on and
     * permission-roots off. refreshControls then copies those values into the checkboxes, selects
     * the placeholder and clears the dirty flag.
     */
    public void resetFilters() {
        FilterStore.getInstance().getFilters().clear();
        FilterStore.getInstance().getSettings(true).setIncludeFolders(true);
        FilterStore.getInstance().getSettings(true).setIncludeFiles(true);
        FilterStore.getInstance().getSettings(true).setPermissionRoots(false);
        refreshControls();
        deleteButton.setEnabled(false);
    }

    /**
     * Returns false for null, on a load error, or when the user declines to drop unsaved edits. On
     * success it enables delete and selects the set's combo entry again, because applyFilters has
     * just moved the combo to the placeholder.
     */
    public boolean selectFilterSet(FilterSet filterSet) {
        boolean result = false;
        if (filterSet != null) {
            try {
                filterSet.loadFilters();
                result = applyFilters(filterSet.getFilters());
            } catch (DBException de) {
                MessageDialogs.showMessage(MessageDialog.ERROR // 
                        , texts[33] // 
                        , texts[32] + de.getMessage() // 
                );
            }
        }
        if (result) {
            deleteButton.setEnabled(true);
            for (int i = 0; i < filterCombo.getItemCount(); i++) {
                // The combo is searched by case-insensitive name, unlike getSelectedFilterSet,
                // which compares exactly.
                if (filterCombo.getItem(i).equalsIgnoreCase(filterSet.getName())) {
                    filterCombo.select(i);
                    selectedIndex = i;
                    return result;
                }
            }
        }
        return result;
    }

    public boolean applyFilters(List<Filter> filters) {
        // The question comes only when the part is dirty. Declining restores the previous combo
        // entry and leaves the store untouched, so unsaved edits stay.
        if (dirtyable.isDirty()) {
            if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell() //
                    , texts[30] //
                    , texts[31])) //
            {
                // reselect the previously selected filter set
                filterCombo.select(selectedIndex);
                return false;
            }
        }
        // The store list is emptied and refilled in place instead of replaced, because the table
        // viewer holds that same list as its input.
        FilterStore.getInstance().getFilters().clear();
        FilterStore.getInstance().getFilters().addAll(filters);
        refreshControls();
        return true;
    }

    /**
     * Pushes the store's current state into the table and checkboxes, then selects the placeholder
     * and clears the dirty flag. Callers that want a real set shown, such as selectFilterSet, have
     * to select it again afterwards.
     */
    private void refreshControls() {
        filterTable.refresh();
        folderButton.setSelection(FilterStore.getInstance().getSettings(true).isIncludeFolders());
        fileButton.setSelection(FilterStore.getInstance().getSettings(true).isIncludeFiles());
        permissionButton.setSelection(FilterStore.getInstance().getSettings(true).isPermissionRoots());
        filterCombo.select(0);
        dirtyable.setDirty(false);
    }

    @Persist
    final void saveFilterSet() {
        try {
            FilterSet existingFilterSet = null;
            // When the combo shows the compared text, nothing is preselected in the picker;
            // otherwise the current set is looked up so its position in filterSets can be the
            // initial selection, or -1 if none matches.
            if (!filterCombo.getText().equals(texts[4])) {
                existingFilterSet = getSelectedFilterSet();
            }
            int initialSelection = -1;
            if (existingFilterSet != null) {
                initialSelection = filterSets.indexOf(existingFilterSet);
            }
            FilterSetPickerDialog filterSetPickerDialog = new FilterSetPickerDialog(Display.getCurrent().getActiveShell(), filterSets, initialSelection, texts[1]);
            int result = filterSetPickerDialog.open();
            FilterSet filterSet;
            // For an overwrite, an update keyed by the picked set's id runs first, and its
            // in-memory filter list is replaced by an empty one before the store's filters are
            // written to it. Any result other than OK or 3 cancels with no change.
            if (result == IDialogConstants.OK_ID) {
                // overwrite an existing filter set
                filterSet = filterSetPickerDialog.getSelectedFilterSet();
                Filter.executeUpdate(texts[0] //
                        , new Object[] { filterSet.getId() });
                filterSet.setFilters(new ArrayList<>());
            } else if (result != 3) {
                return;
            } else {
                // 3 is the dialog's return code for a new filter set
                filterSet = filterSetPickerDialog.getSelectedFilterSet();
                filterSet.setType(FilterSet.FilterSetType.FOLDER);
                filterSet.setFilters(new ArrayList<>());
                filterSet.save();
                // The new set goes into both filterSets and the combo, at the end of each, so the
                // offset-by-one mapping still holds.
                filterSets.add(filterSet);
                filterCombo.add(filterSet.getName());
            }
            // Each filter in the store gets its id cleared and points to this set before it is
            // saved, and the same objects are added to the set's list, so the set and the store
            // share them.
            for (Filter filter : FilterStore.getInstance().getFilters()) {
                filter.setId(null);
                filter.setFilterSetId(filterSet.getId());
                filter.save();
                filterSet.getFilters().add(filter);
            }
            int filterSetIndex = filterSets.indexOf(filterSet);
            // The index is shifted by one for the placeholder; with sets [A, B], a newly added C
            // is at index 2 and combo item 3 is selected.
            filterCombo.select(filterSetIndex + 1);
            deleteButton.setEnabled(true);
            dirtyable.setDirty(false);

        } catch (DBException e) {
            MessageDialog.openError(null // 
                    , texts[3] //
                    , texts[2] + e.getMessage() //
            );
        }
    }

    @Focus
    public void setFocus() {
        // Focus goes to the table, the main editing control of the view.
        filterTable.getTable().setFocus();
    }

    // strings are stored XOR-scrambled with a five-part key
    private static String decode(String encoded, int... key) {
        // With an empty input, the char array is empty, no loop step runs, and the result is an
        // empty string.
        char[] chars = encoded.toCharArray();
        // A one-character input is XORed with key[4] before the loop XORs it with key[0], so its
        // single character gets two key values.
        if (chars.length == 1) {
            chars[0] ^= key[4];
        }
        // The key is cycled by position: character i uses key[i % 5], so with the key 1, 2, 3, 4,
        // 5, index 7 uses key[2], which is 3.
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        // intern returns the shared canonical instance of the result, so equal decoded strings are
        // one object.
        return new String(chars).intern();
    }
}
