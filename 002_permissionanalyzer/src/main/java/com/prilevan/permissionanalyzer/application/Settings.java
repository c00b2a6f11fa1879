/*
 * Fills report templates with permission data by replacing named placeholders, builds and renders
 * the tree of filter settings shown with a report, and starts report export or command-line report
 * runs. appendAclItem calls appendFileInfo first, and every template step goes through
 * replacePlaceholder, which escapes the inserted value for the report's file type. All placeholder
 * names, labels and markup come from the shared encodedStrings table, which the static initializer
 * fills once when the class loads. When debugFlag is set, many branches that would exclude each
 * other run one after the other. buildFilterTree produces TreeNode lists of the kind
 * renderReportTree turns into text.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.CommandLineOptions;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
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
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Settings
{
    private static final String encodedTextF;
    private static final String encodedTextE;
    private static final String encodedTextB;
    private static final String encodedTextC;
    private static final String encodedTextD;

    /**
     * Initializers run in source order, so this logger and the other fields above the static block
     * exist before the block runs.
     */
    static Logger log = LoggerFactory.getLogger(Settings.class.getName()); // Logger
    private static final long BYTES_PER_MEGABYTE = 1024 * 1024;
    private static final char BYTE_ORDER_MARK = 65279;
    /**
     * Each method copies this into a local at entry, so changing it during a call does not change
     * how that call branches.
     */
    public static boolean debugFlag;
    /**
     * Holds 177 entries, read by index. Contiguous ranges belong to single methods: 0 to 31
     * appendMemberPermissions, 32 to 35 exportReport, 38 to 43 extractSection, 44 to 77
     * buildFilterTree, 78 to 123 appendAclItem, 124 to 130 runReportsForWorkbench, 133 to 154
     * appendFileInfo and 155 to 176 renderReportTree.
     */
    private static final String[] encodedStrings;

    static {
        // The size must be one more than the highest index written below, so a new entry needs a
        // larger array.
        String[] strings = new String[177];
        // Every value passes through toCharArray and then xorDecode, and each result is interned.
        encodedTextF = xorDecode(toCharArray(""));
        encodedTextE = xorDecode(toCharArray(""));
        encodedTextB = xorDecode(toCharArray(""));
        encodedTextC = xorDecode(toCharArray(""));
        encodedTextD = xorDecode(toCharArray(""));
        strings[0] = xorDecode(toCharArray(""));
        strings[1] = xorDecode(toCharArray(""));
        strings[2] = xorDecode(toCharArray(""));
        strings[3] = xorDecode(toCharArray(""));
        strings[4] = xorDecode(toCharArray(""));
        strings[5] = xorDecode(toCharArray(""));
        strings[6] = xorDecode(toCharArray(""));
        strings[7] = xorDecode(toCharArray(""));
        strings[8] = xorDecode(toCharArray(""));
        strings[9] = xorDecode(toCharArray(""));
        strings[10] = xorDecode(toCharArray(""));
        strings[11] = xorDecode(toCharArray(""));
        strings[12] = xorDecode(toCharArray(""));
        strings[13] = xorDecode(toCharArray(""));
        strings[14] = xorDecode(toCharArray(""));
        strings[15] = xorDecode(toCharArray(""));
        strings[16] = xorDecode(toCharArray(""));
        strings[17] = xorDecode(toCharArray(""));
        strings[18] = xorDecode(toCharArray(""));
        strings[19] = xorDecode(toCharArray(""));
        strings[20] = xorDecode(toCharArray(""));
        strings[21] = xorDecode(toCharArray(""));
        strings[22] = xorDecode(toCharArray(""));
        strings[23] = xorDecode(toCharArray(""));
        strings[24] = xorDecode(toCharArray(""));
        strings[25] = xorDecode(toCharArray(""));
        strings[26] = xorDecode(toCharArray(""));
        strings[27] = xorDecode(toCharArray(""));
        strings[28] = xorDecode(toCharArray(""));
        strings[29] = xorDecode(toCharArray(""));
        strings[30] = xorDecode(toCharArray(""));
        strings[31] = xorDecode(toCharArray(""));
        strings[32] = xorDecode(toCharArray(""));
        strings[33] = xorDecode(toCharArray(""));
        strings[34] = xorDecode(toCharArray(""));
        strings[35] = xorDecode(toCharArray(""));
        strings[36] = xorDecode(toCharArray(""));
        strings[37] = xorDecode(toCharArray(""));
        strings[38] = xorDecode(toCharArray(""));
        strings[39] = xorDecode(toCharArray(""));
        strings[40] = xorDecode(toCharArray(""));
        strings[41] = xorDecode(toCharArray(""));
        strings[42] = xorDecode(toCharArray(""));
        strings[43] = xorDecode(toCharArray(""));
        strings[44] = xorDecode(toCharArray(""));
        strings[45] = xorDecode(toCharArray(""));
        strings[46] = xorDecode(toCharArray(""));
        strings[47] = xorDecode(toCharArray(""));
        strings[48] = xorDecode(toCharArray(""));
        strings[49] = xorDecode(toCharArray(""));
        strings[50] = xorDecode(toCharArray(""));
        strings[51] = xorDecode(toCharArray(""));
        strings[52] = xorDecode(toCharArray(""));
        strings[53] = xorDecode(toCharArray(""));
        strings[54] = xorDecode(toCharArray(""));
        strings[55] = xorDecode(toCharArray(""));
        strings[56] = xorDecode(toCharArray(""));
        strings[57] = xorDecode(toCharArray(""));
        strings[58] = xorDecode(toCharArray(""));
        strings[59] = xorDecode(toCharArray(""));
        strings[60] = xorDecode(toCharArray(""));
        strings[61] = xorDecode(toCharArray(""));
        strings[62] = xorDecode(toCharArray(""));
        strings[63] = xorDecode(toCharArray(""));
        strings[64] = xorDecode(toCharArray(""));
        strings[65] = xorDecode(toCharArray(""));
        strings[66] = xorDecode(toCharArray(""));
        strings[67] = xorDecode(toCharArray(""));
        strings[68] = xorDecode(toCharArray(""));
        strings[69] = xorDecode(toCharArray(""));
        strings[70] = xorDecode(toCharArray(""));
        strings[71] = xorDecode(toCharArray(""));
        strings[72] = xorDecode(toCharArray(""));
        strings[73] = xorDecode(toCharArray(""));
        strings[74] = xorDecode(toCharArray(""));
        strings[75] = xorDecode(toCharArray(""));
        strings[76] = xorDecode(toCharArray(""));
        strings[77] = xorDecode(toCharArray(""));
        strings[78] = xorDecode(toCharArray(""));
        strings[79] = xorDecode(toCharArray(""));
        strings[80] = xorDecode(toCharArray(""));
        strings[81] = xorDecode(toCharArray(""));
        strings[82] = xorDecode(toCharArray(""));
        strings[83] = xorDecode(toCharArray(""));
        strings[84] = xorDecode(toCharArray(""));
        strings[85] = xorDecode(toCharArray(""));
        strings[86] = xorDecode(toCharArray(""));
        strings[87] = xorDecode(toCharArray(""));
        strings[88] = xorDecode(toCharArray(""));
        strings[89] = xorDecode(toCharArray(""));
        strings[90] = xorDecode(toCharArray(""));
        strings[91] = xorDecode(toCharArray(""));
        strings[92] = xorDecode(toCharArray(""));
        strings[93] = xorDecode(toCharArray(""));
        strings[94] = xorDecode(toCharArray(""));
        strings[95] = xorDecode(toCharArray(""));
        strings[96] = xorDecode(toCharArray(""));
        strings[97] = xorDecode(toCharArray(""));
        strings[98] = xorDecode(toCharArray(""));
        strings[99] = xorDecode(toCharArray(""));
        strings[100] = xorDecode(toCharArray(""));
        strings[101] = xorDecode(toCharArray(""));
        strings[102] = xorDecode(toCharArray(""));
        strings[103] = xorDecode(toCharArray(""));
        strings[104] = xorDecode(toCharArray(""));
        strings[105] = xorDecode(toCharArray(""));
        strings[106] = xorDecode(toCharArray(""));
        strings[107] = xorDecode(toCharArray(""));
        strings[108] = xorDecode(toCharArray(""));
        strings[109] = xorDecode(toCharArray(""));
        strings[110] = xorDecode(toCharArray(""));
        strings[111] = xorDecode(toCharArray(""));
        strings[112] = xorDecode(toCharArray(""));
        strings[113] = xorDecode(toCharArray(""));
        strings[114] = xorDecode(toCharArray(""));
        strings[115] = xorDecode(toCharArray(""));
        strings[116] = xorDecode(toCharArray(""));
        strings[117] = xorDecode(toCharArray(""));
        strings[118] = xorDecode(toCharArray(""));
        strings[119] = xorDecode(toCharArray(""));
        strings[120] = xorDecode(toCharArray(""));
        strings[121] = xorDecode(toCharArray(""));
        strings[122] = xorDecode(toCharArray(""));
        strings[123] = xorDecode(toCharArray(""));
        strings[124] = xorDecode(toCharArray(""));
        strings[125] = xorDecode(toCharArray(""));
        strings[126] = xorDecode(toCharArray(""));
        strings[127] = xorDecode(toCharArray(""));
        strings[128] = xorDecode(toCharArray(""));
        strings[129] = xorDecode(toCharArray(""));
        strings[130] = xorDecode(toCharArray(""));
        strings[131] = xorDecode(toCharArray(""));
        strings[132] = xorDecode(toCharArray(""));
        strings[133] = xorDecode(toCharArray(""));
        strings[134] = xorDecode(toCharArray(""));
        strings[135] = xorDecode(toCharArray(""));
        strings[136] = xorDecode(toCharArray(""));
        strings[137] = xorDecode(toCharArray(""));
        strings[138] = xorDecode(toCharArray(""));
        strings[139] = xorDecode(toCharArray(""));
        strings[140] = xorDecode(toCharArray(""));
        strings[141] = xorDecode(toCharArray(""));
        strings[142] = xorDecode(toCharArray(""));
        strings[143] = xorDecode(toCharArray(""));
        strings[144] = xorDecode(toCharArray(""));
        strings[145] = xorDecode(toCharArray(""));
        strings[146] = xorDecode(toCharArray(""));
        strings[147] = xorDecode(toCharArray(""));
        strings[148] = xorDecode(toCharArray(""));
        strings[149] = xorDecode(toCharArray(""));
        strings[150] = xorDecode(toCharArray(""));
        strings[151] = xorDecode(toCharArray(""));
        strings[152] = xorDecode(toCharArray(""));
        strings[153] = xorDecode(toCharArray(""));
        strings[154] = xorDecode(toCharArray(""));
        strings[155] = xorDecode(toCharArray(""));
        strings[156] = xorDecode(toCharArray(""));
        strings[157] = xorDecode(toCharArray(""));
        strings[158] = xorDecode(toCharArray(""));
        strings[159] = xorDecode(toCharArray(""));
        strings[160] = xorDecode(toCharArray(""));
        strings[161] = xorDecode(toCharArray(""));
        strings[162] = xorDecode(toCharArray(""));
        strings[163] = xorDecode(toCharArray(""));
        strings[164] = xorDecode(toCharArray(""));
        strings[165] = xorDecode(toCharArray(""));
        strings[166] = xorDecode(toCharArray(""));
        strings[167] = xorDecode(toCharArray(""));
        strings[168] = xorDecode(toCharArray(""));
        strings[169] = xorDecode(toCharArray(""));
        strings[170] = xorDecode(toCharArray(""));
        strings[171] = xorDecode(toCharArray(""));
        strings[172] = xorDecode(toCharArray(""));
        strings[173] = xorDecode(toCharArray(""));
        strings[174] = xorDecode(toCharArray(""));
        strings[175] = xorDecode(toCharArray(""));
        strings[176] = xorDecode(toCharArray(""));
        // The final field is assigned only after every slot is filled, so no method can see a
        // partly built table.
        encodedStrings = strings;
    }

    /**
     * Runs the export on a progress dialog and reports failures to the user instead of throwing.
     */
    public static void exportReport(Report selectedReport, FileInfo selectedFile, boolean verboseFlag, boolean autoLaunch) {
        // The start time is passed to ExportTask so the task can measure the time from this point.
        long time1 = System.currentTimeMillis();
        System.out.println(encodedStrings[35] + System.currentTimeMillis());

        AppSettings as = AppSettings.getInstance();

        // The dialog is parented to the currently active shell of the default display, so this
        // must be called where a UI display exists.
        ProgressMonitorDialog pd = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

        try {
            // In JFace, the first true forks the task onto a non-UI thread and the second lets the
            // user cancel it. run blocks until the task ends.
            pd.run(true, true, new ExportTask(selectedReport, as, selectedFile, verboseFlag, time1, autoLaunch));
        } catch (InvocationTargetException | InterruptedException e) {
            // InvocationTargetException wraps whatever the task threw. InterruptedException comes
            // from cancellation or interruption. Both cases show a message dialog and log the
            // stack trace.
            UserDialogs.showMessage(1, encodedStrings[32], encodedStrings[34] + e.getMessage());
            log.error(encodedStrings[33], e);
        }
    }

    /**
     * Fills one member's effective-permission row in the template and returns the new text. Each
     * placeholder is either filled or cleared, so no raw placeholder names stay in the output.
     */
    private  static String appendMemberPermissions(EffectivePermissions ep, Member m, String html, boolean verboseFlag, Report selectedReport, String permType) {
        boolean debugFlag1 = Settings.debugFlag;
        String txtToReplace = "";

        // The summary placeholder name is permType followed by entry 1. That lets one template
        // hold several permission-type variants, each with its own prefix.
        if (ep != null) html = replacePlaceholder(html, permType + encodedStrings[1], PermissionDisplay.describePermissions(ep, verboseFlag), false, true, selectedReport);
        // With debugFlag set, this clearing also runs after the fill. It then finds nothing to
        // replace unless the inserted text itself contains the placeholder.
        if (ep == null || debugFlag1)
            html = replacePlaceholder(html, permType + encodedStrings[5], "", false, true, selectedReport);

        // Columns are numbered from 1 in the order getEmptyIds yields its ids. The third id fills
        // placeholders that contain the number 3.
        int count = 1;
        for (int permId : PermissionDisplay.getEmptyIds()) {
            // The per-column text is rebuilt for every column, so marks from one column never
            // carry into the next.
            txtToReplace = "";
            if (ep != null) {
                // Looks up the entry for this permission id in the effective permissions. A null
                // entry means the column has nothing to show, and the cell is cleared further
                // down.
                AclItem simpleAcl = ep.getItems().get(permId);
                if (simpleAcl != null) {
                    // The entry-14 mark needs both conditions: the owner id holds this permission,
                    // and the entry reports isAudited.
                    if (PermissionLookup.hasPermission(simpleAcl.getOwnerId(), permId) && simpleAcl.isAudited()) {
                        txtToReplace += encodedStrings[14];
                    }
                    // Appends the entry-2 mark, with a separating space only when an earlier mark
                    // is already in the text.
                    if (!simpleAcl.isAuditedFlag()) txtToReplace += (!txtToReplace.isEmpty() ? " " : "") + encodedStrings[2];
                    if (PermissionLookup.hasPermission(simpleAcl.getOwnerId(), permId)) {
                        // CSV templates get entry 10, followed by entry 28 and the collected marks
                        // when there are any. Other types take the numbered cell below instead.
                        if (selectedReport.getFileType().equals(Report.FileType.CSV)) {
                            html = replacePlaceholder(html, permType + encodedStrings[16] + count + encodedStrings[26],
                                    encodedStrings[10] +
                                    (!txtToReplace.isEmpty() ? encodedStrings[28] + txtToReplace + "" : ""), false, true, selectedReport);
                        }
                        if (debugFlag1 || !selectedReport.getFileType().equals(Report.FileType.CSV))
                            html = replacePlaceholder(html, permType + encodedStrings[18] + count + encodedStrings[19],
                                    "" + (count < 10 ? "" : "") + count, false, true, selectedReport);
                        // This is appended after the cell placeholders above were replaced, so
                        // only the column text placeholder at the end of the loop gets the column
                        // number.
                        txtToReplace += encodedStrings[20] + (count < 10 ? "" : "") + count;
                    }
                    // Cells for permissions that the owner id does not hold are cleared. With
                    // debugFlag set, they are cleared even after a fill.
                    if (debugFlag1 || !PermissionLookup.hasPermission(simpleAcl.getOwnerId(), permId))
                        html = replacePlaceholder(html, permType + encodedStrings[11] + count + encodedStrings[8],
                            "", false, true, selectedReport);
                }
                // Clears the column's no-entry placeholder when the effective permissions have no
                // item for this id.
                if (debugFlag1 || simpleAcl == null)
                    html = replacePlaceholder(html, permType + encodedStrings[29] + count + encodedStrings[3],
                        "", false, true, selectedReport);
            }
            // When ep is null, the inner block is skipped entirely, and only these clears and the
            // column text below touch the column.
            if (debugFlag1 || ep == null)
                html = replacePlaceholder(html, permType + encodedStrings[6] + count + encodedStrings[9],
                            "", false, true, selectedReport);
            // Always replaced, even with nothing collected, so this placeholder never stays in the
            // output.
            html = replacePlaceholder(html, permType + encodedStrings[30] + count + encodedStrings[21],
                    txtToReplace, false, true, selectedReport);
            count++;
        }

        // Member fields are filled only when a member is given. Otherwise the block after this one
        // clears them.
        if (m != null) {
            // CSV rows get a group or user label from entry 24 or 7. Non-CSV output uses the other
            // placeholder, entry 23.
            if (selectedReport.getFileType().equals(Report.FileType.CSV)) {
                html = replacePlaceholder(html, encodedStrings[12],
                        (m.isGroup() ? encodedStrings[24] : encodedStrings[7]),
                        false, true, selectedReport);
                if (debugFlag1) html = replacePlaceholder(html, encodedStrings[23],
                        (m.isGroup() ? "" : ""),
                        false, true, selectedReport);
            } else html = replacePlaceholder(html, encodedStrings[23],
                    (m.isGroup() ? "" : ""),
                    false, true, selectedReport);

            // When getAutoSave is set, the display name is used with its first flag true;
            // otherwise the short name is used. The true sanitize argument escapes the name for
            // the report type.
            html = replacePlaceholder(html, encodedStrings[25],
                    (AppSettings.getInstance().getAutoSave() ? m.getDisplayName(true, false) : m.getShortName(true)),
                    true, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[31],
                    m.getDisplayName(false, false),
                    true, true, selectedReport);
            // The enabled state becomes one of two labels, entry 22 or entry 4, rather than a raw
            // boolean.
            html = replacePlaceholder(html, encodedStrings[0],
                    (m.isEnabled() ? encodedStrings[22] : encodedStrings[4]),
                    true, true, selectedReport);

        }
        // Clears the four member placeholders when there is no member. With debugFlag set, it also
        // clears them after filling.
        if (m == null || debugFlag1) {
            html = replacePlaceholder(html, encodedStrings[17], "", false, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[13], "", true, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[27], "", true, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[15], "", true, true, selectedReport);
        }

        return html;
    }

    //---------------------------------------------------------------
    private static String appendFileInfo(String html, FileInfo fi, Report selectedReport, String permType,
                                           String permTypeTd, ApplicationContext appContext) {
        // Fills the file-level placeholders: path, owner, inheritance, size share, directory, icon
        // and the two permission-type values. Most steps accept a null fi and fall back to a label
        // or blank, but the two size branches call fi directly and need it non-null.
        boolean debugFlag1 = Settings.debugFlag;
        AppSettings as = AppSettings.getInstance();
        // ** report FILE INFORMATION
        html = replacePlaceholder(html, encodedStrings[144], (fi != null ? fi.getFullPath() : ""), true, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[145], (fi != null && fi.getMember() != null ? fi.getMember().getShortName(true) : ""), true, true, selectedReport);
        // A null fi is treated as not inheriting and gets the entry-153 label.
        html = replacePlaceholder(html, encodedStrings[152], (fi != null && fi.isInheritsAcl() ? encodedStrings[150] : encodedStrings[153]), false, true, selectedReport);

        // The share is getAccessMask over getFlags times 100, formatted by percentFormat and
        // followed by both raw numbers. Values 25 and 100 give the formatted 25.0. Because the
        // division is in double, a zero divisor yields Infinity or NaN rather than an exception.
        if (as.getShowDialog() && appContext.getSelectedFiles().size() > 1) {
            // SIZE INFORMATION
            html = replacePlaceholder(html, encodedStrings[146], SizePercentLabelProvider.percentFormat.format(((double) fi.getAccessMask() / (double) fi.getFlags()) * 100) +
                    encodedStrings[136] + fi.getAccessMask() + encodedStrings[148] + fi.getFlags() + "", false, true, selectedReport);

            // Both branches leave the entry-147 placeholder cleared, so the template can carry a
            // fallback for single-file output.
            if (debugFlag1) html = replacePlaceholder(html, encodedStrings[147], "", false, true, selectedReport);
        } else
            html = replacePlaceholder(html, encodedStrings[147], "", false, true, selectedReport);

        // For deep selections, the share is taken against the context's total instead of the
        // file's own value, using the same formula as above.
        if (as.getShowDialog() && appContext.isDeepSelection()) {
            html = replacePlaceholder(html, encodedStrings[138],
                    SizePercentLabelProvider.percentFormat.format(((double) fi.getAccessMask() / (double) appContext.getTotalAccessMask()) * 100) +
                            encodedStrings[139] + fi.getAccessMask() + encodedStrings[143] + appContext.getTotalAccessMask() + "", false, true, selectedReport);

            if (debugFlag1) html = replacePlaceholder(html, encodedStrings[134], "", false, true, selectedReport);
        } else
            html = replacePlaceholder(html, encodedStrings[134], "", false, true, selectedReport);

        // DIRECTORY INFORMATION
        if (selectedReport.getFileType().equals(Report.FileType.CSV)) {
            // CSV writes a directory or file label. Non-CSV output uses the entry-151 placeholder
            // instead.
            html = replacePlaceholder(html, encodedStrings[154], (fi != null && fi.isDirectory() ? encodedStrings[135] : encodedStrings[141]), false, true, selectedReport);
            if (debugFlag1) html = replacePlaceholder(html, encodedStrings[151], (fi != null && fi.isDirectory() ? "" : ""), false, true, selectedReport);
        } else
            html = replacePlaceholder(html, encodedStrings[151], (fi != null && fi.isDirectory() ? "" : ""), false, true, selectedReport);

        // The icon key is filled after this block runs. A directory uses the key from
        // folderIconKey, and other files use a default that the extension lookup can override.
        String imgKey = "";
        if (fi != null && fi.isDirectory()) imgKey = PermissionDisplay.folderIconKey(null, fi).name().toString().toLowerCase();
        // With debugFlag set, this block also runs for directories and replaces the folder key
        // chosen above.
        if (debugFlag1 || (fi == null || !(fi.isDirectory()))) {
            if (fi != null) {
                imgKey = encodedStrings[149];
                String fileExt = fi.getName().lastIndexOf("") != -1 ? fi.getName().substring(fi.getName().lastIndexOf("") + 1).toLowerCase() : "";
                // Extensions missing from ImageCache.lookupTable keep the entry-149 default key.
                if (ImageCache.lookupTable.containsKey(fileExt)) imgKey = ImageCache.lookupTable.get(fileExt);
                if (debugFlag1) imgKey = encodedStrings[137];
            } else imgKey = encodedStrings[137];
        }
        // The key is inserted unsanitized, so template markup around the placeholder controls how
        // it is used.
        html = replacePlaceholder(html, encodedStrings[140], imgKey, false, true, selectedReport);

        // These two run last, so the values given as permType and permTypeTd can themselves be
        // placeholders for later steps.
        html = replacePlaceholder(html, encodedStrings[142], permType, false, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[133], permTypeTd, false, true, selectedReport);

        return html;
    }

    //---------------------------------------------------------------
    static String appendAclItem(String html, AclItem simpleAcl, FileInfo fi, Report selectedReport, String permType,
                                String permTypeTd, ApplicationContext appContext) throws DBException
    {
        // Builds one ACL-entry row: file fields first, then member, flags, owner and
        // per-permission cells, then one closing field. It returns as soon as that closing field
        // is written.
        boolean debugFlag1 = Settings.debugFlag;
        // File placeholders are replaced before the ACL ones, so both kinds can share one template
        // row.
        html = appendFileInfo(html, fi, selectedReport, permType, permTypeTd, appContext);

        int count = 1;
        // A null entry skips straight to the clearing section, which blanks every ACL placeholder
        // and cell.
        if (simpleAcl != null) {
            // Loading the member can throw DBException, which passes to the caller. The code below
            // uses member without a null check.
            Member member = simpleAcl.loadMember(true);

            // ** report PERMISSION ENTRY (ACL) INFORMATION
            if (selectedReport.getFileType().equals(Report.FileType.CSV)) {
                // CSV gets three text labels for the audited flag, audited state and member kind.
                // Non-CSV output uses a separate set of placeholders.
                html = replacePlaceholder(html, encodedStrings[92],
                        (simpleAcl.isAuditedFlag() ? encodedStrings[109] : encodedStrings[105]),
                        false, true, selectedReport);
                html = replacePlaceholder(html, encodedStrings[117],
                        (simpleAcl.isAudited() ? encodedStrings[106] : encodedStrings[114]),
                        false, true, selectedReport);
                html = replacePlaceholder(html, encodedStrings[97],
                        (member.isGroup() ? encodedStrings[107] : encodedStrings[91]),
                        false, true, selectedReport);
            }
            // With debugFlag set, these non-CSV placeholders are also filled for CSV output.
            if (debugFlag1 || !selectedReport.getFileType().equals(Report.FileType.CSV)) {
                html = replacePlaceholder(html, encodedStrings[83], (simpleAcl.isAuditedFlag() ? "" : encodedStrings[123]), false, true, selectedReport);
                html = replacePlaceholder(html, encodedStrings[84], (simpleAcl.isAudited() ? encodedStrings[87] : ""), false, true, selectedReport);
                html = replacePlaceholder(html, encodedStrings[98], (member.isGroup() ? "" : ""), false, true, selectedReport);
            }

            // Uses the same name choice as in appendMemberPermissions: the display name when
            // getAutoSave is set, otherwise the short name.
            html = replacePlaceholder(html, encodedStrings[110],
                    (AppSettings.getInstance().getAutoSave() ? member.getDisplayName(true, false) : member.getShortName(true)),
                    true, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[88],
                    member.getDisplayName(false, false),
                    true, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[86],
                    (member.isEnabled() ? encodedStrings[102] : encodedStrings[95]),
                    true, true, selectedReport);

            // describeAcl output is not sanitized, so the markup it returns passes into the
            // template unchanged.
            html = replacePlaceholder(html, encodedStrings[89],
                    PermissionDisplay.describeAcl(simpleAcl, true),
                    false, true, selectedReport);
            // An entry with no owner gets the entry-111 label instead of a name.
            html = replacePlaceholder(html, encodedStrings[122],
                    (simpleAcl.getOwner() != null ? simpleAcl.getOwner().getDisplayName(true, false) : encodedStrings[111]),
                    true, true, selectedReport);

            // Each column starts with the CSV blank marker from entry 104, or nothing for other
            // types. It is replaced only when the owner id holds that column's permission.
            for (int permId : PermissionDisplay.getEmptyIds()) {
                String td = (selectedReport.getFileType().equals(Report.FileType.CSV) ? encodedStrings[104] : "");
                if (PermissionLookup.hasPermission(simpleAcl.getOwnerId(), permId)) {
                    if (selectedReport.getFileType().equals(Report.FileType.CSV)) td = encodedStrings[118];
                    if (debugFlag1 || !selectedReport.getFileType().equals(Report.FileType.CSV)) td = "" + (count < 10 ? "" : "") + count;
                }
                // The same cell value fills two numbered placeholders, so a template can use
                // either form.
                html = replacePlaceholder(html, encodedStrings[80] + count + encodedStrings[90], td, false, true, selectedReport);
                html = replacePlaceholder(html, encodedStrings[99] + count + encodedStrings[100], td, false, true, selectedReport);
                count++;
            }

            // Flag text depends on whether fi is a directory. A null fi counts as a file.
            html = replacePlaceholder(html, encodedStrings[108],
                    PermissionDisplay.describeFlags(simpleAcl, (fi != null && fi.isDirectory())),
                    false, true, selectedReport);

            // Exactly one closing field is written, in priority order: the not-audited marker,
            // then the description, then the entry-96 default. Without debugFlag, the method
            // returns right after it, and the clearing code below runs only for a null entry.
            if (!simpleAcl.isAuditedFlag()) {
                html = replacePlaceholder(html, encodedStrings[93], encodedStrings[103], false, true, selectedReport);
                if (!debugFlag1) return html;
            }

            // An empty description is treated like a missing one, and the default below is used.
            if (simpleAcl.getDescription() != null && simpleAcl.getDescription().length() > 0) {
                html = replacePlaceholder(html, encodedStrings[82], (simpleAcl.getDescription()), true, true, selectedReport);
                if (!debugFlag1) return html;
            }
            html = replacePlaceholder(html, encodedStrings[119], encodedStrings[96], false, true, selectedReport);
            if (!debugFlag1) return html;
        }

        // Clears every ACL-level placeholder, so a row without an entry prints blanks instead of
        // placeholder names.
        html = replacePlaceholder(html, encodedStrings[94], "",false, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[115], "",false, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[120], "",false, true, selectedReport);

        html = replacePlaceholder(html, encodedStrings[101], "",  true, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[78], "",  false, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[121], "",  true, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[113], "",  false, true, selectedReport);
        html = replacePlaceholder(html, encodedStrings[112], "",  false, true, selectedReport);

        // Column numbering restarts at 1 here because this loop must clear the numbered cells
        // filled above.
        count = 1;
        for (int permId : PermissionDisplay.getEmptyIds()) {
            html = replacePlaceholder(html, encodedStrings[85] + count + encodedStrings[81], "",  false, true, selectedReport);
            html = replacePlaceholder(html, encodedStrings[116] + count + encodedStrings[79], "",  false, true, selectedReport);
            count++;
        }

        return html;
    }

    /**
     * Returns the template text between a section's start and end markers. If the start marker is
     * missing, the result is empty.
     */
    static String extractSection(String section, String html)
    {
        String retVal = "";
        // Both markers are built from the section name, so one template can hold many named
        // sections.
        int p = html.indexOf(encodedStrings[38] + section + encodedStrings[42]); // section start position
        int p2 = html.indexOf(encodedStrings[43] + section + encodedStrings[39]); // section end position

        if (p > -1) {
            // The skip is the marker length from entries 40 and 41 plus two more characters. The
            // end marker must appear after the start, otherwise substring throws.
            retVal = html.substring(p + (encodedStrings[40] + section + encodedStrings[41]).length() + 2, p2);
            // Remove leading tabs.
            while (retVal.startsWith("\t"))
                retVal = retVal.substring(1);
        }

        return retVal;
    }

    /**
     * Wraps the lowercased key name in the markup from entries 37 and 36.
     */
    private static String iconTag(ImageKey imageKey) {
        return encodedStrings[37] + imageKey.toString().toLowerCase() + encodedStrings[36];
    }

    /**
     * Every placeholder edit goes through here. Null becomes blank, and with sanitize true the
     * value is escaped for the report's file type.
     */
    private static String replacePlaceholder(String text, String placeholder, String replacement, boolean sanitize, boolean sanitizeQuotes, Report report) {
        if (replacement == null) replacement = "";
        // HTML and HTML_JQUERY are treated alike. Every caller in this class passes sanitizeQuotes
        // as true, so with sanitize true the branch below is the one that runs.
        if (sanitize && !sanitizeQuotes && (
                report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY))) {
            replacement = StringEscapeUtils.escapeHtml(replacement);
        }
        // This is the quote-replacement path for HTML types, using entries 131 and 132.
        if (sanitize && sanitizeQuotes && (
                report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY))) {
            replacement = replacement.replace("", encodedStrings[131]);
            replacement = replacement.replace("", encodedStrings[132]);
        }
        // escapeCsv from Commons Lang wraps the value in quotes when it holds commas, quotes or
        // line breaks, and doubles the quotes inside.
        if (sanitize && report.getFileType().equals(Report.FileType.CSV)) replacement = StringEscapeUtils.escapeCsv(replacement);
        // String.replace changes every occurrence, so a placeholder used many times in a template
        // is filled everywhere at once.
        return text.replace("" + placeholder + "", replacement);
    }

    /**
     * Turns a two-level list of tree nodes into text. Each node becomes a line holding its
     * lowercased kind and its name.
     */
    private static String renderReportTree(List<TreeNode> rootChildren) {
        StringBuilder treeSb = new StringBuilder();
        // Set after a node whose name holds a given substring. It makes the next node, or the end
        // of a block, first append a closing separator.
        boolean doNewLine = false;

        treeSb.append(encodedStrings[155]);
        // Nesting adds one to three to this base, so lines are indented at depths three to six.
        int leftIndentTabCount = 3;

        for (TreeNode configType : rootChildren) {
            // The pending separator is written only before nodes whose names lack the entry-158
            // and entry-160 substrings. Otherwise it stays pending.
            if (doNewLine && !configType.getName().contains(encodedStrings[158]) && !configType.getName().contains(encodedStrings[160])) {
                treeSb.append(encodedStrings[168]);
                doNewLine = false;
            }
            // Name text is appended unescaped, so names containing markup characters appear as
            // they are.
            treeSb.append(indent(leftIndentTabCount + 1)).append(encodedStrings[164])
                    .append(configType.getKind().toString().toLowerCase()).append(encodedStrings[171])
                    .append(configType.getName()).append(encodedStrings[175]);
            if (configType.getName().contains(encodedStrings[172])) {
                treeSb.append(encodedStrings[167]);
                doNewLine = true;
            }

            // Only nodes with a child list get a nested block. A null list means a leaf.
            if (configType.getChildren() != null) {
                treeSb.append(indent(leftIndentTabCount + 2)).append(encodedStrings[169]);
                // The checks in this loop test the parent's name, not each child's.
                for (TreeNode configEntry : configType.getChildren()) {
                    if (doNewLine && !configType.getName().contains(encodedStrings[162]) && !configType.getName().contains(encodedStrings[156])) {
                        treeSb.append(encodedStrings[170]);
                        doNewLine = false;
                    }
                    treeSb.append(indent(leftIndentTabCount + 3)).append(encodedStrings[165])
                            .append(configEntry.getKind().toString().toLowerCase()).append(encodedStrings[176])
                            .append(configEntry.getName()).append(encodedStrings[173]);
                    if (configType.getName().contains(encodedStrings[174])) {
                        treeSb.append(encodedStrings[157]);
                        doNewLine = true;
                    }
                }
                // Closes a separator still pending at the end of a child block, before the block's
                // own closing line.
                if (doNewLine) {
                    treeSb.append(encodedStrings[161]);
                    doNewLine = false;
                }
                treeSb.append(indent(leftIndentTabCount + 2)).append(encodedStrings[163]);
            }
        }
        // A separator left pending after the last top-level node is closed here, before the final
        // line.
        if (doNewLine) {
            treeSb.append(encodedStrings[159]);
            doNewLine = false;
        }
        treeSb.append(indent(leftIndentTabCount)).append(encodedStrings[166]);
        return treeSb.toString();
    }

    /**
     * Called only by renderReportTree, with depths from three to six.
     */
    private static String indent(int leftIndentTabCount) {
        return new String(new char[leftIndentTabCount]).replace("", "\t");
    }

    /**
     * Builds display nodes describing a filter configuration: member, permission and folder
     * filters. Each group goes under its own set node or directly under the root. The root's
     * children are returned, and the root node itself is dropped.
     */
    public static List<TreeNode> buildFilterTree(FilterConfig fc) {
        // With debugFlag set, several if-else and switch choices below add both alternatives.
        boolean debugFlag1 = Settings.debugFlag;
        // Created only as a container. Callers receive its child list.
        TreeNode root = new TreeNode(encodedStrings[76], null, true);

        // Include Filters
        List<Filter> includeFilters = null;
        TreeNode subTreeI = null;
        // A named include set is used only when isCaseSensitive is on and the set exists. Its
        // filters then replace the config's own include list, and the set gets its own node.
        if (fc.isCaseSensitive() && fc.getIncludeSet() != null) {
            includeFilters = fc.getIncludeSet().getFilters();
            subTreeI = new TreeNode(fc.getIncludeSet().getName(), ImageKey.SELECTION_16X16, true);
            root.getChildren().add(subTreeI);
        } else includeFilters = fc.getIncludeFilters();

        // Exclude Filters
         List<Filter> excludeFilters = null;
        TreeNode subTreeE = null;
        // The exclude group follows the same rule, gated by isRecursive and getExcludeSet.
        if (fc.isRecursive() && fc.getExcludeSet() != null) {
            excludeFilters = fc.getExcludeSet().getFilters();
            subTreeE = new TreeNode(fc.getExcludeSet().getName(), ImageKey.SELECTION_16X16, true);
            root.getChildren().add(subTreeE);
        } else excludeFilters = fc.getExcludeFilters();

        // Default (hidden) Filters
         List<Filter> defaultFilters = null;
        TreeNode subTreeD = null;
        // The default group follows the same rule, gated by isHidden and getDefaultSet.
        if (fc.isHidden() && fc.getDefaultSet() != null) {
            defaultFilters = fc.getDefaultSet().getFilters();
            subTreeD = new TreeNode(fc.getDefaultSet().getName(), ImageKey.SELECTION_16X16, true);
            root.getChildren().add(subTreeD);
        } else defaultFilters = fc.getDefaultFilters();

         Filter includeFc = null;
        // Every call with debugFlag set flips DBObject.debugFlag, so two such calls restore it.
        if (debugFlag1) DBObject.debugFlag = !DBObject.debugFlag;
        // Keeps only the first MEMBER_FILTER_CONFIG filter. If there is none, null goes to
        // FilterFlags.
        includeLoop:
        for (Filter filter : includeFilters) {
            if (filter.getFilterType().equals(Filter.FilterType.MEMBER_FILTER_CONFIG)) {
                includeFc = filter;
                break includeLoop;
            }
        }

         // Same search for the first PERMISSION_FILTER_CONFIG in the exclude list.
         Filter excludeFc = null;
        excludeLoop:
        for (Filter filter : excludeFilters) {
            if (filter.getFilterType().equals(Filter.FilterType.PERMISSION_FILTER_CONFIG)) {
                excludeFc = filter;
                break excludeLoop;
            }
        }

         // Same search for the first FOLDER_FILTER_CONFIG in the default list.
         Filter defaultFc = null;
        defaultLoop:
        for (Filter filter : defaultFilters) {
            if (filter.getFilterType().equals(Filter.FilterType.FOLDER_FILTER_CONFIG)) {
                defaultFc = filter;
                break defaultLoop;
            }
        }

        // Each group's config filter, possibly null, is passed to FilterFlags, and its flags
        // decide the summary nodes added below.
        FilterFlags filterFlags = new FilterFlags(includeFc, excludeFc, defaultFc);
        // MEMBER FILTERS -------------------------------------------------------------------------------------------

        TreeNode mfProcessingNode = null;

        // Member nodes go under the include set's node when one was created, otherwise under the
        // root.
        if (subTreeI != null) mfProcessingNode = subTreeI;
        if (subTreeI == null) mfProcessingNode = root;

        // Adds exactly one of the two nodes, chosen by primary flag A, unless debugFlag adds both.
        if (filterFlags.isPrimaryFlagA()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[65], ImageKey.GROUP_MEMBERSHIP_16X16));
        if (debugFlag1 || !filterFlags.isPrimaryFlagA()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[56], ImageKey.GROUP_16X16));

        // Flags B to F each add a node when false, so a node marks that kind as not selected.
        if (!filterFlags.isPrimaryFlagB()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[54], ImageKey.GROUP_16X16));
        if (!filterFlags.isPrimaryFlagC()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[58], ImageKey.USER_16X16));
        if (!filterFlags.isPrimaryFlagD()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[60], ImageKey.BUILTIN_16X16));
        if (!filterFlags.isPrimaryFlagE()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[61], ImageKey.AD_GROUPS_USERS_16X16));
        if (!filterFlags.isPrimaryFlagF()) mfProcessingNode.getChildren().add(new TreeNode(encodedStrings[66], ImageKey.DISABLED_USER_20X20));

        // Every include filter is turned into a node carrying the include or exclude prefix and an
        // icon that matches its direction.
        for (Filter filter : includeFilters) {
            String prefix = filter.isInclude() ? encodedStrings[48] : encodedStrings[70];
            // Without debugFlag, each case breaks after adding one node. With debugFlag, control
            // falls through and adds a node for every later case too, ending at MEMBER_REPORT.
            switch (filter.getFilterType()) {
                case MEMBER_GROUP_ID:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[75] + filter.getValue(), (filter.isInclude() ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16)));
                    if (!debugFlag1) break;
                case MEMBER_GROUP_NAME:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[63] + filter.getValue() + "", (filter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16)));
                    if (!debugFlag1) break;
                case MEMBER_ID:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[71] + filter.getValue(), (filter.isInclude() ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16)));
                    if (!debugFlag1) break;
                case MEMBER_NAME:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[67] + filter.getValue() + "", (filter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16)));
                    if (!debugFlag1) break;
                case MEMBER_LDAP_OU:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[46] + filter.getValue(), (filter.isInclude() ? ImageKey.INCLUDE_LDAP_OU_16X16 : ImageKey.EXCLUDE_LDAP_OU_16X16)));
                    if (!debugFlag1) break;
                case OWNER_ID:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[74] + filter.getValue(), (filter.isInclude() ? ImageKey.INCLUDE_OWNER_16X16 : ImageKey.EXCLUDE_OWNER_16X16)));
                    if (!debugFlag1) break;
                case MEMBER_REPORT:
                    mfProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[44] + filter.getValue(), (filter.isInclude() ? ImageKey.INCLUDE_REPORT_16X16 : ImageKey.EXCLUDE_REPORT_16X16)));
                    break;
                default:
                    break;
            }
        }

        // PERMISSION FILTERS -------------------------------------------------------------------------------------------

        TreeNode pfProcessingNode = null;
        // With debugFlag set, permission nodes go to the root even when an exclude set node
        // exists.
        if (subTreeE != null) {
            pfProcessingNode = subTreeE;
            if (debugFlag1) pfProcessingNode = root;
        }
        else pfProcessingNode = root;

        // Secondary flag C adds a node before the permission list.
        if (filterFlags.isSecondaryFlagC()) pfProcessingNode.getChildren().add(new TreeNode(encodedStrings[53], ImageKey.BROWSE_16X16));

        // The header and permission entries appear only when there is more than one exclude
        // filter, and only when the count is not 39 or secondary flag B is set.
        if (excludeFilters.size() > 1 && (excludeFilters.size() != 39 || filterFlags.isSecondaryFlagB())) {
            String flag1 = (filterFlags.isSecondaryFlagA() ? encodedStrings[59] : encodedStrings[52]);
            String flag2 = (filterFlags.isSecondaryFlagB() ? encodedStrings[73] : encodedStrings[68]);
            pfProcessingNode.getChildren().add(new TreeNode(flag1 + encodedStrings[62] + flag2 + encodedStrings[55], (filterFlags.isSecondaryFlagA() ? ImageKey.INCLUDE_PERMISSIONS_16X16 : ImageKey.EXCLUDE_PERMISSIONS_16X16)));

            String permName = "";
            // permName keeps its value between loop passes. Filters that are neither allow nor
            // deny add no node, so the old value is not used for them.
            for (Filter filter : excludeFilters) {
                if (filter.getFilterType().equals(Filter.FilterType.PERMISSION_ALLOW) || filter.getFilterType().equals(Filter.FilterType.PERMISSION_DENY)) {
                    // Data for allow and deny filters must be a decimal integer, otherwise
                    // parseInt throws NumberFormatException.
                    int permInt = Integer.parseInt(filter.getData());
                    // Ids below 13 use the special label. Higher ids index SimplePermission from
                    // zero, so 13 maps to the first constant and 15 to the third.
                    if (permInt < 13) {
                        permName = PermissionDisplay.specialPermissionLabel(permInt, false, null);
                        if (debugFlag1) permName = PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.values()[permInt - 13]);
                    } else permName = PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.values()[permInt - 13]);
                }
                // Allow and deny nodes share one icon and differ only in the suffix from entries
                // 72 and 57.
                if (filter.getFilterType().equals(Filter.FilterType.PERMISSION_ALLOW))
                    pfProcessingNode.getChildren().add(new TreeNode(permName + encodedStrings[72], ImageKey.PERM_READ_ACL_16X16));
                if (filter.getFilterType().equals(Filter.FilterType.PERMISSION_DENY))
                    pfProcessingNode.getChildren().add(new TreeNode(permName + encodedStrings[57], ImageKey.PERM_READ_ACL_16X16));
            }
        }

        // FOLDER FILTERS

        TreeNode ffProcessingNode = null;
        // Folder nodes use the default set's node, except with debugFlag set, which puts them
        // under the root.
        if (subTreeD != null) {
            ffProcessingNode = subTreeD;
            if (debugFlag1) ffProcessingNode = root;
        }
        else ffProcessingNode = root;

        // When tertiary flags A and B are equal, neither node is added. When they differ, A
        // decides which one appears.
        if (filterFlags.isTertiaryFlagA() != filterFlags.isTertiaryFlagB()) {
            if (filterFlags.isTertiaryFlagA())
                ffProcessingNode.getChildren().add(new TreeNode(encodedStrings[69], ImageKey.FOLDER_16X16));
            if (debugFlag1 || !filterFlags.isTertiaryFlagA()) ffProcessingNode.getChildren().add(new TreeNode(encodedStrings[51], ImageKey.FILE_TXT_READ_16X16));
        }

        // Flags C and D each add a node when true.
        if (filterFlags.isTertiaryFlagC()) ffProcessingNode.getChildren().add(new TreeNode(encodedStrings[50], ImageKey.PERM_READ_ACL_16X16));
        if (filterFlags.isTertiaryFlagD()) ffProcessingNode.getChildren().add(new TreeNode(encodedStrings[45], ImageKey.INVERT_FOLDERS_24X24));

        // Only FOLDER_PATH and FOLDER_NAME filters produce nodes. Other types in the default list
        // are skipped.
        for (Filter filter : defaultFilters) {
            String prefix = filter.isInclude() ? encodedStrings[64] : encodedStrings[49];
            if (filter.getFilterType().equals(Filter.FilterType.FOLDER_PATH)) {
                ffProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[77] + filter.getValue(), filter.isInclude() ? ImageKey.INCLUDE_FOLDER_16X16 : ImageKey.EXCLUDE_FOLDER_16X16));
            }
            if (filter.getFilterType().equals(Filter.FilterType.FOLDER_NAME)) {
                ffProcessingNode.getChildren().add(new TreeNode(prefix + encodedStrings[47] + filter.getValue() + "", filter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
            }
        }

        // The root's children come back, so set nodes and any loose nodes are mixed at top level.
        return root.getChildren();
    }

    /**
     * Runs reports chosen on the command line, one after another on the UI thread, then always
     * runs ExitTask, whether or not any reports ran.
     */
    public static void runReportsForWorkbench(IWorkbench workbench) {
        boolean debugFlag1 = Settings.debugFlag;
        // Reports run only when Member.isAvailable is true and the edition is not SCAN_AGENT.
        // Otherwise control goes straight to ExitTask.
        if (Member.isAvailable() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
            List<Report> reports = null;

            // Report selection has three modes: all reports, reports named on the command line, or
            // the query from entry 125 when isRecursive is set.
            if (CommandLineOptions.isAllReports()) {
                try {
                    reports = Report.findAllWhere(encodedStrings[129], null);
                } catch (DBException e) {
                    log.error(encodedStrings[126], e);
                }
            } else {
                // Names are lowercased before lookup. A name with no match is logged and the loop
                // moves on.
                if (!CommandLineOptions.isRecursive()) {
                    reports = new ArrayList<>();
                    for (String reportName : CommandLineOptions.getInputFiles()) {
                        try {
                            Report selectedReport = Report.findOne(encodedStrings[124], reportName.toLowerCase());
                            if (selectedReport != null) reports.add(selectedReport);
                            // With debugFlag set, this also logs names that were found.
                            if (debugFlag1 || selectedReport == null) log.error(encodedStrings[127] + reportName);
                        } catch (DBException e) {
                            log.error(encodedStrings[128] + reportName, e);
                        }
                    }
                } else {
                    try {
                        // A DBException here is logged rather than thrown, so the list keeps its
                        // earlier value.
                        reports = Report.findAllWhere(encodedStrings[125], null);
                    } catch (DBException e) {
                        log.error(encodedStrings[130], e);
                    }
                }
            }

            // syncExec blocks until each task ends, so reports run strictly in list order.
            for (Report selectedReport : reports) {
                Display.getDefault().syncExec(new ReportLogTask(selectedReport));
            }
        }

        // Also passed through syncExec, so the exit task runs only after all report tasks have
        // finished.
        Display.getDefault().syncExec(new ExitTask(workbench));
    }

    // Decoding of the string table.
    private static char[] toCharArray(String chars)
    {
        // String.toCharArray returns a new array, so xorDecode can change it in place without
        // touching the input string.
        char[] workingArray = chars.toCharArray();
        // A one-character input is XORed with 2 here, and then again by xorDecode with the key for
        // index 0.
        if (workingArray.length == 1) workingArray[0] = (char) (workingArray[0] ^ 2);
        return workingArray;
    }

    private static String xorDecode(char[] encodedArray)
    {
        // This aliases the input array, so the input is overwritten as the result is built.
        char[] decodedArray = encodedArray;
        for(int i = 0, len = encodedArray.length; i < len; i = i + 1)
        {
            // The key repeats every five characters, chosen by index modulo 5. Index 6 gives
            // remainder 1 and uses 72.
            int xorKey = i % 5 == 0 ? 43 : i % 5 == 1 ? 72 : i % 5 == 2 ? 19 : i % 5 == 3 ? 96 : 2;
            decodedArray[i] = (char) (decodedArray[i] ^ xorKey);
        }

        // intern makes equal table entries share one String instance.
        return new String(decodedArray).intern();
    }

}
