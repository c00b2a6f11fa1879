package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FilterSetSelectionDialog;
import com.prilevan.permissionanalyzer.application.ImageComposite;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.FilterFlags;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterPermissionPart {

   public static final String placeholderLabel = xorDecode(xorChars(""));
   private static final String[] labels = { xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
         xorDecode(xorChars("")), xorDecode(xorChars(""))

   };

   List<FilterSet> filterSets = new ArrayList<FilterSet>();

   protected static List<PermissionFilterRow> filterRows = new ArrayList<PermissionFilterRow>();
   public static final int fullRowIndex = 13;

   @Inject
   private IStylingEngine stylingEngine;

   @Inject
   MDirtyable dirtyable;

   Combo filterCombo;
   int selectedIndex;

   protected static Button intersectButton;
   protected static Button unionButton;

   private Button includeButton;
   private Button excludeButton;

   private PermissionFilterRow fullRow;
   private PermissionFilterRow modifyRow;
   private PermissionFilterRow writeRow;
   private PermissionFilterRow readExecuteRow;
   private PermissionFilterRow listFolderRow;
   private PermissionFilterRow readRow;

   private PermissionFilterRow flagRow0;
   private PermissionFilterRow flagRow1;
   private PermissionFilterRow flagRow2;
   private PermissionFilterRow flagRow3;
   private PermissionFilterRow flagRow4;
   private PermissionFilterRow flagRow5;
   private PermissionFilterRow flagRow6;
   private PermissionFilterRow flagRow7;
   private PermissionFilterRow flagRow8;
   private PermissionFilterRow flagRow9;
   private PermissionFilterRow flagRow10;
   private PermissionFilterRow flagRow11;
   private PermissionFilterRow flagRow12;

   Button browseButton;
   Button deleteButton;

   @PostConstruct
   public void createControls(Composite parent) {
      filterRows.clear();
      final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
      scrolledComposite.setMinSize(390, 900);
      scrolledComposite.setExpandHorizontal(true);
      scrolledComposite.setExpandVertical(true);
      scrolledComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

      Composite bodyComposite = new Composite(scrolledComposite, SWT.NONE);
      bodyComposite.setLayout(new GridLayout(1, false));
      bodyComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
      scrolledComposite.setContent(bodyComposite);

      CLabel label = new CLabel(bodyComposite, SWT.NONE);
      label.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_FILTER_HEADER_40X32));
      label.setText(labels[17]);
      stylingEngine.setClassname(label, labels[7]);

      GridData gridData = new GridData();
      gridData.verticalAlignment = SWT.CENTER;
      label.setLayoutData(gridData);

      CLabel selectLbl = new CLabel(bodyComposite, SWT.NONE);
      selectLbl.setText(labels[6]);
      selectLbl.setImage(ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16));
      selectLbl.setLayoutData(new GridData());

      Composite selectionComposite = new Composite(bodyComposite, SWT.NONE);
      selectionComposite.setLayout(new GridLayout(3, false));
      selectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      filterCombo = new Combo(selectionComposite, SWT.READ_ONLY);
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      filterCombo.setLayoutData(gridData);
      filterCombo.add(labels[12]);
      filterCombo.select(0);
      filterCombo.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            if (!filterCombo.getItem(filterCombo.getSelectionIndex()).equals(placeholderLabel)) {
               selectFilterSet(getSelectedFilterSet());
            } else {
               deleteButton.setEnabled(false);
               selectedIndex = 0;
            }
         }
      });

      try {
         filterSets = FilterSet.findWhere(labels[4],
               new Object[] { FilterSet.FilterSetType.PERMISSION.ordinal() });
         for (FilterSet filterSet : filterSets) {
            filterCombo.add(filterSet.getName());
         }
      } catch (DBException e2) {
         UserDialogs.showMessage(MessageDialog.ERROR, labels[18], labels[16] + e2.getMessage());
      }

      Button saveButton = new Button(selectionComposite, SWT.READ_ONLY);
      saveButton.setImage(ImageCache.getInstance().getImage(ImageKey.SAVE_16X16));
      saveButton.setToolTipText(labels[19]);
      saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

      saveButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            saveFilterSet();
         }
      });

      deleteButton = new Button(selectionComposite, SWT.READ_ONLY);
      deleteButton.setImage(ImageCache.getInstance().getImage(ImageKey.DELETE_16X16));
      deleteButton.setToolTipText(labels[24]);
      deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
      deleteButton.setEnabled(false);

      deleteButton.addSelectionListener(new SelectionAdapter() {
         // texts of this listener, encoded with their own key
         private final String[] labels = { xorDecode(xorChars("")), xorDecode(xorChars("")),
               xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
               xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")) };

         @Override
         public void widgetSelected(SelectionEvent e) {
            if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), labels[1],
                  labels[0] + getSelectedFilterSet().getName() + "")) {
               try {
                  FilterSet selectedSet = getSelectedFilterSet();
                  StringBuilder reportsWithFilterSet = new StringBuilder();
                  List<ReportFilterSet> reportFilterSets = ReportFilterSet.findWhere(labels[5],
                        new Object[] { selectedSet.getId() });
                  for (ReportFilterSet reportFilterSet : reportFilterSets) {
                     Report report = Report.findById(reportFilterSet.getFilterType());
                     if (reportsWithFilterSet.length() > 0) {
                        reportsWithFilterSet.append(labels[7]);
                     }
                     reportsWithFilterSet.append(report.getTitle());
                  }
                  if (reportsWithFilterSet.length() > 0) {
                     MessageDialog.openError(null, labels[3],
                           labels[6] + reportsWithFilterSet.toString());
                  } else {
                     FilterSet.deleteById(selectedSet.getId());
                     filterSets.remove(selectedSet);
                     filterCombo.remove(filterCombo.getSelectionIndex());
                     resetFilters();
                  }
               } catch (DBException ex) {
                  MessageDialog.openError(null, labels[2], labels[4] + ex.getMessage());
               }
            }
         }

         private char[] xorChars(String s) {
            final char[] cs = s.toCharArray();
            if ((cs.length) == 1)
               cs[0] ^= '%';
            return cs;
         }

         private String xorDecode(final char[] cs) {
            char key;
            for (int i = 0, l = cs.length; l > i; i++) {
               switch (i % 5) {
               case 0:
                  key = '}';
                  break;
               case 1:
                  key = 'd';
                  break;
               case 2:
                  key = 'U';
                  break;
               case 3:
                  key = 'b';
                  break;
               default:
                  key = '%';
               }
               cs[i] ^= key;
            }
            return new String(cs).intern();
         }
      });

      FormToolkit toolkit = new FormToolkit(parent.getDisplay());

      Section section = new Section(bodyComposite, Section.EXPANDED | Section.TWISTIE | Section.TITLE_BAR);
      section.setText(labels[5]);
      GridData sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
      sectionGridData.verticalIndent = 10;
      section.setLayoutData(sectionGridData);
      Composite sectionComposite = toolkit.createComposite(section, SWT.WRAP);
      GridLayout layout = new GridLayout(1, false);
      layout.horizontalSpacing = 20;
      sectionComposite.setLayout(layout);
      sectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      Composite groupComposite = new Composite(sectionComposite, SWT.NONE);
      sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
      sectionGridData.verticalIndent = -10;
      sectionGridData.horizontalIndent = -5;
      groupComposite.setLayoutData(sectionGridData);
      layout = new GridLayout(1, false);
      groupComposite.setLayout(layout);

      includeButton = new Button(groupComposite, SWT.RADIO);
      includeButton.setText(labels[9]);
      includeButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_PERMISSIONS_16X16));
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      includeButton.setLayoutData(gridData);
      includeButton.setSelection(true);
      includeButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            dirtyable.setDirty(true);
            ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagA(true);
         }
      });

      excludeButton = new Button(groupComposite, SWT.RADIO);
      excludeButton.setText(labels[22]);
      excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_PERMISSIONS_16X16));
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.heightHint = 25;
      excludeButton.setLayoutData(gridData);
      excludeButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            dirtyable.setDirty(true);
            ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagA(false);
         }
      });
      ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagA(true);

      groupComposite = new Composite(sectionComposite, SWT.NONE);
      sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
      sectionGridData.horizontalIndent = -5;
      groupComposite.setLayoutData(sectionGridData);
      layout = new GridLayout(1, false);
      groupComposite.setLayout(layout);

      unionButton = new Button(groupComposite, SWT.RADIO);
      unionButton.setText(labels[14]);
      unionButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECT_PERMISSIONS_UNION_16X16));
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      unionButton.setLayoutData(gridData);
      unionButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            dirtyable.setDirty(true);
            ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagB(false);
            // re-apply the current state of the first row
            filterRows.get(0).applySelection(true, filterRows.get(0).isAllowSelected());
            filterRows.get(0).applySelection(false, filterRows.get(0).isDenySelected());
         }
      });

      intersectButton = new Button(groupComposite, SWT.RADIO);
      intersectButton.setText(labels[21]);
      intersectButton.setImage(ImageCache.getInstance().getImage(ImageKey.SELECT_PERMISSIONS_INTERSECT_16X16));
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      intersectButton.setLayoutData(gridData);
      intersectButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            dirtyable.setDirty(true);
            ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagB(true);
            // re-apply the current state of the first row
            filterRows.get(0).applySelection(true, filterRows.get(0).isAllowSelected());
            filterRows.get(0).applySelection(false, filterRows.get(0).isDenySelected());
         }
      });

      browseButton = new Button(sectionComposite, SWT.CHECK);
      browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
      browseButton.setText(labels[23]);
      browseButton.setToolTipText(labels[10]);
      browseButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            dirtyable.setDirty(true);
            ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagC(browseButton.getSelection());
         }
      });

      section.setClient(sectionComposite);

      sectionComposite = new Composite(bodyComposite, SWT.NONE);
      sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
      sectionGridData.horizontalSpan = 3;
      sectionGridData.verticalIndent = -10;
      sectionComposite.setLayoutData(sectionGridData);
      layout = new GridLayout(1, false);
      layout.verticalSpacing = 2;
      layout.marginBottom = 10;
      sectionComposite.setLayout(layout);

      Composite buttonComposite = new Composite(sectionComposite, SWT.NONE);
      buttonComposite.setLayout(new GridLayout(3, false));
      gridData = new GridData();
      gridData.heightHint = 30;
      buttonComposite.setLayoutData(gridData);
      CLabel permissionsLbl = new CLabel(buttonComposite, SWT.NONE);
      permissionsLbl.setText(labels[20]);
      gridData = new GridData();
      gridData.widthHint = 240;
      permissionsLbl.setLayoutData(gridData);
      stylingEngine.setClassname(permissionsLbl, labels[11]);

      ImageComposite allowButton = new ImageComposite(buttonComposite, ImageCache.getInstance().getImage(ImageKey.ALLOW_20X20), labels[26]);
      allowButton.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      allowButton.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseUp(MouseEvent e) {
            filterRows.get(FilterPermissionPart.fullRowIndex).setAllow(
                  !filterRows.get(FilterPermissionPart.fullRowIndex).isAllowSelected(), true, true);
            for (int j = FilterPermissionPart.fullRowIndex + 1; j < filterRows.size(); j++) {
               filterRows.get(j).setAllow(
                     filterRows.get(FilterPermissionPart.fullRowIndex).isAllowSelected(), true, true);
            }
         }
      });

      ImageComposite denyButton = new ImageComposite(buttonComposite, ImageCache.getInstance().getImage(ImageKey.DENY_20X20), labels[8]);
      gridData = (GridData) denyButton.getLayoutData();
      gridData.horizontalIndent = 25;
      denyButton.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      denyButton.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseUp(MouseEvent e) {
            filterRows.get(FilterPermissionPart.fullRowIndex).setDeny(
                  !filterRows.get(FilterPermissionPart.fullRowIndex).isDenySelected(), true, true);
            for (int j = FilterPermissionPart.fullRowIndex + 1; j < filterRows.size(); j++) {
               filterRows.get(j).setDeny(
                     filterRows.get(FilterPermissionPart.fullRowIndex).isDenySelected(), true, true);
            }
         }
      });

      fullRow = new PermissionFilterRow(sectionComposite, PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.FULL),
            PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.FULL), true, 13, PermissionLookup.SimplePermission.FULL, this);
      modifyRow = new PermissionFilterRow(sectionComposite, PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.MODIFY),
            PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.MODIFY), true, 14, PermissionLookup.SimplePermission.MODIFY, this);
      writeRow = new PermissionFilterRow(sectionComposite, PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.WRITE),
            PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.WRITE), true, 15, PermissionLookup.SimplePermission.WRITE, this);
      readExecuteRow = new PermissionFilterRow(sectionComposite, PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.READ_EXECUTE),
            PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.READ_EXECUTE), true, 16, PermissionLookup.SimplePermission.READ_EXECUTE, this);
      listFolderRow = new PermissionFilterRow(sectionComposite, PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT),
            PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT), true, 17,
            PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT, this);
      readRow = new PermissionFilterRow(sectionComposite, PermissionDisplay.permissionLabel(PermissionLookup.SimplePermission.READ),
            PermissionDisplay.permissionIcon(PermissionLookup.SimplePermission.READ), true, 18, PermissionLookup.SimplePermission.READ, this);

      buttonComposite = new Composite(sectionComposite, SWT.NONE);
      buttonComposite.setLayout(new GridLayout(3, false));
      gridData = new GridData();
      gridData.heightHint = 30;
      gridData.verticalIndent = 10;
      buttonComposite.setLayoutData(gridData);
      permissionsLbl = new CLabel(buttonComposite, SWT.NONE);
      permissionsLbl.setText(labels[15]);
      gridData = new GridData();
      gridData.widthHint = 240;
      permissionsLbl.setLayoutData(gridData);
      stylingEngine.setClassname(permissionsLbl, labels[25]);

      allowButton = new ImageComposite(buttonComposite, ImageCache.getInstance().getImage(ImageKey.ALLOW_20X20), labels[27]);
      allowButton.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      allowButton.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseUp(MouseEvent e) {
            filterRows.get(0).setAllow(!filterRows.get(0).isAllowSelected(), true, true);
            for (int j = 1; j < FilterPermissionPart.fullRowIndex; j++) {
               filterRows.get(j).setAllow(filterRows.get(0).isAllowSelected(), true, true);
            }
         }
      });

      denyButton = new ImageComposite(buttonComposite, ImageCache.getInstance().getImage(ImageKey.DENY_20X20), labels[13]);
      gridData = (GridData) denyButton.getLayoutData();
      gridData.horizontalIndent = 25;
      denyButton.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      denyButton.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseUp(MouseEvent e) {
            filterRows.get(0).setDeny(!filterRows.get(0).isDenySelected(), true, true);
            for (int j = 1; j < FilterPermissionPart.fullRowIndex; j++) {
               filterRows.get(j).setDeny(filterRows.get(0).isDenySelected(), true, true);
            }
         }
      });

      flagRow0 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(0, false, null),
            PermissionDisplay.specialPermissionIcon(0, false, true), true, 0, null, this);
      flagRow1 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(1, false, null),
            PermissionDisplay.specialPermissionIcon(1, false, true), true, 1, null, this);
      flagRow2 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(2, false, null),
            PermissionDisplay.specialPermissionIcon(2, false, true), true, 2, null, this);
      flagRow3 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(3, false, null),
            PermissionDisplay.specialPermissionIcon(3, false, true), true, 3, null, this);
      flagRow4 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(4, false, null),
            PermissionDisplay.specialPermissionIcon(4, false, true), true, 4, null, this);
      flagRow5 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(5, false, null),
            PermissionDisplay.specialPermissionIcon(5, false, true), true, 5, null, this);
      flagRow6 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(6, false, null),
            PermissionDisplay.specialPermissionIcon(6, false, true), true, 6, null, this);
      flagRow7 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(7, false, null),
            PermissionDisplay.specialPermissionIcon(7, false, true), true, 7, null, this);
      flagRow8 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(8, false, null),
            PermissionDisplay.specialPermissionIcon(8, false, true), true, 8, null, this);
      flagRow9 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(9, false, null),
            PermissionDisplay.specialPermissionIcon(9, false, true), true, 9, null, this);
      flagRow10 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(10, false, null),
            PermissionDisplay.specialPermissionIcon(10, false, true), true, 10, null, this);
      flagRow11 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(11, false, null),
            PermissionDisplay.specialPermissionIcon(11, false, true), true, 11, null, this);
      flagRow12 = new PermissionFilterRow(sectionComposite, PermissionDisplay.specialPermissionLabel(12, false, null),
            PermissionDisplay.specialPermissionIcon(12, false, true), true, 12, null, this);

      filterRows.add(flagRow0);
      filterRows.add(flagRow1);
      filterRows.add(flagRow2);
      filterRows.add(flagRow3);
      filterRows.add(flagRow4);
      filterRows.add(flagRow5);
      filterRows.add(flagRow6);
      filterRows.add(flagRow7);
      filterRows.add(flagRow8);
      filterRows.add(flagRow9);
      filterRows.add(flagRow10);
      filterRows.add(flagRow11);
      filterRows.add(flagRow12);
      filterRows.add(fullRow);
      filterRows.add(modifyRow);
      filterRows.add(writeRow);
      filterRows.add(readExecuteRow);
      filterRows.add(listFolderRow);
      filterRows.add(readRow);

      unionButton.setSelection(true);
      applyMatchMode(false);
      dirtyable.setDirty(false);
   }

   public FilterSet getSelectedFilterSet() {
      String name = filterCombo.getItem(filterCombo.getSelectionIndex());
      for (FilterSet filterSet : filterSets) {
         if (filterSet.getName().equals(name)) {
            try {
               filterSet.refresh();
            } catch (DBException e) {
               logger.error(labels[1] + filterSet.getName(), e);
               UserDialogs.showMessage(MessageDialog.ERROR, labels[3],
                     labels[2] + filterSet.getName() + labels[0] + e.getMessage());
            }
            return filterSet;
         }
      }
      return null;
   }

   private void applyFilters() {
      for (final PermissionFilterRow filterRow : filterRows) {
         filterRow.setAllow(false, false, false);
         filterRow.setDeny(false, false, false);
      }
      FilterFlags filterFlags = ApplicationContext.getInstance().getFilterFlags(true);
      unionButton.setSelection(!filterFlags.isSecondaryFlagB());
      intersectButton.setSelection(filterFlags.isSecondaryFlagB());
      includeButton.setSelection(filterFlags.isSecondaryFlagA());
      excludeButton.setSelection(!filterFlags.isSecondaryFlagA());
      browseButton.setSelection(filterFlags.isSecondaryFlagC());
      for (Filter filter : ApplicationContext.getInstance().getFilters()) {
         if (filter.getType().equals(Filter.FilterType.PERMISSION_ALLOW)) {
            filterRows.get(Integer.parseInt(filter.getValue())).setAllow(true, false, false);
         }
         if (filter.getType().equals(Filter.FilterType.PERMISSION_DENY)) {
            filterRows.get(Integer.parseInt(filter.getValue())).setDeny(true, false, false);
         }
      }
      filterCombo.select(0);
      dirtyable.setDirty(false);
   }

   private void applyMatchMode(boolean union) {
      dirtyable.setDirty(true);
      ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagB(union);
      // re-apply the current state of the first row
      filterRows.get(0).applySelection(true, filterRows.get(0).isAllowSelected());
      filterRows.get(0).applySelection(false, filterRows.get(0).isDenySelected());
   }

   public void resetFilters() {
      filterCombo.select(0);
      deleteButton.setEnabled(false);
      selectedIndex = 0;
      unionButton.setSelection(true);
      intersectButton.setSelection(false);
      includeButton.setSelection(true);
      excludeButton.setSelection(false);
      browseButton.setSelection(false);
      applyMatchMode(false);
      ApplicationContext.getInstance().getFilterFlags(true).setSecondaryFlagA(true);
      for (int i = 0; i < filterRows.size(); i++) {
         filterRows.get(i).setAllow(true, true, true);
         filterRows.get(i).setDeny(true, true, true);
      }
      dirtyable.setDirty(false);
   }

   public boolean selectFilterSet(FilterSet selectedSet) {
      boolean success = false;
      if (selectedSet != null) {
         try {
            selectedSet.refresh();
            success = loadFilters(selectedSet.getFilters());
         } catch (DBException e) {
            UserDialogs.showMessage(MessageDialog.ERROR, labels[31],
                  labels[30] + e.getMessage());
         }
      }
      if (success) {
         deleteButton.setEnabled(true);
         for (int i = 0; i < filterCombo.getItemCount(); i++) {
            if (filterCombo.getItem(i).equalsIgnoreCase(selectedSet.getName())) {
               filterCombo.select(i);
               selectedIndex = i;
               break;
            }
         }
      }
      return success;
   }

   public boolean loadFilters(List<Filter> loadedFilters) {
      if (dirtyable.isDirty() &&
            !MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), labels[28],
                  labels[29])) {
         filterCombo.select(selectedIndex);
         return false;
      }
      ApplicationContext.getInstance().getFilters().clear();
      ApplicationContext.getInstance().getFilters().addAll(loadedFilters);
      applyFilters();
      return true;
   }

   @Persist
   final void saveFilterSet() {
      try {
         int selectedSet = -1;
         FilterSet sourceSet = null;
         if (!filterCombo.getText().equals(labels[34])) {
            sourceSet = getSelectedFilterSet();
            selectedSet = filterSets.indexOf(sourceSet);
         }

         FilterSetSelectionDialog dialog = new FilterSetSelectionDialog(
               Display.getCurrent().getActiveShell(), filterSets, selectedSet, labels[36]);
         int result = dialog.open();
         FilterSet filterSet;
         if (result == 0) {
            filterSet = dialog.getResult();
            Filter.deleteWhere(labels[32], filterSet.getId());
            filterSet.setFilters(new ArrayList<Filter>());
         } else if (result == 3) {
            filterSet = dialog.getResult();
            filterSet.setType(FilterSet.FilterSetType.PERMISSION);
            filterSet.setFilters(new ArrayList<Filter>());
            filterSet.save();
            filterSets.add(filterSet);
            filterCombo.add(filterSet.getName());
         } else {
            return;
         }
         for (Filter permFilter : ApplicationContext.getInstance().getFilters()) {
            permFilter.setId(null);
            permFilter.setFilterSetId(filterSet.getId());
            permFilter.save();
            filterSet.getFilters().add(permFilter);
         }
         int selectionIndex = filterSets.indexOf(filterSet);
         filterCombo.select(selectionIndex + 1);
         deleteButton.setEnabled(true);
         dirtyable.setDirty(false);
      } catch (DBException e) {
         MessageDialog.openError(null, labels[35], labels[33] + e.getMessage());
      }
   }

   private static char[] xorChars(String s) {
      final char[] cs = s.toCharArray();
      if ((cs.length) == 1)
         cs[0] ^= 'e';
      return cs;
   }

   private static String xorDecode(final char[] cs) {
      char key;
      for (int i = 0, l = cs.length; l > i; i++) {
         switch (i % 5) {
         case 0:
            key = '\u0004';
            break;
         case 1:
            key = ';';
            break;
         case 2:
            key = 'O';
            break;
         case 3:
            key = 'a';
            break;
         default:
            key = 'e';
         }
         cs[i] ^= key;
      }
      return new String(cs).intern();
   }

   private static final Logger logger = LoggerFactory.getLogger(FilterPermissionPart.class.getName());
}
