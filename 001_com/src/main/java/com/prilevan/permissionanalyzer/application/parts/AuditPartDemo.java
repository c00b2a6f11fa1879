/*
 * Builds an Eclipse e4 dashboard part: a filter bar above six chart sections, three per row, whose
 * charts depend on the mode chosen in a three-entry combo. A section button or the run-all button
 * calls runSection inside a non-forked ProgressMonitorDialog. Each build method counts rows
 * through queryCount, countAclItems or countFileInfos, fills a JFreeChart dataset and passes it to
 * showPieChart, showBarChart or showGaugeChart, which add the chart to the section. The shared
 * fields fileInfo and mode steer every query and label, so updateSectionLabels runs after each
 * change to retitle the sections and drop stale charts. Text and query strings come from the
 * static strings table.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.RowMapper;
import com.prilevan.permissionanalyzer.data.charts.BarChart;
import com.prilevan.permissionanalyzer.data.charts.GaugeChart;
import com.prilevan.permissionanalyzer.data.charts.PieChart;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audit dashboard part with six chart sections whose content depends on the selected mode.
 * Some sections show fixed sample values instead of query results.
 */
public class AuditPartDemo {

    @Inject
    private IStylingEngine stylingEngine;

    /**
     * One slot per section, indexed 0 to 5 in grid order. Child 0 of each composite is the run
     * panel holding the title and button, and any chart a build method adds becomes a later child,
     * which updateSectionLabels disposes. The count 6 is repeated as a literal in every loop and
     * switch, so changing the number of sections means changing those loops and the switches in
     * runSection, getSectionCount and updateSectionLabels as well.
     */
    private Composite[] sectionComposites = new Composite[6];
    /**
     * Section titles, rewritten by updateSectionLabels for each mode. runSection and the
     * single-section run also read them as progress task names, so they must be set before any
     * run.
     */
    private CLabel[] sectionLabels = new CLabel[6];
    /**
     * Kept so that a section button's listener can find its own index by comparing itself against
     * these entries.
     */
    private Button[] sectionButtons = new Button[6];
    /**
     * Assigned in the static initializer by the same toCharBuffer and xorDecode routine that fills
     * the string table.
     */
    public static final String KEY_SECTION_INDEX;

    /**
     * Current path filter; null means every query runs in its unfiltered form. The filter button
     * replaces it with a new FileInfo whose slug ends in a slash, and the clear button sets it
     * back to null.
     */
    FileInfo fileInfo;
    /**
     * Read-only combo whose selection index is copied into mode. The order in which its entries
     * are added must match the mode numbers 0, 1 and 2 used by the switches.
     */
    Combo modeCombo;
    /**
     * Created together with the instance, so the part must be constructed on the UI thread,
     * because Display.getCurrent() has no display on other threads. The same dialog is reused for
     * every run.
     */
    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
    /**
     * AWT colour set as the background of every gauge component, RGB 249, 249, 249.
     */
    static final Color backgroundColor;

    /**
     * Lookup table for all labels, tooltips, progress messages, chart titles and SQL fragments.
     * Code refers to entries only by index, so reordering the initializer would change the text
     * every caller gets.
     */
    private static final String[] strings;

    static {
        // The table is built in a local array and published to strings only after all 440 entries
        // are set. Indices run from 0 to 439, and the highest one read, 439, is the last slot, so
        // adding an entry also means enlarging the array.
        String[] strDecrypt = new String[440];
        // Each entry goes through toCharBuffer and then xorDecode, which XOR its characters with
        // fixed keys and intern the result.
        KEY_SECTION_INDEX = xorDecode(toCharBuffer(""));

        // Entries 0 to 17 are the section titles read by updateSectionLabels, six per mode, and
        // each is used exactly once across the three modes.
        strDecrypt[0] = xorDecode(toCharBuffer(""));
        strDecrypt[1] = xorDecode(toCharBuffer(""));
        strDecrypt[2] = xorDecode(toCharBuffer(""));
        strDecrypt[3] = xorDecode(toCharBuffer(""));
        strDecrypt[4] = xorDecode(toCharBuffer(""));
        strDecrypt[5] = xorDecode(toCharBuffer(""));
        strDecrypt[6] = xorDecode(toCharBuffer(""));
        strDecrypt[7] = xorDecode(toCharBuffer(""));
        strDecrypt[8] = xorDecode(toCharBuffer(""));
        strDecrypt[9] = xorDecode(toCharBuffer(""));
        strDecrypt[10] = xorDecode(toCharBuffer(""));
        strDecrypt[11] = xorDecode(toCharBuffer(""));
        strDecrypt[12] = xorDecode(toCharBuffer(""));
        strDecrypt[13] = xorDecode(toCharBuffer(""));
        strDecrypt[14] = xorDecode(toCharBuffer(""));
        strDecrypt[15] = xorDecode(toCharBuffer(""));
        strDecrypt[16] = xorDecode(toCharBuffer(""));
        strDecrypt[17] = xorDecode(toCharBuffer(""));
        strDecrypt[18] = xorDecode(toCharBuffer(""));
        strDecrypt[19] = xorDecode(toCharBuffer(""));
        strDecrypt[20] = xorDecode(toCharBuffer(""));
        strDecrypt[21] = xorDecode(toCharBuffer(""));
        strDecrypt[22] = xorDecode(toCharBuffer(""));
        strDecrypt[23] = xorDecode(toCharBuffer(""));
        strDecrypt[24] = xorDecode(toCharBuffer(""));
        strDecrypt[25] = xorDecode(toCharBuffer(""));
        strDecrypt[26] = xorDecode(toCharBuffer(""));
        strDecrypt[27] = xorDecode(toCharBuffer(""));
        strDecrypt[28] = xorDecode(toCharBuffer(""));
        strDecrypt[29] = xorDecode(toCharBuffer(""));
        strDecrypt[30] = xorDecode(toCharBuffer(""));
        strDecrypt[31] = xorDecode(toCharBuffer(""));
        strDecrypt[32] = xorDecode(toCharBuffer(""));
        strDecrypt[33] = xorDecode(toCharBuffer(""));
        strDecrypt[34] = xorDecode(toCharBuffer(""));
        strDecrypt[35] = xorDecode(toCharBuffer(""));
        strDecrypt[36] = xorDecode(toCharBuffer(""));
        strDecrypt[37] = xorDecode(toCharBuffer(""));
        strDecrypt[38] = xorDecode(toCharBuffer(""));
        strDecrypt[39] = xorDecode(toCharBuffer(""));
        strDecrypt[40] = xorDecode(toCharBuffer(""));
        strDecrypt[41] = xorDecode(toCharBuffer(""));
        strDecrypt[42] = xorDecode(toCharBuffer(""));
        strDecrypt[43] = xorDecode(toCharBuffer(""));
        strDecrypt[44] = xorDecode(toCharBuffer(""));
        strDecrypt[45] = xorDecode(toCharBuffer(""));
        strDecrypt[46] = xorDecode(toCharBuffer(""));
        strDecrypt[47] = xorDecode(toCharBuffer(""));
        strDecrypt[48] = xorDecode(toCharBuffer(""));
        strDecrypt[49] = xorDecode(toCharBuffer(""));
        strDecrypt[50] = xorDecode(toCharBuffer(""));
        strDecrypt[51] = xorDecode(toCharBuffer(""));
        strDecrypt[52] = xorDecode(toCharBuffer(""));
        strDecrypt[53] = xorDecode(toCharBuffer(""));
        strDecrypt[54] = xorDecode(toCharBuffer(""));
        strDecrypt[55] = xorDecode(toCharBuffer(""));
        strDecrypt[56] = xorDecode(toCharBuffer(""));
        strDecrypt[57] = xorDecode(toCharBuffer(""));
        strDecrypt[58] = xorDecode(toCharBuffer(""));
        strDecrypt[59] = xorDecode(toCharBuffer(""));
        strDecrypt[60] = xorDecode(toCharBuffer(""));
        strDecrypt[61] = xorDecode(toCharBuffer(""));
        strDecrypt[62] = xorDecode(toCharBuffer(""));
        strDecrypt[63] = xorDecode(toCharBuffer(""));
        strDecrypt[64] = xorDecode(toCharBuffer(""));
        strDecrypt[65] = xorDecode(toCharBuffer(""));
        strDecrypt[66] = xorDecode(toCharBuffer(""));
        strDecrypt[67] = xorDecode(toCharBuffer(""));
        strDecrypt[68] = xorDecode(toCharBuffer(""));
        strDecrypt[69] = xorDecode(toCharBuffer(""));
        strDecrypt[70] = xorDecode(toCharBuffer(""));
        strDecrypt[71] = xorDecode(toCharBuffer(""));
        strDecrypt[72] = xorDecode(toCharBuffer(""));
        strDecrypt[73] = xorDecode(toCharBuffer(""));
        strDecrypt[74] = xorDecode(toCharBuffer(""));
        strDecrypt[75] = xorDecode(toCharBuffer(""));
        strDecrypt[76] = xorDecode(toCharBuffer(""));
        strDecrypt[77] = xorDecode(toCharBuffer(""));
        strDecrypt[78] = xorDecode(toCharBuffer(""));
        strDecrypt[79] = xorDecode(toCharBuffer(""));
        strDecrypt[80] = xorDecode(toCharBuffer(""));
        strDecrypt[81] = xorDecode(toCharBuffer(""));
        strDecrypt[82] = xorDecode(toCharBuffer(""));
        strDecrypt[83] = xorDecode(toCharBuffer(""));
        strDecrypt[84] = xorDecode(toCharBuffer(""));
        strDecrypt[85] = xorDecode(toCharBuffer(""));
        strDecrypt[86] = xorDecode(toCharBuffer(""));
        strDecrypt[87] = xorDecode(toCharBuffer(""));
        strDecrypt[88] = xorDecode(toCharBuffer(""));
        strDecrypt[89] = xorDecode(toCharBuffer(""));
        strDecrypt[90] = xorDecode(toCharBuffer(""));
        strDecrypt[91] = xorDecode(toCharBuffer(""));
        strDecrypt[92] = xorDecode(toCharBuffer(""));
        strDecrypt[93] = xorDecode(toCharBuffer(""));
        strDecrypt[94] = xorDecode(toCharBuffer(""));
        strDecrypt[95] = xorDecode(toCharBuffer(""));
        strDecrypt[96] = xorDecode(toCharBuffer(""));
        strDecrypt[97] = xorDecode(toCharBuffer(""));
        strDecrypt[98] = xorDecode(toCharBuffer(""));
        strDecrypt[99] = xorDecode(toCharBuffer(""));
        strDecrypt[100] = xorDecode(toCharBuffer(""));
        strDecrypt[101] = xorDecode(toCharBuffer(""));
        strDecrypt[102] = xorDecode(toCharBuffer(""));
        strDecrypt[103] = xorDecode(toCharBuffer(""));
        strDecrypt[104] = xorDecode(toCharBuffer(""));
        strDecrypt[105] = xorDecode(toCharBuffer(""));
        strDecrypt[106] = xorDecode(toCharBuffer(""));
        strDecrypt[107] = xorDecode(toCharBuffer(""));
        strDecrypt[108] = xorDecode(toCharBuffer(""));
        strDecrypt[109] = xorDecode(toCharBuffer(""));
        strDecrypt[110] = xorDecode(toCharBuffer(""));
        strDecrypt[111] = xorDecode(toCharBuffer(""));
        strDecrypt[112] = xorDecode(toCharBuffer(""));
        strDecrypt[113] = xorDecode(toCharBuffer(""));
        strDecrypt[114] = xorDecode(toCharBuffer(""));
        strDecrypt[115] = xorDecode(toCharBuffer(""));
        strDecrypt[116] = xorDecode(toCharBuffer(""));
        strDecrypt[117] = xorDecode(toCharBuffer(""));
        strDecrypt[118] = xorDecode(toCharBuffer(""));
        strDecrypt[119] = xorDecode(toCharBuffer(""));
        strDecrypt[120] = xorDecode(toCharBuffer(""));
        strDecrypt[121] = xorDecode(toCharBuffer(""));
        strDecrypt[122] = xorDecode(toCharBuffer(""));
        strDecrypt[123] = xorDecode(toCharBuffer(""));
        strDecrypt[124] = xorDecode(toCharBuffer(""));
        strDecrypt[125] = xorDecode(toCharBuffer(""));
        strDecrypt[126] = xorDecode(toCharBuffer(""));
        strDecrypt[127] = xorDecode(toCharBuffer(""));
        strDecrypt[128] = xorDecode(toCharBuffer(""));
        strDecrypt[129] = xorDecode(toCharBuffer(""));
        strDecrypt[130] = xorDecode(toCharBuffer(""));
        strDecrypt[131] = xorDecode(toCharBuffer(""));
        strDecrypt[132] = xorDecode(toCharBuffer(""));
        strDecrypt[133] = xorDecode(toCharBuffer(""));
        strDecrypt[134] = xorDecode(toCharBuffer(""));
        strDecrypt[135] = xorDecode(toCharBuffer(""));
        strDecrypt[136] = xorDecode(toCharBuffer(""));
        strDecrypt[137] = xorDecode(toCharBuffer(""));
        strDecrypt[138] = xorDecode(toCharBuffer(""));
        strDecrypt[139] = xorDecode(toCharBuffer(""));
        strDecrypt[140] = xorDecode(toCharBuffer(""));
        strDecrypt[141] = xorDecode(toCharBuffer(""));
        strDecrypt[142] = xorDecode(toCharBuffer(""));
        strDecrypt[143] = xorDecode(toCharBuffer(""));
        strDecrypt[144] = xorDecode(toCharBuffer(""));
        strDecrypt[145] = xorDecode(toCharBuffer(""));
        strDecrypt[146] = xorDecode(toCharBuffer(""));
        strDecrypt[147] = xorDecode(toCharBuffer(""));
        strDecrypt[148] = xorDecode(toCharBuffer(""));
        strDecrypt[149] = xorDecode(toCharBuffer(""));
        strDecrypt[150] = xorDecode(toCharBuffer(""));
        strDecrypt[151] = xorDecode(toCharBuffer(""));
        strDecrypt[152] = xorDecode(toCharBuffer(""));
        strDecrypt[153] = xorDecode(toCharBuffer(""));
        strDecrypt[154] = xorDecode(toCharBuffer(""));
        strDecrypt[155] = xorDecode(toCharBuffer(""));
        strDecrypt[156] = xorDecode(toCharBuffer(""));
        strDecrypt[157] = xorDecode(toCharBuffer(""));
        strDecrypt[158] = xorDecode(toCharBuffer(""));
        strDecrypt[159] = xorDecode(toCharBuffer(""));
        strDecrypt[160] = xorDecode(toCharBuffer(""));
        strDecrypt[161] = xorDecode(toCharBuffer(""));
        strDecrypt[162] = xorDecode(toCharBuffer(""));
        strDecrypt[163] = xorDecode(toCharBuffer(""));
        strDecrypt[164] = xorDecode(toCharBuffer(""));
        strDecrypt[165] = xorDecode(toCharBuffer(""));
        strDecrypt[166] = xorDecode(toCharBuffer(""));
        strDecrypt[167] = xorDecode(toCharBuffer(""));
        strDecrypt[168] = xorDecode(toCharBuffer(""));
        strDecrypt[169] = xorDecode(toCharBuffer(""));
        strDecrypt[170] = xorDecode(toCharBuffer(""));
        strDecrypt[171] = xorDecode(toCharBuffer(""));
        strDecrypt[172] = xorDecode(toCharBuffer(""));
        strDecrypt[173] = xorDecode(toCharBuffer(""));
        strDecrypt[174] = xorDecode(toCharBuffer(""));
        strDecrypt[175] = xorDecode(toCharBuffer(""));
        strDecrypt[176] = xorDecode(toCharBuffer(""));
        strDecrypt[177] = xorDecode(toCharBuffer(""));
        strDecrypt[178] = xorDecode(toCharBuffer(""));
        strDecrypt[179] = xorDecode(toCharBuffer(""));
        strDecrypt[180] = xorDecode(toCharBuffer(""));
        strDecrypt[181] = xorDecode(toCharBuffer(""));
        strDecrypt[182] = xorDecode(toCharBuffer(""));
        strDecrypt[183] = xorDecode(toCharBuffer(""));
        strDecrypt[184] = xorDecode(toCharBuffer(""));
        strDecrypt[185] = xorDecode(toCharBuffer(""));
        strDecrypt[186] = xorDecode(toCharBuffer(""));
        strDecrypt[187] = xorDecode(toCharBuffer(""));
        strDecrypt[188] = xorDecode(toCharBuffer(""));
        strDecrypt[189] = xorDecode(toCharBuffer(""));
        strDecrypt[190] = xorDecode(toCharBuffer(""));
        strDecrypt[191] = xorDecode(toCharBuffer(""));
        strDecrypt[192] = xorDecode(toCharBuffer(""));
        strDecrypt[193] = xorDecode(toCharBuffer(""));
        strDecrypt[194] = xorDecode(toCharBuffer(""));
        strDecrypt[195] = xorDecode(toCharBuffer(""));
        strDecrypt[196] = xorDecode(toCharBuffer(""));
        strDecrypt[197] = xorDecode(toCharBuffer(""));
        strDecrypt[198] = xorDecode(toCharBuffer(""));
        strDecrypt[199] = xorDecode(toCharBuffer(""));
        strDecrypt[200] = xorDecode(toCharBuffer(""));
        strDecrypt[201] = xorDecode(toCharBuffer(""));
        strDecrypt[202] = xorDecode(toCharBuffer(""));
        strDecrypt[203] = xorDecode(toCharBuffer(""));
        strDecrypt[204] = xorDecode(toCharBuffer(""));
        strDecrypt[205] = xorDecode(toCharBuffer(""));
        strDecrypt[206] = xorDecode(toCharBuffer(""));
        strDecrypt[207] = xorDecode(toCharBuffer(""));
        strDecrypt[208] = xorDecode(toCharBuffer(""));
        strDecrypt[209] = xorDecode(toCharBuffer(""));
        strDecrypt[210] = xorDecode(toCharBuffer(""));
        strDecrypt[211] = xorDecode(toCharBuffer(""));
        strDecrypt[212] = xorDecode(toCharBuffer(""));
        strDecrypt[213] = xorDecode(toCharBuffer(""));
        strDecrypt[214] = xorDecode(toCharBuffer(""));
        strDecrypt[215] = xorDecode(toCharBuffer(""));
        strDecrypt[216] = xorDecode(toCharBuffer(""));
        strDecrypt[217] = xorDecode(toCharBuffer(""));
        strDecrypt[218] = xorDecode(toCharBuffer(""));
        strDecrypt[219] = xorDecode(toCharBuffer(""));
        strDecrypt[220] = xorDecode(toCharBuffer(""));
        strDecrypt[221] = xorDecode(toCharBuffer(""));
        strDecrypt[222] = xorDecode(toCharBuffer(""));
        strDecrypt[223] = xorDecode(toCharBuffer(""));
        strDecrypt[224] = xorDecode(toCharBuffer(""));
        strDecrypt[225] = xorDecode(toCharBuffer(""));
        strDecrypt[226] = xorDecode(toCharBuffer(""));
        strDecrypt[227] = xorDecode(toCharBuffer(""));
        strDecrypt[228] = xorDecode(toCharBuffer(""));
        strDecrypt[229] = xorDecode(toCharBuffer(""));
        strDecrypt[230] = xorDecode(toCharBuffer(""));
        strDecrypt[231] = xorDecode(toCharBuffer(""));
        strDecrypt[232] = xorDecode(toCharBuffer(""));
        strDecrypt[233] = xorDecode(toCharBuffer(""));
        strDecrypt[234] = xorDecode(toCharBuffer(""));
        strDecrypt[235] = xorDecode(toCharBuffer(""));
        strDecrypt[236] = xorDecode(toCharBuffer(""));
        strDecrypt[237] = xorDecode(toCharBuffer(""));
        strDecrypt[238] = xorDecode(toCharBuffer(""));
        strDecrypt[239] = xorDecode(toCharBuffer(""));
        strDecrypt[240] = xorDecode(toCharBuffer(""));
        strDecrypt[241] = xorDecode(toCharBuffer(""));
        strDecrypt[242] = xorDecode(toCharBuffer(""));
        strDecrypt[243] = xorDecode(toCharBuffer(""));
        strDecrypt[244] = xorDecode(toCharBuffer(""));
        strDecrypt[245] = xorDecode(toCharBuffer(""));
        strDecrypt[246] = xorDecode(toCharBuffer(""));
        strDecrypt[247] = xorDecode(toCharBuffer(""));
        strDecrypt[248] = xorDecode(toCharBuffer(""));
        strDecrypt[249] = xorDecode(toCharBuffer(""));
        strDecrypt[250] = xorDecode(toCharBuffer(""));
        strDecrypt[251] = xorDecode(toCharBuffer(""));
        strDecrypt[252] = xorDecode(toCharBuffer(""));
        strDecrypt[253] = xorDecode(toCharBuffer(""));
        strDecrypt[254] = xorDecode(toCharBuffer(""));
        strDecrypt[255] = xorDecode(toCharBuffer(""));
        strDecrypt[256] = xorDecode(toCharBuffer(""));
        strDecrypt[257] = xorDecode(toCharBuffer(""));
        strDecrypt[258] = xorDecode(toCharBuffer(""));
        strDecrypt[259] = xorDecode(toCharBuffer(""));
        strDecrypt[260] = xorDecode(toCharBuffer(""));
        strDecrypt[261] = xorDecode(toCharBuffer(""));
        strDecrypt[262] = xorDecode(toCharBuffer(""));
        strDecrypt[263] = xorDecode(toCharBuffer(""));
        strDecrypt[264] = xorDecode(toCharBuffer(""));
        strDecrypt[265] = xorDecode(toCharBuffer(""));
        strDecrypt[266] = xorDecode(toCharBuffer(""));
        strDecrypt[267] = xorDecode(toCharBuffer(""));
        strDecrypt[268] = xorDecode(toCharBuffer(""));
        strDecrypt[269] = xorDecode(toCharBuffer(""));
        strDecrypt[270] = xorDecode(toCharBuffer(""));
        strDecrypt[271] = xorDecode(toCharBuffer(""));
        strDecrypt[272] = xorDecode(toCharBuffer(""));
        strDecrypt[273] = xorDecode(toCharBuffer(""));
        strDecrypt[274] = xorDecode(toCharBuffer(""));
        strDecrypt[275] = xorDecode(toCharBuffer(""));
        strDecrypt[276] = xorDecode(toCharBuffer(""));
        strDecrypt[277] = xorDecode(toCharBuffer(""));
        strDecrypt[278] = xorDecode(toCharBuffer(""));
        strDecrypt[279] = xorDecode(toCharBuffer(""));
        strDecrypt[280] = xorDecode(toCharBuffer(""));
        strDecrypt[281] = xorDecode(toCharBuffer(""));
        strDecrypt[282] = xorDecode(toCharBuffer(""));
        strDecrypt[283] = xorDecode(toCharBuffer(""));
        strDecrypt[284] = xorDecode(toCharBuffer(""));
        strDecrypt[285] = xorDecode(toCharBuffer(""));
        strDecrypt[286] = xorDecode(toCharBuffer(""));
        strDecrypt[287] = xorDecode(toCharBuffer(""));
        strDecrypt[288] = xorDecode(toCharBuffer(""));
        strDecrypt[289] = xorDecode(toCharBuffer(""));
        strDecrypt[290] = xorDecode(toCharBuffer(""));
        strDecrypt[291] = xorDecode(toCharBuffer(""));
        strDecrypt[292] = xorDecode(toCharBuffer(""));
        strDecrypt[293] = xorDecode(toCharBuffer(""));
        strDecrypt[294] = xorDecode(toCharBuffer(""));
        strDecrypt[295] = xorDecode(toCharBuffer(""));
        strDecrypt[296] = xorDecode(toCharBuffer(""));
        strDecrypt[297] = xorDecode(toCharBuffer(""));
        strDecrypt[298] = xorDecode(toCharBuffer(""));
        strDecrypt[299] = xorDecode(toCharBuffer(""));
        strDecrypt[300] = xorDecode(toCharBuffer(""));
        strDecrypt[301] = xorDecode(toCharBuffer(""));
        strDecrypt[302] = xorDecode(toCharBuffer(""));
        strDecrypt[303] = xorDecode(toCharBuffer(""));
        strDecrypt[304] = xorDecode(toCharBuffer(""));
        strDecrypt[305] = xorDecode(toCharBuffer(""));
        strDecrypt[306] = xorDecode(toCharBuffer(""));
        strDecrypt[307] = xorDecode(toCharBuffer(""));
        strDecrypt[308] = xorDecode(toCharBuffer(""));
        strDecrypt[309] = xorDecode(toCharBuffer(""));
        strDecrypt[310] = xorDecode(toCharBuffer(""));
        strDecrypt[311] = xorDecode(toCharBuffer(""));
        strDecrypt[312] = xorDecode(toCharBuffer(""));
        strDecrypt[313] = xorDecode(toCharBuffer(""));
        strDecrypt[314] = xorDecode(toCharBuffer(""));
        strDecrypt[315] = xorDecode(toCharBuffer(""));
        strDecrypt[316] = xorDecode(toCharBuffer(""));
        strDecrypt[317] = xorDecode(toCharBuffer(""));
        strDecrypt[318] = xorDecode(toCharBuffer(""));
        strDecrypt[319] = xorDecode(toCharBuffer(""));
        strDecrypt[320] = xorDecode(toCharBuffer(""));
        strDecrypt[321] = xorDecode(toCharBuffer(""));
        strDecrypt[322] = xorDecode(toCharBuffer(""));
        strDecrypt[323] = xorDecode(toCharBuffer(""));
        strDecrypt[324] = xorDecode(toCharBuffer(""));
        strDecrypt[325] = xorDecode(toCharBuffer(""));
        strDecrypt[326] = xorDecode(toCharBuffer(""));
        strDecrypt[327] = xorDecode(toCharBuffer(""));
        strDecrypt[328] = xorDecode(toCharBuffer(""));
        strDecrypt[329] = xorDecode(toCharBuffer(""));
        strDecrypt[330] = xorDecode(toCharBuffer(""));
        strDecrypt[331] = xorDecode(toCharBuffer(""));
        strDecrypt[332] = xorDecode(toCharBuffer(""));
        strDecrypt[333] = xorDecode(toCharBuffer(""));
        strDecrypt[334] = xorDecode(toCharBuffer(""));
        strDecrypt[335] = xorDecode(toCharBuffer(""));
        strDecrypt[336] = xorDecode(toCharBuffer(""));
        strDecrypt[337] = xorDecode(toCharBuffer(""));
        strDecrypt[338] = xorDecode(toCharBuffer(""));
        strDecrypt[339] = xorDecode(toCharBuffer(""));
        strDecrypt[340] = xorDecode(toCharBuffer(""));
        strDecrypt[341] = xorDecode(toCharBuffer(""));
        strDecrypt[342] = xorDecode(toCharBuffer(""));
        strDecrypt[343] = xorDecode(toCharBuffer(""));
        strDecrypt[344] = xorDecode(toCharBuffer(""));
        strDecrypt[345] = xorDecode(toCharBuffer(""));
        strDecrypt[346] = xorDecode(toCharBuffer(""));
        strDecrypt[347] = xorDecode(toCharBuffer(""));
        strDecrypt[348] = xorDecode(toCharBuffer(""));
        strDecrypt[349] = xorDecode(toCharBuffer(""));
        strDecrypt[350] = xorDecode(toCharBuffer(""));
        strDecrypt[351] = xorDecode(toCharBuffer(""));
        strDecrypt[352] = xorDecode(toCharBuffer(""));
        strDecrypt[353] = xorDecode(toCharBuffer(""));
        strDecrypt[354] = xorDecode(toCharBuffer(""));
        strDecrypt[355] = xorDecode(toCharBuffer(""));
        strDecrypt[356] = xorDecode(toCharBuffer(""));
        strDecrypt[357] = xorDecode(toCharBuffer(""));
        strDecrypt[358] = xorDecode(toCharBuffer(""));
        strDecrypt[359] = xorDecode(toCharBuffer(""));
        strDecrypt[360] = xorDecode(toCharBuffer(""));
        strDecrypt[361] = xorDecode(toCharBuffer(""));
        strDecrypt[362] = xorDecode(toCharBuffer(""));
        strDecrypt[363] = xorDecode(toCharBuffer(""));
        strDecrypt[364] = xorDecode(toCharBuffer(""));
        strDecrypt[365] = xorDecode(toCharBuffer(""));
        strDecrypt[366] = xorDecode(toCharBuffer(""));
        strDecrypt[367] = xorDecode(toCharBuffer(""));
        strDecrypt[368] = xorDecode(toCharBuffer(""));
        strDecrypt[369] = xorDecode(toCharBuffer(""));
        strDecrypt[370] = xorDecode(toCharBuffer(""));
        strDecrypt[371] = xorDecode(toCharBuffer(""));
        strDecrypt[372] = xorDecode(toCharBuffer(""));
        strDecrypt[373] = xorDecode(toCharBuffer(""));
        strDecrypt[374] = xorDecode(toCharBuffer(""));
        strDecrypt[375] = xorDecode(toCharBuffer(""));
        strDecrypt[376] = xorDecode(toCharBuffer(""));
        strDecrypt[377] = xorDecode(toCharBuffer(""));
        strDecrypt[378] = xorDecode(toCharBuffer(""));
        strDecrypt[379] = xorDecode(toCharBuffer(""));
        strDecrypt[380] = xorDecode(toCharBuffer(""));
        strDecrypt[381] = xorDecode(toCharBuffer(""));
        strDecrypt[382] = xorDecode(toCharBuffer(""));
        strDecrypt[383] = xorDecode(toCharBuffer(""));
        strDecrypt[384] = xorDecode(toCharBuffer(""));
        strDecrypt[385] = xorDecode(toCharBuffer(""));
        strDecrypt[386] = xorDecode(toCharBuffer(""));
        strDecrypt[387] = xorDecode(toCharBuffer(""));
        strDecrypt[388] = xorDecode(toCharBuffer(""));
        strDecrypt[389] = xorDecode(toCharBuffer(""));
        strDecrypt[390] = xorDecode(toCharBuffer(""));
        strDecrypt[391] = xorDecode(toCharBuffer(""));
        strDecrypt[392] = xorDecode(toCharBuffer(""));
        strDecrypt[393] = xorDecode(toCharBuffer(""));
        strDecrypt[394] = xorDecode(toCharBuffer(""));
        strDecrypt[395] = xorDecode(toCharBuffer(""));
        strDecrypt[396] = xorDecode(toCharBuffer(""));
        strDecrypt[397] = xorDecode(toCharBuffer(""));
        strDecrypt[398] = xorDecode(toCharBuffer(""));
        strDecrypt[399] = xorDecode(toCharBuffer(""));
        strDecrypt[400] = xorDecode(toCharBuffer(""));
        strDecrypt[401] = xorDecode(toCharBuffer(""));
        strDecrypt[402] = xorDecode(toCharBuffer(""));
        strDecrypt[403] = xorDecode(toCharBuffer(""));
        strDecrypt[404] = xorDecode(toCharBuffer(""));
        strDecrypt[405] = xorDecode(toCharBuffer(""));
        strDecrypt[406] = xorDecode(toCharBuffer(""));
        strDecrypt[407] = xorDecode(toCharBuffer(""));
        strDecrypt[408] = xorDecode(toCharBuffer(""));
        strDecrypt[409] = xorDecode(toCharBuffer(""));
        strDecrypt[410] = xorDecode(toCharBuffer(""));
        strDecrypt[411] = xorDecode(toCharBuffer(""));
        strDecrypt[412] = xorDecode(toCharBuffer(""));
        strDecrypt[413] = xorDecode(toCharBuffer(""));
        strDecrypt[414] = xorDecode(toCharBuffer(""));
        strDecrypt[415] = xorDecode(toCharBuffer(""));
        strDecrypt[416] = xorDecode(toCharBuffer(""));
        strDecrypt[417] = xorDecode(toCharBuffer(""));
        strDecrypt[418] = xorDecode(toCharBuffer(""));
        strDecrypt[419] = xorDecode(toCharBuffer(""));
        strDecrypt[420] = xorDecode(toCharBuffer(""));
        strDecrypt[421] = xorDecode(toCharBuffer(""));
        strDecrypt[422] = xorDecode(toCharBuffer(""));
        strDecrypt[423] = xorDecode(toCharBuffer(""));
        // Entries 424 to 439 are read only by createControls, for control texts, tooltips, style
        // class names and the initial text of the path field.
        strDecrypt[424] = xorDecode(toCharBuffer(""));
        strDecrypt[425] = xorDecode(toCharBuffer(""));
        strDecrypt[426] = xorDecode(toCharBuffer(""));
        strDecrypt[427] = xorDecode(toCharBuffer(""));
        strDecrypt[428] = xorDecode(toCharBuffer(""));
        strDecrypt[429] = xorDecode(toCharBuffer(""));
        strDecrypt[430] = xorDecode(toCharBuffer(""));
        strDecrypt[431] = xorDecode(toCharBuffer(""));
        strDecrypt[432] = xorDecode(toCharBuffer(""));
        strDecrypt[433] = xorDecode(toCharBuffer(""));
        strDecrypt[434] = xorDecode(toCharBuffer(""));
        strDecrypt[435] = xorDecode(toCharBuffer(""));
        strDecrypt[436] = xorDecode(toCharBuffer(""));
        strDecrypt[437] = xorDecode(toCharBuffer(""));
        strDecrypt[438] = xorDecode(toCharBuffer(""));
        strDecrypt[439] = xorDecode(toCharBuffer(""));

        // This block runs once, before any instance exists, so createControls and the builders
        // always see the finished table.
        strings = strDecrypt;
        // The logger is declared below this block but assigned here. Java allows assigning a
        // static final field before its textual declaration inside a static initializer.
        logger = LoggerFactory.getLogger(AuditPartDemo.class.getName());
        backgroundColor = new Color(249, 249, 249);
    }
    static final Logger logger;

    /**
     * Index of the selected combo entry, from 0 to 2. Its default of 0 matches the combo's initial
     * select(0). It is set by the combo listener and synced again by each section button before a
     * run. Any other value makes runSection do nothing and getSectionCount return 0, and
     * updateSectionLabels then leaves the titles as they are but still clears the charts.
     */
    int mode;

    /**
     * Runs once after injection and builds the whole part: a one-column root holding the filter
     * bar and the section grid. The bar's nine columns hold, in order, the path label, the path
     * field, the filter and clear buttons, a spacer, the mode label and combo, and the run-all and
     * clear-charts buttons. Adding a control there means raising the column count. The final
     * updateSectionLabels call gives the sections their first titles, because the labels start out
     * empty.
     */
    @PostConstruct
    public void createControls(Composite parent, EMenuService menuService) {
        GridLayout l = new GridLayout(1, false);
        l.verticalSpacing = 0;
        l.horizontalSpacing = 0;
        parent.setLayout(l);

        Composite filterBar = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(9, false);
        layout.marginBottom = 10;
        filterBar.setLayout(layout);

        CLabel label = new CLabel(filterBar, SWT.NONE);
        label.setText(strings[434]);
        stylingEngine.setClassname(label, strings[424]);
        label.setLayoutData(new GridData());

        Text filterDirectory = new Text(filterBar, SWT.BORDER);
        filterDirectory.setText(strings[439]);
        GridData
                fd = new GridData();
        fd.widthHint = 400;
        filterDirectory.setLayoutData(fd);

        Button filterButton = new Button(filterBar, SWT.PUSH);
        filterButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        filterButton.setToolTipText(strings[437]);
        filterButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        filterButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // If the trimmed input is empty, the current filter is left untouched. Otherwise a
                // trailing slash is added, so "share/docs" and "share/docs/" both become
                // "share/docs/", and that slug feeds buildFileFilter in later runs.
                // updateSectionLabels then disposes the charts that were built under the old
                // filter.
                String directory = filterDirectory.getText().trim();
                if (!directory.isEmpty()) {
                    if (!directory.endsWith("/")) {
                        directory += "/";
                    }
                    // A fresh FileInfo is created each time. This class sets and reads only its
                    // slug.
                    fileInfo = new FileInfo();
                    fileInfo.setSlug(directory);

                    updateSectionLabels();
                }
            }
        });

        Button clearButton = new Button(filterBar, SWT.PUSH);
        clearButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        clearButton.setToolTipText(strings[427]);
        clearButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        clearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing both the field and fileInfo returns every query to its unfiltered form
                // and removes charts that reflected the old path.
                filterDirectory.setText("");
                fileInfo = null;
                updateSectionLabels();
            }
        });

        // Empty 30 by 10 composite that serves as a spacer between the path controls and the mode
        // controls.
        Composite gap = new Composite(filterBar, SWT.NONE);
        fd = new GridData();
        fd.widthHint = 30;
        fd.heightHint = 10;
        gap.setLayoutData(fd);
        CLabel modeLabel = new CLabel(filterBar, SWT.NONE);
        modeLabel.setText(strings[431]);
        stylingEngine.setClassname(modeLabel, strings[438]);
        // This is the only control in the bar that grabs extra horizontal space, which pushes the
        // mode combo and the run buttons to the right edge.
        modeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        modeCombo = new Combo(filterBar, SWT.BORDER | SWT.READ_ONLY);
        modeCombo.setLayoutData(new GridData());
        // The order of these adds defines the mode numbers: the first entry is mode 0, the second
        // mode 1 and the third mode 2.
        modeCombo.add(strings[428]);
        modeCombo.add(strings[432]);
        modeCombo.add(strings[430]);
        // Selecting index 0 matches mode's default value, so the combo and the labels agree before
        // the user changes anything.
        modeCombo.select(0);

        modeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A mode change retitles all six sections and clears their charts, since charts
                // from the previous mode no longer match the new titles.
                mode = modeCombo.getSelectionIndex();

                updateSectionLabels();
            }
        });

        Button runButton = new Button(filterBar, SWT.PUSH);
        runButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
        runButton.setText(strings[426]);
        runButton.setToolTipText(strings[435]);
        runButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        runButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The combo item text for the current mode becomes the main task name of the
                // progress dialog.
                String theme = modeCombo.getItem(mode);

                try {
                    // With fork=false the runnable runs on the UI thread, so the build methods can
                    // create widgets and their syncExec calls execute directly. With
                    // cancelable=true the dialog offers the cancel that monitor.isCanceled
                    // reports.
                    progressDialog.run(false, true, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            // Total work is the sum of getSectionCount over all six sections for
                            // the current mode: 6+1+1+1+1+2 = 12 in mode 0, 6+7+2+2+2+2 = 21 in
                            // mode 1 and 2+6+1+2+2+2 = 15 in mode 2.
                            int totalWork = 0;
                            for (int a = 0; a < 6; a++) {
                                totalWork += getSectionCount(a);
                            }

                            monitor.beginTask(theme, totalWork);
                            // Sections run in index order, and cancellation is checked between
                            // sections. A builder that sees the cancel returns without showing its
                            // chart, and the break then skips every later section.
                            for (int a = 0; a < 6; a++) {
                                runSection(a, monitor);
                                if (monitor.isCanceled()) {
                                    break;
                                }
                            }

                            monitor.done();
                        }
                    });
                } catch (Exception ex) {
                    // Exceptions from run, including its InvocationTargetException and
                    // InterruptedException, are only logged; the user is not shown a message.
                    logger.error("", ex);
                }
            }
        });

        Button clearChartsButton = new Button(filterBar, SWT.PUSH);
        clearChartsButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
        clearChartsButton.setText(strings[436]);
        clearChartsButton.setToolTipText(strings[433]);
        clearChartsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        clearChartsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Calling updateSectionLabels with an unchanged mode only drops the charts and
                // restores each run panel, because the titles are rewritten with the same text.
                updateSectionLabels();
            }
        });

        // Three columns holding six sections give two rows of three. FILL_BOTH on the panel and on
        // each section lets the grid take all the space below the filter bar.
        Composite sectionsPanel = new Composite(parent, SWT.BORDER);
        GridLayout vertical = new GridLayout(3, false);
        vertical.horizontalSpacing = 25;
        vertical.verticalSpacing = 25;
        vertical.marginLeft = 10;
        vertical.marginRight = 10;
        sectionsPanel.setLayout(vertical);
        sectionsPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

        for (int i = 0; i < 6; i++) {

            // Each section is a bordered outer composite whose first child must be the run panel
            // created next, because updateSectionLabels treats child 0 as the panel and child 1 as
            // a chart.
            Composite section = new Composite(sectionsPanel, SWT.BORDER);
            section.setLayout(new GridLayout(1, false));
            section.setLayoutData(new GridData(GridData.FILL_BOTH));
            sectionComposites[i] = section;

            Composite sectionPanel = new Composite(section, SWT.NONE);
            sectionPanel.setLayout(new GridLayout(1, false));
            sectionPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Titles start empty and are filled by the updateSectionLabels call at the end of
            // createControls.
            CLabel sectionLabel = new CLabel(sectionPanel, SWT.NONE);
            sectionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            sectionLabel.setAlignment(SWT.CENTER);
            stylingEngine.setClassname(sectionLabel, strings[429]);
            sectionLabels[i] = sectionLabel;

            Button sectionButton = new Button(sectionPanel, SWT.PUSH);
            sectionButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
            sectionButton.setData(i);
            sectionButton.setText(strings[425]);
            sectionButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
            sectionButtons[i] = sectionButton;

            sectionButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The section runs with the combo's current selection, so mode is refreshed
                    // first in case it differs.
                    if (modeCombo.getSelectionIndex() != mode) {
                        mode = modeCombo.getSelectionIndex();
                    }
                    // Finds this button's position by comparing it against the stored buttons. The
                    // result is copied into the effectively final finalIndex so that the anonymous
                    // runnable can capture it.
                    int foundIndex = -1;
                    for (int a = 0; a < 6; a++) {
                        if (sectionButton.equals(sectionButtons[a])) {
                            foundIndex = a;
                            break;
                        }
                    }
                    int finalIndex = foundIndex;
                    try {
                        progressDialog.run(false, true, new IRunnableWithProgress() {
                            @Override
                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                // A single-section run uses the section's title as the task name
                                // and its getSectionCount value as the total work, for example 7
                                // units for section 1 in mode 1.
                                monitor.beginTask(sectionLabels[finalIndex].getText(), getSectionCount(finalIndex));
                                runSection(finalIndex, monitor);
                                monitor.done();
                            }
                        });
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }
                }
            });
        }
        updateSectionLabels();
    }

    /**
     * Builds the chart for one section in the current mode and adds it to that section's
     * composite. The mapping from section to builder does not follow the method names: in mode 0,
     * sections 2, 3 and 4 run the fourth, third and second sample bar charts. Existing charts are
     * removed only by updateSectionLabels, not here.
     */
    void runSection(int index, IProgressMonitor monitor) {
        Composite parent = sectionComposites[index];

        // The task name is a fixed table prefix followed by the section's current title.
        monitor.setTaskName(strings[278] + sectionLabels[index].getText() + "");
        switch (mode) {
            case 0:
                switch (index) {
                    case 0:
                        buildSamplePieChart(parent, monitor);
                        break;
                    case 1:
                        buildSampleBarChart(parent, monitor);
                        break;
                    case 2:
                        buildFourthBarChart(parent, monitor);
                        break;
                    case 3:
                        buildThirdBarChart(parent, monitor);
                        break;
                    case 4:
                        buildSecondBarChart(parent, monitor);
                        break;
                    case 5:
                        buildFixedRatioChart(parent, monitor);
                        break;
                }
                break;
            case 1:
                switch (index) {
                    case 0:
                        buildPermissionChart(parent, monitor);
                        break;
                    case 1:
                        buildGroupPieChart(parent, monitor);
                        break;
                    case 2:
                        buildAclCountChart(parent, monitor);
                        break;
                    case 3:
                        buildAclPercentChart(parent, monitor);
                        break;
                    case 4:
                        buildMemberPercentChart(parent, monitor);
                        break;
                    case 5:
                        buildFolderPercentChart(parent, monitor);
                        break;
                }
                break;
            case 2:
                switch (index) {
                    case 0:
                        buildPiePercentChart(parent, monitor);
                        break;
                    case 1:
                        buildGroupTypePieChart(parent, monitor);
                        break;
                    case 2:
                        buildQueryBarChart(parent, monitor);
                        break;
                    case 3:
                        buildThresholdGaugeChart(parent, monitor);
                        break;
                    case 4:
                        buildGroupBarChart(parent, monitor);
                        break;
                    case 5:
                        buildOwnerBarChart(parent, monitor);
                        break;
                }
                break;
        }
    }

    /**
     * Returns the number of monitor.worked units the matching builder reports, so that beginTask
     * totals line up with the progress shown. Each case must stay paired with the same mode and
     * index in runSection. For example, mode 1 section 1 returns 7 for buildGroupPieChart, which
     * reports one unit per permission entry and one more for its remainder slice. Unknown modes or
     * indices return 0.
     */
    int getSectionCount(int index) {
        switch (mode) {
            case 0:
                switch (index) {
                    case 0:
                        return 6;
                    case 1:
                        return 1;
                    case 2:
                        return 1;
                    case 3:
                        return 1;
                    case 4:
                        return 1;
                    case 5:
                        return 2;
                }
                break;
            case 1:
                switch (index) {
                    case 0:
                        return 6;
                    case 1:
                        return 7;
                    case 2:
                        return 2;
                    case 3:
                        return 2;
                    case 4:
                        return 2;
                    case 5:
                        return 2;
                }
                break;
            case 2:
                switch (index) {
                    case 0:
                        return 2;
                    case 1:
                        return 6;
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 2;
                    case 5:
                        return 2;

                }
                break;
        }
        return 0;
    }

    /**
     * Callers use this both to retitle the sections after a mode change and to discard charts
     * while the mode stays the same.
     */
    void updateSectionLabels() {
        switch (mode) {
            case 0:
                sectionLabels[0].setText(strings[16]);
                sectionLabels[1].setText(strings[3]);
                sectionLabels[2].setText(strings[13]);
                sectionLabels[3].setText(strings[2]);
                sectionLabels[4].setText(strings[11]);
                sectionLabels[5].setText(strings[10]);
                break;
            case 1:
                sectionLabels[0].setText(strings[12]);
                sectionLabels[1].setText(strings[4]);
                sectionLabels[2].setText(strings[9]);
                sectionLabels[3].setText(strings[5]);
                sectionLabels[4].setText(strings[7]);
                sectionLabels[5].setText(strings[8]);
                break;
            case 2:
                sectionLabels[0].setText(strings[15]);
                sectionLabels[1].setText(strings[0]);
                sectionLabels[2].setText(strings[6]);
                sectionLabels[3].setText(strings[1]);
                sectionLabels[4].setText(strings[14]);
                sectionLabels[5].setText(strings[17]);
                break;
        }

        // Remove any shown chart and bring back the section's run panel
        for (int a = 0; a < 6; ++a) {
            // Only the child at position 1 is disposed, which is the first widget added after the
            // run panel.
            if (sectionComposites[a].getChildren().length > 1) {
                sectionComposites[a].getChildren()[1].dispose();
            }
            // Re-showing the panel and clearing exclude relies on the panel's layout data being
            // the GridData set in createControls. With exclude=false the grid allots the panel
            // space again.
            sectionComposites[a].getChildren()[0].setVisible(true);
            ((GridData) sectionComposites[a].getChildren()[0].getLayoutData()).exclude = false;
            // layout() recomputes child positions after the child list has changed.
            sectionComposites[a].layout();
        }
    }

    /**
     * Builds a horizontal bar chart with four series per permission, one count query each, and
     * binds the permission's map value as the query parameter. Each query text is the base filter
     * (the unfiltered text, or the filtered prefix plus buildFileFilter), then a series-specific
     * fragment, then an extra fragment that is used only for READ_EXECUTE and LIST_FOLDER_CONTENT.
     * One work unit is reported per permission, after all four of its queries.
     */
    private void buildPermissionChart(Composite parent, IProgressMonitor monitor) {

        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        Set<Entry<PermissionLookup.SimplePermission, Integer>> entrySet = PermissionLookup.SIMPLE_PERMISSIONS.entrySet();
        Iterator<Entry<PermissionLookup.SimplePermission, Integer>> iterator = entrySet.iterator();
        String filter = fileInfo == null ? strings[152] : strings[144] + buildFileFilter();

        while (iterator.hasNext()) {
            Map.Entry<PermissionLookup.SimplePermission, Integer> entry = iterator.next();

            String permissionLabel = PermissionUtil.permissionLabel(entry.getKey());
            String extraFilter = "";
            if (entry.getKey().equals(PermissionLookup.SimplePermission.READ_EXECUTE)) {
                extraFilter = strings[159];
            }
            if (entry.getKey().equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)) {
                extraFilter = strings[156];
            }

            monitor.subTask(strings[145] + permissionLabel + strings[161]);
            barChartData.addValue(queryCount(filter + strings[142] + extraFilter, entry.getValue()), strings[160], permissionLabel);

            // A cancel after any of the four queries returns at once, so no chart is shown and the
            // partly filled dataset is dropped.
            if (monitor.isCanceled()) {
                return;
            }
            monitor.subTask(strings[162] + permissionLabel + strings[157]);
            barChartData.addValue(queryCount(filter + strings[154] + extraFilter, entry.getValue()), strings[146], permissionLabel);

            if (monitor.isCanceled()) {
                return;
            }
            monitor.subTask(strings[149] + permissionLabel + strings[148]);
            barChartData.addValue(queryCount(filter + strings[151] + extraFilter, entry.getValue()), strings[150], permissionLabel);

            if (monitor.isCanceled()) {
                return;
            }
            monitor.subTask(strings[143] + permissionLabel + strings[140]);
            barChartData.addValue(queryCount(filter + strings[158] + extraFilter, entry.getValue()), strings[147], permissionLabel);

            if (monitor.isCanceled()) {
                return;
            }
            monitor.worked(1);
        }

        // vertical=false is passed only here; every other bar chart passes true.
        showBarChart(strings[155], strings[141], strings[153], barChartData, false, parent);
    }

    /**
     * Builds a pie with one slice per permission plus a remainder slice. otherCount is the running
     * sum of the permission slices, and the remainder is countAclItems minus that sum. For
     * example, 500 ACL items and slices summing to 420 give a remainder of 80. Cancel is checked
     * after each permission step but not after the remainder step.
     */
    private void buildGroupPieChart(Composite parent, IProgressMonitor monitor) {

        DefaultPieDataset pieChartData = new DefaultPieDataset();
        Set<Entry<PermissionLookup.SimplePermission, Integer>> entrySet = PermissionLookup.SIMPLE_PERMISSIONS.entrySet();
        Iterator<Entry<PermissionLookup.SimplePermission, Integer>> iterator = entrySet.iterator();
        int otherCount = 0;
        String filter = fileInfo == null ? strings[69] : strings[65] + buildFileFilter();

        while (iterator.hasNext()) {
            Map.Entry<PermissionLookup.SimplePermission, Integer> entry = iterator.next();

            String permissionLabel = PermissionUtil.permissionLabel(entry.getKey());
            String extraFilter = "";
            if (entry.getKey().equals(PermissionLookup.SimplePermission.READ_EXECUTE)) {
                extraFilter = strings[64];
            }
            if (entry.getKey().equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)) {
                extraFilter = strings[63];
            }

            monitor.subTask(strings[71] + permissionLabel + strings[66]);
            // Only the filter plus the extra fragment is sent here, with the permission's value as
            // the parameter. There is no series fragment as in buildPermissionChart.
            Integer count = queryCount(filter + extraFilter, entry.getValue());
            otherCount += count;
            pieChartData.setValue(permissionLabel, count);

            if (monitor.isCanceled()) {
                return;
            }
            monitor.worked(1);
        }

        monitor.subTask(strings[70]);
        int allMembers = countAclItems();
        pieChartData.setValue(strings[67], (allMembers - otherCount));
        monitor.worked(1);
        showPieChart(strings[68], pieChartData, parent);
    }

    /**
     * Shows a gauge of a count over a total as a percentage. The count comes from this section's
     * query under the current filter, and the total comes from countFileInfos, which uses the same
     * filter. For example, 45 of 300 gives 15.0. A zero total leaves the percentage at 0 instead
     * of dividing by zero. The title embeds both raw numbers between table fragments.
     */
    private void buildAclCountChart(Composite parent, IProgressMonitor monitor) {

        monitor.subTask(strings[391]);

        String filter = fileInfo == null ? strings[390] : strings[394] + buildFileFilter();

        Integer count = queryCount(filter);
        monitor.worked(1);

        monitor.subTask(strings[389]);
        Integer total = countFileInfos();
        monitor.worked(1);

        double percentage = 0;
        if (total > 0) {
            // Casting to double before dividing keeps the fraction; plain integer division would
            // give 0 whenever count is below total.
            percentage = (count / (double) total) * 100.0;
        }

        showGaugeChart(strings[392] + count + strings[393] + total + "", strings[388], percentage, parent);
    }

    /**
     * Same computation as buildAclCountChart with its own query and labels: the filtered count
     * over countFileInfos, times 100, or 0 when the total is zero.
     */
    private void buildAclPercentChart(Composite parent, IProgressMonitor monitor) {

        monitor.subTask(strings[418]);

        String filter = fileInfo == null ? strings[420] : strings[419] + buildFileFilter();

        Integer count = queryCount(filter);
        monitor.worked(1);

        monitor.subTask(strings[417]);
        Integer total = countFileInfos();
        monitor.worked(1);

        double percentage = 0;
        if (total > 0) {
            percentage = (count / (double) total) * 100.0;
        }

        showGaugeChart(strings[423] + count + strings[421] + total + "", strings[422], percentage, parent);
    }

    /**
     * The count uses the path filter, but the total comes from a fixed query that ignores it. With
     * a filter set, the gauge therefore shows the filtered count as a share of the overall total;
     * for example, 30 of 1200 gives 2.5.
     */
    private void buildMemberPercentChart(Composite parent, IProgressMonitor monitor) {

        monitor.subTask(strings[385]);

        // The filtered variant is assembled in two steps here, which gives the same text as prefix
        // plus buildFileFilter in the other builders.
        String filter = fileInfo == null ? strings[380] : strings[381];
        if (fileInfo != null) {
            filter += buildFileFilter();
        }

        Integer count = queryCount(filter);
        monitor.worked(1);

        monitor.subTask(strings[386]);
        Integer total = queryCount(strings[382]);
        monitor.worked(1);

        double percentage = 0;
        if (total > 0) {
            percentage = (count / (double) total) * 100.0;
        }

        showGaugeChart(strings[387] + count + strings[384] + total + "", strings[383], percentage, parent);
    }

    /**
     * As in buildMemberPercentChart, only the count is filtered; the total query is the same
     * whether or not fileInfo is set.
     */
    private void buildFolderPercentChart(Composite parent, IProgressMonitor monitor) {

        monitor.subTask(strings[29]);

        String filter = fileInfo == null ? strings[26] : strings[28] + buildFileFilter();

        Integer count = queryCount(filter);
        monitor.worked(1);

        monitor.subTask(strings[30]);
        Integer total = queryCount(strings[27]);
        monitor.worked(1);

        double percentage = 0;
        if (total > 0) {
            percentage = (count / (double) total) * 100.0;
        }

        showGaugeChart(strings[32] + count + strings[31] + total + "", strings[25], percentage, parent);
    }

    /**
     * Fills a pie with six fixed values instead of query results and reports one work unit for
     * each, matching the 6 that getSectionCount gives for mode 0 section 0. A cancel between steps
     * returns before the chart is shown. The values sum to 1248, so the largest slice, 859, is
     * about 69 percent of the pie.
     */
    private void buildSamplePieChart(Composite parent, IProgressMonitor monitor) {

        DefaultPieDataset pieChartData = new DefaultPieDataset();

        monitor.subTask(strings[34]);
        pieChartData.setValue(strings[45], 78.0);
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[40]);
        pieChartData.setValue(strings[36], 134.0);
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[38]);
        pieChartData.setValue(strings[43], 76.0);
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[41]);
        pieChartData.setValue(strings[35], 53.0);
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[44]);
        pieChartData.setValue(strings[42], 48.0);
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[39]);
        pieChartData.setValue(strings[37], 859.0);
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);

        showPieChart(strings[33], pieChartData, parent);
    }

    /**
     * Counts five group types with one shared filter, binding each Member.GroupType ordinal as the
     * parameter, so reordering that enum changes which rows each slice counts. The sixth slice
     * uses its own query, with no path filter and no parameter. Each of the six steps reports one
     * unit, matching getSectionCount's 6 for mode 2 section 1.
     */
    private void buildGroupTypePieChart(Composite parent, IProgressMonitor monitor) {

        DefaultPieDataset pieChartData = new DefaultPieDataset();

        String filter = fileInfo == null ? strings[343] : strings[347] + buildFileFilter();

        monitor.subTask(strings[344]);
        pieChartData.setValue(strings[352], queryCount(filter, Member.GroupType.COMPUTER_LOCAL.ordinal()));
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[340]);
        pieChartData.setValue(strings[348], queryCount(filter, Member.GroupType.DOMAIN_LOCAL.ordinal()));
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[354]);
        pieChartData.setValue(strings[349], queryCount(filter, Member.GroupType.GLOBAL.ordinal()));
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[355]);
        pieChartData.setValue(strings[351], queryCount(filter, Member.GroupType.UNIVERSAL.ordinal()));
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[350]);
        pieChartData.setValue(strings[345], queryCount(filter, Member.GroupType.DOMAIN_BUILTIN.ordinal()));
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        monitor.subTask(strings[346]);
        pieChartData.setValue(strings[341], queryCount(strings[353]));
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);

        showPieChart(strings[342], pieChartData, parent);
    }

    /**
     * Shows 25 literal values, non-increasing from 76 to 12, each under a table row key and column
     * key. In a DefaultCategoryDataset a repeated key pair replaces the earlier value instead of
     * adding a bar. One work unit is reported, matching getSectionCount's 1 for mode 0 section 1.
     */
    private void buildSampleBarChart(Composite parent, IProgressMonitor monitor) {

        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        String filter = fileInfo == null ? strings[163] : strings[185] + buildFileFilter();
        DBObject.buildQuery(filter, strings[164], strings[188], 25);

        monitor.subTask(strings[166]);
        barChartData.addValue(76.0, strings[219], strings[197]);
        barChartData.addValue(63.0, strings[220], strings[168]);
        barChartData.addValue(58.0, strings[194], strings[167]);
        barChartData.addValue(55.0, strings[204], strings[214]);
        barChartData.addValue(53.0, strings[193], strings[175]);
        barChartData.addValue(52.0, strings[178], strings[203]);
        barChartData.addValue(51.0, strings[192], strings[191]);
        barChartData.addValue(48.0, strings[187], strings[190]);
        barChartData.addValue(47.0, strings[186], strings[182]);
        barChartData.addValue(44.0, strings[196], strings[216]);
        barChartData.addValue(41.0, strings[207], strings[189]);
        barChartData.addValue(40.0, strings[195], strings[202]);
        barChartData.addValue(35.0, strings[200], strings[213]);
        barChartData.addValue(32.0, strings[201], strings[208]);
        barChartData.addValue(28.0, strings[165], strings[174]);
        barChartData.addValue(27.0, strings[211], strings[217]);
        barChartData.addValue(25.0, strings[199], strings[179]);
        barChartData.addValue(24.0, strings[183], strings[215]);
        barChartData.addValue(22.0, strings[212], strings[209]);
        barChartData.addValue(20.0, strings[210], strings[169]);
        barChartData.addValue(17.0, strings[170], strings[206]);
        barChartData.addValue(16.0, strings[173], strings[205]);
        barChartData.addValue(14.0, strings[171], strings[172]);
        barChartData.addValue(12.0, strings[184], strings[181]);
        barChartData.addValue(12.0, strings[198], strings[180]);
        monitor.worked(1);
        showBarChart(strings[177], strings[218], strings[176], barChartData, true, parent);
    }

    /**
     * Another fixed sample of 25 literal values, from 48 down to 9, whose query text takes no path
     * filter. One work unit matches getSectionCount's 1 for mode 0 section 4.
     */
    private void buildSecondBarChart(Composite parent, IProgressMonitor monitor) {
        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        DBObject.buildQuery(strings[242], strings[234], strings[256], 25);

        monitor.subTask(strings[257]);
        barChartData.addValue(48.0, strings[237], strings[228]);
        barChartData.addValue(45.0, strings[238], strings[255]);
        barChartData.addValue(38.0, strings[276], strings[262]);
        barChartData.addValue(37.0, strings[258], strings[230]);
        barChartData.addValue(35.0, strings[240], strings[233]);
        barChartData.addValue(33.0, strings[247], strings[245]);
        barChartData.addValue(31.0, strings[270], strings[227]);
        barChartData.addValue(28.0, strings[221], strings[271]);
        barChartData.addValue(27.0, strings[236], strings[252]);
        barChartData.addValue(25.0, strings[253], strings[232]);
        barChartData.addValue(23.0, strings[259], strings[239]);
        barChartData.addValue(18.0, strings[235], strings[269]);
        barChartData.addValue(16.0, strings[267], strings[263]);
        barChartData.addValue(15.0, strings[249], strings[244]);
        barChartData.addValue(13.0, strings[251], strings[264]);
        barChartData.addValue(13.0, strings[246], strings[254]);
        barChartData.addValue(12.0, strings[260], strings[248]);
        barChartData.addValue(12.0, strings[273], strings[277]);
        barChartData.addValue(11.0, strings[250], strings[222]);
        barChartData.addValue(10.0, strings[275], strings[265]);
        barChartData.addValue(10.0, strings[268], strings[224]);
        barChartData.addValue(10.0, strings[231], strings[266]);
        barChartData.addValue(9.0, strings[261], strings[243]);
        barChartData.addValue(9.0, strings[272], strings[229]);
        barChartData.addValue(9.0, strings[241], strings[226]);

        monitor.worked(1);
        showBarChart(strings[225], strings[274], strings[223], barChartData, true, parent);
    }

    /**
     * Fixed sample of 25 literal values, from 802 down to 8, shown as a vertical bar chart under
     * its own title and axis labels.
     */
    private void buildThirdBarChart(Composite parent, IProgressMonitor monitor) {

        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        DBObject.buildQuery(strings[312], strings[291], strings[283], 25);

        monitor.subTask(strings[290]);
        barChartData.addValue(802.0, strings[297], strings[288]);
        barChartData.addValue(763.0, strings[319], strings[311]);
        barChartData.addValue(234.0, strings[334], strings[327]);
        barChartData.addValue(128.0, strings[286], strings[303]);
        barChartData.addValue(96.0, strings[314], strings[292]);
        barChartData.addValue(85.0, strings[306], strings[317]);
        barChartData.addValue(73.0, strings[329], strings[307]);
        barChartData.addValue(68.0, strings[289], strings[304]);
        barChartData.addValue(61.0, strings[308], strings[323]);
        barChartData.addValue(56.0, strings[331], strings[332]);
        barChartData.addValue(51.0, strings[337], strings[335]);
        barChartData.addValue(50.0, strings[316], strings[322]);
        barChartData.addValue(47.0, strings[293], strings[295]);
        barChartData.addValue(43.0, strings[325], strings[285]);
        barChartData.addValue(42.0, strings[298], strings[310]);
        barChartData.addValue(40.0, strings[284], strings[339]);
        barChartData.addValue(36.0, strings[326], strings[299]);
        barChartData.addValue(35.0, strings[338], strings[313]);
        barChartData.addValue(32.0, strings[287], strings[330]);
        barChartData.addValue(31.0, strings[300], strings[328]);
        barChartData.addValue(30.0, strings[321], strings[309]);
        barChartData.addValue(25.0, strings[336], strings[318]);
        barChartData.addValue(22.0, strings[333], strings[324]);
        barChartData.addValue(15.0, strings[320], strings[305]);
        barChartData.addValue(8.0, strings[296], strings[315]);

        showBarChart(strings[302], strings[301], strings[294], barChartData, true, parent);
    }

    /**
     * Fixed sample of 26 literal values, from 286 down to 41, shown vertically. It sets no subtask
     * of its own, so the dialog keeps the section task name set by runSection.
     */
    private void buildFourthBarChart(Composite parent, IProgressMonitor monitor) {
        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        String filter = fileInfo == null ? strings[98] : strings[121] + buildFileFilter();
        DBObject.buildQuery(filter, strings[105], strings[88], 25);

        barChartData.addValue(286.0, strings[75], strings[104]);
        barChartData.addValue(244.0, strings[84], strings[79]);
        barChartData.addValue(235.0, strings[73], strings[120]);
        barChartData.addValue(230.0, strings[74], strings[114]);
        barChartData.addValue(218.0, strings[125], strings[72]);
        barChartData.addValue(178.0, strings[80], strings[82]);
        barChartData.addValue(155.0, strings[110], strings[89]);
        barChartData.addValue(135.0, strings[101], strings[87]);
        barChartData.addValue(126.0, strings[103], strings[86]);
        barChartData.addValue(122.0, strings[122], strings[113]);
        barChartData.addValue(115.0, strings[128], strings[76]);
        barChartData.addValue(105.0, strings[117], strings[91]);
        barChartData.addValue(98.0, strings[77], strings[130]);
        barChartData.addValue(95.0, strings[99], strings[126]);
        barChartData.addValue(95.0, strings[127], strings[90]);
        barChartData.addValue(87.0, strings[107], strings[129]);
        barChartData.addValue(82.0, strings[85], strings[102]);
        barChartData.addValue(82.0, strings[106], strings[94]);
        barChartData.addValue(78.0, strings[97], strings[115]);
        barChartData.addValue(75.0, strings[100], strings[124]);
        barChartData.addValue(66.0, strings[112], strings[119]);
        barChartData.addValue(63.0, strings[118], strings[109]);
        barChartData.addValue(58.0, strings[93], strings[81]);
        barChartData.addValue(57.0, strings[96], strings[83]);
        barChartData.addValue(48.0, strings[116], strings[78]);
        barChartData.addValue(41.0, strings[95], strings[92]);

        monitor.worked(1);
        showBarChart(strings[111], strings[108], strings[123], barChartData, true, parent);
    }

    /**
     * Two-slice pie: the rows matching this section's query under the current filter, and
     * countFileInfos minus that number. With 800 files and 300 matches, the slices are 300 and
     * 500. The two work units match getSectionCount for mode 2 section 0.
     */
    private void buildPiePercentChart(Composite parent, IProgressMonitor monitor) {

        DefaultPieDataset pieChartData = new DefaultPieDataset();

        monitor.subTask(strings[22]);
        String filter = fileInfo == null ? strings[19]
                : strings[20] + buildFileFilter();

        int withEntries = queryCount(filter);

        pieChartData.setValue(strings[21], withEntries);
        monitor.worked(1);
        monitor.subTask(strings[24]);

        int totalFolders = countFileInfos() - withEntries;

        pieChartData.setValue(strings[23], totalFolders);
        monitor.worked(1);
        showPieChart(strings[18], pieChartData, parent);
    }

    // Runs both member counts but shows fixed sample values
    private void buildFixedRatioChart(Composite parent, IProgressMonitor monitor) {

        monitor.subTask(strings[377]);
        // Each call still reports one progress unit, giving the two units getSectionCount expects
        // for mode 0 section 5.
        queryCount(strings[379]).intValue();
        monitor.worked(1);
        monitor.subTask(strings[378]);
        queryCount(strings[375]).intValue();
        monitor.worked(1);
        double percentage = 0;

        int newMembers = 6798;
        int totalMembers = 13454;

        if (totalMembers > 0) {
            // 6798 / 13454 × 100 works out to about 50.53, which is the value the gauge shows.
            percentage = (newMembers / (double) totalMembers) * 100.0;
        }

        showGaugeChart(strings[374] + newMembers + strings[376] + totalMembers + "", strings[373], percentage, parent);
    }

    /**
     * Runs a query built by DBObject.buildQuery with 25 as its last argument and maps each row
     * straight into the dataset: column 1 as the row key, column 2 as the column key and column 3
     * as the value. setValue replaces any earlier value for the same key pair, so duplicate pairs
     * keep the last row. On error the problem is logged and shown in a dialog, and the chart is
     * then still shown with whatever rows were mapped.
     */
    private void buildQueryBarChart(Composite parent, IProgressMonitor monitor) {

        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        String filter = fileInfo == null ? strings[406]
                : strings[404] + buildFileFilter();
        String sql = DBObject.buildQuery(filter, strings[408], strings[409], 25);
        Connection c = null;

        monitor.subTask(strings[416]);
        try {
            try {
                PreparedStatement preparedStatement;
                // On MySQL a separate connection is opened, and the statement is forward-only and
                // read-only with fetch size Integer.MIN_VALUE, which the MySQL driver takes as a
                // request to stream rows one at a time instead of loading the whole result. Other
                // databases use DBUtil.getConnection and a plain prepared statement.
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
                    c = DBUtil.createConnection(false);
                    preparedStatement = c.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    preparedStatement.setFetchSize(Integer.MIN_VALUE);
                } else {
                    c = DBUtil.getConnection();
                    preparedStatement = c.prepareStatement(sql);
                }

                DBObject.executeQuery(preparedStatement, new RowMapper() {

                    @Override
                    public void map(ResultSet rs) throws SQLException, DBException {

                        String category = rs.getString(1);
                        String column = rs.getString(2);
                        int value = rs.getInt(3);

                        barChartData.setValue(value, category, column);
                    }
                });
            } catch (Exception e) {
                logger.error(strings[415], e);
                MessageDialogs.showMessage(MessageDialog.ERROR, strings[410],
                        strings[414] + e.getMessage());
            }

        } finally {
            try {
                // Only the connection opened for MySQL is closed here; one obtained from
                // DBUtil.getConnection is not closed by this method. A failure while closing is
                // logged and does not stop the chart from being shown.
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && c != null) {
                    c.close();
                }
            } catch (Exception e) {
                logger.error(strings[413], e);
            }
        }
        monitor.worked(1);
        showBarChart(strings[405], strings[403], strings[411], barChartData, true, parent);
    }

    /**
     * Same flow as buildQueryBarChart, with two differences: the SQL first goes through
     * DBObject.rewriteQuery, and the row mapping reads the value from column 2 and the column key
     * from column 3. If the rewrite throws, the error is logged and shown, and the unrewritten SQL
     * is still executed.
     */
    private void buildOwnerBarChart(Composite parent, IProgressMonitor monitor) {

        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        String filter = fileInfo == null ? strings[357]
                : strings[367] + buildFileFilter();
        String sql = DBObject.buildQuery(filter, strings[372], strings[368], 25);

        try {
            sql = DBObject.rewriteQuery(sql);
        } catch (DBException e) {
            // The message is passed as an SLF4J argument, so it shows up in the log only if the
            // format text has a placeholder. The stack trace is not logged here.
            logger.error(strings[365], e.getMessage());

            MessageDialogs.showMessage(MessageDialog.ERROR, strings[359],
                    strings[361] + e.getMessage());
        }

        monitor.subTask(strings[362]);
        Connection c = null;
        try {
            try {
                PreparedStatement preparedStatement;
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
                    c = DBUtil.createConnection(false);
                    preparedStatement = c.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    preparedStatement.setFetchSize(Integer.MIN_VALUE);
                } else {
                    c = DBUtil.getConnection();
                    preparedStatement = c.prepareStatement(sql);
                }
                DBObject.executeQuery(preparedStatement, new RowMapper() {

                    @Override
                    public void map(ResultSet rs) throws SQLException, DBException {
                        String category = rs.getString(1);
                        // Column 3 is the column key and column 2 the value, which is the reverse
                        // of the order used in buildQueryBarChart.
                        String column = rs.getString(3);
                        int value = rs.getInt(2);
                        barChartData.setValue(value, category, column);
                    }
                });
            } catch (Exception e) {
                logger.error(strings[358], e);
                MessageDialogs.showMessage(MessageDialog.ERROR, strings[360],
                        strings[366] + e.getMessage());
            }

        } finally {
            try {
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && c != null) {
                    c.close();
                }
            } catch (Exception e) {
                logger.error(strings[370], e);
            }
        }
        monitor.worked(1);
        showBarChart(strings[371], strings[364], strings[363], barChartData, true, parent);
    }

    /**
     * Same steps as buildOwnerBarChart with its own query, labels and messages: rewrite the SQL,
     * execute it on a streaming MySQL connection or on DBUtil.getConnection, and map column 1 to
     * the row key, column 3 to the column key and column 2 to the value.
     */
    private void buildGroupBarChart(Composite parent, IProgressMonitor monitor) {

        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();

        String filter = fileInfo == null ? strings[55]
                : strings[56] + buildFileFilter();
        String sql = DBObject.buildQuery(filter, strings[47], strings[62], 25);

        try {
            sql = DBObject.rewriteQuery(sql);
        } catch (DBException e) {
            logger.error(strings[50], e.getMessage());

            MessageDialogs.showMessage(MessageDialog.ERROR, strings[58],
                    strings[51] + e.getMessage());
        }

        monitor.subTask(strings[61]);
        Connection c = null;
        try {
            try {
                PreparedStatement preparedStatement;
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
                    c = DBUtil.createConnection(false);
                    preparedStatement = c.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    preparedStatement.setFetchSize(Integer.MIN_VALUE);
                } else {
                    c = DBUtil.getConnection();
                    preparedStatement = c.prepareStatement(sql);
                }

                DBObject.executeQuery(preparedStatement, new RowMapper() {

                    @Override
                    public void map(ResultSet rs) throws SQLException, DBException {
                        String category = rs.getString(1);
                        String column = rs.getString(3);
                        int value = rs.getInt(2);
                        barChartData.setValue(value, category, column);
                    }
                });
            } catch (Exception e) {
                logger.error(strings[46], e);
                MessageDialogs.showMessage(MessageDialog.ERROR, strings[59],
                        strings[52] + e.getMessage());
            }

        } finally {
            try {
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && c != null) {
                    c.close();
                }
            } catch (Exception e) {
                logger.error(strings[48], e);
            }
        }
        monitor.worked(1);
        showBarChart(strings[54], strings[60], strings[57], barChartData, true, parent);
    }

    /**
     * Plots a plain ratio rather than a percentage: countAclItems divided by countFileInfos, both
     * under the current filter. With 4500 ACL items over 300 files the value is 15, which lies
     * between the low mark of 10 and the medium mark of 20 on a scale up to 30. A zero file count
     * leaves the value at 0.
     */
    private void buildThresholdGaugeChart(Composite parent, IProgressMonitor monitor) {

        monitor.subTask(strings[134]);
        int filesTotal = countAclItems();
        monitor.worked(1);

        monitor.subTask(strings[133]);
        int filesChecked = countFileInfos();
        monitor.worked(1);
        double percentage = 0;
        if (filesChecked > 0) {
            percentage = filesTotal / (double) filesChecked;
        }

        showThresholdGaugeChart(strings[131] + filesTotal + strings[132] + filesChecked
                + "", strings[135], percentage, parent, 10, 20, 30);
    }

    /**
     * Creates the PieChart widget inside the section composite on the UI thread through syncExec,
     * then packs it, makes it visible and lays out the parent so that the new child gets placed.
     * The parameters are final so the anonymous Runnable can capture them.
     */
    private void showPieChart(final String title, final PieDataset pieChartData, final Composite parent) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {

                PieChart demo = new PieChart(parent, title, pieChartData);
                demo.pack();
                demo.setVisible(true);
                parent.layout();
            }
        });
    }

    /**
     * Same pattern as showPieChart, for a BarChart. The title, chart label, column name, dataset
     * and vertical flag are passed to its constructor in that order.
     */
    private void showBarChart(final String title, final String chartLabel, final String columnName, final CategoryDataset barChartData, final boolean vertical, final Composite parent) {

        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {

                BarChart chart = new BarChart(parent, title, chartLabel,
                        columnName, barChartData, vertical);
                chart.pack();
                chart.setVisible(true);
                parent.layout();
            }
        });
    }

    /**
     * Gauge with the default bands used by every percentage gauge: 30 and 70 on a maximum of 100.
     */
    private void showGaugeChart(final String title, final String chartLabel, final double value, final Composite parent) {

        showThresholdGaugeChart(title, chartLabel, value, parent, 30, 70, 100);
    }

    /**
     * The gauge is an AWT component, so it is embedded by creating an SWT.EMBEDDED composite in
     * the section and an AWT Frame over it through SWT_AWT.new_Frame. The chart's preferred size
     * and the composite's grid hints are both 300 by 300, so the AWT side and the SWT cell agree.
     * GaugeChart receives the value, 0, the maximum, the low mark and the medium mark, in that
     * order.
     */
    private void showThresholdGaugeChart(final String title, final String chartLabel, final double value, final Composite parent, final double low, final double medium, final double maximum) {

        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {

                GaugeChart chart = new GaugeChart(title, chartLabel, value, 0, maximum, low, medium);
                chart.setPreferredSize(new java.awt.Dimension(300, 300));
                chart.setBackground(backgroundColor);

                Composite embedded = new Composite(parent, SWT.EMBEDDED);
                GridData embeddedData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
                embeddedData.widthHint = 300;
                embeddedData.heightHint = 300;
                embedded.setLayoutData(embeddedData);
                // The frame is bound to the embedded composite; adding the chart to it and then
                // laying out the parent makes the gauge appear in the section.
                java.awt.Frame frame = SWT_AWT.new_Frame(embedded);
                frame.add(chart);
                parent.layout();
            }
        });
    }

    /**
     * Runs sql with the given parameters through DBObject.query and returns the first column of
     * the first row, or 0 when there is no row. On a DBException or SQLException it logs the SQL
     * together with the error, shows an error dialog and returns 0, so a failed query yields the
     * same number as an empty count.
     */
    private Integer queryCount(String sql, Object... parameter) {
        Integer count = 0;
        ResultSet rs = null;
        try {
            rs = DBObject.query(sql, parameter);
            // if rather than while: only the first row is ever read, and any further rows are
            // ignored.
            if (rs.next()) {
                count = rs.getInt(1);
            }
            rs.close();
        } catch (DBException | SQLException e) {
            logger.error(strings[400] + sql, e);

            MessageDialogs.showMessage(MessageDialog.ERROR, strings[397],
                    strings[399] + e.getMessage());

        } finally {
            // Any exception from this close is logged as a warning and does not change the
            // returned count.
            try {
                rs.close();
            } catch (Exception e) {
                logger.warn(strings[396], e);
            }
        }
        return count;
    }

    /**
     * Without a path filter the count comes from AclItem.loadTableId(); with one, it is a table
     * query plus buildFileFilter run through queryCount. A DBException in the unfiltered branch is
     * logged and shown, and the result is then 0.
     */
    private Integer countAclItems() {
        int count = 0;
        if (fileInfo == null) {
            try {
                count = AclItem.loadTableId();
            } catch (DBException e) {
                logger.error(strings[139], e);

                MessageDialogs.showMessage(MessageDialog.ERROR, strings[137],
                        strings[136] + e.getMessage());
            }
        } else {
            String query = strings[138] + buildFileFilter();
            count = queryCount(query);
        }
        return count;
    }

    /**
     * Without a filter the total comes from FileInfo.cachedCount(); with a filter it is a query
     * plus buildFileFilter. A failure gives 0, and the gauge builders check for a zero total
     * before they divide.
     */
    private Integer countFileInfos() {
        int count = 0;
        if (fileInfo == null) {
            try {
                count = FileInfo.cachedCount();
            } catch (DBException e) {
                logger.error(strings[280], e);

                MessageDialogs.showMessage(MessageDialog.ERROR, strings[281],
                        strings[279] + e.getMessage());
            }
        } else {
            String query = strings[282] + buildFileFilter();
            count = queryCount(query);
        }
        return count;
    }

    /**
     * Places the slug between two table fragments. It requires fileInfo to be non-null, and every
     * caller checks that first. For example, the slug team's/ becomes team''s/ inside the
     * fragment.
     */
    private String buildFileFilter() {
        // The path is embedded in a quoted SQL literal, so single quotes are doubled
        return strings[402] + fileInfo.getSlug().replace("'", "''") + strings[401];
    }

    /**
     * Focus hook for e4; no control is given focus here.
     */
    @Focus
    public void setFocus() {

    }

    /**
     * Converts the string to a new char array. Only a one-character string is changed, with its
     * single char XORed with 45; empty and longer strings are returned as they are. The array is
     * then handed to xorDecode, which changes it in place.
     */
    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= (char) 45;
        }
        return buf;
    }

    /**
     * XORs each character in place with one of five keys chosen by its position mod 5: positions
     * 0, 5 and 10 use 30, positions 1 and 6 use 17, and the remaining positions use 19, 53 and 45.
     * A one-character input is therefore XORed with 45 in toCharBuffer and then with 30 here. The
     * result is interned, so equal entries share one String instance.
     */
    private static String xorDecode(char[] buf) {
        final char[] chars = buf;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key = 0;
            switch (i % 5) {

                case 0:
                    key = (char) 30;
                    break;
                case 1:
                    key = (char) 17;
                    break;
                case 2:
                    key = (char) 19;
                    break;
                case 3:
                    key = (char) 53;
                    break;
                default:
                    key = (char) 45;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
