package com.prilevan.permissionanalyzer.application.util;

/**
 * Widget data key under which the CSS class name of an SWT widget is stored.
 */
public interface CssClassNames {
 public static final String CSS_CLASS_NAME = "org.eclipse.e4.ui.css.CssClassName";
}
