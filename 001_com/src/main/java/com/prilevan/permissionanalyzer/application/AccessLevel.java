package com.prilevan.permissionanalyzer.application;

/**
 * The kind of a folder scan target: a folder, the shares of a server, or a
 * permission listing exported by PowerShell or by an EMC Isilon.
 */
public enum AccessLevel {
	DIRECTORY,
	SERVER,
	POWER_SHELL,
	EMC_ISILON
}
