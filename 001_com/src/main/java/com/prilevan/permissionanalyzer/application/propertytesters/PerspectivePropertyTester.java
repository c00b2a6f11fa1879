/*
 * Property tester that returns true when the receiver, which must be an MPerspective, has an
 * element id equal to the expected value, so a workbench expression can check which perspective is
 * active.
 */
package com.prilevan.permissionanalyzer.application.propertytesters;

import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;

public class PerspectivePropertyTester extends PropertyTester {

	public PerspectivePropertyTester() {
	}

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean wpDebug = SystemPropertyTester.toggled;
		boolean rc = ((MPerspective) receiver).getElementId().equals(expectedValue);
		if (wpDebug) DBObject.counter++;
		return rc;
	}

}
