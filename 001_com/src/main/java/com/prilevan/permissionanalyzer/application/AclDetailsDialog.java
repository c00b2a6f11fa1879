/*
 * Shows a checkable table of members in one of three modes chosen by the constructor. A given list
 * or the result of a prepared member query is shown with a Copy button; a search by name and
 * domain lets the user pick one member with OK; a filter search appends the checked members to
 * another table's list of filters. createDialogArea builds the search row, the table and, in
 * filter mode, the include/exclude switch, runs the query if one was given and fills the table.
 * search and showMembers replace the members list and redraw it, and buttonPressed turns the
 * choice into the selected member, or into new filters and the INCLUDE_ID or EXCLUDE_ID return
 * code.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Domain;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.DomainCache;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists members: the members given, the members a prepared member query finds, or the members found by name in the
 * database. Opened on a filter table it adds the checked members as include (return code {@link #INCLUDE_ID}) or
 * exclude ({@link #EXCLUDE_ID}) filters; opened on nothing it lets the user pick one member ({@link #getSelectedItem()}).
 */
public class AclDetailsDialog extends AbstractInfoDialog {

	private static final Logger logger = LoggerFactory.getLogger(AclDetailsDialog.class);

	/**
	 * Return code when the checked members were added as include filters, and also the id of the
	 * Add filters button.
	 */
	public static final int INCLUDE_ID = 3;

	/**
	 * Return code when they were added as exclude filters; no button has this id, and
	 * buttonPressed picks it from the toggle.
	 */
	public static final int EXCLUDE_ID = 4;

	/**
	 * Id of the Copy button; buttonPressed returns early for it, since the listener added to the
	 * button does the copying.
	 */
	private static final int COPY_ID = 5;

	/** The members the list shows. */
	List<Member> members;

	/**
	 * Run once in createDialogArea to fill members; null in the other modes.
	 */
	private PreparedStatement query;

	/**
	 * Shown as the total in the count label when it exceeds the rows loaded; 0 makes the row count
	 * the total.
	 */
	private int queryCount;

	/**
	 * The table whose list of filters receives the checked members; when set it selects filter
	 * mode, with multi-selection and the Add filters button.
	 */
	private TableViewer filterViewer;

	/**
	 * Type given to each new filter, and used with the member id to skip members already in the
	 * table.
	 */
	private Filter.FilterType filterType;

	/**
	 * In filter mode limits the search to groups or to users; it also picks the header icon and
	 * the search hint.
	 */
	private boolean groups;

	boolean showInclude;

	boolean showExclude;

	/**
	 * Enables the Check all and Check none buttons.
	 */
	private boolean editable = true;

	/**
	 * Shows the search row; true when no members are given and in filter mode.
	 */
	private boolean search;

	private String heading = "Members";

	private String description = "";

	/**
	 * Set only by OK, so it stays null after Cancel or when no row was selected or checked.
	 */
	private Member selectedItem;

	CheckboxTableViewer viewer;

	Composite includePanel;

	Composite excludePanel;

	Button toggleButton;

	private Text searchText;

	private ComboViewer domainViewer;

	private Label countLabel;

	/** Shows the given members; with none given the user searches the members by name and picks one. */
	public AclDetailsDialog(Shell parentShell, List<Member> members) {
		super(parentShell);
		this.members = members;
		this.search = members == null;
		this.editable = members == null;
	}

	/** Shows the members a prepared member query finds; the count is how many the query may find in all. */
	public AclDetailsDialog(Shell parentShell, PreparedStatement query, int queryCount) {
		super(parentShell);
		this.query = query;
		this.queryCount = queryCount;
		this.editable = false;
	}

	/** Shows the members a prepared member query finds, described by the text of the search that made it. */
	public AclDetailsDialog(Shell parentShell, PreparedStatement query, String searchContext) {
		// Delegates with a count of 0, so the count label shows the loaded rows as the total.
		this(parentShell, query, 0);
		if (searchContext != null) {
			this.description = searchContext;
		}
	}

	/**
	 * Finds members by name and adds the checked ones as filters of the given type to the filter table.
	 *
	 * @param groups whether groups are searched instead of users
	 * @param showInclude whether the members can be added as include filters
	 * @param showExclude whether the members can be added as exclude filters
	 */
	public AclDetailsDialog(Shell parentShell, TableViewer filterViewer, Filter.FilterType filterType, boolean groups,
			boolean showInclude, boolean showExclude) {
		super(parentShell);
		this.filterViewer = filterViewer;
		this.filterType = filterType;
		this.groups = groups;
		this.showInclude = showInclude;
		this.showExclude = showExclude;
		this.search = true;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** @return the member picked in the list */
	public Member getSelectedItem() {
		return selectedItem;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(heading);
		shell.setSize(680, 600);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.USER_16X16));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createHeader(parent, description,
				ImageCache.getInstance().getImage(groups ? ImageKey.GROUP_48X48 : ImageKey.USER_INFO_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Four columns: the search row fills them with text, domain combo, button and an empty
		// label, and the wider rows span all four.
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);

		if (search) {
			searchText = new Text(composite, SWT.BORDER | SWT.SEARCH);
			searchText.setMessage(groups ? "Group name (* and ? as wildcards)" : "Member name (* and ? as wildcards)");
			searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			searchText.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Enter in the search field runs the same search as the button.
					search(searchText.getText());
				}
			});

			domainViewer = new ComboViewer(composite, SWT.READ_ONLY);
			domainViewer.setContentProvider(ArrayContentProvider.getInstance());
			domainViewer.setLabelProvider(new DomainLabelProvider(this));
			try {
				// When loading fails the combo stays empty, so searches are not limited to a
				// domain.
				domainViewer.setInput(DomainCache.loadDomains(false));
			} catch (DBException e) {
				logger.error("Loading the domains failed", e);
			}

			Button searchButton = new Button(composite, SWT.PUSH);
			searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
			searchButton.setToolTipText("Search");
			searchButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					search(searchText.getText());
				}
			});
			new Label(composite, SWT.NONE);
		}

		// Filter mode allows several selected rows, which addFilters uses when nothing is checked;
		// the other modes select one row.
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | (filterViewer != null ? SWT.MULTI : SWT.SINGLE);
		viewer = CheckboxTableViewer.newCheckList(composite, style);
		setUpMemberTable(viewer, 4, 360);

		Button allButton = new Button(composite, SWT.PUSH);
		allButton.setText("Check all");
		allButton.addSelectionListener(new EnableOptionListener(this));
		Button noneButton = new Button(composite, SWT.PUSH);
		noneButton.setText("Check none");
		noneButton.addSelectionListener(new DisableOptionListener(this));
		allButton.setEnabled(editable);
		noneButton.setEnabled(editable);

		countLabel = new Label(composite, SWT.NONE);
		// Spans the two columns left after the two buttons.
		countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		if (filterViewer != null) {
			toggleButton = new Button(composite, SWT.CHECK);
			toggleButton.setText("Exclude the members");
			toggleButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
			// The switch can be changed only when both kinds are allowed; it starts on exclude
			// when include is not allowed.
			toggleButton.setEnabled(showInclude && showExclude);
			toggleButton.setSelection(!showInclude);

			includePanel = new Composite(composite, SWT.NONE);
			includePanel.setLayout(new GridLayout(1, false));
			GridData includeData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			// Layout exclusion and visibility are set together, so the hidden panel takes no space
			// and only the panel of the current choice shows.
			includeData.exclude = !showInclude;
			includePanel.setLayoutData(includeData);
			includePanel.setVisible(showInclude);
			new Label(includePanel, SWT.WRAP).setText("The checked members are added as include filters.");

			excludePanel = new Composite(composite, SWT.NONE);
			excludePanel.setLayout(new GridLayout(1, false));
			GridData excludeData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			excludeData.exclude = showInclude;
			excludePanel.setLayoutData(excludeData);
			excludePanel.setVisible(!showInclude);
			new Label(excludePanel, SWT.WRAP).setText("The checked members are added as exclude filters.");

			toggleButton.addSelectionListener(new ToggleLayoutListener(this));
		}

		if (query != null) {
			try {
				// The query runs when the dialog is built; on failure an error is shown and
				// members stays as it was, so showMembers shows an empty table.
				members = Member.listFromStatement(query);
			} catch (DBException e) {
				logger.error("The member query failed", e);
				MessageDialogs.showMessage(MessageDialog.ERROR, heading, "The member query failed: " + e.getMessage());
			}
		}
		showMembers();
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Filter mode gets Add filters, search mode OK, and the plain list Copy; Close is the
		// default button only in the plain list.
		if (filterViewer != null) {
			createButton(parent, INCLUDE_ID, "Add filters", true);
		} else if (search) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		} else {
			Button copyButton = createButton(parent, COPY_ID, "Copy", false);
			copyButton.addSelectionListener(new CopyMembersListener(this));
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, filterViewer == null && !search);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == COPY_ID) {
			return;
		}
		if (buttonId == INCLUDE_ID) {
			// No toggle, or the toggle off, means include; the return code then tells the caller
			// which kind was added.
			boolean include = toggleButton == null || !toggleButton.getSelection();
			addFilters(include);
			setReturnCode(include ? INCLUDE_ID : EXCLUDE_ID);
			close();
			return;
		}
		if (buttonId == IDialogConstants.OK_ID) {
			IStructuredSelection selection = viewer.getStructuredSelection();
			Object[] checked = viewer.getCheckedElements();
			// The selected row wins over the checked rows; with neither, getSelectedItem returns
			// null.
			selectedItem = !selection.isEmpty() ? (Member) selection.getFirstElement()
					: checked.length > 0 ? (Member) checked[0] : null;
		}
		super.buttonPressed(buttonId);
	}

	/** Checks or unchecks every member of the list. */
	void setAllSelected(boolean selected) {
		viewer.setAllChecked(selected);
	}

	/** Shows the members whose names match the text (* and ? as wildcards) in the chosen domain. */
	void search(String text) {
		// Trimmed and lower-cased to match LOWER(NAME); an empty pattern adds no name condition
		// and lists every member.
		String pattern = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		StringBuilder predicate = new StringBuilder("IS_GROUP = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(Boolean.valueOf(groups));
		// Outside filter mode users and groups are both found, and the always-true 1 = 1 lets the
		// AND conditions below be appended unchanged.
		if (filterViewer == null) {
			predicate = new StringBuilder("1 = 1");
			params.clear();
		}
		if (!pattern.isEmpty()) {
			predicate.append(" AND LOWER(NAME) LIKE ?");
			params.add(toLike(pattern));
		}
		// Only a Domain selection in the combo limits the search; with no selection every domain
		// is searched.
		Object domain = domainViewer != null ? domainViewer.getStructuredSelection().getFirstElement() : null;
		if (domain instanceof Domain) {
			predicate.append(" AND DOMAIN_ID = ?");
			params.add(((Domain) domain).getId());
		}
		// With groups, text adm* and a domain chosen in filter mode, findWhere gets IS_GROUP = ?
		// AND LOWER(NAME) LIKE ? AND DOMAIN_ID = ? ORDER BY NAME with true, adm% and the domain
		// id, one parameter per ?.
		predicate.append(" ORDER BY NAME");
		try {
			members = Member.findWhere(predicate.toString(), params.toArray());
		} catch (DBException e) {
			logger.error("Searching the members failed", e);
			MessageDialogs.showMessage(MessageDialog.ERROR, heading, "Searching the members failed: " + e.getMessage());
			// On failure the table is emptied rather than keeping the previous results.
			members = new ArrayList<Member>();
		}
		showMembers();
	}

	private void showMembers() {
		if (members == null) {
			members = new ArrayList<Member>();
		}
		viewer.setInput(members);
		// Outside search mode the list opens with its first row selected.
		if (!members.isEmpty() && !search) {
			viewer.setSelection(new StructuredSelection(members.get(0)));
		}
		// With 50 rows from a query counted at 200 the label reads 50 of 200 members; without a
		// query the total is the row count.
		int total = query != null && queryCount > members.size() ? queryCount : members.size();
		countLabel.setText(members.size() + " of " + total + " members");
	}

	/** Adds the checked members (or the selected one) to the filter table, skipping those already in it. */
	@SuppressWarnings("unchecked")
	private void addFilters(boolean include) {
		// Copied into a growable list because Arrays.asList has a fixed size and the selection may
		// be added below.
		List<Object> checked = new ArrayList<Object>(Arrays.asList(viewer.getCheckedElements()));
		if (checked.isEmpty()) {
			checked.addAll(viewer.getStructuredSelection().toList());
		}
		// The filter viewer's input must be a modifiable list of filters; new filters are appended
		// to it in place, and the refresh below shows them.
		List<Filter> filters = (List<Filter>) filterViewer.getInput();
		for (Object o : checked) {
			Member member = (Member) o;
			String value = String.valueOf(member.getId());
			boolean present = false;
			for (Filter filter : filters) {
				// A member is skipped when a filter of the same type already holds its id as
				// value, whatever that filter's include flag.
				if (filter.getType() == filterType && value.equals(filter.getValue())) {
					present = true;
					break;
				}
			}
			if (!present) {
				filters.add(new Filter(filterType, include, value, member.getDisplayName(true, false)));
			}
		}
		filterViewer.refresh();
	}

	/** Sets up a table of members over the given number of grid columns, with a name and a kind column. */
	static void setUpMemberTable(TableViewer viewer, int span, int nameWidth) {
		// Static so other dialogs can build the same table; it fills its cell both ways and spans
		// the given number of grid columns.
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, span, 1));
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
		nameColumn.getColumn().setText("Name");
		nameColumn.getColumn().setWidth(nameWidth);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Member) element).getDisplayName(true, false);
			}

			@Override
			public Image getImage(Object element) {
				return ImageCache.getInstance()
						.getImage(((Member) element).isGroup() ? ImageKey.GROUP_16X16 : ImageKey.USER_16X16);
			}
		});

		TableViewerColumn kindColumn = new TableViewerColumn(viewer, SWT.NONE);
		kindColumn.getColumn().setText("Kind");
		kindColumn.getColumn().setWidth(120);
		kindColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return Member.memberTypeFor(((Member) element).isGroup());
			}
		});
	}

	/** @return the SQL LIKE pattern of a name pattern with * and ? as wildcards; a plain name matches as a part */
	static String toLike(String wildcard) {
		// % and _ are escaped first, so the wildcards made from * and ? afterwards stay unescaped:
		// a_b* becomes a\_b%.
		String like = wildcard.replace("%", "\\%").replace("_", "\\_").replace('*', '%').replace('?', '_');
		// Without a wildcard the text matches anywhere in the name: ann becomes %ann%.
		return wildcard.contains("*") || wildcard.contains("?") ? like : "%" + like + "%";
	}
}
