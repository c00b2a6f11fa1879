/*
 * Shows two filterable member lists in an Eclipse E4 view. The first holds the distinct members
 * named in the access-control entries of the file selected in the workbench. The second holds
 * members of the whole file tree, loaded from the database on demand in a background job.
 * onSelection fills fileMembers and treeMembers is filled by the load button; the filter methods
 * copy matching members into the lazy virtual tables. Buttons and context menus hand a selected
 * member to the trace part, the filter-member part or the config editor. The last button copies
 * the tree list to the clipboard. User-visible texts come from the string table S, which a static
 * block fills when the class initialises.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.application.KeyDelayTextFactory;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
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

/**
 * The view object is created and injected by the E4 framework; onSelection may be injected before
 * createPartControl has built any widget, so the methods check for missing widgets.
 */
@Deprecated
public class MemberScopePart
{
	/**
	 * Public id of this part, produced by unscramble when the class initialises; it does not
	 * depend on the string table S.
	 */
	public static final String partId = unscramble("", 90, 75, 110, 123, 57);

	/**
	 * Search field for the file-member list; after the key delay it calls filterFileMembers(false,
	 * true).
	 */
	private Text memberSearchText;
	TableViewer memberTable;
	
	/**
	 * When this box is unchecked, onSelection ignores selection changes, so the file list stays
	 * bound to the previously chosen file; no listener reads it anywhere else.
	 */
	private Button linkedFolderButton;
	/**
	 * User and group checkboxes for the file list; at least one must be checked, otherwise
	 * filterFileMembers aborts.
	 */
	private Button userButton;
	private Button groupButton;
	/**
	 * The tree-side counterparts of the search field, table and user/group checkboxes, driving
	 * filterTreeMembers.
	 */
	private Text treeSearchText;
	TableViewer treeMemberTable;
	private Button treeUserButton;
	private Button treeGroupButton;

	/**
	 * Set by onSelection and read by buildMemberQuery, which relies on it being non-null.
	 */
	private FileInfo selectedFile;

	/**
	 * Distinct members of the selected file's ACL items; reset to null on every accepted selection
	 * and left null for files without ACL items, which filters to an empty table.
	 */
	private List<Member> fileMembers;

	/**
	 * Assigned from the background load thread, then filtered on the UI thread; the to-filter
	 * button and clearTreeMembers modify it in place.
	 */
	List<Member> treeMembers;
	
	static Logger log = LoggerFactory.getLogger(MemberScopePart.class.getName());

	@Inject
	ESelectionService selectionService;
	
	@Inject
	EPartService partService;

	/**
	 * Injected with every workbench selection change, possibly before the widgets exist.
	 */
	@Inject
	public void onSelection (@Optional @Named("org.eclipse.ui.selection") IStructuredSelection selection) 
	{
		// Only a live, unchecked link box stops processing; with no widgets yet the selection is
		// still captured for the initial filter.
		if (linkedFolderButton != null && linkedFolderButton.isDisposed() == false)
		{
			if (linkedFolderButton.getSelection() == false)
				return;
		}
		// Only a non-empty selection whose first element is a FileInfo is handled; anything else
		// keeps the current list.
		if (selection == null || selection.isEmpty () || !(selection.getFirstElement() instanceof FileInfo)) 
			return;
		// Collect the members of the selected file
		fileMembers = null;
		// The file is re-read from the selection service for the part id held in the string table,
		// not taken from the injected argument.
		IStructuredSelection fileSelection = (IStructuredSelection) selectionService.getSelection(S[31]);
		selectedFile = (FileInfo) fileSelection.getFirstElement();
		if (selectedFile != null && selectedFile.getAclItems().size() > 0)
		{
			// The configuration picks between one database query for all ACL members and loading
			// each ACL item's member one by one.
			if (ApplicationContext.getInstance().getConfiguration(false).useMemberQuery())
			{
				try
				{
					fileMembers = Member.loadMembers(buildMemberQuery(0));
				}
				catch (DBException e)
				{
					// On a DBException the method returns before refiltering, so the table keeps
					// its old rows while fileMembers stays null until the next filter run.
					log.error(S[32], e); 
					return;
				}
			}
			else // Read unique members
			{
				// Deduplicates by unique id, keeping first occurrences in ACL order: items for A,
				// B, A give [A, B]. The inner scan makes this quadratic in the number of ACL
				// items.
				fileMembers = new ArrayList<Member>();
				for (AclItem aclItem : selectedFile.getAclItems())
				{
					Member member = aclItem.loadMember(true);
					boolean found = false;
					for (Member filterMember : fileMembers)
					{
						if (filterMember.getUniqueId().equals(member.getUniqueId()))
						{
							found = true;
							break;
						}
					}
					if (found == false)
						fileMembers.add(member);
				}
			}
		}
		// Without widgets the members stay in fileMembers and appear when createPartControl ends
		// with its own filter call.
		if (linkedFolderButton == null)
			return;
		if (linkedFolderButton.isDisposed() == false)
		{
			// Forced so the list refreshes whatever the search text holds; no empty-result dialog
			// on a plain selection change.
			filterFileMembers(true, false);
		}
	}

	@PostConstruct
	public void createPartControl(Composite parent)
	{
		// Scroll bars appear once the view is smaller than 200 by 500 pixels; below that size the
		// content keeps its minimum size.
		ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setMinSize(200,  500);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setBackgroundMode(SWT.INHERIT_DEFAULT);
		final Composite composite = new Composite (scroller, SWT.NONE);
		composite.setLayout (new GridLayout (1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		scroller.setContent(composite);
		
		CLabel headline = new CLabel(composite, SWT.NONE);
		headline.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_24X24));
		headline.setText(S[21]);
		headline.setData(S[6], S[10]);
		GridData headlineData = new GridData();
		headlineData.verticalAlignment = SWT.CENTER;
		headline.setLayoutData(headlineData);

		Label memberQueryLabel = new Label(composite, SWT.WRAP);
		memberQueryLabel.setText(S[25]);
		memberQueryLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Typing does not force a refilter, and the empty-result dialog also needs force, so
		// typing never opens it.
		memberSearchText = KeyDelayTextFactory.createTextField(composite, SWT.BORDER, new KeyDelayTextFactory.KeyDelayable()
		{
			@Override
			public void delayedoInKeyEvent(ModifyEvent event)
			{
				filterFileMembers(false, true);
			}
		});
		memberSearchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		memberSearchText.setMessage(S[12]);

		Composite filterComposite = new Composite(composite, SWT.NONE);
		GridLayout filterLayout = new GridLayout(2, false);
		filterLayout.verticalSpacing = 10;
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userButton = new Button(filterComposite, SWT.CHECK);
		userButton.setLayoutData(new GridData(SWT.BEGINNING));
		userButton.setText(S[8]);
		// Both type boxes start checked, so every member passes the type test initially; toggling
		// refilters with force.
		userButton.setSelection(true);
		userButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
		userButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				filterFileMembers(true, false);
			}
		});
		groupButton = new Button(filterComposite, SWT.CHECK);
		groupButton.setLayoutData(new GridData(SWT.BEGINNING));
		groupButton.setText(S[19]);
		groupButton.setSelection(true);
		groupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		groupButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				filterFileMembers(true, false);
			}
		});

		// Spans both columns of the filter grid.
		linkedFolderButton = new Button(filterComposite, SWT.CHECK | SWT.WRAP);
		linkedFolderButton.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LINK_16X16));
		linkedFolderButton.setToolTipText(S[26]);
		linkedFolderButton.setText(S[22]);
		linkedFolderButton.setSelection(true);
		final GridData linkedButtonData = new GridData(GridData.FILL_HORIZONTAL);
		linkedButtonData.horizontalSpan = 2;
		linkedFolderButton.setLayoutData(linkedButtonData);
		
		// Virtual table with a lazy content provider: rows are materialised on demand, so
		// filterFileMembers sets the item count before the input. Hash lookup speeds
		// element-to-item mapping on refresh.
		memberTable = new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		memberTable.setUseHashlookup(true);
		GridData gd_memberTable = new GridData(GridData.FILL_BOTH);
		memberTable.getTable().setLayoutData(gd_memberTable);
		final TableViewerColumn memberColumn = new TableViewerColumn(memberTable, SWT.NONE);
		memberTable.getTable().addControlListener(new ControlListener()
		{
			@Override
			public void controlMoved(ControlEvent e)
			{
				// Nothing
			}

			@Override
			public void controlResized(ControlEvent e)
			{
				// Keeps the only column filling the table minus 4 pixels; a 300-pixel-wide table
				// gets a 296-pixel column.
				memberColumn.getColumn().setWidth(memberTable.getTable().getSize().x - 4);
			}
		});
		memberTable.setContentProvider(new LazyTableContentProvider());
		memberTable.setLabelProvider(new MemberLabelProvider());

		Button traceUserButton = new Button(composite, SWT.PUSH);
		traceUserButton.setImage(ImageCache.getInstance().getImage(ImageKey.TRACE_16X16));
		traceUserButton.setToolTipText(S[18]);
		traceUserButton.setText(S[13]);
		traceUserButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		traceUserButton.addSelectionListener(new SelectionAdapter() 
		{
			private final String[] messages = 
			{
				unscramble("", 30, 116, 87, 28, 22),
				unscramble("", 30, 116, 87, 28, 22),
				unscramble("", 30, 116, 87, 28, 22),
			};
			public void widgetSelected (SelectionEvent e) 
			{
				StructuredSelection selection = (StructuredSelection) memberTable.getSelection();
				if (selection.isEmpty() == false)
				{
					// The trace part is activated before getObject so that it is rendered and has
					// its object; the member traced is the first selected one.
					final MPart part = partService.findPart(messages[2]);
					partService.activate(part, true);
					TracePart tracePart = (TracePart) part.getObject();
					tracePart.traceMember((Member) selection.getFirstElement());
				}
				else
				{
					MessageDialog.openWarning(null, messages[0], messages[1]);
				}
			} 
		});
	
		// Three columns: the label, the load button and the copy button.
		Composite loaderComposite = new Composite(composite, SWT.NONE);
		loaderComposite.setLayout(new GridLayout(3, false));
		loaderComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label treeLabel = new Label(loaderComposite, SWT.WRAP);
		treeLabel.setText(S[23]);
		treeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button treeQueryButton = new Button(loaderComposite, SWT.PUSH);
		treeQueryButton.setImage(ImageCache.getInstance().getImage(ImageKey.LOAD_LIST_16X16));
		treeQueryButton.setToolTipText(S[15]);
		treeQueryButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		treeQueryButton.addSelectionListener(new SelectionAdapter()
		{
			private final String[] messages =
			{
				unscramble("", 52, 95, 45, 77, 68),
				unscramble("", 52, 95, 45, 77, 68),
				unscramble("", 52, 95, 45, 77, 68)
			};

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				
				// run(true, false, ...) executes the runnable on a non-UI thread without a cancel
				// button, so widget work must go back through the display.
				ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
				try
				{
					dlg.run(true, false, new IRunnableWithProgress() {
						private final String[] messages =
						{
							unscramble("", 92, 45, 102, 64, 112),
							unscramble("", 92, 45, 102, 64, 112),
							unscramble("", 92, 45, 102, 64, 112),
							unscramble("", 92, 45, 102, 64, 112)
						};
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
						{
							// UNKNOWN total work gives an indeterminate progress bar.
							monitor.beginTask(messages[3], IProgressMonitor.UNKNOWN);
							try
							{
								treeMembers = Member.loadMembers(ApplicationContext.getInstance().prepareStatement(DbTable.MEMBERS_IN_FILE_TREE, false, false, 0, null, null));
								// SWT widgets may only be touched on the UI thread, hence
								// asyncExec. The forced filter shows the list and opens an info
								// dialog if nothing matches.
								Display.getDefault().asyncExec (new Runnable () {
									@Override
									public void run () {
										filterTreeMembers(true);
									}
								});
							}
							catch (DBException e)
							{
								log.error(messages[2], e); 
								UserDialogs.showMessage(SWT.ICON_ERROR, messages[1], messages[0] + e.getMessage());
							}
						}
					});
				}
				catch (InvocationTargetException | InterruptedException ex)
				{
					log.error(messages[1], ex); 
					UserDialogs.showMessage(SWT.ICON_ERROR, messages[0], messages[2] + ex.getMessage());
				}
			}
		});

		Button copyTreeButton = new Button(loaderComposite, SWT.PUSH);
		copyTreeButton.setImage(ImageCache.getInstance().getImage(ImageKey.CLIPBOARD_16X16));
		copyTreeButton.setToolTipText(S[24]);
		copyTreeButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		copyTreeButton.addSelectionListener(new SelectionAdapter()
		{
			private final String[] messages =
			{
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
				unscramble("", 38, 109, 3, 89, 12),
			};
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (treeMembers != null)
				{
					// Text is a header followed by one record per member: account name, separator,
					// details, terminator.
					StringBuilder buffer = new StringBuilder(messages[2]);
					for (Member member : treeMembers)
					{
						buffer.append(member.getAccountName(true));
						buffer.append(messages[5]);
						buffer.append(member.getDetails());
						buffer.append(messages[7]);
					}
					// A Clipboard holds native resources, so it is disposed right after the
					// contents are set.
					Clipboard clipboard = new Clipboard(Display.getDefault());
					TextTransfer textTransfer = TextTransfer.getInstance();
					clipboard.setContents(new String[] {buffer.toString()}, new Transfer[] {textTransfer});
				    clipboard.dispose();
				    // The confirmation embeds the count: 42 loaded members put "42" between its
				    // two text parts.
				    UserDialogs.showMessage(SWT.ICON_INFORMATION, messages[4], messages[0] + treeMembers.size() + messages[6]); 
				}
				else
				{
					// treeMembers is null until the first successful load, so copying before
					// loading only reports an error.
					UserDialogs.showMessage(SWT.ICON_ERROR, messages[1], messages[3]);
				}
			}			
		});

		treeSearchText = KeyDelayTextFactory.createTextField(composite, SWT.BORDER, new KeyDelayTextFactory.KeyDelayable()
		{
			@Override
			public void delayedoInKeyEvent(ModifyEvent event)
			{
				filterTreeMembers(false);
			}
		});
		treeSearchText.setMessage(S[11]);
		treeSearchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite treeFilterComposite = new Composite(composite, SWT.NONE);
		treeFilterComposite.setLayout(new GridLayout(2, false));
		treeFilterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		treeUserButton = new Button(treeFilterComposite, SWT.CHECK);
		treeUserButton.setLayoutData(new GridData(SWT.BEGINNING));
		treeUserButton.setText(S[16]);
		treeUserButton.setSelection(true);
		treeUserButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
		treeUserButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				filterTreeMembers(true);
			}
		});

		treeGroupButton = new Button(treeFilterComposite, SWT.CHECK);
		treeGroupButton.setLayoutData(new GridData(SWT.BEGINNING));
		treeGroupButton.setText(S[17]);
		treeGroupButton.setSelection(true);
		treeGroupButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
		treeGroupButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				filterTreeMembers(true);
			}
		});

		// Multi-selection lets the to-filter button move several members at once.
		treeMemberTable = new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		treeMemberTable.setUseHashlookup(true);
		GridData treeMemberTableGridData = new GridData(GridData.FILL_BOTH);
		treeMemberTable.getTable().setLayoutData(treeMemberTableGridData);
		final TableViewerColumn treeMemberColumn = new TableViewerColumn(treeMemberTable, SWT.NONE);
		treeMemberTable.getTable().addControlListener(new ControlListener()
		{
			@Override
			public void controlMoved(ControlEvent e)
			{
				// Nothing
			}

			@Override
			public void controlResized(ControlEvent e)
			{
				treeMemberColumn.getColumn().setWidth(treeMemberTable.getTable().getSize().x - 4);
			}
		});
		treeMemberTable.setContentProvider(new LazyTableContentProvider());
		treeMemberTable.setLabelProvider(new MemberLabelProvider());

		Button treeToFilterButton = new Button(composite, SWT.PUSH);
		treeToFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
		treeToFilterButton.setToolTipText(S[20]);
		treeToFilterButton.setText(S[7]);
		treeToFilterButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		treeToFilterButton.addSelectionListener(new SelectionAdapter() 
		{
			private final String partId = unscramble("", 14, 18, 89, 69, 81);
			@Override
			public void widgetSelected (SelectionEvent e) 
			{
				// Each selected member is added to the filter-member part's filters and removed
				// from treeMembers, so the next filterTreeMembers run leaves it out. The part is
				// looked up but not activated here.
				StructuredSelection selection = (StructuredSelection) treeMemberTable.getSelection();
				if (selection.isEmpty() == false)
				{
					final MPart part = partService.findPart(partId);
					FilterMemberPart filterPart = (FilterMemberPart) part.getObject();
					for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();)
					{
						Member member = (Member) iterator.next();
						filterPart.addMemberFilter(member, true);
						treeMembers.remove(member);
					}
					treeMemberTable.refresh();
				}
			}
		});
		
		MenuManager fileMemberContextManager = new MenuManager(S[14]);
		// Emptying the menu before each show lets menuAboutToShow rebuild it for the current
		// selection; with nothing selected the menu stays empty.
		fileMemberContextManager.setRemoveAllWhenShown(true);
		fileMemberContextManager.addMenuListener(new IMenuListener() 
		{
			private final String itemLabel = unscramble("", 103, 111, 20, 43, 105);
			@Override
			public void menuAboutToShow(IMenuManager manager) 
			{
				IStructuredSelection selection = (IStructuredSelection) memberTable.getSelection();
				if (selection == null || selection.isEmpty())
					return;
				final Member firstElement = (Member) selection.getFirstElement();
				Action editMemberAction = new Action () 
				{
					public void run() {
						// The editor opens without a parent shell and only for the first selected
						// member.
						ConfigEditor editor = new ConfigEditor(null, firstElement);
						editor.open();
					}
				};
				editMemberAction.setText(itemLabel);
				editMemberAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				manager.add(editMemberAction);
			}
		});
		Menu fileMemberContextMenu = fileMemberContextManager.createContextMenu(memberTable.getTable());
		memberTable.getTable().setMenu(fileMemberContextMenu);

		MenuManager treeMemberContextManager = new MenuManager(S[9]);
		// Same rebuild-on-show menu as the file table, bound to the tree table's selection.
		treeMemberContextManager.setRemoveAllWhenShown(true);
		treeMemberContextManager.addMenuListener(new IMenuListener() 
		{
			private final String itemLabel = unscramble("", 50, 55, 127, 58, 110);
			@Override
			public void menuAboutToShow(IMenuManager manager) 
			{
				IStructuredSelection selection = (IStructuredSelection) treeMemberTable.getSelection();
				if (selection == null || selection.isEmpty())
					return;
				final Member firstElement = (Member) selection.getFirstElement();
				Action editMemberAction = new Action () 
				{
					public void run() {
						ConfigEditor editor = new ConfigEditor(null, firstElement);
						editor.open();
					}
				};
				editMemberAction.setText(itemLabel);
				editMemberAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				manager.add(editMemberAction);
			}
		});
		Menu treeMemberContextMenu = treeMemberContextManager.createContextMenu(treeMemberTable.getTable());
		treeMemberTable.getTable().setMenu(treeMemberContextMenu);

		// Initial forced fill; shows members already captured by an earlier onSelection call,
		// otherwise an empty table.
		filterFileMembers(true, false);
	}

	/**
	 * Fill the member table with members of the selected file's ACL items.
	 * @param force
	 * @param doEmptyDialog
	 */
	final void filterFileMembers(boolean force, boolean doEmptyDialog)
	{
		// With both type boxes unchecked nothing can match; only forced calls tell the user, while
		// typing fails silently.
		if (userButton.getSelection() != true && groupButton.getSelection() != true)
		{
			if (force) // Inform user 
				MessageDialog.openError(Display.getCurrent().getActiveShell(), S[3], S[2]);
			return;
		}
		// Lower-cased so the match below ignores case; asterisks are turned into percent signs.
		String filterText = memberSearchText.getText().toLowerCase().replace('*', '%');
		// Forced calls always refilter. Unforced ones need more than two characters and must pass
		// the prefix test, so "ab" is ignored while typing.
		if (force || (filterText.length() > 2 && filterText.startsWith("") == false))
		{
			// Drops cached row data of the virtual table so rows are requested again from the new
			// input.
			memberTable.getTable().clearAll();
			if (filterText.endsWith("") == false)
				filterText = filterText + "";
			ApplicationUtil.setWaitCursor();
			List<Member> filterAccess = new ArrayList<Member>();
			if (fileMembers != null)
			{
				filterAccess = new ArrayList<Member>();
				String filterSearchText = filterText.replace("", "");
				for (Member member : fileMembers)
				{
					String memberSearchText = member.getName(false, true);
					String memberMetricText = member.getAccountName(false);
					// A member matches when its name or account name contains the text and its
					// type box is checked. With "adm", a group "Administrators" is kept only while
					// the group box is checked.
					if ((memberSearchText.toLowerCase().contains(filterSearchText.toLowerCase())  || memberMetricText.toLowerCase().contains(filterSearchText.toLowerCase())) 
							&& ((member.isGroup() && groupButton.getSelection()) || (member.isGroup() == false && userButton.getSelection())))
						filterAccess.add(member);
				}
			}
			// The item count must precede the input for the lazy provider to create the right
			// number of rows.
			memberTable.setItemCount(filterAccess.size());
			memberTable.setInput(filterAccess);
			// The empty-result notice needs both a forced call and the caller's request.
			if (filterAccess.size() == 0 && force && doEmptyDialog)
			{
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), S[4], S[5]);
			}
			memberTable.refresh();
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * Fill the member table with members of the whole database file tree.
	 * @param force
	 */
	private void filterTreeMembers(boolean force)
	{
		// Mirrors filterFileMembers for the tree list, except that every forced call with no match
		// opens the info dialog, for example toggling a tree type box.
		if (treeUserButton.getSelection() != true && treeGroupButton.getSelection() != true)
		{
			if (force) // Inform user 
				MessageDialog.openError(Display.getCurrent().getActiveShell(), S[29], S[30]);
			return;
		}
		String filterText = treeSearchText.getText().toLowerCase().replace('*', '%');
		if (force || (filterText.length() > 2 && filterText.startsWith("") == false))
		{
			treeMemberTable.getTable().clearAll();
			if (filterText.endsWith("") == false)
				filterText = filterText + "";
			ApplicationUtil.setWaitCursor();
			List<Member> filterAccess = new ArrayList<Member>();
			if (treeMembers != null)
			{
				filterAccess = new ArrayList<Member>();
				String filterSearchText = filterText.replace("", "");
				for (Member member : treeMembers)
				{
					String memberSearchText = member.getName(false, true);
					String memberMetricText = member.getAccountName(false);
					if ((memberSearchText.toLowerCase().contains(filterSearchText.toLowerCase())  || memberMetricText.toLowerCase().contains(filterSearchText.toLowerCase())) 
							&& ((member.isGroup() && treeGroupButton.getSelection()) || (member.isGroup() == false && treeUserButton.getSelection())))
						filterAccess.add(member);
				}
			}
			treeMemberTable.setItemCount(filterAccess.size());
			treeMemberTable.setInput(filterAccess);
			if (filterAccess.size() == 0 && force)
			{
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), S[27], S[28]);
			}
			treeMemberTable.refresh();
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * Build the member query for the ACL items of the selected file.
	 * @param limit
	 * @return The prepared statement.
	 * @throws DBException
	 */
	private PreparedStatement buildMemberQuery(int limit) throws DBException
	{
		// Builds a subquery over the selected file's ACL items with one bound parameter per item:
		// each member id in ACL order. The separator goes only between items, so 3 items give 3
		// parameters and 2 separators. selectedFile must be non-null.
		StringBuilder subselect = new StringBuilder(S[0]);
		Object[] param = new Object[selectedFile.getAclItems().size()];
		int count = 0;
		for (Iterator<AclItem> iterator = selectedFile.getAclItems().iterator(); iterator.hasNext();)
		{
			subselect.append("");
			param[count] = iterator.next().getMemberId();
			if (iterator.hasNext())
				subselect.append(""); //$NON-NLS-1$
			count ++;
		}
		subselect.append(""); //$NON-NLS-1$
		String subquery = subselect.toString();
		// The limit is passed on unchanged; onSelection always passes 0.
		return ApplicationContext.getInstance().prepareStatement(DbTable.MEMBER, false, false, limit, S[1], subquery, param);
	}

	/**
	 * Called by E4 when the part gains focus; focus goes to the file-member table.
	 */
	@Focus
	public void setFocus() {
		memberTable.getTable().setFocus();
	}

	public void clearTreeMembers()
	{
		// Does nothing before the first load; otherwise empties treeMembers in place and binds the
		// table to that empty list.
		if (treeMembers != null)
		{
			treeMembers.clear();
			treeMemberTable.setItemCount(0);
			treeMemberTable.setInput(treeMembers);
			treeMemberTable.refresh();
		}
	}

	/**
	 * Decodes a string that is embedded in XOR-scrambled form.
	 */
	private static String unscramble(String s, int... keys)
	{
		// XORs character i with keys[i % 5], so callers must pass at least five keys. A
		// single-character string is XORed with keys[4] first, then keys[0]. The result is
		// interned, so equal texts share one instance.
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= keys[4];
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= keys[i % 5];
		return new String(chars).intern();
	}

	/**
	 * The string table indexed throughout the class, filled once by the static block at class
	 * initialisation.
	 */
	private static final String[] S = new String[33];
	static
	{
		S[0] = unscramble("", 90, 75, 110, 123, 57);
		S[1] = unscramble("", 90, 75, 110, 123, 57);
		S[2] = unscramble("", 90, 75, 110, 123, 57);
		S[3] = unscramble("", 90, 75, 110, 123, 57);
		S[4] = unscramble("", 90, 75, 110, 123, 57);
		S[5] = unscramble("", 90, 75, 110, 123, 57);
		S[6] = unscramble("", 90, 75, 110, 123, 57);
		S[7] = unscramble("", 90, 75, 110, 123, 57);
		S[8] = unscramble("", 90, 75, 110, 123, 57);
		S[9] = unscramble("", 90, 75, 110, 123, 57);
		S[10] = unscramble("", 90, 75, 110, 123, 57);
		S[11] = unscramble("", 90, 75, 110, 123, 57);
		S[12] = unscramble("", 90, 75, 110, 123, 57);
		S[13] = unscramble("", 90, 75, 110, 123, 57);
		S[14] = unscramble("", 90, 75, 110, 123, 57);
		S[15] = unscramble("", 90, 75, 110, 123, 57);
		S[16] = unscramble("", 90, 75, 110, 123, 57);
		S[17] = unscramble("", 90, 75, 110, 123, 57);
		S[18] = unscramble("", 90, 75, 110, 123, 57);
		S[19] = unscramble("", 90, 75, 110, 123, 57);
		S[20] = unscramble("", 90, 75, 110, 123, 57);
		S[21] = unscramble("", 90, 75, 110, 123, 57);
		S[22] = unscramble("", 90, 75, 110, 123, 57);
		S[23] = unscramble("", 90, 75, 110, 123, 57);
		S[24] = unscramble("", 90, 75, 110, 123, 57);
		S[25] = unscramble("", 90, 75, 110, 123, 57);
		S[26] = unscramble("", 90, 75, 110, 123, 57);
		S[27] = unscramble("", 90, 75, 110, 123, 57);
		S[28] = unscramble("", 90, 75, 110, 123, 57);
		S[29] = unscramble("", 90, 75, 110, 123, 57);
		S[30] = unscramble("", 90, 75, 110, 123, 57);
		S[31] = unscramble("", 90, 75, 110, 123, 57);
		S[32] = unscramble("", 90, 75, 110, 123, 57);
	}
}
