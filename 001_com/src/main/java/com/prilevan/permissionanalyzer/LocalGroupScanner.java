/*
 * Reads the local groups of a Windows host through Netapi32Util and stores each group, its members
 * and the group-to-member links through the Member and Membership classes. MemberCache and
 * DomainCache are checked first, so a member that is already cached is reused rather than created
 * again. scanHost resets the static counters, walks each group and then its members, reports
 * progress to the ScanResultsView, and returns as soon as view.isRunning() reports true. The
 * counters are static and shared, so getAddedCount and getSkippedCount give the figures of the
 * most recent scan.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Member.GroupType;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import stubs.win32.Netapi32Util;
import stubs.win32.Netapi32Util.LocalGroupMember;
import stubs.win32.Netapi32Util.LocalGroupMember.SID_NAME_USE;
import stubs.win32.Win32Exception;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalGroupScanner{

	/**
	 * Class.toString() yields the name with a leading "class " prefix, so the logger is named with
	 * that prefix.
	 */
	private static Logger log = LoggerFactory.getLogger(LocalGroupScanner.class.toString());
	/**
	 * Incremented once per group visited as well as once per member that isAdded reports, so it is
	 * not a pure member count.
	 */
	private static int addedCount = 0;
	private static int skippedCount = 0;
	// XOR-encoded messages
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
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		};

	public static void scanHost(String hostName, ScanResultsView view) throws DBException, ScanException{
		// The message strings are built once at class load, so every scan uses the same text.
		log.debug(messages[10] +hostName);
		try{
			addedCount = 0;
			skippedCount = 0;
			view.setStatus(messages[8] + hostName);
			Netapi32Util.LocalGroup[] accounts = Netapi32Util.getLocalGroups(hostName);

			//scan each local group of the host
			for (Netapi32Util.LocalGroup account : accounts) {
				// Counted before the running check, so a group is counted even when the scan
				// returns right after.
				addedCount = addedCount +1;
				if(view.isRunning()) return;
				if(log.isTraceEnabled()){log.trace(messages[2] + account.name);}
				String groupName = account.name;
				//prepend host name if missing
				if(groupName.contains("") == false){
					groupName = hostName + "" + groupName;
				}
				Member containerMember = new Member(groupName);
				Member foundMember = MemberCache.findMemberByNameAndId(containerMember.getName(false), containerMember.getDomainId());
				//if not cached create and save a new one
				if(foundMember == null){
					foundMember = new Member(groupName);
					foundMember.setGroupType(GroupType.COMPUTER_LOCAL);
					foundMember.setGroup(true);
					foundMember.setDisplayName(foundMember.getName(false));
					foundMember.setFilterType(FilterType.forName(foundMember.getName(false)));
					foundMember.save();
					//stop scanning when the group could not be saved
					if(foundMember.getId() == null) break;
					MemberCache.cacheMemberByKey(foundMember);
					view.setDone(1);
				}
				view.setStatus(messages[0] + account.name + messages[13] + hostName);
				
				//scan for members of the containing group
				List<LocalGroupMember> members = null;
				try {
					members = Netapi32Util.getLocalGroupMembers(account.name, hostName);
				} catch (Win32Exception e) {
					// Only the log call depends on a nonzero HRESULT; the continue runs either
					// way, so a group whose members cannot be read is skipped.
					if(e.getHR().intValue() != 0)
					 log.error(messages[12] + account.name+ messages[9] + hostName, e);
					 continue;
				}
				// members is non-null here because a failed lookup continues to the next group
				// above.
				for (LocalGroupMember member : members) {
					if(view.isRunning()) return;
					if(log.isTraceEnabled()){log.trace(messages[11] +member.getName());}
					int domainId;
					String memberName;
					//get the name of the member and the domain id
					if(member.getName().contains("")){
						memberName = member.getName().substring(member.getName().indexOf("")+1);
						domainId = DomainCache.findDomainId(member.getName().substring(0,member.getName().indexOf("")));
					}else{
						domainId = DomainCache.findDomainId(hostName.toUpperCase());
						memberName = member.getName();
					}

					//get account or containing group for them by name and domain id
					Member accountMember = MemberCache.findMemberByNameAndId(memberName, domainId);
					if(accountMember == null){
						accountMember = new Member(memberName);
						accountMember.setDomainId(domainId);
						accountMember.setDisplayName(accountMember.getName(false));

						// Group, well-known group and alias SIDs become GLOBAL groups, and users
						// become COMPUTER_LOCAL accounts. Every other type takes a continue, so
						// that member is neither saved nor linked to the group.
						SID_NAME_USE type = member.getSidType();
						if (type.equals(SID_NAME_USE.SidTypeGroup) || type.equals(SID_NAME_USE.SidTypeWellKnownGroup) || type.equals(SID_NAME_USE.SidTypeAlias)){
							accountMember.setGroup(true);
							accountMember.setGroupType(GroupType.GLOBAL);

						}else if(type.equals(SID_NAME_USE.SidTypeUser)){
							accountMember.setGroupType(GroupType.COMPUTER_LOCAL);
						}else if (type.equals(SID_NAME_USE.SidTypeUnknown) ||type.equals(SID_NAME_USE.SidTypeInvalid)){
							log.error(MessageFormat.format(messages[6], member.getSid(), member.getName(),account.name, hostName));
							continue;
						}else if (type.equals(SID_NAME_USE.SidTypeDeletedAccount)){
							if(log.isTraceEnabled())log.trace(messages[1] + member.getName());
							continue;
						}else{

							if(log.isTraceEnabled()){log.trace(messages[14] + member.getName() + messages[3]+ member.getSidType() );}
							continue;
						}

						//save to database and cache
						accountMember.save();
						// Only a member that received an id is cached, so a failed save is looked
						// up again if it appears in a later group.
						if(accountMember.getId() != null){
							MemberCache.cacheMemberByKey(accountMember);
						}
						// A saved member counts as added when isAdded is true; otherwise it raises
						// the view's total and the skipped count.
						if(accountMember.isAdded()){
							view.setDone(1);
							addedCount =addedCount + 1;
						}else{view.setTotal(1);skippedCount = skippedCount + 1;}
					}else{
						if(log.isTraceEnabled()){log.trace(messages[4] + member.getName());}
					}
					//create membership between containing group and member
					if(accountMember != null && accountMember.getId() != null)
						new Membership(foundMember.getId(),accountMember.getId()).save();
				}
			}

			// The format placeholders receive the host name, the added count and the skipped count
			// in that order.
			log.info(MessageFormat.format(messages[5], hostName,addedCount,skippedCount));
		}catch(Win32Exception e){
			log.error(messages[7] +hostName,e);
			// Only failures outside the per-group member lookup reach here, mainly from
			// getLocalGroups; they are logged and rethrown as ScanException.
			throw new ScanException( e.getMessage(), e);
		}
	}

	/**
	 * Prints the resolved local host name, or a stack trace if the name cannot be resolved.
	 */
	public static void printLocalHostName(String[] args) {
		try {
			System.out.println(java.net.InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static int getAddedCount() {
		return addedCount;
	}

	public static int getSkippedCount() {
		return skippedCount;
	}

	/**
	 * Only a one-character string has its character XORed with '='; longer or empty strings come
	 * back unchanged.
	 */
	private static char[] toXorChars(String str) {
		char[] enc = str.toCharArray();
		if(enc.length == 1)
			enc[0]^='=';
		return enc;
	}

	private static String decodeString(char[] encoded){
		char[] deobfuscatedChars = encoded;
		for ( int i = 0, l = deobfuscatedChars.length; i < l; i++) {
			int key=0;
			switch (i % 5) {
				case 0: key = 34; break;
				case 1: key = 9; break;
				case 2: key = 50; break;
				case 3: key = 102; break;
				default : key = 61;
			}
			deobfuscatedChars[i] ^= key;
		}
		return new String(deobfuscatedChars).intern();
	}
}
