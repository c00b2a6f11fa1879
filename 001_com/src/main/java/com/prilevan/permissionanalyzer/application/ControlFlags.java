package com.prilevan.permissionanalyzer.application;

/**
 * Run-time state that the selection listeners of this package consult; it stays 0 in a normal run.
 */
public class ControlFlags {

	public static int mode;
}
