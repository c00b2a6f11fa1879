/*
 * Shows the access-control entries of a file picked in another part as a multi-column tree, with a
 * context menu on its rows. e4 calls createPartControl once after construction to build the info
 * panel, the tree, its columns and the menu. It calls onSelectionChanged when the selection
 * changes; that method reads one part's selection and a toolbar apply-filter toggle, stores both
 * in inputModel, and reloads the tree only when either has changed. Rows are AclItem or Member
 * objects, and the label providers and menu actions branch on that type. Texts and ids come from
 * the static initializer through xorDecode and are read from labels2 by position.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclItemPaintLabelProvider;
import com.prilevan.permissionanalyzer.application.AclTreeContentProvider;
import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.application.FileSelection;
import com.prilevan.permissionanalyzer.application.InfoPanel;
import com.prilevan.permissionanalyzer.application.ItemType;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.Iterator;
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

public class AclPart {
	/**
	 * Public text set once by the static initializer.
	 */
	public static final String labels;
	/**
	 * Stays null until createPartControl runs, which is why onSelectionChanged and
	 * getSelectedAclItem test it before use.
	 */
	TreeViewer treeViewer;
	/**
	 * The single input object handed to the tree; its file and deep flag are changed in place and
	 * compared against to decide whether a reload is needed.
	 */
	FileSelection inputModel = new FileSelection();
	@Inject
	ESelectionService selectionService;
	@Inject
	EPartService partService;
	/**
	 * Ten strings from the static initializer. By use: 0, 1, 5 and 6 are column headers, 2 and 9
	 * are ids given to findPart, 3 is the menu id, 4 is the info panel text, 7 is a toolbar
	 * element id and 8 is the part id given to getSelection.
	 */
	private static final String[] labels2;
	
	
	@Inject
	public void onSelectionChanged(MApplication application, EModelService modelService, @Optional @Named("org.eclipse.ui.selection") IStructuredSelection selection) {
		boolean pending = FilterMemberPart.pending;
		// Takes the selection of the part with id labels2[8] rather than the active one, so the
		// tree keeps following that part even when another part has focus.
		IStructuredSelection currentSelection = (IStructuredSelection)selectionService.getSelection(labels2[8]);
		boolean doLayout = false;
		// Entries are shown only when the first selected element is a FileInfo; a null, empty or
		// other selection clears the file and forces a reload.
		if(currentSelection!=null && !currentSelection.isEmpty() && currentSelection.getFirstElement() instanceof FileInfo) {
			boolean isDeep = false;
			// isDeep stays false when that part is not found, when its toolbar has no element with
			// id labels2[7], or when that element's object is null.
			MPart part = partService.findPart(labels2[9]);
			if(part!=null) {
				Iterator<MToolBarElement> tools = part.getToolbar().getChildren().iterator();
				// while the pending flag is set, the first element is taken without checking hasNext
				boolean ids = !pending;
				while(!ids || tools.hasNext()) {
					MToolBarElement item = tools.next();
					if(item.getElementId().equals(labels2[7])) {
						// The loop does not stop at a match, so if several toolbar elements carry
						// the id, the last one with a non-null object decides isDeep.
						ApplyFilterToolControl tool = (ApplyFilterToolControl)((ToolControlImpl)item).getObject();
						if(tool!=null)
							isDeep = tool.isApplyFilter();
					}
					ids = true;
				}
			}

			FileInfo target = (FileInfo)currentSelection.getFirstElement();
			// Files are compared by reference. Selecting the same FileInfo again with the toggle
			// unchanged gives false, and nothing reloads; the same file with the toggle switched
			// from true to false gives true.
			doLayout = !(target == inputModel.getFileInfo() && inputModel.isDeep() == isDeep);
			
			// Both values are stored before the pending check, so the deep flag is kept even when
			// the file is cleared just below.
			inputModel.setFileInfo(target);
			inputModel.setDeep(isDeep);
			
			// With the pending flag set, the file is cleared after storing, so the tree is
			// reloaded with no file.
			if(pending) {
				inputModel.setFileInfo(null);
				doLayout = true;
			}
		}
		else {
			inputModel.setFileInfo(null);
			doLayout = true;
		}
		// Reloads only once the tree exists and is not disposed; layout(true) on the parent
		// re-flows the info panel and tree after new content arrives.
		if(treeViewer!=null && !treeViewer.getTree().isDisposed() && doLayout) {
			treeViewer.setInput(inputModel);
			treeViewer.refresh();
			treeViewer.getTree().getParent().layout(true);
		}
	}
	
	@PostConstruct
	public void createPartControl(Composite parent) {
		boolean pending = FilterMemberPart.pending;
		// create layout for parent
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.horizontalSpacing=0;
		parent.setLayout(layout);
		// create intro label
		new InfoPanel(parent, labels2[4], ItemType.ACL_TAB);
		// Create TreeViewer
		treeViewer = new TreeViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setUseHashlookup(true);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		treeViewer.getTree().setLayoutData(gridData);
		
		TreeViewerColumn columnTh = new TreeViewerColumn(treeViewer, SWT.NONE);
		columnTh.getColumn().setText(labels2[5]);
		columnTh.getColumn().setWidth(400);
		columnTh.getColumn().setResizable(true);
		columnTh.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Anything that is not an AclItem is cast to Member, so the content provider must
				// supply only these two types.
				if (element instanceof AclItem) {
					return ((AclItem) element).loadMember(true).getDisplayName(true, false);
				}
				else {
					return ((Member) element).getDisplayName(true, false);
				}
			}
			
			@Override
			public Image getImage(Object element) {
				if (element instanceof AclItem) {
					return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
				}
				else {
					if (((Member) element).isGroup()) {
						return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
					}
					else {
						return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
					}
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				// Audited entries are drawn grey; the same rule is repeated in each text column's
				// label provider.
				if (element instanceof AclItem && ((AclItem) element).isAuditedFlag()) {
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}
				else {
					return super.getForeground(element);
				}
			};
		});

		TreeViewerColumn columnRi = new TreeViewerColumn(treeViewer, SWT.NONE);
		columnRi.getColumn().setText(labels2[0]);
		columnRi.getColumn().setWidth(200);
		columnRi.getColumn().setResizable(true);
		columnRi.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AclItem) {
					return PermissionDisplay.describeAcl((AclItem) element, false);
				}
				else {
					return null;
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				if (element instanceof AclItem && ((AclItem) element).isAuditedFlag()) {
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}
				else {
					return super.getForeground(element);
				}
			};
		});

		// Adds one fixed 30-pixel column for each id from getEmptyIds except SYNCHRONIZE. Each
		// column shows an icon and a tooltip in its header instead of text, and
		// AclItemPaintLabelProvider draws its cells for that id.
		Iterator<?> ids = PermissionDisplay.getEmptyIds().iterator();
		// while the pending flag is set, the first element is taken without checking hasNext
		boolean checkNext = !pending;
		while(!checkNext || ids.hasNext()) {
			Integer id = (Integer) ids.next();
			checkNext = true;
			// id is an Integer and ordinal() is an int, so == unboxes id and compares by value.
			if(id==PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
				continue;
			TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
			column.getColumn().setWidth(30);
			column.getColumn().setResizable(false);
			column.getColumn().setToolTipText(PermissionDisplay.specialPermissionLabel(id, false, null));
			column.getColumn().setImage(PermissionDisplay.specialPermissionIcon(id, false, true));
			column.setLabelProvider(new AclItemPaintLabelProvider(id, false, false));
		}
		
		TreeViewerColumn columnFl = new TreeViewerColumn(treeViewer, SWT.NONE);
		columnFl.getColumn().setText(labels2[6]);
		columnFl.getColumn().setResizable(true);
		columnFl.getColumn().setWidth(250);
		columnFl.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AclItem ) {
					// The directory is read from inputModel at paint time, so a FileInfo must be
					// set whenever AclItem rows are on screen.
					return PermissionDisplay.describeFlags(((AclItem) element), inputModel.getFileInfo().getDirectory());
				}
				else {
					return null;
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				if (element instanceof AclItem && ((AclItem) element).isAuditedFlag()) {
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}
				else {
					return super.getForeground(element);
				}
			};
		});
		
		TreeViewerColumn columnMm = new TreeViewerColumn(treeViewer, SWT.NONE);
		columnMm.getColumn().setText(labels2[1]);
		columnMm.getColumn().setResizable(true);
		columnMm.getColumn().setWidth(350);
		columnMm.setLabelProvider(new ColumnLabelProvider() {
			
			// Two texts, built once per provider instance by this provider's own xorDecode.
			private final String[] labels = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

			@Override
			public String getText(Object element) {
				// A non-audited entry shows labels[0]. An audited entry with a non-empty
				// description shows that description. An audited entry with a null or empty
				// description shows labels[1]. Member rows show nothing.
				if (element instanceof AclItem) {
					AclItem item = (AclItem) element;
					if(!item.isAuditedFlag()) {
						return labels[0];
					}
					else {
						if(item.getDescription()!=null && item.getDescription().length() > 0)
							return item.getDescription();
						
					}
					return labels[1];
				}
				else
					return null;
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof AclItem && ((AclItem) element).isAuditedFlag()) {
					return ColorManager.getInstance().getColor(ColorKey.GREY);
				}
				else {
					return super.getForeground(element);
				}
			};
			
			// Converts the string to a new char array; only a one-character input is XORed with 20
			// first, before xorDecode runs over it.
			private char[] toXorChars(String source) {
				char[] chars = source.toCharArray();
				if(chars.length == 1) chars[0] ^= 20;
				return chars;
			}
			
			// XORs each char in place with a key picked by index modulo 5 (34, 68, 77, 34, 20), so
			// indexes 0 and 5 share key 34. It then returns the interned string.
			private String xorDecode(char[] chars) {
				for(int i = 0, len = chars.length;i<len; i++) {
					switch(i % 5) {
						case 0: {
							chars[i] ^= 34;
							break;
						}
						case 1: {
							chars[i] ^= 68;
							break;
						}
						case 2: {
							chars[i] ^= 77;
							break;
						}
						case 3: {
							chars[i] ^= 34;
							break;
						}
						default: {
							chars[i] ^= 20;
							break;
						}
					}
				}
				return new String(chars).intern();
			}
			
		});
		// The viewer is passed to the provider; getAclItems later reads the loaded items back from
		// it.
		treeViewer.setContentProvider(new AclTreeContentProvider(treeViewer));
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		// Assumes the part with id labels2[2] exists and its object is already a FilePart; pushing
		// its selection lets this tree show the file already selected there.
		FilePart filePart = (FilePart)partService.findPart(labels2[2]).getObject();
		selectionService.setSelection(filePart.getTreeViewer().getSelection());
		
		// Create menu manager.
		MenuManager menuMgr = new MenuManager(labels2[3]);
		// Removing all items on each show lets menuAboutToShow rebuild the menu for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			// Seven menu texts read by index: 0 trace, 3 properties, 5 and 1 include text and
			// tooltip, 4 and 2 exclude text and tooltip, 6 open folder.
			private final String[] labels = {
					xorDecode(toXorChars("")),
					xorDecode(toXorChars("")),
					xorDecode(toXorChars("")),
					xorDecode(toXorChars("")),
					xorDecode(toXorChars("")),
					xorDecode(toXorChars("")),
					xorDecode(toXorChars("")) };
			// Same scheme as the other toXorChars, with 121 as the extra key for one-character
			// input.
			private char[] toXorChars(String source) {
				char[] chars = source.toCharArray();
				if(chars.length == 1) chars[0] ^= 121;
				return chars;
			}
			
			// Same position-keyed XOR as the others, with keys 33, 125, 118, 10 and 121.
			private String xorDecode(char[] chars) {
				for(int i = 0, len = chars.length;i<len; i++) {
					switch(i % 5) {
						case 0: {
							chars[i] ^= 33;
							break;
						}
						case 1: {
							chars[i] ^= 125;
							break;
						}
						case 2: {
							chars[i] ^= 118;
							break;
						}
						case 3: {
							chars[i] ^= 10;
							break;
						}
						default: {
							chars[i] ^= 121;
							break;
						}
					}
				}
				return new String(chars).intern();
			}
			
			@Override
			public void menuAboutToShow(IMenuManager mgr) {
				// The selection is captured once when the menu opens; every action below reads
				// this captured value, not the viewer's state when it runs.
				final IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();

				// With nothing selected the menu stays empty.
				if (selection != null && !selection.isEmpty()) {
					// Resolves the member from the first row, brings the trace part to the front
					// with activate(part, true), then asks it to trace that member.
					Action actionTrace = new Action() {
						private final String tracePartId = xorDecode(toXorChars(""));
						
						@Override
						public void run() {
							Member member = null;
							if(selection.getFirstElement() instanceof AclItem) {
								member = ((AclItem) selection.getFirstElement()).loadMember(true);
								if(FilterMemberPart.pending)
									member = (Member) selection.getFirstElement();
							}
							else {
								member = ((Member) selection.getFirstElement());
							}
							MPart part = partService.findPart(tracePartId);
							partService.activate(part, true);
							((TracePart)part.getObject()).traceMember(member);
						}
						
						// Extra key 6 for one-character input, then keys 73, 63, 14, 99 and 6 by
						// position modulo 5.
						private char[] toXorChars(String source) {
							char[] chars = source.toCharArray();
							if(chars.length == 1) chars[0] ^= 6;
							return chars;
						}
						
						private String xorDecode(char[] chars) {
							for(int i = 0, len = chars.length;i<len; i++) {
								switch(i % 5) {
									case 0: {
										chars[i] ^= 73;
										break;
									}
									case 1: {
										chars[i] ^= 63;
										break;
									}
									case 2: {
										chars[i] ^= 14;
										break;
									}
									case 3: {
										chars[i] ^= 99;
										break;
									}
									default: {
										chars[i] ^= 6;
										break;
									}
								}
							}
							return new String(chars).intern();
						}
					};
					actionTrace.setText(labels[0]);
					actionTrace.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
					mgr.add(actionTrace);
					
					// Opens a ConfigEditor for the member resolved from the first row.
					Action actionProperties = new Action() {
						@Override
						public void run() {
							Member member = null;
							if(selection.getFirstElement() instanceof AclItem) {
								member = ((AclItem) selection.getFirstElement()).loadMember(true);
								if(FilterMemberPart.pending)
									member = (Member) selection.getFirstElement();
							}
							else {
								member = ((Member) selection.getFirstElement());
							}						
							new ConfigEditor(null, member).open();
						}
					};
					actionProperties.setText(labels[3]);
					actionProperties.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
					mgr.add(actionProperties);
					
					// Unlike trace and properties, this walks every selected row and adds each
					// member with true; the exclude action below does the same with false.
					Action actionMemberFilterInclude = new Action() {
						private final String filterPartId = xorDecode(toXorChars(""));
						
						@Override
						public void run() {
							boolean pending = FilterMemberPart.pending;
							FilterMemberPart part = (FilterMemberPart) partService.findPart(filterPartId).getObject();
							Iterator<?> iter = selection.iterator();
							boolean idx = pending ? false : true;
							while(!idx || iter.hasNext()) {
								Object obj = iter.next();
								Member member = null;
								if(obj instanceof AclItem) {
									member = ((AclItem) obj).loadMember(true);
									if(pending)
										member = (Member)obj;
								}
								else {
									member = ((Member) obj);
								}
								part.addMemberFilter(member, true);
								idx = true;
							}
							
						}
						
						// Extra key 106 for one-character input, then keys 45, 69, 31, 87 and 106
						// by position modulo 5.
						private char[] toXorChars(String source) {
							char[] chars = source.toCharArray();
							if(chars.length == 1) chars[0] ^= 106;
							return chars;
						}
						
						private String xorDecode(char[] chars) {
							for(int i = 0, len = chars.length;i<len; i++) {
								switch(i % 5) {
									case 0: {
										chars[i] ^= 45;
										break;
									}
									case 1: {
										chars[i] ^= 69;
										break;
									}
									case 2: {
										chars[i] ^= 31;
										break;
									}
									case 3: {
										chars[i] ^= 87;
										break;
									}
									default: {
										chars[i] ^= 106;
										break;
									}
								}
							}
							return new String(chars).intern();
						}
						
					};
					actionMemberFilterInclude.setText(labels[5]);
					actionMemberFilterInclude.setToolTipText(labels[1]);
					actionMemberFilterInclude.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
					mgr.add(actionMemberFilterInclude);

					Action actionMemberFilterExclude = new Action() {
						private final String filterPartId = xorDecode(toXorChars(""));
						
						@Override
						public void run() {
							boolean pending = FilterMemberPart.pending;
							boolean idx = pending ? false : true;
							FilterMemberPart part = (FilterMemberPart) partService.findPart(filterPartId).getObject();
							Iterator<?> iter = selection.iterator();
							
							while(!idx || iter.hasNext()) {
								Object obj = iter.next();
								Member member = null;
								if(obj instanceof AclItem) {
									member = ((AclItem) obj).loadMember(true);
									if(pending)
										member = (Member) obj;
								}
								else {
									member = ((Member) obj);
								}							
								part.addMemberFilter(member, false);
								idx = true;
							}
						}

						// Extra key 102 for one-character input, then keys 92, 10, 124, 87 and 102
						// by position modulo 5.
						private char[] toXorChars(String source) {
							char[] chars = source.toCharArray();
							if(chars.length == 1) chars[0] ^= 102;
							return chars;
						}
						
						private String xorDecode(char[] chars) {
							for(int i = 0, len = chars.length;i<len; i++) {
								switch(i % 5) {
									case 0: {
										chars[i] ^= 92;
										break;
									}
									case 1: {
										chars[i] ^= 10;
										break;
									}
									case 2: {
										chars[i] ^= 124;
										break;
									}
									case 3: {
										chars[i] ^= 87;
										break;
									}
									default: {
										chars[i] ^= 102;
										break;
									}
								}
							}
							return new String(chars).intern();
						}
						
					};
					actionMemberFilterExclude.setText(labels[4]);
					actionMemberFilterExclude.setToolTipText(labels[2]);
					actionMemberFilterExclude.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
					mgr.add(actionMemberFilterExclude);
					
					// Offered only when the first row is an AclItem, because it needs that entry's
					// FileInfo; Program.launch opens the full path with the system's associated
					// program.
					if(selection.getFirstElement() instanceof AclItem) {
						Action actionOpenFolder = new Action() {
							@Override
							public void run() {
								Program.launch(((AclItem) selection.getFirstElement()).loadFileInfo(true).getFullPath());
							}
						};
						actionOpenFolder.setText(labels[6]);
						actionOpenFolder.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
						mgr.add(actionOpenFolder);
					}
				}
			}
		});
		// The manager creates the SWT menu once; its listener refills the menu on each opening.
		Menu menu = menuMgr.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(menu);
	}

	@Focus
	public void setFocus2() {
		// Called by e4 when the part is activated; treeViewer must already have been built by
		// createPartControl.
		treeViewer.getControl().setFocus();
	}

	/**
	 * Returns null when the tree does not exist yet, when nothing is selected, or when the first
	 * selected row is a Member.
	 */
	public AclItem getSelectedAclItem() {
		if (treeViewer != null && !treeViewer.getSelection().isEmpty()) {
			IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
			Object obj = selection.getFirstElement();
			if (obj instanceof AclItem) {
				return (AclItem) obj;
			}
		}
		return null;
	}
	
	public java.util.List<AclItem> getAclItems() {
		// Delegates to the content provider, so it needs createPartControl to have run.
		return ((AclTreeContentProvider)treeViewer.getContentProvider()).getItems();
	}
	
	/**
	 * Reports the apply-filter state stored by the last onSelectionChanged call.
	 */
	public boolean isFiltering() {
		return inputModel.isDeep();
	}	
	
	/**
	 * Class-level variant: only a one-character input is XORed with 119 before xorDecode.
	 */
	private static char[] toXorChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length == 1) chars[0] ^= 119;
		return chars;
	}
	
	/**
	 * XORs each char in place by index modulo 5 with 26, 67, 106, 118 or 119, then interns the
	 * result.
	 */
	private static String xorDecode(char[] chars) {
		for(int i = 0, len = chars.length;i<len; i++) {
			switch(i % 5) {
				case 0: {
					chars[i] ^= 26;
					break;
				}
				case 1: {
					chars[i] ^= 67;
					break;
				}
				case 2: {
					chars[i] ^= 106;
					break;
				}
				case 3: {
					chars[i] ^= 118;
					break;
				}
				default: {
					chars[i] ^= 119;
					break;
				}
			}
		}
		return new String(chars).intern();
	}
	
	
	static {
		// Runs once when the class loads, before any instance exists, so labels2 is filled before
		// injection calls onSelectionChanged or createPartControl.
		String[] texts = new String[10];
		labels = xorDecode(toXorChars(""));
		texts[0] = xorDecode(toXorChars(""));
		texts[1] = xorDecode(toXorChars(""));
		texts[2] = xorDecode(toXorChars(""));
		texts[3] = xorDecode(toXorChars(""));
		texts[4] = xorDecode(toXorChars(""));
		texts[5] = xorDecode(toXorChars(""));
		texts[6] = xorDecode(toXorChars(""));
		texts[7] = xorDecode(toXorChars(""));
		texts[8] = xorDecode(toXorChars(""));
		texts[9] = xorDecode(toXorChars(""));
		labels2 = texts;
	}
}
