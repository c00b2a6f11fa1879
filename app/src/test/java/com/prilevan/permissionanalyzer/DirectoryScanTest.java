/*
 * Starts one in-memory directory for the whole class and shuts it down after the last test. The
 * port is read back with getListenPort, so nothing depends on a fixed port. Each test gets its own
 * LdapServiceImpl, which is disconnected after every test so no bind carries over. Store contents
 * are checked by SQL on the MEMBER and MEMBERSHIP tables through ScanTestSupport.rows.
 */
package com.prilevan.permissionanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.ScanSource;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.parts.ScanLdapPart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ldap.DirectoryHost;

/**
 * The directory step of the scan against unboundid's in-memory directory on
 * loopback: connect, browse the containers, and read users, groups and nested
 * group memberships into the store from an entry added in the directory part.
 */
class DirectoryScanTest extends StoreTestSupport {

	private static InMemoryDirectoryServer server;

	/**
	 * A new instance per test under JUnit's default per-method test lifecycle.
	 */
	private final LdapServiceImpl directory = new LdapServiceImpl();

	@BeforeAll
	static void startDirectory() throws Exception {
		server = DirectoryHost.start(0);
	}

	@AfterAll
	static void stopDirectory() {
		// The argument true also closes any client connections still open.
		server.shutDown(true);
	}

	@AfterEach
	void disconnect() {
		// Runs after every test, including those that never connect, such as the wrong-password
		// and scope tests.
		directory.disconnect();
	}

	/**
	 * Builds connection settings for the running server with the given password and gives them a
	 * label.
	 */
	private static ScanSettings connection(String password) {
		ScanSettings settings = ScanTestSupport.directoryConnection(server.getListenPort(), password);
		settings.setLabel("test directory");
		return settings;
	}

	/**
	 * Keeps the containers' order, so the lists can be compared with assertEquals.
	 */
	private static List<String> names(List<LdapContainer> containers) {
		List<String> names = new ArrayList<>();
		for (LdapContainer container : containers) {
			names.add(container.getName());
		}
		return names;
	}

	@Test
	void containersAreBrowsed() throws Exception {
		directory.connect(connection(DirectoryHost.BIND_PASSWORD));

		List<LdapContainer> top = directory.listContainers();
		// Only the first top entry must be the domain; containsAll ignores order and tolerates
		// extra containers.
		assertEquals(LdapContainer.Type.DOMAIN, top.get(0).getType());
		assertTrue(names(top).containsAll(List.of("People", "Groups", "Service")), () -> names(top).toString());

		// Below People the directory holds exactly one container, Sales.
		List<LdapContainer> people = directory.searchContainers("ou=People," + DirectoryHost.BASE_DN);
		assertEquals(List.of("Sales"), names(people));
		assertEquals(LdapContainer.Type.CONTAINER, people.get(0).getType());
	}

	@Test
	void entryAddedInTheDirectoryPartLoadsUsersGroupsAndNestedMemberships() throws Exception {
		// The scan parts build SWT widgets and need a parent shell, which the finally block
		// disposes.
		Shell shell = new Shell(Display.getDefault());
		try {
			// The connection is placed in fresh settings before the perspective is built.
			ScanTestSupport.freshSettings().getEntries().add(connection(DirectoryHost.BIND_PASSWORD));
			ScanResultsPart results = ScanTestSupport.scanPerspective(shell);
			ScanLdapPart directoryPart = ScanTestSupport.part(ScanLdapPart.class);
			((Text) ScanTestSupport.field(directoryPart, "ouText")).setText(DirectoryHost.BASE_DN);
			// Fills the part's base field with the base DN and presses Add, as a user would.
			ScanTestSupport.pressAdd(ScanTestSupport.addButton(directoryPart));

			ScanTestSupport.scan(results);

			// The add leaves exactly one entry in the settings' groups.
			assertEquals(1, PermissionSettings.getInstance().getGroups().size());
			List<Object[]> members = ScanTestSupport.rows("SELECT NAME, IS_GROUP FROM MEMBER ORDER BY NAME");
			// carol is checked only as a child of Sales Team below, not with assertMember.
			assertMember(members, "Staff", true);
			assertMember(members, "Sales Team", true);
			assertMember(members, "File Admins", true);
			assertMember(members, "alice", false);
			assertMember(members, "bob", false);
			// the group Staff holds alice and the group Sales Team, which holds bob and carol
			assertEquals(List.of("Sales Team", "alice"), children("Staff"));
			assertEquals(List.of("bob", "carol"), children("Sales Team"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void wrongPasswordIsRefused() {
		// Requires the exact INVALID_CREDENTIALS result code, not just any failed bind.
		LDAPException refused = assertThrows(LDAPException.class,
				() -> directory.connect(connection("wrong password")));
		assertEquals(com.unboundid.ldap.sdk.ResultCode.INVALID_CREDENTIALS, refused.getResultCode());
	}

	@Test
	void missingContainerFailsTheRuleTest() throws Exception {
		directory.connect(connection(DirectoryHost.BIND_PASSWORD));
		ScanRule rule = new ScanRule();
		// The DN lies under the real base but names no entry, so adding the rule must throw.
		rule.setKey("ou=Nowhere," + DirectoryHost.BASE_DN);

		assertThrows(LDAPException.class, () -> directory.addEntry(rule));
	}

	@Test
	void scopesSelectTheDepthBelowTheContainer() throws Exception {
		// Built offline: inScope is static and needs no server. Relative to base, alice is one
		// level down and bob two.
		DN base = new DN("ou=People,dc=scan,dc=test");
		DN direct = new DN("uid=alice,ou=People,dc=scan,dc=test");
		DN below = new DN("uid=bob,ou=Sales,ou=People,dc=scan,dc=test");

		// Container and subs accepts bob two levels down.
		assertTrue(LdapServiceImpl.inScope(ScanSource.CONTAINER_AND_SUBS, base, below));
		assertTrue(LdapServiceImpl.inScope(ScanSource.ONLY_CONTAINER, base, direct));
		// Only-container accepts alice one level down but rejects bob.
		assertFalse(LdapServiceImpl.inScope(ScanSource.ONLY_CONTAINER, base, below));
		assertFalse(LdapServiceImpl.inScope(ScanSource.ONLY_SUBS, base, direct));
		// This scope accepts bob two levels down but rejects alice, who sits directly in the
		// container.
		assertTrue(LdapServiceImpl.inScope(ScanSource.ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF, base, below));
		assertFalse(LdapServiceImpl.inScope(ScanSource.ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF, base, direct));
	}

	/**
	 * Uses the first row with the name. IS_GROUP must come back as a Boolean, because assertEquals
	 * compares the boxed flag with equals.
	 */
	private static void assertMember(List<Object[]> members, String name, boolean group) {
		for (Object[] member : members) {
			if (name.equals(member[0])) {
				assertEquals(group, member[1], name);
				return;
			}
		}
		// A name with no row fails the test.
		throw new AssertionError(name + " is not stored");
	}

	private static List<String> children(String group) throws Exception {
		List<String> names = new ArrayList<>();
		// Joins MEMBERSHIP to MEMBER twice: G is the parent group, matched by the bound name, and
		// C is each child, sorted by name.
		for (Object[] row : ScanTestSupport.rows("SELECT C.NAME FROM MEMBERSHIP M JOIN MEMBER G ON M.PARENT_ID = G.ID "
				+ "JOIN MEMBER C ON M.CHILD_ID = C.ID WHERE G.NAME = ? ORDER BY C.NAME", group)) {
			names.add((String) row[0]);
		}
		return names;
	}
}
