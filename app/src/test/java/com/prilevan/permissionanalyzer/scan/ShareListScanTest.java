/*
 * Checks share listing and SMB scanning against the server named by the system property
 * permissionanalyzer.test.smbhost, which defaults to localhost. The two tests that need the server
 * first probe TCP port 445 and are skipped, not failed, when nothing answers. The test with an
 * unresolvable host always runs. The scan test goes through the same folders part and scan results
 * part as the local folder tests.
 */
package com.prilevan.permissionanalyzer.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.PasswordHolder;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import jcifs.smb.SmbFile;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The shares of a server against Samba on loopback (stubs/samba/start.sh),
 * listed by the network share dialog and scanned over SMB: runs when the SMB
 * port of this machine answers.
 */
class ShareListScanTest extends StoreTestSupport {

	/** The server of the test share; Samba serves the share "scan" there. */
	private static final String SERVER = System.getProperty("permissionanalyzer.test.smbhost", "localhost");

	private static boolean smbAnswers() {
		try (Socket socket = new Socket()) {
			// A two-second connect timeout; any IOException, refused or timed out, counts as no
			// server.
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
		// The administrative IPC$ share must be left out of the list.
		assertTrue(!shares.contains("IPC$"), () -> "shares: " + shares);
	}

	@Test
	void unknownServerGivesNoShares() {
		// An unknown host must give an empty list, not an exception.
		assertTrue(PasswordHolder.getShares("no-such-host.invalid").isEmpty());
	}

	@Test
	void shareFolderIsScannedFromWhatTheServerAnswers() throws Exception {
		assumeTrue(smbAnswers(), "no SMB server answers on " + SERVER);
		Shell shell = new Shell(Display.getDefault());
		try {
			// A UNC path, \\localhost\scan with the default server, is typed into the folders part
			// like a local folder.
			String share = "\\\\" + SERVER + "\\scan";
			ScanTestSupport.freshSettings();
			ScanResultsPart part = ScanTestSupport.scanPerspective(shell);
			ScanTestSupport.addFolder(share);

			ScanTestSupport.scan(part);

			List<ScanLogItem> errors = ScanTestSupport.errors(part, share);
			assertTrue(errors.isEmpty(), () -> "errors: " + errors);
			// the share, Finance, Finance/Reports, q1.txt, Public, readme.txt
			assertEquals(6, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
			SmbFile q1 = new SmbFile("smb://" + SERVER + "/scan/Finance/Reports/q1.txt");
			// The number of stored entries for q1.txt must equal the length of the security
			// descriptor that jcifs reads from the server for that file.
			assertEquals(q1.getSecurity().length, ScanTestSupport.rows("SELECT A.ID FROM ACL_ITEM A JOIN FILE_INFO F "
					+ "ON A.FILE_INFO_ID = F.ID WHERE F.NAME = ?", "q1.txt").size());
			// S-1-1-0 is the well-known SID of Everyone, and exactly one entry of q1.txt names it.
			assertEquals(1, ScanTestSupport.rows("SELECT A.ID FROM ACL_ITEM A JOIN FILE_INFO F ON A.FILE_INFO_ID = F.ID "
					+ "JOIN MEMBER M ON A.MEMBER_ID = M.ID WHERE F.NAME = ? AND M.SID = ?", "q1.txt", "S-1-1-0").size());
		} finally {
			shell.dispose();
		}
	}
}
