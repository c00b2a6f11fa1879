package com.prilevan.permissionanalyzer.data;

import java.util.Map;

public class EffectivePermissions {
	
	private Map<Integer, AclItem> items;
	private Boolean flag; 	
	
	private boolean allowRead;
	private boolean allowWrite;
	private boolean allowDelete;
	private boolean allowExecute;
	private boolean allowAdmin;
	
	private static final String[] labels =
	{decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars(""))};
	
	
	
	// getters under this line
	public Map<Integer, AclItem> getItems() {
		return items;
	}

	public Boolean getFlag() {
		return flag;
	}	
	
	public boolean getAllowRead() {
		return allowRead;
	}

	public boolean getAllowWrite() {
		return allowWrite;
	}

	public boolean getAllowDelete() {
		return allowDelete;
	}
	
	public boolean getAllowExecute() {
		return allowExecute;
	}

	public boolean getAllowAdmin() {
		return allowAdmin;
	}	

	
	// setters under this line
	public void setItems(Map<Integer, AclItem> items) {
		this.items = items;
	}	
	
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}	
	
	public void setAllowRead(boolean allowRead) {
		this.allowRead = allowRead;
	}

	public void setAllowWrite(boolean allowWrite) {
		this.allowWrite = allowWrite;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public void setAllowExecute(boolean allowExecute) {
		this.allowExecute = allowExecute;
	}

	public void setAllowAdmin(boolean allowAdmin) {
		this.allowAdmin = allowAdmin;
	}	
	
	
	@Override
	public String toString() {	
		StringBuilder b = new StringBuilder();
		b.append(labels[2])
			.append(items)
			.append(labels[6])
				.append(flag)
			.append(labels[3])
				.append(allowRead)
			.append(labels[4])
				.append(allowWrite)
			.append(labels[5])
				.append(allowDelete)
			.append(labels[0])
				.append(allowExecute)
			.append(labels[1])
				.append(allowAdmin)
		.append("");	
		return b.toString();
	}


	// XOR the only char of a one-char string
	private static char[] toXorChars( String str )
	{
		char[] chars = str.toCharArray(); 
		if (chars.length == 1)
			chars[0] ^= '\u006d';
		return chars;
	}	
	
	
	// XOR decrypt string
	private static String decrypt(char[] chars)
	{
		for (int i = 0, ii = chars.length; i < ii; i++ )
		{
			int mask = '\u0000';
			switch (i % 5)
			{
			case 0:
				mask = 29;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 'S';
				break;
			case 3:
				mask = 'k';
				break;
			default:
				mask = 'm';
			}
			
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
}
