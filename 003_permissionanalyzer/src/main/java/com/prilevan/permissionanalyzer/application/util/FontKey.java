package com.prilevan.permissionanalyzer.application.util;

/**
 * Keys of the fonts the application registers for its filter headers.
 */
public enum FontKey {
	FILTER_TITLE,
	FILTER_SUBTITLE
}
