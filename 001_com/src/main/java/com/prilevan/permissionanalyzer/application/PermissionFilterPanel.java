package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This panel allows the user to edit a list of filters.
 */
class PermissionFilterPanel extends ModelComposite
{

    /** The list of added filters, in order to be displayed in the list of filters. */
    ArrayList<Filter> filters = new ArrayList<Filter>();
    /** The viewer used to show a list of filters, in order to allow the user to see all of them. */
    TableViewer filterViewer;

    /** A label to mark some useful hints for the user */
    private Label hintLabel;
    /** A check box shown below the filter list. */
    private Button fileButton;
    /** The search button. */
    private Button searchButton;

    /**
     * Encoded texts of the panel, looked up by index.
     */
    private static final String[] texts = new String[]
        {
            //0
            unscramble(scramble("")),
            //1
            unscramble(scramble("")),
            //2
            unscramble(scramble("")),
            //3
            unscramble(scramble("")),
            //4
            unscramble(scramble("")),
            //5
            unscramble(scramble("")),
            //6
            unscramble(scramble("")),
        };

    /** Constructor */
    public PermissionFilterPanel(Composite parent, int style)
    {
        super(parent, style);

        // main structure

        GridLayout gl = new GridLayout(1, false);
        gl.marginLeft = 20;
        gl.marginRight = 20;
        gl.marginTop = 20;
        gl.marginBottom = 20;
        setLayout(gl);

        // the an initial label to give some information to the user to interact here

        hintLabel = new Label(this, SWT.WRAP);
        hintLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        hintLabel.setText(texts[3]);

        // buttons to create the different filters and to delete the created ones

        Composite pButtons = new Composite(this, SWT.NONE);
        gl = new GridLayout(4, false);
        gl.marginLeft = -5;
        gl.marginTop = 10;

        pButtons.setLayout(gl);
        pButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // search button

        searchButton = new Button(pButtons, SWT.PUSH);
        searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        searchButton.setText(texts[2]);
        searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        searchButton.addSelectionListener(new OpenFolderDialogListener(this));

        //add a filter with a wildcard

        Button wildcardButton = new Button(pButtons, SWT.PUSH);
        wildcardButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
        wildcardButton.setText(texts[6]);
        wildcardButton.setToolTipText(texts[0]);
        wildcardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        wildcardButton.addSelectionListener(new AddFolderFilterListener(this));

        //remove the selected filter(s)

        Button removeButton = new Button(pButtons, SWT.PUSH);
        removeButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        removeButton.setText(texts[5]);
        removeButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        removeButton.addSelectionListener(new RemoveFolderFilterListener(this));

        //a viewer to show all the filters

        filterViewer = new TableViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

        GridData gd = new GridData(GridData.FILL_BOTH);
        filterViewer.getTable().setLayoutData(gd);

        TableViewerColumn column = new TableViewerColumn(filterViewer, SWT.NONE);
        column.getColumn().setWidth(600);
        filterViewer.setContentProvider(ArrayContentProvider.getInstance());
        filterViewer.setLabelProvider(new FolderFilterLabelProvider(this));
        filterViewer.setInput(filters);

        // a check box below the list, selected by default

        fileButton = new Button(this, SWT.CHECK);
        fileButton.setText(texts[4]);
        fileButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_20X20));
        fileButton.setToolTipText(texts[1]);
        fileButton.setSelection(true);
    }

    /** Returns the scope selected in the first panel. */
    final CounterHolder getMode()
    {
        return ((PermissionScopePanel) model.getPages().get(0)).getScope();
    }

    /** The list of added filters, in order to be displayed in the list of filters. */
    public ArrayList<Filter> getFilters()
    {
        return filters;
    }

    /** Returns the check box shown below the filter list. */
    public Button getFileButton()
    {
        return fileButton;
    }

    //the following methods decode the entries of the text table.

    private static char[] scramble(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1)
        {
            a[0] ^= 0x4d;
        }
        return a;
    }
    private static String unscramble(char[] a)
    {
        for (int i = 0, k=a.length; i < k; i++)
        {
            a[i] = (char) (a[i] ^ (i%5==0?'x':i%5==1?0x0014:i%5==2?'x':i%5==3?0x0003:'M'));
        }
        return new String(a).intern();
    }
}
