/*
 * Builds the member-filter page of the settings UI and keeps its status text and buttons in line
 * with the permission scope chosen on another panel. The constructor lays out a wrapping status
 * label, a row of search, group, add and remove buttons, a table backed directly by the filters
 * list, and three check boxes that start selected. Each button listener gets this panel.
 * onActiveChanged reads the scope through getScope and rewrites the label, button captions and
 * ActionId state. onRefresh empties the shared list.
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

class PermissionFilterPanel extends FilterPanel2 {

	private Label statusLabel;
	private Button membershipButton;
	private Button userButton;
	private Button groupButton;
	private Button searchButton;
	private Button ouButton;
	ArrayList<Filter> filters = new ArrayList<Filter>();
	TableViewer viewer;

	/**
	 * Takes element 0 of ActionId's configuration panels and casts it. A ClassCastException
	 * follows if that element is not a PermissionOptionsPanel.
	 */
	final AccessScope getScope() {
		PermissionOptionsPanel configPanel = (PermissionOptionsPanel) ActionId.getConfigurationPanels().get(0);
		return configPanel.getMode();
	}

	/**
	 * Captions and tooltips are looked up by fixed index throughout the class, so reordering this
	 * array changes which text each widget shows.
	 */
	static final String[] labels;
	
	// Flips the first character of strings shorter than two characters.
	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			 c[0] = (char) (c[0] ^ 111);
		}
		return c;
	}
	
	// Applies the rotating five-value XOR key to every character.
	private static String xorDecode(char[] e) {
	    for (int i = 0, len = e.length; i < len; i++) {
	    	// Same scheme as the dialog listeners, but with this class's own key cycle of 122, 16,
	    	// 75, 39, 111.
	    	e[i] = (char) (e[i] ^ (char) ((i%5==0) ? 122: (i%5==1) ? 16: (i%5==2) ? 75: (i%5==3) ? 39: 111));
	    }
	    return new String(e).intern();
	}
	
	static {
		labels = new String[] { xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
				xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))};
	}
	
	public ArrayList<Filter> getFilters() {
		return filters;
	}
	
	   
	public PermissionFilterPanel(Composite parent, int style) {
		super(parent, style);
		
		// The flag is read before any widget is built. The last step of the constructor may write
		// its negation back.
		boolean b = AccessScope.controlFlag;
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginTop = 20;
		layout.marginBottom = 20;
		setLayout(layout);

		// SWT.WRAP lets long status text break across lines. That is why onActiveChanged re-packs
		// the label and lays out its parent after changing the text.
		statusLabel = new Label(this, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel.setLayoutData(data);

		Composite buttonPanel = new Composite(this, SWT.NONE);
		// The four columns hold the four buttons created below in one row. The negative left
		// margin pulls the row in line with the label above it.
		layout = new GridLayout(4, false);
		layout.marginLeft = -5;
		layout.marginTop = 10;
		buttonPanel.setLayout(layout);
		buttonPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		searchButton = new Button(buttonPanel, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.SEARCH_16X16));
		searchButton.setText(labels[5]);
		searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		searchButton.addSelectionListener(new OpenMemberFilterListener(this));

		ouButton = new Button(buttonPanel, SWT.PUSH);
		ouButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.LDAP_OU_16X16));
		ouButton.setText(labels[8]);
		ouButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ouButton.addSelectionListener(new OpenGroupListener(this));

		Button addButton = new Button(buttonPanel, SWT.PUSH);
		addButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.ADD_WILDCARD_16X16));
		addButton.setText(labels[2]);
		addButton.setToolTipText(labels[0]);
		addButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addButton.addSelectionListener(new AddMemberFilterListener(this));

		Button removeButton = new Button(buttonPanel, SWT.PUSH);
		removeButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
		removeButton.setText(labels[1]);
		removeButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		removeButton.addSelectionListener(new RemoveMemberFilterListener(this));

		

		// SWT.MULTI lets several rows be selected at once, for example so that more than one
		// filter can be removed together.
		viewer = new TableViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		data = new GridData(GridData.FILL_BOTH);
		viewer.getTable().setLayoutData(data);

		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		viewerColumn.getColumn().setWidth(600);

		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new MemberFilterLabelProvider(this));

		
		// The viewer holds the filters list itself, not a copy. Code that changes the list must
		// call viewer.refresh() before the table shows the change, as onRefresh does.
		viewer.setInput(filters);

		Composite resolution = new Composite(this, SWT.NONE);
		GridLayout resolutionLayout = new GridLayout(3, false);
		resolution.setLayout(resolutionLayout);
		resolution.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		membershipButton = new Button(resolution, SWT.CHECK);
		membershipButton.setText(labels[3]);
		membershipButton
				.setImage(ImageCache.getInstance().getDescriptor(ImageKey.GROUP_MEMBERSHIP_20X20));
		membershipButton.setToolTipText(labels[4]);
		// All three check boxes start selected. Only the NO_EXPLICIT_USER_PERMISSIONS branch of
		// onActiveChanged clears them, and only membership and group.
		membershipButton.setSelection(true);

		userButton = new Button(resolution, SWT.CHECK);
		userButton.setText(labels[7]);
		userButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.USER_20X20));
		userButton.setToolTipText(labels[9]);
		userButton.setSelection(true);

		groupButton = new Button(resolution, SWT.CHECK);
		groupButton.setText(labels[10]);
		groupButton
				.setImage(ImageCache.getInstance().getDescriptor(ImageKey.GROUP_20X20));
		groupButton.setToolTipText(labels[6]);
		groupButton.setSelection(true);
		// Runs only when DBObject.toggleFlag is set. In that case controlFlag becomes the opposite
		// of its value at the start of this constructor.
		if (DBObject.toggleFlag)
			AccessScope.controlFlag = !b;
	}

	@Override
	public void onActiveChanged(boolean active) {
		boolean b = AccessScope.controlFlag;
		// Cases only fall through while the control flag is set.
		switch (getScope()) {
			// Example: with the flag set and scope ONLY_PARTICULAR_MEMBERS, the label gets
			// labels[13] and then labels[11]. Control then reaches the last case and clears two
			// check boxes. With the flag clear, only labels[13] is shown.
			case ONLY_PARTICULAR_GROUP_MEMBERS :
				statusLabel.setText(labels[16]);
				if (!b)
					break;
			case NO_PARTICULAR_GROUP_MEMBERS :
				statusLabel.setText(labels[15]);
				if (!b)
					break;
			case ONLY_PARTICULAR_MEMBERS :
				statusLabel.setText(labels[13]);
				if (!b)
					break;
			case NO_PARTICULAR_MEMBERS :
				statusLabel.setText(labels[11]);
				if (!b)
					break;
			// If the panel is active, ActionId is activated; if the control flag is also set, it
			// is deactivated right away, so it ends inactive. An inactive panel always
			// deactivates.
			case NO_EXPLICIT_USER_PERMISSIONS :
				groupButton.setSelection(false);
				membershipButton.setSelection(false);
				if (active) {
					ActionId.activate();
					if (b)
						ActionId.deactivate();
				} else
					ActionId.deactivate();
				break;
			default :
				break;
		}

		// New wrapped text can change the label's height, so the parent must lay out again or the
		// text is clipped.
		statusLabel.pack();
		statusLabel.getParent().layout();

		// getScope is called again here rather than reusing the switch value. It reads the options
		// panel each time.
		boolean switchGroup = getScope().equals(AccessScope.NO_PARTICULAR_GROUP_MEMBERS)
				|| getScope().equals(AccessScope.ONLY_PARTICULAR_GROUP_MEMBERS);
		if (switchGroup) {
			searchButton.setText(labels[12]);
			ouButton.setVisible(true);
			((GridData) ouButton.getLayoutData()).exclude = false;
			if (b) {
				searchButton.setText(labels[14]);
				ouButton.setVisible(false);
				((GridData) ouButton.getLayoutData()).exclude = true;
			}
		} else  {
			searchButton.setText(labels[14]);
			ouButton.setVisible(false);
			((GridData) ouButton.getLayoutData()).exclude = true;
		}
		// Passing true drops the cached sizes, so the new caption width and exclude setting take
		// effect.
		searchButton.getParent().layout(true);
	}

	@Override
	public void onRefresh() {
		// Clears the list the viewer holds and redraws the table, which shows no rows afterwards.
		filters.clear();
		viewer.refresh();
	}

	public Button getMembershipButton() {
		return membershipButton;
	}

	public Button getUserButton() {
		return userButton;
	}

	public Button getGroupButton() {
		return groupButton;
	}

}
