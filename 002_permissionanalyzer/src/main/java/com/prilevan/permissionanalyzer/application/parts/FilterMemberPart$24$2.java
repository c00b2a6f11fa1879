/*
 * A menu action for name and report member filters. A MEMBER_NAME filter opens a ConfigEditor
 * keyed on the lower-cased filter value. Any other type is treated as a report id: the report's
 * members are loaded and shown in a ConfigEditor. Labels used by both paths come from a static
 * array built once at class load. A failure while loading the report is logged and shown to the
 * user rather than thrown.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ConfigEditor;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.List;

import org.eclipse.jface.action.Action;

class FilterMemberPart$24$2 extends Action {
	final FilterMemberPart$24 this$1;
	private final Filter filter;

    FilterMemberPart$24$2(FilterMemberPart$24 this$1, Filter filter) {
        super();
        this.this$1 = this$1;
		this.filter = filter;
    }
    /**
     * Built when the class loads; each entry passes through maskChars and then unmaskString, and
     * run reads the entries by index.
     */
    private static final String[] actionLabels = {unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars(""))};
    private static char[] maskChars(String s)
    {
    	char[] c = s.toCharArray();
    	// Only a one-character string gets this extra XOR, which is applied before unmaskString
    	// runs over it.
    	if (c.length == 1)
    		c[0] = (char)(c[0] ^ 0x24);
    	return c;
    }
    // XOR with a five-value repeating key
    private static String unmaskString(char[] c)
    {
    	// Each char is XORed with one of five values chosen by its position modulo 5, so positions
    	// 0 and 5 use the same value.
    	for (int i = 0; i < c.length; i++)
    	{
    		switch(i % 5)
    		{
    		case 0:
    			c[i] = (char)(c[i] ^ 0x6D);
    			break;
    		case 1:
    			c[i] = (char)(c[i] ^ 0x02);
    			break;
    		case 2:
    			c[i] = (char)(c[i] ^ 0x44);
    			break;
    		case 3:
    			c[i] = (char)(c[i] ^ 0x07);
    			break;
    		default:
    			c[i] = (char)(c[i] ^ 0x24);
    			break;
    		}
    	}
    	// intern returns the shared canonical instance of the resulting string.
    	return new String(c).intern();
    }

    public void run() {
    	// This check comes first, so name filters never reach the numeric parse below.
    	if (filter.getType().equals(Filter.FilterType.MEMBER_NAME))
    	{
    		new ConfigEditor(null, actionLabels[1], filter.getValue().toLowerCase(), actionLabels[2], filter.getValue().toLowerCase(), "").open();
			return;
    	}
        try {
        	// Parsing and the report lookup can both fail; any Exception, including
        	// NumberFormatException, lands in the catch below.
        	List members = Report.findById(Integer.valueOf(Integer.parseInt(filter.getValue()))).getMembers();
            new ConfigEditor(null, members, actionLabels[0], filter.getText()).open();
        }
        catch (Exception ex)
        {
        	// The error is logged with the filter text and stack trace, then shown to the user in
        	// a dialog that includes the exception message.
        	FilterMemberPart.log.error(actionLabels[6]+filter.getText(), ex);
        	UserDialogs.showMessage(1, actionLabels[3], actionLabels[4]+filter.getText()+actionLabels[5]+ex.getMessage());
        	return;
        }
    }
}
