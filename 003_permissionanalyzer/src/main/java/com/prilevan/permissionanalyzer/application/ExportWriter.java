/*
 * Fills report templates with values for files, ACL entries and effective permissions, and builds
 * a tree of nodes describing the active member, permission and folder filters. It also starts
 * report runs, either one at a time behind a progress dialog or as a batch of stored reports at
 * startup, after which the workbench is shut down. Every template key and fixed label comes from
 * the messages table, which the static initializer fills once through toPaddedCharArray and then
 * decodeString. appendAclItem calls appendFileInfo first, and every substitution in the class goes
 * through replacePlaceholder, which escapes values according to the report's file type. State
 * shared across calls is static: messages, branchSeed and the logger.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.LaunchOptions;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.EffectivePermissions;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.Report.FileType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member of this final class is static, so callers reach it through the class name without
 * building an instance.
 */
@SuppressWarnings("all")
public final class ExportWriter {

	/**
	 * Receives the errors caught in runReport and openReports, including the full exception where
	 * one is available.
	 */
	static Logger log = LoggerFactory.getLogger(ExportWriter.class.getName());

	/**
	 * Holds 177 entries, indices 0 to 176, each set exactly once in the static block below.
	 * Indexes are grouped by the method that reads them: 0–1 imageResourceName, 2–8 openReports,
	 * 9–14 extractSection, 15–46 appendPermissions, 47–50 runReport, 51–52 replacePlaceholder,
	 * 53–86 buildNodeTree, 87–132 appendAclItem, 133–154 buildNodeMarkup and 155–176
	 * appendFileInfo. Adding a key means growing the array and keeping this grouping in mind.
	 */
	private static final String[] messages = new String[177];

	private final static String encodedTextB = decodeString(toPaddedCharArray(""));

	private final static String encodedTextC = decodeString(toPaddedCharArray(""));

	private final static String encodedTextD = decodeString(toPaddedCharArray(""));

	private final static String encodedTextE = decodeString(toPaddedCharArray(""));

	private final static String encodedTextF = decodeString(toPaddedCharArray(""));

	private final static long ONE_MEGABYTE = 1024 * 1024;

	private final static char BYTE_ORDER_MARK = '\uFEFF';

	/**
	 * Starts at 0. Each `branchSeed != 0` test below takes its extra branch only after some caller
	 * has assigned a non-zero value to this public field.
	 */
	public static int branchSeed = 0x0;

	static {

		// Runs once when the class is initialized, so every messages slot is filled before any
		// static method can read it. Each slot goes through toPaddedCharArray and then
		// decodeString, and the result is interned.
		messages[0] = decodeString(toPaddedCharArray(""));

		messages[1] = decodeString(toPaddedCharArray(""));

		messages[2] = decodeString(toPaddedCharArray(""));

		messages[3] = decodeString(toPaddedCharArray(""));

		messages[4] = decodeString(toPaddedCharArray(""));

		messages[5] = decodeString(toPaddedCharArray(""));

		messages[6] = decodeString(toPaddedCharArray(""));

		messages[7] = decodeString(toPaddedCharArray(""));

		messages[8] = decodeString(toPaddedCharArray(""));

		messages[9] = decodeString(toPaddedCharArray(""));

		messages[10] = decodeString(toPaddedCharArray(""));

		messages[11] = decodeString(toPaddedCharArray(""));

		messages[12] = decodeString(toPaddedCharArray(""));

		messages[13] = decodeString(toPaddedCharArray(""));

		messages[14] = decodeString(toPaddedCharArray(""));

		messages[15] = decodeString(toPaddedCharArray(""));

		messages[16] = decodeString(toPaddedCharArray(""));

		messages[17] = decodeString(toPaddedCharArray(""));

		messages[18] = decodeString(toPaddedCharArray(""));

		messages[19] = decodeString(toPaddedCharArray(""));

		messages[20] = decodeString(toPaddedCharArray(""));

		messages[21] = decodeString(toPaddedCharArray(""));

		messages[22] = decodeString(toPaddedCharArray(""));

		messages[23] = decodeString(toPaddedCharArray(""));

		messages[24] = decodeString(toPaddedCharArray(""));

		messages[25] = decodeString(toPaddedCharArray(""));

		messages[26] = decodeString(toPaddedCharArray(""));

		messages[27] = decodeString(toPaddedCharArray(""));

		messages[28] = decodeString(toPaddedCharArray(""));

		messages[29] = decodeString(toPaddedCharArray(""));

		messages[30] = decodeString(toPaddedCharArray(""));

		messages[31] = decodeString(toPaddedCharArray(""));

		messages[32] = decodeString(toPaddedCharArray(""));

		messages[33] = decodeString(toPaddedCharArray(""));

		messages[34] = decodeString(toPaddedCharArray(""));

		messages[35] = decodeString(toPaddedCharArray(""));

		messages[36] = decodeString(toPaddedCharArray(""));

		messages[37] = decodeString(toPaddedCharArray(""));

		messages[38] = decodeString(toPaddedCharArray(""));

		messages[39] = decodeString(toPaddedCharArray(""));

		messages[40] = decodeString(toPaddedCharArray(""));

		messages[41] = decodeString(toPaddedCharArray(""));

		messages[42] = decodeString(toPaddedCharArray(""));

		messages[43] = decodeString(toPaddedCharArray(""));

		messages[44] = decodeString(toPaddedCharArray(""));

		messages[45] = decodeString(toPaddedCharArray(""));

		messages[46] = decodeString(toPaddedCharArray(""));

		messages[47] = decodeString(toPaddedCharArray(""));

		messages[48] = decodeString(toPaddedCharArray(""));

		messages[49] = decodeString(toPaddedCharArray(""));

		messages[50] = decodeString(toPaddedCharArray(""));

		messages[51] = decodeString(toPaddedCharArray(""));

		messages[52] = decodeString(toPaddedCharArray(""));

		messages[53] = decodeString(toPaddedCharArray(""));

		messages[54] = decodeString(toPaddedCharArray(""));

		messages[55] = decodeString(toPaddedCharArray(""));

		messages[56] = decodeString(toPaddedCharArray(""));

		messages[57] = decodeString(toPaddedCharArray(""));

		messages[58] = decodeString(toPaddedCharArray(""));

		messages[59] = decodeString(toPaddedCharArray(""));

		messages[60] = decodeString(toPaddedCharArray(""));

		messages[61] = decodeString(toPaddedCharArray(""));

		messages[62] = decodeString(toPaddedCharArray(""));

		messages[63] = decodeString(toPaddedCharArray(""));

		messages[64] = decodeString(toPaddedCharArray(""));

		messages[65] = decodeString(toPaddedCharArray(""));

		messages[66] = decodeString(toPaddedCharArray(""));

		messages[67] = decodeString(toPaddedCharArray(""));

		messages[68] = decodeString(toPaddedCharArray(""));

		messages[69] = decodeString(toPaddedCharArray(""));

		messages[70] = decodeString(toPaddedCharArray(""));

		messages[71] = decodeString(toPaddedCharArray(""));

		messages[72] = decodeString(toPaddedCharArray(""));

		messages[73] = decodeString(toPaddedCharArray(""));

		messages[74] = decodeString(toPaddedCharArray(""));

		messages[75] = decodeString(toPaddedCharArray(""));

		messages[76] = decodeString(toPaddedCharArray(""));

		messages[77] = decodeString(toPaddedCharArray(""));

		messages[78] = decodeString(toPaddedCharArray(""));

		messages[79] = decodeString(toPaddedCharArray(""));

		messages[80] = decodeString(toPaddedCharArray(""));

		messages[81] = decodeString(toPaddedCharArray(""));

		messages[82] = decodeString(toPaddedCharArray(""));

		messages[83] = decodeString(toPaddedCharArray(""));

		messages[84] = decodeString(toPaddedCharArray(""));

		messages[85] = decodeString(toPaddedCharArray(""));

		messages[86] = decodeString(toPaddedCharArray(""));

		messages[87] = decodeString(toPaddedCharArray(""));

		messages[88] = decodeString(toPaddedCharArray(""));

		messages[89] = decodeString(toPaddedCharArray(""));

		messages[90] = decodeString(toPaddedCharArray(""));

		messages[91] = decodeString(toPaddedCharArray(""));

		messages[92] = decodeString(toPaddedCharArray(""));

		messages[93] = decodeString(toPaddedCharArray(""));

		messages[94] = decodeString(toPaddedCharArray(""));

		messages[95] = decodeString(toPaddedCharArray(""));

		messages[96] = decodeString(toPaddedCharArray(""));

		messages[97] = decodeString(toPaddedCharArray(""));

		messages[98] = decodeString(toPaddedCharArray(""));

		messages[99] = decodeString(toPaddedCharArray(""));

		messages[100] = decodeString(toPaddedCharArray(""));

		messages[101] = decodeString(toPaddedCharArray(""));

		messages[102] = decodeString(toPaddedCharArray(""));

		messages[103] = decodeString(toPaddedCharArray(""));

		messages[104] = decodeString(toPaddedCharArray(""));

		messages[105] = decodeString(toPaddedCharArray(""));

		messages[106] = decodeString(toPaddedCharArray(""));

		messages[107] = decodeString(toPaddedCharArray(""));

		messages[108] = decodeString(toPaddedCharArray(""));

		messages[109] = decodeString(toPaddedCharArray(""));

		messages[110] = decodeString(toPaddedCharArray(""));

		messages[111] = decodeString(toPaddedCharArray(""));

		messages[112] = decodeString(toPaddedCharArray(""));

		messages[113] = decodeString(toPaddedCharArray(""));

		messages[114] = decodeString(toPaddedCharArray(""));

		messages[115] = decodeString(toPaddedCharArray(""));

		messages[116] = decodeString(toPaddedCharArray(""));

		messages[117] = decodeString(toPaddedCharArray(""));

		messages[118] = decodeString(toPaddedCharArray(""));

		messages[119] = decodeString(toPaddedCharArray(""));

		messages[120] = decodeString(toPaddedCharArray(""));

		messages[121] = decodeString(toPaddedCharArray(""));

		messages[122] = decodeString(toPaddedCharArray(""));

		messages[123] = decodeString(toPaddedCharArray(""));

		messages[124] = decodeString(toPaddedCharArray(""));

		messages[125] = decodeString(toPaddedCharArray(""));

		messages[126] = decodeString(toPaddedCharArray(""));

		messages[127] = decodeString(toPaddedCharArray(""));

		messages[128] = decodeString(toPaddedCharArray(""));

		messages[129] = decodeString(toPaddedCharArray(""));

		messages[130] = decodeString(toPaddedCharArray(""));

		messages[131] = decodeString(toPaddedCharArray(""));

		messages[132] = decodeString(toPaddedCharArray(""));

		messages[133] = decodeString(toPaddedCharArray(""));

		messages[134] = decodeString(toPaddedCharArray(""));

		messages[135] = decodeString(toPaddedCharArray(""));

		messages[136] = decodeString(toPaddedCharArray(""));

		messages[137] = decodeString(toPaddedCharArray(""));

		messages[138] = decodeString(toPaddedCharArray(""));

		messages[139] = decodeString(toPaddedCharArray(""));

		messages[140] = decodeString(toPaddedCharArray(""));

		messages[141] = decodeString(toPaddedCharArray(""));

		messages[142] = decodeString(toPaddedCharArray(""));

		messages[143] = decodeString(toPaddedCharArray(""));

		messages[144] = decodeString(toPaddedCharArray(""));

		messages[145] = decodeString(toPaddedCharArray(""));

		messages[146] = decodeString(toPaddedCharArray(""));

		messages[147] = decodeString(toPaddedCharArray(""));

		messages[148] = decodeString(toPaddedCharArray(""));

		messages[149] = decodeString(toPaddedCharArray(""));

		messages[150] = decodeString(toPaddedCharArray(""));

		messages[151] = decodeString(toPaddedCharArray(""));

		messages[152] = decodeString(toPaddedCharArray(""));

		messages[153] = decodeString(toPaddedCharArray(""));

		messages[154] = decodeString(toPaddedCharArray(""));

		messages[155] = decodeString(toPaddedCharArray(""));

		messages[156] = decodeString(toPaddedCharArray(""));

		messages[157] = decodeString(toPaddedCharArray(""));

		messages[158] = decodeString(toPaddedCharArray(""));

		messages[159] = decodeString(toPaddedCharArray(""));

		messages[160] = decodeString(toPaddedCharArray(""));

		messages[161] = decodeString(toPaddedCharArray(""));

		messages[162] = decodeString(toPaddedCharArray(""));

		messages[163] = decodeString(toPaddedCharArray(""));

		messages[164] = decodeString(toPaddedCharArray(""));

		messages[165] = decodeString(toPaddedCharArray(""));

		messages[166] = decodeString(toPaddedCharArray(""));

		messages[167] = decodeString(toPaddedCharArray(""));

		messages[168] = decodeString(toPaddedCharArray(""));

		messages[169] = decodeString(toPaddedCharArray(""));

		messages[170] = decodeString(toPaddedCharArray(""));

		messages[171] = decodeString(toPaddedCharArray(""));

		messages[172] = decodeString(toPaddedCharArray(""));

		messages[173] = decodeString(toPaddedCharArray(""));

		messages[174] = decodeString(toPaddedCharArray(""));

		messages[175] = decodeString(toPaddedCharArray(""));

		messages[176] = decodeString(toPaddedCharArray(""));

	}

	/**
	 * Runs one report in a ReportTask under a JFace progress dialog. The dialog runs the task
	 * forked on a worker thread and cancelable, because both flags passed to run are true. SWT
	 * allows getActiveShell and the dialog's run only on the UI thread, so this method must be
	 * called from that thread. A failure inside the task arrives wrapped in
	 * InvocationTargetException, and a cancellation arrives as InterruptedException. Both are
	 * shown to the user and logged, and neither is rethrown.
	 */
	public static void runReport(final Report report, final FileInfo fileInfo, final boolean runningFromMain, boolean displayPrerequisiteCheckOnly) {

		// Read once here and handed to ReportTask, so the task gets the moment the user started
		// the run rather than the moment its worker thread began.
		final long startTimeInMillis = System.currentTimeMillis();

		// Writes to standard output, not to the logger, and takes a second clock reading, which
		// can differ slightly from startTimeInMillis.
		System.out.println(new StringBuilder(messages[50]).append(System.currentTimeMillis()).toString());

		IRunnableWithProgress exportWorkRunnable;

		final AnalyzerSettings analyzerSettings = AnalyzerSettings.getInstance();

		ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

		try {

			// Receives the settings singleton and both caller flags unchanged. The
			// displayPrerequisiteCheckOnly flag has no other use in this method.
			exportWorkRunnable = new ReportTask(report, analyzerSettings, fileInfo, runningFromMain, startTimeInMillis, displayPrerequisiteCheckOnly);

			/* fork = true runs the operation in a separate thread so the UI stays responsive */
			monitorDialog.run(true, true, exportWorkRunnable);

		} catch (InvocationTargetException | InterruptedException ex) {

			// Dialog kind 1 is shown with the exception message appended to a fixed prefix. If
			// getMessage returns null, StringBuilder appends the text "null".
			MessageDialogs.showMessage(1, messages[47], new StringBuilder(messages[49]).append(ex.getMessage()).toString());
			// Logs the full exception with its stack trace, which the dialog text does not show.
			log.error(messages[48], ex);
		}

	}

	/**
	 * Fills the placeholders of one effective-permission row, each key prefixed by aclItemType,
	 * and returns the updated template text. It writes a summary value, then a numbered value and
	 * a numbered reason for every id from PermissionDisplay.getIds, then the member columns. A
	 * null effectivePermissions or a null member clears the matching keys with empty values
	 * instead of leaving them in the output. The scope numbering matches appendAclItem, so a
	 * template can use the same column numbers in both.
	 */
	private static String appendPermissions(EffectivePermissions effectivePermissions, Member member, String reportContent, 
			boolean addLinebreaks, Report report, String aclItemType) {

		// The summary comes from PermissionDisplay.describeEffective, with line breaks if
		// addLinebreaks is set. When there are no effective permissions, a different key suffix,
		// messages[30], is cleared instead.
		if (effectivePermissions != null) {
			reportContent =  replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[17]).toString(), 
					com.prilevan.permissionanalyzer.application.util.PermissionDisplay.describeEffective(effectivePermissions, addLinebreaks), false, true, report);
		} else {
			reportContent =  replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[30]).toString(), "", false, true, report);
		}

		// Column numbers start at 1 and rise once per id in getIds iteration order. For example,
		// the third id writes to aclItemType + messages[28] + "3" + messages[41] in CSV output.
		int permScope = 0x1;

		for (Integer permissionItem : com.prilevan.permissionanalyzer.application.util.PermissionDisplay.getIds()) {

			String disabledReason = "";

			if (effectivePermissions != null) {

				AclItem permItem = effectivePermissions.getItems().get(permissionItem);

				if (permItem != null) {

					// A deny reason is recorded only when the item both carries this permission
					// bit and is a deny entry. A deny entry without the bit gives no reason here.
					if (PermissionLookup.hasPermission(permItem.getMask(), permissionItem) && permItem.isDenied()) {
						disabledReason = messages[26];
					}

					if (!permItem.isActive()) {
						// The inactive reason is appended, with a space only when a deny reason is
						// already present. A denied, inactive item therefore yields messages[26] +
						// " " + messages[18].
						disabledReason += (disabledReason.isEmpty() ? "" : " ") + messages[18];
					}

					if (PermissionLookup.hasPermission(permItem.getMask(), permissionItem)) {

						// CSV cells get the marker text messages[24], followed by messages[43] and
						// the reason only when a reason exists. Other formats get the column
						// number as text.
						if (report.getFileType().equals(FileType.CSV)) {

							reportContent = replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[28]).append(permScope).append(messages[41]).toString(), 
									new StringBuilder(messages[24]).append(disabledReason.isEmpty() ? 
											"" : new StringBuilder(messages[43]).append(disabledReason).append("").toString()).toString(), false, true, report);

						} else {

							reportContent = replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[34]).append(permScope).append(messages[19]).toString(), 
									new StringBuilder("").append(permScope < 10 ? "" : "").append(permScope).toString(), false, true, report);
						}

						disabledReason =  new StringBuilder(disabledReason).append(messages[33]).append(permScope < 10 ? "" : "").append(permScope).toString();

					} else {

						// The item exists but lacks this bit, so its numbered cell is cleared and
						// the reason stays empty.
						reportContent = replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[31]).append(permScope).append(messages[39]).toString(), "", false, true, report);
					}

				} else {

					// No item exists for this id, so its numbered cell is cleared under the
					// messages[15] and messages[36] form of the key.
					reportContent = replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[15]).append(permScope).append(messages[36]).toString(), "", false, true, report);
				}

			} else  {

				// There are no effective permissions at all, so every numbered cell is cleared
				// under the messages[21] and messages[45] key form.
				reportContent = replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[21]).append(permScope).append(messages[45]).toString(), "", false, true, report);
			}

			// Reached in every branch, so each numbered reason key is replaced once per id, with
			// an empty value when nothing applied.
			reportContent = replacePlaceholder(reportContent, new StringBuilder(String.valueOf(aclItemType)).append(messages[29]).append(permScope).append(messages[35]).toString(), disabledReason, false, true, report);

			permScope++;
		}

		if (member != null) {

			if (report.getFileType().equals(FileType.CSV)) {

				// In CSV, one of two texts is chosen by the member's disabled state.
				String discriminator = member.isDisabled() ?  messages[37] : messages[22];

				reportContent = replacePlaceholder(reportContent, messages[25], discriminator, false, true, report);

				if (branchSeed != 0) {

					reportContent = replacePlaceholder(reportContent, messages[32], member.isDisabled() ? "" : "", false, true, report);
				}

			} else {

				reportContent = replacePlaceholder(reportContent, messages[32], member.isDisabled() ? "" : "", false, true, report);
			}

			// The compressed setting decides which name fills this key: the display name when
			// compressed, otherwise the login name. Both values are escaped, since
			// contentIsHtmlEncoded is true.
			reportContent = replacePlaceholder(reportContent, messages[40], AnalyzerSettings.getInstance().isCompressed() ? member.getDisplayName(true, false) : member.getLoginName(true), true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[46], member.getDisplayName(false, false), true, true, report);

			// The privileged flag picks between the two fixed labels messages[23] and
			// messages[44].
			reportContent = replacePlaceholder(reportContent, messages[16], member.isPrivileged() ? messages[23] : messages[44], true, true, report);

		} else {

			// Without a member, four member keys are cleared. They are a different set of keys
			// from those written in the non-null branch.
			reportContent = replacePlaceholder(reportContent, messages[20], "", false, true, report);

			reportContent = replacePlaceholder(reportContent, messages[42], "", true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[38], "", true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[27], "", true, true, report);

		}

		return reportContent;
	}

	/**
	 * Writes the file columns into the template and returns the result: name, owner login, flagged
	 * state, two optional percentages, file or folder kind, and three icon keys. Each percentage
	 * key is filled only when the settings show file percentages and its own count condition
	 * holds; otherwise the companion key is cleared instead. fileFilterMap supplies the selection
	 * count and the total that the second percentage is measured against.
	 */
	private static String appendFileInfo(String reportContent, FileInfo fileInfo, Report report, String fileTypeIcon, String fileIconName, FilterStore fileFilterMap) {

		final AnalyzerSettings analyzerSettings = AnalyzerSettings.getInstance();

		// A null fileInfo fills the name, owner and flag keys with empty or default values; the
		// owner is also treated as empty when getOwner returns null.
		reportContent = replacePlaceholder(reportContent, messages[168], (fileInfo != null ? fileInfo.getName() : ""), true, true, report);

		reportContent = replacePlaceholder(reportContent, messages[169], (fileInfo != null && fileInfo.getOwner() != null ? fileInfo.getOwner().getLoginName(true) : ""), true, true, report);

		reportContent = replacePlaceholder(reportContent, messages[174], (fileInfo != null && fileInfo.isFlagged() ? messages[173] : messages[155]), false, true, report);

		// The first percentage appears only when more than one selection exists, so a single
		// selection shows no percentage against all files.
		if (analyzerSettings.showsFilePercentages() && fileFilterMap.getSelections().size() > 1) {

			final StringBuilder selectionPercentageSB = new StringBuilder();

			// The count ratio is computed in double. For example, 25 matching of 200 files gives
			// 12.5. A zero file count gives NaN when the matching count is also zero, and Infinity
			// otherwise, and the percent format then prints that value.
			final double percentOfAllFiles = ((double)fileInfo.getMatchingFileCount() / (double)fileInfo.getFileCount()) * 100;

			// Builds formatted percent + messages[158] + matching count + messages[171] + file
			// count.
			selectionPercentageSB.append(PercentLabelProvider.percentFormat.format(percentOfAllFiles)).append(messages[158]).append(fileInfo.getMatchingFileCount()).append(messages[171]).append(fileInfo.getFileCount()).append("");

			reportContent = replacePlaceholder(reportContent, messages[170], selectionPercentageSB.toString(), false, true, report);

			if (branchSeed != 0) {

				reportContent = replacePlaceholder(reportContent, messages[164], "", false, true, report);
			}

		} else {

			reportContent = replacePlaceholder(reportContent, messages[164], "", false, true, report);
		}

		// The second percentage is relative to the filter store's total rather than the file's own
		// count. For example, 25 matching of a total of 50 gives 50.0.
		if (analyzerSettings.showsFilePercentages() && fileFilterMap.hasTotalCount()) {

			final StringBuilder selectionPercentageSB = new StringBuilder();

			final double percentOfDisplayedFiles = ((double)fileInfo.getMatchingFileCount() / (double)fileFilterMap.getTotalCount()) * 100;

			selectionPercentageSB.append(PercentLabelProvider.percentFormat.format(percentOfDisplayedFiles)).append(messages[157]).append(fileInfo.getMatchingFileCount()).append(messages[161]).append(fileFilterMap.getTotalCount()).append("");

			reportContent = replacePlaceholder(reportContent, messages[159], selectionPercentageSB.toString(), false, true, report);

			if (branchSeed != 0) {

				reportContent = replacePlaceholder(reportContent, messages[167], "", false, true, report);
			}

		} else {

			reportContent = replacePlaceholder(reportContent, messages[167], "", false, true, report);
		}

		// In CSV, the kind column gets messages[176] for folders and messages[165] otherwise; a
		// null fileInfo counts as not a folder.
		if (report.getFileType().equals(FileType.CSV)) {

			reportContent = replacePlaceholder(reportContent, messages[175], (fileInfo != null && fileInfo.isFolder()) ? messages[176] : messages[165], false, true, report);

			if (branchSeed != 0) {

				reportContent = replacePlaceholder(reportContent, messages[163], (fileInfo != null && fileInfo.isFolder()) ? "" : "", false, true, report);
			}

		} else {

			reportContent = replacePlaceholder(reportContent, messages[163], (fileInfo != null && fileInfo.isFolder()) ? "" : "", false, true, report);
		}

		String iconName = "";

		// Folders take their icon name from PermissionDisplay.folderIconKey, converted to lower
		// case. Files use their extension, and a null fileInfo gets the fixed name messages[160].
		if (fileInfo != null && fileInfo.isFolder()) {

			iconName = com.prilevan.permissionanalyzer.application.util.PermissionDisplay.folderIconKey(null, fileInfo).name().toString().toLowerCase();

		} else if (fileInfo != null) {

			// A result of -1 from lastIndexOf means the separator was not found. The extension
			// then stays empty and is looked up like any other key.
			final int indexOfPeriod = fileInfo.getPath().lastIndexOf("");

			String fileExtension = "";

			if (indexOfPeriod != -1) {

				// The extension is lowercased before the lookup, so upper- and lower-case
				// spellings query the same key in ImageCache.lookupTable.
				fileExtension = fileInfo.getPath().substring(indexOfPeriod + 1).toLowerCase();
			}

			if (ImageCache.lookupTable.containsKey(fileExtension)) {

				iconName = ImageCache.lookupTable.get(fileExtension);

			} else {

				// Extensions without a table entry fall back to the fixed icon name messages[172].
				iconName = messages[172];
			}

			if (branchSeed != 0) {

				iconName = messages[160];
			}

		} else {

			iconName = messages[160];
		}

		// The three icon values are inserted without escaping, because contentIsHtmlEncoded is
		// false in these calls.
		reportContent = replacePlaceholder(reportContent, messages[162], iconName, false, true, report);

		reportContent = replacePlaceholder(reportContent, messages[166], fileTypeIcon, false, true, report);

		reportContent = replacePlaceholder(reportContent, messages[156], fileIconName, false, true, report);

		return reportContent;
	}

	/**
	 * Fills the template row for one ACL entry and returns it. The file columns are always written
	 * first through appendFileInfo, so the same filterStore rules apply to every row. A non-null
	 * entry fills status, member, rights, owner, numbered permission cells, flags and one of three
	 * comment keys. A null entry clears its keys so that no raw key text reaches the output.
	 * DBException can come from the member lookup and is passed on to the caller.
	 */
	static String appendAclItem(String reportContent, AclItem aclItem, FileInfo fileInfo, Report report, String fileTypeIcon, String fileIconName, FilterStore filterStore) throws DBException {

		reportContent = appendFileInfo(reportContent, fileInfo, report, fileTypeIcon, fileIconName, filterStore);

		if (aclItem != null) {

			Member member = aclItem.getMember(true);

			// CSV writes text values for the active, denied and member-disabled states. Other
			// formats use a second set of keys, where only an inactive or a denied entry gets a
			// non-empty value.
			if (report.getFileType().equals(FileType.CSV)) {

				reportContent = replacePlaceholder(reportContent, messages[103], aclItem.isActive() ? messages[125] : messages[91], false, true, report);

				reportContent = replacePlaceholder(reportContent, messages[127], aclItem.isDenied() ? messages[122] : messages[92], false, true, report);

				reportContent = replacePlaceholder(reportContent, messages[113], member.isDisabled() ? messages[123] : messages[131], false, true, report);

				if (branchSeed != 0) {

					reportContent = replacePlaceholder(reportContent, messages[111], aclItem.isActive() ? "" : messages[124], false, true, report);

					reportContent = replacePlaceholder(reportContent, messages[107], aclItem.isDenied() ? messages[114] : "", false, true, report);

					reportContent = replacePlaceholder(reportContent, messages[96], member.isDisabled() ? "" : "", false, true, report);
				}

			} else {

				reportContent = replacePlaceholder(reportContent, messages[111], aclItem.isActive() ? "" : messages[124], false, true, report);

				reportContent = replacePlaceholder(reportContent, messages[107], aclItem.isDenied() ? messages[114] : "", false, true, report);

				reportContent = replacePlaceholder(reportContent, messages[96], member.isDisabled() ? "" : "", false, true, report);
			}

			// As in appendPermissions, the compressed setting selects display name versus login
			// name. Both are escaped.
			reportContent = replacePlaceholder(reportContent, messages[87], AnalyzerSettings.getInstance().isCompressed() ? member.getDisplayName(true, false) : member.getLoginName(true), true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[104], member.getDisplayName(false, false), true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[100], member.isPrivileged() ? messages[120] : messages[93], true, true, report);

			// The rights summary comes from PermissionDisplay.describeAcl and is not escaped.
			reportContent = replacePlaceholder(reportContent, messages[98], com.prilevan.permissionanalyzer.application.util.PermissionDisplay.describeAcl(aclItem, true), false, true, report);

			// A missing owner is shown as the fixed text messages[121] rather than being left
			// empty.
			reportContent = replacePlaceholder(reportContent, messages[132], aclItem.getOwner() != null ? aclItem.getOwner().getDisplayName(true, false) : messages[121], true, true, report);

			// Column numbers are 1-based and follow getIds order, the same as appendPermissions.
			int permissionScope = 0x1;

			for (Integer permissionItem : com.prilevan.permissionanalyzer.application.util.PermissionDisplay.getIds()) {

				// Computes one value per id. In CSV, a set bit gives messages[88] and a clear bit
				// gives messages[115]. In other formats, a set bit gives the column number as text
				// and a clear bit gives an empty value.
				String enabledHumanReadable =  (PermissionLookup.hasPermission(aclItem.getMask(), permissionItem)) ? 
						(report.getFileType().equals(FileType.CSV) ? messages[88] 
								: new StringBuilder("").append(permissionScope < 10 ? "" : "").append(permissionScope).toString()) 
						: (report.getFileType().equals(FileType.CSV) ? messages[115] : "");

				// The same value is written under two key forms, so a template may use either one.
				reportContent = replacePlaceholder(reportContent, new StringBuilder(messages[109]).append(permissionScope).append(messages[102]).toString(), enabledHumanReadable, false, true, report);

				reportContent = replacePlaceholder(reportContent, new StringBuilder(messages[95]).append(permissionScope).append(messages[128]).toString(), enabledHumanReadable, false, true, report);

				permissionScope++;
			}

			// The flags text depends on whether the file is a folder; a null fileInfo counts as a
			// file.
			reportContent = replacePlaceholder(reportContent, messages[119], com.prilevan.permissionanalyzer.application.util.PermissionDisplay.describeFlags(aclItem, (fileInfo != null && fileInfo.isFolder())), false, true, report);

			// Only one of three comment keys is filled per entry. Inactive entries get
			// messages[117] under messages[105], even if they have a comment. Active entries with
			// a non-empty comment get the escaped comment under messages[116]. All others get
			// messages[110] under messages[126].
			if (!aclItem.isActive()) {

				reportContent = replacePlaceholder(reportContent, messages[105], messages[117], false, true, report);

			} else if (aclItem.getComment() != null && aclItem.getComment().length() > 0) {

				reportContent = replacePlaceholder(reportContent, messages[116], aclItem.getComment(), true, true, report);

			} else {

				reportContent = replacePlaceholder(reportContent, messages[126], messages[110], false, true, report);
			}

		} else {

			reportContent = replacePlaceholder(reportContent, messages[97], "", false, true, report);

			reportContent = replacePlaceholder(reportContent, messages[106], "", false, true, report);

			reportContent = replacePlaceholder(reportContent, messages[99], "", false, true, report);

			reportContent = replacePlaceholder(reportContent, messages[89], "", true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[94], "", false, true, report);

			reportContent = replacePlaceholder(reportContent, messages[129], "", true, true, report);

			reportContent = replacePlaceholder(reportContent, messages[118], "", false, true, report);

			reportContent = replacePlaceholder(reportContent, messages[108], "", false, true, report);

			// Clears both numbered key forms for each id, so rows without an entry leave no
			// numbered keys behind.
			int permissionScope = 0x1;

			for (Integer permission : com.prilevan.permissionanalyzer.application.util.PermissionDisplay.getIds()) {

				reportContent = replacePlaceholder(reportContent, new StringBuilder(messages[90]).append(permissionScope).append(messages[130]).toString(), "", false, true, report);

				reportContent = replacePlaceholder(reportContent, new StringBuilder(messages[101]).append(permissionScope).append(messages[112]).toString(), "", false, true, report);

				permissionScope++;
			}
		}

		return reportContent;
	}

	/**
	 * Returns the text between a start tag and an end tag built around the section name, with
	 * leading tabs removed. If the start tag is missing, the result is empty. If the end tag is
	 * missing while the start exists, the end index is -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	static String extractSection(String section, String reportContent) {

		String subSection = "", startSectionTag = "";

		int startTagIndex = -1, endTagIndex = -1;

		startTagIndex = reportContent.indexOf(new StringBuilder(messages[9]).append(section).append(messages[11]).toString());

		endTagIndex = reportContent.indexOf(new StringBuilder(messages[12]).append(section).append(messages[10]).toString());

		if (startTagIndex > -1) {

			startSectionTag =  new StringBuilder(messages[13]).append(section).append(messages[14]).toString();

			// The text starts past the messages[13] + section + messages[14] tag plus two more
			// characters. For example, a 10-character tag found at index 100 starts the text at
			// 112.
			subSection = reportContent.substring(startTagIndex + (startSectionTag.length() + 2), endTagIndex);

			// strip leading tabs
			while (subSection.startsWith("\t")) {

				// Only tabs are removed, and only at the start; spaces and trailing whitespace
				// stay.
				subSection = subSection.substring(1);	
			}
		}

		return subSection;
	}

	// Builds a resource name from the lower-case image key.
	private static String imageResourceName(com.prilevan.permissionanalyzer.application.util.ImageKey imageKey) {

		// Places the lowercased key between prefix messages[1] and suffix messages[0]. toLowerCase
		// here uses the default locale.
		return new StringBuilder(messages[1]).append(imageKey.toString().toLowerCase()).append(messages[0]).toString();
	}

	/**
	 * Replaces every occurrence of a key in the template and returns the new text; the input
	 * string itself is unchanged. The escaping depends on the file type and on both flags. For
	 * HTML and HTML_JQUERY, escapeHtml selects between two-step substitution and full HTML
	 * escaping. For CSV, escaped content goes through escapeCsv. Values with contentIsHtmlEncoded
	 * false are inserted as given in every format.
	 */
	private static String replacePlaceholder(final String html, String substring, String replacement, final boolean contentIsHtmlEncoded, final boolean escapeHtml, final Report report) {

		if (replacement == null) { 

			// String.replace throws NullPointerException on a null replacement, so null values
			// become empty first.
			replacement = "";	
		}

		// Full HTML escaping happens only for HTML-family reports when the content flag is set and
		// escapeHtml is false.
		if (contentIsHtmlEncoded && !escapeHtml && (report.getFileType().equals(FileType.HTML) ||
				report.getFileType().equals(FileType.HTML_JQUERY))) {

			replacement = StringEscapeUtils.escapeHtml(replacement);
		}

		if (contentIsHtmlEncoded && escapeHtml &&
				(report.getFileType().equals(FileType.HTML) || report.getFileType().equals(FileType.HTML_JQUERY))) {

			// The two replace calls run in this order. Their result can change if the order is
			// swapped and the first output contains the second target.
			replacement = replacement.replace("", messages[51]);
			replacement = replacement.replace("", messages[52]);
		}

		if (contentIsHtmlEncoded && report.getFileType().equals(FileType.CSV)) {

			// escapeCsv wraps a value that contains a comma, quote or line break in quotes and
			// doubles any inner quotes. For example, a,b becomes "a,b".
			replacement = StringEscapeUtils.escapeCsv(replacement);
		}

		// The key is matched literally rather than as a regular expression, and every occurrence
		// is replaced in one pass.
		return html.replace(new StringBuilder("").append(substring).append("").toString(), replacement);
	}

	/**
	 * Renders top-level nodes and their children as text. The output opens with messages[133] and
	 * closes with messages[146] at the base indent. The base indent is three tabs: top-level nodes
	 * sit at four, child lists open at five, and children sit at six. The appendComma flag carries
	 * across nodes and decides whether a separator is written before the next node or when a list
	 * closes.
	 */
	private static String buildNodeMarkup(final List<TreeNode> nodeList) {

		final StringBuilder content = new StringBuilder();

		boolean appendComma = false;

		int numTabs = 0x3;

		content.append(messages[133]);

		for (final TreeNode parent : nodeList) {

			// A pending separator is written before a top-level node unless that node's label
			// contains messages[137] or messages[139].
			if (appendComma == true && !parent.getLabel().contains(messages[137]) 
					&& !parent.getLabel().contains(messages[139])) {

				content.append(messages[150]);

				appendComma = false;
			}

			content.append(indent(numTabs + 1));

			content.append(messages[144]);

			content.append(parent.getImageKey().toString().toLowerCase());

			content.append(messages[151]);

			content.append(parent.getLabel());

			content.append(messages[154]);

			// A top-level label containing messages[152] appends messages[149] and sets the flag
			// for the next node.
			if (parent.getLabel().contains(messages[152])) {

				content.append(messages[149]);

				appendComma = true;
			}

			// A null child list skips the whole nested block, including its opening and closing
			// text.
			if (parent.getChildren() != null) {

				content.append(indent(numTabs + 2));

				content.append(messages[134]);

				for (final TreeNode child : parent.getChildren()) {

					if (appendComma == true && !parent.getLabel().contains(messages[138])
							&& !parent.getLabel().contains(messages[136])) {

						content.append(messages[145]);

						appendComma = false;
					}

					content.append(indent(numTabs + 3));

					content.append(messages[147]);
					content.append(child.getImageKey().toString().toLowerCase());
					content.append(messages[153]);
					content.append(child.getLabel());
					content.append(messages[142]);

					if (parent.getLabel().contains(messages[140])) {

						content.append(messages[148]);

						appendComma = true;
					}
				}

				// A flag still set when a child list ends writes messages[141] and is reset before
				// the list's closing text.
				if (appendComma == true) {

					content.append(messages[141]);

					appendComma = false;
				}

				content.append(indent(numTabs + 2));

				content.append(messages[143]);
			}
		}

		// A flag still set after the last top-level node writes messages[135] before the outer
		// closing text.
		if (appendComma == true) {

			content.append(messages[135]);

			appendComma = false;
		}

		content.append(indent(numTabs));

		content.append(messages[146]);

		return content.toString();
	}

	private static String indent(int numTabs) {

		// numTabs must not be negative, because new char[numTabs] throws
		// NegativeArraySizeException for a negative size.
		return new String(new char[numTabs]).replace("", "\t");
	}


	/**
	 * Builds display nodes for the member, permission and folder filters in that order and returns
	 * the children of a temporary root. Each filter family comes from its saved set when that set
	 * is in use and not null. In that case a named node with the selection icon is added under the
	 * root and receives that family's nodes; otherwise the family's live filters are used and
	 * their nodes go straight under the root. The first config-type entry of each family feeds a
	 * FilterFlags object, which decides the summary nodes.
	 */
	public static List<TreeNode> buildNodeTree(FilterConfig filterConfig) {
		// root node; its children are the result
		final TreeNode rootNode = new TreeNode(messages[85], null, true);

		final List<Filter> filterParent = new ArrayList<Filter>();
		final List<Filter> filterChild = new ArrayList<Filter>();
		final List<Filter> filterGroup = new ArrayList<Filter>();

		TreeNode resultParentNode = null, resultChildNode = null, resultGroupNode = null;

		// The saved set's node is added to the root here, before any content, so the saved
		// families keep this order among the root's children.
		if (filterConfig.usesSavedMemberFilters() && filterConfig.getSavedMemberFilters() != null) {

			filterParent.addAll(filterConfig.getSavedMemberFilters().getFilters());

			resultParentNode = new TreeNode(filterConfig.getSavedMemberFilters().getName(), com.prilevan.permissionanalyzer.application.util.ImageKey.SELECTION_16X16, true);

			rootNode.getChildren().add(resultParentNode);

		} else {

			filterParent.addAll(filterConfig.getMemberFilters());
		}

		if (filterConfig.usesSavedPermissionFilters() && filterConfig.getSavedPermissionFilters() != null) {

			filterChild.addAll(filterConfig.getSavedPermissionFilters().getFilters());

			resultChildNode = new TreeNode(filterConfig.getSavedPermissionFilters().getName(), com.prilevan.permissionanalyzer.application.util.ImageKey.SELECTION_16X16, true);

			rootNode.getChildren().add(resultChildNode);

		} else {

			filterChild.addAll(filterConfig.getPermissionFilters());
		}

		if (filterConfig.usesSavedFolderFilters() && filterConfig.getSavedFolderFilters() != null) {

			filterGroup.addAll(filterConfig.getSavedFolderFilters().getFilters());

			resultGroupNode = new TreeNode(filterConfig.getSavedFolderFilters().getName(), com.prilevan.permissionanalyzer.application.util.ImageKey.SELECTION_16X16, true);

			rootNode.getChildren().add(resultGroupNode);

		} else {

			filterGroup.addAll(filterConfig.getFolderFilters());
		}

		// find the member filter configuration entry
		Filter memberFilter = null;

		// Only the first MEMBER_FILTER_CONFIG entry counts. If none exists, memberFilter stays
		// null and is passed to FilterFlags as null.
		for (Filter saveParent : filterParent) {

			if (saveParent.getType().equals(FilterType.MEMBER_FILTER_CONFIG)) {

				memberFilter = saveParent;

				break;
			}
		}

		// find the permission filter configuration entry
		Filter permissionFilter = null;

		for (Filter saveChild : filterChild) {

			if (saveChild.getType().equals(FilterType.PERMISSION_FILTER_CONFIG)) {

				permissionFilter = saveChild;

				break;
			}
		}


		// find the folder filter configuration entry
		Filter folderFilter = null;

		for (Filter saveGroup : filterGroup) {

			if (saveGroup.getType().equals(FilterType.FOLDER_FILTER_CONFIG)) {

				folderFilter = saveGroup;

				break;
			}
		}

		// Combines the three config entries, any of which may be null, into the flags read below.
		FilterFlags filterFlags = new FilterFlags(memberFilter, permissionFilter, folderFilter);

		// add the member filters
		TreeNode targetNode = null;

		if (resultParentNode != null) {

			targetNode = resultParentNode;

		} else {

			targetNode = rootNode;
		}

		// Exactly one of the group-membership node or the plain group node is always added first.
		// Then one node is added for each category the flags do not exclude.
		if (filterFlags.showsGroupMembership()) {

			targetNode.getChildren().add(new TreeNode(messages[74], com.prilevan.permissionanalyzer.application.util.ImageKey.GROUP_MEMBERSHIP_16X16));

		} else {

			targetNode.getChildren().add(new TreeNode(messages[65], com.prilevan.permissionanalyzer.application.util.ImageKey.GROUP_16X16));
		}

		if (!filterFlags.excludesGroups()) {

			targetNode.getChildren().add(new TreeNode(messages[63], com.prilevan.permissionanalyzer.application.util.ImageKey.GROUP_16X16));
		}

		if (!filterFlags.excludesUsers()) {

			targetNode.getChildren().add(new TreeNode(messages[67], com.prilevan.permissionanalyzer.application.util.ImageKey.USER_16X16));
		}

		if (!filterFlags.excludesBuiltins()) {

			targetNode.getChildren().add(new TreeNode(messages[69], com.prilevan.permissionanalyzer.application.util.ImageKey.BUILTIN_16X16));
		}

		if (!filterFlags.excludesDomainMembers()) {

			targetNode.getChildren().add(new TreeNode(messages[70],
					com.prilevan.permissionanalyzer.application.util.ImageKey.AD_GROUPS_USERS_16X16));
		}

		if (!filterFlags.excludesDisabledUsers()) {

			targetNode.getChildren().add(new TreeNode(messages[75], com.prilevan.permissionanalyzer.application.util.ImageKey.DISABLED_USER_20X20));
		}

		for (Filter currentFileFilter : filterParent) {

			// Every member filter node label starts with the include text messages[57] or the
			// exclude text messages[79].
			final String saveFileType = currentFileFilter.isInclude() ? messages[57] : messages[79];

			switch (currentFileFilter.getType()) {
			// Name-type filters use wildcard icons, ID-type filters use group icons, and the LDAP,
			// report and owner types each have their own include and exclude icons.
			case MEMBER_NAME:
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[76]).append(currentFileFilter.getValue()).append("").toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_WILDCARD_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_WILDCARD_16X16));

				break;
			case MEMBER_ID: {
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[80]).append(currentFileFilter.getValue()).toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_GROUPS_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_GROUPS_16X16));

				break;
			}
			case MEMBER_GROUP_NAME: {
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[72]).append(currentFileFilter.getValue()).append("").toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_WILDCARD_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_WILDCARD_16X16));

				break;
			}
			case MEMBER_GROUP_ID: {					
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[84]).append(currentFileFilter.getValue()).toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_GROUPS_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_GROUPS_16X16));

				break;
			}
			case MEMBER_LDAP_OU: {
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[55]).append(currentFileFilter.getValue()).toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_LDAP_OU_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_LDAP_OU_16X16));

				break;
			}
			case MEMBER_REPORT: {
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[53]).append(currentFileFilter.getValue()).toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_REPORT_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_REPORT_16X16));

				break;
			}
			case OWNER_ID: {
				targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFileType).append(messages[83]).append(currentFileFilter.getValue()).toString(),
						currentFileFilter.isInclude() ? com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_OWNER_16X16 : 
							com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_OWNER_16X16));

				break;
			}
			// Folder and permission types found among member filters add nothing, and neither does
			// any other type not listed.
			case FOLDER_PATH:
			case FOLDER_NAME: 
			case FOLDER_FILTER_CONFIG:
			case PERMISSION_DENY:
			case PERMISSION_ALLOW:
			case PERMISSION_FILTER_CONFIG: //nothing to add for these in the member filters
				break;
			default:
				break;
			}
		}

		// add permission filters
		if (resultChildNode != null) {

			targetNode = resultChildNode;

		} else {

			targetNode = rootNode;
		}

		if (filterFlags.isBrowseEnabled()) {

			targetNode.getChildren().add(new TreeNode(messages[62], com.prilevan.permissionanalyzer.application.util.ImageKey.BROWSE_16X16));
		}

		// Permission nodes appear only with more than one entry, and not when exactly 39 entries
		// exist unless all permissions must match. For example, 2 entries show nodes, while 39
		// entries without match-all show none.
		boolean hasPermissionFilters = (filterChild.size() > 1 && (filterChild.size() != 39 || filterFlags.matchesAllPermissions()));

		if (hasPermissionFilters) {

			// The header node combines the include or exclude text with the all-or-any text.
			String inclusionStatus = filterFlags.includesPermissions() ? messages[68] : 
				messages[61];
			String exclusionStatus = filterFlags.matchesAllPermissions() ? messages[82] : 
				messages[77];

			targetNode.getChildren().add(new TreeNode(new StringBuilder(inclusionStatus).
					append(messages[71]).append(exclusionStatus).
					append(messages[64]).toString(),
					filterFlags.includesPermissions() ? 
							com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_PERMISSIONS_16X16
							: com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_PERMISSIONS_16X16));

			String allowDenyDisplay = "";

			for (final Filter savePermission : filterChild) {

				if (savePermission.getType().equals(FilterType.PERMISSION_ALLOW)
						|| savePermission.getType().equals(FilterType.PERMISSION_DENY)) {

					// Integer.parseInt throws NumberFormatException when the code is not a decimal
					// integer.
					int permission = Integer.parseInt(savePermission.getPermissionCode());

					// Codes below 13 use describeSpecial. From 13 upward, the code indexes
					// SimplePermission.values() at code minus 13; for example, 15 picks
					// values()[2]. A code past the enum's end throws
					// ArrayIndexOutOfBoundsException.
					if (permission < 0x000D) {

						allowDenyDisplay = com.prilevan.permissionanalyzer.application.util.PermissionDisplay.describeSpecial(permission, false, null);

						if (branchSeed != 0) {

							allowDenyDisplay = com.prilevan.permissionanalyzer.application.util.PermissionDisplay.describePermission(SimplePermission.values()[permission - 13]);
						}

					} else {

						allowDenyDisplay = com.prilevan.permissionanalyzer.application.util.PermissionDisplay.describePermission(SimplePermission.values()[permission - 13]);
					}

				} // end if PERMISSION_ALLOW or PERMISSION_DENY

				// Allow and deny filters add a node with suffix messages[81] or messages[66], both
				// with the same icon. Other entry types add no node.
				if (savePermission.getType().equals(FilterType.PERMISSION_ALLOW)) {
					targetNode.getChildren().add(new TreeNode(new StringBuilder(String.valueOf(allowDenyDisplay)).append(messages[81]).toString(), com.prilevan.permissionanalyzer.application.util.ImageKey.PERM_READ_ACL_16X16));
					continue;
				} 
				if (savePermission.getType().equals(FilterType.PERMISSION_DENY)) {
					targetNode.getChildren().add(new TreeNode(new StringBuilder(String.valueOf(allowDenyDisplay)).append(messages[66]).toString(), com.prilevan.permissionanalyzer.application.util.ImageKey.PERM_READ_ACL_16X16));

					continue;
				} 
			}
		}

		// add folder filters
		if (resultGroupNode != null) {

			targetNode = resultGroupNode;

		} else {

			targetNode = rootNode;
		}

		// The folders-only or files-only node is added only when exactly one of the two is
		// included. When both or neither are included, no node is added.
		if (filterFlags.includesFolders() != filterFlags.includesFiles()) {

			if (filterFlags.includesFolders()) {

				targetNode.getChildren().add(new TreeNode(messages[78], com.prilevan.permissionanalyzer.application.util.ImageKey.FOLDER_16X16));

			} else {

				targetNode.getChildren().add(new TreeNode(messages[60], com.prilevan.permissionanalyzer.application.util.ImageKey.FILE_TXT_READ_16X16));
			}
		}

		if (filterFlags.filtersFolderPermissions()) {

			targetNode.getChildren().add(new TreeNode(messages[59], com.prilevan.permissionanalyzer.application.util.ImageKey.PERM_READ_ACL_16X16));
		}

		if (filterFlags.invertsFolders()) {

			targetNode.getChildren().add(new TreeNode(messages[54], com.prilevan.permissionanalyzer.application.util.ImageKey.INVERT_FOLDERS_24X24));
		}

		// Only FOLDER_NAME and FOLDER_PATH entries add nodes. Names use wildcard icons and paths
		// use folder icons, and each label starts with the include or exclude text.
		for (final Filter currentGroupFilter : filterGroup) {

			String saveFolderType = currentGroupFilter.isInclude() ? messages[58] : 
				messages[73];

				if (currentGroupFilter.getType().equals(FilterType.FOLDER_NAME)) {

					targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFolderType).
							append(messages[56]).append(currentGroupFilter.getValue()).
							append("").toString(),
							currentGroupFilter.isInclude() ? 
									com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_WILDCARD_16X16 : 
										com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_WILDCARD_16X16));

					continue;
				}

				if (currentGroupFilter.getType().equals(FilterType.FOLDER_PATH)) {

					targetNode.getChildren().add(new TreeNode(new StringBuilder(saveFolderType).
							append(messages[86]).append(currentGroupFilter.getValue()).toString(),
							currentGroupFilter.isInclude() ? 
									com.prilevan.permissionanalyzer.application.util.ImageKey.INCLUDE_FOLDER_16X16 : com.prilevan.permissionanalyzer.application.util.ImageKey.EXCLUDE_FOLDER_16X16));

					continue;
				}
		}

		// Returns the root's child list; the root node itself is not part of the result.
		return rootNode.getChildren();
	}

	/**
	 * Runs stored reports at startup and then always shuts the workbench down, even when no report
	 * ran. Reports run only when Member is initialized and the edition is not SCAN_AGENT. The
	 * launch options choose among default reports, a named list and all reports. The default check
	 * comes first, so it takes precedence over the all-reports option.
	 */
	public static void openReports(IWorkbench workbench) {

		List<Report> exportReports;

		// reports are not launched on a scan agent
		if (Member.isInitialized() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {

			if (LaunchOptions.usesDefaultReports()) {

				try {

					// If the bulk lookup fails, the list becomes empty and the error is logged, so
					// the shutdown below still happens.
					exportReports = Report.findReports(messages[7], null);

				} catch (DBException e) {
					exportReports = new ArrayList<Report>();

					log.error(messages[4], e);
				}

			} else if (!LaunchOptions.usesAllReports()) {

				exportReports = new ArrayList<Report>();

				for (String exportReportSf : LaunchOptions.getReportNames()) {

					try {

						// Names are lowercased before lookup. A name that is not found, or whose
						// lookup fails, is logged and skipped, and the remaining names are still
						// processed.
						Report singleReport = Report.findReport(messages[2], exportReportSf.toLowerCase());

						if (singleReport != null) {

							exportReports.add(singleReport);	

						} else {

							log.error(new StringBuilder(messages[5]).append(exportReportSf).toString());
						}
					} catch (DBException e) {

						log.error(new StringBuilder(messages[6]).append(exportReportSf).toString(), e);
					}
				}

			} else {

				try {

					exportReports = Report.findReports(messages[3], null);

				} catch (DBException e) {
					exportReports = new ArrayList<Report>();

					log.error(messages[8], e);
				}	
			}

			for(Report exportReport : exportReports) {

				// syncExec blocks until each report task finishes on the UI thread, so the reports
				// run one after another in list order.
				Display.getDefault().syncExec(new ReportLoggerTask(exportReport));
			}
		}

		// Runs after every report and is reached on every path, including when the guard above
		// skips all reports.
		Display.getDefault().syncExec(new WorkbenchShutdownTask(workbench));

	}

	/**
	 * Returns the input's characters as a new array. When the array holds exactly one character,
	 * that character is first XORed with 0x46, and decodeString then applies its own key on top.
	 */
	private static char[] toPaddedCharArray(String base) {

		char[] _ret;

		_ret = base.toCharArray();

		if(_ret.length == 1) {

			_ret[0] ^= 0x46;
		}

		return _ret;
	}

	/**
	 * XORs each character in place with a five-entry key picked by position modulo 5. For example,
	 * position 7 uses 7 % 5 = 2 and therefore 0x40. XOR is its own inverse, so applying the same
	 * key twice gives back the input. The caller's array is changed, and the result is interned,
	 * so equal outputs share one String instance.
	 */
	private static String decodeString(char[] _char) {

		for(int _x = 0, _l = _char.length; _x < _l; _x++)	{

			char xor;

			switch (_x % 0x5)
			{
			case 0x0:
				xor = 0x69;
				break;
			case 0x1:
				xor = 0x2C;
				break;
			case 0x2:
				xor = 0x40;
				break;
			case 0x3:
				xor = 0x40;
				break;
			default:
				xor = 0x46;
				break;
			}

			_char[_x] = (char) (_char[_x] ^ xor);
		}

		return new String(_char).intern();
	}

}
