/*
 * Builds the about window. configureShell gives it the small application icon, a fixed 450 by 420
 * size and a title. createDialogArea fills the header composite from ImageMessageDialog with a
 * two-column grid: an info row, the running bundle's version, and two link rows whose listeners
 * receive this dialog. createButtonsForButtonBar puts a logo, a stretching spacer and one cancel
 * button on a single row. The fixed texts come from messages, which is built once at class load by
 * passing each literal through toKeyChars and then decodeString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The about dialog showing the application version, icons and links.
 */
public class AboutDialog extends ImageMessageDialog {

  /**
   * Indices in use are 0 for the title, 1 for the button label and 2 to 8 for header texts; each
   * entry is decoded once when the class initialises.
   */
  private static final String[] messages = {
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars(""))
  };

  /**
   * Instantiates a new about dialog.
   *
   * @param parentShell the parent shell
   */
  public AboutDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
    newShell.setSize(450, 420);
    newShell.setText(messages[0]);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite header = (Composite) super.createHeader(
        parent, messages[3], ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));
    // INHERIT_DEFAULT lets child widgets take the parent's background unless they set their own.
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    // Left column holds 80-pixel-wide captions and right column holds the values and links.
    GridLayout gl = new GridLayout(2, false);
    gl.marginTop = 30;
    gl.marginLeft = 30;
    gl.marginRight = 30;
    header.setLayout(gl);

    Label infoLabel = new Label(header, SWT.NONE);
    GridData gd = new GridData();
    // Spanning both columns gives the info text a full row; heightHint reserves 100 pixels of
    // height for it.
    gd.horizontalSpan = 2;
    gd.heightHint = 100;
    infoLabel.setLayoutData(gd);
    infoLabel.setText(messages[7]);

    Label prefix = new Label(header, SWT.NONE);
    prefix.setText(messages[2]);
    gd = new GridData();
    gd.widthHint = 80;
    prefix.setLayoutData(gd);

    Label version = new Label(header, SWT.NONE);
    // Shows the string form of the version of the bundle behind Activator's bundle context.
    version.setText(Activator.getBundleContext().getBundle().getVersion().toString());

    Label label2 = new Label(header, SWT.NONE);
    label2.setText(messages[5]);
    gd = new GridData();
    gd.widthHint = 80;
    label2.setLayoutData(gd);
    Link l = new Link(header, SWT.NONE);
    l.setText(messages[6]);
    l.addListener(SWT.Selection, new LaunchTextListener(this));

    Label label3 = new Label(header, SWT.NONE);
    label3.setText(messages[8]);
    gd = new GridData();
    gd.widthHint = 80;
    label3.setLayoutData(gd);
    Link secondLink = new Link(header, SWT.NONE);
    secondLink.setText(messages[4]);

    Listener secondLinkListener = new LaunchPrefixedListener(this);
    secondLink.addListener(SWT.Selection, secondLinkListener);

    return header;
  }

  /**
   * Turning off equal column widths lets the logo and spacer take their own widths instead of
   * matching the button.
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
    ((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

    ImageComposite imageContainer = new ImageComposite(
        parent, ImageCache.getInstance().getImage(ImageKey.LOGO));
    ((GridLayout) parent.getLayout()).numColumns++;

    Composite comp = new Composite(parent, SWT.NONE);
    // FILL_HORIZONTAL makes the spacer take the free width, which pushes the cancel button to the
    // right edge.
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.heightHint = 10;
    comp.setLayoutData(gd);
    ((GridLayout) parent.getLayout()).numColumns++;
    createButton(parent, IDialogConstants.CANCEL_ID, messages[1], true);
  }

  /**
   * Only a one-character input is changed, by XOR with 0x7d; longer or empty inputs pass through
   * unchanged.
   */
  private static char[] toKeyChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7d;
    }
    return chars;
  }

  private static String decodeString(char[] value) {
    // Each char is XORed in place with keys[i % 5], so the key repeats every five chars; for
    // example position 6 uses keys[1], 65. The result is interned.
    final char[] keys = new char[]{86, 65, 35, 66, '}'};
    for (int i = 0, l = value.length; i < l; ++i) {
      value[i] = (char) (value[i] ^ keys[i % 5]);
    }
    return new String(value).intern();
  }
}
