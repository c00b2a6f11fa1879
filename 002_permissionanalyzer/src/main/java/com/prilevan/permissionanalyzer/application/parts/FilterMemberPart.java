/*
 * Builds an Eclipse 4 part for editing member filters. It has a combo of saved filter sets, six
 * checkboxes that write flags into ApplicationContext's filter state, and two tables that both
 * show the one member-filter list kept in ApplicationContext. Choosing a set runs getSelectedSet,
 * then selectFilterSet, then applyFilters, which replaces that shared list and calls
 * refreshControls to resync every widget. saveFilterSet writes the current list into a new or
 * existing FilterSet and is also the part's @Persist hook. The injected dirtyable flag tracks
 * unsaved edits, and applyFilters asks before it discards them. All user-visible strings and
 * command ids come from the static texts array, built by decodeText when the class is initialized.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ActionId;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.FilterSetSelectionDialog;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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

public class FilterMemberPart {
	
	static final Logger log = LoggerFactory.getLogger(FilterMemberPart.class.getName());
	
	Combo filterCombo;
	/**
	 * Combo index of the set most recently applied by selectFilterSet; applyFilters restores the
	 * combo to it when the user declines to discard unsaved changes.
	 */
	int selectedIndex;
	/**
	 * Built with the same decoding helpers as texts; it only calls the two static methods, so it
	 * does not depend on texts being initialized first.
	 */
	public static final String partKey = decodeText(decodeChars(""));
	/**
	 * MEMBER-type sets loaded in createControls and changed by the save and delete handlers. Combo
	 * item 0 is a placeholder, so a set at list index i shows at combo index i+1.
	 */
	List<FilterSet> filterSets = new ArrayList<FilterSet>();
	/**
	 * Part dirty flag: set by member edits, cleared by refreshControls and by a successful save,
	 * and checked by applyFilters before the shared list is replaced.
	 */
	@Inject MDirtyable dirtyable;
	Button groupMembershipButton;
	Button usersButton;
	Button groupsButton;
	Button builtinButton;
	Button adGroupsUsersButton;
	Button disabledUsersButton;
	TableViewer memberViewer;
	TableViewer ouViewer;
	Button deleteButton;
	@Inject	private ECommandService commandService;
	@Inject	private EHandlerService handlerService;
	
	/**
	 * Runs once after injection. It builds the widgets, loads the saved filter sets, resets all
	 * six filter-state flags to true, and points both tables at the shared member-filter list. The
	 * field widgets must exist before any other method runs, because every public method here uses
	 * them.
	 */
	@PostConstruct
	public void createControls(Composite parent) {
		
		// The content fills the scrolled area, and scrollbars only appear once the area is smaller
		// than 350x500.
		final ScrolledComposite sc1 = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
	    sc1.setMinSize(350, 500);  
	    sc1.setExpandHorizontal(true);
	    sc1.setExpandVertical(true);
	    sc1.setBackgroundMode(SWT.INHERIT_DEFAULT);
	    
	    final Composite container = new Composite(sc1, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		GridData gd_container = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd_container);
		sc1.setContent(container);

	    
		CLabel lblT = new CLabel(container, SWT.NONE);
		lblT.setImage(ImageCache.getInstance().getImage(ImageKey.USER_FILTER_HEADER_40X32));
		lblT.setText(texts[30]);
		lblT.setData(texts[24], texts[38]);
		GridData gd_lblT = new GridData();
		gd_lblT.verticalAlignment = SWT.CENTER;
		lblT.setLayoutData(gd_lblT);
		
		CLabel lblFilterSets = new CLabel(container, SWT.NONE);
		lblFilterSets.setText(texts[57]);
		lblFilterSets.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
		
		
		Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayout(new GridLayout(3, false));
		GridData gd_composite_1 = new GridData(GridData.FILL_HORIZONTAL);
		composite_1.setLayoutData(gd_composite_1);
		
		// Read-only combo whose item 0 is a placeholder entry. getSelectedSet finds no set for it,
		// so choosing it applies nothing.
		filterCombo = new Combo(composite_1, SWT.READ_ONLY);
		GridData gd_filterCombo = new GridData(GridData.FILL_HORIZONTAL);
		filterCombo.setLayoutData(gd_filterCombo);
		filterCombo.add(texts[53]);
		filterCombo.select(0);
		// The set is looked up and applied in a runnable posted to the UI thread, which runs after
		// this selection event has returned.
		filterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Display.getCurrent().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						FilterSet set = getSelectedSet();
						selectFilterSet(set);		
					}
				});
			}
		});
		
		// If the query fails, an error is shown and filterSets keeps its initial empty list, so
		// the combo holds only the placeholder.
		try {
			filterSets = FilterSet.query(texts[21], FilterSet.FilterSetType.MEMBER.ordinal());
			for(FilterSet set : filterSets) {
				filterCombo.add(set.getName());
			}
		} catch (DBException e) {
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[41], texts[27] + e.getMessage());
		}
		 
		// Calls saveFilterSet directly, the same method the workbench calls through @Persist.
		Button saveButton = new Button(composite_1, SWT.READ_ONLY);
		saveButton.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
		saveButton.setToolTipText(texts[18]);
		saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveFilterSet();			}
		});
		
		
		// This field button removes a whole saved set. It starts disabled and is enabled only
		// after a set is applied or saved.
		deleteButton = new Button(composite_1, SWT.READ_ONLY);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setToolTipText(texts[43]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Display.getCurrent().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						// Runs later on the UI thread. The set chosen in the combo is looked up
						// first, but the set actually deleted is whatever the selection dialog
						// returns.
						FilterSet set = getSelectedSet();
						// Index -1 opens the dialog with no set preselected.
						FilterSetSelectionDialog dlg = new FilterSetSelectionDialog(Display.getCurrent().getActiveShell(), filterSets,-1, texts[19]);
						int ret = dlg.open();
						if(ret == Dialog.OK) {
							set = dlg.getResult();
							// Delete all filters associated with the set
							try {
								// Removes the stored filters under the set's key, then drops the
								// set from the in-memory list and the combo.
								Filter.deleteByKey(texts[14], set.getKey());
								filterSets.remove(set);
								deleteButton.setEnabled(false);
								int index = filterCombo.indexOf(set.getName());
								// The placeholder is selected before the item is removed, so the
								// combo keeps a valid selection after the removal.
								filterCombo.select(0);;
								filterCombo.remove(index);;
							} catch (DBException e) {
								UserDialogs.showMessage(SWT.ICON_ERROR, texts[39], texts[27] + e.getMessage());
							}
						}
					}
				});
			}
		});
		
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Section sect = new Section(container, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		sect.setText(texts[48]);
		GridData gd_grp_filters = new GridData(GridData.FILL_HORIZONTAL);
		gd_grp_filters.verticalIndent = 10;
		sect.setLayoutData(gd_grp_filters);
		// client of section
		Composite compClient = toolkit.createComposite(sect, SWT.WRAP);
		GridLayout gl_client = new GridLayout(2, false);
		gl_client.horizontalSpacing = 20;
		compClient.setLayout(gl_client);
		compClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel lblFilters = new CLabel(compClient, SWT.NONE);
		lblFilters.setText(texts[39]);
		GridData gd_lblFilters = new GridData();
		gd_lblFilters.horizontalSpan = 2;
		lblFilters.setLayoutData(gd_lblFilters);
		
		usersButton = new Button(compClient, SWT.CHECK);
		usersButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_16X16));
		usersButton.setText(texts[19]);
		usersButton.setToolTipText(texts[45]);
		// Each checkbox handler writes its flag into the shared filter state, then moves the combo
		// to the placeholder, because the current filters no longer match a saved set as stored.
		usersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				ApplicationContext.getInstance().filterState(true).setUsers(b.getSelection());
				filterCombo.select(0);
			}
		});
		// A programmatic setSelection fires no SWT selection event, so the state flag is set by
		// hand on the next line to match the checkbox.
		usersButton.setSelection(true);
		ApplicationContext.getInstance().filterState(true).setUsers(true);
		
		groupsButton = new Button(compClient, SWT.CHECK);
		groupsButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupsButton.setText(texts[25]);
		groupsButton.setToolTipText(texts[54]);
		groupsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				ApplicationContext.getInstance().filterState(true).setGroups(b.getSelection());
				filterCombo.select(0);;
			}
		});
		groupsButton.setSelection(true);
		ApplicationContext.getInstance().filterState(true).setGroups(true);

		builtinButton = new Button(compClient, SWT.CHECK);
		builtinButton.setImage(ImageCache.getInstance().getImage(ImageKey.BUILTIN_20X20));
		builtinButton.setText(texts[33]);
		builtinButton.setToolTipText(texts[40]);
		builtinButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				ApplicationContext.getInstance().filterState(true).setBuiltin(b.getSelection());
				filterCombo.select(0);;
			}
		});
		builtinButton.setSelection(true);
		ApplicationContext.getInstance().filterState(true).setBuiltin(true);
		
		adGroupsUsersButton = new Button(compClient, SWT.CHECK);
		adGroupsUsersButton.setImage(ImageCache.getInstance().getImage(ImageKey.AD_GROUPS_USERS_16X16));
		adGroupsUsersButton.setText(texts[56]);
		adGroupsUsersButton.setToolTipText(texts[29]);
		adGroupsUsersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				ApplicationContext.getInstance().filterState(true).setAdGroupsUsers(b.getSelection());
				filterCombo.select(0);;
			}
		});
		adGroupsUsersButton.setSelection(true);
		ApplicationContext.getInstance().filterState(true).setAdGroupsUsers(true);
		
		groupMembershipButton = new Button(compClient, SWT.CHECK);
		groupMembershipButton.setText(texts[52]);
		groupMembershipButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_MEMBERSHIP_20X20));
		groupMembershipButton.setToolTipText(texts[22]);
		groupMembershipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				ApplicationContext.getInstance().filterState(true).setGroupMembership(b.getSelection());
				filterCombo.select(0);;
			}
		});
		groupMembershipButton.setSelection(true);
		ApplicationContext.getInstance().filterState(true).setGroupMembership(true);
		
		disabledUsersButton = new Button(compClient, SWT.CHECK);
		disabledUsersButton.setText(texts[37]);
		disabledUsersButton.setImage(ImageCache.getInstance().getImage(ImageKey.DISABLED_USER_20X20));
		disabledUsersButton.setToolTipText(texts[34]);
		disabledUsersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				ApplicationContext.getInstance().filterState(true).setDisabledUsers(b.getSelection());
				filterCombo.select(0);;
			}
		});
		disabledUsersButton.setSelection(true);
		ApplicationContext.getInstance().filterState(true).setDisabledUsers(true);
		// The section expands and collapses this client composite, which holds the label and all
		// six checkboxes.
		sect.setClient(compClient);
		
		
		Composite comp2 = new Composite(container, SWT.NONE);
		comp2.setLayout(new GridLayout(5, false));
		comp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel lblMembers = new CLabel(comp2, SWT.NONE);
		lblMembers.setText(texts[55]);
		lblMembers.setData(texts[50], texts[31]);
		lblMembers.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
		
		// Only re-reads the shared list into the upper table; it does not query anything.
		Button refreshMembersButton = new Button(comp2, SWT.READ_ONLY);
		refreshMembersButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		refreshMembersButton.setToolTipText(texts[46]);
		refreshMembersButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		refreshMembersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				memberViewer.refresh();
			}
		});
		
		Button resetButton = new Button(comp2, SWT.READ_ONLY);
		resetButton.setText(texts[35]);
		resetButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// The menu is emptied and refilled each time it opens, so it always holds one reset
		// action.
		final MenuManager menuManager = new MenuManager(texts[23]);
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Action(texts[35]) {
					@Override
					public void run() {
						// After resetFilters, the container is laid out again, including its
						// children.
						resetFilters();
						container.layout(true, true);
					}
				});
			}});
			
		resetButton.setMenu(menuManager.createContextMenu(resetButton));
		// A plain click opens the attached popup menu, so reset needs a second, deliberate choice.
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetButton.getMenu().setVisible(true);
			}
		});
		
		Button deleteMembersButton = new Button(comp2, SWT.READ_ONLY);
		deleteMembersButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteMembersButton.setToolTipText(texts[49]);
		deleteMembersButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteMembersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes each selected row from the shared list, refreshing and marking the part
				// dirty per row. An empty selection changes nothing and leaves the dirty flag as
				// it was.
				Display.getCurrent().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						IStructuredSelection sel = (IStructuredSelection) memberViewer.getSelection();
						List<Filter> filters = ApplicationContext.getInstance().getMemberFilters();
						@SuppressWarnings("rawtypes")
						Iterator it = sel.iterator();
						while(it.hasNext()) {
							Filter f = (Filter) it.next();
							filters.remove(f);
							memberViewer.refresh();
							dirtyable.setDirty(true);
						}
					}
				});
			}
		});
		
		// Upper table. Its content provider reads ApplicationContext's list directly, so the input
		// only starts the viewer.
		memberViewer = new TableViewer((Composite)container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd_memberViewer = new GridData(GridData.FILL_BOTH);
		memberViewer.getTable().setLayoutData(gd_memberViewer);
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(memberViewer, SWT.NONE);
		// Keeps the single column as wide as the visible area. The event source is the table,
		// content is its parent container, and area is the client area of the scrolled composite
		// above it.
		memberViewer.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				Composite content = ((Composite)event.getSource()).getParent();
				Rectangle area = content.getParent().getClientArea();
		        Point preferredSize = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		        // Worked example: area width 400 and border 1 give 400 - 2 = 398; if the
		        // vertical-bar branch below is taken with a 17-pixel bar, the column gets 381.
		        int width = area.width - 2*((Composite)event.getSource()).getBorderWidth();
		        // The bar's width is only subtracted when the container's preferred height exceeds
		        // the visible height plus the bar's height.
		        if (preferredSize.y > area.height + ((Composite)event.getSource()).getVerticalBar().getSize().y) {
		            Point vBarSize = ((Composite)event.getSource()).getVerticalBar().getSize();
		            width -= vBarSize.x;
		        }
		        Point oldSize = content.getSize();
		        // When the container is wider than the area, the column is packed and then set
		        // back to the full width without the bar deduction.
		        if (oldSize.x > area.width) {
		          tableViewerColumn_1.getColumn().pack();
		          width = area.width - 2*((Composite)event.getSource()).getBorderWidth();
		        }
		        tableViewerColumn_1.getColumn().setWidth(width);
			}
		});

		// Sorts the shared list in place by display text on every refresh, so the list's order in
		// ApplicationContext changes too, for both tables.
		memberViewer.setContentProvider(new ArrayContentProvider() {
			
			@Override
			public Object[] getElements(Object element) {
				List<Filter> filterList = ApplicationContext.getInstance().getMemberFilters();
				Collections.sort(filterList, new Comparator<Filter>() {

					@Override
					public int compare(Filter o1, Filter o2) {
						return o1.getText().compareTo(o2.getText());
					}});
				
				return filterList.toArray();
			}
		});
		
		memberViewer.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {	
				Filter m = (Filter) cell.getElement();
				cell.setImage(m.getImage());
				cell.setText(m.getText());
	    	}
		});
		memberViewer.setInput(ApplicationContext.getInstance().getMemberFilters());
	
		Composite comp3 = new Composite(container, SWT.NONE);
		comp3.setLayout(new GridLayout(5, false));
		comp3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel lblOus = new CLabel(comp3, SWT.NONE);
		lblOus.setText(texts[36]);
		lblOus.setData(texts[28], texts[26]);
		lblOus.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
		
		// For each selected row, passes a visitor over every filter known to ApplicationContext
		// and enables each one whose key equals that row's key. The lower table is refreshed once
		// at the end.
		Button refreshButton = new Button(comp3, SWT.READ_ONLY);
		refreshButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		refreshButton.setToolTipText(texts[42]);
		refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Display.getCurrent().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						IStructuredSelection sel = (IStructuredSelection) ouViewer.getSelection();
						@SuppressWarnings("rawtypes")
						Iterator it = sel.iterator();
						while(it.hasNext()) {
							Filter f = (Filter) it.next();
							String key = f.getKey();
							// The visitor captures key from the current loop turn, so each pass
							// matches only that row's key.
							FilterVisitor vistor = new FilterVisitor() { 

								@Override
								public void visit(Filter filter) {
									if(filter.getKey().equals(key)) {
										filter.setEnabled(true);
									}

								}};
							ApplicationContext.getInstance().iterateFilters(vistor);
						}
						ouViewer.refresh();
					}
				});
			}
		});

		// Opens LDAPTreeDialog and, on OK, adds each returned member through addMemberFilter. A
		// member already in the list is reported and skipped, and the loop carries on with the
		// next one.
		Button addButton = new Button(comp3, SWT.READ_ONLY);
		addButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16));
		addButton.setToolTipText(texts[20]);
		addButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {		
				LDAPTreeDialog dlg = new LDAPTreeDialog(Display.getCurrent().getActiveShell());
				if(dlg.open() == Window.OK) {
					List<Member> members = dlg.getResult();
					for(Member m : members) {
						addMemberFilter(m, true);
					}
				}
			}
		});
		
		Button wildCardButton = new Button(comp3, SWT.READ_ONLY);
		wildCardButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		wildCardButton.setToolTipText(texts[44]);
		wildCardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		wildCardButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts from the object set's current search filter and the run
				// options' root DN.
				SearchFilterDialog dlg = new SearchFilterDialog(Display.getCurrent().getActiveShell(), null, false, ApplicationContext.getInstance().getAppContext().getObjectSet().getSearchFilter(), ApplicationContext.getInstance().getAppContext().getRunOptions().getRootDN(), false);
				if(dlg.open() == SearchFilterDialog.SEARCH_PRESSED) {
					SearchFilter filter = dlg.getSearchFilter();
					// The filter's string form is both its value and its key, and the display
					// string is its text. The new filter is appended with no duplicate check.
					Filter f = new Filter(Filter.FilterType.SAMACCOUNT, true, filter.toString(), filter.toDisplayString());
					f.setKey(filter.toString());
					ApplicationContext.getInstance().getMemberFilters().add(f);
					memberViewer.refresh();
				}
			}
		});
		
		// This local button is a separate widget from the deleteButton field, so resetFilters and
		// the set handlers never enable or disable it.
		Button deleteButton = new Button(comp3, SWT.READ_ONLY);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setToolTipText(texts[47]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Display.getCurrent().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						// Removes the selected rows of the lower table from the same shared list
						// and refreshes that table after each removal.
						IStructuredSelection sel = (IStructuredSelection) ouViewer.getSelection();
						List<Filter> filters = ApplicationContext.getInstance().getMemberFilters();
						@SuppressWarnings("rawtypes")
						Iterator it = sel.iterator();
						while(it.hasNext()) {
							Filter f = (Filter) it.next();
							filters.remove(f);
							ouViewer.refresh();
						}
					}
				});
			}
		});
		
		// Lower table, fed by the same shared list as the upper one, so both show the same sorted
		// filters.
		ouViewer = new TableViewer((Composite)container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd_ouViewer = new GridData(GridData.FILL_BOTH);
		ouViewer.getTable().setLayoutData(gd_ouViewer);
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(ouViewer, SWT.NONE);
		ouViewer.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				Composite content = ((Composite)event.getSource()).getParent();
			    Rectangle area = content.getParent().getClientArea();
			    Point preferredSize = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    int width = area.width - 2*((Composite)event.getSource()).getBorderWidth();
			    if (preferredSize.y > area.height + ((Composite)event.getSource()).getVerticalBar().getSize().y) {
			        Point vBarSize = ((Composite)event.getSource()).getVerticalBar().getSize();
			        width -= vBarSize.x;
			    }
			    Point oldSize = content.getSize();
			    if (oldSize.x > area.width) {
			      tableViewerColumn_2.getColumn().pack();
			      width = area.width - 2*((Composite)event.getSource()).getBorderWidth();
			    }
			    tableViewerColumn_2.getColumn().setWidth(width);
			}
		});
		
		ouViewer.setContentProvider(new ArrayContentProvider() {
			
			@Override
			public Object[] getElements(Object element) {
				List<Filter> filterList = ApplicationContext.getInstance().getMemberFilters();
				Collections.sort(filterList, new Comparator<Filter>() {

					@Override
					public int compare(Filter o1, Filter o2) {
						return o1.getText().compareTo(o2.getText());
					}});
				
				return filterList.toArray();
			}
		});
		
		ouViewer.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {	
				Filter m = (Filter) cell.getElement();
				cell.setImage(m.getImage());
				cell.setText(m.getText());
	    	}
		});
		ouViewer.setInput(ApplicationContext.getInstance().getMemberFilters());
	
		// The menu is emptied and rebuilt on each opening by running four command handlers in
		// turn. The upper table's menu sets each handler's static operation field to
		// MEMBER_FILTER.
		MenuManager m1 = new MenuManager(texts[32]);
		m1.setRemoveAllWhenShown(true);
		m1.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// The static operation field must be set before executeHandler, because the
				// handler runs synchronously within that call.
				ToggleFilterHandler.operation = ToggleFilterHandler.MEMBER_FILTER;
				ParameterizedCommand command = commandService.createCommand(texts[7], null);
				handlerService.executeHandler(command);
				// A disabled "-" action is added between the handler calls.
				Action dummyAction1 = new Action("-", IAction.AS_DROP_DOWN_MENU) {}; 	
				dummyAction1.setEnabled(false);
				manager.add(dummyAction1);
				
				RenameFilterHandler.operation = RenameFilterHandler.MEMBER_FILTER;
				command = commandService.createCommand(texts[33], null);
				handlerService.executeHandler(command);
				Action dummyAction2 = new Action("-", IAction.AS_DROP_DOWN_MENU) {}; 	
				dummyAction2.setEnabled(false);
				manager.add(dummyAction2);
				
				DeleteFilterHandler.operation = DeleteFilterHandler.MEMBER_FILTER;
				command = commandService.createCommand(texts[29], null);
				handlerService.executeHandler(command);
				Action dummyAction3 = new Action("-", IAction.AS_DROP_DOWN_MENU) {}; 	
				dummyAction3.setEnabled(false);
				manager.add(dummyAction3);
				
				FilterRightHandler.operation = FilterRightHandler.MEMBER_FILTER;
				command = commandService.createCommand(texts[11], null);
				handlerService.executeHandler(command);
			}
		});
		// Only the upper table gets this menu; the lower table gets the one built below.
		Menu pmenu = m1.createContextMenu(memberViewer.getTable());
		memberViewer.getTable().setMenu(pmenu);
	
		// Same sequence as the upper menu, except that each handler's operation is set to
		// LDAP_FILTER.
		MenuManager m2 = new MenuManager(texts[51]);
		m2.setRemoveAllWhenShown(true);
		m2.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				ToggleFilterHandler.operation = ToggleFilterHandler.LDAP_FILTER;
				ParameterizedCommand command = commandService.createCommand(texts[7], null);
				handlerService.executeHandler(command);
				Action dummyAction1 = new Action("-", IAction.AS_DROP_DOWN_MENU) {}; 	
				dummyAction1.setEnabled(false);
				manager.add(dummyAction1);
				
				RenameFilterHandler.operation = RenameFilterHandler.LDAP_FILTER;
				command = commandService.createCommand(texts[33], null);
				handlerService.executeHandler(command);
				Action dummyAction2 = new Action("-", IAction.AS_DROP_DOWN_MENU) {}; 	
				dummyAction2.setEnabled(false);
				manager.add(dummyAction2);
				
				DeleteFilterHandler.operation = DeleteFilterHandler.LDAP_FILTER;
				command = commandService.createCommand(texts[29], null);
				handlerService.executeHandler(command);
				Action dummyAction3 = new Action("-", IAction.AS_DROP_DOWN_MENU) {}; 	
				dummyAction3.setEnabled(false);
				manager.add(dummyAction3);
				
				FilterRightHandler.operation = FilterRightHandler.LDAP_FILTER;
				command = commandService.createCommand(texts[11], null);
				handlerService.executeHandler(command);
						
			}
		});
		Menu rmenu = m2.createContextMenu(ouViewer.getTable());
		ouViewer.getTable().setMenu(rmenu);
		
	}
 
	/**
	 * Maps the combo's current text to a set by exact name match. The matching set is reloaded
	 * from the database before it is returned, so callers see stored filters, not edited ones.
	 */
	public FilterSet getSelectedSet() {
		String selectedName = filterCombo.getItem(filterCombo.getSelectionIndex());
		for(FilterSet set : filterSets) {
			if(set.getName().equals(selectedName)) {
				try {
					set.load();
				} catch (DBException e) {
					log.error(texts[2] + set.getName(), e);
					UserDialogs.showMessage(SWT.ICON_ERROR, texts[3], texts[0] + set.getName() + texts[1] + e.getMessage());
				}
				return set;
			}
		}
		
		// Returned for the placeholder or any name not in filterSets; selectFilterSet then does
		// nothing and returns false.
		return null;
	}
	
	/**
	 * Empties the shared member-filter list and turns all six filter-state flags back on.
	 * refreshControls then syncs the tables and checkboxes and clears the dirty flag.
	 */
	public void resetFilters() {
		ApplicationContext.getInstance().getMemberFilters().clear();
		
		ApplicationContext.getInstance().filterState(true).setGroupMembership(true);
		ApplicationContext.getInstance().filterState(true).setUsers(true);
		ApplicationContext.getInstance().filterState(true).setGroups(true);
		ApplicationContext.getInstance().filterState(true).setBuiltin(true);
		ApplicationContext.getInstance().filterState(true).setAdGroupsUsers(true);
		ApplicationContext.getInstance().filterState(true).setDisabledUsers(true);
		
		refreshControls();
		// Refers to the field, the saved-set delete button, because the lists now match no saved
		// set.
		deleteButton.setEnabled(false);
	}
	
	/**
	 * Loads the set and applies its filters. It returns false for a null set, on a load error, or
	 * when the user keeps unsaved changes.
	 */
	public boolean selectFilterSet(FilterSet set ) {
		boolean ret = false;
		if(set != null) {
			try {
				set.load();
				ret = applyFilters(set.getFilters());
			} catch (DBException e1) {
				UserDialogs.showMessage(SWT.ICON_ERROR, texts[12], texts[11] + e1.getMessage());
			}
		}
		
		// refreshControls has already moved the combo to the placeholder, so on success the set's
		// entry is found again by case-insensitive name and selected.
		if(ret) {
			deleteButton.setEnabled(true);
			for(int i = 0; i < filterCombo.getItemCount(); i++) {
				if(filterCombo.getItem(i).equalsIgnoreCase(set.getName())) {
					filterCombo.select(i);
					this.selectedIndex = i;
					break;
				}
			}					
		}
		return ret;
	}
	
	/**
	 * When the part is dirty, the user is asked first. Declining puts the combo back on
	 * selectedIndex and returns false with nothing changed.
	 */
	public boolean applyFilters(List<Filter> filters) {

		if(dirtyable.isDirty()) {
			if(!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), texts[10], texts[9])) {
				filterCombo.select(selectedIndex);
				return false;
			}
		}
		

		// Clearing and refilling keeps the same list object that both viewers read, rather than
		// giving ApplicationContext a new list.
		ApplicationContext.getInstance().getMemberFilters().clear();
		ApplicationContext.getInstance().getMemberFilters().addAll(filters);
		refreshControls();
		return true;
	}
	
	/**
	 * Refreshes both tables and copies the six flags from the shared filter state into the
	 * checkboxes. It then selects the placeholder and clears the dirty flag, so callers that want
	 * a set shown must select it again.
	 */
	private void refreshControls() {
		memberViewer.refresh();
		ouViewer.refresh();
		groupMembershipButton.setSelection(ApplicationContext.getInstance().filterState(true).isGroupMembership());

		usersButton.setSelection(ApplicationContext.getInstance().filterState(true).isUsers());
		groupsButton.setSelection(ApplicationContext.getInstance().filterState(true).isGroups());
		builtinButton.setSelection(ApplicationContext.getInstance().filterState(true).isBuiltin());
		adGroupsUsersButton.setSelection(ApplicationContext.getInstance().filterState(true).isAdGroupsUsers());
		disabledUsersButton.setSelection(ApplicationContext.getInstance().filterState(true).isDisabledUsers());
		filterCombo.select(0);
		dirtyable.setDirty(false);
	}
	
	/**
	 * Called by the save button and by the workbench on save. It asks which set to write to, and
	 * the current list then replaces that set's filters.
	 */
	@Persist
	final void saveFilterSet() {
		try {
			int index = -1;
			FilterSet selectedSet = null;
			// Unless the combo shows this particular text, the dialog preselects the current set
			// by its index in filterSets; otherwise it is opened with -1.
			if(!filterCombo.getText().equals(texts[16])) {
				selectedSet = getSelectedSet();
				index = filterSets.indexOf(selectedSet);
			}

			FilterSetSelectionDialog dlg = new FilterSetSelectionDialog(Display.getCurrent().getActiveShell(), filterSets,index, texts[17]);
			int ret = dlg.open();
			FilterSet set;
			// OK overwrites an existing set: its stored filters are deleted by key and its
			// in-memory list is emptied before being refilled.
			if(ret == Dialog.OK) {		
				set = dlg.getResult();
				Filter.deleteByKey(texts[14], set.getKey());
				set.setFilters(new ArrayList<Filter>());
			} else if(ret == 3) {
				// return code 3: the set is stored as a new filter set
				set = dlg.getResult();
				set.setType(FilterSet.FilterSetType.MEMBER);
				set.setFilters(new ArrayList<Filter>());
				set.save();	
				filterSets.add(set);
				filterCombo.add(set.getName());
			}  else {
				return;
			}
			
			// Each current filter is unlinked from any previous set id, given the chosen set's key
			// and saved. Its previous key, such as a member's full name, is replaced.
			for(Filter f : ApplicationContext.getInstance().getMemberFilters()) {
				f.setFilterSetId(null);
				f.setKey(set.getKey());
				f.save();
				set.getFilters().add(f);
			}
			// Worked example: with three sets already listed, a new set gets list index 3 and is
			// selected at combo index 4, after the placeholder.
			int ix = filterSets.indexOf(set);
			filterCombo.select(ix+1);
			deleteButton.setEnabled(true);
			dirtyable.setDirty(false);
		} catch (DBException e) {
			MessageDialog.openError(null, texts[13], texts[15] + e.getMessage());
		}
	}
	
	/**
	 * Adds one member as a MEMBER_ID filter unless the list already holds a filter whose value is
	 * the member's id as text.
	 */
	public void addMemberFilter(Member member, boolean enabled) {
		List<Filter> filters = ApplicationContext.getInstance().getMemberFilters();
		// A duplicate shows a message and returns without adding anything or marking the part
		// dirty.
		for(Filter f : filters) {
			if(f.getValue().equals(String.valueOf(member.getId()))) {
				UserDialogs.showMessage(SWT.ICON_QUESTION, texts[4], texts[5] + member.getDescription(false));
				return;
			}				
		}
	
		// The value is the member id as text and the display text is the member's label. The key
		// is set to the full name on the next line.
		Filter f = new Filter(Filter.FilterType.MEMBER_ID, enabled, String.valueOf(member.getId()), member.getLabel(true, false));
		f.setKey(member.getFullName());
		filters.add(f);	
		// Only the upper table is refreshed here; the lower one refreshes on its next update.
		memberViewer.refresh();
		dirtyable.setDirty(true);
	}

	/**
	 * Called when the part gets focus. It focuses the upper table and, if ApplicationContext has a
	 * pending request, handles it once.
	 */
	@Focus
	public void takeFocus() {
		memberViewer.getTable().setFocus();
		if(ApplicationContext.getInstance().isPending()) {
			// The pending flag is cleared before the command runs and the dialog opens, so
			// focusing the part again does not repeat them.
			ApplicationContext.getInstance().setPending(false);
			ParameterizedCommand command = commandService.createCommand(texts[7], null);
			handlerService.executeHandler(command);
			ConfirmDialog dlg = new ConfirmDialog(null, texts[6], texts[8], ImageKey.RUN_48X48, false, ActionId.APPLY_FILTER_BUTTON);
			dlg.open();
		}
	}

	public static boolean pending;
	/**
	 * Holds every user-visible string and command id used here, looked up by index; index order
	 * must stay as listed.
	 */
	private static final String[] texts;
    static {
    	// Each entry is decoded once, when the class is initialized.
    	texts = new String[]{
			decodeText(decodeChars("")), //0
    		decodeText(decodeChars("")), //1
    		decodeText(decodeChars("")), //2
    		decodeText(decodeChars("")), //3
    		decodeText(decodeChars("")), //4
    		decodeText(decodeChars("")), //5
    		decodeText(decodeChars("")), //6
    		decodeText(decodeChars("")), //7
    		decodeText(decodeChars("")), //8
    		decodeText(decodeChars("")), //9
    		decodeText(decodeChars("")), //10
    		decodeText(decodeChars("")), //11
    		decodeText(decodeChars("")), //12
    		decodeText(decodeChars("")), //13
    		decodeText(decodeChars("")), //14
    		decodeText(decodeChars("")), //15
    		decodeText(decodeChars("")), //16
    		decodeText(decodeChars("")), //17
    		decodeText(decodeChars("")), //18
    		decodeText(decodeChars("")), //19
    		decodeText(decodeChars("")), //20
    		decodeText(decodeChars("")), //21
    		decodeText(decodeChars("")), //22
    		decodeText(decodeChars("")), //23
    		decodeText(decodeChars("")), //24
    		decodeText(decodeChars("")), //25
    		decodeText(decodeChars("")), //26
    		decodeText(decodeChars("")), //27
    		decodeText(decodeChars("")), //28
    		decodeText(decodeChars("")), //29
    		decodeText(decodeChars("")), //30
    		decodeText(decodeChars("")), //31
    		decodeText(decodeChars("")), //32
    		decodeText(decodeChars("")), //33
    		decodeText(decodeChars("")), //34
    		decodeText(decodeChars("")), //35
    		decodeText(decodeChars("")), //36
    		decodeText(decodeChars("")), //37
    		decodeText(decodeChars("")), //38
    		decodeText(decodeChars("")), //39
    		decodeText(decodeChars("")), //40
    		decodeText(decodeChars("")), //41
    		decodeText(decodeChars("")), //42
    		decodeText(decodeChars("")), //43
    		decodeText(decodeChars("")), //44
    		decodeText(decodeChars("")), //45
    		decodeText(decodeChars("")), //46
    		decodeText(decodeChars("")), //47
    		decodeText(decodeChars("")), //48
    		decodeText(decodeChars("")), //49
    		decodeText(decodeChars("")), //50
    		decodeText(decodeChars("")), //51
    		decodeText(decodeChars("")), //52
    		decodeText(decodeChars("")), //53
    		decodeText(decodeChars("")), //54
    		decodeText(decodeChars("")), //55
    		decodeText(decodeChars("")), //56
    		decodeText(decodeChars("")), //57
    	};
    }
	
    /**
     * Turns the text into a char array. A one-character text also has its only character XORed
     * with 125 before decodeText applies its own mask.
     */
    private static char[] decodeChars(String text) {
    	char[] chars = text.toCharArray();
    	if(chars.length == 1) {
    		chars[0] ^= 125;
    	}
    	return chars;
	}
	
    // XOR every character with a repeating five-value key
    private static String decodeText(char[] chars) {
    	char mask;
		// Each character is changed in place in the passed array, using the mask for its position
		// modulo 5.
		for(int i = 0; i < chars.length; i++) {
			switch(i%5) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 13;
					break;
				default:
					mask = 125;
					break;
			}
			chars[i] ^= mask;
		}	
    	// The result is interned, so equal decoded strings share one instance.
    	return new String(chars).intern();
	}
}
