package com.prilevan.permissionanalyzer.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The NTFS special permissions and the simple permissions made of them. An
 * access entry keeps its special permissions as a mask: bit n is set when the
 * special permission with the id n (its ordinal) is granted.
 */
public class PermissionLookup {

	/** The simple permissions of the security dialog, in its order */
	public enum SimplePermission {
		FULL, MODIFY, READ_EXECUTE, LIST_FOLDER_CONTENT, READ, WRITE, SPECIAL
	}

	/** The special permissions, in the order of their bits in the access mask */
	public enum SpecialPermission {
		READ_DATA(0x1), WRITE_DATA(0x2), APPEND_DATA(0x4), READ_NAMED_ATTRS(0x8), WRITE_NAMED_ATTRS(0x10), EXECUTE(
				0x20), DELETE_CHILD(0x40), READ_ATTRIBUTES(0x80), WRITE_ATTRIBUTES(0x100), DELETE(0x10000), READ_ACL(
						0x20000), WRITE_ACL(0x40000), WRITE_OWNER(0x80000), SYNCHRONIZE(0x100000);

		private final int bitValue;

		SpecialPermission(int bitValue) {
			this.bitValue = bitValue;
		}

		/** The bit of this permission in a Windows access mask */
		public int getBitValue() {
			return bitValue;
		}
	}

	/** The ids of the special permissions of each simple permission */
	public static final Map<SimplePermission, Integer[]> SIMPLE_PERMISSION_IDS = new EnumMap<>(SimplePermission.class);

	/** The mask of each simple permission */
	public static final Map<SimplePermission, Integer> SIMPLE_PERMISSION_MASKS = new EnumMap<>(SimplePermission.class);

	static {
		SIMPLE_PERMISSION_IDS.put(SimplePermission.FULL, ids(SpecialPermission.values()));
		SIMPLE_PERMISSION_IDS.put(SimplePermission.MODIFY,
				ids(SpecialPermission.READ_DATA, SpecialPermission.WRITE_DATA, SpecialPermission.APPEND_DATA,
						SpecialPermission.READ_NAMED_ATTRS, SpecialPermission.WRITE_NAMED_ATTRS, SpecialPermission.EXECUTE,
						SpecialPermission.READ_ATTRIBUTES, SpecialPermission.WRITE_ATTRIBUTES, SpecialPermission.DELETE,
						SpecialPermission.READ_ACL, SpecialPermission.SYNCHRONIZE));
		SIMPLE_PERMISSION_IDS.put(SimplePermission.READ_EXECUTE,
				ids(SpecialPermission.READ_DATA, SpecialPermission.READ_NAMED_ATTRS, SpecialPermission.EXECUTE,
						SpecialPermission.READ_ATTRIBUTES, SpecialPermission.READ_ACL, SpecialPermission.SYNCHRONIZE));
		SIMPLE_PERMISSION_IDS.put(SimplePermission.LIST_FOLDER_CONTENT,
				ids(SpecialPermission.READ_DATA, SpecialPermission.READ_NAMED_ATTRS, SpecialPermission.EXECUTE,
						SpecialPermission.READ_ATTRIBUTES, SpecialPermission.READ_ACL, SpecialPermission.SYNCHRONIZE));
		SIMPLE_PERMISSION_IDS.put(SimplePermission.READ, ids(SpecialPermission.READ_DATA,
				SpecialPermission.READ_NAMED_ATTRS, SpecialPermission.READ_ATTRIBUTES, SpecialPermission.READ_ACL,
				SpecialPermission.SYNCHRONIZE));
		SIMPLE_PERMISSION_IDS.put(SimplePermission.WRITE, ids(SpecialPermission.WRITE_DATA,
				SpecialPermission.APPEND_DATA, SpecialPermission.WRITE_NAMED_ATTRS, SpecialPermission.WRITE_ATTRIBUTES,
				SpecialPermission.READ_ACL, SpecialPermission.SYNCHRONIZE));
		SIMPLE_PERMISSION_IDS.put(SimplePermission.SPECIAL, new Integer[0]);
		for (Map.Entry<SimplePermission, Integer[]> e : SIMPLE_PERMISSION_IDS.entrySet()) {
			SIMPLE_PERMISSION_MASKS.put(e.getKey(), toMask(java.util.Arrays.asList(e.getValue())));
		}
	}

	/** the names the callers give the ids of the simple permissions */
	public static final Map<SimplePermission, Integer[]> SIMPLE_PERMISSION_MAP = SIMPLE_PERMISSION_IDS;
	public static final Map<SimplePermission, Integer[]> SIMPLE_PERMISSION_CODES = SIMPLE_PERMISSION_IDS;
	public static final Map<SimplePermission, Integer[]> SIMPLE_PERMISSION_INDICES = SIMPLE_PERMISSION_IDS;
	public static final Map<SimplePermission, Integer[]> PERMISSION_GROUPS = SIMPLE_PERMISSION_IDS;
	public static final Map<SimplePermission, Integer[]> PERMISSION_INDICES = SIMPLE_PERMISSION_IDS;

	/** the names the callers give the masks of the simple permissions */
	public static final Map<SimplePermission, Integer> SIMPLE_PERMISSIONS = SIMPLE_PERMISSION_MASKS;
	public static final Map<SimplePermission, Integer> masks = SIMPLE_PERMISSION_MASKS;

	private static Integer[] ids(SpecialPermission... perms) {
		Integer[] ids = new Integer[perms.length];
		for (int i = 0; i < perms.length; i++) {
			ids[i] = perms[i].ordinal();
		}
		return ids;
	}

	/** The mask of a set of special permission ids */
	public static int toMask(Collection<Integer> ids) {
		int mask = 0;
		if (ids != null) {
			for (Integer id : ids) {
				if (id != null && id >= 0 && id < SpecialPermission.values().length) {
					mask |= 1 << id;
				}
			}
		}
		return mask;
	}

	/** The special permission ids set in a mask, in ascending order */
	public static List<Integer> toIds(Integer mask) {
		if (mask == null) {
			return Collections.emptyList();
		}
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < SpecialPermission.values().length; i++) {
			if ((mask & (1 << i)) != 0) {
				ids.add(i);
			}
		}
		return ids;
	}

	/** Whether the special permission with the id is set in the mask */
	public static boolean hasPermission(Integer mask, int id) {
		return mask != null && id >= 0 && id < 31 && (mask & (1 << id)) != 0;
	}

	// the names the versions of the callers give the same functions

	public static int toAccessMask(Collection<Integer> ids) {
		return toMask(ids);
	}

	public static int toPermissionCode(Collection<Integer> ids) {
		return toMask(ids);
	}

	public static int maskFromSpecialPermissions(Collection<Integer> ids) {
		return toMask(ids);
	}

	public static int lookup(Collection<Integer> ids) {
		return toMask(ids);
	}

	public static int getPermissionId(Collection<Integer> ids) {
		return toMask(ids);
	}

	public static List<Integer> splitMask(Integer mask) {
		return toIds(mask);
	}

	public static boolean hasBit(Integer mask, int id) {
		return hasPermission(mask, id);
	}

	public static boolean isSet(Integer mask, int id) {
		return hasPermission(mask, id);
	}

}
