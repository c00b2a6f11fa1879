/*
 * Builds an Eclipse e4 part with a row of filter and action controls above a three-by-two grid of
 * chart frames, and draws a JFreeChart pie, bar or thermometer chart into a frame on request. The
 * combo sets mode, and mode together with a frame index picks one of eighteen chart methods
 * through runStep; resetTitles relabels the frames for the mode and removes charts already drawn.
 * The chart methods read counts through queryInt, countAclItems and countFileInfos, adding
 * scopeClause to their queries when selectedFile is set. Each passes a dataset to a show method,
 * which adds a ChartComposite as the frame's second child. Both run paths go through one
 * ProgressMonitorDialog on the UI thread, and the labels, titles and SQL fragments come from the
 * texts array, which is built at class load by a two-stage character XOR.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.UserDialogs;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the widget arrays plus the scope and mode that the listeners change and the chart methods
 * read; datasets are built again on every run, so nothing drawn is cached between runs.
 */
public class AuditPartDemo {
	
	static final Logger logger = LoggerFactory.getLogger(AuditPartDemo.class.getName()); //$NON-NLS-1$

	/**
	 * Series key shared by the database bar charts, so each returned row becomes one bar under a
	 * single series. Static fields initialize in textual order, so this runs before texts exists;
	 * that works because customized and customizedChars touch no static state.
	 */
	public static final String EMPTY = customized(customizedChars("")); //$NON-NLS-1$

	/**
	 * An AWT colour because JFreeChart paints with Java2D; showPieChart, showBarChart and
	 * showRatioChartAt all set it as the chart background so the charts share one backdrop.
	 */
	final static Color background = new Color(249, 249, 249);

	/**
	 * Read-only selector whose position decides mode; its listener maps the chosen entry to 0, 1
	 * or 2.
	 */
	Combo combo;

	/**
	 * Chart frames by grid position 0 to 5. Child 0 of each frame is the container for its title
	 * and button; child 1, once a chart is drawn, is the chart.
	 */
	private Composite[] composites = new Composite[6];
	/**
	 * Title label of each frame; resetTitles rewrites it and runStep reads it for the progress
	 * task name.
	 */
	private CLabel[] labels = new CLabel[6];
	/**
	 * Per-frame run buttons, filled in the same loop and at the same index as composites and
	 * labels.
	 */
	private Button[] buttons = new Button[6];

	/**
	 * Query scope: null means the whole database, otherwise scopeClause adds this file's tree
	 * path. The search button sets it and the delete button clears it.
	 */
	FileInfo selectedFile;
	/**
	 * Created while the part object is constructed, which has to happen on the UI thread because
	 * Display.getCurrent returns null on any other thread. The run-all button and all six frame
	 * buttons share this dialog.
	 */
	ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

	/**
	 * Chart-set selector. Values 0, 1 and 2 each pick one branch of runStep, kindOf and
	 * resetTitles. Any other value draws nothing, leaves the labels as they are and gives kindOf
	 * 0.
	 */
	int mode;

	/**
	 * Injected by the e4 context before createControls runs; it attaches CSS class names to the
	 * labels.
	 */
	@Inject
	private IStylingEngine styling;

	/**
	 * Called once by e4 after injection, with the part's parent. It builds the toolbar row first
	 * and the chart grid second. resetTitles runs last because it needs all six frames and labels
	 * to exist, and it gives the labels their first text.
	 */
	@PostConstruct
	public void createControls(final Composite parent, EMenuService menuService) {

		// One column with zero spacing stacks the toolbar and the chart area with no gap between
		// them.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;

		parent.setLayout(gridLayout);

		{
			final Composite composite = new Composite(parent, SWT.NONE);
			
			// Nine columns for the nine controls created below, so the whole toolbar stays on one
			// row; adding a control without raising this count wraps it onto a second row.
			GridLayout filterLayout =  new GridLayout(9, false);
			filterLayout.marginBottom = 10;
			composite.setLayout(filterLayout);
			
			CLabel pathLabel = new CLabel(composite, SWT.NONE);
			pathLabel.setText(texts[4]);			
			// Class names from texts let the application stylesheet style this label.
			styling.setClassname(pathLabel, texts[9]);
			pathLabel.setLayoutData(new GridData());
			
			// The typed path is read only when the search button is pressed, not as it is typed.
			final Text pathText = new Text(composite, SWT.BORDER);
			pathText.setText(texts[2]);
			GridData pathData = new GridData();
			// The fixed width hint keeps the field 400 pixels wide whatever its content.
			pathData.widthHint = 400;
			pathText.setLayoutData(pathData);

			Button searchItem = new Button(composite, SWT.PUSH);
			searchItem.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
			searchItem.setToolTipText(texts[0]);
			searchItem.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			// FileInfo.checkFileAvailable turns the typed path into the new selectedFile.
			// resetTitles then removes charts drawn under the old scope, so no chart stays on
			// screen for a scope it was not built for.
			searchItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectedFile = FileInfo.checkFileAvailable(pathText.getText());
					resetTitles();
				}
			});
			
			Button deleteItem = new Button(composite, SWT.PUSH);
			deleteItem.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
			deleteItem.setToolTipText(texts[5]);
			deleteItem.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			// Empties the field and drops the scope, so later runs query the whole database;
			// charts already shown stay until the next reset.
			deleteItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					pathText.setText("");
					selectedFile = null;
				}
			});
			
			// An empty 30 by 10 pixel composite that spaces the path controls away from the
			// chart-set controls.
			Composite invisible = new Composite(composite, SWT.NONE);
			GridData fillData = new GridData();
			fillData.widthHint = 30;
			fillData.heightHint = 10;
			invisible.setLayoutData(fillData);
			
			CLabel diagramLabel = new CLabel(composite, SWT.NONE);
			diagramLabel.setText(texts[10]);			
			styling.setClassname(diagramLabel, texts[15]);
			// Grabbing spare width here pushes this label, the combo and the two buttons to the
			// right edge, and the right alignment keeps the label text next to the combo.
			diagramLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
			
			combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
			combo.setLayoutData(new GridData());
			// Entries are added in the order that maps to modes 0, 1 and 2. Selecting index 0
			// matches the field's default mode of 0.
			combo.add(texts[14]);
			combo.add(texts[13]);
			combo.add(texts[11]);
			combo.select(0);
			// Compares the chosen text, ignoring case, with the same texts entries that filled the
			// combo. The three tests are not exclusive, so if two entries compare equal the later
			// test wins. resetTitles then relabels the frames for the new mode and removes charts
			// from the old one.
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String text = combo.getText();
					
					if (text.equalsIgnoreCase(texts[14])) {
						mode = 0;
					}					
					if (text.equalsIgnoreCase(texts[13])) {
						mode = 1;
					}
					if (text.equalsIgnoreCase(texts[11])) {
						mode = 2;
					}
					
					resetTitles();
				}
			});
			
			// Draws all six frames of the current mode in one progress run.
			Button run = new Button(composite, SWT.PUSH);
			run.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
			run.setText(texts[6]);
			run.setToolTipText(texts[12]);
			run.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));	
			run.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// With fork false the runnable runs on the UI thread, so chart methods can
						// create widgets and the nested syncExec calls run at once. Cancelable
						// true lets the dialog's cancel button set the flag that the loop and the
						// chart methods poll.
						progressDialog.run(false, true, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// Declares six units, one per frame; each chart method reports its
								// own worked amounts against this total.
								monitor.beginTask("", 6);
									
								// Draws frames 0 to 5 in order. A cancel stops before the next
								// frame and leaves the frames already drawn in place. Unlike the
								// per-frame path, the title containers are not hidden here.
								for (int k = 0; k < 6; k++) {
									runStep(k, monitor);
									
									if (monitor.isCanceled()) {return;}
								}
							}
						});
					} catch (InvocationTargetException | InterruptedException e1) {
						// The dialog wraps exceptions from the runnable in
						// InvocationTargetException. Those and interruptions are only logged, and
						// the part stays usable.
						logger.error(e1.getMessage(), e1);
					}
				}
			});
			
			Button clear = new Button(composite, SWT.PUSH);
			clear.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
			clear.setText(texts[8]);
			clear.setToolTipText(texts[1]);
			clear.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			// Only relabels the frames and removes drawn charts; scope and mode are kept.
			clear.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					resetTitles();
				}
			});

		}
		{
			// A bordered area that fills the rest of the part. Three columns with 25 pixel gaps
			// lay the six frames out as two rows of three.
			final Composite composite = new Composite(parent, SWT.BORDER);
			
			GridLayout chartsLayout = new GridLayout(3, false);
			chartsLayout.horizontalSpacing = 25;
			chartsLayout.verticalSpacing = 25;
			
			chartsLayout.marginLeft = 10;
			chartsLayout.marginRight = 10;
			composite.setLayout(chartsLayout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			// Each pass builds frame k and records it, with its label and button, at index k. The
			// title and button sit in a nested container so that both can be hidden as one unit
			// once a chart is drawn.
			for (int k = 0; k < 6; k++) {
				Composite frame = new Composite(composite, SWT.BORDER);
				frame.setLayout(new GridLayout(1, false));				
				frame.setLayoutData(new GridData(GridData.FILL_BOTH));	
				
				// The frame, not the container, becomes the chart's parent; resetTitles relies on
				// the container staying the frame's first child.
				composites[k] = frame;
				
				Composite container = new Composite(frame, SWT.NONE);
				container.setLayout(new GridLayout(1, false));
				container.setLayoutData(new GridData(GridData.FILL_BOTH));

				CLabel chartLabel = new CLabel(container, SWT.NONE);
				chartLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				chartLabel.setAlignment(SWT.CENTER);
				styling.setClassname(chartLabel, texts[3]);
				
				labels[k] = chartLabel;

				// Runs only this frame's chart, and hides its container first so the chart can
				// take the frame.
				final Button runButton = new Button(container, SWT.PUSH);
				runButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
				// Stores k as widget data so the listener can recover the frame index. Java would
				// not let the anonymous class capture k itself, because k changes on each pass.
				runButton.setData(Integer.valueOf(k));
				runButton.setText(texts[7]);
				runButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
				
				buttons[k] = runButton;
				
				runButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The button's parent is the container, and the container's parent is the
						// frame. Excluding the container from layout and hiding it frees the frame
						// for the chart; resetTitles undoes both steps.
						Composite buttonPanel = runButton.getParent();
						Composite chartFrame = buttonPanel.getParent();
						
						((GridData) buttonPanel.getLayoutData()).exclude = true;
						buttonPanel.setVisible(false);
						
						// Unboxes the Integer stored on the button; it is final so the runnable
						// below can capture it.
						final int index = (int) runButton.getData();
						
						try {
							progressDialog.run(false, true, new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									// The total comes from kindOf for this one chart, not the six
									// used by the run-all button.
									monitor.beginTask("", kindOf(index));
									
									runStep(index, monitor);
								}
							});
						} catch (InvocationTargetException | InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
						
						// Lays the frame out again after the run, so the space of the hidden
						// container goes to the new chart.
						chartFrame.layout();
					}
				});
			}

			// Needed here because the labels were created without text; this call applies mode 0's
			// titles.
			resetTitles();
		}
	}
	
	/**
	 * Picks the chart method from mode and index and passes it the frame as parent; the task name
	 * is texts[110] followed by the frame's current title. An index outside 0 to 5 throws from the
	 * array lookups before any chart code runs. An unknown mode only sets the task name.
	 */
	private void runStep(int index, IProgressMonitor monitor) {
		
		Composite chartFrame = composites[index];
		
		monitor.setTaskName(texts[110] + labels[index].getText() + "");

		// Each mode's six cases must stay in step with kindOf and with the label order in
		// resetTitles, since all three are keyed by the same mode and index.
		switch (mode) {
		case 0:
			switch (index) {
			case 0: samplePie(chartFrame, monitor);
				break;
			case 1: sampleBars(chartFrame, monitor);
				break;
			case 2: lowBars(chartFrame, monitor);
				break;
			case 3: midBars(chartFrame, monitor);
				break;
			case 4: topBars(chartFrame, monitor);
				break;
			case 5: ratioPlain(chartFrame, monitor);
				break;
			}
			break;
		case 1:
			switch (index) {
			case 0: permissionBars(chartFrame, monitor);
				break;
			case 1: permissionPie(chartFrame, monitor);
				break;
			case 2: fileRatio(chartFrame, monitor);
				break;
			case 3: memberRatio(chartFrame, monitor);
				break;
			case 4: percentRatio(chartFrame, monitor);
				break;
			case 5: secondPercent(chartFrame, monitor);
				break;
			}
			break;
		case 2:
			switch (index) {
			case 0: simplePie(chartFrame, monitor);
				break;
			case 1: groupTypePie(chartFrame, monitor);
				break;
			case 2: databaseBars(chartFrame, monitor);
				break;
			case 3: ratioRows(chartFrame, monitor);
				break;
			case 4: queryBarsB(chartFrame, monitor);
				break;
			case 5: queryBars(chartFrame, monitor);
				break;
			}
			break;
		}
	}

	// Number of progress steps the chart at the given index reports in the current mode.
	final int kindOf(int index) {
		
		// Only the per-frame button path reads these values; an unknown mode or index gives 0.
		// Example: mode 1 with index 1 returns 7, the total set before permissionPie runs.
		switch (mode) {
		case 0:
			switch (index) {
			case 0: return 6;
			case 1: return 1;
			case 2: return 1;
			case 3: return 1;
			case 4: return 1;
			case 5: return 2;
			}
			return 0;
		case 1:
			switch (index) {
			case 0: return 6;
			case 1: return 7;
			case 2: return 2;
			case 3: return 2;
			case 4: return 2;
			case 5: return 2;
			}
			return 0;
		case 2:
			switch (index) {
			case 0: return 2;
			case 1: return 6;
			case 2: return 1;
			case 3: return 2;
			case 4: return 2;
			case 5: return 2;
			}
		}
		return 0;
	}
	
	/**
	 * Relabels the six frames for the current mode, then returns each frame to its undrawn state:
	 * the chart is disposed, and the title container is shown and put back into the layout.
	 */
	final void resetTitles() {
		
		switch (mode) {
		case 0:
			labels[0].setText(texts[437]);
			labels[1].setText(texts[433]);
			labels[2].setText(texts[430]);
			labels[3].setText(texts[421]);
			labels[4].setText(texts[426]);
			labels[5].setText(texts[428]);
			break;
		case 1:
			labels[0].setText(texts[435]);
			labels[1].setText(texts[420]);
			labels[2].setText(texts[436]);
			labels[3].setText(texts[431]);
			labels[4].setText(texts[422]);
			labels[5].setText(texts[432]);
			break;
		case 2:
			labels[0].setText(texts[429]);
			labels[1].setText(texts[423]);
			labels[2].setText(texts[424]);
			labels[3].setText(texts[434]);
			labels[4].setText(texts[425]);
			labels[5].setText(texts[427]);
			break;
		}
		
		for (int k = 0; k < 6; k++) {
			// More than one child means a chart was added after the container. Only child 1 is
			// disposed, so a frame is fully cleared only when it holds at most one chart.
			if (composites[k].getChildren().length > 1) {
				composites[k].getChildren()[1].dispose();
			}				
			// Undoes the hiding done by the frame's run button. Both the visibility and the
			// exclude flag must be reset, or the container stays invisible or takes no space.
			composites[k].getChildren()[0].setVisible(true);
			((GridData)composites[k].getChildren()[0].getLayoutData()).exclude = false;
			// Without this layout call the restored container would keep its zero size until
			// something else lays the frame out.
			composites[k].layout();
		}
	}
	
	/**
	 * Builds a grouped bar chart with one category per entry of PermissionLookup.permissions and
	 * four series per category. Each bar is a count from queryInt: the SQL is the scope prefix,
	 * one of four fixed fragments and an optional extra fragment, with the map entry's value bound
	 * as the argument. A cancel between queries returns without drawing and drops the partial
	 * dataset.
	 */
	private void permissionBars(Composite parent, IProgressMonitor progress) {
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		// The iteration order of the map decides the order of the categories on the axis.
		Iterator<?> iterator = PermissionLookup.permissions.entrySet().iterator();
		// Without a selected file one prefix is used; with one, a different prefix is followed by
		// scopeClause. The chosen prefix is joined directly to the fragments below, so together
		// their text forms one statement.
		String where = selectedFile == null? texts[214] : (texts[204] + scopeClause());
		
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			
			String tab = PermissionDisplay.permissionLabel((PermissionLookup.SimplePermission) entry.getKey());
			
			// READ_EXECUTE and LIST_FOLDER_CONTENT each get their own extra fragment appended to
			// every query for that permission, and other permissions get none. A key can equal
			// only one of the two constants, so the second test never overrides a match of the
			// first.
			String plus = entry.getKey().equals(PermissionLookup.SimplePermission.READ_EXECUTE)? texts[216] : ""; //$NON-NLS-1$
			plus = entry.getKey().equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)? texts[205] : plus;
			
			progress.subTask(texts[217] + tab + texts[219]);
			// The series key is texts[209] and the category key is the permission label. All four
			// series reuse the same label, so their bars group together.
			dataset.addValue(queryInt(where + texts[215] + plus, entry.getValue()), texts[209], tab);

			// A cancel check follows each of the four queries, so a cancel is noticed within one
			// query.
			if (progress.isCanceled()) {return;}
			progress.subTask(texts[222] + tab + texts[207]);
			dataset.addValue(queryInt(where + texts[211] + plus, entry.getValue()), texts[220], tab);
			
			if (progress.isCanceled()) {return;}
			progress.subTask(texts[221] + tab + texts[201]);
			dataset.addValue(queryInt(where + texts[210] + plus, entry.getValue()), texts[202], tab);
			
			if (progress.isCanceled()) {return;}
			progress.subTask(texts[203] + tab + texts[218]);
			dataset.addValue(queryInt(where + texts[212] + plus, entry.getValue()), texts[213], tab);
			
			if (progress.isCanceled()) {return;}

			// One worked unit per permission, reported only after all four of its queries.
			progress.worked(1);
		}
		
		// Drawn without a legend, unlike the other bar charts.
		showBarChart(texts[223], texts[208], texts[206], dataset, false, parent);
	}
	
	/**
	 * Builds a pie with one slice per permission and one remainder slice. Each permission's count
	 * is added to sub, and the remainder is the total from countAclItems minus that sum.
	 */
	private void permissionPie(Composite parent, IProgressMonitor progress) {
		
		DefaultPieDataset dataset = new DefaultPieDataset( );
		Iterator<?> iterator = PermissionLookup.permissions.entrySet().iterator();
		
		int sub = 0;
		
		// The same scope choice as permissionBars, with this method's own prefixes; here the
		// prefix and the extra fragment alone form the query.
		String where = selectedFile == null? texts[411] : (texts[416] + scopeClause());
		
		while (iterator.hasNext()) {			
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			
			String tab = PermissionDisplay.permissionLabel((PermissionLookup.SimplePermission) entry.getKey());
			
			String plus = entry.getKey().equals(PermissionLookup.SimplePermission.READ_EXECUTE)? texts[417] : ""; //$NON-NLS-1$
			plus = entry.getKey().equals(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)? texts[414] : plus;
			
			progress.subTask(texts[412] + tab + texts[413]);
			// The map value is bound as the query argument, the same as in permissionBars.
			Integer number = queryInt(where + plus, entry.getValue());
			
			sub += number;
			
			// Slices are keyed by permission label. DefaultPieDataset replaces the value of an
			// existing key, so two permissions with one label would leave only the later slice,
			// while sub still counts both.
			dataset.setValue(tab, number);
			
			// A cancel after any permission returns before the total query, so no pie is drawn.
			if (progress.isCanceled()) {return;}
			progress.worked(1);
		}

		progress.subTask(texts[418]);
		int number = countAclItems();

		// Example: permission counts of 40, 25 and 15 give a sub of 80; with 120 items in total,
		// the remainder slice is 40.
		dataset.setValue(texts[419],  number - sub);

		progress.worked(1);
		
		showPieChart(texts[415], dataset, parent);
	}
	
	/**
	 * Shows one count as a percentage of the file total on a 0 to 100 thermometer. The count uses
	 * a scoped or unscoped clause, and countFileInfos applies the same scope. Example: a count of
	 * 25 and a total of 200 give 12.5, inside the 0 to 30 normal band.
	 */
	private void fileRatio(Composite parent, IProgressMonitor progress) {

		progress.subTask(texts[357]);
		
		String where = selectedFile == null? texts[359] : texts[354] + scopeClause();
		int partial = queryInt(where);
		progress.worked(1);

		progress.subTask(texts[356]);				
		int total = countFileInfos();
		progress.worked(1);

		// The ratio stays 0 when the total is 0, so an empty table shows an empty thermometer
		// instead of dividing by zero. The cast to double keeps 25/200 from truncating to 0.
		double ratio = 0;
		if (total > 0) {
			ratio = ((double) partial) / total;
			ratio *= 100;
		}
		
		// The subtitle shows the raw count and total; the main title, passed separately, names the
		// measure.
		String title = texts[355] + partial + texts[353] + total + ""; //$NON-NLS-1$
		showRatioChart(title, texts[358], ratio, parent);
	}

	/**
	 * The same flow and scale as fileRatio with its own query and texts: a scoped or unscoped
	 * count, shown as a percentage of countFileInfos.
	 */
	private void memberRatio(Composite parent, IProgressMonitor progress) {
		
		progress.subTask(texts[338]);
		
		String where = selectedFile == null? texts[341] : texts[343] + scopeClause();
		int partial = queryInt(where);
		progress.worked(1);

		progress.subTask(texts[339]);				
		int total = countFileInfos();
		progress.worked(1);

		double ratio = 0;
		if (total > 0) {
			ratio = ((double) partial) / total;
			ratio *= 100;
		}
		
		String title = texts[340] + partial + texts[342] + total + ""; //$NON-NLS-1$
		showRatioChart(title, texts[344], ratio, parent);
	}
	
	/**
	 * The same percentage thermometer, but the denominator comes from a second queryInt call
	 * without scopeClause, so only the numerator follows the selected file.
	 */
	private void percentRatio(Composite parent, IProgressMonitor progress) {
		
		progress.subTask(texts[351]);
		
		String where = selectedFile == null? texts[352] : texts[349] + scopeClause();
		int partial = queryInt(where);
		progress.worked(1);

		progress.subTask(texts[345]);				
		// This total ignores selectedFile, so narrowing the scope can only lower the percentage's
		// numerator.
		int total = queryInt(texts[348]);
		progress.worked(1);

		double ratio = 0;
		if (total > 0) {
			ratio = ((double) partial) / total;
			ratio *= 100;
		}
		
		String title = texts[346] + partial + texts[350] + total + ""; //$NON-NLS-1$
		showRatioChart(title, texts[347], ratio, parent);
	}

	/**
	 * The same shape as percentRatio with a different pair of numerator and denominator queries;
	 * the denominator again takes no scope.
	 */
	private void secondPercent(Composite parent, IProgressMonitor progress) {
		
		progress.subTask(texts[111]);
		
		String where = selectedFile == null? texts[114] : texts[116] + scopeClause();
		int partial = queryInt(where);
		progress.worked(1);

		progress.subTask(texts[113]);				
		int total = queryInt(texts[117]);
		progress.worked(1);

		double ratio = 0;
		if (total > 0) {
			ratio = ((double) partial) / total;
			ratio *= 100;
		}
		
		String title = texts[118] + partial + texts[115] + total + ""; //$NON-NLS-1$
		showRatioChart(title, texts[112], ratio, parent);
	}
	
	/**
	 * Fills six fixed slices without querying, while the subTask calls still step the monitor
	 * through six named stages. The values sum to 1248, so the 859 slice takes about 68.8 percent
	 * of the pie.
	 */
	private void samplePie(Composite parent, IProgressMonitor progress) {

		DefaultPieDataset dataset = new DefaultPieDataset( );
		
		progress.subTask(texts[23]);		dataset.setValue(texts[34], Double.valueOf(78));
		// A cancel after any slice returns before drawing and leaves the frame without a chart.
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[33]);		dataset.setValue(texts[28], Double.valueOf(134));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[22]);		dataset.setValue(texts[32], Double.valueOf(76));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[31]);		dataset.setValue(texts[24], Double.valueOf(53));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[26]);		dataset.setValue(texts[29], Double.valueOf(48));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[30]);		dataset.setValue(texts[27], Double.valueOf(859));
		if (progress.isCanceled()) {return;}
		progress.worked(1);
		
		showPieChart(texts[25], dataset, parent);

	}
	
	/**
	 * One slice per group type. Each slice runs the same scoped or unscoped query with the enum
	 * constant's ordinal bound as the argument, so reordering the Member.GroupType constants would
	 * change which rows each slice counts.
	 */
	private void groupTypePie(Composite parent, IProgressMonitor progress) {

		DefaultPieDataset dataset = new DefaultPieDataset( );
		
		String where = selectedFile == null? texts[397] : texts[392] + scopeClause();
		
		progress.subTask(texts[402]);
		dataset.setValue(texts[403], queryInt(where, Integer.valueOf(Member.GroupType.COMPUTER_LOCAL.ordinal()) ));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[404]);
		dataset.setValue(texts[400], queryInt(where, Integer.valueOf(Member.GroupType.DOMAIN_LOCAL.ordinal()) ));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[396]);
		dataset.setValue(texts[399], queryInt(where, Integer.valueOf(Member.GroupType.GLOBAL.ordinal()) ));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[394]);
		dataset.setValue(texts[405], queryInt(where, Integer.valueOf(Member.GroupType.UNIVERSAL.ordinal()) ));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		progress.subTask(texts[393]);
		dataset.setValue(texts[401], queryInt(where, Integer.valueOf(Member.GroupType.DOMAIN_BUILTIN.ordinal()) ));
		if (progress.isCanceled()) {return;}
		progress.worked(1);
		
		progress.subTask(texts[391]);
		// The sixth slice uses its own query, with no argument and no scope clause.
		dataset.setValue(texts[398], queryInt(texts[395]));
		if (progress.isCanceled()) {return;}
		progress.worked(1);

		showPieChart(texts[406], dataset, parent);
	}
	
	/**
	 * Shows fixed bars, largest first. Each row has its own series key and category, so the legend
	 * has one entry per bar and each bar gets its own series colour.
	 */
	private void sampleBars(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		String sql = selectedFile == null?  texts[41] : texts[73] + scopeClause();
		
		DBObject.buildQuery(sql, texts[71], texts[48], 25);
		progress.subTask(texts[81]);
		
		dataset.addValue(76.0, texts[85], texts[84] );
		dataset.addValue(63.0, texts[78], texts[86] );
		dataset.addValue(58.0, texts[51], texts[90] );
		dataset.addValue(55.0, texts[66], texts[69] );
		dataset.addValue(53.0, texts[60], texts[54] );
		dataset.addValue(52.0, texts[62], texts[80] );
		dataset.addValue(51.0, texts[44], texts[79] );
		dataset.addValue(48.0, texts[59], texts[76] );
		dataset.addValue(47.0, texts[74], texts[47] );
		dataset.addValue(44.0, texts[67], texts[40] );
		dataset.addValue(41.0, texts[63], texts[64] );
		dataset.addValue(40.0, texts[87], texts[35] );
		dataset.addValue(35.0, texts[36], texts[57] );
		dataset.addValue(32.0, texts[55], texts[52] );
		dataset.addValue(28.0, texts[61], texts[56] );
		dataset.addValue(27.0, texts[82], texts[45] );
		dataset.addValue(25.0, texts[37], texts[42] );
		dataset.addValue(24.0, texts[75], texts[83] );
		dataset.addValue(22.0, texts[68], texts[77] );
		dataset.addValue(20.0, texts[65], texts[91] );
		dataset.addValue(17.0, texts[53], texts[89] );
		dataset.addValue(16.0, texts[58], texts[49] );
		dataset.addValue(14.0, texts[50], texts[39] );
		dataset.addValue(12.0, texts[92], texts[72] );
		dataset.addValue(12.0, texts[43], texts[46] );
		
		// One unit, which matches kindOf for this frame in mode 0.
		progress.worked(1);
		
		showBarChart(texts[70], texts[88], texts[38], dataset, true, parent);
	}
	
	/**
	 * A fixed-value bar chart in the same form as sampleBars: descending values, each bar in its
	 * own series, with no scope applied.
	 */
	private void topBars(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		DBObject.buildQuery(texts[298], texts[293], texts[290], 25);
		progress.subTask(texts[302]);
		
		dataset.addValue(48.0, texts[281], texts[334]);
		dataset.addValue(45.0, texts[283], texts[313]);
		dataset.addValue(38.0, texts[327], texts[303]);
		dataset.addValue(37.0, texts[291], texts[289]);
		dataset.addValue(35.0, texts[282], texts[297]);
		dataset.addValue(33.0, texts[335], texts[312]);
		dataset.addValue(31.0, texts[308], texts[304]);
		dataset.addValue(28.0, texts[309], texts[292]);
		dataset.addValue(27.0, texts[317], texts[315]);

		dataset.addValue(25.0, texts[325], texts[296]);
		dataset.addValue(23.0, texts[322], texts[319]);
		dataset.addValue(18.0, texts[318], texts[331]);
		dataset.addValue(16.0, texts[299], texts[333]);
		dataset.addValue(15.0, texts[332], texts[287]);
		dataset.addValue(13.0, texts[300], texts[310]);
		dataset.addValue(13.0, texts[320], texts[294]);
		dataset.addValue(12.0, texts[336], texts[323]);
		dataset.addValue(12.0, texts[324], texts[326]);
		
		dataset.addValue(11.0, texts[321], texts[311]);
		dataset.addValue(10.0, texts[328], texts[295]);
		dataset.addValue(10.0, texts[316], texts[285]);
		dataset.addValue(10.0, texts[314], texts[305]);
		dataset.addValue(9.0, texts[286], texts[329]);
		dataset.addValue(9.0, texts[337], texts[284]);
		dataset.addValue(9.0, texts[306], texts[330]);
		
		progress.worked(1);
		
		showBarChart(texts[288], texts[307], texts[301], dataset, true, parent);
	}
	
	/**
	 * A fixed-value bar chart in the same form, with values from 802 down to 8.
	 */
	private void midBars(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		DBObject.buildQuery(texts[265], texts[228], texts[253], 25);
		progress.subTask(texts[231]);
		
		dataset.addValue(802.0, texts[259], texts[254] );
		dataset.addValue(763.0, texts[279], texts[257] );
		dataset.addValue(234.0, texts[268], texts[241] );
		dataset.addValue(128.0, texts[267], texts[230] );
		dataset.addValue(96.0, texts[242], texts[260] );
		dataset.addValue(85.0, texts[276], texts[244] );
		dataset.addValue(73.0, texts[250], texts[275] );
		dataset.addValue(68.0, texts[278], texts[280] );
		dataset.addValue(61.0, texts[224], texts[229] );

		dataset.addValue(56.0, texts[245], texts[238] );
		dataset.addValue(51.0, texts[256], texts[266] );
		dataset.addValue(50.0, texts[225], texts[226] );
		dataset.addValue(47.0, texts[272], texts[270] );
		dataset.addValue(43.0, texts[233], texts[247] );
		dataset.addValue(42.0, texts[235], texts[261] );
		dataset.addValue(40.0, texts[236], texts[251] );
		dataset.addValue(36.0, texts[271], texts[277] );
		dataset.addValue(35.0, texts[240], texts[263] );
		
		dataset.addValue(32.0, texts[258], texts[227] );
		dataset.addValue(31.0, texts[234], texts[273] );
		dataset.addValue(30.0, texts[246], texts[269] );
		dataset.addValue(25.0, texts[274], texts[249] );
		dataset.addValue(22.0, texts[232], texts[255] );
		dataset.addValue(15.0, texts[237], texts[239] );
		dataset.addValue(8.0, texts[248], texts[262] );

		showBarChart(texts[243], texts[264], texts[252], dataset, true, parent);
	}
	
	/**
	 * A fixed-value bar chart in the same form, with values from 286 down to 41.
	 */
	private void lowBars(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		String sql = selectedFile == null? texts[161] : texts[196] + scopeClause();

		DBObject.buildQuery(sql, texts[175], texts[197], 25);

		dataset.addValue(286.0, texts[181], texts[147] );
		dataset.addValue(244.0, texts[185], texts[195] );
		dataset.addValue(235.0, texts[164], texts[166] );
		dataset.addValue(230.0, texts[173], texts[168] );
		dataset.addValue(218.0, texts[163], texts[176] );
		dataset.addValue(178.0, texts[160], texts[180] );
		dataset.addValue(155.0, texts[142], texts[194] );
		dataset.addValue(135.0, texts[198], texts[183] );
		dataset.addValue(126.0, texts[179], texts[188] );
		dataset.addValue(122.0, texts[187], texts[182] );

		dataset.addValue(115.0, texts[150], texts[152] );
		dataset.addValue(105.0, texts[153], texts[143] );
		dataset.addValue(98.0, texts[191], texts[193] );
		dataset.addValue(95.0, texts[156], texts[155] );
		dataset.addValue(95.0, texts[186], texts[145] );
		dataset.addValue(87.0, texts[154], texts[158] );
		dataset.addValue(82.0, texts[146], texts[165] );
		dataset.addValue(82.0, texts[190], texts[199] );
		dataset.addValue(78.0, texts[189], texts[192] );
		
		dataset.addValue(75.0, texts[159], texts[148] );
		dataset.addValue(66.0, texts[172], texts[174] );
		dataset.addValue(63.0, texts[200], texts[171] );
		dataset.addValue(58.0, texts[169], texts[149] );
		dataset.addValue(57.0, texts[184], texts[151] );
		dataset.addValue(48.0, texts[144], texts[157] );
		dataset.addValue(41.0, texts[177], texts[178] );

		progress.worked(1);		
		
		showBarChart(texts[162], texts[167], texts[170], dataset, true, parent);
	}
	
	/**
	 * Splits the file total into two slices: the scoped or unscoped count, and the rest. Example:
	 * a count of 120 out of 500 gives slices of 120 and 380.
	 */
	private void simplePie(Composite parent, IProgressMonitor progress) {

		DefaultPieDataset dataset = new DefaultPieDataset( );
		
		progress.subTask(texts[124]);
		
		int partial = selectedFile == null? queryInt(texts[122]) : queryInt(texts[120] + scopeClause());
		dataset.setValue(texts[119], Integer.valueOf(partial));
		progress.worked(1);

		progress.subTask(texts[123]);				
		int total = countFileInfos();
		// countFileInfos follows the same scope as the count above, so both slices refer to the
		// same set of files.
		dataset.setValue(texts[125], Integer.valueOf(total - partial));
		progress.worked(1);

		showPieChart(texts[121], dataset, parent);
		
	}
	
	/**
	 * The thermometer shows the fixed pair 6798 of 13454, about 50.53 percent, which falls in the
	 * 30 to 70 warning band.
	 */
	private void ratioPlain(Composite parent, IProgressMonitor progress) {
		
		progress.subTask(texts[135]);
		queryInt(texts[137]);
		progress.worked(1);

		progress.subTask(texts[138]);				
		queryInt(texts[140]);
		progress.worked(1);

		double ratio = 0;
		int partial = 6798;
		int total = 13454;
		if (total > 0) {
			ratio = ((double) partial) / total;
			ratio *= 100;
		}
		
		String title = texts[139] + partial + texts[141] + total + ""; //$NON-NLS-1$
		showRatioChart(title, texts[136], ratio, parent);
	}

	/**
	 * Reads label and value rows from a query that DBObject.buildQuery builds from the scope
	 * clause, two texts entries and the number 25, and draws one bar per row.
	 */
	private void databaseBars(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		String sql = selectedFile == null?  texts[377] : texts[380] + scopeClause();
		
		// The built string replaces the clause, so the statement below runs the full query.
		sql = DBObject.buildQuery(sql, texts[384], texts[388], 25);
		progress.subTask(texts[386]);
		
		Connection connection = null;
		try {
			PreparedStatement statement;
			
			// For databases other than MySQL, the connection from DBUtil.getConnection is used and
			// not closed here. For MySQL a separate connection is opened, and a forward-only,
			// read-only statement with fetch size Integer.MIN_VALUE makes the MySQL driver stream
			// rows one at a time instead of buffering the whole result.
			if (! DBUtil.databaseType().equals(DatabaseType.MYSQL)) {
				connection = DBUtil.getConnection();
				
				statement = connection.prepareStatement(sql);
			}
			else {
				connection = DBUtil.openConnection(false);
			    statement = connection.prepareStatement(sql,  ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			    statement.setFetchSize(Integer.MIN_VALUE);
			}
		    
			// Column 1 gives the category label and column 2 the bar height. All rows share the
			// EMPTY series, so a row with a repeated label overwrites the earlier bar.
			DBObject.forEachRow(statement, results -> dataset.addValue(results.getInt(2), EMPTY, results.getString(1)));
			
		} catch (Exception e) {
			// Any failure is logged and shown in a dialog, and the chart is still drawn with the
			// rows read before the error.
			logger.error(texts[387], e);
			
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[378], 
					texts[389] + e.getMessage());
		}
		finally {
			try {
				// This method opened only the MySQL connection, so only that one is closed here;
				// close errors are logged and do not stop the chart.
				if (DBUtil.databaseType().equals(DatabaseType.MYSQL) && connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				logger.error(texts[382]
						, e);
			}
		}

		progress.worked(1);		
		
		showBarChart(texts[381], texts[383], texts[385], dataset, true, parent);
	}
	
	/**
	 * The same flow as databaseBars, with an extra DBObject.escape pass over the built SQL before
	 * it is prepared.
	 */
	private void queryBars(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		String sql = selectedFile == null? texts[97] : texts[98] + scopeClause();
		
		sql = DBObject.buildQuery(sql, texts[96], texts[105], 25);
		try {
			sql = DBObject.escape(sql);
		} catch (DBException e2) {
			// If escaping fails the error is shown, and the built SQL is still run without
			// escaping.
			logger.error(texts[103], e2.getMessage());
			
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[99], 
					texts[106] + e2.getMessage());
		}
		
		progress.subTask(texts[107]);
		
		Connection connection = null;
		try {
			PreparedStatement statement;
			
			if (! DBUtil.databaseType().equals(DatabaseType.MYSQL)) {
				connection = DBUtil.getConnection();
				
				statement = connection.prepareStatement(sql);
			}
			else {
				connection = DBUtil.openConnection(false);
			    statement = connection.prepareStatement(sql,  ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			    statement.setFetchSize(Integer.MIN_VALUE);
			}
		    
			DBObject.forEachRow(statement, results -> dataset.addValue(results.getInt(2), EMPTY, results.getString(1)));
			
		} catch (Exception e) {
			logger.error(texts[101], e);
			
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[93], 
					texts[104] + e.getMessage());
		}
		finally {
			try {
				if (DBUtil.databaseType().equals(DatabaseType.MYSQL) && connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				logger.error(texts[94], e);
			}
		}

		progress.worked(1);		
		
		showBarChart(texts[109], texts[100], texts[102], dataset, true, parent);
	}
	
	/**
	 * The same as queryBars, with its own clause pair, column texts and messages.
	 */
	private void queryBarsB(Composite parent, IProgressMonitor progress) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset( );
		
		String sql = selectedFile == null?  texts[372] : texts[363] + scopeClause();
		
		sql = DBObject.buildQuery(sql, texts[368], texts[376], 25);
		try {
			sql = DBObject.escape(sql);
		} catch (DBException e2) {
			logger.error(texts[362], e2.getMessage());
			
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[367], 
					texts[370] + e2.getMessage());
		}		
		
		progress.subTask(texts[375]);
		
		Connection connection = null;
		try {						
			PreparedStatement statement;
			
			if (! DBUtil.databaseType().equals(DatabaseType.MYSQL)) {
				connection = DBUtil.getConnection();
				
				statement = connection.prepareStatement(sql);
			}
			else {
				connection = DBUtil.openConnection(false);
			    statement = connection.prepareStatement(sql,  ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			    statement.setFetchSize(Integer.MIN_VALUE);
			}
		    
			DBObject.forEachRow(statement, results -> dataset.addValue(results.getInt(2), EMPTY, results.getString(1)));
			
		} catch (Exception e) {
			logger.error(texts[374], e);
			
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[371], 
					texts[360] + e.getMessage());
		}
		finally {
			try {
				if (DBUtil.databaseType().equals(DatabaseType.MYSQL) && connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				logger.error(texts[364], e);
			}
		}				
			
		progress.worked(1);		
		
		showBarChart(texts[366], texts[365], texts[373], dataset, true, parent);
	}
	
	/**
	 * Divides the ACL item count by the file count without scaling to percent, so the value is
	 * items per file. It is drawn on a 0 to 30 scale with bands at 10 and 20. Example: 4500 items
	 * over 300 files gives 15, in the warning band.
	 */
	private void ratioRows(Composite parent, IProgressMonitor progress) {
		
		progress.subTask(texts[134]);
		
		int partial = countAclItems();
		progress.worked(1);
		
		progress.subTask(texts[132]);				
		int total = countFileInfos();
		progress.worked(1);
		
		double ratio = 0;
		if (total > 0) {
			// No multiplication by 100 here, which is why the scale passed below is 30 instead of
			// 100.
			ratio = ((double) partial) / total;
		}
		
		String title = texts[131] + partial + texts[133] + total + ""; //$NON-NLS-1$
		showRatioChartAt(title, texts[130], ratio, parent, 10, 20, 30);
	}

	/**
	 * Builds the pie with the legend on and tooltips and URLs off, and adds it to parent as a new
	 * ChartComposite. syncExec keeps widget creation on the UI thread; called from the dialog's
	 * UI-thread runnable, it runs at once.
	 */
	private void showPieChart(final String title, final PieDataset dataset, final Composite parent) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, false, false);
				chart.setBackgroundPaint(background);
				
				// The final true turns on the chart's off-screen buffer.
				ChartComposite frame = new ChartComposite(parent, SWT.NONE, chart, true);
				frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				// Layout gives the new child the frame's remaining space; without it the chart
				// stays at zero size until the next layout.
				parent.layout();
			}
		});
	}
	
	/**
	 * A vertical bar chart with tooltips on and URLs off; permissionBars is the only caller that
	 * passes hasLegend as false.
	 */
	private void showBarChart(final String title, final String horizontal, final String vertical,	
			final CategoryDataset dataset, final boolean hasLegend, final Composite parent) {
		
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				JFreeChart chart = ChartFactory.createBarChart(
						title, horizontal, vertical, dataset, PlotOrientation.VERTICAL, hasLegend, true, false);
				chart.setBackgroundPaint(background);
				
				ChartComposite frame = new ChartComposite(parent, SWT.NONE, chart, true);
				frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				parent.layout();
			}
		});
	}
	
	/**
	 * Percent scale: the range runs from 0 to 100, with normal up to 30, warning up to 70 and
	 * critical above.
	 */
	private void showRatioChart(String title, final String text, final double ratio, final Composite parent) {
		showRatioChartAt(title, text, ratio, parent, 30, 70, 100);
	}
	
	/**
	 * Draws one value in a thermometer whose range runs from 0 to highest: normal below lowest,
	 * warning up to middle, critical above middle. text is the main title and title becomes a
	 * subtitle; the legend is off.
	 */
	private void showRatioChartAt(final String title, final String text, final double ratio, final Composite parent, 
			final double lowest, final double middle, final double highest) {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				ThermometerPlot thermometer = new ThermometerPlot(new DefaultValueDataset(ratio));
				// A value above highest falls outside this range, and a negative value falls below
				// it.
				thermometer.setRange(0.0, highest);
				thermometer.setSubrange(ThermometerPlot.NORMAL, 0.0, lowest);
				thermometer.setSubrange(ThermometerPlot.WARNING, lowest, middle);
				thermometer.setSubrange(ThermometerPlot.CRITICAL, middle, highest);
				
				JFreeChart chart = new JFreeChart(text, JFreeChart.DEFAULT_TITLE_FONT, thermometer, false);
				chart.addSubtitle(new TextTitle(title));
				chart.setBackgroundPaint(background);
						
				ChartComposite frame = new ChartComposite(parent, SWT.NONE, chart, true);
				frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				parent.layout();
			}
		});
	}
	
	/**
	 * Runs the query through DBObject.queryRows with the given arguments and returns column 1 of
	 * the first row, or 0 when there is no row. Errors are logged with the query text and shown in
	 * a dialog, and 0 is returned, so a failure and a zero count look the same to callers. JDBC
	 * getInt also turns SQL NULL into 0.
	 */
	private Integer queryInt(String query, Object... arguments) {
		Integer number = 0;
		
		ResultSet results = null;
		try {
			
			// The varargs arguments are passed through unchanged, so a call with none runs the
			// query without bound values.
			results = DBObject.queryRows(query, arguments);
			if (results.next()) {
				number = results.getInt(1);
			}
			results.close();
			
		} catch (DBException | SQLException e) {
			logger.error(texts[16] + query, e);
			
			UserDialogs.showMessage(SWT.ICON_ERROR, texts[20], texts[17] + e.getMessage());
		}
		finally {
			// The second close in finally covers paths where an exception skipped the first; any
			// error from it is only logged as a warning.
			try {
				results.close();
			} catch (Exception e) {
				logger.warn(texts[18], e);
			}
		}
		
		return number;
	}
	
	/**
	 * Total ACL items for the current scope: without a selected file the value of
	 * AclItem.getTableId is used, and with one a scoped count query runs. On a DBException, 0 is
	 * returned after the error dialog.
	 */
	private Integer countAclItems() {
		
		int total = 0;
		if (selectedFile == null) {
			try {
				total = AclItem.getTableId();
			}
			catch (DBException e) {
				logger.error(texts[126], e);
				
				UserDialogs.showMessage(SWT.ICON_ERROR, texts[128], texts[129] + e.getMessage());
			}
			return total;
		}
		
		// Scoped branch: queryInt already reports its own errors, so no extra handling is needed
		// here.
		String where = texts[127] + scopeClause();
		
		total = queryInt(where);
		return total;
	}
	
	/**
	 * Total file entries in scope: FileInfo.cachedCount when no file is selected, otherwise a
	 * scoped count query; 0 after a DBException.
	 */
	private Integer countFileInfos() {
		
		int total = 0;
		if (selectedFile == null) {
			try {
				total = FileInfo.cachedCount();
			}
			catch (DBException e) {
				logger.error(texts[407], e);
				
				UserDialogs.showMessage(SWT.ICON_ERROR, texts[410], texts[409] + e.getMessage());
			}
			return total;
		}
		
		String where = texts[408] + scopeClause();
		
		total = queryInt(where);
		return total;
	}
	
	/**
	 * Wraps the selected file's tree path in two texts entries to form the scope condition.
	 * Doubling each single quote keeps the path inside an SQL string literal, so a path a'b
	 * becomes a''b. Callers must check that selectedFile is not null first.
	 */
	private String scopeClause() {
		String where = texts[439] + selectedFile.getTreePath().replace("'", "''") + texts[438];
		return where;
	}

	/**
	 * e4 calls this when the part gains focus; no control is given focus.
	 */
	@Focus
	public void takeFocus() { }

	/**
	 * First stage of the text transform: a one-character array has its character XORed with 45,
	 * and longer or empty arrays pass through unchanged. With the second stage's key of 48 at
	 * index 0, a one-character text ends up XORed with 45 ^ 48 = 29.
	 */
	private static char[] customizedChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 45;
		}
		
		return chars;
	}
	
	/**
	 * XORs each character with a key that repeats every five positions, in the order 48, 31, 44,
	 * 78, 45, and interns the result. Example: index 7 gives 7 % 5 = 2, so the key is 44. XORing
	 * twice with the same key restores a character, so this stage is its own inverse.
	 */
	private static String customized(char[] chars) {
		int index = 0;
		for (int limit = chars.length; index < limit; index++) {
			int key;			
			switch (index % 5) {
			case 0: key = 48;
				break;
			case 1: key = 31;
				break;
			case 2: key = 44;
				break;
			case 3: key = 78;
				break;
			default: key = 45;
			}
			
			chars[index] ^= key;
		}
		
		// intern makes equal results share one String instance.
		return new String(chars).intern();
	}
	
	/**
	 * All labels, messages and SQL fragments of the part, looked up by fixed index throughout;
	 * inserting or removing an entry shifts every later index. The entries are built once, when
	 * the class loads.
	 */
	private static final String[] texts = {
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$

			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
			customized(customizedChars("")), //$NON-NLS-1$
	};	
}
