/*
 * Builds an Eclipse 4 view of scanned files. It has a visible tree and a hidden table. Both have
 * the same column layout, forward their selection to the workbench selection service and get a
 * registered context menu. Outside development mode, a one-second timer runs a command, marks the
 * part initialized and then runs the startup dialogs in runStartupChecks. In the scan-agent
 * edition it then switches perspective. UI strings and ids come from static arrays filled at class
 * load, and methods read them by fixed index.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ActionId;
import com.prilevan.permissionanalyzer.application.AclItemPaintLabelProvider;
import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.FileFlagLabelProvider;
import com.prilevan.permissionanalyzer.application.FileNameLabelProvider;
import com.prilevan.permissionanalyzer.application.FileOwnerLabelProvider;
import com.prilevan.permissionanalyzer.application.FilePermissionLabelProvider;
import com.prilevan.permissionanalyzer.application.FileTableContentProvider;
import com.prilevan.permissionanalyzer.application.FileTreeContentProvider;
import com.prilevan.permissionanalyzer.application.FirstUseDialog;
import com.prilevan.permissionanalyzer.application.InfoPanel;
import com.prilevan.permissionanalyzer.application.ItemType;
import com.prilevan.permissionanalyzer.application.MessageTextDialog;
import com.prilevan.permissionanalyzer.application.ProgressTreeViewer;
import com.prilevan.permissionanalyzer.application.SizePercentLabelProvider;
import com.prilevan.permissionanalyzer.application.UsagePercentLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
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
	 * Resolved at class load through the same encodeChars/decodeString pair used for the messages
	 * array; it is public so other code can look up this part by id.
	 */
	public static final String partId = decodeString(encodeChars(""));
	private static final Logger logger = LoggerFactory.getLogger(FilePart.class.getName());

	ProgressTreeViewer treeViewer;
	TableViewer tableViewer;

	/**
	 * Set only inside the startup timer callback, so it stays false in development mode, where no
	 * timer is scheduled.
	 */
	boolean initialized;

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
	 * Called by the framework once after injection. The order of the calls fixes the vertical
	 * order in the one-column grid: info panel, then tree, then the hidden table.
	 */
	@PostConstruct
	public void createControls(Composite parent, EMenuService menuService) {
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);

		new InfoPanel(parent, messages[27], ItemType.FILE_TREE);

		createTree(parent, menuService);

		createTable(parent, menuService);

		// The delay lets the first event loop pass complete before commands run and dialogs open,
		// so the tree's initial content is in place when runStartupChecks counts its items.
		if (!E4LifeCycle.developmentMode) {
			Display.getCurrent().timerExec(1000, new Runnable() {

				// ids[1] names the command run first and ids[0] names the perspective model
				// element used by the scan-agent branch.
				final String[] ids = new String[] {
						decodeId(encodeIdChars("")),
						decodeId(encodeIdChars(""))
				};

				@Override
				public void run() {
					ParameterizedCommand command = commandService.createCommand(ids[1], null);
					handlerService.executeHandler(command);
					// The flag is raised before the startup dialogs open, so isInitialized already
					// reports true while they are showing.
					initialized = true;

					runStartupChecks();

					// This edition check runs after runStartupChecks, which itself skips its
					// dialog section for this edition, so a scan agent only gets the perspective
					// switch.
					if (LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
						ApplicationUtil.setWaitCursor();
						MPerspective perspective = (MPerspective) modelService.find(ids[0], application);
						partService.switchPerspective(perspective);
						ApplicationUtil.setArrowCursor();
						return;
					}
				}

				// A one-character input has that character XORed with 3; any other length comes
				// back unchanged.
				private char[] encodeIdChars(String s) {
					char[] ca = s.toCharArray();
					if (ca.length == 1)
						ca[0] ^= 3;
					return ca;
				}

				// Ids are stored obfuscated with a rotating five-value XOR key
				private String decodeId(char[] ca) {
					// The mask cycles with the index modulo 5; for example, index 7 gives 7 % 5 =
					// 2, so that character is XORed with 1. Applying the same loop twice gives
					// back the input.
					for (int i = 0; i < ca.length; i++) {
						ca[i] ^= (char) ((i%5) == 0? 21: (i%5) == 1? 81: (i%5) == 2? 1: (i%5) == 3? 19: 3);
					}
					// Interning makes equal results share one String instance.
					return new String(ca).intern();
				}
			});
		}

	}

	/**
	 * Populates the treeViewer field, which the focus handler and getTreeViewer rely on.
	 */
	private void createTree(Composite parent, EMenuService menuService) {
		treeViewer = new ProgressTreeViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		// Hash lookup lets the virtual tree find the item for an element without scanning the
		// whole tree.
		treeViewer.setUseHashlookup(true);
		treeViewer.setContentProvider(new FileTreeContentProvider(treeViewer, ApplicationContext.getInstance()));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getTree().setLayoutData(gridData);

		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(messages[21]);
		column.getColumn().setWidth(500);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileNameLabelProvider(false));

		column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(messages[26]);
		column.getColumn().setWidth(200);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FilePermissionLabelProvider());

		// Adds one narrow icon column per id from getEmptyIds, in iteration order; the table
		// repeats this loop so both viewers stay column-for-column alike.
		for (Iterator<Integer> it = PermissionDisplay.getEmptyIds().iterator(); it.hasNext();) {
			Integer permissionId = (Integer) it.next();
			// The Integer is unboxed for this comparison against the ordinal, so the SYNCHRONIZE
			// permission gets no column in either viewer.
			if (permissionId == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
				continue;

			column = new TreeViewerColumn(treeViewer, SWT.NONE);
			// These columns are fixed at 30 pixels and have no header text; the header shows an
			// icon, and the tooltip carries the permission label.
			column.getColumn().setWidth(30);
			column.getColumn().setResizable(false);
			column.getColumn().setToolTipText(PermissionDisplay.specialPermissionLabel(permissionId, false, null));
			column.getColumn().setImage(PermissionDisplay.specialPermissionIcon(permissionId, false, true));
			column.setLabelProvider(new AclItemPaintLabelProvider(permissionId, false, true));
		}

		column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(messages[20]);
		column.getColumn().setWidth(200);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileOwnerLabelProvider());

		column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(messages[24]);
		column.getColumn().setWidth(120);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileFlagLabelProvider());


		// When getShowDialog is false, both percentage columns are left out here and in the table
		// alike, so the column count depends on this setting.
		if (AppSettings.getInstance().getShowDialog()) {
			column = new TreeViewerColumn(treeViewer, SWT.NONE);
			column.getColumn().setText(messages[25]);
			column.getColumn().setWidth(150);
			column.getColumn().setResizable(true);
			column.setLabelProvider(new UsagePercentLabelProvider());

			column = new TreeViewerColumn(treeViewer, SWT.NONE);
			column.getColumn().setText(messages[22]);
			column.getColumn().setWidth(150);
			column.getColumn().setResizable(true);
			column.setLabelProvider(new SizePercentLabelProvider());
		}


		// Without this call, tooltips returned by the column label providers would not be shown.
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		// Pushes each tree selection into the workbench selection service, which is where other
		// parts and handlers read it from.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectionService.setSelection(treeViewer.getSelection());
			}

		});

		menuService.registerContextMenu(treeViewer.getControl(), messages[23]);

	}

	/**
	 * Builds the table the same way as the tree, but it starts hidden.
	 */
	private void createTable(Composite parent, EMenuService menuService) {
		tableViewer = new TableViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new FileTableContentProvider(tableViewer));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// With exclude set and visibility off, the table takes no grid space and the tree fills
		// the part. Showing the table needs both values reversed and a new layout pass.
		gridData.exclude = true;
		tableViewer.getTable().setLayoutData(gridData);
		tableViewer.getTable().setVisible(false);

		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(messages[16]);
		column.getColumn().setWidth(800);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileNameLabelProvider(true));

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(messages[13]);
		column.getColumn().setWidth(200);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FilePermissionLabelProvider());

		for (Iterator<Integer> it = PermissionDisplay.getEmptyIds().iterator(); it.hasNext();) {
			Integer permissionId = (Integer) it.next();
			if (permissionId == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal())
				continue;

			column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setWidth(30);
			column.getColumn().setResizable(false);
			column.getColumn().setToolTipText(PermissionDisplay.specialPermissionLabel(permissionId, false, null));
			column.getColumn().setImage(PermissionDisplay.specialPermissionIcon(permissionId, false, true));
			column.setLabelProvider(new AclItemPaintLabelProvider(permissionId, false, true));
		}

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(messages[17]);
		column.getColumn().setWidth(200);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileOwnerLabelProvider());

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(messages[19]);
		column.getColumn().setWidth(120);
		column.getColumn().setResizable(true);
		column.setLabelProvider(new FileFlagLabelProvider());

		if (AppSettings.getInstance().getShowDialog()) {
			column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setText(messages[14]);
			column.getColumn().setWidth(150);
			column.getColumn().setResizable(true);
			column.setLabelProvider(new UsagePercentLabelProvider());

			column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setText(messages[15]);
			column.getColumn().setWidth(150);
			column.getColumn().setResizable(true);
			column.setLabelProvider(new SizePercentLabelProvider());
		}

		ColumnViewerToolTipSupport.enableFor(tableViewer);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectionService.setSelection(tableViewer.getSelection());
			}

		});

		menuService.registerContextMenu(tableViewer.getControl(), messages[18]);

	}

	/**
	 * Runs from the startup timer after the first command. Every dialog here is opened with a null
	 * parent shell and blocks until closed.
	 */
	final void runStartupChecks() {
		AppSettings settings = AppSettings.getInstance();

		if (settings.getUseProxy()) {
			try {
				// The file sits beside the platform instance location, in its parent directory,
				// under the name held in messages[0].
				File file = new File(Platform.getLocation().toFile().getParent()+File.separator+messages[0]);
				String text = new String(Files.readAllBytes(file.toPath()));
				MessageTextDialog dialog = new MessageTextDialog(null, messages[6], "", text, messages[1], messages[5]);
				// Any dialog result other than 0 ends the whole process at once.
				if (dialog.open() != 0) {
					System.exit(0);
				}
				// The setting is cleared and saved only after the text was shown and accepted, so
				// the dialog appears once.
				settings.setUseProxy(false);
				settings.updateOnUiThread(false);
			} catch (IOException e) {
				logger.error(messages[2], e);
			}
		}

		if (!LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
			if (settings.getDryRun()) {
				new FirstUseDialog(null).open();
			}

			// getItemCount counts only the top-level items, so an empty tree means no data has
			// been loaded.
			if (treeViewer.getTree().getItemCount() == 0) {
				ConfirmDialog dialog = new ConfirmDialog(null, messages[7], messages[8], ImageKey.FILL_DATABASE_48X48, true, ActionId.OPEN_SCAN_VIEW);

				// Only result 2 leads to the perspective switch; every other result returns
				// without changing the view.
				if (dialog.open() != 2)
					return;
				ApplicationUtil.setWaitCursor();
				MPerspective perspective = (MPerspective) modelService.find(messages[9], application);
				partService.switchPerspective(perspective);
				ApplicationUtil.setArrowCursor();
			} else {
				// When data is present, a different dialog is shown; its result is not checked.
				ConfirmDialog dialog = new ConfirmDialog(null, messages[4], messages[3], ImageKey.RUN_48X48, false, ActionId.APPLY_FILTER_BUTTON);
				dialog.open();
			}

		}
	}

	/**
	 * Called by the framework whenever the part gets focus, so this code can run many times per
	 * session.
	 */
	@Focus
	public void setFocus5() {
		treeViewer.getControl().setFocus();
		// The pending flag is cleared before the command runs, so a later focus event finds it
		// false and does not run the command or open the dialog again.
		if (ApplicationContext.getInstance().isApplyFilterPending()) {
			ApplicationContext.getInstance().setApplyFilterPending(false);
			ParameterizedCommand command = commandService.createCommand(messages[10], null);
			handlerService.executeHandler(command);
			ConfirmDialog dialog = new ConfirmDialog(null, messages[11], messages[12], ImageKey.RUN_48X48, false, ActionId.APPLY_FILTER_BUTTON);
			dialog.open();
		}
	}

	/**
	 * Returns null until createControls has run.
	 */
	public ProgressTreeViewer getTreeViewer() {
		return treeViewer;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * True once the startup command has executed; it never becomes true in development mode.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public IWorkbench getWorkbench() {
		return workbench;
	}

/**
 * The counterpart of decodeString's input: a single character is XORed with 0x4d, and longer or
 * empty strings pass through unchanged.
 */
private static char[] encodeChars(String s) {
	char[] ca = s.toCharArray();
	if (ca.length == 1)
		ca[0] ^= 0x4d;
	return ca;
}

/**
 * Strings are stored obfuscated with a rotating five-value XOR key.
 */
private static String decodeString(char[] ca) {
	// The per-position mask repeats every five characters; for example, index 6 gives 6 % 5 = 1,
	// so that character is XORed with 93.
	for (int i = 0; i < ca.length; i++) {
		ca[i] ^= (char) ((i%5) == 0? 113: (i%5) == 1? 93: (i%5) == 2? 57: (i%5) == 3? 103: 77);
	}
	return new String(ca).intern();
}

/**
 * Holds 28 entries, filled once during class loading. Other members read them only by constant
 * index, so each index must keep its meaning.
 */
private static final String[] messages;
static {
	messages = new String[28];

	messages[0] = decodeString(encodeChars(""));
	messages[1] = decodeString(encodeChars(""));
	messages[2] = decodeString(encodeChars(""));
	messages[3] = decodeString(encodeChars(""));
	messages[4] = decodeString(encodeChars(""));
	messages[5] = decodeString(encodeChars(""));
	messages[6] = decodeString(encodeChars(""));
	messages[7] = decodeString(encodeChars(""));
	messages[8] = decodeString(encodeChars(""));
	messages[9] = decodeString(encodeChars(""));
	messages[10] = decodeString(encodeChars(""));
	messages[11] = decodeString(encodeChars(""));
	messages[12] = decodeString(encodeChars(""));
	messages[13] = decodeString(encodeChars(""));
	messages[14] = decodeString(encodeChars(""));
	messages[15] = decodeString(encodeChars(""));
	messages[16] = decodeString(encodeChars(""));
	messages[17] = decodeString(encodeChars(""));
	messages[18] = decodeString(encodeChars(""));
	messages[19] = decodeString(encodeChars(""));
	messages[20] = decodeString(encodeChars(""));
	messages[21] = decodeString(encodeChars(""));
	messages[22] = decodeString(encodeChars(""));
	messages[23] = decodeString(encodeChars(""));
	messages[24] = decodeString(encodeChars(""));
	messages[25] = decodeString(encodeChars(""));
	messages[26] = decodeString(encodeChars(""));
	messages[27] = decodeString(encodeChars(""));

}



}
