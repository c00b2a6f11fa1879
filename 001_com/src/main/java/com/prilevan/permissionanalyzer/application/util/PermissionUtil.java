/*
 * Turns ACL entries and aggregated effective permissions into what a permission view shows: a
 * simple permission category, a text description, and image keys for folders, files and single
 * special permissions. aggregatePermissions folds a list of AclItem objects into one
 * EffectivePermissions. That result holds a winning entry per permission id, a common propagation
 * value and combined flags. describePermissions, summarySimplePermission and folderIcon later read
 * it. Every piece of text comes from the static labels table by fixed index, and the table is
 * filled during class initialization, before any method runs. Images are resolved through the
 * ImageCache singleton, and the shared cachedIds list is created on first request.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.EffectivePermissions;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PermissionUtil {
	private static final Logger logger = LoggerFactory.getLogger(PermissionUtil.class.getName());
	/**
	 * Public and mutable. getCachedIds fills it on first use with a fixed-size empty list from
	 * Arrays.asList, so adding to that list throws UnsupportedOperationException unless a caller
	 * has assigned its own list first.
	 */
	public static List<Integer> cachedIds;
	
	/**
	 * Classifies one entry from its domain id mask. The entry counts as a folder only when its
	 * FileInfo is present and is a directory. isWriteAllowed is passed as the object-inherit flag
	 * that separates READ_EXECUTE from LIST_FOLDER_CONTENT.
	 */
	static private PermissionLookup.SimplePermission simplePermissionOf(AclItem permission) {
		Integer mask = permission.getDomainId();
		PermissionLookup.SimplePermission simplePermission = permissionForId(mask, permission.getFileInfo() != null && permission.getFileInfo().isDirectory(), permission.isWriteAllowed());
		if(simplePermission != null) {
			return simplePermission;
		}
		// A mask that matches no predefined combination but has bits set is SPECIAL. A null or
		// zero mask gives null, which permissionLabel and permissionIcon both accept.
		if((mask != null) && (mask.intValue() != 0)) {
			return PermissionLookup.SimplePermission.SPECIAL;
		}
		return null;
	}

	/**
	 * Summarizes aggregated permissions. aggregatePermissions sets owner to null when the winning
	 * entries differ in propagation, so in that case any non-empty set of winners is reported as
	 * SPECIAL before the mask is checked.
	 */
	static private PermissionLookup.SimplePermission summarySimplePermission(EffectivePermissions ep, boolean dir) {
		if ((ep.getOwner() == null) && (ep.getAclItems().size() > 0)) {
			return PermissionLookup.SimplePermission.SPECIAL;
		}
		
		// The winners' id keys are folded into one mask and matched like a single entry.
		// getCanRead holds the combined isWriteAllowed flag from aggregatePermissions, the same
		// role isWriteAllowed plays in simplePermissionOf.
		PermissionLookup.SimplePermission simplePermission = permissionForIds(ep.getAclItems().keySet(), dir, ep.getCanRead());
		if (simplePermission != null) {
			return simplePermission;
		}
		// An unmatched but non-empty set is a custom combination; with no winners at all the
		// result is null.
		if (!ep.getAclItems().keySet().isEmpty()) {
			return PermissionLookup.SimplePermission.SPECIAL;
		}
		return null;
	}

	/**
	 * Combines the ids into one mask with PermissionLookup.toMask and classifies it exactly as
	 * permissionForId does.
	 */
	static public PermissionLookup.SimplePermission permissionForIds(Collection<Integer> groupIds, boolean dir, boolean objectInherit) {
		return permissionForId(Integer.valueOf(PermissionLookup.toMask(groupIds)), dir, objectInherit);
	}
	
	/**
	 * Takes the first SimplePermission in PermissionLookup.masks whose mask equals groupId
	 * exactly. A mask with one extra or missing bit matches nothing and yields null, which the
	 * callers turn into SPECIAL when bits are set.
	 */
	static public PermissionLookup.SimplePermission permissionForId(Integer groupId, boolean dir, boolean objectInherit) {
		PermissionLookup.SimplePermission simplePermission = null;
		
		for(Map.Entry<PermissionLookup.SimplePermission, Integer> entry : PermissionLookup.masks.entrySet()) {
			if(entry.getValue().equals(groupId)) {
				simplePermission = entry.getKey();
				
				break;
			}
		}
			
		if(simplePermission != null) {

			// Both categories are decided here rather than by the mask: a directory without object
			// inherit gets LIST_FOLDER_CONTENT, and everything else gets READ_EXECUTE. For
			// example, a matching mask with dir true and objectInherit false gives
			// LIST_FOLDER_CONTENT, while the same mask with dir false gives READ_EXECUTE.
			if(simplePermission.equals(PermissionLookup.SimplePermission.READ_EXECUTE) || simplePermission.equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)) {

				// Query the type to determine if folder or file
				if(!objectInherit && dir) {
					return PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT;
				} 
				return PermissionLookup.SimplePermission.READ_EXECUTE;
			}
			
			return simplePermission;
		}
		
		return null;
	}
	
	/**
	 * Only one-character input is changed, by XOR with '?'. Longer input is returned as its char
	 * array, which decodeString then modifies in place.
	 */
	private static char[] toXorChars(String origString) {
		char[] chars = origString.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '?';
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a key chosen by its position modulo 5, with positions 4,
	 * 9, 14 and so on using '?'. Returns the interned String of the result.
	 */
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++)
		{
			char xorChar = '?';
			
			switch(i % 5) {
			case 0:
				xorChar = 'v';
				break;
			case 1:
				xorChar = 'U';
				break;
			case 2:
				xorChar = '}';
				break;
			case 3:
				xorChar = 'F';
				break;
			default:
				break;
			}
			
			chars[i] = (char)(chars[i] ^ xorChar);
		}
		
		return new String(chars).intern();
	}
	
    /**
     * Text table read by fixed index by every method that produces text. Its 64 entries, indices 0
     * to 63, are built once during class initialization, so inserting or reordering an entry
     * shifts every lookup after it.
     */
    private static final String[] labels = {
    		decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
			decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))
		};
	
	/**
	 * Describes a single entry. A sync suffix is requested only when showSyncWarning is set, and
	 * its variant then follows whether the entry is shared; otherwise null suppresses the suffix.
	 */
	static public String describeAcl(final AclItem aclItem, final boolean showSyncWarning) {
		Boolean showSyncIcon = null;
		
		if(showSyncWarning) {
			showSyncIcon = !aclItem.isShared();
		}
		
		// The four flags go in the same positions in which describePermissions passes their
		// combined counterparts, so both entry points feed the same flag to each toggle parameter.
		return buildDescription(aclItem.isInheritable(), aclItem.isAuditable(), aclItem.isRestricted(), aclItem.isHidden(), aclItem.isBlocked(), aclItem.getDomainId(), simplePermissionOf(aclItem), showSyncIcon);
	}
	
	/**
	 * Describes aggregated permissions. getCanWrite, getCanExecute, getCanDelete and getCanModify
	 * hold the combined isInheritable, isAuditable, isRestricted and isHidden flags, matching the
	 * argument order of describeAcl. The owner value is the common propagation flag, and no sync
	 * suffix is ever added.
	 */
	static public String describePermissions(EffectivePermissions ep, boolean dir) {
		return buildDescription(ep.getCanWrite(), ep.getCanExecute(), ep.getCanDelete(), ep.getCanModify(), ep.getOwner(), PermissionLookup.toMask(ep.getAclItems().keySet()), summarySimplePermission(ep, dir), null);
	}
	
	/**
	 * Builds the text in three steps. First a toggle list or a permission name, then an optional
	 * prefix when permission is true, then an optional sync suffix.
	 */
	static private String buildDescription(boolean readAttrToggle, boolean writeAttrToggle, boolean readAclToogle, boolean writeAclToggle, Boolean permission, Integer aggregatedId, PermissionLookup.SimplePermission simplePermission, Boolean showSyncIcon) {
		String description = null;

		// Any set toggle makes the text a list of toggle labels after labels[1], which replaces
		// the permission name entirely.
		if(readAttrToggle || writeAttrToggle || readAclToogle || writeAclToggle) {
			StringBuilder sb = new StringBuilder(labels[1]);
			
			if(readAttrToggle) {
				sb.append(labels[2]);
			}
			if(writeAttrToggle) {
				sb.append(labels[8]);
			}
			if(readAclToogle) {
				sb.append(labels[5]);
			}
			if(writeAclToggle) {
				sb.append(labels[7]);
			}
			
			// Drops the final character of the assembled list. At least one toggle is set in this
			// branch, so at least one label follows labels[1].
			sb.deleteCharAt(sb.length() - 1);
			
			description = sb.toString();
		} else {
			// When the mask holds exactly one id, that single special permission is named through
			// specialLabel, with permission deciding its prefix. For example, one id equal to
			// READ_ACL's ordinal with permission true gives labels[23] followed by labels[37].
			if((aggregatedId != null) && (aggregatedId.intValue() != 0) && (PermissionLookup.toIds(aggregatedId).size() == 1)) {
				description = specialLabel(PermissionLookup.toIds(aggregatedId).get(0).intValue(), permission.booleanValue(), null);
			} else {
				description = permissionLabel(simplePermission);			
			}
		}
		
		// A true permission adds labels[6] in front unless the text already begins with labels[0];
		// null or false leaves the text unchanged.
		if((permission != null) && permission.booleanValue() && !description.startsWith(labels[0])) {
			description = new StringBuilder(labels[6]).append(description).toString();
		}
		
		// No suffix is added when the text equals labels[4]. Otherwise true appends labels[3] and
		// false appends labels[9].
		if((showSyncIcon != null) && (!description.equals(labels[4]))) {	
			if(showSyncIcon) {
				description += labels[3];
			} else {
				description += labels[9];
			}
		}
		
		return description;
	}
	
	/**
	 * Maps each category to its label. null gets labels[45], and any enum constant not listed
	 * falls through to labels[46].
	 */
	static public String permissionLabel(PermissionLookup.SimplePermission permission) {
		if(permission == null) {
			return labels[45];
		}
		switch(permission) {
			case FULL:
				return labels[42];
			case MODIFY:
				return labels[44];
			case WRITE:
				return labels[43];
			case READ_EXECUTE:
				return labels[48];
			case LIST_FOLDER_CONTENT:
				return labels[41];
			case READ:
				return labels[47];
			case SPECIAL:
				return labels[49];
			default:
				return labels[46];
		}
	}
	
	/**
	 * Returns a 16x16 image per category from ImageCache, with SPECIAL reusing the read-ACL image.
	 * null or an unlisted constant gives null, so callers must handle a missing image.
	 */
	static public Image permissionIcon(PermissionLookup.SimplePermission permission) {	
		if(permission == null) {
			return null;
		}
		switch(permission) {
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
	 * special is matched against SpecialPermission ordinals, so reordering that enum changes which
	 * label each number gets. A value matching no ordinal gets labels[30].
	 */
	static public String specialLabel(int special, boolean showLabel, Boolean inherit) {
		String result = null;
		
		if(special == PermissionLookup.SpecialPermission.READ_DATA.ordinal()) {
			result = labels[38];
		} else if(special == PermissionLookup.SpecialPermission.WRITE_DATA.ordinal()) {
			result = labels[31];
		} else if(special == PermissionLookup.SpecialPermission.APPEND_DATA.ordinal()) {
			result = labels[29];
		} else if(special == PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal()) {
			result = labels[36];
		} else if(special == PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal()) {
			result = labels[39];
		} else if(special == PermissionLookup.SpecialPermission.EXECUTE.ordinal()) {
			result = labels[32];
		} else if(special == PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal()) {
			result = labels[40];
		} else if(special == PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal()) {
			result = labels[27];
		} else if(special == PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal()) {
			result = labels[28];
		} else if(special == PermissionLookup.SpecialPermission.DELETE.ordinal()) {
			result = labels[33];
		} else if(special == PermissionLookup.SpecialPermission.READ_ACL.ordinal()) {
			result = labels[37];
		} else if(special == PermissionLookup.SpecialPermission.WRITE_ACL.ordinal()) {
			result = labels[25];
		} else if(special == PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal()) {
			result = labels[24];
		} else if(special == PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
			result = labels[26];
		} else {
			result = labels[30];
		}
		
		// showLabel prefixes labels[23]. A non-null inherit then appends labels[35] for true or
		// labels[34] for false.
		if(showLabel) {
			result = new StringBuilder(labels[23]).append(result).toString();
		}
		
		if(inherit != null) {
			if(inherit) {
				result += labels[35];
			} else {
				result += labels[34];
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null without touching the image cache when specialIconId has no key for the value.
	 */
	static public Image specialIcon(int special, boolean dir, boolean resize16) {
		ImageKey id = specialIconId(special,dir,resize16);
		
		if(id != null) {
			return ImageCache.getInstance().getImage(id);
		}
		
		return null;
	}
	
	/**
	 * The checks are separate ifs, but ordinals are distinct, so at most one of them assigns.
	 * SYNCHRONIZE and unknown values have no image and return null. resize16 selects the 16x16
	 * key, otherwise the 20x20 key.
	 */
	static public ImageKey specialIconId(int special, boolean dir, boolean resize16) {
		ImageKey id = null;
		
		if(special == PermissionLookup.SpecialPermission.READ_DATA.ordinal()) {
			id = resize16 ? ImageKey.PERM_READ_DATA_16X16 : ImageKey.PERM_READ_DATA_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.WRITE_DATA.ordinal()) {
			id = resize16 ? ImageKey.PERM_WRITE_DATA_16X16 : ImageKey.PERM_WRITE_DATA_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.APPEND_DATA.ordinal()) {
			id = resize16 ? ImageKey.PERM_APPEND_DATA_16X16 : ImageKey.PERM_APPEND_DATA_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal()) {
			id = resize16 ? ImageKey.PERM_READ_EXT_ATTR_16X16 : ImageKey.PERM_READ_EXT_ATTR_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal()) {
			id = resize16 ? ImageKey.PERM_WRITE_EXT_ATTR_16X16 : ImageKey.PERM_WRITE_EXT_ATTR_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.EXECUTE.ordinal()) {
			id = resize16 ? ImageKey.PERM_EXECUTE_16X16 : ImageKey.PERM_EXECUTE_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal()) {
			id = resize16 ? ImageKey.PERM_DELETE_CHILD_16X16 : ImageKey.PERM_DELETE_CHILD_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal()) {
			id = resize16 ? ImageKey.PERM_READ_ATTR_16X16 : ImageKey.PERM_READ_ATTR_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal()) {
			id = resize16 ? ImageKey.PERM_WRITE_ATTR_16X16 : ImageKey.PERM_WRITE_ATTR_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.DELETE.ordinal()) {
			id = resize16 ? ImageKey.PERM_DELETE_16X16 : ImageKey.PERM_DELETE_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.READ_ACL.ordinal()) {
			id = resize16 ? ImageKey.PERM_READ_ACL_16X16 : ImageKey.PERM_READ_ACL_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.WRITE_ACL.ordinal()) {
			id = resize16 ? ImageKey.PERM_WRITE_ACL_16X16 : ImageKey.PERM_WRITE_ACL_20X20;
		}
		if(special == PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal()) {
			id = resize16 ? ImageKey.PERM_TAKE_OWNERSHIP_16X16 : ImageKey.PERM_TAKE_OWNERSHIP_20X20;
		}
		
		return id;
	}

	/**
	 * Chooses a 20x20 folder key from a permission category, or a file key for a non-directory.
	 * Effective permissions on currentFileInfo take precedence over aclItem, and with neither
	 * present the no-permission key is used. currentFileInfo itself must not be null.
	 */
	static public ImageKey folderIcon(AclItem aclItem, FileInfo currentFileInfo) {
		ImageKey iconId = null;
		Integer aggregatedId = null;
		PermissionLookup.SimplePermission simplePermission = null;
		String type = null;
		boolean propagation = false;
		
		if(currentFileInfo.getPermissions() != null) {
			EffectivePermissions ep = currentFileInfo.getPermissions();
			// Propagation is true only for an owner value of TRUE; a null owner from mixed
			// propagation counts as false.
			propagation = ep.getOwner() != null && ep.getOwner().booleanValue();
			simplePermission = summarySimplePermission(ep, currentFileInfo.isDirectory());
			aggregatedId = PermissionLookup.toMask(ep.getAclItems().keySet());
		}
		else if (aclItem != null) {
			propagation = aclItem.isBlocked();
			simplePermission = simplePermissionOf(aclItem);
			aggregatedId = aclItem.getDomainId();
		}
		
		// A category and a nonzero mask are both required; otherwise the item gets the
		// no-permission key and labels[18].
		if((simplePermission != null) && (aggregatedId != null) && (aggregatedId.intValue() != 0)) {
			switch(simplePermission) {
				case FULL:
					iconId = propagation ? ImageKey.FOLDER_FULL_20X20 : ImageKey.FOLDER_FULL_20X20;
					type = labels[22];
					break;
				case MODIFY:
					iconId = propagation ? ImageKey.FOLDER_MODIFY_20X20 : ImageKey.FOLDER_MODIFY_20X20;
					type = labels[11];
					break;
				case WRITE:
					iconId = propagation ? ImageKey.FOLDER_WRITE_20X20 : ImageKey.FOLDER_WRITE_20X20;
					type = labels[19];
					break;				
				case READ_EXECUTE:	
					iconId = propagation ? ImageKey.FOLDER_EXECUTE_20X20 : ImageKey.FOLDER_EXECUTE_20X20;				
					type = labels[17];
					break;				
				case LIST_FOLDER_CONTENT:	
					iconId = propagation ? ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20 : ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20;
					type = labels[15];
					break;
				case READ:
					iconId = propagation ? ImageKey.FOLDER_READ_20X20 : ImageKey.FOLDER_READ_20X20;
					type = labels[20];
					break;				
				case SPECIAL:
					// SPECIAL is refined by testing bit positions in a fixed precedence, and the
					// first matching group wins. For example, a mask with bits 5 and 0 set takes
					// the execute branch, because bit 5 is tested before the group that contains
					// bit 0.
					if(PermissionLookup.hasPermission(aggregatedId, 11) || PermissionLookup.hasPermission(aggregatedId, 12)) {
						iconId = propagation ? ImageKey.FOLDER_FULL_20X20 : ImageKey.FOLDER_FULL_20X20;
						type = labels[14];
					} else if(PermissionLookup.hasPermission(aggregatedId, 6) || PermissionLookup.hasPermission(aggregatedId, 9)) {
						iconId = propagation ? ImageKey.FOLDER_DELETE_20X20 : ImageKey.FOLDER_DELETE_20X20;
						type = labels[13];
					} else if(PermissionLookup.hasPermission(aggregatedId, 5)) {
						iconId = propagation ? ImageKey.FOLDER_EXECUTE_20X20 : ImageKey.FOLDER_EXECUTE_20X20;
						type = labels[21];
					} else if(PermissionLookup.hasPermission(aggregatedId, 1) || PermissionLookup.hasPermission(aggregatedId, 2) || PermissionLookup.hasPermission(aggregatedId, 4) || PermissionLookup.hasPermission(aggregatedId, 8)) {
						iconId = propagation ? ImageKey.FOLDER_WRITE_20X20 : ImageKey.FOLDER_WRITE_20X20;
						type = labels[16];
					} else if(PermissionLookup.hasPermission(aggregatedId, 0) || PermissionLookup.hasPermission(aggregatedId, 3) || PermissionLookup.hasPermission(aggregatedId, 7) || PermissionLookup.hasPermission(aggregatedId, 10)) {
						iconId = propagation ? ImageKey.FOLDER_READ_20X20 : ImageKey.FOLDER_READ_20X20;
						type = labels[12];
					} else {
						// only permissions that are not shown (synchronize): as without permissions
						iconId = ImageKey.FOLDER_NONE_20X20;
						type = labels[18];
					}
					break;		
				default:
					break;
			}
		}
		else {
			iconId = ImageKey.FOLDER_NONE_20X20;
			type = labels[18];
		}
		
		// Overwrite icon for files only
		if(!currentFileInfo.isDirectory()) {
			// fileIconId builds the key name from the type label chosen above. For files the
			// folder key is discarded and only type carries over.
			iconId = fileIconId(type, currentFileInfo);
		}
		
		return iconId;
	}
	
    /**
     * Derives a file image key from the file name's extension and the permission type label.
     */
    static private ImageKey fileIconId(String type, FileInfo currentFileInfo) {
		int dot = currentFileInfo.getName().lastIndexOf("");
		String extension = "";
		
		if(dot != -1) {
			extension = currentFileInfo.getName().substring(dot + 1).toLowerCase();
		}
		
		String description = null;

		// Extensions known to ImageCache.lookupTable map to a description; any other extension
		// uses labels[62].
		if(ImageCache.lookupTable.containsKey(extension)) {
			description = ImageCache.lookupTable.get(extension);
		} else {
			description = labels[62];
		}

		// The key name is labels[61], then the upper-cased description, then the upper-cased type,
		// then labels[63]. ImageKey.valueOf throws IllegalArgumentException when no constant has
		// that exact name, so a new description or type label needs a matching ImageKey constant.
		return ImageKey.valueOf(new StringBuilder(labels[61]).append(description.toUpperCase()).append("").append(type.toUpperCase()).append(labels[63]).toString());
	}
	
	/**
	 * Folds entries into effective permissions in three steps. It picks one winning entry per
	 * permission id, derives a common propagation flag from the winners, and ANDs the boolean
	 * flags over all input entries.
	 */
	static public EffectivePermissions aggregatePermissions(List<AclItem> aclItems) {
		EffectivePermissions aggregated = new EffectivePermissions();
		Map<Integer, AclItem> items = new HashMap<Integer, AclItem>();

		for(AclItem item : aclItems) {
			// Inherit-only entries do not apply to the object itself
			if(!item.isExecuteAllowed()) {
				// Each id set in the entry's domain mask is contested separately, so one entry can
				// win some ids and lose others.
				for(Integer groupId : PermissionLookup.toIds(item.getDomainId())) {
					AclItem oldItem = items.get(groupId);

					// The first entry seen for an id holds it until a later entry beats it.
					if(oldItem == null) {
						items.put(groupId, item);
						continue;
					} 
					
					// A non-shared entry replaces a shared winner outright, and replaces a
					// non-shared winner only when it is blocked. A shared entry never replaces a
					// non-shared winner.
					if(!item.isShared()) {
						if(oldItem.isShared() || item.isBlocked()) {
							items.put(groupId, item);
						}	
					} else {
						if(oldItem.isShared()) {
							// Between two shared entries the higher groupId wins, with null
							// counted as -1. A tie goes to the newcomer only when it is blocked.
							// For example, an old priority 2 loses to a new priority 5, and also
							// to a new priority 2 that is blocked.
							int oldPrio = oldItem.getGroupId() != null ? oldItem.getGroupId().intValue() : -1;
							int newPrio = item.getGroupId() != null ? item.getGroupId().intValue() : -1;
							if((oldPrio < newPrio) || ((oldPrio == newPrio) && (item.isBlocked()))) {
								// Only higher priority or equal for propagation then overwrite
								items.put(groupId, item);
							}
						}
					}
				}
			}
		}
		
		Boolean propagation = null;

		// Owner becomes the isBlocked value shared by all winners; the first disagreement sets it
		// to null and stops the loop. With no winners setOwner is never called, so owner keeps its
		// EffectivePermissions default.
		for(AclItem item : items.values()){
			if(propagation == null) {
				propagation = item.isBlocked();
			} else if (propagation.booleanValue() != item.isBlocked()){
				// different propagations => none
				aggregated.setOwner(null);
				break;
			}
			aggregated.setOwner(propagation);
		}
		
		// Each flag starts true only for a non-empty list and is then ANDed over every input
		// entry, including the inherit-only ones skipped above. An empty list therefore yields all
		// false.
		boolean objectInherit = aclItems.size() > 0;
		boolean readAttr = aclItems.size() > 0;
		boolean writeAttr = aclItems.size() > 0;
		boolean readAcl = aclItems.size() > 0;
		boolean writeAcl = aclItems.size() > 0;
		
		for(AclItem aclItem : aclItems) {
			objectInherit = objectInherit && aclItem.isWriteAllowed();
			readAttr = readAttr && aclItem.isInheritable();
			writeAttr = writeAttr && aclItem.isAuditable();
			readAcl = readAcl && aclItem.isRestricted();
			writeAcl = writeAcl && aclItem.isHidden();
		}
		
		// The setter names differ from the local names: canWrite gets the combined isInheritable
		// flag, canExecute gets isAuditable, canModify gets isHidden and canDelete gets
		// isRestricted. describePermissions relies on this assignment.
		aggregated.setCanRead(objectInherit);
		aggregated.setCanWrite(readAttr);
		aggregated.setCanExecute(writeAttr);
		aggregated.setCanModify(writeAcl);
		aggregated.setCanDelete(readAcl);
		aggregated.setAclItems(items);
		
		// The guard avoids building the trace message when tracing is off.
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder(labels[10]).append(items.keySet().toString()).toString());
		}
		
		return aggregated;
	}

	/**
	 * Creates the shared list on the first call and then returns the same instance, including any
	 * list assigned directly to cachedIds.
	 */
	static public List<Integer> getCachedIds() {
		if(cachedIds == null) {
			cachedIds = Arrays.asList(new Integer[] {});
		}
		
		return cachedIds;
	}
	
	/**
	 * Names an entry's combination of read, write and execute. f changes the label only when none
	 * of the three is allowed, and the delete suffix is appended to any matched combination.
	 */
	static public String describeFlags(AclItem item, boolean f) {
		String label = null;

		if(!item.isReadAllowed() && !item.isWriteAllowed() && !item.isExecuteAllowed()) {
			if(f) {
				label = labels[60];
			} else {
				label = labels[55];
			}
		} else if(item.isReadAllowed() && !item.isWriteAllowed() && !item.isExecuteAllowed()) {
			label = labels[50];
		} else if(!item.isReadAllowed() && item.isWriteAllowed() && !item.isExecuteAllowed()) {
			label = labels[58];
		} else if(item.isReadAllowed() && item.isWriteAllowed() && item.isExecuteAllowed()) {
			label = labels[57];
		} else if(item.isReadAllowed() && item.isWriteAllowed() && !item.isExecuteAllowed()) {
			label = labels[51];
		} else if(item.isReadAllowed() && !item.isWriteAllowed() && item.isExecuteAllowed()) {
			label = labels[53];
		} else if(!item.isReadAllowed() && item.isWriteAllowed() && item.isExecuteAllowed()) {
			label = labels[56];
		} else {
			// Of the eight combinations, only execute alone reaches this branch. It is logged as
			// an error and returns labels[52] without the delete suffix.
			logger.error(new StringBuilder(labels[54]).append(item.toString()).toString());
			return labels[52];
		}
		
		if(item.isDeleteAllowed()) {
			label += labels[59];
		}

		return label;
	}
}
