/*
 * Builds an Eclipse e4 part for editing the member filters held in the shared FilterStore
 * singleton, and for loading or saving them as named FilterSet records of MEMBER type.
 * createControls builds the widgets: a combo of saved sets, six visibility check boxes, and two
 * tables. Both tables take the store's one filter list as input, but each shows only one filter
 * type. Search dialogs, buttons and context-menu actions add, remove or flip filters in that list,
 * and each such edit marks the part dirty through the injected MDirtyable. applyFilters and
 * refreshControls copy a set into the store and resync the widgets, while saveFilters writes the
 * store's filters under a set picked in a dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.google.common.collect.Lists;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.FilterSetSelectionDialog;
import com.prilevan.permissionanalyzer.application.HelpContext;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.SearchCriteria;
import com.prilevan.permissionanalyzer.application.SearchDialog;
import com.prilevan.permissionanalyzer.application.SearchResult;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.ObjectTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterMemberPart {

	/**
	 * Set by every edit and by the check boxes. Cleared by refreshControls, by saveFilters, and
	 * when the last saved set is deleted. While it is set, picking a combo entry loads nothing,
	 * and applyFilters asks before it overwrites the store.
	 */
	@Inject MDirtyable dirty;
	
	/**
	 * Used only in setFocus4, where it builds a command from an id in the strings table and hands
	 * it to handlerService for execution.
	 */
	@Inject
	private ECommandService commandService;

	@Inject
	private EHandlerService handlerService;
	
	/**
	 * Lists the store's MEMBER_ID filters. The Remove, Positive and Negative context actions all
	 * read this viewer's selection.
	 */
	TableViewer primaryTable;
	/**
	 * Lists the store's ORG_NAME filters, drawn from the same list object as primaryTable.
	 */
	TableViewer secondaryTable;
	
	/**
	 * The six check boxes mirror the show flags in FilterStore.getSettings(true). refreshControls
	 * reads the flags back into the boxes.
	 */
	Button usersButton;
	Button groupsButton;
	Button builtinButton;
	Button adGroupsButton;
	Button membershipButton;
	Button disabledUsersButton;

	
	/**
	 * Item 0 is a fixed entry added before any saved set, and items 1..n follow filterSets in list
	 * order. So combo index = list index + 1, which saveFilters (select(filterId + 1)) and the
	 * delete handler (select(1) picks the first saved set) rely on.
	 */
	Combo filterCombo;
	
	/**
	 * Saved MEMBER-type sets read at startup. They are kept in step with the combo items and are
	 * found by name, not by index.
	 */
	List<FilterSet> filterSets = new ArrayList<>();
	
	/**
	 * Combo index to restore when the user declines to drop unsaved edits in applyFilters. Only
	 * selectFilterSet updates it, so until then it is 0, the fixed entry.
	 */
	int lastSelectionIndex;
	
	/**
	 * Enabled after selectFilterSet succeeds or after a save. Disabled again after a delete and in
	 * resetFilters.
	 */
	Button deleteButton;
	
	public static final String PART_ID = decode(prepare(""));

	static final Logger log = LoggerFactory.getLogger(FilterMemberPart.class.getName());
	
	/**
	 * Runs once, after injection, and builds the whole part top to bottom. Handlers created early
	 * refer to primaryTable and secondaryTable, which are assigned further down; this works
	 * because those handlers run only on user events after construction has finished.
	 */
	@PostConstruct
	public void createControls(Composite parent) {

		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.VERTICAL | SWT.HORIZONTAL);
		// The 350x500 minimum makes the scroll bars appear once the part is smaller than that. The
		// two expand flags stretch the content when the part is larger.
		scrolledComposite.setMinSize(350, 500);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);	
		scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

   Composite mainComposite = new Composite(scrolledComposite,
	    SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The scrolled composite sizes and scrolls only the control set as its content, so
		// mainComposite must be registered here.
		scrolledComposite.setContent(mainComposite);
		
		CLabel headerCLabel  = new CLabel(mainComposite, SWT.NONE);
		headerCLabel.setImage(ImageCache.getInstance().getImage(ImageKey.USER_FILTER_HEADER_40X32));
		headerCLabel.setText(strings[38]);
		headerCLabel.setData(strings[24], strings[8]);
		GridData gd_headerCLabel = new GridData();
		gd_headerCLabel.verticalAlignment = SWT.CENTER;
		headerCLabel.setLayoutData(gd_headerCLabel);
		
		
		CLabel filterLabel = new CLabel(mainComposite, SWT.NONE);
		filterLabel.setText(strings[32]);
		filterLabel.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
		
		Composite filterComposite = new Composite(mainComposite, SWT.NONE );
		filterComposite.setLayout(new GridLayout(3, false));
		GridData gd_filterComposite = new GridData(GridData.FILL_HORIZONTAL);
		filterComposite.setLayoutData(gd_filterComposite);
		
		filterCombo = new Combo(filterComposite, SWT.READ_ONLY);
		GridData gd_filterCombo= new GridData(GridData.FILL_HORIZONTAL);
		filterCombo.setLayoutData(gd_filterCombo);
		// The fixed first entry is selected, so index 0 means "no saved set" throughout this
		// class.
		filterCombo.add(strings[21]);
		filterCombo.select(0);
		filterCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Loads a set only when there are no unsaved edits and a real set (index above 0)
				// was picked. With edits pending, the combo text changes but the store keeps its
				// current filters.
				if (!dirty.isDirty() && filterCombo.getSelectionIndex() > 0) {
					applyFilters(getSelectedFilterSet().getFilters());			
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing			
			}
			
		});
		
		try {
			// The MEMBER ordinal is bound as the parameter of the condition string. The order of
			// the returned list fixes the combo order. If findWhere throws, filterSets stays the
			// initial empty list, and the combo holds only the fixed entry.
			filterSets = FilterSet.findWhere(strings[22], FilterSet.FilterSetType.MEMBER.ordinal());
			for (FilterSet filterSet : filterSets) {
				filterCombo.add(filterSet.getName());				
			}
		} catch (DBException e) {
			MessageDialogs.showMessage(SWT.ICON_ERROR, strings[28], strings[14] + e.getMessage());
		}
		
		Button saveButton = new Button(filterComposite, SWT.PUSH);
		saveButton.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
		saveButton.setToolTipText(strings[27]);
		saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				saveFilters();
			}
		});
		
		deleteButton = new Button(filterComposite, SWT.PUSH);
		deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteButton.setToolTipText(strings[18]);
		deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected item's text is the key used to find the matching FilterSet in
				// filterSets.
				int deleteIndex = filterCombo.getSelectionIndex();
				String selectedText = filterCombo.getItem(deleteIndex);
				//Remove all Filters from DB
				int removeId = 0;
				// The first set whose name equals the combo text wins. Its Filter rows are deleted
				// by a condition bound to the set's id. A DB error is reported, but the set is
				// still dropped from the list and the combo below.
				for (FilterSet filterSet : filterSets) {
				if (filterSet.getName().equals(selectedText)) {
					try {
						Filter.deleteWhere(strings[51], filterSet.getId());
					} catch (DBException e1) {
						MessageDialogs.showMessage(SWT.ICON_ERROR, strings[15],  strings[16] + selectedText + strings[17] + e1.getMessage());
					}
					removeId =	filterSets.indexOf(filterSet);
					break;
				}
				}
				// Removing at removeId here and at deleteIndex in the combo keeps the list-index +
				// 1 alignment between the two.
				filterSets.remove(removeId);
				
				filterCombo.remove(deleteIndex); 
				deleteButton.setEnabled(false);
				
				// A count of 1 means only the fixed entry is left: the dirty flag is cleared and
				// the store's filters stay as they are. Otherwise the first saved set is selected
				// and applied, which may prompt if edits are pending.
				if (filterCombo.getItemCount() == 1) {
					dirty.setDirty(false);
				} else {
				filterCombo.select(1);
				
				FilterSet selFilterSet = getSelectedFilterSet();
				applyFilters(selFilterSet.getFilters());
				}
			}
		});
		
		// Used only to create the body composite of the collapsible section below.
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		// A title bar with a twistie that starts expanded. setClient further down makes
		// checkComposite the part that collapses.
		Section section = new Section(mainComposite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		section.setText(strings[34]);
		GridData gd_section = new GridData(GridData.FILL_HORIZONTAL);
		gd_section.verticalIndent = 10;
		section.setLayoutData(gd_section);
		
		Composite checkComposite = toolkit.createComposite(section, SWT.WRAP);
		GridLayout gl_checkComposite = new GridLayout(2, false);
		gl_checkComposite.horizontalSpacing = 20;
		checkComposite.setLayout(gl_checkComposite);
		checkComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel removeCLabel  = new CLabel(checkComposite, SWT.NONE);
		removeCLabel.setText(strings[42]);
		
		GridData gd_removeCLabel = new GridData();
		gd_removeCLabel.horizontalSpan = 2;
		removeCLabel.setLayoutData(gd_removeCLabel);

		// Each check-box listener follows the same pattern. When the box is checked, it sets the
		// matching show flag to true in the store settings; checked or not, it marks the part
		// dirty.
		usersButton = new Button(checkComposite,SWT.CHECK);
		usersButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_16X16));
		usersButton.setText(strings[15]);
		usersButton.setToolTipText(strings[23]);
		usersButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (usersButton.getSelection()) {
					FilterStore.getInstance().getSettings(true).setShowUsers(true);
				} 

				if (!dirty.isDirty()) {
					dirty.setDirty(true);
				}
				
				}
		
		});
		// In SWT, a programmatic setSelection fires no selection event. So the initial tick does
		// not mark the part dirty, and the store flag is set directly on the next line.
		usersButton.setSelection(true);
		FilterStore.getInstance().getSettings(true).setShowUsers(true);
		
		groupsButton = new Button(checkComposite, SWT.CHECK);
		groupsButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupsButton.setText(strings[33]);
		groupsButton.setToolTipText(strings[3]);
		groupsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (groupsButton.getSelection()) {
					FilterStore.getInstance().getSettings(true).setShowGroups(true);
				} 

				if (!dirty.isDirty()) {
				dirty.setDirty(true);
				}
			
			}
			
		
		});
		groupsButton.setSelection(true);
		FilterStore.getInstance().getSettings(true).setShowGroups(true);
		
		builtinButton = new Button(checkComposite, SWT.CHECK);
		builtinButton.setImage(ImageCache.getInstance().getImage(ImageKey.BUILTIN_20X20));
		builtinButton.setText(strings[6]);
		builtinButton.setToolTipText(strings[35]);
		builtinButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (builtinButton.getSelection()) {
					FilterStore.getInstance().getSettings(true).setShowBuiltin(true);
				} 

				if (!dirty.isDirty()) {
					dirty.setDirty(true);
					}
				}
		
		});
		builtinButton.setSelection(true);
		FilterStore.getInstance().getSettings(true).setShowBuiltin(true);
		
		adGroupsButton = new Button(checkComposite, SWT.CHECK);
		adGroupsButton.setImage(ImageCache.getInstance().getImage(ImageKey.AD_GROUPS_USERS_16X16));
		adGroupsButton.setText(strings[37]);
		adGroupsButton.setToolTipText(strings[10]);
		adGroupsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (adGroupsButton.getSelection()) {
					FilterStore.getInstance().getSettings(true).setShowAdGroups(true);
				} 
				if (!dirty.isDirty()) {
					dirty.setDirty(true);
					}
			}
		
		});
		adGroupsButton.setSelection(true);
		FilterStore.getInstance().getSettings(true).setShowAdGroups(true);
		
		membershipButton = new Button(checkComposite, SWT.CHECK);
		membershipButton.setText(strings[39]);
		membershipButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_MEMBERSHIP_20X20));
		membershipButton.setToolTipText(strings[19]);
		membershipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (membershipButton.getSelection()) {
					FilterStore.getInstance().getSettings(true).setShowMemberships(true);
				} 


					if (!dirty.isDirty()) {
						dirty.setDirty(true);
				}
				
			}
		});
		membershipButton.setSelection(true);
		FilterStore.getInstance().getSettings(true).setShowMemberships(true);
		
		disabledUsersButton = new Button(checkComposite, SWT.CHECK);
		disabledUsersButton.setText(strings[16]);
		disabledUsersButton.setImage(ImageCache.getInstance().getImage(ImageKey.DISABLED_USER_20X20));
		disabledUsersButton.setToolTipText(strings[40]);
		disabledUsersButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (disabledUsersButton.getSelection()) {
					FilterStore.getInstance().getSettings(true).setShowDisabledUsers(true);
				} 
				if (!dirty.isDirty()) {
					dirty.setDirty(true);
				}
			}
		
		});
		disabledUsersButton.setSelection(true);
		FilterStore.getInstance().getSettings(true).setShowDisabledUsers(true);
		
		section.setClient(checkComposite);
		
		Composite userButtons = new Composite(mainComposite, SWT.NONE);
		userButtons.setLayout(new GridLayout(5, false));
		GridData gd_userButtons = new GridData(GridData.FILL_HORIZONTAL);
		userButtons.setLayoutData(gd_userButtons);
		
		CLabel userLabel = new CLabel(userButtons, SWT.NONE);
		userLabel.setText(strings[41]);
		userLabel.setData(strings[26], strings[17]);
		userLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
		
		Button addUserButton = new Button(userButtons, SWT.PUSH);
		addUserButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		addUserButton.setToolTipText(strings[7]);
		addUserButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addUserButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Limits the search to USER objects, and passes -1 as the selection limit.
				List<String> sTypes = new ArrayList<String>();
			    sTypes.add(ObjectTypes.USER.name());
			    
			    SearchDialog searchDialog = new SearchDialog(null);
				  searchDialog.setSelectionLimit(-1);
				  searchDialog.setObjectTypes(sTypes);
				  searchDialog.open(); 
				 
				  for (SearchResult result : searchDialog.getResults()) {
					  
					 // The event source is this push button. SWT's getSelection returns false for
					 // push buttons, so members found here are added with filterEffect false,
					 // while the preset searches add them with true.
					 addMemberFilter(result.getValue(), ((Button) e.getSource()).getSelection());
				  }
			}
		});
		
		//Start Search additional Button
		Button additionalsearchButton = new Button(userButtons, SWT.PUSH);	
		additionalsearchButton.setText(strings[29]);
		additionalsearchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		MenuManager addUserMenuManager = new MenuManager(strings[9]);
		// Clears the menu before every showing, so menuAboutToShow rebuilds it from scratch.
		// Without this, entries would pile up on each opening.
		addUserMenuManager.setRemoveAllWhenShown(true);
		addUserMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				
				// Each entry opens a SearchDialog preset with one criterion. The login-regex entry
				// passes "MSOL_" as its argument, and the last-logon entry passes "30".
				manager.add(new  OpenUserSearchHandler(strings[3], strings[54], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.LOGIN_REGEX ,"MSOL_")));
				
				manager.add(new  OpenUserSearchHandler(strings[31], strings[57], mainComposite.getShell(),   SearchCriteria.of(SearchCriteria.CriterionType.SHAREPOINT_USER_NOT_LOGGED_IN)));
				
				manager.add(new  OpenUserSearchHandler(strings[46], strings[42], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.NO_EMAIL)));
				manager.add(new  OpenUserSearchHandler(strings[33], strings[40], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.NO_MANAGER)));
				manager.add(new  OpenUserSearchHandler(strings[37], strings[39], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.NO_PW_EXPIRY)));
				
				manager.add(new  OpenUserSearchHandler(strings[29], strings[55], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.NO_CONTACT_INFO)));
				manager.add(new  OpenUserSearchHandler(strings[35], strings[41], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.SHAREPOINT_USER_ORPHANED)));
				manager.add(new  OpenUserSearchHandler(strings[43], strings[38], mainComposite.getShell(),  SearchCriteria.of(SearchCriteria.CriterionType.LAST_LOGON_OVER_DAYS, "30")));
			}
		});
		Menu contextMenu= 	addUserMenuManager.createContextMenu(additionalsearchButton);
		additionalsearchButton.setMenu(contextMenu);
		additionalsearchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				 // A normal click also pops up the context menu, so the button works as a dropdown
				 // of preset searches.
				 additionalsearchButton.getMenu().setVisible(true);
			}
		});
		//End Search additional Button
		
		
		
		Button deleteUserButton = new Button(userButtons, SWT.PUSH);
		deleteUserButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteUserButton.setToolTipText(strings[36]);
		deleteUserButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteUserButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the selected filters and removes each one from the shared store list. The
				// refresh then makes the content provider re-filter that list. The dirty flag is
				// set even when nothing was selected.
				IStructuredSelection selection = (IStructuredSelection) primaryTable.getSelection();
				if (selection != null) {
		            List<Filter> toBeDeleted = Lists.newArrayList();
		            @SuppressWarnings("unchecked")
					Iterator<Filter> it = selection.iterator();
		            while (it.hasNext()) {
						toBeDeleted.add(it.next());
		              }
		            for (Filter f : toBeDeleted) {
		            	FilterStore.getInstance().getFilters().remove(f);
		            }
		            primaryTable.refresh();
		            dirty.setDirty(true);
		         }
				
			}
		});
		
		primaryTable = new TableViewer(mainComposite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);	
		GridData gd_primaryTable = new GridData(GridData.FILL_BOTH);
		primaryTable.getTable().setLayoutData(gd_primaryTable);
	
		
		final TableViewerColumn userColumn = new TableViewerColumn(primaryTable, SWT.NONE);
		primaryTable.getTable().addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// Keeps the single column 10 pixels narrower than the table on every resize. For
				// example, a 300-pixel-wide table gets a 290-pixel column.
				userColumn.getColumn().setWidth(primaryTable.getTable().getSize().x-10);
				
			}

			@Override
			public void controlMoved(ControlEvent e) {
				// nothing
			}
		});
		primaryTable.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
				// nothing
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public Object[] getElements(Object inputElement) {
			// The input is the store's live list, and it is filtered again on every refresh. That
			// is why list edits followed by refresh() show up here; only MEMBER_ID filters pass.
			List<Filter> filters = (List<Filter>) inputElement;
				List<Filter> filtered = filters.stream()
				.filter(f->f.getFilterType().equals(Filter.FilterType.MEMBER_ID))
				.collect(Collectors.toList());
				
				return filtered.toArray();
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// nothing	
			}
		});
		primaryTable.setLabelProvider(new ColumnLabelProvider() {
			@Override
		    public Image getImage(Object element){
		    	Filter f = (Filter) element;
		    	// Filter effect true shows the OUT_IN icon, false shows the OUT_OUT icon.
		    	if (f.getFilterEffect()) {
		    		return ImageCache.getInstance().getImage(ImageKey.FILTER_MEMBER_OUT_IN_16X16);
		    	} return ImageCache.getInstance().getImage(ImageKey.FILTER_MEMBER_OUT_OUT_16X16);
		    
		    }
		    
			@Override
			public String getText(Object element) {
				Filter f = (Filter) element;
				return f.getFilterText();
			}
		});
		
		// Both tables are given the same list object. Replacing the store's contents in place
		// keeps both views current, with no need to call setInput again.
		primaryTable.setInput(FilterStore.getInstance().getFilters());

		Composite orgUnitComposite = new Composite(mainComposite, SWT.NONE);
		orgUnitComposite.setLayout(new GridLayout(5, false));
		GridData gd_orgUnitComposite = new GridData(GridData.FILL_HORIZONTAL);
		orgUnitComposite.setLayoutData(gd_orgUnitComposite);
		
		CLabel orgUnitLabel = new CLabel(orgUnitComposite, SWT.NONE);
		orgUnitLabel.setText(strings[12]);
		orgUnitLabel.setData(strings[4], strings[5]);
		orgUnitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
		
		Button addOrgUnitButton = new Button(orgUnitComposite, SWT.PUSH);
		addOrgUnitButton.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
		addOrgUnitButton.setToolTipText(strings[13]);
		addOrgUnitButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addOrgUnitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
			}
		});
		
		Button addGroupButton = new Button(orgUnitComposite, SWT.PUSH);
		addGroupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_16X16));
		addGroupButton.setToolTipText(strings[20]);
		addGroupButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addGroupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
			}
		});
		
		Button addRegexButton = new Button(orgUnitComposite, SWT.PUSH);
		addRegexButton.setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		addRegexButton.setToolTipText(strings[11]);
		addRegexButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addRegexButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		Button deleteOrgsButton = new Button(orgUnitComposite, SWT.PUSH);
		deleteOrgsButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		deleteOrgsButton.setToolTipText(strings[25]);
		deleteOrgsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		deleteOrgsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same removal as the member delete button, but based on the selection of the
				// organization table.
				IStructuredSelection selection = (IStructuredSelection) secondaryTable.getSelection();
				if (selection != null) {
		            List<Filter> toBeDeleted = Lists.newArrayList();
		            @SuppressWarnings("unchecked")
					Iterator<Filter> it = selection.iterator();
		            while (it.hasNext()) {
						toBeDeleted.add(it.next());
		              }
		            for (Filter f : toBeDeleted) {
		            	FilterStore.getInstance().getFilters().remove(f);
		            }
		            secondaryTable.refresh();
		            dirty.setDirty(true);
		         }
				
			}
		});
		
		secondaryTable = new TableViewer(mainComposite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);	
		GridData gd_secondaryTable = new GridData(GridData.FILL_BOTH);
		secondaryTable.getTable().setLayoutData(gd_secondaryTable);
	
		
		final TableViewerColumn oUColumn = new TableViewerColumn(secondaryTable, SWT.NONE);
		secondaryTable.getTable().addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				oUColumn.getColumn().setWidth(secondaryTable.getTable().getSize().x-10);
				
			}

			@Override
			public void controlMoved(ControlEvent e) {
				// nothing
			}
		});
		secondaryTable.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
				// nothing
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public Object[] getElements(Object inputElement) {
			// Only ORG_NAME filters are shown in this table.
			List<Filter> filters = (List<Filter>) inputElement;
				List<Filter> filtered = filters.stream()
				.filter(f->f.getFilterType().equals(Filter.FilterType.ORG_NAME))
				.collect(Collectors.toList());
				
				return filtered.toArray();
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// nothing	
			}
		});
		secondaryTable.setLabelProvider(new ColumnLabelProvider() {
			@Override
		    public Image getImage(Object element){
		    	Filter f = (Filter) element;
		    	if (f.getFilterEffect()) {
		    		return ImageCache.getInstance().getImage(ImageKey.FILTER_MEMBER_OUT_IN_16X16);
		    	} return ImageCache.getInstance().getImage(ImageKey.FILTER_MEMBER_OUT_OUT_16X16);
		    
		    }
		    
			@Override
			public String getText(Object element) {
				Filter f = (Filter) element;
				return f.getFilterText();
			}
		});
		
		secondaryTable.setInput(FilterStore.getInstance().getFilters());
		
		
		MenuManager filterMenuMgr = new MenuManager(strings[30]);
	    // The menu is rebuilt on each showing with fresh action instances: negative, positive, a
	    // separator, then remove.
	    filterMenuMgr.setRemoveAllWhenShown(true);

	    filterMenuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
			manager.add(new NegativeFilterAction());
		      manager.add(new PositiveFilterAction());
		      manager.add(new Separator());
		      manager.add(new RemoveFilterAction());
			}
		});
	    
	    Menu mainMenu = filterMenuMgr.createContextMenu(primaryTable.getTable());
	    primaryTable.getTable().setMenu(mainMenu); 
	    
	    MenuManager orgMenuMgr = new MenuManager(strings[31]);
	    orgMenuMgr.setRemoveAllWhenShown(true);

	    orgMenuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
			manager.add(new NegativeFilterAction());
		      manager.add(new PositiveFilterAction());
		      manager.add(new Separator());
		      manager.add(new RemoveFilterAction());
			}
		});
	    
	    Menu orgMainMenu = orgMenuMgr.createContextMenu(secondaryTable.getTable());
	    secondaryTable.getTable().setMenu(orgMainMenu); 
		
		// Counts part constructions made while DBObject.controlFlag is nonzero. initCount is
		// static, so one count is shared by all instances.
		if (DBObject.controlFlag != 0) {
			initCount++;
		}

	}

	/**
	 * Precondition: the combo has a selection, since getItem(-1) throws in SWT. The set is found
	 * by name, first match first. Its filters are reloaded from the DB on every call, and it is
	 * returned even if that load fails. null is returned when no set has the selected name, as
	 * with the fixed entry at index 0.
	 */
	public FilterSet getSelectedFilterSet() {
    	int idx = filterCombo.getSelectionIndex();
    	String selected = filterCombo.getItem(idx);
    	for (FilterSet filterSet : filterSets) {
			if (filterSet.getName().equals(selected)) {
				try {
					filterSet.loadFilters();
				} catch (DBException e) {
					log.error(strings[45] + filterSet.getName(), e);
					MessageDialogs.showMessage(SWT.ICON_ERROR, strings[48], strings[46] + filterSet.getName() + strings[47] +e.getMessage());
				}
				return filterSet;
			} 
		}
		return null;
	}

	/**
	 * Clears the store's filters and turns all six show flags on. refreshControls then ticks every
	 * box, selects the fixed combo entry and clears the dirty flag.
	 */
	public void resetFilters() {
		FilterStore.getInstance().getFilters().clear();
		FilterStore.getInstance().getSettings(true).setShowMemberships(true);
		FilterStore.getInstance().getSettings(true).setShowUsers(true);
		FilterStore.getInstance().getSettings(true).setShowGroups(true);
		FilterStore.getInstance().getSettings(true).setShowBuiltin(true);
		FilterStore.getInstance().getSettings(true).setShowAdGroups(true);
		FilterStore.getInstance().getSettings(true).setShowDisabledUsers(true);
		refreshControls();
		deleteButton.setEnabled(false);
	}
	
	/**
	 * Returns false for a null set, on a DB error, or when the user keeps unsaved edits. On
	 * success, refreshControls has already moved the combo to index 0, so the loop below moves it
	 * to the entry whose name matches ignoring case and records that index as lastSelectionIndex.
	 */
	public boolean selectFilterSet(FilterSet filterSet) {

		
		boolean ok = false;
		if (filterSet != null) {
			try {
				filterSet.loadFilters();
			
			ok = applyFilters(filterSet.getFilters());
			} catch (DBException e) {
				MessageDialogs.showMessage(SWT.ICON_ERROR, strings[43], strings[44] + e.getMessage());
			}
		}
		if (ok) {
			deleteButton.setEnabled(true);
			for (int i = 0; i < filterCombo.getItemCount(); i++) {
				if (filterCombo.getItem(i).equalsIgnoreCase(filterSet.getName())) {
					filterCombo.select(i);
					lastSelectionIndex = i;
					break;
				}
			}
		} 
		return ok;

	}
	
	/**
	 * If there are unsaved edits and the user answers no, the combo goes back to
	 * lastSelectionIndex and the store is left alone. Otherwise the store list is cleared and
	 * refilled in place, so the tables keep their input object. The argument must not be the
	 * store's own list, because clearing first would empty it too.
	 */
	public boolean applyFilters(List<Filter> filters) {
			
			if(dirty.isDirty()) {
			boolean apply = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), strings[54], strings[55]);
				if (!apply) {
					
					filterCombo.select(lastSelectionIndex);
					return false;
				}
			} 
			FilterStore.getInstance().getFilters().clear();
			FilterStore.getInstance().getFilters().addAll(filters);
			refreshControls();	
			
			return true;		
	
	}
	
	/**
	 * Selects combo index 0 and clears the dirty flag. So any caller that needs another selection,
	 * like selectFilterSet, must set it after this call.
	 */
	private void refreshControls() {

		primaryTable.refresh();
		secondaryTable.refresh();
		membershipButton.setSelection(FilterStore.getInstance().getSettings(true).isShowMemberships());
		usersButton.setSelection(FilterStore.getInstance().getSettings(true).isShowUsers());
		groupsButton.setSelection(FilterStore.getInstance().getSettings(true).isShowGroups());
		builtinButton.setSelection(FilterStore.getInstance().getSettings(true).isShowBuiltin());
		adGroupsButton.setSelection(FilterStore.getInstance().getSettings(true).isShowAdGroups());
		disabledUsersButton.setSelection(FilterStore.getInstance().getSettings(true).isShowDisabledUsers());
		filterCombo.select(0);
		dirty.setDirty(false);
		
	}

	/**
	 * A menu action that opens a SearchDialog preset with one criterion, limited to USER objects,
	 * on the given shell. Every result is added as a member filter with effect true.
	 * addMemberFilter skips duplicates.
	 */
	private class OpenUserSearchHandler extends Action {
		
		Shell shell;
		SearchCriteria searchCriteria;
		List<String> objectTypes;

		public OpenUserSearchHandler(String name, String toolTip,  Shell shell, SearchCriteria searchCriteria) {
		
			super(name);
			setToolTipText(toolTip);
			this.shell = shell;
			// Arrays.asList gives a fixed-size list holding one type name.
			this.objectTypes = (List<String>) Arrays.asList(ObjectTypes.USER.name());
			this.searchCriteria = searchCriteria;
		}
		

		@Override
	    public void run() {
			SearchDialog searchDialog = new SearchDialog(shell, searchCriteria);

			searchDialog.setObjectTypes(objectTypes);
			searchDialog.setSelectionLimit(-1);
			searchDialog.open();
			 
			for (SearchResult result : searchDialog.getResults()) {
				  
				 addMemberFilter(result.getValue(), true);
			  }
	    }
	}
	
	/**
	 * A member is a duplicate if any store filter, of any type, has a value equal to the member id
	 * as a string. For example, id 42 gives "42", and adding 42 a second time only shows a
	 * message. Otherwise a MEMBER_ID filter is appended, the member table refreshed, and the part
	 * marked dirty.
	 */
	public void addMemberFilter(Member member, boolean filterEffect) {
		 
			 @SuppressWarnings("unchecked")
			List<Filter> filters = FilterStore.getInstance().getFilters();
			 for (Filter filter : filters) {
					if (filter.getFilterValue().equals(String.valueOf(member.getId()))) {
							MessageDialogs.showMessage(SWT.ICON_QUESTION, strings[57], strings[56] + member.getName(false));
							return;
					}
			}
			 Filter filter = new Filter(Filter.FilterType.MEMBER_ID, filterEffect, String.valueOf(member.getId()), member.getDisplayName(true, false));
				filter.setParentId(member.getParentId());
				// The appended filter carries the id string as its value and the member's display
				// name as its shown text.
				filters.add(new Filter(Filter.FilterType.MEMBER_ID, filterEffect, String.valueOf(member.getId()), member.getDisplayName(true, false)));
				primaryTable.refresh();
				dirty.setDirty(true);
		}
	
	/**
	 * Removes each selected member filter from the store list by object equality, refreshes the
	 * member table, and marks the part dirty.
	 */
	private class RemoveFilterAction extends Action {
		 RemoveFilterAction() {
		      super();
		      setText(strings[36]);
		      setToolTipText(strings[36]);
		      setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
		      }
		@Override
	    public void run() {
			IStructuredSelection selection = (IStructuredSelection) primaryTable.getSelection();
			if (selection != null) {
				for (Object f : selection.toList()) {
					FilterStore.getInstance().getFilters().remove(f);
				}
				primaryTable.refresh();
				dirty.setDirty(true);
	         }
	    }
	}
	
	/**
	 * Sets each selected filter's effect to true on the object itself, which changes its icon
	 * after the refresh. A filter found at an index above 0 is removed and put back at the same
	 * index, so the list order stays the same.
	 */
	private class PositiveFilterAction extends Action {
		 PositiveFilterAction() {
		      super();
		      setText(strings[0]);
		      setToolTipText(strings[51]);
		      setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FILTER_MEMBER_OUT_IN_16X16));
		      }
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) primaryTable.getSelection();
			if (selection != null) {
	            Iterator<Filter> it = selection.iterator();
	            while (it.hasNext()) {
	            	Filter f =  it.next();
	            	f.setFilterEffect(true);
	            	int idx = FilterStore.getInstance().getFilters().indexOf(f);
	            	if (idx > 0) {
	            		FilterStore.getInstance().getFilters().remove(idx);
	            		FilterStore.getInstance().getFilters().add(idx, f);
	            	}
	            }
	         }
			primaryTable.refresh();
			dirty.setDirty(true);
		}
	}
	
	/**
	 * Same steps as PositiveFilterAction, but it sets the effect to false, so the OUT_OUT icon is
	 * shown after the refresh.
	 */
	private class NegativeFilterAction extends Action {
		 NegativeFilterAction() {
		      super();
		      setText(strings[3]);
		      setToolTipText(strings[2]);		   
		      setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FILTER_MEMBER_OUT_OUT_16X16));
		      }
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) primaryTable.getSelection();
			if (selection != null) {
	            Iterator<Filter> it = selection.iterator();
	            while (it.hasNext()) {
	            	Filter f =  it.next();
	            	f.setFilterEffect(false);
	            	int idx = FilterStore.getInstance().getFilters().indexOf(f);
	            	if (idx > 0) {
	            		FilterStore.getInstance().getFilters().remove(idx);
	            		FilterStore.getInstance().getFilters().add(idx, f);
	            	}
	            }
	         }
			primaryTable.refresh();
			dirty.setDirty(true);
		}
	}
	
	/**
	 * Runs from the save button and also on e4's persist. The dialog decides the target: OK
	 * overwrites the chosen existing set by deleting its Filter rows, and result 3 creates, saves
	 * and appends a new MEMBER set. Any other result returns with nothing changed. Each store
	 * filter is then saved under the set's id.
	 */
	@Persist
	final void saveFilters() {
		try {
		int selIdx = -1;
		// selIdx stays -1 when the combo shows that one text. getSelectedFilterSet may return
		// null, and then indexOf(null) also gives -1.
		if (!filterCombo.getText().equals(strings[52])) {
			FilterSet filterSet = getSelectedFilterSet();			
			selIdx = filterSets.indexOf(filterSet);
		}
		FilterSetSelectionDialog dialog = new FilterSetSelectionDialog(Display.getCurrent().getActiveShell(), filterSets, selIdx, strings[49]);

		int dialogResultType =  dialog.open();
		
		FilterSet selected;
		if (dialogResultType == Window.OK) {
			
			selected = dialog.getSelectedFilterSet();
			Filter.deleteWhere(strings[51], selected.getId());
			selected.setFilters(new ArrayList<Filter>());
		} else if (dialogResultType == 3){ 
			selected = dialog.getSelectedFilterSet();
			selected.setType(FilterSet.FilterSetType.MEMBER);
			selected.setFilters(new ArrayList<Filter>());			
			selected.save();
			// Appending to both filterSets and the combo keeps the list-index + 1 alignment for
			// the select call below.
			filterSets.add(selected);
			filterCombo.add(selected.getName());
			} else {
				return;
			}
	
		for (Filter filter : FilterStore.getInstance().getFilters()) {
			// Each filter's id is cleared and its parent is set to the target set, then it is
			// saved and added to that set's fresh list.
			filter.setId(null);
			filter.setParentId(selected.getId());
	
			filter.save();
			selected.getFilters().add(filter);
		}
		int filterId = filterSets.indexOf(selected);
		// The combo index is one more than the list index because of the fixed entry. For example,
		// a set at list index 2 is combo item 3.
		filterCombo.select(filterId+1);
		deleteButton.setEnabled(true);
		dirty.setDirty(false);
		
		} catch (DBException e) {
			// Any DBException during the save only shows an error dialog. The dirty flag is not
			// touched on that path.
			MessageDialog.openError(null, strings[53], strings[50] + e.getMessage());
		}
		
	}
	
	/**
	 * Runs each time the part gets focus, and puts focus on the member table. If the store has an
	 * apply pending, the flag is cleared before the command runs, so the command and confirm
	 * dialog happen once per request.
	 */
	@Focus
	public void setFocus4() {	
		primaryTable.getTable().setFocus();
	    if (FilterStore.getInstance().isApplyPending()) {
	    	FilterStore.getInstance().setApplyPending(false);
		 ParameterizedCommand command = commandService.createCommand(strings[2], null);
		    	 handlerService.executeHandler(command);
		    	 new ConfirmDialog(null, strings[1], strings[0], ImageKey.RUN_48X48, false, HelpContext.APPLY_FILTER_BUTTON).open();
	  }
		
	}
	

	/**
	 * Public static counter raised in createControls when DBObject.controlFlag is nonzero.
	 */
	public static int initCount;
	
	/**
	 * Holds 58 texts, indices 0 to 57, filled once by the static block when the class initializes.
	 * They are shared by all instances, and every label, message and query condition in this class
	 * is read from here.
	 */
	private static final String[] strings = new String[58];
	
	static {
		strings[0] = decode(prepare(""));
		strings[1] = decode(prepare(""));
		strings[2] = decode(prepare(""));
		strings[3] = decode(prepare(""));
		strings[4] = decode(prepare(""));
		strings[5] = decode(prepare(""));
		strings[6] = decode(prepare(""));
		strings[7] = decode(prepare(""));
		strings[8] = decode(prepare(""));
		strings[9] = decode(prepare(""));
		strings[10] = decode(prepare(""));
		strings[11] = decode(prepare(""));
		strings[12] = decode(prepare(""));
		strings[13] = decode(prepare(""));
		strings[14] = decode(prepare(""));
		strings[15] = decode(prepare(""));
		strings[16] = decode(prepare(""));
		strings[17] = decode(prepare(""));
		strings[18] = decode(prepare(""));
		strings[19] = decode(prepare(""));
		strings[20] = decode(prepare(""));
		strings[21] = decode(prepare(""));
		strings[22] = decode(prepare(""));
		strings[23] = decode(prepare(""));
		strings[24] = decode(prepare(""));
		strings[25] = decode(prepare(""));
		strings[26] = decode(prepare(""));
		strings[27] = decode(prepare(""));
		strings[28] = decode(prepare(""));
		strings[29] = decode(prepare(""));
		strings[30] = decode(prepare(""));
		strings[31] = decode(prepare(""));
		strings[32] = decode(prepare(""));
		strings[33] = decode(prepare(""));
		strings[34] = decode(prepare(""));
		strings[35] = decode(prepare(""));
		strings[36] = decode(prepare(""));
		strings[37] = decode(prepare(""));
		strings[38] = decode(prepare(""));
		strings[39] = decode(prepare(""));
		strings[40] = decode(prepare(""));
		strings[41] = decode(prepare(""));
		strings[42] = decode(prepare(""));
		strings[43] = decode(prepare(""));
		strings[44] = decode(prepare(""));
		strings[45] = decode(prepare(""));
		strings[46] = decode(prepare(""));
		strings[47] = decode(prepare(""));
		strings[48] = decode(prepare(""));
		strings[49] = decode(prepare(""));
		strings[50] = decode(prepare(""));
		strings[51] = decode(prepare(""));
		strings[52] = decode(prepare(""));
		strings[53] = decode(prepare(""));
		strings[54] = decode(prepare(""));
		strings[55] = decode(prepare(""));
		strings[56] = decode(prepare(""));
		strings[57] = decode(prepare(""));
	}

	// Single-character strings get an extra XOR before decoding
	private static char[] prepare(String s) {
		// toCharArray returns a new array, so decode's in-place changes do not touch the source
		// string. Only a one-character array gets the extra XOR at position 0, before decode
		// applies its own key value there.
		char cs[] = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 36;
		}
		return cs;
	}

	// XORs each character with a repeating five-value key
	private static String decode(char[] ca) {
		// Position i uses key entry i % 5. For example, i = 7 gives 7 % 5 = 2, so 48; i = 4 takes
		// the default branch, so 36. The array is changed in place.
		for (int i = 0, len = ca.length; i < len; i++) {
			ca[i] ^= (switch (i % 5) {
			case 0 -> 105;
			case 1 -> 125;
			case 2 -> 48;
			case 3 -> 95;
			default -> 36;
			});
		}
		// intern returns the JVM's canonical instance, so equal decoded texts share one String
		// object.
		return new String(ca).intern();
	}
}
