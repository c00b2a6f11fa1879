/*
 * Stores members, domains, memberships, files and permission entries through the data classes,
 * then reads them back through finders, raw row queries and the membership cache. Each test runs
 * against the empty store that StoreTestSupport opens before it, so domain counts and ids start
 * from nothing. Nested memberships are checked one level deep and also resolved through a chain of
 * groups.
 */
package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.Member.GroupType;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Members, memberships and domains are saved and read back by the program's
 * own classes.
 */
class ScanDataTest extends StoreTestSupport {

	@Test
	void membersDomainsAndNestedMemberships() throws Exception {
		Member group = new Member("CORP\\staff");
		group.setGroup(true);
		group.setGroupType(GroupType.GLOBAL);
		group.save();
		Member team = new Member("CORP\\team");
		team.setGroup(true);
		team.save();
		// The domain part is lower case here on purpose: the assertions below expect it to map to
		// the same CORP row as the upper-case groups, so one domain is stored and named CORP.
		Member bob = new Member("corp\\bob");
		bob.setDisplayName("Bob Builder");
		bob.save();

		// both accounts are in the one domain, stored once (upper case)
		assertEquals(group.getDomainId(), bob.getDomainId());
		assertEquals(1, Domain.findAll().size());
		assertEquals("CORP", Domain.findById(bob.getDomainId()).getName());

		// This builds the chain staff, then team, then bob: the first argument is the parent group
		// and the second its member, as the findChildren results below show.
		new Membership(group.getId(), team.getId()).save();
		new Membership(team.getId(), bob.getId()).save();

		// With the third argument false, only the direct child team is returned. With it true, the
		// chain is followed and gives team, then bob, in that order.
		assertEquals(Arrays.asList(team.getId()), ids(Member.findChildren(group, null, false, 0, null, 0)));
		assertEquals(Arrays.asList(team.getId(), bob.getId()), ids(Member.findChildren(group, null, true, 0, null, 0)));
		// With these arguments only bob comes back, the one account that is not a group, even
		// though it sits two levels below staff.
		assertEquals(Arrays.asList(bob.getId()),
				ids(Member.findGroupMembers(group, null, true, false, true, 0, "", 0)));
		// getGroups works upward, so team's one parent is staff.
		assertEquals(Arrays.asList(group.getId()), ids(team.getGroups()));

		// The finder takes a raw WHERE clause whose positional parameters are bound in the order
		// given.
		Member read = Member.findOne("LOWER(NAME) = ? AND DOMAIN_ID = ?", "bob", bob.getDomainId());
		// getDisplayName(true) appends the account qualified by its upper-case domain in
		// parentheses, while getName(false) gives the bare account name.
		assertEquals("Bob Builder (CORP\\bob)", read.getDisplayName(true));
		assertEquals("bob", read.getName(false));
		// GROUP_TYPE is stored as the enum's name text; it is read back as a raw row to check the
		// column itself.
		assertEquals(GroupType.GLOBAL.name(),
				ScanTestSupport.rows("SELECT GROUP_TYPE FROM MEMBER WHERE ID = ?", group.getId()).get(0)[0]);
		assertTrue(Member.findById(group.getId()).isGroup());
	}

	@Test
	void accountsWithoutDomainTakeTheHostOfTheirPath() throws Exception {
		// No domain is given (the third argument is null), so save takes the host of the UNC path,
		// upper-cased, as the domain and marks the row local.
		Member local = new Member();
		local.setAccount("backup", "S-1-5-21-1-1001", null, "\\\\fileserver\\share\\folder");
		local.save();

		assertEquals("FILESERVER", Domain.findById(local.getDomainId()).getName());
		assertEquals(Boolean.TRUE,
				ScanTestSupport.rows("SELECT IS_LOCAL FROM MEMBER WHERE ID = ?", local.getId()).get(0)[0]);
		assertEquals("S-1-5-21-1-1001", Member.findById(local.getId()).getSid());
	}

	@Test
	void anExplicitKeyIsKeptAndNewKeysFollowIt() throws Exception {
		// first gets a generated key and B is saved with first + 10. The next generated key
		// continues from that explicit one, so C gets first + 11, not first + 1.
		Domain first = new Domain("A");
		first.save();
		Domain explicit = new Domain("B", first.getId() + 10);
		explicit.save();
		Domain next = new Domain("C");
		next.save();

		assertEquals("B", Domain.findById(first.getId() + 10).getName());
		assertEquals(Integer.valueOf(first.getId() + 11), next.getId());
	}

	@Test
	void lookupsByMemberAndParentReturnNoRowsOfOthers() throws Exception {
		// There are two members with one entry each on the same folder, so each lookup has rows of
		// another member or folder that it must leave out.
		Member alice = new Member("CORP\\alice");
		alice.save();
		Member bob = new Member("CORP\\bob");
		bob.save();
		FileInfo root = new FileInfo("data");
		root.setDirectory(true);
		root.save();
		FileInfo finance = new FileInfo("Finance");
		finance.setDirectory(true);
		finance.setParentId(root.getId());
		finance.save();
		for (Member m : Arrays.asList(alice, bob)) {
			AclItem item = new AclItem();
			item.setMemberId(m.getId());
			item.setFileInfoId(finance.getId());
			item.setDomainId(PermissionLookup.SIMPLE_PERMISSION_MASKS.get(PermissionLookup.SimplePermission.READ));
			item.save();
		}

		// Every entry returned must belong to alice, even though bob's entry sits on the same
		// folder.
		for (AclItem item : AclItem.findByMemberId(alice.getId())) {
			assertEquals(alice.getId(), item.getMemberId());
		}
		for (FileInfo child : FileInfo.findByParent(finance.getId())) {
			assertEquals(finance.getId(), child.getParentId());
		}
	}

	@Test
	void aCachedMembershipDoesNotStandForOneWhoseIdsJoinToTheSameDigits() throws Exception {
		// Joined as digits, the ids 1 and 23 and the ids 12 and 3 both read 123, so the cache must
		// keep these two memberships apart.
		MemberCache2.rememberMembership(new Membership(1, 23));

		assertTrue(MemberCache2.containsMembership(new Membership(1, 23)));
		assertFalse(MemberCache2.containsMembership(new Membership(12, 3)));
	}

	/**
	 * Maps members to their ids in list order, so the assertions above also check the order of the
	 * finders' results.
	 */
	private static List<Integer> ids(List<Member> members) {
		Integer[] ids = new Integer[members.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = members.get(i).getId();
		}
		return Arrays.asList(ids);
	}
}
