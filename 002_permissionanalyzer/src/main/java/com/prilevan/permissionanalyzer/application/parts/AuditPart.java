/*
 * Builds a dashboard view with a header of filter controls above six panels, each holding a label
 * and a run button that fills the panel with a chart or gauge built from database counts. A panel
 * button, or the header's run-all button, runs work inside a progress dialog that calls
 * runPanelTask, which picks a builder by the pair (viewMode, panel index). Builders run count or
 * top-N queries through DBObject, fill a JFreeChart dataset and hand it to Dashboard on the UI
 * thread through the show* helpers. Every builder reads the shared fields fileInfo and viewMode,
 * so each handler that changes either one calls resetPanels to clear results built under the old
 * values. All display and query text comes from the static strings table, which is filled when the
 * class is initialized.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member.GroupType;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.PermissionLookup.SimplePermission;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map.Entry;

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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

public class AuditPart {

  /**
   * One logger shared by all instances. It is named by the class's full name, so logging
   * configuration keyed on that name applies here.
   */
  static final Logger logger = LoggerFactory.getLogger(AuditPart.class.getName());
  /**
   * Decoded when the class is initialized, by the same routine that fills the strings table.
   * decodeString and toXorChars are static methods that do not touch the strings array, so calling
   * them from this initializer works even though the array's static block comes later in the
   * class.
   */
  public static final String helperText = decodeString(toXorChars(""));
  /**
   * An AWT color, not an SWT one, with all three components 0xF9, which is 249 of 255.
   */
  static final Color background = new Color(0XF9,0XF9,0XF9);
  
  // filter controls
  Combo typeCombo;
 
  // dashboard panel controls
  private Composite[] panels = new Composite[6]; // 6 panels 
  /**
   * Index i matches panels[i]. runPanelTask and the single-panel handler read these label texts
   * for progress task names.
   */
  private CLabel[] labels = new CLabel[6];       // label for each panel
  /**
   * Kept in step with panels by index. Each button also carries its own index as widget data.
   */
  private Button[] buttons = new Button[6];      // push button for each panel
  
  /**
   * Null means no file filter. Every builder that narrows its query calls getFileFilter only after
   * checking this field, because getFileFilter dereferences it.
   */
  FileInfo fileInfo;
  /**
   * Created during field initialization using Display.getCurrent(), which returns a display only
   * on an SWT UI thread. The class must therefore be constructed on that thread. One dialog
   * instance is reused by every run button.
   */
  ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

  /**
   * Holds 0, 1 or 2, taken from typeCombo. It starts at 0, which matches the combo's initial
   * select(0). A value outside 0 to 2 makes runPanelTask do nothing and getTotalWork return 0.
   */
  int viewMode;
  
  @Inject
  private IStylingEngine stylingEngine;
  
  /**
   * Builds the header row and the 3 x 2 grid of panels, then calls resetPanels once so the labels
   * show the texts for the starting mode.
   */
  @PostConstruct
  public void createControls(Composite parent, EMenuService menuService) {
    
    // Zero spacing between the header composite and the panel grid. The margins are set separately
    // on each child.
    parent.setLayout(new GridLayout(1, false));
    ((GridLayout)parent.getLayout()).verticalSpacing = 0;
    ((GridLayout)parent.getLayout()).horizontalSpacing = 0;

    // header row
    Composite headerParent = new Composite(parent, SWT.NONE);
    // Nine columns, one for each control created below in this order: group label, filter text,
    // run button, clear button, spacer, view label, view combo, run-all button, reset button.
    // Adding or removing a header control requires changing this count.
    headerParent.setLayout(new GridLayout(9, false));
    ((GridLayout)headerParent.getLayout()).marginBottom = 10;
    
    // file filter group
    CLabel groupLabel = new CLabel(headerParent, SWT.NONE);
    groupLabel.setText(strings[217]);
    // The styling engine matches this class name against CSS rules, so the label's look comes from
    // the theme, not from code.
    stylingEngine.setClassname(groupLabel, strings[213]);
    groupLabel.setLayoutData(new GridData());
    
    // file filter text control
    Text filterText = new Text(headerParent, SWT.BORDER);
    // This text is also the "no filter" sentinel. The run and clear handlers compare the field
    // against strings[214], so changing it here alone would stop those checks from matching.
    filterText.setText(strings[214]);
    GridData textData = new GridData();
    // Fixed width in pixels, so the filter text does not shrink to the length of its current
    // contents.
    textData.widthHint = 400;
    filterText.setLayoutData(textData);

    // filter run button
    Button runButton = new Button(headerParent, SWT.PUSH);
    // Images come from a shared cache, which is why this class never disposes them.
    runButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
    runButton.setToolTipText(strings[204]);
    GridData buttonData = new GridData(SWT.END, SWT.CENTER, false, false);
    runButton.setLayoutData(buttonData);
    // Turns the filter text into a file snapshot for all later builders.
    runButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        String filter = filterText.getText();
        // An empty field, or one still showing the placeholder, counts as no filter.
        if (filter.isEmpty() || filter.equals(strings[214])) {
          fileInfo = null;
        } else {
          // Whatever snapshotByName returns is stored as is. A null return behaves like no filter,
          // because every builder tests fileInfo for null.
          fileInfo = FileInfo.snapshotByName(filter);
        }
        // Results built under the previous filter are cleared, because they no longer match
        // fileInfo.
        resetPanels();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}});
    
    // clear the file filter
    Button deleteButton = new Button(headerParent, SWT.PUSH);
    deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
    deleteButton.setToolTipText(strings[211]);
    deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    deleteButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Clears the filter state and puts the placeholder back, so a later run-button click also
        // sees no filter.
        fileInfo = null;
        filterText.setText(strings[214]);
        resetPanels();
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}});

    // empty composite as spacing between file filter group
    // and view filter group
    Composite spacer = new Composite(headerParent, SWT.NONE);
    // An empty 30 x 10 pixel cell that separates the file-filter controls from the view controls.
    GridData spacerData = new GridData();
    spacerData.widthHint = 30;
    spacerData.heightHint = 10;
    spacer.setLayoutData(spacerData);
    
    // view filter group
    CLabel viewFilterGroupLabel = new CLabel(headerParent, SWT.NONE);
    viewFilterGroupLabel.setText(strings[215]);
    stylingEngine.setClassname(viewFilterGroupLabel, strings[205]);
    // Grabbing the excess horizontal space pushes this label, and the controls after it, to the
    // right edge of the header.
    viewFilterGroupLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    
    // view type combo box
    typeCombo = new Combo(headerParent, SWT.READ_ONLY | SWT.BORDER);
    typeCombo.setLayoutData(new GridData());
    // These three entries become modes 0, 1 and 2, in the order they are added.
    typeCombo.add(strings[206]);
    typeCombo.add(strings[203]);
    typeCombo.add(strings[207]);
    typeCombo.select(0);
    typeCombo.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        
        // Changing the mode changes both the label texts and the builders that runPanelTask
        // dispatches to. resetPanels applies the new labels and drops results from the old mode.
        viewMode = typeCombo.getSelectionIndex();
        resetPanels();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}});

    // view filter run button
    Button viewFilterRunButton = new Button(headerParent, SWT.PUSH);
    viewFilterRunButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
    viewFilterRunButton.setText(strings[212]);
    viewFilterRunButton.setToolTipText(strings[202]);
    GridData viewFilterButtonData = new GridData(SWT.END, SWT.CENTER, false, false);
    viewFilterRunButton.setLayoutData(viewFilterButtonData);
    // Runs all six panel builders of the current mode in one progress dialog.
    viewFilterRunButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {

        // run every panel task
        try {
          // fork is false, so the runnable runs on the UI thread, and the show* helpers' syncExec
          // calls then run at once. cancelable is true, so the user can stop between or inside
          // builders.
          progressDialog.run(false, true, new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) {
              // The progress budget is the sum of the per-panel budgets. In mode 0, for example,
              // it is 6 + 1 + 1 + 1 + 1 + 2 = 12 units.
              int totalWork = 0;
              for (int i = 0; i < panels.length; i++) {
                totalWork += getTotalWork(i);
              }
              monitor.beginTask(strings[212], totalWork);
              // Cancellation is also checked between panels. Builders return early on cancel
              // without showing a chart, so panels after the cancel keep their label and button.
              for (int i = 0; i < panels.length && !monitor.isCanceled(); i++) {
                runPanelTask(i, monitor);
              }
              monitor.done();
            }
            
          });
        } catch (InvocationTargetException | InterruptedException e1) {
          // Errors from the runnable are only logged. A builder's own query failures are already
          // reported through dialogs inside the builder.
          logger.error("panel task failed", e1);
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}});

    // view filter delete button
    Button viewFilterDeleteButton = new Button(headerParent, SWT.PUSH);
    viewFilterDeleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
    viewFilterDeleteButton.setText(strings[208]);
    viewFilterDeleteButton.setToolTipText(strings[210]);
    GridData viewFilterDeleteButtonData = new GridData(SWT.END, SWT.CENTER, false, false);
    viewFilterDeleteButton.setLayoutData(viewFilterDeleteButtonData);
    viewFilterDeleteButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {

        // Only clears the panels back to their label and button. viewMode and fileInfo stay as
        // they are.
        resetPanels();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}});

    // children
    Composite children = new Composite(parent, SWT.BORDER);
    // Three columns, so the six panels form two rows of three.
    GridLayout childrenLayout = new GridLayout(3, false);
    childrenLayout.horizontalSpacing = 25;
    childrenLayout.verticalSpacing = 25;
    childrenLayout.marginLeft = 10;
    childrenLayout.marginRight = 10;
    children.setLayout(childrenLayout);
    children.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    // create panels, labels, and buttons from loop
    for (int i = 0; i < 6; i++) {
      
      // panel
      Composite dashby = new Composite(children, SWT.BORDER);
      // A one-column layout stacks the inner composite and, after a run, the result composite
      // added beneath it.
      dashby.setLayout(new GridLayout(1, false));
      dashby.setLayoutData(new GridData(GridData.FILL_BOTH));
      // Stored by loop index, so panels[i], labels[i] and buttons[i] describe the same panel.
      panels[i] = dashby;
      
      // dashinner
      Composite dashinner = new Composite(dashby, SWT.NONE);
      // This is child 0 of the panel, the composite that resetPanels makes visible and included in
      // layout again.
      dashinner.setLayout(new GridLayout(1, false));
      dashinner.setLayoutData(new GridData(GridData.FILL_BOTH));
      
      // label
      CLabel dashCLabel = new CLabel(dashinner, SWT.NONE);
      dashCLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      dashCLabel.setAlignment(SWT.CENTER);
      // A shared CSS class, so all six panel titles are styled together by the theme.
      stylingEngine.setClassname(dashCLabel, strings[209]);
      labels[i] = dashCLabel;
      
      // button
      Button dashButton = new Button(dashinner, SWT.PUSH);
      dashButton.setImage(ImageCache.getInstance().getImage(ImageKey.RUN_16X16));
      // The loop variable i is not effectively final and cannot be captured by the listener, so
      // the index travels as widget data and is read back on click.
      dashButton.setData(Integer.valueOf(i));
      dashButton.setText(strings[216]);
      dashButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
      buttons[i] = dashButton;
      
      // listener
      dashButton.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          
          // Recovers the panel index stored by setData. The cast fails only if other code replaces
          // the button's data.
          int index = Integer.class.cast(dashButton.getData()).intValue();
          try {
            // Also runs on the UI thread (fork false), but cancelable is false, so a single-panel
            // run always completes.
            progressDialog.run(false, false, new IRunnableWithProgress() {

              @Override
              public void run(IProgressMonitor monitor) {
                // The task's total work comes from getTotalWork for the same mode and index that
                // runPanelTask will dispatch on.
                monitor.beginTask(labels[index].getText(), getTotalWork(index));
                runPanelTask(index, monitor);
                monitor.done();
              }
              
            });
          } catch (InvocationTargetException | InterruptedException e1) {
            logger.error("panel task failed", e1);
          }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {}});
    }

    // panels
    resetPanels();
  }
  
  
  
  /**
   * Dispatches one panel to its builder by viewMode and index. Each builder fills the panel passed
   * to it and reports progress on the shared monitor.
   */
  private void runPanelTask(int index, IProgressMonitor monitor) {
    
    Composite panel = panels[index];
    // The task name is a fixed prefix followed by the panel's current label text, so it always
    // names the panel in the active mode.
    monitor.setTaskName(strings[242] + labels[index].getText() + "");
    // Each mode maps all six indices to its own builders. The label texts that resetPanels sets
    // for the same mode and index must describe these builders.
    switch (viewMode) {
      case 0: {
        switch (index) {
          case 0: buildGroupTypePie(panel, monitor); break;
          case 1: buildFileCategoryChart(panel, monitor); break;
          case 2: buildSizeChart(panel, monitor); break;
          case 3: buildOwnerChart(panel, monitor); break;
          case 4: buildFileTypeChart(panel, monitor); break;
          case 5: buildMemberPercent(panel, monitor); break;
          default: break;
        }
        return;
      }
  
      case 1: {
        switch (index) {
          case 0: buildPermissionBarChart(panel, monitor); break;
          case 1: buildPermissionPie(panel, monitor); break;
          case 2: buildRatioChart(panel, monitor); break;
          case 3: buildRatioReport(panel, monitor); break;
          case 4: buildPercentChart(panel, monitor); break;
          case 5: buildPercentReport(panel, monitor); break;
          default: break;
        }
        return;
      }
  
      case 2: {
        switch (index) {
          case 0: buildAccessPie(panel, monitor); break;
          case 1: buildDomainPie(panel, monitor); break;
          case 2: buildFolderChart(panel, monitor); break;
          case 3: buildCountPercent(panel, monitor); break;
          case 4: buildInheritanceChart(panel, monitor); break;
          case 5: buildAclChart(panel, monitor); break;
          default: break;
        }
        return;
      }
  
      default: break;
    }
  }

  // progress work units for each panel task
  final int getTotalWork(int index) {
    // Work budgets per panel, used as totals for monitor.beginTask. A builder that adds or removes
    // monitor.worked calls needs its entry here changed too, or the progress bar will stop short
    // or run past full.
    switch (viewMode) {
  
      case 0: {
        switch (index) {
          case 0: return 6;
          case 1: return 1;
          case 2: return 1;
          case 3: return 1;
          case 4: return 1;
          // Member percentage reports two units, one for each of its two counts.
          case 5: return 2;
          default: break;
        }
        break;
      }
  
      case 1: {
        switch (index) {
          // The permission bar chart reports one unit per entry of SIMPLE_PERMISSIONS, so this 6
          // matches only while that map holds six entries.
          case 0: return 6;
          // The permission pie reports one unit per permission plus one for the closing remainder
          // slice, 6 + 1 = 7 under the same assumption.
          case 1: return 7;
          case 2: return 2;
          case 3: return 2;
          case 4: return 2;
          case 5: return 2;
          default: break;
        }
        break;
      }
  
      case 2: {
        switch (index) {
          case 0: return 2;
          case 1: return 6;
          case 2: return 1;
          case 3: return 2;
          case 4: return 2;
          case 5: return 2;
          default: break;
        }
        break;
      }
    }
    // Reached for an unknown mode or index, giving a task with no units.
    return 0;
  }

  /**
   * Applies the current mode's label texts and returns every panel to its label-and-button state.
   * Callers invoke it after any change to viewMode or fileInfo.
   */
  final void resetPanels() {

    // panel labels
    switch (viewMode) {
      
      case 0: {
        
        labels[0].setText(strings[127]);
        labels[1].setText(strings[136]);
        labels[2].setText(strings[131]);
        labels[3].setText(strings[140]);
        labels[4].setText(strings[138]);
        labels[5].setText(strings[130]);
        break;
      }
      case 1: {
        
        labels[0].setText(strings[125]);
        labels[1].setText(strings[123]);
        labels[2].setText(strings[126]);
        labels[3].setText(strings[139]);
        labels[4].setText(strings[132]);
        labels[5].setText(strings[128]);
        break;
      }
      case 2: {
        
        labels[0].setText(strings[134]);
        labels[1].setText(strings[129]);
        labels[2].setText(strings[135]);
        labels[3].setText(strings[137]);
        labels[4].setText(strings[133]);
        labels[5].setText(strings[124]);
        break;
      }
    }
    
    // panels
    for (int i = 0; i < 6; i++) {
      
      // remove
      if (panels[i].getChildren().length > 1) {
        // Any second child is disposed, which also frees its native resources. Only index 1 is
        // removed, so the layout relies on at most one added child per panel.
        panels[i].getChildren()[1].dispose();
      }
      
      // show
      panels[i].getChildren()[0].setVisible(true);
      ((GridData)panels[i].getChildren()[0].getLayoutData()).exclude = false;
      // Relayout is needed so the restored child 0 takes back the space the disposed child used.
      panels[i].layout();
    }
  }

  /**
   * Builds a grouped bar chart with one category per simple permission and four series. Each bar's
   * value comes from a count query built from the base query, a series fragment and an optional
   * suffix, bound to the permission's lookup value.
   */
  private void buildPermissionBarChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // iterate through permissions
    Iterator<? extends Entry<SimplePermission, ?>> iterator =
        PermissionLookup.SIMPLE_PERMISSIONS.entrySet().iterator();
    
    // count the total ACE 
    String baseQuery = fileInfo == null
      ? strings[81]
      : strings[92] + getFileFilter();
    // SIMPLE_PERMISSIONS is walked in its own iteration order, which becomes the left-to-right
    // order of the categories.
    while (iterator.hasNext()) {
      
      // get the permission
      Entry<SimplePermission, ?> permissionEntry = iterator.next();
      String permissionName = PermissionDisplay.permissionLabel(permissionEntry.getKey());
      String suffix = ""; // no suffix
      // Only these two permissions get an extra fragment appended to every one of their four
      // queries. All others use the query as built.
      if (permissionEntry.getKey().equals(SimplePermission.READ_EXECUTE)) {
        suffix = strings[88];
      } else if (permissionEntry.getKey().equals(SimplePermission.LIST_FOLDER_CONTENT)) {
        suffix = strings[72];
      }
      
      monitor.subTask(strings[75] + permissionName + strings[84]);
      // The entry value is passed as the single bind parameter of the prepared query, so the query
      // text must contain exactly one placeholder for it.
      Integer result = queryCount(baseQuery + strings[86] + suffix, permissionEntry.getValue());
      dataset.addValue(result, strings[78], permissionName);
      // Cancellation is checked after each of the four queries. Returning here skips showBarChart,
      // so a cancelled run leaves the panel unchanged.
      if (monitor.isCanceled()) {
        return;
      }
      
      monitor.subTask(strings[89] + permissionName + strings[76]);
      result = queryCount(baseQuery + strings[90] + suffix, permissionEntry.getValue());
      dataset.addValue(result, strings[87], permissionName);
      if (monitor.isCanceled()) {
        return;
      }
      
      monitor.subTask(strings[85] + permissionName + strings[71]);
      result = queryCount(baseQuery + strings[70] + suffix, permissionEntry.getValue());
      dataset.addValue(result, strings[83], permissionName);
      if (monitor.isCanceled()) {
        return;
      }
      
      monitor.subTask(strings[79] + permissionName + strings[74]);
      result = queryCount(baseQuery + strings[77] + suffix, permissionEntry.getValue());
      dataset.addValue(result, strings[73], permissionName);
      if (monitor.isCanceled()) {
        return;
      }
      
      // Progress advances once per permission, after all four series values are added. The chart
      // below is shown with legend false, and showBarChart passes the negated value on to
      // Dashboard.
      monitor.worked(1);
    }
    
    // build the chart, then swap in the UI thread
    showBarChart(strings[82], strings[91], 
        strings[80], dataset, false, container);
  }

  /**
   * Builds a pie with one slice per simple permission and a final slice for the count left over
   * after those slices.
   */
  private void buildPermissionPie(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultPieDataset dataset = new DefaultPieDataset();
    
    // iterate through permissions
    Iterator<? extends Entry<SimplePermission, ?>> iterator =
        PermissionLookup.SIMPLE_PERMISSIONS.entrySet().iterator();
    
    // count the total ACE 
    String baseQuery = fileInfo == null
      ? strings[111]
      : strings[106] + getFileFilter();
    // Running sum of the permission slices, needed to size the remainder slice.
    int total = 0;
    while (iterator.hasNext()) {
      
      // get the permission
      Entry<SimplePermission, ?> permissionEntry = iterator.next();
      String permissionName = PermissionDisplay.permissionLabel(permissionEntry.getKey());
      String suffix = ""; // no suffix
      if (permissionEntry.getKey().equals(SimplePermission.READ_EXECUTE)) {
        suffix = strings[108];
      } else if (permissionEntry.getKey().equals(SimplePermission.LIST_FOLDER_CONTENT)) {
        suffix = strings[109];
      }
      
      // get it
      monitor.subTask(strings[107] + permissionName + strings[112]);
      Integer result = queryCount(baseQuery + suffix, permissionEntry.getValue());
      
      // Auto-unboxing adds the Integer to total. queryCount returns 0 rather than null on failure,
      // so a failed query adds nothing.
      total += result;
      dataset.setValue(permissionName, result);
      
      // check if canceled
      if (monitor.isCanceled()) {
        return;
      }
      
      monitor.worked(1);
    }

    // get total
    monitor.subTask(strings[104]);
    // With no filter the ACL total comes from getAclCount's non-query path. With a filter it is a
    // filtered count.
    Integer totalAcl = getAclCount();
    // The remainder slice is the ACL total minus the permission slices. For example, a total of
    // 100 with slices 30, 20 and 10 gives a remainder of 40.
    dataset.setValue(strings[105], (totalAcl.intValue() - total));
    monitor.worked(1);
    
    showPieChart(strings[110], dataset, container);
  }

  /**
   * Shows a gauge of one count as a percentage of the file count. Both counts follow the file
   * filter, because getFileCount also narrows by fileInfo.
   */
  private void buildRatioChart(Composite container, IProgressMonitor monitor) {
    
    monitor.subTask(strings[66]);
    String baseQuery = fileInfo == null
      ? strings[63]
      : strings[64] + getFileFilter();
    // No parameters are passed, so the query text itself must contain no placeholders.
    Integer refinedCount = queryCount(baseQuery);
    monitor.worked(1);
    monitor.subTask(strings[65]);
    Integer totalCount = getFileCount();
    monitor.worked(1);
    // The value text reads like "refined … total", and the percentage is refined / total x 100.
    // For example, 25 of 200 gives 12.5. A zero total gives 0 instead of dividing by zero.
    showPercentChart(
        strings[69] + refinedCount + strings[68] + totalCount + "",
        strings[67], (totalCount > 0 ? refinedCount.doubleValue()/totalCount*100.0 : 0),
        container);
  }

  /**
   * Same structure as buildRatioChart: a filtered count over the filtered file count, shown as a
   * percentage gauge. Only the query and label entries it reads from the table differ.
   */
  private void buildRatioReport(Composite container, IProgressMonitor monitor) {
    
    monitor.subTask(strings[44]);
    String baseQuery = fileInfo == null
      ? strings[48]
      : strings[46] + getFileFilter();
    Integer refinedCount = queryCount(baseQuery);
    monitor.worked(1);
    monitor.subTask(strings[49]);
    Integer totalCount = getFileCount();
    monitor.worked(1);
    showPercentChart(
        strings[45] + refinedCount + strings[50] + totalCount + "",
        strings[47], (totalCount > 0 ? refinedCount.doubleValue()/totalCount*100.0 : 0),
        container);
  }

  /**
   * A filtered count shown as a percentage of a second count.
   */
  private void buildPercentChart(Composite container, IProgressMonitor monitor) {
    
    monitor.subTask(strings[56]);
    String baseQuery = fileInfo == null
      ? strings[58]
      : strings[60] + getFileFilter();
    Integer refinedCount = queryCount(baseQuery);
    monitor.worked(1);
    monitor.subTask(strings[61]);
    // The denominator query never has the file filter appended, so with a filter the gauge
    // compares a narrowed count with the unfiltered total.
    Integer totalCount = queryCount(strings[59]);
    monitor.worked(1);
    showPercentChart(
        strings[62] + refinedCount + strings[57] + totalCount + "",
        strings[55], (totalCount > 0 ? refinedCount.doubleValue()/totalCount*100.0 : 0),
        container);
  }

  /**
   * Same pattern as buildPercentChart: the numerator follows the file filter, and the denominator
   * is a fixed unfiltered count.
   */
  private void buildPercentReport(Composite container, IProgressMonitor monitor) {
    
    monitor.subTask(strings[141]);
    String baseQuery = fileInfo == null
      ? strings[145]
      : strings[143] + getFileFilter();
    Integer refinedCount = queryCount(baseQuery);
    monitor.worked(1);
    monitor.subTask(strings[147]);
    Integer totalCount = queryCount(strings[146]);
    monitor.worked(1);
    showPercentChart(
        strings[148] + refinedCount + strings[144] + totalCount + "",
        strings[142], (totalCount > 0 ? refinedCount.doubleValue()/totalCount*100.0 : 0),
        container);
  }

  /**
   * Pie of counts per group type. The base query is never narrowed by fileInfo, so this panel
   * ignores the file filter.
   */
  private void buildGroupTypePie(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultPieDataset dataset = new DefaultPieDataset();
    
    // count the total ACE 
    String baseQuery = strings[2];
    
    // --counts
    // computer
    monitor.subTask(strings[8]);
    // The enum ordinal is the bound value, so reordering GroupType's constants changes which rows
    // each slice counts.
    Integer computerCount = queryCount(baseQuery, GroupType.COMPUTER_LOCAL.ordinal());
    dataset.setValue(strings[10], computerCount);
    // Each step checks for cancel before reporting work. A cancelled run returns without showing
    // the pie, and the remaining queries are skipped.
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // domain local
    monitor.subTask(strings[7]);
    Integer domainLocalCount = queryCount(baseQuery, GroupType.DOMAIN_LOCAL.ordinal());
    dataset.setValue(strings[12], domainLocalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // global
    monitor.subTask(strings[1]);
    Integer globalCount = queryCount(baseQuery, GroupType.GLOBAL.ordinal());
    dataset.setValue(strings[3], globalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // universal
    monitor.subTask(strings[6]);
    Integer universalCount = queryCount(baseQuery, GroupType.UNIVERSAL.ordinal());
    dataset.setValue(strings[11], universalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // domain local, second slice
    monitor.subTask(strings[5]);
    Integer secondDomainLocalCount = queryCount(baseQuery, GroupType.DOMAIN_LOCAL.ordinal());
    dataset.setValue(strings[13], secondDomainLocalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // remaining
    monitor.subTask(strings[14]);
    // The last slice comes from its own complete query, not from the group-type base query, and
    // takes no parameters.
    Integer otherCount = queryCount(strings[9]);
    dataset.setValue(strings[0], otherCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // Shown only when all six steps ran without cancellation, after six units of progress, which
    // matches the budget of 6.
    showPieChart(strings[4], dataset, container);
  }

  /**
   * Pie of counts per group type, narrowed by the file filter when one is set. This pie includes a
   * builtin slice and a separate closing query.
   */
  private void buildDomainPie(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultPieDataset dataset = new DefaultPieDataset();
    
    // count the total members 
    String baseQuery = fileInfo == null
      ? strings[194]
      : strings[195] + getFileFilter();

    // --counts
    // computer
    monitor.subTask(strings[197]);
    Integer computerCount = queryCount(baseQuery, GroupType.COMPUTER_LOCAL.ordinal());
    dataset.setValue(strings[188], computerCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // domain local
    monitor.subTask(strings[186]);
    Integer domainLocalCount = queryCount(baseQuery, GroupType.DOMAIN_LOCAL.ordinal());
    dataset.setValue(strings[192], domainLocalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // global
    monitor.subTask(strings[200]);
    Integer globalCount = queryCount(baseQuery, GroupType.GLOBAL.ordinal());
    dataset.setValue(strings[190], globalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // universal
    monitor.subTask(strings[198]);
    Integer universalCount = queryCount(baseQuery, GroupType.UNIVERSAL.ordinal());
    dataset.setValue(strings[199], universalCount);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // builtin
    monitor.subTask(strings[189]);
    // DOMAIN_BUILTIN appears only in this pie, not in buildGroupTypePie.
    Integer builtin = queryCount(baseQuery, GroupType.DOMAIN_BUILTIN.ordinal());
    dataset.setValue(strings[191], builtin);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
    
    // local
    monitor.subTask(strings[193]);
    // This final slice's query is never given the file filter, unlike the five slices above.
    Integer local = queryCount(strings[201]);
    dataset.setValue(strings[187], local);
    if (monitor.isCanceled()) {
      return;
    } else {
      monitor.worked(1);
    }
      
    showPieChart(strings[196], dataset, container);
  }

  /**
   * Bar chart of the top category rows, from a query built by DBObject.buildTopQuery with 25 as
   * its count argument. The base query follows the file filter.
   */
  private void buildFileCategoryChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // base query
    String baseQuery = fileInfo == null
      ? strings[100]
      : strings[101] + getFileFilter();
    // buildTopQuery receives the base query, two further fragments from the table and the count
    // 25, and its result is prepared as is.
    String query = DBObject.buildTopQuery(baseQuery, strings[93],
      strings[103], 25);

    // run it
    monitor.subTask(strings[94]);
    try {
      // forEachRow calls the callback once per row of the prepared statement, and each row becomes
      // one bar.
      DBObject.forEachRow(DBObject.prepare(query), new Callback(){
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // category name and category total
          String categoryName = parameter.getString(1);
          // The query must return the name in column 1 and an integer count in column 2. getInt
          // gives 0 for a SQL NULL count.
          int categoryCount = parameter.getInt(2);
          dataset.addValue(categoryCount, strings[99], categoryName);
        }});
    } catch(Exception e) {
      // Any failure is logged and reported in a dialog, and the method still goes on to show the
      // chart with the rows added before the failure, possibly none.
      logger.error(strings[96], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[97], strings[102] + e.getMessage());
    }
   
    // display in UI thread
    monitor.worked(1);
    // Legend is true here, so Dashboard receives false.
    showBarChart(strings[99], strings[95], strings[98], dataset, true, container);
  }

  /**
   * Top-25 bar chart with the same row shape as buildFileCategoryChart. Its query is fixed and
   * does not follow the file filter.
   */
  private void buildFileTypeChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // base query
    String query = DBObject.buildTopQuery(strings[246], strings[249],
      strings[248], 25);
    
    // run it
    monitor.subTask(strings[245]);
    try {
      DBObject.forEachRow(DBObject.prepare(query), new Callback(){
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // category name and category total
          String categoryName = parameter.getString(1);
          int categoryCount = parameter.getInt(2);
          dataset.addValue(categoryCount, strings[244], categoryName);
        }});
    } catch(Exception e) {
      logger.error(strings[252], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[243], strings[250] + e.getMessage());
    }
   
    // display in UI thread
    monitor.worked(1);
    showBarChart(strings[244], strings[251], strings[247], dataset, true, container);
  }

  /**
   * Top-25 bar chart of owners with their totals. The base query is fixed, so the file filter does
   * not apply.
   */
  private void buildOwnerChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // count the total ACE 
    String baseQuery = strings[120];
    
    // run it
    String query = DBObject.buildTopQuery(baseQuery, strings[114],
        strings[115], 25);
    monitor.subTask(strings[117]);
    try {
      DBObject.forEachRow(DBObject.prepare(query), new Callback(){
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // owner name and owner total
          String ownerName = parameter.getString(1);
          int totalCount = parameter.getInt(2);
          dataset.addValue(totalCount, strings[113], ownerName);
        }});
    } catch(Exception e) {
      logger.error(strings[118], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[122], strings[116] + e.getMessage());
    }
   
    // display in UI thread
    monitor.worked(1);
    showBarChart(strings[113], strings[119], strings[121], dataset, true, container);
  }

  /**
   * Top-25 bar chart whose base query switches to a filtered variant when fileInfo is set. The
   * other two buildTopQuery arguments are the same in both branches.
   */
  private void buildSizeChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // base query
    String query = (fileInfo == null
      ? DBObject.buildTopQuery(strings[221], strings[224],
          strings[227], 25)
      : DBObject.buildTopQuery(strings[223] + getFileFilter(), strings[224],
          strings[227], 25));
    
    // run it
    monitor.subTask(strings[225]);
    try {
      DBObject.forEachRow(DBObject.prepare(query), new Callback(){
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // category name and category total
          String categoryName = parameter.getString(1);
          int categoryTotal = parameter.getInt(2);
          dataset.addValue(categoryTotal, strings[228], categoryName);
        }});
    } catch(Exception e) {
      logger.error(strings[218], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[220], strings[222] + e.getMessage());
    }
   
    // display in UI thread
    monitor.worked(1);
    
    showBarChart(strings[228], strings[226], strings[219], dataset, true, container);
  }

  /**
   * Two-slice pie splitting the file count into files counted by the access query and the rest.
   */
  private void buildAccessPie(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultPieDataset dataset = new DefaultPieDataset();
    
    monitor.subTask(strings[240]);
    Integer accessTotal = fileInfo == null
      ? queryCount(strings[235])
      : queryCount(strings[236] + getFileFilter());
    dataset.setValue(strings[237], accessTotal);
    monitor.worked(1);
    
    monitor.subTask(strings[241]);
    // The second slice is the file count minus the access count. For example, 500 files with 320
    // counted gives 180. Both numbers follow the file filter.
    int noAccessTotal = getFileCount().intValue() - accessTotal.intValue();
    dataset.setValue(strings[238], noAccessTotal);
    monitor.worked(1);
      
    showPieChart(strings[239], dataset, container);
  }

  /**
   * Percentage gauge of two fixed, unfiltered counts. The file filter has no effect on this panel.
   */
  private void buildMemberPercent(Composite container, IProgressMonitor monitor) {
    
    monitor.subTask(strings[35]);
    Integer memberCount = queryCount(strings[32]);
    monitor.worked(1);
    monitor.subTask(strings[37]);
    Integer totalCount = queryCount(strings[38]);
    monitor.worked(1);
    showPercentChart(
        strings[33] + memberCount + strings[36] + totalCount + "", strings[34],
        (totalCount > 0 ? memberCount.doubleValue()/totalCount*100.0 : 0), container);
  }

  /**
   * Top-25 bar chart like the others, but it runs the statement itself so that on MySQL it can
   * stream the rows.
   */
  private void buildFolderChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // base query
    String query = fileInfo == null
      ? DBObject.buildTopQuery(strings[182], strings[181],
          strings[172], 25)
      : DBObject.buildTopQuery(strings[174] + getFileFilter(), strings[181],
          strings[172], 25);
    
    // run it
    monitor.subTask(strings[183]);
    // Declared outside the try so the finally block can close the connection this method opened.
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      
      // with MySQL use an own connection and stream the result set
      if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
        
        // With MySQL a streaming result set keeps its connection busy until fully read, so a
        // separate connection is opened here instead of the shared one.
        connection = DBUtil.openConnection(false);
        statement = connection.prepareStatement(query, 
            ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
        
        // streaming
        statement.setFetchSize(Integer.MIN_VALUE);
        
      } else {
        
        // Other databases use the connection from DBUtil.getConnection, which this method does not
        // close.
        connection = DBUtil.getConnection();
        statement = connection.prepareStatement(query);
      }
      
      // now run it
      DBObject.forEachRow(statement, new Callback(){
        // Same row contract as the other top-N charts: name in column 1, integer total in column
        // 2.
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // category name and category total
          String categoryName = parameter.getString(1);
          int categoryTotal = parameter.getInt(2);
          dataset.addValue(categoryTotal, strings[177], categoryName);
        }});
      
    } catch(Exception e) {
      logger.error(strings[179], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[173], strings[175] + e.getMessage());
    } finally {
      
      try {
        
        // if mysql close connection
        if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
          && connection != null) {
        
          // Only the connection this method opened for MySQL is closed. Closing the connection
          // also releases the statement and result set created on it.
          connection.close();
        }
      } catch (Exception e) {
        logger.error(strings[176], e);
      }
    }
   
    // display in UI thread
    monitor.worked(1);
    showBarChart(strings[177], strings[180], strings[178], dataset, true, container);
  }

  /**
   * Top-25 bar chart built like buildFolderChart, but the query text first passes through
   * DBObject.convertQuery.
   */
  private void buildAclChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // base query
    String query = fileInfo == null
      ? DBObject.buildTopQuery(strings[170], strings[158],
          strings[155], 25)
      : DBObject.buildTopQuery(strings[159] + getFileFilter(), strings[158],
          strings[155], 25);
    
    try {
      // If conversion throws, the error is logged and shown, and query keeps the unconverted text,
      // which the code below still runs.
      query = DBObject.convertQuery(query);
    } catch (DBException e) {
      logger.error(strings[157], e.getMessage());
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[169], strings[161] + e.getMessage());
    }  
    
    // run it
    monitor.subTask(strings[165]);
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      
      // with MySQL use an own connection and stream the result set
      if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
        
        // The same MySQL streaming setup as in buildFolderChart: its own connection, forward-only
        // and read-only.
        connection = DBUtil.openConnection(false);
        statement = connection.prepareStatement(query, 
            ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
        
        // streaming
        statement.setFetchSize(Integer.MIN_VALUE);
        
      } else {
        
        connection = DBUtil.getConnection();
        statement = connection.prepareStatement(query);
      }
      
      // now run it
      DBObject.forEachRow(statement, new Callback(){
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // category name and category total
          String categoryName = parameter.getString(1);
          int categoryTotal = parameter.getInt(2);
          dataset.addValue(categoryTotal, strings[164], categoryName);
        }});
      
    } catch(Exception e) {
      logger.error(strings[162], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[166], strings[163] + e.getMessage());
    } finally {
      
      try {
        
        // if mysql close connection
        if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
          && connection != null) {
        
          // As in buildFolderChart, only the MySQL connection opened above is closed here.
          connection.close();
        }
      } catch (Exception e) {
        logger.error(strings[168], e);
      }
    }
   
    // display in UI thread
    monitor.worked(1);
    showBarChart(strings[164], strings[156], strings[171], dataset, true, container);
  }

  /**
   * Top-25 bar chart with the same convert-then-stream flow as buildAclChart. Only its query and
   * text entries differ.
   */
  private void buildInheritanceChart(Composite container, IProgressMonitor monitor) {
    
    // the dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    
    // base query
    String query = fileInfo == null
      ? DBObject.buildTopQuery(strings[29], strings[25],
          strings[19], 25)
      : DBObject.buildTopQuery(strings[26] + getFileFilter(), strings[25],
          strings[19], 25);
    
    try {
      // A failed conversion falls through to running the unconverted query, as in buildAclChart.
      query = DBObject.convertQuery(query);
    } catch (DBException e) {
      logger.error(strings[15], e.getMessage());
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[31], strings[16] + e.getMessage());
    }  
    
    // run it
    monitor.subTask(strings[28]);
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      
      // with MySQL use an own connection and stream the result set
      if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
        
        // Its own MySQL connection, so streaming does not tie up the shared one.
        connection = DBUtil.openConnection(false);
        statement = connection.prepareStatement(query, 
            ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
        
        // streaming
        statement.setFetchSize(Integer.MIN_VALUE);
        
      } else {
        
        connection = DBUtil.getConnection();
        statement = connection.prepareStatement(query);
      }
      
      // now run it
      DBObject.forEachRow(statement, new Callback(){
        @Override
        public void apply(ResultSet parameter) throws SQLException {
          
          // category name and category total
          String categoryName = parameter.getString(1);
          int categoryTotal = parameter.getInt(2);
          dataset.addValue(categoryTotal, strings[24], categoryName);
        }});
      
    } catch(Exception e) {
      logger.error(strings[21], e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[20], strings[23] + e.getMessage());
    } finally {
      
      try {
        
        // if mysql close connection
        if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
          && connection != null) {
        
          // The shared connection from getConnection is left open, and only the one opened here is
          // closed.
          connection.close();
        }
      } catch (Exception e) {
        logger.error(strings[30], e);
      }
    }
   
    // display in UI thread
    monitor.worked(1);
    showBarChart(strings[24], strings[27], strings[22], dataset, true, container);
  }

  /**
   * Gauge of the ACL count divided by the file count, shown as a plain ratio and not multiplied by
   * 100.
   */
  private void buildCountPercent(Composite container, IProgressMonitor monitor) {
    
    monitor.subTask(strings[40]);
    Integer refinedCount = getAclCount();
    monitor.worked(1);
    monitor.subTask(strings[41]);
    Integer totalCount = getFileCount();
    monitor.worked(1);
    // A ratio, not a percentage, so the thresholds are 10, 20 and 30 instead of showPercentChart's
    // 30, 70 and 100. For example, 450 ACLs over 300 files gives 1.5, and a zero file count gives
    // 0.
    showGaugeChart(
        strings[42] + refinedCount + strings[39] + totalCount + "",
        strings[43], (totalCount > 0 ? refinedCount.doubleValue()/totalCount : 0),
        container, 10, 20, 30);
  }

  /**
   * Hands the finished dataset to Dashboard inside syncExec, so the widget work runs on the UI
   * thread and the builder waits until it finishes.
   */
  private void showPieChart(String title, PieDataset dataset, Composite container) {
    
    Display display = Display.getDefault();
    // Builders run on the UI thread here because the progress dialog is run with fork false, and
    // syncExec then runs the runnable directly.
    display.syncExec(new Runnable(){

      @Override
      public void run() {
        
        Dashboard.showPieChart(container, title, dataset);
      }});
  }
  
  /**
   * Hands a category dataset to Dashboard on the UI thread, blocking until the chart is placed.
   */
  private void showBarChart(String title, String categoryAxisLabel, 
      String valueAxisLabel, CategoryDataset dataset, boolean legend,
      Composite container) {
    Display display = Display.getDefault();
    display.syncExec(new Runnable(){

      @Override
      public void run() {
        
        // The legend flag is negated on the way to Dashboard, so a caller passing true sends
        // false.
        Dashboard.showBarChart(container, title, categoryAxisLabel,
            valueAxisLabel, dataset, !legend);
      }});
  }

  /**
   * Fixed thresholds of 30, 70 and 100 for gauges whose value is a 0 to 100 percentage.
   */
  private void showPercentChart(String value, String valueLabelText, double percent, Composite parent) {
    
    showGaugeChart(value, valueLabelText, percent, parent, 30, 70, 100);
  }

  /**
   * The three threshold values are passed through unchanged to Dashboard.gaugeChart together with
   * the value text and the number.
   */
  private void showGaugeChart(String value, String valueLabelText, double percent,
      Composite parent, double red, double yellow, double green) {
    
    Display display = Display.getDefault();
    display.syncExec(new Runnable(){

      @Override
      public void run() {
        
        // Runs on the UI thread by way of syncExec, like the other show helpers.
        Dashboard.gaugeChart(parent, value, valueLabelText, percent, red, yellow, green);
      }});
  }

  /**
   * Runs a query and returns column 1 of its first row as an Integer, or 0 when there is no row or
   * the query fails. The varargs are passed to DBObject.query as bind parameters in order.
   */
  private Integer queryCount(String query, Object... parameters) {
    
    Integer result = Integer.valueOf(0);
    ResultSet counterRs = null;
    try {
      
      counterRs = DBObject.query(query, parameters);
      // Only the first row is read, so a query returning several rows contributes just its first
      // value.
      if (counterRs.next()) {
        
        result = Integer.valueOf(counterRs.getInt(1));
      }
      
    } catch(DBException | SQLException e) {
      // The failing query text is logged with the exception. The user sees a dialog with only the
      // exception message, and the method still returns 0.
      logger.error(strings[232] + query, e);
      UserDialogs.showMessage(SWT.ICON_ERROR, strings[229],
          strings[233] + e.getMessage());
    } finally {
      
      try {
        counterRs.close();
      } catch (Exception e) {
        logger.warn(strings[230], e);
      }
    }
    // Callers can unbox the result without a null check, because every path leaves an Integer
    // here.
    return result;
  }
  
  /**
   * ACL total for the current filter. Without a filter it is not counted by query but taken from
   * AclItem.getTableId. With a filter it is a filtered count query.
   */
  private Integer getAclCount() {
    
    Integer totalAcl = Integer.valueOf(0);
    if (fileInfo == null) {
      
      try {
        // On DBException the dialog is shown and the method returns the initial 0.
        totalAcl = AclItem.getTableId();
      } catch (DBException e) {
        logger.error(strings[51], e);
        UserDialogs.showMessage(SWT.ICON_ERROR,
            strings[52], strings[54] + e.getMessage());
      }
      return totalAcl;
    }
    
    // The filtered path goes through queryCount, which does its own error reporting and returns 0
    // on failure.
    return queryCount(strings[53] 
        + getFileFilter());
  }
  
  /**
   * File total for the current filter. With no filter it comes from FileInfo.cachedCount, and with
   * a filter it comes from a count query.
   */
  private Integer getFileCount() {
    
    Integer totalFiles = Integer.valueOf(0);
    if (fileInfo == null) {
      
      try {
        // On DBException the dialog is shown and the method returns the initial 0, which makes
        // callers' ratios fall back to 0.
        totalFiles = FileInfo.cachedCount();
      } catch (DBException e) {
        logger.error(strings[154], e);
        UserDialogs.showMessage(SWT.ICON_ERROR,
            strings[153], strings[151] + e.getMessage());
      }
      return totalFiles;
    }
    // The filtered count is the denominator for the ratio gauges, the access pie remainder and
    // buildCountPercent.
    return queryCount(strings[152] 
        + getFileFilter());
  }
  
  /**
   * Precondition: fileInfo must be non-null, and every caller checks that first. It returns a
   * query fragment that embeds the tree path as a quoted literal between two fixed table entries.
   */
  private String getFileFilter() {
    // Single quotes in the path are doubled, so a path like a'b becomes a''b and cannot end the
    // quoted literal early.
    return strings[150] + fileInfo.getTreePath().replace("'", "''") + strings[149];
  }

  /**
   * Focus handler required by e4. It does nothing, so no control takes focus when the part is
   * activated.
   */
  @Focus
  public void focus() {
    
    
  }

  /**
   * Every query, label, task name and message used by the class is read from this table by index.
   * Its size, 253, covers indices 0 to 252, all filled by the static block below.
   */
  private static final String[] strings = new String[253];
  static {
    // Each entry is filled once at class initialization. Entries that hold the same decoded text
    // share one instance, because decodeString interns its result.
    strings[0] = decodeString(toXorChars(""));
    strings[1] = decodeString(toXorChars(""));
    strings[2] = decodeString(toXorChars(""));
    strings[3] = decodeString(toXorChars(""));
    strings[4] = decodeString(toXorChars(""));
    strings[5] = decodeString(toXorChars(""));
    strings[6] = decodeString(toXorChars(""));
    strings[7] = decodeString(toXorChars(""));
    strings[8] = decodeString(toXorChars(""));
    strings[9] = decodeString(toXorChars(""));
    strings[10] = decodeString(toXorChars(""));
    strings[11] = decodeString(toXorChars(""));
    strings[12] = decodeString(toXorChars(""));
    strings[13] = decodeString(toXorChars(""));
    strings[14] = decodeString(toXorChars(""));
    strings[15] = decodeString(toXorChars(""));
    strings[16] = decodeString(toXorChars(""));
    strings[17] = decodeString(toXorChars(""));
    strings[18] = decodeString(toXorChars(""));
    strings[19] = decodeString(toXorChars(""));
    strings[20] = decodeString(toXorChars(""));
    strings[21] = decodeString(toXorChars(""));
    strings[22] = decodeString(toXorChars(""));
    strings[23] = decodeString(toXorChars(""));
    strings[24] = decodeString(toXorChars(""));
    strings[25] = decodeString(toXorChars(""));
    strings[26] = decodeString(toXorChars(""));
    strings[27] = decodeString(toXorChars(""));
    strings[28] = decodeString(toXorChars(""));
    strings[29] = decodeString(toXorChars(""));
    strings[30] = decodeString(toXorChars(""));
    strings[31] = decodeString(toXorChars(""));
    strings[32] = decodeString(toXorChars(""));
    strings[33] = decodeString(toXorChars(""));
    strings[34] = decodeString(toXorChars(""));
    strings[35] = decodeString(toXorChars(""));
    strings[36] = decodeString(toXorChars(""));
    strings[37] = decodeString(toXorChars(""));
    strings[38] = decodeString(toXorChars(""));
    strings[39] = decodeString(toXorChars(""));
    strings[40] = decodeString(toXorChars(""));
    strings[41] = decodeString(toXorChars(""));
    strings[42] = decodeString(toXorChars(""));
    strings[43] = decodeString(toXorChars(""));
    strings[44] = decodeString(toXorChars(""));
    strings[45] = decodeString(toXorChars(""));
    strings[46] = decodeString(toXorChars(""));
    strings[47] = decodeString(toXorChars(""));
    strings[48] = decodeString(toXorChars(""));
    strings[49] = decodeString(toXorChars(""));
    strings[50] = decodeString(toXorChars(""));
    strings[51] = decodeString(toXorChars(""));
    strings[52] = decodeString(toXorChars(""));
    strings[53] = decodeString(toXorChars(""));
    strings[54] = decodeString(toXorChars(""));
    strings[55] = decodeString(toXorChars(""));
    strings[56] = decodeString(toXorChars(""));
    strings[57] = decodeString(toXorChars(""));
    strings[58] = decodeString(toXorChars(""));
    strings[59] = decodeString(toXorChars(""));
    strings[60] = decodeString(toXorChars(""));
    strings[61] = decodeString(toXorChars(""));
    strings[62] = decodeString(toXorChars(""));
    strings[63] = decodeString(toXorChars(""));
    strings[64] = decodeString(toXorChars(""));
    strings[65] = decodeString(toXorChars(""));
    strings[66] = decodeString(toXorChars(""));
    strings[67] = decodeString(toXorChars(""));
    strings[68] = decodeString(toXorChars(""));
    strings[69] = decodeString(toXorChars(""));
    strings[70] = decodeString(toXorChars(""));
    strings[71] = decodeString(toXorChars(""));
    strings[72] = decodeString(toXorChars(""));
    strings[73] = decodeString(toXorChars(""));
    strings[74] = decodeString(toXorChars(""));
    strings[75] = decodeString(toXorChars(""));
    strings[76] = decodeString(toXorChars(""));
    strings[77] = decodeString(toXorChars(""));
    strings[78] = decodeString(toXorChars(""));
    strings[79] = decodeString(toXorChars(""));
    strings[80] = decodeString(toXorChars(""));
    strings[81] = decodeString(toXorChars(""));
    strings[82] = decodeString(toXorChars(""));
    strings[83] = decodeString(toXorChars(""));
    strings[84] = decodeString(toXorChars(""));
    strings[85] = decodeString(toXorChars(""));
    strings[86] = decodeString(toXorChars(""));
    strings[87] = decodeString(toXorChars(""));
    strings[88] = decodeString(toXorChars(""));
    strings[89] = decodeString(toXorChars(""));
    strings[90] = decodeString(toXorChars(""));
    strings[91] = decodeString(toXorChars(""));
    strings[92] = decodeString(toXorChars(""));
    strings[93] = decodeString(toXorChars(""));
    strings[94] = decodeString(toXorChars(""));
    strings[95] = decodeString(toXorChars(""));
    strings[96] = decodeString(toXorChars(""));
    strings[97] = decodeString(toXorChars(""));
    strings[98] = decodeString(toXorChars(""));
    strings[99] = decodeString(toXorChars(""));
    strings[100] = decodeString(toXorChars(""));
    strings[101] = decodeString(toXorChars(""));
    strings[102] = decodeString(toXorChars(""));
    strings[103] = decodeString(toXorChars(""));
    strings[104] = decodeString(toXorChars(""));
    strings[105] = decodeString(toXorChars(""));
    strings[106] = decodeString(toXorChars(""));
    strings[107] = decodeString(toXorChars(""));
    strings[108] = decodeString(toXorChars(""));
    strings[109] = decodeString(toXorChars(""));
    strings[110] = decodeString(toXorChars(""));
    strings[111] = decodeString(toXorChars(""));
    strings[112] = decodeString(toXorChars(""));
    strings[113] = decodeString(toXorChars(""));
    strings[114] = decodeString(toXorChars(""));
    strings[115] = decodeString(toXorChars(""));
    strings[116] = decodeString(toXorChars(""));
    strings[117] = decodeString(toXorChars(""));
    strings[118] = decodeString(toXorChars(""));
    strings[119] = decodeString(toXorChars(""));
    strings[120] = decodeString(toXorChars(""));
    strings[121] = decodeString(toXorChars(""));
    strings[122] = decodeString(toXorChars(""));
    strings[123] = decodeString(toXorChars(""));
    strings[124] = decodeString(toXorChars(""));
    strings[125] = decodeString(toXorChars(""));
    strings[126] = decodeString(toXorChars(""));
    strings[127] = decodeString(toXorChars(""));
    strings[128] = decodeString(toXorChars(""));
    strings[129] = decodeString(toXorChars(""));
    strings[130] = decodeString(toXorChars(""));
    strings[131] = decodeString(toXorChars(""));
    strings[132] = decodeString(toXorChars(""));
    strings[133] = decodeString(toXorChars(""));
    strings[134] = decodeString(toXorChars(""));
    strings[135] = decodeString(toXorChars(""));
    strings[136] = decodeString(toXorChars(""));
    strings[137] = decodeString(toXorChars(""));
    strings[138] = decodeString(toXorChars(""));
    strings[139] = decodeString(toXorChars(""));
    strings[140] = decodeString(toXorChars(""));
    strings[141] = decodeString(toXorChars(""));
    strings[142] = decodeString(toXorChars(""));
    strings[143] = decodeString(toXorChars(""));
    strings[144] = decodeString(toXorChars(""));
    strings[145] = decodeString(toXorChars(""));
    strings[146] = decodeString(toXorChars(""));
    strings[147] = decodeString(toXorChars(""));
    strings[148] = decodeString(toXorChars(""));
    strings[149] = decodeString(toXorChars(""));
    strings[150] = decodeString(toXorChars(""));
    strings[151] = decodeString(toXorChars(""));
    strings[152] = decodeString(toXorChars(""));
    strings[153] = decodeString(toXorChars(""));
    strings[154] = decodeString(toXorChars(""));
    strings[155] = decodeString(toXorChars(""));
    strings[156] = decodeString(toXorChars(""));
    strings[157] = decodeString(toXorChars(""));
    strings[158] = decodeString(toXorChars(""));
    strings[159] = decodeString(toXorChars(""));
    strings[160] = decodeString(toXorChars(""));
    strings[161] = decodeString(toXorChars(""));
    strings[162] = decodeString(toXorChars(""));
    strings[163] = decodeString(toXorChars(""));
    strings[164] = decodeString(toXorChars(""));
    strings[165] = decodeString(toXorChars(""));
    strings[166] = decodeString(toXorChars(""));
    strings[167] = decodeString(toXorChars(""));
    strings[168] = decodeString(toXorChars(""));
    strings[169] = decodeString(toXorChars(""));
    strings[170] = decodeString(toXorChars(""));
    strings[171] = decodeString(toXorChars(""));
    strings[172] = decodeString(toXorChars(""));
    strings[173] = decodeString(toXorChars(""));
    strings[174] = decodeString(toXorChars(""));
    strings[175] = decodeString(toXorChars(""));
    strings[176] = decodeString(toXorChars(""));
    strings[177] = decodeString(toXorChars(""));
    strings[178] = decodeString(toXorChars(""));
    strings[179] = decodeString(toXorChars(""));
    strings[180] = decodeString(toXorChars(""));
    strings[181] = decodeString(toXorChars(""));
    strings[182] = decodeString(toXorChars(""));
    strings[183] = decodeString(toXorChars(""));
    strings[184] = decodeString(toXorChars(""));
    strings[185] = decodeString(toXorChars(""));
    strings[186] = decodeString(toXorChars(""));
    strings[187] = decodeString(toXorChars(""));
    strings[188] = decodeString(toXorChars(""));
    strings[189] = decodeString(toXorChars(""));
    strings[190] = decodeString(toXorChars(""));
    strings[191] = decodeString(toXorChars(""));
    strings[192] = decodeString(toXorChars(""));
    strings[193] = decodeString(toXorChars(""));
    strings[194] = decodeString(toXorChars(""));
    strings[195] = decodeString(toXorChars(""));
    strings[196] = decodeString(toXorChars(""));
    strings[197] = decodeString(toXorChars(""));
    strings[198] = decodeString(toXorChars(""));
    strings[199] = decodeString(toXorChars(""));
    strings[200] = decodeString(toXorChars(""));
    strings[201] = decodeString(toXorChars(""));
    strings[202] = decodeString(toXorChars(""));
    strings[203] = decodeString(toXorChars(""));
    strings[204] = decodeString(toXorChars(""));
    strings[205] = decodeString(toXorChars(""));
    strings[206] = decodeString(toXorChars(""));
    strings[207] = decodeString(toXorChars(""));
    strings[208] = decodeString(toXorChars(""));
    strings[209] = decodeString(toXorChars(""));
    strings[210] = decodeString(toXorChars(""));
    strings[211] = decodeString(toXorChars(""));
    strings[212] = decodeString(toXorChars(""));
    strings[213] = decodeString(toXorChars(""));
    strings[214] = decodeString(toXorChars(""));
    strings[215] = decodeString(toXorChars(""));
    strings[216] = decodeString(toXorChars(""));
    strings[217] = decodeString(toXorChars(""));
    strings[218] = decodeString(toXorChars(""));
    strings[219] = decodeString(toXorChars(""));
    strings[220] = decodeString(toXorChars(""));
    strings[221] = decodeString(toXorChars(""));
    strings[222] = decodeString(toXorChars(""));
    strings[223] = decodeString(toXorChars(""));
    strings[224] = decodeString(toXorChars(""));
    strings[225] = decodeString(toXorChars(""));
    strings[226] = decodeString(toXorChars(""));
    strings[227] = decodeString(toXorChars(""));
    strings[228] = decodeString(toXorChars(""));
    strings[229] = decodeString(toXorChars(""));
    strings[230] = decodeString(toXorChars(""));
    strings[231] = decodeString(toXorChars(""));
    strings[232] = decodeString(toXorChars(""));
    strings[233] = decodeString(toXorChars(""));
    strings[234] = decodeString(toXorChars(""));
    strings[235] = decodeString(toXorChars(""));
    strings[236] = decodeString(toXorChars(""));
    strings[237] = decodeString(toXorChars(""));
    strings[238] = decodeString(toXorChars(""));
    strings[239] = decodeString(toXorChars(""));
    strings[240] = decodeString(toXorChars(""));
    strings[241] = decodeString(toXorChars(""));
    strings[242] = decodeString(toXorChars(""));
    strings[243] = decodeString(toXorChars(""));
    strings[244] = decodeString(toXorChars(""));
    strings[245] = decodeString(toXorChars(""));
    strings[246] = decodeString(toXorChars(""));
    strings[247] = decodeString(toXorChars(""));
    strings[248] = decodeString(toXorChars(""));
    strings[249] = decodeString(toXorChars(""));
    strings[250] = decodeString(toXorChars(""));
    strings[251] = decodeString(toXorChars(""));
    strings[252] = decodeString(toXorChars(""));
  }
  
  /**
   * Turns a string into a modifiable char array for decodeString. A one-character input gets an
   * extra XOR with 0x16 first, so its net XOR after decodeString is 0x16 ^ 0x5a = 0x4c.
   */
  private static char[] toXorChars(String secret) {
    
    char[] result = secret.toCharArray();
    
    // single-character strings get an extra xor
    if (result.length == 1) {
      // Applies only when the length is exactly 1. Longer and empty inputs are returned unchanged
      // as arrays.
      result[0] = (char) (result[0] ^ 0x16);
    }
    
    return result;
  }
  
  /**
   * XORs each character in place with one of five keys chosen by its position modulo 5, then
   * builds a string from the changed array. The caller's array is overwritten.
   */
  private static String decodeString(char[] secret) {
    for(int i = 0, len = secret.length; i < len; i++) {
      
      // The keys cycle with period five: positions 0 and 5 use 0x5a, positions 1 and 6 use 0x21,
      // and so on, with positions 4, 9 and later in the same slot using 0x16.
      switch (i%5) {
        case 0: secret[i] = (char)(secret[i] ^ 0x5a);
            break;
        case 1: secret[i] = (char)(secret[i] ^ 0x21);
            break;
        case 2: secret[i] = (char)(secret[i] ^ 0x5b);
            break;
        case 3: secret[i] = (char)(secret[i] ^ 0x1f);
            break;
        default: secret[i] = (char)(secret[i] ^ 0x16);
            break;
      }
    }

    // Interning makes equal results one shared instance, so identical table entries and helperText
    // use the same String object.
    return new String(secret).intern();
  }
}
