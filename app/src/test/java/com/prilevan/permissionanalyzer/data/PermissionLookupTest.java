package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SpecialPermission;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The masks of special permissions and the simple permissions made of them.
 */
class PermissionLookupTest {

	@Test
	void aMaskHoldsTheIdsOfItsSpecialPermissions() {
		List<Integer> ids = Arrays.asList(SpecialPermission.WRITE_ACL.ordinal(), SpecialPermission.READ_DATA.ordinal(),
				SpecialPermission.SYNCHRONIZE.ordinal());
		int mask = PermissionLookup.toMask(ids);

		assertEquals(Arrays.asList(0, 11, 13), PermissionLookup.toIds(mask));
		assertTrue(PermissionLookup.hasPermission(mask, SpecialPermission.WRITE_ACL.ordinal()));
		assertFalse(PermissionLookup.hasPermission(mask, SpecialPermission.DELETE.ordinal()));
		// ids outside the special permissions and null masks are never set
		assertEquals(PermissionLookup.toMask(Arrays.asList(0)), PermissionLookup.toMask(Arrays.asList(0, 14, -1, null)));
		assertFalse(PermissionLookup.hasPermission(null, 0));
		assertFalse(PermissionLookup.hasPermission(-1, 31));
		assertTrue(PermissionLookup.toIds(null).isEmpty());
	}

	@Test
	void theSimplePermissionsNestAsInTheSecurityDialog() {
		int full = PermissionLookup.SIMPLE_PERMISSION_MASKS.get(SimplePermission.FULL);
		int modify = PermissionLookup.SIMPLE_PERMISSION_MASKS.get(SimplePermission.MODIFY);
		int readExecute = PermissionLookup.SIMPLE_PERMISSION_MASKS.get(SimplePermission.READ_EXECUTE);
		int read = PermissionLookup.SIMPLE_PERMISSION_MASKS.get(SimplePermission.READ);
		int write = PermissionLookup.SIMPLE_PERMISSION_MASKS.get(SimplePermission.WRITE);

		assertEquals((1 << SpecialPermission.values().length) - 1, full);
		assertEquals(modify, modify & full);
		assertEquals(readExecute, readExecute & modify);
		assertEquals(read, read & readExecute);
		assertEquals(write, write & modify);
		// what modify lacks of full control: delete subfolders, change permissions, take ownership
		assertEquals(Arrays.asList(SpecialPermission.DELETE_CHILD.ordinal(), SpecialPermission.WRITE_ACL.ordinal(),
				SpecialPermission.WRITE_OWNER.ordinal()), PermissionLookup.toIds(full & ~modify));
		assertEquals(0, PermissionLookup.SIMPLE_PERMISSION_MASKS.get(SimplePermission.SPECIAL).intValue());
		assertEquals(0x20000, SpecialPermission.READ_ACL.getBitValue());
		// Write is the generic write right of a file: write data, append, attributes, extended attributes, read
		// permissions and synchronize
		int writeBits = 0;
		for (int id : PermissionLookup.toIds(write)) {
			writeBits |= SpecialPermission.values()[id].getBitValue();
		}
		assertEquals(0x120116, writeBits);
	}
}
