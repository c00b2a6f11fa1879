package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.List;

import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class NamedNode {

/** The name. */
private String name;
	
	/** The type. */
	private ImageKey type;

	/** The children. */
	private List<NamedNode> children;

	public NamedNode(String name, ImageKey type) {
		this(name, type, false);
	}

	public NamedNode(String name, ImageKey type, boolean isParent) {
		this.name = name;
		this.type = type;
		if (isParent)
			this.children = new ArrayList<>();
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public ImageKey getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type the new type
	 */
	public void setType(final ImageKey type) {
		this.type = type;
	}

	/**
	 * Gets the children.
	 * 
	 * @return the children
	 */
	public List<NamedNode> getChildren() {
		return children;
	}

	/**
	 * Sets the children.
	 * 
	 * @param children the new children
	 */
	public void setChildren(final List<NamedNode> children) {
		this.children = children;
	}

}
