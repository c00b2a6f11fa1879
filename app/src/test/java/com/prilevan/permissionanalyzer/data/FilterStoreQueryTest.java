/*
 * Checks that the statements built by FilterStore.prepareQuery honour the store's filters. Each
 * test starts from a fresh store: staff (a group holding bob) and alice; the folder data with
 * Finance and HR below it; alice with full control on Finance and bob with read on HR. Results are
 * compared as ordered id lists, so queries ordered by ID must return rows in the order they were
 * saved.
 */
package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The queries of the views honour the filters of the store.
 */
class FilterStoreQueryTest extends StoreTestSupport {

	/**
	 * A new FilterStore per test, so filters, quick search text and query count start empty.
	 */
	private FilterStore store;
	private Member alice;
	private Member bob;
	private Member staff;
	private FileInfo finance;
	private FileInfo hr;

	@BeforeEach
	void storeFiltersAndRows() throws DBException {
		store = new FilterStore();
		staff = member("staff", true);
		alice = member("alice", false);
		bob = member("bob", false);
		new Membership(staff.getId(), bob.getId()).save();
		FileInfo root = folder("data", null);
		finance = folder("Finance", root);
		hr = folder("HR", root);
		acl(alice, finance, PermissionLookup.SIMPLE_PERMISSION_MASKS.get(PermissionLookup.SimplePermission.FULL));
		acl(bob, hr, PermissionLookup.SIMPLE_PERMISSION_MASKS.get(PermissionLookup.SimplePermission.READ));
	}

	@Test
	void memberFiltersIncludeAnyAndExcludeEach() throws Exception {
		store.getFilters().add(new Filter(FilterType.MEMBER_GROUP_ID, true, String.valueOf(staff.getId()), "staff"));
		store.getFilters().add(new Filter(FilterType.MEMBER_NAME, true, "ali*", "ali*"));
		// Include filters match if any of them matches: the staff group brings bob, ali* brings
		// alice, giving [alice, bob] in ID order.
		assertEquals(ids(alice, bob), memberIds(store.prepareQuery(QueryType.MEMBER, false, false, 0, "ID", null)));

		store.getFilters().add(new Filter(FilterType.MEMBER_ID, false, String.valueOf(bob.getId()), "not bob"));
		// The exclude on bob removes him even though the group include matched him, and the
		// filtered query counts 1.
		assertEquals(ids(alice), memberIds(store.prepareQuery(QueryType.MEMBER, false, false, 0, "ID", null)));
		assertEquals(1, store.getQueryCount());

		// unfiltered queries and the limit
		assertEquals(ids(staff, alice), memberIds(store.prepareQuery(QueryType.MEMBER, false, true, 2, "ID", null)));
		// The unfiltered query with limit 2 returns the first two members by ID, yet the count
		// reads 3.
		assertEquals(3, store.getQueryCount());
	}

	@Test
	void folderAndPermissionFiltersNarrowFilesAndEntries() throws Exception {
		store.getFilters().add(new Filter(FilterType.FOLDER_NAME, true, "fin*", "fin*"));
		// fin* matches Finance but not data or HR, so the file query keeps one row.
		assertEquals(ids(finance), FilterStore.readIds(store.prepareQuery(QueryType.FILE, false, false, 0, null,
				"SELECT ID FROM FILE_INFO"), true));

		// entries granting change permissions (special permission 11): only full control
		store.getFilters().clear();
		// Change permissions is in the full-control mask but not in the read mask, so only alice's
		// entry on Finance matches.
		store.getFilters().add(new Filter(FilterType.PERMISSION_ALLOW, true,
				String.valueOf(PermissionLookup.SpecialPermission.WRITE_ACL.ordinal()), "change permissions"));
		List<AclItem> items = AclItem.findByStatement(store.prepareQuery(QueryType.ACL_ITEM, false, false, 0, null, null));
		assertEquals(1, items.size());
		assertEquals(alice.getId(), items.get(0).getMemberId());
	}

	@Test
	void filesOfAMemberFollowItsGroupsAndExcludesAndQuickSearchStillApply() throws Exception {
		// With staff reading Finance, bob reaches Finance through his group and HR through his own
		// entry.
		acl(staff, finance, PermissionLookup.SIMPLE_PERMISSION_MASKS.get(PermissionLookup.SimplePermission.READ));
		// the exclude filter comes first: the values must still bind to their own conditions
		store.getFilters().add(new Filter(FilterType.FOLDER_NAME, false, "hr", "hr"));
		store.getFilters().add(new Filter(FilterType.MEMBER_ID, true, String.valueOf(bob.getId()), "bob"));
		// Excluding hr drops HR from bob's two folders and leaves Finance, even though the exclude
		// was added before the include.
		assertEquals(ids(finance), FilterStore.readIds(store.prepareQuery(QueryType.FILE, false, false, 0, "ID", null), true));

		store.getFilters().clear();
		store.setQuickSearchText("fin");
		assertEquals(ids(finance), FilterStore.readIds(store.prepareQuery(QueryType.FILE, false, false, 0, "ID", null), true));

		// an underscore is a plain character: the text still matches a part of the name
		FileInfo archive = folder("hr_old", hr);
		// Only hr_old contains r_o as written, so the underscore is matched as itself.
		store.setQuickSearchText("r_o");
		assertEquals(ids(archive), FilterStore.readIds(store.prepareQuery(QueryType.FILE, false, false, 0, "ID", null), true));
	}

	@Test
	void aFilterListHoldsNoFilterTwice() {
		List<Filter> filters = new ArrayList<>();
		filters.add(new Filter(FilterType.MEMBER_ID, true, "1", "a"));
		filters.add(new Filter(FilterType.MEMBER_ID, false, "1", "a"));
		// An include and an exclude of the same value are allowed together, but a third filter
		// equal in type, flag and value to the first cannot be added, even with a new label.
		assertTrue(FilterStore.validate(filters, false));
		filters.add(new Filter(FilterType.MEMBER_ID, true, "1", "again"));
		assertFalse(FilterStore.canAdd(filters, false));
	}

	private static Member member(String name, boolean group) throws DBException {
		// Names get the CORP\ prefix, so every member is domain-qualified.
		Member m = new Member("CORP\\" + name);
		m.setGroup(group);
		m.save();
		return m;
	}

	/**
	 * The parent must already be saved, since its id is copied into the new folder.
	 */
	private static FileInfo folder(String name, FileInfo parent) throws DBException {
		FileInfo f = new FileInfo(name);
		f.setDirectory(true);
		if (parent != null) {
			f.setParentId(parent.getId());
		}
		f.save();
		return f;
	}

	private static void acl(Member m, FileInfo f, int mask) throws DBException {
		AclItem item = new AclItem();
		item.setMemberId(m.getId());
		item.setFileInfoId(f.getId());
		item.setDomainId(mask);
		item.save();
	}

	/**
	 * Runs the statement through Member.fetchList and keeps the row order.
	 */
	private static TIntArrayList memberIds(java.sql.PreparedStatement ps) throws DBException {
		TIntArrayList ids = new TIntArrayList();
		for (Member m : Member.fetchList(ps)) {
			ids.add(m.getId());
		}
		return ids;
	}

	/**
	 * Keeps argument order, so expected ids must be given in the same order as the query returns
	 * them.
	 */
	private static TIntArrayList ids(DBObject... objects) {
		TIntArrayList ids = new TIntArrayList();
		for (DBObject o : objects) {
			ids.add(o.getId());
		}
		return ids;
	}
}
