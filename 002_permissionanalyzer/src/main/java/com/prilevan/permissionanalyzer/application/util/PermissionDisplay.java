/*
 * Turns ACL entries and merged effective permissions into display text and image keys for a
 * permission view. A permission bit mask is matched against
 * PermissionLookup.SIMPLE_PERMISSION_MASKS to get a SimplePermission. Any non-empty mask without a
 * match becomes SPECIAL. describeAcl and describePermissions both feed buildDescription, which
 * wraps a label from the static labels table in optional prefix and suffix fragments. mergeAcl
 * folds a list of AclItem into one EffectivePermissions by picking a winning entry per bit. The
 * icon methods map the same permissions to ImageKey values served by ImageCache.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.EffectivePermissions;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SpecialPermission;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PermissionDisplay {
	/**
	 * Used for the trace output in mergeAcl and the error in describeFlags.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PermissionDisplay.class.getName());

	/**
	 * Stays null until the first getEmptyIds call creates it.
	 */
	public static List<Integer> emptyIds;

	private static int[] switchMap;

	/**
	 * Fragment table read by fixed index in every describe and icon method, so each entry must
	 * keep its position; it holds 64 entries (0 to 63). Each entry is built once at class load by
	 * passing a literal through splitChars and then decodeString.
	 */
	private static final String[] labels = new String[] {
			// 0-7
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			// 8-15
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			// 16-23
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			// 24-31
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			//32-39
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			//40-47
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			//48-55
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")),
			//56-63
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")), decodeString(splitChars("")),
			decodeString(splitChars("")) };

	/**
	 * Treats the item's owner id as the permission mask, and passes isCanWrite as the inherit
	 * argument of matchPermission. A null FileInfo counts as not a directory. Returns SPECIAL for
	 * a non-zero mask with no match, and null for a null or zero mask.
	 */
	private static SimplePermission resolveItemPermission(AclItem item) {
		SimplePermission permission = matchPermission(item.getOwnerId(),
				item.getFileInfo() != null && item.getFileInfo().isDirectory(), item.isCanWrite());

		if (permission != null) {
			return permission;
		}
		else {
			// The null check must come first, because comparing with 0 unboxes the Integer.
			if (item.getOwnerId() != null && item.getOwnerId() != 0) {
				return SimplePermission.SPECIAL;
			}
			else {
				return null;
			}
		}
	}

	private static SimplePermission resolvePermissions(EffectivePermissions effectivePermissions, boolean folder) {

		// A null granted value is what mergeAcl stores when the winning entries disagree. Any such
		// result with items is shown as SPECIAL, even if its mask matches a simple permission.
		if (effectivePermissions.getGranted() == null && effectivePermissions.getItems().size() > 0) {
			return SimplePermission.SPECIAL;
		}

		// The mask comes from the item map's keys, which are bit positions. isInherited picks
		// between the two permissions that share a mask.
		SimplePermission entity = lookupPermission(effectivePermissions.getItems().keySet(), folder,
				effectivePermissions.isInherited());
		if (entity != null) {
			return entity;
		}
		else {
			if (!effectivePermissions.getItems().keySet().isEmpty()) {
				return SimplePermission.SPECIAL;
			}
			else {
				return null;
			}
		}
	}

	public static SimplePermission lookupPermission(Collection<Integer> bits, boolean folder, boolean inherit) {
		return matchPermission(PermissionLookup.toMask(bits), folder, inherit);
	}

	/**
	 * Linear search for the first map entry whose mask equals the given one, compared with
	 * Integer.equals. Because READ_EXECUTE and LIST_FOLDER_CONTENT share a mask and are folded
	 * together below, it does not matter which of them the iteration finds first.
	 */
	public static SimplePermission matchPermission(Integer mask, boolean folder, boolean inherit) {
		SimplePermission entity = null;
		for (Map.Entry<SimplePermission, Integer> e : PermissionLookup.SIMPLE_PERMISSION_MASKS.entrySet()) {
			if (e.getValue().equals(mask)) {
				entity = e.getKey();
				break;
			}
		}

		if (entity != null) {
			// read execute and list folder content share the same mask
			if (entity.equals(SimplePermission.READ_EXECUTE) || entity.equals(SimplePermission.LIST_FOLDER_CONTENT)) {
				// Example: a READ_EXECUTE mask on a folder with inherit false gives
				// LIST_FOLDER_CONTENT. The same mask on a file, or with inherit true, gives
				// READ_EXECUTE.
				if (inherit || !folder) {
					return SimplePermission.READ_EXECUTE;
				}
				else {
					return SimplePermission.LIST_FOLDER_CONTENT;
				}
			}
			else {
				return entity;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Passes the item's flags to buildDescription by position: isInherited as denied, isPropagate
	 * as owner, isLocked as admin, isHidden as system, isAudited as granted, and owner id as mask.
	 * For folders, direct is the negation of isAuditedFlag. For files it is null, so no suffix is
	 * added.
	 */
	public static String describeAcl(AclItem aclItem, boolean folder) {
		return buildDescription(aclItem.isInherited(),
				aclItem.isPropagate(),
				aclItem.isLocked(),
				aclItem.isHidden(),
				Boolean.valueOf(aclItem.isAudited()),
				aclItem.getOwnerId(),
				resolveItemPermission(aclItem), folder ? Boolean.valueOf(!aclItem.isAuditedFlag()) : null);
	}

	/**
	 * direct is always null here, so the result never gets the suffix step of buildDescription.
	 */
	public static String describePermissions(EffectivePermissions ep, boolean folder) {
		return buildDescription(ep.isDenied(), ep.isOwner(), ep.isAdmin(), ep.isSystem(), ep.getGranted(),
				PermissionLookup.toMask(ep.getItems().keySet()), resolvePermissions(ep, folder), null);
	}

	/**
	 * Builds the text in three steps: a body, an optional granted prefix and an optional direct
	 * suffix.
	 */
	private static String buildDescription(boolean denied, boolean owner, boolean admin, boolean system,
			Boolean granted, Integer mask, SimplePermission perms, Boolean direct) {
		String r;
		// Any of the four flags replaces the permission text with labels[23] plus one fragment per
		// set flag, in the fixed order denied, owner, admin, system. The last character of the
		// joined text is then removed.
		if (denied || owner || admin || system) {
			StringBuilder sb = new StringBuilder(labels[23]);
			if (denied) {
				sb.append(labels[21]);
			}
			if (owner) {
				sb.append(labels[26]);
			}
			if (admin) {
				sb.append(labels[25]);
			}
			if (system) {
				sb.append(labels[30]);
			}

			sb.deleteCharAt(sb.length() - 1);
			r = sb.toString();
		}
		else {
			// A mask with exactly one bit is described by that bit's special label, with granted
			// passed as its inherit flag. Example: bit 3 alone gives toBits of [3], so
			// specialPermissionLabel(3, ...) is used. Null, zero or multi-bit masks use the simple
			// permission label.
			if (mask == null || mask == 0 || PermissionLookup.toBits(mask).size() != 1) {
				r = permissionLabel(perms);
			}
			else {
				r = specialPermissionLabel(PermissionLookup.toBits(mask).get(0), granted, null);
			}
		}

		// Adds labels[29] in front only when granted is true and the text does not already start
		// with labels[28].
		if (granted != null && granted && !r.startsWith(labels[28])) {
			r = labels[29] + r;
		}

		// No suffix when direct is null, or when the text is exactly labels[27].
		if (direct != null) {
			if (!r.equals(labels[27])) {
				if (direct) {
					r += labels[24];
				}
				else {
					r += labels[22];
				}
			}
		}
		return r;
	}

	/**
	 * A null permission gives labels[0]. The default branch covers any constant not listed here.
	 */
	public static String permissionLabel(SimplePermission permission) {
		if (permission == null) {
			return labels[0];
		}
		switch (permission) {
		case FULL:
			return labels[8];
		case MODIFY:
			return labels[5];
		case WRITE:
			return labels[3];
		case READ_EXECUTE:
			return labels[1];
		case LIST_FOLDER_CONTENT:
			return labels[4];
		case READ:
			return labels[6];
		case SPECIAL:
			return labels[2];
		default:
			return labels[7];
		}
	}

	/**
	 *
	 * @param permission
	 *            a Simple Permission
	 * @return the 16x16 icon for the permission, or null
	 */
	public static Image permissionIcon(SimplePermission permission) {
		// Returns 16x16 images from the shared ImageCache. SPECIAL reuses the read-ACL permission
		// icon.
		if (permission == null) {
			return null;
		}

		switch (permission) {
		case FULL:
			return ImageCache.getInstance().getImage(ImageKey.FOLDER_FULL_16X16);
		case MODIFY:
			return ImageCache.getInstance().getImage(ImageKey.FOLDER_MODIFY_16X16);
		case WRITE:
			return ImageCache.getInstance().getImage(ImageKey.FOLDER_WRITE_16X16);
		case READ_EXECUTE:
			return ImageCache.getInstance().getImage(ImageKey.FOLDER_EXECUTE_16X16);
		case LIST_FOLDER_CONTENT:
			return ImageCache.getInstance().getImage(ImageKey.FOLDER_LIST_FOLDER_CONTENT_16X16);
		case READ:
			return ImageCache.getInstance().getImage(ImageKey.FOLDER_READ_16X16);
		case SPECIAL:
			return ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_16X16);
		default:
			return null;
		}
	}

	/**
	 * Label for a single special permission bit.
	 */
	public static String specialPermissionLabel(int prefix, boolean inherit, Boolean direct) {
		// Compares the bit number with SpecialPermission ordinals, so bit numbering is assumed to
		// follow the enum's declaration order. Any other value gets labels[63]. The inherit prefix
		// (labels[49]) goes in front, then a direct suffix (labels[54] or labels[48]) goes at the
		// end when direct is not null.
		String diffLabel = null;

		if (prefix == SpecialPermission.READ_DATA.ordinal()) {
			diffLabel = labels[47];
		}
		else if (prefix == SpecialPermission.WRITE_DATA.ordinal()) {
			diffLabel = labels[50];
		}
		else if (prefix == SpecialPermission.APPEND_DATA.ordinal()) {
			diffLabel = labels[59];
		}
		else if (prefix == SpecialPermission.READ_NAMED_ATTRS.ordinal()) {
			diffLabel = labels[46];
		}
		else if (prefix == SpecialPermission.WRITE_NAMED_ATTRS.ordinal()) {
			diffLabel = labels[55];
		}
		else if (prefix == SpecialPermission.EXECUTE.ordinal()) {
			diffLabel = labels[52];
		}
		else if (prefix == SpecialPermission.DELETE_CHILD.ordinal()) {
			diffLabel = labels[61];
		}
		else if (prefix == SpecialPermission.READ_ATTRIBUTES.ordinal()) {
			diffLabel = labels[60];
		}
		else if (prefix == SpecialPermission.WRITE_ATTRIBUTES.ordinal()) {
			diffLabel = labels[57];
		}
		else if (prefix == SpecialPermission.DELETE.ordinal()) {
			diffLabel = labels[58];
		}
		else if (prefix == SpecialPermission.READ_ACL.ordinal()) {
			diffLabel = labels[51];
		}
		else if (prefix == SpecialPermission.WRITE_ACL.ordinal()) {
			diffLabel = labels[53];
		}
		else if (prefix == SpecialPermission.WRITE_OWNER.ordinal()) {
			diffLabel = labels[62];
		}
		else if (prefix == SpecialPermission.SYNCHRONIZE.ordinal()) {
			diffLabel = labels[56];
		}
		else {
			diffLabel = labels[63];
		}

		if (inherit) {
			diffLabel = labels[49] + diffLabel;
		}

		if (direct != null) {
			if (direct) {
				diffLabel += labels[54];
			}
			else {
				diffLabel += labels[48];
			}
		}

		return diffLabel;
	}

	/**
	 * Returns null whenever no key exists for the ordinal, for example SYNCHRONIZE.
	 */
	public static Image specialPermissionIcon(final int ordinal, final boolean inherit, final boolean small) {
		ImageKey key = specialPermissionIconKey(ordinal, inherit, small);
		if (key != null) {
			return ImageCache.getInstance().getImage(key);
		}
		else {
			return null;
		}
	}

	/**
	 * The checks are separate ifs, but the ordinals are distinct, so at most one can match. small
	 * picks the 16x16 variant, otherwise 20x20. An unknown ordinal returns null.
	 */
	public static ImageKey specialPermissionIconKey(final int ordinal, final boolean inherit, final boolean small) {
		ImageKey newImage = null;
		if (ordinal == SpecialPermission.READ_DATA.ordinal()) {
			newImage = (small) ? ImageKey.PERM_READ_DATA_16X16 : ImageKey.PERM_READ_DATA_20X20;
		}
		if (ordinal == SpecialPermission.WRITE_DATA.ordinal()) {
			newImage = (small) ? ImageKey.PERM_WRITE_DATA_16X16 : ImageKey.PERM_WRITE_DATA_20X20;
		}
		if (ordinal == SpecialPermission.APPEND_DATA.ordinal()) {
			newImage = (small) ? ImageKey.PERM_APPEND_DATA_16X16 : ImageKey.PERM_APPEND_DATA_20X20;
		}
		if (ordinal == SpecialPermission.READ_NAMED_ATTRS.ordinal()) {
			newImage = (small) ? ImageKey.PERM_READ_EXT_ATTR_16X16 : ImageKey.PERM_READ_EXT_ATTR_20X20;
		}
		if (ordinal == SpecialPermission.WRITE_NAMED_ATTRS.ordinal()) {
			newImage = (small) ? ImageKey.PERM_WRITE_EXT_ATTR_16X16 : ImageKey.PERM_WRITE_EXT_ATTR_20X20;
		}
		if (ordinal == SpecialPermission.EXECUTE.ordinal()) {
			newImage = (small) ? ImageKey.PERM_EXECUTE_16X16 : ImageKey.PERM_EXECUTE_20X20;
		}
		if (ordinal == SpecialPermission.DELETE_CHILD.ordinal()) {
			newImage = (small) ? ImageKey.PERM_DELETE_CHILD_16X16 : ImageKey.PERM_DELETE_CHILD_20X20;
		}
		if (ordinal == SpecialPermission.READ_ATTRIBUTES.ordinal()) {
			newImage = (small) ? ImageKey.PERM_READ_ATTR_16X16 : ImageKey.PERM_READ_ATTR_20X20;
		}
		if (ordinal == SpecialPermission.WRITE_ATTRIBUTES.ordinal()) {
			newImage = (small) ? ImageKey.PERM_WRITE_ATTR_16X16 : ImageKey.PERM_WRITE_ATTR_20X20;
		}
		if (ordinal == SpecialPermission.DELETE.ordinal()) {
			newImage = (small) ? ImageKey.PERM_DELETE_16X16 : ImageKey.PERM_DELETE_20X20;
		}
		if (ordinal == SpecialPermission.READ_ACL.ordinal()) {
			newImage = (small) ? ImageKey.PERM_READ_ACL_16X16 : ImageKey.PERM_READ_ACL_20X20;
		}
		if (ordinal == SpecialPermission.WRITE_ACL.ordinal()) {
			newImage = (small) ? ImageKey.PERM_WRITE_ACL_16X16 : ImageKey.PERM_WRITE_ACL_20X20;
		}
		if (ordinal == SpecialPermission.WRITE_OWNER.ordinal()) {
			newImage = (small) ? ImageKey.PERM_TAKE_OWNERSHIP_16X16 : ImageKey.PERM_TAKE_OWNERSHIP_20X20;
		}
		// SYNCHRONIZE has no icon
		return newImage;
	}

	/**
	 * Takes its data from the FileInfo's effective permissions first, then from aclItem, and
	 * otherwise defaults to READ with mask -1. Every bit of -1 is set, so it counts as non-zero.
	 * It then picks a 20x20 folder key and a label, and for files swaps the key for a file-type
	 * key built from that label.
	 */
	public static ImageKey folderIconKey(AclItem aclItem, FileInfo r) {
		boolean granted = false;
		ImageKey key = null;
		String diffLabel = null;
		SimplePermission eper;
		Integer flags;

		if (r.getEffectivePermissions() != null) {
			// granted is true only for a non-null Boolean equal to true.
			granted = r.getEffectivePermissions().getGranted() != null && r.getEffectivePermissions().getGranted() == true;
			eper = resolvePermissions(r.getEffectivePermissions(), r.isDirectory());
			flags = PermissionLookup.toMask(r.getEffectivePermissions().getItems().keySet());

		}
		else if (aclItem != null) {
			granted = aclItem.isAudited();
			eper = resolveItemPermission(aclItem);
			flags = aclItem.getOwnerId();

		}
		else {
			eper = SimplePermission.READ;
			flags = -1;
		}

		// A missing permission or a null or zero mask shows the no-permission folder.
		if (eper == null || flags == null || flags == 0) {
			key = ImageKey.FOLDER_NONE_20X20;
			diffLabel = labels[18];
		}
		else {
			switch (eper) {
			case FULL:
				key = (granted) ? ImageKey.FOLDER_FULL_20X20 : ImageKey.FOLDER_FULL_20X20;
				diffLabel = labels[17];
				break;
			case MODIFY:
				key = (granted) ? ImageKey.FOLDER_MODIFY_20X20 : ImageKey.FOLDER_MODIFY_20X20;
				diffLabel = labels[14];
				break;
			case WRITE:
				key = (granted) ? ImageKey.FOLDER_WRITE_20X20 : ImageKey.FOLDER_WRITE_20X20;
				diffLabel = labels[10];
				break;
			case READ_EXECUTE:
				key = (granted) ? ImageKey.FOLDER_EXECUTE_20X20 : ImageKey.FOLDER_EXECUTE_20X20;
				diffLabel = labels[9];
				break;
			case LIST_FOLDER_CONTENT:
				key = (granted) ? ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20 : ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20;
				diffLabel = labels[16];
				break;
			case READ:
				key = (granted) ? ImageKey.FOLDER_READ_20X20 : ImageKey.FOLDER_READ_20X20;
				diffLabel = labels[19];
				break;
			// Bit groups are tested in priority order: 11 or 12, then 6 or 9, then 5, then 1, 2, 4
			// or 8, then 0, 3, 7 or 10. The first group with a set bit decides. Example: a mask
			// with bits 5 and 1 hits the third group, giving the execute key and labels[20].
			case SPECIAL:
				if (PermissionLookup.hasBit(flags, 11)
						|| PermissionLookup.hasBit(flags, 12)) {
					key = (granted) ? ImageKey.FOLDER_FULL_20X20 : ImageKey.FOLDER_FULL_20X20;
					diffLabel = labels[11];
				}
				else if (PermissionLookup.hasBit(flags, 6)
						|| PermissionLookup.hasBit(flags, 9)) {
					key = (granted) ? ImageKey.FOLDER_DELETE_20X20 : ImageKey.FOLDER_DELETE_20X20;
					diffLabel = labels[13];
				}
				else if (PermissionLookup.hasBit(flags, 5)) {
					key = (granted) ? ImageKey.FOLDER_EXECUTE_20X20 : ImageKey.FOLDER_EXECUTE_20X20;
					diffLabel = labels[20];
				}
				else if (PermissionLookup.hasBit(flags, 1)
						|| PermissionLookup.hasBit(flags, 2)
						|| PermissionLookup.hasBit(flags, 4)
						|| PermissionLookup.hasBit(flags, 8)) {
					key = (granted) ? ImageKey.FOLDER_WRITE_20X20 : ImageKey.FOLDER_WRITE_20X20;
					diffLabel = labels[12];
				}
				else if (PermissionLookup.hasBit(flags, 0)
						|| PermissionLookup.hasBit(flags, 3)
						|| PermissionLookup.hasBit(flags, 7)
						|| PermissionLookup.hasBit(flags, 10)) {
					key = (granted) ? ImageKey.FOLDER_READ_20X20 : ImageKey.FOLDER_READ_20X20;
					diffLabel = labels[15];
				}
				else {
					// only permissions that are not shown (synchronize): as without permissions
					key = ImageKey.FOLDER_NONE_20X20;
					diffLabel = labels[18];
				}
				break;
			}
		}

		// Files reuse the label chosen above as part of their ImageKey name.
		if (!r.isDirectory()) {
			key = resolveIconKey(diffLabel, r);
		}

		return key;
	}

	/**
	 * Takes the lowercased name suffix and looks it up in ImageCache.lookupTable, falling back to
	 * labels[43]. It joins the uppercased parts with labels[45] and labels[44] into a constant
	 * name. ImageKey.valueOf throws IllegalArgumentException when no constant has that name.
	 */
	private static ImageKey resolveIconKey(String label, FileInfo r) {
		int i = r.getName().lastIndexOf("");
		String suffix = "";
		if (i != -1) {
			suffix = r.getName().substring(i + 1).toLowerCase();
		}

		String diffLabel;
		if (ImageCache.lookupTable.containsKey(suffix)) {
			diffLabel = ImageCache.lookupTable.get(suffix);
		}
		else {
			diffLabel = labels[43];
		}

		final String key = labels[45] + diffLabel.toUpperCase() + "" + label.toUpperCase() + labels[44];
		return ImageKey.valueOf(key);
	}

	/**
	 * Skips entries where isCanExecute is true. For each bit of an entry's owner id, keeps one
	 * winning AclItem: the first one seen holds the bit until replaced.
	 */
	public static EffectivePermissions mergeAcl(List<AclItem> acl) {
		EffectivePermissions ep = new EffectivePermissions();
		Map<Integer, AclItem> map = new HashMap<Integer, AclItem>();

		for (AclItem i : acl) {
			if (!i.isCanExecute()) {
				for (Integer bit : PermissionLookup.toBits(i.getOwnerId())) {
					AclItem s = map.get(bit);
					if (s == null) {
						map.put(bit, i);
						continue;
					}

					// A newcomer without the audited flag replaces a holder that has the flag, or
					// any holder if the newcomer isAudited. A newcomer with the flag never
					// replaces a holder without it.
					if (!i.isAuditedFlag()) {
						if (s.isAuditedFlag() || i.isAudited()) {
							map.put(bit, i);
						}
					}
					else if (s.isAuditedFlag()) {
						// take the one with the greater extra id
						int existingId = s.getExtraId() != null ? s.getExtraId() : -1;
						// A null extraId counts as -1. Example: holder null (-1) and newcomer 0
						// means the newcomer wins. On equal ids the newcomer wins only if it
						// isAudited.
						int newId = i.getExtraId() != null ? i.getExtraId() : -1;

						if (existingId < newId || existingId == newId && i.isAudited()) {
							map.put(bit, i);
						}
					}
				}
			}
		}
		// If all winners agree, granted takes their shared isAudited value. The first disagreement
		// sets null and stops the loop. An empty map never calls setGranted.
		Boolean gGranted = null;
		for (AclItem r : map.values()) {
			if (gGranted == null) {
				gGranted = r.isAudited();
			}
			else if (gGranted != r.isAudited()) {
				// inconsistent audit levels
				ep.setGranted(null);
				break;
			}
			ep.setGranted(gGranted);
		}

		// Each flag starts true only for a non-empty list, and stays true only if every entry has
		// it, including the entries skipped above. An empty acl gives all false.
		boolean denied = acl.size() > 0;
		boolean owner = acl.size() > 0;
		boolean system = acl.size() > 0;
		boolean admin = acl.size() > 0;
		boolean hidden = acl.size() > 0;
		for (AclItem i : acl) {
			denied = denied && i.isCanWrite();
			owner = owner && i.isInherited();
			system = system && i.isPropagate();
			admin = admin && i.isLocked();
			hidden = hidden && i.isHidden();
		}
		// The local flags are stored as follows: isPropagate's result goes to inherited,
		// isHidden's to admin, and isLocked's to system.
		ep.setDenied(denied);
		ep.setOwner(owner);
		ep.setInherited(system);
		ep.setAdmin(hidden);
		ep.setSystem(admin);
		// The items map is keyed by bit position, which is what toMask and resolvePermissions read
		// back.
		ep.setItems(map);

		// The guard skips building the key string when trace logging is off.
		if (logger.isTraceEnabled()) {
			logger.trace(labels[31] + map.keySet().toString());
		}

		return ep;
	}

	/**
	 * Arrays.asList of an empty array is fixed-size, so add or remove on the returned list throws
	 * UnsupportedOperationException.
	 */
	public static List<Integer> getEmptyIds() {
		if (emptyIds == null) {
			emptyIds = Arrays.asList(new Integer[] {});
		}
		return emptyIds;
	}

	// We can get from our read/write/execute from the flags set
	public static String describeFlags(AclItem aclItem, boolean dir) {

		String retval = null;

		// Seven of the eight read/write/execute combinations are matched. Only the all-false case
		// depends on dir.
		if (!aclItem.isCanRead() && !aclItem.isCanWrite() && !aclItem.isCanExecute()) {
			retval = dir ? labels[35] : labels[34];
		}
		else if (aclItem.isCanRead() && !aclItem.isCanWrite() && !aclItem.isCanExecute()) {
			retval = labels[36];
		}
		else if (!aclItem.isCanRead() && aclItem.isCanWrite() && !aclItem.isCanExecute()) {
			retval = labels[40];
		}
		else if (aclItem.isCanRead() && aclItem.isCanWrite() && aclItem.isCanExecute()) {
			retval = labels[41];
		}
		else if (aclItem.isCanRead() && aclItem.isCanWrite() && !aclItem.isCanExecute()) {
			retval = labels[38];
		}
		else if (aclItem.isCanRead() && !aclItem.isCanWrite() && aclItem.isCanExecute()) {
			retval = labels[32];
		}
		else if (!aclItem.isCanRead() && aclItem.isCanWrite() && aclItem.isCanExecute()) {
			retval = labels[37];
		}
		else {
			// unmatched flag combination
			logger.error(labels[42] + aclItem.toString());
			// Reached only for execute alone (read and write both false). It returns early, so
			// that case never gets the change-permissions suffix.
			return labels[39];
		}

		// Added to every matched combination when the item can change permissions.
		if (aclItem.isCanChangePermissions()) {
			retval += labels[33];
		}

		return retval;
	}

	private static char[] splitChars(String str) {
		// A one-character input gets that character XORed with 0x17 here, before decodeString's
		// own pass. Empty and longer inputs are passed through unchanged.
		char[] cs = str.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x17;
		}
		return cs;
	}

	/**
	 * XORs each character in place with one of five constants, cycling by index modulo 5. Example:
	 * index 7 gives 7 % 5 = 2, so 0x19. The array passed in is modified, and the result is
	 * interned so equal strings share one instance.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, l = cs.length; i < l; ++i) {
			switch (i % 5) {
			case 0:
				cs[i] ^= 0x78;
				break;
			case 1:
				cs[i] ^= 0x57;
				break;
			case 2:
				cs[i] ^= 0x19;
				break;
			case 3:
				cs[i] ^= 0x3F;
				break;
			default:
				cs[i] ^= 0x17;
				break;
			}
		}
		return new String(cs).intern();
	}

}
