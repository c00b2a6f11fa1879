/*
 * Connects to an LDAP or Active Directory server with the settings of a scan, lists and searches
 * its containers, and copies the accounts below each scan rule's container into the database as
 * members and group memberships. connect must succeed first: it keeps the open connection, the
 * base DN from the root DSE and the server name in fields that the other calls read, and
 * checkConnected throws CONNECT_ERROR otherwise. applyChanges reads each rule in two passes. The
 * first stores every account in scope and collects the groups; the second follows each group's
 * member, uniqueMember and memberUid values, fetching and recursing into members found outside the
 * scope. A per-rule map from normalized DN to stored member ties the passes together, and
 * Member.findByName makes an account already in the database be reused instead of stored again.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.AuthMethod;
import com.prilevan.permissionanalyzer.application.LoginDialog;
import com.prilevan.permissionanalyzer.application.ScanMode;
import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.ScanSource;
import com.prilevan.permissionanalyzer.application.ScanTarget;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.BindRequest;
import com.unboundid.ldap.sdk.CRAMMD5BindRequest;
import com.unboundid.ldap.sdk.DIGESTMD5BindRequest;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.GSSAPIBindRequest;
import com.unboundid.ldap.sdk.GSSAPIBindRequestProperties;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The directory service of an LDAP server or an Active Directory domain
 * controller: connects with the settings of a connection, browses the
 * containers, and reads the users and groups of the scan rules with their
 * group memberships into the database.
 */
public class LdapServiceImpl implements DirectoryService {

	private static final Logger logger = LoggerFactory.getLogger(LdapServiceImpl.class);

	/**
	 * Matches the entries that can hold other entries; listContainers and searchContainers browse
	 * only these, and searchContainersUnder adds the groups to them.
	 */
	private static final Filter containerFilter = Filter.createORFilter(
			Filter.createEqualityFilter("objectClass", "organizationalUnit"),
			Filter.createEqualityFilter("objectClass", "container"),
			Filter.createEqualityFilter("objectClass", "builtinDomain"),
			Filter.createEqualityFilter("objectClass", "domain"),
			Filter.createEqualityFilter("objectClass", "organization"));
	/**
	 * Accounts are users or persons; computer objects are left out because in AD they carry the
	 * user class as well.
	 */
	private static final Filter userFilter = Filter.createANDFilter(
			Filter.createORFilter(
					Filter.createEqualityFilter("objectClass", "user"),
					Filter.createEqualityFilter("objectClass", "person")),
			Filter.createNOTFilter(Filter.createEqualityFilter("objectClass", "computer")));
	/**
	 * Group classes of AD and of common LDAP schemas; isGroup tests an entry against this same
	 * filter, so a class added here changes both the search and how an entry is stored.
	 */
	private static final Filter groupFilter = Filter.createORFilter(
			Filter.createEqualityFilter("objectClass", "group"),
			Filter.createEqualityFilter("objectClass", "groupOfNames"),
			Filter.createEqualityFilter("objectClass", "groupOfUniqueNames"),
			Filter.createEqualityFilter("objectClass", "posixGroup"));
	/**
	 * Requested on every account read, so one entry carries its names, SID, group type and all
	 * three kinds of member values, and storeMemberships needs no second read of a group.
	 */
	private static final String[] accountAttributes = { "objectClass", "sAMAccountName", "uid", "cn",
			"displayName", "objectSid", "groupType", "member", "uniqueMember", "memberUid" };

	/** AD group type bits. */
	private static final int builtinGroupBit = 0x1;
	private static final int domainLocalGroupBit = 0x4;
	private static final int universalGroupBit = 0x8;

	/** The password given in the login dialog when the connection keeps none. */
	String name;

	/**
	 * Null while disconnected; set only at the end of connect, after the bind and the base DN
	 * succeeded, so a failed connect leaves none.
	 */
	private LDAPConnection connection;
	/**
	 * The subtree searched for memberUid members and the start of listContainers and
	 * searchContainersUnder.
	 */
	private String baseDn;
	/**
	 * The host given to LDAPConnection; also the domain of accounts whose DN has no dc component,
	 * and named in log messages.
	 */
	private String serverName;

	/**
	 * Gets the DNS domain of this computer, the name of the default connection
	 * and its server.
	 *
	 * @return the domain, or localhost when the computer has none.
	 */
	public static String getDefaultName() {
		// The environment value wins when present and is lower-cased, so CORP.TEST gives
		// corp.test.
		String domain = System.getenv("USERDNSDOMAIN");
		if (domain != null && !domain.isEmpty()) {
			return domain.toLowerCase(Locale.ROOT);
		}
		try {
			String host = InetAddress.getLocalHost().getCanonicalHostName();
			int dot = host.indexOf('.');
			if (dot > 0 && !Character.isDigit(host.charAt(host.length() - 1))) {
				return host.substring(dot + 1);
			}
		} catch (UnknownHostException e) {
			logger.debug("The domain of this computer is not known", e);
		}
		return "localhost";
	}

	/**
	 * @return the user name of the default connection's account.
	 */
	public static String getDefaultFolderStart() {
		return System.getProperty("user.name");
	}

	/**
	 * @return the domain suffix of the default connection's account.
	 */
	public static String getDefaultFolderEnd() {
		return "@" + getDefaultName();
	}

	/**
	 * Finds the directory servers of this computer's domain from the DNS
	 * service records of LDAP.
	 *
	 * @return the host names, the domain itself when no record is found.
	 */
	public static List<String> getHostNames() {
		List<String> hosts = new ArrayList<>();
		String domain = getDefaultName();
		Hashtable<String, String> env = new Hashtable<>();
		env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		DirContext context = null;
		try {
			context = new InitialDirContext(env);
			// Asks DNS for the SRV records of the LDAP service of the domain.
			Attributes records = context.getAttributes("_ldap._tcp." + domain, new String[] { "SRV" });
			if (records.get("SRV") != null) {
				NamingEnumeration<?> values = records.get("SRV").getAll();
				while (values.hasMore()) {
					// An SRV value reads priority, weight, port and target, so the target is the
					// last field: 0 100 389 dc1.corp.test. gives dc1.corp.test once the trailing
					// root dot is cut.
					String[] fields = values.next().toString().split(" ");
					String host = fields[fields.length - 1];
					hosts.add(host.endsWith(".") ? host.substring(0, host.length() - 1) : host);
				}
			}
			context.close();
		} catch (NamingException e) {
			logger.debug("No directory server records for {}", domain, e);
			if (context != null) {
				try {
					context.close();
				} catch (NamingException ignored) {
					logger.debug("Cannot close the DNS context", ignored);
				}
			}
		}
		// The domain itself is returned as the one host, so callers get at least one entry.
		if (hosts.isEmpty()) {
			hosts.add(domain);
		}
		return hosts;
	}

	@Override
	public void connect(ScanSettings settings) throws LDAPException, GeneralSecurityException {
		// Closing any earlier connection first means a failed connect leaves the service
		// disconnected rather than on the old server.
		disconnect();
		String password = settings.getPattern();
		// In strict mode the password comes from the login dialog instead of the settings; the
		// dialog runs on the SWT thread through syncExec, which blocks here until it returns, and
		// is shown only while name is null, so a kept password is reused by later connects.
		if (settings.isStrict()) {
			if (name == null) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						new DialogResultTask(LdapServiceImpl.this, new LoginDialog(null, settings), settings).run();
					}
				});
			}
			// Whatever the dialog left in name, possibly null, becomes the password.
			password = name;
		}
		LDAPConnectionOptions options = new LDAPConnectionOptions();
		options.setFollowReferrals(true);
		options.setConnectTimeoutMillis(15000);
		serverName = settings.getDescription();
		LDAPConnection ldap;
		if (ScanMode.SSL.equals(settings.getMode())) {
			// SSL encrypts from the first byte; the other modes connect in the clear, and STARTTLS
			// upgrades that connection before the bind below, so credentials are sent only after
			// the upgrade.
			ldap = new LDAPConnection(new SSLUtil().createSSLSocketFactory(), options, serverName, settings.getLimit());
		} else {
			ldap = new LDAPConnection(options, serverName, settings.getLimit());
			if (ScanMode.STARTTLS.equals(settings.getMode())) {
				try {
					ldap.processExtendedOperation(new StartTLSExtendedRequest(new SSLUtil().createSSLContext()));
				} catch (LDAPException | GeneralSecurityException e) {
					// The half-open connection is closed before the exception leaves, since the
					// field is not set yet and disconnect would not reach it.
					ldap.close();
					throw e;
				}
			}
		}
		try {
			// A null request means no user was given, so the connection stays anonymous.
			BindRequest bind = createBindRequest(settings, password);
			if (bind != null) {
				ldap.bind(bind);
			}
			RootDSE root = ldap.getRootDSE();
			// AD publishes defaultNamingContext; other servers only list namingContexts, of which
			// the first is taken.
			baseDn = root == null ? null : root.getAttributeValue("defaultNamingContext");
			if (baseDn == null && root != null && root.getNamingContextDNs() != null
					&& root.getNamingContextDNs().length > 0) {
				baseDn = root.getNamingContextDNs()[0];
			}
			if (baseDn == null) {
				throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "The server " + serverName + " names no naming context");
			}
		} catch (LDAPException e) {
			// The connection is closed and, in strict mode, the entered password dropped, so the
			// next connect shows the login dialog again.
			ldap.close();
			if (settings.isStrict()) {
				name = null;
			}
			throw e;
		}
		connection = ldap;
		logger.info("Connected to {}:{} with the base {}", serverName, settings.getLimit(), baseDn);
	}

	private BindRequest createBindRequest(ScanSettings settings, String password) throws LDAPException {
		String user = settings.getFolder();
		// GSSAPI is checked before the user test, so it binds even with no user name; the
		// authentication ID is settings.getAlias(), the realm getComment() and the KDC the server
		// host.
		if (AuthMethod.GSSAPI.equals(settings.getScope())) {
			GSSAPIBindRequestProperties properties = new GSSAPIBindRequestProperties(settings.getAlias(), password);
			properties.setRealm(settings.getComment());
			properties.setKDCAddress(settings.getDescription());
			return new GSSAPIBindRequest(properties);
		}
		// For every other method an empty or missing user means an anonymous connection.
		if (user == null || user.isEmpty()) {
			return null;
		}
		if (AuthMethod.DIGESTMD5.equals(settings.getScope())) {
			return new DIGESTMD5BindRequest(user, null, password, settings.getComment());
		}
		if (AuthMethod.CRAMMD5.equals(settings.getScope())) {
			return new CRAMMD5BindRequest(user, password);
		}
		return new SimpleBindRequest(user, password);
	}

	@Override
	public void disconnect() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/**
	 * Lists the top containers of the directory: the naming context's domain
	 * and the containers right below it.
	 */
	@Override
	public List<LdapContainer> listContainers() throws LDAPException {
		// The base entry comes first, then its direct child containers; a base the server does not
		// return is left out.
		checkConnected();
		List<LdapContainer> containers = new ArrayList<>();
		SearchResultEntry domain = connection.getEntry(baseDn, "objectClass", "name", "ou", "cn", "dc");
		if (domain != null) {
			containers.add(toContainer(domain));
		}
		containers.addAll(searchContainers(baseDn));
		return containers;
	}

	/**
	 * Lists the containers right below the container of the given DN.
	 */
	@Override
	public List<LdapContainer> searchContainers(String dn) throws LDAPException {
		checkConnected();
		List<LdapContainer> containers = new ArrayList<>();
		// ONE scope keeps the list to the direct children, so the tree is browsed one level per
		// call.
		SearchResult result = connection.search(dn, SearchScope.ONE, containerFilter, "objectClass", "name", "ou",
				"cn", "dc");
		for (SearchResultEntry entry : result.getSearchEntries()) {
			containers.add(toContainer(entry));
		}
		return containers;
	}

	/**
	 * Finds the containers and groups anywhere in the directory whose name
	 * contains the given text.
	 */
	@Override
	public List<LdapContainer> searchContainersUnder(String text) throws LDAPException {
		checkConnected();
		String[] any = { text };
		// Matches containers or groups whose ou or cn contains the text anywhere in the whole
		// subtree: text sales gives the substring filter *sales* on both attributes.
		Filter filter = Filter.createANDFilter(Filter.createORFilter(containerFilter, groupFilter),
				Filter.createORFilter(Filter.createSubstringFilter("ou", null, any, null),
						Filter.createSubstringFilter("cn", null, any, null)));
		List<LdapContainer> containers = new ArrayList<>();
		for (SearchResultEntry entry : connection.search(baseDn, SearchScope.SUB, filter, "objectClass", "name",
				"ou", "cn", "dc").getSearchEntries()) {
			containers.add(toContainer(entry));
		}
		return containers;
	}

	/**
	 * Tests a scan rule: its container must exist on the connected server.
	 */
	@Override
	public void addEntry(ScanRule rule) throws LDAPException, GeneralSecurityException {
		checkConnected();
		// Only the entry's existence is checked, not the rule's scope or target.
		if (connection.getEntry(rule.getKey(), "objectClass") == null) {
			throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "The container " + rule.getKey()
					+ " is not found on " + serverName);
		}
	}

	/**
	 * Reads the users and groups of the scan rules into the database: a member
	 * for each account and a membership for each member of a group. Members of
	 * a group outside the rule's scope are read too, so that nested groups are
	 * complete.
	 */
	@Override
	public void applyChanges(List<ScanRule> rules, ScanResultsView view) {
		// Each rule gets its own maps and error handling, so a failing rule is logged and marked
		// failed while the next rules are still read.
		for (ScanRule rule : rules) {
			// The loop stops as soon as view.isRunning() reports true, here and before each entry
			// and member below.
			if (view.isRunning()) {
				return;
			}
			view.setStatus("Reading " + rule.getKey());
			try {
				checkConnected();
				Map<String, Member> members = new LinkedHashMap<>();
				Map<String, SearchResultEntry> groups = new LinkedHashMap<>();
				DN base = new DN(rule.getKey());
				for (SearchResultEntry entry : connection.search(rule.getKey(), SearchScope.SUB,
						targetFilter(rule.getTarget()), accountAttributes).getSearchEntries()) {
					// The search always covers the full subtree; inScope then drops the entries
					// the rule's source does not cover.
					if (!inScope(rule.getSource(), base, entry.getParsedDN())) {
						continue;
					}
					if (view.isRunning()) {
						return;
					}
					storeAccount(entry, members, view);
					if (isGroup(entry)) {
						// Keyed by normalized DN, the same key as the members map, so differently
						// written DNs of one group meet.
						groups.put(entry.getParsedDN().toNormalizedString(), entry);
					}
				}
				// A copy is iterated because storeMemberships adds the nested groups it finds to
				// groups while this loop runs.
				for (SearchResultEntry group : new ArrayList<>(groups.values())) {
					storeMemberships(group, members, groups, view);
				}
				view.updateRule(rule, true);
				logger.info("Read {} members from {}", members.size(), rule.getKey());
			} catch (LDAPException | DBException e) {
				log(view, ScanLogItem.Severity.ERROR, "Cannot read " + rule.getKey() + " from " + serverName + ": "
						+ e.getMessage(), e);
				view.updateRule(rule, false);
			}
		}
	}

	private void storeMemberships(SearchResultEntry group, Map<String, Member> members,
			Map<String, SearchResultEntry> groups, ScanResultsView view) throws LDAPException, DBException {
		// The group's own stored member, put there by storeAccount; a membership is saved only
		// when it and the member both have an id.
		Member groupMember = members.get(group.getParsedDN().toNormalizedString());
		List<String> memberDns = new ArrayList<>();
		for (String attribute : new String[] { "member", "uniqueMember" }) {
			String[] values = group.getAttributeValues(attribute);
			if (values != null) {
				for (String value : values) {
					memberDns.add(value);
				}
			}
		}
		// posixGroup members are named by uid, not DN, so each is looked up below the base; a uid
		// matching several entries adds all of them and one matching none adds nothing.
		String[] uids = group.getAttributeValues("memberUid");
		if (uids != null) {
			for (String uid : uids) {
				for (SearchResultEntry user : connection.search(baseDn, SearchScope.SUB,
						Filter.createEqualityFilter("uid", uid), accountAttributes).getSearchEntries()) {
					memberDns.add(user.getDN());
				}
			}
		}
		for (String memberDn : memberDns) {
			if (view.isRunning()) {
				return;
			}
			// Normalizing lets a member value written with other case or spacing find the entry
			// stored in the first pass.
			String key = new DN(memberDn).toNormalizedString();
			Member member = members.get(key);
			if (member == null) {
				// A member outside the rule's scope is fetched and stored here, so nested groups
				// are complete even when they lie elsewhere in the directory.
				SearchResultEntry entry = connection.getEntry(memberDn, accountAttributes);
				if (entry == null) {
					log(view, ScanLogItem.Severity.WARNING, "The member " + memberDn + " of "
							+ group.getDN() + " is not found", null);
					continue;
				}
				member = storeAccount(entry, members, view);
				// A nested group is read recursively only the first time its DN is seen; the
				// groups map keeps a cycle of groups from recursing forever.
				if (isGroup(entry) && !groups.containsKey(key)) {
					groups.put(key, entry);
					storeMemberships(entry, members, groups, view);
				}
			}
			if (groupMember != null && groupMember.getId() != null && member != null && member.getId() != null) {
				new Membership(groupMember.getId(), member.getId()).save();
			}
		}
	}

	private Member storeAccount(SearchResultEntry entry, Map<String, Member> members, ScanResultsView view)
			throws DBException, LDAPException {
		// The account name prefers sAMAccountName, then uid, then cn, and finally the leftmost RDN
		// value.
		String accountName = firstValue(entry, "sAMAccountName", "uid", "cn");
		boolean group = isGroup(entry);
		Member member = new Member();
		member.setAccount(accountName, sidOf(entry), domainOf(entry.getParsedDN()), serverName);
		// An account already stored under the same name and domain is reused, so accounts reached
		// from several groups or scanned again are not stored twice; only a new account gets its
		// display name and group kind.
		Member stored = Member.findByName(member.getName(false), member.getDomainId());
		if (stored == null) {
			member.setDisplayName(firstValue(entry, "displayName", "cn", "uid"));
			member.setGroup(group);
			if (group) {
				member.setGroupType(groupTypeOf(entry));
			}
			member.save();
			if (member.getId() != null) {
				MemberCache.cacheMemberByKey(member);
			}
			// A new account calls view.setDone(1), a known one view.setTotal(1).
			view.setDone(1);
			stored = member;
		} else {
			view.setTotal(1);
		}
		// The map always points at the stored instance, whose id the memberships need.
		members.put(entry.getParsedDN().toNormalizedString(), stored);
		return stored;
	}

	private static Filter targetFilter(ScanTarget target) {
		if (ScanTarget.USERS.equals(target)) {
			return userFilter;
		}
		if (ScanTarget.GROUPS.equals(target)) {
			return groupFilter;
		}
		// Any other target reads users and groups together.
		return Filter.createORFilter(userFilter, groupFilter);
	}

	/**
	 * Whether an entry found below the base lies in the scope of a rule,
	 * from its depth below the base (0 is the base itself).
	 */
	static boolean inScope(ScanSource source, DN base, DN entry) {
		// Depth counts the RDNs below the base: for base ou=A,dc=corp,dc=test and entry
		// cn=u,ou=B,ou=A,dc=corp,dc=test it is 2, so ONLY_CONTAINER (0 or 1) drops it, while
		// ONLY_SUBS (2 and more) and ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF (exactly 2) keep it.
		int depth = entry.getRDNs().length - base.getRDNs().length;
		if (ScanSource.ONLY_CONTAINER.equals(source)) {
			return depth <= 1;
		}
		if (ScanSource.ONLY_SUBS.equals(source)) {
			return depth >= 2;
		}
		if (ScanSource.ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF.equals(source)) {
			return depth == 2;
		}
		// Any other source keeps every entry.
		return true;
	}

	private static boolean isGroup(SearchResultEntry entry) throws LDAPException {
		return groupFilter.matchesEntry(entry);
	}

	private static Member.GroupType groupTypeOf(SearchResultEntry entry) {
		// A missing groupType, as on groups of other LDAP schemas, counts as global.
		Integer type = entry.getAttributeValueAsInteger("groupType");
		if (type == null) {
			return Member.GroupType.GLOBAL;
		}
		// The bits are tested in this order, so 5, with both 0x1 and 0x4 set, gives
		// DOMAIN_BUILTIN, and 0x80000004 gives DOMAIN_LOCAL.
		if ((type & builtinGroupBit) != 0) {
			return Member.GroupType.DOMAIN_BUILTIN;
		}
		if ((type & domainLocalGroupBit) != 0) {
			return Member.GroupType.DOMAIN_LOCAL;
		}
		if ((type & universalGroupBit) != 0) {
			return Member.GroupType.UNIVERSAL;
		}
		return Member.GroupType.GLOBAL;
	}

	/**
	 * The domain of an entry: the first domain component of its DN in upper
	 * case, else the server's name.
	 */
	private String domainOf(DN dn) {
		for (RDN rdn : dn.getRDNs()) {
			// RDNs run from the leaf up, so the first dc is the leftmost:
			// cn=u,ou=A,dc=corp,dc=test gives CORP.
			if (rdn.getAttributeNames()[0].equalsIgnoreCase("dc")) {
				return rdn.getAttributeValues()[0].toUpperCase(Locale.ROOT);
			}
		}
		return serverName.toUpperCase(Locale.ROOT);
	}

	/**
	 * The SID of an AD account in its string form, or null.
	 */
	static String sidOf(SearchResultEntry entry) {
		Attribute attribute = entry.getAttribute("objectSid");
		if (attribute == null || attribute.getValueByteArray() == null) {
			return null;
		}
		byte[] sid = attribute.getValueByteArray();
		// Eight bytes are the fixed header: revision, sub-authority count and a six-byte
		// identifier authority.
		if (sid.length < 8) {
			return null;
		}
		long authority = 0;
		// The authority is big-endian over bytes 2 to 7, while each sub-authority after it is a
		// little-endian 32-bit value.
		for (int i = 2; i < 8; i++) {
			authority = (authority << 8) | (sid[i] & 0xFF);
		}
		StringBuilder text = new StringBuilder("S-").append(sid[0] & 0xFF).append('-').append(authority);
		// The count in byte 1 is capped by the bytes present, so a short value yields fewer parts
		// instead of an index error; bytes 01 02 00 00 00 00 00 05 15 00 00 00 01 02 00 00 give
		// S-1-5-21-513.
		for (int i = 0; i < (sid[1] & 0xFF) && 8 + 4 * i + 3 < sid.length; i++) {
			int offset = 8 + 4 * i;
			long part = (sid[offset] & 0xFFL) | (sid[offset + 1] & 0xFFL) << 8 | (sid[offset + 2] & 0xFFL) << 16
					| (sid[offset + 3] & 0xFFL) << 24;
			text.append('-').append(part);
		}
		return text.toString();
	}

	private static String firstValue(SearchResultEntry entry, String... attributes) throws LDAPException {
		for (String attribute : attributes) {
			String value = entry.getAttributeValue(attribute);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		// With none of the attributes set, the first value of the leftmost RDN is used:
		// cn=Bob,ou=A,dc=corp gives Bob.
		return entry.getParsedDN().getRDN().getAttributeValues()[0];
	}

	private LdapContainer toContainer(SearchResultEntry entry) throws LDAPException {
		LdapContainer container = new LdapContainer();
		container.setName(firstValue(entry, "name", "ou", "cn", "dc"));
		container.setDistinguishedName(entry.getDN());
		// Only domain and builtinDomain entries are marked DOMAIN; every other container class
		// becomes CONTAINER.
		boolean domain = entry.hasObjectClass("domain") || entry.hasObjectClass("builtinDomain");
		container.setType(domain ? LdapContainer.Type.DOMAIN : LdapContainer.Type.CONTAINER);
		return container;
	}

	private void checkConnected() throws LDAPException {
		// The isConnected test also catches a connection the server has dropped since connect.
		if (connection == null || !connection.isConnected()) {
			throw new LDAPException(ResultCode.CONNECT_ERROR, "Not connected to a directory server");
		}
	}

	private void log(ScanResultsView view, ScanLogItem.Severity severity, String message, Exception e) {
		if (e != null) {
			logger.error(message, e);
		} else {
			logger.warn(message);
		}
		// The GUI item carries a stack trace only when an exception is given; otherwise its trace
		// is empty.
		view.addLogItem(new ScanLogItem(severity, message, e != null ? GUILogHandler.stackTraceOf(e) : ""));
	}
}
