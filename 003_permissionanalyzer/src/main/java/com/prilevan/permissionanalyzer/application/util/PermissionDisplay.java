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
import java.util.Map.Entry;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PermissionDisplay {

	private static final Logger log = LoggerFactory.getLogger(PermissionDisplay.class.getName());
	
	/**
	 * Convert the AclItem into a simplified form of permissions so that users
	 * don't have to have complex permission flags spread out all over.
	 * 
	 * @param item
	 *            AclItem to convert
	 * @return Known simple permission, null if the permissions doesn't match a
	 *         set of known permissions, SPECIAL if the permissions don't match
	 *         a single domain id.
	 */
	private static SimplePermission toSimplePermission(final AclItem item) {
		SimplePermission sp = simplePermissionForId(item.getDomainId(),
				item.getFileInfo() != null && item.getFileInfo().isDirectory(),
				item.isWriteAllowed());
		if (sp != null) {
			return sp;
		} else {
			if (item.getDomainId() != null && item.getDomainId() != 0) {
				return SimplePermission.SPECIAL;
			} else {
				return null;
			}
		}
	}

	/**
	 * Convert the effective permission's set of domain ids into a simplified
	 * form of permissions so users don't get complicated permission masks
	 * everywhere in the GUI. This mainly works for merged permissions, such as
	 * file system view permissions, where the domain Id's aren't really
	 * referenced.
	 * 
	 * @param perm
	 *            EffectivePermissions to convert
	 * @return Known simple permission, null if the permissions doesn't match a
	 *         set of known permissions, SPECIAL if the permissions don't match
	 *         any simplified permission(forcing user to drill down onto the
	 *         details of the permissions).
	 */
	private static SimplePermission effectiveToSimplePermission(
			final EffectivePermissions perm, boolean traverse) {
		if (perm.getOwner() == null && perm.getAclItems().size() > 0) {
			return SimplePermission.SPECIAL;
		}
		SimplePermission sp = simplePermissionFor(perm.getAclItems().keySet(),
				traverse, perm.getCanRead());
		if (sp != null) {
			return sp;
		} else if (!perm.getAclItems().keySet().isEmpty()) {
			return SimplePermission.SPECIAL;
		} else {
			return null;
		}
	}

	/**
	 * See {@link #simplePermissionForId(Integer, boolean, boolean)}. This only
	 * makes sense to be used for merged permissions, such as recursive
	 * effective permissions.
	 * 
	 * @param ids
	 *            Domain ids (see {@link PermissionLookup}).
	 * @return Simple permission this set of IDs describe, null if not
	 *         identifiable.
	 */
	public static SimplePermission simplePermissionFor(Collection<Integer> ids, boolean traverse, boolean canRead) {
		Integer id = PermissionLookup.toMask(ids);
		SimplePermission sp = simplePermissionForId(id, traverse, canRead);
		return sp;
	}

	/**
	 * Take given domain permission Id, see if it matches any of the predefined
	 * masks and return the simple permission it stands for.
	 * 
	 * @return Known simple permission, null if the permissions doesn't match a
	 *         set of known permissions.
	 */
	public static SimplePermission simplePermissionForId(Integer id, boolean traverse, boolean canRead) {
		SimplePermission p = null;
		for (Entry<SimplePermission, Integer> e : PermissionLookup.SIMPLE_PERMISSION_MASKS.entrySet()) {
			if (e.getValue().equals(id)) {
				p = e.getKey();
				break;
			}
		}
		if (p != null) {
			if (p.equals(SimplePermission.READ_EXECUTE) || p.equals(SimplePermission.LIST_FOLDER_CONTENT)) {
				if (canRead || !traverse) {
					return SimplePermission.READ_EXECUTE;
				} else {
					return SimplePermission.LIST_FOLDER_CONTENT;
				}
			} else {
				return p;
			}
		} else {
			return null;
		}
	}

	/**
	 * See {@link #buildDescription}.<br>
	 *      <br>
	 *      *** NOT Intended for recursive permissions, use
	 *      {@link #describeEffective(EffectivePermissions, boolean)}<br>
	 *      instead.***
	 */
	public static String describeAcl(final AclItem item, boolean unshared) {
		return buildDescription(item.isInheritable(), item.isAuditable(),
				item.isRestricted(), item.isHidden(), item.isBlocked(),
				item.getDomainId(), toSimplePermission(item),
				unshared == true ? !item.isShared() : null);
	}

	/**
	 * See {@link #describeAcl(AclItem, boolean)} <br>
	 * <br>
	 * *** Intended for recursive permissions***
	 */
	public static String describeEffective(final EffectivePermissions perm,
			boolean traverse) {
		return buildDescription(perm.getCanWrite(), perm.getCanExecute(),
				perm.getCanDelete(), perm.getCanModify(), perm.getOwner(),
				PermissionLookup.toMask(perm.getAclItems().keySet()),
				effectiveToSimplePermission(perm, traverse), null);
	}
	
	private static final String [] texts = new String[] { 
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
		   decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
	};
	
	/**
	 * Form a string that describes the flags set to this item. <br>
	 * List all the permissions this item gives
	 * directly while also listing some extra flags (SHARED etc.)<br>
	 * to indicate some of the NON-ACL flags that can also apply to
	 * the item.
	 */
	private static String buildDescription(final boolean inheritable,
			final boolean auditable, final boolean restricted,
			final boolean hidden, final Boolean blocked, final Integer domainId,
			final SimplePermission sp, final Boolean unshared) {
		String description = null;
		if (inheritable || auditable || restricted || hidden) {
			StringBuilder sb = new StringBuilder(texts[8]);
			if (inheritable) sb.append(texts[1]);
			if (auditable) sb.append(texts[7]);
			if (restricted) sb.append(texts[0]);
			if (hidden) sb.append(texts[2]);
			sb.deleteCharAt(sb.length() - 1);
			description = sb.toString();
		} else if (domainId != null && domainId != 0 && PermissionLookup.splitMask(domainId).size() == 1) {
			description = describeSpecial(
					PermissionLookup.splitMask(domainId).get(0), blocked != null && blocked, null);
		} else {
			description = describePermission(sp);
		}

		if (blocked != null && blocked && !description.startsWith(texts[3])) {
				description = new StringBuilder(texts[9])
						.append(description).toString();
		}
		if (unshared != null && !description.equals(texts[5])) {
			if (unshared) {
				description += texts[6];
			} else {
				description += texts[4];
			}
		}
		return description;
	}

	/**
	 * Textualise a SimplePermission into a String.
	 */
	public static String describePermission(final SimplePermission sp) {
		if (sp == null) {
			return texts[35];
		}
		switch (sp) {
		case FULL:
			return texts[34];
		case MODIFY:
			return texts[32];
		case WRITE:
			return texts[36];
		case READ_EXECUTE:
			return texts[40];
		case LIST_FOLDER_CONTENT:
			return texts[39];
		case READ:
			return texts[33];
		case SPECIAL:
			return texts[38];
		default:
			return texts[37];
		}
	}

	/**
	 * Give an icon that represents the given SimplePermission.
	 */
	public static Image permissionIcon(final SimplePermission sp) {
		if (sp == null) {
			return null;
		}
		switch (sp) {
		case FULL:
			return ImageCache.getInstance().getImage(
					ImageKey.FOLDER_FULL_16X16);
		case MODIFY:
			return ImageCache.getInstance().getImage(
					ImageKey.FOLDER_MODIFY_16X16);
		case WRITE:
			return ImageCache.getInstance().getImage(
					ImageKey.FOLDER_WRITE_16X16);
		case READ_EXECUTE:
			return ImageCache.getInstance().getImage(
					ImageKey.FOLDER_EXECUTE_16X16);
		case LIST_FOLDER_CONTENT:
			return ImageCache.getInstance().getImage(
					ImageKey.FOLDER_LIST_FOLDER_CONTENT_16X16);
		case READ:
			return ImageCache.getInstance().getImage(
					ImageKey.FOLDER_READ_16X16);
		case SPECIAL:
			return ImageCache.getInstance().getImage(
					ImageKey.PERM_READ_ACL_16X16);
		default:
			return null;
		}
	}

	/**
	 * Take given SpecialPermissions index and EXPLAIN what it means. If the
	 * indexed special permission exists, this will return the SpecialPermission
	 * in human readable form.
	 */
	public static String describeSpecial(final int sp,
			final boolean NOT, final Boolean unshared) {
		String action = null;
		if (sp == SpecialPermission.READ_DATA.ordinal()) {
			action = texts[23];
		} else if (sp == SpecialPermission.WRITE_DATA.ordinal()) {
			action = texts[19];
		} else if (sp == SpecialPermission.APPEND_DATA.ordinal()) {
			action = texts[29];
		} else if (sp == SpecialPermission.READ_NAMED_ATTRS.ordinal()) {
			action = texts[28];
		} else if (sp == SpecialPermission.WRITE_NAMED_ATTRS.ordinal()) {
			action = texts[24];
		} else if (sp == SpecialPermission.EXECUTE.ordinal()) {
			action = texts[15];
		} else if (sp == SpecialPermission.DELETE_CHILD.ordinal()) {
			action = texts[27];
		} else if (sp == SpecialPermission.READ_ATTRIBUTES.ordinal()) {
			action = texts[14];
		} else if (sp == SpecialPermission.WRITE_ATTRIBUTES.ordinal()) {
			action = texts[25];
		} else if (sp == SpecialPermission.DELETE.ordinal()) {
			action = texts[17];
		} else if (sp == SpecialPermission.READ_ACL.ordinal()) {
			action = texts[13];
		} else if (sp == SpecialPermission.WRITE_ACL.ordinal()) {
			action = texts[26];
		} else if (sp == SpecialPermission.WRITE_OWNER.ordinal()) {
			action = texts[30];
		} else if (sp == SpecialPermission.SYNCHRONIZE.ordinal()) {
			action = texts[20];
		} else { // this might not be accurate if new perms arrive, protect from
					// passing unknown index
			action = texts[21];
		}
		// Add prefix if necessary
		if (NOT) {
			action = new StringBuilder(texts[16]).append(action)
					.toString();
		}
		// Add postfix if necessary
		if (unshared != null) {
			if (unshared) {
				action += texts[18];
			} else {
				action += texts[22];
			}
		}
		return action;
	}

	/**
	 * Give an icon that represents the SpecialPermission.
	 */
	public static Image specialIcon(final int sp,
			final boolean NOT, final boolean small) {
		ImageKey key = specialIconKey(sp, NOT, small);
		if (key != null) {
			return ImageCache.getInstance().getImage(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Provide the ImageKey that is used to represent given special permission.
	 */
	public static ImageKey specialIconKey(final int sp,
			final boolean NOT, final boolean small) {
		ImageKey key = null;
		if (sp == SpecialPermission.READ_DATA.ordinal()) {
			key = small ? ImageKey.PERM_READ_DATA_16X16
					: ImageKey.PERM_READ_DATA_20X20;
		}
		if (sp == SpecialPermission.WRITE_DATA.ordinal()) {
			key = small ? ImageKey.PERM_WRITE_DATA_16X16
					: ImageKey.PERM_WRITE_DATA_20X20;
		}
		if (sp == SpecialPermission.APPEND_DATA.ordinal()) {
			key = small ? ImageKey.PERM_APPEND_DATA_16X16
					: ImageKey.PERM_APPEND_DATA_20X20;
		}
		if (sp == SpecialPermission.READ_NAMED_ATTRS.ordinal()) {
			key = small ? ImageKey.PERM_READ_EXT_ATTR_16X16
					: ImageKey.PERM_READ_EXT_ATTR_20X20;
		}
		if (sp == SpecialPermission.WRITE_NAMED_ATTRS.ordinal()) {
			key = small ? ImageKey.PERM_WRITE_EXT_ATTR_16X16
					: ImageKey.PERM_WRITE_EXT_ATTR_20X20;
		}
		if (sp == SpecialPermission.EXECUTE.ordinal()) {
			key = small ? ImageKey.PERM_EXECUTE_16X16
					: ImageKey.PERM_EXECUTE_20X20;
		}
		if (sp == SpecialPermission.DELETE_CHILD.ordinal()) {
			key = small ? ImageKey.PERM_DELETE_CHILD_16X16
					: ImageKey.PERM_DELETE_CHILD_20X20;
		}
		if (sp == SpecialPermission.READ_ATTRIBUTES.ordinal()) {
			key = small ? ImageKey.PERM_READ_ATTR_16X16
					: ImageKey.PERM_READ_ATTR_20X20;
		}
		if (sp == SpecialPermission.WRITE_ATTRIBUTES.ordinal()) {
			key = small ? ImageKey.PERM_WRITE_ATTR_16X16
					: ImageKey.PERM_WRITE_ATTR_20X20;
		}
		if (sp == SpecialPermission.DELETE.ordinal()) {
			key = small ? ImageKey.PERM_DELETE_16X16
					: ImageKey.PERM_DELETE_20X20;
		}
		if (sp == SpecialPermission.READ_ACL.ordinal()) {
			key = small ? ImageKey.PERM_READ_ACL_16X16
					: ImageKey.PERM_READ_ACL_20X20;
		}
		if (sp == SpecialPermission.WRITE_ACL.ordinal()) {
			key = small ? ImageKey.PERM_WRITE_ACL_16X16
					: ImageKey.PERM_WRITE_ACL_20X20;
		}
		if (sp == SpecialPermission.WRITE_OWNER.ordinal()) {
			key = small ? ImageKey.PERM_TAKE_OWNERSHIP_16X16
					: ImageKey.PERM_TAKE_OWNERSHIP_20X20;
		}
		return key;
	}
	
	/**
	 * Take merged permissions(AclItem can be null) and form an ImageKey for
	 * the image that best describes the combined permissions. The resulting key
	 * will represent a folder/file icon that has the SimplePermissions of the
	 * EffectivePermissions of the FileInfo contained into it. Files get a key
	 * that also depends on their extension.
	 */
	public static ImageKey folderIconKey(final AclItem item, final FileInfo info) {
		boolean blocked = false;
		String txtPerm = null;
		SimplePermission sp = null;
		Integer id = null;
		ImageKey key = null;
		if (info.getPermissions() != null) {
			blocked = info.getPermissions().getOwner() != null && info.getPermissions().getOwner() == true ? true
					: false;
			sp = effectiveToSimplePermission(info.getPermissions(),
					info.isDirectory());
			id = PermissionLookup.toMask(info.getPermissions()
					.getAclItems().keySet());
		} else if (item != null) {
			blocked = item.isBlocked();
			sp = toSimplePermission(item);
			id = item.getDomainId();
		} else {
			// Undisclosed permissions
			sp = SimplePermission.READ;
			id = -1;
		}
		if (sp != null && id != null && id != 0) {
			switch (sp) {
			case FULL:
				key = blocked ? ImageKey.FOLDER_FULL_20X20
						: ImageKey.FOLDER_FULL_20X20;
				txtPerm = texts[53];
				break;
			case MODIFY:
				key = blocked ? ImageKey.FOLDER_MODIFY_20X20
						: ImageKey.FOLDER_MODIFY_20X20;
				txtPerm = texts[58];
				break;
			case WRITE:
				key = blocked ? ImageKey.FOLDER_WRITE_20X20
						: ImageKey.FOLDER_WRITE_20X20;
				txtPerm = texts[54];
				break;
			case READ_EXECUTE:
				key = blocked ? ImageKey.FOLDER_EXECUTE_20X20
						: ImageKey.FOLDER_EXECUTE_20X20;
				txtPerm = texts[62];
				break;
			case LIST_FOLDER_CONTENT:
				key = blocked ? ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20
						: ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20;
				txtPerm = texts[61];
				break;
			case READ:
				key = blocked ? ImageKey.FOLDER_READ_20X20
						: ImageKey.FOLDER_READ_20X20;
				txtPerm = texts[56];
				break;
			case SPECIAL:
				if (PermissionLookup.hasPermission(id, 11) == true
						|| PermissionLookup.hasPermission(id, 12) == true) {
					key = blocked ? ImageKey.FOLDER_FULL_20X20
							: ImageKey.FOLDER_FULL_20X20;
					txtPerm = texts[52];
				} else if (PermissionLookup.hasPermission(id, 6) == true
						|| PermissionLookup.hasPermission(id, 9) == true) {
					key = blocked ? ImageKey.FOLDER_DELETE_20X20
							: ImageKey.FOLDER_DELETE_20X20;
					txtPerm = texts[59];
				} else if (PermissionLookup.hasPermission(id, 5) == true) {
					key = blocked ? ImageKey.FOLDER_EXECUTE_20X20
							: ImageKey.FOLDER_EXECUTE_20X20;
					txtPerm = texts[60];
				} else if (PermissionLookup.hasPermission(id, 1) == true
						|| PermissionLookup.hasPermission(id, 2) == true
						|| PermissionLookup.hasPermission(id, 4) == true
						|| PermissionLookup.hasPermission(id, 8) == true) {
					key = blocked ? ImageKey.FOLDER_WRITE_20X20
							: ImageKey.FOLDER_WRITE_20X20;
					txtPerm = texts[57];
				} else if (PermissionLookup.hasPermission(id, 0) == true
						|| PermissionLookup.hasPermission(id, 3) == true
						|| PermissionLookup.hasPermission(id, 7) == true
						|| PermissionLookup.hasPermission(id, 10) == true) {
					key = blocked ? ImageKey.FOLDER_READ_20X20
							: ImageKey.FOLDER_READ_20X20;
					txtPerm = texts[55];
				} else {
					// only permissions that are not shown (synchronize): as without permissions
					key = ImageKey.FOLDER_NONE_20X20;
					txtPerm = texts[63];
				}
				break;
			}
		} else {
			key = ImageKey.FOLDER_NONE_20X20;
			txtPerm = texts[63];
		}
		//Identify the extension
		if (!info.isDirectory()) {
			key = extensionIconKey(txtPerm, info);
		}
		return key;
	}
	
	/**
	 * Form the ImageKey for a file that matches both the file's extension in
	 * the attached FileInfo and its permissions.
	 */
	private static ImageKey extensionIconKey(String txtPerm, final FileInfo info) {
		String simpleExt;
		String ext;
		int pos = info.getName().lastIndexOf("");
		if (pos == -1) {
			ext = "";
		} else {
			ext = info.getName().substring(pos + 1).toLowerCase();
		}
		simpleExt = ImageCache.lookupTable.containsKey(ext) ? ImageCache.lookupTable
				.get(ext)
				: texts[11];
		return ImageKey
				.valueOf(new StringBuilder(texts[10])
						.append(simpleExt.toUpperCase())
						.append("")
						.append(txtPerm.toUpperCase())
						.append(texts[12])
						.toString());

	}
	
	/**
	 * Merge several permissions into one set of effective permissions, keeping
	 * one AclItem per single domain Id. Items with execute allowed are skipped.
	 * A shared item replaces a shared one with a lower group Id, or with the
	 * same group Id when it is blocked; an unshared item replaces a shared one,
	 * or any other one when it is blocked.
	 * <br><br>
	 * NOTE: If all permissions are not same, the Boolean for flags(inherited,
	 * restricted, hidden etc.) will be mixed.
	 *
	 * @param input List of AclItems
	 * @return One set of EffectivePermissions that contains flags.
	 */
	public static EffectivePermissions mergeAcl(List<AclItem> input) {
		EffectivePermissions output = new EffectivePermissions();
		Map<Integer, AclItem> aclItems = new HashMap<Integer, AclItem>();
		for (AclItem c : input) {
			if (!c.isExecuteAllowed()) {
				for (Integer single : PermissionLookup.splitMask(c.getDomainId())) {
					AclItem dupe = aclItems.get(single);
					if (dupe == null) {
						aclItems.put(single, c);
						continue;
					}
					if (!c.isShared()) {
						if (dupe.isShared() || c.isBlocked()) {
							aclItems.put(single, c);
						}
						continue;
					}
					if (dupe.isShared()) {
						int olderGroupId = dupe.getGroupId() != null ? dupe.getGroupId() : -1;
						int newerGroupId = c.getGroupId() != null ? c.getGroupId() : -1;
						if (olderGroupId < newerGroupId
								|| (olderGroupId == newerGroupId && c.isBlocked())) {
							aclItems.put(single, c);
						}
					}
				}
			}
		}
		//Try to extract single block/not blocked info, otherwise just loose
		//it...
		Boolean blocked = null;
		for (AclItem block : aclItems.values()) {
			if (blocked == null) {
				blocked = block.isBlocked();
			} else if (blocked != block.isBlocked()) {
				output.setOwner(null);
				break;
			}
			output.setOwner(blocked);
		}
		//Try to identify if all permissions in given set are allowed, not
		//blocked.
		boolean canRead = input.size() > 0;
		boolean canWrite = input.size() > 0;
		boolean canExecute = input.size() > 0;
		boolean canModify = input.size() > 0;
		boolean canDelete = input.size() > 0;
		for (AclItem c : input) {
			canRead = canRead && c.isWriteAllowed();
			canWrite = canWrite && c.isInheritable();
			canExecute = canExecute && c.isAuditable();
			canDelete = canDelete && c.isRestricted();
			canModify = canModify && c.isHidden();
		}
		output.setCanRead(canRead);
		output.setCanWrite(canWrite);
		output.setCanExecute(canExecute);
		output.setCanModify(canModify);
		output.setCanDelete(canDelete);
		output.setAclItems(aclItems);
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder(texts[31]).append(aclItems.keySet().toString())
					.toString());
		}
		return output;
	}

	public static List<Integer> ids;
	
	/**
	 * @return the cached id list, created empty on first use.
	 */
	public static List<Integer> getIds() {
		if (ids == null) {
			ids = Arrays.asList(new Integer[] {});
		}
		return ids;
	}

	/**
	 * Returns a String that describes specific flags of the AclItem.
	 */
	public static String describeFlags(final AclItem aclItem, final boolean isDirectory) {
		String flags = ""; //Avoid setting null
		if (!aclItem.isReadAllowed() && !aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed()) {
			flags = isDirectory ? texts[49] : texts[44];
		} else if (aclItem.isReadAllowed() && !aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed()) {
			flags = texts[47];
		} else if (!aclItem.isReadAllowed() && aclItem.isWriteAllowed()	&& !aclItem.isExecuteAllowed()) {
			flags = texts[45];
		} else if (aclItem.isReadAllowed() && aclItem.isWriteAllowed() && aclItem.isExecuteAllowed()) {
			flags = texts[46];
		} else if (aclItem.isReadAllowed() && aclItem.isWriteAllowed() && !aclItem.isExecuteAllowed()) {
			flags = texts[50];
		} else if (aclItem.isReadAllowed() && !aclItem.isWriteAllowed()	&& aclItem.isExecuteAllowed()) {
			flags = texts[48];
		} else if (!aclItem.isReadAllowed() && aclItem.isWriteAllowed()	&& aclItem.isExecuteAllowed()) {
			flags = texts[41];
		} else {
			log.error(new StringBuilder(texts[42])
					.append(aclItem.toString()).toString());
			return texts[51];
		}
		if (aclItem.isDeleteAllowed()) {
			flags += texts[43];
		}
		return flags;
	}
	
	/**
	 * Turns the stored text into characters; single character texts are
	 * XORed with 0x7e.
	 */
	private static char[] toChars(final String system) {
		char [] pw = system.toCharArray();
		if (pw.length == 1) {
			pw[0] = (char) (0x7e ^ pw[0]);
		}
		return pw;
	}
	
	/**
	 * Decodes the characters by XORing each one with a key that repeats every
	 * five positions.
	 */
	private static String decodeString(char [] ex) {
		for (int i = 0; i < ex.length; i++) {
			int s;
			switch (i % 5) {
			case 0:
				s = 88;
				break;
			case 1:
				s = 7;
				break;
			case 2:
				s = 76;
				break;
			case 3:
				s = 80;
				break;
			default:
				s = 126;
			}
			ex[i] = (char) (ex[i] ^ s);
		}
		return new String(ex).intern();
	}
	
}
