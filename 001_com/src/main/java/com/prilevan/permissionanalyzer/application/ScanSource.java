package com.prilevan.permissionanalyzer.application;

/**
 * The scope of a directory scan rule below its container.
 */
public enum ScanSource {
	CONTAINER_AND_SUBS,
	ONLY_SUBS,
	ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF,
	ONLY_CONTAINER
}
