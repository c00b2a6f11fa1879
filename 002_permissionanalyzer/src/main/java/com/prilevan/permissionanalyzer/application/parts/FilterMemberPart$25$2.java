/*
 * A menu action for a group-name filter. It opens a ConfigEditor with three labels from the static
 * array and with the lower-cased filter value passed twice. The labels are produced at class load
 * by applying maskChars and then unmaskString.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;

class FilterMemberPart$25$2 extends Action {
	final FilterMemberPart$25 this$1;
	private final Filter filter;

    FilterMemberPart$25$2(FilterMemberPart$25 this$1, Filter filter) {
        super();
        this.this$1 = this$1;
		this.filter = filter;
    }
    private static final String[] actionLabels = {unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars(""))};
    private static char[] maskChars(String s)
    {
    	char[] c = s.toCharArray();
    	if (c.length == 1)
    		c[0] = (char)(c[0] ^ 0x6a);
    	return c;
    }
    // XOR with a five-value repeating key
    private static String unmaskString(char[] c)
    {
    	// Position modulo 5 selects which of the five values each char is XORed with.
    	for (int i = 0; i < c.length; i++)
    	{
    		switch(i % 5)
    		{
    		case 0:
    			c[i] = (char)(c[i] ^ 0x5d);
    			break;
    		case 1:
    			c[i] = (char)(c[i] ^ 0x4f);
    			break;
    		case 2:
    			c[i] = (char)(c[i] ^ 0x47);
    			break;
    		case 3:
    			c[i] = (char)(c[i] ^ 0x5e);
    			break;
    		default:
    			c[i] = (char)(c[i] ^ 0x6a);
    			break;
    		}
    	}
    	return new String(c).intern();
    }

    public void run() {
    	// The labels are passed in the order 1, 0, 2; getValue must be non-null or toLowerCase
    	// throws.
    	new ConfigEditor(null, actionLabels[1], filter.getValue().toLowerCase(), actionLabels[0], filter.getValue().toLowerCase(), actionLabels[2]).open();
    }
}
