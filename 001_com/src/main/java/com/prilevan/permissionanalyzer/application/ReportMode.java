package com.prilevan.permissionanalyzer.application;

/**
 * What the {@link ReportDialog} is opened for: a new report or policy, changing a stored one, or exporting the
 * current view.
 */
enum ReportMode {
	CREATE, SAVE, EXPORT
}
