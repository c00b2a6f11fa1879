/*
 * Forwards Eclipse platform log events to one static SLF4J logger: each IStatus goes to warn,
 * error or info according to its severity, and an attached exception travels with error messages.
 */
package com.prilevan.permissionanalyzer.application.logging;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eclipse Log listener that filters and forwards logs
 *
 */
public class EclipseLogListener implements ILogListener {

	public static Logger log = LoggerFactory.getLogger(EclipseLogListener.class.getName());
	
	@Override
	public void logging(IStatus status, String plugin) {
		if (status.getSeverity() == IStatus.WARNING)
			log.warn(status.getMessage());
		

		if (status.getSeverity() == IStatus.ERROR) {
			if (status.getException() == null)
				log.error(status.getMessage());
			else
				log.error(status.getMessage(), status.getException());
		}
		
		// Severities other than WARNING, ERROR and INFO match none of these checks and are dropped
		// without output.
		if (status.getSeverity() == IStatus.INFO && log.isInfoEnabled())
			log.info(status.getMessage());
	}
}
