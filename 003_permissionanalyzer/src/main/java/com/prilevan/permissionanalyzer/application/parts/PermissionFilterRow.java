/*
 * Builds one row of the permission filter grid, a labelled icon followed by allow and deny check
 * buttons, and keeps the shared FilterStore list in step with them. Each button's listener first
 * calls syncSelection to cascade the change to the other rows in
 * FilterPermissionPart.permissionRows, then adds or removes its own Filter and marks the part
 * dirty. Rows changed by the cascade are set without posting events, so each updates its own
 * filter entry without re-entering syncSelection.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

class PermissionFilterRow {
	private Button allowButton;
	private Button denyButton;
	private int permissionId;
	/**
	 * Non-null marks a category row; syncSelection then looks up that category's member row ids in
	 * PERMISSION_GROUPS.
	 */
	private SimplePermission permission;
	private FilterPermissionPart filterPart;
	/**
	 * Passed as the last argument of every Filter this row adds.
	 */
	private static final String filterKey = decodeString(toXorChars(""));

	public PermissionFilterRow(Composite parent, final String permissionName,
			final Image icon, boolean isAllowSelected, int permissionId,
			SimplePermission permission,
			final FilterPermissionPart filterPermissionPart) {
		this.permissionId = permissionId;
		this.permission = permission;
		this.filterPart = filterPermissionPart;
		Composite row = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.heightHint = 24;
		row.setLayoutData(gd);
		GridLayout rowLayout = new GridLayout(3, false);
		rowLayout.marginHeight = 0;
		rowLayout.verticalSpacing = 0;
		row.setLayout(rowLayout);

		CLabel permissionLabel = new CLabel(row, SWT.NONE);
		permissionLabel.setImage(icon);
		permissionLabel.setText(permissionName);
		GridData gd2 = new GridData();
		gd2.widthHint = 240;
		permissionLabel.setLayoutData(gd2);

		allowButton = new Button(row, SWT.CHECK);
		allowButton.setLayoutData(new GridData());
		allowButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				syncSelection(true, allowButton.getSelection());
				updateFilter(allowButton.getSelection(),
						FilterType.PERMISSION_ALLOW);
				filterPermissionPart.dirtyable.setDirty(true);
			}
		});
		// A new check button starts unchecked, so a true value here posts a Selection event and
		// runs the listener above, adding an allow filter and marking the part dirty; false
		// changes nothing.
		setAllowSelected(isAllowSelected, true, true);

		denyButton = new Button(row, SWT.CHECK);
		GridData dGd = new GridData();
		dGd.horizontalIndent = 30;
		denyButton.setLayoutData(dGd);
		denyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				syncSelection(false, denyButton.getSelection());
				updateFilter(denyButton.getSelection(),
						FilterType.PERMISSION_DENY);
				filterPermissionPart.dirtyable.setDirty(true);
			}
		});
		setDenySelected(isAllowSelected, true, true);
	}

	/**
	 * clearAllow picks the column (true for allow, false for deny), and the listeners pass the
	 * button's new state as propagate; both call this before updating their own filter.
	 */
	public void syncSelection(boolean clearAllow, boolean propagate) {
		// deselecting a category deselects its permissions in the same column
		if (permission != null && !propagate) {
			for (Integer id : PermissionLookup.PERMISSION_GROUPS.get(permission)) {
				if (clearAllow) {
					FilterPermissionPart.permissionRows.get(id).setAllowSelected(false,
							false, true);
				} else {
					FilterPermissionPart.permissionRows.get(id).setDenySelected(false,
							false, true);
				}
			}
		}

		// exclusive mode: allow and deny columns are not used together
		if (FilterPermissionPart.exclusiveButton.getSelection()) {
			// X and Y record whether the allow or deny column holds a check: after a check they
			// follow the clicked column, after an uncheck they come from scanning every row.
			boolean X = false;
			boolean Y = false;
			if (propagate) {
				X = clearAllow;
				Y = !clearAllow;
			} else {
				for (PermissionFilterRow row : FilterPermissionPart.permissionRows) {
					X = X || row.isAllowSelected();
					Y = Y || row.isDenySelected();
				}
			}

			// set opposing based on selection. First X.
			if (X) {
				// Allow wins when both columns hold checks, so every deny box is cleared.
				for (PermissionFilterRow row : FilterPermissionPart.permissionRows) {
					row.setDenySelected(false, false, true);
				}
			} else if (Y) {
				for (PermissionFilterRow row : FilterPermissionPart.permissionRows) {
					row.setAllowSelected(false, false, true);
				}
			}

			// selecting a category selects its permissions; a category is
			// marked when all its permissions are marked.
			if (permission != null && propagate) {
				for (Integer id : PermissionLookup.PERMISSION_GROUPS.get(permission)) {
					if (clearAllow) {
						FilterPermissionPart.permissionRows.get(id).setAllowSelected(true,
								false, true);
					} else {
						FilterPermissionPart.permissionRows.get(id).setDenySelected(true, false,
								true);
					}
				}
			}
			// category rows start at index 13
			for (int i = 0; i < PermissionLookup.PERMISSION_GROUPS.size(); i++) {
				// Category i belongs to SimplePermission.values()[i] and its row sits at index 13
				// + i. For example, if that category lists ids 2 and 5 and only row 2 has allow
				// checked, allMarked ends false and row 13 + i is unchecked; only the clicked
				// column is recomputed.
				boolean allMarked = true;
				for (Integer id : PermissionLookup.PERMISSION_GROUPS.get(PermissionLookup.SimplePermission
						.values()[i])) {
					if (clearAllow) {
						allMarked = allMarked
								&& FilterPermissionPart.permissionRows.get(id)
										.isAllowSelected();
					} else {
						allMarked = allMarked
								&& FilterPermissionPart.permissionRows.get(id).isDenySelected();
					}
				}
				if (clearAllow) {
					FilterPermissionPart.permissionRows.get(13 + i)
							.setAllowSelected(allMarked, false, true);
				} else {
					FilterPermissionPart.permissionRows.get(13 + i).setDenySelected(allMarked,
							false, true);
				}
			}
			// Exclusive mode handles categories itself, so the any-marked rule below never runs
			// alongside it.
			return;
		}

		// a category is marked when any of its permissions is marked
		if (FilterPermissionPart.anyMarkedButton.getSelection() && permission == null && propagate) {
			// Only a plain permission row being checked triggers this; it sets category boxes in
			// both columns and never clears one.
			for (int i = 0; i < PermissionLookup.PERMISSION_GROUPS.size(); i++) {
				for (Integer id : PermissionLookup.PERMISSION_GROUPS.get(PermissionLookup.SimplePermission
						.values()[i])) {
					if (FilterPermissionPart.permissionRows.get(id).isAllowSelected()) {
						FilterPermissionPart.permissionRows.get(13 + i).setAllowSelected(
								true, false, true);
					}
					if (FilterPermissionPart.permissionRows.get(id).isDenySelected()) {
						FilterPermissionPart.permissionRows.get(13 + i).setDenySelected(
								true, false, true);
					}
				}
			}
		}
	}

	/**
	 * Checking appends a Filter whose value is permissionId as a string, e.g. "7" for id 7,
	 * without looking for an existing one; unchecking removes every filter of this type with that
	 * value, duplicates included.
	 */
	private void updateFilter(boolean isSelected, FilterType type) {
		if (isSelected) {
			FilterStore.getInstance().getFilters().add(
					new Filter(type, true, String.valueOf(permissionId),
							filterKey));
		} else {
			Iterator<Filter> iterator = FilterStore.getInstance().getFilters().iterator();
			while (iterator.hasNext()) {
				Filter f = iterator.next();
				if (f.getType().equals(type)
						&& f.getValue().equals(String.valueOf(permissionId))) {
					iterator.remove();
				}
			}
		}
	}

	public boolean isAllowSelected() {
		return allowButton.getSelection();
	}

	/**
	 * Does nothing when the box already has the requested state. SWT's setSelection fires no
	 * Selection event, so postGuiEvents notifies listeners explicitly and the full listener runs;
	 * updateFilter is then skipped because the listener updates the filter itself.
	 */
	public void setAllowSelected(boolean selected, boolean postGuiEvents,
			boolean updateFilter) {
		if (allowButton.getSelection() != selected) {
			allowButton.setSelection(selected);
			if (postGuiEvents) {
				allowButton.notifyListeners(SWT.Selection, new Event());
			} else if (updateFilter) {
				updateFilter(selected, FilterType.PERMISSION_ALLOW);
			}
		}
	}

	public boolean isDenySelected() {
		return denyButton.getSelection();
	}

	/**
	 * Deny-column twin of setAllowSelected, with the same no-change shortcut and the same choice
	 * between posting an event and updating the filter directly.
	 */
	public void setDenySelected(boolean selected, boolean postGuiEvents,
			boolean updateFilter) {
		if (denyButton.getSelection() != selected) {
			denyButton.setSelection(selected);
			if (postGuiEvents) {
				denyButton.notifyListeners(SWT.Selection, new Event());
			} else if (updateFilter) {
				updateFilter(selected, FilterType.PERMISSION_DENY);
			}
		}
	}

	private static char[] toXorChars(final String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	/**
	 * Transforms the characters in place, with a key picked by the index modulo 5, and returns the
	 * interned result.
	 */
	private static String decodeString(char[] text) {
		for (int i = 0, length = text.length; i < length; i++) {
			switch (i % 5) {
			case 0:
				text[i] ^= 7;
				break;
			case 1:
				text[i] ^= 6;
				break;
			case 2:
				text[i] ^= 4;
				break;
			case 3:
				text[i] ^= 78;
				break;
			default:
				text[i] ^= 1;
				break;
			}
		}
		return new String(text).intern();
	}

}
