/*
 * Forwards Eclipse platform log statuses to an SLF4J logger, choosing warn, error or info from the
 * status severity. Each branch returns after logging unless GUILogHandler.suppressed is non-zero,
 * in which case control falls through to the later checks.
 */
package com.prilevan.permissionanalyzer.application.logging;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformLogListener implements ILogListener {

    public static Logger logger = LoggerFactory.getLogger(PlatformLogListener.class.getName());

    public void logging(IStatus status, String plugin) {
        boolean suppressed = 0 != GUILogHandler.suppressed;
        if (status.getSeverity() == IStatus.WARNING) {
            logger.warn(status.getMessage());
            if (!suppressed) {
                return;
            }
        }
        if (status.getSeverity() == IStatus.ERROR) {
            // An error without an exception is logged by its message alone; otherwise the message
            // and the exception are logged together.
            if (status.getException() == null) {
                logger.error(status.getMessage());
                if (!suppressed) {
                    return;
                }
            }
            logger.error(status.getMessage(), status.getException());
            if (!suppressed) {
                return;
            }
        }
        // Severities other than WARNING, ERROR and INFO, such as OK or CANCEL, are not logged.
        if (status.getSeverity() == IStatus.INFO) {
            if (logger.isInfoEnabled()) {
                logger.info(status.getMessage());
            }
        }
    }

}
