package com.prilevan.permissionanalyzer.data;

import java.util.List;

/**
 * A container of the directory (a domain or an organizational unit) shown in
 * the container trees; its children are read from the directory when opened.
 */
public class LdapContainer {

	/** What a container is */
	public enum Type {
		DOMAIN, CONTAINER
	}

	private String name;
	private String dn;
	private Type type;
	private LdapContainer parent;
	private List<LdapContainer> children;

	public LdapContainer() {
	}

	public LdapContainer(String name, String dn) {
		this.name = name;
		this.dn = dn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The distinguished name */
	public String getDn() {
		return dn;
	}

	public void setDistinguishedName(String dn) {
		this.dn = dn;
	}

	public void setPath(String dn) {
		this.dn = dn;
	}

	/** The text shown when hovering the container */
	public String getHint() {
		return dn;
	}

	/** The type set, else DOMAIN when the distinguished name starts with DC= */
	public Type getType() {
		if (type != null) {
			return type;
		}
		return dn != null && dn.trim().toUpperCase().startsWith("DC=") ? Type.DOMAIN : Type.CONTAINER;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public LdapContainer getParent() {
		return parent;
	}

	public void setParent(LdapContainer parent) {
		this.parent = parent;
	}

	/** The sub-containers, null until they were read */
	public List<LdapContainer> getChildren() {
		return children;
	}

	/** Sets the sub-containers and makes this container their parent */
	public void setChildren(List<LdapContainer> children) {
		this.children = children;
		if (children != null) {
			for (LdapContainer c : children) {
				c.setParent(this);
			}
		}
	}

	/** The number of read children (0 before they are read) */
	public int getCount() {
		return children == null ? 0 : children.size();
	}

	@Override
	public String toString() {
		return name != null ? name : dn;
	}
}
