package com.prilevan.permissionanalyzer.scan;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.prilevan.permissionanalyzer.application.util.PasswordHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The share listing of the network share dialog against Samba on loopback
 * (stubs/samba/start.sh): runs when the SMB port of this machine answers.
 */
class ShareListScanTest {

	/** The server of the test share; Samba serves the share "scan" there. */
	private static final String SERVER = System.getProperty("permissionanalyzer.test.smbhost", "localhost");

	private static boolean smbAnswers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(SERVER, 445), 2000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	void sharesOfTheServerAreListed() {
		assumeTrue(smbAnswers(), "no SMB server answers on " + SERVER);

		List<String> shares = PasswordHolder.getShares(SERVER);

		assertTrue(shares.contains("scan"), () -> "shares: " + shares);
		assertTrue(!shares.contains("IPC$"), () -> "shares: " + shares);
	}

	@Test
	void unknownServerGivesNoShares() {
		assertTrue(PasswordHolder.getShares("no-such-host.invalid").isEmpty());
	}
}
