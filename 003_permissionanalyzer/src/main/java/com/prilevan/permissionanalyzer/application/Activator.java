/*
 * Sets up the plugin when it starts and tears it down when it stops. On start it stores the bundle
 * context and sets a system property from a string table. It then resolves a bundle entry to a
 * local file path and stores that path in a second property. Next it reloads java.util.logging
 * configuration and attaches file and GUI handlers to the root logger, giving each a formatter.
 * Last it registers a platform log listener, and stop undoes that before shutting down DBUtil and
 * clearing the context.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.logging.PlatformLogListener;
import com.prilevan.permissionanalyzer.application.logging.PluginFileLogHandler;
import com.prilevan.permissionanalyzer.application.logging.RecordFormatter;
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
 * {@code Activator} class for application plugin which is called whenever plugin is loaded / unloaded 
 */
public class Activator implements BundleActivator {
	private PlatformLogListener platformLogListener = new PlatformLogListener();
	private static Logger logger;
	private static BundleContext bundleContext;
	/**
	 * Filled once by the first static block: index 2 and 0 are a property name and value, 3 a
	 * bundle entry path, 4 the property receiving that path, and 1 the error message.
	 */
	private static final String[] strings = new String[5];
	static {
		strings[0] = xorDecode(xorPrepare(""));
		strings[1] = xorDecode(xorPrepare(""));
		strings[2] = xorDecode(xorPrepare(""));
		strings[3] = xorDecode(xorPrepare(""));
		strings[4] = xorDecode(xorPrepare(""));
	}
	static {
		logger = LoggerFactory.getLogger(Activator.class.getName());
	}
	/**
	 * Returns the {@link BundleContext} of this plugin, {@code null} while the plugin is stopped
	 * @return the bundle context
	 */
	public static BundleContext getBundleContext() {
		return bundleContext;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		Activator.bundleContext = context;
		// Set before the try, so this property is in place even if the logging setup below fails.
		System.setProperty(strings[2], strings[0]);
		try {
			URL url = context.getBundle().getEntry(strings[3]);
			// FileLocator.toFileURL gives a file: URL for the bundle entry, so getFile yields a
			// local filesystem path.
			System.setProperty(strings[4], FileLocator.toFileURL(url).getFile());
			// Rereading the configuration resets the root logger's handlers, so the plugin
			// handlers must be added after this call or they would be dropped.
			LogManager.getLogManager().readConfiguration();
			final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("");
			logger.addHandler(new PluginFileLogHandler());
			logger.addHandler(new GUILogHandler());
			// Covers every root handler, including any created by the configuration just read, and
			// gives each its own RecordFormatter.
			for (Handler handler : logger.getHandlers()) {
				handler.setFormatter(new RecordFormatter());
			}
		} catch (IOException e) {
			// The error goes through SLF4J, and start continues so the platform log listener is
			// still registered.
			Activator.logger.error(strings[1], e);
		}
		Platform.addLogListener(platformLogListener);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		Platform.removeLogListener(platformLogListener);
		// Runs after the listener is removed, so platform log events are no longer forwarded while
		// the database shuts down.
		DBUtil.shutdown();
		bundleContext = null;
	}
	
	private static char[] xorPrepare(String s) {
		char[] keys = s.toCharArray();
		// single-character strings carry an extra XOR
		if (keys.length == 1) {
			// Applied before xorDecode, so a one-character string is XORed twice at index 0.
			keys[0] ^= 0x13;
		}
		return keys;
	}
	
	private static String xorDecode(char[] data) {
		int length = data.length;
		for (int i = 0; i < length; i++) {
			int key;
			// The key cycles with a period of five; for example, index 7 gives 7 % 5 = 2 and uses
			// the case 2 key.
			switch (i % 5) {
				case 0: {
					key = 0x3e;
				} break;
				case 1: {
					key = 0x25;
				} break;
				case 2: {
					key = 0x73;
				} break;
				case 3: {
					key = 0x74;
				} break;
				default: {
					key = 0x13;
				} break;
			}
			data[i] ^= key;
		}
		// Interned, so equal decoded strings share one instance.
		return new String(data).intern();
	}
}
