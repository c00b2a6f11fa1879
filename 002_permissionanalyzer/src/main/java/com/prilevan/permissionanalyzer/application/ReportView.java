/*
 * Three report views, named for whether they cover the container, its first level of subs, or
 * both.
 */
package com.prilevan.permissionanalyzer.application;

public enum ReportView {
	ONLY_CONTAINER, ONE_LEVEL_SUBS_NOT_CONTAINER_ITSELF, CONTAINER_AND_SUBS
}
