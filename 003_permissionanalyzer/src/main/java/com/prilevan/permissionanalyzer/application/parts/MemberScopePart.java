/*
 * Workbench part with two member tables. The upper one lists the distinct members in the access
 * entries of the file selected in another part. The lower one lists members loaded for the whole
 * file tree. onSelectionChanged rebuilds the members list, either from the file's ACL items or,
 * when the global filter set is enabled, through the query that buildMemberQuery builds.
 * refreshMembers and refreshFileTree copy their backing list into a new list, filtered by name
 * text and by the user and group boxes, and set it as the input of a virtual table. The button and
 * menu handlers are separate classes that use the package-visible fields memberTable,
 * fileTreeTable, fileTreeMembers, partService and log.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.DelayedTextFactory;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class MemberScopePart {

	public static final String DEFAULT_TEXT = decryptString(decodeChars(""));
	/**
	 * Used by position everywhere: entries serve as dialog texts, tooltips, the selection-service
	 * part id (3) and the SQL start (1) and extra query argument (0) in buildMemberQuery, so
	 * reordering them changes all of these.
	 */
	private static final String[] labels = new String[] {
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		};
	
	private Text memberFilter;
	/**
	 * Package-visible so the trace handler and the member context menu can read its selection.
	 */
	TableViewer memberTable;
	private Button folderLinkButton;
	private Button userButton;
	private Button groupButton;
	private Text fileTreeFilter;
	/**
	 * Package-visible for the exclude, info-menu and loader classes.
	 */
	TableViewer fileTreeTable;
	private Button treeUserButton;
	private Button treeGroupButton;

	/**
	 * File last read from the selection service; buildMemberQuery relies on it being non-null with
	 * ACL items.
	 */
	private FileInfo currentFile;

	/**
	 * Shared with the listener classes, which log their load failures through it.
	 */
	static Logger log = LoggerFactory.getLogger(MemberScopePart.class.getName());
	@Inject
	ESelectionService selectionService;

	/**
	 * Null when no file is selected or the file has no ACL items, in which case refreshMembers
	 * shows an empty table.
	 */
	private List<Member> members;
	/**
	 * Null until the first load; the loader replaces it, the exclude handler removes entries and
	 * clearFileTree empties it in place.
	 */
	List<Member> fileTreeMembers;

	@Inject
	EPartService partService;
	
	/**
	 * The injector calls this whenever the active selection changes, including possibly before
	 * createControls has built any widgets.
	 */
	@Inject
	public void onSelectionChanged(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) IStructuredSelection selection) {
		// An unticked link box freezes the member list; before the controls exist the button is
		// null, and the update goes ahead.
		if (folderLinkButton != null && !folderLinkButton.isDisposed() && !folderLinkButton.getSelection()) {
			return;
		}
		if (selection == null || selection.isEmpty()) {
			return;
		}
		if (!(selection.getFirstElement() instanceof FileInfo)) {
			return;
		}
		// Reset first so that a file without ACL items ends with a null list and an empty table.
		members = null;
		// The file is read from the selection of the part with id labels[3], not from the injected
		// argument, which only decides whether to react.
		IStructuredSelection currentSelection = (IStructuredSelection) selectionService.getSelection(labels[3]);
		currentFile = (FileInfo) currentSelection.getFirstElement();
		if (currentFile != null && currentFile.getAclItems().size() > 0) {
			// With the filter set disabled the members come straight from the ACL items in memory;
			// otherwise they come from a database query.
			if (!FilterStore.getInstance().getFilterSet(false).isEnabled()) {
				members = new ArrayList<>();
				for (Iterator<AclItem> iterator = currentFile.getAclItems().iterator(); iterator.hasNext();) {
					Member member = iterator.next().getMember(true);
					boolean alreadyincluded = false;
					// Duplicates are matched by identifier; entries for A, B and then A again give
					// the list [A, B], in first-seen order.
					for (Iterator<Member> iterator2 = members.iterator(); !alreadyincluded && iterator2.hasNext();) {
						Member m = iterator2.next();
						if (m.getIdentifier().equals(member.getIdentifier())) {
							alreadyincluded = true;
						}
					}
					if (!alreadyincluded) {
						members.add(member);
					}
				}
			} else {
				try {
					members = Member.loadMembers(buildMemberQuery(0));
				}catch (DBException e) {
					// On a query failure the error is logged and the method returns before
					// refreshing, so the table keeps showing its old rows.
					log.error(labels[2], e);
					return;
				}
			}
		}
		// If the controls do not exist yet, the list is kept and the last step of createControls
		// shows it.
		if (folderLinkButton == null || folderLinkButton.isDisposed()) {
			return;
		}
		refreshMembers(true, false);
	}
	
	/**
	 * Called once after injection to build the part's layout top to bottom in a single-column
	 * grid; the widget fields it sets are used by every refresh method.
	 */
	@PostConstruct
	public void createControls(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// Scrollbars appear when the part is smaller than 200 by 500 pixels.
		scrolledComposite.setMinSize(200, 500);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		Composite backgroundComposite = new Composite(scrolledComposite, SWT.NONE);
		{
			backgroundComposite.setLayout(new GridLayout(1, false));
			backgroundComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		scrolledComposite.setContent(backgroundComposite);

		CLabel titleLabel = new CLabel(backgroundComposite, SWT.NONE);
		titleLabel.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_24X24));
		titleLabel.setText(labels[26]);
		titleLabel.setData(labels[23], labels[19]);
		GridData gd_titleLabel = new GridData();
		gd_titleLabel.verticalAlignment = SWT.CENTER;
		titleLabel.setLayoutData(gd_titleLabel);

		Label memberFilterLabel = new Label(backgroundComposite, SWT.WRAP);
		memberFilterLabel.setText(labels[14]);
		memberFilterLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		// This consumer refreshes the table only when the field has been cleared; while it holds
		// text it does nothing.
		memberFilter = DelayedTextFactory.createTextField(backgroundComposite, SWT.BORDER, new DelayedDataConsumer(){

			@Override
			public void updateData() {
				String newFilterText = memberFilter.getText();
				if(newFilterText.isEmpty()) {
					// Passing true for showEmptyWarning skips the short-filter check below, so
					// clearing the field always rebuilds the list.
					refreshMembers(true, false);
				}
			}
		
		});
		
		memberFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		memberFilter.setMessage(labels[31]);
		
		Composite composite3 = new Composite(backgroundComposite, SWT.NONE);
		{
			GridLayout gl_composite3 = new GridLayout(2, false);
			gl_composite3.verticalSpacing = 10;
			composite3.setLayout(gl_composite3);
			composite3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		//Check buttons for the filter of the member set
		// User check button
		userButton = new Button(composite3, SWT.CHECK);
		userButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		userButton.setText(labels[24]);
		// Both boxes start ticked, so users and groups are shown at first.
		userButton.setSelection(true);
		userButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
		userButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshMembers(true, false);
			}
			
		});
		
		//Group check button
		groupButton = new Button(composite3, SWT.CHECK);
		groupButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		groupButton.setText(labels[22]);
		groupButton.setSelection(true);
		groupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshMembers(true, false);
			}
			
		});
		
		// Its state decides whether onSelectionChanged reacts to new file selections.
		folderLinkButton = new Button(composite3, SWT.CHECK | SWT.WRAP);
		folderLinkButton.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LINK_16X16));
		folderLinkButton.setToolTipText(labels[20]);
		folderLinkButton.setText(labels[12]);
		folderLinkButton.setSelection(true);
		GridData gd_folderLinkButton = new GridData(GridData.FILL_HORIZONTAL);
		gd_folderLinkButton.horizontalSpan=2;
		folderLinkButton.setLayoutData(gd_folderLinkButton);
		
		// SWT.VIRTUAL with the lazy content provider creates rows on demand; refreshMembers sets
		// the item count before the input for this reason.
		memberTable = new TableViewer(backgroundComposite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		memberTable.setUseHashlookup(true);
		memberTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final TableViewerColumn usernameColumn=new TableViewerColumn(memberTable, SWT.NONE);
		memberTable.getTable().addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				// The single column is stretched to the full table width on every resize.
				usernameColumn.getColumn().setWidth(memberTable.getTable().getSize().x);
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
		
		memberTable.setContentProvider(new LazyTableContentProvider());
		memberTable.setLabelProvider(new MemberLabelProvider());

		
		
		Button searchProcessButton = new Button(backgroundComposite, SWT.PUSH);
		searchProcessButton.setImage(ImageCache.getInstance().getImage(ImageKey.TRACE_16X16));
		searchProcessButton.setToolTipText(labels[27]);
		searchProcessButton.setText(labels[21]);
		searchProcessButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchProcessButton.addSelectionListener(new MemberScopePart$5(this));
		
		Composite composite5 = new Composite(backgroundComposite, SWT.NONE);
		{
			GridLayout gl_composite5 = new GridLayout(3, false);
			composite5.setLayout(gl_composite5);
			composite5.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		Label fileTreeScopeLabel = new Label(composite5, SWT.WRAP);
		fileTreeScopeLabel.setText(labels[28]);
		fileTreeScopeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		

		Button loadFileTreeButton = new Button(composite5, SWT.PUSH);
		loadFileTreeButton.setImage(ImageCache.getInstance().getImage(ImageKey.LOAD_LIST_16X16));
		loadFileTreeButton.setToolTipText(labels[32]);
		loadFileTreeButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		loadFileTreeButton.addSelectionListener(new MemberScopePart$6(this));
		
		Button clipboardButton = new Button(composite5, SWT.PUSH);
		clipboardButton.setImage(ImageCache.getInstance().getImage(ImageKey.CLIPBOARD_16X16));
		clipboardButton.setToolTipText(labels[18]);
		clipboardButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		clipboardButton.addSelectionListener(new MemberScopePart$7(this));
		
		fileTreeFilter = DelayedTextFactory.createTextField(backgroundComposite, SWT.BORDER, new DelayedDataConsumer(){

			@Override
			public void updateData() {
				String newFilterText = fileTreeFilter.getText();
				if(newFilterText.isEmpty()) {
					refreshFileTree(true);
				}
			}
		
		});
		
		
		fileTreeFilter.setMessage(labels[13]);
		fileTreeFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite composite6 = new Composite(backgroundComposite, SWT.NONE);
		{
			GridLayout gl_composite6 = new GridLayout(2, false);
			composite6.setLayout(gl_composite6);
			composite6.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		//Check buttons for display of user and group member
		// User Check Button
		treeUserButton = new Button(composite6, SWT.CHECK);
		treeUserButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		treeUserButton.setText(labels[15]);
		treeUserButton.setSelection(true);
		treeUserButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
		treeUserButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshFileTree(true);
			}
			
		});
		
		//Group Check Button
		treeGroupButton = new Button(composite6, SWT.CHECK);
		treeGroupButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		treeGroupButton.setText(labels[29]);
		treeGroupButton.setSelection(true);
		treeGroupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		treeGroupButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshFileTree(true);
			}

		});
		
		// SWT.MULTI lets the exclude button and the file-tree context menu act on several selected
		// rows.
		fileTreeTable = new TableViewer(backgroundComposite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION|SWT.MULTI | SWT.VIRTUAL);
		fileTreeTable.setUseHashlookup(true);
		GridData gd_fileTreeTable = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		fileTreeTable.getTable().setLayoutData(gd_fileTreeTable);
		
		final TableViewerColumn usernameColumn2 = new TableViewerColumn(fileTreeTable, SWT.NONE);
		fileTreeTable.getTable().addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				usernameColumn2.getColumn().setWidth(fileTreeTable.getTable().getSize().x);
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
		
		fileTreeTable.setContentProvider(new LazyTableContentProvider());
		fileTreeTable.setLabelProvider(new MemberLabelProvider());
		
		Button excludeButton = new Button(backgroundComposite, SWT.PUSH);
		excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		excludeButton.setToolTipText(labels[16]);
		excludeButton.setText(labels[17]);
		excludeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		excludeButton.addSelectionListener(new MemberScopePart$12(this));

		// Choose the context menu for members
		MenuManager memberTableManager = new MenuManager(labels[25]);
		// The menu is cleared before each showing, so the listener fills it again from the current
		// selection.
		memberTableManager.setRemoveAllWhenShown(true);
		memberTableManager.addMenuListener(new MemberScopePart$13(this));
		Menu menu = memberTableManager.createContextMenu(memberTable.getTable());
		memberTable.getTable().setMenu(menu);
								
		// Choose the context menu for file-tree members
		MenuManager fileTreeTableManager = new MenuManager(labels[30]);
		fileTreeTableManager.setRemoveAllWhenShown(true);
		fileTreeTableManager.addMenuListener(new MemberScopePart$14(this));
		Menu menu2 = fileTreeTableManager.createContextMenu(fileTreeTable.getTable());
		fileTreeTable.getTable().setMenu(menu2);
		
		// Shows any members that an injected selection gathered before the widgets existed.
		refreshMembers(true, false);
	}
	
	/**
	 * Rebuilds the member table from members. showEmptyWarning marks an explicit request, which
	 * allows dialogs and skips the short-filter check; showNoMatchesDialog adds a dialog for an
	 * empty result. Every call in this class passes (true, false).
	 */
	final void refreshMembers(boolean showEmptyWarning, boolean showNoMatchesDialog) {
		// With both boxes unticked the table is left as it is, and the error dialog appears only
		// for explicit requests.
		if(!userButton.getSelection() && !groupButton.getSelection()) {
			if(showEmptyWarning) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), labels[6], labels[5]);
			}
			return;
		}

		// The filter is lower-cased and each '*' becomes '%'; "Ad*n" becomes "ad%n".
		String memberFilterText = memberFilter.getText().toLowerCase().replace('*', '%');
		if(!showEmptyWarning) {
			// Filter text of two characters or fewer, such as "ab", makes a non-explicit call
			// return here without touching the table.
			if(memberFilterText.length()<=2 || memberFilterText.startsWith("")) { // Short filters are only applied on an explicit request.
				return;
			}
		}
		// Clears the cached virtual rows so the lazy provider fetches them again after the new
		// input is set.
		memberTable.getTable().clearAll();
		if (!memberFilterText.endsWith("")) {
			memberFilterText += "";						
		}
		ApplicationUtil.setWaitCursor();
		// A new list is built on each call, so members itself is never reduced by filtering.
		List<Member> filteredMembers = new ArrayList<>();
		if(members != null) {
			filteredMembers = new ArrayList<>();
			String filter = memberFilterText.replace("", "");
			for (Iterator<Member> iterator = members.iterator(); iterator.hasNext();) {
				Member member = (Member) iterator.next();
				// The member is filtered if none of its names match
				if(!member.getDisplayName(false,true).toLowerCase().contains(filter.toLowerCase()) && !member.getAccountName(false).toLowerCase().contains(filter.toLowerCase())) {
					continue;
				}
				// Group members need the group box ticked, and all others need the user box
				// ticked.
				if(member.isGroup() && !groupButton.getSelection()) {
					continue;
				}
				if(!member.isGroup() && !userButton.getSelection()) {
					continue;
				}
				filteredMembers.add(member);
			}
		}
		// The item count is set before the input so the virtual table knows how many rows to
		// request.
		memberTable.setItemCount(filteredMembers.size());
		memberTable.setInput(filteredMembers);
		if(filteredMembers.size()==0) {
			// Both flags must be true for the no-matches dialog to appear.
			if(showEmptyWarning && showNoMatchesDialog) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), labels[4], labels[7]);
			}
		}
		memberTable.refresh();
		// Restores the cursor that was set to wait before filtering began.
		ApplicationUtil.setArrowCursor();
	}
	
	/**
	 * Same steps as refreshMembers, applied to fileTreeMembers with the tree user and group boxes;
	 * here the single flag also controls the no-matches dialog.
	 */
	private void refreshFileTree(boolean showEmptyMessage) {
		if(!treeUserButton.getSelection() && !treeGroupButton.getSelection()) {
			if(showEmptyMessage) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), labels[8], labels[10]);
			}
			return;
		}
		
		String fileTreeFilterText = MemberScopePart.this.fileTreeFilter.getText().toLowerCase().replace('*', '%');
		if(!showEmptyMessage) {
			if(fileTreeFilterText.length()<=2 || fileTreeFilterText.startsWith("")) { // Short filters are only applied on an explicit request.
				return;
			}
		}
		// Drops the cached virtual rows before the new input is set.
		fileTreeTable.getTable().clearAll();
		if (!fileTreeFilterText.endsWith("")) {
			fileTreeFilterText += "";
		}
		ApplicationUtil.setWaitCursor();
		List<Member> filteredFileTreeMembers = new ArrayList<>();
		// Before the first load the list is null, and the table gets an empty input.
		if(fileTreeMembers != null) {
			filteredFileTreeMembers = new ArrayList<>();
			String filter = fileTreeFilterText.replace("", "");
			for (Iterator<Member> iterator5 = fileTreeMembers.iterator(); iterator5.hasNext();) {
				Member member = (Member) iterator5.next();
				// The member is filtered if none of its names match
				if(!member.getDisplayName(false,true).toLowerCase().contains(filter.toLowerCase()) && !member.getAccountName(false).toLowerCase().contains(filter.toLowerCase())) {
					continue;
				}
				if(member.isGroup() && !treeGroupButton.getSelection()) {
					continue;
				}
				if(!member.isGroup() && !treeUserButton.getSelection()) {
					continue;
				}
				filteredFileTreeMembers.add(member);
			}
		}
		fileTreeTable.setItemCount(filteredFileTreeMembers.size());
		fileTreeTable.setInput(filteredFileTreeMembers);
		if(filteredFileTreeMembers.size()==0) {
			if(showEmptyMessage) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), labels[9], labels[11]);
			}
		}
		fileTreeTable.refresh();
		ApplicationUtil.setArrowCursor();
	}
	

	/**
	 * Builds the member query for the ACL items of currentFile. The SQL starts with labels[1], and
	 * one fragment is added for each item. A separator goes between items only, chosen by
	 * iterator.hasNext. The member ids are collected positionally as parameters: three items give
	 * a params array of length 3, in iteration order. Precondition: currentFile is non-null; the
	 * caller checks that it has ACL items.
	 */
	private PreparedStatement buildMemberQuery(int flags) throws DBException {
		StringBuilder sql = new StringBuilder(labels[1]);
		Object[] params = new Object[currentFile.getAclItems().size()];
		int index = 0;
		for (Iterator<AclItem> iterator = currentFile.getAclItems().iterator(); iterator.hasNext();) {
			AclItem aclItem = iterator.next();
			sql.append("");
			params[index] = aclItem.getMemberId();
			if(iterator.hasNext()) {
				sql.append("");
			}
			index++;
		}
		sql.append("");
				
		// The query type, the flags, labels[0], the SQL text and the parameters are handed to
		// FilterStore, which returns the prepared statement.
		return FilterStore.getInstance().query(QueryType.MEMBER, false, false, flags, labels[0], sql.toString(), params);
	}

	/**
	 * Called by the workbench when the part gains focus; it moves focus to the member table.
	 */
	@Focus
	public void setFocus() {
		memberTable.getTable().setFocus();
	}

	/**
	 * Empties the loaded file-tree list in place, so later loads or exports see an empty list
	 * rather than null; with nothing loaded yet it does nothing.
	 */
	public void clearFileTree() {
		if(fileTreeMembers!=null) {
			fileTreeMembers.clear();
			fileTreeTable.setItemCount(0);
			// The table input becomes the cleared list itself, and the item count is already set
			// to 0 for the virtual table.
			fileTreeTable.setInput(fileTreeMembers);
			fileTreeTable.refresh();
		}
	}

	// Lets the listener classes of this part refresh the file-tree table.
	static void refreshFileTreeOf(MemberScopePart part, boolean showEmptyMessage) {
		// Lets the loader class refresh the file-tree table, since refreshFileTree is private.
		part.refreshFileTree(showEmptyMessage);
	}


	// +++=== Private methods ===+++
	private static String decryptString(char[] chars) {
		// Each char is XORed in place with one of five fixed values picked by index modulo 5
		// (index 7 uses the case-2 value), and the interned string is returned.
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=69; // E
				break;
			case 1:
				c^=99; // c
				break;
			case 2:
				c^=56; // 8
				break;
			case 3:
				c^=39; // '
				break;
			default:
				c^=106; // j
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}
	

	/**
	 * XORs the char only when the source is exactly one char long; other inputs are returned
	 * unchanged.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 106; //j
		}
		return chars;
	}
}
