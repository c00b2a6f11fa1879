/*
 * Builds an SWT panel for member filters: a wrapping status label, a row of search, LDAP OU,
 * wildcard and delete buttons, a multi-select table bound to the members list, and three
 * checkboxes that start checked. Each button's listener is handed this panel, and getMembers
 * returns the same list the table displays. setActive reads the mode from getMode and adapts the
 * status text, the search button's text, and whether the LDAP OU button is shown and laid out.
 * refresh empties the list and redraws the table. Widget texts come from the static texts array,
 * which is filled at class load through decodeChars and decodeText.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBObject;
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

class MemberPanel extends FilterPanel
{
	/**
	 * Indexes used in the constructor and setActive select entries here and must stay within its
	 * 17 entries.
	 */
	private static final String[] texts = new String[] { 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")), 
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),
		decodeText(decodeChars("")),		
	};

	/**
	 * The table's input, read by ArrayContentProvider, so edits show only after memberViewer is
	 * refreshed.
	 */
	ArrayList<Filter> members = new ArrayList<>();
	TableViewer memberViewer;
	private Label statusLabel;
	private Button groupMembershipButton;
	private Button userButton;
	private Button groupButton;
	private Button searchButton;
	private Button ldapOuButton;

	public MemberPanel(Composite parent, int style)
	{
		super(parent, style);
		int variable=FilterMode.counter;
		// set margins
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginLeft = 20;
		gl_composite.marginRight = 20;
		gl_composite.marginTop = 20;
		gl_composite.marginBottom = 20;
		setLayout(gl_composite);

		statusLabel = new Label(this, SWT.WRAP);
		GridData gd_label = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel.setLayoutData(gd_label);

		// buttons
		Composite composite_1 = new Composite(this, SWT.NONE);
		// Four columns fit the four buttons in one row.
		GridLayout gl_composite_1 = new GridLayout(4, false);
		// A margin of -5 cancels GridLayout's default marginWidth of 5, so the buttons line up
		// with the label.
		gl_composite_1.marginLeft = -5;
		gl_composite_1.marginTop = 10;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		searchButton = new Button(composite_1, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		searchButton.setText(texts[8]);
		searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		searchButton.addSelectionListener(new OpenMemberFilterListener(this));

		// Held in a field because setActive hides or shows it depending on the mode.
		ldapOuButton = new Button(composite_1, SWT.PUSH);
		ldapOuButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		ldapOuButton.setText(texts[7]);
		ldapOuButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		ldapOuButton.addSelectionListener(new OpenMemberGroupDialogListener(this));
		
		Button wildcardButton = new Button(composite_1, SWT.PUSH);
		wildcardButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		wildcardButton.setText(texts[4]);
		wildcardButton.setToolTipText(texts[6]);
		wildcardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		wildcardButton.addSelectionListener(new AddMemberNameFilterListener(this));

		Button deleteButton = new Button(composite_1, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setText(texts[5]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		deleteButton.addSelectionListener(new RemoveMemberFilterListener(this));

		// MULTI lets the delete listener act on several selected rows.
		memberViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL);
		GridData gd_table = new GridData(GridData.FILL_BOTH);
		memberViewer.getTable().setLayoutData(gd_table);
		TableViewerColumn valueColumn = new TableViewerColumn(memberViewer, SWT.NONE);
		// Fixed 600-pixel width; the column does not resize with the table.
		valueColumn.getColumn().setWidth(600);
		memberViewer.setContentProvider(ArrayContentProvider.getInstance());
		memberViewer.setLabelProvider(new MemberFilterLabelProvider(this));
		memberViewer.setInput(members);
		
		Composite composite = new Composite(this, SWT.NONE);
		// Three columns put the user, group and membership checkboxes side by side.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		groupMembershipButton = new Button(composite, SWT.CHECK);
		groupMembershipButton.setText(texts[2]);
		groupMembershipButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_MEMBERSHIP_20X20));
		groupMembershipButton.setToolTipText(texts[9]);
		groupMembershipButton.setSelection(true);
		
		userButton = new Button(composite, SWT.CHECK);
		userButton.setText(texts[1]);
		userButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
		userButton.setToolTipText(texts[0]);
		userButton.setSelection(true);
		
		groupButton = new Button(composite, SWT.CHECK);
		groupButton.setText(texts[3]);
		groupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupButton.setToolTipText(texts[10]);
		groupButton.setSelection(true);
		
		if (DBObject.revision!=0){
			variable++;
			FilterMode.counter=variable;
		}
	}

	@Override
	public void setActive(boolean update) {

		int variable=FilterMode.counter;
		// With the counter at 0, each of the first four cases sets its own status text and stops,
		// while NO_EXPLICIT_USER_PERMISSIONS unchecks the group and membership boxes and then
		// calls prepareUpdate when update is true, or applyUpdate when it is false.
		switch (getMode()) {
		case ONLY_PARTICULAR_GROUP_MEMBERS:
			statusLabel.setText(texts[15]);
			if (variable==0){
				break;
			}
		case NO_PARTICULAR_GROUP_MEMBERS:
			statusLabel.setText(texts[12]);
			if (variable==0){
				break;
			}
		case ONLY_PARTICULAR_MEMBERS:
			statusLabel.setText(texts[11]);
			if (variable==0){
				break;
			}
		case NO_PARTICULAR_MEMBERS:
			statusLabel.setText(texts[13]);
			if (variable==0){
				break;
			}
		case NO_EXPLICIT_USER_PERMISSIONS:
			groupButton.setSelection(false);
			groupMembershipButton.setSelection(false);
			if (update) {
				HelpContext.prepareUpdate();
				if (variable!=0){
					HelpContext.applyUpdate();
				}
			} else {
				HelpContext.applyUpdate();
			}
		default:
			break;
		}
		
		// pack re-measures the label for its new text, and the parent's layout moves the widgets
		// below it to match.
		statusLabel.pack();
		statusLabel.getParent().layout();

		// Only the two group-member modes offer the LDAP OU button; every other mode hides it.
		boolean groupMode = getMode().equals(FilterMode.NO_PARTICULAR_GROUP_MEMBERS)
				|| getMode().equals(FilterMode.ONLY_PARTICULAR_GROUP_MEMBERS);
		if (groupMode) {
			searchButton.setText(texts[14]);
			ldapOuButton.setVisible(true);
			((GridData) ldapOuButton.getLayoutData()).exclude = false;
			if (variable!=0){
				searchButton.setText(texts[16]);
				ldapOuButton.setVisible(false);
				((GridData) ldapOuButton.getLayoutData()).exclude = true;
			}
		} else {
			searchButton.setText(texts[16]);
			// Setting exclude as well as hiding the button makes GridLayout drop its cell, so no
			// empty gap is left in the row.
			ldapOuButton.setVisible(false);
			((GridData) ldapOuButton.getLayoutData()).exclude = true;
		}
		
		// layout(true) discards cached sizes so the search button is re-measured for its changed
		// text.
		searchButton.getParent().layout(true);
	}

	@Override
	public void refresh() {
		// Clearing the list alone would leave stale rows on screen; the viewer refresh makes the
		// table show it empty.
		members.clear();
		memberViewer.refresh();
	}

	final FilterMode getMode() {
		// Assumes the first page from HelpContext is a GroupScopePage; the cast fails otherwise.
		return ((GroupScopePage) HelpContext.getPages().get(0)).getScope();
	}
	
	public ArrayList<Filter> getMembers() {
		return members;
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
	 * Only a one-character string has its character XORed, here with 14; longer strings are
	 * returned unchanged.
	 */
	private static char[] decodeChars(String text) {
		char[] temp = text.toCharArray();
		if (temp.length == 1) {
			temp[0] = (char) (temp[0] ^ 14);
		}
		return temp;
	}

	/**
	 * XORs each character in place with a key by position modulo 5: 3, 114, 22, 18, and 14 for
	 * positions 4, 9 and so on; position 6 gives 6 % 5 = 1 and key 114.
	 */
	private static String decodeText(char[] temp) {
		for (int i = 0, end = temp.length; i < end; i++) {
			int c = 14;

			switch (i % 5) {
			case 0:
				c = 3;
				break;
			case 1:
				c = 114;
				break;
			case 2:
				c = 22;
				break;
			case 3:
				c = 18;
				break;
			}
			temp[i] = (char) (temp[i] ^ c);
		}
		// Interning returns the pooled String instance for equal text.
		return new String(temp).intern();
	}
}
