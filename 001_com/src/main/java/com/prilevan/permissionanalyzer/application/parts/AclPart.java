/*
 * Shows the access-control entries of the file selected in the file list, as a tree table inside
 * an Eclipse e4 part. The injected updateSelection keeps one TreeInput holding the current
 * FileInfo and the state of the filter toolbar control, and it resets the viewer input only when
 * one of these changes. createControls builds the fixed columns, one icon column per cached
 * permission id, and a context menu. The menu is rebuilt from the viewer selection each time it
 * opens and acts through other parts: trace, member filter, member info and opening the file. Each
 * class or anonymous class decodes its string constants with its own toXorChars/decodeString pair.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclOwnerDrawLabelProvider;
import com.prilevan.permissionanalyzer.application.AclTreeContentProvider;
import com.prilevan.permissionanalyzer.application.DataType;
import com.prilevan.permissionanalyzer.application.ExplanationPanel;
import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.application.TreeInput;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolControlImpl;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeColumn;

public class AclPart
{
	/**
	 * Public id of this part, built at class initialisation through the static decode pair at the
	 * bottom of the class.
	 */
	public static final String partId = decodeString(toXorChars(""));

	private static final String FILE_SELECTION_PART_ID = decodeString(toXorChars(""));

	private static final String FILTER_PART_ID = decodeString(toXorChars(""));

	private static final String APPLY_FILTER_CONTROL_ID = decodeString(toXorChars(""));

	private static final String FILE_PART_ID = decodeString(toXorChars(""));

	/**
	 * Stays null until createControls runs, so every method that can run earlier checks it before
	 * use.
	 */
	TreeViewer viewer;

	/**
	 * One instance is used for the whole life of the part. It is the viewer input, and the flags
	 * label provider also reads its file to learn whether the target is a directory.
	 */
	TreeInput filterState = new TreeInput();

	@Inject
	ESelectionService selectionService;

	@Inject
	EPartService partService;

	/**
	 * e4 calls this method at injection time and again whenever the active selection changes. That
	 * can happen before createControls, which is why the viewer is checked for null further down.
	 * The injected newSelection is only a trigger: the file is always read from the file selection
	 * part's own selection.
	 */
	@Inject
	public void updateSelection(MApplication application, EModelService modelService, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) IStructuredSelection newSelection)
	{
		boolean refresh = true;
		// If the selection is missing, empty or not a FileInfo, the else branch clears the file
		// and always refreshes.
		IStructuredSelection selection = (IStructuredSelection) selectionService.getSelection(FILE_SELECTION_PART_ID);

		if (selection != null && !selection.isEmpty() && selection.getFirstElement() instanceof FileInfo)
		{
			boolean filterEnabled = false;
			MPart part = partService.findPart(FILTER_PART_ID);

			if (part != null)
			{
				// Looks through the filter part's toolbar for the apply-filter tool control.
				// filterEnabled stays false if the part, the control or the control's created
				// object is missing.
				for (MToolBarElement element : part.getToolbar().getChildren())
				{
					if (element.getElementId().equals(APPLY_FILTER_CONTROL_ID))
					{
						// The tool control's object exists only after its contribution has been
						// created, so a null object is skipped instead of being cast.
						if (((ToolControlImpl) element).getObject() != null)
						{
							ApplyFilterToolControl tool = (ApplyFilterToolControl) ((ToolControlImpl) element).getObject();

							filterEnabled = tool.isFilterEnabled();
						}
					}
				}
			}

			FileInfo fileInfo = (FileInfo) selection.getFirstElement();

			// FileInfo is compared by reference, so an equal but distinct instance still causes a
			// refresh. For example, the same file with the filter switched from off to on gives
			// refresh = true, but reselecting the identical file with the same filter state gives
			// refresh = false.
			if (fileInfo != filterState.getFileInfo() || (filterState.isExpanded() != filterEnabled))
			{

				refresh = true;
			}
			else
			{
				refresh = false;
			}

			// The state is stored even when no refresh happens, so the next call compares against
			// the latest values.
			filterState.setFileInfo(fileInfo);
			filterState.setExpanded(filterEnabled);
		}
		else
		{
			filterState.setFileInfo(null);
			refresh = true;
		}

		// The tree can already be disposed when the part has been closed while the injector still
		// delivers selection changes.
		if (viewer != null && !viewer.getTree().isDisposed())
		{
			if (refresh)
			{
				// setInput with the same TreeInput instance is followed by an explicit refresh, so
				// the content provider rereads the changed file. Relaying out the parent resizes
				// the tree to fit the new contents.
				viewer.setInput(filterState);
				viewer.refresh();
				viewer.getTree().getParent().layout(true);
			}
		}
	}

	/**
	 * Runs once after injection. It builds the explanation panel, the tree, its columns, the
	 * content provider and the context menu in that order, and publishes the file part's current
	 * selection.
	 */
	@PostConstruct
	public void createControls(Composite parent)
	{
		GridLayout gridLayout = new GridLayout(1, false);

		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 0;
		parent.setLayout(gridLayout);

		new ExplanationPanel(parent, decodeString(toXorChars("")), DataType.ACL_TAB);

		// VIRTUAL lets the tree create items only when they are shown. setUseHashlookup below
		// speeds up the element-to-item lookups that refresh and selection need.
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.VIRTUAL | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		viewer.setUseHashlookup(true);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		viewer.getTree().setLayoutData(gridData);

		TreeViewerColumn ownerColumn = new TreeViewerColumn(viewer, SWT.NONE);

		ownerColumn.getColumn().setText(decodeString(toXorChars("")));
		ownerColumn.getColumn().setWidth(400);
		ownerColumn.getColumn().setResizable(true);
		// Rows are either AclItem entries or Member children. Any element that is not an AclItem
		// is cast to Member, so another element type would throw ClassCastException here and in
		// getImage.
		ownerColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				if (element instanceof AclItem)
				{
					// The entry's owner is resolved with true, and its display name is shown in
					// place of the raw entry.
					return ((AclItem) element).resolveMember(true).getDisplayName(true, false);
				}

				return ((Member) element).getDisplayName(true, false);
			}

			@Override
			public Image getImage(Object element)
			{
				if (element instanceof AclItem)
				{
					return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
				}

				if (((Member) element).isGroup())
				{
					return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
				}

				return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
			}

			@Override
			public Color getForeground(Object element)
			{
				// Shared entries are greyed in every text column by the same check. Member rows
				// and non-shared entries keep the default foreground.
				if (element instanceof AclItem && ((AclItem) element).isShared())
				{
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}

				return super.getForeground(element);
			}
		});

		TreeViewerColumn rightsLabelColumn = new TreeViewerColumn(viewer, SWT.NONE);

		rightsLabelColumn.getColumn().setText(decodeString(toXorChars("")));
		rightsLabelColumn.getColumn().setWidth(
				200);
		rightsLabelColumn.getColumn().setResizable(true);
		rightsLabelColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				if (element instanceof AclItem)
				{
					// Only entry rows get a rights summary. Returning null leaves member rows
					// blank in this column.
					return PermissionUtil.describeAcl((AclItem) element, false);
				}

				return null;
			}

			@Override
			public Color getForeground(Object element)
			{
				if (element instanceof AclItem && ((AclItem) element).isShared())
				{
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}

				return super.getForeground(element);
			}
		});

		// Adds one narrow, fixed-width icon column per cached permission id, in the order
		// getCachedIds returns them. Each column's header shows the permission's icon and tooltip
		// text, and an owner-draw provider paints the cells.
		for (Integer right : PermissionUtil.getCachedIds())
		{
			// right is an Integer and ordinal() an int, so Java unboxes right and compares the
			// values, not the references. This skips the SYNCHRONIZE permission's column.
			if (right != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
			{
				TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
				TreeColumn rendererColumn = column.getColumn();
				rendererColumn.setWidth(30);
				rendererColumn.setResizable(false);
				rendererColumn.setToolTipText(PermissionUtil.specialLabel(right, false, null));
				rendererColumn.setImage(PermissionUtil.specialIcon(right, false, true));
				column.setLabelProvider(new AclOwnerDrawLabelProvider(right, false, false));
			}
		}

		TreeViewerColumn flagsLabelColumn = new TreeViewerColumn(viewer, SWT.NONE);

		flagsLabelColumn.getColumn().setText(decodeString(toXorChars("")));
		flagsLabelColumn.getColumn().setResizable(true);
		flagsLabelColumn.getColumn().setWidth(250);
		flagsLabelColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				if (element instanceof AclItem)
				{
					// Reads the directory flag from the currently stored file. This relies on
					// filterState holding a file whenever entry rows are displayed, because a null
					// file would throw here.
					return PermissionUtil.describeFlags((AclItem) element, filterState.getFileInfo().isDirectory());
				}

				return null;
			}

			@Override
			public Color getForeground(Object element)
			{
				if (element instanceof AclItem && ((AclItem) element).isShared())
				{
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}

				return super.getForeground(element);
			}
		});

		TreeViewerColumn textLabelColumn = new TreeViewerColumn(viewer, SWT.NONE);

		textLabelColumn.getColumn().setText(decodeString(toXorChars("")));
		textLabelColumn.getColumn().setResizable(true);
		textLabelColumn.getColumn().setWidth(350);
		textLabelColumn.setLabelProvider(new ColumnLabelProvider()
		{
			// The calls in this initializer resolve to this label provider's own
			// toXorChars/decodeString pair, not to the static pair of AclPart. In Java an inner
			// class's same-named methods shadow those of the enclosing class.
			private final String[] texts = new String[]
			{ decodeString(toXorChars("")), decodeString(toXorChars("")) };

			@Override
			public String getText(Object element)
			{
				if (element instanceof AclItem)
				{
					AclItem aclItem = (AclItem) element;
					// Non-shared entries always show texts[0]. Shared entries show their note when
					// it is non-null and non-empty, and texts[1] otherwise.
					if (!aclItem.isShared())
					{
						return texts[0];
					}

					if (aclItem.getNote() != null && aclItem.getNote().length() > 0)
					{
						return aclItem.getNote();
					}
					else
					{
						return texts[1];
					}
				}

				return null;
			}

			@Override
			public Color getForeground(Object element)
			{
				if (element instanceof AclItem && ((AclItem) element).isShared())
				{
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}

				return super.getForeground(element);
			}

			// A one-character input has its single char XORed with this provider's fifth key
			// before decodeString runs. Longer inputs are returned unchanged.
			private char[] toXorChars(String encoded)
			{
				char[] charArray = encoded.toCharArray();
				if (charArray.length == 1)
				{
					charArray[0] ^= 107;
				}
				return charArray;
			}

			// XORs each char with one of five keys chosen by index modulo 5. For example, the char
			// at index 7 takes case 2 and key 10. The input array is overwritten in place, and the
			// result is interned.
			private String decodeString(char[] encoded)
			{
				char[] charArray = encoded;
				int length = encoded.length;
				for (int i = 0; i < length; i++)
				{
					char encodedChar = encoded[i];
					int key;
					switch (i % 5)
					{
						case 0:
							key = 119;
							break;
						case 1:
							key = 23;
							break;
						case 2:
							key = 10;
							break;
						case 3:
							key = 121;
							break;
						default:
							key = 107;
					}
					charArray[i] = (char) (encodedChar ^ key);
				}
				return new String(charArray).intern();
			}
		});

		// The content provider receives the viewer itself, which a VIRTUAL tree needs so the
		// provider can supply items on demand.
		viewer.setContentProvider(new AclTreeContentProvider(viewer));
		ColumnViewerToolTipSupport.enableFor(viewer);

		// Assumes the file part is already created. A null from findPart or from getObject would
		// throw here and stop the rest of the setup, including the context menu.
		MPart part = partService.findPart(FILE_PART_ID);
		FilePart filePart = (FilePart) part.getObject();

		// Passes the file tree's existing selection to the selection service, so a file chosen
		// before this part opened can reach updateSelection.
		selectionService.setSelection(filePart.getTree().getSelection());

		MenuManager menuMgr = new MenuManager(decodeString(toXorChars("")));
		// With remove-all-when-shown, the manager empties the menu before each opening and
		// menuAboutToShow rebuilds it from the current selection. An empty selection therefore
		// shows an empty menu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			private final String[] menuLabels = new String[]
			{ decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

			@Override
			public void menuAboutToShow(IMenuManager manager)
			{
				// Each action below holds this selection from the moment the menu opened and reads
				// it only when the action runs.
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

				if (selection == null || selection.isEmpty())
				{
					return;
				}

				Action openTraceAction = new Action() 
				{
					// Decoded with this action's own pair, which shadows the pairs of the menu
					// listener and the outer class.
					private final String tracePartId = decodeString(toXorChars(""));

					@Override
					public void run()
					{
						Member member;

						// Only the first selected element is traced. An entry is reduced to its
						// resolved owner member.
						if (selection.getFirstElement() instanceof AclItem)
						{
							member = ((AclItem) selection.getFirstElement()).resolveMember(true);
						}
						else
						{
							member = ((Member) selection.getFirstElement());
						}

						MPart part = partService.findPart(tracePartId);

						// The trace part is activated before traceMember is called. If findPart
						// returned null, this line would throw.
						partService.activate(part, true);

						((TracePart) part.getObject()).traceMember(member);
					}

					private char[] toXorChars(String encoded)
					{
						char[] charArray = encoded.toCharArray();
						if (charArray.length == 1)
						{
							charArray[0] ^= 75;
						}
						return charArray;
					}

					private String decodeString(char[] encoded)
					{
						char[] charArray = encoded;
						int length = encoded.length;
						for (int i = 0; i < length; i++)
						{
							char encodedChar = encoded[i];
							int key;
							switch (i % 5)
							{
								case 0:
									key = 102;
									break;
								case 1:
									key = 17;
									break;
								case 2:
									key = 60;
									break;
								case 3:
									key = 38;
									break;
								default:
									key = 75;
							}
							charArray[i] = (char) (encodedChar ^ key);
						}
						return new String(charArray).intern();
					}
				};
				openTraceAction.setText(menuLabels[3]);
				openTraceAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
				manager.add(openTraceAction);

				Action openInfoAction = new Action() 
				{

					@Override
					public void run()
					{
						Member member;

						if (selection.getFirstElement() instanceof AclItem)
						{
							member = ((AclItem) selection.getFirstElement()).resolveMember(true);
						}
						else
						{
							member = ((Member) selection.getFirstElement());
						}

						// The dialog opens with a null parent shell for the first selected member
						// only.
						MemberInfoDialog dialog = new MemberInfoDialog(null, member);

						dialog.open();
					}
				};
				openInfoAction.setText(menuLabels[2]);
				openInfoAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				manager.add(openInfoAction);

				Action addFilterAction = new Action() 
				{

					@Override
					public void run()
					{
						// Unlike trace and info, this action applies to every selected element,
						// converting each entry to its owner. true passes the include variant of
						// addMember.
						FilterMemberPart output = (FilterMemberPart) partService.findPart(filterPartId).getObject();

						for (Object o : selection.toArray())
						{
							Member member;

							if (o instanceof AclItem)
							{
								member = ((AclItem) o).resolveMember(true);
							}
							else
							{
								member = ((Member) o);
							}

							output.addMember(member, true);
						}
					}

					// Instance field initializers run when the anonymous action is constructed, so
					// this id is ready before run can be called, even though it is declared after
					// run.
					private final String filterPartId = decodeString(toXorChars(""));

					private char[] toXorChars(String encoded)
					{
						char[] charArray = encoded.toCharArray();
						if (charArray.length == 1)
						{
							charArray[0] ^= 121;
						}
						return charArray;
					}

					private String decodeString(char[] encoded)
					{
						char[] charArray = encoded;
						int length = encoded.length;
						for (int i = 0; i < length; i++)
						{
							char encodedChar = encoded[i];
							int key;
							switch (i % 5)
							{
								case 0:
									key = 46;
									break;
								case 1:
									key = 87;
									break;
								case 2:
									key = 24;
									break;
								case 3:
									key = 96;
									break;
								default:
									key = 121;
							}
							charArray[i] = (char) (encodedChar ^ key);
						}
						return new String(charArray).intern();
					}
				};
				addFilterAction.setText(menuLabels[4]);
				addFilterAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
				addFilterAction.setToolTipText(menuLabels[0]);

				manager.add(addFilterAction);

				Action excludeBelowFilterAction = new Action()
				{

					@Override
					public void run()
					{
						FilterMemberPart output = (FilterMemberPart) partService.findPart(filterPartId).getObject();

						for (Object o : selection.toArray())
						{
							Member member;

							if (o instanceof AclItem)
							{
								member = ((AclItem) o).resolveMember(true);
							}
							else
							{
								member = ((Member) o);
							}

							// Identical to the include action except for false, which matches the
							// exclude labels set below.
							output.addMember(member, false);
						}
					}

					private final String filterPartId = decodeString(toXorChars(""));

					private char[] toXorChars(String encoded)
					{
						char[] charArray = encoded.toCharArray();
						if (charArray.length == 1)
						{
							charArray[0] ^= 57;
						}
						return charArray;
					}

					private String decodeString(char[] encoded)
					{
						char[] charArray = encoded;
						int length = encoded.length;
						for (int i = 0; i < length; i++)
						{
							char encodedChar = encoded[i];
							int key;
							switch (i % 5)
							{
								case 0:
									key = 70;
									break;
								case 1:
									key = 94;
									break;
								case 2:
									key = 108;
									break;
								case 3:
									key = 79;
									break;
								default:
									key = 57;
							}
							charArray[i] = (char) (encodedChar ^ key);
						}
						return new String(charArray).intern();
					}
				};

				excludeBelowFilterAction.setText(menuLabels[6]);
				excludeBelowFilterAction.setToolTipText(menuLabels[5]);
				excludeBelowFilterAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
				manager.add(excludeBelowFilterAction);

				// Opening the file needs a file reference, so this action is offered only when the
				// first selected row is an entry, not a member.
				if (selection.getFirstElement() instanceof AclItem)
				{
					Action openFileAction = new Action() 
					{

						@Override
						public void run()
						{
							// Resolves the entry's file, builds its full path and hands it to the
							// operating system's default program launcher.
							Program.launch(((AclItem) selection.getFirstElement()).resolveFileInfo(true).buildFullPath());
						}
					};

					openFileAction.setText(menuLabels[1]);
					openFileAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
					manager.add(openFileAction);
				}
			}

			// This pair serves the menu listener's label array and shadows the static pair. The
			// nested actions declare their own pairs where they need them.
			private char[] toXorChars(String encoded)
			{
				char[] charArray = encoded.toCharArray();
				if (charArray.length == 1)
				{
					charArray[0] ^= 32;
				}
				return charArray;
			}

			private String decodeString(char[] encoded)
			{
				char[] charArray = encoded;
				int length = encoded.length;
				for (int i = 0; i < length; i++)
				{
					char encodedChar = encoded[i];
					int key;
					switch (i % 5)
					{
						case 0:
							key = 53;
							break;
						case 1:
							key = 116;
							break;
						case 2:
							key = 30;
							break;
						case 3:
							key = 68;
							break;
						default:
							key = 32;
					}
					charArray[i] = (char) (encodedChar ^ key);
				}
				return new String(charArray).intern();
			}

		});
		// The context menu is created from the manager once and attached to the tree control. Its
		// items are rebuilt on each opening.
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
	}

	@Focus
	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	/**
	 * Returns null when the viewer does not exist yet, when nothing is selected, or when the first
	 * selected row is a member rather than an entry.
	 */
	public AclItem getSelectedItem()
	{
		if (viewer != null && !viewer.getSelection().isEmpty())
		{
			IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

			if (selection.getFirstElement() instanceof AclItem)
			{
				return (AclItem) selection.getFirstElement();
			}
		}

		return null;
	}

	public List<AclItem> getItems()
	{
		// Delegates to the content provider installed in createControls. Calling this before that
		// point would throw because viewer is still null.
		return ((AclTreeContentProvider) viewer.getContentProvider()).getAclItems();
	}

	public boolean isFilterActive()
	{
		// Reports the filter state stored at the last selection update, not the live state of the
		// toolbar control.
		return filterState.isExpanded();
	}

	// Reverses the XOR encoding of the string constants.
	private static char[] toXorChars(String encoded)
	{
		// A one-character input has its char XORed with 103 before decodeString runs. decodeString
		// then applies key 29 to that same char at index 0.
		char[] charArray = encoded.toCharArray();
		if (charArray.length == 1)
		{
			charArray[0] ^= 103;
		}
		return charArray;
	}

	/**
	 * Uses the same five-key rotation as the inner pairs, but with the outer class's keys. It is
	 * static, so it can initialise the static id fields.
	 */
	private static String decodeString(char[] encoded)
	{
		char[] charArray = encoded;
		int length = encoded.length;
		for (int i = 0; i < length; i++)
		{
			char encodedChar = encoded[i];
			int key;
			switch (i % 5)
			{
				case 0:
					key = 29;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 103;
			}
			charArray[i] = (char) (encodedChar ^ key);
		}
		return new String(charArray).intern();
	}
}
