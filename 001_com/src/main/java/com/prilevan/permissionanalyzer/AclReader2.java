/*
 * Turns the discretionary ACL of a Windows security descriptor into a list of AclItem objects, one
 * for each access control entry that converts without error. readAcl walks the entries in order
 * and hands each one to buildAclItem. buildAclItem resolves the entry's SID to an account, fills a
 * Member, and derives permission flags and a permission group id from the entry's flags and access
 * mask. Log and exception texts come from a static table that the two private char routines at the
 * bottom build once, when the class loads.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import stubs.win32.Advapi32Util;
import stubs.win32.WinNT;

import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AclReader2 extends AccessRights 
{
	
	private final static Logger logger = LoggerFactory.getLogger(AclReader2.class.getName());
	
	/**
	 * Built during class initialisation; readAcl and buildAclItem index into it directly, so every
	 * index they use must exist in this ten-entry table.
	 */
	private static final String[] messages = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
	
	// generic access rights of an ACE mask
	public final static long genericAllMask =		(long) 0x10000000L;
	
	public final static long genericExecuteMask =	(long) 0x20000000L;
	
	public final static long genericWriteMask =		(long) 0x40000000L;
	
	public final static long genericReadMask =		(long) 0x80000000L;
	
	/**
	 * Static, so one switch is shared by every instance and stays set for the life of the class.
	 */
	private static boolean warned = false;
	
	@Override
	public List<AclItem> readAcl(final Path path, final boolean isDebug, final FileInfo fileInfo, final WinNT.SECURITY_DESCRIPTOR_RELATIVE secDescriptor) throws AccessDeniedException 
	{
		final WinNT.ACL pAcl = secDescriptor.getDiscretionaryACL();
		final WinNT.ACCESS_ACEStructure[] ACLs;

		// A descriptor without a DACL does not yield an empty list; readAcl throws
		// AccessDeniedException naming the absolute path instead.
		if (pAcl != null) 
			ACLs = pAcl.getACEStructures();
		else
			throw new AccessDeniedException(messages[4]+path.toFile().getAbsolutePath()+messages[9]);
			
		final List<AclItem> results = new ArrayList<>();
		
		{
			if (logger.isTraceEnabled())
				logger.trace(messages[5]+path.toString());
		}
		
		for (int i = 0; i < ACLs.length; i++) 
		{
			AclItem dacl = null;
			
			// A failure on one entry is logged with its index and skipped, so the returned list
			// can be shorter than the ACL and its positions need not match entry indices.
			try {
				dacl = buildAclItem(ACLs[i], path);
				
				// When fileInfo is given, the owner-write flag mirrors whether the path is a
				// directory; with null it keeps AclItem's default.
				if (fileInfo != null) 
				{
					dacl.setCanWriteOwner(fileInfo.isDirectory());
				}
				
				{
					if (logger.isTraceEnabled())
						logger.trace(messages[7]+dacl.toString());
				}
				
				results.add(dacl);
				
			} catch (Exception ex) {
				logger.error(messages[6]+path.toString()+messages[8]+i, ex);
			}
		}
		
		return results;
	}

	private AclItem buildAclItem(final WinNT.ACCESS_ACEStructure ace, final Path path)
	{		
		AclItem item = new AclItem();
		Member member = new Member();
		
		// The key is set before the account lookup, so the member carries it even when the lookup
		// below throws.
		member.setKey(member.createKey(false));
		
		item.setMember(member);
				
		try
		{
			Advapi32Util.Account account =
					Advapi32Util.getAccountBySid(ace.getSID());
			
			// well-known group, group or alias
			if (		account.accountType == 5 ||
					account.accountType == 2 ||
					account.accountType == 4	)
			{
				member.setGroupType(Member.GroupType.GLOBAL);
				member.setIsGroup(true);
			}
			
			member.setAccount(account.name, account.sidString, account.domain, extractName(path.toString()));
		} catch (Exception ex)
		{
			{
				// only the first failed lookup is logged as a warning
				if (!warned)
				{
					logger.warn(messages[2]+ace.getSID().getSidString()+messages[3]+path.toString(), ex);
					warned = true;
				} else logger.debug(messages[0]+ace.getSID().getSidString()+messages[1]+path.toString(), ex);
				
				// After a failed lookup the member holds only the raw SID string, with no name,
				// domain or group flag.
				member.setSid(ace.getSidString());
			}
		}
		
		item.setCanChangePermissions((ace instanceof WinNT.ACCESS_DENIED_ACE));

		boolean perm = (ace.AceFlags & (long) 0x02) > 0;
		item.setCanRead(perm);

		perm = (ace.AceFlags & (long) 0x01) > 0;
		item.setCanWrite(perm);

		perm = (ace.AceFlags & (long) 0x08) > 0;
		item.setCanExecute(perm);

		perm = (ace.AceFlags & (long) 0x04) > 0;
		item.setCanDelete(perm);

		perm = (ace.AceFlags & (long) 0x10) > 0;
		item.setCanSynchronize(perm);
		
		Set<Integer> ids = new HashSet<>();
		
		// Each special permission whose bit is present in the access mask adds its ordinal to ids;
		// SYNCHRONIZE is left out of this scan.
		for (PermissionLookup.SpecialPermission lookup:PermissionLookup.SpecialPermission.values())
		{
			if (!lookup.equals(PermissionLookup.SpecialPermission.SYNCHRONIZE))
			{
				if (((lookup.getBitValue() & ace.Mask) > 0))
				{
					ids.add(Integer.valueOf(lookup.ordinal()));
				}
			}
		}
		
		// Each of the four generic bits is tested on its own, and each one that is set adds a
		// predefined index set on top of the specific bits; a mask with only the generic-all bit
		// set, for example, contributes allIndices.
		perm = (ace.Mask & (long) genericAllMask) > 0;
		
		boolean genericExecute = (ace.Mask & (long) genericExecuteMask) > 0;
		boolean genericWrite = (ace.Mask & (long) genericWriteMask) > 0;
		boolean genericRead = (ace.Mask & (long) genericReadMask) > 0;
		
		if (perm)
		{
			item.setCanReadAttributes(true);
			
			ids.addAll(allIndices);
		}
		if (genericExecute)
		{
			item.setCanWriteAttributes(true);
			
			ids.addAll(ownerFlagIndices);
		}
		if (genericWrite)
		{
			item.setCanReadAcl(true);
			
			ids.addAll(userFlagIndices);
		}
		if (genericRead)
		{
			item.setCanWriteAcl(true);
			
			ids.addAll(groupFlagIndices);
		}
		
		// Because ids is a set, an index added by both a specific bit and a generic bit counts
		// once when the group id is looked up.
		item.setGroupId(PermissionLookup.getGroupId(ids));
		
		return item;
	}
	
	/**
	 * A single-character input gets one extra XOR with a fixed character before decodeString;
	 * inputs of other lengths pass through unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();

		if (chars.length == 1)
		{
			chars[0] = (char) (chars[0] ^ 'c');
		}

		return chars;
	}
	
	/**
	 * Copies the input, then XORs each character with one of five fixed keys chosen by its index
	 * modulo 5, and returns the interned result.
	 */
	private static String decodeString(char[] chars)
	{
		final char[] start = chars;
		final char[] worker = new char[start.length];

		for (int i = 0; i < worker.length; i++)
		{
			worker[i] = start[i];
		}

		for (int i = 0; i < worker.length; i++)
		{
			char c = worker[i];

			switch (i % 5)
			{
				case 0:
					c = (char) (c ^ 'R');
					break;
				case 1:
					c = (char) (c ^ (0 + 0b00000000000000000000000000001011));
					break;
				case 2:
					c = (char) (c ^ (01 << 3));
					break;
				case 3:
					c = (char) (c ^ (0x25));
					break;
				default:
					c = (char) (c ^ ('c'));
					break;
			}
			worker[i] = c;
		}

		return new String(worker).intern();
	}
}
