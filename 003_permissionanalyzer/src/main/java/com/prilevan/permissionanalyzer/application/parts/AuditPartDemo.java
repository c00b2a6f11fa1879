package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.DBObjectResult;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;

import java.awt.Color;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IStylingEngine;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditPartDemo
{
    final static Logger LOGGER = LoggerFactory.getLogger(AuditPartDemo.class.getName());

    public static final String DEFAULT_TEXT = decodeXorString(toCharArrayXor(""));

    private static final String[] STRINGS;

    static
    {
        String[] strings = new String[440];
        strings[0] = decodeXorString(toCharArrayXor(""));
        strings[1] = decodeXorString(toCharArrayXor(""));
        strings[2] = decodeXorString(toCharArrayXor(""));
        strings[3] = decodeXorString(toCharArrayXor(""));
        strings[4] = decodeXorString(toCharArrayXor(""));
        strings[5] = decodeXorString(toCharArrayXor(""));
        strings[6] = decodeXorString(toCharArrayXor(""));
        strings[7] = decodeXorString(toCharArrayXor(""));
        strings[8] = decodeXorString(toCharArrayXor(""));
        strings[9] = decodeXorString(toCharArrayXor(""));
        strings[10] = decodeXorString(toCharArrayXor(""));
        strings[11] = decodeXorString(toCharArrayXor(""));
        strings[12] = decodeXorString(toCharArrayXor(""));
        strings[13] = decodeXorString(toCharArrayXor(""));
        strings[14] = decodeXorString(toCharArrayXor(""));
        strings[15] = decodeXorString(toCharArrayXor(""));
        strings[16] = decodeXorString(toCharArrayXor(""));
        strings[17] = decodeXorString(toCharArrayXor(""));
        strings[18] = decodeXorString(toCharArrayXor(""));
        strings[19] = decodeXorString(toCharArrayXor(""));
        strings[20] = decodeXorString(toCharArrayXor(""));
        strings[21] = decodeXorString(toCharArrayXor(""));
        strings[22] = decodeXorString(toCharArrayXor(""));
        strings[23] = decodeXorString(toCharArrayXor(""));
        strings[24] = decodeXorString(toCharArrayXor(""));
        strings[25] = decodeXorString(toCharArrayXor(""));
        strings[26] = decodeXorString(toCharArrayXor(""));
        strings[27] = decodeXorString(toCharArrayXor(""));
        strings[28] = decodeXorString(toCharArrayXor(""));
        strings[29] = decodeXorString(toCharArrayXor(""));
        strings[30] = decodeXorString(toCharArrayXor(""));
        strings[31] = decodeXorString(toCharArrayXor(""));
        strings[32] = decodeXorString(toCharArrayXor(""));
        strings[33] = decodeXorString(toCharArrayXor(""));
        strings[34] = decodeXorString(toCharArrayXor(""));
        strings[35] = decodeXorString(toCharArrayXor(""));
        strings[36] = decodeXorString(toCharArrayXor(""));
        strings[37] = decodeXorString(toCharArrayXor(""));
        strings[38] = decodeXorString(toCharArrayXor(""));
        strings[39] = decodeXorString(toCharArrayXor(""));
        strings[40] = decodeXorString(toCharArrayXor(""));
        strings[41] = decodeXorString(toCharArrayXor(""));
        strings[42] = decodeXorString(toCharArrayXor(""));
        strings[43] = decodeXorString(toCharArrayXor(""));
        strings[44] = decodeXorString(toCharArrayXor(""));
        strings[45] = decodeXorString(toCharArrayXor(""));
        strings[46] = decodeXorString(toCharArrayXor(""));
        strings[47] = decodeXorString(toCharArrayXor(""));
        strings[48] = decodeXorString(toCharArrayXor(""));
        strings[49] = decodeXorString(toCharArrayXor(""));
        strings[50] = decodeXorString(toCharArrayXor(""));
        strings[51] = decodeXorString(toCharArrayXor(""));
        strings[52] = decodeXorString(toCharArrayXor(""));
        strings[53] = decodeXorString(toCharArrayXor(""));
        strings[54] = decodeXorString(toCharArrayXor(""));
        strings[55] = decodeXorString(toCharArrayXor(""));
        strings[56] = decodeXorString(toCharArrayXor(""));
        strings[57] = decodeXorString(toCharArrayXor(""));
        strings[58] = decodeXorString(toCharArrayXor(""));
        strings[59] = decodeXorString(toCharArrayXor(""));
        strings[60] = decodeXorString(toCharArrayXor(""));
        strings[61] = decodeXorString(toCharArrayXor(""));
        strings[62] = decodeXorString(toCharArrayXor(""));
        strings[63] = decodeXorString(toCharArrayXor(""));
        strings[64] = decodeXorString(toCharArrayXor(""));
        strings[65] = decodeXorString(toCharArrayXor(""));
        strings[66] = decodeXorString(toCharArrayXor(""));
        strings[67] = decodeXorString(toCharArrayXor(""));
        strings[68] = decodeXorString(toCharArrayXor(""));
        strings[69] = decodeXorString(toCharArrayXor(""));
        strings[70] = decodeXorString(toCharArrayXor(""));
        strings[71] = decodeXorString(toCharArrayXor(""));
        strings[72] = decodeXorString(toCharArrayXor(""));
        strings[73] = decodeXorString(toCharArrayXor(""));
        strings[74] = decodeXorString(toCharArrayXor(""));
        strings[75] = decodeXorString(toCharArrayXor(""));
        strings[76] = decodeXorString(toCharArrayXor(""));
        strings[77] = decodeXorString(toCharArrayXor(""));
        strings[78] = decodeXorString(toCharArrayXor(""));
        strings[79] = decodeXorString(toCharArrayXor(""));
        strings[80] = decodeXorString(toCharArrayXor(""));
        strings[81] = decodeXorString(toCharArrayXor(""));
        strings[82] = decodeXorString(toCharArrayXor(""));
        strings[83] = decodeXorString(toCharArrayXor(""));
        strings[84] = decodeXorString(toCharArrayXor(""));
        strings[85] = decodeXorString(toCharArrayXor(""));
        strings[86] = decodeXorString(toCharArrayXor(""));
        strings[87] = decodeXorString(toCharArrayXor(""));
        strings[88] = decodeXorString(toCharArrayXor(""));
        strings[89] = decodeXorString(toCharArrayXor(""));
        strings[90] = decodeXorString(toCharArrayXor(""));
        strings[91] = decodeXorString(toCharArrayXor(""));
        strings[92] = decodeXorString(toCharArrayXor(""));
        strings[93] = decodeXorString(toCharArrayXor(""));
        strings[94] = decodeXorString(toCharArrayXor(""));
        strings[95] = decodeXorString(toCharArrayXor(""));
        strings[96] = decodeXorString(toCharArrayXor(""));
        strings[97] = decodeXorString(toCharArrayXor(""));
        strings[98] = decodeXorString(toCharArrayXor(""));
        strings[99] = decodeXorString(toCharArrayXor(""));
        strings[100] = decodeXorString(toCharArrayXor(""));
        strings[101] = decodeXorString(toCharArrayXor(""));
        strings[102] = decodeXorString(toCharArrayXor(""));
        strings[103] = decodeXorString(toCharArrayXor(""));
        strings[104] = decodeXorString(toCharArrayXor(""));
        strings[105] = decodeXorString(toCharArrayXor(""));
        strings[106] = decodeXorString(toCharArrayXor(""));
        strings[107] = decodeXorString(toCharArrayXor(""));
        strings[108] = decodeXorString(toCharArrayXor(""));
        strings[109] = decodeXorString(toCharArrayXor(""));
        strings[110] = decodeXorString(toCharArrayXor(""));
        strings[111] = decodeXorString(toCharArrayXor(""));
        strings[112] = decodeXorString(toCharArrayXor(""));
        strings[113] = decodeXorString(toCharArrayXor(""));
        strings[114] = decodeXorString(toCharArrayXor(""));
        strings[115] = decodeXorString(toCharArrayXor(""));
        strings[116] = decodeXorString(toCharArrayXor(""));
        strings[117] = decodeXorString(toCharArrayXor(""));
        strings[118] = decodeXorString(toCharArrayXor(""));
        strings[119] = decodeXorString(toCharArrayXor(""));
        strings[120] = decodeXorString(toCharArrayXor(""));
        strings[121] = decodeXorString(toCharArrayXor(""));
        strings[122] = decodeXorString(toCharArrayXor(""));
        strings[123] = decodeXorString(toCharArrayXor(""));
        strings[124] = decodeXorString(toCharArrayXor(""));
        strings[125] = decodeXorString(toCharArrayXor(""));
        strings[126] = decodeXorString(toCharArrayXor(""));
        strings[127] = decodeXorString(toCharArrayXor(""));
        strings[128] = decodeXorString(toCharArrayXor(""));
        strings[129] = decodeXorString(toCharArrayXor(""));
        strings[130] = decodeXorString(toCharArrayXor(""));
        strings[131] = decodeXorString(toCharArrayXor(""));
        strings[132] = decodeXorString(toCharArrayXor(""));
        strings[133] = decodeXorString(toCharArrayXor(""));
        strings[134] = decodeXorString(toCharArrayXor(""));
        strings[135] = decodeXorString(toCharArrayXor(""));
        strings[136] = decodeXorString(toCharArrayXor(""));
        strings[137] = decodeXorString(toCharArrayXor(""));
        strings[138] = decodeXorString(toCharArrayXor(""));
        strings[139] = decodeXorString(toCharArrayXor(""));
        strings[140] = decodeXorString(toCharArrayXor(""));
        strings[141] = decodeXorString(toCharArrayXor(""));
        strings[142] = decodeXorString(toCharArrayXor(""));
        strings[143] = decodeXorString(toCharArrayXor(""));
        strings[144] = decodeXorString(toCharArrayXor(""));
        strings[145] = decodeXorString(toCharArrayXor(""));
        strings[146] = decodeXorString(toCharArrayXor(""));
        strings[147] = decodeXorString(toCharArrayXor(""));
        strings[148] = decodeXorString(toCharArrayXor(""));
        strings[149] = decodeXorString(toCharArrayXor(""));
        strings[150] = decodeXorString(toCharArrayXor(""));
        strings[151] = decodeXorString(toCharArrayXor(""));
        strings[152] = decodeXorString(toCharArrayXor(""));
        strings[153] = decodeXorString(toCharArrayXor(""));
        strings[154] = decodeXorString(toCharArrayXor(""));
        strings[155] = decodeXorString(toCharArrayXor(""));
        strings[156] = decodeXorString(toCharArrayXor(""));
        strings[157] = decodeXorString(toCharArrayXor(""));
        strings[158] = decodeXorString(toCharArrayXor(""));
        strings[159] = decodeXorString(toCharArrayXor(""));
        strings[160] = decodeXorString(toCharArrayXor(""));
        strings[161] = decodeXorString(toCharArrayXor(""));
        strings[162] = decodeXorString(toCharArrayXor(""));
        strings[163] = decodeXorString(toCharArrayXor(""));
        strings[164] = decodeXorString(toCharArrayXor(""));
        strings[165] = decodeXorString(toCharArrayXor(""));
        strings[166] = decodeXorString(toCharArrayXor(""));
        strings[167] = decodeXorString(toCharArrayXor(""));
        strings[168] = decodeXorString(toCharArrayXor(""));
        strings[169] = decodeXorString(toCharArrayXor(""));
        strings[170] = decodeXorString(toCharArrayXor(""));
        strings[171] = decodeXorString(toCharArrayXor(""));
        strings[172] = decodeXorString(toCharArrayXor(""));
        strings[173] = decodeXorString(toCharArrayXor(""));
        strings[174] = decodeXorString(toCharArrayXor(""));
        strings[175] = decodeXorString(toCharArrayXor(""));
        strings[176] = decodeXorString(toCharArrayXor(""));
        strings[177] = decodeXorString(toCharArrayXor(""));
        strings[178] = decodeXorString(toCharArrayXor(""));
        strings[179] = decodeXorString(toCharArrayXor(""));
        strings[180] = decodeXorString(toCharArrayXor(""));
        strings[181] = decodeXorString(toCharArrayXor(""));
        strings[182] = decodeXorString(toCharArrayXor(""));
        strings[183] = decodeXorString(toCharArrayXor(""));
        strings[184] = decodeXorString(toCharArrayXor(""));
        strings[185] = decodeXorString(toCharArrayXor(""));
        strings[186] = decodeXorString(toCharArrayXor(""));
        strings[187] = decodeXorString(toCharArrayXor(""));
        strings[188] = decodeXorString(toCharArrayXor(""));
        strings[189] = decodeXorString(toCharArrayXor(""));
        strings[190] = decodeXorString(toCharArrayXor(""));
        strings[191] = decodeXorString(toCharArrayXor(""));
        strings[192] = decodeXorString(toCharArrayXor(""));
        strings[193] = decodeXorString(toCharArrayXor(""));
        strings[194] = decodeXorString(toCharArrayXor(""));
        strings[195] = decodeXorString(toCharArrayXor(""));
        strings[196] = decodeXorString(toCharArrayXor(""));
        strings[197] = decodeXorString(toCharArrayXor(""));
        strings[198] = decodeXorString(toCharArrayXor(""));
        strings[199] = decodeXorString(toCharArrayXor(""));
        strings[200] = decodeXorString(toCharArrayXor(""));
        strings[201] = decodeXorString(toCharArrayXor(""));
        strings[202] = decodeXorString(toCharArrayXor(""));
        strings[203] = decodeXorString(toCharArrayXor(""));
        strings[204] = decodeXorString(toCharArrayXor(""));
        strings[205] = decodeXorString(toCharArrayXor(""));
        strings[206] = decodeXorString(toCharArrayXor(""));
        strings[207] = decodeXorString(toCharArrayXor(""));
        strings[208] = decodeXorString(toCharArrayXor(""));
        strings[209] = decodeXorString(toCharArrayXor(""));
        strings[210] = decodeXorString(toCharArrayXor(""));
        strings[211] = decodeXorString(toCharArrayXor(""));
        strings[212] = decodeXorString(toCharArrayXor(""));
        strings[213] = decodeXorString(toCharArrayXor(""));
        strings[214] = decodeXorString(toCharArrayXor(""));
        strings[215] = decodeXorString(toCharArrayXor(""));
        strings[216] = decodeXorString(toCharArrayXor(""));
        strings[217] = decodeXorString(toCharArrayXor(""));
        strings[218] = decodeXorString(toCharArrayXor(""));
        strings[219] = decodeXorString(toCharArrayXor(""));
        strings[220] = decodeXorString(toCharArrayXor(""));
        strings[221] = decodeXorString(toCharArrayXor(""));
        strings[222] = decodeXorString(toCharArrayXor(""));
        strings[223] = decodeXorString(toCharArrayXor(""));
        strings[224] = decodeXorString(toCharArrayXor(""));
        strings[225] = decodeXorString(toCharArrayXor(""));
        strings[226] = decodeXorString(toCharArrayXor(""));
        strings[227] = decodeXorString(toCharArrayXor(""));
        strings[228] = decodeXorString(toCharArrayXor(""));
        strings[229] = decodeXorString(toCharArrayXor(""));
        strings[230] = decodeXorString(toCharArrayXor(""));
        strings[231] = decodeXorString(toCharArrayXor(""));
        strings[232] = decodeXorString(toCharArrayXor(""));
        strings[233] = decodeXorString(toCharArrayXor(""));
        strings[234] = decodeXorString(toCharArrayXor(""));
        strings[235] = decodeXorString(toCharArrayXor(""));
        strings[236] = decodeXorString(toCharArrayXor(""));
        strings[237] = decodeXorString(toCharArrayXor(""));
        strings[238] = decodeXorString(toCharArrayXor(""));
        strings[239] = decodeXorString(toCharArrayXor(""));
        strings[240] = decodeXorString(toCharArrayXor(""));
        strings[241] = decodeXorString(toCharArrayXor(""));
        strings[242] = decodeXorString(toCharArrayXor(""));
        strings[243] = decodeXorString(toCharArrayXor(""));
        strings[244] = decodeXorString(toCharArrayXor(""));
        strings[245] = decodeXorString(toCharArrayXor(""));
        strings[246] = decodeXorString(toCharArrayXor(""));
        strings[247] = decodeXorString(toCharArrayXor(""));
        strings[248] = decodeXorString(toCharArrayXor(""));
        strings[249] = decodeXorString(toCharArrayXor(""));
        strings[250] = decodeXorString(toCharArrayXor(""));
        strings[251] = decodeXorString(toCharArrayXor(""));
        strings[252] = decodeXorString(toCharArrayXor(""));
        strings[253] = decodeXorString(toCharArrayXor(""));
        strings[254] = decodeXorString(toCharArrayXor(""));
        strings[255] = decodeXorString(toCharArrayXor(""));
        strings[256] = decodeXorString(toCharArrayXor(""));
        strings[257] = decodeXorString(toCharArrayXor(""));
        strings[258] = decodeXorString(toCharArrayXor(""));
        strings[259] = decodeXorString(toCharArrayXor(""));
        strings[260] = decodeXorString(toCharArrayXor(""));
        strings[261] = decodeXorString(toCharArrayXor(""));
        strings[262] = decodeXorString(toCharArrayXor(""));
        strings[263] = decodeXorString(toCharArrayXor(""));
        strings[264] = decodeXorString(toCharArrayXor(""));
        strings[265] = decodeXorString(toCharArrayXor(""));
        strings[266] = decodeXorString(toCharArrayXor(""));
        strings[267] = decodeXorString(toCharArrayXor(""));
        strings[268] = decodeXorString(toCharArrayXor(""));
        strings[269] = decodeXorString(toCharArrayXor(""));
        strings[270] = decodeXorString(toCharArrayXor(""));
        strings[271] = decodeXorString(toCharArrayXor(""));
        strings[272] = decodeXorString(toCharArrayXor(""));
        strings[273] = decodeXorString(toCharArrayXor(""));
        strings[274] = decodeXorString(toCharArrayXor(""));
        strings[275] = decodeXorString(toCharArrayXor(""));
        strings[276] = decodeXorString(toCharArrayXor(""));
        strings[277] = decodeXorString(toCharArrayXor(""));
        strings[278] = decodeXorString(toCharArrayXor(""));
        strings[279] = decodeXorString(toCharArrayXor(""));
        strings[280] = decodeXorString(toCharArrayXor(""));
        strings[281] = decodeXorString(toCharArrayXor(""));
        strings[282] = decodeXorString(toCharArrayXor(""));
        strings[283] = decodeXorString(toCharArrayXor(""));
        strings[284] = decodeXorString(toCharArrayXor(""));
        strings[285] = decodeXorString(toCharArrayXor(""));
        strings[286] = decodeXorString(toCharArrayXor(""));
        strings[287] = decodeXorString(toCharArrayXor(""));
        strings[288] = decodeXorString(toCharArrayXor(""));
        strings[289] = decodeXorString(toCharArrayXor(""));
        strings[290] = decodeXorString(toCharArrayXor(""));
        strings[291] = decodeXorString(toCharArrayXor(""));
        strings[292] = decodeXorString(toCharArrayXor(""));
        strings[293] = decodeXorString(toCharArrayXor(""));
        strings[294] = decodeXorString(toCharArrayXor(""));
        strings[295] = decodeXorString(toCharArrayXor(""));
        strings[296] = decodeXorString(toCharArrayXor(""));
        strings[297] = decodeXorString(toCharArrayXor(""));
        strings[298] = decodeXorString(toCharArrayXor(""));
        strings[299] = decodeXorString(toCharArrayXor(""));
        strings[300] = decodeXorString(toCharArrayXor(""));
        strings[301] = decodeXorString(toCharArrayXor(""));
        strings[302] = decodeXorString(toCharArrayXor(""));
        strings[303] = decodeXorString(toCharArrayXor(""));
        strings[304] = decodeXorString(toCharArrayXor(""));
        strings[305] = decodeXorString(toCharArrayXor(""));
        strings[306] = decodeXorString(toCharArrayXor(""));
        strings[307] = decodeXorString(toCharArrayXor(""));
        strings[308] = decodeXorString(toCharArrayXor(""));
        strings[309] = decodeXorString(toCharArrayXor(""));
        strings[310] = decodeXorString(toCharArrayXor(""));
        strings[311] = decodeXorString(toCharArrayXor(""));
        strings[312] = decodeXorString(toCharArrayXor(""));
        strings[313] = decodeXorString(toCharArrayXor(""));
        strings[314] = decodeXorString(toCharArrayXor(""));
        strings[315] = decodeXorString(toCharArrayXor(""));
        strings[316] = decodeXorString(toCharArrayXor(""));
        strings[317] = decodeXorString(toCharArrayXor(""));
        strings[318] = decodeXorString(toCharArrayXor(""));
        strings[319] = decodeXorString(toCharArrayXor(""));
        strings[320] = decodeXorString(toCharArrayXor(""));
        strings[321] = decodeXorString(toCharArrayXor(""));
        strings[322] = decodeXorString(toCharArrayXor(""));
        strings[323] = decodeXorString(toCharArrayXor(""));
        strings[324] = decodeXorString(toCharArrayXor(""));
        strings[325] = decodeXorString(toCharArrayXor(""));
        strings[326] = decodeXorString(toCharArrayXor(""));
        strings[327] = decodeXorString(toCharArrayXor(""));
        strings[328] = decodeXorString(toCharArrayXor(""));
        strings[329] = decodeXorString(toCharArrayXor(""));
        strings[330] = decodeXorString(toCharArrayXor(""));
        strings[331] = decodeXorString(toCharArrayXor(""));
        strings[332] = decodeXorString(toCharArrayXor(""));
        strings[333] = decodeXorString(toCharArrayXor(""));
        strings[334] = decodeXorString(toCharArrayXor(""));
        strings[335] = decodeXorString(toCharArrayXor(""));
        strings[336] = decodeXorString(toCharArrayXor(""));
        strings[337] = decodeXorString(toCharArrayXor(""));
        strings[338] = decodeXorString(toCharArrayXor(""));
        strings[339] = decodeXorString(toCharArrayXor(""));
        strings[340] = decodeXorString(toCharArrayXor(""));
        strings[341] = decodeXorString(toCharArrayXor(""));
        strings[342] = decodeXorString(toCharArrayXor(""));
        strings[343] = decodeXorString(toCharArrayXor(""));
        strings[344] = decodeXorString(toCharArrayXor(""));
        strings[345] = decodeXorString(toCharArrayXor(""));
        strings[346] = decodeXorString(toCharArrayXor(""));
        strings[347] = decodeXorString(toCharArrayXor(""));
        strings[348] = decodeXorString(toCharArrayXor(""));
        strings[349] = decodeXorString(toCharArrayXor(""));
        strings[350] = decodeXorString(toCharArrayXor(""));
        strings[351] = decodeXorString(toCharArrayXor(""));
        strings[352] = decodeXorString(toCharArrayXor(""));
        strings[353] = decodeXorString(toCharArrayXor(""));
        strings[354] = decodeXorString(toCharArrayXor(""));
        strings[355] = decodeXorString(toCharArrayXor(""));
        strings[356] = decodeXorString(toCharArrayXor(""));
        strings[357] = decodeXorString(toCharArrayXor(""));
        strings[358] = decodeXorString(toCharArrayXor(""));
        strings[359] = decodeXorString(toCharArrayXor(""));
        strings[360] = decodeXorString(toCharArrayXor(""));
        strings[361] = decodeXorString(toCharArrayXor(""));
        strings[362] = decodeXorString(toCharArrayXor(""));
        strings[363] = decodeXorString(toCharArrayXor(""));
        strings[364] = decodeXorString(toCharArrayXor(""));
        strings[365] = decodeXorString(toCharArrayXor(""));
        strings[366] = decodeXorString(toCharArrayXor(""));
        strings[367] = decodeXorString(toCharArrayXor(""));
        strings[368] = decodeXorString(toCharArrayXor(""));
        strings[369] = decodeXorString(toCharArrayXor(""));
        strings[370] = decodeXorString(toCharArrayXor(""));
        strings[371] = decodeXorString(toCharArrayXor(""));
        strings[372] = decodeXorString(toCharArrayXor(""));
        strings[373] = decodeXorString(toCharArrayXor(""));
        strings[374] = decodeXorString(toCharArrayXor(""));
        strings[375] = decodeXorString(toCharArrayXor(""));
        strings[376] = decodeXorString(toCharArrayXor(""));
        strings[377] = decodeXorString(toCharArrayXor(""));
        strings[378] = decodeXorString(toCharArrayXor(""));
        strings[379] = decodeXorString(toCharArrayXor(""));
        strings[380] = decodeXorString(toCharArrayXor(""));
        strings[381] = decodeXorString(toCharArrayXor(""));
        strings[382] = decodeXorString(toCharArrayXor(""));
        strings[383] = decodeXorString(toCharArrayXor(""));
        strings[384] = decodeXorString(toCharArrayXor(""));
        strings[385] = decodeXorString(toCharArrayXor(""));
        strings[386] = decodeXorString(toCharArrayXor(""));
        strings[387] = decodeXorString(toCharArrayXor(""));
        strings[388] = decodeXorString(toCharArrayXor(""));
        strings[389] = decodeXorString(toCharArrayXor(""));
        strings[390] = decodeXorString(toCharArrayXor(""));
        strings[391] = decodeXorString(toCharArrayXor(""));
        strings[392] = decodeXorString(toCharArrayXor(""));
        strings[393] = decodeXorString(toCharArrayXor(""));
        strings[394] = decodeXorString(toCharArrayXor(""));
        strings[395] = decodeXorString(toCharArrayXor(""));
        strings[396] = decodeXorString(toCharArrayXor(""));
        strings[397] = decodeXorString(toCharArrayXor(""));
        strings[398] = decodeXorString(toCharArrayXor(""));
        strings[399] = decodeXorString(toCharArrayXor(""));
        strings[400] = decodeXorString(toCharArrayXor(""));
        strings[401] = decodeXorString(toCharArrayXor(""));
        strings[402] = decodeXorString(toCharArrayXor(""));
        strings[403] = decodeXorString(toCharArrayXor(""));
        strings[404] = decodeXorString(toCharArrayXor(""));
        strings[405] = decodeXorString(toCharArrayXor(""));
        strings[406] = decodeXorString(toCharArrayXor(""));
        strings[407] = decodeXorString(toCharArrayXor(""));
        strings[408] = decodeXorString(toCharArrayXor(""));
        strings[409] = decodeXorString(toCharArrayXor(""));
        strings[410] = decodeXorString(toCharArrayXor(""));
        strings[411] = decodeXorString(toCharArrayXor(""));
        strings[412] = decodeXorString(toCharArrayXor(""));
        strings[413] = decodeXorString(toCharArrayXor(""));
        strings[414] = decodeXorString(toCharArrayXor(""));
        strings[415] = decodeXorString(toCharArrayXor(""));
        strings[416] = decodeXorString(toCharArrayXor(""));
        strings[417] = decodeXorString(toCharArrayXor(""));
        strings[418] = decodeXorString(toCharArrayXor(""));
        strings[419] = decodeXorString(toCharArrayXor(""));
        strings[420] = decodeXorString(toCharArrayXor(""));
        strings[421] = decodeXorString(toCharArrayXor(""));
        strings[422] = decodeXorString(toCharArrayXor(""));
        strings[423] = decodeXorString(toCharArrayXor(""));
        strings[424] = decodeXorString(toCharArrayXor(""));
        strings[425] = decodeXorString(toCharArrayXor(""));
        strings[426] = decodeXorString(toCharArrayXor(""));
        strings[427] = decodeXorString(toCharArrayXor(""));
        strings[428] = decodeXorString(toCharArrayXor(""));
        strings[429] = decodeXorString(toCharArrayXor(""));
        strings[430] = decodeXorString(toCharArrayXor(""));
        strings[431] = decodeXorString(toCharArrayXor(""));
        strings[432] = decodeXorString(toCharArrayXor(""));
        strings[433] = decodeXorString(toCharArrayXor(""));
        strings[434] = decodeXorString(toCharArrayXor(""));
        strings[435] = decodeXorString(toCharArrayXor(""));
        strings[436] = decodeXorString(toCharArrayXor(""));
        strings[437] = decodeXorString(toCharArrayXor(""));
        strings[438] = decodeXorString(toCharArrayXor(""));
        strings[439] = decodeXorString(toCharArrayXor(""));
        STRINGS = strings;
    }

    static final Color BACKGROUND = new Color(249, 249, 249);

    Combo chartCombo;

    private Composite[] panels = new Composite[6];
    private CLabel[] captions = new CLabel[6];
    private Button[] buttons = new Button[6];

    FileInfo fileInfo;

    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
    int mode;

    @Inject
    private IStylingEngine stylingEngine;

    @PostConstruct
    public void createControls(Composite parent, EMenuService menuService)
    {
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        parent.setLayout(layout);

        Composite contentComp = new Composite(parent, SWT.NONE);
        GridLayout toolbarLayout = new GridLayout(9, false);
        toolbarLayout.marginBottom = 10;
        contentComp.setLayout(toolbarLayout);
        CLabel queryLabel = new CLabel(contentComp, SWT.NONE);
        queryLabel.setText(STRINGS[426]);
        stylingEngine.setClassname(queryLabel, STRINGS[435]);
        queryLabel.setLayoutData(new GridData());
        final Text queryText = new Text(contentComp, SWT.BORDER | SWT.READ_ONLY);
        queryText.setText(STRINGS[430]);
        GridData queryGD = new GridData();
        queryGD.widthHint = 400;
        queryText.setLayoutData(queryGD);
        Button editButton = new Button(contentComp, SWT.PUSH);
        editButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.SEARCH_16X16));
        editButton.setToolTipText(STRINGS[425]);
        editButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        editButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(queryText.getShell());
                String path = dialog.open();
                if (path != null)
                {
                    queryText.setText(path);
                    fileInfo = new FileInfo();
                    fileInfo.setSlug(path);
                }
            }
        });
        Button clearButton = new Button(contentComp, SWT.PUSH);
        clearButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
        clearButton.setToolTipText(STRINGS[433]);
        clearButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        clearButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                fileInfo = null;
                queryText.setText(STRINGS[430]);
            }
        });
        Composite spacer = new Composite(contentComp, SWT.NONE);
        GridData spacerData = new GridData();
        spacerData.widthHint = 30;
        spacerData.heightHint = 10;
        spacer.setLayoutData(spacerData);
        CLabel chartLabel = new CLabel(contentComp, SWT.NONE);
        chartLabel.setText(STRINGS[436]);
        stylingEngine.setClassname(chartLabel, STRINGS[427]);
        chartLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        chartCombo = new Combo(contentComp, SWT.BORDER | SWT.READ_ONLY);
        chartCombo.setLayoutData(new GridData());
        chartCombo.add(STRINGS[428]); // 0 mode
        chartCombo.add(STRINGS[429]); // 1 mode
        chartCombo.add(STRINGS[439]); // 2 mode
        chartCombo.select(0);
        chartCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                mode = chartCombo.getSelectionIndex();
                updateCaptions();
            }
        });
        Button runButton = new Button(contentComp, SWT.PUSH);
        runButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.RUN_16X16));
        runButton.setText(STRINGS[431]);
        runButton.setToolTipText(STRINGS[424]);
        runButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        runButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                try
                {
                    progressDialog.run(false, true, new IRunnableWithProgress()
                    {
                        @Override
                        public void run(IProgressMonitor monitor)
                        {
                            int totalWork = 0;
                            for (int i = 0; i < 6; i++)
                                totalWork += typeFor(i);
                            monitor.beginTask("", totalWork);
                            for (int i = 0; i < 6 && !monitor.isCanceled(); i++)
                                loadPanel(i, monitor);
                            monitor.done();
                        }
                    });
                }
                catch(InvocationTargetException | InterruptedException ex)
                {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        });
        Button resetButton = new Button(contentComp, SWT.PUSH);
        resetButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
        resetButton.setText(STRINGS[434]);
        resetButton.setToolTipText(STRINGS[437]);
        resetButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        resetButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                updateCaptions();
            }
        });

        Composite panelComp = new Composite(parent, SWT.BORDER);
        GridLayout panelLayout = new GridLayout(3, false);
        panelLayout.horizontalSpacing = 25;
        panelLayout.verticalSpacing = 25;
        panelLayout.marginLeft = 10;
        panelLayout.marginRight = 10;
        panelComp.setLayout(panelLayout);
        panelComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        for (int i = 0; i < 6; i++)
        {
            Composite panel = new Composite(panelComp, SWT.BORDER);
            panel.setLayout(new GridLayout(1, false));
            panel.setLayoutData(new GridData(GridData.FILL_BOTH));
            panels[i] = panel;

            Composite panelHeader = new Composite(panel, SWT.NONE);
            panelHeader.setLayout(new GridLayout(1, false));
            panelHeader.setLayoutData(new GridData(GridData.FILL_BOTH));
            CLabel panelCaption = new CLabel(panelHeader, SWT.NONE);
            panelCaption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            panelCaption.setAlignment(SWT.CENTER);
            stylingEngine.setClassname(panelCaption, STRINGS[438]);

            captions[i] = panelCaption;

            final Button fetchButton = new Button(panelHeader, SWT.PUSH);
            fetchButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.RUN_16X16));
            fetchButton.setData(i);
            fetchButton.setText(STRINGS[432]);
            fetchButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
            buttons[i] = fetchButton;
            fetchButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent arg0)
                {
                    final int panelIndex = (Integer) fetchButton.getData();
                    try
                    {
                        progressDialog.run(false, true, new IRunnableWithProgress()
                        {
                            @Override
                            public void run(IProgressMonitor monitor)
                            {
                                monitor.beginTask(captions[panelIndex].getText(), typeFor(panelIndex));
                                loadPanel(panelIndex, monitor);
                                monitor.done();
                            }
                        });
                    }
                    catch(InvocationTargetException | InterruptedException ex)
                    {
                        LOGGER.error(ex.getMessage(), ex);
                    }
                }
            });
        }
        updateCaptions();
    }

    private void loadPanel(int panelIndex, IProgressMonitor monitor)
    {
        Composite panel = panels[panelIndex];

        monitor.setTaskName(new StringBuilder(STRINGS[183]).append(captions[panelIndex].getText()).append("").toString()); //$NON-NLS-1$

        switch(mode)
        {
        case 0: // *** SAMPLE DATA DEMO
        {
            switch(panelIndex)
            {
            case 0: buildSamplePie(panel, monitor); break;
            case 1: buildSampleBars1(panel, monitor); break;
            case 2: buildSampleBars4(panel, monitor); break;
            case 3: buildSampleBars3(panel, monitor); break;
            case 4: buildSampleBars2(panel, monitor); break;
            case 5: buildStaticRatio(panel, monitor); break;
            }
            break;
        }
        case 1:
        {
            switch(panelIndex)
            {
            case 0: buildPermissionBars(panel, monitor); break;
            case 1: buildPermissionPie(panel, monitor); break;
            case 2: buildRatioPanelA(panel, monitor); break;
            case 3: buildRatioPanelB(panel, monitor); break;
            case 4: buildRatioPanelC(panel, monitor); break;
            case 5: buildRatioPanelD(panel, monitor); break;
            }
            break;
        }
        case 2:
        {
            switch(panelIndex)
            {
            case 0: buildCountPie(panel, monitor); break;
            case 1: buildMemberTypePie(panel, monitor); break;
            case 2: buildQueryBars(panel, monitor); break;
            case 3: buildTimedRatio(panel, monitor); break;
            case 4: buildQueryBarsC(panel, monitor); break;
            case 5: buildQueryBarsB(panel, monitor); break;
            }
            break;
        }
        }
    }

    private int typeFor(int panelIndex)
    {
        switch(mode)
        {
        case 0: // *** SAMPLE DATA DEMO
        {
            switch(panelIndex)
            {
            case 0: return 6;
            case 1: return 1;
            case 2: return 1;
            case 3: return 1;
            case 4: return 1;
            case 5: return 2;
            }
            break;
        }
        case 1:
        {
            switch(panelIndex)
            {
            case 0: return 6;
            case 1: return 7;
            case 2: return 2;
            case 3: return 2;
            case 4: return 2;
            case 5: return 2;
            }
            break;
        }
        case 2:
        {
            switch(panelIndex)
            {
            case 0: return 2;
            case 1: return 6;
            case 2: return 1;
            case 3: return 2;
            case 4: return 2;
            case 5: return 2;
            }
            break;
        }
        }
        return 0;
    }

    private void updateCaptions()
    {
        switch(mode)
        {
        case 0:
        {
            captions[0].setText(STRINGS[302]);
            captions[1].setText(STRINGS[315]);
            captions[2].setText(STRINGS[304]);
            captions[3].setText(STRINGS[303]);
            captions[4].setText(STRINGS[301]);
            captions[5].setText(STRINGS[309]);
            break;
        }
        case 1:
        {
            captions[0].setText(STRINGS[305]);
            captions[1].setText(STRINGS[317]);
            captions[2].setText(STRINGS[310]);
            captions[3].setText(STRINGS[311]);
            captions[4].setText(STRINGS[308]);
            captions[5].setText(STRINGS[318]);
            break;
        }
        case 2:
        {
            captions[0].setText(STRINGS[306]);
            captions[1].setText(STRINGS[314]);
            captions[2].setText(STRINGS[307]);
            captions[3].setText(STRINGS[316]);
            captions[4].setText(STRINGS[312]);
            captions[5].setText(STRINGS[313]);
            break;
        }
        }
        // remove any chart and show the caption and button again
        for (int i = 0; i < 6; i++)
        {
            if (panels[i].getChildren().length > 1)
                panels[i].getChildren()[1].dispose();
            panels[i].getChildren()[0].setVisible(true);
            ((GridData) panels[i].getChildren()[0].getLayoutData()).exclude = false;
            panels[i].layout();
        }
    }

    /**
     * Fetches the count of each permission type and puts them in a grouped bar chart.
     */
    private void buildPermissionBars(Composite composite, IProgressMonitor monitor)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        Set<Map.Entry<SimplePermission, Integer>> entrySet = PermissionLookup.SIMPLE_PERMISSION_MASKS.entrySet();
        String permissionMask;

        if (fileInfo == null)
            permissionMask = STRINGS[333]; else
            permissionMask = new StringBuilder(STRINGS[336]).append(scopeSuffix()).toString();

        for(Map.Entry<SimplePermission, Integer> e: entrySet)
        {
            String permissionName = PermissionDisplay.describePermission(e.getKey());

            final String maskOther;
            if (e.getKey().equals(SimplePermission.READ_EXECUTE))
                maskOther = STRINGS[325];
                else if (e.getKey().equals(SimplePermission.LIST_FOLDER_CONTENT))
                    maskOther = STRINGS[328];
                    else
                        maskOther = ""; //$NON-NLS-1$

            monitor.subTask(new StringBuilder(STRINGS[337]).append(permissionName).append(STRINGS[326]).toString());
            dataset.addValue(queryCount(new StringBuilder(String.valueOf(permissionMask)).append(STRINGS[331]).append(maskOther).toString(), e.getValue()), STRINGS[334], permissionName);
            if (monitor.isCanceled())
                return;

            monitor.subTask(new StringBuilder(STRINGS[321]).append(permissionName).append(STRINGS[335]).toString());
            dataset.addValue(queryCount(new StringBuilder(String.valueOf(permissionMask)).append(STRINGS[327]).append(maskOther).toString(), e.getValue()), STRINGS[323], permissionName);
            if (monitor.isCanceled())
                return;

            monitor.subTask(new StringBuilder(STRINGS[329]).append(permissionName).append(STRINGS[339]).toString());
            dataset.addValue(queryCount(new StringBuilder(String.valueOf(permissionMask)).append(STRINGS[341]).append(maskOther).toString(), e.getValue()), STRINGS[320], permissionName);
            if (monitor.isCanceled())
                return;

            monitor.subTask(new StringBuilder(STRINGS[332]).append(permissionName).append(STRINGS[319]).toString());
            dataset.addValue(queryCount(new StringBuilder(String.valueOf(permissionMask)).append(STRINGS[324]).append(maskOther).toString(), e.getValue()), STRINGS[322], permissionName);
            if (monitor.isCanceled())
                return;

            monitor.worked(1);
        }
        showBars(STRINGS[340], STRINGS[338], STRINGS[330], dataset, false, composite);
    }

    /**
     * Fetches the count for each permission type and the remaining ACL entries and puts them in a pie chart.
     */
    private void buildPermissionPie(Composite composite, IProgressMonitor monitor)
    {
        DefaultPieDataset dataset = new DefaultPieDataset();

        Set<Map.Entry<SimplePermission, Integer>> entrySet = PermissionLookup.SIMPLE_PERMISSION_MASKS.entrySet();
        String permissionMask;
        int totalCount = 0;

        if (fileInfo == null)
            permissionMask = STRINGS[208]; else
            permissionMask = new StringBuilder(STRINGS[200]).append(scopeSuffix()).toString();

        for(Map.Entry<SimplePermission, Integer> e: entrySet)
        {
            String permissionName = PermissionDisplay.describePermission(e.getKey());

            final String maskOther;
            if (e.getKey().equals(SimplePermission.READ_EXECUTE))
                maskOther = STRINGS[202];
                else if (e.getKey().equals(SimplePermission.LIST_FOLDER_CONTENT))
                    maskOther = STRINGS[206];
                    else
                        maskOther = ""; //$NON-NLS-1$

            monitor.subTask(new StringBuilder(STRINGS[203]).append(permissionName).append(STRINGS[201]).toString());
            Integer permissionCount = queryCount(new StringBuilder(String.valueOf(permissionMask)).append(maskOther).toString(), e.getValue());
            totalCount += permissionCount;
            dataset.setValue(permissionName, permissionCount);

            if (monitor.isCanceled())
                return;
            monitor.worked(1);
        }
        monitor.subTask(STRINGS[207]);
        int totalRemaining = countAcl() - totalCount;
        dataset.setValue(STRINGS[204], totalRemaining);
        monitor.worked(1);

        showPie(STRINGS[205], dataset, composite);
    }

    private void buildRatioPanelA(Composite composite, IProgressMonitor monitor)
    {
        monitor.subTask(STRINGS[39]);

        final String maskBright;
        if (fileInfo == null)
            maskBright = STRINGS[37]; else
            maskBright = new StringBuilder(STRINGS[42]).append(scopeSuffix()).toString();

        int part = queryCount(maskBright);
        monitor.worked(1);
        monitor.subTask(STRINGS[40]);

        int full = countFiles();
        monitor.worked(1);

        double value = 0;
        if (full > 0)
            value = ((double) part / (double) full) * 100.0;

        // *** SHOW RATIO CHART
        showRatio(new StringBuilder(STRINGS[41]).append(part).append(STRINGS[36]).append(full).append("").toString(), STRINGS[38], value, composite);
    }

    private void buildRatioPanelB(Composite composite, IProgressMonitor monitor)
    {
        monitor.subTask(STRINGS[32]);

        final String maskBright;
        if (fileInfo == null)
            maskBright = STRINGS[30]; else
            maskBright = new StringBuilder(STRINGS[31]).append(scopeSuffix()).toString();
        int part = queryCount(maskBright);
        monitor.worked(1);
        monitor.subTask(STRINGS[34]);

        int full = countFiles();
        monitor.worked(1);

        double value = 0;
        if (full > 0)
            value = ((double) part / (double) full) * 100.0;

        // *** SHOW RATIO CHART
        showRatio(new StringBuilder(STRINGS[29]).append(part).append(STRINGS[35]).append(full).append("").toString(), STRINGS[33], value, composite);
    }

    private void buildRatioPanelC(Composite composite, IProgressMonitor monitor)
    {
        monitor.subTask(STRINGS[13]);

        final String maskBright;
        if (fileInfo == null)
            maskBright = STRINGS[7]; else
            maskBright = new StringBuilder(STRINGS[8]).append(scopeSuffix()).toString();
        int part = queryCount(maskBright);
        monitor.worked(1);
        monitor.subTask(STRINGS[10]);

        int full = queryCount(STRINGS[11]);
        monitor.worked(1);

        double value = 0;
        if (full > 0)
            value = ((double) part / (double) full) * 100.0;

        // *** SHOW RATIO CHART
        showRatio(new StringBuilder(STRINGS[12]).append(part).append(STRINGS[9]).append(full).append("").toString(), STRINGS[6], value, composite);
    }

    private void buildRatioPanelD(Composite composite, IProgressMonitor monitor)
    {
        monitor.subTask(STRINGS[403]);

        final String maskBright;
        if (fileInfo == null)
            maskBright = STRINGS[399]; else
            maskBright = new StringBuilder(STRINGS[400]).append(scopeSuffix()).toString();
        int part = queryCount(maskBright);
        monitor.worked(1);
        monitor.subTask(STRINGS[405]);

        int full = queryCount(STRINGS[401]);
        monitor.worked(1);

        double value = 0;
        if (full > 0)
            value = ((double) part / (double) full) * 100.0;

        // *** SHOW RATIO CHART
        showRatio(new StringBuilder(STRINGS[404]).append(part).append(STRINGS[402]).append(full).append("").toString(), STRINGS[406], value, composite);
    }

    /**
     * Static test data
     */
    private void buildSamplePie(Composite composite, IProgressMonitor monitor)
    {
        DefaultPieDataset dataset = new DefaultPieDataset();

        monitor.subTask(STRINGS[269]);
        dataset.setValue(STRINGS[273], 78);
        if (monitor.isCanceled())
            return;
        monitor.worked(1);
        monitor.subTask(STRINGS[272]);
        dataset.setValue(STRINGS[279], 134);
        if (monitor.isCanceled())
            return;
        monitor.worked(1);
        monitor.subTask(STRINGS[270]);
        dataset.setValue(STRINGS[275], 76);
        if (monitor.isCanceled())
            return;
        monitor.worked(1);
        monitor.subTask(STRINGS[267]);
        dataset.setValue(STRINGS[271], 53);
        if (monitor.isCanceled())
            return;
        monitor.worked(1);
        monitor.subTask(STRINGS[276]);
        dataset.setValue(STRINGS[277], 48);
        if (monitor.isCanceled())
            return;
        monitor.worked(1);
        monitor.subTask(STRINGS[268]);
        dataset.setValue(STRINGS[274], 859);
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        showPie(STRINGS[278], dataset, composite);
    }

    /**
     * Fetches the count for each group type
     */
    private void buildMemberTypePie(Composite composite, IProgressMonitor monitor)
    {
        DefaultPieDataset dataset = new DefaultPieDataset();

        String maskGroup;
        if (fileInfo == null)
            maskGroup = STRINGS[195]; else
            maskGroup = new StringBuilder(STRINGS[196]).append(scopeSuffix()).toString();

        monitor.subTask(STRINGS[187]);
        dataset.setValue(STRINGS[189], queryCount(maskGroup, Member.GroupType.COMPUTER_LOCAL.ordinal()));
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        monitor.subTask(STRINGS[198]);
        dataset.setValue(STRINGS[192], queryCount(maskGroup, Member.GroupType.DOMAIN_LOCAL.ordinal()));
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        monitor.subTask(STRINGS[197]);
        dataset.setValue(STRINGS[191], queryCount(maskGroup, Member.GroupType.GLOBAL.ordinal()));
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        monitor.subTask(STRINGS[184]);
        dataset.setValue(STRINGS[193], queryCount(maskGroup, Member.GroupType.UNIVERSAL.ordinal()));
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        monitor.subTask(STRINGS[199]);
        dataset.setValue(STRINGS[186], queryCount(maskGroup, Member.GroupType.DOMAIN_BUILTIN.ordinal()));
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        monitor.subTask(STRINGS[188]);
        dataset.setValue(STRINGS[185], queryCount(STRINGS[190]));
        if (monitor.isCanceled())
            return;
        monitor.worked(1);

        showPie(STRINGS[194], dataset, composite);
    }

    private void buildSampleBars1(Composite composite, IProgressMonitor monitor)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        final String mask;
        if (fileInfo == null)
            mask = STRINGS[226]; else
            mask = new StringBuilder(STRINGS[264]).append(scopeSuffix()).toString();

        DBObject.buildQuery(mask, STRINGS[214], STRINGS[231], 25);

        monitor.subTask(STRINGS[220]);
        dataset.addValue(76, STRINGS[252], STRINGS[238]);
        dataset.addValue(63, STRINGS[229], STRINGS[221]);
        dataset.addValue(58, STRINGS[257], STRINGS[253]);
        dataset.addValue(55, STRINGS[246], STRINGS[217]);
        dataset.addValue(53, STRINGS[236], STRINGS[243]);
        dataset.addValue(52, STRINGS[262], STRINGS[233]);
        dataset.addValue(51, STRINGS[263], STRINGS[239]);
        dataset.addValue(48, STRINGS[248], STRINGS[242]);
        dataset.addValue(47, STRINGS[228], STRINGS[213]);
        dataset.addValue(44, STRINGS[247], STRINGS[240]);
        dataset.addValue(41, STRINGS[235], STRINGS[259]);
        dataset.addValue(40, STRINGS[244], STRINGS[209]);
        dataset.addValue(35, STRINGS[256], STRINGS[223]);
        dataset.addValue(32, STRINGS[251], STRINGS[211]);
        dataset.addValue(28, STRINGS[245], STRINGS[249]);
        dataset.addValue(27, STRINGS[260], STRINGS[255]);
        dataset.addValue(25, STRINGS[254], STRINGS[265]);
        dataset.addValue(24, STRINGS[266], STRINGS[241]);
        dataset.addValue(22, STRINGS[227], STRINGS[261]);
        dataset.addValue(20, STRINGS[210], STRINGS[234]);
        dataset.addValue(17, STRINGS[224], STRINGS[219]);
        dataset.addValue(16, STRINGS[225], STRINGS[222]);
        dataset.addValue(14, STRINGS[218], STRINGS[215]);
        dataset.addValue(12, STRINGS[250], STRINGS[232]);
        dataset.addValue(12, STRINGS[230], STRINGS[216]);

        monitor.worked(1);

        showBars(STRINGS[258], STRINGS[212], STRINGS[237], dataset, true, composite);
    }

    private void buildSampleBars2(Composite composite, IProgressMonitor monitor)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        DBObject.buildQuery(STRINGS[366], STRINGS[344], STRINGS[383], 25);

        monitor.subTask(STRINGS[370]);
        dataset.addValue(48, STRINGS[369], STRINGS[375]);
        dataset.addValue(45, STRINGS[393], STRINGS[345]);
        dataset.addValue(38, STRINGS[351], STRINGS[342]);
        dataset.addValue(37, STRINGS[392], STRINGS[355]);
        dataset.addValue(35, STRINGS[377], STRINGS[396]);
        dataset.addValue(33, STRINGS[379], STRINGS[381]);
        dataset.addValue(31, STRINGS[356], STRINGS[348]);
        dataset.addValue(28, STRINGS[359], STRINGS[361]);
        dataset.addValue(27, STRINGS[352], STRINGS[390]);
        dataset.addValue(25, STRINGS[372], STRINGS[374]);
        dataset.addValue(23, STRINGS[358], STRINGS[388]);
        dataset.addValue(18, STRINGS[378], STRINGS[360]);
        dataset.addValue(16, STRINGS[376], STRINGS[346]);
        dataset.addValue(15, STRINGS[395], STRINGS[380]);
        dataset.addValue(13, STRINGS[365], STRINGS[357]);
        dataset.addValue(13, STRINGS[362], STRINGS[394]);
        dataset.addValue(12, STRINGS[364], STRINGS[373]);
        dataset.addValue(12, STRINGS[343], STRINGS[350]);
        dataset.addValue(11, STRINGS[363], STRINGS[382]);
        dataset.addValue(10, STRINGS[397], STRINGS[386]);
        dataset.addValue(10, STRINGS[389], STRINGS[391]);
        dataset.addValue(10, STRINGS[347], STRINGS[354]);
        dataset.addValue(9, STRINGS[398], STRINGS[371]);
        dataset.addValue(9, STRINGS[367], STRINGS[349]);
        dataset.addValue(9, STRINGS[387], STRINGS[384]);
        monitor.worked(1);

        showBars(STRINGS[353], STRINGS[385], STRINGS[368], dataset, true, composite);
    }

    private void buildSampleBars3(Composite composite, IProgressMonitor monitor)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        DBObject.buildQuery(STRINGS[179], STRINGS[170], STRINGS[175], 25);

        monitor.subTask(STRINGS[171]);
        dataset.addValue(802, STRINGS[182], STRINGS[180]);
        dataset.addValue(763, STRINGS[173], STRINGS[155]);
        dataset.addValue(234, STRINGS[168], STRINGS[169]);
        dataset.addValue(128, STRINGS[150], STRINGS[167]);
        dataset.addValue(96, STRINGS[172], STRINGS[164]);
        dataset.addValue(85, STRINGS[177], STRINGS[138]);
        dataset.addValue(73, STRINGS[145], STRINGS[151]);
        dataset.addValue(68, STRINGS[148], STRINGS[130]);
        dataset.addValue(61, STRINGS[162], STRINGS[131]);
        dataset.addValue(56, STRINGS[176], STRINGS[154]);
        dataset.addValue(51, STRINGS[156], STRINGS[161]);
        dataset.addValue(50, STRINGS[139], STRINGS[149]);
        dataset.addValue(47, STRINGS[136], STRINGS[178]);
        dataset.addValue(43, STRINGS[158], STRINGS[166]);
        dataset.addValue(42, STRINGS[144], STRINGS[163]);
        dataset.addValue(40, STRINGS[128], STRINGS[134]);
        dataset.addValue(36, STRINGS[141], STRINGS[135]);
        dataset.addValue(35, STRINGS[142], STRINGS[132]);
        dataset.addValue(32, STRINGS[152], STRINGS[159]);
        dataset.addValue(31, STRINGS[127], STRINGS[160]);
        dataset.addValue(30, STRINGS[133], STRINGS[143]);
        dataset.addValue(25, STRINGS[147], STRINGS[129]);
        dataset.addValue(22, STRINGS[174], STRINGS[140]);
        dataset.addValue(15, STRINGS[153], STRINGS[181]);
        dataset.addValue(8, STRINGS[137], STRINGS[146]);

        showBars(STRINGS[157], STRINGS[126], STRINGS[165], dataset, true, composite);
    }

    private void buildSampleBars4(Composite composite, IProgressMonitor monitor)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        final String mask;
        if (fileInfo == null)
            mask = STRINGS[58]; else
            mask = new StringBuilder(STRINGS[96]).append(scopeSuffix()).toString();

        DBObject.buildQuery(mask, STRINGS[100], STRINGS[63], 25);

        dataset.addValue(286, STRINGS[67], STRINGS[104]);
        dataset.addValue(244, STRINGS[56], STRINGS[54]);
        dataset.addValue(235, STRINGS[85], STRINGS[51]);
        dataset.addValue(230, STRINGS[108], STRINGS[69]);
        dataset.addValue(218, STRINGS[107], STRINGS[102]);
        dataset.addValue(178, STRINGS[98], STRINGS[57]);
        dataset.addValue(155, STRINGS[99], STRINGS[82]);
        dataset.addValue(135, STRINGS[75], STRINGS[92]);
        dataset.addValue(126, STRINGS[95], STRINGS[90]);
        dataset.addValue(122, STRINGS[91], STRINGS[70]);
        dataset.addValue(115, STRINGS[83], STRINGS[101]);
        dataset.addValue(105, STRINGS[105], STRINGS[88]);
        dataset.addValue(98, STRINGS[64], STRINGS[65]);
        dataset.addValue(95, STRINGS[106], STRINGS[78]);
        dataset.addValue(95, STRINGS[73], STRINGS[50]);
        dataset.addValue(87, STRINGS[53], STRINGS[66]);
        dataset.addValue(82, STRINGS[72], STRINGS[55]);
        dataset.addValue(82, STRINGS[77], STRINGS[71]);
        dataset.addValue(78, STRINGS[87], STRINGS[52]);
        dataset.addValue(75, STRINGS[93], STRINGS[79]);
        dataset.addValue(66, STRINGS[68], STRINGS[94]);
        dataset.addValue(63, STRINGS[74], STRINGS[89]);
        dataset.addValue(58, STRINGS[81], STRINGS[61]);
        dataset.addValue(57, STRINGS[103], STRINGS[97]);
        dataset.addValue(48, STRINGS[76], STRINGS[84]);
        dataset.addValue(41, STRINGS[59], STRINGS[62]);
        monitor.worked(1);

        showBars(STRINGS[60], STRINGS[86], STRINGS[80], dataset, true, composite);
    }

    private void buildCountPie(Composite composite, IProgressMonitor monitor)
    {
        DefaultPieDataset dataset = new DefaultPieDataset();

        monitor.subTask(STRINGS[284]);
        int part;
        if (fileInfo == null)
            part = queryCount(STRINGS[285]); else
            part = queryCount(new StringBuilder(STRINGS[281]).append(scopeSuffix()).toString());
        dataset.setValue(STRINGS[280], part);
        monitor.worked(1);
        monitor.subTask(STRINGS[283]);
        int diff = countFiles() - part;
        dataset.setValue(STRINGS[282], diff);
        monitor.worked(1);

        showPie(STRINGS[286], dataset, composite);
    }

    private void buildStaticRatio(Composite composite, IProgressMonitor monitor)
    {
        monitor.subTask(STRINGS[26]);
        int part = queryCount(STRINGS[23]);
        monitor.worked(1);
        monitor.subTask(STRINGS[25]);
        int full = queryCount(STRINGS[24]);
        monitor.worked(1);

        part = 6798;
        full = 13454;

        double value = 0;
        if (full > 0)
            value = ((double) part / (double) full) * 100.0;

        // *** SHOW RATIO CHART
        showRatio(new StringBuilder(STRINGS[22]).append(part).append(STRINGS[28]).append(full).append("").toString(), STRINGS[27], value, composite);
    }

    private void buildQueryBars(Composite composite, IProgressMonitor monitor)
    {
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String sql;
        if (fileInfo == null)
            sql = STRINGS[289]; else
            sql = new StringBuilder(STRINGS[298]).append(scopeSuffix()).toString();

        sql = DBObject.buildQuery(sql, STRINGS[292], STRINGS[293], 25);

        monitor.subTask(STRINGS[297]);
        Connection connection = null;
        try
        {
            PreparedStatement statement;
            if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL))
            {
                // stream the rows instead of loading the whole result
                connection = DBUtil.getConnection(false);
                statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                statement.setFetchSize(Integer.MIN_VALUE);
            }
            else
            {
                connection = DBUtil.getConnection();
                statement = connection.prepareStatement(sql);
            }
            DBObject.processQuery(statement, new DBObjectResult()
            {
                @Override
                public void process(ResultSet resultSet) throws SQLException
                {
                    dataset.addValue(resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3));
                }
            });
        }
        catch(Exception ex)
        {
            LOGGER.error(STRINGS[291], ex);
            MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[296], new StringBuilder(STRINGS[299]).append(ex.getMessage()).toString());
        }
        finally
        {
            try
            {
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && connection != null)
                    connection.close();
            }
            catch(Exception ex)
            {
                LOGGER.error(STRINGS[290], ex);
            }
        }
        monitor.worked(1);

        showBars(STRINGS[295], STRINGS[288], STRINGS[287], dataset, true, composite);
    }

    private void buildQueryBarsB(Composite composite, IProgressMonitor monitor)
    {
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String sql;
        if (fileInfo == null)
            sql = STRINGS[122]; else
            sql = new StringBuilder(STRINGS[119]).append(scopeSuffix()).toString();

        sql = DBObject.buildQuery(sql, STRINGS[120], STRINGS[109], 25);

        try
        {
            sql = DBObject.convertQuery(sql);
        }
        catch(DBException ex)
        {
            LOGGER.error(STRINGS[123], ex.getMessage());
            MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[117], new StringBuilder(STRINGS[113]).append(ex.getMessage()).toString());
        }

        monitor.subTask(STRINGS[112]);
        Connection connection = null;
        try
        {
            PreparedStatement statement;
            if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL))
            {
                // stream the rows instead of loading the whole result
                connection = DBUtil.getConnection(false);
                statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                statement.setFetchSize(Integer.MIN_VALUE);
            }
            else
            {
                connection = DBUtil.getConnection();
                statement = connection.prepareStatement(sql);
            }
            DBObject.processQuery(statement, new DBObjectResult()
            {
                @Override
                public void process(ResultSet resultSet) throws SQLException
                {
                    dataset.addValue(resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3));
                }
            });
        }
        catch(Exception ex)
        {
            LOGGER.error(STRINGS[115], ex);
            MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[124], new StringBuilder(STRINGS[111]).append(ex.getMessage()).toString());
        }
        finally
        {
            try
            {
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && connection != null)
                    connection.close();
            }
            catch(Exception ex)
            {
                LOGGER.error(STRINGS[125], ex);
            }
        }
        monitor.worked(1);

        showBars(STRINGS[116], STRINGS[110], STRINGS[121], dataset, true, composite);
    }

    private void buildQueryBarsC(Composite composite, IProgressMonitor monitor)
    {
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String sql;
        if (fileInfo == null)
            sql = STRINGS[415]; else
            sql = new StringBuilder(STRINGS[413]).append(scopeSuffix()).toString();

        sql = DBObject.buildQuery(sql, STRINGS[416], STRINGS[408], 25);

        try
        {
            sql = DBObject.convertQuery(sql);
        }
        catch(DBException ex)
        {
            LOGGER.error(STRINGS[420], ex.getMessage());
            MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[414], new StringBuilder(STRINGS[411]).append(ex.getMessage()).toString());
        }

        monitor.subTask(STRINGS[407]);
        Connection connection = null;
        try
        {
            PreparedStatement statement;
            if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL))
            {
                // stream the rows instead of loading the whole result
                connection = DBUtil.getConnection(false);
                statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                statement.setFetchSize(Integer.MIN_VALUE);
            }
            else
            {
                connection = DBUtil.getConnection();
                statement = connection.prepareStatement(sql);
            }
            DBObject.processQuery(statement, new DBObjectResult()
            {
                @Override
                public void process(ResultSet resultSet) throws SQLException
                {
                    dataset.addValue(resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3));
                }
            });
        }
        catch(Exception ex)
        {
            LOGGER.error(STRINGS[417], ex);
            MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[421], new StringBuilder(STRINGS[410]).append(ex.getMessage()).toString());
        }
        finally
        {
            try
            {
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && connection != null)
                    connection.close();
            }
            catch(Exception ex)
            {
                LOGGER.error(STRINGS[419], ex);
            }
        }
        monitor.worked(1);

        showBars(STRINGS[412], STRINGS[409], STRINGS[418], dataset, true, composite);
    }

    private void buildTimedRatio(Composite composite, IProgressMonitor monitor)
    {
        monitor.subTask(STRINGS[45]);
        int part = countAcl();
        monitor.worked(1);
        monitor.subTask(STRINGS[46]);
        int full = countFiles();
        monitor.worked(1);

        double value = 0;
        if (full > 0)
            value = (double) part / full;

        // *** SHOW RATIO CHART
        showRatio(new StringBuilder(STRINGS[47]).append(part).append(STRINGS[48]).append(full).append("").toString(), STRINGS[49], value, composite, 10.0, 20.0, 30.0);
    }

    private void showPie(final String title, final PieDataset dataset, final Composite panel)
    {
        Runnable main = new Runnable()
        {
            @Override
            public void run()
            {
                if (panel.getChildren().length > 1)
                    panel.getChildren()[1].dispose();
                panel.getChildren()[0].setVisible(false);
                ((GridData) panel.getChildren()[0].getLayoutData()).exclude = true;

                Composite chartComp = new Composite(panel, SWT.EMBEDDED);
                chartComp.setLayoutData(new GridData(GridData.FILL_BOTH));

                JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, true, false);
                Frame frame = SWT_AWT.new_Frame(chartComp);
                frame.setBackground(BACKGROUND);
                frame.add(new ChartPanel(chart));
                panel.layout();
            }
        };
        Display.getDefault().syncExec(main);
    }

    private void showBars(final String title, final String xAxisLabel, final String yAxisLabel, final CategoryDataset dataset, final boolean smallBars, final Composite panel)
    {
        Runnable main = new Runnable()
        {
            @Override
            public void run()
            {
                if (panel.getChildren().length > 1)
                    panel.getChildren()[1].dispose();
                panel.getChildren()[0].setVisible(false);
                ((GridData) panel.getChildren()[0].getLayoutData()).exclude = true;

                Composite chartComp = new Composite(panel, SWT.EMBEDDED);
                chartComp.setLayoutData(new GridData(GridData.FILL_BOTH));

                JFreeChart chart = ChartFactory.createBarChart(title, xAxisLabel, yAxisLabel, dataset, PlotOrientation.HORIZONTAL, true, true, false);

                if (smallBars)
                {
                    CategoryPlot plot = chart.getCategoryPlot();
                    BarRenderer barRenderer = (BarRenderer) plot.getRenderer();
                    barRenderer.setMaximumBarWidth(.03);
                }

                Frame frame = SWT_AWT.new_Frame(chartComp);
                frame.setBackground(BACKGROUND);
                frame.add(new ChartPanel(chart));
                panel.layout();
            }
        };
        Display.getDefault().syncExec(main);
    }

    private void showRatio(final String title, final String caption, final double value, final Composite panel)
    {
        showRatio(title, caption, value, panel, 30.0, 70.0, 100.0);
    }

    private void showRatio(final String title, final String caption, final double value, final Composite panel, final double tick1, final double tick2, final double tick3)
    {
        // *** BUILD RATIO CHART
        Runnable main = new Runnable()
        {
            @Override
            public void run()
            {
                if (panel.getChildren().length > 1)
                    panel.getChildren()[1].dispose();
                panel.getChildren()[0].setVisible(false);
                ((GridData) panel.getChildren()[0].getLayoutData()).exclude = true;

                Composite chartComp = new Composite(panel, SWT.EMBEDDED);
                chartComp.setLayoutData(new GridData(GridData.FILL_BOTH));

                MeterPlot plot = new MeterPlot(new DefaultValueDataset(value));
                plot.setUnits(caption);
                plot.setRange(new Range(0.0, tick3));
                plot.addInterval(new MeterInterval(String.valueOf(tick1), new Range(0.0, tick1)));
                plot.addInterval(new MeterInterval(String.valueOf(tick2), new Range(tick1, tick2)));
                plot.addInterval(new MeterInterval(String.valueOf(tick3), new Range(tick2, tick3)));

                // *** ADD RATIO CHART
                Frame frame = SWT_AWT.new_Frame(chartComp);
                frame.setBackground(BACKGROUND);
                frame.add(new ChartPanel(new JFreeChart(title, plot)));
                panel.layout();
            }
        };
        Display.getDefault().syncExec(main);
    }

    private Integer queryCount(String select, Object... values)
    {
        Integer count = 0;
        ResultSet resultSet = null;
        try
        {
            resultSet = DBObject.executeQuery(select, values);
            if (resultSet.next())
            {
                count = resultSet.getInt(1);
            }
            resultSet.close();
        }
        catch(DBException | SQLException ex)
        {
            LOGGER.error(STRINGS[0] + select, ex);
            MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[1], new StringBuilder(STRINGS[5]).append(ex.getMessage()).toString());
        }
        finally
        {
            try
            {
                resultSet.close();
            }
            catch(Exception ex)
            {
                LOGGER.warn(STRINGS[2], ex);
            }
        }
        return count;
    }

    private Integer countAcl()
    {
        int part = 0;
        if (fileInfo == null)
            try
            {
                part = AclItem.loadTableId();
            }
            catch(DBException ex)
            {
                LOGGER.error(STRINGS[14], ex);
                MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[15], new StringBuilder(STRINGS[16]).append(ex.getMessage()).toString());
            }

        if (fileInfo != null)
        {
            String select = new StringBuilder(STRINGS[17]).append(scopeSuffix()).toString();
            part = queryCount(select);
        }
        return part;
    }

    private Integer countFiles()
    {
        int full = 0;
        if (fileInfo == null)
            try
            {
                full = FileInfo.cachedCount();
            }
            catch(DBException ex)
            {
                LOGGER.error(STRINGS[21], ex);
                MessageDialogs.showMessage(SWT.ICON_ERROR, STRINGS[20], new StringBuilder(STRINGS[18]).append(ex.getMessage()).toString());
            }

        if (fileInfo != null)
        {
            String select = new StringBuilder(STRINGS[19]).append(scopeSuffix()).toString();
            full = queryCount(select);
        }
        return full;
    }

    private String scopeSuffix()
    {
        return new StringBuilder(STRINGS[43]).append(fileInfo.getSlug().replace("'", "''")).append(STRINGS[44]).toString();
    }

    @Focus
    public void setFocus()
    {
    }

    private static char[] toCharArrayXor(final String arg){final char[] result = arg.toCharArray(); if (result.length == 1) result[0] ^= ':'; return result;}
    private static String decodeXorString(final char[] array){
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, max = array.length; max > i; ++i) {
            sb.append((char) (array[i] ^ (((i % 5) == 3) ? ',' : ((i % 5) == 0) ? '+' : ((i % 5) == 2) ? '\u0002' : ((i % 5) == 1) ? 'x' : ':')));
        }
        return sb.toString().intern();
    }
}
