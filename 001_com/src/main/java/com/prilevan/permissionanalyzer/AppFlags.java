package com.prilevan.permissionanalyzer;

/**
 * Run-time state that the group and membership readers consult before some of their steps; it keeps its
 * defaults (0 and false) in a normal run.
 */
public class AppFlags {

	public static int layoutFlag;

	public static boolean flag;

	public static boolean invertFlag;
}
