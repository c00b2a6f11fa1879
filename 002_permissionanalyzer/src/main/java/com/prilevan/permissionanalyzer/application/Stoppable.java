package com.prilevan.permissionanalyzer.application;

/**
 * Implemented by components that can be stopped.
 */
public interface Stoppable {

	public void stop();
}
