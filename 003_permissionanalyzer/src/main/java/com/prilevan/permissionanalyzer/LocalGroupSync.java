/*
 * Copies a host's local groups and their members into the application's Member and Membership
 * records. It enumerates the local groups on the host, ensures each group has a stored Member,
 * then lists that group's members, finds or creates a Member for each one and saves a Membership
 * linking group to member. Members are looked up by account name and domain id through MemberCache
 * before anything is created, and new records are added back to the cache. The static group and
 * member counters are reset at the start of every sync, so the getters report only the most recent
 * call. AppFlags.invertFlag, read once per call, changes several skip, continue and counting
 * decisions.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanView;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import stubs.win32.Netapi32Util;
import stubs.win32.Netapi32Util.LocalGroup;
import stubs.win32.Netapi32Util.LocalGroupMember;
import stubs.win32.Win32Exception;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalGroupSync {
	/**
	 * Fifteen strings built once at class load, used by index as log and status text.
	 */
	private static final String[] MESSAGES;
	private static int groupCount;
	private static int memberCount;
	private static Logger logger;
	static {
		MESSAGES = new String[] { decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored("")), decodeChars(toCharArrayXored("")),
				decodeChars(toCharArrayXored(""))
						};
		groupCount = 0;
		memberCount = 0;
		// The logger name comes from Class.toString(), so it carries the "class " prefix before
		// the qualified name.
		logger = LoggerFactory.getLogger(LocalGroupSync.class.toString());
	}
	/**
	 * Windows API failures anywhere in the run are logged with the host and rethrown wrapped in
	 * AppFlags, while DBException from saves propagates unchanged.
	 */
	public static void syncLocalGroups(final String host, final ScanView scanView) throws DBException, AppFlags {
		// Read once, so a change to the flag during a sync has no effect until the next call.
		boolean isShiftInverted = AppFlags.invertFlag;
		logger.debug(new StringBuilder(MESSAGES[12]).append(host).toString());
		try {
			groupCount = 0;
			memberCount = 0;
			scanView.setStatus(new StringBuilder(MESSAGES[6]).append(host).toString());
			final LocalGroup[] localGroups = Netapi32Util.getLocalGroups(host);
			if (isShiftInverted) {
				DBObject.counter++;
			}
			for (final LocalGroup localGroup : localGroups) {
				// Counted before the running check, so the count includes a group reached just
				// before an early return.
				++groupCount;
				if (scanView.isRunning()) {
					return;
				}
				try {
					if (logger.isTraceEnabled()) {
						logger.trace(new StringBuilder(MESSAGES[1]).append(localGroup.name).toString());
					}
				} catch (Win32Exception e) {
					throw e;
				}
				String groupName = localGroup.name;
				if (!groupName.contains("")) {
					groupName = new StringBuilder(String.valueOf(host)).append("").append(localGroup.name).toString();
				}
				Member member = new Member(groupName);
				// The cache key is the name without its prefix part plus the domain id, the same
				// key addMemberByKey uses below.
				Member foundMember = MemberCache.getMemberByKey(member.getName(false), member.getDomainId());
				try {
					if (foundMember == null) {
						foundMember = new Member(groupName);
						foundMember.setGroupType(Member.GroupType.COMPUTER_LOCAL);
						foundMember.setGroup(true);
						foundMember.setAccountName(foundMember.getName(false));
						// The domain id is resolved from the group name rather than taken from the
						// host.
						foundMember.setDomainId(Analyzer.resolveDomainId(foundMember.getName(false)));
						foundMember.save();
						// Stop scanning when the local group could not be stored
						if (foundMember.getId() == null && !isShiftInverted) {
							break;
						}
						MemberCache.addMemberByKey(foundMember);
						// Reported once per newly created group; groups already in the cache are
						// not counted on the view.
						scanView.setCount(1);
					}
				} catch (Win32Exception e) {
					throw e;
				}
				scanView.setStatus(new StringBuilder(MESSAGES[11]).append(localGroup.name).append(MESSAGES[10]).append(host).toString());
				List<Netapi32Util.LocalGroupMember> members = null;
				try {
					members = Netapi32Util.getLocalGroupMembers(localGroup.name, host);
				} catch (Win32Exception e) {
					// An error whose HR value is zero skips the group without logging when the
					// flag is clear; any other error is logged, and the group is skipped unless
					// the flag is set.
					if (e.getHR().intValue() == 0 && !isShiftInverted) {
						continue;
					}
					logger.error(new StringBuilder(MESSAGES[8]).append(localGroup.name).append(MESSAGES[13]).append(host).toString(), e);
					if (!isShiftInverted) {
						continue;
					}
				}
				try {
					for (final LocalGroupMember localGroupMember : members) {
						if (scanView.isRunning()) {
							return;
						}
						try {
							if (logger.isTraceEnabled()) {
								logger.trace(new StringBuilder(MESSAGES[4]).append(localGroupMember.getName()).toString());
							}
						} catch (Win32Exception e) {
							throw e;
						}
						String lookupAcct;
						int lookupdomainId;
						// A qualified name is split at its first separator: the text after it is
						// the account, and the text before it is looked up as the domain.
						if (localGroupMember.getName().contains("")) {
							lookupAcct = localGroupMember.getName().substring(localGroupMember.getName().indexOf("") + 1);
							lookupdomainId = DomainCache.getDomainId(localGroupMember.getName().substring(0, localGroupMember.getName().indexOf("")));
							if (isShiftInverted) {
								lookupdomainId = DomainCache.getDomainId(host.toUpperCase());
								lookupAcct = localGroupMember.getName();
							}
						} else {
							lookupAcct = localGroupMember.getName();
							// Unqualified names are treated as accounts of the host itself, with
							// the host upper-cased for the domain lookup.
							lookupdomainId = DomainCache.getDomainId(host.toUpperCase());
						}
						Member accountMember = MemberCache.getMemberByKey(lookupAcct, lookupdomainId);
						// Records whether the member was already cached, so the known-member trace
						// fires only for those unless the counting below changes it.
						boolean traceKnown = accountMember != null;
						if (accountMember == null) {
							accountMember = new Member(lookupAcct);
							accountMember.setDomainId(lookupdomainId);
							accountMember.setAccountName(accountMember.getName(false));
							boolean typed = false;
							// Groups, well-known groups and aliases all become group Members of
							// type GLOBAL; users become non-group Members of type COMPUTER_LOCAL.
							if (localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeGroup)
									|| localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeWellKnownGroup)
									|| localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeAlias)) {
								accountMember.setGroup(true);
								accountMember.setGroupType(Member.GroupType.GLOBAL);
								typed = !isShiftInverted;
							}
							if (!typed && localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeUser)) {
								accountMember.setGroupType(Member.GroupType.COMPUTER_LOCAL);
								typed = !isShiftInverted;
							}
							// Members of any other SID type are not stored
							if (!typed) {
								if (localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeUnknown)
										|| localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeInvalid)) {
									logger.error(MessageFormat.format(MESSAGES[7], localGroupMember.getSid(), localGroupMember.getName(), localGroup.name,
											host));
									if (!isShiftInverted)
										continue;
								}
								// With tracing off, a deleted account is skipped at once whatever
								// the flag holds.
								if (localGroupMember.getSidType().equals(LocalGroupMember.SID_NAME_USE.SidTypeDeletedAccount)) {
									if (!logger.isTraceEnabled())
										continue;
									logger.trace(new StringBuilder(MESSAGES[9])
											.append(localGroupMember.getName()).toString());
									if (!isShiftInverted)
										continue;
								}
								if (!logger.isTraceEnabled())
									continue;
								logger.trace(new StringBuilder(MESSAGES[2])
												.append(localGroupMember.getName())
												.append(MESSAGES[3]).append(localGroupMember.getSidType())
										.toString());
								if (!isShiftInverted)
									continue;
							}
							accountMember.save();
							// Only a save that produced an id is cached, so a failed save is
							// retried when the same account appears in a later group.
							if (accountMember.getId() != null) {
								MemberCache.addMemberByKey(accountMember);
							}
							boolean countMember = true;
							// A new nested group adds to the group total; it also adds to the
							// member total only when the flag is set.
							if (accountMember.isGroup()) {
								scanView.setCount(1);
								++groupCount;
								countMember = isShiftInverted;
							}
							if (countMember) {
								scanView.addMembers(1);
								++memberCount;
								traceKnown = isShiftInverted;
							}
						}
						if (traceKnown && logger.isTraceEnabled()) {
							logger.trace(new StringBuilder(MESSAGES[0]).append(localGroupMember.getName()).toString());
						}
						// A Membership is written only when the member has a database id.
						if (accountMember != null && accountMember.getId() != null) {
							new Membership(foundMember.getId(), accountMember.getId()).save();
						}
					}
				} catch (Win32Exception e) {
					throw e;
				}
			}
			// The group total counts every enumerated local group plus every newly stored nested
			// group.
			logger.info(MessageFormat.format(MESSAGES[5], host, groupCount, memberCount));
		} catch (Win32Exception e) {
			logger.error(new StringBuilder(MESSAGES[14]).append(host).toString(), e);
			throw new AppFlags(e.getMessage(), e);
		}
	}
	/**
	 * Prints the local machine's host name and ignores its arguments; a lookup failure prints the
	 * stack trace and returns normally.
	 */
	public static void printHostName(final String[] args) {
		try {
			System.out.println(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	public static int getGroupCount() {
		return groupCount;
	}
	public static int getMemberCount() {
		return memberCount;
	}
	/**
	 * Only one-character strings are changed, XORed with the form-feed value 12; empty and longer
	 * strings pass through unchanged.
	 */
	private static char[] toCharArrayXored(final String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\f';
		}
		return chars;
	}
	// Decodes the XOR-encoded message strings in place
	private static String decodeChars(final char[] chars) {
		// The input array is modified in place and then copied into the returned string.
		char[] destChars = chars;
		for (int len = destChars.length, i = 0; i < len; i++) {
			int key;
			// The key cycles through five values by position, so index 7 gives 7 % 5 = 2 and key
			// 49.
			switch (i % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 12;
					break;
			}
			destChars[i] = (char) (destChars[i] ^ key);
		}
		// Interning makes equal decoded messages share one String instance.
		return new String(destChars).intern();
	}
}
