/*
 * Builds a UI part that shows six chart panels of counts taken from the stored permission data,
 * and a combo box mode decides which six charts they are. createControls lays out a toolbar and a
 * grid of six panels; each panel starts with a label panel and a build button, and the Start
 * button builds all six in turn. Building runs on a ProgressMonitorDialog worker thread. loadGroup
 * picks a build method by mode and slot, the build method counts rows through DBObject queries
 * into a JFreeChart dataset, and a show method swaps the panel's label for a chart on the UI
 * thread through syncExec. All query and display text comes from the static strings table, looked
 * up by index.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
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

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditPart {

	/**
	 * Set in the static block after the strings table, so it is assigned before any instance
	 * exists.
	 */
	static final Logger logger;
	public static final String CLASS_PANEL_TITLE;
	/**
	 * AWT colour, not SWT, because it is handed to JFreeChart as the plot background of every
	 * chart this part draws.
	 */
	static final Color backgroundColor;
	/**
	 * Its selection index (0, 1 or 2, one per item added in createControls) is copied into mode.
	 */
	Combo modeCombo;
	/**
	 * Slot arrays indexed 0 to 5, the same index the build buttons and loadGroup use. Each panel
	 * keeps its label panel as child 0 and, once built, a chart as child 1; the clear and refresh
	 * code depends on that order.
	 */
	private Composite groupPanels[] = new Composite[6];
	private CLabel groupLabels[] = new CLabel[6];
	private Button groupButtons[] = new Button[6];
		
	/**
	 * When null, each filtered builder uses its unfiltered query text. When set, fileCondition()
	 * is appended to narrow the count to this object's id.
	 */
	FileInfo fileInfo;
	
	/**
	 * Created while the part is constructed. Display.getCurrent() returns null off a UI thread, so
	 * construction must happen on the display thread.
	 */
	ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
	/**
	 * Chart set selector that loadGroup, groupType and refreshLabels switch on. It starts at 0,
	 * which matches modeCombo.select(0).
	 */
	int mode;

	@Inject
	private IStylingEngine stylingEngine;	
	
	/**
	 * Lookup table of query and display text. Every index this class reads, up to 252, falls
	 * inside its 253 slots; a higher index would throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] strings;

	static {
		// Every entry goes through unscramble and then decode. The array is published to strings
		// only after all slots are filled.
		String[] values = new String[253];
		// Public constant built the same way as the table entries, but kept outside the array.
		CLASS_PANEL_TITLE = decode(unscramble(""));
		values[0] = decode(unscramble(""));
		values[1] = decode(unscramble(""));
		values[2] = decode(unscramble(""));
		values[3] = decode(unscramble(""));
		values[4] = decode(unscramble(""));
		values[5] = decode(unscramble(""));
		values[6] = decode(unscramble(""));
		values[7] = decode(unscramble(""));
		values[8] = decode(unscramble(""));
		values[9] = decode(unscramble(""));
		values[10] = decode(unscramble(""));
		values[11] = decode(unscramble(""));
		values[12] = decode(unscramble(""));
		values[13] = decode(unscramble(""));
		values[14] = decode(unscramble(""));
		values[15] = decode(unscramble(""));
		values[16] = decode(unscramble(""));
		values[17] = decode(unscramble(""));
		values[18] = decode(unscramble(""));
		values[19] = decode(unscramble(""));
		values[20] = decode(unscramble(""));
		values[21] = decode(unscramble(""));
		values[22] = decode(unscramble(""));
		values[23] = decode(unscramble(""));
		values[24] = decode(unscramble(""));
		values[25] = decode(unscramble(""));
		values[26] = decode(unscramble(""));
		values[27] = decode(unscramble(""));
		values[28] = decode(unscramble(""));
		values[29] = decode(unscramble(""));
		values[30] = decode(unscramble(""));
		values[31] = decode(unscramble(""));
		values[32] = decode(unscramble(""));
		values[33] = decode(unscramble(""));
		values[34] = decode(unscramble(""));
		values[35] = decode(unscramble(""));
		values[36] = decode(unscramble(""));
		values[37] = decode(unscramble(""));
		values[38] = decode(unscramble(""));
		values[39] = decode(unscramble(""));
		values[40] = decode(unscramble(""));
		values[41] = decode(unscramble(""));
		values[42] = decode(unscramble(""));
		values[43] = decode(unscramble(""));
		values[44] = decode(unscramble(""));
		values[45] = decode(unscramble(""));
		values[46] = decode(unscramble(""));
		values[47] = decode(unscramble(""));
		values[48] = decode(unscramble(""));
		values[49] = decode(unscramble(""));
		values[50] = decode(unscramble(""));
		values[51] = decode(unscramble(""));
		values[52] = decode(unscramble(""));
		values[53] = decode(unscramble(""));
		values[54] = decode(unscramble(""));
		values[55] = decode(unscramble(""));
		values[56] = decode(unscramble(""));
		values[57] = decode(unscramble(""));
		values[58] = decode(unscramble(""));
		values[59] = decode(unscramble(""));
		values[60] = decode(unscramble(""));
		values[61] = decode(unscramble(""));
		values[62] = decode(unscramble(""));
		values[63] = decode(unscramble(""));
		values[64] = decode(unscramble(""));
		values[65] = decode(unscramble(""));
		values[66] = decode(unscramble(""));
		values[67] = decode(unscramble(""));
		values[68] = decode(unscramble(""));
		values[69] = decode(unscramble(""));
		values[70] = decode(unscramble(""));
		values[71] = decode(unscramble(""));
		values[72] = decode(unscramble(""));
		values[73] = decode(unscramble(""));
		values[74] = decode(unscramble(""));
		values[75] = decode(unscramble(""));
		values[76] = decode(unscramble(""));
		values[77] = decode(unscramble(""));
		values[78] = decode(unscramble(""));
		values[79] = decode(unscramble(""));
		values[80] = decode(unscramble(""));
		values[81] = decode(unscramble(""));
		values[82] = decode(unscramble(""));
		values[83] = decode(unscramble(""));
		values[84] = decode(unscramble(""));
		values[85] = decode(unscramble(""));
		values[86] = decode(unscramble(""));
		values[87] = decode(unscramble(""));
		values[88] = decode(unscramble(""));
		values[89] = decode(unscramble(""));
		values[90] = decode(unscramble(""));
		values[91] = decode(unscramble(""));
		values[92] = decode(unscramble(""));
		values[93] = decode(unscramble(""));
		values[94] = decode(unscramble(""));
		values[95] = decode(unscramble(""));
		values[96] = decode(unscramble(""));
		values[97] = decode(unscramble(""));
		values[98] = decode(unscramble(""));
		values[99] = decode(unscramble(""));
		values[100] = decode(unscramble(""));
		values[101] = decode(unscramble(""));
		values[102] = decode(unscramble(""));
		values[103] = decode(unscramble(""));
		values[104] = decode(unscramble(""));
		values[105] = decode(unscramble(""));
		values[106] = decode(unscramble(""));
		values[107] = decode(unscramble(""));
		values[108] = decode(unscramble(""));
		values[109] = decode(unscramble(""));
		values[110] = decode(unscramble(""));
		values[111] = decode(unscramble(""));
		values[112] = decode(unscramble(""));
		values[113] = decode(unscramble(""));
		values[114] = decode(unscramble(""));
		values[115] = decode(unscramble(""));
		values[116] = decode(unscramble(""));
		values[117] = decode(unscramble(""));
		values[118] = decode(unscramble(""));
		values[119] = decode(unscramble(""));
		values[120] = decode(unscramble(""));
		values[121] = decode(unscramble(""));
		values[122] = decode(unscramble(""));
		values[123] = decode(unscramble(""));
		values[124] = decode(unscramble(""));
		values[125] = decode(unscramble(""));
		values[126] = decode(unscramble(""));
		values[127] = decode(unscramble(""));
		values[128] = decode(unscramble(""));
		values[129] = decode(unscramble(""));
		values[130] = decode(unscramble(""));
		values[131] = decode(unscramble(""));
		values[132] = decode(unscramble(""));
		values[133] = decode(unscramble(""));
		values[134] = decode(unscramble(""));
		values[135] = decode(unscramble(""));
		values[136] = decode(unscramble(""));
		values[137] = decode(unscramble(""));
		values[138] = decode(unscramble(""));
		values[139] = decode(unscramble(""));
		values[140] = decode(unscramble(""));
		values[141] = decode(unscramble(""));
		values[142] = decode(unscramble(""));
		values[143] = decode(unscramble(""));
		values[144] = decode(unscramble(""));
		values[145] = decode(unscramble(""));
		values[146] = decode(unscramble(""));
		values[147] = decode(unscramble(""));
		values[148] = decode(unscramble(""));
		values[149] = decode(unscramble(""));
		values[150] = decode(unscramble(""));
		values[151] = decode(unscramble(""));
		values[152] = decode(unscramble(""));
		values[153] = decode(unscramble(""));
		values[154] = decode(unscramble(""));
		values[155] = decode(unscramble(""));
		values[156] = decode(unscramble(""));
		values[157] = decode(unscramble(""));
		values[158] = decode(unscramble(""));
		values[159] = decode(unscramble(""));
		values[160] = decode(unscramble(""));
		values[161] = decode(unscramble(""));
		values[162] = decode(unscramble(""));
		values[163] = decode(unscramble(""));
		values[164] = decode(unscramble(""));
		values[165] = decode(unscramble(""));
		values[166] = decode(unscramble(""));
		values[167] = decode(unscramble(""));
		values[168] = decode(unscramble(""));
		values[169] = decode(unscramble(""));
		values[170] = decode(unscramble(""));
		values[171] = decode(unscramble(""));
		values[172] = decode(unscramble(""));
		values[173] = decode(unscramble(""));
		values[174] = decode(unscramble(""));
		values[175] = decode(unscramble(""));
		values[176] = decode(unscramble(""));
		values[177] = decode(unscramble(""));
		values[178] = decode(unscramble(""));
		values[179] = decode(unscramble(""));
		values[180] = decode(unscramble(""));
		values[181] = decode(unscramble(""));
		values[182] = decode(unscramble(""));
		values[183] = decode(unscramble(""));
		values[184] = decode(unscramble(""));
		values[185] = decode(unscramble(""));
		values[186] = decode(unscramble(""));
		values[187] = decode(unscramble(""));
		values[188] = decode(unscramble(""));
		values[189] = decode(unscramble(""));
		values[190] = decode(unscramble(""));
		values[191] = decode(unscramble(""));
		values[192] = decode(unscramble(""));
		values[193] = decode(unscramble(""));
		values[194] = decode(unscramble(""));
		values[195] = decode(unscramble(""));
		values[196] = decode(unscramble(""));
		values[197] = decode(unscramble(""));
		values[198] = decode(unscramble(""));
		values[199] = decode(unscramble(""));
		values[200] = decode(unscramble(""));
		values[201] = decode(unscramble(""));
		values[202] = decode(unscramble(""));
		values[203] = decode(unscramble(""));
		values[204] = decode(unscramble(""));
		values[205] = decode(unscramble(""));
		values[206] = decode(unscramble(""));
		values[207] = decode(unscramble(""));
		values[208] = decode(unscramble(""));
		values[209] = decode(unscramble(""));
		values[210] = decode(unscramble(""));
		values[211] = decode(unscramble(""));
		values[212] = decode(unscramble(""));
		values[213] = decode(unscramble(""));
		values[214] = decode(unscramble(""));
		values[215] = decode(unscramble(""));
		values[216] = decode(unscramble(""));
		values[217] = decode(unscramble(""));
		values[218] = decode(unscramble(""));
		values[219] = decode(unscramble(""));
		values[220] = decode(unscramble(""));
		values[221] = decode(unscramble(""));
		values[222] = decode(unscramble(""));
		values[223] = decode(unscramble(""));
		values[224] = decode(unscramble(""));
		values[225] = decode(unscramble(""));
		values[226] = decode(unscramble(""));
		values[227] = decode(unscramble(""));
		values[228] = decode(unscramble(""));
		values[229] = decode(unscramble(""));
		values[230] = decode(unscramble(""));
		values[231] = decode(unscramble(""));
		values[232] = decode(unscramble(""));
		values[233] = decode(unscramble(""));
		values[234] = decode(unscramble(""));
		values[235] = decode(unscramble(""));
		values[236] = decode(unscramble(""));
		values[237] = decode(unscramble(""));
		values[238] = decode(unscramble(""));
		values[239] = decode(unscramble(""));
		values[240] = decode(unscramble(""));
		values[241] = decode(unscramble(""));
		values[242] = decode(unscramble(""));
		values[243] = decode(unscramble(""));
		values[244] = decode(unscramble(""));
		values[245] = decode(unscramble(""));
		values[246] = decode(unscramble(""));
		values[247] = decode(unscramble(""));
		values[248] = decode(unscramble(""));
		values[249] = decode(unscramble(""));
		values[250] = decode(unscramble(""));
		values[251] = decode(unscramble(""));
		values[252] = decode(unscramble(""));
		strings = values;
		// Assigned after the table. No method can log before class initialization finishes, so
		// this order is harmless.
		logger = LoggerFactory.getLogger(AuditPart.class.getName());
		backgroundColor = new Color(249, 249, 249);
	}
	
	/**
	 * Runs once after injection and builds the whole widget tree. It ends by calling
	 * refreshLabels, so every label starts with the mode 0 text.
	 */
	@PostConstruct
	public void createControls(Composite parent, EMenuService menuService)
	{
	
		// Zero spacing on the outer one-column layout keeps the toolbar row directly on top of the
		// chart grid.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;		
		parent.setLayout(gridLayout);
		
		//create top area
		Composite topArea = new Composite(parent,SWT.NONE);
		// Nine columns match the nine controls added below: label, path field, two buttons,
		// spacer, label, combo and two buttons. Together they make one row.
		gridLayout = new GridLayout(9, false);
		gridLayout.marginBottom=10;
		topArea.setLayout(gridLayout);
		CLabel label = new CLabel(topArea,SWT.NONE);
		label.setText(strings[234]);
		stylingEngine.setClassname(label, strings[244]);
		label.setLayoutData(new GridData());
		
		// Read-only, so its text changes only through the folder dialog or the clear button.
		final Text pathText = new Text(topArea,SWT.BORDER|SWT.READ_ONLY);		
		pathText.setText(strings[232]);
		GridData gridData = new GridData();
		gridData.widthHint = 400;
		pathText.setLayoutData(gridData);
		Button findLocationButton = new Button(topArea,SWT.PUSH);
		findLocationButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		findLocationButton.setToolTipText(strings[245]);
		findLocationButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		findLocationButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				DirectoryDialog folderDialog = new DirectoryDialog(Display.getDefault().getActiveShell());
				String path = folderDialog.open();
				// DirectoryDialog.open returns null when the user cancels, and in that case the
				// previous path is kept.
				if (path != null) {
					pathText.setText(path);
				}
			};
		});
		Button clearLocationButton = new Button(topArea,SWT.PUSH);
		clearLocationButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		clearLocationButton.setToolTipText(strings[241]);
		clearLocationButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		clearLocationButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				pathText.setText("");
			};
		});		

		// Empty composite with a fixed 30 by 10 size hint that opens a gap between the path
		// controls and the mode controls.
		Composite spacer = new Composite(topArea,SWT.NONE);
		GridData spacerData = new GridData();
		spacerData.widthHint = 30;
		spacerData.heightHint = 10;
		spacer.setLayoutData(spacerData);
		
		label = new CLabel(topArea,SWT.NONE);
		label.setText(strings[239]);
		stylingEngine.setClassname(label, strings[230]);
		// The only toolbar cell that grabs horizontal space, so it pushes the mode controls and
		// buttons to the right.
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		
		modeCombo = new Combo(topArea, SWT.BORDER|SWT.READ_ONLY);
		modeCombo.setLayoutData(new GridData());
		modeCombo.add(strings[233]);
		modeCombo.add(strings[235]);
		modeCombo.add(strings[242]);
		modeCombo.select(0);
		modeCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Changing mode also clears every panel through refreshLabels, because charts
				// built in another mode no longer match the new labels.
				mode = modeCombo.getSelectionIndex();
				refreshLabels();
			};
		});
		
		Button startAuditButton = new Button(topArea,SWT.PUSH);
		startAuditButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
		startAuditButton.setText(strings[243]);
		startAuditButton.setToolTipText(strings[231]);
		startAuditButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		startAuditButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				try {
					// Fork true runs the runnable on a separate thread, and cancelable true
					// enables the Cancel button. Widget work inside the build methods therefore
					// has to go through Display.syncExec.
					progressDialog.run(true, true, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								// The total is UNKNOWN because this one task spans all six groups.
								// The per-group totals from groupType are used only by the
								// single-group build buttons.
								monitor.beginTask("", IProgressMonitor.UNKNOWN);
								for(int idx=0;idx<6;idx++){
									loadGroup(idx,monitor);
									// Cancellation is checked between groups, so the group already
									// running finishes first. Each build method also checks the
									// same monitor.
									if(monitor.isCanceled())
										return;
								}
							} catch (Exception e) {
								// Wrapping the exception is how IRunnableWithProgress reports a
								// failure. ProgressMonitorDialog.run rethrows it on the UI thread,
								// where the outer catch prints it.
								throw new InvocationTargetException(e);
							} finally {
								monitor.done();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
		
		Button clearGroupsButton = new Button(topArea,SWT.PUSH);
		clearGroupsButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		clearGroupsButton.setText(strings[240]);
		clearGroupsButton.setToolTipText(strings[236]);
		clearGroupsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		clearGroupsButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Each panel goes back to its first state: the chart at child 1 is disposed, and
				// the label panel is shown again and put back into the layout.
				for(Composite panel : groupPanels){
				  if(panel.getChildren().length>1){
					  panel.getChildren()[1].dispose();
				  }
				  panel.getChildren()[0]
						  .setVisible(true);
				  ((GridData)panel.getChildren()[0].getLayoutData()).exclude=false;
				  panel.layout();
				}
			};
		});		
		
		Composite groupsPanel = new Composite(parent, SWT.BORDER);
		// Three columns with six panels give two rows of three. FILL_BOTH on each panel shares the
		// free space evenly.
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing=25;
		gridLayout.verticalSpacing = 25;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;		
		groupsPanel.setLayout(gridLayout);
		groupsPanel.setLayoutData(new GridData(GridData.FILL_BOTH));		
		for(int idx=0;idx<6;idx++){
	    	final Composite panel = new Composite(groupsPanel,SWT.BORDER);
	    	panel.setLayout(new GridLayout(1,false));
	    	panel.setLayoutData(new GridData(GridData.FILL_BOTH));
	    	groupPanels[idx]=panel;
	    	final Composite labelPanel = new Composite(panel,SWT.NONE);
	    	labelPanel.setLayout(new GridLayout(1,false));
	    	labelPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	    	final CLabel groupLabel = new CLabel(labelPanel,SWT.NONE);
	    	groupLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    	groupLabel.setAlignment(SWT.CENTER);
	    	// Each group label gets a CSS class, so its styling comes from the theme rather than
	    	// from code.
	    	stylingEngine.setClassname(groupLabel, strings[238]);
	    	groupLabels[idx]=groupLabel;
			final Button buttonBuild = new Button(labelPanel, SWT.PUSH);
	    	buttonBuild.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
	    	// The slot index is stored on the button because the loop variable idx is not
	    	// effectively final. The listener reads it back from the button instead.
	    	buttonBuild.setData(Integer.valueOf(idx));
	    	buttonBuild.setText(strings[237]);
	    	buttonBuild.setLayoutData(new GridData(GridData.CENTER,GridData.CENTER, true, true));	    		    	
	    	groupButtons[idx]=buttonBuild;
	    	
	    	buttonBuild.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent event) {					
					final int bIdx = (Integer)buttonBuild.getData();
					try{
						progressDialog.run(true, true, new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									// groupType(bIdx) gives the number of worked(1) calls expected
									// from this group. For example, mode 0 slot 0 gets 6 for the
									// six pie slices.
									monitor.beginTask("", groupType(bIdx));									
									loadGroup(bIdx,monitor);										
								} catch (Exception e) {
									e.printStackTrace();
									throw new InvocationTargetException(e);
								} finally {
									monitor.done();
								}
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
			});
		}
		// Sets the mode 0 label text into the group labels just created and resets each panel to
		// show its label panel.
		refreshLabels();
	}
	/**
	 * Dispatch table from (mode, slot) to one build method. A mode or slot outside 0 to 5 matches
	 * no case and does nothing. The task name joins a table prefix with the slot's label text.
	 */
	private void loadGroup(int bIdx, IProgressMonitor monitor){
		Composite composite = groupPanels[bIdx];
		monitor.setTaskName(strings[117] + groupLabels[bIdx].getText()+"");
		switch(mode){
		case 0:
			switch(bIdx){
			case 0: buildGroupTypePie(composite,monitor);break;
			case 1: buildFileChart(composite,monitor);break;
			case 2: buildDepthChart(composite,monitor);break;
			case 3: buildSharesChart(composite,monitor);break;
			case 4: buildOwnerChart(composite,monitor);break;
			case 5: buildDiskPercent(composite,monitor);break;
			}
			break;
		case 1:
			switch(bIdx){
			case 0: buildPermissionChart(composite,monitor);break;
			case 1: buildPermissionPie(composite,monitor);break;
			case 2: buildRatioGauge(composite,monitor);break;
			case 3: buildSummaryGauge(composite,monitor);break;
			case 4: buildUsagePercent(composite,monitor);break;
			case 5: buildMemberPercent(composite,monitor);break;			
			}			
			break;
		case 2:
			switch(bIdx){
			case 0: buildAccessPie(composite,monitor);break;
			case 1: buildBuiltinGroupPie(composite,monitor);break;
			case 2: buildAclChart(composite,monitor);break;		
			case 3: buildCountGauge(composite,monitor);break;
			case 4: buildItemChart(composite,monitor);break;
			case 5: buildMemberChart(composite,monitor);break;			
			}
			break;					
		}
		
	}
	
	/**
	 * Returns the work total that a single-group build passes to beginTask. Chart builders that
	 * read one result set report once, and the two-count gauges report twice. Any unknown mode or
	 * slot falls through to 0.
	 */
	private int groupType(int bIdx){
		
		switch(mode){
		case 0:
			switch(bIdx){
			case 0: return 6;
			case 1: return 1;
			case 2: return 1;
			case 3: return 1;
			case 4: return 1;
			case 5: return 2;
			}
			break;
		case 1:
			switch(bIdx){
			case 0: return 6;
			case 1: return 7;
			case 2: return 2;
			case 3: return 2;
			case 4: return 2;
			case 5: return 2;			
			}
			break;
		case 2:
			switch(bIdx){
			case 0: return 2;
			case 1: return 6;
			case 2: return 1;
			case 3: return 2;
			case 4: return 2;
			case 5: return 2;			
			}
			break;				
		}
		
		return 0;
	}
	

	
	/**
	 * Puts the six labels for the current mode into the group labels, then clears every panel with
	 * the same steps as the Clear button. Labels are never left unset for a valid mode.
	 */
	private void refreshLabels()
	{
		switch(mode){
		case 0:
			groupLabels[0].setText(strings[27]);
							groupLabels[1].setText(strings[17]);
							groupLabels[2].setText(strings[20]);
							groupLabels[3].setText(strings[24]);
							groupLabels[4].setText(strings[16]);
							groupLabels[5].setText(strings[19]);
			break;
		case 1:
			groupLabels[0].setText(strings[13]);
							groupLabels[1].setText(strings[21]);
							groupLabels[2].setText(strings[11]);
							groupLabels[3].setText(strings[28]);
							groupLabels[4].setText(strings[18]);
							groupLabels[5].setText(strings[26]);				
			
			break;
		case 2:
							groupLabels[0].setText(strings[22]);
							groupLabels[1].setText(strings[15]);
							groupLabels[2].setText(strings[12]);
							groupLabels[3].setText(strings[23]);
							groupLabels[4].setText(strings[25]);
							groupLabels[5].setText(strings[14]);
			break;			
		}
		
		//empty group panels
		for(int idx=0;idx<6;idx++){
			// A panel holds more than one child only after a show method has added a chart, so a
			// panel that was never built is just made visible again.
			if(groupPanels[idx].getChildren().length>1){
			  groupPanels[idx].getChildren()[1].dispose();
			}
			groupPanels[idx].getChildren()[0]
					  .setVisible(true);
			((GridData)groupPanels[idx].getChildren()[0].getLayoutData()).exclude=false;
			  groupPanels[idx].layout();
		}
		
		
	}
	
	/**
	 * Bar chart with one column per entry of PermissionLookup.PERMISSION_VALUES and four series
	 * per column. For each permission, four counts run whose query texts differ only in a middle
	 * fragment, and the map value is passed as the bind argument. The monitor advances once per
	 * permission, not once per query.
	 */
	private void buildPermissionChart(Composite composite,IProgressMonitor monitor)
	{
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		Iterator iterator = PermissionLookup.PERMISSION_VALUES.entrySet().iterator();
		// The conditional binds more loosely than +, so the null branch is strings[210] alone and
		// only the other branch gets fileCondition() appended.
		String folderCondition = fileInfo==null?strings[210]:strings[195] + fileCondition();
		while(iterator.hasNext()){
			Map.Entry permission = (Map.Entry) iterator.next();
			
			String permText = PermissionDisplay.getLabel((PermissionLookup.SimplePermission) permission.getKey());
			String cond = "";
			// Only READ_EXECUTE and LIST_FOLDER_CONTENT get an extra condition fragment. Every
			// other permission uses the empty cond, so its query is the base text plus the series
			// fragment.
			if(((PermissionLookup.SimplePermission) permission.getKey()).equals(PermissionLookup.SimplePermission.READ_EXECUTE))
				cond=strings[197];
			if(((PermissionLookup.SimplePermission) permission.getKey()).equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT))
				cond=strings[209];
			
				monitor.subTask(strings[193] + permText +strings[211]);				
				data.addValue(queryCount(folderCondition+ strings[200]+cond,permission.getValue()),strings[202],permText);	
				// A cancel stops the method before showBarChart, so the panel keeps its label and
				// no partial chart appears.
				if(monitor.isCanceled()){
					return;
				}
				monitor.subTask(strings[198] +permText +strings[215]);
				data.addValue(queryCount(folderCondition+ strings[194]+cond,permission.getValue()),strings[207],permText);					
				if(monitor.isCanceled()){
					return;
				}
				monitor.subTask(strings[208] + permText +strings[212]);
				data.addValue(queryCount(folderCondition+strings[199]+cond,permission.getValue()),strings[203],permText);				
				if(monitor.isCanceled()){
					return;
				}
				monitor.subTask(strings[213] + permText + strings[205]);
				data.addValue(queryCount(folderCondition+ strings[196]+cond,permission.getValue()),strings[206],permText);
				if(monitor.isCanceled()){
					return;
				}
				monitor.worked(1);
			
		}
		showBarChart(strings[201],strings[204],strings[214],data,false,composite);
	}
	
	@Focus
	public void setFocus() {
	}
	
	/**
	 * Pie chart with one slice per permission plus a remainder slice. The remainder is the ACL
	 * count minus the sum of the per-permission counts. For example, 100 ACLs with counts 30 and
	 * 20 give a remainder slice of 50.
	 */
	private void buildPermissionPie(Composite composite,IProgressMonitor monitor)
	{
		DefaultPieDataset data = new DefaultPieDataset();		
		Iterator iterator = PermissionLookup.PERMISSION_VALUES.entrySet().iterator();
		int total = 0;
		
		// Same loose binding as elsewhere: only the non-null branch receives fileCondition().
		String folderCondition = fileInfo==null?strings[86]:strings[87] + fileCondition();
		//count per permission
		while(iterator.hasNext()){
			Map.Entry permission = (Map.Entry) iterator.next();
			
			String permText = PermissionDisplay.getLabel((PermissionLookup.SimplePermission) permission.getKey());
			String cond = "";
			if(((PermissionLookup.SimplePermission) permission.getKey()).equals(PermissionLookup.SimplePermission.READ_EXECUTE))
				cond=strings[90];
			if(((PermissionLookup.SimplePermission) permission.getKey()).equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT))
				cond=strings[91];
			
			
			monitor.subTask(strings[93]+permText +strings[94]);
			Integer count = queryCount(folderCondition + cond,permission.getValue());
			// The running total feeds the remainder slice after the loop, so each slice is counted
			// in the total before its cancel check.
			total+=count;
			data.setValue(permText, count);
			if(monitor.isCanceled()){
				return;
			}
			monitor.worked(1);
		}
		monitor.subTask(strings[88]);
		// countAcls reads the whole table when fileInfo is null and the filtered query otherwise,
		// so the remainder uses the same scope as the slices.
		Integer mistreats = countAcls();
		mistreats -=total;
		data.setValue(strings[89], mistreats);
		monitor.worked(1);
		showPieChart(strings[92],data,composite);
	}
	/**
	 * Gauge of ACL count as a percentage of file count. For example, 25 ACLs over 200 files gives
	 * 12.5, which falls in the green band under 30 on showGauge's default bands.
	 */
	private void buildRatioGauge(Composite composite,IProgressMonitor monitor) {
		monitor.subTask(strings[191]);
		int filteredAclCount = queryCount(fileInfo==null?strings[188]:strings[192] + fileCondition());
		monitor.worked(1);
		monitor.subTask(strings[189]);
		int filterFCount = countFiles();
		monitor.worked(1);		
		double progressCount = 0.0;
		// Guarding the zero denominator keeps the needle at 0 instead of at the Infinity or NaN
		// that double division would produce.
		if(filterFCount>0){
			progressCount = ((double)filteredAclCount/((double)filterFCount))*100.0;
		}
		showGauge(strings[186]+filteredAclCount+strings[187]+filterFCount+"", strings[190], progressCount, composite);
		
	}
	/**
	 * Same percentage as buildRatioGauge, but with its own query text, task names and title
	 * fragments. A zero file count again leaves the needle at 0.
	 */
	private void buildSummaryGauge(Composite composite,IProgressMonitor monitor) {
		monitor.subTask(strings[156]);
		int filteredAclCount = queryCount(fileInfo==null?strings[153]:strings[154] + fileCondition());
		monitor.worked(1);		
		monitor.subTask(strings[157]);
		int filterFCount = countFiles();
		monitor.worked(1);
		double progressCount = 0.0;
		if(filterFCount>0){
			progressCount = ((double)filteredAclCount/((double)filterFCount))*100.0;
		}
		showGauge(strings[155]+filteredAclCount+strings[151]+filterFCount+"", strings[152], progressCount,composite);
		
	}
	/**
	 * Percentage of a filtered ACL count over a denominator query that never has fileCondition()
	 * appended. Narrowing to a file therefore lowers only the numerator.
	 */
	private void buildUsagePercent(Composite composite,IProgressMonitor monitor) {
		
		monitor.subTask(strings[72]);
		int filteredAclCount = queryCount(fileInfo==null?strings[77]:strings[73]+fileCondition());
		monitor.worked(1);
		monitor.subTask(strings[76]);
		int filterDcount = queryCount(strings[71]);				
		monitor.worked(1);		
		double progressCount = 0.0;
		if(filterDcount>0){
			progressCount = ((double)filteredAclCount/((double)filterDcount))*100.0;
		}
		showGauge(strings[75]+filteredAclCount+strings[74]+filterDcount+"", strings[70], progressCount,composite);
		
	}
	/**
	 * Same shape as buildUsagePercent. Only the numerator query is narrowed by fileInfo, and the
	 * denominator query is always run unfiltered.
	 */
	private void buildMemberPercent(Composite composite,IProgressMonitor monitor) {
		
		monitor.subTask(strings[37]);
		int filteredAclCount = queryCount(fileInfo==null?strings[42]:strings[40]+fileCondition());
		monitor.worked(1);
		monitor.subTask(strings[39]);
		int filterDcount = queryCount(strings[41]);				
		monitor.worked(1);		
		double progressCount = 0.0;
		if(filterDcount>0){
			progressCount = ((double)filteredAclCount/((double)filterDcount))*100.0;
		}
		showGauge(strings[38]+filteredAclCount+strings[43]+filterDcount+"", strings[36], progressCount,composite);
		
	}
	
	/**
	 * Pie of counts per group type. Each of the first five slices passes a Member.GroupType
	 * ordinal as the bind argument, so reordering that enum changes which stored rows each slice
	 * matches. The sixth slice comes from a query with no argument.
	 */
	private void buildGroupTypePie(Composite composite, IProgressMonitor monitor)
	{
		DefaultPieDataset data = new DefaultPieDataset();
		String dsCondition = strings[100];
		
		monitor.subTask(strings[111]);
		data.setValue(strings[112], queryCount(dsCondition,Member.GroupType.COMPUTER_LOCAL.ordinal()));
		// Each slice checks for cancel before reporting work, so a cancelled run never reaches
		// showPieChart.
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[109]);
		data.setValue(strings[110], queryCount(dsCondition,Member.GroupType.DOMAIN_LOCAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[101]);
		data.setValue(strings[105], queryCount(dsCondition,Member.GroupType.GLOBAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[104]);
		data.setValue(strings[107], queryCount(dsCondition,Member.GroupType.UNIVERSAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[113]);
		data.setValue(strings[102], queryCount(dsCondition,Member.GroupType.DOMAIN_LOCAL.ordinal()));		
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[103]);
		data.setValue(strings[114], queryCount(strings[108]));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		showPieChart(strings[106], data,composite);			
	}
	/**
	 * Like buildGroupTypePie, but the shared condition is narrowed by fileInfo when it is set, and
	 * the fifth slice uses the DOMAIN_BUILTIN ordinal. The last slice's query gets neither the
	 * file narrowing nor a bind argument.
	 */
	private void buildBuiltinGroupPie(Composite composite, IProgressMonitor monitor)
	{
		DefaultPieDataset data = new DefaultPieDataset();		
		String dsCondition = fileInfo==null?strings[149]:strings[147]+fileCondition();
		monitor.subTask(strings[145]);
		data.setValue(strings[135], queryCount(dsCondition,Member.GroupType.COMPUTER_LOCAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[143]);
		data.setValue(strings[140], queryCount(dsCondition,Member.GroupType.DOMAIN_LOCAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[139]);
		data.setValue(strings[138], queryCount(dsCondition,Member.GroupType.GLOBAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[141]);
		data.setValue(strings[144], queryCount(dsCondition,Member.GroupType.UNIVERSAL.ordinal()));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[150]);
		data.setValue(strings[142], queryCount(dsCondition,Member.GroupType.DOMAIN_BUILTIN.ordinal()));		
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		monitor.subTask(strings[136]);
		data.setValue(strings[137], queryCount(strings[146]));
		if(monitor.isCanceled()){
			return;
		}
		monitor.worked(1);
		showPieChart(strings[148], data,composite);
		
	}
	/**
	 * Bar chart from a query assembled by DBObject.buildQuery around the file-narrowed condition.
	 * The 25 is the same value every bar chart builder passes. Each row adds one bar keyed by
	 * column 2's name, with its value from column 5.
	 */
	private void buildFileChart(final Composite composite, final IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = fileInfo==null?strings[5]:strings[6]+fileCondition();
		folderCondition = DBObject.buildQuery(folderCondition, strings[0], strings[9], 25);
		monitor.subTask(strings[4]);
        try {
			// forEachRecord calls perform once per row. The dataset is final so the anonymous
			// RecordActuator can fill it.
			DBObject.forEachRecord(DBObject.prepare(folderCondition),new DBObject.RecordActuator(){
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				int id = resultSet.getInt(1);
				String aspectName = resultSet.getString(2);
				// A null or blank name falls back to the numeric id. For example, id 42 with name
				// "  " gives category "42", so bars never share an empty label.
				aspectName = aspectName!=null&&!aspectName.trim().isEmpty()?aspectName:Integer.toString(id);
				int userCount = resultSet.getInt(5);
				data.addValue(userCount, strings[7], aspectName);
			}
			
		});
        }catch(Exception e){
        	// On failure the error is logged and shown, then the method still draws a chart from
        	// whatever rows were added before the exception.
        	logger.error(strings[8], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[3], strings[2] + e.getMessage());
        }    
		monitor.worked(1);
		showBarChart(strings[1], strings[7], strings[10], data, true,composite);	
	}	
	
	/**
	 * One bar per owner row. The owner string is used as both series and category, so each bar
	 * gets its own colour and legend entry. The query text is never narrowed by fileInfo.
	 */
	private void buildOwnerChart(final Composite composite, final IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = DBObject.buildQuery(strings[54], strings[52], strings[50], 25);				
		
		monitor.subTask(strings[58]);
        try {
			DBObject.forEachRecord(DBObject.prepare(folderCondition),new DBObject.RecordActuator(){
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				String owner = resultSet.getString(1);
				int aceCount = resultSet.getInt(2);
				// Rows that repeat an owner overwrite the earlier value in DefaultCategoryDataset
				// rather than adding to it.
				data.addValue(aceCount,owner,owner);
			}
			
		});
        }catch(Exception e){
        	logger.error(strings[55], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[51], strings[56] + e.getMessage());
        }        
		monitor.worked(1);
		showBarChart(strings[59], strings[57], strings[53], data, true,composite);	
	}	
	/**
	 * Bars per share row. The label falls back from column 2's name to column 1's id when the name
	 * is null or empty. Unlike buildFileChart, a blank name made of spaces is kept.
	 */
	private void buildSharesChart(final Composite composite, final IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = DBObject.buildQuery(strings[68], strings[69], strings[60], 25);				
		
		monitor.subTask(strings[67]);
        try {
			DBObject.forEachRecord(DBObject.prepare(folderCondition),new DBObject.RecordActuator(){
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				String aspectId = resultSet.getString(1);
				String aspectName = resultSet.getString(2);				
				int aceCount = resultSet.getInt(3);
				
				String perm = aspectName;
				if(perm==null || perm.isEmpty())
					perm = aspectId;
				data.addValue(aceCount,perm,perm);
			}
			
		});
        }catch(Exception e){
        	logger.error(strings[66], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[61], strings[64] + e.getMessage());
        }        
		monitor.worked(1);
		showBarChart(strings[62], strings[63], strings[65], data, true,composite);	
	}		
	/**
	 * Bars keyed by the integer in column 1, with values from column 2, all in one series. The int
	 * is autoboxed to Integer, which serves as a Comparable category key.
	 */
	private void buildDepthChart(final Composite composite, final IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = fileInfo==null?strings[158]:strings[165]+fileCondition();
		folderCondition = DBObject.buildQuery(folderCondition, strings[168], strings[163], 25);
		monitor.subTask(strings[159]);
        try {
			DBObject.forEachRecord(DBObject.prepare(folderCondition),new DBObject.RecordActuator(){
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				int depth = resultSet.getInt(1);
				int cfgItemCount = resultSet.getInt(2);
				data.addValue(cfgItemCount, strings[162], depth);
			}
			
		});
        }catch(Exception e){
        	logger.error(strings[166], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[167], strings[160] + e.getMessage());
        }
        
		monitor.worked(1);
		showBarChart(strings[164], strings[162], strings[161], data, true,composite);		
	}	
	/**
	 * Two-slice pie: the filtered ACL count, and the file count minus it. For example, 40 ACLs and
	 * 150 files give slices of 40 and 110.
	 */
	private void buildAccessPie(Composite composite, IProgressMonitor monitor)
	{
		DefaultPieDataset data = new DefaultPieDataset();
		int filteredAclCount = 0;
		monitor.subTask(strings[30]);
		filteredAclCount = fileInfo==null?queryCount(strings[34]):queryCount(strings[32]+fileCondition());
		data.setValue(strings[29], filteredAclCount);		
		
		monitor.worked(1);
		monitor.subTask(strings[31]);
		int fileCount = countFiles();		
		data.setValue(strings[33], fileCount - filteredAclCount);
		monitor.worked(1);
		showPieChart(strings[35],data,composite);
	}
	
	/**
	 * Percentage gauge whose two queries are never narrowed by fileInfo, so it shows the same
	 * value whatever object is selected.
	 */
	private void buildDiskPercent(Composite composite,IProgressMonitor monitor) {
		
		monitor.subTask(strings[249]);
		int filteredAclCount = queryCount(strings[252]);
		monitor.worked(1);
		monitor.subTask(strings[247]);
		int filterDcount = queryCount(strings[246]);				
		monitor.worked(1);		
		double progressCount = 0.0;
		if(filterDcount>0){
			progressCount = ((double)filteredAclCount/((double)filterDcount))*100.0;
		}
		showGauge(strings[248]+filteredAclCount+strings[251]+filterDcount+"", strings[250], progressCount,composite);
		
	}
	/**
	 * Prepares the statement itself rather than through DBObject.prepare, so it can choose the
	 * connection and statement options by database type. Rows become bars keyed by column 1's text
	 * with values from column 2, all in one series.
	 */
	private void buildAclChart(Composite composite, IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = fileInfo==null?strings[223]:strings[220]+fileCondition();
		folderCondition = DBObject.buildQuery(folderCondition, strings[227], strings[229], 25);
		
		monitor.subTask(strings[224]);
        Connection connection = null;
        try {
		PreparedStatement preparedStatement = null;
		
		// MySQL streams the rows instead of loading the whole result
		if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
			// getConnection(false) is called only on the MySQL path. A forward-only, read-only
			// statement with fetch size Integer.MIN_VALUE is what the MySQL driver needs to stream
			// rows.
			connection = DBUtil.getConnection(false);
			preparedStatement = connection.prepareStatement(folderCondition,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);			  
			preparedStatement.setFetchSize(Integer.MIN_VALUE);
		}
		else{			
		  connection = DBUtil.getConnection();
		  preparedStatement = connection.prepareStatement(folderCondition);
		}
        
			DBObject.forEachRecord(preparedStatement,new DBObject.RecordActuator(){
			
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				String user = resultSet.getString(1);
				int aceCount = resultSet.getInt(2);
			  data.addValue(aceCount, strings[222] , user);							  
			}
			
		});
        }catch(Exception e){
        	logger.error(strings[221], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[218], strings[226] + e.getMessage());
        }finally{
        	// Only the connection from the MySQL branch is closed here. The finally block checks
        	// the database type again to decide, and a failed close is only logged.
        	try{
        	  if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
        	   if(connection!=null)
				connection.close();
        	  }
			}catch(Exception e){
				logger.error(strings[225], e);
			}
        }
		monitor.worked(1);
		showBarChart(strings[217], strings[222], strings[219], data, true,composite);
	}	
	/**
	 * Same pattern as buildAclChart, except the built query first goes through
	 * DBObject.translateQuery. If translation throws DBException, the error is logged and shown,
	 * and the untranslated text is still prepared and run.
	 */
	private void buildMemberChart(Composite composite, IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = fileInfo==null?strings[184]:strings[185]+fileCondition();
		folderCondition = DBObject.buildQuery(folderCondition, strings[177], strings[170], 25);
		
		
		try {
			folderCondition = DBObject.translateQuery(folderCondition);
		} catch (DBException e1) {
			
			// This overload passes only the exception message to the logger, so no stack trace is
			// recorded for translation errors.
			logger.error(strings[178], e1.getMessage());
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[171], strings[169] + e1.getMessage());					
		}
		
		monitor.subTask(strings[175]);
        Connection connection = null;
        try {
		PreparedStatement preparedStatement = null;
		
		// MySQL streams the rows instead of loading the whole result
		if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
			connection = DBUtil.getConnection(false);
			preparedStatement = connection.prepareStatement(folderCondition,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);			  
			preparedStatement.setFetchSize(Integer.MIN_VALUE);
		}
		else{			
		  connection = DBUtil.getConnection();
		  preparedStatement = connection.prepareStatement(folderCondition);  
		}
        
			DBObject.forEachRecord(preparedStatement,new DBObject.RecordActuator(){
			
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				
				String memberName = resultSet.getString(1);
				
				int aceCount = resultSet.getInt(2);
			  data.addValue(aceCount, strings[173], memberName);							  
			}
			
		});
        }catch(Exception e){
        	logger.error(strings[179], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[176], strings[180] + e.getMessage());
        }finally{
        	try{
        	if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
        	 if(connection!=null)
				connection.close();
        	}
			}catch(Exception e){
				logger.error(strings[172], e);
			}
        }
		monitor.worked(1);
		showBarChart(strings[181], strings[173], strings[182], data, true,composite);
	}
	/**
	 * Identical flow to buildMemberChart with its own table entries: build the query, translate
	 * it, prepare it by database type, then fill one series from column 1's text and column 2's
	 * count.
	 */
	private void buildItemChart(Composite composite, IProgressMonitor monitor)
	{
		final DefaultCategoryDataset data = new DefaultCategoryDataset();
		String folderCondition = fileInfo==null?strings[122]:strings[128]+fileCondition();
		folderCondition = DBObject.buildQuery(folderCondition, strings[131], strings[126], 25);
		
		
		try {
			folderCondition = DBObject.translateQuery(folderCondition);
		} catch (DBException e1) {
			
			logger.error(strings[123], e1.getMessage());
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[132], strings[121] + e1.getMessage());					
		}
		
		monitor.subTask(strings[125]);
        Connection connection = null;
        try {
			PreparedStatement preparedStatement = null;
			
			// MySQL streams the rows instead of loading the whole result
			if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
				connection = DBUtil.getConnection(false);
				preparedStatement = connection.prepareStatement(folderCondition,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);			  
				preparedStatement.setFetchSize(Integer.MIN_VALUE);
			}
			else{			
			  connection = DBUtil.getConnection();
			  preparedStatement = connection.prepareStatement(folderCondition);
			}
        
			DBObject.forEachRecord(preparedStatement,new DBObject.RecordActuator(){
			
			@Override
			public void perform(ResultSet resultSet) throws SQLException {
				String memberName = resultSet.getString(1);
				int aceCount = resultSet.getInt(2);
			  data.addValue(aceCount, strings[118], memberName);							  
			}
			
		});
        }catch(Exception e){
        	logger.error(strings[120], e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[133], strings[129] + e.getMessage());
        }finally{
        	try{
        	if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
        	  if(connection!=null)
				connection.close();
        	}
			}catch(Exception e){
				logger.error(strings[119], e);
			}
        }
		monitor.worked(1);
		showBarChart(strings[124], strings[118], strings[130], data, true,composite);
	}		
	
	/**
	 * The needle value is ACLs per file, not multiplied by 100, so the bands are 10, 20 and 30 on
	 * the 0 to 100 scale. For example, 450 ACLs over 30 files gives 15, which falls in the yellow
	 * band.
	 */
	private void buildCountGauge(Composite composite, IProgressMonitor monitor)
	{
		monitor.subTask(strings[95]);
		int filteredAclCount = countAcls();
		monitor.worked(1);
		monitor.subTask(strings[96]);
		int filterFCount = countFiles();
		monitor.worked(1);
		double progressCount = 0.0;
		if(filterFCount>0){
			progressCount = (double)filteredAclCount/((double)filterFCount);
		}
		showGaugeWithThresholds(strings[99]+filteredAclCount+strings[98]+filterFCount+"", strings[97], progressCount,composite,10.0,20.0,30.0);
		
	}
	
	/**
	 * Called from the worker thread, so all chart and widget work goes through syncExec. The
	 * caller blocks until the chart is in place. createPieChart is asked for a legend and tooltips
	 * but no URLs.
	 */
	private void showPieChart(final String chartTitle, final PieDataset dataSet, final Composite composite)
	{
		 Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					JFreeChart jfreechart = ChartFactory.createPieChart(chartTitle, dataSet, true, true, false);
					jfreechart.setBackgroundPaint(Color.white);
					PiePlot pieplot = (PiePlot)jfreechart.getPlot();
					pieplot.setBackgroundPaint(backgroundColor);
					
					// Index 0 is the label panel that createControls added first. It is hidden and
					// excluded so that the new ChartComposite, which becomes child 1, fills the
					// panel.
					Control labelPanel = composite.getChildren()[0];
					labelPanel.setVisible(false);
					((GridData)labelPanel.getLayoutData()).exclude=true;
					ChartComposite chartComposite = new ChartComposite(composite, SWT.NONE, jfreechart, true);
					chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
					composite.layout();
				}				
			});		
	}
	/**
	 * xLabel names the category axis and yLabel names the value axis. Note that they appear in the
	 * opposite order in this signature from ChartFactory.createBarChart's parameters.
	 */
	private void showBarChart(final String chartTitle, final String yLabel,final String xLabel, final CategoryDataset dataSet, final boolean showLegend, final Composite composite)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				JFreeChart jFreeChart = ChartFactory.createBarChart(chartTitle, xLabel, yLabel, dataSet, PlotOrientation.VERTICAL, showLegend, true, false);
				jFreeChart.setBackgroundPaint(Color.white);		
				
				CategoryPlot plot = (CategoryPlot) jFreeChart.getPlot(); 
				plot.setBackgroundPaint(backgroundColor);
				
				CategoryAxis domAxis = plot.getDomainAxis();	
				// More than 10 categories would crowd the horizontal labels, so they are tilted 45
				// degrees. With 10 or fewer they stay horizontal.
				if(dataSet.getColumnCount()>10){
					 domAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				 }
				 NumberAxis valueAxis = (NumberAxis) plot.getRangeAxis();
				 // Integer tick units stop the value axis from showing fractional steps, since
				 // every plotted value is a row count.
				 valueAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				 
				Control labelPanel = composite.getChildren()[0];
				labelPanel.setVisible(false);
				((GridData)labelPanel.getLayoutData()).exclude=true;
				ChartComposite chartComposite = new ChartComposite(composite, SWT.NONE, jFreeChart, true);
				chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
				composite.layout();
			}				
		});
	}
	
	/**
	 * Default bands of green up to 30, yellow up to 70 and orange up to 100, which suit the
	 * percentage gauges.
	 */
	private void showGauge(final String title, final String dataLabel, final double progressCount, Composite composite)
	{
		showGaugeWithThresholds(title, dataLabel, progressCount, composite,30.0, 70.0, 100.0);	
	}
	/**
	 * Draws a dial whose scale runs from 0 to 100, starting at -120 degrees and sweeping -300,
	 * with major ticks every 10 and 4 minor ticks between them. The three coloured bands run 0 to
	 * dT1, dT1 to dT2 and dT2 to dT3. A value above the scale is not clamped here.
	 */
	private void showGaugeWithThresholds(final String title, final String dataLabel, final double progressCount,final Composite composite,final double dT1, final double dT2, final double dT3)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{		
				DialPlot plot = new DialPlot(new DefaultValueDataset(progressCount));
				plot.setDialFrame(new StandardDialFrame());
				plot.addScale(0, new StandardDialScale(0, 100, -120, -300, 10, 4));
				plot.addLayer(new StandardDialRange(0.0, dT1, Color.GREEN));
				plot.addLayer(new StandardDialRange(dT1, dT2, Color.YELLOW));
				plot.addLayer(new StandardDialRange(dT2, dT3, Color.ORANGE));
				plot.addLayer(new DialTextAnnotation(dataLabel));
				plot.addLayer(new DialPointer.Pointer());
				plot.setBackgroundPaint(backgroundColor);
				
				JFreeChart chart = new JFreeChart(title, plot);
				chart.setBackgroundPaint(Color.white);
				
				Control labelPanel = composite.getChildren()[0];
				labelPanel.setVisible(false);
				((GridData)labelPanel.getLayoutData()).exclude=true;
				ChartComposite chartComposite = new ChartComposite(composite, SWT.NONE, chart, true);
				chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
				composite.layout();
			}
		});
	}
	
	/**
	 * Runs the query with its bind arguments and returns column 1 of the first row. It returns 0
	 * when there is no row and also 0 after a DBException or SQLException, which is logged and
	 * shown in a dialog. Callers cannot tell a failed query from a real zero.
	 */
	private Integer queryCount(String query, Object... whereArgs)
	{
		int count = 0;
		ResultSet rs = null;
		
        try {
        	rs = DBObject.executeQuery(query, whereArgs);
        	if(rs.next()){
        	 count = rs.getInt(1);
        	}
        } catch ( DBException | SQLException e) {
            logger.error(strings[49]+ query, e);
        	MessageDialogs.showMessage(SWT.ICON_ERROR, strings[46], strings[44] + e.getMessage());
        } finally {
         // The result set is closed in finally whether or not the read succeeded. A failure to
         // close is only logged as a warning and does not change the returned count.
         try{
            if(rs!=null)
              rs.close();
         }catch(Exception e){
        	 logger.warn(strings[45], e);
         }
        }
		
		return count;
	}
	/**
	 * Without fileInfo, the count is the value AclItem.loadTableId returns. With fileInfo, it
	 * comes from a narrowed queryCount. A DBException on the first path leaves the count at 0
	 * after logging and showing the error.
	 */
	private Integer countAcls(){
		int count = 0;		
		if(fileInfo==null){
			
			try{
			  count = AclItem.loadTableId();					
			}catch(DBException f){
				logger.error(strings[79], f);
				MessageDialogs.showMessage(SWT.ICON_ERROR, strings[81], strings[78] + f.getMessage());
			}
		}
		else
		  count = queryCount(strings[80]+fileCondition());
		return count;
	}
	/**
	 * Same two-way choice as countAcls: FileInfo.cachedCount when nothing is selected, otherwise a
	 * narrowed query. It gives 0 on a DBException.
	 */
	private Integer countFiles(){
		int count = 0;
		
		if(fileInfo==null){
			
			try{
			  count = FileInfo.cachedCount();
			}catch(DBException f){
				logger.error(strings[84], f);
				MessageDialogs.showMessage(SWT.ICON_ERROR, strings[83], strings[85] + f.getMessage());
			}
		}
		else
		  count = queryCount(strings[82]+fileCondition());
		return count;
	}
	
	/**
	 * Query condition restricting results to the selected file.
	 */
	private String fileCondition(){
		// Builds the condition by placing the object's id as text between two table entries,
		// rather than passing it as a bind argument. It dereferences fileInfo, so callers check it
		// for null first.
		return strings[116] + fileInfo.getFsobjectId() + strings[115];
	}

	/**
	 * Changes the input only when it is exactly one character long, by XORing that character with
	 * 0x7a. Any other length is returned as its char array unchanged.
	 */
	private static char[] unscramble(String value){
		char[] chars = value.toCharArray();
		if(chars.length == 1){
			chars[0] ^= 0x7a;
		}
		return chars;
	}

	/**
	 * XORs each character with a key cycling over five values.
	 */
	private static String decode(char[] chars){
		int length = chars.length;
		for(int i = 0; i < length; i++){
			char c = chars[i];
			int key;
			// The key repeats every five positions: indices 0 and 5 both use 70, and indices 1 and
			// 6 both use 113. XOR is its own inverse, so applying decode twice gives back the
			// input.
			switch(i % 5){
			case 0: key = 70; break;
			case 1: key = 113; break;
			case 2: key = 109; break;
			case 3: key = 4; break;
			default: key = 122; break;
			}
			// The result is written back into the same array, so the char array passed in is
			// changed in place.
			chars[i] = (char) (c ^ key);
		}
		// Interning makes equal entries share one String instance.
		return new String(chars).intern();
	}

}
