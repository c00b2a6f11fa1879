/*
 * Builds an Eclipse e4 view part that shows permission data in two viewers stacked in one parent:
 * a tree that fills the space and a flat table created hidden and left out of the layout. Both get
 * the same kinds of columns: name, inherited ACL, one narrow icon column per permission id from
 * PermissionDisplay except SYNCHRONIZE, owner, flags, and two percentage columns only when a full
 * scan is configured. Selection in either viewer is passed on to the selection service, and each
 * viewer gets its own context menu. Unless demo mode is on, a one-second UI timer later runs a
 * command, marks the part initialized and walks the startup dialogs in runStartupChecks. All
 * user-facing text and ids come from static strings built by a position-keyed XOR routine.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.DialogSection;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.FirstUsePage;
import com.prilevan.permissionanalyzer.application.FlagLabelProvider;
import com.prilevan.permissionanalyzer.application.HelpContext;
import com.prilevan.permissionanalyzer.application.InfoBanner;
import com.prilevan.permissionanalyzer.application.InheritedAclLabelProvider;
import com.prilevan.permissionanalyzer.application.NameLabelProvider;
import com.prilevan.permissionanalyzer.application.OwnerLabelProvider;
import com.prilevan.permissionanalyzer.application.PercentLabelProvider;
import com.prilevan.permissionanalyzer.application.PercentLabelProvider2;
import com.prilevan.permissionanalyzer.application.PermissionCellLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionTreeContentProvider2;
import com.prilevan.permissionanalyzer.application.ProgressTreeViewer;
import com.prilevan.permissionanalyzer.application.TableContentProvider;
import com.prilevan.permissionanalyzer.application.TextDialog;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePart {
	/**
	 * Computed once when the class loads, through toXorChars and then xorToString, like every
	 * entry of messages.
	 */
	public final static String description = xorToString(toXorChars(""));
	private static final Logger logger = LoggerFactory.getLogger(FilePart.class.getName());
	
	/**
	 * Read by position only, so reordering or inserting entries shifts every caller. Every index
	 * from 0 to 27 is read: 0 to 7 by the banner and tree, 18 to 24 by the table, 8 to 17 by
	 * runStartupChecks and 25 to 27 by onFocus.
	 */
	private static final String[] messages = {
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
		xorToString(toXorChars("")), //$NON-NLS-1$
	};

	/**
	 * These services run commands by id, find perspectives in the application model and switch to
	 * them; they are used by the timer runnable, onFocus and runStartupChecks.
	 */
	@Inject ESelectionService selectionService;
	@Inject ECommandService commandService;
	@Inject EModelService modelService;
	@Inject EHandlerService handlerService;
	@Inject EPartService partService;
	@Inject MApplication application;

	/**
	 * Used nowhere in this class except getWorkbench.
	 */
	@Inject private IWorkbench workbench;

	/**
	 * Assigned in createTreeViewer; onFocus and runStartupChecks dereference it, so they depend on
	 * setupUi having run first.
	 */
	ProgressTreeViewer treeViewer;	
	TableViewer tableViewer;
	/**
	 * Set to true only by the timer runnable, after the startup command has executed and before
	 * the startup checks run.
	 */
	boolean initialized;
	
	/**
	 * Creation order decides the vertical order in the one-column GridLayout: banner, then tree,
	 * then table. Only the tree takes space at first, because the table is created excluded.
	 */
	@PostConstruct
	public void setupUi(Composite parent, EMenuService menuService) {
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);
		
		new InfoBanner(parent, messages[7], DialogSection.FILE_TREE);
		createTreeViewer(parent, menuService);
		createTableViewer(parent, menuService);
		
		if (!E4LifeCycle.demoMode) {
			// timerExec runs the runnable on the UI thread after 1000 ms; Display.getCurrent is
			// non-null here only because e4 calls @PostConstruct on the UI thread.
			Display.getCurrent().timerExec(1000, new Runnable() {
				// The first id names the command to execute and the second the perspective to
				// switch to. Both are built with this runnable's own key set, not the class's.
				private final String[] ids = {
					xorToString(toXorChars("")), //$NON-NLS-1$
					xorToString(toXorChars("")) //$NON-NLS-1$
				}; 
	
				public void run() {
					
					// The command executes before runStartupChecks, which reads the tree's item
					// count, so the count it sees is taken after this command.
					ParameterizedCommand cmd = commandService.createCommand(ids[0], null);
					handlerService.executeHandler(cmd);
					initialized = true;
					runStartupChecks();
					
					// runStartupChecks returns early for this edition after its notice step, and
					// the perspective switch then happens here instead.
					if (LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
						ApplicationUtil.setWaitCursor();
						MPerspective perspective = (MPerspective) modelService.find(ids[1], application);
						partService.switchPerspective(perspective);
						ApplicationUtil.setArrowCursor();
					}
				}

				// Only a one-character input is changed, by XOR with 49; empty and longer strings
				// come back as their plain char arrays. A single character therefore ends up XORed
				// with 49 and then 23 in xorToString, a net XOR of 38.
				private char[] toXorChars(String foo) {
					char[] chars = foo.toCharArray();
					if (chars.length == 1) {
						chars[0] ^= 49;
						return chars;
					}
					return chars;
				}
				
				// XORs each char in place with a key picked by index mod 5: 23, 46, 37, 71, 49.
				// For example, index 7 gives 7 % 5 = 2 and uses 37. The array passed in is
				// overwritten, and the result is interned.
				private String xorToString(char[] xorChars) {
					// apply xor to get strings back
					
					char[] managerCaps = xorChars;
					for (int i = 0, end = managerCaps.length; i < end; i++) {
						char xc = managerCaps[i];
						switch (i % 5) {
						case 0:
							managerCaps[i] = (char) (xc ^ 23);
							break;
						case 1:
							managerCaps[i] = (char) (xc ^ 46);
							break;
						case 2:
							managerCaps[i] = (char) (xc ^ 37);
							break;
						case 3:
							managerCaps[i] = (char) (xc ^ 71);
							break;
						default:
							managerCaps[i] = (char) (xc ^ 49);	
						}
					}
					return new String(managerCaps).intern();
				}

			});
		}
	}
	
	private void createTreeViewer(Composite parent, EMenuService menuService) {
		// Copied before the loop so that the loop can reset it to zero after the first pass.
		int refCount = FilterMemberPart.initCount;
		
		// VIRTUAL asks the content provider for items on demand, and hash lookup lets the viewer
		// map elements back to items quickly.
		treeViewer = new ProgressTreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setUseHashlookup(true);
		
		treeViewer.setContentProvider(new PermissionTreeContentProvider2(treeViewer, FilterStore.getInstance()));
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getTree().setLayoutData(gridData);
		
		TreeViewerColumn nameCol = new TreeViewerColumn(treeViewer, SWT.NONE);
		nameCol.getColumn().setText(messages[4]); 
		nameCol.getColumn().setWidth(500);
		nameCol.getColumn().setResizable(true);
		nameCol.setLabelProvider(new NameLabelProvider(false));
		
		TreeViewerColumn aclInheritedCol = new TreeViewerColumn(treeViewer, SWT.NONE);
		aclInheritedCol.getColumn().setText(messages[5]); 
		aclInheritedCol.getColumn().setWidth(200);
		aclInheritedCol.getColumn().setResizable(true);
		aclInheritedCol.setLabelProvider(new InheritedAclLabelProvider());
		
		// when initCount is set, the first pass skips the hasNext check
		for (Iterator<Integer> iterator = PermissionDisplay.getIds().iterator(); refCount != 0 || iterator.hasNext();) {
			refCount = 0;
			Integer i = iterator.next();
			// ordinal() returns an int, so Integer i is unboxed and compared by value, not by
			// reference. SYNCHRONIZE gets no column in either viewer.
			if (i == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
				continue;
			}
			TreeViewerColumn col = new TreeViewerColumn(treeViewer, SWT.NONE);
			// Icon columns are fixed at 30 pixels and can't be resized. The header shows only the
			// icon, and the text description appears as its tooltip.
			col.getColumn().setWidth(30);
			col.getColumn().setResizable(false);
			// This local variable hides the static field of the same name.
			String description = PermissionDisplay.describeSpecial(i, false, null);
			col.getColumn().setToolTipText(description);
			col.getColumn().setImage(PermissionDisplay.specialIcon(i, false, true));
			PermissionCellLabelProvider lp0 = new PermissionCellLabelProvider(i, false, true);
			col.setLabelProvider(lp0);
		}				
		
		TreeViewerColumn ownerCol = new TreeViewerColumn(treeViewer, SWT.NONE);
		ownerCol.getColumn().setText(messages[1]); 
		ownerCol.getColumn().setWidth(200);
		ownerCol.getColumn().setResizable(true);
		ownerCol.setLabelProvider(new OwnerLabelProvider());
		
		TreeViewerColumn flagsCol = new TreeViewerColumn(treeViewer, SWT.NONE);
		flagsCol.getColumn().setText(messages[2]); 
		flagsCol.getColumn().setWidth(120);
		flagsCol.getColumn().setResizable(true);
		flagsCol.setLabelProvider(new FlagLabelProvider());
		
		// The setting is read only while the columns are built, so changing it later doesn't add
		// or remove these columns in an existing part.
		if (AnalyzerSettings.getInstance().isFullScan()) {
			TreeViewerColumn redundantCol = new TreeViewerColumn(treeViewer, SWT.NONE);
			redundantCol.getColumn().setText(messages[6]); 
			redundantCol.getColumn().setWidth(150);
			redundantCol.getColumn().setResizable(true);
			redundantCol.setLabelProvider(new PercentLabelProvider2());
			
			TreeViewerColumn percentCol = new TreeViewerColumn(treeViewer, SWT.NONE);
			percentCol.getColumn().setText(messages[3]); 
			percentCol.getColumn().setWidth(150);
			percentCol.getColumn().setResizable(true);
			percentCol.setLabelProvider(new PercentLabelProvider());
		}
		
		// Turns on viewer tooltips so the label providers' tooltip text is shown for cells.
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
				// Publishing the selection lets handlers and other parts react to what is selected
				// here.
				selectionService.setSelection(selectionChangedEvent.getSelection());
			}
			
		});
		
		// The tree and table register different menu ids, messages[0] and messages[23].
		menuService.registerContextMenu(treeViewer.getControl(), messages[0]);
	}
	
	/**
	 * Mirrors createTreeViewer with a TableContentProvider and different header entries. The name
	 * column is wider (800 instead of 500), and its NameLabelProvider gets true instead of false.
	 */
	private void createTableViewer(Composite parent, EMenuService menuService) {
		int refCount = FilterMemberPart.initCount;
		tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new TableContentProvider(tableViewer));
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// With exclude set, GridLayout gives the hidden table no space. To show it, both the
		// exclude flag and its visibility have to change, followed by a layout of the parent.
		gridData.exclude = true;
		tableViewer.getTable().setLayoutData(gridData);
		tableViewer.getTable().setVisible(false);
		
		TableViewerColumn nameCol = new TableViewerColumn(tableViewer, SWT.NONE);
		nameCol.getColumn().setText(messages[24]); 
		nameCol.getColumn().setWidth(800);
		nameCol.getColumn().setResizable(true);
		nameCol.setLabelProvider(new NameLabelProvider(true));
		
		TableViewerColumn aclInheritedCol = new TableViewerColumn(tableViewer, SWT.NONE);
		aclInheritedCol.getColumn().setText(messages[18]); 
		aclInheritedCol.getColumn().setWidth(200);
		aclInheritedCol.getColumn().setResizable(true);
		aclInheritedCol.setLabelProvider(new InheritedAclLabelProvider());
		
		// when initCount is set, the first pass skips the hasNext check
		for (Iterator<Integer> iterator = PermissionDisplay.getIds().iterator(); refCount != 0 || iterator.hasNext();) {
			refCount = 0;
			Integer i = iterator.next();
			if (i == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
				continue;
			}
			TableViewerColumn col = new TableViewerColumn(tableViewer, SWT.NONE);
			col.getColumn().setWidth(30);
			col.getColumn().setResizable(false);
			String description = PermissionDisplay.describeSpecial(i, false, null);
			col.getColumn().setToolTipText(description);
			col.getColumn().setImage(PermissionDisplay.specialIcon(i, false, true));
			PermissionCellLabelProvider lp0 = new PermissionCellLabelProvider(i, false, true);
			col.setLabelProvider(lp0);
		}				
	
		TableViewerColumn ownerCol = new TableViewerColumn(tableViewer, SWT.NONE);
		ownerCol.getColumn().setText(messages[19]); 
		ownerCol.getColumn().setWidth(200);
		ownerCol.getColumn().setResizable(true);
		ownerCol.setLabelProvider(new OwnerLabelProvider());
		
		TableViewerColumn flagsCol = new TableViewerColumn(tableViewer, SWT.NONE);
		flagsCol.getColumn().setText(messages[21]); 
		flagsCol.getColumn().setWidth(120);
		flagsCol.getColumn().setResizable(true);
		flagsCol.setLabelProvider(new FlagLabelProvider());
		
		if (AnalyzerSettings.getInstance().isFullScan()) {
			TableViewerColumn redundantCol = new TableViewerColumn(tableViewer, SWT.NONE);
			redundantCol.getColumn().setText(messages[20]); 
			redundantCol.getColumn().setWidth(150);
			redundantCol.getColumn().setResizable(true);
			redundantCol.setLabelProvider(new PercentLabelProvider2());
			
			TableViewerColumn percentCol = new TableViewerColumn(tableViewer, SWT.NONE);
			percentCol.getColumn().setText(messages[22]); 
			percentCol.getColumn().setWidth(150);
			percentCol.getColumn().setResizable(true);
			percentCol.setLabelProvider(new PercentLabelProvider());
		}
		
		ColumnViewerToolTipSupport.enableFor(tableViewer);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
				selectionService.setSelection(selectionChangedEvent.getSelection());
			}
			
		});
		
		menuService.registerContextMenu(tableViewer.getControl(), messages[23]);
	}
	
	@Focus
	public void onFocus() {
		// Focus always goes to the tree control.
		treeViewer.getControl().setFocus();
		
		if (FilterStore.getInstance().isFilterDirty()) {
			// The dirty flag is cleared before the command and dialog run. When focus returns
			// after the dialog closes and @Focus fires again, the command is not repeated.
			FilterStore.getInstance().setFilterDirty(false);
			
			ParameterizedCommand cmd = commandService.createCommand(messages[26], null);
			handlerService.executeHandler(cmd);
			ConfirmDialog cDialog = new ConfirmDialog(null, messages[25], messages[27], ImageKey.RUN_48X48, false, HelpContext.APPLY_FILTER_BUTTON);
			cDialog.open();
		}
	}

	/**
	 * Runs its checks in a fixed order: optional notice text, edition cut-off, first-use page,
	 * empty-tree prompt and then a final dialog. refCount only affects whether the empty-tree
	 * branch falls through to that final dialog.
	 */
	final void runStartupChecks() {
		int refCount = FilterMemberPart.initCount;
		
		AnalyzerSettings dataStore = AnalyzerSettings.getInstance();

		if (dataStore.isNotifyEnabled()) {
			try {
				// The file sits in the parent directory of the platform instance location. It is
				// read whole and decoded with the default charset.
				File file = new File(Platform.getLocation().toFile().getParent() + File.separator + messages[10]);
				String openStr = new String(Files.readAllBytes(file.toPath()));
				TextDialog dialog = new TextDialog(null, messages[9], "", openStr, messages[12], messages[11]); //$NON-NLS-1$
				// Any dialog result other than 0 ends the JVM. Accepting turns the notice off and
				// refreshes the UI, so it appears only once. An IOException only logs, leaves the
				// notice enabled, and lets the remaining checks continue.
				if (dialog.open() != 0) {
					System.exit(0);
				}
				dataStore.setNotifyEnabled(false);
				dataStore.refreshUi(false);
			} catch (IOException e) {
				logger.error(messages[16], e);
			}
		}
		
		if (LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))
			return;
		
		if (dataStore.isVerifyEnabled()) {
			FirstUsePage p = new FirstUsePage(null);
			p.open();
		}
		// An empty tree brings up a prompt. Result 2 switches to the perspective found by
		// messages[13], then returns if refCount is 0 or goes on to the final dialog otherwise.
		// Any other result returns at once. For example, with initCount 0 and result 2, the
		// perspective switches and no final dialog is shown. A non-empty tree goes straight to the
		// final dialog.
		if (treeViewer.getTree().getItemCount() == 0) {
			ConfirmDialog cDialog = new ConfirmDialog(null, messages[8], messages[14], ImageKey.FILL_DATABASE_48X48, true, HelpContext.OPEN_SCAN_VIEW);
			if (cDialog.open() == 2) {
				// Open scan view.
				ApplicationUtil.setWaitCursor();
				MPerspective perspective = (MPerspective) modelService.find(messages[13], application);
				partService.switchPerspective(perspective);
				ApplicationUtil.setArrowCursor();
				if (refCount == 0) {
					return;
				}
			} else {
				return;
			}
		}
		ConfirmDialog cDialog = new ConfirmDialog(null, messages[15], messages[17], ImageKey.RUN_48X48, false, HelpContext.APPLY_FILTER_BUTTON);
		cDialog.open();
	}
	/**
	 * The class-level variant changes only a one-character input, by XOR with 69. Combined with
	 * xorToString's index-0 key of 97, a single character ends up with a net XOR of 36.
	 */
	private static char[] toXorChars(String foo) {
		char[] chars = foo.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 69;
			return chars;
		}
		return chars;
	}
	
	/**
	 * Same in-place scheme as the runnable's, with keys 97, 25, 81, 75 and 69 by index mod 5. For
	 * example, index 3 and index 8 both use 75.
	 */
	private static String xorToString(char[] xorChars) {
		// apply xor to get strings back
		
		char[] managerCaps = xorChars;
		for (int i = 0, end = managerCaps.length; i < end; i++) {
			char xc = managerCaps[i];
			switch (i % 5) {
			case 0:
				managerCaps[i] = (char) (xc ^ 97);
				break;
			case 1:
				managerCaps[i] = (char) (xc ^ 25);
				break;
			case 2:
				managerCaps[i] = (char) (xc ^ 81);
				break;
			case 3:
				managerCaps[i] = (char) (xc ^ 75);
				break;
			default:
				managerCaps[i] = (char) (xc ^ 69);	
			}
		}
		return new String(managerCaps).intern();
	}

	/**
	 * Returns null if setupUi has not run yet.
	 */
	public ProgressTreeViewer getTreeViewer() {
		return treeViewer;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Stays false until the timer fires, and stays false for good in demo mode, because no timer
	 * is scheduled then.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public IWorkbench getWorkbench() {
		return workbench;
	}
}
