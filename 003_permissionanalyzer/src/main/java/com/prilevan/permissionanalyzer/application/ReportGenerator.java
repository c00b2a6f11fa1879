/*
 * Fills text report templates for an ACL permission report by replacing named placeholders with
 * values for files, ACL entries, effective permissions and members, escaping values for CSV or
 * HTML output as the report type requires. appendAclEntry builds on appendFileSection, and both,
 * like appendPermissionSection, pass every substitution through replacePlaceholder, which returns
 * a new string each time. generateReport runs a whole report in a JFace progress dialog,
 * buildFilterNodes turns the active member, permission and folder filters into a tree of labelled
 * nodes that renderTreeText can write out, and refreshReports selects stored reports from
 * command-line options and saves each on the SWT UI thread. All literal texts come from the texts
 * table, which the static block at the end fills at class load through decodeChars followed by
 * decryptString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.CommandLineOptions;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.application.util.ReportStatistics;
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
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so callers use the class directly without creating an instance.
 */
public final class ReportGenerator {
	
	/**
	 * Each of these five constants is assigned exactly once in the static block below, through the
	 * same decodeChars then decryptString steps used for the texts table.
	 */
	private static final String encodedText1;
    private static final String encodedText4;
    private static final String encodedText2;
    private static final String encodedText5;
    private static final String encodedText3;	

	static {		
		// Static blocks run in source order, so these five run before the texts table further down
		// is built; decryptString does not read texts, so nothing here depends on that table.
		encodedText1 = decryptString(decodeChars(""));
		encodedText4 = decryptString(decodeChars(""));
		encodedText2 = decryptString(decodeChars(""));
		encodedText5 = decryptString(decodeChars(""));
		encodedText3 = decryptString(decodeChars(""));
	}	

    /**
     * Created when the class loads; it is not final, so other code in the same package can
     * reassign it.
     */
    static Logger log = LoggerFactory.getLogger(ReportGenerator.class.getName());
    /**
     * 1048576 is 1024 × 1024.
     */
    private static final long BYTES_PER_MEGABYTE = 1048576;
    /**
     * 65279 is U+FEFF, the Unicode byte order mark character.
     */
    private static final char BYTE_ORDER_MARK = 65279;
    /**
     * Public, static and mutable, so any class can set it at run time.
     */
    public static boolean trace;    
    
    
    
    /**
     * Runs one report through ReportTask inside a modal ProgressMonitorDialog and blocks until the
     * task ends; it must be called on the SWT UI thread, since it creates a dialog and reads the
     * active shell. Errors thrown by the task arrive wrapped in an InvocationTargetException and
     * cancellation as an InterruptedException; both are shown in an error dialog and logged
     * instead of being passed on, so the caller gets no signal of failure.
     */
    public static void generateReport(Report report, FileInfo filter, boolean reportUnknowns, boolean isReportQueue) {
		
		// Captured before the dialog is created and passed to ReportTask; the timestamp printed
		// next is read separately and can be a few milliseconds later.
		long systime = System.currentTimeMillis();
    	
    	System.out.println(texts[49]+System.currentTimeMillis());
    	
    	// Get settings and run the report task in a progress dialog
        AppSettings settings = AppSettings.getInstance();

        try {
            // fork=true runs the task on a worker thread while the dialog keeps the UI responsive,
            // and cancelable=true enables the dialog's Cancel button; run returns only after the
            // task finishes.
            new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, true, new ReportTask(report, settings, filter, reportUnknowns, systime, isReportQueue));
        }
        catch (InvocationTargetException | InterruptedException ex) {
            MessageDialogs.showMessage(SWT.ICON_ERROR, texts[46], texts[48]+ex.getMessage());
            // The full stack trace goes only to the log; the dialog shows just a fixed text and
            // the exception message.
            log.error(texts[47], ex);
        }
    }
    
    
    /**
     * Fills one section of the template with a member's effective permissions. Placeholder keys
     * for the permission parts are prefixed with group, so each prefix selects its own set of
     * keys, while the member keys at the end carry no prefix. A null aclItemEffectivePermissions
     * blanks the permission keys and a null currentMember blanks the member keys instead of
     * filling them.
     */
    private static String appendPermissionSection(EffectivePermissions aclItemEffectivePermissions, Member currentMember, String text, boolean reportUnknowns, Report report, String group) {
        
    	String section = text;
    	    	
    	String  maskingRow = group;
		/**
		 * Write section bit mask permission details
		 */
        if (aclItemEffectivePermissions != null) {
            // Only the summary key goes through describePermissions; the per-permission columns
            // are filled in the loop below.
            section = replacePlaceholder(section, maskingRow + texts[51], PermissionDisplay.describePermissions(aclItemEffectivePermissions, reportUnknowns), false, true, report);
        }
        else {
            section = replacePlaceholder(section, maskingRow + texts[66], "", false, true, report);
		}
        // Placeholders are numbered by position, starting at 1
        int index = 1;
        // Each id from PermissionDisplay.getEmptyIds() gets its own numbered keys: the row prefix,
        // a fixed text, the 1-based position and another fixed text, so the third id writes to
        // keys built around 3. maskedFlags restarts empty for each id.
        for (int emptyId : PermissionDisplay.getEmptyIds()){
            	
            String maskedFlags = "";
            	
            if (aclItemEffectivePermissions != null) {
                // The entry for this permission id is looked up among the effective permissions'
                // items and cast to AclItem; a missing entry leaves the column blank through the
                // else branch below.
                AclItem maskedMask = (AclItem) aclItemEffectivePermissions.getItems().get(emptyId);
                if (maskedMask != null) {
                    	
                    // The allow marker is set only when the bit for this id is present in the mask
                    // and the entry is an allow; a deny entry with the bit set gets no allow
                    // marker but still fills the column below.
                    if (PermissionLookup.hasPermission(maskedMask.getMask(), emptyId) && maskedMask.isAllowed()) {
                        maskedFlags = texts[61];
                    }
                    // Explicit (non-inherited) entries add their own marker, separated by one
                    // space when the allow marker is already there, so an explicit allow carries
                    // both markers.
                    if (!maskedMask.isInherited()) {
                        maskedFlags = maskedFlags + (maskedFlags.isEmpty() ? "" : " ") + texts[52];
                    }
                        
                    // With the bit set, CSV writes a fixed text plus the markers gathered so far,
                    // while the other formats write the column's position number, e.g. 3 for the
                    // third id.
                    if (PermissionLookup.hasPermission(maskedMask.getMask(), emptyId)) {
                        if (report.getFileType().equals(Report.FileType.CSV)) {
                            section = replacePlaceholder(section, maskingRow + texts[63] + index + texts[77], texts[56] + ( (maskedFlags.isEmpty()) ? "" : texts[78] + maskedFlags + ""), false, true, report); 
						} else {
							section = replacePlaceholder(section, maskingRow + texts[79] + index + texts[53], "" + (( index < 10 ) ? "" : "") + index, false, true, report);
						}
                        // The position number is appended to maskedFlags after the column is
                        // written, so the flags key filled below carries it while the CSV column
                        // above does not.
                        maskedFlags = maskedFlags + texts[67] + (( index < 10 ) ? "" : "") + index;
                    }
                    else {
                        // Bit not set in the mask: this column's key is replaced with an empty
                        // value.
                        section = replacePlaceholder(section, maskingRow + texts[71] + index + texts[80], "", false, true, report);
					}
                }
                else {
                    // No item for this id: the column is cleared and maskedFlags stays empty.
                    section = replacePlaceholder(section, maskingRow + texts[55] + index + texts[75], "", false, true, report);
                }
            }
            else {
                // No effective permissions at all: every column is cleared, one per loop pass.
                section = replacePlaceholder(section, maskingRow + texts[73] + index + texts[64], "", false, true, report);
            }
            // Runs for every id in every branch, so the flags key is always replaced, with an
            // empty value whenever no marker applied.
            section = replacePlaceholder(section, maskingRow + texts[72] + index + texts[68], maskedFlags, false, true, report);
            index++;
        }
        
        
        // Member keys are not prefixed with the group, unlike the permission keys above.
        if (currentMember != null) {
            if (report.getFileType().equals(Report.FileType.CSV)) {
                // CSV names the member kind with one of two texts, for a group or for a user.
                section = replacePlaceholder(section, texts[59], currentMember.isGroup() ? texts[69] : texts[54], false, true, report);
            } else {
                section = replacePlaceholder(section, texts[60], currentMember.isGroup() ? "" : "", false, true, report);
			}
            // The shown name follows the isUseMemberNames setting: getName(true, false) when it is
            // on, otherwise getDisplayName(true); appendAclEntry makes the same choice. Names pass
            // isEncoded=true, so they are escaped for the output format, unlike the fixed texts.
            section = replacePlaceholder(section, texts[76], AppSettings.getInstance().isUseMemberNames() ? currentMember.getName(true, false) : currentMember.getDisplayName(true), true, true, report);
            section = replacePlaceholder(section, texts[81], currentMember.getName(false, false), true, true, report);
            section = replacePlaceholder(section, texts[50], currentMember.isKnown() ? texts[62] : texts[70], true, true, report);
        } else {
            // Without a member, all four member-related keys are replaced with empty values.
            section = replacePlaceholder(section, texts[65], "", false, true, report);
            section = replacePlaceholder(section, texts[74], "", true, true, report);
            section = replacePlaceholder(section, texts[57], "", true, true, report);
            section = replacePlaceholder(section, texts[58], "", true, true, report);
        }
        return section;
    }

    /**
     * Fills the file-level placeholders of an ACL row: name, owner, restriction state, two
     * optional match statistics, a directory marker, a type hint and the caller's percent and
     * result counts. A null fileInfoDetail gives a blank name and owner and the unrestricted text.
     */
    private static String appendFileSection(String text, FileInfo fileInfoDetail, Report report, String percentCount, String resultCount, ReportStatistics filterQueue) {
        String dataField = text;

        AppSettings settings = AppSettings.getInstance();
        dataField = replacePlaceholder(dataField, texts[151], fileInfoDetail != null ? fileInfoDetail.getName() : "", true, true, report);
        // The owner is blank when either the file info or its owner is null, so a file without a
        // known owner does not throw here.
        dataField = replacePlaceholder(dataField, texts[152], fileInfoDetail == null || fileInfoDetail.getOwner() == null ? "" : fileInfoDetail.getOwner().getDisplayName(true), true, true, report);
        
        // The unrestricted text is used both for a null file info and for a file that is not
        // restricted.
        dataField = replacePlaceholder(dataField, texts[157], (fileInfoDetail == null || !fileInfoDetail.isRestricted() ? texts[139] : texts[148]), false, true, report);
        
        // The first statistic is written only when statistics are enabled and filterQueue holds
        // more than one entry; otherwise its alternative key is cleared. The cast to double keeps
        // the division from truncating: 25 matches out of 200 gives 25.0 / 200 * 100 = 12.5,
        // formatted by percentFormat and followed by 25 and 200 between fixed texts. A total count
        // of 0 gives NaN or Infinity rather than an exception.
        if (settings.isShowStatistics() && filterQueue.getEntries().size() > 1) {
        	
        	String filterCountText = 
        	PercentLabelProvider.percentFormat.format((double)fileInfoDetail.getMatchCount() / fileInfoDetail.getTotalCount() * 100.0)            		
            + texts[141] 
            + fileInfoDetail.getMatchCount()         	   
        	+ texts[154]
            + fileInfoDetail.getTotalCount()
            + "";
        	
        	dataField = replacePlaceholder(dataField, texts[153], filterCountText, false, true, report);
        } else {
            dataField = replacePlaceholder(dataField, texts[144], "", false, true, report);
        }
        // The second statistic relates the same match count to the overall total from filterQueue,
        // e.g. 25 of 1000 gives 2.5; it is written only when hasTotal() is true.
        if (settings.isShowStatistics() && filterQueue.hasTotal()) {
            
        	String filterCountText2 = 
        	PercentLabelProvider.percentFormat.format((double)fileInfoDetail.getMatchCount() / filterQueue.getTotal() * 100.0)            		
            + texts[156] 
            + fileInfoDetail.getMatchCount()         	   
        	+ texts[147]
            + filterQueue.getTotal()
            + "";
        	
        	dataField = replacePlaceholder(dataField, texts[143], filterCountText2, false, true, report);
            
        } else {
            dataField = replacePlaceholder(dataField, texts[140], "", false, true, report);
        }
        if (report.getFileType().equals(Report.FileType.CSV)) {
            // isDirectory() != false is the same as isDirectory(); CSV writes one of two texts for
            // directory or file, and a null file info counts as a file.
            dataField = replacePlaceholder(dataField, texts[158], fileInfoDetail != null && fileInfoDetail.isDirectory() != false ? texts[150] : texts[142], false, true, report);
        } else {
            dataField = replacePlaceholder(dataField, texts[159], (fileInfoDetail != null && fileInfoDetail.isDirectory() != false ? "" : ""), false, true, report);
        }
       
        String tipText = "";
        
        
        // The type hint for a directory is the lowercased name of the icon key
        // PermissionDisplay.iconFor picks for it.
        if (fileInfoDetail != null && fileInfoDetail.isDirectory()) {
			
        	ImageKey iconKey;
			iconKey = PermissionDisplay.iconFor(null, fileInfoDetail);
			tipText = iconKey.name().toString().toLowerCase();
		}
        else {
            if (fileInfoDetail != null) {
                int dotIndex = fileInfoDetail.getPath().lastIndexOf("");
                String suffix = "";
                // When a separator is found, the suffix is the lowercased text after it, so
                // upper-case extensions match the same table entry.
                if (dotIndex != -1) {
                    suffix = fileInfoDetail.getPath().substring(dotIndex + 1).toLowerCase();
                }
                
                // Suffixes not in ImageCache.lookupTable fall back to a fixed text; a null file
                // info uses a different fixed text.
                if (ImageCache.lookupTable.containsKey(suffix)) {
                	tipText = ImageCache.lookupTable.get(suffix);
                }
                else {
                    tipText = texts[155];
                }
            } else {
            	tipText = texts[145];
            }
        }
        // The type hint is inserted without escaping (isEncoded=false).
        dataField = replacePlaceholder(dataField, texts[146], tipText, false, true, report);

        // percentCount and resultCount are computed by the caller and inserted unchanged, without
        // escaping.
        dataField = replacePlaceholder(dataField, texts[149], percentCount, false, true, report);
        dataField = replacePlaceholder(dataField, texts[138], resultCount, false, true, report);

        return dataField; 
    }

    /**
     * Builds one ACL row: the file placeholders first through appendFileSection, then those of the
     * ACL entry. A null item clears every entry placeholder, leaving a row with file data only.
     * DBException is not caught here and reaches the caller.
     */
    static String appendAclEntry(String aclItemString, AclItem item, FileInfo fileInfo, Report report, String percentCount, String resultCount, ReportStatistics filterQueue) throws DBException {
        String tempString4 = appendFileSection(aclItemString, fileInfo, report, percentCount, resultCount, filterQueue);
        if (item != null) {
            // getMember(true) must return a member, since member is used below without a null
            // check.
            Member member = item.getMember(true);
            if (report.getFileType().equals(Report.FileType.CSV)) {
                // CSV gets one text for each of three choices: inherited or explicit, allow or
                // deny, group or user.
                tempString4 = replacePlaceholder(tempString4, texts[12], item.isInherited() ? texts[44] : texts[43], false, true, report);
                tempString4 = replacePlaceholder(tempString4, texts[36], item.isAllowed() ? texts[3] : texts[7], false, true, report);
                tempString4 = replacePlaceholder(tempString4, texts[29], member.isGroup() ? texts[18] : texts[21], false, true, report);
            } else {
                tempString4 = replacePlaceholder(tempString4, texts[11], item.isInherited() ? "" : texts[27], false, true, report);
                tempString4 = replacePlaceholder(tempString4, texts[6], item.isAllowed() ? texts[22] : "", false, true, report);
                tempString4 = replacePlaceholder(tempString4, texts[9], member.isGroup() ? "" : "", false, true, report);
            }
            // Same name choice as in appendPermissionSection: member names when isUseMemberNames
            // is on, display names otherwise.
            tempString4 = replacePlaceholder(tempString4, texts[38], AppSettings.getInstance().isUseMemberNames() ? member.getName(true, false) : member.getDisplayName(true), true, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[37], member.getName(false, false), true, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[5], member.isKnown() ? texts[30] : texts[45], true, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[2], PermissionDisplay.describeItem(item, true), false, true, report);
            // When the item has no source member a fixed text is used; otherwise the source
            // member's name is written, escaped.
            tempString4 = replacePlaceholder(tempString4, texts[42], item.getSourceMember() == null ? texts[28] : item.getSourceMember().getName(true, false), true, true, report);

            // Placeholders are numbered by position, starting at 1
            int index = 1;
            // Each permission id gets a value at its position: in CSV a default text that becomes
            // another text when the bit is set in the item's mask; in the other formats the
            // position number when the bit is set, e.g. 5 for the fifth id. Both numbered keys for
            // the position receive the same value.
            for (int emptyId : PermissionDisplay.getEmptyIds()) {
                String hex = report.getFileType().equals(Report.FileType.CSV) ? texts[19] : "";
                if (PermissionLookup.hasPermission(item.getMask(), emptyId)) {
                    if (report.getFileType().equals(Report.FileType.CSV)) {
                        hex = texts[31];
                    } else {
                        hex = "" + ((index < 10) ? "" : "") + index;
					}
                }
                tempString4 = replacePlaceholder(tempString4, texts[39] + index + texts[15], hex, false, true, report);
                tempString4 = replacePlaceholder(tempString4, texts[10] + index + texts[35], hex, false, true, report);
                index++;
            }
            // describeFlags is told the entry is on a directory only when fileInfo is non-null and
            // a directory.
            tempString4 = replacePlaceholder(tempString4, texts[25], PermissionDisplay.describeFlags(item, fileInfo != null && fileInfo.isDirectory()), false, true, report);
            // The inheritance source has three cases: an explicit entry writes a fixed text; an
            // inherited entry with a non-empty source path writes that path, escaped; an inherited
            // entry without a path writes another fixed text. Each case fills a different key.
            if (!item.isInherited()) {
                tempString4 = replacePlaceholder(tempString4, texts[13], texts[23], false, true, report);
            } else if (item.getSourcePath() != null && item.getSourcePath().length() > 0) {
                tempString4 = replacePlaceholder(tempString4, texts[20], item.getSourcePath(), true, true, report);
            } else {
                tempString4 = replacePlaceholder(tempString4, texts[32], texts[16], false, true, report);
            }
        } else {
            // No item: every entry key is replaced with an empty value, so the row keeps only its
            // file data.
            tempString4 = replacePlaceholder(tempString4, texts[0], "", false, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[40], "", false, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[34], "", false, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[33], "", true, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[4], "", false, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[24], "", true, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[1], "", false, true, report);
            tempString4 = replacePlaceholder(tempString4, texts[26], "", false, true, report);

            // Same numbering as the loop above, so both keys at each position are cleared.
            int index = 1;
            for (int emptyId : PermissionDisplay.getEmptyIds()) {
                String hex = "";
                tempString4 = replacePlaceholder(tempString4, texts[41] + index + texts[14], hex, false, true, report);
                tempString4 = replacePlaceholder(tempString4, texts[17] + index + texts[8], hex, false, true, report);
                index++;
            }
        }

        return tempString4;
    }


    /**
     * Returns the template block named by filterQueue, found between a start marker and an end
     * marker that both embed the name. The content is taken to begin two characters past the
     * length of a third marker built from the same name, so the template layout must match that
     * offset. When the start marker is absent the result is an empty string; the end marker must
     * follow the start, or substring throws.
     */
    static String extractBetweenMarkers(String filterQueue, String string) {

        String fragment = "";
        int aclItemEffectivePermissions = string.indexOf(texts[169] + filterQueue + texts[171]);
        int currentMember = string.indexOf(texts[172] + filterQueue + texts[170]);
        if (aclItemEffectivePermissions > -1) {
            fragment = string.substring(aclItemEffectivePermissions + ((texts[173] + filterQueue + texts[174]).length() + 2), currentMember);
            // Only leading tab characters are stripped; spaces and other whitespace remain.
            while (fragment.startsWith("\t")) {
            	fragment = fragment.substring(1);
            }
        }
        return fragment;
    }

    /**
     * Builds an icon file name from a fixed text, the lowercased enum name of imgKey and a fixed
     * ending.
     */
    private static String iconFileName(ImageKey imgKey) {
        return texts[176] + imgKey.toString().toLowerCase() + texts[175];
    }

    /**
     * Replaces every occurrence of the key format in textSection with fileSection and returns the
     * new string; textSection itself is not changed. A null value becomes empty. isEncoded marks
     * data that must be escaped: for HTML formats either HTML escaping or a character substitution
     * is applied depending on isReadAccess, and for CSV escapeCsv wraps the value in quotes when
     * it contains a comma, quote or line break, doubling inner quotes. Fixed texts pass
     * isEncoded=false and go in unchanged.
     */
    private static String replacePlaceholder(String textSection, String format, String fileSection, boolean isEncoded, boolean isReadAccess, Report report) {
        if (fileSection == null) {
            fileSection = "";
        }
        if (isEncoded && !isReadAccess && (report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY))) {
            fileSection = StringEscapeUtils.escapeHtml(fileSection);
        }
        if (isEncoded && isReadAccess && (report.getFileType().equals(Report.FileType.HTML) || report.getFileType().equals(Report.FileType.HTML_JQUERY))) {
            fileSection = fileSection.replace("", texts[167]).replace("", texts[168]);
        }
        if (isEncoded && report.getFileType().equals(Report.FileType.CSV)) {
            fileSection = StringEscapeUtils.escapeCsv(fileSection);
        }
        // String.replace matches literally, not as a regex, and replaces all matches; because
        // calls run one after another, a value that contains a later key would be replaced again
        // by that later call, so the order of calls in the callers matters.
        return textSection.replace("" + format + "", fileSection);
    }

    /**
     * Writes the node list as nested text: each node becomes one entry with its lowercased icon
     * name and its text, and a node with children is followed by an indented list of child
     * entries. trailingComma records that a marker text was appended after the last entry; it is
     * resolved by appending a closing text before the next entry (unless that entry's text
     * contains one of two given texts), at the end of a child list, or at the end of the tree.
     * Indentation starts at 3, so top entries sit at 4, a child list at 5 and children at 6.
     */
    private static String renderTreeText(List<ReportNode> reportNodes) {
        boolean trailingComma = false;
        int indentLevel = 3;
        StringBuilder result = new StringBuilder();
        result.append(texts[116]);
        for (ReportNode definition : reportNodes) {
            if (trailingComma && !definition.getText().contains(texts[119]) && !definition.getText().contains(texts[122])) {
                result.append(texts[130]);
                trailingComma = false;
            }
            result.append(indent(indentLevel + 1)).append(texts[127]).append(definition.getIcon().toString().toLowerCase()).append(texts[131]).append(definition.getText()).append(texts[134]);
            if (definition.getText().contains(texts[132])) {
                result.append(texts[129]);
                trailingComma = true;
            }
            // A node whose children list is null gets no child list, not even its opening and
            // closing texts.
            if (definition.getChildren() == null) continue;
            result.append(indent(indentLevel + 2)).append(texts[117]);
            for (ReportNode aclItemEffectivePermissions : definition.getChildren()) {
                // Inside this loop the checks read the parent node's text, not the child's, so all
                // children of one parent follow the same decision.
                if (trailingComma && !definition.getText().contains(texts[123]) && !definition.getText().contains(texts[121])) {
                    result.append(texts[128]);
                    trailingComma = false;
                }
                result.append(indent(indentLevel + 3)).append(texts[118]).append(aclItemEffectivePermissions.getIcon().toString().toLowerCase()).append(texts[133]).append(aclItemEffectivePermissions.getText()).append(texts[120]);
                // Likewise, whether a marker follows a child depends on the parent's text.
                if (!definition.getText().contains(texts[126])) continue;
                result.append(texts[135]);
                trailingComma = true;
            }
            // A marker left open by the last child is closed before the child list ends.
            if (trailingComma) {
                result.append(texts[137]);
                trailingComma = false;
            }
            result.append(indent(indentLevel + 2)).append(texts[124]);
        }
        // A marker left open by the last top-level node is closed before the final closing text.
        if (trailingComma) {
            result.append(texts[136]);
            trailingComma = false;
        }
        result.append(indent(indentLevel)).append(texts[125]);
        return result.toString();
    }

    /**
     * Gives the indentation for a depth; renderTreeText passes levels 3 to 6.
     */
    private static String indent(int level) {
        return new String(new char[level]).replace("", "\t");
    }

    
    
    /**
     * Builds the tree of filter descriptions for a report context. A root node is created, but the
     * method returns the root's child list, not the root itself. For each of the member,
     * permission and folder categories, a named config, when enabled and present, supplies the
     * filters and gets its own child node that holds their descriptions; otherwise the context's
     * own filters are used and their descriptions go straight into the returned list. Each of the
     * three filter lists must be non-null, since they are iterated without a check.
     */
    public static List<ReportNode> buildFilterNodes(AppContext filterQueue) {

    	ReportNode currentMember = new ReportNode(texts[114], null, true);
        List<ReportNode> result = currentMember.getChildren();
        AppContext filter = filterQueue;
        List<Filter> memberFilters = null;
        List<Filter> permissionFilters = null;
        List<Filter> folderFilters = null;
        ReportNode memberFilterNode = null;
        ReportNode permissionFilterNode = null;
        ReportNode folderFilterNode = null;
        if (filter.useMemberConfig() && filter.getMemberConfig() != null) {
            memberFilters = filter.getMemberConfig().getFilters();
            memberFilterNode = new ReportNode(filter.getMemberConfig().getName(), ImageKey.SELECTION_16X16, true);
            result.add(memberFilterNode);
        } else {
            memberFilters = filter.getMemberFilters();
        }
        if (filter.usePermissionConfig() && filter.getPermissionConfig() != null) {
            permissionFilters = filter.getPermissionConfig().getFilters();
            permissionFilterNode = new ReportNode(filter.getPermissionConfig().getName(), ImageKey.SELECTION_16X16, true);
            result.add(permissionFilterNode);
        } else {
            permissionFilters = filter.getPermissionFilters();
        }
        if (filter.useFolderConfig() && filter.getFolderConfig() != null) {
            folderFilters = filter.getFolderConfig().getFilters();
            folderFilterNode = new ReportNode(filter.getFolderConfig().getName(), ImageKey.SELECTION_16X16, true);
            result.add(folderFilterNode);
        } else {
            folderFilters = filter.getFolderFilters();
        }
        Filter memberFilter = null;
        Filter permissionFilter = null;
        Filter folderFilter = null;
        
        // The first filter of the matching *_FILTER_CONFIG type in each list is kept for
        // FilterFlags; with none, null is passed for that category.
        for (Filter f : memberFilters) {
            if (f.getType().equals(Filter.FilterType.MEMBER_FILTER_CONFIG)) {
                memberFilter = f;
                break;
            }
        }
        for (Filter f : permissionFilters) {
            if (f.getType().equals(Filter.FilterType.PERMISSION_FILTER_CONFIG)) {
                permissionFilter = f;
                break;
            }
        }
        for (Filter f : folderFilters) {
            if (f.getType().equals(Filter.FilterType.FOLDER_FILTER_CONFIG)) {
                folderFilter = f;
                break;
            }
        }
        
        // FilterFlags receives the three config filters, any of which may be null; every flag read
        // below comes from it.
        FilterFlags ob = new FilterFlags(memberFilter, permissionFilter, folderFilter);
        
        // Member entries go under the member config node when one was added, otherwise directly
        // under the root.
        ReportNode target = memberFilterNode != null ? memberFilterNode : currentMember;
        // Flag one picks between two entries; flags two to six each add an entry only when false.
        if (ob.getFlagOne()) {
            target.getChildren().add(new ReportNode(texts[103], ImageKey.GROUP_MEMBERSHIP_16X16));
        } else {
            target.getChildren().add(new ReportNode(texts[94], ImageKey.GROUP_16X16));
        }
        if (!ob.getFlagTwo()) {
            target.getChildren().add(new ReportNode(texts[92], ImageKey.GROUP_16X16));
        }
        if (!ob.getFlagThree()) {
            target.getChildren().add(new ReportNode(texts[96], ImageKey.USER_16X16));
        }
        if (!ob.getFlagFour()) {
            target.getChildren().add(new ReportNode(texts[99], ImageKey.BUILTIN_16X16));
        }
        if (!ob.getFlagFive()) {
            target.getChildren().add(new ReportNode(texts[100], ImageKey.AD_GROUPS_USERS_16X16));
        }
        if (!ob.getFlagSix()) {
            target.getChildren().add(new ReportNode(texts[104], ImageKey.DISABLED_USER_20X20));
        }
        // Each member filter adds one entry: an include or exclude prefix, a text for the filter
        // kind and the pattern, with a matching include or exclude icon. Types not listed,
        // including the config filter itself, add nothing.
        for (Filter f : memberFilters) {
            String configSuffix = f.isInclude() ? texts[87] : texts[108];
            switch (f.getType()) {
                case MEMBER_NAME: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[105] + f.getPattern() + "", f.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
                    break;
                }
                case MEMBER_ID: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[109] + f.getPattern(), f.isInclude() ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16));
                    break;
                }
                case MEMBER_GROUP_ID: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[113] + f.getPattern(), f.isInclude() ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16));
                    break;
                }
                case MEMBER_GROUP_NAME: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[102] + f.getPattern() + "", f.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
                    break;
                }
                case MEMBER_LDAP_OU: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[85] + f.getPattern(), f.isInclude() ? ImageKey.INCLUDE_LDAP_OU_16X16 : ImageKey.EXCLUDE_LDAP_OU_16X16));
                    break;
                }
                case OWNER_ID: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[112] + f.getPattern(), f.isInclude() ? ImageKey.INCLUDE_OWNER_16X16 : ImageKey.EXCLUDE_OWNER_16X16));
                    break;
                }
                case MEMBER_REPORT: {
                    target.getChildren().add(new ReportNode(configSuffix + texts[83] + f.getPattern(), f.isInclude() ? ImageKey.INCLUDE_REPORT_16X16 : ImageKey.EXCLUDE_REPORT_16X16));
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Permission entries go under the permission config node when present.
        target = permissionFilterNode != null ? permissionFilterNode : currentMember;
        if (ob.getFlagNine()) {
            target.getChildren().add(new ReportNode(texts[91], ImageKey.BROWSE_16X16));
        }
        // Individual permission entries are listed only when there is more than one permission
        // filter and, if there are exactly 39, flag eight is set: e.g. 39 filters with flag eight
        // off list nothing, while 5 filters are always listed.
        boolean hasPermissionFilters = permissionFilters.size() > 1 && (permissionFilters.size() != 39 || ob.getFlagEight());
        if (hasPermissionFilters) {
            // The heading is built from two choices, flag seven for one text and flag eight for
            // the other; flag seven also chooses the include or exclude icon.
            String listName = ob.getFlagSeven() ? texts[98] : texts[90];
            String listType = ob.getFlagEight() ? texts[111] : texts[106];
            target.getChildren().add(new ReportNode(listName + texts[101] + listType + texts[93], ob.getFlagSeven() ? ImageKey.INCLUDE_PERMISSIONS_16X16 : ImageKey.EXCLUDE_PERMISSIONS_16X16));
            String permissionText = "";
            for (Filter f : permissionFilters) {
                if (f.getType().equals(Filter.FilterType.PERMISSION_ALLOW) || f.getType().equals(Filter.FilterType.PERMISSION_DENY)) {
                    // The filter value must parse as an int, or NumberFormatException propagates
                    // to the caller.
                    int bitVale = Integer.parseInt(f.getValue());
                    // Values below 13 are special permissions, the rest index the simple permissions
                    if (bitVale < 13) {
                        permissionText = PermissionDisplay.specialPermissionLabel(bitVale, false, null);
                    } else {
                        // For values of 13 and up the simple permission at index value - 13 is
                        // used, e.g. 15 gives values()[2]; a value past the enum's end throws
                        // ArrayIndexOutOfBoundsException.
                        permissionText = PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.values()[bitVale - 13]);
                    }
                }
                // Allow and deny entries differ only in their suffix text; both use the same icon.
                // Other filter types, such as the config filter, add nothing.
                if (f.getType().equals(Filter.FilterType.PERMISSION_ALLOW)) {
                    target.getChildren().add(new ReportNode(permissionText + texts[110], ImageKey.PERM_READ_ACL_16X16));
                    continue;
                }
                if (!f.getType().equals(Filter.FilterType.PERMISSION_DENY)) continue;
                target.getChildren().add(new ReportNode(permissionText + texts[95], ImageKey.PERM_READ_ACL_16X16));
            }
        }
        
        // Folder entries go under the folder config node when present.
        target = folderFilterNode != null ? folderFilterNode : currentMember;
        // An entry is added only when flags ten and eleven differ; flag ten set picks one text,
        // flag eleven set the other, and equal flags add nothing.
        if (ob.getFlagTen() != ob.getFlagEleven()) {
            if (ob.getFlagTen()) {
                target.getChildren().add(new ReportNode(texts[107], ImageKey.FOLDER_16X16));
            } else {
                target.getChildren().add(new ReportNode(texts[89], ImageKey.FILE_TXT_READ_16X16));
            }
        }
        if (ob.getFlagTwelve()) {
            target.getChildren().add(new ReportNode(texts[88], ImageKey.PERM_READ_ACL_16X16));
        }
        if (ob.getFlagThirteen()) {
            target.getChildren().add(new ReportNode(texts[84], ImageKey.INVERT_FOLDERS_24X24));
        }
        
        // Only FOLDER_PATH and FOLDER_NAME filters add entries, each built like the member entries
        // from a prefix, a kind text and the pattern.
        for (Filter f : folderFilters) {
            String configSuffix = f.isInclude() ? texts[97] : texts[82];
            
            if (f.getType().equals(Filter.FilterType.FOLDER_PATH)) {
                target.getChildren().add(new ReportNode(configSuffix + texts[115] + f.getPattern(), f.isInclude() ? ImageKey.INCLUDE_FOLDER_16X16 : ImageKey.EXCLUDE_FOLDER_16X16));
                continue;
            }
            if (!f.getType().equals(Filter.FilterType.FOLDER_NAME)) continue;
            target.getChildren().add(new ReportNode(configSuffix + texts[86] + f.getPattern() + "", f.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16));
        }
        
        return result;
    }

    /**
     * Saves stored reports chosen by command-line options, then runs WorkbenchAction. Reports are
     * saved only when Member data is initialized and the edition is not SCAN_AGENT; the workbench
     * action runs in every case. XML or CSV output selects reports with findAll using a fixed
     * query; otherwise each input file is looked up by its lowercased name or hash.
     */
    public static void refreshReports(IWorkbench workbench) {
    	
    	if (Member.isInitialized() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
            List<Report> alternateFormats = null;
            if (CommandLineOptions.isXmlOutput()) {
                try {
                    // A DBException here is logged and alternateFormats stays null, so no report
                    // is saved, but the workbench action still runs.
                    alternateFormats = Report.findAll(texts[165], null);
                }
                catch (DBException ex) {
                    log.error(texts[162], ex);
                }
            } else if (CommandLineOptions.isCsvOutput()) {
                try {
                    alternateFormats = Report.findAll(texts[161], null);
                }
                catch (DBException ex) {
                    log.error(texts[166], ex);
                }
            } else {
                alternateFormats = new ArrayList<Report>();
                // An input with no matching report is logged and skipped; a lookup error is logged
                // with its exception and the loop moves on to the next input.
                for (String fileNameOrHash : CommandLineOptions.getInputFiles()) {
                    try {
                        Report report = Report.findFirst(texts[160], fileNameOrHash.toLowerCase());
                        if (report != null) {
                            alternateFormats.add(report);
                            continue;
                        }
                        log.error(texts[163] + fileNameOrHash);
                        continue;
                    }
                    catch (DBException ex) {
                        log.error(texts[164] + fileNameOrHash, ex);
                    }
                }
            }
            if (alternateFormats != null) {
                for (Report report : alternateFormats) {
                    // syncExec runs each save on the SWT UI thread and blocks until it finishes,
                    // so reports are saved one at a time in list order.
                    Display.getDefault().syncExec(new ReportSaveTask(report));
                }
            }
        }
        // Also synchronous, so this method returns only after the workbench action has run on the
        // UI thread.
        Display.getDefault().syncExec(new WorkbenchAction(workbench));
    }
    
    /**
     * First decoding step of an encoded string.
     *
     * @param encoded the encoded string value
     * @return the characters of the string, with a single character XORed with 26
     */
    private static char[] decodeChars(String encoded) {
    	
        // toCharArray gives a new array, so the in-place changes here and in decryptString leave
        // the input string untouched.
        char[] text = encoded.toCharArray();

        // Strings of two or more characters are returned unchanged:
        if (text.length != 1) {
            return text;
        }

        // A single character is XORed with 26:
        char encryption = (char) (text[0] ^ 26);
        text[0] = encryption;
        return text;
    }

    /**
     * Decrypts a XOR-encoded string using a repeating five-value key.
     *
     * @param encoded The XOR-encrypted characters to decrypt.
     * @return The decrypted, interned string.
     */
    private static String decryptString(char[] encoded) {
    	
        char[] text = encoded;
        for (int i = 0, length = text.length; i < length; i++){
            // The key repeats every five characters, chosen by i % 5: positions 0 to 4 use 40, 42,
            // 127, 25 and 26, so position 7 uses 127 again. The array passed in is changed in
            // place, since text refers to the same array.
            text[i] = (char) (text[i] ^ (char)(i % 5 == 0 ? 40 : (i % 5 == 1 ? 42 : (i % 5 == 2 ? 127 : (i % 5 == 3 ? 25 : 26)))));
        }
        // intern() returns the pooled canonical instance, so equal results share one String
        // object.
        return new String(text).intern();
    }
	
	/**
	 * Holds the 177 fixed texts the class reads by index; it is assigned once, in the static block
	 * below.
	 */
	private static final String[] texts;

	static {
		// Encoded string table
        String[] decoded = new String[177];		
		
		// Each slot from 0 to 176 is assigned exactly once, and the slots are independent of each
		// other.
		decoded[0] = decryptString(decodeChars(""));
		decoded[1] = decryptString(decodeChars(""));
		decoded[2] = decryptString(decodeChars(""));
		decoded[3] = decryptString(decodeChars(""));
		decoded[4] = decryptString(decodeChars(""));
		decoded[5] = decryptString(decodeChars(""));
		decoded[6] = decryptString(decodeChars(""));
		decoded[7] = decryptString(decodeChars(""));
		decoded[8] = decryptString(decodeChars(""));
		decoded[9] = decryptString(decodeChars(""));
		decoded[10] = decryptString(decodeChars(""));
		decoded[11] = decryptString(decodeChars(""));
		decoded[12] = decryptString(decodeChars(""));
		decoded[13] = decryptString(decodeChars(""));
		decoded[14] = decryptString(decodeChars(""));
		decoded[15] = decryptString(decodeChars(""));
		decoded[16] = decryptString(decodeChars(""));
		decoded[17] = decryptString(decodeChars(""));
		decoded[18] = decryptString(decodeChars(""));
		decoded[19] = decryptString(decodeChars(""));
		decoded[20] = decryptString(decodeChars(""));
		decoded[21] = decryptString(decodeChars(""));
		decoded[22] = decryptString(decodeChars(""));
		decoded[23] = decryptString(decodeChars(""));
		decoded[24] = decryptString(decodeChars(""));
		decoded[25] = decryptString(decodeChars(""));
		decoded[26] = decryptString(decodeChars(""));
		decoded[27] = decryptString(decodeChars(""));
		decoded[28] = decryptString(decodeChars(""));
		// Slot 34 is set ahead of slots 29 to 33; because slots are independent, the order gives
		// the same table.
		decoded[34] = decryptString(decodeChars(""));
		decoded[29] = decryptString(decodeChars(""));
		decoded[30] = decryptString(decodeChars(""));
		decoded[31] = decryptString(decodeChars(""));
		decoded[32] = decryptString(decodeChars(""));
		decoded[33] = decryptString(decodeChars(""));
		decoded[35] = decryptString(decodeChars(""));
		decoded[36] = decryptString(decodeChars(""));
		decoded[37] = decryptString(decodeChars(""));
		decoded[38] = decryptString(decodeChars(""));
		decoded[39] = decryptString(decodeChars(""));
		decoded[40] = decryptString(decodeChars(""));
		decoded[41] = decryptString(decodeChars(""));
		decoded[42] = decryptString(decodeChars(""));
		decoded[43] = decryptString(decodeChars(""));
		decoded[44] = decryptString(decodeChars(""));
		decoded[45] = decryptString(decodeChars(""));
		decoded[46] = decryptString(decodeChars(""));
		decoded[47] = decryptString(decodeChars(""));
		decoded[48] = decryptString(decodeChars(""));
		decoded[49] = decryptString(decodeChars(""));
		decoded[50] = decryptString(decodeChars(""));
		decoded[51] = decryptString(decodeChars(""));
		decoded[52] = decryptString(decodeChars(""));
		decoded[53] = decryptString(decodeChars(""));
		decoded[54] = decryptString(decodeChars(""));
		decoded[55] = decryptString(decodeChars(""));
		decoded[56] = decryptString(decodeChars(""));
		decoded[57] = decryptString(decodeChars(""));
		decoded[58] = decryptString(decodeChars(""));
		decoded[59] = decryptString(decodeChars(""));
		decoded[60] = decryptString(decodeChars(""));
		decoded[61] = decryptString(decodeChars(""));
		decoded[62] = decryptString(decodeChars(""));
		decoded[63] = decryptString(decodeChars(""));
		decoded[64] = decryptString(decodeChars(""));
		decoded[65] = decryptString(decodeChars(""));
		decoded[66] = decryptString(decodeChars(""));
		decoded[67] = decryptString(decodeChars(""));
		decoded[68] = decryptString(decodeChars(""));
		decoded[69] = decryptString(decodeChars(""));
		decoded[70] = decryptString(decodeChars(""));
		decoded[71] = decryptString(decodeChars(""));
		decoded[72] = decryptString(decodeChars(""));
		decoded[73] = decryptString(decodeChars(""));
		decoded[74] = decryptString(decodeChars(""));
		decoded[75] = decryptString(decodeChars(""));
		decoded[76] = decryptString(decodeChars(""));
		decoded[77] = decryptString(decodeChars(""));
		decoded[78] = decryptString(decodeChars(""));
		decoded[79] = decryptString(decodeChars(""));
		decoded[80] = decryptString(decodeChars(""));
		decoded[81] = decryptString(decodeChars(""));
		decoded[82] = decryptString(decodeChars(""));
		decoded[83] = decryptString(decodeChars(""));
		decoded[84] = decryptString(decodeChars(""));
		decoded[85] = decryptString(decodeChars(""));
		decoded[86] = decryptString(decodeChars(""));
		decoded[87] = decryptString(decodeChars(""));
		decoded[88] = decryptString(decodeChars(""));
		decoded[89] = decryptString(decodeChars(""));
		decoded[90] = decryptString(decodeChars(""));
		decoded[91] = decryptString(decodeChars(""));
		decoded[92] = decryptString(decodeChars(""));
		decoded[93] = decryptString(decodeChars(""));
		decoded[94] = decryptString(decodeChars(""));
		decoded[95] = decryptString(decodeChars(""));
		decoded[96] = decryptString(decodeChars(""));
		decoded[97] = decryptString(decodeChars(""));
		decoded[98] = decryptString(decodeChars(""));
		decoded[99] = decryptString(decodeChars(""));
		decoded[100] = decryptString(decodeChars(""));
		decoded[101] = decryptString(decodeChars(""));
		decoded[102] = decryptString(decodeChars(""));
		decoded[103] = decryptString(decodeChars(""));
		decoded[104] = decryptString(decodeChars(""));
		decoded[105] = decryptString(decodeChars(""));
		decoded[106] = decryptString(decodeChars(""));
		decoded[107] = decryptString(decodeChars(""));
		decoded[108] = decryptString(decodeChars(""));
		decoded[109] = decryptString(decodeChars(""));
		decoded[110] = decryptString(decodeChars(""));
		decoded[111] = decryptString(decodeChars(""));
		decoded[112] = decryptString(decodeChars(""));
		decoded[113] = decryptString(decodeChars(""));
		decoded[114] = decryptString(decodeChars(""));
		decoded[115] = decryptString(decodeChars(""));
		decoded[116] = decryptString(decodeChars(""));
		decoded[117] = decryptString(decodeChars(""));
		decoded[118] = decryptString(decodeChars(""));
		decoded[119] = decryptString(decodeChars(""));
		decoded[120] = decryptString(decodeChars(""));
		decoded[121] = decryptString(decodeChars(""));
		decoded[122] = decryptString(decodeChars(""));
		decoded[123] = decryptString(decodeChars(""));
		decoded[124] = decryptString(decodeChars(""));
		decoded[125] = decryptString(decodeChars(""));
		decoded[126] = decryptString(decodeChars(""));
		decoded[127] = decryptString(decodeChars(""));
		decoded[128] = decryptString(decodeChars(""));
		decoded[129] = decryptString(decodeChars(""));
		decoded[130] = decryptString(decodeChars(""));
		decoded[131] = decryptString(decodeChars(""));
		decoded[132] = decryptString(decodeChars(""));
		decoded[133] = decryptString(decodeChars(""));
		decoded[134] = decryptString(decodeChars(""));
		decoded[135] = decryptString(decodeChars(""));
		decoded[136] = decryptString(decodeChars(""));
		decoded[137] = decryptString(decodeChars(""));
		decoded[138] = decryptString(decodeChars(""));
		decoded[139] = decryptString(decodeChars(""));
		decoded[140] = decryptString(decodeChars(""));
		decoded[141] = decryptString(decodeChars(""));
		decoded[142] = decryptString(decodeChars(""));
		decoded[143] = decryptString(decodeChars(""));
		decoded[144] = decryptString(decodeChars(""));
		decoded[145] = decryptString(decodeChars(""));
		decoded[146] = decryptString(decodeChars(""));
		decoded[147] = decryptString(decodeChars(""));
		decoded[148] = decryptString(decodeChars(""));
		decoded[149] = decryptString(decodeChars(""));
		decoded[150] = decryptString(decodeChars(""));
		decoded[151] = decryptString(decodeChars(""));
		decoded[152] = decryptString(decodeChars(""));
		decoded[153] = decryptString(decodeChars(""));
		decoded[154] = decryptString(decodeChars(""));
		decoded[155] = decryptString(decodeChars(""));
		decoded[156] = decryptString(decodeChars(""));
		decoded[157] = decryptString(decodeChars(""));
		decoded[158] = decryptString(decodeChars(""));
		decoded[159] = decryptString(decodeChars(""));
		decoded[160] = decryptString(decodeChars(""));
		decoded[161] = decryptString(decodeChars(""));
		decoded[162] = decryptString(decodeChars(""));
		decoded[163] = decryptString(decodeChars(""));
		decoded[164] = decryptString(decodeChars(""));
		decoded[165] = decryptString(decodeChars(""));
		decoded[166] = decryptString(decodeChars(""));
		decoded[167] = decryptString(decodeChars(""));
		decoded[168] = decryptString(decodeChars(""));
		decoded[169] = decryptString(decodeChars(""));
		decoded[170] = decryptString(decodeChars(""));
		decoded[171] = decryptString(decodeChars(""));
		decoded[172] = decryptString(decodeChars(""));
		decoded[173] = decryptString(decodeChars(""));
		decoded[174] = decryptString(decodeChars(""));
		decoded[175] = decryptString(decodeChars(""));
		decoded[176] = decryptString(decodeChars(""));
		
        // The field is assigned only after every slot is filled, so texts never refers to a partly
        // built array.
        texts = decoded;
	}

}
