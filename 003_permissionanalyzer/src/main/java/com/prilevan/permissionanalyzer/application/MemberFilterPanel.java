/*
 * Builds a settings page for member filters: a description, a row of search, OU-search,
 * add-wildcard and delete buttons, a one-column table over the filters list, and three checkboxes
 * that start checked. setActive adapts the page to the scope chosen on the first settings page. It
 * sets the description and the search-button text, and shows or hides the OU button. In one mode
 * it clears two checkboxes and moves to another page instead. refresh empties the list and the
 * table. Texts come from the static labels array, which is filled once when the class loads.
 */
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

class MemberFilterPanel extends BasePanel {

	private Label descriptionLabel;
	/**
	 * The shared, live list shown in the table. It is returned by getFilters without a copy and
	 * cleared by refresh.
	 */
	ArrayList<Filter> filters = new ArrayList<Filter>();
	TableViewer viewer;
	private Button searchButton;
	private Button ldapOuButton;
	private Button groupMembershipButton;
	private Button userButton, groupButton;
	
	public MemberFilterPanel(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		setLayout(gridLayout);
		descriptionLabel = new Label(this, SWT.WRAP);
		GridData descriptionLabelGD = new GridData(GridData.FILL_HORIZONTAL);
		// The label gets no text here. setActive sets it according to the current mode.
		descriptionLabel.setLayoutData(descriptionLabelGD);

		Composite topRow = new Composite(this, SWT.NONE);
		// Four columns hold the four buttons in one row. When the OU button is excluded, the
		// others move up into its place.
		GridLayout topGrid = new GridLayout(4, false);
		topGrid.marginLeft = -5;
		topGrid.marginTop = 10;
		topRow.setLayout(topGrid);
		topRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchButton = new Button(topRow, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		// This text is replaced by labels[1] or labels[3] each time setActive runs.
		searchButton.setText(labels[11]);
		searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		searchButton.addSelectionListener(new UserSearchListener(this));
		
		ldapOuButton = new Button(topRow, SWT.PUSH);
		ldapOuButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		ldapOuButton.setText(labels[14]);
		ldapOuButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ldapOuButton.addSelectionListener(new OuSearchListener(this));
		
		Button addWildCardButton = new Button(topRow, SWT.PUSH);
		addWildCardButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		addWildCardButton.setText(labels[8]);
		addWildCardButton.setToolTipText(labels[6]);
		addWildCardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addWildCardButton.addSelectionListener(new MemberFilterListener(this));
		
		Button deleteButton = new Button(topRow, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setText(labels[7]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteButton.addSelectionListener(new ParticularDeleteListener(this));
		
		viewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData viewerGD = new GridData(GridData.FILL_BOTH);
		viewer.getTable().setLayoutData(viewerGD);
		TableViewerColumn folderColumn = new TableViewerColumn(viewer, SWT.NONE);
		folderColumn.getColumn().setWidth(600);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new ParticularMemberLabelProvider(this));
		viewer.setInput(filters);
		
		// Three columns place the three checkboxes side by side.
		Composite bottomRow = new Composite(this, SWT.NONE);
		GridLayout bottomGrid = new GridLayout(3, false);
		bottomRow.setLayout(bottomGrid);
		bottomRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		groupMembershipButton = new Button(bottomRow, SWT.CHECK);
		groupMembershipButton.setText(labels[9]);
		groupMembershipButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_MEMBERSHIP_20X20));
		groupMembershipButton.setToolTipText(labels[10]);
		groupMembershipButton.setSelection(true);
		
		userButton = new Button(bottomRow, SWT.CHECK);
		userButton.setText(labels[12]);
		userButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
		userButton.setToolTipText(labels[15]);
		userButton.setSelection(true);
		
		groupButton = new Button(bottomRow, SWT.CHECK);
		groupButton.setText(labels[16]);
		groupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupButton.setToolTipText(labels[13]);
		groupButton.setSelection(true);
	}
	
	@Override
	public void setActive(boolean hasMembersMemberOf) {
		// getMode is read again on every call, so the page follows any scope change made since it
		// was last shown.
		switch (getMode()) {
		case ONLY_PARTICULAR_MEMBERS:
			descriptionLabel.setText(labels[2]);
			break;
		case NO_PARTICULAR_MEMBERS:
			descriptionLabel.setText(labels[0]);
			break;
		case ONLY_PARTICULAR_GROUP_MEMBERS:
			descriptionLabel.setText(labels[5]);
			break;
		case NO_PARTICULAR_GROUP_MEMBERS:
			descriptionLabel.setText(labels[4]);
			break;
		case NO_EXPLICIT_USER_PERMISSIONS:
			// In this mode the group and membership checkboxes are cleared, and this page is
			// skipped. The flag picks the direction: previous page when true, next page when
			// false. The code after the switch still runs.
			groupButton.setSelection(false);
			groupMembershipButton.setSelection(false);
			if (hasMembersMemberOf) {
				settings.previousPage();
			} else {
				settings.nextPage();
			}
			break;
		// In any other mode the description keeps its previous text.
		default:
			break;
		}
		// pack resizes the label to its new text, and layout on the parent moves the controls
		// below it.
		descriptionLabel.pack();
		descriptionLabel.getParent().layout();
		
		// The OU search is only offered for the group member modes.
		if (getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| getMode().equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS)) {
			searchButton.setText(labels[1]);
			// Visibility and the exclude flag are set together. A hidden control that is not
			// excluded still keeps its empty cell in the GridLayout.
			ldapOuButton.setVisible(true);
			((GridData) ldapOuButton.getLayoutData()).exclude = false;
		} else {
			searchButton.setText(labels[3]);
			ldapOuButton.setVisible(false);
			((GridData) ldapOuButton.getLayoutData()).exclude = true;
		}
		
		// Passing true clears the row's cached sizes, so the new search text width and the OU
		// exclusion are both applied.
		searchButton.getParent().layout(true);
	}
	
	@Override
	public void refresh() {
		// Every call discards all filters and redraws the table empty.
		filters.clear();
		viewer.refresh();
	}
	
	/**
	 * Throws ClassCastException if the first settings page is not a SettingsPanel.
	 */
	final CounterHolder getMode() {
		return ((SettingsPanel) settings.getPages().get(0)).getScope();
	}
	
	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public Button getGroupMembershipButton() {
		return groupMembershipButton;
	}
	
	public Button getUserButton() {
		return userButton;
	}
	
	public Button getGroupButton() {
		return groupButton;
	}
	
	/**
	 * The array index picks the use: 0, 2, 4 and 5 are mode descriptions; 1, 3 and 11 are search
	 * texts; 6 and 8 are the wildcard tooltip and text; 7 is delete; 9 and 10 are membership; 12
	 * and 15 are user; 16 and 13 are group; 14 is the OU button. There are seventeen entries.
	 */
	final private static String[] labels = {
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
			unmask(toChars("")),
	};
	
	// The label texts are stored XOR-masked and unmasked on class load.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// A one-character input is XORed with 0x6c here, then again with 35 in unmask, because
			// that is index 0's key.
			chars[0] ^= 0x6c;
		}
		return chars;
	}
	
	private static String unmask(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Indices 1 and 4 of each five-character cycle share key 108. For example, index 9
			// gives 9 % 5 = 4, so key 108.
			switch (i % 5) {
			case 0:
				key = 35;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 108;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// The array passed in is changed in place. The interned result is a single shared instance
		// per distinct text.
		return new String(chars).intern();
	}

}
