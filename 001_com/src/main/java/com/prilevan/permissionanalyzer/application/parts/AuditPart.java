/*
 * Builds an audit dashboard with a header row (folder picker, scope combo, run and clear buttons)
 * and six chart boxes in a three-column grid. The scope combo sets mode, and runSection maps each
 * pair of mode and box index to one fill method, which gives three sets of six charts. Fill
 * methods run on the worker thread of a forked ProgressMonitorDialog. They read counts or rows
 * through DBObject or queryCount, narrow each query to the chosen folder with buildFilterClause
 * when fileInfo is set, and pass a JFreeChart dataset to a show method that builds the widget on
 * the UI thread. refreshTitles sets the box titles for the current mode and removes drawn charts,
 * so it runs after the boxes exist and again whenever the folder or scope changes. Most labels,
 * messages and SQL fragments come from the TEXTS table, which the static initializer fills once.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Map;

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
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.chart.swt.ChartComposite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one part instance's widget references, folder filter and scope. The widget arrays are
 * indexed by box number 0 to 5, and createControls fills them before any other instance method
 * reads them.
 */
public class AuditPart {

	/**
	 * Built through the same prepare and decode pair as the table entries, but exposed as a public
	 * constant instead of a table slot.
	 */
	public static final String defaultText = decode(prepare(""));

	/**
	 * Lookup table of 253 strings read by fixed index throughout the class. Each fill method uses
	 * its own block of indices, so moving an entry changes whatever title, message or SQL fragment
	 * reads that slot.
	 */
	private static final String[] TEXTS;

	static {
		// The table is filled in a local array and assigned at the end, so the final field is set
		// exactly once and only after all 253 entries exist.
		String[] ss = new String[253];
		ss[0] = decode(prepare(""));
		ss[1] = decode(prepare(""));
		ss[2] = decode(prepare(""));
		ss[3] = decode(prepare(""));
		ss[4] = decode(prepare(""));
		ss[5] = decode(prepare(""));
		ss[6] = decode(prepare(""));
		ss[7] = decode(prepare(""));
		ss[8] = decode(prepare(""));
		ss[9] = decode(prepare(""));
		ss[10] = decode(prepare(""));
		ss[11] = decode(prepare(""));
		ss[12] = decode(prepare(""));
		ss[13] = decode(prepare(""));
		ss[14] = decode(prepare(""));
		ss[15] = decode(prepare(""));
		ss[16] = decode(prepare(""));
		ss[17] = decode(prepare(""));
		ss[18] = decode(prepare(""));
		ss[19] = decode(prepare(""));
		ss[20] = decode(prepare(""));
		ss[21] = decode(prepare(""));
		ss[22] = decode(prepare(""));
		ss[23] = decode(prepare(""));
		ss[24] = decode(prepare(""));
		ss[25] = decode(prepare(""));
		ss[26] = decode(prepare(""));
		ss[27] = decode(prepare(""));
		ss[28] = decode(prepare(""));
		ss[29] = decode(prepare(""));
		ss[30] = decode(prepare(""));
		ss[31] = decode(prepare(""));
		ss[32] = decode(prepare(""));
		ss[33] = decode(prepare(""));
		ss[34] = decode(prepare(""));
		ss[35] = decode(prepare(""));
		ss[36] = decode(prepare(""));
		ss[37] = decode(prepare(""));
		ss[38] = decode(prepare(""));
		ss[39] = decode(prepare(""));
		ss[40] = decode(prepare(""));
		ss[41] = decode(prepare(""));
		ss[42] = decode(prepare(""));
		ss[43] = decode(prepare(""));
		ss[44] = decode(prepare(""));
		ss[45] = decode(prepare(""));
		ss[46] = decode(prepare(""));
		ss[47] = decode(prepare(""));
		ss[48] = decode(prepare(""));
		ss[49] = decode(prepare(""));
		ss[50] = decode(prepare(""));
		ss[51] = decode(prepare(""));
		ss[52] = decode(prepare(""));
		ss[53] = decode(prepare(""));
		ss[54] = decode(prepare(""));
		ss[55] = decode(prepare(""));
		ss[56] = decode(prepare(""));
		ss[57] = decode(prepare(""));
		ss[58] = decode(prepare(""));
		ss[59] = decode(prepare(""));
		ss[60] = decode(prepare(""));
		ss[61] = decode(prepare(""));
		ss[62] = decode(prepare(""));
		ss[63] = decode(prepare(""));
		ss[64] = decode(prepare(""));
		ss[65] = decode(prepare(""));
		ss[66] = decode(prepare(""));
		ss[67] = decode(prepare(""));
		ss[68] = decode(prepare(""));
		ss[69] = decode(prepare(""));
		ss[70] = decode(prepare(""));
		ss[71] = decode(prepare(""));
		ss[72] = decode(prepare(""));
		ss[73] = decode(prepare(""));
		ss[74] = decode(prepare(""));
		ss[75] = decode(prepare(""));
		ss[76] = decode(prepare(""));
		ss[77] = decode(prepare(""));
		ss[78] = decode(prepare(""));
		ss[79] = decode(prepare(""));
		ss[80] = decode(prepare(""));
		ss[81] = decode(prepare(""));
		ss[82] = decode(prepare(""));
		ss[83] = decode(prepare(""));
		ss[84] = decode(prepare(""));
		ss[85] = decode(prepare(""));
		ss[86] = decode(prepare(""));
		ss[87] = decode(prepare(""));
		ss[88] = decode(prepare(""));
		ss[89] = decode(prepare(""));
		ss[90] = decode(prepare(""));
		ss[91] = decode(prepare(""));
		ss[92] = decode(prepare(""));
		ss[93] = decode(prepare(""));
		ss[94] = decode(prepare(""));
		ss[95] = decode(prepare(""));
		ss[96] = decode(prepare(""));
		ss[97] = decode(prepare(""));
		ss[98] = decode(prepare(""));
		ss[99] = decode(prepare(""));
		ss[100] = decode(prepare(""));
		ss[101] = decode(prepare(""));
		ss[102] = decode(prepare(""));
		ss[103] = decode(prepare(""));
		ss[104] = decode(prepare(""));
		ss[105] = decode(prepare(""));
		ss[106] = decode(prepare(""));
		ss[107] = decode(prepare(""));
		ss[108] = decode(prepare(""));
		ss[109] = decode(prepare(""));
		ss[110] = decode(prepare(""));
		ss[111] = decode(prepare(""));
		ss[112] = decode(prepare(""));
		ss[113] = decode(prepare(""));
		ss[114] = decode(prepare(""));
		ss[115] = decode(prepare(""));
		ss[116] = decode(prepare(""));
		ss[117] = decode(prepare(""));
		ss[118] = decode(prepare(""));
		ss[119] = decode(prepare(""));
		ss[120] = decode(prepare(""));
		ss[121] = decode(prepare(""));
		ss[122] = decode(prepare(""));
		ss[123] = decode(prepare(""));
		ss[124] = decode(prepare(""));
		ss[125] = decode(prepare(""));
		ss[126] = decode(prepare(""));
		ss[127] = decode(prepare(""));
		ss[128] = decode(prepare(""));
		ss[129] = decode(prepare(""));
		ss[130] = decode(prepare(""));
		ss[131] = decode(prepare(""));
		ss[132] = decode(prepare(""));
		ss[133] = decode(prepare(""));
		ss[134] = decode(prepare(""));
		ss[135] = decode(prepare(""));
		ss[136] = decode(prepare(""));
		ss[137] = decode(prepare(""));
		ss[138] = decode(prepare(""));
		ss[139] = decode(prepare(""));
		ss[140] = decode(prepare(""));
		ss[141] = decode(prepare(""));
		ss[142] = decode(prepare(""));
		ss[143] = decode(prepare(""));
		ss[144] = decode(prepare(""));
		ss[145] = decode(prepare(""));
		ss[146] = decode(prepare(""));
		ss[147] = decode(prepare(""));
		ss[148] = decode(prepare(""));
		ss[149] = decode(prepare(""));
		ss[150] = decode(prepare(""));
		ss[151] = decode(prepare(""));
		ss[152] = decode(prepare(""));
		ss[153] = decode(prepare(""));
		ss[154] = decode(prepare(""));
		ss[155] = decode(prepare(""));
		ss[156] = decode(prepare(""));
		ss[157] = decode(prepare(""));
		ss[158] = decode(prepare(""));
		ss[159] = decode(prepare(""));
		ss[160] = decode(prepare(""));
		ss[161] = decode(prepare(""));
		ss[162] = decode(prepare(""));
		ss[163] = decode(prepare(""));
		ss[164] = decode(prepare(""));
		ss[165] = decode(prepare(""));
		ss[166] = decode(prepare(""));
		ss[167] = decode(prepare(""));
		ss[168] = decode(prepare(""));
		ss[169] = decode(prepare(""));
		ss[170] = decode(prepare(""));
		ss[171] = decode(prepare(""));
		ss[172] = decode(prepare(""));
		ss[173] = decode(prepare(""));
		ss[174] = decode(prepare(""));
		ss[175] = decode(prepare(""));
		ss[176] = decode(prepare(""));
		ss[177] = decode(prepare(""));
		ss[178] = decode(prepare(""));
		ss[179] = decode(prepare(""));
		ss[180] = decode(prepare(""));
		ss[181] = decode(prepare(""));
		ss[182] = decode(prepare(""));
		ss[183] = decode(prepare(""));
		ss[184] = decode(prepare(""));
		ss[185] = decode(prepare(""));
		ss[186] = decode(prepare(""));
		ss[187] = decode(prepare(""));
		ss[188] = decode(prepare(""));
		ss[189] = decode(prepare(""));
		ss[190] = decode(prepare(""));
		ss[191] = decode(prepare(""));
		ss[192] = decode(prepare(""));
		ss[193] = decode(prepare(""));
		ss[194] = decode(prepare(""));
		ss[195] = decode(prepare(""));
		ss[196] = decode(prepare(""));
		ss[197] = decode(prepare(""));
		ss[198] = decode(prepare(""));
		ss[199] = decode(prepare(""));
		ss[200] = decode(prepare(""));
		ss[201] = decode(prepare(""));
		ss[202] = decode(prepare(""));
		ss[203] = decode(prepare(""));
		ss[204] = decode(prepare(""));
		ss[205] = decode(prepare(""));
		ss[206] = decode(prepare(""));
		ss[207] = decode(prepare(""));
		ss[208] = decode(prepare(""));
		ss[209] = decode(prepare(""));
		ss[210] = decode(prepare(""));
		ss[211] = decode(prepare(""));
		ss[212] = decode(prepare(""));
		ss[213] = decode(prepare(""));
		ss[214] = decode(prepare(""));
		ss[215] = decode(prepare(""));
		ss[216] = decode(prepare(""));
		ss[217] = decode(prepare(""));
		ss[218] = decode(prepare(""));
		ss[219] = decode(prepare(""));
		ss[220] = decode(prepare(""));
		ss[221] = decode(prepare(""));
		ss[222] = decode(prepare(""));
		ss[223] = decode(prepare(""));
		ss[224] = decode(prepare(""));
		ss[225] = decode(prepare(""));
		ss[226] = decode(prepare(""));
		ss[227] = decode(prepare(""));
		ss[228] = decode(prepare(""));
		ss[229] = decode(prepare(""));
		ss[230] = decode(prepare(""));
		ss[231] = decode(prepare(""));
		ss[232] = decode(prepare(""));
		ss[233] = decode(prepare(""));
		ss[234] = decode(prepare(""));
		ss[235] = decode(prepare(""));
		ss[236] = decode(prepare(""));
		ss[237] = decode(prepare(""));
		ss[238] = decode(prepare(""));
		ss[239] = decode(prepare(""));
		ss[240] = decode(prepare(""));
		ss[241] = decode(prepare(""));
		ss[242] = decode(prepare(""));
		ss[243] = decode(prepare(""));
		ss[244] = decode(prepare(""));
		ss[245] = decode(prepare(""));
		ss[246] = decode(prepare(""));
		ss[247] = decode(prepare(""));
		ss[248] = decode(prepare(""));
		ss[249] = decode(prepare(""));
		ss[250] = decode(prepare(""));
		ss[251] = decode(prepare(""));
		ss[252] = decode(prepare(""));
		TEXTS = ss;
	}

	static final Logger log = LoggerFactory.getLogger(AuditPart.class.getName());

	/**
	 * Parallel arrays indexed by box number: the box composite, the title label inside it, and
	 * that box's own run button. The size of 6 must match the loop in createControls and the cases
	 * in runSection, getChartKind and refreshTitles.
	 */
	private Composite[] groupComposites = new Composite[6];
	private CLabel[] statusLabels = new CLabel[6];
	private Button[] runButtons = new Button[6];
	/**
	 * Display.getCurrent() returns null off the UI thread, so the part must be constructed on the
	 * UI thread for this shell lookup to work. A single dialog is shared by the run-all button and
	 * every per-box button.
	 */
	ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
			Display.getCurrent().getActiveShell());

	/**
	 * Index of the selected scope combo item. It is 0 by default, matching the combo's initial
	 * select(0), and it picks which set of six charts runSection draws and which titles
	 * refreshTitles shows.
	 */
	int mode;
	/**
	 * Folder filter for every query. Null means the unfiltered query branches and table-wide
	 * counts are used; the search button sets only its slug.
	 */
	FileInfo fileInfo;

	@Inject
	private IStylingEngine stylingEngine;

	static final Color BACKGROUND_COLOR = new Color(249, 249, 249);

	/**
	 * Kept as a field so its listener can read the selection index.
	 */
	Combo scopeCombo;

	/**
	 * Called by the e4 injector after construction with the part's parent. It builds the header
	 * row, then the six boxes, and ends with refreshTitles, which needs statusLabels and
	 * groupComposites filled before it runs.
	 */
	@PostConstruct
	public void createControls(Composite parent, EMenuService menuService) {
		// Zero spacing keeps the header and the main area flush against each other.
		parent.setLayout(new GridLayout(1, false));
		((GridLayout) parent.getLayout()).verticalSpacing = 0;
		((GridLayout) parent.getLayout()).horizontalSpacing = 0;

		// The header's nine columns take one control each: prompt, path field, search, clear,
		// spacer, scope label, combo, run and clear-audit. Adding a control without raising the
		// column count wraps it onto a second row.
		Composite headerRegion = new Composite(parent, SWT.NONE);

		// toolbar with search
		headerRegion.setLayout(new GridLayout(9, false));
		((GridLayout) headerRegion.getLayout()).marginBottom = 10;

		CLabel promptLabel = new CLabel(headerRegion, SWT.NONE);
		promptLabel.setText(TEXTS[7]);
		stylingEngine.setClassname(promptLabel, TEXTS[12]);
		promptLabel.setLayoutData(new GridData());

		// Read-only, so only the search and clear buttons change the shown path.
		Text pathText = new Text(headerRegion, SWT.BORDER | SWT.READ_ONLY);
		pathText.setText(TEXTS[13]);
		GridData pathGridData = new GridData();
		pathGridData.widthHint = 400;
		pathText.setLayoutData(pathGridData);

		Button searchButton = new Button(headerRegion, SWT.PUSH);
		searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		searchButton.setToolTipText(TEXTS[11]);
		GridData searchLayoutData = new GridData(SWT.END, SWT.CENTER, false, false);
		searchButton.setLayoutData(searchLayoutData);
		searchButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
				dlg.setText("Choose a path for auditing");
				// DirectoryDialog.open returns null when the user cancels, and the early return
				// then keeps the previous folder and its charts.
				String path = dlg.open();
				if (path == null) {
					return;
				}
				pathText.setText(path);
				// A new FileInfo carrying only the chosen path as slug becomes the filter, and
				// refreshTitles then drops charts drawn for the previous folder.
				fileInfo = new FileInfo();
				fileInfo.setSlug(path);
				refreshTitles();
			}
		});

		Button clearButton = new Button(headerRegion, SWT.PUSH);
		clearButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		clearButton.setToolTipText(TEXTS[5]);
		GridData clearLayoutData = new GridData(SWT.END, SWT.CENTER, false, false);
		clearButton.setLayoutData(clearLayoutData);
		clearButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Clearing sets fileInfo to null, so later queries take their unfiltered branches
				// and countAclItems and countFileInfos fall back to table-wide counts.
				pathText.setText("");
				fileInfo = null;
				refreshTitles();
			}
		});
		
		// Empty 30 by 10 composite that acts only as a spacer between the folder controls and the
		// scope controls.
		Composite trash = new Composite(headerRegion, SWT.NONE);
		GridData trashLayout = new GridData();
		trashLayout.widthHint = 30;
		trashLayout.heightHint = 10;
		trash.setLayoutData(trashLayout);

		CLabel label = new CLabel(headerRegion, SWT.NONE);
		label.setText(TEXTS[15]);
		stylingEngine.setClassname(label, TEXTS[10]);
		// This label grabs the spare horizontal space and aligns right, which pushes the label,
		// combo and run buttons toward the right edge.
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		// The three items are added in order, so their indices 0, 1 and 2 are exactly the mode
		// values that runSection, getChartKind and refreshTitles handle.
		scopeCombo = new Combo(headerRegion, SWT.BORDER | SWT.READ_ONLY);
		scopeCombo.setLayoutData(new GridData());
		scopeCombo.add(TEXTS[6]);
		scopeCombo.add(TEXTS[4]);
		scopeCombo.add(TEXTS[9]);
		scopeCombo.select(0);
		scopeCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Switching scope changes mode and then calls refreshTitles, which swaps the
				// titles and removes charts belonging to the previous scope.
				mode = scopeCombo.getSelectionIndex();
				refreshTitles();
			}
		});

		Button runButton = new Button(headerRegion, SWT.PUSH);
		runButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
		runButton.setText(TEXTS[2]);
		runButton.setToolTipText(TEXTS[14]);
		GridData runLayoutData = new GridData(SWT.END, SWT.CENTER, false, false);
		runButton.setLayoutData(runLayoutData);
		runButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				try {
					// With fork set to true, the runnable executes on a worker thread, so every
					// widget access inside it goes through Display.syncExec. The whole run reports
					// against a fixed total of 18 work units, whatever the mode.
					progressDialog.run(true, false, new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Audit started...", 18);

							// The folder check runs through syncExec because it may open a dialog,
							// and dialogs must be created on the UI thread.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									if (fileInfo == null) {
										MessageDialogs.showMessage(
												MessageDialog.INFORMATION,
												"Folder audit",
												"Choose a folder " +
												"\r\n\r\n • For information about directories " +
												"\r\n\r\n • For information about its sub-directories  ");
										return;
									}
								}
							});
							// Box 0 is drawn before the loop. The loop then handles boxes 1 to 5,
							// hiding each box's title and button grid (child 0) before its section
							// runs so the new chart gets the box's space.
							runSection(0, monitor);
							for (int i = 1; i < groupComposites.length; i++) {
								// Cancellation is checked before hiding, before running and after
								// running, so a cancel stops at the next box boundary. The fill
								// methods also check inside their own steps.
								if (monitor.isCanceled())
									break;
								final int groupIndex = i;
								// Both steps are needed: GridLayout still reserves space for an
								// invisible control unless its GridData has exclude set. layout()
								// then recomputes the box without the grid.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										((GridData) groupComposites[groupIndex].getChildren()[0].getLayoutData())
												.exclude = true;
										groupComposites[groupIndex].getChildren()[0].setVisible(false);
										groupComposites[groupIndex].layout();
									}
								});
								if (monitor.isCanceled())
									break;
								runSection(groupIndex, monitor);
								if (monitor.isCanceled())
									break;
							}
							monitor.done();
						}

					});
				} catch (InvocationTargetException | InterruptedException e1) {
					MessageDialogs.showMessage(MessageDialog.ERROR, "Run",
							"A problem occured when running audit: " + e1.getMessage());
				}
			}
		});

		// Only calls refreshTitles. It removes every chart and shows each box's title and button
		// again, without changing the folder or the scope.
		Button clearAudit = new Button(headerRegion, SWT.PUSH);
		clearAudit.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
		clearAudit.setText(TEXTS[0]);
		clearAudit.setToolTipText(TEXTS[1]);
		GridData clearAuditLayoutData = new GridData(SWT.END, SWT.CENTER, false, false);
		clearAudit.setLayoutData(clearAuditLayoutData);
		clearAudit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				refreshTitles();
			}
		});

	
		// main area
		Composite mainArea = new Composite(parent, SWT.BORDER);
		// Three columns lay out the six boxes as two rows of three, with 25-pixel gaps and
		// 10-pixel side margins.
		mainArea.setLayout(new GridLayout(3, false));
		((GridLayout) mainArea.getLayout()).horizontalSpacing = 25;
		((GridLayout) mainArea.getLayout()).verticalSpacing = 25;
		((GridLayout) mainArea.getLayout()).marginLeft = 10;
		((GridLayout) mainArea.getLayout()).marginRight = 10;
		mainArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Each box holds its grid of title and button as child 0. The chart that a show method
		// adds later becomes child 1, and refreshTitles and the hide steps depend on this child
		// order.
		for (int i = 0; i < 6; i++) {

			Composite composite = new Composite(mainArea, SWT.BORDER);
			composite.setLayout(new GridLayout(1, false));
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			groupComposites[i] = composite;

			Composite grid = new Composite(composite, SWT.NONE);
			grid.setLayout(new GridLayout(1, false));
			grid.setLayoutData(new GridData(GridData.FILL_BOTH));

			CLabel typeLabel = new CLabel(grid, SWT.NONE);
			typeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			typeLabel.setAlignment(SWT.CENTER);
			stylingEngine.setClassname(typeLabel, TEXTS[3]);
			statusLabels[i] = typeLabel;

			Button configButton = new Button(grid, SWT.PUSH);
			configButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
			// The box index is stored on the button because the loop variable i changes and cannot
			// be captured by the listener. The listener reads it back with getData.
			configButton.setData(i);
			configButton.setText(TEXTS[8]);
			configButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
			runButtons[i] = configButton;

			configButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					// The shared dialog is marked cancelable before this single-box run; the
					// run-all path does not make this call.
					progressDialog.setCancelable(true);
					try {
						int groupIndex = (int) configButton.getData();
						// Hides only the clicked box's grid. The steps match the run-all loop, but
						// this listener already runs on the UI thread, so no syncExec is needed.
						for (int i = 0; i < groupComposites.length; i++) {

							if (groupIndex == i) {
								((GridData) groupComposites[groupIndex].getChildren()[0].getLayoutData())
										.exclude = true;
								groupComposites[groupIndex].getChildren()[0].setVisible(false);
								groupComposites[groupIndex].layout();
							}
						}
						// Total work comes from getChartKind so the bar reaches its end when the
						// section finishes. For example, mode 2, box 1 gives 6, which equals the
						// five group-type counts plus the final step in fillBuiltinGroupPie.
						progressDialog.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException, InterruptedException {
								// Do audit stuff
								monitor.beginTask("Audit started...", getChartKind(groupIndex));
								
								// Without a folder the run ends here, and the grid hidden above
								// stays hidden until refreshTitles runs.
								if (fileInfo == null) {
									MessageDialogs.showMessage(
											MessageDialog.INFORMATION,
											"Folder audit",
											"Choose a folder " +
											"\r\n\r\n • For information about directories " +
											"\r\n\r\n • For information about its sub-directories  ");
									return;
								}
								runSection(groupIndex, monitor);
								
								monitor.done();
							}
						});
					} catch (Exception e1) {
						MessageDialogs.showMessage(MessageDialog.ERROR, "Create chart",
								"The audit was not completed : the configuration has errors, " + e1.getMessage());
					}
				}

			});

		}

		// Sets the initial titles for mode 0. This needs statusLabels and groupComposites, which
		// the loop above has just filled.
		refreshTitles();
	}

	/**
	 * Dispatches on mode first and then on box index, so each pair maps to exactly one fill
	 * method. A mode or index outside 0 to 2 or 0 to 5 draws nothing.
	 */
	void runSection(int groupIndex, IProgressMonitor monitor) {
		Composite group = groupComposites[groupIndex];
		// The task name is a fixed prefix followed by the box's current title, which refreshTitles
		// set for this mode.
		monitor.setTaskName(TEXTS[83] + statusLabels[groupIndex].getText() + "");
		switch (mode) {
		case 0:
			switch (groupIndex) {
			case 0:
				fillGroupTypePie(group, monitor);
				break;
			case 1:
				fillUserChart(group, monitor);
				break;
			case 2:
				fillDatabaseChart(group, monitor);
				break;
			case 3:
				fillQueryChart(group, monitor);
				break;
			case 4:
				fillFolderChart(group, monitor);
				break;
			case 5:
				fillSummaryRatio(group, monitor);
				break;
			}
			break;
		case 1:
			switch (groupIndex) {
			case 0:
				fillPermissionChart(group, monitor);
				break;
			case 1:
				fillPermissionPie(group, monitor);
				break;
			case 2:
				fillFileRatio(group, monitor);
				break;
			case 3:
				fillMemberRatio(group, monitor);
				break;
			case 4:
				fillDomainRatio(group, monitor);
				break;
			case 5:
				fillGroupRatio(group, monitor);
				break; 
			}
			break;
		case 2:
			switch (groupIndex) {
			case 0:
				fillCountPie(group, monitor);
				break;
			case 1:
				fillBuiltinGroupPie(group, monitor);
				break;
			case 2:
				fillStreamChart(group, monitor);
				break;
			case 3:
				fillPieRatio(group, monitor);
				break;
			case 4:
				fillRecordChart(group, monitor);
				break;
			case 5:
				fillAccessChart(group, monitor);
				break;
			}
			break;
			
		}
	}

	// Number of progress steps the section reports
	int getChartKind(int groupIndex) {
		// Each value must equal the number of monitor.worked calls in the matching fill method.
		// For example, mode 0, box 5 maps to fillSummaryRatio, which works twice, so it returns 2;
		// mode 0, box 0 returns 6 for the six counts in fillGroupTypePie. Any other pair falls
		// through to 0.
		switch (mode) {
		case 0:
			switch (groupIndex) {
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
			switch (groupIndex) {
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
			switch (groupIndex) {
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
	 * Sets all six titles from the current mode's set of texts, then resets every box. For
	 * example, a box holding grid and chart after a run is left with only its grid, visible and
	 * back in the layout.
	 */
	void refreshTitles() {
		switch (mode) {
		case 0:
			statusLabels[0].setText(TEXTS[211]);
			statusLabels[1].setText(TEXTS[202]);
			statusLabels[2].setText(TEXTS[206]);
			statusLabels[3].setText(TEXTS[205]);
			statusLabels[4].setText(TEXTS[216]);
			statusLabels[5].setText(TEXTS[218]);
			break;
		case 1:
			statusLabels[0].setText(TEXTS[212]);
			statusLabels[1].setText(TEXTS[207]);
			statusLabels[2].setText(TEXTS[208]);
			statusLabels[3].setText(TEXTS[204]);
			statusLabels[4].setText(TEXTS[203]);
			statusLabels[5].setText(TEXTS[210]);
			break;
		case 2:
			statusLabels[0].setText(TEXTS[215]);
			statusLabels[1].setText(TEXTS[213]);
			statusLabels[2].setText(TEXTS[219]);
			statusLabels[3].setText(TEXTS[217]);
			statusLabels[4].setText(TEXTS[214]);
			statusLabels[5].setText(TEXTS[209]);
			break;
		}

		for (int i = 0; i < 6; i++) {
			// Only child index 1, the chart added by a show method, is disposed; child 0 is always
			// the grid and is kept.
			if (groupComposites[i].getChildren().length > 1) {
				groupComposites[i].getChildren()[1].dispose();
			}
			groupComposites[i].getChildren()[0].setVisible(true);
			((GridData) groupComposites[i].getChildren()[0].getLayoutData()).exclude = false;
			groupComposites[i].layout();
		}
	}

	/**
	 * Chooses the folder-filtered or the unfiltered base query, passes it with two more fragments
	 * and the number 25 through DBObject.buildQuery, then through DBObject.convertQuery. It reads
	 * rows on a connection it opens itself.
	 */
	private void fillRecordChart(final Composite composite, IProgressMonitor monitor) {
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String query = null;
		if (fileInfo != null) {
			query = TEXTS[68] + buildFilterClause();
		} else {
			query = TEXTS[69];
		}
		query = DBObject.buildQuery(query, TEXTS[74], TEXTS[70], 25);
		
		try {
			// If conversion throws, the error is logged and shown, and execution continues with
			// the unconverted query text.
			query = DBObject.convertQuery(query);
		} catch (DBException e) {
			log.error(TEXTS[78], e.getMessage());
			MessageDialogs.showMessage(MessageDialog.ERROR,
					TEXTS[67],
					TEXTS[81] + e.getMessage());
		}

		monitor.subTask(TEXTS[79]);
		Connection connection = null;
		try {
			PreparedStatement fetchPS = null;
			// For MySQL it opens its own connection and uses a forward-only, read-only statement
			// with fetch size Integer.MIN_VALUE. MySQL Connector/J treats that setting as a
			// request to stream rows one at a time instead of loading the whole result. Other
			// databases get a plain prepared statement.
			if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
				connection = DBUtil.getConnection(false);
				fetchPS = connection.prepareStatement(query,
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				fetchPS.setFetchSize(Integer.MIN_VALUE);
			} else {
				connection = DBUtil.getConnection();
				fetchPS = connection.prepareStatement(query);
			}

			DBObject.forEachRow(fetchPS, new RowHandler() {
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
						throws SQLException {
					// Column 1 becomes the category and column 2 the bar height, and the empty row
					// key makes a single series. addValue replaces an existing cell, so for rows
					// ("a", 3) then ("a", 5) the bar for "a" shows 5.
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
		} catch (Exception e) {
			log.error(TEXTS[71], e);
			MessageDialogs.showMessage(MessageDialog.ERROR,
					TEXTS[73],
					TEXTS[80] + e.getMessage());
		} finally {
			try {
				// The connection is closed only when the MySQL branch opened it. A failure to
				// close is logged but not shown to the user.
				if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && connection!=null) 
					connection.close();
			} catch (Exception e) {
				log.error(TEXTS[66], e);
			}
		}

		// Create chart with the given composite
		monitor.worked(1);
		// The chart is built even after a query error, using whatever rows were added before the
		// failure.
		showBarChart(TEXTS[72], TEXTS[76], TEXTS[75], dataset, true,
				composite);

	}

	/**
	 * Same row-to-bar mapping as fillRecordChart, but it uses DBObject.prepareStatement directly,
	 * with no query conversion and no connection of its own.
	 */
	private void fillUserChart(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataSet
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String query = null;
		if (fileInfo != null) {
			query = TEXTS[26] + buildFilterClause();
		} else {
			query = TEXTS[19];
		}
		query = DBObject.buildQuery(query, TEXTS[25], TEXTS[18], 25);

		monitor.subTask(TEXTS[17]);
		try {
			DBObject.forEachRow(DBObject.prepareStatement(query), new RowHandler() {
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
						throws SQLException {
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
		} catch (Exception e) {
			log.error(TEXTS[21], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, TEXTS[23],
					TEXTS[16] + e.getMessage());
		}

		// Create chart with the given composite
		monitor.worked(1);
		showBarChart(TEXTS[24], TEXTS[20], TEXTS[22], dataset, true,
				composite);

	}

	/**
	 * The query has no folder branch, so this chart is the same whether or not a folder is chosen.
	 */
	private void fillFolderChart(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataSet
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String query = DBObject.buildQuery(TEXTS[224],
				TEXTS[223], TEXTS[220], 25);
		monitor.subTask(TEXTS[221]);
		try {
			DBObject.forEachRow(DBObject.prepareStatement(query), new RowHandler() {
				
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
						throws SQLException {
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
		} catch (Exception e) {
			log.error(TEXTS[226], e);
			MessageDialogs.showMessage(MessageDialog.ERROR,
					TEXTS[227],
					TEXTS[225] + e.getMessage());
		}

		// Create chart with the given composite
		monitor.worked(1);
		showBarChart(TEXTS[229], TEXTS[222], TEXTS[228], dataset, true,
				composite);

	}

	/**
	 * Also unfiltered: the base query never gets the folder clause.
	 */
	private void fillQueryChart(final Composite composite, IProgressMonitor monitor) {

		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String query = DBObject.buildQuery(TEXTS[140],
				TEXTS[136], TEXTS[139],
				25);
		monitor.subTask(TEXTS[133]);
		try {
			DBObject.forEachRow(DBObject.prepareStatement(query), new RowHandler() {
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
						throws SQLException {
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
		} catch (Exception e) {
			log.error(TEXTS[131], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, TEXTS[135],
					TEXTS[134] + e.getMessage());
		}

		// Create chart with the given composite
		monitor.worked(1);
		showBarChart(TEXTS[137], TEXTS[132], TEXTS[138], dataset, true,
				composite);

	}

	/**
	 * Filtered or unfiltered base query, then the same single-series bar chart as the other
	 * category charts.
	 */
	private void fillDatabaseChart(final Composite composite, IProgressMonitor monitor) {

		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String query = null;
		if (fileInfo != null) {
			query = TEXTS[200] + buildFilterClause();
		} else {
			query = TEXTS[195];
		}
		query = DBObject.buildQuery(query, TEXTS[194], TEXTS[197],
				25);

		monitor.subTask(TEXTS[192]);
		try {
			DBObject.forEachRow(DBObject.prepareStatement(query), new RowHandler() {
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
							throws SQLException {
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
		} catch (Exception e) {
			log.error(TEXTS[199], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, TEXTS[198],
					TEXTS[201] + e.getMessage());
		}

		// Create chart with the given composite
		monitor.worked(1);
		showBarChart(TEXTS[196], TEXTS[191], TEXTS[193], dataset, true,
				composite);

	}

	/**
	 * Two slices: the items that match and the rest of the file infos. With a folder set, both
	 * counts carry the same filter. For example, 120 file infos with 45 matching gives slices of
	 * 45 and 75.
	 */
	private void fillCountPie(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataSet
		final DefaultPieDataset dataset = new DefaultPieDataset();
		int count = 0;
		monitor.subTask(TEXTS[44]);
		if (fileInfo != null) {
			String filterClause = TEXTS[45] + buildFilterClause();
			count = queryCount(filterClause);
		} else {
			count = queryCount(TEXTS[47]);
		}
		dataset.setValue(TEXTS[48], count);
		monitor.worked(1);
		monitor.subTask(TEXTS[46]);
		dataset.setValue(TEXTS[43], countFileInfos() - count);
		monitor.worked(1);
		// Create chart with the given composite
		showPieChart(TEXTS[42], dataset, composite);
	}

	/**
	 * Runs one parameterised query per group type and binds the enum ordinal. Reordering the
	 * constants of Member.GroupType therefore changes the values sent. The last slice uses a
	 * separate query without a parameter.
	 */
	private void fillGroupTypePie(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataSet
		final DefaultPieDataset dataset = new DefaultPieDataset();

		String sql = TEXTS[35];

		monitor.subTask(TEXTS[34]);
		dataset.setValue(TEXTS[27], queryCount(sql, Member.GroupType.COMPUTER_LOCAL.ordinal()));
		// A cancel returns before any chart is drawn, so the box stays empty with its grid hidden
		// until refreshTitles.
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[33]);
		Integer count = queryCount(sql, Member.GroupType.DOMAIN_LOCAL.ordinal());
		dataset.setValue(TEXTS[41], count);
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[28]);
		count = queryCount(sql, Member.GroupType.GLOBAL.ordinal());
		dataset.setValue(TEXTS[32], count);
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[37]);
		count = queryCount(sql, Member.GroupType.UNIVERSAL.ordinal());
		dataset.setValue(TEXTS[39], count);
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[38]);
		count = queryCount(sql, Member.GroupType.DOMAIN_LOCAL.ordinal());
		dataset.setValue(TEXTS[40], count);
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[29]);
		count = queryCount(TEXTS[30]);
		dataset.setValue(TEXTS[36], count);
		if (monitor.isCanceled())
			return;

		// Create chart with the given composite
		monitor.worked(1);
		showPieChart(TEXTS[31], dataset, composite);

	}

	/**
	 * Same pattern as fillGroupTypePie, but the shared query takes the folder clause when one is
	 * set, and the fifth slice binds DOMAIN_BUILTIN. Its six worked calls match getChartKind for
	 * mode 2, box 1.
	 */
	private void fillBuiltinGroupPie(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataSet
		final DefaultPieDataset dataset = new DefaultPieDataset();

		String sql = null;
		if (fileInfo != null) {
			sql = TEXTS[99] + buildFilterClause();
		} else {
			sql = TEXTS[85];
		}

		monitor.subTask(TEXTS[84]);
		dataset.setValue(TEXTS[97], queryCount(sql, Member.GroupType.COMPUTER_LOCAL.ordinal()));
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[88]);
		dataset.setValue(TEXTS[86], queryCount(sql, Member.GroupType.DOMAIN_LOCAL.ordinal()));
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[98]);
		dataset.setValue(TEXTS[89], queryCount(sql, Member.GroupType.GLOBAL.ordinal()));
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[87]);
		dataset.setValue(TEXTS[90], queryCount(sql, Member.GroupType.UNIVERSAL.ordinal()));
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[94]);
		dataset.setValue(TEXTS[95], queryCount(sql, Member.GroupType.DOMAIN_BUILTIN.ordinal()));
		if (monitor.isCanceled())
			return;
		monitor.worked(1);
		monitor.subTask(TEXTS[96]);
		// The final slice's query never takes the folder clause.
		dataset.setValue(TEXTS[93], queryCount(TEXTS[92]));
		if (monitor.isCanceled())
			return;

		// Create chart with the given composite
		monitor.worked(1);
		showPieChart(TEXTS[91], dataset, composite);

	}

	/**
	 * Streams rows like fillRecordChart, with the same MySQL handling, but skips
	 * DBObject.convertQuery.
	 */
	private void fillStreamChart(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String sql = null;
		if (fileInfo != null) {
			sql = TEXTS[106] + buildFilterClause();
		} else {
			sql = TEXTS[103];
		}
		sql = DBObject.buildQuery(sql, TEXTS[105], TEXTS[107],
				25);

		monitor.subTask(TEXTS[110]);

		Connection connection = null;
		try {
			PreparedStatement fetchPS = null;
			if ( DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
				connection = DBUtil.getConnection(false);
				fetchPS = connection.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				fetchPS.setFetchSize(Integer.MIN_VALUE);
			} else {
				connection = DBUtil.getConnection();
				fetchPS = connection.prepareStatement(sql);
			}

			DBObject.forEachRow(fetchPS, new RowHandler() {
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
						throws SQLException {
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
			
		} catch (Exception e) {
			log.error(TEXTS[102], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, TEXTS[111],
					TEXTS[100] + e.getMessage());
		} finally {
			try {
				if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && connection!=null) 
					connection.close();
			} catch (Exception e) {
				log.error(TEXTS[108], e);
			}
		}

		monitor.worked(1);
		// Create chart with the given composite
		showBarChart(TEXTS[104], TEXTS[109], TEXTS[113], dataset, true,
				composite);
	}

	/**
	 * Combines query conversion and MySQL streaming, exactly as fillRecordChart does, with its own
	 * block of texts.
	 */
	private void fillAccessChart(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String query = null;

		if (fileInfo != null) {
			query = TEXTS[169] + buildFilterClause();
		} else {
			query = TEXTS[163];
		}
		query = DBObject.buildQuery(query, TEXTS[165], TEXTS[166],
				25);
		try {
			query = DBObject.convertQuery(query);
		} catch (DBException e) {
			log.error(TEXTS[170], e.getMessage());
			MessageDialogs.showMessage(MessageDialog.ERROR,
					TEXTS[171], 
					TEXTS[175] + e.getMessage());
		}

		monitor.subTask(TEXTS[172]);

		Connection connection = null;
		try {
			PreparedStatement fetchPS = null;
			if ( DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
				connection = DBUtil.getConnection(false);
				fetchPS = connection.prepareStatement(query,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				fetchPS.setFetchSize(Integer.MIN_VALUE);
			} else {
				connection = DBUtil.getConnection();
				fetchPS = connection.prepareStatement(query);
			}

			DBObject.forEachRow(fetchPS, new RowHandler() {
				@Override
				public boolean processRowPositional(ResultSet rs, Object... extraFields)
						throws SQLException {
					dataset.addValue(rs.getInt(2), "", rs.getString(1));
					return true;
				}
			});
		} catch (Exception e) {
			log.error(TEXTS[177], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, 
					TEXTS[174],
					TEXTS[173] + e.getMessage());
		} finally {
			try {
				if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && connection!=null) 
					connection.close();
			} catch (Exception e) {
				log.error(TEXTS[164], e);
			}
		}

		monitor.worked(1);
		// Create chart with the given composite
		showBarChart(TEXTS[168], TEXTS[179], TEXTS[178], dataset, true,
				composite);
	}

	/**
	 * Unlike the other gauges, the ratio is not scaled by 100 and the gauge bands are 10, 20 and
	 * 30. For example, 250 ACL items over 50 file infos gives 5.0.
	 */
	private void fillPieRatio(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		Integer countGroups = 0;
		Integer countDomains = 0;
		double ratio = 0;
		monitor.subTask(TEXTS[182]);
		countGroups = countAclItems();
		monitor.worked(1);
		monitor.subTask(TEXTS[181]);
		countDomains = countFileInfos();
		monitor.worked(1);
		// When the denominator is zero the ratio stays 0 instead of dividing by zero.
		if (countDomains > 0) {
			ratio = ((double) (countGroups) / (double) (countDomains));
		}

		// Create chart with the given composite
		showGauge(TEXTS[184] + countGroups + TEXTS[180] + countDomains + "",
				TEXTS[183], ratio, composite, 10, 20, 30);
	}

	/**
	 * Both counts are unfiltered. The fraction is multiplied by 100 at the call, so 30 of 120
	 * gives 0.25, shown as 25 on the 30/70/100 gauge.
	 */
	private void fillSummaryRatio(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		Integer total = 0;
		Integer count = 0;
		double ratio = 0;
		monitor.subTask(TEXTS[157]);
		count = queryCount(TEXTS[155]);
		monitor.worked(1);
		monitor.subTask(TEXTS[154]);
		total = queryCount(TEXTS[158]);
		monitor.worked(1);
		if (total > 0) {
			ratio = ((double) (count) / (double) (total));
		}

		// Create chart with the given composite
		showGaugeChart(new StringBuilder(TEXTS[156]).append(count)
				.append(TEXTS[152])
				.append(total).append("").toString(),
				TEXTS[153],
				ratio * 100, composite);
	}

	/**
	 * Only the numerator takes the folder clause; the total is always table-wide. Scaling happens
	 * at the call, as in fillSummaryRatio.
	 */
	private void fillGroupRatio(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		Integer total = 0;
		Integer count = 0;
		double ratio = 0;
		monitor.subTask(TEXTS[121]);
		if (fileInfo != null) {
			count = queryCount(TEXTS[115] + buildFilterClause());
		} else {
			count = queryCount(TEXTS[114]);
		}
		monitor.worked(1);
		monitor.subTask(TEXTS[120]);
		total = queryCount(TEXTS[118]);
		monitor.worked(1);
		if (total > 0) {
			ratio = ((double) (count) / (double) (total));
		}

		// Create chart with the given composite
		showGaugeChart(new StringBuilder(TEXTS[117]).append(count).append(TEXTS[119])
				.append(total)
				.append("").toString(),
				TEXTS[116], ratio * 100, composite);

	}

	/**
	 * Here the percentage is computed before the call, which gives the same scale as
	 * fillGroupRatio: 9 of 36 gives 25.
	 */
	private void fillDomainRatio(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		Integer total = 0;
		Integer count = 0;
		double ratio = 0;
		monitor.subTask(TEXTS[54]);
		if (fileInfo != null) {
			count = queryCount(TEXTS[56] + buildFilterClause());
		} else {
			count = queryCount(TEXTS[49]);
		}
		monitor.worked(1);
		monitor.subTask(TEXTS[53]);
		total = queryCount(TEXTS[51]);
		monitor.worked(1);
		if (total > 0) {
			ratio = ((double) (count) / (double) (total)) * 100;
		}

		// Create chart with the given composite
		showGaugeChart(new StringBuilder(TEXTS[55]).append(count)
				.append(TEXTS[52])
				.append(total).append("").toString(), TEXTS[50],
				ratio, composite);

	}

	/**
	 * The denominator is countFileInfos, which is itself folder-filtered when a folder is set, so
	 * both sides use the same scope.
	 */
	private void fillMemberRatio(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		Integer total = 0;
		Integer count = 0;
		double ratio = 0;
		monitor.subTask(TEXTS[151]);
		if (fileInfo != null) {
			count = queryCount(TEXTS[147] + buildFilterClause());
		} else {
			count = queryCount(TEXTS[146]);
		}
		monitor.worked(1);
		monitor.subTask(TEXTS[145]);
		total = countFileInfos();
		monitor.worked(1);
		if (total > 0) {
			ratio = ((double) (count) / (double) (total)) * 100;
		}

		// Create chart with the given composite
		showGaugeChart(new StringBuilder(TEXTS[149]).append(count).append(TEXTS[150])
				.append(total)
				.append("").toString(),
				TEXTS[148], ratio, composite);

	}

	/**
	 * Same shape as fillMemberRatio, with its own count query and its own texts.
	 */
	private void fillFileRatio(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataset
		Integer total = 0;
		Integer count = 0;
		double ratio = 0;
		monitor.subTask(TEXTS[60]);
		if (fileInfo != null) {
			count = queryCount(TEXTS[57] + buildFilterClause());
		} else {
			count = queryCount(TEXTS[61]);
		}
		monitor.worked(1);
		monitor.subTask(TEXTS[63]);
		total = countFileInfos();
		monitor.worked(1);
		if (total > 0) {
			ratio = ((double) (count) / (double) (total)) * 100;
		}

		// Create chart with the given composite
		showGaugeChart(new StringBuilder(TEXTS[58]).append(count)
				.append(TEXTS[59]).append(total)
				.append("").toString(),
				TEXTS[62], ratio, composite);

	}

	/**
	 * One slice per entry of PermissionLookup.SIMPLE_PERMISSIONS, then a remainder slice equal to
	 * countAclItems minus the sum of those slices. For example, 100 items with slices of 40 and 35
	 * gives a remainder of 25.
	 */
	private void fillPermissionPie(final Composite composite, IProgressMonitor monitor) {
		// Load data into dataSet
		final DefaultPieDataset dataset = new DefaultPieDataset();
		Integer count = 0;
		int audited = 0;
		String sql = null;
		if (fileInfo != null) {
			sql = TEXTS[125] + buildFilterClause();
		} else {
			sql = TEXTS[124];
		}

		// The map's iteration order sets the slice order, and each entry adds one progress step.
		for (Map.Entry<PermissionLookup.SimplePermission, ?> entry : PermissionLookup.SIMPLE_PERMISSIONS.entrySet()) {

			String value = PermissionUtil.permissionLabel(entry.getKey());
			String opCode = "";
			// READ_EXECUTE and LIST_FOLDER_CONTENT each get an extra fragment appended after the
			// base query; every other permission gets an empty one.
			if (entry.getKey().equals(PermissionLookup.SimplePermission.READ_EXECUTE)) {
				opCode = TEXTS[130];
			}
			if (entry.getKey().equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)) {
				opCode = TEXTS[128];
			}

			monitor.subTask(TEXTS[127] + value + TEXTS[129]);
			// The entry's value is bound as the query parameter, and each count is added to
			// audited for the remainder slice.
			Integer query = queryCount(sql + opCode, entry.getValue());
			audited = audited + query;
			dataset.setValue(value, query);
			if (monitor.isCanceled())
				return;
			monitor.worked(1);
		}
		monitor.subTask(TEXTS[123]);
		count = countAclItems();
		dataset.setValue(TEXTS[122], count - audited);

		monitor.worked(1);
		// Create chart with the given composite
		showPieChart(TEXTS[126], dataset, composite);
	}

	/**
	 * For each permission it runs four counts. Each count appends a different fragment, then the
	 * permission-specific one, and goes into its own series, with the permission label as the
	 * category. The result is grouped bars, four per permission, with drilling turned off.
	 */
	private void fillPermissionChart(final Composite composite, IProgressMonitor monitor) {

		// Load data into dataSet
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		String query = null;
		if (fileInfo != null) {
			query = TEXTS[235] + buildFilterClause();
		} else {
			query = TEXTS[245];
		}

		for (Map.Entry<PermissionLookup.SimplePermission, ?> entry : PermissionLookup.SIMPLE_PERMISSIONS.entrySet()) {

			String value = PermissionUtil.permissionLabel(entry.getKey());
			String opCode = "";
			if (entry.getKey().equals(PermissionLookup.SimplePermission.READ_EXECUTE)) {
				opCode = TEXTS[236];
			}
			if (entry.getKey().equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)) {
				opCode = TEXTS[238];
			}
			monitor.subTask(TEXTS[250] + value + TEXTS[244]);
			dataset.addValue(queryCount(query + TEXTS[239] + opCode, entry.getValue()), TEXTS[232], value);
			// Cancellation is checked after every count, so a cancel can stop in the middle of a
			// permission and no chart is drawn.
			if (monitor.isCanceled())
				return;

			monitor.subTask(TEXTS[252] + value + TEXTS[230]);
			dataset.addValue(queryCount(query + TEXTS[237] + opCode, entry.getValue()), TEXTS[240],
					value);
			if (monitor.isCanceled())
				return;

			monitor.subTask(TEXTS[247] + value + TEXTS[234]);
			dataset.addValue(queryCount(query + TEXTS[242] + opCode, entry.getValue()), TEXTS[243], value);
			if (monitor.isCanceled())
				return;

			monitor.subTask(TEXTS[251] + value + TEXTS[246]);
			dataset.addValue(queryCount(query + TEXTS[249] + opCode, entry.getValue()), TEXTS[241], value);
			if (monitor.isCanceled())
				return;

			// Progress advances once per permission, not once per query.
			monitor.worked(1);
		}

		// Create chart with the given composite
		showBarChart(TEXTS[233], TEXTS[248], TEXTS[231], dataset, false, composite);

	}

	/*******
	 * 
	 * HELPER METHODS
	 *******/

	private void showPieChart(String name, PieDataset dataset, Composite composite) {
		// Callers run on the dialog's worker thread, and SWT widgets may only be created on the UI
		// thread, hence syncExec. The new ChartComposite becomes the next child of the box, index
		// 1 after the grid.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {

				JFreeChart chart = AuditChartFactory.createPieChart(name, dataset,
						true, true, false);

				// Preferred size is 100 by 100. The chart is drawn between 200 by 200 and 400 by
				// 400 and scaled outside that range. Buffering, the properties, save and print
				// menu items, zoom and tooltips are all enabled.
				ChartComposite vipChartEditor = new ChartComposite(composite,
						SWT.NONE, chart, 100, 100, 200, 200, 400, 400, true,
						true, true, true, true, true);
				vipChartEditor.setLayoutData(new GridData(SWT.FILL,
						SWT.FILL, true, true));
				vipChartEditor.setBackground(composite.getBackground());
			}
		});
	}

	private void showBarChart(String name, String xAxe, String yAxe,
			CategoryDataset dataset, boolean drillable, Composite composite) {
		// Same thread handling and widget settings as showPieChart. The drillable flag is passed
		// to AuditChartFactory.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {

				JFreeChart chart = AuditChartFactory.createBarChart(name,
						xAxe, yAxe, dataset, true, true, false, drillable);

				ChartComposite vipChartEditor = new ChartComposite(composite,
						SWT.NONE, chart, 100, 100, 200, 200, 400, 400, true,
						true, true, true, true, true);
				vipChartEditor.setLayoutData(new GridData(SWT.FILL,
						SWT.FILL, true, true));
				vipChartEditor.setBackground(composite.getBackground());
			}
		});
	}

	/**
	 * Fixed bands of 30, 70 and 100, so callers must pass the ratio as a percentage.
	 */
	private void showGaugeChart(String title, String unit, double ratio, Composite composite) {
		showGauge(title, unit,
				ratio, composite, 30.0d, 70.d, 100.d);
	}

	/**
	 * Wraps the value in a DefaultValueDataset and passes the default locale's currency symbol to
	 * createThermometer. Note the argument order there: max, then low, then medium.
	 */
	private void showGauge(String title, String unit, double ratio, Composite composite,
			final double low, final double medium, final double max) {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// create a dataset...
				final MeterChartFactory chartFactory = new MeterChartFactory();

				final DefaultValueDataset dataset = new DefaultValueDataset(ratio);
				String curr = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
				
				AuditMeterChart chart = chartFactory.createThermometer(curr, "", unit,
						title,
						max, low, medium, dataset);
				GridData gd = null;
				gd = new GridData();
				// The chart gets a minimum size of 500 by 250, but unlike the pie and bar charts
				// it does not fill or grab the box's space.
				gd.minimumWidth = 500;
				gd.minimumHeight = 250;
				ChartComposite vipChartEditor = new ChartComposite(composite,
						SWT.NONE, chart, true);
				vipChartEditor.setLayoutData(gd);
				vipChartEditor.setBackground(composite.getBackground());
			}
		});
	}

	/**
	 * Returns the first column of the first row, or 0 when there is no row or the query fails. A
	 * failure is logged together with the query text and shown in a dialog.
	 */
	private Integer queryCount(String query, Object... params) {
		ResultSet rs = null;
		int value = 0;
		try {
			rs = DBObject.executeQuery(query, params);

			if (rs.next()) {
				value = rs.getInt(1);
			}

		} catch (DBException | SQLException e) {
			log.error(TEXTS[188] + query, e);
			MessageDialogs.showMessage(MessageDialog.ERROR, TEXTS[190], 
					TEXTS[186] + e.getMessage());
		} finally {
			// The result set is closed in all cases; a failure to close is logged as a warning
			// only.
			try {
				rs.close();
			} catch (Exception e) {
				log.warn(TEXTS[187], e);
			}
		}

		return value;
	}

	/**
	 * With no folder it takes the table-wide figure from AclItem.loadTableId and returns 0 on a
	 * DBException. With a folder it runs a filtered count query instead.
	 */
	private Integer countAclItems() {
		int value = 0;
		if (fileInfo == null) {
			try {
				value = AclItem.loadTableId();
			} catch (DBException e) {
				log.error(TEXTS[161], e);
				MessageDialogs.showMessage(MessageDialog.ERROR, TEXTS[160],
						TEXTS[162] + e.getMessage());
				return value;
			}
		} else {
			value = queryCount(TEXTS[159] + buildFilterClause());
		}
		return value;
	}

	/**
	 * Table-wide count from FileInfo.cachedCount when no folder is chosen, otherwise a filtered
	 * count query. Errors leave the count at 0.
	 */
	private Integer countFileInfos() {
		int count = 0;
		if (fileInfo == null) {
			try {
				count = FileInfo.cachedCount();
			} catch (DBException e) {
				log.error(TEXTS[144], e);
				MessageDialogs.showMessage(MessageDialog.ERROR,
						TEXTS[142], TEXTS[143] + e.getMessage());
			}
		} else {
			count = queryCount(TEXTS[141] + buildFilterClause());
		}
		return count;

	}

	/*
	 * customize sql
	 */
	private String buildFilterClause() {
		// Requires fileInfo to be non-null, as every caller checks. Single quotes are doubled, as
		// SQL string literals need, before the slug goes between the two fragments: a slug of
		// C:\it's becomes C:\it''s.
		return new StringBuilder(TEXTS[65]).append(fileInfo.getSlug().replace("'", "''")).append(TEXTS[64]).toString();
	}

	@Focus
	public void setFocus() {
	}

	// Reverses the string obfuscation, first step
	private static char[] prepare(String s) {
		// Only a one-character input is changed, by XOR of its character with 0x66; empty or
		// longer inputs pass through unchanged.
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x66;
		}
		return cs;
	}

	// Reverses the string obfuscation, second step
	private static String decode(char[] cs) {
		// Each character is XORed, in place, with a key chosen by its position modulo 5; position
		// 7, for instance, takes the key of case 2. The result is interned, so equal texts share
		// one String instance.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 10;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 110;
				break;
			default:
				key = 102;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
