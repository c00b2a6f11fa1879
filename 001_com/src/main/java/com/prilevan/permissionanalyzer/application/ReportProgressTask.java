/*
 * Writes the file of a report under a progress monitor. It collects the files to cover, writes a
 * header, then one row per access entry of each file, and for HTML a footer. The output is CSV
 * with ';' separators or an HTML table, depending on the report's file type. Only after a complete
 * write does it store the row count and run date on the report, save the report if it has an id,
 * and, when interactive, open the file. I/O or database failures and cancellation leave the count
 * and date unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.util.MemberCache;

import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the file of a report: one line per access entry of every folder and file the report covers, as CSV or
 * HTML. Run by {@link ReportWriter#showReportDialog(Report, FileInfo, boolean, boolean)} in a progress dialog.
 */
class ReportProgressTask implements IRunnableWithProgress {

	private static final Logger log = LoggerFactory.getLogger(ReportProgressTask.class);

	private static final String[] COLUMNS = { "Path", "Type", "Member", "Permissions", "Owner" };

	private static final String CSV_SEPARATOR = ";";

	/**
	 * U+FEFF, written first in CSV files to mark the text as UTF-8.
	 */
	private static final char BOM = '\uFEFF';

	private final Report report;

	private final FileInfo fileInfo;

	private final boolean recursive;

	private final boolean interactive;

	/**
	 * @param report the report to write
	 * @param fileInfo the only folder to write, or null for all folders of the current view
	 * @param recursive with a folder: also write the folders and files below it
	 * @param interactive open the written file when done
	 */
	ReportProgressTask(Report report, FileInfo fileInfo, boolean recursive, boolean interactive) {
		this.report = report;
		this.fileInfo = fileInfo;
		this.recursive = recursive;
		this.interactive = interactive;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		String path = report.getFilePath();
		// A missing or blank path fails before any file is touched, wrapped the same way as the
		// other failures the caller receives.
		if (path == null || path.trim().isEmpty()) {
			throw new InvocationTargetException(new IOException("The report " + report.getName() + " has no file"));
		}
		File target = new File(path.trim());
		int rows = 0;
		try {
			List<FileInfo> files = collectFiles();
			// The task length is the number of files; each counts as one unit once its rows are
			// written.
			monitor.beginTask("Writing " + target.getName(), files.size());
			boolean csv = Report.FileType.CSV.equals(report.getFileType());
			// getAbsoluteFile gives a relative path a parent too, so its folder is created when
			// missing.
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory()) {
				Files.createDirectories(parent.toPath());
			}
			try (Writer writer = Files.newBufferedWriter(target.toPath(), StandardCharsets.UTF_8)) {
				if (csv) {
					writer.write(BOM);
					writer.write(csvLine(COLUMNS));
				} else {
					writeHtmlHeader(writer);
				}
				for (FileInfo file : files) {
					// Cancellation is checked only between files; the writer is still closed,
					// leaving the rows written so far in the file.
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
					monitor.subTask(file.buildFullPath());
					for (String[] row : rowsOf(file)) {
						writer.write(csv ? csvLine(row) : htmlLine(row));
						rows++;
					}
					monitor.worked(1);
				}
				// CSV needs no footer, while HTML closes the table and document opened by
				// writeHtmlHeader.
				if (!csv) {
					writer.write("</table>\n</body>\n</html>\n");
				}
			}
		} catch (IOException | DBException e) {
			log.error("Writing the report " + report.getName() + " to " + target + " failed", e);
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			// Runs on success, failure and cancellation alike.
			monitor.done();
		}
		report.setCount(rows);
		report.setLastRunDate(new Date());
		// A report without an id is not stored, so only its in-memory count and date change; a
		// failed save is only logged, since the file is already written.
		if (report.getId() != null) {
			try {
				report.save();
			} catch (DBException e) {
				log.error("Saving the last run of " + report.getName() + " failed", e);
			}
		}
		log.info("Report {} written to {} ({} lines)", report.getName(), target, rows);
		if (interactive) {
			final String file = target.getAbsolutePath();
			// Queued on the UI thread with asyncExec, so this task does not wait for the launched
			// program.
			Display.getDefault().asyncExec(() -> Program.launch(file));
		}
	}

	/*
	 * The folders and files of the report: the given one (and those below it), else all of the current view (all
	 * stored ones when no filter is applied).
	 */
	private List<FileInfo> collectFiles() throws DBException {
		List<FileInfo> files = new ArrayList<>();
		// A single file without recursion needs no query.
		if (fileInfo != null && !recursive) {
			files.add(fileInfo);
			return files;
		}
		// A non-null id list is the result of the applied filter; ids that no longer resolve to a
		// stored file are skipped.
		TIntArrayList ids = FilterStore.getInstance().getIds();
		List<FileInfo> candidates = new ArrayList<>();
		if (ids != null) {
			for (int i = 0; i < ids.size(); i++) {
				FileInfo file = FileInfo.findById(ids.get(i));
				if (file != null) {
					candidates.add(file);
				}
			}
		} else {
			candidates = FileInfo.queryList(null, null);
		}
		// The trailing separator keeps look-alike siblings out: for folder C:\data the prefix
		// C:\data\ admits C:\data\a.txt but not C:\database. The folder itself has no trailing
		// separator, so it is kept by the id test instead.
		String prefix = fileInfo != null ? withSeparator(fileInfo.buildFullPath()) : null;
		for (FileInfo file : candidates) {
			if (fileInfo != null && !file.getId().equals(fileInfo.getId())
					&& !file.buildFullPath().startsWith(prefix)) {
				continue;
			}
			files.add(file);
		}
		return files;
	}

	private List<String[]> rowsOf(FileInfo file) throws DBException {
		// The access list is loaded on first use and kept on the file, so later calls reuse it.
		if (file.getAcl() == null) {
			file.setAcl(AclItem.findWhere("FILE_INFO_ID = ?", new Object[] { file.getId() }));
		}
		String type = file.isDirectory() ? "Folder" : "File";
		// the owner of the file as the scan stored it
		Member owner = file.getMemberId() == null ? null : MemberCache.getMember(file.getMemberId());
		List<String[]> rows = new ArrayList<>();
		// A file with no entries still gets one row with empty member and permissions, so every
		// collected file appears in the output.
		if (file.getAcl() == null || file.getAcl().isEmpty()) {
			rows.add(new String[] { file.buildFullPath(), type, "", "", owner != null ? owner.formatName(true, false) : "" });
			return rows;
		}
		for (AclItem item : file.getAcl()) {
			Member member = item.resolveMember(true);
			rows.add(new String[] { file.buildFullPath(), type, member != null ? member.formatName(true, false) : "",
					PermissionUtil.describeAcl(item, file.isDirectory()),
					owner != null ? owner.formatName(true, false) : "" });
		}
		return rows;
	}

	private void writeHtmlHeader(Writer writer) throws IOException {
		String title = StringEscapeUtils.escapeHtml(report.getName());
		writer.write("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>" + title
				+ "</title>\n</head>\n<body>\n<h1>" + title + "</h1>\n");
		if (report.getDescription() != null && !report.getDescription().isEmpty()) {
			writer.write("<p>" + StringEscapeUtils.escapeHtml(report.getDescription()) + "</p>\n");
		}
		writer.write("<table border=\"1\">\n<tr>");
		for (String column : COLUMNS) {
			writer.write("<th>" + column + "</th>");
		}
		writer.write("</tr>\n");
	}

	/**
	 * A value containing ';' is quoted with its quotes doubled, so a;b"c becomes "a;b""c". Other
	 * values go through escapeCsv, which quotes them on commas, quotes or line breaks. A null
	 * becomes empty, and each line ends with CRLF.
	 */
	static String csvLine(String[] values) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				line.append(CSV_SEPARATOR);
			}
			String value = values[i] == null ? "" : values[i];
			if (value.contains(CSV_SEPARATOR)) {
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			} else {
				value = StringEscapeUtils.escapeCsv(value);
			}
			line.append(value);
		}
		return line.append("\r\n").toString();
	}

	/**
	 * Nulls become empty cells, and every value is HTML-escaped.
	 */
	static String htmlLine(String[] values) {
		StringBuilder line = new StringBuilder("<tr>");
		for (String value : values) {
			line.append("<td>").append(StringEscapeUtils.escapeHtml(value == null ? "" : value)).append("</td>");
		}
		return line.append("</tr>\n").toString();
	}

	/**
	 * Both separator characters are accepted, so a path already ending in / or \ does not get a
	 * second one.
	 */
	private static String withSeparator(String path) {
		return path.endsWith(File.separator) || path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
	}
}
