package com.prilevan.permissionanalyzer.application.util;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the shared folders of a server over SMB with jcifs' default account
 * (the jcifs.smb.client.username/password/domain properties), else anonymously.
 */
public final class PasswordHolder {

	private static final Logger logger = LoggerFactory.getLogger(PasswordHolder.class);

	/** The button the password dialog was closed with, set by {@link PasswordDialogTask}. */
	static int password;

	private PasswordHolder() {
	}

	/**
	 * Gets the names of the folders a server shares, its administrative shares
	 * (ending in $) included and the IPC share left out.
	 *
	 * @param server the name or address of the server.
	 * @return the share names, none when the server cannot be read.
	 */
	public static List<String> getShares(String server) {
		List<String> shares = new ArrayList<>();
		try {
			String url = "smb://" + server.trim() + "/";
			SmbFile root = new SmbFile(url);
			for (SmbFile share : root.listFiles()) {
				if (share.getType() == SmbFile.TYPE_SHARE) {
					String name = share.getName();
					if (name.endsWith("/")) {
						name = name.substring(0, name.length() - 1);
					}
					shares.add(name);
				}
			}
		} catch (SmbException e) {
			logger.error("Cannot list the shares of " + server + ": " + e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Cannot list the shares of " + server, e);
		}
		return shares;
	}
}
