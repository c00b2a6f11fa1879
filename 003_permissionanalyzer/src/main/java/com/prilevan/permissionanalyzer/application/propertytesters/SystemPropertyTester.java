/*
 * Property tester that returns true unless the system property named by checks[0] equals
 * checks[1], ignoring case. Both strings are built at class load. Once DBObject.counter is
 * non-zero, each call also flips the static toggled flag, which PerspectivePropertyTester reads.
 */
package com.prilevan.permissionanalyzer.application.propertytesters;

import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.core.expressions.PropertyTester;

public class SystemPropertyTester extends PropertyTester {
	public static boolean toggled;
	
	private static final String[] checks ={xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

	public boolean test(final Object receiver, final String property, final Object[] args,
				final Object expectedValue) {
		final boolean wasToggled = toggled;
		// A missing property yields null, and equalsIgnoreCase(null) is false, so the test then
		// returns true.
		final boolean ret= !checks[1].equalsIgnoreCase(System.getProperty(checks[0]));
		if(DBObject.counter != 0){
			// The flag flips once per call. With a non-zero counter, successive calls starting
			// from false leave toggled as true, false, true.
			toggled= !wasToggled;
		}
		return ret;
}

	private static char[] toXorChars(String s){
		char[] ch = s.toCharArray();

		if(ch.length == 1){  // short strings get an extra XOR on the first char
			ch[0] ^= 112;
		}

		return ch;
	}

	// XORs each char with a key that cycles every five positions
	private static String xorDecode(char[] ch){
		for(int i= 0, len = ch.length; i<len; i++){
			char c = ch[i];
			switch (i%5) {
				case 0:
					c ^= 124;
					break;
				case 1:
					c ^= 125;
					break;
				case 2:
					c ^= 74;
					break;
				case 3:
					c ^= 39;
					break;
				case 4:
					c ^=  112;
					break;
			}
			ch[i] = c;
		}
		return new String(ch).intern();
	}
	
}
