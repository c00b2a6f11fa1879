/*
 * Holds the widget data key the Eclipse e4 CSS engine reads class names from.
 */
package com.prilevan.permissionanalyzer.application.util;

public interface CssClassNames {

	public static final String CSS_CLASS_NAME = "org.eclipse.e4.ui.css.CssClassName";

}
