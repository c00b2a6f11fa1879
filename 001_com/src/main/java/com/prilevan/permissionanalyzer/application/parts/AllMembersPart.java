/*
 * Builds an Eclipse e4 view that lists members and their ACL entries in a multi-column tree, kept
 * behind a load button until the user first loads data. Pressing the load button runs a progress
 * dialog that sets an initial TextFilterInput on the tree. It then, on the UI thread, runs a
 * forced search and swaps the button out for the search bar and the tree; resetView reverses that
 * swap. Each search builds a new TextFilterInput from the lowercased search text and the shared
 * FilterStore, and MemberTreeContentProvider turns it into the filtered member list. A context
 * menu on the tree sends the selection to the trace part, a member info dialog, the filter part's
 * include or exclude lists, or the system launcher.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.DataType;
import com.prilevan.permissionanalyzer.application.AclOwnerDrawLabelProvider;
import com.prilevan.permissionanalyzer.application.DelayedTextFactory;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ExplanationPanel;
import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.application.MemberTreeContentProvider;
import com.prilevan.permissionanalyzer.application.TextFilterInput;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * e4 view object: the container constructs it, injects partService and then calls createControls,
 * so the widget fields stay null until that call has run.
 */
public class AllMembersPart {
   /**
    * Public identifier of this part, produced by the class's own static decoding helpers while the
    * class initializes, before the static block runs.
    */
   public static final String PART_ID = decryptString(toXorChars(""));
   /**
    * Eleven UI texts filled once by the static block; by use, 0 and 1 are the load button's
    * tooltip and label, 2 the search hint, 3 to 6 column headers, 7 the explanation text, 8 the
    * menu id, 9 and 10 the no-result dialog.
    */
   private static final String[] messages;
   /**
    * Assigned at the end of the static block and shared by all instances; the load listener's
    * error handling logs through it.
    */
   static Logger LOG;
   /**
    * Used only by the context-menu actions, which look up the trace part and the filter part by
    * id.
    */
   @Inject
   EPartService partService;
   /**
    * Holds a MemberTreeContentProvider from createControls on; doSearch, getMembers and
    * getSelectedMember cast its content provider back to that type.
    */
   TreeViewer treeViewer;
   /**
    * Starts excluded from layout and hidden; shown only once the first load finishes, and hidden
    * again by resetView.
    */
   Composite searchComposite;
   private Text searchText;
   /**
    * Visible at start and after resetView, hidden once the load completes; the three
    * layout-swapped controls always flip together.
    */
   Button loadButton;

   public AllMembersPart() {
   }

   /**
    * Called once by the container after injection. The load listener refers to searchComposite and
    * treeViewer, which are assigned further down. This works because the listener only runs on a
    * click, after this method has returned.
    */
   @PostConstruct
   public void createControls(Composite parent) {
      // Snapshot of the shared control flag, read once here; it decides whether the
      // permission-column loop below skips its first hasNext check.
      int flag = FilterMemberPart.controlFlag;
      // A single column with no horizontal spacing stacks the explanation panel, load button,
      // search bar and tree vertically, 5 pixels apart.
      GridLayout grid = new GridLayout(1, false);
      grid.verticalSpacing = 5;
      grid.horizontalSpacing = 0;
      parent.setLayout(grid);
      // Created first so the explanation sits above every other control in the grid.
      ExplanationPanel explanationPanel = new ExplanationPanel(parent, messages[7], DataType.ALL_MEMBERS_TAB);
      this.loadButton = new Button(parent, SWT.PUSH);
      this.loadButton.setText(messages[1]);
      this.loadButton.setImage(ImageCache.getInstance().getImage(ImageKey.LOAD_LIST_16X16));
      this.loadButton.setToolTipText(messages[0]);
      // Centered and grabbing spare space in both directions, so while the search bar and tree are
      // excluded the button sits in the middle of the empty area.
      this.loadButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
      this.loadButton.addSelectionListener(new SelectionAdapter() {
         // Encoded texts of this listener.
         private final String[] texts = {decryptString(toXorChars("")),
               decryptString(toXorChars("")),
               decryptString(toXorChars(""))};

         public void widgetSelected(SelectionEvent e) {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

            try {
               // fork=true runs the runnable off the UI thread and cancelable=false hides the
               // cancel button, so every widget call inside must go through Display.
               dialog.run(true, false, new IRunnableWithProgress() {
                  // Encoded texts of this task.
                  private final String[] texts = {decryptString(toXorChars("")),
                        decryptString(toXorChars(""))};

                  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                     // A total of -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate
                     // progress bar.
                     monitor.beginTask(texts[1], -1);
                     // syncExec blocks the worker until the tree has its input, so the second task
                     // label appears only after that step finishes.
                     Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                           FilterStore store = FilterStore.getInstance();
                           // The initial input uses the FilterStore singleton, the same store
                           // every later search passes in.
                           TextFilterInput input = new TextFilterInput("", store);
                           AllMembersPart.this.treeViewer.setInput(input);
                        }
                     });
                     monitor.beginTask(texts[0], -1);
                     // asyncExec queues the work and returns at once, so the runnable ends and the
                     // progress dialog can close before the search and layout swap run on the UI
                     // thread.
                     Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                           // A forced search runs whatever the text length and shows the no-result
                           // dialog if nothing matches.
                           AllMembersPart.this.doSearch(true);
                           ((GridData)AllMembersPart.this.loadButton.getLayoutData()).exclude = true;
                           AllMembersPart.this.loadButton.setVisible(false);
                           ((GridData)AllMembersPart.this.searchComposite.getLayoutData()).exclude = false;
                           AllMembersPart.this.searchComposite.setVisible(true);
                           ((GridData)AllMembersPart.this.treeViewer.getTree().getLayoutData()).exclude = false;
                           AllMembersPart.this.treeViewer.getTree().setVisible(true);
                           AllMembersPart.this.searchComposite.getParent().layout(true);
                        }
                     });
                  }

                  // Turns the string into a char array and, only when it holds exactly one char,
                  // XORs that char with this helper's fixed constant; any other length passes
                  // through unchanged.
                  private char[] toXorChars(final String string) {
                     char[] chars = string.toCharArray();
                     if (chars.length == 1) {
                        chars[0] ^= 0x6d;
                     }

                     return chars;
                  }

                  // XORs each char with a key chosen by its position modulo 5, cycling through
                  // five constants; position 7, for example, gives 7 % 5 = 2 and key 11. The
                  // result is interned.
                  private String decryptString(final char[] chars) {
                     for(int i = 0; i < chars.length; ++i) {
                        int key;
                        switch(i % 5) {
                        case 0:
                           key = 30;
                           break;
                        case 1:
                           key = 41;
                           break;
                        case 2:
                           key = 11;
                           break;
                        case 3:
                           key = 70;
                           break;
                        default:
                           key = 109;
                        }

                        chars[i] = (char)(chars[i] ^ key);
                     }

                     return (new String(chars)).intern();
                  }
               });
            } catch (InvocationTargetException ex) {
               // Both exceptions are handled the same way: the stack trace is logged, then an
               // error dialog is shown whose text ends with the exception message. An
               // InvocationTargetException wraps whatever the runnable threw.
               AllMembersPart.LOG.error(texts[2], ex);
               MessageDialogs.showMessage(MessageDialog.ERROR, texts[1], texts[0] + ex.getMessage());
            } catch (InterruptedException ex) {
               AllMembersPart.LOG.error(texts[2], ex);
               MessageDialogs.showMessage(MessageDialog.ERROR, texts[1], texts[0] + ex.getMessage());
            }

         }

         // Same single-char rule as the task's helper, with this listener's own constant.
         private char[] toXorChars(final String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
               chars[0] ^= 0x49;
            }

            return chars;
         }

         // Same position-modulo-5 XOR scheme, with this listener's five keys.
         private String decryptString(final char[] chars) {
            for(int i = 0; i < chars.length; ++i) {
               int key;
               switch(i % 5) {
               case 0:
                  key = 124;
                  break;
               case 1:
                  key = 11;
                  break;
               case 2:
                  key = 64;
                  break;
               case 3:
                  key = 12;
                  break;
               default:
                  key = 73;
               }

               chars[i] = (char)(chars[i] ^ key);
            }

            return (new String(chars)).intern();
         }
      });
      // The search bar is built now but excluded and hidden until the first load completes.
      this.searchComposite = new Composite(parent, SWT.NONE);
      GridData gdattributes = new GridData();
      gdattributes.exclude = true;
      this.searchComposite.setLayoutData(gdattributes);
      this.searchComposite.setLayout(new GridLayout(2, false));
      this.searchComposite.setVisible(false);
      // Each key release runs an unforced search, which doDearch ignores until the lowercased text
      // is longer than two characters.
      this.searchText = DelayedTextFactory.createText(this.searchComposite, SWT.BORDER, new KeyAdapter() {
         public void keyReleased(KeyEvent arg0) {
            AllMembersPart.this.doSearch(false);
         }
      });
      this.searchText.setMessage(messages[2]);
      GridData gdText = new GridData();
      gdText.widthHint = 300;
      this.searchText.setLayoutData(gdText);
      // A traversal key such as Return forces a search, so short texts can still be searched on
      // purpose.
      this.searchText.addTraverseListener(new TraverseListener() {
         public void keyTraversed(TraverseEvent e) {
            AllMembersPart.this.doSearch(true);
         }
      });
      // The image-only button forces a search, the same as a traversal key.
      Button searchButton = new Button(this.searchComposite, SWT.PUSH);
      searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_USER_16X16));
      searchButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            AllMembersPart.this.doSearch(true);
         }
      });
      // SWT.VIRTUAL creates tree items only as they are needed. Hash lookup lets the viewer map
      // elements to items without scanning, which helps with large member lists.
      this.treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
      this.treeViewer.getTree().setLinesVisible(true);
      this.treeViewer.getTree().setHeaderVisible(true);
      this.treeViewer.setUseHashlookup(true);
      // Fills all remaining space once shown, but starts excluded and hidden like the search bar.
      GridData gdattributes1 = new GridData(SWT.FILL, SWT.FILL, true, true);
      gdattributes1.exclude = true;
      this.treeViewer.getTree().setLayoutData(gdattributes1);
      this.treeViewer.getTree().setVisible(false);
      TreeViewerColumn col = new TreeViewerColumn(this.treeViewer, SWT.NONE);
      col.getColumn().setText(messages[3]);
      col.getColumn().setWidth(400);
      col.getColumn().setResizable(true);
      // Name column: an AclItem shows the label of the member it resolves to. getImage casts every
      // non-AclItem to Member, so the content provider must supply only AclItem and Member
      // elements.
      col.setLabelProvider(new ColumnLabelProvider() {
         public String getText(Object element) {
            return element instanceof AclItem ? ((AclItem)element).resolveMember(true).getLabel(true, false) : (element instanceof Member ? ((Member)element).getLabel(true, false) : null);
         }

         public Image getImage(Object element) {
            return element instanceof AclItem ? ImageCache.getInstance().getImage(ImageKey.ACL_20X20) : (((Member)element).isGroup() ? ImageCache.getInstance().getImage(ImageKey.GROUP_20X20) : ImageCache.getInstance().getImage(ImageKey.USER_20X20));
         }

         // AclItem rows take the ACE background in every column, so entry rows stand apart from
         // member rows.
         public Color getBackground(Object element) {
            return element instanceof AclItem ? ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR) : super.getBackground(element);
         }
      });
      col = new TreeViewerColumn(this.treeViewer, SWT.NONE);
      col.getColumn().setText(messages[5]);
      col.getColumn().setResizable(true);
      col.getColumn().setWidth(350);
      // Path column: filled only for AclItems that carry a file info id; member rows and entries
      // without a file stay blank.
      col.setLabelProvider(new ColumnLabelProvider() {
         public String getText(Object element) {
            if (element instanceof AclItem) {
               AclItem aclitem = (AclItem)element;
               return aclitem.getFileInfoId() != null ? aclitem.resolveFileInfo(true).buildFullPath() : null;
            } else {
               return null;
            }
         }

         public Color getBackground(Object element) {
            return element instanceof AclItem ? ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR) : super.getBackground(element);
         }
      });
      col = new TreeViewerColumn(this.treeViewer, SWT.NONE);
      col.getColumn().setText(messages[6]);
      col.getColumn().setWidth(200);
      col.getColumn().setResizable(true);
      // Summary column: text from PermissionUtil.describeAcl for AclItem rows only.
      col.setLabelProvider(new ColumnLabelProvider() {
         public String getText(Object element) {
            return element instanceof AclItem ? PermissionUtil.describeAcl((AclItem)element, false) : null;
         }

         public Color getBackground(Object element) {
            return element instanceof AclItem ? ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR) : super.getBackground(element);
         }
      });
      // Adds one 30-pixel, non-resizable icon column per cached permission id, each drawn by
      // AclOwnerDrawLabelProvider. The header has only an icon and a tooltip.
      Iterator ids = PermissionUtil.getCachedIds().iterator();
      // A set flag takes the first element without checking hasNext.
      boolean skipCheck = flag != 0;

      while(skipCheck || ids.hasNext()) {
         skipCheck = false;
         Integer id = (Integer)ids.next();
         // The Integer is unboxed before comparing with the ordinal, so values are compared, not
         // references; the SYNCHRONIZE permission gets no column.
         if (id != PermissionLookup.SpecialPermission.SYNCHRONIZE.ordinal()) {
            col = new TreeViewerColumn(this.treeViewer, SWT.NONE);
            col.getColumn().setWidth(30);
            col.getColumn().setResizable(false);
            col.getColumn().setToolTipText(PermissionUtil.specialLabel(id, false, null));
            col.getColumn().setImage(PermissionUtil.specialIcon(id, false, true));
            col.setLabelProvider(new AclOwnerDrawLabelProvider(id, true, true));
         }
      }

      // Flags column: describeFlags needs to know whether the resolved file is a directory, so
      // entries without a file info id show nothing.
      col = new TreeViewerColumn(this.treeViewer, SWT.NONE);
      col.getColumn().setText(messages[4]);
      col.getColumn().setResizable(true);
      col.getColumn().setWidth(250);
      col.setLabelProvider(new ColumnLabelProvider() {
         public String getText(Object element) {
            if (element instanceof AclItem) {
               AclItem aclitem = (AclItem)element;
               return aclitem.getFileInfoId() != null ? PermissionUtil.describeFlags(aclitem, aclitem.resolveFileInfo(true).isDirectory()) : null;
            } else {
               return null;
            }
         }

         public Color getBackground(Object element) {
            return element instanceof AclItem ? ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR) : super.getBackground(element);
         }
      });
      // The provider receives the viewer itself; because of SWT.VIRTUAL, it fills the tree lazily
      // from each input given to setInput.
      this.treeViewer.setContentProvider(new MemberTreeContentProvider(this.treeViewer));
      // Turns on per-cell tooltips from the label providers, such as the tooltip text on the icon
      // columns.
      ColumnViewerToolTipSupport.enableFor(this.treeViewer);
      MenuManager menuManager = new MenuManager(messages[8]);
      // The menu is emptied before each show, so menuAboutToShow rebuilds its actions for the
      // current selection every time.
      menuManager.setRemoveAllWhenShown(true);
      menuManager.addMenuListener(new IMenuListener() {
         // Encoded texts of the context menu.
         private final String[] texts = {decryptString(toXorChars("")),
               decryptString(toXorChars("")),
               decryptString(toXorChars("")),
               decryptString(toXorChars("")),
               decryptString(toXorChars("")),
               decryptString(toXorChars("")),
               decryptString(toXorChars(""))};

         public void menuAboutToShow(IMenuManager manager) {
            final IStructuredSelection selection = (IStructuredSelection)AllMembersPart.this.treeViewer.getSelection();
            // With nothing selected the menu stays empty and no action is added.
            if (selection != null && !selection.isEmpty()) {
               // Acts on the first selected element only: an AclItem is resolved to its member,
               // then the part found by partId is activated and its object, cast to TracePart,
               // traces that member.
               Action traceAction = new Action() {
                  // Decoded once, when the action is built, with this action's own helpers.
                  private final String partId = decryptString(toXorChars(""));

                  public void run() {
                     Member member;
                     if (selection.getFirstElement() instanceof AclItem) {
                        member = ((AclItem)selection.getFirstElement()).resolveMember(true);
                        if (FilterMemberPart.controlFlag != 0) {
                           member = ((AclItem)selection.getFirstElement()).resolveMember(true);
                        }
                     } else {
                        member = (Member)selection.getFirstElement();
                     }

                     MPart part = AllMembersPart.this.partService.findPart(partId);
                     AllMembersPart.this.partService.activate(part, true);
                     ((TracePart)part.getObject()).trace(member);
                  }

                  // Single-char XOR rule with this action's constant.
                  private char[] toXorChars(final String string) {
                     char[] chars = string.toCharArray();
                     if (chars.length == 1) {
                        chars[0] ^= 0x1d;
                     }

                     return chars;
                  }

                  // Position-modulo-5 XOR scheme with this action's keys.
                  private String decryptString(final char[] chars) {
                     for(int i = 0; i < chars.length; ++i) {
                        int key;
                        switch(i % 5) {
                        case 0:
                           key = 73;
                           break;
                        case 1:
                           key = 12;
                           break;
                        case 2:
                           key = 106;
                           break;
                        case 3:
                           key = 39;
                           break;
                        default:
                           key = 29;
                        }

                        chars[i] = (char)(chars[i] ^ key);
                     }

                     return (new String(chars)).intern();
                  }
               };
               traceAction.setText(texts[6]);
               traceAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
               manager.add(traceAction);
               // Opens the info dialog for the first selected element's member, with no parent
               // shell.
               Action memberAction = new Action() {
                  public void run() {
                     Member member;
                     if (selection.getFirstElement() instanceof AclItem) {
                        member = ((AclItem)selection.getFirstElement()).resolveMember(true);
                        if (FilterMemberPart.controlFlag != 0) {
                           member = ((AclItem)selection.getFirstElement()).resolveMember(true);
                        }
                     } else {
                        member = (Member)selection.getFirstElement();
                     }

                     MemberInfoDialog dialog = new MemberInfoDialog(null, member);
                     dialog.open();
                  }
               };
               memberAction.setText(texts[1]);
               memberAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
               manager.add(memberAction);
               // Unlike trace and info, this walks every selected element and adds each resolved
               // member to the filter part with true. The part is looked up but not activated.
               Action filterAction = new Action() {
                  private final String partId = decryptString(toXorChars(""));

                  public void run() {
                     int flag = FilterMemberPart.controlFlag;
                     FilterMemberPart part = (FilterMemberPart)AllMembersPart.this.partService.findPart(partId).getObject();
                     Iterator iterator = selection.iterator();
                     // A set flag takes the first element without checking hasNext.
                     boolean skipCheck = flag != 0;

                     while(skipCheck || iterator.hasNext()) {
                        skipCheck = false;
                        Object object = iterator.next();
                        Member member;
                        if (object instanceof AclItem) {
                           member = ((AclItem)object).resolveMember(true);
                           if (flag != 0) {
                              member = ((AclItem)object).resolveMember(true);
                           }
                        } else {
                           member = (Member)object;
                        }

                        part.addMember(member, true);
                     }

                  }

                  // Single-char XOR rule with this action's constant.
                  private char[] toXorChars(final String string) {
                     char[] chars = string.toCharArray();
                     if (chars.length == 1) {
                        chars[0] ^= 0xf;
                     }

                     return chars;
                  }

                  // Position-modulo-5 XOR scheme with this action's keys.
                  private String decryptString(final char[] chars) {
                     for(int i = 0; i < chars.length; ++i) {
                        int key;
                        switch(i % 5) {
                        case 0:
                           key = 71;
                           break;
                        case 1:
                           key = 112;
                           break;
                        case 2:
                           key = 38;
                           break;
                        case 3:
                           key = 6;
                           break;
                        default:
                           key = 15;
                        }

                        chars[i] = (char)(chars[i] ^ key);
                     }

                     return (new String(chars)).intern();
                  }
               };
               filterAction.setText(texts[0]);
               filterAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
               filterAction.setToolTipText(texts[4]);
               manager.add(filterAction);
               // Mirror of the include action: every selected member is passed to the filter part
               // with false instead of true.
               Action excludeAction = new Action() {
                  private final String partId = decryptString(toXorChars(""));

                  public void run() {
                     int flag = FilterMemberPart.controlFlag;
                     FilterMemberPart part = (FilterMemberPart)AllMembersPart.this.partService.findPart(partId).getObject();
                     Iterator iterator = selection.iterator();
                     // A set flag takes the first element without checking hasNext.
                     boolean skipCheck = flag != 0;

                     while(skipCheck || iterator.hasNext()) {
                        skipCheck = false;
                        Object object = iterator.next();
                        Member member;
                        if (object instanceof AclItem) {
                           member = ((AclItem)object).resolveMember(true);
                           if (flag != 0) {
                              member = ((AclItem)object).resolveMember(true);
                           }
                        } else {
                           member = (Member)object;
                        }

                        part.addMember(member, false);
                     }

                  }

                  // Single-char XOR rule with this action's constant.
                  private char[] toXorChars(final String string) {
                     char[] chars = string.toCharArray();
                     if (chars.length == 1) {
                        chars[0] ^= 0x70;
                     }

                     return chars;
                  }

                  // Position-modulo-5 XOR scheme with this action's keys.
                  private String decryptString(final char[] chars) {
                     for(int i = 0; i < chars.length; ++i) {
                        int key;
                        switch(i % 5) {
                        case 0:
                           key = 45;
                           break;
                        case 1:
                           key = 32;
                           break;
                        case 2:
                           key = 13;
                           break;
                        case 3:
                           key = 55;
                           break;
                        default:
                           key = 112;
                        }

                        chars[i] = (char)(chars[i] ^ key);
                     }

                     return (new String(chars)).intern();
                  }
               };
               excludeAction.setText(texts[2]);
               excludeAction.setToolTipText(texts[5]);
               excludeAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
               manager.add(excludeAction);
               // Offered only when the first selected element is an AclItem. Program.launch hands
               // the resolved file's full path to the operating system's associated program.
               if (selection.getFirstElement() instanceof AclItem) {
                  Action explorerAction = new Action() {
                     public void run() {
                        Program.launch(((AclItem)selection.getFirstElement()).resolveFileInfo(true).buildFullPath());
                     }
                  };
                  explorerAction.setText(texts[3]);
                  explorerAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
                  manager.add(explorerAction);
               }

            }
         }

         // Single-char XOR rule with the menu listener's constant.
         private char[] toXorChars(final String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
               chars[0] ^= 0x36;
            }

            return chars;
         }

         // Position-modulo-5 XOR scheme with the menu listener's keys; keys 0 and 1 are equal
         // here.
         private String decryptString(final char[] chars) {
            for(int i = 0; i < chars.length; ++i) {
               int key;
               switch(i % 5) {
               case 0:
                  key = 115;
                  break;
               case 1:
                  key = 115;
                  break;
               case 2:
                  key = 19;
                  break;
               case 3:
                  key = 79;
                  break;
               default:
                  key = 54;
               }

               chars[i] = (char)(chars[i] ^ key);
            }

            return (new String(chars)).intern();
         }
      });
      // The menu is created once and attached to the tree control; its contents are rebuilt on
      // each show.
      Menu menu = menuManager.createContextMenu(this.treeViewer.getTree());
      this.treeViewer.getTree().setMenu(menu);
   }

   /**
    * Unforced calls (key releases) do nothing until the lowercased text is longer than two
    * characters; forced calls always rebuild. Example: typing "ab" does nothing, "abc" searches.
    * The wait cursor is set for the rebuild and the arrow cursor restored at the end.
    */
   private void doSearch(boolean force) {
      String search = this.searchText.getText().toLowerCase().replace("", "");
      if (force || search.length() > 2) {
         ApplicationUtil.setWaitCursor();
         TextFilterInput input = new TextFilterInput(search, FilterStore.getInstance());
         this.treeViewer.setInput(input);
         this.treeViewer.refresh();
         this.treeViewer.getTree().getParent().layout(true);
         // The no-result dialog appears only for forced searches, so typing never pops it up.
         if (((MemberTreeContentProvider)this.treeViewer.getContentProvider()).getFilteredMembers().size() == 0 && force) {
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), messages[9], messages[10]);
         }

         ApplicationUtil.setArrowCursor();
      }

   }

   /**
    * Returns the view to its starting state: input cleared, load button shown, search bar and tree
    * excluded and hidden, then a relayout.
    */
   public void resetView() {
      this.treeViewer.setInput((Object)null);
      this.treeViewer.refresh();
      ((GridData)this.loadButton.getLayoutData()).exclude = false;
      this.loadButton.setVisible(true);
      ((GridData)this.searchComposite.getLayoutData()).exclude = true;
      this.searchComposite.setVisible(false);
      ((GridData)this.treeViewer.getTree().getLayoutData()).exclude = true;
      this.treeViewer.getTree().setVisible(false);
      this.searchComposite.getParent().layout(true);
   }

   /**
    * Called by e4 when the part is activated; focus always goes to the tree control, whatever the
    * tree's visibility.
    */
   @Focus
   public void setFocus() {
      this.treeViewer.getControl().setFocus();
   }

   /**
    * Returns null before createControls, on an empty selection, or when the first selected element
    * is a Member rather than an AclItem.
    */
   public AclItem getSelectedAclItem() {
      if (this.treeViewer != null && !this.treeViewer.getSelection().isEmpty()) {
         IStructuredSelection selection = (IStructuredSelection)this.treeViewer.getSelection();
         return selection.getFirstElement() instanceof AclItem ? (AclItem)selection.getFirstElement() : null;
      } else {
         return null;
      }
   }

   /**
    * Uses the first selected element. A Member with no parent makes the content provider update
    * its child count with 0. An AclItem yields its owner, not the member that resolveMember would
    * give. The result is returned only if it has a root, otherwise null.
    */
   public Member getSelectedMember() {
      if (this.treeViewer != null && !this.treeViewer.getSelection().isEmpty()) {
         IStructuredSelection selection = (IStructuredSelection)this.treeViewer.getSelection();
         Member member;
         if (selection.getFirstElement() instanceof Member) {
            member = (Member)selection.getFirstElement();
            if (member.getParent() == null) {
               ((MemberTreeContentProvider)this.treeViewer.getContentProvider()).updateChildCount(member, 0);
               if (FilterMemberPart.controlFlag != 0) {
                  member = (Member)selection.getFirstElement();
               }
            }
         } else {
            member = ((AclItem)selection.getFirstElement()).getOwner();
         }

         if (member != null && member.getRoot() != null) {
            return member;
         }
      }

      return null;
   }

   /**
    * Returns the content provider's current filtered list; treeViewer must exist, so call only
    * after createControls.
    */
   public List<Member> getMembers() {
      return ((MemberTreeContentProvider)this.treeViewer.getContentProvider()).getFilteredMembers();
   }

   /**
    * Static single-char XOR rule used by PART_ID and the static block.
    */
   private static char[] toXorChars(final String string) {
      char[] chars = string.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x1e;
      }

      return chars;
   }

   /**
    * Static position-modulo-5 XOR scheme used by PART_ID and the static block; position 4 gets key
    * 30.
    */
   private static String decryptString(final char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 123;
            break;
         case 1:
            key = 50;
            break;
         case 2:
            key = 84;
            break;
         case 3:
            key = 65;
            break;
         default:
            key = 30;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      // The texts go into a local array first and reach messages in one assignment; LOG is set
      // last.
      String[] texts = new String[11];
      texts[0] = decryptString(toXorChars(""));
      texts[1] = decryptString(toXorChars(""));
      texts[2] = decryptString(toXorChars(""));
      texts[3] = decryptString(toXorChars(""));
      texts[4] = decryptString(toXorChars(""));
      texts[5] = decryptString(toXorChars(""));
      texts[6] = decryptString(toXorChars(""));
      texts[7] = decryptString(toXorChars(""));
      texts[8] = decryptString(toXorChars(""));
      texts[9] = decryptString(toXorChars(""));
      texts[10] = decryptString(toXorChars(""));
      messages = texts;
      LOG = LoggerFactory.getLogger(AllMembersPart.class.getName());
   }
}
