/*
 * Builds a dialog that asks for a single search term under a header with an icon, optionally above
 * a colored banner showing the remaining trial days, and keeps the typed text after a button
 * press. createDialogArea lays out a two-column grid: the banner and message label span both
 * columns, and the text field shares a row with a search button. buttonPressed copies the field
 * text into searchTerm, which callers read through getSearchTerm. All visible text comes from the
 * messages table, which is built once when the class loads by passing each entry through
 * toCharBuffer and then xorDecode.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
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

public class SearchDialog extends AbstractInfoDialog {

    Text searchText;
    private String searchTerm;
    /**
     * Days left in the trial; only values above 1 add the banner and push the message label down
     * by 10 pixels.
     */
    private int trialDays;

    public SearchDialog(final Shell parentShell, final int trialDays) {
        super(parentShell);
        this.trialDays = trialDays;
    }


    /**
     * Configure the shell.
     * @param shell
     */

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_16X16));
        shell.setSize(600, 300);
        shell.setText(messages[0]);
    }

    @Override
    protected Control createDialogArea(final Composite parentArea) {
        // The header composite returned by the superclass becomes the grid parent for every widget
        // added below.
        final Composite composite = (Composite) super.createHeader(parentArea, messages[3],
                ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_48X48));

        // Children of the dialog area that keep their default background draw the parent's
        // background instead of their own.
        parentArea.setBackgroundMode(SWT.INHERIT_DEFAULT);

        final GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 7;
        gridLayout.marginRight = 7;
        composite.setLayout(gridLayout);

        // add trial experation banner
        if (trialDays > 1) {
            final Composite trialBanner = new Composite(composite, SWT.NONE);

            final GridData gd_trailBanner = new GridData(GridData.FILL_HORIZONTAL);
            gd_trailBanner.horizontalSpan = 2;
            // Fixed 40-pixel height; the label inside is vertically centered by grabbing the spare
            // height.
            gd_trailBanner.heightHint = 40;
            trialBanner.setLayoutData(gd_trailBanner);

            trialBanner.setLayout(new GridLayout(1, false));

            trialBanner.setBackground(
                    ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));

            final Label trialBannerMessage = new Label(trialBanner, SWT.NONE);

            // The text is prefix, then day count, then suffix; for example, 14 days gives
            // messages[1] followed by "14" and then messages[5].
            trialBannerMessage.setText(new StringBuilder(messages[1]).append(trialDays)
                    .append(messages[5]).toString());
            final GridData expLabel_gd = new GridData(GridData.FILL_HORIZONTAL);
            expLabel_gd.horizontalIndent = 20;
            // vCenter the label
            expLabel_gd.verticalAlignment = SWT.CENTER;
            expLabel_gd.grabExcessVerticalSpace = true;
            trialBannerMessage.setLayoutData(expLabel_gd);
            // Stores a key/value pair on the label widget; both come from the messages table.
            trialBannerMessage.setData(messages[7], messages[4]);
        }

        // For the Message Label
        final Label messageLabel = new Label(composite, SWT.NONE);
        messageLabel.setText(messages[6]);
        final GridData gd_messageLabel = new GridData(GridData.FILL_HORIZONTAL);
        gd_messageLabel.heightHint = 30;
        if (trialDays > 1) {
            // This extra gap is added only when the banner sits above the label.
            gd_messageLabel.verticalIndent = 10;
        }
        gd_messageLabel.horizontalSpan = 2;
        messageLabel.setLayoutData(gd_messageLabel);


        // For the Search text
        searchText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // For the Browse button

        final Button browseButton = new Button(composite, SWT.PUSH);
        browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
        browseButton.setToolTipText(messages[2]);

        // The listener receives this dialog instance itself rather than a single widget.
        browseButton.addSelectionListener(new BrowseSelectionListener(this));
        return composite;
    }



    @Override
    protected void buttonPressed(int buttonId) {

        // Captured for every button id, including cancel, and before delegating, so the value is
        // held even if the inherited handling closes the dialog and disposes the text field.
        this.searchTerm = searchText.getText();

        super.buttonPressed(buttonId);
    }

    /**
     * Null until a button has been pressed or setSearchTerm is called.
     */
    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    /**
     * Eight entries decoded once at class initialization; each of the indices 0 to 7 is referenced
     * in the dialog code above.
     */
    private static final String[] messages = { xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };

    private static char[] toCharBuffer(final String input) {
        final char[] chars = input.toCharArray();

        // a string shorter than two characters gets its first character masked once more
        if (chars.length == 1) {
            // Combined with xorDecode's first key of 27, a one-character input ends up XORed with
            // 17 ^ 27 = 10; longer inputs pass through unchanged.
            chars[0] = (char) (chars[0] ^ 17);
        }
        return chars;
    }

    private static String xorDecode(char[] input) {
        // Keys repeat every five characters: position i uses keys[i % 5], so position 6 uses 25
        // and position 7 uses 32.
        final int[] keys = new int[] { 27, 25, 32, 76, 17 };
        int length = input.length;
        for (int i = 0; i < length; ++i) {
            input[i] = (char) (input[i] ^ keys[i%5]);
        }
        // Decoding overwrites the passed array in place, and interning makes equal results share
        // one String instance.
        return new String(input).intern();
    }
}
