/*
 * Tests the audit file tree that the file part builds over the fixture's scanned folders. Each
 * filter part (folder, member, permission) is given filters, ApplyFilterHandler rebuilds the tree
 * input, and the sorted top-level names are compared, with reset paths expected to restore the
 * unfiltered list. Other tests switch between tree and table view, run the quick search through
 * its tool control and the command handler chain, and check label providers' colours, tooltips and
 * folder icons on single FileInfo objects. Static flags are set only around the calls under test
 * and cleared in finally, since every test in the JVM shares them.
 */
package com.prilevan.permissionanalyzer.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.AbstractInfoDialog;
import com.prilevan.permissionanalyzer.application.AclOwnerDrawLabelProvider;
import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.FileNameLabelProvider;
import com.prilevan.permissionanalyzer.application.FileSizePercentLabelProvider;
import com.prilevan.permissionanalyzer.application.FilterSetPickerDialog;
import com.prilevan.permissionanalyzer.application.InheritanceLabelProvider;
import com.prilevan.permissionanalyzer.application.OwnerColumnLabelProvider;
import com.prilevan.permissionanalyzer.application.PercentColumnLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionTextLabelProvider;
import com.prilevan.permissionanalyzer.application.RuntimeFlags;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.QuickFileSearchHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.QuickFileSearchToolControl;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ResetFilterHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.UseTableViewHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.UseTreeViewHandler;
import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SpecialPermission;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The file tree of the audit perspective on a scanned folder tree: filters, tree navigation, the table view, the
 * quick search, and the labels of its rows.
 */
class AuditFilterTest {

	@RegisterExtension
	final AuditFixture fx = new AuditFixture();

	@BeforeEach
	void openFilePart() throws Exception {
		fx.openFilePart();
	}

	/**
	 * This follows every filter change: the handler applies the stored filters, and spin lets the
	 * tree update before names are read.
	 */
	private void applyFilter() throws Exception {
		fx.execute(new ApplyFilterHandler());
		fx.spin();
	}

	/** The names of the files at the top of the tree (its input). */
	@SuppressWarnings("unchecked")
	private List<String> treeNames() {
		List<String> names = new ArrayList<String>();
		// The input is the list of top-level FileInfo; before any filter has been applied it is
		// null and gives an empty list. Sorting makes the comparison independent of the tree's
		// order.
		Object input = fx.filePart.getTree().getInput();
		if (input != null) {
			for (FileInfo file : (List<FileInfo>) input) {
				names.add(file.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	@Test
	void folderFilterNarrowsTheTreeAndResetBringsItBack() throws Exception {
		// The unfiltered names are kept as the baseline that reset must restore.
		applyFilter();
		List<String> all = treeNames();
		assertTrue(all.containsAll(Arrays.asList("Finance", "Public", "readme.txt")), all::toString);

		FilterFolderPart folderPart = fx.makePart(FilterFolderPart.class,
				"com.prilevan.permissionanalyzer.application.part.filterfolderpart");
		// A FOLDER_NAME filter whose value and label are both Finance leaves only Finance at the
		// top.
		folderPart.applyFilters(new ArrayList<Filter>(
				Collections.singletonList(new Filter(Filter.FilterType.FOLDER_NAME, true, "Finance", "Finance"))));
		applyFilter();
		assertEquals(Collections.singletonList("Finance"), treeNames());

		// the handler asks for the member, permission and folder filter parts by their (hidden) ids, then confirms;
		// the member and permission filter parts are not open (not rendered yet)
		fx.parts.hiddenIdLookups.addAll(Arrays.asList(
				fx.parts.add("com.prilevan.permissionanalyzer.application.part.filtermemberpart", null),
				fx.parts.add("com.prilevan.permissionanalyzer.application.part.filterpermissionpart", null),
				fx.parts.byId.get("com.prilevan.permissionanalyzer.application.part.filterfolderpart")));
		// The handler must empty the stored filter list; applying again must then give exactly the
		// baseline.
		fx.execute(new ResetFilterHandler());
		assertTrue(FilterStore.getInstance().getFilter(false).isEmpty());
		applyFilter();
		assertEquals(all, treeNames());
	}

	@Test
	void folderPathFilterReachesTheFilesBelowTheFolder() throws Exception {
		FilterFolderPart folderPart = fx.makePart(FilterFolderPart.class,
				"com.prilevan.permissionanalyzer.application.part.filterfolderpart");
		// the filter the folder chooser makes: the id path of the folder
		FileInfo finance = AuditFixture.file("Finance");
		// With Finance's slug as the value, the files below Finance reach the top of the tree too,
		// giving Finance, Reports, budget.txt and q1.txt after sorting.
		folderPart.applyFilters(new ArrayList<Filter>(Collections.singletonList(
				new Filter(Filter.FilterType.FOLDER_PATH, true, finance.getSlug(), "Finance"))));
		applyFilter();
		assertEquals(Arrays.asList("Finance", "Reports", "budget.txt", "q1.txt"), treeNames());
	}

	@Test
	void folderOptionsNarrowTheTree() throws Exception {
		FilterFolderPart folderPart = fx.makePart(FilterFolderPart.class,
				"com.prilevan.permissionanalyzer.application.part.filterfolderpart");
		// Clearing the folder option leaves only files: budget.txt, q1.txt and readme.txt.
		check(folderPart, "folderButton", false);
		applyFilter();
		assertEquals(Arrays.asList("budget.txt", "q1.txt", "readme.txt"), treeNames());

		check(folderPart, "folderButton", true);
		check(folderPart, "fileButton", false);
		// Staff does not inherit its entries (as the scan marks a protected access list)
		FileInfo staff = AuditFixture.file("Staff");
		staff.setHidden(true);
		staff.save();
		// With folders on, files off and the permission option on, only the folder whose hidden
		// flag was just saved remains.
		check(folderPart, "permissionButton", true);
		applyFilter();
		assertEquals(Collections.singletonList("Staff"), treeNames());

		// the part's reset brings the folders and files back
		folderPart.resetFilters();
		applyFilter();
		assertTrue(treeNames().containsAll(Arrays.asList("Finance", "Public", "readme.txt")), treeNames()::toString);
	}

	@Test
	void theFirstFilterSetIsNamedWithTheLayoutFlagSet() {
		// the filter parts open the picker with the saved filter sets: none yet
		FilterSetPickerDialog picker = new FilterSetPickerDialog(fx.shell, new ArrayList<FilterSet>(), -1, "Filter sets");
		// add a filter set: the name dialog checks the typed name against the saved ones
		fx.dialogActions.add(shell -> {
			try {
				// Pressing Add in the picker opens dialogs; the answer leaves every dialog but the
				// InputDialog alone, types the name into it and confirms with OK.
				UiDriver.answering(d -> {
					if (!(d.window instanceof InputDialog)) {
						return UiDriver.LEAVE;
					}
					UiDriver.all(d.shell, Text.class).get(0).setText("Finance folders");
					return IDialogConstants.OK_ID;
				}, () -> UiDriver.click(UiDriver.find(shell, FilterSetPickerDialog.ADD_BUTTON_ID)));
			} finally {
				// a name dialog that failed leaves the picker open: closing it ends the test
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});
		// The flag is static, so it is set only around open and cleared in finally.
		AbstractInfoDialog.layoutFlag = 1;
		try {
			// open must return the Add button's id, and the picker must hold a selected set with
			// the typed name.
			assertEquals(FilterSetPickerDialog.ADD_BUTTON_ID, picker.open());
			assertEquals("Finance folders", picker.getSelectedFilterSet().getName());
		} finally {
			AbstractInfoDialog.layoutFlag = 0;
		}
	}

	/* Checks or clears an option of the folder filter part as the user does. */
	private static void check(FilterFolderPart part, String option, boolean selected) throws Exception {
		// The option buttons are private fields read by name; setSelection fires no event, so
		// Selection is notified by hand to run the part's listener.
		Button button = (Button) ScanTestSupport.field(part, option);
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void memberFilterKeepsTheFilesTheMemberHasAccessTo() throws Exception {
		applyFilter();
		List<String> all = treeNames();
		FilterMemberPart memberPart = fx.makePart(FilterMemberPart.class,
				"com.prilevan.permissionanalyzer.application.part.filtermemberpart");
		// Looks up the member with that SID from the scanned data.
		Member everyone = Member.findOne("SID = ?", "S-1-1-0");

		// Adding that member with true keeps the files it has an entry on: Public and readme.txt
		// stay, budget.txt goes, and the list gets shorter than the baseline.
		memberPart.addMember(everyone, true);
		applyFilter();

		List<String> filtered = treeNames();
		assertTrue(filtered.containsAll(Arrays.asList("Public", "readme.txt")), filtered::toString);
		assertFalse(filtered.contains("budget.txt"), filtered::toString);
		assertTrue(filtered.size() < all.size());

		// After the member reset, a new apply must restore the baseline.
		memberPart.resetMemberFilter();
		applyFilter();
		assertEquals(all, treeNames());
	}

	@Test
	void groupNameFilterRowsCarryTheGroupsEntries() throws Exception {
		// the filter the member part adds for a group name; Everyone's entries are its own, no member of it has one
		Member everyone = Member.findOne("SID = ?", "S-1-1-0");
		// The filter is put straight into the store rather than added through the member part.
		FilterStore.getInstance().getFilters().add(
				new Filter(Filter.FilterType.MEMBER_GROUP_NAME, true, everyone.getName(), everyone.getName()));
		applyFilter();
		List<FileInfo> rows = new ArrayList<FileInfo>();
		// getText is called before getData, so each row is filled with its FileInfo before the
		// data is read.
		for (TreeItem item : fx.filePart.getTree().getTree().getItems()) {
			item.getText(0);
			rows.add((FileInfo) item.getData());
		}
		// A new, selected tool item is passed to the view handler as the toolbar toggle it reads.
		MToolItem tableItem = MMenuFactory.INSTANCE.createDirectToolItem();
		tableItem.setSelected(true);
		fx.execute(new UseTableViewHandler(), tableItem);
		applyFilter();
		for (TableItem row : fx.filePart.getTable().getTable().getItems()) {
			row.getText(0);
			rows.add((FileInfo) row.getData());
		}
		List<String> names = new ArrayList<String>();
		for (FileInfo file : rows) {
			names.add(file.getName());
			// the access list and the effective permissions of the row: the group's entries
			List<AclItem> shown = new ArrayList<AclItem>(file.getAcl());
			shown.addAll(file.getPermissions().getAclItems().values());
			// Every row needs a non-empty access list and non-empty effective permissions, and
			// every entry in them must belong to the same member.
			assertFalse(file.getAcl().isEmpty() || file.getPermissions().getAclItems().isEmpty(), file.getName());
			for (AclItem entry : shown) {
				assertEquals(everyone.getId(), entry.getMemberId(), file.getName());
			}
		}
		// the tree and then the table
		assertEquals(2, Collections.frequency(names, "readme.txt"), names::toString);
		assertEquals(2, Collections.frequency(names, "Public"), names::toString);
	}

	@Test
	void permissionFilterKeepsTheFilesWithThePermission() throws Exception {
		applyFilter();
		List<String> all = treeNames();
		FilterPermissionPart permissionPart = fx.makePart(FilterPermissionPart.class,
				"com.prilevan.permissionanalyzer.application.part.filterpermissionpart");

		// "delete sub folders and files" is given on folders only
		permissionPart.replaceFilters(new ArrayList<Filter>(Collections.singletonList(new Filter(
				Filter.FilterType.PERMISSION_ALLOW, true, String.valueOf(SpecialPermission.DELETE_CHILD.ordinal()), ""))));
		// The PERMISSION_ALLOW filter's value is the permission's ordinal as text; Finance, Public
		// and Staff stay, while readme.txt goes.
		applyFilter();

		List<String> filtered = treeNames();
		assertTrue(filtered.containsAll(Arrays.asList("Finance", "Public", "Staff")), filtered::toString);
		assertFalse(filtered.contains("readme.txt"), filtered::toString);

		// Resetting the selection and applying again must restore the baseline.
		permissionPart.resetSelection();
		applyFilter();
		assertEquals(all, treeNames());
	}

	@Test
	void treeRowsKeepTheirFilesWhenTheTreeIsRefreshed() throws Exception {
		applyFilter();
		// The first row's text is read before and after refresh; the same non-empty name shows the
		// row was filled again with the same file.
		String name = fx.filePart.getTree().getTree().getItem(0).getText(0);
		fx.filePart.getTree().refresh();
		assertEquals(name, fx.filePart.getTree().getTree().getItem(0).getText(0));
		assertFalse(name.isEmpty());
	}

	@Test
	void tableAndTreeViewSwitch() throws Exception {
		applyFilter();
		MToolItem tableItem = MMenuFactory.INSTANCE.createDirectToolItem();
		tableItem.setSelected(true);

		fx.execute(new UseTableViewHandler(), tableItem);
		// The handler shows the table and hides the tree; after an apply, the table has one row
		// for each row of FILE_INFO.
		assertTrue(fx.filePart.getTable().getTable().getVisible());
		assertFalse(fx.filePart.getTree().getTree().getVisible());
		applyFilter();
		assertEquals(AuditFixture.column("SELECT ID FROM FILE_INFO").size(), fx.filePart.getTable().getTable().getItemCount());
		// each row shown gets the access list and effective permissions of its file
		for (TableItem row : fx.filePart.getTable().getTable().getItems()) {
			row.getText(0);
			FileInfo file = (FileInfo) row.getData();
			assertFalse(file.getAcl().isEmpty(), file.getName());
			assertFalse(file.getPermissions().getAclItems().isEmpty(), file.getName());
		}

		MToolItem treeItem = MMenuFactory.INSTANCE.createDirectToolItem();
		treeItem.setSelected(true);
		fx.execute(new UseTreeViewHandler(), treeItem);
		assertTrue(fx.filePart.getTree().getTree().getVisible());
		assertFalse(fx.filePart.getTable().getTable().getVisible());
	}

	@Test
	void quickSearchFindsAFileByNameAndNothingForAnUnknownName() throws Exception {
		QuickFileSearchToolControl control = new QuickFileSearchToolControl();
		Composite area = new Composite(fx.shell, SWT.NONE);
		// The control is built by calling its PostConstruct method with a parent and the command
		// and handler services from the fixture.
		fx.invokeAnnotated(control, javax.annotation.PostConstruct.class, area, fx.service(
				org.eclipse.e4.core.commands.ECommandService.class, null), fx.service(
						org.eclipse.e4.core.commands.EHandlerService.class, null));
		Text field = AuditFixture.find(area, Text.class, t -> true);

		field.setText("budget");
		// One callback is queued for each search, and it runs ApplyFilterHandler, so the tree
		// reflects the typed name.
		fx.commandHandlers.add(this::runApplyFilter);
		fx.execute(new QuickFileSearchHandler());
		assertEquals(Collections.singletonList("budget.txt"), treeNames());

		field.setText("no-such-file");
		fx.commandHandlers.add(this::runApplyFilter);
		fx.execute(new QuickFileSearchHandler());
		// An unknown name leaves the tree with no rows.
		assertEquals(0, fx.filePart.getTree().getTree().getItemCount());
	}

	@Test
	void fileRowWithoutLoadedPermissionsHasNoTooltip() {
		// A FileInfo with no permissions loaded gives no tooltip.
		assertNull(new AclOwnerDrawLabelProvider(SpecialPermission.DELETE_CHILD.ordinal(), false, true)
				.getToolTipText(new FileInfo("new.txt")));
	}

	@Test
	void fileRowWithoutAclItemsIsGreyWhileTheModeFlagsAreSet() {
		FileInfo file = new FileInfo("new.txt");
		// Permissions aggregated from an empty list are set on the file but hold no entries.
		file.setPermissions(PermissionUtil.aggregatePermissions(new ArrayList<AclItem>()));
		Object grey = ColorManager.getInstance().getColor(ColorKey.GREY);
		// Both static flags are set for the checks and cleared in finally.
		RuntimeFlags.mode = 1;
		BaseLabelProvider.flag = 1;
		try {
			assertEquals(grey, new PercentColumnLabelProvider().getForeground(file));
			assertEquals(grey, new PermissionTextLabelProvider().getForeground(file));
			assertEquals(grey, new FileNameLabelProvider(false).getForeground(file));
			assertEquals(grey, new OwnerColumnLabelProvider().getForeground(file));
			assertEquals(grey, new InheritanceLabelProvider().getForeground(file));
			assertEquals(grey, new FileSizePercentLabelProvider().getForeground(file));
		} finally {
			RuntimeFlags.mode = 0;
			BaseLabelProvider.flag = 0;
		}
	}

	@Test
	void folderRowWhoseEntryGrantsOnlySynchronizeShowsTheFolderWithoutPermissions() {
		AclItem item = new AclItem();
		// The mask holds only SYNCHRONIZE. Both icon helpers must give the no-permission folder
		// icon, first from the entry and then, with no entry given, from the folder's aggregated
		// permissions.
		item.setDomainId(PermissionLookup.toMask(Arrays.asList(SpecialPermission.SYNCHRONIZE.ordinal())));
		FileInfo folder = new FileInfo("archive");
		folder.setDirectory(true);
		assertEquals(ImageKey.FOLDER_NONE_20X20, PermissionUtil.folderIcon(item, folder));
		assertEquals(ImageKey.FOLDER_NONE_20X20, PermissionDisplay.folderIconKey(item, folder));

		folder.setPermissions(PermissionUtil.aggregatePermissions(Arrays.asList(item)));
		assertEquals(ImageKey.FOLDER_NONE_20X20, PermissionUtil.folderIcon(null, folder));
		assertEquals(ImageKey.FOLDER_NONE_20X20, PermissionDisplay.folderIconKey(null, folder));
		// getImage runs on the same folder, and the test checks only that it does not throw.
		new FileNameLabelProvider(false).getImage(folder);
	}

	/**
	 * Wraps any exception from the handler in an unchecked one, so this method can be queued as a
	 * command handler callback.
	 */
	private void runApplyFilter() {
		try {
			fx.execute(new ApplyFilterHandler());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
