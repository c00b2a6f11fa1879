/*
 * Shows a titled message with an image and a checked "remember" box, and can hide itself through a
 * per-action boolean in AppSettings. The flag at settingKey.ordinal() is read by open and
 * createContents. In development mode, or when the flag is false, open returns 0 without showing
 * anything. Shell size, label width and buttons depend on compact and the inherited interactive
 * flag. While rememberChoice is true, buttonPressed clears that flag and saves settings before
 * closing, so later calls with the same settingKey stay hidden. The pressed button's id becomes
 * the return code.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ConfirmDialog presents different styles of dialog messages to inform user about the
 * content, error or warning.
 */
public class ConfirmDialog extends ImageMessageDialog {

  private static Logger logger = LoggerFactory.getLogger(ConfirmDialog.class.getName());
  private String title;
  private String message;
  private ImageKey imageKey;
  Button checkBox;
  /**
   * Starts true to match the checkbox, which createButtonsForButtonBar selects initially.
   */
  boolean rememberChoice = true;
  private boolean compact;
  /**
   * Its ordinal indexes AppSettings' boolean flag list, both to decide showing and to record the
   * remembered choice.
   */
  private ActionId settingKey;
  /**
   * Index 0 is the close label, 1 the checkbox text, 2 and 3 yes and no, 4 the log message for a
   * failed save.
   */
  private static final String[] labels = {
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars("")),
      decodeString(toKeyChars(""))
  };

  /**
   * Instantiates a new confirm dialog.
   *
   * @param parentShell the parent shell
   * @param title       the title of the dialog window
   * @param message     the message to be written in the dialog
   * @param imageKey    the system enum value for the image to show
   * @param compact     the configuration parameter to determine the compactness of the dialog
   * @param settingKey  the settings key value to represent user preferences
   */
  public ConfirmDialog(Shell parentShell, String title, String message, ImageKey imageKey,
      boolean compact, ActionId settingKey) {
    super(parentShell);
    this.title = title;
    this.message = message;
    this.imageKey = imageKey;
    this.compact = compact;
    this.settingKey = settingKey;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
    // Compact and not interactive gives 600 by 280; every other case gives 450 by 280.
    if (compact) {
      newShell.setSize(600, 280);
      if (interactive) {
        newShell.setSize(450, 280);
      }
    } else {
      newShell.setSize(450, 280);
    }
    newShell.setText(title);
  }

  @Override
  protected Control createContents(Composite parent) {
    Boolean show = (Boolean) AppSettings.getInstance().getBoolFlags().get(settingKey.ordinal());
    if (show.booleanValue()) {
      return super.createContents(parent);
    } else {
      // When the flag is off, an empty composite stands in so no dialog area or buttons are built.
      return new Composite(parent, SWT.NONE);
    }

  }

  @Override
  public int open() {
    // Returns 0 at once in development mode, without reading or changing settings.
    if (E4LifeCycle.developmentMode) {
      return 0;
    }
    Boolean show = (Boolean) AppSettings.getInstance().getBoolFlags().get(settingKey.ordinal());
    if (show.booleanValue()) {
      return super.open();
    }
    // 0 equals JFace's OK code, so callers see a suppressed dialog as if OK was returned.
    return 0;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite header = (Composite) super.createHeader(
        parent, title, ImageCache.getInstance().getImage(imageKey));
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    GridLayout gl = new GridLayout(1, false);
    gl.marginTop = 30;
    gl.marginLeft = 30;
    gl.marginRight = 30;
    header.setLayout(gl);

    Label label = new Label(header, SWT.WRAP);
    GridData gd = new GridData();
    // Label width follows the shell choice: 520 for the 600-wide compact shell, otherwise 400.
    if (compact) {
      gd.widthHint = 520;
      if (interactive) {
        gd.widthHint = 400;
      }
    } else {
      gd.widthHint = 400;
    }
    label.setLayoutData(gd);
    label.setText(message);

    return header;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The local simply copies the inherited interactive flag.
    boolean isLinux = interactive;
    ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
    ((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

    checkBox = new Button(parent, SWT.CHECK);
    checkBox.setText(labels[1]);
    checkBox.setSelection(true);
    GridData gd = new GridData();
    if (compact) {
      gd.widthHint = 360;
      if (isLinux) {
        gd.widthHint = 300;
      }
    } else {
      gd.widthHint = 300;
    }
    checkBox.setLayoutData(gd);
    checkBox.addSelectionListener(new SelectionStateListener(this));

    ((GridLayout) parent.getLayout()).numColumns++;
    // Compact and interactive gives Yes, No and Close; compact only gives Yes and No; non-compact
    // gives only Close.
    if (compact) {
      createButton(parent, IDialogConstants.YES_ID, labels[2], true);
      createButton(parent, IDialogConstants.NO_ID, labels[3], false);
      if (!isLinux) {
        return;
      }
    }
    createButton(parent, IDialogConstants.CLOSE_ID, labels[0], true);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (rememberChoice) {
      try {
        // The flag is cleared whichever button was pressed, as long as rememberChoice is still
        // true.
        AppSettings.getInstance().getBoolFlags().set(settingKey.ordinal(), false);
        AppSettings.getInstance().updateOnUiThread(false);
      } catch (Exception e) {
        // A failed save is only logged; the dialog still records the button id and closes.
        logger.error(labels[4], e);
      }
    }
    this.setReturnCode(buttonId);
    this.close();
  }

  private static char[] toKeyChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6d;
    }
    return chars;
  }

  private static String decodeString(char[] value) {
    final char[] keys = new char[]{85, 68, 94, 110, 'm'};
    for (int i = 0, l = value.length; i < l; ++i) {
      value[i] = (char) (value[i] ^ keys[i % 5]);
    }
    return new String(value).intern();
  }
}
