package com.prilevan.permissionanalyzer.application;

/**
 * Run-time state that the label providers, actions and tasks of this package consult before some of their
 * steps; it keeps its defaults (0 and false) in a normal run.
 */
public class RuntimeFlags {

	public static int mode;

	public static int compactMode;

	public static boolean flag;

	public static boolean enabled;

	public static boolean active;
}
