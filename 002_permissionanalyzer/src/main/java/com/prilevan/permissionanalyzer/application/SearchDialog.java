/*
 * Asks the user for a search keyword. configureShell gives it a 600 by 300 shell with the
 * access-control icon. createDialogArea lays out a two-column grid: an optional trial banner when
 * dayCount is above 1, a prompt row, then a text field beside a search button whose listener
 * receives this dialog. buttonPressed copies the field's text into result before the inherited
 * handling runs, so getResult gives the typed keyword after the dialog closes; setResult lets the
 * value be replaced from outside.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Class SearchDialog constructs a simple input dialog to get user input as search keyword.
 */
public class SearchDialog extends ImageMessageDialog {

  /**
   * Null until createDialogArea runs; buttonPressed reads it.
   */
  Text searchText;
  /**
   * Null until a button is pressed or setResult is called.
   */
  private String result;
  private int dayCount;

  /**
   * Index 0 is the window title, 5 the header title, 2 the prompt, 7 the button tooltip, 1 and 6
   * the banner text around the day count, and 3 and 4 a widget-data key and value.
   */
  private static final String[] labels = {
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
   * Instantiates a new search dialog.
   *
   * @param parentShell the parent shell
   * @param dayCount    the number of days shown in the trial banner
   */
  public SearchDialog(Shell parentShell, int dayCount) {
    super(parentShell);
    this.dayCount = dayCount;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_16X16));
    newShell.setSize(600, 300);
    newShell.setText(labels[0]);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite header = (Composite) super.createHeader(parent, labels[5],
        ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_48X48));
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    GridLayout gl = new GridLayout(2, false);
    gl.marginTop = 10;
    gl.marginLeft = 7;
    gl.marginRight = 7;
    header.setLayout(gl);

    // The banner appears only for two or more days; with dayCount 5 its text is labels[1], then
    // "5", then labels[6].
    if (dayCount > 1) {
      Composite remain = new Composite(header, SWT.NONE);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      gd.heightHint = 40;
      remain.setLayoutData(gd);
      remain.setLayout(new GridLayout(1, false));
      // ColorKey.TRIAL_BANNER gives the banner a background of its own.
      remain.setBackground(
          ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));

      Label warningLb = new Label(remain, SWT.NONE);
      StringBuilder text = new StringBuilder();
      text.append(labels[1]).append(dayCount).append(labels[6]);
      warningLb.setText(text.toString());
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalIndent = 20;
      gd.verticalAlignment = SWT.CENTER;
      gd.grabExcessVerticalSpace = true;
      warningLb.setLayoutData(gd);

      // Stores labels[4] on the label under the key labels[3] as SWT widget data.
      warningLb.setData(labels[3], labels[4]);
    }

    Label text = new Label(header, SWT.NONE);
    text.setText(labels[2]);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.heightHint = 30;
    if (dayCount > 1) {
      // The extra 10-pixel gap separates the prompt from the banner, and only when the banner
      // exists.
      gd.verticalIndent = 10;
    }
    gd.horizontalSpan = 2;
    text.setLayoutData(gd);

    // The single-line bordered field fills the first column, and the search button sits in the
    // second.
    searchText = new Text(header, SWT.BORDER | SWT.SINGLE);
    searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Button searchButton = new Button(header, SWT.PUSH);
    searchButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
    searchButton.setToolTipText(labels[7]);
    searchButton.addSelectionListener(new BrowseSelectionListener(this));
    return header;

  }

  @Override
  protected void buttonPressed(int buttonId) {
    // The text is read before the inherited handling runs, because the widget cannot be read once
    // the dialog is closed and disposed.
    result = searchText.getText();
    super.buttonPressed(buttonId);
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  /**
   * Only a one-character input is changed, by XOR with 0x7e; other lengths pass through unchanged.
   */
  private static char[] toKeyChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7e;
    }
    return chars;
  }

  private static String decodeString(char[] value) {
    // Each char is XORed in place with keys[i % 5]; for example position 7 uses keys[2], 30. The
    // result is interned.
    final char[] keys = new char[]{13, 67, 30, 82, '~'};
    for (int i = 0, l = value.length; i < l; ++i) {
      value[i] = (char) (value[i] ^ keys[i % 5]);
    }
    return new String(value).intern();
  }
}
