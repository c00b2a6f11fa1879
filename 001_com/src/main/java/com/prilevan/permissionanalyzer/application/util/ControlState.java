package com.prilevan.permissionanalyzer.application.util;

/**
 * Run-time state the helpers of this package consult before some of their steps; it stays 0 in a normal run.
 */
public class ControlState {

	public static int counter;
}
