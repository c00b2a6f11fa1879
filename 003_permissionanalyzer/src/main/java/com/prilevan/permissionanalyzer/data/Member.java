package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A user or group account found by a scan (local or from the directory). The
 * group memberships are kept in {@link Membership}: the first member id of a
 * membership is the group, the second its member.
 */
public class Member extends DBObject {

	private static final Logger logger = LoggerFactory.getLogger(Member.class);

	/** The scope of a group */
	public enum GroupType {
		COMPUTER_LOCAL, DOMAIN_LOCAL, GLOBAL, UNIVERSAL, DOMAIN_BUILTIN
	}

	private static final String DOMAIN_SEPARATOR = "\\";

	private static Member defaultMember;
	private static boolean initialized;
	private String name;
	private String displayName;
	private String sid;
	private Integer domainId;
	private Integer rdnId;
	private boolean group;
	private GroupType groupType;
	private boolean local;
	private boolean wellKnown;
	private boolean disabled;
	private String description;

	private Filter.FilterType filterType;
	private Member parent;
	private List<Member> members;
	private List<AclItem> aclItems;
	private EffectivePermissions effectivePermissions;

	public Member() {
	}

	/**
	 * @param name the account name
	 * @param domainId the domain
	 */
	public Member(String name, Integer domainId) {
		this.name = name;
		this.domainId = domainId;
	}

	/**
	 * @param accountName the account as DOMAIN\name or name; the domain is looked
	 *            up (and stored when new)
	 */
	public Member(String accountName) {
		setAccountName(accountName);
	}

	// ------------------------------------------------------------------
	// finders
	// ------------------------------------------------------------------

	public static Member findById(Integer id) throws DBException {
		return loadById(Member.class, id);
	}

	/** The first member matching a predicate */
	public static Member findOne(String predicate, Object... params) throws DBException {
		return loadOne(Member.class, predicate, params);
	}

	public static Member queryOne(String predicate, Object... params) throws DBException {
		return findOne(predicate, params);
	}

	public static List<Member> findWhere(String predicate, Object[] params) throws DBException {
		return loadWhere(Member.class, predicate, params, null, 0);
	}

	/** The member of the given name (without domain) in the given domain */
	public static Member findByName(String name, Integer domainId) throws DBException {
		return domainId == null ? findOne("LOWER(NAME) = ? AND DOMAIN_ID IS NULL", name.toLowerCase())
				: findOne("LOWER(NAME) = ? AND DOMAIN_ID = ?", name.toLowerCase(), domainId);
	}

	/** The members of a prepared query of the member columns */
	public static List<Member> fetchList(PreparedStatement ps) throws DBException {
		return loadByStatement(Member.class, ps);
	}

	public static List<Member> listFromStatement(PreparedStatement ps) throws DBException {
		return fetchList(ps);
	}

	public static List<Member> findByStatement(PreparedStatement ps) throws DBException {
		return fetchList(ps);
	}

	/** The SELECT of all member columns, for callers that prepare their own statement */
	public static String getSelectQuery() throws DBException {
		return getSelectSql(Member.class);
	}

	public static String getSelectAllQuery() throws DBException {
		return getSelectQuery();
	}

	/**
	 * The members of a group.
	 *
	 * @param group the group
	 * @param domainId only members of this domain (null: all)
	 * @param nested also the members of member groups
	 * @param offset rows to skip
	 * @param exclude ids of members to leave out (may be null)
	 * @param limit most members to return (0: all)
	 */
	public static List<Member> findChildren(Member group, Integer domainId, boolean nested, int offset,
			List<?> exclude, int limit) throws DBException {
		List<Member> result = new ArrayList<>();
		for (Member m : membersOf(group, nested)) {
			if ((domainId == null || domainId.equals(m.getDomainId()))
					&& (exclude == null || !exclude.contains(m.getId()))) {
				result.add(m);
			}
		}
		return page(result, offset, limit);
	}

	/**
	 * The members of a group, chosen by kind.
	 *
	 * @param group the group
	 * @param domainId only members of this domain (null: all)
	 * @param users whether users are wanted
	 * @param groups whether groups are wanted
	 * @param nested also the members of member groups
	 * @param offset rows to skip
	 * @param namePart only names containing this text (empty: all)
	 * @param limit most members to return (0: all)
	 */
	public static List<Member> findGroupMembers(Member group, Integer domainId, boolean users, boolean groups,
			boolean nested, int offset, String namePart, int limit) throws DBException {
		List<Member> result = new ArrayList<>();
		String part = namePart == null ? "" : namePart.toLowerCase();
		for (Member m : membersOf(group, nested)) {
			if ((m.isGroup() ? groups : users) && (domainId == null || domainId.equals(m.getDomainId()))
					&& (part.isEmpty() || String.valueOf(m.getName()).toLowerCase().contains(part))) {
				result.add(m);
			}
		}
		return page(result, offset, limit);
	}

	private static List<Member> membersOf(Member group, boolean nested) throws DBException {
		Set<Integer> seen = new LinkedHashSet<>();
		List<Member> result = new ArrayList<>();
		if (group == null || group.getId() == null) {
			return result;
		}
		List<Integer> todo = new ArrayList<>();
		todo.add(group.getId());
		seen.add(group.getId());
		while (!todo.isEmpty()) {
			Integer groupId = todo.remove(0);
			for (Member m : loadWhere(Member.class, "ID IN (SELECT CHILD_ID FROM MEMBERSHIP WHERE PARENT_ID = ?)",
					new Object[] { groupId }, "ORDER BY NAME", 0)) {
				if (seen.add(m.getId())) {
					result.add(m);
					if (nested && m.isGroup()) {
						todo.add(m.getId());
					}
				}
			}
		}
		return result;
	}

	private static List<Member> page(List<Member> list, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), list.size());
		int to = limit > 0 ? Math.min(list.size(), from + limit) : list.size();
		return new ArrayList<>(list.subList(from, to));
	}

	/** The groups this member belongs to directly */
	public List<Member> getGroups() throws DBException {
		if (id == null) {
			return new ArrayList<>();
		}
		return loadWhere(Member.class, "ID IN (SELECT PARENT_ID FROM MEMBERSHIP WHERE CHILD_ID = ?)",
				new Object[] { id }, "ORDER BY NAME", 0);
	}

	// ------------------------------------------------------------------
	// the member of the user running the program
	// ------------------------------------------------------------------

	/**
	 * Looks up the member of the user running the program (by the name of the
	 * operating system account) once the store is open.
	 */
	public static synchronized void initialize() {
		try {
			defaultMember = loadOne(Member.class, "LOWER(NAME) = ?", System.getProperty("user.name", "").toLowerCase());
			initialized = true;
		} catch (DBException e) {
			logger.error("cannot look up the member of the user", e);
			initialized = false;
		}
	}

	/** Whether the members are ready (initialized on an open store) */
	public static synchronized boolean isInitialized() {
		if (!initialized) {
			initialize();
		}
		return initialized;
	}

	public static boolean isLoggedIn() {
		return isInitialized();
	}

	public static boolean isLoaded() {
		return isInitialized();
	}

	public static boolean isSupported() {
		return isInitialized();
	}

	/** Forgets the member of the user (looked up again when asked for) */
	public static synchronized void resetDefaultMember() {
		defaultMember = null;
		initialized = false;
	}

	/** The kind name of a member: "Group" or "User" */
	public static String memberTypeFor(Boolean isGroup) {
		return isGroup != null && isGroup ? "Group" : "User";
	}

	// ------------------------------------------------------------------
	// persistence
	// ------------------------------------------------------------------

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		name = rs.getString("NAME");
		displayName = rs.getString("DISPLAY_NAME");
		sid = rs.getString("SID");
		domainId = readInteger(rs, "DOMAIN_ID");
		rdnId = readInteger(rs, "RDN_ID");
		group = rs.getBoolean("IS_GROUP");
		groupType = readEnum(rs, "GROUP_TYPE", GroupType.class);
		local = rs.getBoolean("IS_LOCAL");
		wellKnown = rs.getBoolean("WELL_KNOWN");
		disabled = rs.getBoolean("DISABLED");
		description = rs.getString("DESCRIPTION");
	}

	@Override
	protected void bindValues(PreparedStatement ps) throws SQLException {
		ps.setString(1, name);
		ps.setString(2, displayName);
		ps.setString(3, sid);
		writeInteger(ps, 4, domainId);
		writeInteger(ps, 5, rdnId);
		ps.setBoolean(6, group);
		bindEnum(ps, 7, groupType);
		ps.setBoolean(8, local);
		ps.setBoolean(9, wellKnown);
		ps.setBoolean(10, disabled);
		ps.setString(11, description);
	}

	// ------------------------------------------------------------------
	// names
	// ------------------------------------------------------------------

	/**
	 * Sets the name from DOMAIN\name or name; the domain is looked up by its name
	 * and stored when it is new.
	 */
	public void setAccountName(String accountName) {
		if (accountName == null) {
			name = null;
			return;
		}
		int i = accountName.indexOf(DOMAIN_SEPARATOR);
		if (i < 0) {
			name = accountName;
			return;
		}
		name = accountName.substring(i + 1);
		String domain = accountName.substring(0, i);
		if (!domain.isEmpty()) {
			try {
				domainId = domainIdOf(domain);
			} catch (DBException e) {
				throw new IllegalStateException("cannot look up the domain " + domain, e);
			}
		}
	}

	/** The id of a domain by its name; a new domain is stored */
	static Integer domainIdOf(String domainName) throws DBException {
		Domain d = loadOne(Domain.class, "UPPER(NAME) = ?", domainName.toUpperCase());
		if (d == null) {
			d = new Domain();
			d.setName(domainName.toUpperCase());
			d.save();
		}
		return d.getId();
	}

	/**
	 * Sets the account found on a file.
	 *
	 * @param accountName the name (may hold DOMAIN\)
	 * @param sid the security identifier
	 * @param domainName the domain (null: the one of the name, else the host of a UNC path)
	 * @param path the path the account was found on
	 */
	public void setAccount(String accountName, String sid, String domainName, String path) {
		setAccountName(accountName);
		this.sid = sid;
		String domain = domainName;
		if ((domain == null || domain.isEmpty()) && domainId == null && path != null && path.startsWith("\\\\")) {
			String rest = path.substring(2);
			int end = rest.indexOf('\\');
			domain = end < 0 ? rest : rest.substring(0, end);
			local = true;
		}
		if (domain != null && !domain.isEmpty()) {
			try {
				domainId = domainIdOf(domain);
			} catch (DBException e) {
				throw new IllegalStateException("cannot look up the domain " + domain, e);
			}
		}
	}

	public void setPrincipal(String accountName, String sid, String domainName, String path) {
		setAccount(accountName, sid, domainName, path);
	}

	/** The name of the domain of this member, or null */
	public String getDomainName() {
		if (domainId == null) {
			return null;
		}
		try {
			Domain d = loadById(Domain.class, domainId);
			return d == null ? null : d.getName();
		} catch (DBException e) {
			logger.error("cannot load the domain {}", domainId, e);
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param withDomain prefix the name of the domain (DOMAIN\name)
	 */
	public String getName(boolean withDomain) {
		String domain = withDomain ? getDomainName() : null;
		return domain == null || domain.isEmpty() ? name : domain + DOMAIN_SEPARATOR + name;
	}

	/**
	 * @param withDomain prefix the name of the domain
	 * @param withSid append the security identifier in brackets
	 */
	public String getName(boolean withDomain, boolean withSid) {
		String n = getName(withDomain);
		return withSid && sid != null ? n + " [" + sid + "]" : n;
	}

	/** DOMAIN\name */
	public String getQualifiedName() {
		return getName(true);
	}

	public String getAccountName() {
		return name;
	}

	public String getAccountName(boolean withDomain) {
		return getName(withDomain);
	}

	public String getAccountName(boolean withDomain, boolean withSid) {
		return getName(withDomain, withSid);
	}

	/**
	 * The display name when there is one, else the account name, followed by the
	 * account name in brackets when both differ.
	 *
	 * @param withDomain prefix the account with its domain
	 */
	public String getDisplayName(boolean withDomain) {
		String account = getName(withDomain);
		if (displayName == null || displayName.isEmpty() || displayName.equals(name)) {
			return account;
		}
		return displayName + " (" + account + ")";
	}

	public String getDisplayName(boolean withDomain, boolean withSid) {
		String n = getDisplayName(withDomain);
		return withSid && sid != null ? n + " [" + sid + "]" : n;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLabel(boolean withDomain, boolean withSid) {
		return getDisplayName(withDomain, withSid);
	}

	public String formatName(boolean withDomain) {
		return getDisplayName(withDomain);
	}

	public String formatName(boolean withDomain, boolean withSid) {
		return getDisplayName(withDomain, withSid);
	}

	public String format(boolean withDomain) {
		return getDisplayName(withDomain);
	}

	public String describe(boolean withDomain) {
		return getDisplayName(withDomain);
	}

	public String describe(boolean withDomain, boolean withSid) {
		return getDisplayName(withDomain, withSid);
	}

	public String toDisplayString(boolean withDomain) {
		return getDisplayName(withDomain);
	}

	public String toDisplayString(boolean withDomain, boolean withSid) {
		return getDisplayName(withDomain, withSid);
	}

	/** The name, the kind and the description of this member on separate lines */
	public String getDetails(boolean withDomain, boolean withSid) {
		StringBuilder sb = new StringBuilder(getDisplayName(withDomain, withSid));
		sb.append('\n').append(memberTypeFor(group));
		if (groupType != null) {
			sb.append(" (").append(groupType.name()).append(')');
		}
		if (description != null && !description.isEmpty()) {
			sb.append('\n').append(description);
		}
		return sb.toString();
	}

	public String getDetails() {
		return getDetails(true, true);
	}

	/** The key of the member caches: lower-case name and domain id */
	public String getKey() {
		return (name == null ? "" : name.toLowerCase()) + DOMAIN_SEPARATOR + domainId;
	}

	/** The security identifier, else the qualified name */
	public String getIdentifier() {
		return sid != null ? sid : getQualifiedName();
	}

	@Override
	public String toString() {
		return getName(true);
	}

	// ------------------------------------------------------------------
	// relations
	// ------------------------------------------------------------------

	/** The group this member was reached from (in a tree of members) */
	public Member getParent() {
		return parent;
	}

	public void setParent(Member parent) {
		this.parent = parent;
	}

	public Integer getParentId() {
		return parent == null ? null : parent.getId();
	}

	/** The topmost group of the tree this member was reached from */
	public Member getRoot() {
		Member m = this;
		while (m.parent != null) {
			m = m.parent;
		}
		return m;
	}

	/** The direct members of this group (loaded once) */
	public List<Member> getMembers() throws DBException {
		if (members == null) {
			members = group ? findChildren(this, null, false, 0, null, 0) : new ArrayList<>();
			for (Member m : members) {
				m.setParent(this);
			}
		}
		return members;
	}

	public List<Member> getChildMembers() throws DBException {
		return getMembers();
	}

	public void setChildMembers(List<Member> members) {
		this.members = members;
	}

	public boolean hasChildren() throws DBException {
		return group && !getMembers().isEmpty();
	}

	/** The access entries of this member (loaded once) */
	public List<AclItem> getAclItems() throws DBException {
		if (aclItems == null) {
			aclItems = id == null ? new ArrayList<>() : loadWhere(AclItem.class, "MEMBER_ID = ?", new Object[] { id }, null, 0);
		}
		return aclItems;
	}

	public void setAclItems(List<AclItem> aclItems) {
		this.aclItems = aclItems;
	}

	/** The effective permissions of this member (the name the views give them) */
	public EffectivePermissions getPermissions() {
		return effectivePermissions;
	}

	public EffectivePermissions getEffectivePermissions() {
		return effectivePermissions;
	}

	public void setEffectivePermissions(EffectivePermissions effectivePermissions) {
		this.effectivePermissions = effectivePermissions;
	}

	// ------------------------------------------------------------------
	// properties
	// ------------------------------------------------------------------

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Integer getDomainId() {
		return domainId;
	}

	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}

	/** The domain id (the member caches key members by name and domain) */
	public Integer getGroupId() {
		return domainId;
	}

	/** The container id (the member caches key accounts by name and container) */
	public Integer getGroupIndex() {
		return rdnId;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public void setGroup(Boolean group) {
		this.group = group != null && group;
	}

	/** Sets the kind from its name ("Group" or "User", see {@link #memberTypeFor(Boolean)}) */
	public void setMemberType(String type) {
		this.group = memberTypeFor(Boolean.TRUE).equalsIgnoreCase(type);
	}

	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/** Whether the member is stored */
	public boolean isAdded() {
		return id != null;
	}

	public void setFilterType(Filter.FilterType filterType) {
		this.filterType = filterType;
	}

	public String getDescription() {
		return description;
	}

	public String getComment() {
		return description;
	}

	public void setComment(String comment) {
		this.description = comment;
	}
}
