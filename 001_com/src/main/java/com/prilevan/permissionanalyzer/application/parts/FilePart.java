/*
 * Builds the file-permission view: an explanation panel, a virtual tree of files and a hidden
 * table with the same kinds of columns, both forwarding their selection to the workbench selection
 * service and each registering a context menu. About a second after the controls exist, unless
 * E4LifeCycle.restricted is set, a timer runs a command, marks the part initialized and calls
 * checkStartup, which shows startup dialogs and may switch perspective. onFocus reruns the same
 * command whenever the shared FilterStore is marked dirty. Every visible string and id comes from
 * the labels array, which prepare and decode produce once at class initialization.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.ExplanationPanel;
import com.prilevan.permissionanalyzer.application.FileNameLabelProvider;
import com.prilevan.permissionanalyzer.application.TreeContentProvider;
import com.prilevan.permissionanalyzer.application.FileSizePercentLabelProvider;
import com.prilevan.permissionanalyzer.application.FirstUseDialog;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.DataType;
import com.prilevan.permissionanalyzer.application.DetailsDialog;
import com.prilevan.permissionanalyzer.application.HelpContext;
import com.prilevan.permissionanalyzer.application.InheritanceLabelProvider;
import com.prilevan.permissionanalyzer.application.OwnerColumnLabelProvider;
import com.prilevan.permissionanalyzer.application.PercentColumnLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.PermissionTextLabelProvider;
import com.prilevan.permissionanalyzer.application.AclOwnerDrawLabelProvider;
import com.prilevan.permissionanalyzer.application.ProgressTreeViewer;
import com.prilevan.permissionanalyzer.application.TableContentProvider;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
import org.eclipse.jface.dialogs.IDialogConstants;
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

	private static final Logger log = LoggerFactory
			.getLogger(FilePart.class.getName());


    
	/**
	 * Created by createTree; checkStartup reads its item count to choose a dialog, and onFocus
	 * gives it keyboard focus.
	 */
	ProgressTreeViewer tree;
	TableViewer table;
	/**
	 * Set by the startup timer after the command runs but before checkStartup's dialogs, so it is
	 * true while those dialogs are open.
	 */
	boolean initialized;

	/**
	 * Built once at class initialization. Methods pick entries by fixed index for column titles,
	 * command, menu and perspective ids and dialog texts, so reordering entries changes all of
	 * those.
	 */
	private static final String[] labels = {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare(""))
	};

	/**
	 * The injected fields are filled before this runs, so the timer's Runnable can use the
	 * command, handler, model and part services.
	 */
	@PostConstruct
	public void createControls(Composite parent, EMenuService menuService) {
		
		// One column, so the panel, tree and table stack vertically in creation order.
		GridLayout parentGridLayout = new GridLayout(1, false);
		parentGridLayout.verticalSpacing = 5;
		parentGridLayout.horizontalSpacing = 0;

		
		parent.setLayout( parentGridLayout );
		
		new ExplanationPanel(parent, labels[0], DataType.FILE_TREE );
		
		createTree(parent, menuService);
		
		createTable(parent, menuService);
		

		// timerExec runs the Runnable on this display's UI thread after about 1000 ms, once the
		// controls are laid out, so dialogs opened by checkStartup have a populated window behind
		// them.
		if (!E4LifeCycle.restricted)
			Display.getCurrent().timerExec(1000, new Runnable() { 

				// Built when the Runnable is constructed inside createControls, through the
				// separate prepareStartup and decodeStartup pair.
				private final String[] startupLabels = {
						decodeStartup(prepareStartup("")),
						decodeStartup(prepareStartup(""))
				};

				public void run() { 

					ParameterizedCommand refresh = commandService.createCommand(startupLabels[1], null);
					handlerService.executeHandler(refresh);
					initialized = true;

					// For the SCAN_AGENT edition checkStartup returns before its dialogs, so only
					// the strict-mode dialog can appear before the perspective switch below.
					checkStartup();

					if (LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))	{
						ApplicationUtil.setWaitCursor();
						MPerspective target = (MPerspective) modelService.find(startupLabels[0],
								application);
						partService.switchPerspective(target);
						ApplicationUtil.setArrowCursor();
					}

				} 
			});




	}


	private void createTree(Composite parent, EMenuService menuService) {

		// SWT.VIRTUAL makes rows get created on demand by the content provider rather than all up
		// front.
		tree = new ProgressTreeViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.getTree().setLinesVisible(true);
		tree.getTree().setHeaderVisible(true);

		// Hash lookup maps elements to items through equals and hashCode, so elements shown here
		// must keep both consistent.
		tree.setUseHashlookup(true);
		
		tree.setContentProvider(new TreeContentProvider( tree, FilterStore.getInstance() ));
		
		// Grabs space in both directions, so the tree takes what the panel leaves while the table
		// is excluded.
		GridData treeGridData = new GridData (SWT.FILL, SWT.FILL, true, true);

		tree.getTree().setLayoutData(treeGridData);

		TreeViewerColumn nameColumn = new TreeViewerColumn(tree, SWT.NONE);
		nameColumn.getColumn().setText(labels[7]);
		nameColumn.getColumn().setWidth(500);
		nameColumn.getColumn().setResizable(true);
		nameColumn.setLabelProvider(new FileNameLabelProvider(false));

		TreeViewerColumn idColumn = new TreeViewerColumn(tree, SWT.NONE);
		idColumn.getColumn().setText(labels[6]);
		idColumn.getColumn().setWidth(200);
		idColumn.getColumn().setResizable(true);
		idColumn.setLabelProvider( new PermissionTextLabelProvider() );

		
		// Adds one narrow, fixed-width icon column per cached special permission id, in the order
		// getCachedIds returns them; the columns after these shift by that count.
		for (Integer specialId : PermissionUtil.getCachedIds()) {

			// specialId is unboxed here, so this is a numeric comparison, and only the SYNCHRONIZE
			// id gets no column.
			if (specialId != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {

				TreeViewerColumn specialPermissionColumn = new TreeViewerColumn(tree, SWT.NONE);
				specialPermissionColumn.getColumn().setWidth(30);
				specialPermissionColumn.getColumn().setResizable(false);
				specialPermissionColumn.getColumn().setToolTipText( PermissionUtil.specialLabel(specialId,false, null) );
				specialPermissionColumn.getColumn().setImage(PermissionUtil.specialIcon(specialId, false, true) );
				specialPermissionColumn.setLabelProvider( new AclOwnerDrawLabelProvider( specialId, false, true ));

			} 

		}

		TreeViewerColumn ownerColumn = new TreeViewerColumn(tree, SWT.NONE);
		ownerColumn.getColumn().setText(labels[10]);
		ownerColumn.getColumn().setWidth(200);
		ownerColumn.getColumn().setResizable(true);
		ownerColumn.setLabelProvider(new OwnerColumnLabelProvider() );

		TreeViewerColumn inheritanceColumn = new TreeViewerColumn(tree, SWT.NONE);
		inheritanceColumn.getColumn().setText(labels[9]);
		inheritanceColumn.getColumn().setWidth(120);
		inheritanceColumn.getColumn().setResizable(true);
		inheritanceColumn.setLabelProvider(new InheritanceLabelProvider());

		// The file-count and size percentage columns exist only when the settings report locked.
		if (PermissionSettings.getInstance().isLocked()) {

			TreeViewerColumn filesColumn = new TreeViewerColumn(tree, SWT.NONE);
			filesColumn.getColumn().setText(labels[5]);
			filesColumn.getColumn().setWidth(150);
			filesColumn.getColumn().setResizable(true);
			filesColumn.setLabelProvider( new PercentColumnLabelProvider() );

			TreeViewerColumn sizeColumn = new TreeViewerColumn(tree, SWT.NONE);
			sizeColumn.getColumn().setText(labels[4]);
			sizeColumn.getColumn().setWidth(150);
			sizeColumn.getColumn().setResizable(true);
			sizeColumn.setLabelProvider( new FileSizePercentLabelProvider() );

		}


		// Needed for the tooltips that the column label providers supply to be shown.
		ColumnViewerToolTipSupport.enableFor(tree);

		// Publishing the selection lets command handlers and other parts read the tree's current
		// rows.
		tree.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				selectionService.setSelection( tree.getSelection() );

			}

		} );

		// The context menu is looked up in the application model by the id held in labels[8].
		menuService.registerContextMenu( tree.getControl(), labels[8] );

	}

	/**
	 * Mirrors createTree for a flat list, with its own label indexes and a wider name column.
	 */
	private void createTable(Composite parent, EMenuService menuService) {
		

		table = new TableViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		table.getTable().setLinesVisible(true);
		table.getTable().setHeaderVisible(true);

		table.setUseHashlookup(true);
		table.setContentProvider( new TableContentProvider(table));

        final GridData tableGridData = new GridData (SWT.FILL, SWT.FILL, true, true);
        // exclude together with setVisible(false) keeps the table hidden and out of the grid; both
        // must be flipped and the parent laid out again to show it.
        tableGridData.exclude = true;

		table.getTable().setLayoutData(tableGridData);
		table.getTable().setVisible(false);
		
		TableViewerColumn nameColumn = new TableViewerColumn(table, SWT.NONE);
		nameColumn.getColumn().setText(labels[24]);
		nameColumn.getColumn().setWidth(800);
		nameColumn.getColumn().setResizable(true);
		// Passes true where the tree passes false, so the name provider can render differently in
		// the flat list.
		nameColumn.setLabelProvider(new FileNameLabelProvider(true));

		TableViewerColumn idColumn = new TableViewerColumn(table, SWT.NONE);
		idColumn.getColumn().setText(labels[23]);
		idColumn.getColumn().setWidth(200);
		idColumn.getColumn().setResizable(true);
		idColumn.setLabelProvider( new PermissionTextLabelProvider() );

		
		for (Integer specialId : PermissionUtil.getCachedIds()) {

			if (specialId != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {

				TableViewerColumn specialPermissionColumn = new TableViewerColumn(table, SWT.NONE);
				specialPermissionColumn.getColumn().setWidth(30);
				specialPermissionColumn.getColumn().setResizable(false);
				specialPermissionColumn.getColumn().setToolTipText( PermissionUtil.specialLabel(specialId,false, null) );
				specialPermissionColumn.getColumn().setImage(PermissionUtil.specialIcon(specialId, false, true) );
				specialPermissionColumn.setLabelProvider( new AclOwnerDrawLabelProvider( specialId, false, true ));

			} 

		}

		TableViewerColumn ownerColumn = new TableViewerColumn(table, SWT.NONE);
		ownerColumn.getColumn().setText(labels[22]);
		ownerColumn.getColumn().setWidth(200);
		ownerColumn.getColumn().setResizable(true);
		ownerColumn.setLabelProvider(new OwnerColumnLabelProvider() );

		TableViewerColumn inheritanceColumn = new TableViewerColumn(table, SWT.NONE);
		inheritanceColumn.getColumn().setText(labels[21]);
		inheritanceColumn.getColumn().setWidth(120);
		inheritanceColumn.getColumn().setResizable(true);
		inheritanceColumn.setLabelProvider(new InheritanceLabelProvider());

		if (PermissionSettings.getInstance().isLocked()) {

			TableViewerColumn filesColumn = new TableViewerColumn(table, SWT.NONE);
			filesColumn.getColumn().setText(labels[25]);
			filesColumn.getColumn().setWidth(150);
			filesColumn.getColumn().setResizable(true);
			filesColumn.setLabelProvider( new PercentColumnLabelProvider() );

			TableViewerColumn sizeColumn = new TableViewerColumn(table, SWT.NONE);
			sizeColumn.getColumn().setText(labels[27]);
			sizeColumn.getColumn().setWidth(150);
			sizeColumn.getColumn().setResizable(true);
			sizeColumn.setLabelProvider( new FileSizePercentLabelProvider() );

		}


		ColumnViewerToolTipSupport.enableFor(table);

		table.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				selectionService.setSelection( table.getSelection() );

			}

		} );

		// The table registers its own context menu id, separate from the tree's.
		menuService.registerContextMenu( table.getControl(), labels[26] );

		
	}

	/**
	 * Runs in a fixed order: the strict-mode dialog, an early return for SCAN_AGENT, the first-use
	 * dialog, then a dialog chosen by whether the tree is empty.
	 */
	final void checkStartup() {

		PermissionSettings refreshSettings = PermissionSettings.getInstance();

		if (refreshSettings.isStrict())
			try {

				// The file sits in the parent directory of the platform instance location; its
				// bytes become text in the platform default charset.
				String message = new String( Files.readAllBytes( new File( Platform.getLocation().toFile().getParent() + File.separator + labels[14] ).toPath() ) );

				DetailsDialog dialog = new DetailsDialog(null, labels[13], "", message, labels[17], labels[19]);

				// Any return code other than 0 ends the process.
				if (dialog.open() != 0) {
					System.exit(0);
				}

				// Clearing the flag before the asynchronous refresh keeps this dialog from showing
				// on the next start.
				refreshSettings.setStrict(false);
				refreshSettings.refreshAsync(false);

			} catch (IOException e) {

				// On a read failure strict mode stays set and startup continues with the remaining
				// checks.
				log.error(labels[16], e);
			}

		if (LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))
			return;

		if ( refreshSettings.isHidden() ) {

			FirstUseDialog dialog = new FirstUseDialog(null);
			dialog.open();

		}

		// No tree rows means no data yet, so the user is offered a switch to the perspective whose
		// id is labels[18]; otherwise an informational dialog is shown.
		if (tree.getTree().getItemCount() == 0) {

			ConfirmDialog confirm = new ConfirmDialog(null,
					labels[15], labels[20], ImageKey.FILL_DATABASE_48X48, true, HelpContext.OPEN_SCAN_VIEW);

			if (confirm.open() == IDialogConstants.YES_ID) {

				ApplicationUtil.setWaitCursor();

				MPerspective target = (MPerspective) modelService.find(labels[18],
						application);


				// The wait cursor set above stays until this switch returns.
				partService.switchPerspective(target);


				ApplicationUtil.setArrowCursor();

			}	
		}
		else {

			ConfirmDialog confirm1 = new ConfirmDialog(null,
					labels[12], labels[11], ImageKey.RUN_48X48,  false, HelpContext.APPLY_FILTER_BUTTON);

			confirm1.open();
		}


	}

	/**
	 * Called by the workbench each time the part gains focus.
	 */
	@Focus
	public void onFocus() {

		tree.getControl().setFocus();

		if (FilterStore.getInstance().isDirty()) {

			// Cleared before the command and dialog, so a focus that comes back when the dialog
			// closes finds the flag false and does not run again.
			FilterStore.getInstance().setDirty(false);

			// Same command id the startup timer runs, here re-applying the changed filters.
			ParameterizedCommand refresh = commandService.createCommand(labels[1], null);
			handlerService.executeHandler(refresh);

			ConfirmDialog confirm2 = new ConfirmDialog(null,
					labels[2], labels[3], ImageKey.RUN_48X48, false, HelpContext.APPLY_FILTER_BUTTON);

			confirm2.open();


		}

	}

	public ProgressTreeViewer getTree() {
		return tree;
	}

	public TableViewer getTable() {
		return table;
	}

	/**
	 * Stays false when E4LifeCycle.restricted prevents the startup timer from running.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}


	/**
	 * Field injection by the E4 container; all of these fields are set before createControls runs.
	 */
	@Inject
	ESelectionService selectionService;

	@Inject
	ECommandService commandService;

	@Inject 
	EModelService modelService;

	@Inject
	EHandlerService handlerService;

	@Inject
	EPartService partService;

	@Inject 
	MApplication application;

	@Inject
	private IWorkbench workbench;
	/**
	 * Decoded during class initialization, like labels, so it is available to other classes
	 * without an instance.
	 */
	public static final String sharedTag = decode(prepare(""));

	public IWorkbench getWorkbench() {
		return workbench;
	}

	// Decoding of the masked string constants of this part
	private static char[] prepare(String text) {
		// toCharArray returns a new array, so the in-place change never touches the literal. Only
		// one-character input gets this extra XOR; any other length passes through unchanged.
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x49;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed in place with a key chosen by its index mod 5, so the five keys
		// repeat; for example index 7 gives 7 % 5 = 2 and key 5. Applying the same keys again
		// restores the input.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 117;
				break;
			case 2:
				key = 5;
				break;
			case 3:
				key = 24;
				break;
			default:
				key = 73;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning returns the shared pooled instance for equal strings.
		return new String(chars).intern();
	}

	// Decoding of the masked string constants of the startup timer
	private static char[] prepareStartup(String text) {
		// Same scheme as prepare with a different key, used only for the startup timer's strings.
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x30;
		}
		return chars;
	}

	private static String decodeStartup(char[] chars) {
		// Same cycle as decode with a different set of five keys; index 6 gives 6 % 5 = 1 and key
		// 61.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 48;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}



}
