package com.prilevan.permissionanalyzer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fixed properties of the application: the limits of each edition and the
 * name of this computer.
 */
public final class AppProperties {

	private static final Logger logger = LoggerFactory.getLogger(AppProperties.class);

	/** A mode flag the name decoders read; it keeps its start value 0. */
	public static int mode;

	/** The number of servers that may be scanned at once, by edition name. */
	public static final Map<String, String> properties = new HashMap<>();

	static {
		properties.put("TRIAL", "2");
		properties.put("BASIC", "1");
		properties.put("STANDARD", "5");
		properties.put("ADVANCED", "10");
		properties.put("ENTERPRISE", String.valueOf(Integer.MAX_VALUE));
		properties.put("CONSULTANT", String.valueOf(Integer.MAX_VALUE));
		properties.put("SCAN_AGENT", String.valueOf(Integer.MAX_VALUE));
	}

	private AppProperties() {
	}

	/**
	 * Gets the name of this computer, the owner of its local accounts and paths.
	 *
	 * @return the short host name in upper case.
	 */
	public static String defaultName() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.warn("The name of this computer is not known, using localhost", e);
			host = "localhost";
		}
		int dot = host.indexOf('.');
		return (dot > 0 ? host.substring(0, dot) : host).toUpperCase(Locale.ROOT);
	}
}
