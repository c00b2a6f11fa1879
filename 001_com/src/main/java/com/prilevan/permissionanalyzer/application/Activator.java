/*
 * Sets up and tears down the plug-in's OSGi bundle. start stores the BundleContext, sets two
 * system properties, rereads the java.util.logging configuration, adds file and GUI handlers to
 * the root logger with one formatter, and registers a listener for Eclipse platform log events.
 * stop removes that listener, closes the database connection and clears the context, so
 * getBundleContext returns null outside the start–stop window.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.EclipseLogListener;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.logging.LogFormatter;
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

public class Activator implements BundleActivator {

	/**
	 * Kept as a field so that stop removes the same listener instance that start added.
	 */
	private EclipseLogListener logListener = new EclipseLogListener();
	private static Logger logger = LoggerFactory.getLogger(Activator.class.getName());
	/**
	 * Static so getBundleContext can serve it without an Activator instance.
	 */
	private static BundleContext bundleContext;

	/**
	 * Built once at class initialization: indexes 1 to 4 feed the logging setup in start, and
	 * index 0 is the message logged if that setup fails.
	 */
	private
	static final
	String[] encodedStrings = new String[]{
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars("")),
	  unscramble(toXorChars(""))};


	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		try {
			System.setProperty(encodedStrings[2], encodedStrings[4]);
			URL fileUrl = context.getBundle().getEntry(encodedStrings[1]);
			// FileLocator.toFileURL turns the bundle-internal entry URL into a file: URL, so
			// getFile yields a filesystem path.
			URL fileLog = FileLocator.toFileURL(fileUrl);
			System.setProperty(encodedStrings[3], fileLog.getFile());
			// Rereading the configuration resets the root logger's handlers, so the custom
			// handlers can only be added after this call.
			LogManager.getLogManager().readConfiguration();
			java.util.logging.Logger rootlogger = java.util.logging.Logger.getLogger("");
			rootlogger.addHandler(new PluginFileLogHandler());
			rootlogger.addHandler(new GUILogHandler());

			// Sets LogFormatter on every root handler, including any the configuration created,
			// not only the two added above.
			for (Handler handler : rootlogger.getHandlers()) {
				handler.setFormatter(new LogFormatter());
			}
		} catch (IOException | RuntimeException e) {
			// Setup failures are logged and swallowed, so the bundle still starts and the platform
			// listener is still registered.
			logger.error(encodedStrings[0], e);
		}

		Platform.addLogListener(logListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		Platform.removeLogListener(logListener);
		DBUtil.closeConnection();
		bundleContext = null;
	}

    /**
     * Returns the literal's characters and flips a lone character with a fixed mask; longer or
     * empty input passes through unchanged.
     */
    private
    static
    char[] toXorChars(final String obfuscated) {
        final char[] work = obfuscated.toCharArray();
        if(work.length==1) {
            work[0] = (char) (work[0] ^ 0x19);
        }
        return work;
    }
    /**
     * XORs each char in place with one of five keys picked by index modulo 5, so indexes 0 and 5
     * share a key; the input array is overwritten and the result is interned.
     */
    private
    static
    String unscramble(final char[] encoded) {
        final char[] decoded = encoded;
        for (int i = 0, length = encoded.length; length > i; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? 70 : (i % 5 == 1 ? 66 : (i % 5 == 2 ? 102 : (i % 5 == 3 ? 18 : 25)))));
        }
        return new String(decoded).intern();
    }

}
