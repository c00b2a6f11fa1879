/*
 * Eclipse 4 view part with two member tables. The upper table lists the members that hold ACL
 * entries on the file selected in another part. The lower table lists members loaded on demand
 * from a file-tree query. The DI container calls createControls once after construction and calls
 * handleSelection whenever the active selection changes; handleSelection rebuilds fileMembers and,
 * once the widgets exist, runs filterMembers to fill the upper table. The numbered listener
 * classes share this part's package-visible fields: they read the tables, replace or shrink
 * groupMembers, and reach the private group filter through applyGroupFilter.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberLabelProvider;
import com.prilevan.permissionanalyzer.application.DelayedTextFactory;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class MemberScopePart {

  /**
   * Public id of this part, built once at class load by the same helpers as the texts array.
   */
  public static final String partId = charsToString(toCharBuffer(""));

  /**
   * Used by this part and by the listener classes to log failures; assigned in the static
   * initializer after the texts are built.
   */
  static Logger logger;

  private Text memberSearchText;
  /**
   * Upper table, package-visible so the resize, trace and context-menu listeners can read its
   * selection and size.
   */
  TableViewer memberTable;

  private Button linkFilterButton;
  private Button userFilterButton;
  private Button groupFilterButton;

  private Text groupSearchText;
  /**
   * Lower table, with multi-selection; the add-to-filter, resize and context-menu listeners read
   * it and refresh it.
   */
  TableViewer groupMemberTable;
  private Button groupUserFilterButton;
  private Button groupGroupFilterButton;

  /**
   * Last file taken from the selection; createMemberStatement reads its ACL, so this field must be
   * set before that method runs.
   */
  private FileInfo selectedFile;
  /**
   * Members holding ACL entries on selectedFile, each key at most once. It is null when no file
   * with ACL entries is selected or the query failed, and filterMembers then shows an empty table.
   */
  private List<Member> fileMembers;
  /**
   * List behind the lower table. It is null until the reload task stores a query result, shrunk by
   * the add-to-filter listener and emptied by clearGroups.
   */
  List<Member> groupMembers;

  @Inject
  ESelectionService selectionService;

  @Inject
  EPartService partService;

  /**
   * Labels, tooltips, dialog texts, ids and query fragments, filled once by the static initializer
   * and used by index throughout the class.
   */
  private static final String[] texts;

  /**
   * Called again by the DI container on each change of the active selection, possibly before
   * createControls has built the widgets. It ignores changes while the link checkbox is off, and
   * ignores selections whose first element is not a FileInfo. Otherwise it rereads the selection
   * of the part identified by texts[5] and takes its first element as the selected file. It
   * rebuilds fileMembers either by a database query, when a filter is active, or from the file's
   * ACL items without duplicates, and then forces a member refilter.
   */
  @Inject
  public void handleSelection(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) IStructuredSelection selection) throws DBException {
    // only follow the selection while the link-button is set
    if (linkFilterButton != null && !linkFilterButton.isDisposed() && !linkFilterButton.getSelection()) {
      return;
    }
    // check selection
    if (selection == null || selection.isEmpty() || !(selection.getFirstElement() instanceof FileInfo)) {
      return;
    }
    // Cleared first, so a file without ACL entries, or a failed query, empties the upper table
    // instead of showing the previous file's members.
    fileMembers = null;
    // The file used comes from the selection of the part identified by texts[5], not from the
    // injected argument.
    selection = (IStructuredSelection) selectionService.getSelection(texts[5]);
    // getFirstElement returns null on an empty selection, and the next check covers that case.
    selectedFile = (FileInfo) selection.getFirstElement();
    // get all members which have permissions on the selected folder
    if (selectedFile != null && selectedFile.getAcl().size() > 0) {
      // createFilter(false) is only asked whether a filter is active. When it is, members are
      // fetched through createMemberStatement instead of taken straight from the ACL.
      if (FilterStore.getInstance().createFilter(false).isActive()) {
        // query members with active filter
        try {
          // A limit of 0 is passed on to the filter store query.
          fileMembers = Member.fetchList(createMemberStatement(0));
        } catch (DBException e) {
          // fileMembers stays null and the method returns before refiltering, so the upper table
          // keeps its previous rows until the next filter run.
          logger.error(texts[4], e);
          return;
        }
      } else {
        // collect members from selected entries
        fileMembers = new ArrayList<>();
        for (AclItem item : selectedFile.getAcl()) {
          // Several ACL items can resolve to the same member, which is why the duplicate check
          // below exists.
          Member member = item.resolveMember(true);

          // A linear scan by key keeps only the first occurrence: for ACL items with keys A, B, A
          // the list ends as A, B. The cost grows with the square of the item count.
          boolean found = false;
          for (Member m : fileMembers) {
            if (m.getKey().equals(member.getKey())) {
              found = true;
              break;
            }
          }
          if (!found)
            fileMembers.add(member);
        }
      }
    }
    // the controls may not exist yet or may already be disposed
    if (linkFilterButton == null || linkFilterButton.isDisposed())
      return;
    // force true shows the result whatever the search text is; message false suppresses the
    // no-match dialog on selection changes.
    filterMembers(true, false);
  }

  /**
   * Called once by the DI container after injection. It builds the whole view, top to bottom, as a
   * one-column grid inside a scrolled composite, ending with context menus for both tables. Each
   * widget event is wired to one of the numbered listener classes. It finishes with a forced
   * member filter, so the upper table reflects anything handleSelection stored before the widgets
   * existed.
   */
  @PostConstruct
  public void createControls(Composite parent) {
    ScrolledComposite scrollSection = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
    // Below 200 by 500 pixels, the scrolled composite shows scroll bars instead of shrinking the
    // content further.
    scrollSection.setMinSize(200, 500);
    scrollSection.setExpandHorizontal(true);
    scrollSection.setExpandVertical(true);
    scrollSection.setBackgroundMode(SWT.INHERIT_DEFAULT);

    Composite container = new Composite(scrollSection, SWT.NONE);
    container.setLayout(new GridLayout(1, false));
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    scrollSection.setContent(container);

    CLabel label = new CLabel(container, SWT.NONE);
    label.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_24X24));
    label.setText(texts[16]);
    label.setData(texts[22], texts[27]);
    GridData gd_lblPermission = new GridData();
    gd_lblPermission.verticalAlignment = SWT.CENTER;
    label.setLayoutData(gd_lblPermission);

    final Label searchLabel = new Label(container, SWT.WRAP);
    searchLabel.setText(texts[21]);
    searchLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // DelayedTextFactory creates the field with the given key listener attached; each key release
    // refilters the member table, forced only on Enter.
    memberSearchText = DelayedTextFactory.createText(container, SWT.BORDER, new MemberScopePart$1(this));
    memberSearchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    memberSearchText.setMessage(texts[26]);

    Composite filterComp = new Composite(container, SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.verticalSpacing = 10;
    filterComp.setLayout(gridLayout);
    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
    filterComp.setLayoutData(layoutData);

    userFilterButton = new Button(filterComp, SWT.CHECK);
    userFilterButton.setLayoutData(new GridData(SWT.BEGINNING));
    userFilterButton.setText(texts[19]);
    // Both type checkboxes start checked, so users and groups both show; clearing both makes
    // filterMembers stop, with an error only on a forced run.
    userFilterButton.setSelection(true);
    userFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
    userFilterButton.addSelectionListener(new MemberScopePart$2(this));

    groupFilterButton = new Button(filterComp, SWT.CHECK);
    groupFilterButton.setLayoutData(new GridData(SWT.BEGINNING));
    groupFilterButton.setText(texts[28]);
    groupFilterButton.setSelection(true);
    groupFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
    groupFilterButton.addSelectionListener(new MemberScopePart$3(this));

    linkFilterButton = new Button(filterComp, SWT.CHECK | SWT.WRAP);
    linkFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LINK_16X16));
    linkFilterButton.setToolTipText(texts[11]);
    linkFilterButton.setText(texts[23]);
    // Starts checked, so handleSelection follows the workbench selection from the start;
    // unchecking it freezes the upper table on the current file.
    linkFilterButton.setSelection(true);
    GridData gd_linkFilterButton = new GridData(GridData.FILL_HORIZONTAL);
    gd_linkFilterButton.horizontalSpan = 2;
    linkFilterButton.setLayoutData(gd_linkFilterButton);

    // VIRTUAL makes the table create rows only when they are shown, and the lazy content provider
    // supplies them; this is why every filter run sets the item count before the input.
    memberTable = new TableViewer(container, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
    // Hash lookup lets the viewer find a row from its element through the elements' hash codes.
    memberTable.setUseHashlookup(true);
    memberTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

    TableViewerColumn first = new TableViewerColumn(memberTable, SWT.NONE);
    // One column whose width follows the table on every resize.
    memberTable.getTable().addControlListener(new MemberScopePart$4(this, first));

    memberTable.setContentProvider(new LazyTableContentProvider());
    memberTable.setLabelProvider(new MemberLabelProvider());

    final Button traceButton = new Button(container, SWT.PUSH);
    traceButton.setImage(ImageCache.getInstance().getImage(ImageKey.TRACE_16X16));
    traceButton.setToolTipText(texts[24]);
    traceButton.setText(texts[13]);
    traceButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    traceButton.addSelectionListener(new MemberScopePart$5(this));

    Composite comp = new Composite(container, SWT.NONE);
    comp.setLayout(new GridLayout(3, false));
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    comp.setLayoutData(gd);

    final Label groupSearchLabel = new Label(comp, SWT.WRAP);
    groupSearchLabel.setText(texts[9]);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    groupSearchLabel.setLayoutData(gd);

    final Button searchFileButton = new Button(comp, SWT.PUSH);
    searchFileButton.setImage(ImageCache.getInstance().getImage(ImageKey.LOAD_LIST_16X16));
    searchFileButton.setToolTipText(texts[15]);
    GridData gd_searchButton1 = new GridData(SWT.END, SWT.CENTER, false, false);
    searchFileButton.setLayoutData(gd_searchButton1);
    // Reloads the lower list inside a progress dialog; the group refilter runs later on the UI
    // thread, once the query has finished.
    searchFileButton.addSelectionListener(new MemberScopePart$6(this));

    final Button copyGroupListButton = new Button(comp, SWT.PUSH);
    copyGroupListButton.setImage(ImageCache.getInstance().getImage(ImageKey.CLIPBOARD_16X16));
    copyGroupListButton.setToolTipText(texts[18]);
    GridData gd_listButton2 = new GridData(SWT.END, SWT.CENTER, false, false);
    copyGroupListButton.setLayoutData(gd_listButton2);
    copyGroupListButton.addSelectionListener(new MemberScopePart$7(this));

    // Created in the main container rather than in comp, so it sits on its own row below the group
    // toolbar.
    groupSearchText = DelayedTextFactory.createText(container, SWT.BORDER, new MemberScopePart$8(this));
    groupSearchText.setMessage(texts[10]);
    groupSearchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite filterComp2 = new Composite(container, SWT.NONE);
    filterComp2.setLayout(new GridLayout(2, false));
    GridData gd_filterComp2 = new GridData(GridData.FILL_HORIZONTAL);
    filterComp2.setLayoutData(gd_filterComp2);

    groupUserFilterButton = new Button(filterComp2, SWT.CHECK);
    groupUserFilterButton.setLayoutData(new GridData(SWT.BEGINNING));
    groupUserFilterButton.setText(texts[14]);
    groupUserFilterButton.setSelection(true);
    groupUserFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.USER_20X20));
    groupUserFilterButton.addSelectionListener(new MemberScopePart$9(this));

    groupGroupFilterButton = new Button(filterComp2, SWT.CHECK);
    groupGroupFilterButton.setLayoutData(new GridData(SWT.BEGINNING));
    groupGroupFilterButton.setText(texts[12]);
    groupGroupFilterButton.setSelection(true);
    groupGroupFilterButton.setImage(ImageCache.getInstance().getImage(ImageKey.GROUP_20X20));
    groupGroupFilterButton.addSelectionListener(new MemberScopePart$10(this));

    // MULTI lets several rows be moved by the add-to-filter button at once, while the context menu
    // acts only on the first of them.
    groupMemberTable = new TableViewer(container, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
    groupMemberTable.setUseHashlookup(true);
    GridData gd_groupTable = new GridData(GridData.FILL_BOTH);
    groupMemberTable.getTable().setLayoutData(gd_groupTable);

    TableViewerColumn second = new TableViewerColumn(groupMemberTable, SWT.NONE);
    groupMemberTable.getTable().addControlListener(new MemberScopePart$11(this, second));

    groupMemberTable.setContentProvider(new LazyTableContentProvider());
    groupMemberTable.setLabelProvider(new MemberLabelProvider());

    Button addGroupButton = new Button(container, SWT.PUSH);
    addGroupButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILTER_20X20));
    addGroupButton.setToolTipText(texts[25]);
    addGroupButton.setText(texts[8]);
    addGroupButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    addGroupButton.addSelectionListener(new MemberScopePart$12(this));

    MenuManager menuManager = new MenuManager(texts[20]);
    // Both menus are emptied before each showing, and their listeners rebuild the info action for
    // the current selection.
    menuManager.setRemoveAllWhenShown(true);
    menuManager.addMenuListener(new MemberScopePart$13(this));
    Menu contextMenu = menuManager.createContextMenu(memberTable.getTable());
    memberTable.getTable().setMenu(contextMenu);

    MenuManager menuManager2 = new MenuManager(texts[17]);
    menuManager2.setRemoveAllWhenShown(true);
    menuManager2.addMenuListener(new MemberScopePart$14(this));
    Menu contextMenu2 = menuManager2.createContextMenu(groupMemberTable.getTable());
    groupMemberTable.getTable().setMenu(contextMenu2);

    // fileMembers may already be set by an earlier handleSelection call; when it is null, the
    // table simply starts empty.
    filterMembers(true, false);
  }

  /**
   * Rebuilds the upper table from fileMembers. force makes it run whatever the search text is, and
   * it allows the error dialog; message additionally allows the no-match dialog. A member is kept
   * when its label or display name contains the filter text taken from the search field, compared
   * in lower case, and when its kind is checked: groups need the group box and all others the user
   * box. A null fileMembers gives an empty table.
   */
  @SuppressWarnings("unchecked")
  final void filterMembers(boolean force, boolean message) {
    // With both type boxes cleared nothing could match, so the run stops, and only a forced run
    // tells the user why.
    if (!userFilterButton.getSelection() && !groupFilterButton.getSelection()) {
      if (force)
        MessageDialog.openError(Display.getCurrent().getActiveShell(), texts[32], texts[31]);
      return;
    }

    // Lowercased once here; the comparisons below lowercase both sides again.
    String pattern = memberSearchText.getText().toLowerCase().replace('*', '%');
    if (force || (pattern.length() > 2 && !pattern.startsWith(""))) {
      // clear all table contents
      memberTable.getTable().clearAll();

      if (!pattern.endsWith(""))
        pattern = pattern + "";

      // Paired with setArrowCursor at the end of this block.
      ApplicationUtil.setWaitCursor();

      // Starts empty, so a null fileMembers still produces an empty table rather than stale rows.
      List<Member> newList = new ArrayList<Member>();
      if (fileMembers != null) {
        // set filtered items to the member table
        newList = new ArrayList<>();

        String filter = pattern.replace("", "");

        for (Member member : fileMembers) {
          // if filter matches member (by label or display name) and type
          if ((member.getLabel(false, true).toLowerCase().contains(filter.toLowerCase()) || member.getDisplayName(false).toLowerCase().contains(filter.toLowerCase())) && ((member.isGroup() && groupFilterButton.getSelection()) || (!member.isGroup() && userFilterButton.getSelection()))) {
            newList.add(member);
          }
        }
      }
      // Item count first, then input: the virtual table needs the count to know how many rows to
      // request from the lazy provider.
      memberTable.setItemCount(newList.size());
      memberTable.setInput(newList);

      // Shown only when the caller both forced the run and asked for messages, as the search field
      // does on Enter; the checkboxes and selection changes pass false.
      if (newList.size() == 0 && force && message) {
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), texts[29], texts[30]);
      }

      memberTable.refresh();

      ApplicationUtil.setArrowCursor();
    }
  }

  /**
   * Same steps as filterMembers, applied to the lower table with groupMembers and the group-side
   * checkboxes. Here force alone enables both the error dialog and the no-match dialog. So the
   * reload runnable, the group checkboxes and Enter in the group search all report when nothing
   * matches.
   */
  @SuppressWarnings("unchecked")
  private void filterGroups(boolean force) {
    if (!groupUserFilterButton.getSelection() && !groupGroupFilterButton.getSelection()) {
      if (force)
        MessageDialog.openError(Display.getCurrent().getActiveShell(), texts[0], texts[1]);
      return;
    }
    String pattern = groupSearchText.getText().toLowerCase().replace('*', '%');
    if (force || (pattern.length() > 2 && !pattern.startsWith(""))) {

      // clear all table contents
      groupMemberTable.getTable().clearAll();

      if (!pattern.endsWith(""))
        pattern = pattern + "";

      ApplicationUtil.setWaitCursor();

      List<Member> newList = new ArrayList<Member>();
      if (groupMembers != null) {
        // set filtered items to the member table
        newList = new ArrayList<>();

        String filter = pattern.replace("", "");

        for (Member member : groupMembers) {
          // if filter matches member (by label or display name) and type
          if ((member.getLabel(false, true).toLowerCase().contains(filter.toLowerCase()) || member.getDisplayName(false).toLowerCase().contains(filter.toLowerCase())) && ((member.isGroup() && groupGroupFilterButton.getSelection()) || (!member.isGroup() && groupUserFilterButton.getSelection()))) {
            newList.add(member);
          }
        }
      }
      groupMemberTable.setItemCount(newList.size());
      groupMemberTable.setInput(newList);

      if (newList.size() == 0 && force) {
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), texts[3], texts[2]);
      }

      groupMemberTable.refresh();

      ApplicationUtil.setArrowCursor();
    }
  }

  /**
   * Builds the member query for the selected file's ACL and obtains it as a prepared statement
   * from the filter store. The statement text starts from texts[6] and gets one fragment per ACL
   * item, with a separator only between consecutive items. The member ids are collected in the
   * same order into aclMembers as statement parameters; for an ACL of three items, the array holds
   * three ids in ACL order. selectedFile must be set and have at least one ACL item, which
   * handleSelection checks before calling.
   */
  private PreparedStatement createMemberStatement(int limit) throws DBException {
    StringBuilder sb = new StringBuilder(texts[6]);
    // Sized from the ACL up front, so index i below follows the iterator's order exactly.
    Object[] aclMembers = new Object[selectedFile.getAcl().size()];

    Iterator<AclItem> iterator = selectedFile.getAcl().iterator();
    for (int i = 0; iterator.hasNext(); i++) {
      sb.append("");
      aclMembers[i] = iterator.next().getMemberId();
      if (iterator.hasNext())
        sb.append("");
    }
    sb.append("");
    String statement = sb.toString();
    // The built text and texts[7] go to the filter store together with QueryType.MEMBER, and the
    // caller's limit is passed along.
    return FilterStore.getInstance().query(QueryType.MEMBER, false, false, limit, texts[7], statement, aclMembers);
  }

  /**
   * Called by the workbench when the part gains focus; it passes focus to the upper table, so
   * createControls must already have run.
   */
  @Focus
  public void setFocus() {
    memberTable.getTable().setFocus();
  }

  /**
   * Empties the lower list and table in place, keeping the same list object as both groupMembers
   * and the table input. It does nothing while no list has been loaded.
   */
  public void clearGroups() {
    if (groupMembers != null) {
      groupMembers.clear();
      // The count is reset before the input, as the virtual table requires.
      groupMemberTable.setItemCount(0);
      groupMemberTable.setInput(groupMembers);
      groupMemberTable.refresh();
    }
  }

  // lets the listener classes of this part run the group filter
  static void applyGroupFilter(MemberScopePart part, boolean force) {
    // Needed because filterGroups is private and the listener classes cannot call it directly.
    part.filterGroups(force);
  }

  static {
    // Fills all 33 texts once at class load; the indexes used across the class run from 0 to 32.
    String[] result = new String[33];
    result[0] = charsToString(toCharBuffer(""));
    result[1] = charsToString(toCharBuffer(""));
    result[2] = charsToString(toCharBuffer(""));
    result[3] = charsToString(toCharBuffer(""));
    result[4] = charsToString(toCharBuffer(""));
    result[5] = charsToString(toCharBuffer(""));
    result[6] = charsToString(toCharBuffer(""));
    result[7] = charsToString(toCharBuffer(""));
    result[8] = charsToString(toCharBuffer(""));
    result[9] = charsToString(toCharBuffer(""));
    result[10] = charsToString(toCharBuffer(""));
    result[11] = charsToString(toCharBuffer(""));
    result[12] = charsToString(toCharBuffer(""));
    result[13] = charsToString(toCharBuffer(""));
    result[14] = charsToString(toCharBuffer(""));
    result[15] = charsToString(toCharBuffer(""));
    result[16] = charsToString(toCharBuffer(""));
    result[17] = charsToString(toCharBuffer(""));
    result[18] = charsToString(toCharBuffer(""));
    result[19] = charsToString(toCharBuffer(""));
    result[20] = charsToString(toCharBuffer(""));
    result[21] = charsToString(toCharBuffer(""));
    result[22] = charsToString(toCharBuffer(""));
    result[23] = charsToString(toCharBuffer(""));
    result[24] = charsToString(toCharBuffer(""));
    result[25] = charsToString(toCharBuffer(""));
    result[26] = charsToString(toCharBuffer(""));
    result[27] = charsToString(toCharBuffer(""));
    result[28] = charsToString(toCharBuffer(""));
    result[29] = charsToString(toCharBuffer(""));
    result[30] = charsToString(toCharBuffer(""));
    result[31] = charsToString(toCharBuffer(""));
    result[32] = charsToString(toCharBuffer(""));
    texts = result;
    // The logger is created last, after the texts, and the listener classes use it through this
    // static field.
    logger = LoggerFactory.getLogger(MemberScopePart.class.getName());
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 86;
    return result;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, then interns the
   * result so equal texts share one instance.
   */
  private static String charsToString(char[] source) {
    char[] result = source;
    for (int i = 0, count = result.length; count > i; ++i) {
      result[i] = ((char) (source[i]
          ^ (((i % 5 == 0) ? ((char) 85) : ((i % 5 == 1) ? 80 : ((i % 5 == 2) ? 14 : ((i % 5 == 3) ? 116 : 86))))))); // 85,80,14,116,86
    }
    return new String(result).intern();
  }
}
