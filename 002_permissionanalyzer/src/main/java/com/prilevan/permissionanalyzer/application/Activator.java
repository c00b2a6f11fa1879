package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.logging.LogRecordFormatter;
import com.prilevan.permissionanalyzer.application.logging.PlatformLogListener;
import com.prilevan.permissionanalyzer.application.logging.PluginFileLogHandler;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Handler;
import java.util.logging.LogManager;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {

    private PlatformLogListener logListener = new PlatformLogListener();

    // The logger.
    private static Logger log = LoggerFactory.getLogger(Activator.class.getName());

    // The bundle context.
    private static BundleContext bundleContext;

    /*
     * The obfuscated strings used in this class.
     */
    private static final String[] keys = {
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
    };

    public static BundleContext getBundleContext() {
	return bundleContext;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework. BundleContext)
     */
    public void start(BundleContext context) throws Exception {
	Activator.bundleContext = context;

	System.setProperty(keys[2], keys[0]);

	// Locate the bundle entry and load the logging configuration.
	try {
	    URL fileURL = context.getBundle().getEntry(keys[3]);
	    System.setProperty(keys[4], FileLocator.toFileURL(fileURL).getFile());
	    LogManager.getLogManager().readConfiguration();

	    // Add custom handlers to root logger.
	    java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");
	    rootLogger.addHandler(new PluginFileLogHandler());
	    rootLogger.addHandler(new GUILogHandler());

	    // Specify formatter for all root handlers.
	    for (Handler handler : rootLogger.getHandlers()) {
		handler.setFormatter(new LogRecordFormatter());
	    }
	} catch (IOException e) {
	    log.error(keys[1], e);
	}

	// Add listener for all events reported by this platform.
	Platform.addLogListener(logListener);
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework. BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
	// Remove listener for all events reported by this platform.
	Platform.removeLogListener(logListener);
	DBUtil.shutdown();
	Activator.bundleContext = null;
    }

    /**
     * Converts a string to chars, flipping the first char of a
     * single-char string with a fixed XOR.
     * 
     * @param encSuppliedChars The encoded string.
     * @return The chars of the input parameter.
     */
    private static char[] toXorChars(String encSuppliedChars) {
	char[] chars = encSuppliedChars.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= (0x58);
	}
	return chars;
    }

    /**
     * Decode an XOR string to a real string using a repeating 5-char mask.
     * 
     * @param xorStringChars The string to decode with XOR.
     * @return The XOR decoded string.
     */
    private static String xorDecode(char[] xorStringChars) {
	// Iterate over the characters and XOR each char.
	for (int i = 0; i < xorStringChars.length; i++) {
	    // Pick the mask by position.
	    int mask = 0;
	    switch (i % 5) {
	    case 0:
	        mask = 0x5C;
	        break;
	    case 1:
	        mask = 0x27;
	        break;
	    case 2:
	        mask = 0x1a;
	        break;
	    case 3:
	        mask = 0x52;
	        break;
	    default:
	        mask = 0x58;
	        break;
	    }
	    // XOR the char with the mask.
	    xorStringChars[i] = (char) (xorStringChars[i] ^ mask);
	}
	// Create the string and intern it in case of dupes.
	return new String(xorStringChars).intern();
    }
}
