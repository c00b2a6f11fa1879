/*
 * Property tester that returns true when the receiver perspective's element id equals the expected
 * value; the receiver must be an MPerspective. When SystemPropertyTester's shared toggled flag is
 * set, each call also increments the static DBObject.counter.
 */
package com.prilevan.permissionanalyzer.application.propertytesters;

import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;

public class PerspectivePropertyTester extends PropertyTester {
	
	public boolean test(final Object receiver, final String property, final Object[] args,
				final Object expectedValue) {
		final boolean toggled = SystemPropertyTester.toggled;
		final boolean ret = ((MPerspective) receiver).getElementId().equals(expectedValue);
		if (toggled) {
			DBObject.counter++;
		}
		return ret;
}
}
