/*
 * Builds the folder-filter view: a combo of saved folder filter sets loaded from the database, a
 * section of scan-option checkboxes, and a table showing the folder-type filters from the shared
 * ScanSession filter list. Event handling lives in the FilterFolderPart$N classes, which read and
 * write this class's package-private fields directly. The table's input is the list from
 * ScanSession.getFilters, and replaceFilters and clearFilters change that list in place before
 * refreshing. The dirty flag records unsaved edits, and createControls must run before any other
 * method touches the widgets.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FilterSetDialog;
import com.prilevan.permissionanalyzer.application.MessageHelper;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ScanOptions;
import com.prilevan.permissionanalyzer.application.util.ScanSession;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterFolderPart
{

    /**
     * Built at class load by passing a literal through stringToChars2 and then charsToString.
     */
    public final static String NO_SELECTION_TEXT = charsToString( stringToChars2( "" ) );
    
    @Inject
    private IStylingEngine stylingEngine;

    /**
     * Viewer over the ScanSession filter list; $12 narrows it to folder filters and $13 labels
     * them.
     */
    TableViewer filterViewer;

    /**
     * Parallel to the combo: filterSets[i] is shown as combo item i + 1, because item 0 is the
     * placeholder entry. It stays empty if loading fails.
     */
    List<FilterSet> filterSets = new ArrayList<>();

    Combo filterCombo;

    Button deleteButton;

    /**
     * Combo index of the last loaded set; replaceFilters(List) reselects it when the user declines
     * to discard edits, and the combo listener resets it to 0.
     */
    int selectedIndex;

    Button folderButton;

    Button fileReadButton;

    Button blockInheritanceButton;

    Button invertButton;

    /**
     * Set by the checkbox and filter-editing handlers, and cleared by refreshControls and by a
     * successful editFilterSets.
     */
    @Inject
    MDirtyable dirtyTracker;

    private final static Logger LOGGER = LoggerFactory.getLogger( FilterFolderPart.class.getName() );

    @PostConstruct
    public void createControls(Composite parent)
    {

        final ScrolledComposite mainComposite = new ScrolledComposite( parent, SWT.V_SCROLL | SWT.H_SCROLL );
        // Below 350 by 500 pixels, the scrolled composite shows scrollbars instead of shrinking
        // the content further.
        mainComposite.setMinSize( 350, 500 );
        mainComposite.setExpandHorizontal( true );
        mainComposite.setExpandVertical( true );
        mainComposite.setBackgroundMode( SWT.INHERIT_DEFAULT );

        Composite content = new Composite( mainComposite, SWT.None );
        content.setLayout( new GridLayout(1, false) );
        content.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        // The scrolled composite displays nothing until its content is set.
        mainComposite.setContent( content );

        // Header Label

        CLabel headerLabel = new CLabel( content, SWT.NONE );
        headerLabel.setImage( ImageCache.getInstance().getImage( ImageKey.FOLDER_FILTER_HEADER_40X32 ) );
        headerLabel.setText( messages[31] );
        stylingEngine.setClassname( headerLabel, messages[22] );

        GridData headerLayoutData = new GridData();
        headerLayoutData.verticalAlignment = SWT.CENTER;
        headerLabel.setLayoutData( headerLayoutData );

        // Filter Sets Section

        CLabel filterSetsLabel = new CLabel( content, SWT.NONE );
        filterSetsLabel.setText( messages[29] );
        filterSetsLabel.setImage( ImageCache.getInstance().getImage( ImageKey.SELECTION_16X16 ) );        

        Composite filterSetsComposite = new Composite( content, SWT.NONE );
        filterSetsComposite.setLayout( new GridLayout(3, false) );
        filterSetsComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

        filterCombo = new Combo( filterSetsComposite, SWT.READ_ONLY );
        GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
        filterCombo.setLayoutData( gridData );
        // The placeholder is added and selected first, so the saved sets follow it at indexes 1
        // and up.
        filterCombo.add( messages[23] );
        filterCombo.select( 0 );
        filterCombo.addSelectionListener( new FilterFolderPart$1( this ) );

        try
        {
            // Filter sets dropdown
            filterSets = FilterSet.findWhere( messages[35],
                new Object[] { FilterSet.FilterSetType.FOLDER.ordinal() } );

            for (FilterSet filterSet : filterSets)
            {
                filterCombo.add( filterSet.getName() );
            }
        }
        catch (DBException exc)
        {
            MessageHelper.showMessage( SWT.ICON_ERROR, messages[25], messages[33] + exc.getMessage() );

        }

        // Dropdown buttons

        Button editButton = new Button( filterSetsComposite, SWT.PUSH );
        editButton.setImage( ImageCache.getInstance().getImage( ImageKey.SAVE_16X16 ) );
        editButton.setToolTipText( messages[27] );
        GridData buttonGridData = new GridData( SWT.END, SWT.CENTER, false, false );
        editButton.setLayoutData( buttonGridData );
        editButton.addSelectionListener( new FilterFolderPart$2( this ) );

        deleteButton = new Button( filterSetsComposite, SWT.PUSH );
        deleteButton.setImage( ImageCache.getInstance().getImage( ImageKey.DELETE_16X16 ) );
        deleteButton.setToolTipText( messages[13] );
        GridData buttonGridData1 = new GridData( SWT.END, SWT.CENTER, false, false );
        deleteButton.setLayoutData( buttonGridData1 );
        // Starts disabled because the placeholder is selected; replaceFilters and editFilterSets
        // enable it.
        deleteButton.setEnabled( false );
        
        deleteButton.addSelectionListener( new FilterFolderPart$3( this ) );

        FormToolkit formToolkit = new FormToolkit( parent.getDisplay() );
        Section optionSection = new Section( content, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED );
        optionSection.setText( messages[24] );        
        GridData sectionGridData = new GridData( GridData.FILL_HORIZONTAL );
        sectionGridData.verticalIndent = 10;
        optionSection.setLayoutData( sectionGridData );

        Composite scanOptionsClient = formToolkit.createComposite( optionSection, SWT.WRAP );
        GridLayout layout = new GridLayout( 3, false );
        layout.horizontalSpacing = 20;
        scanOptionsClient.setLayout( layout );
        scanOptionsClient.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

        CLabel scanLabel = new CLabel( scanOptionsClient, SWT.NONE );
        scanLabel.setText( messages[18] );

        // Check boxes and Properties on section
        folderButton = new Button( scanOptionsClient, SWT.CHECK );
        folderButton.setImage( ImageCache.getInstance().getImage( ImageKey.FOLDER_20X20 ) );
        folderButton.setToolTipText( messages[14] );
        // The listener is attached before setSelection, but SWT fires no selection event for
        // programmatic changes, so the initial check neither marks the part dirty nor runs the
        // handler.
        folderButton.addSelectionListener( new FilterFolderPart$4( this ) );
        folderButton.setSelection( true );
        // The option is set directly so the option and the checkbox agree from the start;
        // clearFilters restores the same default.
        ScanSession.getInstance().getScanOptions( true ).setScanFolders( true );

        fileReadButton = new Button( scanOptionsClient, SWT.CHECK );
        fileReadButton.setImage( ImageCache.getInstance().getImage( ImageKey.FILE_TXT_READ_20X20 ) );
        fileReadButton.setToolTipText( messages[34] );
        fileReadButton.addSelectionListener( new FilterFolderPart$5( this ) );
        fileReadButton.setSelection( true );
        ScanSession.getInstance().getScanOptions( true ).setReadFileFolders( true );

        // The block-inheritance and invert boxes start unchecked, and their options are not
        // written here; refreshControls later copies the stored options into them.
        blockInheritanceButton = new Button( scanOptionsClient, SWT.CHECK );
        blockInheritanceButton.setImage( ImageCache.getInstance().getImage( ImageKey.BLOCK_ACL_INHERITANCE_24X24 ) );
        blockInheritanceButton.setText( messages[32] );
        blockInheritanceButton.setToolTipText( messages[30] );

        GridData blindGridData = new GridData( GridData.FILL_HORIZONTAL );
        // Spanning all three columns puts each of these checkboxes on its own row below the label
        // and the two icon checkboxes.
        blindGridData.horizontalSpan = 3;
        blindGridData.verticalIndent = 5;
        blockInheritanceButton.setLayoutData( blindGridData );

        blockInheritanceButton.addSelectionListener( new FilterFolderPart$6( this ) );

        invertButton = new Button( scanOptionsClient, SWT.CHECK );
        invertButton.setImage( ImageCache.getInstance().getImage( ImageKey.INVERT_FOLDERS_24X24 ) );
        invertButton.setText( messages[28] );
        invertButton.setToolTipText( messages[19] );

        GridData invertGridData = new GridData( GridData.FILL_HORIZONTAL );
        invertGridData.horizontalSpan = 3;
        invertGridData.verticalIndent = 5;
        invertButton.setLayoutData( invertGridData );

        invertButton.addSelectionListener( new FilterFolderPart$7( this ) );

        optionSection.setClient( scanOptionsClient );

        Composite currentFiltersComposite = new Composite( content, SWT.NONE );
        // Four columns: the label, which grabs spare width, and three push buttons aligned to the
        // end.
        currentFiltersComposite.setLayout( new GridLayout(4, false) );
        currentFiltersComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

        CLabel filtersLabel = new CLabel( currentFiltersComposite, SWT.NONE );
        filtersLabel.setText( messages[16] );
        stylingEngine.setClassname( filtersLabel, messages[20] );
        GridData filtersLabelData = new GridData( SWT.LEFT, SWT.BOTTOM, true, false );
        filtersLabel.setLayoutData( filtersLabelData );

        // Current filters buttons
        Button addFilterButton = new Button( currentFiltersComposite, SWT.PUSH );
        addFilterButton.setImage( ImageCache.getInstance().getImage( ImageKey.SEARCH_16X16 ) );
        addFilterButton.setToolTipText(messages[15] );
        GridData buttonGridData2 = new GridData( SWT.END, SWT.CENTER, false, false );
        addFilterButton.setLayoutData( buttonGridData2 );
        addFilterButton.addSelectionListener( new FilterFolderPart$8( this ) );

        Button wildCardMatchButton = new Button( currentFiltersComposite, SWT.PUSH );
        wildCardMatchButton.setImage( ImageCache.getInstance().getImage( ImageKey.ADD_WILDCARD_16X16 ) );
        wildCardMatchButton.setToolTipText(messages[26] );
        GridData buttonGridData3 = new GridData( SWT.END, SWT.CENTER, false, false );
        wildCardMatchButton.setLayoutData( buttonGridData3 );
        wildCardMatchButton.addSelectionListener( new FilterFolderPart$9( this ) );

        Button removeMatchButton = new Button( currentFiltersComposite, SWT.PUSH );
        removeMatchButton.setImage( ImageCache.getInstance().getImage( ImageKey.DELETE_16X16 ) );
        removeMatchButton.setToolTipText(messages[21] );
        GridData buttonGridData4 = new GridData( SWT.END, SWT.CENTER, false, false );
        removeMatchButton.setLayoutData( buttonGridData4 );
        removeMatchButton.addSelectionListener( new FilterFolderPart$10( this ) );

        // Table
        filterViewer = new TableViewer( content, SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER );
        GridData tableGridData = new GridData( GridData.FILL_BOTH );
        filterViewer.getTable().setLayoutData( tableGridData );

        final TableViewerColumn folderColumn = new TableViewerColumn( filterViewer, SWT.NONE );
        // One column only; $11 resizes it to follow the table's width.
        filterViewer.getTable().addControlListener( new FilterFolderPart$11( this, folderColumn ) );

        filterViewer.setContentProvider( new FilterFolderPart$12( this ) );

        filterViewer.setLabelProvider( new FilterFolderPart$13( this ) );

        // The viewer keeps the list returned by ScanSession.getFilters as its input;
        // replaceFilters and clearFilters change the list from that same getter and then refresh.
        filterViewer.setInput( ScanSession.getInstance().getFilters() );

        MenuManager menuManager = new MenuManager( messages[17] );
        // All items are removed before each showing, so $14 rebuilds the menu from the current
        // selection every time.
        menuManager.setRemoveAllWhenShown( true );
        menuManager.addMenuListener( new FilterFolderPart$14( this ) );

        Menu menu = menuManager.createContextMenu( filterViewer.getTable() );

        filterViewer.getTable().setMenu( menu );

    }

    /**
     * Runs on save. FilterSetDialog chooses between overwriting an existing folder set and
     * creating a new one, and then every filter in the ScanSession list is copied into that set in
     * the database. OK clears the chosen set's stored filters first. Result 3 types a new set as
     * FOLDER, saves it and appends it to filterSets and the combo. Any other result returns with
     * nothing saved. Afterwards the combo shows the saved set, delete is enabled and the dirty
     * flag is cleared.
     */
    @Persist
    final void editFilterSets()
    {
        // This local shadows the field and stays -1 when the combo text equals messages[1].
        int selectedIndex = -1;

        try
        {
            if (!filterCombo.getText().equals( messages[1] ))
            {
                FilterSet currentSelectedFilterSet = getSelectedFilterSet();
                selectedIndex = filterSets.indexOf( currentSelectedFilterSet );
            }

            FilterSetDialog dialog = new FilterSetDialog( Display.getCurrent().getActiveShell(),
                                                filterSets, selectedIndex, messages[3] );

            int result = dialog.open();
            FilterSet newSelection = null;

            // OK overwrites the chosen filter set, 3 creates a new one
            if (result == Window.OK)
            {
                newSelection = dialog.getSelectedFilterSet();

                // Deletes the set's stored filters through query messages[4] with its id, then
                // starts an empty list so only the current filters end up in it.
                Filter.deleteWhere( messages[4], newSelection.getId() );
                newSelection.setFilters( new ArrayList<Filter>() );
            }
            else if (result == 3)
            {
                newSelection = dialog.getSelectedFilterSet();
                newSelection.setType( FilterSet.FilterSetType.FOLDER );
                newSelection.setFilters(new ArrayList<Filter>() );
                // Saved before the loop below, which reads its getId for every filter.
                newSelection.save();

                filterSets.add( newSelection );
                // Appending to both lists keeps combo item i + 1 paired with filterSets[i].
                filterCombo.add( newSelection.getName() );                
            }
            else
            {
                return;
            }
            
 
            // Each session filter has its id cleared, is tied to this set's id, is saved and is
            // added to the set's list; afterwards the set's list holds the very objects that are
            // in the ScanSession list.
            for (Filter filter: ScanSession.getInstance().getFilters())
            {
                filter.setId( (Integer) null);
                filter.setFilterSetId( newSelection.getId() );
                filter.save();
                newSelection.getFilters().add( filter );
            }
            int index = filterSets.indexOf( newSelection );
            // Adding one skips the placeholder, so a set at filterSets index 2 becomes combo item
            // 3.
            filterCombo.select( index + 1 );
            deleteButton.setEnabled( true );
            dirtyTracker.setDirty( false );
            

        }
        catch (DBException exc)
        {
            // A failure part way through leaves the filters saved before it in the database and
            // the dirty flag unchanged.
            MessageDialog.openError( null, messages[2], messages[0] + exc.getMessage() );
        }
    }

    /**
     * Any filters in the current filter list will be replaced with the filters from the selected FilterSet.  This method 
     * will check for unsaved updates to the current Filter list and give the user the opportunity to stop. 
     * 
     * @return  true if the filters were replaced, false otherwise
     */
    public boolean replaceFilters(FilterSet filterSet)
    {
        // Stays false for a null set or a load failure, in which case the combo and the delete
        // button are left alone.
        boolean proceed = false;
        
        if (filterSet != null)
        {
            try
            {
                filterSet.loadFilters();
                // Delegates to replaceFilters(List), which may ask about unsaved edits and returns
                // false if the user keeps them.
                proceed = replaceFilters( filterSet.getFilters() ); 
            }
            catch (DBException e)
            {
                MessageHelper.showMessage( SWT.ICON_ERROR, messages[10], messages[9] + e.getMessage() );
            }
        }
        
        if (proceed)
        {
            deleteButton.setEnabled( true );
            
            // refreshControls has just selected the placeholder; this loop then selects the first
            // combo item whose text equals the set's name, ignoring case, and records that index.
            for (int index = 0; index < filterCombo.getItemCount(); index++)
            {
                if (filterCombo.getItem( index ).equalsIgnoreCase( filterSet.getName()))
                {
                    filterCombo.select( index );
                    this.selectedIndex = index;
                    break;
                }
            }
        }
        
        return proceed;
    }
    
    /**
     * Returns the set whose name exactly equals the selected combo item and reloads its filters on
     * each call. It returns null for the placeholder or when no name matches, and the first match
     * wins for duplicate names. The combo must have a selection, because getItem rejects index -1.
     * A load failure is logged and shown, but the set is still returned.
     */
    public FilterSet getSelectedFilterSet()
    {
        FilterSet selected = null;
        String displayedValue = filterCombo.getItem( filterCombo.getSelectionIndex() );

        for (FilterSet filterSet: filterSets)
        {
            if (filterSet.getName().equals( displayedValue ))
            {
                selected = filterSet;
                try
                {
                    filterSet.loadFilters();
                }
                catch (DBException exc)
                {
                    LOGGER.error( messages[7] + filterSet.getName(), exc );
                    MessageHelper.showMessage( SWT.ICON_ERROR, messages[6],
                                                            messages[5] + filterSet.getName() + 
                                                            messages[8] + exc.getMessage() );
                }
                break;
            }
        }

        return selected;
    }

    /**
     * Copies the stored scan options into the four checkboxes, resets the combo to the placeholder
     * and clears the dirty flag; programmatic setSelection fires no selection events, so the
     * checkbox handlers do not run.
     */
    private void refreshControls()
    {
        filterViewer.refresh();

        ScanOptions options = ScanSession.getInstance().getScanOptions( true );

        folderButton.setSelection( options.isScanFolders() );
        fileReadButton.setSelection( options.isReadFileFolders() );
        blockInheritanceButton.setSelection( options.isBlockInheritance() );
        invertButton.setSelection( options.isInvertFolders() );
        filterCombo.select( 0 );

        dirtyTracker.setDirty( false );        
    }

    /**
     * Restores the defaults that createControls starts with: an empty filter list, folder and
     * file-read options on, and block-inheritance and invert off. The combo returns to the
     * placeholder, so delete is disabled.
     */
    public void clearFilters()
    {
        ScanSession.getInstance().getFilters().clear();
        ScanOptions options = ScanSession.getInstance().getScanOptions( true );
        options.setScanFolders( true );
        options.setReadFileFolders( true );
        options.setBlockInheritance( false );
        options.setInvertFolders( false );
        refreshControls();
        deleteButton.setEnabled( false );
    }
    
    /**
     *  Replace the current filter list with the filters passed in.  
     */
    public boolean replaceFilters( List<Filter> filters )
    {        
        // True unless the part is dirty and the user answers no to the discard question.
        boolean proceed = true;
        
        if (dirtyTracker.isDirty())
        {
            if (!MessageDialog.openQuestion( Display.getCurrent().getActiveShell(),  messages[12], 
                                         messages[11] ))
            {
                // Declining puts the combo back on selectedIndex and leaves the filter list
                // untouched.
                filterCombo.select( selectedIndex );
                proceed = false;
            }
        }                                
        
        if (proceed)
        {
            // The list is cleared and refilled in place, so the viewer, which holds it as input,
            // shows the new filters on refresh.
            ScanSession.getInstance().getFilters().clear();
            ScanSession.getInstance().getFilters().addAll( filters );
            refreshControls();                             
        }
        
        return proceed;
    }

    /**
     * Called when the part gains focus; it moves keyboard focus to the filter table.
     */
    @Focus
    public void focusTable()
    {
        filterViewer.getTable().setFocus();
    }
    
    /**
     * Thirty-six message strings, filled by the static block below and read by index throughout
     * this class.
     */
    private final static String[] messages = new String[36];
    static 
    {
        // Starting at -1 with pre-increment fills slots 0 through 35 in order. The number of
        // assignments must equal the array length, or the last one runs past the array or a slot
        // stays null.
        int index = -1;
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
        messages[++index] = charsToString( stringToChars2( "" ) );
    }
    
    // Reverses the character masking of the stored string constants
    private static String charsToString(char[] c)
    {
        // For example, index 6 gives 6 % 5 = 1 and key 21; interning makes equal results share one
        // instance.
        for(int i = 0, len = c.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 74;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return new String(c).intern();
    }

    /**
     * Only a one-character string is altered, by XOR with 74, before charsToString masks it again
     * by position; other input comes back as its char array.
     */
    private static char[] stringToChars2(String s)
    {
        char[] c = s.toCharArray();
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ (char)74); 
        }
        return c;
    }

}
