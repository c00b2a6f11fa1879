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
 * This panel allows the user to edit a list of member filters.
 */
class GroupFilterPanel extends ModelComposite
{

    /** The list of added filters, in order to be displayed in the list of filters. */
    ArrayList<Filter> filters = new ArrayList<Filter>();
    /** The viewer used to show a list of filters, in order to allow the user to see all of them. */
    TableViewer filterViewer;
    /** A label to mark some useful hints for the user */
    private Label hintLabel;
    /** The group membership check box. */
    private Button groupMembershipButton;
    /** The user check box. */
    private Button userButton;
    /** The group check box. */
    private Button groupButton;
    /** The search button. */
    private Button searchButton;
    /** A button for LDAP OUs, shown only for group member scopes. */
    private Button ldapOuButton;

    /**
     * Encoded texts of the panel, looked up by index.
     */
    private static final String[] labels = new String[]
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
            //7
            unscramble(scramble("")),
            //8
            unscramble(scramble("")),
            //9
            unscramble(scramble("")),
            //10
            unscramble(scramble("")),
            //11
            unscramble(scramble("")),
            //12
            unscramble(scramble("")),
            //13
            unscramble(scramble("")),
            //14
            unscramble(scramble("")),
            //15
            unscramble(scramble("")),
            //16
            unscramble(scramble("")),
        };

    /** Constructor */
    public GroupFilterPanel(Composite parent, int style)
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
        searchButton.setText(labels[6]);
        searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        searchButton.addSelectionListener(new AddMemberFilterListener(this));

        // LDAP OU button

        ldapOuButton = new Button(pButtons, SWT.PUSH);
        ldapOuButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
        ldapOuButton.setText(labels[13]);
        ldapOuButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        ldapOuButton.addSelectionListener(new AddMemberGroupFilterListener(this));

        //add a filter with a wildcard

        Button w = new Button(pButtons, SWT.PUSH);
        w.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
        w.setText(labels[12]);
        w.setToolTipText(labels[15]);
        w.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        w.addSelectionListener(new AddMemberNameFilterListener(this));

        //remove the selected filter(s)

        Button removeButton = new Button(pButtons, SWT.PUSH);
        removeButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        removeButton.setText(labels[9]);
        removeButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        removeButton.addSelectionListener(new RemoveMemberFilterListener(this));

        //a viewer to show all the filters

        filterViewer = new TableViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

        GridData gd = new GridData(GridData.FILL_BOTH);
        filterViewer.getTable().setLayoutData(gd);

        TableViewerColumn column = new TableViewerColumn(filterViewer, SWT.NONE);
        column.getColumn().setWidth(600);
        filterViewer.setContentProvider(ArrayContentProvider.getInstance());
        filterViewer.setLabelProvider(new MemberFilterLabelProvider(this));
        filterViewer.setInput(filters);

        //check boxes below the list, all selected by default

        Composite pMemberButtons = new Composite(this, SWT.NONE);
        pMemberButtons.setLayout(new GridLayout(3, false));
        pMemberButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        groupMembershipButton = new Button(pMemberButtons, SWT.CHECK);
        groupMembershipButton.setText(labels[10]);
        groupMembershipButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_MEMBERSHIP_20X20));
        groupMembershipButton.setToolTipText(labels[14]);
        groupMembershipButton.setSelection(true);

        userButton = new Button(pMemberButtons, SWT.CHECK);
        userButton.setText(labels[8]);
        userButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
        userButton.setToolTipText(labels[7]);
        userButton.setSelection(true);

        groupButton = new Button(pMemberButtons, SWT.CHECK);
        groupButton.setText(labels[11]);
        groupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
        groupButton.setToolTipText(labels[16]);
        groupButton.setSelection(true);

    }

    @Override
    public void setLoading(boolean value)
    {
        switch (getMode())
        {
            case ONLY_PARTICULAR_MEMBERS:
                hintLabel.setText(labels[4]);
                break;
            case ONLY_PARTICULAR_GROUP_MEMBERS:
                hintLabel.setText(labels[5]);
                break;
            case NO_PARTICULAR_MEMBERS:
                hintLabel.setText(labels[2]);
                break;
            case NO_PARTICULAR_GROUP_MEMBERS:
                hintLabel.setText(labels[1]);
                break;
            case NO_EXPLICIT_USER_PERMISSIONS:
                groupButton.setSelection(false);
                groupMembershipButton.setSelection(false);
                if (value)
                {
                    model.previousPage();
                }
                else
                {
                    model.nextPage();
                }
                break;
            default:
                //hint label, no change
        }
        hintLabel.pack();
        hintLabel.getParent().layout();

        // adapt according to the selected scope

        boolean groupmember = getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS) || getMode().equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS);

        // change the search button text and show the OU button only for group member scopes

        if (groupmember)
        {
            searchButton.setText(labels[0]);
            ldapOuButton.setVisible(true);
            ((GridData) ldapOuButton.getLayoutData()).exclude = false;
        }
        else
        {
            searchButton.setText(labels[3]);
            ldapOuButton.setVisible(false);
            ((GridData) ldapOuButton.getLayoutData()).exclude = true;
        }
        searchButton.getParent().layout(true);

    }

    @Override
    public void refresh()
    {
        filters.clear();
        filterViewer.refresh();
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

    /** Returns the group membership check box. */
    public Button getGroupMembershipButton()
    {
        return groupMembershipButton;
    }

    /** Returns the user check box. */
    public Button getUserButton()
    {
        return userButton;
    }

    /** Returns the group check box. */
    public Button getGroupButton()
    {
        return groupButton;
    }

    //the following methods decode the entries of the text table.

    private static char[] scramble(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1)
        {
            a[0] ^= 22;
        }
        return a;
    }
    private static String unscramble(char[] a)
    {
        for (int i = 0, k=a.length; i < k; i++)
        {
            a[i] = (char) (a[i] ^ (i%5==0?0x001e:i%5==1?'u':i%5==2?0x002e:i%5==3?'1':22));
        }
        return new String(a).intern();
    }
}
