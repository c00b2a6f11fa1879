package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timing entry points AppMain, DbTimingMain and DBUtilBenchmark, run as from the command line: the store
 * folder comes from the permissionanalyzer.home property, no arguments.
 */
class MainEntryPointsTest {

	@TempDir
	Path home;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	@AfterEach
	void close() {
		DBUtil.closeConnection();
		System.clearProperty(DBUtil.HOME_PROPERTY);
	}

	@Test
	void appMainOpensTheStoreAndPrintsItsTiming() {
		assertOpensTheStore(AppMain::main);
	}

	@Test
	void dbTimingMainOpensTheStoreAndPrintsItsTiming() {
		assertOpensTheStore(DbTimingMain::main);
	}

	@Test
	void dbUtilBenchmarkOpensTheStoreAndPrintsItsTiming() {
		assertOpensTheStore(DBUtilBenchmark::main);
	}

	@Test
	void anUnreachableStoreIsReportedAndNoTimingPrinted() throws Exception {
		// the saved settings name an H2 file below a plain file, which cannot be opened
		Path blocker = Files.writeString(home.resolve("blocker"), "x");
		Files.writeString(home.resolve(DBUtil.SETTINGS_FILE),
				DBUtil.KEY_HOST + "=" + blocker.resolve("store").toString().replace("\\", "/") + "\n");

		run(DBUtilBenchmark::main);

		// the store's own driver may log to standard out; the timing line must not come
		assertFalse(out.toString(StandardCharsets.UTF_8).lines().anyMatch(line -> line.trim().matches("\\d+")));
		assertTrue(err.toString(StandardCharsets.UTF_8).contains("DBException"));
		assertFalse(DBUtil.isConnected());
	}

	private void assertOpensTheStore(Consumer<String[]> main) {
		run(main);

		String printed = out.toString(StandardCharsets.UTF_8).trim();
		assertTrue(printed.matches("\\d+"), printed);
		assertTrue(DBUtil.isConnected());
		assertTrue(Files.exists(home.resolve(DBUtil.H2_NAME + ".mv.db")));
	}

	private void run(Consumer<String[]> main) {
		System.setProperty(DBUtil.HOME_PROPERTY, home.toString());
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
		try {
			main.accept(new String[0]);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}
}
