package com.prilevan.permissionanalyzer.application.util;

/**
 * Keys of the colors the application paints with; ColorManager maps each key to its color.
 */
public enum ColorKey {
	PART_BACKGROUND,
	GREY,
	WHITE,
	DISABLED_ROW,
	EXPLICIT_PERMISSION_ALLOW_START,
	EXPLICIT_PERMISSION_ALLOW_END,
	PERMISSION_DENY_START,
	PERMISSION_DENY_END,
	EXPLICIT_PERMISSION_DENY_START,
	EXPLICIT_PERMISSION_DENY_END,
	ERROR,
	SCANNED,
	TRIAL_BANNER,
	ACE_BACKGROUND_COLOR
}
