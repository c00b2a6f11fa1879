/*
 * Builds a read-only legend window that pairs each folder-permission and access-entry icon with a
 * caption, inside a two-column grid. Every caption comes from the static labels table, which is
 * filled once at class load by passing each literal through toKeyChars and then decodeString.
 * configureShell sets the window's icon, title and fixed size. createDialogArea then adds widgets
 * in a set order, because the GridLayout places each new child in the next free cell, row by row.
 * The button bar holds a single closing button.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mihalis.opal.titledSeparator.TitledSeparator;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class PermissionLegendDialog extends BaseInfoDialog
{
  /**
   * Holds 35 captions, and each index from 0 to 34 is read exactly once below. The order of the
   * table is not the order on screen, so a caption is tied to its widget only by its index. Each
   * element is computed during static initialisation, so both helper methods must stay static and
   * free of instance state.
   */
  private static final String[] labels = {
      decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
      decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
      decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
      decodeString(toKeyChars("")), decodeString(toKeyChars(""))
  };

  public PermissionLegendDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.CANCEL_ID, labels[34], true);
  }

  @Override
  protected void configureShell(Shell newShell) {
    // The base setup runs first so that the icon, fixed 820 by 830 size and title below override
    // whatever it sets.
    super.configureShell(newShell);
    newShell.setImage(ImageCache.getInstance().getImage(ImageKey.HELP_16X16));
    newShell.setSize(820, 830);
    newShell.setText(labels[0]);
  }

  protected Control createDialogArea(Composite parent) {
    // The base class builds the header with a title caption and the 48-pixel help image. The
    // Composite it returns becomes the parent of every legend row.
    Composite container = (Composite) super.createInfoArea(parent, labels[4], ImageCache.getInstance().getImage(ImageKey.HELP_48X48));
    // INHERIT_DEFAULT lets child widgets show the parent's background instead of their own default
    // fill.
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    // Two equal-width-not-forced columns: consecutive CLabels fill left then right, so the eight
    // basic entries form four rows.
    GridLayout layout = new GridLayout(2, false);
    layout.marginLeft = 30;
    layout.marginRight = 20;
    container.setLayout(layout);

    TitledSeparator basicSeparator = new TitledSeparator(container, SWT.NONE);
    // Attaches an application value to the separator under a key. It does not change how the
    // separator is drawn.
    basicSeparator.setData(labels[10], labels[8]);
    basicSeparator.setText(labels[21]);
    basicSeparator.setSize(50, 800);
    basicSeparator.setBackgroundMode(SWT.INHERIT_FORCE);
    GridData basicGridData = new GridData(GridData.FILL_HORIZONTAL);
    // Spanning both columns keeps the separator on its own row, so the icons after it start at the
    // left column again.
    basicGridData.horizontalSpan = 2;
    basicGridData.verticalIndent = 15;
    basicSeparator.setLayoutData(basicGridData);

    CLabel lblFC = new CLabel(container, SWT.NONE);
    lblFC.setText(labels[20]);
    lblFC.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_NONE_20X20));

    CLabel lblR = new CLabel(container, SWT.NONE);
    lblR.setText(labels[17]);
    lblR.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_READ_20X20));

    CLabel lblLFC = new CLabel(container, SWT.NONE);
    lblLFC.setText(labels[22]);
    lblLFC.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_LIST_FOLDER_CONTENT_20X20));

    CLabel lblRE = new CLabel(container, SWT.NONE);
    lblRE.setText(labels[14]);
    lblRE.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_EXECUTE_20X20));

    CLabel lblW = new CLabel(container, SWT.NONE);
    lblW.setText(labels[30]);
    lblW.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_WRITE_20X20));

    CLabel lblM = new CLabel(container, SWT.NONE);
    lblM.setText(labels[6]);
    lblM.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_MODIFY_20X20));

    CLabel lblD = new CLabel(container, SWT.NONE);
    lblD.setText(labels[1]);
    lblD.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_DELETE_20X20));

    CLabel lblO = new CLabel(container, SWT.NONE);
    lblO.setText(labels[11]);
    lblO.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_FULL_20X20));

    // This separator is not given INHERIT_FORCE, unlike the basic one, so it takes its background
    // only through the parent's INHERIT_DEFAULT.
    TitledSeparator advancedSeparator = new TitledSeparator(container, SWT.NONE);
    advancedSeparator.setData(labels[28], labels[3]);
    advancedSeparator.setText(labels[31]);
    advancedSeparator.setSize(50, 800);
    GridData advancedGridData = new GridData(GridData.FILL_HORIZONTAL);
    advancedGridData.horizontalSpan = 2;
    advancedGridData.verticalIndent = 15;
    advancedSeparator.setLayoutData(advancedGridData);

    // The advanced section has thirteen entries, so the first twelve fill six full rows and the
    // thirteenth is left alone on the seventh.
    CLabel lblRD = new CLabel(container, SWT.NONE);
    lblRD.setText(labels[24]);
    lblRD.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_DATA_20X20));

    CLabel lblWD = new CLabel(container, SWT.NONE);
    lblWD.setText(labels[23]);
    lblWD.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_DATA_20X20));

    CLabel lblAD = new CLabel(container, SWT.NONE);
    lblAD.setText(labels[7]);
    lblAD.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_APPEND_DATA_20X20));

    CLabel lblRE2 = new CLabel(container, SWT.NONE);
    lblRE2.setText(labels[18]);
    lblRE2.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_EXECUTE_20X20));

    CLabel lblRA = new CLabel(container, SWT.NONE);
    lblRA.setText(labels[12]);
    lblRA.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ATTR_20X20));

    CLabel lblWA = new CLabel(container, SWT.NONE);
    lblWA.setText(labels[13]);
    lblWA.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ATTR_20X20));

    CLabel lblRXA = new CLabel(container, SWT.NONE);
    lblRXA.setText(labels[26]);
    lblRXA.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_EXT_ATTR_20X20));

    CLabel lblWXA = new CLabel(container, SWT.NONE);
    lblWXA.setText(labels[5]);
    lblWXA.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_EXT_ATTR_20X20));

    CLabel lblDD = new CLabel(container, SWT.NONE);
    lblDD.setText(labels[2]);
    lblDD.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_CHILD_20X20));

    CLabel lblD2 = new CLabel(container, SWT.NONE);
    lblD2.setText(labels[9]);
    lblD2.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_DELETE_20X20));

    CLabel lblRAC = new CLabel(container, SWT.NONE);
    lblRAC.setText(labels[29]);
    lblRAC.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_READ_ACL_20X20));

    CLabel lblWAC = new CLabel(container, SWT.NONE);
    lblWAC.setText(labels[19]);
    lblWAC.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_WRITE_ACL_20X20));

    CLabel lblWO = new CLabel(container, SWT.NONE);
    lblWO.setText(labels[16]);
    lblWO.setImage(ImageCache.getInstance().getImage(ImageKey.PERM_TAKE_OWNERSHIP_20X20));
    GridData gridDataSpan = new GridData(GridData.FILL_HORIZONTAL);
    gridDataSpan.horizontalSpan = 2;
    // Spanning both cells for the odd thirteenth entry leaves no empty right cell. The allow and
    // deny pairs that follow therefore start together on a fresh row.
    lblWO.setLayoutData(gridDataSpan);

    CLabel lblEA = new CLabel(container, SWT.NONE);
    lblEA.setText(labels[27]);
    lblEA.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_ALLOW_20X20));
    GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
    // The extra 10-pixel indent on both cells of this row separates the allow and deny pairs from
    // the advanced permissions above.
    gridData3.verticalIndent = 10;
    lblEA.setLayoutData(gridData3);
    
    CLabel lblAA = new CLabel(container, SWT.NONE);
    lblAA.setText(labels[33]);
    lblAA.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_ALLOW_20X20));
    GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
    gridData4.verticalIndent = 10;
    lblAA.setLayoutData(gridData4);    
    
    CLabel lblED = new CLabel(container, SWT.NONE);
    lblED.setText(labels[15]);
    lblED.setImage(ImageCache.getInstance().getImage(ImageKey.INHERITED_DENY_20X20));    
    
    CLabel lblExplicitDeny = new CLabel(container, SWT.NONE);
    lblExplicitDeny.setText(labels[25]);
    lblExplicitDeny.setImage(ImageCache.getInstance().getImage(ImageKey.EXPLICIT_DENY_20X20));      
    
    // A plain Label is used here instead of a CLabel because this closing note has no image. It
    // spans both columns as the last row.
    Label lblInfo = new Label(container, SWT.NONE);
    lblInfo.setText(labels[32]);
    GridData infoGridData = new GridData(GridData.FILL_HORIZONTAL);
    infoGridData.horizontalSpan = 2;
    infoGridData.verticalIndent = 10;
    lblInfo.setLayoutData(infoGridData);

    return container;
  }

  // Single-character strings get an extra XOR before decoding
  private static char[] toKeyChars(String val) {
    // toCharArray gives a fresh array, so the in-place changes here and in decodeString never
    // touch the literal itself.
    char[] chars = val.toCharArray();
    // Only inputs of exactly one character are changed. Empty and longer inputs pass through
    // unchanged.
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 'l');
    }
    return chars;
  }

  // XORs each character with a five-character repeating key
  private static String decodeString(char[] chars) {
    // An empty array skips the loop, and the result is an empty string.
    for (int decodeChar = 0; decodeChar < chars.length; decodeChar++) {
      // keyChar is only another reference to chars, so every XOR writes straight into the caller's
      // array.
      char[] keyChar = chars;
      int i = decodeChar;
      // The key position is the character index modulo 5. For example, index 7 uses key position
      // 2, and index 10 wraps back to position 0.
      keyChar[i] = (char) (keyChar[i] ^ ("\\\b&Xl" .charAt(decodeChar % 5)));
    }
    // intern returns the pooled instance, so equal captions share one String object.
    return new String(chars).intern();
  }
}
