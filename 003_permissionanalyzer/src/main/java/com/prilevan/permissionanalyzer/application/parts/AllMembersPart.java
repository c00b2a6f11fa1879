/*
 * The part lists members and their ACL entries for the current filter, and at first shows only a
 * load button. Pressing load opens a progress dialog whose worker thread hands a MemberQuery to
 * the tree on the UI thread, then swaps the button for the search area and the tree;
 * showLoadButton reverses that swap. The search field and search button rebuild the query from the
 * typed text. A context menu sends the selected members to the trace part, an info dialog or the
 * include and exclude filter parts, and the public getters expose the current selection and the
 * content provider's filtered members to other code.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.DelayedTextFactory;
import com.prilevan.permissionanalyzer.application.DialogSection;
import com.prilevan.permissionanalyzer.application.InfoBanner;
import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.application.MemberQuery;
import com.prilevan.permissionanalyzer.application.MemberTreeContentProvider;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.PermissionCellLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * createControls fills the widget fields, and the listeners and public methods read them; only
 * getSelectedAclItem and getSelectedMember check for a null tree viewer, the other methods expect
 * the controls to exist already.
 */
public class AllMembersPart {

	/**
	 * Identifier of this part, built by decode once when the class is initialised, like every
	 * other string constant here.
	 */
	public static final String PART_ID = decode("", 97, 71, 83, 120, 124);

	/**
	 * Injected by the e4 context; the context menu actions use it to look up the trace part and
	 * the two filter parts.
	 */
	@Inject
	EPartService partService;

	Button loadButton;

	Composite searchArea;
	private Text search;
	TreeViewer treeViewer;

	/**
	 * Used only to record failures of the load dialog.
	 */
	static Logger logger = LoggerFactory.getLogger(AllMembersPart.class.getName());

	/**
	 * Labels picked by position (indexes 0 to 10) in createControls and applyQuery, each built by
	 * decode once at class initialisation.
	 */
	private static final String[] STRINGS = new String[] { decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124),
			decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124),
			decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124),
			decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124), decode("", 97, 71, 83, 120, 124) };

	/* texts of the load button's listener */
	private static final String[] LOAD_STRINGS = new String[] { decode("", 108, 103, 25, 91, 35),
			decode("", 108, 103, 25, 91, 35), decode("", 108, 103, 25, 91, 35), decode("", 108, 103, 25, 91, 35),
			decode("", 108, 103, 25, 91, 35) };

	/* task names shown while the member list loads */
	private static final String[] LOAD_PROGRESS_STRINGS = new String[] { decode("", 90, 25, 54, 12, 113),
			decode("", 90, 25, 54, 12, 113) };

	/* texts of the context menu */
	private static final String[] MENU_STRINGS = new String[] { decode("", 16, 14, 98, 102, 98),
			decode("", 16, 14, 98, 102, 98), decode("", 16, 14, 98, 102, 98), decode("", 16, 14, 98, 102, 98),
			decode("", 16, 14, 98, 102, 98), decode("", 16, 14, 98, 102, 98), decode("", 16, 14, 98, 102, 98) };

	/**
	 * Part looked up by the trace action; its object is cast to TracePart before trace is called.
	 */
	private static final String TRACE_PART_ID = decode("", 26, 9, 13, 58, 102);

	/**
	 * The include and exclude actions look up two separate parts; each part's object is cast to
	 * FilterMemberPart and receives addMemberFilter with true or false.
	 */
	private static final String FILTER_PART_ID_FOR_INCLUDE = decode("", 72, 91, 1, 73, 118);

	private static final String FILTER_PART_ID_FOR_EXCLUDE = decode("", 62, 33, 15, 106, 84);

	@PostConstruct
	public void createControls(Composite parent) {
		// A single column stacks the banner, load button, search area and tree vertically.
		GridLayout l = new GridLayout(1, false);
		l.verticalSpacing = 5;
		l.horizontalSpacing = 0;
		parent.setLayout(l);

		new InfoBanner(parent, STRINGS[4], DialogSection.ALL_MEMBERS_TAB);
		loadButton = new Button(parent, SWT.PUSH);
		loadButton.setText(STRINGS[2]);
		loadButton.setImage(ImageCache.getInstance().getImage(ImageKey.LOAD_LIST_16X16));
		loadButton.setToolTipText(STRINGS[9]);

		GridData loadData = new GridData();
		loadData.horizontalAlignment = SWT.CENTER;
		loadData.verticalAlignment = SWT.CENTER;
		loadData.grabExcessHorizontalSpace = true;
		// Grabbing space in both directions with centred alignment keeps the button in the middle
		// of the otherwise empty part.
		loadData.grabExcessVerticalSpace = true;

		loadButton.setLayoutData(loadData);

		loadButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Loading is refused with a warning while getFilter(false) is empty, so no query
				// is built in that case.
				if (FilterStore.getInstance().getFilter(false).isEmpty()) {
					MessageDialogs.showMessage(MessageDialog.WARNING, LOAD_STRINGS[1], LOAD_STRINGS[0]);
					return;
				}

				ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

				try {
					// run(true, false, ...) runs the runnable on a worker thread and shows no
					// cancel button; the call returns once the runnable has finished.
					dialog.run(true, false, new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask(LOAD_PROGRESS_STRINGS[1], IProgressMonitor.UNKNOWN);

							// setInput touches widgets, so it must run on the UI thread; syncExec
							// also makes the worker wait until the input is set before it switches
							// to the second task name.
							Display.getDefault().syncExec(new Runnable() {

								@Override
								public void run() {
									MemberQuery query = new MemberQuery("", FilterStore.getInstance());
									treeViewer.setInput(query);
								}
							});
							monitor.beginTask(LOAD_PROGRESS_STRINGS[0], IProgressMonitor.UNKNOWN);
							// asyncExec only queues the visibility swap and does not wait, so the
							// swap can run after the progress dialog has closed.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {

									((GridData) loadButton.getLayoutData()).exclude = true;
									// Each control is both excluded from the GridLayout and
									// hidden: exclusion alone would still paint it, and hiding
									// alone would leave an empty gap.
									loadButton.setVisible(false);
									((GridData) searchArea.getLayoutData()).exclude = false;
									searchArea.setVisible(true);

									((GridData) treeViewer.getTree().getLayoutData()).exclude = false;
									treeViewer.getTree().setVisible(true);

									// Laying out the shared parent again applies the changed
									// exclude flags.
									searchArea.getParent().layout(true);
								}
							});
						}
					});
				} catch (InvocationTargetException | InterruptedException e1) {
					// Both failure kinds are logged with their stack trace and shown with the
					// exception message appended.
					logger.error(LOAD_STRINGS[4], e1);
					MessageDialogs.showMessage(SWT.ICON_ERROR, LOAD_STRINGS[2], LOAD_STRINGS[3] + e1.getMessage());
				}
			}
		});


		// The search area starts excluded and hidden, the same state that showLoadButton restores.
		searchArea = new Composite(parent, SWT.NONE);
		GridData searchData = new GridData();
		searchData.exclude = true;
		searchArea.setLayoutData(searchData);
		searchArea.setLayout(new GridLayout(2, false));
		searchArea.setVisible(false);

		// Each text change reported by the field calls applyQuery(false), which ignores text
		// shorter than three characters.
		search = DelayedTextFactory.createTextField(searchArea, SWT.BORDER, new DelayedTextFactory.TextChangedListener() {
			@Override
			public void textChanged(String text) {
				applyQuery(false);
			}
		});
		search.setMessage(STRINGS[8]);

		GridData searchGrid = new GridData();
		searchGrid.widthHint = 300;
		search.setLayoutData(searchGrid);
		search.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent event) {
				// Setting doit to false stops Return from being handled further as a traversal, so
				// the forced query is the only effect.
				if (event.detail == SWT.TRAVERSE_RETURN) {
					// when pressing <return> run the query immediately
					event.doit = false;
					applyQuery(true);
				}
			}
		});
		Button searchButton = new Button(searchArea, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_16X16));
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button forces the query, so it also runs for short or empty text.
				applyQuery(true);
			}
		});

		// VIRTUAL lets the tree create items only when they are needed from the content provider,
		// and hash lookup speeds up finding the item that shows a given element.
		treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setUseHashlookup(true);

		// The tree fills all remaining space once shown, but starts excluded and hidden until a
		// load succeeds.
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.exclude = true;
		treeViewer.getTree().setLayoutData(gridData);
		treeViewer.getTree().setVisible(false);

		/* Member Name */
		TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		nameColumn.getColumn().setText(STRINGS[3]);
		nameColumn.getColumn().setWidth(400);
		nameColumn.getColumn().setResizable(true);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				// ACL rows show the display name of the member resolved from the item, member rows
				// show their own name, and any other element gets no text.
				return (o instanceof AclItem) ? ((AclItem) o).resolveMember(true).getDisplayName(true, false) : (o instanceof Member) ? ((Member) o).getDisplayName(true, false) : null;
			}

			@Override
			public Image getImage(Object o) {
				// Any element that is not an AclItem is cast to Member, and groups and users get
				// different icons.
				if (o instanceof AclItem) {
					return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
				} else {
					Member member = (Member) o;
					if (member.isGroup()) {
						return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
					} else {
						return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
					}
				}
			}

			@Override
			public Color getBackground(Object object) {
				if (object instanceof AclItem) {
					// ACL rows share one background colour across the text columns, while member
					// rows keep the default.
					return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
				} else {
					return super.getBackground(object);
				}
			}

		});

		/* File Path */
		TreeViewerColumn fileLocationColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		fileLocationColumn.getColumn().setText(STRINGS[10]);
		fileLocationColumn.getColumn().setResizable(true);
		fileLocationColumn.getColumn().setWidth(350);
		fileLocationColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				if (o instanceof AclItem) {
					AclItem aclItem = (AclItem) o;
					// The path is shown only when the item has a file info id; otherwise the cell
					// stays blank.
					return (aclItem.getFileInfoId() != null) ? aclItem.resolveFileInfo(true).getPath() : null;
				}

				return null;
			}

			@Override
			public Color getBackground(Object object) {
				if (object instanceof AclItem) {
					return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
				} else {
					return super.getBackground(object);
				}
			}
		});

		TreeViewerColumn inheritsColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		inheritsColumn.getColumn().setText(STRINGS[6]);
		inheritsColumn.getColumn().setWidth(200);
		inheritsColumn.getColumn().setResizable(true);
		inheritsColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				if (o instanceof AclItem) {
					AclItem aclItem = (AclItem) o;
					// The text comes from PermissionDisplay.describeFlags using the flags of the
					// resolved file info, and is blank when there is no file info id.
					return (aclItem.getFileInfoId() != null) ? PermissionDisplay.describeFlags(aclItem, aclItem.resolveFileInfo(true).getFlags()) : null;
				} else {
					return null;
				}
			}

			@Override
			public Color getBackground(Object object) {
				if (object instanceof AclItem) {
					return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
				} else {
					return super.getBackground(object);
				}
			}
		});

		// One narrow, fixed-width column is added for each id from PermissionDisplay, with that
		// id's header icon and tooltip; each cell is drawn by a PermissionCellLabelProvider for
		// the same id.
		for (Iterator<Integer> permissionIterator = PermissionDisplay.getIds().iterator(); permissionIterator.hasNext();) {
			Integer id = permissionIterator.next();

			// The SYNCHRONIZE permission gets no column; the boxed id is unboxed and compared with
			// the enum ordinal.
			if (id == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
				continue;

			TreeViewerColumn col = new TreeViewerColumn(treeViewer, SWT.NONE);
			col.getColumn().setWidth(30);
			col.getColumn().setResizable(false);
			col.getColumn().setToolTipText(PermissionDisplay.describeSpecial(id, false, null));
			col.getColumn().setImage(PermissionDisplay.specialIcon(id, false, true));
			col.setLabelProvider(new PermissionCellLabelProvider(id, true, true));

		}

		// The last, resizable column shows the same flags text as the inherits column.
		TreeViewerColumn col = new TreeViewerColumn(treeViewer, SWT.NONE);
		col.getColumn().setText(STRINGS[7]);
		col.getColumn().setResizable(true);
		col.getColumn().setWidth(250);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				if (o instanceof AclItem) {
					AclItem aclItem = (AclItem) o;
					return (aclItem.getFileInfoId() != null) ? PermissionDisplay.describeFlags(aclItem, aclItem.resolveFileInfo(true).getFlags()) : null;
				} else {
					return null;
				}
			}

			@Override
			public Color getBackground(Object object) {
				if (object instanceof AclItem) {
					return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
				} else {
					return super.getBackground(object);
				}
			}
		});

		// The content provider gets the viewer itself so that it can feed the virtual tree; the
		// columns are all defined before it is set.
		treeViewer.setContentProvider(new MemberTreeContentProvider(treeViewer));
		// Tooltips are enabled for cells, so label providers that supply tooltip text have it
		// shown.
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		MenuManager menuManager = new MenuManager(STRINGS[5]);
		// With remove-all-when-shown, the listener empties and rebuilds the menu each time it
		// opens, so the actions match the selection at that moment; an empty selection gives an
		// empty menu.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {

				IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
				if (selection == null || selection.isEmpty()) {
					return;
				}

				Action traceAction = new Action() {
					public void run() {
						// Trace and info use only the first selected element; an ACL entry is
						// mapped to its resolved member.
						Member member = selection.getFirstElement() instanceof AclItem ? ((AclItem) selection.getFirstElement()).resolveMember(true) : (Member) selection.getFirstElement();
						// The trace part is activated before trace is called on its object.
						MPart tracePart = (MPart) partService.findPart(TRACE_PART_ID);
						partService.activate(tracePart, true);
						((TracePart) tracePart.getObject()).trace(member);

					}
				};
				traceAction.setText(MENU_STRINGS[1]);
				traceAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
				m.add(traceAction);

				Action userInfoAction = new Action() {
					public void run() {
						Member member = selection.getFirstElement() instanceof AclItem ? ((AclItem) selection.getFirstElement()).resolveMember(true) : (Member) selection.getFirstElement();
						// The dialog is opened with a null parent shell.
						MemberInfoDialog dialog = new MemberInfoDialog(null, member);
						dialog.open();
					}
				};
				userInfoAction.setText(MENU_STRINGS[2]);
				userInfoAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				m.add(userInfoAction);

				Action includeGroupAction = new Action() {
					public void run() {

						// Include walks the whole selection, adding every selected member to the
						// include part's filter with true.
						FilterMemberPart filterPart = (FilterMemberPart) partService.findPart(FILTER_PART_ID_FOR_INCLUDE).getObject();
						for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
							Object element = iterator.next();
							Member member = element instanceof AclItem ? ((AclItem) element).resolveMember(true) : (Member) element;
							filterPart.addMemberFilter(member, true);
						}
					}
				};
				includeGroupAction.setText(MENU_STRINGS[5]);
				includeGroupAction.setToolTipText(MENU_STRINGS[0]);
				includeGroupAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
				m.add(includeGroupAction);

				Action excludeGroupAction = new Action() {
					public void run() {
						// Exclude walks the whole selection in the same way, passing false.
						FilterMemberPart filterPart = (FilterMemberPart) partService.findPart(FILTER_PART_ID_FOR_EXCLUDE).getObject();
						for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
							Object element = iterator.next();
							Member member = element instanceof AclItem ? ((AclItem) element).resolveMember(true) : (Member) element;
							filterPart.addMemberFilter(member, false);
						}
					}
				};
				excludeGroupAction.setText(MENU_STRINGS[3]);
				excludeGroupAction.setToolTipText(MENU_STRINGS[6]);
				excludeGroupAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
				m.add(excludeGroupAction);

				// The open entry is added only when the first selected element is an ACL entry;
				// Program.launch passes the resolved path to the operating system's associated
				// program.
				if (selection.getFirstElement() instanceof AclItem) {
					Action openFileAction = new Action() {
						public void run() {
							Program.launch(((AclItem) selection.getFirstElement()).resolveFileInfo(true).getPath());
						}
					};
					openFileAction.setText(MENU_STRINGS[4]);
					openFileAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
					m.add(openFileAction);
				}
			}
		});

		// The menu widget is created once for the tree; only its entries are rebuilt on each
		// showing.
		Menu menu = menuManager.createContextMenu(treeViewer.getTree());
		// Set the context menu
		treeViewer.getTree().setMenu(menu);
	}

	@Focus
	public void setFocus() {
		// Requires createControls to have created the tree.
		treeViewer.getControl().setFocus();
	}

	private void applyQuery(boolean force) {
		// The typed text is lowercased before it goes into the query.
		String value = search.getText().toLowerCase().replace("", "");

		// The query runs when forced or with at least three characters: typing "ab" does nothing,
		// "abc" runs it, and Return with "ab" runs it anyway.
		if (force || value.length() > 2) {
			// The wait cursor covers building the query, refreshing and laying out the tree.
			ApplicationUtil.setWaitCursor();
			MemberQuery query = new MemberQuery(value, FilterStore.getInstance());
			treeViewer.setInput(query);
			treeViewer.refresh();
			treeViewer.getTree().getParent().layout(true);

			// The no-result dialog appears only for forced searches, so typing never opens it.
			if (((MemberTreeContentProvider) treeViewer.getContentProvider()).getFilteredMembers().size() == 0 && force) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), STRINGS[1], STRINGS[0]);
			}
			ApplicationUtil.setArrowCursor();
		}
	}

	public void showLoadButton() {

		// Clearing the input empties the tree before it is hidden, so a later load starts fresh.
		treeViewer.setInput(null);
		treeViewer.refresh();

		((GridData) loadButton.getLayoutData()).exclude = false;
		loadButton.setVisible(true);

		((GridData) searchArea.getLayoutData()).exclude = true;
		searchArea.setVisible(false);

		((GridData) treeViewer.getTree().getLayoutData()).exclude = true;
		treeViewer.getTree().setVisible(false);

		searchArea.getParent().layout(true);
	}

	public AclItem getSelectedAclItem() {
		// Returns null before the controls exist or when nothing is selected; only the first
		// selected element is looked at.
		if (treeViewer == null || treeViewer.getSelection().isEmpty()) {
			return null;
		}

		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		return (selection.getFirstElement() instanceof AclItem) ? (AclItem) selection.getFirstElement() : null;
	}

	public Member getSelectedMember() {
		if (treeViewer == null || treeViewer.getSelection().isEmpty()) {
			return null;
		}

		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		Member member;
		// For a selected member whose children are still null, updateChildCount is called with 0
		// so the children are fetched before the member is returned.
		if (selection.getFirstElement() instanceof Member) {
			member = (Member) selection.getFirstElement();
			if (member.getChildren() == null) {
				/* we need to fetch the children first */
				((MemberTreeContentProvider) treeViewer.getContentProvider()).updateChildCount(member, 0);
			}
		} else {
			// For a selected ACL entry, the result is the entry's owner.
			member = ((AclItem) selection.getFirstElement()).getOwner();
		}

		// A missing owner or a member without an id gives null.
		return member != null && member.getId() != null ? member : null;
	}

	/**
	 * @return the members currently listed by the content provider
	 */
	public List<Member> getVisibleMembers() {
		// This is the list the content provider holds for the most recent query.
		return ((MemberTreeContentProvider) treeViewer.getContentProvider()).getFilteredMembers();
	}

	/* strings are stored xor-masked with a repeating five-number key; a single character is masked once more with the last number */
	private static String decode(String s, int k0, int k1, int k2, int k3, int k4) {
		// Works on a copy of the characters, so the input string is left unchanged.
		char[] cs = s.toCharArray();
		// A one-character string is masked here with k4 and again in the loop with k0.
		if (cs.length == 1) {
			cs[0] ^= k4;
		}
		for (int i = 0; i < cs.length; i++) {
			int key;
			// The position modulo five picks the key: positions 0, 5 and 10 use k0, and positions
			// 4 and 9 use k4.
			switch (i % 5) {
			case 0:
				key = k0;
				break;
			case 1:
				key = k1;
				break;
			case 2:
				key = k2;
				break;
			case 3:
				key = k3;
				break;
			default:
				key = k4;
				break;
			}
			cs[i] ^= key;
		}
		// Interning returns the pooled instance, so equal results share one String object.
		return new String(cs).intern();
	}
}
