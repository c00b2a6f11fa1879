/*
 * Fills text report templates by replacing placeholder markers with values from files, ACL entries
 * and effective permissions, escaping each value for the report's file type. appendAclEntry first
 * calls appendFileDetails for the file-level columns and then fills or clears the per-entry
 * columns. appendPermissions handles effective permissions, and every value passes through
 * replacePlaceholder. buildFilterTree turns the active FilterSettings into NamedNode lists that
 * renderTree can print as indented text. The GUI entry points run report work through a progress
 * dialog or through syncExec on the display thread. All marker and label texts come from the
 * static messages table, which is built once when the class initializes.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.application.util.CommandLineOptions;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.EffectivePermissions;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.Report;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that fill report templates and build the filter tree shown in reports.
 * 
 */
public final class ReportWriter {
	static Logger log = LoggerFactory.getLogger(ReportWriter.class.getName());
	static boolean skipFlag;
	//
	private static final String stringConstantE = xorDecode(splitChars(""));
	/**
	 * Each of these constants is computed once during class initialization by passing the result
	 * of splitChars to xorDecode.
	 */
	private static final String stringConstantD = xorDecode(splitChars(""));
	private static final String stringConstantB = xorDecode(splitChars(""));
	private static final String stringConstantC = xorDecode(splitChars(""));
	private static final String stringConstantF = xorDecode(splitChars(""));
	/**
	 * Text table read by index throughout the class; callers rely on indices 0 to 152 keeping
	 * their positions, so new entries must be appended rather than inserted. Fields initialize in
	 * textual order, and xorDecode and splitChars are static methods that use no fields, so the
	 * table is complete before any method below can run.
	 */
	private static final String []messages =
		new String[] {
			/* 0 */ xorDecode(splitChars("")),
			/* 1 */ xorDecode(splitChars("")),
			/* 2 */ xorDecode(splitChars("")),
			/* 3 */ xorDecode(splitChars("")),
			/* 4 */ xorDecode(splitChars("")),
			/* 5 */ xorDecode(splitChars("")),
			/* 6 */ xorDecode(splitChars("")),
			/* 7 */ xorDecode(splitChars("")),
			/* 8 */ xorDecode(splitChars("")),
			/* 9 */ xorDecode(splitChars("")),
			/* 10 */ xorDecode(splitChars("")),
			/* 11 */ xorDecode(splitChars("")),
			/* 12 */ xorDecode(splitChars("")),
			/* 13 */ xorDecode(splitChars("")),
			/* 14 */ xorDecode(splitChars("")),
			/* 15 */ xorDecode(splitChars("")),
			/* 16 */ xorDecode(splitChars("")),
			/* 17 */ xorDecode(splitChars("")),
			/* 18 */ xorDecode(splitChars("")),
			/* 19 */ xorDecode(splitChars("")),
			/* 20 */ xorDecode(splitChars("")),
			/* 21 */ xorDecode(splitChars("")),
			/* 22 */ xorDecode(splitChars("")),
			/* 23 */ xorDecode(splitChars("")),
			/* 24 */ xorDecode(splitChars("")),
			/* 25 */ xorDecode(splitChars("")),
			/* 26 */ xorDecode(splitChars("")),
			/* 27 */ xorDecode(splitChars("")),
			/* 28 */ xorDecode(splitChars("")),
			/* 29 */ xorDecode(splitChars("")),
			/* 30 */ xorDecode(splitChars("")),
			/* 31 */ xorDecode(splitChars("")),
			/* 32 */ xorDecode(splitChars("")),
			/* 33 */ xorDecode(splitChars("")),
			/* 34 */ xorDecode(splitChars("")),
			/* 35 */ xorDecode(splitChars("")),
			/* 36 */ xorDecode(splitChars("")),
			/* 37 */ xorDecode(splitChars("")),
			/* 38 */ xorDecode(splitChars("")),
			/* 39 */ xorDecode(splitChars("")),
			/* 40 */ xorDecode(splitChars("")),
			/* 41 */ xorDecode(splitChars("")),
			/* 42 */ xorDecode(splitChars("")),
			/* 43 */ xorDecode(splitChars("")),
			/* 44 */ xorDecode(splitChars("")),
			/* 45 */ xorDecode(splitChars("")),
			/* 46 */ xorDecode(splitChars("")),
			/* 47 */ xorDecode(splitChars("")),
			/* 48 */ xorDecode(splitChars("")),
			/* 49 */ xorDecode(splitChars("")),
			/* 50 */ xorDecode(splitChars("")),
			/* 51 */ xorDecode(splitChars("")),
			/* 52 */ xorDecode(splitChars("")),
			/* 53 */ xorDecode(splitChars("")),
			/* 54 */ xorDecode(splitChars("")),
			/* 55 */ xorDecode(splitChars("")),
			/* 56 */ xorDecode(splitChars("")),
			/* 57 */ xorDecode(splitChars("")),
			/* 58 */ xorDecode(splitChars("")),
			/* 59 */ xorDecode(splitChars("")),
			/* 60 */ xorDecode(splitChars("")),
			/* 61 */ xorDecode(splitChars("")),
			/* 62 */ xorDecode(splitChars("")),
			/* 63 */ xorDecode(splitChars("")),
			/* 64 */ xorDecode(splitChars("")),
			/* 65 */ xorDecode(splitChars("")),
			/* 66 */ xorDecode(splitChars("")),
			/* 67 */ xorDecode(splitChars("")),
			/* 68 */ xorDecode(splitChars("")),
			/* 69 */ xorDecode(splitChars("")),
			/* 70 */ xorDecode(splitChars("")),
			/* 71 */ xorDecode(splitChars("")),
			/* 72 */ xorDecode(splitChars("")),
			/* 73 */ xorDecode(splitChars("")),
			/* 74 */ xorDecode(splitChars("")),
			/* 75 */ xorDecode(splitChars("")),
			/* 76 */ xorDecode(splitChars("")),
			/* 77 */ xorDecode(splitChars("")),
			/* 78 */ xorDecode(splitChars("")),
			/* 79 */ xorDecode(splitChars("")),
			/* 80 */ xorDecode(splitChars("")),
			/* 81 */ xorDecode(splitChars("")),
			/* 82 */ xorDecode(splitChars("")),
			/* 83 */ xorDecode(splitChars("")),
			/* 84 */ xorDecode(splitChars("")),
			/* 85 */ xorDecode(splitChars("")),
			/* 86 */ xorDecode(splitChars("")),
			/* 87 */ xorDecode(splitChars("")),
			/* 88 */ xorDecode(splitChars("")),
			/* 89 */ xorDecode(splitChars("")),
			/* 90 */ xorDecode(splitChars("")),
			/* 91 */ xorDecode(splitChars("")),
			/* 92 */ xorDecode(splitChars("")),
			/* 93 */ xorDecode(splitChars("")),
			/* 94 */ xorDecode(splitChars("")),
			/* 95 */ xorDecode(splitChars("")),
			/* 96 */ xorDecode(splitChars("")),
			/* 97 */ xorDecode(splitChars("")),
			/* 98 */ xorDecode(splitChars("")),
			/* 99 */ xorDecode(splitChars("")),
			/* 100 */ xorDecode(splitChars("")),
			/* 101 */ xorDecode(splitChars("")),
			/* 102 */ xorDecode(splitChars("")),
			/* 103 */ xorDecode(splitChars("")),
			/* 104 */ xorDecode(splitChars("")),
			/* 105 */ xorDecode(splitChars("")),
			/* 106 */ xorDecode(splitChars("")),
			/* 107 */ xorDecode(splitChars("")),
			/* 108 */ xorDecode(splitChars("")),
			/* 109 */ xorDecode(splitChars("")),
			/* 110 */ xorDecode(splitChars("")),
			/* 111 */ xorDecode(splitChars("")),
			/* 112 */ xorDecode(splitChars("")),
			/* 113 */ xorDecode(splitChars("")),
			/* 114 */ xorDecode(splitChars("")),
			/* 115 */ xorDecode(splitChars("")),
			/* 116 */ xorDecode(splitChars("")),
			/* 117 */ xorDecode(splitChars("")),
			/* 118 */ xorDecode(splitChars("")),
			/* 119 */ xorDecode(splitChars("")),
			/* 120 */ xorDecode(splitChars("")),
			/* 121 */ xorDecode(splitChars("")),
			/* 122 */ xorDecode(splitChars("")),
			/* 123 */ xorDecode(splitChars("")),
			/* 124 */ xorDecode(splitChars("")),
			/* 125 */ xorDecode(splitChars("")),
			/* 126 */ xorDecode(splitChars("")),
			/* 127 */ xorDecode(splitChars("")),
			/* 128 */ xorDecode(splitChars("")),
			/* 129 */ xorDecode(splitChars("")),
			/* 130 */ xorDecode(splitChars("")),
			/* 131 */ xorDecode(splitChars("")),
			/* 132 */ xorDecode(splitChars("")),
			/* 133 */ xorDecode(splitChars("")),
			/* 134 */ xorDecode(splitChars("")),
			/* 135 */ xorDecode(splitChars("")),
			/* 136 */ xorDecode(splitChars("")),
			/* 137 */ xorDecode(splitChars("")),
			/* 138 */ xorDecode(splitChars("")),
			/* 139 */ xorDecode(splitChars("")),
			/* 140 */ xorDecode(splitChars("")),
			/* 141 */ xorDecode(splitChars("")),
			/* 142 */ xorDecode(splitChars("")),
			/* 143 */ xorDecode(splitChars("")),
			/* 144 */ xorDecode(splitChars("")),
			/* 145 */ xorDecode(splitChars("")),
			/* 146 */ xorDecode(splitChars("")),
			/* 147 */ xorDecode(splitChars("")),
			/* 148 */ xorDecode(splitChars("")),
			/* 149 */ xorDecode(splitChars("")),
			/* 150 */ xorDecode(splitChars("")),
			/* 151 */ xorDecode(splitChars("")),
			/* 152 */ xorDecode(splitChars("")),
		};

	/**
	 * Creates SWT widgets, so it must be called on the display thread; the report work itself runs
	 * inside ReportProgressTask.
	 */
	public static void showReportDialog(final Report report,  FileInfo filterInfo, final boolean isCleanup, final boolean isNoGui) {
		/////////////////////////////////////////////////////////////////
		// Run the report task inside a progress monitor dialog
		/////////////////////////////////////////////////////////////////
		ProgressMonitorDialog progress = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// fork=true runs the task on a separate thread so the dialog keeps repainting, and
			// cancelable=true lets the user request cancellation while the report is built.
			progress.run(true, true, new ReportProgressTask(report, filterInfo, isCleanup, isNoGui));
		} catch (InvocationTargetException | InterruptedException e) {
			// An exception thrown inside the task arrives wrapped in InvocationTargetException,
			// and an interrupted run arrives as InterruptedException; either is shown to the user
			// with the exception message appended and then logged with its stack trace.
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[32], messages[33] + e.getMessage());
			ReportWriter.log.error(messages[31], e);
		}
	}
	
	/*
	 * Fills the effective permission placeholders of the given context.
	 */
	static String appendPermissions(EffectivePermissions effectivePerm, final String originalData, final boolean enableDCSync, final Report report, final String contextID) {
		// Every replacePlaceholder call returns a new string, so returnData is threaded through
		// each step and originalData itself is never changed.
		String returnData = originalData;
		//
		if(effectivePerm != null) {
			// Exactly one of two summary keys is touched: with effective permissions the first key
			// gets the full description, without them a different key is cleared to empty.
			returnData = replacePlaceholder(returnData, contextID + messages[46], PermissionUtil.describePermissions(effectivePerm, enableDCSync), false, true, report);
		} else {
			returnData = replacePlaceholder(returnData, contextID + messages[45], "", false, true, report);
		}
		//
		int i = 1;
		// The 1-based counter i numbers the placeholders, so the nth cached id fills the keys
		// built around n; for example the third id fills the keys containing 3. Iteration order of
		// getCachedIds therefore decides which column each permission lands in.
		for(Integer id : PermissionUtil.getCachedIds()) {
			// Collects the markers for this id; it stays empty unless the ACL item exists and one
			// of the conditions below matches.
			String overrideInfo = "";
			if(effectivePerm != null) {
				// Items are looked up by permission id; an id without an item only clears its
				// numbered key.
				AclItem item = effectivePerm.getAclItems().get(id);
				if(item != null) {
					// The blocked marker is assigned first and the not-shared marker appended
					// after it, so an item that is both gets both markers in that order, followed
					// by the number when the domain grants the id.
					if(PermissionLookup.hasPermission(item.getDomainId(), id) && item.isBlocked())
						overrideInfo = messages[40];
					if(!item.isShared())
						overrideInfo = overrideInfo + messages[41];
					
					// CSV output puts the marker text into the numbered key, while other formats
					// put only the number there and leave the markers to the override key below.
					if(PermissionLookup.hasPermission(item.getDomainId(), id)) {
						overrideInfo = overrideInfo + "" + ((i < 10) ? "" : "") + i;
						// Reads report unconditionally, so report must not be null here.
						if(report.getFileType().equals(Report.FileType.CSV)) {
							returnData = replacePlaceholder(returnData, contextID + messages[44] + i + messages[52], overrideInfo, false, true, report);
						} else {
							returnData = replacePlaceholder(returnData, contextID + messages[49] + i + messages[54], "" + ((i < 10) ? "" : "") + i, false, true, report);
						}
					} else {
						returnData = replacePlaceholder(returnData, contextID + messages[43] + i + messages[47], "", false, true, report);
					}
				} else {
					returnData = replacePlaceholder(returnData, contextID + messages[51] + i + messages[55], "", false, true, report);
				}
			} else {
				returnData = replacePlaceholder(returnData, contextID + messages[48] + i + messages[50], "", false, true, report);
			}
			
			// Runs for every id on every branch, so the override key is always replaced, with an
			// empty value when no marker applied.
			returnData = replacePlaceholder(returnData, contextID + messages[53] + i + messages[42], overrideInfo, false, true, report);
			i++;
		}
		
		return returnData;
	}
	
	/**
	 * Fills the columns shared by every row of a file. A null filterInfo yields empty values or
	 * defaults, except in the two locked progress branches, which read filterInfo and so require
	 * it to be non-null whenever the settings are locked and the store holds more than one entry
	 * or filter.
	 */
	private static String appendFileDetails(String returnData, final FileInfo filterInfo, final AclItem aclItem, final Report report, final String contextID, final String reportColumns, final FilterStore filterStore) {
		// Singleton settings, read here only for the locked flag.
		PermissionSettings advancedSettings = PermissionSettings.getInstance();
		//
		returnData = replacePlaceholder(returnData, messages[12], filterInfo != null ? filterInfo.buildFullPath() : "", true, true, report);
		returnData = replacePlaceholder(returnData, messages[21], (filterInfo != null && filterInfo.getMember() != null) ? filterInfo.getMember().getDisplayName(true) : "", true, true, report);
		returnData = replacePlaceholder(returnData, messages[19], (filterInfo != null && filterInfo.isHidden()) ? messages[13] : messages[14], false, true, report);
		//
		if(advancedSettings.isLocked() && filterStore.getEntries().size() > 1) {
			// Percentage of sortOrder over depth, truncated: sortOrder 25 and depth 200 give
			// 25/200*100 = 12.5, cast to 12, followed by 25 and 200. A depth of 0 makes the double
			// division Infinity, or NaN for 0/0, which the int cast turns into Integer.MAX_VALUE
			// or 0.
			returnData = replacePlaceholder(returnData, messages[4], (int) ((double) filterInfo.getSortOrder() / filterInfo.getDepth() * 100.0) + messages[10] + filterInfo.getSortOrder() + messages[6] + filterInfo.getDepth() + "", false, true, report);
		} else {
			// The else branch clears a different key from the one filled above, so a template may
			// hold either form.
			returnData = replacePlaceholder(returnData, messages[5], "", false, true, report);
		}
		//
		if(advancedSettings.isLocked() && filterStore.getFilters().size() > 1) {
			// Same calculation against the store's total count: sortOrder 3 of a total of 8 gives
			// 37.5, printed as 37 followed by 3 and 8.
			returnData = replacePlaceholder(returnData, messages[0], (int) ((double) filterInfo.getSortOrder() / filterStore.getTotalCount() * 100.0) + messages[1] + filterInfo.getSortOrder() + messages[11] + filterStore.getTotalCount() + "", false, true, report);
		} else {
			returnData = replacePlaceholder(returnData, messages[20], "", false, true, report);
		}
			//
		if(report.getFileType().equals(Report.FileType.CSV)) {
			// CSV gets a readable type word; other formats get an inline value for the same column
			// under a different key.
			returnData = replacePlaceholder(returnData, messages[18], (filterInfo != null && filterInfo.isDirectory()) ? messages[9] : messages[3], false, true, report);
		} else {
			returnData = replacePlaceholder(returnData, messages[15], (filterInfo != null && filterInfo.isDirectory()) ? "" : "", false, true, report);
		}
		String iconName;
	
		// Icon choice: directories use the enum name of folderIcon lowercased, files look up their
		// extension in ImageCache.lookupTable, and a missing filterInfo falls back to a separate
		// default.
		if(filterInfo != null && filterInfo.isDirectory()) {
			iconName = PermissionUtil.folderIcon(aclItem, filterInfo).name().toString().toLowerCase();
		} else {
			if(filterInfo != null) {
				int ext_index = filterInfo.getName().lastIndexOf("");
				String ext = "";
				if(ext_index != -1) {
					// The extension is taken after the found index and lowercased, so the table
					// lookup ignores case; a name without the separator keeps ext empty.
					ext = filterInfo.getName().substring(ext_index + 1).toLowerCase();
				}
				// Extensions missing from the table fall back to a generic icon name.
				if(ImageCache.lookupTable.containsKey(ext))
					iconName = ImageCache.lookupTable.get(ext);
				else
					iconName = messages[17];
			} else {
				iconName = messages[16];
			}
		}
		//
		returnData = replacePlaceholder(returnData, messages[7], iconName, false, true, report);
		returnData = replacePlaceholder(returnData, messages[8], contextID, false, true, report);
		returnData = replacePlaceholder(returnData, messages[2], reportColumns, false, true, report);

		return returnData;
	}
	
	/*
	 * Fills the placeholders of a single ACL entry row; without an entry the row placeholders are cleared.
	 */
	private static String appendAclEntry(final String originalData, final AclItem aclItem, final FileInfo filterInfo, final Report report, final String contextID, final String reportColumns, final FilterStore filterStore) throws DBException {
		//
		Member member;
		// Works on a copy of the reference; the template string passed in is left as it is.
		String returnData = originalData;

		// File details are filled before the entry fields, so file-level columns appear even on
		// rows with no ACL entry.
		returnData = appendFileDetails(returnData, filterInfo, aclItem, report, contextID, reportColumns, filterStore);

		if(aclItem != null) {
			// The resolved member is read for both the group flag and the name, so it must not be
			// null.
			member = aclItem.resolveMember(true);
			// CSV rows get readable words for shared, blocked and group; other formats get inline
			// markers or an empty string.
			if(report.getFileType().equals(Report.FileType.CSV)) {
				returnData = replacePlaceholder(returnData, messages[137], (aclItem.isShared()) ? messages[120] : messages[143], false, true, report);
				returnData = replacePlaceholder(returnData, messages[115], (aclItem.isBlocked()) ? messages[129] : messages[136], false, true, report);
				returnData = replacePlaceholder(returnData, messages[147], (member.isGroup()) ? messages[152] : messages[134], false, true, report);
			} else {
				returnData = replacePlaceholder(returnData, messages[146], (aclItem.isShared()) ? "" : messages[123], false, true, report);
				returnData = replacePlaceholder(returnData, messages[118], (aclItem.isBlocked()) ? messages[150] : "", false, true, report);
				returnData = replacePlaceholder(returnData, messages[114], (member.isGroup()) ? "" : "", false, true, report);
			}
			//
			returnData = replacePlaceholder(returnData, messages[122], member.formatName(true, false), true, true, report);
			//
			returnData = replacePlaceholder(returnData, messages[140], PermissionUtil.describeAcl(aclItem, (report.getReportType().equals(Report.ReportType.ACL_NESTED_GROUP_MEMBERS) || report.getReportType().equals(Report.ReportType.ACL_DIRECT_GROUP_MEMBERS)) ? true : false), false, true, report);

			// Falls back to a fixed label when the item has no owner; the owner name is escaped
			// like the member name.
			String ownerDetails;
			if(aclItem.getOwner() != null) {
				ownerDetails = aclItem.getOwner().formatName(true, false);
			} else {
				ownerDetails = messages[112];
			}
			returnData = replacePlaceholder(returnData, messages[149], ownerDetails, true, true, report);

			// Same id numbering as in appendPermissions: id n fills the two keys built around n
			// with one value. CSV starts from a default word and switches to another when the
			// domain grants the id, while other formats start empty and switch to the number.
			int i = 1;
			for(Integer id : PermissionUtil.getCachedIds()) {
				String simplePerm = report.getFileType().equals(Report.FileType.CSV) ? messages[126] : "";
				if(PermissionLookup.hasPermission(aclItem.getDomainId(), id)) {
					if(report.getFileType().equals(Report.FileType.CSV)) {
						simplePerm = messages[144];
					} else {
						simplePerm = "" + ((i < 10) ? "" : "") + i;
					}
				}
				// Two key forms receive the same value so that either can appear in a template.
				returnData = replacePlaceholder(returnData, messages[124] + i + messages[133], simplePerm, false, true, report);
				returnData = replacePlaceholder(returnData, messages[127] + i + messages[117], simplePerm, false, true, report);
				i++;
			}
			//
			returnData = replacePlaceholder(returnData, messages[131], PermissionUtil.describeAcl(aclItem, filterInfo != null && filterInfo.isDirectory()), false, true, report);
			// Exactly one of three outcomes fills the note column, and each returns at once. A
			// not-shared item wins over a note, and a non-empty note wins over the default text;
			// for example, a not-shared item with a note shows only the not-shared text.
			if(!aclItem.isShared()) {
				return replacePlaceholder(returnData, messages[145], messages[135], false, true, report);
			}
			if(aclItem.getNote() != null && aclItem.getNote().length() > 0) {
				return replacePlaceholder(returnData, messages[132], aclItem.getNote(), true, true, report);
			}
			return replacePlaceholder(returnData, messages[121], messages[125], false, true, report);
		}

		// With no entry, every row key is cleared so that no raw marker stays in the output; the
		// escape flag on some of these has no effect on an empty string.
		returnData = replacePlaceholder(returnData, messages[130], "", false, true, report);
		returnData = replacePlaceholder(returnData, messages[151], "", false, true, report);
		returnData = replacePlaceholder(returnData, messages[119], "", false, true, report);
		returnData = replacePlaceholder(returnData, messages[128], "", true, true, report);
		returnData = replacePlaceholder(returnData, messages[148], "", false, true, report);
		returnData = replacePlaceholder(returnData, messages[139], "", true, true, report);
		returnData = replacePlaceholder(returnData, messages[113], "", false, true, report);
		returnData = replacePlaceholder(returnData, messages[111], "", false, true, report);
		//
		int i = 1;
		// Still iterates the cached ids so that keys 1 to n are cleared, keeping the column count
		// the same as on rows that have an entry.
		for(Integer id : PermissionUtil.getCachedIds()) {
			returnData = replacePlaceholder(returnData, messages[142] + i + messages[138], "", false, true, report);
			returnData = replacePlaceholder(returnData, messages[141] + i + messages[116], "", false, true, report);
			i++;
		}

		return returnData;
	}
	
	/*
	 * Replaces a placeholder with the given data, escaped for the report's
	 * file type when requested.
	 */
	static String replacePlaceholder(final String origString, final String id, String data, final boolean isHTMLEscapeNeeded, final boolean useHTMLQuoteEscape, final Report report) {
		// String.replace replaces every occurrence, so a key used several times in the template is
		// filled everywhere in one call. report is only read when isHTMLEscapeNeeded is true,
		// because of the short-circuit checks, so it may be null when no escaping is requested.
		String returnData = origString;
		//
		if(data == null) data = "";
		//
		if(isHTMLEscapeNeeded && !useHTMLQuoteEscape && (report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY))) data = StringEscapeUtils.escapeHtml(data);
		// The calls in this class all pass useHTMLQuoteEscape=true, so for HTML and HTML_JQUERY
		// they take this narrower replacement and not the full escapeHtml branch above.
		if(isHTMLEscapeNeeded && useHTMLQuoteEscape && (report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY))) data = data.replace("", messages[110]).replace("", messages[109]);
		// CSV escaping does not depend on the quote flag: escapeCsv wraps the value in double
		// quotes when it contains a comma, quote, CR or LF and doubles any inner quotes, so a,b
		// becomes "a,b".
		if(isHTMLEscapeNeeded && report.getFileType().equals(Report.FileType.CSV)) data = StringEscapeUtils.escapeCsv(data);
		//
		returnData = returnData.replace(("" + id + ""), data);
		//
		return returnData;
	}
	
	/*
	 * Renders the given nodes and their children as an indented tree.
	 */
	private static String renderTree(List<NamedNode> nodes) {
		// Writes each node at level+1, opens a child container at level+2 with the children at
		// level+3, and closes everything at the base level. needsSeparator is set after a node
		// whose name contains a marker and is emitted before the next node that lacks the other
		// markers, or else at the end of the container or of the tree.
		StringBuilder builder = new StringBuilder();
		// Base indentation of 3, so nodes sit at 4, containers at 5 and children at 6.
		int level = 3;
		boolean needsSeparator = false;
		builder.append(messages[64]);
		for(NamedNode memberNode : nodes) {
			if(needsSeparator && !memberNode.getName().contains(messages[58]) && !memberNode.getName().contains(messages[77])) {
				builder.append(messages[68]);
				needsSeparator = false;
			}
			builder.append(indent(level + 1)).append(messages[69]);
			builder.append(memberNode.getType().toString().toLowerCase()).append(messages[56]);
			builder.append(memberNode.getName()).append(messages[73]);
			
			if(memberNode.getName().contains(messages[70])) {
				builder.append(messages[67]);
				needsSeparator = true;
			}

			// Nodes without a child list get no container at all.
			if(memberNode.getChildren() != null) {
				builder.append(indent(level + 2)).append(messages[74]);
				for(NamedNode groupNode : memberNode.getChildren()) {
					if(needsSeparator && !memberNode.getName().contains(messages[59]) && !memberNode.getName().contains(messages[65])) {
						builder.append(messages[63]);
						needsSeparator = false;
					}
					builder.append(indent(level + 3)).append(messages[72]);
					builder.append(groupNode.getType().toString().toLowerCase()).append(messages[62]);
					builder.append(groupNode.getName()).append(messages[60]);
					
					if(memberNode.getName().contains(messages[76])) {
						builder.append(messages[61]);
						needsSeparator = true;
					}
				}
				// A pending separator is closed before the container ends so that it does not
				// carry over to the next top-level node.
				if(needsSeparator) {
					builder.append(messages[66]);
					needsSeparator = false;
				}
				 builder.append(indent(level + 2)).append(messages[71]);
			}
		}
		
		// Closes a separator still pending after the last node.
		if(needsSeparator) {
			builder.append(messages[75]);
			needsSeparator = false;
		}
		
		// The closing text uses the base level, one less than the nodes.
		builder.append(indent(level)).append(messages[57]);
		
		return builder.toString();
	}
	
	/**
	 * Builds the indentation for the given nesting level.
	 */
	private static String indent(int indentLevel) {
		// indentLevel must not be negative, because new char[] throws NegativeArraySizeException
		// for a negative size.
		return new String(new char[indentLevel]).replace("", "\t");
	}
	
	/**
	 * Builds a filter tree based on active filters
	 * @return List<NamedNode>
	 */
	public static List<NamedNode> buildFilterTree(FilterSettings filterSettings) throws DBException {
		// A filter group gets its own node under the root only when its enabling flag is set and
		// its group object exists. Otherwise the flat list from the settings is used, and that
		// group's nodes are added straight under the root.
		List<Filter> systemFilters = null;
		List<Filter> appFilters = null;
		List<Filter> userFilters = null;
		// The root only collects children; the method returns its child list and never the root
		// itself.
		NamedNode rootNode = new NamedNode(messages[100], null, true);
		NamedNode systemNode = null, appNode = null, userNode = null;
		Filter memberFilterConfig = null, permissionFilterConfig = null, folderFilterConfig = null;
		// select applicable filters
		if(filterSettings.isFiltersEnabled() && filterSettings.getSystemFilters() != null) {
			systemFilters = filterSettings.getSystemFilters().getFilters();
			systemNode = new NamedNode(filterSettings.getSystemFilters().getName(), ImageKey.SELECTION_16X16, true);
			rootNode.getChildren().add(systemNode);
		} else {
			systemFilters = filterSettings.getSystemFilterList();
		}
		if(filterSettings.isOverrideEnabled() && filterSettings.getAppFilters() != null) {
			appFilters = filterSettings.getAppFilters().getFilters();
			appNode = new NamedNode(filterSettings.getAppFilters().getName(), ImageKey.SELECTION_16X16, true);
			rootNode.getChildren().add(appNode);
		} else {
			appFilters = filterSettings.getAppFilterList();
		}
		if(filterSettings.isStrictMode() && filterSettings.getUserFilters() != null) {
			userFilters = filterSettings.getUserFilters().getFilters();
			userNode = new NamedNode(filterSettings.getUserFilters().getName(), ImageKey.SELECTION_16X16, true);
			rootNode.getChildren().add(userNode);
		} else {
			userFilters = filterSettings.getUserFilterList();
		}
		
		// take the first configuration filter of each list
		for(Filter filter : systemFilters) {
			// Only the first config filter of the matching type counts and later ones are ignored;
			// when a list has none, null is passed to FilterFlags for that slot.
			if(filter.getFilterType().equals(Filter.FilterType.MEMBER_FILTER_CONFIG)) {
				memberFilterConfig = filter;
				break;
			}
		}
		for(Filter filter : appFilters) {
			if(filter.getFilterType().equals(Filter.FilterType.PERMISSION_FILTER_CONFIG)) {
				permissionFilterConfig = filter;
				break;
			}
		}
		for(Filter filter : userFilters) {
			if(filter.getFilterType().equals(Filter.FilterType.FOLDER_FILTER_CONFIG)) {
				folderFilterConfig = filter;
				break;
			}
		}
		//
		FilterFlags newFilterFlags = new FilterFlags(memberFilterConfig, permissionFilterConfig, folderFilterConfig);
		//
		NamedNode startNode = (systemNode != null) ? systemNode : rootNode;
		// group restriction
		if(newFilterFlags.isIncludeAll()) {
			// One of these two nodes is always added, depending on isIncludeAll.
			startNode.getChildren().add(new NamedNode(messages[94], ImageKey.GROUP_MEMBERSHIP_16X16));
		} else {
			startNode.getChildren().add(new NamedNode(messages[93], ImageKey.GROUP_16X16));
		}
		// The outer check only gates the two inner ones; each adds its node independently, so
		// zero, one or two nodes result.
		if(!newFilterFlags.isIncludeNone() || !newFilterFlags.isMatchExact()) {
			if(!newFilterFlags.isIncludeNone()) startNode.getChildren().add(new NamedNode(messages[87], ImageKey.GROUP_16X16));
			if(!newFilterFlags.isMatchExact()) startNode.getChildren().add(new NamedNode(messages[78], ImageKey.USER_16X16));
		}
		// built-in group restriction
		if(!newFilterFlags.isIncludeHidden() || !newFilterFlags.isIncludeSystem()) {
			// Same pattern for the hidden and system restrictions.
			if(!newFilterFlags.isIncludeHidden()) startNode.getChildren().add(new NamedNode(messages[91], ImageKey.BUILTIN_16X16));
			if(!newFilterFlags.isIncludeSystem()) startNode.getChildren().add(new NamedNode(messages[103], ImageKey.AD_GROUPS_USERS_16X16));
		}
		// append member filters, if any
		for(Filter memberFilter : systemFilters) {
			// Prefix chosen per filter from its include flag; the icon below follows the same
			// flag.
			String includePrefix = messages[90], excludePrefix = messages[82], filterPrefix = memberFilter.isInclude() ? includePrefix : excludePrefix;
			// Filter types not listed, including the member config filter itself, fall to default
			// and add nothing.
			switch(memberFilter.getFilterType()) {
				case MEMBER_NAME:
					// Name and group-name filters get wildcard icons; id filters use group icons.
					startNode.getChildren().add(new NamedNode(filterPrefix + messages[106] + memberFilter.getValue() + "", memberFilter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
					break;
				case MEMBER_ID:
					startNode.getChildren().add(new NamedNode(filterPrefix + messages[84] + memberFilter.getValue(), memberFilter.isInclude() ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16));
					break;
				case MEMBER_GROUP_ID:
					startNode.getChildren().add(new NamedNode(filterPrefix + messages[105] + memberFilter.getValue(), memberFilter.isInclude() ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16));
					break;
				case MEMBER_GROUP_NAME:
					startNode.getChildren().add(new NamedNode(filterPrefix + messages[89] + memberFilter.getValue() + "", memberFilter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
					break;
				case MEMBER_LDAP_OU:
					startNode.getChildren().add(new NamedNode(filterPrefix + messages[80] + memberFilter.getValue(), memberFilter.isInclude() ? ImageKey.INCLUDE_LDAP_OU_16X16 : ImageKey.EXCLUDE_LDAP_OU_16X16));
					break;
				case OWNER_ID:
					startNode.getChildren().add(new NamedNode(filterPrefix + messages[101] + memberFilter.getValue(), memberFilter.isInclude() ? ImageKey.INCLUDE_OWNER_16X16 : ImageKey.EXCLUDE_OWNER_16X16));
					break;
				default:
					break;
			}
		}
		
		// append permission filters, if any
		startNode = (appNode != null) ? appNode : rootNode;
		// Permission nodes go under the app node when it exists, or else under the root.
		if(newFilterFlags.isSecondaryExact())
			startNode.getChildren().add(new NamedNode(messages[86], ImageKey.BROWSE_16X16));
		
		// Enabled only when the list has more than one entry and is not exactly 39 entries with
		// isTertiaryExact false. For example, 5 entries enable it, 1 disables it, and 39 enable it
		// only when tertiary exact is set.
		boolean isPermissionFilterEnabled =
				(!(appFilters.size() <= 1) && !(appFilters.size() == 39 && !newFilterFlags.isTertiaryExact() )) ? true : false;
		
		if(isPermissionFilterEnabled) {
			String typePrefix1 = newFilterFlags.isSecondaryAll() ? messages[88] : messages[85];
			String typePrefix2 = newFilterFlags.isTertiaryExact() ? messages[83] : messages[107];
			startNode.getChildren().add(new NamedNode(typePrefix1 + messages[104] + typePrefix2 + messages[79], newFilterFlags.isSecondaryAll() ? ImageKey.INCLUDE_PERMISSIONS_16X16 : ImageKey.EXCLUDE_PERMISSIONS_16X16));
			// Every app filter is visited, but only PERMISSION_ALLOW and PERMISSION_DENY add a
			// node.
			for(int i = 0; i < appFilters.size(); i++) {
				String simplePermissionText = "";
				if(appFilters.get(i).getFilterType().equals(Filter.FilterType.PERMISSION_ALLOW) || appFilters.get(i).getFilterType().equals(Filter.FilterType.PERMISSION_DENY)) {
					int value = appFilters.get(i).getPermissionValue();
					// Values below 13 use the special label; values of 13 or more index
					// SimplePermission.values() from 0, so 15 selects index 2. A value past the
					// end of the enum throws ArrayIndexOutOfBoundsException.
					if(value < 13){
						simplePermissionText = PermissionUtil.specialLabel(value, false, null);
					}else{ simplePermissionText = PermissionUtil.permissionLabel(PermissionLookup.SimplePermission.values()[value- 13]); }
				}
				
				if(appFilters.get(i).getFilterType().equals(Filter.FilterType.PERMISSION_ALLOW))
					startNode.getChildren().add(new NamedNode(simplePermissionText + messages[108], ImageKey.PERM_READ_ACL_16X16));
				if(appFilters.get(i).getFilterType().equals(Filter.FilterType.PERMISSION_DENY))
					startNode.getChildren().add(new NamedNode(simplePermissionText + messages[98], ImageKey.PERM_READ_ACL_16X16));
			}
		}
		// append folder filters, if any
		startNode = (userNode != null) ? userNode : rootNode;
		// Adds a node only when exactly one of the two flags is set; when both or neither are set,
		// nothing is added.
		if(newFilterFlags.isTertiaryAll() != newFilterFlags.isTertiaryNone()) {
			if(newFilterFlags.isTertiaryAll()) {
				startNode.getChildren().add(new NamedNode(messages[99], ImageKey.FOLDER_16X16));
			} else {
				startNode.getChildren().add(new NamedNode(messages[97], ImageKey.FILE_TXT_READ_16X16));
			}
		}
		
		if(newFilterFlags.isTertiaryExact())
			startNode.getChildren().add(new NamedNode(messages[92], ImageKey.PERM_READ_ACL_16X16));
		// Only FOLDER_PATH and FOLDER_NAME filters add nodes; other types in the user list are
		// skipped.
		for(Filter folderFilter : userFilters) {
			String includePrefix = messages[96], excludePrefix = messages[81], filterPrefix = folderFilter.isInclude() ? includePrefix : excludePrefix;
			// process folder specifications
			if(folderFilter.getFilterType().equals(Filter.FilterType.FOLDER_PATH))
				startNode.getChildren().add(new NamedNode(filterPrefix + messages[102] + folderFilter.getValue(), folderFilter.isInclude() ? ImageKey.INCLUDE_FOLDER_16X16 : ImageKey.EXCLUDE_FOLDER_16X16));
			if(folderFilter.getFilterType().equals(Filter.FilterType.FOLDER_NAME))
				startNode.getChildren().add(new NamedNode(filterPrefix + messages[95] + folderFilter.getValue() + "", folderFilter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
		}
		
		// The caller gets the root's live child list, which holds either group nodes or the loose
		// nodes.
		return rootNode.getChildren();
	}
	
	public static void refreshReportMenu(IWorkbench workbench) {
		// Reports load only after Member initialization and outside the SCAN_AGENT edition;
		// otherwise the method goes straight to the exit task.
		if(Member.isInitialized() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
			List<Report> reports = null;
			// The summary option wins over the details option; each loads all matching reports
			// with its own query key, and when neither is set each input file id is loaded on its
			// own.
			if(CommandLineOptions.isShowSummary()) {
				try {
					reports = Report.loadAll(messages[26], null);
				} catch (DBException e) {
					log.error(messages[24], e);
				}
			} else {
				if(CommandLineOptions.isShowDetails()) {
					try {
						reports = Report.loadAll(messages[28], null);
					} catch (DBException e) {
						log.error(messages[30], e);
					}
				} else {
					reports = new ArrayList<>();
					for(String inputID : CommandLineOptions.getInputFiles()) {
						try {
							// Ids are lowercased before lookup, so Input-A and input-a find the
							// same report; a missing or failing id is logged and skipped, and the
							// remaining ids still load.
							Report curReport = Report.loadOne(messages[29], inputID.toLowerCase());
							if(curReport != null) {
								reports.add(curReport);
							} else {
								log.error(messages[25] + inputID);
							}
						} catch (DBException e) {
							log.error(messages[27] + inputID, e);
						}
					}
				}
			}
			for(Report report : reports) {
				// syncExec blocks until the task has run on the display thread, so reports are
				// logged one after another in list order.
				Display.getDefault().syncExec(new ReportLogTask(report));
			}
		}
		// Runs on every path, including when the initialization or edition check fails.
		Display.getDefault().syncExec(new WorkbenchExitTask(workbench));
	}
	
	/**
	 * Returns the text between the start and end tags built around sectionID, with leading tabs
	 * removed, or an empty string when the start tag is absent.
	 */
	static String extractSection(String sectionID, String input) {
		String extractedOutput = "";
		int start = input.indexOf(messages[39] + sectionID + messages[38]);
		int end = input.indexOf(messages[37] + sectionID + messages[35]);
		if(start > -1) {
			// Skips the length of the opening tag plus two further characters before cutting at
			// the end tag.
			extractedOutput = input.substring(start + ((messages[36] + sectionID + messages[34]).length() + 2), end);
			while(extractedOutput.startsWith("\t")) extractedOutput = extractedOutput.substring(1);
			return extractedOutput;
		} else {
			return extractedOutput; // defaults to empty string, if tag is not found
		}
	}
	
	/**
	 * The enum name is lowercased and wrapped in a fixed prefix and suffix, so
	 * ImageKey.FOLDER_16X16 contributes folder_16x16.
	 */
	private static String imageSource(ImageKey imageType) {
		return messages[23] + imageType.toString().toLowerCase() + messages[22];
	}
	
	/**
	 * XORs each char with a key picked by its position modulo 5, cycling through five fixed
	 * values, and returns the interned string. It changes the array it is given, which is the
	 * fresh array from splitChars.
	 */
	private static String xorDecode(char []input) {
		char[] decoded = input;
		for(int i = 0, mx = input.length; i < mx; i++) {
			char encodedChar = decoded[i];
			int decodingKey;
			switch(i % 5) {
				case 0: decodingKey = 104;
					break;
				case 1: decodingKey = 53;
					break;
				case 2: decodingKey = 55;
					break;
				case 3: decodingKey = 4;
					break;
				default:
					decodingKey = 101;
					break;
			}
			// XOR with a key below 128 keeps each char inside the 16-bit range, so the cast loses
			// nothing.
			decoded[i] = (char) (encodedChar ^ decodingKey);
		}
		// intern makes equal texts share a single instance.
		return new String(decoded).intern();
	}
	/**
	 * toCharArray returns a new array, so xorDecode's in-place changes never reach the source
	 * string.
	 */
	private static char []splitChars(String input) {
		char[] result = input.toCharArray();
		// single-character strings get an extra XOR step
		if(result.length == 1) {
			// A one-character input is XORed with 'e' here, on top of the position-0 key that
			// xorDecode applies afterwards.
			result[0] = (char)(result[0]^'e');
		}
		return result;
	}
}
