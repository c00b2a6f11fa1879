/*
 * Runs the whole scan on a worker thread, step by step: directory users and groups, local groups
 * of the target hosts, nested memberships, folder and file access entries, cache release, then the
 * end state. Each step first checks view.isRunning() and returns when it reports true, and
 * resumeAfterCancel treats that state as a cancel of the step. All feedback goes through log,
 * which writes both to slf4j and to the view's log list. UI changes are handed to the SWT display
 * thread with inUi, so the scan thread itself never touches widgets.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.AclEntryParser;
import com.prilevan.permissionanalyzer.AclReader;
import com.prilevan.permissionanalyzer.AclReader2;
import com.prilevan.permissionanalyzer.ConnectionHelper;
import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.FileListScanner;
import com.prilevan.permissionanalyzer.LocalGroupScanner;
import com.prilevan.permissionanalyzer.MembershipLoader;
import com.prilevan.permissionanalyzer.PathWalker;
import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.PasswordHolder;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import stubs.win32.ShareFiles;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scan ("fill database"), run on its own thread by
 * {@link ScanResultsPart#startScan()}. Its six steps: the users and groups of
 * the directory rules, the local groups of the servers of the folder targets,
 * the nested group memberships, the folders and files with their access
 * control entries, the release of the caches, and the summary.
 */
class ScanResultsPart$8 implements Runnable {

	/**
	 * Logs under the part's name rather than this class's, so scan messages group with the part's
	 * own logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ScanResultsPart.class);

	/**
	 * The enclosing part; its scanListener is the view that every step reports to.
	 */
	final ScanResultsPart this$0;

	ScanResultsPart$8(ScanResultsPart this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void run() {
		// A single view instance is passed through every step, so cancel state, status text and
		// log items all land in one place.
		ScanResultsView view = this$0.scanListener;
		PermissionSettings settings = PermissionSettings.getInstance();
		view.stop();
		inUi(new ScanResultsPart$8$1(this));
		log(view, ScanLogItem.Severity.INFO, "The scan has started", null);
		try {
			inUi(new ScanResultsPart$8$2(this));
			readDirectory(settings.getGroups(), view);
			view.refresh();
			// Checks for a cancel between the directory step and the local group step; if one
			// happened, it is logged, the view is cleared and the cancel button is enabled again,
			// so the next step still runs.
			resumeAfterCancel(view, new ScanResultsPart$8$3(this));

			readLocalGroups(settings.getRules(), view);
			view.refresh();

			readMemberships(view);
			view.refresh();
			resumeAfterCancel(view, new ScanResultsPart$8$5(this));

			// Strict mode deletes the stored folders and access entries before the new folder
			// scan, so only the targets of this run remain afterwards.
			inUi(new ScanResultsPart$8$4(this));
			if (settings.isStrictMode()) {
				clearFolders(view);
			}
			scanFolders(settings.getRules(), view);
			view.refresh();

			// The caches are released only after the folder step, because the folder and member
			// lookups during the walk depend on them.
			MemberCache.clearCaches();
			FileInfoCache.clearCaches();
			DomainCache.clearCaches();
			view.refresh();
		} catch (RuntimeException e) {
			log(view, ScanLogItem.Severity.ERROR, "The scan has stopped: " + e, e);
		}
		log(view, ScanLogItem.Severity.INFO, "The scan has ended", null);
		view.refresh();
		inUi(new ScanResultsPart$8$6(this));
		if (E4LifeCycle.restricted) {
			Display.getDefault().asyncExec(new ScanResultsPart$8$7(this));
		}
	}

	/**
	 * Runs a change of the part on the UI thread; a failing change is logged
	 * and does not stop the scan.
	 */
	private static void inUi(Runnable change) {
		try {
			// syncExec blocks the scan thread until the change has run on the UI thread, so the
			// widgets are in the new state before the next step begins.
			Display.getDefault().syncExec(change);
		} catch (RuntimeException e) {
			logger.warn("The scan results part could not show the scan state", e);
		}
	}

	/**
	 * A cancel stops the current step only: the next step starts with the
	 * cancel button enabled again.
	 */
	private static void resumeAfterCancel(ScanResultsView view, Runnable enableCancel) {
		if (view.isRunning()) {
			log(view, ScanLogItem.Severity.WARNING, "The step was cancelled", null);
			view.clear();
			inUi(enableCancel);
		}
	}

	/**
	 * Reads the users and groups of the checked directory rules, with one
	 * connection for each connection setting.
	 */
	static void readDirectory(List<ScanRule> rules, ScanResultsView view) {
		// Groups the rules by their connection setting, which depends on ScanSettings equality.
		// The linked map keeps the order in which each setting is first seen, so rules A(s1),
		// B(s2), C(s1) give the connections s1 with [A, C], then s2 with [B].
		Map<ScanSettings, List<ScanRule>> byConnection = new LinkedHashMap<>();
		for (ScanRule rule : rules) {
			if (rule.getModified() && rule.getSettings() != null) {
				byConnection.computeIfAbsent(rule.getSettings(), s -> new ArrayList<>()).add(rule);
			}
		}
		for (Map.Entry<ScanSettings, List<ScanRule>> connection : byConnection.entrySet()) {
			if (view.isRunning()) {
				return;
			}
			ScanSettings settings = connection.getKey();
			DirectoryService directory = ConnectionHelper.create();
			view.setStatus("Connecting to " + settings.getDescription());
			try {
				// On a failed connect, every rule of that setting is marked as failed and the loop
				// moves on to the next setting rather than stopping the step.
				directory.connect(settings);
			} catch (Exception e) {
				String hint = ConnectionHelper.classifyError(e.toString());
				log(view, ScanLogItem.Severity.ERROR, "Cannot connect to " + settings.getDescription() + ":"
						+ settings.getLimit() + ": " + e.getMessage() + (hint != null ? " " + hint : ""), e);
				for (ScanRule rule : connection.getValue()) {
					view.updateRule(rule, false);
				}
				continue;
			}
			try {
				directory.applyChanges(connection.getValue(), view);
			} finally {
				// The disconnect sits in finally so the connection is closed even when
				// applyChanges throws.
				directory.disconnect();
			}
		}
	}

	/**
	 * Reads the local groups and their members of each computer that holds a
	 * checked folder target.
	 */
	static void readLocalGroups(List<PermissionEntry> entries, ScanResultsView view) {
		// Host names are upper-cased with the root locale before they go into the linked set, so
		// "srv1" and "SRV1" lead to one scan, made in first-seen order. A directory target
		// contributes the host name that AclReader.decodeName takes from its path.
		Set<String> hosts = new LinkedHashSet<>();
		for (PermissionEntry entry : entries) {
			if (!entry.getValid()) {
				continue;
			}
			if (AccessLevel.SERVER.equals(entry.getLevel())) {
				hosts.add(entry.getPath().toUpperCase(Locale.ROOT));
			} else if (AccessLevel.DIRECTORY.equals(entry.getLevel())) {
				hosts.add(AclReader.decodeName(entry.getPath()).toUpperCase(Locale.ROOT));
			}
		}
		for (String host : hosts) {
			if (view.isRunning()) {
				return;
			}
			try {
				// A host that fails is logged, and the loop goes on with the next host.
				LocalGroupScanner.scanHost(host, view);
			} catch (Exception e) {
				log(view, ScanLogItem.Severity.ERROR, "Cannot read the local groups of " + host + ": "
						+ e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores the memberships that the nested groups give.
	 */
	static void readMemberships(ScanResultsView view) {
		try {
			MembershipLoader.loadAll(view);
		} catch (Exception e) {
			log(view, ScanLogItem.Severity.ERROR, "Cannot store the nested group memberships: " + e.getMessage(), e);
		}
	}

	/**
	 * Removes the folders and access control entries of the former scans
	 * ("truncate directory data").
	 */
	static void clearFolders(ScanResultsView view) {
		try {
			// Access entries are deleted before the file rows, and the file cache is cleared so
			// that it keeps no folder from the deleted rows.
			DBObject.execute("DELETE FROM " + DBObject.getTableName(AclItem.class));
			DBObject.execute("DELETE FROM " + DBObject.getTableName(FileInfo.class));
			FileInfoCache.clearCaches();
		} catch (Exception e) {
			log(view, ScanLogItem.Severity.ERROR, "Cannot remove the folders of the former scans: " + e.getMessage(), e);
		}
	}

	/**
	 * Scans the checked folder targets and marks each row with its result.
	 */
	static void scanFolders(List<PermissionEntry> entries, ScanResultsView view) {
		for (PermissionEntry entry : entries) {
			if (view.isRunning()) {
				return;
			}
			if (entry.getValid()) {
				// Each valid row is marked with the boolean result of its own scan; rows that are
				// not valid are left unchanged.
				view.updateEntry(entry, scanEntry(entry, view));
			}
		}
	}

	/**
	 * Scans one folder target: a folder tree, the shares of a server, or the
	 * paths of a permission listing.
	 *
	 * @return whether the target could be read.
	 */
	static boolean scanEntry(PermissionEntry entry, ScanResultsView view) {
		log(view, ScanLogItem.Severity.INFO, "Scanning " + entry.getPath(), null);
		if (AccessLevel.SERVER.equals(entry.getLevel())) {
			List<?> shares = PasswordHolder.getShares(entry.getPath());
			if (shares.isEmpty()) {
				log(view, ScanLogItem.Severity.ERROR, "The server " + entry.getPath() + " shares no folder", null);
				return false;
			}
			boolean scanned = true;
			for (Object share : shares) {
				// Shares whose names end in "$" are skipped. For host "SRV" with shares C$, data
				// and home, this walks \\SRV\data and \\SRV\home. The non-short-circuit &= still
				// scans every remaining share after a failure, but the result then stays false.
				if (!share.toString().endsWith("$")) {
					scanned &= scanFolder(entry, Paths.get("\\\\" + entry.getPath() + "\\" + share), view);
				}
			}
			return scanned;
		}
		if (AccessLevel.POWER_SHELL.equals(entry.getLevel()) || AccessLevel.EMC_ISILON.equals(entry.getLevel())) {
			return scanListing(entry, view);
		}
		return scanFolder(entry, Paths.get(entry.getPath()), view);
	}

	private static boolean scanFolder(PermissionEntry entry, Path root, ScanResultsView view) {
		if (!ShareFiles.exists(root)) {
			log(view, ScanLogItem.Severity.ERROR, "The folder " + root + " does not exist", null);
			return false;
		}
		if (!ShareFiles.isDirectory(root)) {
			log(view, ScanLogItem.Severity.ERROR, "The path " + root + " is not a folder", null);
			return false;
		}
		PathWalker walker = new PathWalker(entry, new AclReader2(), true, view);
		Set<FileVisitOption> options = entry.getHidden() ? EnumSet.of(FileVisitOption.FOLLOW_LINKS)
				: EnumSet.noneOf(FileVisitOption.class);
		// Depth 1 when the entry is disabled; otherwise its size when that is positive, else no
		// limit. For example, enabled with size 3 gives depth 3, and enabled with size 0 gives
		// Integer.MAX_VALUE.
		int depth = !entry.getEnabled() ? 1 : entry.getSize() > 0 ? entry.getSize() : Integer.MAX_VALUE;
		try {
			ShareFiles.walkFileTree(root, options, depth, walker);
		} catch (IOException e) {
			log(view, ScanLogItem.Severity.ERROR, "Cannot scan " + root + ": " + e.getMessage(), e);
			return false;
		}
		log(view, ScanLogItem.Severity.INFO, "Scanned " + root + ": " + walker.getFound() + " paths, "
				+ walker.getErrors() + " errors", null);
		// A cancel during the walk makes the target count as not read, even though no error was
		// logged.
		return !view.isRunning();
	}

	private static boolean scanListing(PermissionEntry entry, ScanResultsView view) {
		Path listing = Paths.get(entry.getPath());
		if (!Files.isRegularFile(listing)) {
			log(view, ScanLogItem.Severity.ERROR, "The permission listing " + listing + " does not exist", null);
			return false;
		}
		// The walker is built without a reader because the parser needs the scanner, and the
		// scanner needs the walker; the reader is set once both exist.
		PathWalker walker = new PathWalker(entry, null, false, view);
		FileListScanner scanner = new FileListScanner(walker);
		walker.setReader(new AclEntryParser(scanner));
		scanner.processFile(entry.getPath());
		// A listing that yields no path counts as failed, even when processFile threw nothing.
		if (walker.getFound() == 0) {
			log(view, ScanLogItem.Severity.ERROR, "The permission listing " + listing
					+ " gave no path; the application log tells why", null);
			return false;
		}
		log(view, ScanLogItem.Severity.INFO, "Read " + listing + ": " + walker.getFound() + " paths, "
				+ walker.getErrors() + " errors", null);
		return true;
	}

	private static void log(ScanResultsView view, ScanLogItem.Severity severity, String message, Exception e) {
		if (e != null) {
			logger.error(message, e);
		} else {
			logger.info(message);
		}
		// The view entry carries the stack trace only when an exception is given, and an empty
		// text otherwise. The slf4j level depends on the exception alone, so a warning without an
		// exception is written at info.
		view.addLogItem(new ScanLogItem(severity, message, e != null ? GUILogHandler.stackTraceOf(e) : ""));
	}
}
