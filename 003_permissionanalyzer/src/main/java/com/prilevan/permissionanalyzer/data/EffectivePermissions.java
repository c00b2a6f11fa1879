/*
 * Holds the outcome of a permission check for one file: ACL entries in a map keyed by an integer,
 * an owner flag that may be null, and five boolean rights. Values are only set and read through
 * the accessors. toString joins each field behind a label taken from a static table that is built
 * when the class loads.
 */
package com.prilevan.permissionanalyzer.data;

import java.util.Map;

public class EffectivePermissions {
	private Map<Integer, AclItem> aclItems;
	/**
	 * Boxed, so it stays null until setOwner is called; the boolean rights below default to false
	 * instead.
	 */
	private Boolean owner;
	private boolean canRead;
	private boolean canWrite;
	private boolean canExecute;
	private boolean canDelete;
	private boolean canModify;

	public Map<Integer, AclItem> getAclItems() {
		return aclItems;
	}

	public void setAclItems(Map<Integer, AclItem> aclItems) {
		this.aclItems = aclItems;
	}

	public Boolean getOwner() {
		return owner;
	}

	public void setOwner(Boolean owner) {
		this.owner = owner;
	}

	public boolean getCanRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public boolean getCanWrite() {
		return canWrite;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}

	public boolean getCanExecute() {
		return canExecute;
	}

	public void setCanExecute(boolean canExecute) {
		this.canExecute = canExecute;
	}
	
	public boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean getCanModify() {
		return canModify;
	}

	public void setCanModify(boolean canModify) {
		this.canModify = canModify;
	}

	@Override
	public String toString() {
		// Each field is tied to a fixed label index that does not follow the array order, so
		// reordering the labels table changes which text precedes which value.
		StringBuilder buf = new StringBuilder();
		buf
		.append(labels[6]).append(aclItems)
		.append(labels[5]).append(owner)
		.append(labels[1]).append(canRead)
		.append(labels[0]).append(canWrite)
		.append(labels[2]).append(canExecute)
		.append(labels[4]).append(canDelete)
		.append(labels[3]).append(canModify);
		return buf.append("").toString();
	}

	/**
	 * Built at class load by passing each literal through xorChars and then decodeString; its
	 * seven entries match the seven fields that toString prints.
	 */
	private static final String[] labels = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
	};
	/**
	 * Only a one-character string is changed, by XOR with 0x0E; a string of any other length comes
	 * back as its unchanged char array.
	 */
	private static final char[] xorChars(final String s) {
		char[] value = s.toCharArray();
		if (value.length==1){
			value[0] ^= 0x0E;
		}
		return value;
	}
	/**
	 * XORs each char in place with a key chosen by its index mod 5, so the caller's array is
	 * modified and decValue is that same array; the resulting String is interned.
	 */
	private static final String decodeString(final char[] value) {
		char[] decValue = value;
		for (int i = 0, length=value.length; i < length; i++) {
			switch (i % 5) {
				case 0: value[i] ^= 0x61; break;
				case 1: value[i] ^= 0x1F; break;
				case 2: value[i] ^= 0x2B; break;
				case 3: value[i] ^= 0x7A; break;
				default: value[i] ^= 0x0E; break;
			}
		}
		return new String(decValue).intern();
	}}
