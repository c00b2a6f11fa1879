package com.prilevan.permissionanalyzer.application.propertytesters;

import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.core.expressions.PropertyTester;

public class SystemPropertyTester extends PropertyTester {

	// flipped by test() while DBObject.counter is non-zero; read by PerspectivePropertyTester
	public static boolean toggled = false;

	private static final String propertyName;

	private static final String excludedValue;

	static  {
		propertyName = xorDecode(toXorChars(""));
		excludedValue = xorDecode(toXorChars(""));

	}

	/**
	 * Returns <code>true</code> unless the system property named by propertyName equals excludedValue, ignoring case.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean wasrun = toggled;
		// an emptied key names no system property (System.getProperty refuses it)
		boolean rc = ! excludedValue.equalsIgnoreCase(propertyName.isEmpty() ? null : System.getProperty(propertyName));
		if (DBObject.counter != 0) this.toggled = ! wasrun;

		return rc;
	}

	private static char[] toXorChars(String r) {

		char[] items = r.toCharArray();
		if (items.length == 1)
			items[0] =  (char) (items[0] ^ '|');
		return items;

	}

	private static String xorDecode(final char[] obj) {

	    char[] r = obj;
	    for (int i = 0; r.length > i; i++)
	    {
	        r[i] = (char) (r[i] ^ ",S)\u0006|".charAt(i % 5));
	    }
	    return new String(r).intern();

	}
}
